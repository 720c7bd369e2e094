/*
 * Stand-in for com.google.android.gms.common.images.Size (Play services), the type of
 * CameraSource.getPreviewSize(). Play services are not served for this code and need a device.
 */
package com.google.android.gms.common.images;

public final class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
