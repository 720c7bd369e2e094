/*
 * Model for responses of type TYPE_STATUS. It carries a single counter read from the key
 * unread_not_count.
 */
package me.valvotra.swyncme.network.models;

import com.google.gson.annotations.SerializedName;

import me.valvotra.swyncme.network.ItemTypes;
import me.valvotra.swyncme.network.models.api.ApiModel;

public class BaseStatusData extends ApiModel {

    public static final int ITEM_TYPE = ItemTypes.TYPE_STATUS;

    /**
     * This is a primitive int, so a response without the key leaves it at 0 and never null.
     */
    @SerializedName("unread_not_count")
    private int unreadNotCount;

    //region GETTER & SETTER


    public int getUnreadNotCount() {
        return unreadNotCount;
    }

    public void setUnreadNotCount(int unreadNotCount) {
        this.unreadNotCount = unreadNotCount;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BaseStatusData{");
        sb.append("unreadNotCount=").append(unreadNotCount);
        sb.append('}');
        return sb.toString();
    }
    //endregion

}
