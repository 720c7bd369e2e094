package com.melvitra.contacts.models;

/**
 * One website of a contact.
 */
public class WebsiteModel extends CommonDataModel {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
