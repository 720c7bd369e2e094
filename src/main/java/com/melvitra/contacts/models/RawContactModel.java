/*
 * Holds one raw contact for detail display: its ids, type, plain and structured name, address book
 * name, avatar text, integer permission and status codes, and lists of phones, emails, postal
 * addresses and websites, plus a birthday and an organization. The lists start as empty ArrayLists
 * so the add methods can append at once, while the full constructor and the setters replace them
 * with the caller's own list reference. prettyName hands the name fields to PrettyNameUtil, and
 * toString prints every field.
 */
package com.melvitra.contacts.models;

import com.melvitra.contacts.utils.PrettyNameUtil;

import java.util.ArrayList;
import java.util.List;

public class RawContactModel {

    /**
     * Contact id from Android
     */
    private String id;

    /**
     * Type of the raw contact
     */
    private String type;

    /**
     * To display the name of Valvotra address book
     */
    private String valvotraName;

    /**
     * Stores general name
     */
    private String name;

    /**
     * This id is from an external data source, so most likely response of an api request
     */
    private String valvotraId;

    /**
     * Contacts avatarUri
     */
    private String avatarUris;

    /**
     * Stores more detail information about name
     */
    private NameModel nameModel;

    /**
     * Holds the phone numbers
     */
    private List<PhoneModel> phones = new ArrayList<>();

    /**
     * Holds the email addresses
     */
    private List<EmailModel> emails = new ArrayList<>();

    /**
     * Holds the postals Addresses
     */
    private List<StructuredPostalModel> postals = new ArrayList<>();

    /**
     * Holds the birthday
     */
    private BirthdayModel birthdayModel;

    /**
     * Holds the organization data
     */
    private OrganizationModel organizationModel;

    /**
     * Holds the websites
     */
    private List<WebsiteModel> websites = new ArrayList<>();

    /**
     * Holds the type of contactPermission
     */
    private int contactPermission;

    /**
     * Holds the status of contactRequest
     */
    private int status;

    /**
     * Stores the contact is exist in AddressBook
     */
    private boolean isInValvotraAddressBook =  false;

    /**
     * Leaves the strings and models null, the lists empty, contactPermission and status at 0 and
     * the address book flag false, so the object can be filled later through the setters and add
     * methods.
     */
    public RawContactModel() {

    }

    /**
     * Assigns every argument through its setter, so a null list passed here replaces the default
     * empty list, and a later add call on that list throws NullPointerException. valvotraName,
     * valvotraId, avatarUris, contactPermission, status and the address book flag are not
     * arguments and keep their defaults.
     */
    public RawContactModel(String id, String type, String name, List<PhoneModel> phones,
                           List<EmailModel> emails, List<StructuredPostalModel> addresses,
                           List<WebsiteModel> websites, BirthdayModel birthdayModel,
                           NameModel nameModel,
                           OrganizationModel organizationModel) {

        setId(id);
        setType(type);
        setName(name);

        // The lists are stored as given, not copied, so later changes the caller makes to them
        // show up in this model, and changes made here show up for the caller.
        setPhones(phones);
        setEmails(emails);
        setPostals(addresses);
        setWebsites(websites);

        setBirthdayModel(birthdayModel);
        setNameModel(nameModel);
        setOrganizationModel(organizationModel);
    }


    /**
     * Passes the plain name and the structured name parts to PrettyNameUtil with isReversed
     * unchanged, the same way ContactModel builds its pretty name.
     */
    public String prettyName(boolean isReversed) {
        return PrettyNameUtil.getPrettyName(name, nameModel, isReversed);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValvotraName() {
        return valvotraName;
    }

    public void setValvotraName(String valvotraName) {
        this.valvotraName = valvotraName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PhoneModel> getPhones() {
        return phones;
    }

    public void setPhones(List<PhoneModel> phones) {
        this.phones = phones;
    }

    /**
     * Appends to whatever list is current, including one handed in through setPhones or the
     * constructor. Duplicates are kept.
     */
    public void addPhone(PhoneModel phone) {
        phones.add(phone);
    }

    public List<EmailModel> getEmails() {
        return emails;
    }

    public void setEmails(List<EmailModel> emails) {
        this.emails = emails;
    }

    public void addEmail(EmailModel mail) {
        emails.add(mail);
    }

    public List<StructuredPostalModel> getPostals() {
        return postals;
    }

    public void setPostals(List<StructuredPostalModel> postals) {
        this.postals = postals;
    }

    public void addPostal(StructuredPostalModel postalModel) {
        postals.add(postalModel);
    }

    public List<WebsiteModel> getWebsites() {
        return websites;
    }

    public void setWebsites(List<WebsiteModel> websites) {
        this.websites = websites;
    }

    public void addWebsite(WebsiteModel websiteModel) {
        websites.add(websiteModel);
    }

    public BirthdayModel getBirthdayModel() {
        return birthdayModel;
    }

    public void setBirthdayModel(BirthdayModel birthdayModel) {
        this.birthdayModel = birthdayModel;
    }

    public NameModel getNameModel() {
        return nameModel;
    }

    public void setNameModel(NameModel nameModel) {
        this.nameModel = nameModel;
    }

    public String getValvotraId() {
        return valvotraId;
    }

    public void setValvotraId(String valvotraId) {
        this.valvotraId = valvotraId;
    }

    public String getAvatarUris() {
        return avatarUris;
    }

    public void setAvatarUris(String avatarUris) {
        this.avatarUris = avatarUris;
    }

    /**
     * Kept as a plain int; nothing in this class maps it to the ContactPermission enum.
     */
    public int getContactPermission() {
        return contactPermission;
    }

    public void setContactPermission(int contactPermission) {
        this.contactPermission = contactPermission;
    }

    public OrganizationModel getOrganizationModel() {
        return organizationModel;
    }

    public void setOrganizationModel(OrganizationModel organizationModel) {
        this.organizationModel = organizationModel;
    }

    /**
     * Boxes the primitive field, so the result is never null, unlike the null that BannerModel
     * returns from its similarly named method.
     */
    public Boolean isInValvotraAddressBook() {
        return this.isInValvotraAddressBook;
    }

    public void setInValvotraAddressBook(boolean inValvotraAddressBook) {
        this.isInValvotraAddressBook = inValvotraAddressBook;
    }

    /**
     * Returns 0 until setStatus is called.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    /**
     * Builds one line with every field wrapped in quotes, including the lists and nested models,
     * which print through their own toString. A null field appears as the text null.
     */
    @Override
    public String toString() {
        return "RawContactModel{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", valvotraName='" + valvotraName + '\'' +
                ", name='" + name + '\'' +
                ", valvotraId='" + valvotraId + '\'' +
                ", avatarUris='" + avatarUris + '\'' +
                ", nameModel='" + nameModel + '\'' +
                ", phones='" + phones + '\'' +
                ", emails='" + emails + '\'' +
                ", postals='" + postals + '\'' +
                ", birthday='" + birthdayModel + '\'' +
                ", organization='" + organizationModel + '\'' +
                ", websites='" + websites + '\'' +
                ", contactPermission='" + contactPermission + '\'' +
                ", isValvotraAddressbook='" + isInValvotraAddressBook + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
