/*
 * Stand-in for com.google.android.gms.vision.barcode.Barcode (Play services vision), which is not
 * served for this code and needs Play services on a device. BarcodeDetector fills it from what
 * ZXing decoded.
 */
package com.google.android.gms.vision.barcode;

import android.graphics.Rect;

public class Barcode {

    /**
     * Format bits for BarcodeDetector.Builder.setBarcodeFormats, with the real library's values.
     */
    public static final int DATA_MATRIX = 16;
    public static final int QR_CODE = 256;

    /**
     * The encoded text; displayValue is the same text, as the real one gives for plain text and
     * links.
     */
    public String rawValue;
    public String displayValue;

    private final Rect boundingBox;

    Barcode(String rawValue, String displayValue, Rect boundingBox) {
        this.rawValue = rawValue;
        this.displayValue = displayValue;
        this.boundingBox = boundingBox;
    }

    /**
     * A new Rect on every call, so a caller may change it (QRCodeFragment scales it in place).
     */
    public Rect getBoundingBox() {
        return new Rect(boundingBox);
    }
}
