/*
 * Maps the numeric type value that GenericModelDeserializer reads from incoming JSON to a concrete
 * model class, and lets Gson fill that class. The base class does the type lookup and the error
 * handling; this subclass only picks the target class. A number with no case falls back to the
 * plain ApiModel.
 */
package me.valvotra.swyncme.network;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import me.valvotra.swyncme.network.models.BaseStatusData;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.CompanyContactData;
import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.network.models.ContactInfoData;
import me.valvotra.swyncme.network.models.DeviceContactData;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.ManualMemberData;
import me.valvotra.swyncme.network.models.NotificationData;
import me.valvotra.swyncme.network.models.PermissionData;
import me.valvotra.swyncme.network.models.SyncResponse;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;

public class ApiModelDeserializer extends GenericModelDeserializer {

    /**
     * This is called from the base deserialize with the whole JSON object, including its type
     * field. For example, {"type":47,...} matches TYPE_GROUP and comes back as a GroupData.
     */
    @Override
    ApiModel getApiItem(JsonElement json, Gson gson, int type) {
        // Each case returns at once, so no case falls through into the next one. Adding a model
        // means adding a constant to ItemTypes and a matching case here.
        switch (type) {
            case ItemTypes.TYPE_TITLE:
                return gson.fromJson(json, TitleData.class);
            case ItemTypes.TYPE_USER:
                return gson.fromJson(json, BaseUserData.class);
            case ItemTypes.TYPE_STATUS:
                return gson.fromJson(json, BaseStatusData.class);
            case ItemTypes.TYPE_AUTH_DATA:
                return gson.fromJson(json, UserAuthData.class);
            case ItemTypes.TYPE_GROUP:
                return gson.fromJson(json, GroupData.class);
            case ItemTypes.TYPE_MANUALMEMBER:
                    return gson.fromJson(json, ManualMemberData.class);
            case ItemTypes.TYPE_CONTACT_INFO:
                return gson.fromJson(json, ContactInfoData.class);
            case ItemTypes.TYPE_DEVICE_CONTACT:
                return gson.fromJson(json, DeviceContactData.class);
            case ItemTypes.TYPE_SYNC_RESPONSE:
                return gson.fromJson(json, SyncResponse.class);
            case ItemTypes.TYPE_NOTIFICATION:
                return gson.fromJson(json, NotificationData.class);
            case ItemTypes.TYPE_PERMISSION:
                return gson.fromJson(json, PermissionData.class);
            case ItemTypes.TYPE_COMPANY_USER_DATA:
                return gson.fromJson(json, CompanyUserData.class);
            case ItemTypes.TYPE_COMPANY_CONTACT_DATA:
                return gson.fromJson(json, CompanyContactData.class);
        }
        // This line is reached only for a type number that matches no case. The log message does
        // not include the number, so the JSON itself has to be inspected to find the cause.
        Log.i("[getApiItem]", "no type defined");
        // Falling back to the base class means the caller still gets an object holding the shared
        // ApiModel fields instead of null.
        return gson.fromJson(json, ApiModel.class);
    }

}
