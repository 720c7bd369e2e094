/*
 * Lets the user edit their name prefix, first name and last name. newInstance copies the three
 * parts of the contact's name model into the arguments bundle, and onCreateView prefills the edit
 * fields from there. Save sends the three field values to the account-edit API with the current
 * user's id and token and shows a progress dialog. On success, the callbacks store the returned
 * user data as the login, update the device profile contact, notify the listener and close. On
 * failure, they log, show a toast and close only the progress dialog.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvitra.contacts.models.NameModel;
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

public class ModifyProfileNameDialogFragment extends ValvotraDialogFragment implements OnLoadDetailListener {

    private static final String TAG = "ModifyProfileNameFr";
    /**
     * Bundle keys under which newInstance stores the initial name parts for onCreateView.
     */
    private static final String ARG_NAME_PREFIX = "arg_name_prefix";
    private static final String ARG_FIRST_NAME = "arg_first_name";
    private static final String ARG_LAST_NAME = "arg_last_name";

    @BindView(R.id.editFirstName)
    EditText editFirstName;
    @BindView(R.id.editLastName)
    EditText editLastName;
    @BindView(R.id.editPrefix)
    EditText editPrefix;

    private OnModifyProfileNameSuccessfullListener listener;
    /**
     * Read only in newInstance to fill the arguments; the form itself is prefilled from the
     * bundle.
     */
    private NameModel nameModel;
    private ProgressDialog progressDialog;

    public static ModifyProfileNameDialogFragment newInstance(RawContactModel rawContactModel,
                                                              OnModifyProfileNameSuccessfullListener listener) {
        ModifyProfileNameDialogFragment fragment = new ModifyProfileNameDialogFragment();
        // rawContactModel and its name model must be non-null, since both are dereferenced
        // immediately.
        fragment.nameModel = rawContactModel.getNameModel();
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putString(ARG_NAME_PREFIX, fragment.nameModel.getNamePrefix());
        args.putString(ARG_FIRST_NAME, fragment.nameModel.getFirstName());
        args.putString(ARG_LAST_NAME, fragment.nameModel.getLastName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_modify_profile_name, container, false);
        ButterKnife.bind(this, layout);

        // The framework keeps the arguments with the fragment, so the prefill values come from the
        // bundle rather than from instance fields.
        Bundle args = getArguments();
        String namePrefix = args.getString(ARG_NAME_PREFIX);
        String firstName = args.getString(ARG_FIRST_NAME);
        String lastName = args.getString(ARG_LAST_NAME);
        // A null or empty part leaves its field as inflated.
        if (namePrefix != null && !namePrefix.isEmpty()) {
            editPrefix.setText(namePrefix);
        }
        if (firstName != null && !firstName.isEmpty()) {
            editFirstName.setText(firstName);
        }
        if (lastName != null && !lastName.isEmpty()) {
            editLastName.setText(lastName);
        }

        return layout;
    }

    @OnClick(R.id.cancelText)
    protected void onCancelClicked() {
        dismiss();
    }

    @OnClick(R.id.buttonSave)
    protected void onSaveChangesClicked() {
        if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getContext())) {
            return;
        }
        // The values are neither trimmed, validated nor replaced when empty, so a cleared field is
        // sent as "".
        String prefix = editPrefix.getText().toString();
        String firstName = editFirstName.getText().toString();
        String lastName = editLastName.getText().toString();

        BaseUserData baseUserData = new BaseUserData();
        baseUserData.setFirstname(firstName);
        baseUserData.setLastname(lastName);
        baseUserData.setNameprefix(prefix);
        UserAuthData userAuthData = Valvotra.get().userAuthentication().userData();
        long userProfileId = userAuthData.getUserID();
        String authToken = userAuthData.getAuthToken();
        // Passing this makes the fragment receive the outcome through onDataLoaded or
        // onDetailDataLoadError.
        Valvotra.api().editAccount(baseUserData, userProfileId, authToken, this);

        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.modify_profile_name),
                getString(R.string.modify_profile_progress), true);
    }

    @Override
    public void onDataLoaded(ApiModel apiModel) {
        // The response is handed to login before the null check. Only a non-null result updates
        // the profile contact, notifies the listener and closes both dialogs.
        UserAuthData data = (UserAuthData) apiModel;
        Valvotra.get().userAuthentication().login(data);
        if (data != null) {
            RawContactModel rawContactModel = ContactConverter.convertBaseUser2LocalRawContact(data.getUserData(), getContext());
            ContactInsertUtil.insertOrUpdateRawContactIntoUserProfile(getContext(), rawContactModel,
                    "Valvotra", "valvotra.us", SyncConstants.MIMETYPE);

            if (listener != null) {
                listener.onModifyProfileNameSuccessfull();
            }
            progressDialog.dismiss();
            dismiss();
        }
    }

    @Override
    public void onDetailDataLoadError(int errorCode, String errorMessage, Throwable e) {
        // Logs the code, message and throwable, then shows a toast. The form stays open so the
        // user can save again.
        Log.e(TAG, "[onDetailDataLoadError] " + errorCode + ", " + errorMessage + ", " + e);
        Toast.makeText(getContext(), R.string.modify_profile_fail, Toast.LENGTH_SHORT).show();
        progressDialog.dismiss();
    }

    /**
     * Optional caller callback, fired after the name is saved and the contact updated.
     */
    public interface OnModifyProfileNameSuccessfullListener {
        void onModifyProfileNameSuccessfull();
    }
}
