package me.valvotra.swyncme.network.models;

import com.google.gson.annotations.SerializedName;

import me.valvotra.swyncme.network.models.api.ApiModel;

/**
 * A group member without a Valvotra account, made from one of the creator's phone contacts. Its
 * item id is that contact's local id.
 */
public class ManualMemberData extends ApiModel {

    public static final int ITEM_TYPE = 49;

    @SerializedName("firstname") private String firstname;
    @SerializedName("lastname") private String lastname;
    @SerializedName("telephone") private String telephone;
    @SerializedName("mail") private String mail;
    // Name of the member who last edited this entry
    @SerializedName("changename") private String changeName;

    public ManualMemberData() {
        type = ITEM_TYPE;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    @Override
    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getChangeName() {
        return changeName;
    }
}
