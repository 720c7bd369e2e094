/*
 * Wraps a HashMap from column key to string value. addValue with an existing key replaces the old
 * value, and getValue returns null for a key never added.
 */
package com.melvitra.contacts.models;

import java.util.HashMap;
import java.util.Map;

public class ContactMap {

    private Map<String, String> columns;

    public ContactMap() {
        columns = new HashMap<String, String>();
    }

    public void addValue(String key, String value) {
        columns.put(key, value);
    }

    public String getValue(String key) {
        return columns.get(key);
    }

    @Override
    public String toString() {
        return "ContactMap{" +
                "columns=" + columns +
                '}';
    }
}
