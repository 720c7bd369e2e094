/*
 * Helpers for getting image content as Base64 text. They resolve a MediaStore content URI to a
 * file path, then either read the file's raw bytes or re-encode a decoded bitmap as PNG. The bytes
 * are encoded with Android's Base64 in DEFAULT mode, which inserts line breaks. The class also
 * builds timestamped JPEG file names.
 */
package me.valvotra.swyncme.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ImageEncodingHelper {

    private final static String TAG = "ImageEncodingHelper";

    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };

        // Looks up the file path for a MediaStore content URI. Returns null when the resolver
        // gives no cursor, no row, or no DATA column.
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String realPath = null;
        if (column_index >= 0 && cursor.moveToFirst()) {
            realPath = cursor.getString(column_index);
        }
        cursor.close();
        return realPath;
    }

    public static String generateFileName() {
        // The name varies only with the current epoch millisecond, so two calls in the same
        // millisecond give the same name.
        return "valvotra_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Decodes the file fully and re-compresses it as PNG. The quality value 100 has no effect
     * because PNG is lossless, so a JPEG input is re-encoded rather than passed through.
     */
    public static String ConvertImageUriToBase64(String path) {
        Bitmap bm = BitmapFactory.decodeFile(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        return encodedImage;
    }

    public static String ConvertImageUriToBase64(Context context, Uri imageUri) {
        String base64 = null;
        try {
            // Prefers the MediaStore path. When that lookup finds nothing, the URI's own path is
            // opened as a file.
            String realPath = ImageEncodingHelper.getRealPathFromUri(context, imageUri);
            if (realPath == null) { // file is selected from another source (not galery)
                realPath = imageUri.getPath();
            }
            InputStream inputStream = new FileInputStream(new File(realPath));
            // Copies the file's original bytes unchanged in 8 KB chunks. If a read fails partway,
            // the error is logged and the bytes read so far are still encoded.
            byte[] buffer = new byte[8192];
            int bytes;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try {
                while ((bytes = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, bytes);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            byte[] bytesResult = output.toByteArray();
            base64 = Base64.encodeToString(bytesResult, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        return base64;
    }
}
