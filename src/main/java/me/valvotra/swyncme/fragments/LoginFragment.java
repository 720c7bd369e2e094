/*
 * Runs the phone-number login screen. A click checks the network, shows a blocking progress
 * dialog, and removes the stored QR code images and notification data. It then validates and
 * formats the number and sends a login request with this fragment as the listener. The result
 * callbacks hide the dialog and either show a toast or tell the host activity to start
 * verification or registration. The host must implement OnLoginFragmentInteractionListener, and
 * this is checked in onAttach.
 */
package me.valvotra.swyncme.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.File;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.interfaces.OnInteractionListener;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.network.models.api.ApiResponse;
import me.valvotra.swyncme.network.models.datahandler.NotificationsDataDaoFactory;
import me.valvotra.swyncme.utils.ConnectivityUtil;
import me.valvotra.swyncme.utils.DeviceUtil;
import me.valvotra.swyncme.utils.InputValidationUtil;

public final class LoginFragment extends Fragment implements OnLoadDetailListener, OnInteractionListener {

    private static final String TAG = "LoginFragment";

    @BindView(R.id.input_telephonenumber)
    EditText inputTelephonenumber;

    private OnLoginFragmentInteractionListener onLoginFragmentInteractionListener;

    /**
     * Holds the formatted number; isInputValid sets it, and the result callbacks pass it to the
     * host.
     */
    private String phoneNumber;

    /**
     * shown while the login request is running.
     */
    private ProgressDialog progressDialog;

    /**
     * Implemented by the host activity, which decides what screen follows a login result.
     */
    public interface OnLoginFragmentInteractionListener {
        void onStartRegistration(String telephonenumber);

        void onStartVerification(String telephonenumber);
    }

    public LoginFragment() {
        // Required empty public constructor
    }

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the interface fails immediately with a RuntimeException.
        if (context instanceof OnLoginFragmentInteractionListener) {
            onLoginFragmentInteractionListener = (OnLoginFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnLoginFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity.
        onLoginFragmentInteractionListener = null;
    }

    /**
     * Deletes the two QR code images under the external storage "images" folder. Any exception is
     * logged and swallowed, so login continues even if the deletion fails.
     */
    private void tryDeleteUserQrCode() {
        try {
            final File directory = new File(Environment.getExternalStorageDirectory().toString() + "/images");
            if(directory.exists()) {
                final File qrCodeFile = new File(directory, "my_valvotra_code.png");
                final File sharingQrCodeFile = new File(directory, "my_sharing_valvotra_code.png");
                if(qrCodeFile.exists()) {
                    qrCodeFile.delete();
                }
                if(sharingQrCodeFile.exists()) {
                    sharingQrCodeFile.delete();
                }
            }
        } catch (Exception e) {
            Log.v("LogouUtil", "[logout] Exception while deleting QR-Codes");
            e.printStackTrace();
        }
    }

    @OnClick(R.id.action_proceed)
    void onClickLogin() {
        // Returns before the dialog is shown, so nothing needs hiding on this path.
        if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getActivity())) {
            return;
        }
        // The dialog is shown before validation; attemptLogin hides it again when the input is
        // invalid.
        showProgress();
        tryDeleteUserQrCode();

        // delete old notifications data.
        NotificationsDataDaoFactory.getNotificationDataDao(getContext()).delete();

        attemptLogin();
    }

    private void attemptLogin() {
        Log.i(TAG, "User loaded from accounts " + Valvotra.get().userAuthentication().userData());

        // On valid input, the formatted number is sent with a null second argument, and results
        // come back through this fragment's listener methods.
        if (isInputValid()) {
            String unformatNumber = inputTelephonenumber.getText().toString();
            phoneNumber = new DeviceUtil(getContext()).formatNumber(unformatNumber);
            Valvotra.api().login(phoneNumber, null, LoginFragment.this);
        } else {
            Log.i(TAG, "Input not valid.");
            hideProgress();
        }
    }

    private void showProgress() {
        // Each call creates a new dialog, and hideProgress dismisses the most recently created
        // one.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.login_in_progress));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideProgress() {
        progressDialog.dismiss();
    }

    private boolean isInputValid() {
        phoneNumber = inputTelephonenumber.getText().toString();
        phoneNumber = new DeviceUtil(getContext()).formatNumber(phoneNumber);
        // On failure, the error is shown on the field and focus moves there so the user can
        // correct it.
        if (!InputValidationUtil.isValidPhoneNumber(phoneNumber)) {
            inputTelephonenumber.setError(getString(R.string.login_field_error));
            inputTelephonenumber.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onDataLoaded(ApiModel data) {
        // If the activity is gone or finishing, the callback returns before touching views or the
        // host listener.
        if (getActivity() == null
                || getActivity().isFinishing()) {
            Log.w(TAG, "[onDataLoaded] user already closed activity");
            return;
        }
        // When a number is already stored, it is re-read from the field and reformatted, so the
        // host gets the field's current value.
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = inputTelephonenumber.getText().toString();
            DeviceUtil deviceUtil = new DeviceUtil(getContext());
            phoneNumber = deviceUtil.formatNumber(phoneNumber);
        }
        onLoginFragmentInteractionListener.onStartVerification(phoneNumber);
        hideProgress();
    }

    @Override
    public void onDetailDataLoadError(int code, String body, Throwable t) {
        if (getActivity() == null
                || getActivity().isFinishing()) {
            Log.w(TAG, "[onDetailDataLoadError] user already closed activity");
            return;
        }
        Log.i(TAG, "[onDetailDataLoadError] " + code + ", " + body + ", " + t);
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = inputTelephonenumber.getText().toString();
            DeviceUtil deviceUtil = new DeviceUtil(getContext());
            phoneNumber = deviceUtil.formatNumber(phoneNumber);
        }
        // 201 leads to verification and 80 leads to registration, while 500 and 20 show toasts.
        // Any other code shows nothing but still hides the dialog.
        switch (code) {
            case 500:
                Toast.makeText(getActivity(), getString(R.string.problem_occurs), Toast.LENGTH_SHORT).show();
                break;
            case 201:
                onLoginFragmentInteractionListener.onStartVerification(phoneNumber);
                break;
            case 80:
                onLoginFragmentInteractionListener.onStartRegistration(phoneNumber);
                break;
            case 20:
                Toast.makeText(getActivity(), getString(R.string.wrong_login_input), Toast.LENGTH_SHORT).show();
                break;
        }
        hideProgress();
    }

    @Override
    public void onSuccess(ApiResponse response) {
        Log.i(TAG, "[onSuccess] " + response);
        if (getActivity() == null
                || getActivity().isFinishing()) {
            Log.w(TAG, "[onSuccess] user already closed activity");
            return;
        }
        hideProgress();
        // Reports a password reset success; this path hides the dialog but does not call the host
        // listener.
        Toast.makeText(getContext(), getString(R.string.password_reset_success),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailure(int code, String body, Throwable t) {
        if (getActivity() == null
                || getActivity().isFinishing()) {
            Log.w(TAG, "[onFailure] user already closed activity");
            return;
        }
        Log.i(TAG, "[onFailure] " + code + ", " + body + ", " + t);
        // Code 500 shows a long "login not finished" toast, and every other code shows the generic
        // error briefly.
        switch (code) {
            case 500:
                Toast.makeText(getActivity(), getString(R.string.login_not_finished), Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
        hideProgress();
    }
}
