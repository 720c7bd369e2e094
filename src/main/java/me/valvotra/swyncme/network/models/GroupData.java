/*
 * Represents a group both as a Gson model and as a Contact, so groups can sit in the same lists
 * and sorts as other contacts. The constructor stamps the inherited type field with ITEM_TYPE.
 * equals and hashCode rest on itemID alone, while ordering compares the upper-cased title. Contact
 * methods for which a group has no data return null.
 */
package me.valvotra.swyncme.network.models;

import com.google.gson.annotations.SerializedName;
import com.melvitra.contacts.models.Contact;
import com.melvitra.contacts.models.EmailModel;
import com.melvitra.contacts.models.NameModel;
import com.melvitra.contacts.models.PhoneModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import me.valvotra.swyncme.network.models.api.ApiModel;

/**
 * model for groups
 */
public class GroupData extends ApiModel implements Contact {

    public static final int ITEM_TYPE = 47;

    @SerializedName("title") private String title;
    @SerializedName("desc") private String desc;
    @SerializedName("iconurl") private String iconurl;
    @SerializedName("adminid") private int adminId;
    @SerializedName("create_time") private int createTime;
    /**
     * Kept as an array that Gson fills from "members". getMemberDataList and setMemberDataList
     * convert it to and from a List.
     */
    @SerializedName("members") private ApiModel[] memberDataList;
    @SerializedName("adminonly") private boolean adminOnly;
    @SerializedName("mypermission") private int permission;
    /**
     * Starts empty so that addCompany works on a new group.
     */
    @SerializedName("companies") private ArrayList<CompanyUserData> companies = new ArrayList<>();


    public GroupData() {
        // Sets the inherited type field, so every new GroupData reports type 47.
        type = ITEM_TYPE;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public int getAdminId() {
        return adminId;
    }

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    /**
     * A null array yields a new empty ArrayList. Otherwise the result is a fixed-size view of the
     * array: set writes through to the array, and add or remove throw
     * UnsupportedOperationException.
     */
    public List<ApiModel> getMemberDataList() {
        if (this.memberDataList != null) {
            return Arrays.asList(this.memberDataList);
        }
        return new ArrayList<>();
    }

    public void setMemberDataList(List<ApiModel> dataList) {
        // Copies the elements into a new array. A null list throws NullPointerException.
        this.memberDataList = dataList.toArray(new ApiModel[dataList.size()]);
    }

    /** whether group is adminOnly or not */
    public final boolean isAdminOnly() {
        return adminOnly;
    }

    /** set group has adminOnly or not */
    public final void setAdminOnly(boolean adminOnly) {
        this.adminOnly = adminOnly;
    }

    /** user permission for current group */
    public final int permission() {
        return permission;
    }

    public ArrayList<CompanyUserData> getCompanies() {
        return companies;
    }

    public void setCompanies(ArrayList<CompanyUserData> companies) {
        this.companies = companies;
    }

    /**
     * Appends without checking, so the same company can be added twice.
     */
    public void addCompany(CompanyUserData company) { this.companies.add(company); }

    /**
     * ArrayList.remove(Object) drops only the first element equal to the argument under
     * CompanyUserData.equals. Nothing happens if no element matches.
     */
    public void removeCompany(CompanyUserData company) { this.companies.remove(company); };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof GroupData)) return false;

        GroupData that = (GroupData) o;

        // Two groups are equal when their itemIDs are equal or both null. Title and members play
        // no part.
        return getItemID() != null ? getItemID().equals(that.getItemID()) : that.getItemID() == null;
    }

    @Override public int hashCode() {
        // Matches equals, and a null itemID hashes to 0.
        return getItemID() != null ? getItemID().hashCode() : 0;
    }


    @Override public String toString() {
        return "GroupData[" + getItemID() + "]{" +
            "title='" + title + '\'' +
            ", desc='" + desc + '\'' +
            ", iconurl='" + iconurl + '\'' +
            ", adminId=" + adminId +
            ", createTime=" + createTime +
            ", memberDataList=" + Arrays.toString(memberDataList) +
            '}';
    }

    /**
     * getId returns itemID. getName and prettyName return the title whatever the flag.
     */
    public String getId() {
        return itemID;
    }

    public String getName() {
        return title;
    }

    public String prettyName(boolean last) {
        return title;
    }

    @Override public String getAvatarUri() {
        return iconurl;
    }

    @Override public void setAvatarUri(String avatarUri) {
        this.iconurl = avatarUri;
    }

    @Override public Contact.Type getContactType() {
        return Contact.Type.GROUP;
    }

    @Override public int compareTo(Object o) {
        // Throws ClassCastException if the argument is not a Contact.
        final Contact other = (Contact) o;
        // Compares prettyName values upper-cased in the default locale. For example, "alpha"
        // against "Beta" compares "ALPHA" with "BETA" and gives a negative result. A null title
        // throws NullPointerException. This ordering ignores itemID, unlike equals.
        return prettyName(false).toUpperCase(Locale.getDefault()).compareTo(other.prettyName(false).toUpperCase(Locale.getDefault()));
    }

    // region not needed
    @Override
    public Boolean isConnectedValvotra() {
        // The Contact queries in this region return null, so callers must check for null before
        // unboxing or iterating.
        return null;
    }

    @Override
    public Boolean isPending() {
        return null;
    }

    @Override
    public Boolean isInValvotraAddresBook() {
        return null;
    }

    @Override
    public NameModel getNameModel() {
        return null;
    }

    @Override
    public List<PhoneModel> getPhones() {
        return null;
    }

    @Override
    public List<EmailModel> getEmails() {
        return null;
    }
    // endregion
}
