package me.valvotra.swyncme.network.models.api;

import com.google.gson.annotations.SerializedName;

/**
 * Default valvotra response
 */
public class ApiResponse {

    /**
     * Type of response.
     */
    @SerializedName("response_type")
    public Integer type;

    /**
     * Status code of this response
     */
    @SerializedName("statuscode")
    public Integer statuscode;

    /**
     * Error message of this response
     */
    @SerializedName("errormessage")
    public String errormessage;

    /**
     * Every field is boxed or a reference and is null when the JSON omits it. This prints such
     * fields as "null".
     */
    @Override
    public String toString() {
        return "ApiResponse{" +
                "statuscode=" + statuscode +
                ", errormessage='" + errormessage + '\'' +
                ", type=" + type +
                '}';
    }
}
