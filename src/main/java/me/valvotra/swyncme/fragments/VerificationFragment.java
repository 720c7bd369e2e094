/*
 * Takes a six-character code in a pin field and sends it with the telephone number to the login
 * API. A successful reply stores the session and the QR link, prefetches the QR image and tells
 * the host activity, which must implement OnVerificationFragmentInteractionListener or onAttach
 * throws. Failure codes 500 and 20 show a toast. Both callbacks skip the UI work once the activity
 * is gone or finishing, since the reply can arrive after the user has left.
 */
package me.valvotra.swyncme.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chaos.view.PinView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.network.models.datahandler.NotificationsDataDaoFactory;
import me.valvotra.swyncme.utils.ConnectivityUtil;

public class VerificationFragment extends Fragment implements OnLoadDetailListener {
    private static final String TAG = "VerificationFragment";
    private static final String ARG_TELEPHONE_NUMBER = "telephone_number";
    /**
     * Set by newInstance and read back from the arguments in onCreateView; the arguments survive
     * recreation of the fragment, the field alone does not.
     */
    private String telephoneNumber;

    @BindView(R.id.telephone_number)
    protected TextView telephoneNumberTv;
    @BindView(R.id.input_validation_code)
    protected PinView inputValidationCode;

    private OnVerificationFragmentInteractionListener onVerificationFragmentInteractionListener;

    /**
     * The number is kept in the instance field and in the arguments bundle.
     */
    public static VerificationFragment newInstance(String telephoneNumber) {
        VerificationFragment fragment = new VerificationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TELEPHONE_NUMBER, telephoneNumber);
        fragment.setArguments(args);
        fragment.telephoneNumber = telephoneNumber;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_verification, container, false);
        ButterKnife.bind(this, v);
        if (getArguments() != null) {
            // The current field value is the fallback when the arguments have no number.
            telephoneNumber = getArguments().getString(ARG_TELEPHONE_NUMBER, telephoneNumber);
        }

        telephoneNumberTv.setText(getString(R.string.verification_telephone_number, telephoneNumber));
        // AllCaps turns typed letters into upper case, so the code reaches the API in upper case.
        inputValidationCode.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity is a precondition: one that does not implement the interface makes
        // attaching fail with a RuntimeException.
        if (context instanceof OnVerificationFragmentInteractionListener) {
            onVerificationFragmentInteractionListener = (OnVerificationFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnVerificationFragmentInteractionListener");
        }
    }

    @OnClick(R.id.action_proceed)
    void onClickLogin() {
        // Without a connection the dialog shows and nothing else happens.
        if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getActivity())) return;
        // Stored notifications are deleted before the input is checked, so a rejected code also
        // clears them.
        NotificationsDataDaoFactory.getNotificationDataDao(getContext()).delete();
        attemptLogin();
    }

    private void attemptLogin() {
        if (isInputValid()) {
            // This fragment is the listener, so the reply arrives in onDataLoaded or
            // onDetailDataLoadError.
            Valvotra.api().login(telephoneNumber, inputValidationCode.getText().toString(), this);
        } else {
            Log.i(TAG, "Input not valid.");
        }
    }

    private boolean isInputValid() {
        // Only a code of exactly six characters passes: for example AB12 shows the toast and sends
        // nothing, AB12CD passes.
        if (!TextUtils.isEmpty(inputValidationCode.getText().toString()) && inputValidationCode.getText().toString().length() == 6) {
            return true;
        } else {
            Toast.makeText(getContext(), getString(R.string.verification_code_invalid_error), Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    @Override
    public void onDataLoaded(ApiModel apiModel) {
        Log.i(TAG, "[onDataLoaded] " + apiModel);

        Bundle bundle = new Bundle();
        // The analytics event is logged before the activity check, so it is recorded even if the
        // user has already left.
        FirebaseAnalytics.getInstance(Valvotra.get()).logEvent("login", bundle);

        if (getActivity() != null && !getActivity().isFinishing()) {
            // The cast needs the login request to deliver a UserAuthData.
            UserAuthData userAuthData = (UserAuthData) apiModel;
            Log.i(TAG, "User logged in: " + userAuthData);
            // The session is stored before the host is told, so the host can read it in
            // onVerificationSuccess.
            Valvotra.get().userAuthentication().login(userAuthData);
            saveQrUrl(userAuthData.getUserData().getQrlink());
            onVerificationFragmentInteractionListener.onVerificationSuccess();
        } else {
            Log.w(TAG, "[onDataLoaded] user already closed activity");
        }
    }

    private void saveQrUrl(String qrLink) {
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("QR_URL", qrLink).apply();
        // fetch downloads the image into Picasso's cache without showing it, so a later load of
        // the same link can use the cached copy.
        Picasso.get().load(qrLink).fetch();
    }

    @Override
    public void onDetailDataLoadError(int statusCode, String msg, Throwable throwable) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Log.i(TAG, "[onDetailDataLoadError] " + statusCode + ", " + msg + ", " + throwable);
            // Any other status code shows no toast and is only logged.
            switch (statusCode) {
                case 500:
                    Toast.makeText(getActivity(), getString(R.string.problem_occurs), Toast.LENGTH_SHORT).show();
                    break;
                case 20:
                    Toast.makeText(getActivity(), getString(R.string.wrong_login_input), Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            Log.w(TAG, "[onDetailDataLoadError] user already closed activity");
        }
    }

    public interface OnVerificationFragmentInteractionListener {
        void onVerificationSuccess();
    }
}
