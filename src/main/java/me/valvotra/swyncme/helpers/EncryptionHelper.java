package me.valvotra.swyncme.helpers;

import android.util.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes secrets before they leave the device, so the server only ever sees the digest.
 */
public final class EncryptionHelper {

    private static final String TAG = "EncryptionHelper";

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private EncryptionHelper() {
    }

    /**
     * SHA-512 of the UTF-8 bytes of text, as 128 lower-case hex characters. UTF-8 is fixed so the
     * same password gives the same hash whatever the platform's default charset is.
     *
     * @param text the text to hash, not null
     * @return the hex digest, or null if the platform has no SHA-512 (never on Android)
     */
    public static String sha512(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            byte[] hash = digest.digest(text.getBytes(Charset.forName("UTF-8")));

            char[] hex = new char[hash.length * 2];
            for (int i = 0; i < hash.length; i++) {
                int value = hash[i] & 0xff;
                hex[i * 2] = HEX[value >>> 4];
                hex[i * 2 + 1] = HEX[value & 0x0f];
            }
            return new String(hex);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "[sha512] no SHA-512 available", e);
            return null;
        }
    }
}
