/*
 * Stand-in for com.google.android.gms.vision.barcode.BarcodeDetector (Play services vision), which
 * is not served for this code and needs Play services on a device. It hands decoding on to ZXing
 * (com.google.zxing:core), so QR and Data Matrix codes in a frame's picture are really read.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {

    private static final String TAG = "BarcodeDetector";

    private final Map<DecodeHintType, Object> hints;

    private BarcodeDetector(Map<DecodeHintType, Object> hints) {
        this.hints = hints;
    }

    /**
     * ZXing is part of the app, so there is nothing to download and the detector always works.
     */
    public boolean isOperational() {
        return true;
    }

    /**
     * Reads at most one code (ZXing's reader finds one per picture) and returns it under key 0;
     * an empty array when the picture holds no readable code of the requested formats.
     */
    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        Bitmap bitmap = frame.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));

        SparseArray<Barcode> barcodes = new SparseArray<Barcode>();
        try {
            // A reader per call: MultiFormatReader keeps state, and detect may run on the camera's
            // thread and the main thread at once.
            Result result = new MultiFormatReader().decode(binaryBitmap, hints);
            barcodes.append(0, new Barcode(result.getText(), result.getText(), boundingBox(result.getResultPoints())));
        } catch (NotFoundException e) {
            Log.v(TAG, "[detect] no code in " + width + "x" + height + " picture");
        }
        return barcodes;
    }

    /**
     * The smallest box around the points ZXing reports (for a QR code the centres of its finder
     * patterns, so the box lies a little inside the code's edges).
     */
    private static Rect boundingBox(ResultPoint[] points) {
        Rect box = null;
        if (points != null) {
            for (ResultPoint point : points) {
                if (point == null) {
                    continue;
                }
                int x = (int) point.getX();
                int y = (int) point.getY();
                if (box == null) {
                    box = new Rect(x, y, x, y);
                } else {
                    box.union(x, y);
                }
            }
        }
        return box == null ? new Rect() : box;
    }

    public static class Builder {

        private int formats;

        public Builder(Context context) {
        }

        /**
         * A mask of Barcode's format bits; only QR_CODE and DATA_MATRIX are known here. A mask with
         * neither (0 is the real library's ALL_FORMATS) lets ZXing try every format it knows.
         */
        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            EnumSet<BarcodeFormat> zxingFormats = EnumSet.noneOf(BarcodeFormat.class);
            if ((formats & Barcode.QR_CODE) != 0) {
                zxingFormats.add(BarcodeFormat.QR_CODE);
            }
            if ((formats & Barcode.DATA_MATRIX) != 0) {
                zxingFormats.add(BarcodeFormat.DATA_MATRIX);
            }
            if (!zxingFormats.isEmpty()) {
                hints.put(DecodeHintType.POSSIBLE_FORMATS, zxingFormats);
            }
            // Camera pictures are seldom clean scans, so ZXing is asked to look harder.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            return new BarcodeDetector(hints);
        }
    }
}
