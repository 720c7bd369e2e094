/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImage (ArthurHub's Android-Image-Cropper), which
 * is not served in the support-library release this code calls. It keeps the builder and result
 * reader the app calls; the crop screen is CropImageActivity, a small screen of this stand-in that
 * cuts the picture to the requested aspect ratio, centred.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public final class CropImage {

    /**
     * The real library's request code for the crop screen; the callers tell its result apart by
     * their own request codes, so it is not public here.
     */
    private static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /**
     * Extras between ActivityBuilder, CropImageActivity and getActivityResult.
     */
    static final String EXTRA_SOURCE = "com.theartofdev.edmodo.cropper.SOURCE";
    static final String EXTRA_PADDING_RATIO = "com.theartofdev.edmodo.cropper.PADDING_RATIO";
    static final String EXTRA_ASPECT_RATIO_X = "com.theartofdev.edmodo.cropper.ASPECT_RATIO_X";
    static final String EXTRA_ASPECT_RATIO_Y = "com.theartofdev.edmodo.cropper.ASPECT_RATIO_Y";
    static final String EXTRA_FIX_ASPECT_RATIO = "com.theartofdev.edmodo.cropper.FIX_ASPECT_RATIO";
    static final String EXTRA_RESULT = "com.theartofdev.edmodo.cropper.RESULT";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * Null for an intent that is not a crop result (the callers rely on that to tell a picker's
     * result from the crop screen's).
     */
    public static ActivityResult getActivityResult(Intent data) {
        Uri uri = data != null ? (Uri) data.getParcelableExtra(EXTRA_RESULT) : null;
        return uri != null ? new ActivityResult(uri) : null;
    }

    /**
     * Defaults as in the real library: a window inset by 10% on each side, free aspect ratio.
     */
    public static final class ActivityBuilder {

        private final Uri source;
        private float paddingRatio = 0.1f;
        private int aspectRatioX = 1;
        private int aspectRatioY = 1;
        private boolean fixAspectRatio;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        /**
         * Part of the picture's width and height left out on each side of the crop window.
         */
        public ActivityBuilder setInitialCropWindowPaddingRatio(float paddingRatio) {
            this.paddingRatio = paddingRatio;
            return this;
        }

        /**
         * Applies only with setFixAspectRatio(true).
         */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            return this;
        }

        /**
         * Started from the fragment, so the result comes back to its onActivityResult.
         */
        public void start(Context context, Fragment fragment) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_PADDING_RATIO, paddingRatio);
            intent.putExtra(EXTRA_ASPECT_RATIO_X, aspectRatioX);
            intent.putExtra(EXTRA_ASPECT_RATIO_Y, aspectRatioY);
            intent.putExtra(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio);
            fragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri uri;

        private ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /**
         * A file Uri of the cropped JPEG in the app's cache dir.
         */
        public Uri getUri() {
            return uri;
        }
    }
}
