/*
 * Presenter for the QR code screen: it shows the user's own QR code and display name, tracks
 * camera and storage permissions, shares the saved QR image and pages through gallery thumbnails.
 * A view is attached with takeView and cleared with dropView, and most entry points and callbacks
 * return early while it is null. The QR link is read from the default shared preferences key
 * "QR_URL" and seeded from the authenticated user's data when that key is empty. A local QR load
 * and sharing both need the read and write storage permissions recorded by
 * storagePermissionChanged; without them the code is fetched from the network. Use cases run
 * through the UseCaseHandler, and their callbacks update the shared refresh flag and gallery
 * offset.
 */
package me.valvotra.swyncme.fragments.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.google.android.gms.vision.CameraSource;
import com.melvitra.contacts.models.RawContactModel;
import com.melvitra.contacts.utils.PrettyNameUtil;
import com.melvitra.support.architecture.UseCase;
import com.melvitra.support.architecture.UseCaseHandler;

import java.io.File;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.activites.QRCodeActivity;
import me.valvotra.swyncme.fragments.qrcode.usecase.LoadGalleryPreview;
import me.valvotra.swyncme.fragments.qrcode.usecase.LoadQrCode;
import me.valvotra.swyncme.fragments.qrcode.usecase.RefreshQrCode;
import me.valvotra.swyncme.helpers.ContactConverter;
import me.valvotra.swyncme.network.models.BaseUserData;

public class QRCodePresenter implements QRCodeContract.Presenter
{

    private static final String TAG = "QRCodePresenter";

    /**
     * Shared presenter handed out by get, created on the first call and kept for the life of the
     * process.
     */
    private static QRCodePresenter instance;

    // references from outside class
    private QRCodeContract.View view;

    // references from inside class
    private final UseCaseHandler useCaseHandler;
    /**
     * Set true when qrCodeRefresh starts and set false by both RefreshQrCode callbacks; while it
     * is true, shareQrCode tells the view to wait instead of sharing the image file.
     */
    private boolean qrCodeIsRefreshing;

    /**
     * Last storage permission state reported through storagePermissionChanged; local loading,
     * refreshing and sharing need this and the write flag to both be true.
     */
    private boolean hasReadStoragePermission = false;
    private boolean hasWriteStoragePermission = false;
    /**
     * Paging position for the gallery preview: sent with each LoadGalleryPreview request and
     * replaced by the response's newGalleryOffset on success, so the next call continues after the
     * photos already loaded.
     */
    private int galleryLoadingOffset = 0;

    /**
     * Public, so callers can also build presenters separate from the shared one that get returns.
     */
    public QRCodePresenter(UseCaseHandler handler)
    {
        this.useCaseHandler = handler;
    }

    /**
     * The handler is used only when the instance is first created; a handler passed on later calls
     * is ignored.
     */
    public static QRCodePresenter get(UseCaseHandler handler)
    {
        if (instance == null)
            instance = new QRCodePresenter(handler);
        return instance;
    }

    @Override
    public void takeView(QRCodeContract.View view)
    {
        this.view = view;
    }

    @Override
    public void dropView()
    {
        this.view = null;
    }

    @Override
    public void setUserData(ImageView qrCodeView, Context context)
    {
        if (view == null)
            return;
        Log.v(TAG, "[setUserData]");

        qrCodeView.setImageBitmap(null);

        BaseUserData userData = Valvotra.get().userAuthentication().userData().getUserData();

        RawContactModel model = ContactConverter.convertBaseUser2LocalRawContact(userData, context);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored last-name-first preference decides the name order passed to PrettyNameUtil;
        // it defaults to false when unset.
        boolean displayLastNameFirst = sharedPref.getBoolean(context.getString(R.string.last_name_first), false);
        String userName = PrettyNameUtil.getPrettyName(model.getName(), model.getNameModel(), displayLastNameFirst);
        view.setName(userName);

        // Square side is two thirds of the display width, with integer division first: a width of
        // 1080 gives 1080/3*2 = 720, and 1000 gives 333*2 = 666. The cast needs the context to be
        // an Activity.
        int height = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth()/3 * 2;
        qrCodeView.getLayoutParams().height = height;
        qrCodeView.getLayoutParams().width = height;

        // Load the qrcode qrLink from user's settings
        String qrLink = PreferenceManager.getDefaultSharedPreferences(context).getString("QR_URL", "");
        // The user's qrlink is written into the preferences here, so later reads of "QR_URL" find
        // it there.
        if (TextUtils.isEmpty(qrLink))
        {
            // If empty take the qrcode qrLink from the user data
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString("QR_URL", userData.getQrlink())
                    .apply();

            qrLink = userData.getQrlink();
        }

        // Both storage permissions let the view load the locally stored code, which also gets the
        // name; otherwise it loads straight from the link into the image view.
        if (hasReadStoragePermission && hasWriteStoragePermission)
            view.loadQrCode(qrLink, userName);
        else
            view.loadQrCodeFromNET(qrCodeView, qrLink);
    }

