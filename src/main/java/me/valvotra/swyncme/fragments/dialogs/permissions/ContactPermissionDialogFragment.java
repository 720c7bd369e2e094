/*
 * Shows the permission dialog for one contact. It loads that contact's current permission from the
 * API and presets the selection from the reply. It then sends the user's choice back.
 * `onCreateView` resolves the contact's id and fills in the header, and only then starts
 * `loadPermissions`, whose reply arrives in `onDataLoaded` or `onDetailDataLoadError`. The deny,
 * accept and update buttons all call `setPermission` with this fragment as listener, so every save
 * ends in `onSuccess` or `onFailure`, and each of those closes the dialog.
 */
package me.valvotra.swyncme.fragments.dialogs.permissions;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melvitra.contacts.models.Contact;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.utils.PrettyNameUtil;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.fragments.UpdateFragment;
import me.valvotra.swyncme.interfaces.OnInteractionListener;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.PermissionData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.network.models.api.ApiResponse;
import me.valvotra.swyncme.utils.ConnectivityUtil;

public class ContactPermissionDialogFragment extends BasePermissionDialogFragment implements OnLoadDetailListener,
        BasePermissionDialogFragment.PermissionDialogInteractionListener, OnInteractionListener {
    public static final String DIALOG_TAG = "ContactPermissionDialog";

    private static final String TAG = "ContactPermissionDialog";

    /**
     * Permission codes shared with the base dialog's selection: 0 means deny or no permission yet,
     * and 1 means allow. The server's `setPermission` also takes these two as its match value.
     */
    private static final int MATCH_REQUEST_DENY         = 0;
    private static final int MATCH_REQUEST_ALLOW        = 1;

    /**
     * Server id of the contact. It is read from the contact model and, when that is empty, from
     * the item id of a `BaseUserData` payload. Each network method resolves it again before use,
     * because it must be non-empty there.
     */
    private String valvotraId;
    private ContactModel contactData;


    /**
     * Calls the base class's setup with the contact type and passes the fragment itself as its own
     * button listener. The contact is kept in a plain field, not in the arguments bundle.
     */
    public static ContactPermissionDialogFragment newInstance(ConnectionType connectionType, ContactModel contact) {
        final ContactPermissionDialogFragment fragment = new ContactPermissionDialogFragment();
        fragment.newInstance(Contact.Type.CONTACT, connectionType, fragment);

        fragment.contactData = contact;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // With no contact, the base view is still returned, so the empty dialog shows briefly
        // until the dismiss runs 1000 ms later.
        if(contactData == null) {
            Log.v(TAG, "[onCreateView] Contact is empty!");
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();

            // dismiss after a short delay
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 1000);

            return view;
        }

        valvotraId = contactData.getValvotraId();
        if(TextUtils.isEmpty(valvotraId)) {
            if (contactData.data() instanceof BaseUserData) {
                valvotraId = ((BaseUserData)contactData.data()).getItemID();
            }
        }

        if(TextUtils.isEmpty(valvotraId)) {
            Log.v(TAG, "[onCreateView] Valvotra ID is empty!");
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();

            // dismiss after a short delay
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 1000);

            return view;
        }

        // Name order comes from the shared "last name first" preference, which is false when
        // unset. The same pretty name is used both as the displayed name and inside the header
        // text.
        final boolean lastNameFirst = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(getContext().getString(R.string.last_name_first), false);
        final String prettyName = PrettyNameUtil.getPrettyName(contactData.getName(), contactData.getNameModel(), lastNameFirst);
        setName(prettyName);
        setHeaderText(prettyName);

        setAvatar(contactData);

        loadPermissions();
        return view;
    }

    private void loadPermissions() {
        final UserAuthData userData = Valvotra.get().userAuthentication().userData();
        final long userId = userData.getUserID();
        final String authToken = userData.getAuthToken();

        // When offline, nothing is requested. Instead, a no-connectivity alert is shown 100 ms
        // later, and any key press on it dismisses this dialog too. The handler uses the calling
        // thread's looper.
        if(!ConnectivityUtil.hasNetworkAccess(getActivity())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog alertDialog = ConnectivityUtil.getNoConnectivityDialog(getActivity());
                    alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            ContactPermissionDialogFragment.this.dismiss();
                            return false;
                        }
                    });
                    alertDialog.show();
                }
            }, 100);
            return;
        }

        // The spinner stays visible and the positive button stays disabled until `onDataLoaded`
        // re-enables them, so no save can start before the current permission is known.
        progress.setVisibility(View.VISIBLE);
        buttonPositive.setEnabled(false);

        if(TextUtils.isEmpty(valvotraId)) {
            if (contactData.data() instanceof BaseUserData) {
                valvotraId = ((BaseUserData)contactData.data()).getItemID();
            }
        }

        // valvotraId must parse as a decimal long here. The reply arrives in onDataLoaded or
        // onDetailDataLoadError.
        Valvotra.api().getCurrentPermissions(userId, authToken, Long.valueOf(valvotraId), this);
    }


    @Override
    protected void setHeaderText(String name) {
        // Wraps the name in the contact header string before the base class shows it.
        super.setHeaderText(getString(R.string.permission_update_contact, name));
    }

    @Override
    public void onDataLoaded(final ApiModel data) {
        // A reply can come after the fragment has been detached. With no context, the views are
        // left alone.
        if(getContext() == null) {
            return;
        }

        // Posting to the main looper keeps all view and selection changes on the UI thread,
        // whichever thread delivers the callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final PermissionData permissionData = (PermissionData)data;
                if(permissionData != null) {
                    // Three presets exist. A connection request selects the server value and
                    // records deny as current. A non-request that has notification text maps the
                    // server value to allow or option 3 and keeps it as current. Otherwise, the
                    // server value is both selected and current.
                    if(connectionType == ConnectionType.REQUEST || !TextUtils.isEmpty(getNotificationText())) {
                        final int currentPermission = permissionData.getPermission();
                        if(connectionType == ConnectionType.REQUEST) {
                            setSelectedPermission(currentPermission);
                            // Recording deny as current means a request whose server value is 0
                            // counts as unchanged. For example, if the server returns 0, then
                            // selected 0 equals current 0, and `setPermissionClicked` shows
                            // "nothing changed" and closes.
                            setCurrentPermission(MATCH_REQUEST_DENY);
                        } else {
                            // no existing permission selects allow, otherwise option 3 is selected
                            if(currentPermission == MATCH_REQUEST_DENY) {
                                setSelectedPermission(MATCH_REQUEST_ALLOW);
                            } else {
                                setSelectedPermission(3);
                            }
                            setCurrentPermission(currentPermission);
                        }
                    } else {
                        final int currentPermission = permissionData.getPermission();
                        // if there is already a matchup, select permission for that. otherwise select default (allow)
                        if(currentPermission != 0) {
                            setSelectedPermission(currentPermission);
                        } else {
                            setSelectedPermission(MATCH_REQUEST_ALLOW);
                        }
                        setCurrentPermission(currentPermission);
                    }
                } else {
                    Log.v(TAG, "[onDataLoaded] Permission data was null!");
                    // if we couldn't load permission data, set current permission to none and select allow by default
                    setCurrentPermission(0);
                    setSelectedPermission(MATCH_REQUEST_ALLOW);
                }

                progress.setVisibility(View.GONE);
                buttonPositive.setEnabled(true);
            }
        });
    }

    @Override
    public void onDetailDataLoadError(int responseStatusCode, String url, Throwable throwable) {
        Log.v(TAG, "[onDetailDataLoadError] " + responseStatusCode + ": " + url);

        if(getContext() == null) {
            return;
        }

        // A failed load is reported with the same still-syncing toast as a failed save, and the
        // dialog closes without a retry.
        showContactStillSyncingToast();
        dismiss();
    }

    @Override
    public void onDeniedClicked() {
        // The connectivity check shows its own dialog when offline, so this method just stops.
        if(!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getActivity())) {
            return;
        }

        updatePermissionProgressDialog.show();

        final UserAuthData userData = Valvotra.get().userAuthentication().userData();
        final long userId = userData.getUserID();
        final String authToken = userData.getAuthToken();
        if(TextUtils.isEmpty(valvotraId)) {
            if (contactData.data() instanceof BaseUserData) {
                valvotraId = ((BaseUserData)contactData.data()).getItemID();
            }
        }
        final long itemId = Long.valueOf(valvotraId);
        // Deny is sent as 0 for both the match value and the permission, and it does not compare
        // against the current permission first.
        Valvotra.api().setPermission(userId, authToken, itemId, 0, 0, this);
    }

    @Override
    public void onAcceptClicked() {
        setPermissionClicked();
    }

    @Override
    public void onUpdateClicked() {
        setPermissionClicked();
    }

    private void setPermissionClicked() {
        // Comparison is against the value recorded in `onDataLoaded`, so what counts as "changed"
        // depends on which preset branch ran.
        final int selectedOption = getSelectedPermission();
        if(selectedOption == getCurrentPermission()) {
            Toast.makeText(getContext(), R.string.permission_nothing_changed, Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }

        if(!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getActivity())) {
            return;
        }

        updatePermissionProgressDialog.show();

        final UserAuthData userData = Valvotra.get().userAuthentication().userData();
        final long userId = userData.getUserID();
        final String authToken = userData.getAuthToken();

        if(TextUtils.isEmpty(valvotraId)) {
            if (contactData.data() instanceof BaseUserData) {
                valvotraId = ((BaseUserData)contactData.data()).getItemID();
            }
        }

        final long itemId = Long.valueOf(valvotraId);

        // For a request, the match value collapses the selection to deny or allow, while the exact
        // option is passed separately. For example, selecting 2 sends a match of 1 and a
        // permission of 2, and selecting 0 sends 0 and 0.
        if(connectionType == ConnectionType.REQUEST) {
            Valvotra.api().setPermission(userId, authToken, itemId, selectedOption == MATCH_REQUEST_DENY ? MATCH_REQUEST_DENY : MATCH_REQUEST_ALLOW, selectedOption, this);
        } else {
            // for existing connections the request is always sent as allow, whatever option is selected
            Valvotra.api().setPermission(userId, authToken, itemId, MATCH_REQUEST_ALLOW, selectedOption, this);
        }
    }


    // --------------------------------------------------------------------------------------------
    // ========= OnInteractionListener

    @Override
    public void onSuccess(ApiResponse apiResponse) {
        if(getContext() == null) {
            return;
        }

        // The progress dialog is closed before anything else so it cannot outlive this fragment.
        updatePermissionProgressDialog.hide();
        updatePermissionProgressDialog.dismiss();

        // The update list is looked up by its fragment tag and reloaded only when it is present,
        // so the saved permission is shown there. Without it, only this dialog closes.
        if(getActivity().getSupportFragmentManager().findFragmentByTag("UpdateFragment") != null) {
            ((UpdateFragment)getActivity().getSupportFragmentManager().findFragmentByTag("UpdateFragment")).forceNotificationListReload();
        }

        dismiss();
    }

    @Override
    public void onFailure(int code, String errorMessage, Throwable t) {
        Log.v(TAG, "[onFailure] " + code + ": " + errorMessage);

        if(getContext() == null) {
            return;
        }

        updatePermissionProgressDialog.hide();
        updatePermissionProgressDialog.dismiss();

        // Any save failure, whatever its code, is shown as the contact still syncing. The progress
        // dialog is closed first.
        showContactStillSyncingToast();
        dismiss();
    }
}
