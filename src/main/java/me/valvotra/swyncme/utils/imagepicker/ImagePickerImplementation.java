/*
 * Handles one pick at a time. getImagePickerIntent picks a fresh cache file URI and stores it in
 * uri. onActivityResult then hands the listener that stored URI for a camera result, or the
 * returned data URI for a gallery pick. A second intent call replaces the stored URI.
 */
package me.valvotra.swyncme.utils.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.Random;

import me.valvotra.swyncme.utils.CameraUtil;
import me.valvotra.swyncme.utils.fileprovider.FileProvider;

final class ImagePickerImplementation implements ImagePicker {

    private static final String TAG = "ImagePicker";

    private final int intentRequestCode;

    private final FileProvider fileProvider;

    private Uri uri;

    ImagePickerImplementation(FileProvider fileProvider) {
        this.fileProvider = fileProvider;
        // The code is random in the range 20000 to 29999, so separate picker instances rarely
        // share one.
        this.intentRequestCode = new Random().nextInt(10000) + 20000;

        Log.v(TAG, "requestCode " + intentRequestCode + ", uri " + uri);
    }

    @Override
    public int requestCode() {
        return intentRequestCode;
    }

    @Override
    public Intent getImagePickerIntent(Context context) {
        // The URI is kept because a camera result carries no data URI of its own.
        uri = determineUriofImageToSave();
        return getImageSelectionIntent(context.getPackageManager(), context.getResources(), uri);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, OnImagePickedListener onImagePickedListener) {
        //
        // do we own this request code?
        //
        if (requestCode() != requestCode) {
            return false;
        }

        if (null == onImagePickedListener) {
            return false;
        }

        final ImagePickerResult result = new ImagePickerResult();

        if (isCameraImage(data)) {
            result.isCameraImage = true;
            // A camera result counts as a pick only with RESULT_OK. Otherwise imageUri stays null,
            // which is handled as a cancel below.
            result.imageUri = Activity.RESULT_OK == resultCode ? uri : null;
        } else {
            result.isCameraImage = false;
            // data is non-null here, because isCameraImage returns true for null data.
            result.imageUri = data.getData();
        }

        try {
            if (null == result.imageUri) {
                // selection got cancelled: notify intent is consumed, but user didn't pick anything
                Log.w(TAG, "[onActivityResult] selection cancelled!");
                // Returns true even on cancel, so the caller treats the result as consumed.
                return true;
            }
            onImagePickedListener.onImagePicked(result);
        } catch (Exception e) {
            // errors in the listener must not break result handling
            Log.e(TAG, "[onActivityResult] Someone messed up in onImagePickedListener.onImagePicked!", e);
        }

        return true;
    }

    private boolean isCameraImage(Intent data) {
        // if there is no data or no data is sent, we assume the camera has been used
        if (null == data) {
            return true;
        }

        if (null == data.getData()) {
            return true;
        }

        // A gallery pick carries its choice in getData(); an image-capture action means the camera
        // wrote to the stored file.
        if (null != data.getAction() && data.getAction().equalsIgnoreCase(MediaStore.ACTION_IMAGE_CAPTURE)) {
            return true;
        }

        return false;
    }

    private Uri determineUriofImageToSave() {
        return fileProvider.cacheFileUri("image_upload");
    }

    private Intent getImageSelectionIntent(final PackageManager packageManager, final Resources resources, final Uri uri) {
        return CameraUtil.getImageSelectionIntent(packageManager, resources, uri);
    }
}
