/*
 * Lets the user choose camera or gallery as an image source and then starts the matching system
 * activity. A camera click checks the camera permission first. When it is missing, a request is
 * sent and onRequestPermissionsResult re-enters the same handler once the grant arrives. A gallery
 * click requests storage-read permission when missing, and in the same call it starts the picker.
 * Each path that starts an intent then dismisses the dialog.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import me.valvotra.swyncme.R;

/**
 * Offers camera or gallery as the image source; picked images go to the host activity, the
 * camera permission answer to this fragment.
 */
public class SelectCameraSourceDialogFragment extends ValvotraDialogFragment {
    public static final String DIALOG_TAG = "select_camera_source";
    /**
     * One request code serves both the camera and the storage request; onRequestPermissionsResult
     * tells them apart by the first permission name.
     */
    private static final int MY_REQUEST_CODE = 123;
    /**
     * The host activity receives the capture and pick results under these two codes.
     */
    private static final int CAMERA_PIC_REQUEST = 1337;
    private static final int GALLERY_PIC_REQUEST = 1207;

    public SelectCameraSourceDialogFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_camera, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.layout_dialog_camera)
    protected void onCameraDialogClicked() {
        // The permission request is asynchronous; the capture intent below is started once the
        // permission has been granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_REQUEST_CODE);
            }
            return;
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The intent is started through getActivity() rather than the fragment, so the host
        // receives CAMERA_PIC_REQUEST as written.
        getActivity().startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
        // Dismissal happens only when the camera was launched. After a permission request the
        // dialog stays open until the answer re-runs this method.
        dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Example: code 123, permissions {CAMERA}, results {GRANTED} re-runs
        // onCameraDialogClicked, which now passes the check and starts capture. A denial, or a
        // storage answer under the same code, does nothing here.
        if (requestCode == MY_REQUEST_CODE && permissions.length > 0 && Manifest.permission.CAMERA.equals(permissions[0])
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onCameraDialogClicked();
        }
    }

    @OnClick(R.id.layout_dialog_gallery)
    protected void onGalleryDialogClicked() {
        Toast.makeText(getActivity(), "Gallery", Toast.LENGTH_SHORT).show();
        // No return follows this request, so the picker intent below is started in the same call
        // whether or not the permission is granted yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_REQUEST_CODE);
            }
        }
        // User selects from existing list of photos
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getActivity().startActivityForResult(intent, GALLERY_PIC_REQUEST);
        dismiss();
    }
}
