/*
 * Birthday entry whose constructor presets the inherited type to the Android birthday event kind
 * as text, so getTypeAsInt parses it back to that constant.
 */
package com.melvitra.contacts.models;

import android.provider.ContactsContract;

public class BirthdayModel extends CommonDataModel {

    public BirthdayModel() {
        setType(String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY));
    }

    public String birthdayDate;

    public String getBirthdayDate() {
        return birthdayDate;
    }

    public void setBirthdayDate(String birthdayDate) {
        this.birthdayDate = birthdayDate;
    }
}
