/*
 * Company profile as received from the backend, also exposed through the Contact interface so it
 * can be listed and sorted with other contacts. Gson fills the fields by their serialized names.
 * The Contact methods map title to the name and avatar to the avatar URI, while the phone, email
 * and name-model lookups return null. Equality and hashing rest only on the inherited item id, and
 * ordering compares the upper-cased titles.
 */
package me.valvotra.swyncme.network.models;

import com.google.gson.annotations.SerializedName;
import com.melvitra.contacts.models.Contact;
import com.melvitra.contacts.models.EmailModel;
import com.melvitra.contacts.models.NameModel;
import com.melvitra.contacts.models.PhoneModel;

import java.util.List;
import java.util.Locale;

import me.valvotra.swyncme.network.models.api.ApiModel;

public class CompanyUserData extends ApiModel implements Contact{

    //region VARIABLES

    @SerializedName("email")
    private String email;

    /**
     * toString shows only whether this value is set, printing *** in place of the content.
     */
    @SerializedName("password")
    private String password;

    @SerializedName("title")
    private String title;

    @SerializedName("street")
    private String street;

    @SerializedName("zip")
    private String zip;

    @SerializedName("city")
    private String city;

    @SerializedName("telephone")
    private String telephone;

    /**
     * The Java names here keep the snake case of their JSON keys, so their getters and setters
     * carry the underscore too.
     */
    @SerializedName("person_name")
    private String person_name;

    @SerializedName("person_mail")
    private String person_mail;

    @SerializedName("desc")
    private String desc;

    @SerializedName("greeting")
    private String greeting;

    @SerializedName("teaser")
    private String teaser;

    @SerializedName("agbs")
    private String agbs;

    @SerializedName("facebook")
    private String facebook;

    @SerializedName("whatsapp")
    private String whatsapp;

    @SerializedName("twitter")
    private String twitter;

    @SerializedName("googleplus")
    private String googleplus;

    @SerializedName("swarm")
    private String swarm;

    @SerializedName("webshop")
    private String webshop;

    /**
     * The field lists hold TitleData items, while the info lists below hold ContactInfoData items.
     */
    @SerializedName("contact_fields")
    private List<TitleData> contactFields;

    @SerializedName("custom_fields")
    private List<TitleData> customFields;

    @SerializedName("contact_infos")
    private List<ContactInfoData> contactInfo;

    @SerializedName("custom_infos")
    private List<ContactInfoData> customInfo;

    /**
     * These three ints default to 0 when the key is missing from the JSON.
     */
    @SerializedName("itemproviderid")
    private int itemproviderid;

    @SerializedName("detailtype")
    private int detailtype;

    @SerializedName("membertype")
    private int membertype;

    @SerializedName("avatar")
    private String avatar;

    //endregion

    //region GETTER & SETTER


    public int getItemproviderid() {
        return itemproviderid;
    }

    public void setItemproviderid(int itemproviderid) {
        this.itemproviderid = itemproviderid;
    }

    public int getDetailtype() {
        return detailtype;
    }

    public void setDetailtype(int detailtype) {
        this.detailtype = detailtype;
    }

    public int getMembertype() {
        return membertype;
    }

