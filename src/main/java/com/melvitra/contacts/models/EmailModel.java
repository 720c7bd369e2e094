package com.melvitra.contacts.models;

/**
 * One e-mail address of a contact.
 */
public class EmailModel extends CommonDataModel {

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
