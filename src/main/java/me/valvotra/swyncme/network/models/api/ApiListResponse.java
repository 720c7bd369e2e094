package me.valvotra.swyncme.network.models.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Default valvotra response with multiple {@link #listresponse}.
 */
public final class ApiListResponse<T> extends ApiResponse {

    /**
     * The data objects of this response.
     */
    @SerializedName("listresponse")
    public ApiModel[] listresponse = new ApiModel[0];

    /**
     * The {size} of list.
     */
    @SerializedName("overallsize")
    public Integer size;

    /**
     * Returns the data objects as a list, or an empty list when there are none.
     */
    public List<ApiModel> list() {
        // The field starts as an empty array but JSON or callers may set it to null. Arrays.asList
        // gives a fixed-size view, so add or remove throws.
        return listresponse == null ? new ArrayList<>() : Arrays.asList(listresponse);
    }

    @Override
    public String toString() {
        return "ApiListResponse{" +
                "type=" + type +
                ", statuscode=" + statuscode +
                ", listresponse=" + list() +
                ", size=" + size +
                '}';
    }
}