    @Override
    public void cameraPermissionChanged(boolean hasPermission, boolean isStarting, SurfaceView cameraView)
    {
        if (view == null)
            return;
        Log.v(TAG, "[cameraPermissionChanged] hasPermission: " + hasPermission);

        if (hasPermission && !isStarting)
        {
            view.setHasPermission(hasPermission);
            view.enableDetection(true);

            // The scanner starts only once the camera surface has a size; a zero width or height
            // means it is not laid out yet.
            if (cameraView.getWidth() != 0 && cameraView.getHeight() != 0)
                view.startScanner(cameraView);
        }

        // Reached in every case, so a denied permission is passed to the view as well.
        view.setHasPermission(hasPermission);
    }

    @Override
    public void storagePermissionChanged(boolean hasReadStoragePermission, boolean hasWriteStoragePermission, Context context)
    {
        if (view == null)
            return;
        Log.v(TAG, "[storagePermissionChanged] read: " + hasReadStoragePermission + ", write: " + hasWriteStoragePermission);

        // The gallery is set up only when read permission goes from missing to granted: the old
        // flag false and the new one true gives true.
        view.setupGalleryPreview(!this.hasReadStoragePermission && hasReadStoragePermission);

        // If before there was no permission to reading or writing to external storage
        // and both permissions are now acquired, load the qr code
        boolean bothPermissionsGained = (!this.hasReadStoragePermission || !this.hasWriteStoragePermission) && (hasReadStoragePermission && hasWriteStoragePermission);
        // The transition is computed before these fields are overwritten. Old read true and write
        // false with both now true gives true and loads the code; a repeat report with both
        // already true gives false, so nothing reloads.
        this.hasReadStoragePermission = hasReadStoragePermission;
        this.hasWriteStoragePermission = hasWriteStoragePermission;
        if (bothPermissionsGained)
        {
            BaseUserData userData = Valvotra.get().userAuthentication().userData().getUserData();
            // TODO: replace this with centralized data management (UseCase/Repository)
            RawContactModel model = ContactConverter.convertBaseUser2LocalRawContact(userData, context);

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            boolean displayLastNameFirst = sharedPref.getBoolean(context.getString(R.string.last_name_first), false);
            String userName = PrettyNameUtil.getPrettyName(model.getName(), model.getNameModel(), displayLastNameFirst);

            String qrLink = PreferenceManager.getDefaultSharedPreferences(context).getString("QR_URL", "");
            if (TextUtils.isEmpty(qrLink))
            {
                // If empty take the qrcode qrLink from the user data
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putString("QR_URL", userData.getQrlink())
                        .apply();

                qrLink = userData.getQrlink();
            }

            this.hasReadStoragePermission = hasReadStoragePermission;
            this.hasWriteStoragePermission = hasWriteStoragePermission;

            // Same name and link resolution as setUserData, but it always asks the view for the
            // locally stored code, since both permissions now hold.
            view.loadQrCode(qrLink, userName);

        }
    }

