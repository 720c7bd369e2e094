/*
 * Provides the user's QR code bitmap. When both PNGs in an images folder on external storage
 * exist, it reuses the cached display file; otherwise it downloads the code from the request URL.
 * A download is saved as the display file, then drawn onto a white canvas 40 pixels taller with
 * the user name centred in the added strip, and that image is saved as the sharing file. The
 * response carries the plain code bitmap and a flag telling whether it came from the cache.
 */
package me.valvotra.swyncme.fragments.qrcode.usecase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melvitra.support.architecture.UseCase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class LoadQrCode extends UseCase<LoadQrCode.RequestValues, LoadQrCode.ResponseValues> {

    private static final String TAG = "LoadQrCode";

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        ResponseValues responseValues = new ResponseValues();
        String extStorage = Environment.getExternalStorageDirectory().toString();
        File directory = new File(extStorage + "/images");
        // Without the folder neither file can be read or written, so a failed mkdirs ends the run
        // with onError.
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                // Failed to create caching directory
                Log.e(TAG, "[doInBackground] Failed to create caching directory");
                getUseCaseCallback().onError(responseValues);
                return;
            }
        }

        File displayQRCodeFile = new File(directory, "my_valvotra_code.png");
        File sharingQRCodeFile = new File(directory, "my_sharing_valvotra_code.png");
        // The cache is used only when both files are present; if just one exists, the code is
        // fetched again and both files are rewritten.
        if (displayQRCodeFile.exists() && sharingQRCodeFile.exists()) {
            // Load QR-Code from File
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap qrCodeBitmap = BitmapFactory.decodeFile(displayQRCodeFile.getAbsolutePath(), bmOptions);
            if (qrCodeBitmap == null) Log.v(TAG, "[doInBackground] Failed to load QR-Code from file");

            responseValues.displayQrCode = qrCodeBitmap;
            // refreshQrCode is true only on this cached path, and success is reported even when
            // decoding failed and displayQrCode is null.
            responseValues.refreshQrCode = true;
            getUseCaseCallback().onSuccess(responseValues);
            return;
        }

        // fetch QR-Code
        Bitmap qrCodeBitmap = null;
        try {
            // A malformed URL or any network or read failure is an IOException, caught below, and
            // leaves the bitmap null.
            URL url = new URL(requestValues.fileUri);
            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.connect();
            InputStream input = connection.getInputStream();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true;

            qrCodeBitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();

            if (qrCodeBitmap != null) {
                if (!displayQRCodeFile.exists()) {
                    if (!displayQRCodeFile.createNewFile()) {
                        Log.v(TAG, "[doInBackground] Failed to create file for display QR-Code");
                    }
                }
                FileOutputStream out = new FileOutputStream(displayQRCodeFile);
                try {
                    qrCodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            Log.v(TAG, "[doInBackground] failed to fetch QR-Code");
            e.printStackTrace();
        }

        // A failed fetch or an undecodable response ends here with onError, before any sharing
        // image is built.
        if (qrCodeBitmap == null) {
            Log.v(TAG, "[doInBackground] bitmap was null");
            getUseCaseCallback().onError(responseValues);
            return;
        }

        // The extra 40 pixels form the name strip below the code. For example, a 300x300 code
        // gives a 300x340 canvas that is white wherever the code does not cover it.
        Bitmap newPicture = Bitmap.createBitmap(qrCodeBitmap.getWidth(),
                qrCodeBitmap.getHeight() + 40,
                qrCodeBitmap.getConfig());
        newPicture.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(newPicture);
        canvas.drawBitmap(qrCodeBitmap, 0f, 0f, null);

        // Create new paint object
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(20);
        Rect bounds = new Rect();
        int x = 0;
        int y = 0;
        // Text size starts at 20. Each pass measures the name, centres it horizontally, places its
        // middle about 20 pixels into the strip, then shrinks the size by one. On a 300 pixel wide
        // canvas, a name measuring 310 pixels repeats at 19, 18 and so on until it is narrower
        // than 298 and its lower half stays inside the bottom edge. The name is drawn at the size
        // left after the last shrink.
        do {
            paint.getTextBounds(requestValues.userName, 0, requestValues.userName.length(), bounds);
            x = (newPicture.getWidth() - bounds.width()) / 2;
            y = (qrCodeBitmap.getHeight() + 20) - bounds.height() / 2;
            paint.setTextSize(paint.getTextSize() - 1f);
        } while (bounds.width() >= newPicture.getWidth() - 2
                || bounds.height() / 2 + y > newPicture.getHeight() - 2);
        canvas.drawText(requestValues.userName, x, y, paint);

        // A failure writing the sharing file is only logged; the plain code is still returned as
        // success.
        try {
            // Save image to file for sharing
            if (!sharingQRCodeFile.exists()) {
                if (!sharingQRCodeFile.createNewFile()) {
                    Log.v(TAG, "[doInBackground] Failed to create file for sharing QR-Code");
                }
            }
            FileOutputStream out = new FileOutputStream(sharingQRCodeFile);
            try {
                newPicture.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.v(TAG, "[doInBackground] Exception while creating sharing QR-Code");
            e.printStackTrace();
        }

        // Set result of fetching my new QR-Code
        responseValues.displayQrCode = qrCodeBitmap;
        responseValues.refreshQrCode = false;

        // Inform Callback
        getUseCaseCallback().onSuccess(responseValues);

    }


    public static final class ResponseValues implements UseCase.ResponseValues {
        public boolean refreshQrCode = false;
        public Bitmap displayQrCode;
    }

    public static final class RequestValues implements UseCase.RequestValues {
        public String fileUri;
        public String userName;
    }
}
