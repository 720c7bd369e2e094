/*
 * Contract for starting an image pick and reading its result. The caller starts the intent from
 * getImagePickerIntent with requestCode(), then passes the activity result back to
 * onActivityResult, which reports the pick to the listener.
 */
package me.valvotra.swyncme.utils.imagepicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public interface ImagePicker {

    int requestCode();

    Intent getImagePickerIntent(Context context);

    /**
     * In the implementation, this returns false for a request code it does not own or a null
     * listener, and true otherwise, including on cancel.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data, OnImagePickedListener onImagePickedListener);

    interface OnImagePickedListener {

        void onImagePicked(ImagePickerResult imagePickerResult);
    }

    interface OnImagePickerConfigurationRequest {

    }

    /**
     * Result of image picking with utility methods {@link #isCameraImage()} and
     * {@link #isGalleryImage()}.
     */
    class ImagePickerResult {

        boolean isCameraImage;

        Uri imageUri;

        public final boolean isCameraImage() {
            return isCameraImage;
        }

        public final boolean isGalleryImage() {
            return !isCameraImage();
        }

        public final Uri imageUri() {
            return imageUri;
        }

        @Override
        public String toString() {
            return "ImagePickerResult{" +
                    "isCameraImage=" + isCameraImage +
                    ", imageUri=" + imageUri +
                    '}';
        }
    }
}
