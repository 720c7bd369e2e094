/*
 * Lets the user set private and business sharing for one contact against the API. onCreateView
 * reads the contact from the arguments. When online, it disables the controls and calls
 * getCurrentPermissions with this fragment as the load listener; onDataLoaded then sets the
 * switches and enables the controls again. When offline, it shows a no-connectivity alert after a
 * short delay. The commit button sends the chosen code and a request type through setPermission.
 * onSuccess and onFailure close both dialogs.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.interfaces.OnInteractionListener;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.PermissionData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.network.models.api.ApiResponse;
import me.valvotra.swyncme.utils.ConnectivityUtil;

/**
 * Dialog for one contact, identified by valvotraId. It loads the current permission from the API and
 * then sends the chosen one, using the same 0 to 3 codes.
 */
public class SetPermissionDialogFragment extends ValvotraDialogFragment implements OnLoadDetailListener, OnInteractionListener {

    private static final String TAG = "SetPermissionDialog";
    /**
     * Sent as the request type when the code is 0. MATCH_REQUEST_ALLOW is sent for any other code.
     */
    private static final int MATCH_REQUEST_DENY = 0;
    private static final int MATCH_REQUEST_ALLOW = 1;
    @BindView(R.id.text) TextView textView;
    @BindView(R.id.progressBar) View progress;
    @BindView(R.id.permission_set) Button commit;
    @BindView(R.id.switchPrivate) Switch switchPrivate;
    @BindView(R.id.switchBusiness) Switch switchBusiness;
    /**
     * Holds the decimal text of a numeric contact ID; it is parsed to a long before each API call.
     */
    private String valvotraId;
    private String name;
    private ProgressDialog progressDialog;

    /**
     * valvotraId and name are kept in fields and in the arguments bundle.
     */
    public static SetPermissionDialogFragment newInstance(String valvotraId, String name) {
        // onCreateView reads these arguments again, so the contact survives a fragment the system
        // recreates without newInstance.
        Bundle args = new Bundle();
        args.putString("valvotraId", valvotraId);
        args.putString("name", name);

        SetPermissionDialogFragment f = new SetPermissionDialogFragment();
        f.setArguments(args);

        f.valvotraId = valvotraId;
        f.name = name;

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_permission, container, false);

        ButterKnife.bind(this, view);

        // Created before the early dismiss path, so onDestroyView's hideProgressDialog always
        // finds a non-null dialog.
        progressDialog = new ProgressDialog(view.getContext());
        progressDialog.setMessage(getString(R.string.permissions_set));
        progressDialog.setCancelable(false);

        String matchToken = null;
        UserAuthData userAuthData = Valvotra.get().userAuthentication().userData();
        matchToken = userAuthData.getAuthToken();
        long userID = userAuthData.getUserID();
        long valvotraID;

        // Values from the arguments replace the fields, keeping both in step after recreation.
        if (getArguments() != null) {
            valvotraId = getArguments().getString("valvotraId");
            name = getArguments().getString("name");
        }

        if(valvotraId == null) {
            this.dismiss();
            return view;
        }

        // valvotraId must parse as a long, otherwise Long.valueOf throws NumberFormatException.
        valvotraID = Long.valueOf(valvotraId);

