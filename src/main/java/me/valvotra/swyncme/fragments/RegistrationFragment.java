package me.valvotra.swyncme.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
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

import java.util.regex.Pattern;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.activites.AuthenticationActivity;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.ApiConfig;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.utils.ConnectivityUtil;
import me.valvotra.swyncme.utils.DeviceUtil;
import me.valvotra.swyncme.utils.InputValidationUtil;

/**
 * Registers a new account for a phone number the server does not know yet (LoginFragment got code
 * 80). A successful registration hands the number on to the host activity, which must implement
 * OnRegistrationFragmentInteractionListener and opens the code screen. Back is left to the
 * activity: AuthenticationActivity.onBackPressed returns to the intro.
 */
public final class RegistrationFragment extends Fragment implements OnLoadDetailListener {

    private static final String TAG = "RegistrationFragment";

    /**
     * Letters of any script, their accents, digits, spaces and the few marks that names and job
     * titles carry ("Anne-Marie", "O'Neill", "Dr.", "Sales & Marketing"). Anything else counts as a
     * special character.
     */
    private static final Pattern SPECIAL_CHARACTERS_FREE = Pattern.compile("[\\p{L}\\p{M}\\p{N} .,'&/()-]*");

    @BindView(R.id.input_firstname)
    EditText inputFirstname;
    @BindView(R.id.input_lastname)
    EditText inputLastname;
    @BindView(R.id.input_telephonenumber)
    EditText inputTelephonenumber;

    private OnRegistrationFragmentInteractionListener onRegistrationFragmentInteractionListener;

    /**
     * Set by the activity before the fragment is shown; the field shows it and may be corrected.
     */
    private String telephoneNumber;

    /**
     * Shown while the registration request is running.
     */
    private ProgressDialog progressDialog;

    public interface OnRegistrationFragmentInteractionListener {
        void onStartVerification(String telephonenumber);
    }

    public RegistrationFragment() {
        // Required empty public constructor
    }

    public static RegistrationFragment newInstance() {
        RegistrationFragment fragment = new RegistrationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * True when the text holds nothing but letters, digits, spaces and the marks names use (see
     * SPECIAL_CHARACTERS_FREE). Null gives false, an empty text true.
     */
    public static boolean isStringSpecialCharactersFree(String text) {
        if (text == null) {
            return false;
        }
        return SPECIAL_CHARACTERS_FREE.matcher(text).matches();
    }

    /**
     * The activity keeps one instance and sets the number before it replaces the screen with it, so
     * a view may not exist yet; onCreateView fills the field from the stored number.
     */
    public void setTelephoneNumber(String telephoneNumber) {
        this.telephoneNumber = telephoneNumber;
        if (inputTelephonenumber != null) {
            inputTelephonenumber.setText(telephoneNumber);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration, container, false);
        ButterKnife.bind(this, view);

        if (!TextUtils.isEmpty(telephoneNumber)) {
            inputTelephonenumber.setText(telephoneNumber);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnRegistrationFragmentInteractionListener) {
            onRegistrationFragmentInteractionListener = (OnRegistrationFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnRegistrationFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onRegistrationFragmentInteractionListener = null;
    }

    @OnClick(R.id.action_register)
    void onClickRegister() {
        // Checked first, so without network nothing is validated or sent.
        if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getActivity())) {
            return;
        }
        if (!isInputValid()) {
            Log.i(TAG, "Input not valid.");
            return;
        }

        BaseUserData userData = new BaseUserData();
        userData.setFirstname(inputFirstname.getText().toString().trim());
        userData.setLastname(inputLastname.getText().toString().trim());
        userData.setTelephone(telephoneNumber);

        showProgress();
        Valvotra.api().register(userData, this);
    }

    /**
     * Both names are required and must be free of special characters. The number is formatted to
     * E.164 the way LoginFragment does it and stored in telephoneNumber, so the code screen and the
     * server get the same text. The first invalid field gets the error and the focus.
     */
    private boolean isInputValid() {
        String firstname = inputFirstname.getText().toString().trim();
        String lastname = inputLastname.getText().toString().trim();
        String number = new DeviceUtil(getContext()).formatNumber(inputTelephonenumber.getText().toString());

        if (TextUtils.isEmpty(firstname) || !isStringSpecialCharactersFree(firstname)) {
            inputFirstname.setError(getString(R.string.registration_form_firstname_error));
            inputFirstname.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(lastname) || !isStringSpecialCharactersFree(lastname)) {
            inputLastname.setError(getString(R.string.registration_form_lastname_error));
            inputLastname.requestFocus();
            return false;
        }
        if (!InputValidationUtil.isValidPhoneNumber(number)) {
            inputTelephonenumber.setError(getString(R.string.registration_form_telephone_error));
            inputTelephonenumber.requestFocus();
            return false;
        }
        telephoneNumber = number;
        return true;
    }

    /**
     * Not cancelable, so it stays until a callback closes it.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.registration_form_in_progress));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The account exists and the server has sent the code; the names are kept for later screens and
     * the activity moves on to the code screen with the registered number.
     */
    private void onRegistered() {
        AuthenticationActivity.storeFirstname(getContext(), inputFirstname.getText().toString().trim());
        AuthenticationActivity.storeLastname(getContext(), inputLastname.getText().toString().trim());
        hideProgress();
        onRegistrationFragmentInteractionListener.onStartVerification(telephoneNumber);
    }

    @Override
    public void onDataLoaded(ApiModel data) {
        Log.i(TAG, "[onDataLoaded] " + data);
        if (getActivity() == null || getActivity().isFinishing()) {
            Log.w(TAG, "[onDataLoaded] user already closed activity");
            return;
        }
        onRegistered();
    }

    @Override
    public void onDetailDataLoadError(int code, String body, Throwable t) {
        if (getActivity() == null || getActivity().isFinishing()) {
            Log.w(TAG, "[onDetailDataLoadError] user already closed activity");
            return;
        }
        Log.i(TAG, "[onDetailDataLoadError] " + code + ", " + body + ", " + t);
        // 201 says the code was sent, as on the login step, so it counts as success. The
        // registration codes get their own message, everything else the generic one.
        switch (code) {
            case ApiConfig.ResponseCodes.Verification_Code_Sent:
                onRegistered();
                return;
            case ApiConfig.ResponseCodes.Registration_Email_Exists:
                Toast.makeText(getActivity(), getString(R.string.registration_form_mail_exists), Toast.LENGTH_LONG).show();
                break;
            case ApiConfig.ResponseCodes.Registration_Input_Invalid:
                Toast.makeText(getActivity(), getString(R.string.registration_form_input_invalid), Toast.LENGTH_LONG).show();
                break;
            case ApiConfig.ResponseCodes.Registration_Mail_Or_Number_Used:
                Toast.makeText(getActivity(), getString(R.string.registration_form_number_used), Toast.LENGTH_LONG).show();
                break;
            case ApiConfig.ResponseCodes.InternalServerError:
                Toast.makeText(getActivity(), getString(R.string.problem_occurs), Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                break;
        }
        hideProgress();
    }
}
