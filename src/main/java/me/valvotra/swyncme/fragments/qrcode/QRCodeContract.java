/*
 * Declares the QR code screen's contract between its view and presenter. The presenter takes user
 * data, permission changes, refresh and share requests, and gallery loading. The view receives the
 * resulting name, QR bitmap, loading and refresh states, share intent, scanner start and gallery
 * preview updates.
 */
package me.valvotra.swyncme.fragments.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.google.android.gms.vision.CameraSource;
import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

import java.util.ArrayList;

public interface QRCodeContract {

    interface View extends BaseView<Presenter> {
        void setName(String name);

        void startShareIntent(Intent shareIntent);

        void qrCodeIsRefreshing();

        void setHasPermission(boolean permissionGranted);

        /**
         * qrIsLoading takes a flag, so one method both shows and hides the loading state.
         */
        void qrIsLoading(boolean refreshing);

        void setupGalleryPreview(boolean forceReload);

        void startScanner(SurfaceView cameraPreview);

        void enableDetection(boolean enableDetection);

        void loadQrCodeFromNET(ImageView qrCode,String identifier);

        void setDisplayQr(Bitmap qrCode);

        void refreshQrCode(String identifier, String namePrefix);

        void loadQrCode(String qrCode, String name);

        void shareQrCodeNotReady();

        /**
         * The gallery preview uses the fragment's own PhonePhoto type, so the view and the
         * fragment share one photo model.
         */
        void setGalleryPreview(int count, ArrayList<QRCodeFragment.PhonePhoto> phonePhotos);

        void displayGalleryPreview(boolean hasPhotos);
    }

    interface Presenter extends BasePresenter<View> {
        void setUserData(ImageView imageView, Context context);

        void qrCodeRefresh(final String qrCode, final String userName);

        void shareQrCode(CameraSource cameraSource, final Context context);

        void qrCodeLoading(String name, String namePrefix);

        /**
         * Both permission flags are passed on every change, so a single call carries the whole
         * permission state rather than only the one that changed; storagePermissionChanged follows
         * the same pattern.
         */
        void cameraPermissionChanged(boolean hasCameraPermission, boolean hasStoragePermission, final SurfaceView cameraPreview);

        void loadGalleryPreview(final Context context);

        void storagePermissionChanged(boolean hasCameraPermission, boolean hasStoragePermission, Context context);
    }
}