        // This check shows no dialog of its own; the offline branch below builds one.
        if (ConnectivityUtil.hasNetworkAccess(this.getActivity())) {

            progress.setVisibility(View.VISIBLE);
            commit.setEnabled(false);
            switchPrivate.setEnabled(false);
            switchBusiness.setEnabled(false);

            // The answer comes back through onDataLoaded or onDetailDataLoadError. Until then,
            // commit and both switches stay disabled.
            Valvotra.api().getCurrentPermissions(userID, matchToken, valvotraID, this);
        }
        else {
            // The Handler belongs to the thread running onCreateView, so the alert is built and
            // shown on that thread 100 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    AlertDialog alert = ConnectivityUtil.getNoConnectivityDialog(getActivity());
                    // Any key event on the alert, including back, dismisses this fragment.
                    // Returning false lets the alert handle the key as well.
                    alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            SetPermissionDialogFragment.this.dismiss();
                            return false; // return true if you handled the button press
                        }
                    });

                    alert.show();
                }
            }, 100);

        }

        // Runs on both the online and the offline path, so the contact's name is always shown.
        String text = getResources().getString(R.string.setPermissionName, name );
        textView.setText(text);

        return view;
    }

    private void showProgressDialog() {
        progressDialog.show();
    }

    /**
     * Closes a progress dialog left open by a pending setPermission before the view goes away.
     */
    @Override
    public void onDestroyView() {
        hideProgressDialog();
        super.onDestroyView();
    }

    private void hideProgressDialog() {
        // The isShowing guard lets this run from onDestroyView even when the dialog was never
        // shown.
        if (progressDialog.isShowing()) {
            progressDialog.hide();
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDataLoaded(ApiModel apiModel) {
        // Any ApiModel that is not a PermissionData throws ClassCastException here.
        PermissionData permissionData = (PermissionData) apiModel;
        if (permissionData != null) {
            // Both switches are cleared first, so code 0 or an unknown code leaves both off.
            switchPrivate.setChecked(false);
            switchBusiness.setChecked(false);

            // 1 = private, 2 = business, 3 = both
            switch (permissionData.getPermission()){
                case 1:
                    switchPrivate.setChecked(true);
                    break;

                case 2:
                    switchBusiness.setChecked(true);
                    break;

                case 3:
                    switchPrivate.setChecked(true);
                    switchBusiness.setChecked(true);
                    break;

                default:
                    break;
            }
        }

        // Controls are re-enabled even when the data is null, so the user can still send a choice.
        progress.setVisibility(View.GONE);
        commit.setEnabled(true);
        switchPrivate.setEnabled(true);
        switchBusiness.setEnabled(true);
    }

    /**
     * A failed load closes the dialog and shows the contact_syncing toast.
     */
    @Override
    public void onDetailDataLoadError(int code, String message, Throwable throwable) {
        Log.e(TAG, "[onDetailDataLoadError] " + code + ", " + message + ", " + throwable);
        this.dismiss();
        showContactStillSyncingToast();
    }

    @OnClick(R.id.permission_set)
    protected void onSetPermissionClicked() {
        if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getActivity()))
            return;

        boolean isPrivate = switchPrivate.isChecked();
        boolean isBusiness = switchBusiness.isChecked();

        int permission = 0;

        if(isPrivate && isBusiness)
            permission = 3;
        else if(isPrivate)
            permission = 1;
        else if(isBusiness)
            permission = 2;
        else
            permission = 0;

        UserAuthData userAuthData = Valvotra.get().userAuthentication().userData();
        String matchToken = userAuthData.getAuthToken();
        long userID = userAuthData.getUserID();
        // Parsed again from the string because only the text form is stored.
        long valvotraID = Long.valueOf(valvotraId);

        // For example, business only gives permission 2 and MATCH_REQUEST_ALLOW, while both
        // switches off gives 0 and MATCH_REQUEST_DENY.
        int matchRequestType = permission == 0 ? MATCH_REQUEST_DENY : MATCH_REQUEST_ALLOW;

        showProgressDialog();
        Valvotra.api().setPermission(userID, matchToken, valvotraID, matchRequestType, permission, this);
    }

    @Override
    public void onSuccess(ApiResponse apiResponse) {
        hideProgressDialog();
        this.dismiss();
    }

    @Override
    public void onFailure(int code, String message, Throwable throwable) {
        Log.e(TAG, "[onFailure] " + code + ", " + message + ", " + throwable);
        hideProgressDialog();
        this.dismiss();
        showContactStillSyncingToast();
    }

    /**
     * The toast is skipped once the fragment has no activity, because getString needs a host.
     */
    private void showContactStillSyncingToast() {
        if (getActivity() != null)
            Toast.makeText(getContext(), getString(R.string.contact_syncing), Toast.LENGTH_SHORT).show();
    }
}
