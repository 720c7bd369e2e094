package me.valvotra.swyncme.network.models;

import com.google.gson.annotations.SerializedName;

import me.valvotra.swyncme.network.models.api.ApiModel;

/**
 * What I currently grant another user: 0 none, 1 private, 2 business, 3 both.
 */
public class PermissionData extends ApiModel {

    public static final int ITEM_TYPE = 44;

    @SerializedName("permission") private int permission;

    public int getPermission() {
        return permission;
    }
}
