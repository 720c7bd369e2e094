package com.melvitra.contacts.models;

import com.melvitra.contacts.utils.PrettyNameUtil;

import java.util.List;
import java.util.Locale;

/**
 * Contact typed CONTACT. The lists and detail objects stay null until set, and the setters keep
 * the passed list itself.
 */
public class ContactModel implements Contact {

    /**
     * Contact id from Android
     */
    String id;

    /**
     * This is the valvotra id for every contact, used to synchronize local and
     * remote telephone book
     */
    private String valvotraId;

    /**
     * Stores general name
     */
    protected String name;

    /**
     * Stores more detail information about name
     */
    protected NameModel nameModel;

    /**
     * Stores photo uri
     */
    private String photoUri;

    /**
     * Contacts avatarUri
     */
    private String avatarUri;

    /**
     * Pending state of the contact
     */
    private boolean isPending;

    /**
     * In case contact is in Valvotra
     */
    private boolean isInValvotraAddressBook;

    /**
     * In case contact has valvotra account
     */
    private boolean isConnectedValvotra;

    /**
     * Holds raw contact models for detail display
     */
    private List<RawContactModel> rawContactModels;

    /**
     * Holds the raw contact ids
     */
    private List<String> rawContactIds;

    /**
     * Holds the email addresses
     */
    private List<EmailModel> emails;

    /**
     * Holds the phone numbers
     */
    private List<PhoneModel> phones;

    /**
     * Holds the postals Addresses
     */
    private List<StructuredPostalModel> postals;

    /**
     * Holds the websites
     */
    private List<WebsiteModel> websites;

    /**
     * Holds the birthday
     */
    private BirthdayModel birthdayModel;

    /**
     * Holds the organization data
     */
    private OrganizationModel organizationModel;

    /**
     * Holds extra data of object, mostly to link back to view entity
     */
    private Object data;

    /**
     * Used only in case of a valvotra import to e.g. show it in not yet imported section
     */
    private boolean isValvotraContact;


    private boolean isInvitePossible;

    /**
     * if this contact is no real contact, but a manually added member
     * true: this is no sharing member, but a delegated member by team admin
     * false: this is the users own contact or "external" contact which is sharing for team
     */
    private boolean isManualMember;

    /**
     * Extra data to link back to the view entity.
     *
     * @param aView extra data for linking to view entity
     */
    public final void setData(Object aView) {
        // This link is held only in memory and is not part of toString or compareTo.
        data = aView;
    }

    public Object data() {
        return this.data;
    }

    public List<RawContactModel> getRawContactModels() {
        return rawContactModels;
    }

    public void setRawContactModels(List<RawContactModel> rawContactModels) {
        this.rawContactModels = rawContactModels;
    }

    /**
     * Used only in case of a valvotra import to e.g. show it in not yet imported section
     */
    public boolean isValvotraContact() {
        return isValvotraContact;
    }

    public void setValvotraContact(boolean valvotraContact) {
        this.isValvotraContact = valvotraContact;
    }

    /**
     * Checks whether the contact holds any detail data.
     *
     * @return true if any of emails, phones, postals or websites is non-empty, or a birthday
     * or organization is set
     */
    public boolean contactIsSwynced() {
        // A null list and an empty list both count as no data. A birthday or organization counts
        // as soon as it is set, even if its fields are empty.
        return !(emails == null || emails.size() <= 0)
                || !(phones == null || phones.size() <= 0)
                || !(postals == null || postals.size() <= 0)
                || !(websites == null || websites.size() <= 0)
                || !(birthdayModel == null)
                || !(organizationModel == null);
    }

    public List<String> getRawContactIds() {
        return rawContactIds;
    }

    public void setRawContactIds(List<String> rawContactIds) {
        this.rawContactIds = rawContactIds;
    }

    public List<StructuredPostalModel> getPostals() {
        return postals;
    }

    public void setPostals(List<StructuredPostalModel> postals) {
        this.postals = postals;
    }

