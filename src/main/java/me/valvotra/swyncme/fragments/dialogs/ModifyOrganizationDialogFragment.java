/*
 * Lets the signed-in user edit the company and position in their profile. The fields are prefilled
 * from the organization model passed to newInstance. Save validates the position, sends both
 * values to the account-edit API with the current user's id and token, and shows a progress
 * dialog. The API answers through the OnLoadDetailListener callbacks. On success, the returned
 * user data is stored as the new login, written into the device's profile contact, the listener is
 * told, and both dialogs close. On error, a toast appears and only the progress dialog closes, so
 * the form stays open for another try.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvitra.contacts.models.OrganizationModel;
import com.melvitra.contacts.models.RawContactModel;
import com.melvitra.contacts.utils.ContactInsertUtil;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.fragments.RegistrationFragment;
import me.valvotra.swyncme.helpers.ContactConverter;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.utils.ConnectivityUtil;
import me.valvotra.swyncme.utils.SyncConstants;

public class ModifyOrganizationDialogFragment extends ValvotraDialogFragment implements OnLoadDetailListener {

    @BindView(R.id.editCompany)
    AppCompatEditText editCompany;
    @BindView(R.id.editPosition)
    AppCompatEditText editPosition;

    /**
     * Set directly by newInstance rather than through the arguments Bundle. onCreateView accepts
     * null here by leaving both fields as inflated.
     */
    private OrganizationModel organizationModel;
    private OnModifyOrganizationSuccessListener listener;
    /**
     * Created in onSaveChangesClicked and dismissed by whichever API callback runs.
     */
    private ProgressDialog progressDialog;

    public static ModifyOrganizationDialogFragment newInstance(OrganizationModel organizationModel,
                                                               OnModifyOrganizationSuccessListener listener) {
        Bundle arguments = new Bundle();
        ModifyOrganizationDialogFragment fragment = new ModifyOrganizationDialogFragment();
        fragment.setArguments(arguments);
        fragment.organizationModel = organizationModel;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_modify_organization_name, container, false);
        ButterKnife.bind(this, layout);

        // Only non-empty values are copied, so a null or "" company or position leaves that field
        // untouched.
        if (organizationModel != null) {
            if (organizationModel.getCompany() != null && !organizationModel.getCompany().isEmpty()) {
                editCompany.setText(organizationModel.getCompany());
            }
            if (organizationModel.getPosition() != null && !organizationModel.getPosition().isEmpty()) {
                editPosition.setText(organizationModel.getPosition());
            }
        }

        return layout;
    }

    @OnClick(R.id.cancelText)
    protected void onCancelClicked() {
        dismiss();
    }

    @OnClick(R.id.buttonSave)
    protected void onSaveChangesClicked() {
        // Returns before reading any input when the connectivity check fails, so no request is
        // sent and no progress dialog is shown.
        if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getContext())) {
            return;
        }
        String company = editCompany.getText().toString().trim();
        String position = editPosition.getText().toString().trim();
        // An empty position is allowed. A non-empty one must pass RegistrationFragment's
        // special-character check; otherwise the error is set on the field and nothing is sent.
        if (!TextUtils.isEmpty(position) && !RegistrationFragment.isStringSpecialCharactersFree(position)) {
            editPosition.setError(getString(R.string.check_position));
        } else {
            BaseUserData baseUserData = new BaseUserData();
            baseUserData.setCompany(company);
            // Empty values are sent as a single space rather than "". Because the input is trimmed
            // first, a field holding "   " is also sent as " ".
            if (TextUtils.isEmpty(company)) {
                baseUserData.setCompany(" ");
            }
            baseUserData.setPosition(position);
            if (TextUtils.isEmpty(position)) {
                baseUserData.setPosition(" ");
            }

            UserAuthData userAuthData = Valvotra.get().userAuthentication().userData();
            long userProfileId = userAuthData.getUserID();
            String authToken = userAuthData.getAuthToken();
            // Passing this makes the fragment receive the outcome through onDataLoaded or
            // onDetailDataLoadError.
            Valvotra.api().editAccount(baseUserData, userProfileId, authToken, this);

            // Shown after the request is issued, as an indeterminate progress dialog. Both
            // callbacks dismiss it.
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.modify_profile_organization),
                    getString(R.string.modify_profile_progress), true);
        }
    }

    @Override
    public void onDataLoaded(ApiModel apiModel) {
        // The response is cast and handed to login before the null check. Only a non-null result
        // updates the contact, notifies the listener and closes the dialogs.
        UserAuthData data = (UserAuthData) apiModel;
        Valvotra.get().userAuthentication().login(data);
        if (data != null) {
            RawContactModel rawContactModel = ContactConverter.convertBaseUser2LocalRawContact(data.getUserData(), getContext());
            // Converts the server's user data into a raw contact, then inserts or updates it in
            // the device user profile under the account name, account type and MIME type given
            // here.
            ContactInsertUtil.insertOrUpdateRawContactIntoUserProfile(getContext(), rawContactModel,
                    "Valvotra", "valvotra.us", SyncConstants.MIMETYPE);

            if (listener != null) {
                listener.onModifyOrganizationSuccess();
            }
            progressDialog.dismiss();
            dismiss();
        }
    }

    @Override
    public void onDetailDataLoadError(int errorCode, String errorMessage, Throwable e) {
        Toast.makeText(getContext(), R.string.modify_profile_fail, Toast.LENGTH_SHORT).show();
        progressDialog.dismiss();
    }

    /**
     * Optional caller callback, fired after a successful save and contact update; a null listener
     * is skipped.
     */
    public interface OnModifyOrganizationSuccessListener {
        void onModifyOrganizationSuccess();
    }
}
