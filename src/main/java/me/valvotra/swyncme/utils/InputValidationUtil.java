/*
 * Input checks that return false for null: an email pattern match, Android's global phone number
 * check, and a non-blank test.
 */
package me.valvotra.swyncme.utils;

import android.telephony.PhoneNumberUtils;
import android.util.Patterns;

public class InputValidationUtil {
    public static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static boolean isValidPhoneNumber(CharSequence targetNumber) {
        if (targetNumber == null) {
            return false;
        } else {
            return PhoneNumberUtils.isGlobalPhoneNumber(targetNumber.toString());
        }
    }

    public static boolean isNotEmpty(CharSequence text) {
        if (text == null) {
            return false;
        } else {
            // True when something other than whitespace remains, so "  a " passes and "   " fails.
            boolean isEmpty = text.toString().trim().length() == 0 ? false : true;
            return isEmpty;
        }
    }
}
