/*
 * Stand-in for com.google.android.gms.vision.Frame (Play services vision), which is not served for
 * this code and needs Play services on a device. A frame here is only the picture a detector reads.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public final class Frame {

    private final Bitmap bitmap;

    private Frame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {

        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            return new Frame(bitmap);
        }
    }
}
