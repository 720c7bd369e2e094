/*
 * Stand-in for com.google.android.gms.vision.CameraSource (Play services vision), which is not
 * served for this code and needs a camera device, which Robolectric does not have. It stands in for
 * the camera: each start() sends the detector one frame, the picture file named by the system
 * property "valvotra.camera.picture" that the host's part (the start or a test) sets; without that
 * property the camera sees nothing and sends no frame.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

public class CameraSource {

    private static final String TAG = "CameraSource";

    /**
     * Names the picture file the camera "sees"; read at every start().
     */
    private static final String PICTURE_PROPERTY = "valvotra.camera.picture";

    public static final int CAMERA_FACING_BACK = 0;

    private final Detector<?> detector;
    private final int requestedPreviewWidth;
    private final int requestedPreviewHeight;
    private volatile boolean running;
    private volatile Size previewSize;

    private CameraSource(Detector<?> detector, int requestedPreviewWidth, int requestedPreviewHeight) {
        this.detector = detector;
        this.requestedPreviewWidth = requestedPreviewWidth;
        this.requestedPreviewHeight = requestedPreviewHeight;
    }

    /**
     * Nothing is drawn, so this is the same as start(SurfaceHolder).
     */
    public CameraSource start() throws IOException {
        startCamera();
        return this;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        startCamera();
        return this;
    }

    /**
     * A stopped camera sends no more frames; a frame already being detected still arrives.
     */
    public void stop() {
        running = false;
    }

    public void release() {
        stop();
    }

    /**
     * Null until the first start(). The size is given the way a phone's sensor lies, across the
     * upright screen: for a picture it is the picture's height by its width, since the picture is
     * what the upright screen shows; without a picture it is the requested size.
     */
    public Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Decodes the picture here, so the preview size is known when start() returns, and delivers
     * the frame on a new thread, as the real camera delivers frames off the caller's thread. A
     * picture that cannot be decoded is logged and sends nothing.
     */
    private void startCamera() {
        running = true;
        String path = System.getProperty(PICTURE_PROPERTY);
        final Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
        if (picture == null) {
            if (path != null) {
                Log.w(TAG, "[start] cannot decode picture " + path);
            }
            previewSize = new Size(requestedPreviewWidth, requestedPreviewHeight);
            return;
        }
        previewSize = new Size(picture.getHeight(), picture.getWidth());
        Log.v(TAG, "[start] picture " + path + ", preview size " + previewSize);

        final Frame frame = new Frame.Builder().setBitmap(picture).build();
        new Thread(TAG) {
            @Override
            public void run() {
                if (running) {
                    detector.receiveFrame(frame);
                }
            }
        }.start();
    }

    public static class Builder {

        private final Detector<?> detector;
        private int requestedPreviewWidth;
        private int requestedPreviewHeight;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        /**
         * There is one camera only, so the facing is not kept.
         */
        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            this.requestedPreviewWidth = width;
            this.requestedPreviewHeight = height;
            return this;
        }

        /**
         * A picture needs no focusing, so this is not kept.
         */
        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector, requestedPreviewWidth, requestedPreviewHeight);
        }
    }
}
