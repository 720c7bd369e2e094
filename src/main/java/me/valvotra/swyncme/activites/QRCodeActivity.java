package me.valvotra.swyncme.activites;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.fragments.qrcode.QRCodeFragment;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;

/**
 * Hosts QRCodeFragment with the permissions it needs, and connects to the person whose code the
 * scanner read. A Valvotra code holds "valvotra:user:" followed by that person's user id.
 */
public class QRCodeActivity extends AppCompatActivity implements QRCodeFragment.BarcodeListener {

    private static final String TAG = QRCodeActivity.class.getSimpleName();
    private static final String CODE_PREFIX = "valvotra:user:";
    private static final int RC_PERMISSIONS = 4711;

    private QRCodeFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        fragment = (QRCodeFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new QRCodeFragment();
            Bundle args = new Bundle();
            args.putBoolean(QRCodeFragment.HAS_CAMERA_PERMISSION, hasPermission(Manifest.permission.CAMERA));
            args.putBoolean(QRCodeFragment.HAS_READ_STORAGE_PERMISSION, hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE));
            args.putBoolean(QRCodeFragment.HAS_WRITE_STORAGE_PERMISSION, hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, TAG)
                    .commit();
        }
        fragment.setBarcodeListener(this);
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Turning to the scanner asks for the camera when it is not allowed yet; the answer reaches
     * the fragment through onRequestPermissionsResult, which starts the scanner.
     */
    public void setViewState(QRCodeFragment.State state) {
        fragment.setViewState(state);
        if (state == QRCodeFragment.State.SCAN && !hasPermission(Manifest.permission.CAMERA)) {
            requestAllPermissions();
        }
    }

    public void requestAllPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_PERMISSIONS) {
            fragment.cameraPermissionChanged(hasPermission(Manifest.permission.CAMERA));
            fragment.storagePermissionChanged(hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE),
                    hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the scanner from a detector thread; the request and its answer go through the main
     * thread.
     */
    @Override
    public void detected(final Barcode barcode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connect(barcode.rawValue);
            }
        });
    }

    private void connect(String code) {
        Log.i(TAG, "[connect] " + code);
        if (code == null || !code.startsWith(CODE_PREFIX) || code.length() == CODE_PREFIX.length()) {
            Toast.makeText(this, R.string.qr_code_not_valvotra, Toast.LENGTH_LONG).show();
            fragment.setEnableDetection(true);
            return;
        }
        UserAuthData user = Valvotra.get().userAuthentication().userData();
        Valvotra.api().addSyncaContactPerId(user.getUserID(), user.getAuthToken(),
                code.substring(CODE_PREFIX.length()), new OnLoadDetailListener() {
                    @Override
                    public void onDataLoaded(@NonNull ApiModel data) {
                        Toast.makeText(QRCodeActivity.this, R.string.qr_code_connected, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onDetailDataLoadError(int errorCode, @NonNull String errorMessage, Throwable throwable) {
                        Log.w(TAG, "[connect] " + errorCode + " " + errorMessage);
                        Toast.makeText(QRCodeActivity.this, R.string.qr_code_connect_failed, Toast.LENGTH_LONG).show();
                        fragment.setEnableDetection(true);
                    }
                });
    }
}
