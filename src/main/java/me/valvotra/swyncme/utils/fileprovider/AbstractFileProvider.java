/*
 * Builds a folder tree under external storage when constructed. It creates the root folder first,
 * then one subfolder for each Type other than Root, and puts an empty .nomedia file in every one
 * of them. Subclasses pass in the root folder name and build cache file paths from
 * cacheDirectory().
 */
package me.valvotra.swyncme.utils.fileprovider;

import android.os.Environment;
import android.util.Log;

import java.io.File;

@SuppressWarnings("WeakerAccess")
abstract class AbstractFileProvider implements FileProvider {

    private static final String TAG = "AbstractFileProvider";

    private final String rootFolderName;
    private final File rootFolder;

    AbstractFileProvider(final String subFolderName) {
        rootFolderName = subFolderName;
        // The root sits directly under external storage, e.g. "Valvotra" gives <external
        // storage>/Valvotra/.
        rootFolder = new File(Environment.getExternalStorageDirectory() + File.separator + rootFolderName + File.separator);

        // The root has to exist before its .nomedia file is created; otherwise createNewFile fails
        // and only a warning is logged.
        assertFileDirectory();
        createNoMediaFile(rootFolder);
        // Subfolders are named after the Type constants, so adding a constant adds a folder. Root
        // is skipped because it is the root folder itself.
        assertSubFileDirectories();
    }


    @Override
    public String rootFolderName() {
        return rootFolderName;
    }


    protected File cacheDirectory() {
        // Only builds the path. The folder itself was created in the constructor.
        return new File(rootFolder + File.separator + Type.Cache.name() + File.separator);
    }

    private void assertSubFileDirectories() {
        Log.v(TAG, "[assertSubFileDirectories]");
        for (Type fList : Type.values()) {
            if (fList != Type.Root) {
                final File subFolder = new File(rootFolder + File.separator + fList.name());
                // mkdirs returns false when the folder already exists, which is the normal case
                // after the first run.
                subFolder.mkdirs();

                createNoMediaFile(subFolder);
            }
        }
    }

    private void assertFileDirectory() {
        // ret is false both when the folder already exists and when creation fails; it is only
        // logged.
        boolean ret = rootFolder.mkdirs();

        Log.v(TAG, "[assertFileDirectory] mkdirs " + ret);
    }

    private static void createNoMediaFile(final File parentDir) {
        Log.v(TAG, "[createNoMediaFile]");
        final File noMedia = new File(parentDir, ".nomedia");
        // .nomedia is an empty marker file that tells the Android media scanner to skip the
        // folder's media.
        if (!noMedia.exists()) {
            try {
                final boolean b = noMedia.createNewFile();
                Log.v(TAG, "[createNoMediaFile] " + (b ? "created" : "not created"));
            } catch (Exception e) {
                Log.w(TAG, "[createNoMediaFile]", e);
            }
        }
    }
}
