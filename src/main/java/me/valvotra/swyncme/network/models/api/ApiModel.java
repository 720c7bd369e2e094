package me.valvotra.swyncme.network.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base data object of the API
 */
public class ApiModel implements Serializable {

    /**
     * Unique data object ID
     */
    @SerializedName("itemid")
    public String itemID;

    /**
     * Data object type
     */
    @SerializedName("type")
    public Integer type;

    /**
     * Gets value of field {@link #itemID}.
     */
    public String getItemID() {
        return itemID;
    }

    /**
     * Sets value of field {@link #itemID}.
     */
    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    /**
     * Gets value of field {@link #type}.
     */
    public Integer getType() {
        // Boxed, so null when the JSON has no type field.
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ApiModel{" +
                "type=" + type +
                '}';
    }

    /**
     * Get telephone number
     *
     * @return telephone number
     */
    @SuppressWarnings("SameReturnValue")
    public String getTelephone() {
        // The base model always returns null, so callers must expect null unless a subclass
        // overrides this.
        return null;
    }
}
