/*
 * Gson-mapped postal address with coordinates. The JSON keys address, nr and zip land in fields
 * named street, streetNumber and postalCode.
 */
package me.valvotra.swyncme.network.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class AddressData implements Serializable {

    /**
     * Boxed Double, so a missing coordinate stays null instead of becoming 0.0.
     */
    @SerializedName("longitude")
    public Double longitude;

    @SerializedName("latitude")
    public Double latitude;

    @SerializedName("address")
    public String street;

    @SerializedName("nr")
    public String streetNumber;

    @SerializedName("zip")
    public String postalCode;

    @SerializedName("city")
    public String city;

}
