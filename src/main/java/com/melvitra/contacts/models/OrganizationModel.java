package com.melvitra.contacts.models;

/**
 * The company and job title of a contact.
 */
public class OrganizationModel extends CommonDataModel {

    private String company;

    private String position;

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
}