    public List<WebsiteModel> getWebsites() {
        return websites;
    }

    public void setWebsites(List<WebsiteModel> websites) {
        this.websites = websites;
    }

    public BirthdayModel getBirthdayModel() {
        return birthdayModel;
    }

    public void setBirthdayModel(BirthdayModel birthdayModel) {
        this.birthdayModel = birthdayModel;
    }

    public boolean isInvitePossible() {
        return isInvitePossible;
    }

    public void setInvitePossible(boolean isInvitePossible) {
        this.isInvitePossible = isInvitePossible;
    }

    public OrganizationModel getOrganizationModel() {
        return organizationModel;
    }

    public void setOrganizationModel(OrganizationModel organizationModel) {
        this.organizationModel = organizationModel;
    }

    public String getValvotraId() {
        return valvotraId;
    }

    public void setValvotraId(String valvotraId) {
        this.valvotraId = valvotraId;
    }

    public boolean isManualMember() {
        return isManualMember;
    }

    public void setManualMember(boolean manualMember) {
        this.isManualMember = manualMember;
    }

    /**
     * A public mutable flag that no method in this class reads.
     */
    public boolean isAlreadyInList = false;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String displayName) {
        this.name = displayName;
    }

    @Override
    public NameModel getNameModel() {
        return nameModel;
    }

    public void setNameModel(NameModel nameModel) {
        this.nameModel = nameModel;
    }

    @Override
    public String prettyName(boolean isReversed) {
        // Name formatting is delegated to PrettyNameUtil, the same call RawContactModel uses, so
        // both show names the same way.
        return PrettyNameUtil.getPrettyName(this.name, this.nameModel, isReversed);
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    @Override
    public String getAvatarUri() {
        return avatarUri;
    }

    @Override
    public void setAvatarUri(String avatarUri) {
        this.avatarUri = avatarUri;
    }

    @Override
    public Type getContactType() {
        return Type.CONTACT;
    }

    @Override
    public Boolean isInValvotraAddresBook() {
        // Autoboxes a primitive, so this override never returns null.
        return isInValvotraAddressBook;
    }

    @Override
    public Boolean isPending() {
        return isPending;
    }


    @Override
    public List<PhoneModel> getPhones() {
        return phones;
    }

    public void setPhones(List<PhoneModel> phones) {
        this.phones = phones;
    }

    @Override
    public List<EmailModel> getEmails() {
        return emails;
    }

    public void setEmails(List<EmailModel> emails) {
        this.emails = emails;
    }

    public void setPending(boolean pending) {
        isPending = pending;
    }

    public void setInValvotraAddressBook(boolean inValvotraAddressBook) {
        isInValvotraAddressBook = inValvotraAddressBook;
    }

    @Override
    public Boolean isConnectedValvotra() {
        return isConnectedValvotra;
    }

    public void setConnectedValvotra(boolean connectedValvotra) {
        isConnectedValvotra = connectedValvotra;
    }

    @Override
    public String toString() {
        // Includes only identity and name fields; the detail lists are left out.
        return "ContactModel{" +
                "id='" + id + '\'' +
                ", valvotraId='" + valvotraId + '\'' +
                ", name='" + name + '\'' +
                ", nameModel='" + nameModel + '\'' +
                ", isInValvotraAddressBook='" + isInValvotraAddressBook + '\'' +
                '}';
    }

    @Override
    public int compareTo(Object another) {
        // The argument must be a Contact; any other type throws ClassCastException.
        Contact anotherContact = (Contact) another;

        // Both names are upper-cased in the default locale, so case is ignored: "anna" vs "Bob"
        // becomes "ANNA" < "BOB", while the raw strings would put "Bob" first.
        String thisRealName = this.prettyName(false).toUpperCase(Locale.getDefault());
        String anotherRealName = anotherContact.prettyName(false).toUpperCase(Locale.getDefault());

        // Compares by char code, not locale collation, so "Ä" (U+00C4) sorts after "Z".
        return thisRealName.compareTo(anotherRealName);
    }
}
