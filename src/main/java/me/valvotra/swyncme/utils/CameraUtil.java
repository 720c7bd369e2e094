package me.valvotra.swyncme.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;

/**
 * Util class for getting access to the camera for taking new pictures.
 */
public final class CameraUtil {
    /**
     * Request code sent with the image chooser. It must differ from the other request codes the
     * same activity uses.
     */
    public final static int SELECT_PICTURE_REQUEST_CODE = 17;

    private final static String TAG = "CameraUtil";

    /**
     * This method returns a Uri, which determines where to save the image coming from the camera / gallery.
     *
     * @return The uri to the place, where the image should be stored.
     */
    public static Uri determineUriofImageToSave() {
        // The folder sits under the shared external storage root, not the app's private storage.
        final File root = new File(Environment.getExternalStorageDirectory() + File.separator + "Valvotra" + File.separator);
        // mkdirs returns false when the folder already exists, so false is normal after the first
        // call.
        Log.v(TAG, "[determineUriofImageToSave] mkdirs " + root.mkdirs());
        // The .nomedia file stops the media scanner from listing pictures in this folder in
        // galleries.
        createNoMediaFile(root);
        // Each call yields a new file name. The file itself is not created here; the camera app
        // writes it.
        final String fname = ImageEncodingHelper.generateFileName();
        return Uri.fromFile(new File(root, fname));
    }

    /**
     * Create an empty <code>.nomedia</code> file inside given directory.
     *
     * Will be ignored when the file already exists.
     *
     * @param dir directory to add to.
     */
    private static void createNoMediaFile(final File dir) {
        final File noMedia = new File(dir, ".nomedia");
        // createNewFile would also return false for an existing file; this check just avoids the
        // call.
        if (! noMedia.exists()) {
            try {
                final boolean created = noMedia.createNewFile();
                Log.v(TAG, "[createNoMediaFile] " + (created ? "created" : "not created"));
            } catch (final Exception e) {
                Log.w(TAG, "[createNoMediaFile]", e);
            }
        }
    }

    /**
     * This method returns an intent, which either incorporates Camera-, Gallery- or File browser intents.
     *
     * @param pm Requires the package manager.
     * @param res Requires a handle to the resources.
     * @param outputFileURI The Uri, where the image should be saved.
     *
     * @return An intent, which can be added to an intent array.
     */
    public static Intent getImageSelectionIntent(PackageManager pm, Resources res, Uri outputFileURI) {
        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // One explicit intent per camera activity, so each appears as its own entry in the
        // chooser.
        final java.util.List<ResolveInfo> listCam = pm.queryIntentActivities(captureIntent, 0);
        for(final ResolveInfo res2 : listCam) {
            final String packageName = res2.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res2.activityInfo.packageName, res2.activityInfo.name));
            intent.setPackage(packageName);
            // Camera apps write the full image to this Uri. The gallery intent has no such extra,
            // so a picked image comes back as a Uri in the result data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileURI);
            cameraIntents.add(intent);
        }

        //Create a specific gallery intent.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);

        //Add all intents and combine them into one.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, res.getString(R.string.image_source));
        // When no camera activity exists, the array is empty and the chooser offers only gallery
        // apps.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        return chooserIntent;
    }
}
