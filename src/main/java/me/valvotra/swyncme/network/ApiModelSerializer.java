/*
 * Chooses the class Gson uses to write an ApiModel back to JSON, keyed by the model's getType()
 * value. Users, groups and manual members get their concrete class; every other type is written as
 * ApiModel.
 */
package me.valvotra.swyncme.network;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.ManualMemberData;
import me.valvotra.swyncme.network.models.api.ApiModel;

public class ApiModelSerializer extends GenericModelSerializer {

    @Override
    JsonElement getJsonElement(ApiModel item, Gson gson, int type) {
        // Passing the concrete class makes Gson write that class's own fields. With
        // ApiModel.class, only the fields declared on ApiModel would be written.
        switch (type) {
            case ItemTypes.TYPE_USER:
                return gson.toJsonTree(item, BaseUserData.class);
            case ItemTypes.TYPE_GROUP:
                return gson.toJsonTree(item, GroupData.class);
            case ItemTypes.TYPE_MANUALMEMBER:
                return gson.toJsonTree(item, ManualMemberData.class);
        }
        // The log tag is the same one the deserializer uses, so both directions log under one tag.
        Log.i("[getApiItem]", "no type defined");
        return gson.toJsonTree(item, ApiModel.class);
    }
}
