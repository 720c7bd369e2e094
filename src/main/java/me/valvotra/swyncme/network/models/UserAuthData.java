/*
 * Holds the login result for the current user (numeric user id, auth token, verification flag and
 * nested user data), which Gson fills from JSON using the serialized names. The userdata field
 * carries Gson's @Since(2.2), so a Gson instance built with a version below 2.2 skips it and
 * leaves it null.
 */
package me.valvotra.swyncme.network.models;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import me.valvotra.swyncme.network.models.api.ApiModel;

public class UserAuthData extends ApiModel {

    public static final int ITEM_TYPE = 6008;

    // User ID of current user
    @SerializedName("userid")
    private long userID;

    // Auth token for current user
    @SerializedName("auth_token")
    private String authToken;

    // Indicating whether account is verified
    @SerializedName("verified")
    private boolean isVerified;

    // User data
    @SerializedName("userdata")
    @Since(2.2)
    private BaseUserData userData;

    /**
     * Boxes the primitive field, so the result is never null, and an id that was never set reads
     * as 0.
     */
    public Long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }

    public BaseUserData getUserData() {
        return userData;
    }

    public void setUserData(BaseUserData userData) {
        this.userData = userData;
    }

    @Override
    public String toString() {
        return "UserAuthData{" +
                "userID=" + userID +
                ", authToken='" + authToken + '\'' +
                ", isVerified=" + isVerified +
                ", userData=" + userData +
                '}';
    }
}
