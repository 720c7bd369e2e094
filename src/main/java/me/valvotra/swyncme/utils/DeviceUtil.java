/*
 * Wraps a Context to read device facts: the Android secure ID, the SIM's country code with
 * fallbacks, and a phone number normalized to E.164 through libphonenumber. Normalizing uses the
 * SIM country as the default region. Each method asks the system service afresh, and the instance
 * holds only the context.
 */
package me.valvotra.swyncme.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.Locale;

public final class DeviceUtil {

    private Context context;

    public DeviceUtil(Context context) {
        this.context = context;
    }

    /**
     * Reads ANDROID_ID from the secure settings through the context's content resolver.
     */
    public String deviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * If the telephony lookup throws, the default locale's country is tried before the final
     * fallback. The letter case of the result depends on which source supplied it, since SIM codes
     * are lowercase and locale countries are uppercase.
     */
    public String getSimCountryIso() {
        String countryIso = "at";
        try {
            TelephonyManager tManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            countryIso = tManager.getSimCountryIso();
        } catch (Exception e) {
            e.printStackTrace();
            countryIso = Locale.getDefault().getCountry();
        } finally {
            // falls back to "at" on any failure or empty result
            if (TextUtils.isEmpty(countryIso)) {
                countryIso = "at";
            }
            return countryIso;
        }
    }

    /**
     * Parses number against the SIM's region, uppercased for libphonenumber, or against "AT" when
     * the SIM reports none. The parsed number is formatted as E.164, a '+' followed by the country
     * code and digits. Returns null when parsing fails.
     */
    public String formatNumber(String number) {
        TelephonyManager tMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String countryIso = tMgr.getSimCountryIso();
        String result = null;

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            PhoneNumber phoneNumber = (countryIso == null || countryIso.isEmpty()) ? phoneUtil
                    .parse(number, "AT") : phoneUtil.parse(number, countryIso.toUpperCase());
            result = phoneUtil.format(phoneNumber,
                    PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        return result;
    }
}
