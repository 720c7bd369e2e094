/*
 * Plain holder for a contact's detail data together with the id the back-end sets: phone, email,
 * website and postal lists, a birthday, an organization and an integer permission code. Each value
 * is read and written through a getter and setter pair. The fields are package-private, so code in
 * the same package can also set them directly.
 */
package com.melvitra.contacts.models;

import java.util.List;

public class ValvotraDataModel {

    List<PhoneModel> phones;

    List<EmailModel> mails;

    List<WebsiteModel> websites;

    List<StructuredPostalModel> postals;

    BirthdayModel birthdayModel;

    OrganizationModel organizationModel;

    /**
     * This valvotraId is set by the back-end
     */
    String valvotraId;

    /**
     * This field defaults to 0 and the object fields default to null. No constructor or getter
     * substitutes empty lists, so callers must check for null before iterating.
     */
    int contactPermission;


    public List<PhoneModel> getPhones() {
        return phones;
    }

    public void setPhones(List<PhoneModel> phones) {
        this.phones = phones;
    }

    /**
     * Named mails, not emails as in RawContactModel and ContactModel, so code copying between them
     * has to map getMails to setEmails.
     */
    public List<EmailModel> getMails() {
        return mails;
    }

    public void setMails(List<EmailModel> mails) {
        this.mails = mails;
    }

    public List<WebsiteModel> getWebsites() {
        return websites;
    }

    public void setWebsites(List<WebsiteModel> websites) {
        this.websites = websites;
    }

    public List<StructuredPostalModel> getPostals() {
        return postals;
    }

    public void setPostals(List<StructuredPostalModel> postals) {
        this.postals = postals;
    }

    public String getValvotraId() {
        return valvotraId;
    }

    public void setValvotraId(String valvotraId) {
        this.valvotraId = valvotraId;
    }

    public int getContactPermission() {
        return contactPermission;
    }

    public void setContactPermission(int contactPermission) {
        this.contactPermission = contactPermission;
    }

    public BirthdayModel getBirthdayModel() {
        return birthdayModel;
    }

    public void setBirthdayModel(BirthdayModel birthdayModel) {
        this.birthdayModel = birthdayModel;
    }

    public OrganizationModel getOrganizationModel() {
        return organizationModel;
    }

    public void setOrganizationModel(OrganizationModel organizationModel) {
        this.organizationModel = organizationModel;
    }
}
