/*
 * Asks the user whether other users should be told about an update. The inform button records a
 * preference through SettingsFragment, sends inviteUserUpdate with the current user's ID and
 * token, and closes the dialog without waiting for the answer. The dismiss button only closes it.
 * The API result arrives later through onSuccess or onFailure and is only logged.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.fragments.SettingsFragment;
import me.valvotra.swyncme.interfaces.OnInteractionListener;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiResponse;

public class ShallUsersBeInformedOfUpdateFragment extends ValvotraDialogFragment implements OnInteractionListener {

    private static final String TAG = ShallUsersBeInformedOfUpdateFragment.class.getSimpleName();

    public static final String DIALOG_TAG = "shall_user_be_informed_tag";

    /**
     * The arguments bundle is empty; the dialog needs no input.
     */
    public static ShallUsersBeInformedOfUpdateFragment newInstance() {
        Bundle args = new Bundle();

        ShallUsersBeInformedOfUpdateFragment fragment = new ShallUsersBeInformedOfUpdateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shall_user_be_informed_of_update, container, false);

        ButterKnife.bind(this, view);

        return view;
    }

    @OnClick(R.id.button_inform)
    public void onClick() {
        // The preference is saved before the request, so it is recorded whether or not the API
        // call succeeds.
        SettingsFragment.setInformPreference(this.getContext());

        UserAuthData userAuthData = Valvotra.get().userAuthentication().userData();
        long currentUserId = userAuthData.getUserID();
        String matchToken = userAuthData.getAuthToken();

        Valvotra.api().inviteUserUpdate(currentUserId, matchToken, this);

        // Closes right after sending. The callbacks still reach this object and only write to the
        // log.
        this.dismiss();
    }

    @OnClick(R.id.button_dismiss)
    public void onClickDismiss() {
        this.dismiss();
    }

    @Override
    public void onSuccess(ApiResponse apiResponse) {
        Log.v(TAG, "[onSuccess] " + apiResponse);
    }

    /**
     * Failures are logged with the code and message only; the throwable is not logged.
     */
    @Override
    public void onFailure(int code, String message, Throwable throwable) {
        Log.e(TAG, code + ", " + message);
    }
}
