/*
 * Phone entry that holds a raw number string set through setNumber. On each call, getNumber parses
 * that string with libphonenumber and returns it in E.164 form, using the SIM's country as the
 * default region.
 */
package com.melvitra.contacts.models;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneModel extends CommonDataModel {

    private String number;

    /**
     * Returns phone number as +E164 format.
     *
     * @param context activity context
     * @return phone number incl. +, or null if it cannot be parsed
     */
    public String getNumber(Context context) {
        String countryCode = null;
        String localCountryCode = "AT";

        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);

        // getSimCountryIso gives a lowercase ISO code such as "de", which is uppercased below to
        // "DE" for the parser. When the code is null or empty, the region falls back to AT. The
        // region only affects numbers without a leading +, because those with a + carry their own
        // country code.
        countryCode = telephonyManager.getSimCountryIso();

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber = null;

        try {

            if (countryCode == null || countryCode.isEmpty()) {
                phoneNumber = phoneNumberUtil.parse(this.number, localCountryCode);
            } else {
                phoneNumber = phoneNumberUtil.parse(this.number, countryCode.toUpperCase());
            }

        } catch (NumberParseException e) {
            e.printStackTrace();
            return null;
        }

        return phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
    }


    public void setNumber(String number) {
        this.number = number;
    }
}
