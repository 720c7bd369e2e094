/*
 * Maps one user record between Gson and the app. Each field is read from or written to the JSON
 * key named in its SerializedName, so a Java field can be renamed freely but changing a key string
 * breaks parsing. Name, company, position, birthday, local id and telephone have setters for local
 * edits. The remaining fields have only getters and keep whatever parsing put there.
 */
package me.valvotra.swyncme.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import me.valvotra.swyncme.network.models.api.ApiModel;

/**
 * A Valvotra user as the backend sends it: the own profile, a matched or connected contact, a
 * group member. Its entry lists hold only what the user grants the receiver.
 */
public class BaseUserData extends ApiModel {

    /**
     * Marks instances of this class in the inherited type field; other models use other values,
     * such as 51 in CompanyContactData and 49 in ManualMemberData.
     */
    public static final int ITEM_TYPE = 6002;

    @SerializedName("firstname") private String firstname;
    @SerializedName("lastname") private String lastname;
    @SerializedName("nameprefix") private String nameprefix;
    @SerializedName("company") private String company;
    @SerializedName("position") private String position;
    // d.M.yyyy as the app writes it
    @SerializedName("birthday") private String birthday;
    // The lookup key under which the receiving device holds this user
    @SerializedName("localid") private String localid;
    // Login phone number, sent on registration
    @SerializedName("telephone") private String telephone;
    @SerializedName("mail") private String mail;
    @SerializedName("qrlink") private String qrlink;
    @SerializedName("avatarprivate") private String avatarPrivate;
    @SerializedName("avatarbusiness") private String avatarBusiness;
    // What this user grants the receiver: 0 none, 1 private, 2 business, 3 both
    @SerializedName("permission") private int permission;
    // 1 connected, 0 pending
    @SerializedName("status") private int status;
    /**
     * Gson leaves a missing boolean false and a missing int at 0, so an absent permission reads as
     * none and an absent status as pending.
     */
    @SerializedName("iscontact") private boolean isContact;
    @SerializedName("top") private boolean top;
    @SerializedName("privatecontact") private List<ContactInfoData> privateContact;
    @SerializedName("businesscontact") private List<ContactInfoData> businessContact;

    /**
     * Gson also runs this no-argument constructor when parsing, so type is set even when the JSON
     * carries no matching key.
     */
    public BaseUserData() {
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

    public String getNameprefix() {
        return nameprefix;
    }

    public void setNameprefix(String nameprefix) {
        this.nameprefix = nameprefix;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getLocalid() {
        return localid;
    }

    public void setLocalid(String localid) {
        this.localid = localid;
    }

    /**
     * Overrides an accessor declared on ApiModel, so code holding only an ApiModel reference still
     * gets this user's login phone number.
     */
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

    public String getQrlink() {
        return qrlink;
    }

    public String getAvatarPrivate() {
        return avatarPrivate;
    }

    public String getAvatarBusiness() {
        return avatarBusiness;
    }

    public int getPermission() {
        return permission;
    }

    public int getStatus() {
        return status;
    }

    public boolean isContact() {
        return isContact;
    }

    public boolean isTop() {
        return top;
    }

    /**
     * Returns the parsed list itself, so a caller who changes it changes this object, and null
     * when the JSON had no privatecontact key.
     */
    public List<ContactInfoData> getPrivateContact() {
        return privateContact;
    }

    public List<ContactInfoData> getBusinessContact() {
        return businessContact;
    }

    @Override
    public String toString() {
        // Prints only the item id, the names, the local id and the two codes, so the phone number,
        // mail and contact entries stay out of log output; for example: BaseUserData{itemID='7',
        // firstname='Ann', lastname='Lee', localid='12', permission=3, status=1}.
        return "BaseUserData{" +
                "itemID='" + itemID + '\'' +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", localid='" + localid + '\'' +
                ", permission=" + permission +
                ", status=" + status +
                '}';
    }
}
