/*
 * Response with public fields for a server URL, a status code and an error message read from JSON.
 */
package me.valvotra.swyncme.network.models;

import com.google.gson.annotations.SerializedName;

import me.valvotra.swyncme.network.models.api.ApiModel;

/**
 * model for dispatcher
 */
public class DispatcherResponse extends ApiModel {

    @SerializedName("serverurl") public String serverurl;
    /**
     * A boxed Integer, so it is null rather than 0 when the response lacks "statuscode".
     */
    @SerializedName("statuscode") public Integer statuscode;
    @SerializedName("errormessage") public String errormessage;

    @Override public String toString() {
        return "DispatcherResponse{" +
            "serverurl='" + serverurl + '\'' +
            ", statuscode=" + statuscode +
            ", errormessage='" + errormessage + '\'' +
            '}';
    }
}
