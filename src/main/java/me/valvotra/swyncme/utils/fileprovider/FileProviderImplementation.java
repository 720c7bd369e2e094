/*
 * Fixes the root folder name and gives cache files unique names based on a timestamp.
 */
package me.valvotra.swyncme.utils.fileprovider;

import android.net.Uri;

import java.io.File;

final class FileProviderImplementation extends AbstractFileProvider {

    private static final String TAG = "FileProviderImplementation";

    FileProviderImplementation() {
        super("Valvotra");
    }

    @Override
    public Uri cacheFileUri(String filename) {
        // For example, "image_upload" becomes "image_upload_<current millis>.jpg". Only the path
        // is built; no file is created.
        String newFilename = new StringBuilder(filename).append("_").append(System.currentTimeMillis()).append(".jpg").toString();
        File file = new File(cacheDirectory(), newFilename);
        return Uri.fromFile(file);
    }
}
