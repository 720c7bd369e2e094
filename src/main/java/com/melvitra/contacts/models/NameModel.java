package com.melvitra.contacts.models;

/**
 * The structured name of a contact (given, family and prefix), as the contacts provider stores it.
 */
public class NameModel {

    private String firstName;

    private String lastName;

    private String namePrefix;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    public void setNamePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
    }
}
