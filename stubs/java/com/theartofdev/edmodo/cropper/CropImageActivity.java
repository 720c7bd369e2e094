/*
 * Stand-in for the crop screen of ArthurHub's Android-Image-Cropper (com.theartofdev.edmodo.cropper),
 * which is not served in the support-library release this code calls. This screen, built in code
 * because the app's resources are not the library's, shows the picture and a "Crop" button (id
 * android.R.id.button1). There is no crop window to drag: the crop is the initial window the real
 * screen would show, the picture less the padding ratio on each side, narrowed to the aspect ratio
 * when it is fixed, and centred. The app's manifest must declare it.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final String TAG = "CropImageActivity";

    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        picture = loadPicture(source);
        // Nothing to crop: the caller sees a cancelled crop, which it already handles.
        if (picture == null) {
            Log.e(TAG, "[onCreate] cannot read picture " + source);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        ImageView pictureView = new ImageView(this);
        pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        pictureView.setImageBitmap(picture);

        Button cropButton = new Button(this);
        cropButton.setId(android.R.id.button1);
        cropButton.setText("Crop");
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropAndReturn();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(pictureView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(cropButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(layout);
    }

    /**
     * Through the content resolver, so both file and content Uris (camera file, gallery pick)
     * work. Null when the Uri is missing or holds no picture.
     */
    private Bitmap loadPicture(Uri source) {
        if (source == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(source);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w(TAG, "[loadPicture] " + source, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // the picture is already read
                }
            }
        }
    }

    /**
     * Saves the crop as a JPEG in the cache dir and returns its file Uri, which
     * CropImage.getActivityResult reads back; if it cannot be saved, the crop counts as cancelled.
     */
    private void cropAndReturn() {
        Intent intent = getIntent();
        float paddingRatio = intent.getFloatExtra(CropImage.EXTRA_PADDING_RATIO, 0f);
        int aspectRatioX = intent.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 1);
        int aspectRatioY = intent.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 1);
        boolean fixAspectRatio = intent.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false);

        // The window inside the padding; with a fixed ratio the larger side is cut down to it.
        // E.g. 1000x800 at 2:1 without padding gives 1000x500 from y 150.
        float left = picture.getWidth() * paddingRatio;
        float top = picture.getHeight() * paddingRatio;
        float windowWidth = picture.getWidth() - 2 * left;
        float windowHeight = picture.getHeight() - 2 * top;
        float cropWidth = windowWidth;
        float cropHeight = windowHeight;
        if (fixAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (windowWidth / windowHeight > ratio) {
                cropWidth = windowHeight * ratio;
            } else {
                cropHeight = windowWidth / ratio;
            }
        }
        int x = (int) (left + (windowWidth - cropWidth) / 2);
        int y = (int) (top + (windowHeight - cropHeight) / 2);
        Bitmap cropped = Bitmap.createBitmap(picture, x, y, (int) cropWidth, (int) cropHeight);

        try {
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            OutputStream out = new FileOutputStream(file);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            Log.v(TAG, "[cropAndReturn] " + cropped.getWidth() + "x" + cropped.getHeight() + " to " + file);
            Intent result = new Intent();
            result.putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file));
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            Log.e(TAG, "[cropAndReturn] cannot save the crop", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
