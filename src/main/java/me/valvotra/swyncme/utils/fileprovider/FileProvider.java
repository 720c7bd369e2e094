/*
 * Contract for a storage folder: its root name and URIs for new cache files.
 */
package me.valvotra.swyncme.utils.fileprovider;

import android.net.Uri;

public interface FileProvider {

    enum Type {
        Root, Cache, Storage
    }

    String rootFolderName();

    Uri cacheFileUri(final String filename);
}
