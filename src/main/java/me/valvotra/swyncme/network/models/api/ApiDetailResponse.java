package me.valvotra.swyncme.network.models.api;

import com.google.gson.annotations.SerializedName;

/**
 * Default valvotra response with single {@link #detail}
 */
public final class ApiDetailResponse extends ApiResponse {

    /**
     * The data object of this response.
     */
    @SerializedName("detailresponse")
    public ApiModel detail;

    /**
     * Overall size reported by the response.
     */
    @SerializedName("overallsize")
    public Integer size;

    @Override
    public String toString() {
        // Leaves out the inherited type, status code and error message; only detail and size are
        // printed.
        return "ApiDetailResponse{" +
                "detail=" + detail +
                ", size=" + size +
                '}';
    }
}