    @Override
    public void shareQrCode(CameraSource cameraSource, Context context)
    {
        if (hasReadStoragePermission && hasWriteStoragePermission)
        {
            // Sharing during a refresh could send an image that is still being rewritten, so the
            // view is told and the call ends.
            if (qrCodeIsRefreshing)
            {
                view.qrCodeIsRefreshing();
                return;
            }

            String directoryPath = Environment.getExternalStorageDirectory().toString();
            // The shared image is images/my_sharing_valvotra_code.png on external storage. If the
            // directory or the file is missing, the code is loaded again and the user is told
            // sharing is not ready, so the next attempt can find it.
            File cacheDir = new File(directoryPath + "/images");

            if (!cacheDir.exists())
            {
                Log.v(TAG, "[shareQrCode] Cache directory does not exist!");

                view.shareQrCodeNotReady();

                BaseUserData userData = Valvotra.get().userAuthentication().userData().getUserData();
                // TODO: replace this with centralized data management (UseCase/Repository)
                RawContactModel model = ContactConverter.convertBaseUser2LocalRawContact(userData, context);

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                boolean displayLastNameFirst = sharedPref.getBoolean(context.getString(R.string.last_name_first), false);
                String userName = PrettyNameUtil.getPrettyName(model.getName(), model.getNameModel(), displayLastNameFirst);

                String qrLink = PreferenceManager.getDefaultSharedPreferences(context).getString("QR_URL", "");
                if (TextUtils.isEmpty(qrLink))
                {
                    // If empty take the qrcode qrLink from the user data
                    PreferenceManager.getDefaultSharedPreferences(context)                            .edit()
                            .putString("QR_URL", userData.getQrlink())
                            .apply();

                    qrLink = userData.getQrlink();
                }

                view.loadQrCode(qrLink, userName);

                return;
            }

            File fileWithinMyDir = new File(cacheDir, "my_sharing_valvotra_code.png");
            if (!fileWithinMyDir.exists())
            {
                view.shareQrCodeNotReady();

                Log.e(TAG, "[shareQrCode] File does not exist!");

                BaseUserData userData = Valvotra.get().userAuthentication().userData().getUserData();
                // TODO: replace this with centralized data management (UseCase/Repository)
                RawContactModel model = ContactConverter.convertBaseUser2LocalRawContact(userData, context);

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                boolean displayLastNameFirst = sharedPref.getBoolean(context.getString(R.string.last_name_first), false);
                String userName = PrettyNameUtil.getPrettyName(model.getName(), model.getNameModel(), displayLastNameFirst);

                String qrLink = PreferenceManager.getDefaultSharedPreferences(context).getString("QR_URL", "");
                if (TextUtils.isEmpty(qrLink))
                {
                    // If empty take the qrcode qrLink from the user data
                    PreferenceManager.getDefaultSharedPreferences(context)                            .edit()
                            .putString("QR_URL", userData.getQrlink())
                            .apply();

                    qrLink = userData.getQrlink();
                }

                view.loadQrCode(qrLink, userName);

                return;
            }

            // cameraSource may be null, in which case nothing is stopped; otherwise the camera
            // stops before another app takes the foreground.
            if (cameraSource != null)
                cameraSource.stop();

            // The authority is the package name plus ".provider"; FileProvider throws
            // IllegalArgumentException unless a provider with that authority is declared for the
            // app.
            Uri bmpUri = FileProvider.getUriForFile(
                    context, context.getApplicationContext().getPackageName() + ".provider", fileWithinMyDir);

            // A PNG sent as a single stream; the same content URI is set both as data and as
            // EXTRA_STREAM.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
            shareIntent.setDataAndType(bmpUri, "image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.startShareIntent(shareIntent);
        }
        else
        {
            // Without both storage permissions nothing is shared; the context must be the
            // QRCodeActivity, and the null check covers only a null context.
            QRCodeActivity activity = (QRCodeActivity) context;

            if (activity != null)
                activity.requestAllPermissions();
        }
    }

    @Override
    public void loadGalleryPreview(final Context context)
    {
        if (view == null)
            return;
        // The preview is shown before the permission check, so it appears even when no photos can
        // be read.
        view.displayGalleryPreview(true);

        if (!hasReadStoragePermission)
        {
            Log.v(TAG, "[doInBackground] permission not set");
            return;
        }

        //Which columns do we want
        String[] projection = new String[] {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_ADDED
        };

        // Queries the shared images collection on external storage for file path, id and date
        // added.
        final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        LoadGalleryPreview.RequestValues requestValues = new LoadGalleryPreview.RequestValues();
        requestValues.externalContentUri = images;
        requestValues.galleryLoadingOffset = galleryLoadingOffset;
        requestValues.projection = projection;

        // The callback
        UseCase.UseCaseCallback<LoadGalleryPreview.ResponseValues> callback = new UseCase.UseCaseCallback<LoadGalleryPreview.ResponseValues>()
        {
            // The offset is stored before the view gets it, so the value passed along is the new
            // position after this page.
            @Override
            public void onSuccess(LoadGalleryPreview.ResponseValues response)
            {
                if (view == null)
                    return;

                // Update the loading offset
                galleryLoadingOffset = response.newGalleryOffset;
                view.setGalleryPreview(galleryLoadingOffset, response.phonePhotos);
            }

            // A failed page only logs; the offset keeps its old value, so the next call asks for
            // the same page.
            @Override
            public void onError(LoadGalleryPreview.ResponseValues response)
            {
                if (view == null)
                    return;
                Log.e(TAG, "[loadGalleryPreview.onError] OH NO!!! WHAT HAPPENED?!?!");
            }
        };

        useCaseHandler.execute(new LoadGalleryPreview(context), requestValues, callback);
    }

    @Override
    public void qrCodeLoading(final String qrLink, final String userName)
    {
        if (view == null)
            return;
        // The loading indicator goes on before the permission checks, so it stays on if either
        // permission is missing.
        view.qrIsLoading(true);

        if (!hasReadStoragePermission)
        {
            Log.v(TAG, "[qrCodeLoading] READ external storage permission not set!");
            return;
        }

        if (!hasWriteStoragePermission)
        {
            Log.v(TAG, "[qrCodeLoading] WRITE external storage permission not set!");
            return;
        }

        LoadQrCode.RequestValues requestValues = new LoadQrCode.RequestValues();
        requestValues.fileUri = qrLink;
        requestValues.userName = userName;

        // The callback
        UseCase.UseCaseCallback<LoadQrCode.ResponseValues> callback = new UseCase.UseCaseCallback<LoadQrCode.ResponseValues>()
        {
            @Override
            public void onSuccess(LoadQrCode.ResponseValues response)
            {
                if (view == null)
                    return;
                // The use case asked for a refresh, so control goes back to the view with the same
                // link and name and the indicator stays on; otherwise the stored code is shown.
                if (response.refreshQrCode)
                {
                    view.refreshQrCode(qrLink, userName);
                }
                else
                {
                    view.qrIsLoading(false);
                    view.setDisplayQr(response.displayQrCode);
                }
            }

            @Override
            public void onError(LoadQrCode.ResponseValues response)
            {
                if (view == null)
                    return;
                // A failure only ends the loading state; the view keeps whatever image it had.
                view.qrIsLoading(false);
            }
        };

        useCaseHandler.execute(new LoadQrCode(), requestValues, callback);
    }

    @Override
    public void qrCodeRefresh(final String qrLink, final String userName)
    {
        if (view == null)
            return;
        // The flag is set before the permission checks, so it stays true when either permission is
        // missing and no use case runs.
        qrCodeIsRefreshing = true;

        if (!hasReadStoragePermission)
        {
            Log.v(TAG, "[doInBackground] READ external storage permission not set!");
            return;
        }

        if (!hasWriteStoragePermission)
        {
            Log.v(TAG, "[doInBackground] WRITE external storage permission not set!");
            return;
        }

        RefreshQrCode.RequestValues requestValues = new RefreshQrCode.RequestValues();
        requestValues.fileUri = qrLink;
        requestValues.userName = userName;

        // The callback
        UseCase.UseCaseCallback<RefreshQrCode.ResponseValues> callback = new UseCase.UseCaseCallback<RefreshQrCode.ResponseValues>()
        {
            @Override
            public void onSuccess(RefreshQrCode.ResponseValues response)
            {
                // Cleared before the view check, so sharing is allowed again even if the view was
                // dropped while the refresh ran.
                qrCodeIsRefreshing = false;

                if (view == null)
                    return;
                view.qrIsLoading(false);
                view.setDisplayQr(response.displayQrCode);
            }

            @Override
            public void onError(RefreshQrCode.ResponseValues response)
            {
                // Cleared on failure too, so a failed refresh does not block sharing.
                qrCodeIsRefreshing = false;

                if (view == null)
                    return;
                view.qrIsLoading(false);
            }
        };

        useCaseHandler.execute(new RefreshQrCode(), requestValues, callback);
    }
}
