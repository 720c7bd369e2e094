/*
 * Group member model whose only own field is an "iscontact" flag, read from JSON into a public
 * boolean.
 */
package me.valvotra.swyncme.network.models;

import com.google.gson.annotations.SerializedName;

import me.valvotra.swyncme.network.models.api.ApiModel;

/**
 * model for group members
 */
public class MemberData extends ApiModel {

    @SerializedName("iscontact") public boolean isContact;

    @Override public String toString() {
        return "MemberData{" +
            "isContact=" + isContact +
            '}';
    }
}
