/*
 * Confirms and carries out removing the organization or the birthday from the signed-in user's
 * profile. The detail type is kept in the arguments and read back through getDetailType. The
 * delete click checks network access, blanks the matching fields, shows a progress dialog and
 * sends the edit with this fragment as the callback. On success the returned data becomes the
 * session, is written to the device's profile contact, and the listener is told. On failure a
 * toast appears and only the progress dialog closes.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvitra.contacts.models.CommonDataModel;
import com.melvitra.contacts.models.RawContactModel;
import com.melvitra.contacts.utils.ContactInsertUtil;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.helpers.ContactConverter;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.utils.ConnectivityUtil;
import me.valvotra.swyncme.utils.SyncConstants;

/**
 * Dialog shown when removing the organization or birthday of the profile
 */
public class DeleteProfileDetailDialogFragment extends ValvotraDialogFragment implements OnLoadDetailListener {

    /**
     * Compared with the model's getTypeAsInt. Any other value shows an empty message and clears no
     * field.
     */
    public static final int ORGANIZATION = 1;
    public static final int BIRTHDAY = 3;

    private static final String ARG_TYPE = "type";

    private CommonDataModel commonDataModel;
    /**
     * Kept only in this field and not in the arguments, so it is null after the fragment is
     * recreated; onDataLoaded checks for that.
     */
    private DeleteProfileInfoListener listener;

    @BindView(R.id.info_text)
    TextView infoText;

    private ProgressDialog progressDialog;

    /**
     * Returns a new instance of the fragment
     * @param commonDataModel the profile detail to delete
     * @param listener notified after the detail was deleted
     */
    public static DeleteProfileDetailDialogFragment newInstance(CommonDataModel commonDataModel, DeleteProfileInfoListener listener) {
        Bundle arguments = new Bundle();
        // Only the type goes into the arguments, so it outlasts recreation.
        arguments.putInt(ARG_TYPE, commonDataModel.getTypeAsInt());
        DeleteProfileDetailDialogFragment fragment = new DeleteProfileDetailDialogFragment();
        fragment.setArguments(arguments);
        fragment.commonDataModel = commonDataModel;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle instanceState) {
        View view = inflater.inflate(R.layout.dialog_delete_profile_detail, container, false);
        ButterKnife.bind(this, view);
        if (getDetailType() == ORGANIZATION) {
            infoText.setText(getString(R.string.profile_delete_detail_organization));
        } else if (getDetailType() == BIRTHDAY) {
            infoText.setText(getString(R.string.profile_delete_detail_birthday));
        } else {
            infoText.setText("");
        }
        return view;
    }

    @OnClick(R.id.cancel_action)
    protected void onCancelClicked() {
        dismiss();
    }

    @OnClick(R.id.delete)
    protected void onDeleteClicked() {

        // Without network access nothing is changed and neither the request nor the progress
        // dialog starts.
        if(!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getContext())) {
            return;
        }

        final UserAuthData userAuthData = Valvotra.get().userAuthentication().userData();
        long userId = userAuthData.getUserID();
        String authToken = userAuthData.getAuthToken();
        BaseUserData baseUserData = userAuthData.getUserData();

        if (getDetailType() == ORGANIZATION) {
            // Organization covers both company and position, and each is set to an empty string.
            baseUserData.setCompany("");
            baseUserData.setPosition("");
        } else if (getDetailType() == BIRTHDAY) {
            baseUserData.setBirthday("");
        }

        // Assigned before the request goes out because both callbacks dismiss it.
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.modify_detail),
                getString(R.string.modify_profile_progress), true);

        Valvotra.api().editAccount(baseUserData, userId, authToken, this);
    }

    @Override
    public void onDataLoaded(ApiModel model) {
        // The cast expects a UserAuthData; any other model type throws ClassCastException.
        UserAuthData userAuthData = (UserAuthData) model;
        if(userAuthData != null) {
            // Storing the returned data as the session makes later reads of the user data see the
            // cleared fields.
            Valvotra.get().userAuthentication().login(userAuthData);
            RawContactModel rawContactModel = ContactConverter.convertBaseUser2LocalRawContact(userAuthData.getUserData(), getContext());

            // Mirrors the updated user as a raw contact in the device's profile, tagged with the
            // account name, account type and MIME type given here.
            ContactInsertUtil.insertOrUpdateRawContactIntoUserProfile(getContext(),
                    rawContactModel, "Valvotra","valvotra.us", SyncConstants.MIMETYPE);

            if (listener != null) {
                // Passes the type that was removed, for example 3 for a birthday.
                listener.onDeleted(getDetailType());
            }
            progressDialog.dismiss();
            dismiss();
        }
    }

    @Override
    public void onDetailDataLoadError(int errorId, String errorMessage, Throwable throwable) {
        Toast.makeText(getContext(), R.string.modify_profile_fail, Toast.LENGTH_SHORT).show();
        progressDialog.dismiss();
    }

    private int getDetailType() {
        // Bundle.getInt returns 0 for a missing key, which matches neither type.
        return getArguments().getInt(ARG_TYPE);
    }

    public interface OnModifyOrganizationSuccessListener {
        void onModifyOrganizationSuccess();
    }

    public interface DeleteProfileInfoListener {
        void onDeleted(int type);
    }
}
