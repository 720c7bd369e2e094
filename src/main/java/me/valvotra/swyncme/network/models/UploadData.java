package me.valvotra.swyncme.network.models;

import com.google.gson.annotations.SerializedName;

/**
 * An image upload: the picture file's bytes, Base64-encoded.
 */
public class UploadData {

    @SerializedName("image") private final String image;

    public UploadData(String image) {
        this.image = image;
    }
}