    public void setMembertype(int membertype) {
        this.membertype = membertype;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * This overrides the Contact getter, so contact code sees the raw telephone string. It is not
     * turned into a PhoneModel, and getPhones stays null.
     */
    @Override
    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getPerson_name() {
        return person_name;
    }

    public void setPerson_name(String person_name) {
        this.person_name = person_name;
    }

    public String getPerson_mail() {
        return person_mail;
    }

    public void setPerson_mail(String person_mail) {
        this.person_mail = person_mail;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getGreeting() {
        return greeting;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public String getTeaser() {
        return teaser;
    }

    public void setTeaser(String teaser) {
        this.teaser = teaser;
    }

    public String getAgbs() {
        return agbs;
    }

    public void setAgbs(String agbs) {
        this.agbs = agbs;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getGoogleplus() {
        return googleplus;
    }

    public void setGoogleplus(String googleplus) {
        this.googleplus = googleplus;
    }

    public String getSwarm() {
        return swarm;
    }

    public void setSwarm(String swarm) {
        this.swarm = swarm;
    }

    public String getWebshop() {
        return webshop;
    }

    public void setWebshop(String webshop) {
        this.webshop = webshop;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public List<TitleData> getContactFields() {
        return contactFields;
    }

    public void setContactFields(List<TitleData> contactFields) {
        this.contactFields = contactFields;
    }

    public List<TitleData> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(List<TitleData> customFields) {
        this.customFields = customFields;
    }

    public List<ContactInfoData> getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(List<ContactInfoData> contactInfo) {
        this.contactInfo = contactInfo;
    }

    public List<ContactInfoData> getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(List<ContactInfoData> customInfo) {
        this.customInfo = customInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CompanyUserData)) return false;

        CompanyUserData that = (CompanyUserData) o;

        // Two instances with the same item id are equal whatever their other fields hold, and two
        // with null ids are equal as well. Because the check uses instanceof, a subclass instance
        // can equal one of this class.
        return getItemID() != null ? getItemID().equals(that.getItemID()) : that.getItemID() == null;
    }

    @Override
    public int hashCode() {
        // This matches equals: a null id hashes to 0, so all instances without an id share one
        // hash value.
        return getItemID() != null ? getItemID().hashCode() : 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CompanyUserData{");
        // itemID and type are inherited from ApiModel and are read here directly.
        sb.append("itemid='").append(itemID).append('\'');
        sb.append(", type=").append(type);
        sb.append(", itemproviderid=").append(itemproviderid);
        sb.append(", detailtype=").append(detailtype);
        sb.append(", membertype=").append(membertype);
        sb.append(", email='").append(email).append('\'');
        sb.append(", password=").append(password != null ? "'***'" : "null");
        sb.append(", title='").append(title).append('\'');
        sb.append(", street='").append(street).append('\'');
        sb.append(", zip='").append(zip).append('\'');
        sb.append(", city='").append(city).append('\'');
        sb.append(", telephone='").append(telephone).append('\'');
        sb.append(", person_name='").append(person_name).append('\'');
        sb.append(", person_mail='").append(person_mail).append('\'');
        sb.append(", desc='").append(desc).append('\'');
        sb.append(", greeting='").append(greeting).append('\'');
        sb.append(", teaser='").append(teaser).append('\'');
        sb.append(", agbs='").append(agbs).append('\'');
        sb.append(", facebook='").append(facebook).append('\'');
        sb.append(", whatsapp='").append(whatsapp).append('\'');
        sb.append(", twitter='").append(twitter).append('\'');
        sb.append(", googleplus='").append(googleplus).append('\'');
        sb.append(", swarm='").append(swarm).append('\'');
        sb.append(", webshop='").append(webshop).append('\'');
        sb.append(", avatar='").append(avatar).append('\'');
        sb.append(", contact_fields=").append(contactFields);
        sb.append(", custom_fields=").append(customFields);
        sb.append('}');
        return sb.toString();
    }

    //endregion


    @Override
    public String getId() {
        // Returns the same inherited itemID that equals and hashCode rely on.
        return itemID;
    }

    @Override
    public String getName() {
        // title serves as the display name. prettyName ignores its compare flag and returns title
        // too, so sorting is by title.
        return title;
    }

    @Override
    public String prettyName(boolean compare) {
        return title;
    }

    @Override
    public Boolean isInValvotraAddresBook() {
        // Returns TRUE for every instance, whatever its fields hold.
        return true;
    }

    @Override
    public Boolean isConnectedValvotra() {
        // This boxed Boolean is null for every instance, so a caller that unboxes it without a
        // null check gets a NullPointerException.
        return null;
    }

    @Override
    public Boolean isPending() {
        return null;
    }

    @Override
    public List<PhoneModel> getPhones() {
        // No phone or email list is built from the fields, so contact code must handle null here
        // and below.
        return null;
    }

    @Override
    public List<EmailModel> getEmails() {
        return null;
    }

    @Override
    public NameModel getNameModel() {
        return null;
    }

    @Override
    public String getAvatarUri() {
        return avatar;
    }

    @Override
    public void setAvatarUri(String avatarUri) {
        // This shares the avatar field, so getAvatar and getAvatarUri always return the same
        // value.
        this.avatar = avatarUri;

    }

    @Override
    public Contact.Type getContactType() {
        // The type is fixed at COMPANY for every instance.
        return Contact.Type.COMPANY;
    }

    @Override
    public int compareTo(Object another) {
        // The cast throws ClassCastException if another is not a Contact, and a null argument
        // throws NullPointerException inside sortKey.
        Contact contact = (Contact)another;
        // Example: the titles beta and Alpha compare as BETA and ALPHA, so Alpha sorts first;
        // upper and lower case do not decide the order.
        return sortKey(this).compareTo(sortKey(contact));
    }

    private static String sortKey(Contact c) {
        String name = c.prettyName(false);
        // A null name maps to an empty key, so entries without a title sort before any named one.
        // Upper-casing uses the device locale, so the order of the same names can differ from one
        // locale to another.
        return name == null ? "" : name.toUpperCase(Locale.getDefault());
    }
}
