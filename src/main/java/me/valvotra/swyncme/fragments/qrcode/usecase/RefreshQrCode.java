/*
 * Always downloads the user's QR code from the request URL, ignoring any cached copy. It rewrites
 * the two PNGs in the images folder on external storage that LoadQrCode reads as its cache. The
 * display file gets the code as fetched. The sharing file gets the code on a white canvas 40
 * pixels taller, with the user name centred in the added strip. Only the plain code bitmap is
 * passed to the callback.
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

public class RefreshQrCode extends UseCase<RefreshQrCode.RequestValues, RefreshQrCode.ResponseValues> {

    private static final String TAG = "RefreshQrCode";

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        ResponseValues responseValues = new ResponseValues();
        String extStorage = Environment.getExternalStorageDirectory().toString();
        File directory = new File(extStorage + "/images");
        if (!directory.exists()) {
            // Without the folder neither file can be written, so a failed mkdirs ends the run with
            // onError.
            if (!directory.mkdirs()) {
                // Failed to create caching directory
                Log.e(TAG, "[doInBackground] Failed to create caching directory");
                getUseCaseCallback().onError(responseValues);
                return;
            }
        }

        // These names match the ones LoadQrCode checks, so a successful refresh replaces the files
        // its cache path decodes.
        File displayQRCodeFile = new File(directory, "my_valvotra_code.png");
        File sharingQRCodeFile = new File(directory, "my_sharing_valvotra_code.png");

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

            // The display file is written before the sharing image is built, so it holds the new
            // download even if the later sharing write fails.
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

        // A failed fetch or an undecodable response ends here with onError, and neither file is
        // rewritten.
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
        // Text size starts at 20 and drops by one per pass, until the measured name is narrower
        // than the canvas width minus 2 and its lower half stays inside the bottom edge. For
        // example, a 310 pixel wide name on a 300 pixel canvas is retried at 19, 18 and so on. The
        // name is drawn at the size left after the last shrink.
        do {
            paint.getTextBounds(requestValues.userName, 0, requestValues.userName.length(), bounds);
            x = (newPicture.getWidth() - bounds.width()) / 2;
            y = (qrCodeBitmap.getHeight() + 20) - bounds.height() / 2;
            paint.setTextSize(paint.getTextSize() - 1f);
        } while (bounds.width() >= newPicture.getWidth() - 2
                || bounds.height() / 2 + y > newPicture.getHeight() - 2);
        canvas.drawText(requestValues.userName, x, y, paint);

        // A failure writing the sharing file is only logged; the downloaded code is still returned
        // as success.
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

        // Inform Callback
        getUseCaseCallback().onSuccess(responseValues);
    }

    /**
     * Unlike LoadQrCode's response, this one has no cache flag, because a successful run always
     * holds the newly downloaded bitmap.
     */
    public static final class ResponseValues implements UseCase.ResponseValues {
        public Bitmap displayQrCode;
    }

    public static final class RequestValues implements UseCase.RequestValues {
        public String fileUri;
        public String userName;
    }

}
