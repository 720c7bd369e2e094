package me.valvotra.swyncme.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.activites.PermissionActivity;

/**
 * Explains why Valvotra needs the contacts permissions and asks PermissionActivity to request
 * them. In its permanently-denied form the system dialog no longer appears, so the button opens
 * the app's system settings instead, where the person can allow them.
 */
public final class PermissionRequestFragment extends Fragment {

    private static final String TAG = "PermissionRequestFrag";

    private static final String ARG_PERMANENTLY_DENIED = "permanently_denied";

    @BindView(R.id.permission_request_title)
    TextView titleTextView;
    @BindView(R.id.permission_request_text)
    TextView textView;
    @BindView(R.id.action_permission_request)
    Button requestButton;

    private boolean permanentlyDenied;

    /**
     * Set when the settings screen was opened from here, so the next resume checks the
     * permissions again as if the person had answered a request.
     */
    private boolean settingsOpened = false;

    public PermissionRequestFragment() {
        // Required empty public constructor
    }

    public static PermissionRequestFragment newInstance(boolean permanentlyDenied) {
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PERMANENTLY_DENIED, permanentlyDenied);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permanentlyDenied = getArguments() != null && getArguments().getBoolean(ARG_PERMANENTLY_DENIED, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission_request, container, false);
        ButterKnife.bind(this, view);

        if (permanentlyDenied) {
            titleTextView.setText(R.string.permission_request_denied_title);
            textView.setText(R.string.permission_request_denied_text);
            requestButton.setText(R.string.permission_request_denied_button);
        } else {
            titleTextView.setText(R.string.permission_request_title);
            textView.setText(R.string.permission_request_text);
            requestButton.setText(R.string.permission_request_button);
        }
        return view;
    }

    /**
     * The system permission dialog and the settings screen both pause the activity; on return the
     * activity checks the answer and moves on to the initial sync once everything is granted.
     * Coming back from the settings counts as an answer; if access is still missing the activity
     * shows this form again once, with a toast, and the new fragment does not repeat that.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!(getActivity() instanceof PermissionActivity)) {
            return;
        }
        PermissionActivity activity = (PermissionActivity) getActivity();
        if (settingsOpened) {
            settingsOpened = false;
            activity.userRequestedPermissions = true;
        }
        activity.onResumeAfterRequest();
    }

    @OnClick(R.id.action_permission_request)
    void onClickRequest() {
        if (getActivity() == null) {
            return;
        }
        if (permanentlyDenied) {
            Log.v(TAG, "[onClickRequest] open app settings");
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getActivity().getPackageName(), null));
            settingsOpened = true;
            startActivity(intent);
        } else {
            Log.v(TAG, "[onClickRequest] request permissions");
            ((PermissionActivity) getActivity()).onClickPermissionRequest();
        }
    }
}
