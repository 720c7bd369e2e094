/*
 * Loads one page of device images for the gallery preview. It queries the given content URI newest
 * first, taking at most 50 rows from the caller's offset. Each row's file path and id become a
 * PhonePhoto, and the list goes to the use case callback together with the offset for the next
 * page. Callers pass the returned newGalleryOffset back as galleryLoadingOffset to page forward.
 */
package me.valvotra.swyncme.fragments.qrcode.usecase;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.melvitra.support.architecture.UseCase;

import java.util.ArrayList;

import me.valvotra.swyncme.fragments.qrcode.QRCodeFragment;

public class LoadGalleryPreview extends UseCase<LoadGalleryPreview.RequestValues, LoadGalleryPreview.ResponseValues> {

    private static final String TAG = "LoadGalleryPreview";

    /**
     * Used only to reach the ContentResolver when the use case runs.
     */
    private Context context;

    public LoadGalleryPreview(Context context) {
        this.context = context;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        ResponseValues responseValues = new ResponseValues();
        Cursor cursor = null;
        try {
            final ContentResolver cr = context.getContentResolver();
            ArrayList<QRCodeFragment.PhonePhoto> photos = new ArrayList<>();

            // Newest images first, one page of 50 starting at the current offset
            cursor = cr.query(requestValues.externalContentUri,
                    requestValues.projection,
                    null,
                    null,
                    MediaStore.Images.Media.DATE_ADDED + " desc  LIMIT " + requestValues.galleryLoadingOffset + ", 50");

            // A null or empty cursor is not an error: the callback still gets success, with an
            // empty list and the offset unchanged, so paging past the last image stops advancing.
            if (cursor != null && cursor.getCount() > 0) {
                Log.v(TAG, "[doInBackground] image query count: " + cursor.getCount());
                if (cursor.moveToFirst()) {

                    // Columns are looked up by name, so the request's projection has to include
                    // the DATA and _ID columns read below.
                    int columnIndex = cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    int idColumnIndex = cursor
                            .getColumnIndex(MediaStore.Images.Media._ID);
                    do {
                        final String image = cursor.getString(columnIndex);
                        final String id = cursor.getString(idColumnIndex);
                        QRCodeFragment.PhonePhoto phonePhoto = new QRCodeFragment.PhonePhoto();
                        phonePhoto.setPhotoUri(image);
                        // The id is read as text and parsed, so a non-numeric value throws and the
                        // catch below reports onError.
                        phonePhoto.setId(Integer.valueOf(id));
                        photos.add(phonePhoto);
                    } while (cursor.moveToNext());
                }

                // The offset advances by the rows actually returned: offset 100 with 50 rows gives
                // 150, and a last page of 12 rows gives 112.
                responseValues.newGalleryOffset = requestValues.galleryLoadingOffset + cursor.getCount();
                cursor.close();
                responseValues.phonePhotos = photos;
                getUseCaseCallback().onSuccess(responseValues);
            } else {
                responseValues.newGalleryOffset = requestValues.galleryLoadingOffset;
                responseValues.phonePhotos = photos;
                getUseCaseCallback().onSuccess(responseValues);
            }
        } catch (Exception e) {
            // Any failure, such as a failed query or parse, reports onError with a response whose
            // fields are unset.
            e.printStackTrace();
            getUseCaseCallback().onError(responseValues);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    public static final class ResponseValues implements UseCase.ResponseValues {
        public int newGalleryOffset;
        public ArrayList<QRCodeFragment.PhonePhoto> phonePhotos;
    }

    public static final class RequestValues implements UseCase.RequestValues {
        public Uri externalContentUri;
        public String[] projection;
        public int galleryLoadingOffset;
    }
}
