/*
 * A fragment that stacks two screens in one vertical scroll view: the user's QR code above and a
 * live camera barcode scanner below, with a strip of gallery thumbnails that are scanned for a
 * barcode when tapped. Permission flags and user data go to the presenter, and results come back
 * through the QRCodeContract.View methods implemented at the end of the fragment. The
 * enableDetection flag is shared by the UI callbacks and the detector's processor, and it decides
 * whether a live detection reaches barcodeListener. setViewState, stopPreview, resumePreview and
 * each delivered detection all change that flag. The camera scanner is rebuilt from scratch each
 * time the preview surface reports a size through surfaceChanged.
 */
package me.valvotra.swyncme.fragments.qrcode;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.melvitra.support.architecture.UseCaseHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.activites.QRCodeActivity;
import me.valvotra.swyncme.fragments.dialogs.SearchAndInviteDialogFragment;
import me.valvotra.swyncme.utils.ConnectivityUtil;

public class QRCodeFragment
        extends Fragment
        implements SurfaceHolder.Callback, QRCodeContract.View {
    private static final String TAG = QRCodeFragment.class.getSimpleName();

    /**
     * The first three keys name argument booleans that parseArguments reads; a missing key counts
     * as false.
     */
    public static final String
            HAS_CAMERA_PERMISSION = "has_camera_permission",
            HAS_READ_STORAGE_PERMISSION = "has_read_storage_permission",
            HAS_WRITE_STORAGE_PERMISSION = "has_write_storage_permission",
            DISPLAY_QR_CODE = "my_valvotra_code.png",
            SHARING_QR_CODE = "my_sharing_valvotra_code.png";

    /**
     * Set only through setHasPermission; startScanner, resumePreview and surfaceCreated do nothing
     * while it is false.
     */
    private boolean hasCameraPermission = false;
    private BarcodeDetector barcodeDetector = null,
            galleryBarcodeDetector = null;
    /**
     * Gates the live processor: when false, receiveDetections drops every frame; it is cleared
     * right after a barcode is handed to barcodeListener.
     */
    private boolean enableDetection = true;
    private BarcodeListener barcodeListener = null;
    private ValueAnimator scannerAnimator = null;
    private CameraSource cameraSource = null;
    private SurfaceHolder cameraPreviewHolder = null;
    /**
     * Set by stopPreview; while true, in-frame detections are not delivered, and the processor
     * clears it only once enableDetection is true again.
     */
    private boolean cameraPreviewPauseFlag = false;
    private RecyclerView.OnItemTouchListener galleryPreviewItemTouchListener = null;
    private GalleryPreviewAdapter galleryPreviewAdapter = null;
    /**
     * Starts at SHOW, so a first setViewState(SHOW) only scrolls and changes no flags.
     */
    private QRCodeFragment.State currentState = State.SHOW;

    /**
     * takeView is called in onCreateView, onResume and both permission methods; dropView is called
     * in onPause and releaseScanner.
     */
    private QRCodePresenter presenter = new QRCodePresenter(UseCaseHandler.getInstance());

    @BindView(R.id.qr_code) ImageView qrCode;
    @BindView(R.id.progress) ProgressBar progress;
    @BindView(R.id.action_share_qr_code) ImageButton shareButton;

    @BindView(R.id.name) TextView name;

    @BindView(R.id.cameraPreview)
    SurfaceView cameraPreview;
    @BindView(R.id.barcode_scanner_container)
    LinearLayout scanContainer;
    @BindView(R.id.shadow)
    View shadowOverlay;
    @BindView(R.id.scrollview)
    ScrollView scrollView;
    @BindView(R.id.scroll_container)
    LinearLayout scrollContainer;
    @BindView(R.id.barcode_view_container)
    LinearLayout viewContainer;
    @BindView(R.id.scanner_bounds)
    FrameLayout scannerBounds;
    @BindView(R.id.galleryPreviewContainer)
    RelativeLayout galleryPreviewContainer;
    @BindView(R.id.galleryPreview)
    RecyclerView galleryPreview;
    @BindView(R.id.galleryPreviewProgressText)
    TextView galleryPreviewLoadingText;

    /*
    STATES
     */

    public enum State {SHOW, SCAN}

    /*
    INTERFACES
     */

    public interface BarcodeListener {
        /**
         * Receives one barcode: the first item of a live detection set or of a gallery image scan.
         */
        void detected(Barcode barcodes);
    }

    public static class PhonePhoto {
        private int id;
        private String photoUri;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        String getPhotoUri() {
            return photoUri;
        }

        public void setPhotoUri(String photoUri) {
            this.photoUri = photoUri;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "[onCreate]");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "[onCreateView]");
        View view = inflater.inflate(R.layout.fragment_qr_code, container, false);
        // Fills every @BindView field, so it must come before the lines below that use
        // galleryPreview, the containers and qrCode.
        ButterKnife.bind(this, view);
        galleryPreview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false));
        configureScrollView();
        presenter.takeView(this);
        presenter.setUserData(qrCode, getContext());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.v(TAG, "[onViewCreated]");
        cameraPreview.setDrawingCacheEnabled(true);
        cameraPreviewHolder = cameraPreview.getHolder();
        // With this callback registered, surfaceChanged starts the scanner once the preview
        // surface has a size.
        cameraPreviewHolder.addCallback(this);
        cameraPreview.setVisibility(View.VISIBLE);
        // Permission arguments are handled after the holder exists and cameraPreview is bound,
        // since cameraPermissionChanged passes that view on.
        parseArguments(getArguments());
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.takeView(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.dropView();
    }

    @Override
    public void onDestroyView() {
        // The pulse animator repeats forever, so it is cancelled here to stop it setting alpha on
        // scannerBounds; the gallery detector is released and nulled so a later tap builds a new
        // one.
        if (scannerAnimator != null)
            scannerAnimator.cancel();
        if (galleryBarcodeDetector != null) {
            galleryBarcodeDetector.release();
            galleryBarcodeDetector = null;
        }
        super.onDestroyView();
    }

    /**
     * Each call scrolls to the matching half, even when the state is unchanged, so a partial drag
     * snaps back to the current screen. The scroll is posted so it runs after any pending layout.
     */
    public void setViewState(final State state) {
        Log.v(TAG, "[setViewState] " + state);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (state == State.SHOW)
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                else
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        // For example, current SCAN and a call with SCAN: the scroll snaps down, but
        // enableDetection and the shadow are left as they were.
        if (state == currentState) return;

        currentState = state;
        if (currentState == State.SHOW) {
            enableDetection = false;
            // Below API 23 no scroll listener drives the shadow alpha, so it is faded here in 50
            // ms: fully opaque for SHOW, transparent for SCAN.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                shadowOverlay.animate()
                        .alpha(1.0f)
                        .setDuration(50)
                        .start();
            }
        }
        else {
            enableDetection = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                shadowOverlay.animate()
                        .alpha(0.0f)
                        .setDuration(50)
                        .start();
            }
        }
    }

    public State getViewState() {
        return currentState;
    }

    /**
     * Goes through the host activity's setViewState rather than this fragment's; nothing happens
     * while the fragment is detached.
     */
    @OnClick(R.id.scan_btn)
    public void scanButtonClicked() {
        QRCodeActivity codeActivity = (QRCodeActivity) getActivity();
        if (codeActivity != null) {
            codeActivity.setViewState(State.SCAN);
        }
    }

    @OnClick(R.id.add_contact_btn)
    public void addContactButtonClicked() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        SearchAndInviteDialogFragment.newInstance().show(ft, "findAndInvite");
    }

    /**
     * Tears down on a new thread. It stops and releases the camera, unhooks the surface callback,
     * releases the detector, nulls the camera fields and drops the presenter's view. Any exception
     * is only logged. Afterwards cameraSource is null, so resumePreview and stopPreview do
     * nothing.
     */
    public void releaseScanner() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (cameraSource != null) {
                        cameraSource.stop();
                        cameraSource.release();
                    }
                    if (cameraPreviewHolder != null)
                        cameraPreviewHolder.removeCallback(QRCodeFragment.this);
                    if (barcodeDetector != null)
                        barcodeDetector.release();
                    barcodeDetector = null;
                    cameraPreview = null;
                    cameraPreviewHolder = null;
                    cameraSource = null;
                    presenter.dropView();
                } catch (Exception e) {
                    Log.e(TAG, "[surfaceDestroyed] release preview: " + e.getMessage());
                }
            }
        });
        thread.start();
    }

    public void setEnableDetection(boolean value) {
        enableDetection = value;
    }

    public void setBarcodeListener(BarcodeListener listener) {
        barcodeListener = listener;
    }

    /**
     * Restarts a camera source that stopPreview stopped, on the stored holder, and turns detection
     * back on; an IOException is only printed. cameraPreviewPauseFlag stays set until the
     * processor clears it.
     */
    public void resumePreview() {
        if (cameraSource != null && hasCameraPermission)
            try {
                cameraSource.start(cameraPreviewHolder);
                enableDetection = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    /**
     * A null bundle does nothing; otherwise both the camera and the storage permission are
     * reported, with absent keys as false.
     */
    private void parseArguments(Bundle args) {
        if (args != null) {
            cameraPermissionChanged(args.getBoolean(HAS_CAMERA_PERMISSION, false));
            storagePermissionChanged(args.getBoolean(HAS_READ_STORAGE_PERMISSION, false),
                    args.getBoolean(HAS_WRITE_STORAGE_PERMISSION, false));
        }
    }

    /**
     * Passes the new value, the current field value and the preview view to the presenter; the
     * field itself changes only via setHasPermission.
     */
    public void cameraPermissionChanged(boolean hasPermission) {
        presenter.takeView(this);
        presenter.cameraPermissionChanged(hasPermission, hasCameraPermission, cameraPreview);
    }

    public void storagePermissionChanged(boolean hasReadPermission, boolean hasWritePermission) {
        presenter.takeView(this);
        presenter.storagePermissionChanged(hasReadPermission, hasWritePermission, getContext());
    }

    /**
     * Sizes the two-screen scroll layout and the scanner frame, and wires flings and releases to
     * state changes through the host activity.
     */
    private void configureScrollView() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int height = metrics.heightPixels;
        ViewGroup.LayoutParams params = scrollContainer.getLayoutParams();
        // With a 1920 px display the scroll container is 3840 px, and the QR and scanner halves
        // are 1920 px each, so scrollY 0 is SHOW and 1920 is SCAN.
        params.height = height*2;
        scrollContainer.setLayoutParams(params);

        params = viewContainer.getLayoutParams();
        params.height = height;
        viewContainer.setLayoutParams(params);

        params = scanContainer.getLayoutParams();
        params.height = height;
        scanContainer.setLayoutParams(params);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The shadow fades linearly with scroll: scrollY 0 gives alpha 1, 960 gives
                    // 0.5, and 1920 gives 0 on a 1920 px screen.
                    float alpha = 1.0f - (scrollY / (float) height);
                    shadowOverlay.setAlpha(alpha);
                }
            });
        }

        // Stays 0 when the theme does not resolve actionBarSize.
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,metrics);
        }

        // For example: 1920 height, 168 action bar and a 240 gallery container leave 1512 px for
        // the scanner frame.
        int maxHeight = height - actionBarHeight - galleryPreviewContainer.getLayoutParams().height;

        params = scannerBounds.getLayoutParams();
        // Only one side is set: with 1512 > 1080 width the frame height becomes 972; on a shorter
        // space the width becomes 90% of maxHeight instead.
        if (maxHeight > metrics.widthPixels)
            params.height = (int) (metrics.widthPixels * 0.9f);
        else
            params.width = (int) (maxHeight * 0.9f);
        scannerBounds.setLayoutParams(params);
        viewContainer.requestLayout();

        // Gesture and touch handlers route state changes through the host activity, which is
        // captured once here.
        final QRCodeActivity activity = (QRCodeActivity) getActivity();

        final GestureDetectorCompat gestureDetectorCompat = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.v(TAG, "[onSingleTapUp]");
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            // Flings under 2000 px/s in either direction are ignored. A downward fling (positive
            // velocityY) selects SHOW and an upward one selects SCAN; for example -3500 gives
            // SCAN.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityY) < 2000)
                    return false;

                if (velocityY > 0) {
                    activity.setViewState(State.SHOW);
                }
                else {
                    activity.setViewState(State.SCAN);
                }
                return true;
            }
        });

        // Always returns false, so the ScrollView still performs the drag itself.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // when no fling was handled, snap to the nearer half on release
                if (!gestureDetectorCompat.onTouchEvent(event)
                        && (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_POINTER_UP)) {
                    // With a 1920 px screen, release at scrollY 700 is under 960 and snaps to
                    // SHOW; at 1200 it snaps to SCAN.
                    if (scrollView.getScrollY() < height/2)
                        activity.setViewState(State.SHOW);
                    else
                        activity.setViewState(State.SCAN);
                }

                return false;
            }
        });
    }

    /**
     * Only hides the gallery container; displayGalleryPreview(true) and setGalleryPreview are what
     * show it.
     */
    private void setupGalleryPreview() {
        Log.v(TAG, "[setupGalleryPreview]");

        galleryPreviewContainer.setVisibility(View.GONE);
    }

    /**
     * Starts an existing source without a holder, so it does not draw into this surface. Before
     * the first startScanner there is no source, and surfaceChanged builds one.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.v(TAG, "[surfaceCreated]");
        if (cameraSource != null && hasCameraPermission)
            try {
                cameraSource.start();
            } catch (IOException e) {
                Log.e(TAG, "[surfaceCreated] Could not start camera");
                e.printStackTrace();
            }
    }

    /**
     * The w and h arguments are unused; the posted run reads the view's own width and height on
     * the main thread.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int w, int h) {
        Log.v(TAG, "[surfaceChanged]");
        Handler handler = new Handler(getContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                startScanner(cameraPreview.getWidth(), cameraPreview.getHeight());
            }
        });
    }

    /**
     * Nothing is released here; releaseScanner and stopPreview handle the camera.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.v(TAG, "[surfaceDestroyed]");
    }

    /**
     * Each call stops and releases any old source and detector and builds a new detector and source; it returns silently
     * without activity, permission or camera hardware.
     */
    private void startScanner(final int width, final int height) {
        if (getActivity() == null)
            return;

        if (!hasCameraPermission) {
            Log.v(TAG, "[startScanner] no permission");
            return;
        }

        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Log.v(TAG, "[startScanner] no camera available");
            return;
        }

        // Saved and restored because releasing the old detector can call its processor's
        // release(), which clears enableDetection.
        boolean detecting = enableDetection;
        if (cameraSource != null) {
            cameraSource.stop();
            cameraSource.release();
            cameraSource = null;
        }
        if (barcodeDetector != null)
            barcodeDetector.release();
        enableDetection = detecting;

        // A new infinite pulse animator starts on every call, replacing any earlier one.
        if (scannerAnimator != null)
            scannerAnimator.cancel();
        // Scanner frame alpha swings from 0.1 to 1 and back, 1.5 s each way.
        ValueAnimator animator = ValueAnimator.ofFloat(.1f, 1.f);
        scannerAnimator = animator;
        animator.setDuration(1500);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scannerBounds.setAlpha((Float)animation.getAnimatedValue());
            }
        });
        animator.start();

        // Only QR and Data Matrix codes are detected.
        barcodeDetector = new BarcodeDetector.Builder(getContext())
                .setBarcodeFormats(Barcode.QR_CODE | Barcode.DATA_MATRIX)
                .build();

        // On failure cameraSource stays null, so surfaceCreated and resumePreview do nothing until
        // a later call succeeds. The error toast appears only when the connectivity check passes.
        if (!barcodeDetector.isOperational()) {
            Log.e(TAG, "[startScanner] Could not set up the BarcodeDetector");
            if (ConnectivityUtil.hasNetworkAccessCheckWithDialog(getContext()))
                Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }

        // The requested preview size is only a hint; the actual size is read back from
        // getPreviewSize below.
        cameraSource = new CameraSource
                .Builder(getContext(), barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(width, height)
                .setAutoFocusEnabled(true)
                .build();

        // The screen size is captured once per build and used by the processor to scale bounding
        // boxes.
        final Point screenSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);

        Detector.Processor<Barcode> processor = new Detector.Processor<Barcode>() {
            @Override
            public void release() {
                enableDetection = false;
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Runs for every frame; a false gate drops results before any work is done.
                if (!enableDetection) return;
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() !=  0) {
                    // Only the first detected barcode is examined; the others in the frame are
                    // ignored.
                    Barcode barcodeResult = barcodes.valueAt(0);
                    Size size = cameraSource.getPreviewSize();
                    float scaleWidth = 1f, scaleHeight=1f;
                    // The preview's height scales screen x and its width scales screen y, matching
                    // a preview rotated against the screen. For example, a 1080x1920 screen and a
                    // 1280x720 preview give 1.5 and 1.5, so a box (100,200,300,400) becomes
                    // (150,300,450,600). A zero dimension leaves both at 1.
                    if (size.getHeight() != 0 && size.getWidth() != 0) {
                        scaleWidth = (float) screenSize.x / size.getHeight();
                        scaleHeight = (float) screenSize.y / size.getWidth();
                    }
                    Rect frame = barcodeResult.getBoundingBox();
                    frame.set((int) (frame.left*scaleWidth),
                            (int)(frame.top*scaleHeight),
                            (int)(frame.right*scaleWidth),
                            (int)(frame.bottom*scaleHeight));
                    Rect bounds = new Rect(
                            (int)scannerBounds.getX(),
                            (int)scannerBounds.getY(),
                            (int)scannerBounds.getX() + scannerBounds.getWidth(),
                            (int)scannerBounds.getY() + scannerBounds.getHeight()
                    );
                    // A barcode counts only when its scaled box lies entirely inside the rectangle
                    // built from scannerBounds' getX/getY and size; partial overlaps are ignored.
                    if (bounds.contains(frame)) {
                        // Detection is turned off before the call, so after one delivery later
                        // frames are dropped until setViewState(SCAN), resumePreview or
                        // enableDetection(true) turns it back on.
                        if (barcodeListener != null && !cameraPreviewPauseFlag) {
                            enableDetection = false;
                            barcodeListener.detected(barcodeResult);
                        }
                        // After stopPreview and resumePreview, the first in-frame barcode only
                        // clears the pause flag here and is not delivered; the next one is.
                        if (enableDetection && cameraPreviewPauseFlag) {
                            cameraPreviewPauseFlag = false;
                        }
                    }
                }
            }
        };
        barcodeDetector.setProcessor(processor);

        try {
            cameraPreviewHolder = cameraPreview.getHolder();
            cameraSource.start(cameraPreviewHolder);
            Log.v(TAG, "[startScanner] preview started");
            // The preview is scaled to cover the view and is cropped evenly. Example: a 1080x1700
            // view and a 1280x720 preview give ratios 1.5 and about 1.33, so the first branch
            // makes it 1080x1920 with 110 px overflow above and below.
            float sHeight = cameraSource.getPreviewSize().getHeight();
            float sWidth = cameraSource.getPreviewSize().getWidth();
            float half_yOverflowSize;
            float half_xOverflowSize;
            float widthRatio = (float) width / sHeight;
            float heightRatio = (float) height / sWidth;

            ViewGroup.LayoutParams layoutParams = cameraPreview.getLayoutParams();

            if (widthRatio > heightRatio) {
                layoutParams.width = width;
                layoutParams.height = (int) (sWidth * widthRatio);
                half_xOverflowSize = 0;
                half_yOverflowSize = (layoutParams.height - height) / 2;
            }
            else {
                layoutParams.width = (int) (sHeight * heightRatio);
                layoutParams.height = height;
                half_xOverflowSize = (layoutParams.width - width) / 2;
                half_yOverflowSize = 0;
            }

            cameraPreviewHolder.removeCallback(this);
            // Negative offsets center the oversized preview so the overflow is cut equally from
            // both edges.
            cameraPreview.layout((int)-half_xOverflowSize,
                    (int)-half_yOverflowSize,
                    (int)(layoutParams.width - half_xOverflowSize),
                    (int)(layoutParams.height - half_yOverflowSize));
            cameraPreviewHolder.addCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the camera without releasing it, so resumePreview can restart the same source. It does
     * nothing when no source exists.
     */
    public void stopPreview() {
        if (cameraSource != null) {
            cameraSource.stop();
            enableDetection = false;
            cameraPreviewPauseFlag = true;
        }
    }

    /**
     * Hands the current camera source, possibly null, and the context to the presenter.
     */
    @OnClick(R.id.action_share_qr_code)
    protected void shareQrCode() {
        presenter.shareQrCode(cameraSource, getContext());
    }

    @Override
    public void setName(String name) {
        this.name.setText(name);
    }

    @Override
    public void loadQrCode(String file, String qrCode) {
        presenter.qrCodeLoading(file, qrCode);
    }

    @Override
    public void loadQrCodeFromNET(ImageView qrCode, String qrCodeUrl) {
        progress.setEnabled(true);
        progress.setVisibility(View.VISIBLE);
        // Cancelling any pending request first keeps an older load from landing in this ImageView
        // after the new one.
        Picasso.get().cancelRequest(qrCode);
        Picasso.get().load(qrCodeUrl).fit().into(qrCode, new Callback() {
            @Override
            public void onSuccess() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progress.setEnabled(false);
                            progress.setVisibility(View.GONE);
                        }
                    });
            }

            @Override
            public void onError(Exception e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progress.setEnabled(false);
                            progress.setVisibility(View.GONE);
                        }
                    });
            }
        });
    }

    /**
     * Writes the same flag as setEnableDetection.
     */
    @Override
    public void enableDetection(boolean enable) {
        this.enableDetection = enable;
    }

    /**
     * Uses the view's current size, which is 0 by 0 before the view has been laid out.
     */
    @Override
    public void startScanner(SurfaceView cameraPreview) {
        startScanner(cameraPreview.getWidth(), cameraPreview.getHeight());
    }

    @Override
    public void setHasPermission(boolean hasPermission) {
        hasCameraPermission = hasPermission;
    }

    @Override
    public void setupGalleryPreview(boolean load) {
        if (load)
            setupGalleryPreview();
        else
            galleryPreviewContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the same "not ready" message as shareQrCodeNotReady.
     */
    @Override
    public void qrCodeIsRefreshing() {
        Toast.makeText(getContext(), R.string.share_qr_code_not_ready, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void shareQrCodeNotReady() {
        Toast.makeText(getContext(), R.string.share_qr_code_not_ready, Toast.LENGTH_SHORT).show();
    }

    /**
     * Request code 10 goes to the activity's startActivityForResult, so the result arrives in the
     * activity rather than in this fragment.
     */
    @Override
    public void startShareIntent(Intent intent) {
        this.getActivity().startActivityForResult(Intent.createChooser(intent,
                getString(R.string.qr_code_share)), 10);
    }

    /**
     * The share button stays disabled while the QR image is loading.
     */
    @Override
    public void qrIsLoading(boolean isLoading) {
        if (isLoading) {
            shareButton.setEnabled(false);
            progress.setEnabled(true);
            progress.setVisibility(View.VISIBLE);
        }else {
            shareButton.setEnabled(true);
            progress.setEnabled(false);
            progress.setVisibility(View.GONE);
        }

    }

    @Override
    public void setDisplayQr(Bitmap displayQr) {
        qrCode.setImageBitmap(displayQr);
    }

    @Override
    public void refreshQrCode(String file, String qrCode) {
        presenter.qrCodeRefresh(file, qrCode);
    }

    /**
     * False is a no-op; hiding is done by setupGalleryPreview(false) or by an empty first batch in
     * setGalleryPreview.
     */
    @Override
    public void displayGalleryPreview(boolean display) {
        if (display) {
            galleryPreviewContainer.setVisibility(View.VISIBLE);
            galleryPreviewLoadingText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * startId is the position after this batch: 20 photos with startId 40 are logged as 20 - 40.
     * The adapter is made from the first non-empty batch, and later batches are appended to it.
     */
    @Override
    public void setGalleryPreview(int startId, ArrayList<PhonePhoto> phonePhotos) {
        galleryPreviewLoadingText.setVisibility(View.GONE);
        // An empty later batch keeps the thumbnails already shown; only an empty batch at startId
        // 0 hides the whole container.
        if (phonePhotos != null && phonePhotos.size() > 0) {
            Log.d(TAG, "[onPostExecute] loaded "+phonePhotos.size()+" images, " +
                    "position "+(startId -phonePhotos.size())+" - "+startId);
            galleryPreview.setVisibility(View.VISIBLE);
            if (galleryPreviewAdapter == null) {
                galleryPreviewAdapter = new GalleryPreviewAdapter(getContext(), phonePhotos);
                galleryPreview.setAdapter(galleryPreviewAdapter);
            }
            else {
                galleryPreviewAdapter.addItems(phonePhotos);
            }
        } else if (startId == 0) {
            galleryPreviewContainer.setVisibility(View.GONE);
        }
    }

    /*
    ADAPTER
     */

    private class GalleryPreviewAdapter extends RecyclerView.Adapter<GalleryPreviewViewHolder> {
        private final String TAG = GalleryPreviewAdapter.class.getSimpleName();

        private Context context;
        private LayoutInflater inflater;
        /**
         * The first batch's list is kept by reference, so addItems grows the caller's list.
         */
        private List<PhonePhoto> phonePhotos;

        GalleryPreviewAdapter(Context context, ArrayList<PhonePhoto> phonePhotos) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.phonePhotos = phonePhotos;
        }

        @Override
        public GalleryPreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = inflater.inflate(R.layout.gallery_preview_item, parent, false);
            return new GalleryPreviewViewHolder(item);
        }

        /**
         * Holders are recycled, so the old request is cancelled before a new load. The spinner
         * shows and the border hides until Picasso reports either outcome; on error a placeholder
         * icon is shown.
         */
        @Override
        public void onBindViewHolder(final GalleryPreviewViewHolder holder, int position) {
            Picasso.get().cancelRequest(holder.image);
            holder.progress.setVisibility(View.VISIBLE);
            holder.previewBorder.setVisibility(View.INVISIBLE);
            Picasso.get().load("file://"+phonePhotos.get(position).getPhotoUri())
                    .fit()
                    .centerCrop()
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.previewBorder.setVisibility(View.VISIBLE);
                            holder.progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            holder.progress.setVisibility(View.GONE);
                            holder.image.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo_white_48dp));
                            holder.previewBorder.setVisibility(View.VISIBLE);
                        }
                    });
        }

        @Override
        public int getItemCount() {
            // A null list reports zero items.
            return phonePhotos != null ? phonePhotos.size() : 0;
        }

        PhonePhoto getItem(int position) {
            return phonePhotos.get(position);
        }

        /**
         * Appends and notifies only the new block: 20 existing plus 15 new inserts at 20 with a
         * count of 15. With no list yet, it adopts the given one and inserts from 0.
         */
        void addItems(ArrayList<PhonePhoto> phonePhotos) {
            int from = 0;
            if (this.phonePhotos == null) {
                this.phonePhotos = phonePhotos;
            }
            else {
                from = this.phonePhotos.size();
                Log.v(TAG, "[addItems] added "+phonePhotos.size()+" photos");
                this.phonePhotos.addAll(phonePhotos);
            }
            notifyItemRangeInserted(from, phonePhotos.size());
        }
    }

    protected class GalleryPreviewViewHolder extends RecyclerView.ViewHolder {
        private final String TAG = GalleryPreviewAdapter.class.getSimpleName();
        @BindView(R.id.image) protected ImageView image;
        @BindView(R.id.progress) protected ProgressBar progress;
        @BindView(R.id.previewBorder) protected FrameLayout previewBorder;

        GalleryPreviewViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.image)
        public void onImageClicked() {
            Log.d(TAG, "Thumbnail clicked at position "+getAdapterPosition());
            int position = getAdapterPosition();
            // A holder that is being removed has no adapter position, and a tap on it is ignored.
            if (position == RecyclerView.NO_POSITION)
                return;
            File file = new File(galleryPreviewAdapter
                    .getItem(position)
                    .getPhotoUri());
            // A missing file is ignored without a message; a file that cannot be decoded gets the
            // "no QR code" toast.
            if (file.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (myBitmap == null) {
                    Toast.makeText(getActivity(), getString(R.string.no_qr_code_found), Toast.LENGTH_SHORT).show();
                    return;
                }
                Frame frame = new Frame.Builder().setBitmap(myBitmap).build();
                // Built on the first tap and reused until onDestroyView releases it.
                if (galleryBarcodeDetector == null)
                    galleryBarcodeDetector = new BarcodeDetector.Builder(getContext())
                            .setBarcodeFormats(Barcode.QR_CODE | Barcode.DATA_MATRIX)
                            .build();

                // When the detector cannot work, a no-connectivity dialog is shown if there is no
                // network, and an error toast otherwise.
                if (!galleryBarcodeDetector.isOperational()) {
                    Log.e(TAG, "[onImageClicked] Could not set up the BarcodeDetector");
                    if (!ConnectivityUtil.hasNetworkAccess(getContext()))
                        ConnectivityUtil.getNoConnectivityDialog(getContext()).show();
                    else
                        Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    return;
                }
                SparseArray<Barcode> barcodes = galleryBarcodeDetector.detect(frame);

                if (barcodes == null || barcodes.size() == 0){
                    Toast.makeText(getActivity(), getString(R.string.no_qr_code_found), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Unlike live scanning, this result skips the enableDetection gate and the scanner
                // frame check, and goes straight to the listener if one is set.
                if (barcodeListener != null)
                    barcodeListener.detected(barcodes.valueAt(0));
            }
        }
    }
}
