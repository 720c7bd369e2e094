package com.melvitra.contacts.models;

import com.google.gson.annotations.Since;

import java.io.Serializable;
import java.util.List;

/**
 * This class represents additional info about valvotra id entities.
 */

public class ValvotraAdditionalInfoModel implements Serializable {

    /**
     * Gson set to a version below 2.2 skips name, and below 2.3 skips isInValvotraAddressbook. With
     * no version set, both are used.
     */
    @Since(2.2)
    private String name;

    private List<WebsiteModel> websites;

    @Since(2.3)
    private boolean isInValvotraAddressbook;

    public ValvotraAdditionalInfoModel(String name, List<WebsiteModel> websites) {
        setName(name);
        setWebsites(websites);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<WebsiteModel> getWebsites() {
        return websites;
    }

    public void setWebsites(List<WebsiteModel> websites) {
        this.websites = websites;
    }

    public Boolean isInValvotraAddressbook() {
        return this.isInValvotraAddressbook;
    }

    public void setInValvotraAddressbook(boolean inValvotraAddressbook) {
        this.isInValvotraAddressbook = inValvotraAddressbook;
    }

    @Override
    public String toString() {
        // isInValvotraAddressbook is not printed.
        return "ValvotraAdditionalInfoModel{" +
                "name='" + name + '\'' +
                ", websites=" + websites +
                '}';
    }
}
