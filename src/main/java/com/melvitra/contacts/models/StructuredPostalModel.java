package com.melvitra.contacts.models;

/**
 * One postal address of a contact, in its parts and as one formatted line.
 */
public class StructuredPostalModel extends CommonDataModel {

    private String formattedAddress;

    private String street;

    private String poBox;

    private String postCode;

    private String city;

    private String region;

    private String neighborhood;

    private String country;

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPoBox() {
        return poBox;
    }

    public void setPoBox(String poBox) {
        this.poBox = poBox;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
