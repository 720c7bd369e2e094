/*
 * Shows the permission dialog for a group. Unlike the contact variant, it reads the current
 * permission from the `GroupData` it was given and does not fetch it. The fragment creates a
 * `GroupDataHandler` in `onCreate` with itself as callback. `onCreateView` fills in the header,
 * and `onViewCreated` schedules `loadPermissions` to preset the selection. Saves go through
 * `changeGroupPermission`, which must follow `onCreate`. Its completion or error callbacks close
 * the progress dialog and this dialog, and denying always asks for confirmation first.
 */
package me.valvotra.swyncme.fragments.dialogs.permissions;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melvitra.contacts.models.Contact;

import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.fragments.UpdateFragment;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.datahandler.DataHandlerCallback;
import me.valvotra.swyncme.network.models.datahandler.GroupDataHandler;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;
import me.valvotra.swyncme.utils.ConnectivityUtil;

public class GroupPermissionDialogFragment extends BasePermissionDialogFragment
        implements BasePermissionDialogFragment.PermissionDialogInteractionListener, DataHandlerCallback<GroupData> {
    public static final String DIALOG_TAG = "GroupPermissionDialog";

    private static final String TAG = "GroupPermissionDialog";

    /**
     * Same codes as the base selection: 0 means deny, which leaves the group after confirmation,
     * and 1 means allow, the default when no permission is set.
     */
    private static final int MATCH_REQUEST_DENY         = 0;
    private static final int MATCH_REQUEST_ALLOW        = 1;

    private GroupData groupData;
    /**
     * Created in `onCreate` and used by every save. Its results come back through the
     * `DataHandlerCallback` methods below.
     */
    private GroupDataHandler groupDataHandler;


    public static GroupPermissionDialogFragment newInstance(ConnectionType connectionType, GroupData group) {
        final GroupPermissionDialogFragment fragment = new GroupPermissionDialogFragment();
        // Registers this fragment as the base class's button listener, with the group contact
        // type.
        fragment.newInstance(Contact.Type.GROUP, connectionType, fragment);

        fragment.groupData = group;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler keeps this fragment as its callback, so results reach the `onData...`
        // methods even after the user has moved on. Those methods check for a context before
        // touching views.
        groupDataHandler = new GroupDataHandler(getContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // A missing group dismisses at once, but `onViewCreated` still schedules
        // `loadPermissions`, whose null branch then applies the defaults.
        if(groupData == null) {
            Log.v(TAG, "[onCreateView] Group is empty!");
            dismiss();
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            return view;
        }


        // The spinner shows until `loadPermissions` runs on the next loop pass and hides it.
        progress.setVisibility(View.VISIBLE);

        setHeaderText();
        setName(groupData.getName());

        setAvatar(groupData);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // load permissions on the next pass of the main loop
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadPermissions();
            }
        });
    }

    private void loadPermissions() {
        if(groupData != null) {
            // Example: a group permission of 2 selects 2 and records 2, so saving without a change
            // gives "nothing changed". A permission of 0 selects allow (1) but records 0, so
            // saving sends allow.
            final int currentPermission = groupData.permission();
            // if the current permission is 0 (NULL), set default to: allow.
            if(currentPermission != 0) {
                setSelectedPermission(groupData.permission());
            } else {
                setSelectedPermission(MATCH_REQUEST_ALLOW);
            }
            setCurrentPermission(groupData.permission());
        } else {
            Log.v(TAG, "[onDataLoaded] Permission data was null!");
            // if we couldn't load permission data, set current permission to none and select allow by default
            setCurrentPermission(0);
            setSelectedPermission(MATCH_REQUEST_ALLOW);
        }

        progress.setVisibility(View.GONE);
        buttonPositive.setEnabled(true);
    }

    private void setHeaderText() {
        // Puts the group name into the group header string before passing it to the base header.
        setHeaderText(getString(R.string.update_group_permission, groupData.getName()));
    }


    @Override
    public void onDeniedClicked() {
        // Denying leaves the group, so it only goes ahead after "yes". "No" does nothing, and the
        // permission dialog stays open.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.confirm_leave))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        updatePermissionProgressDialog.show();
                        groupDataHandler.changeGroupPermission(groupData.getId(), MATCH_REQUEST_DENY);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { }
                });
        builder.create();
        builder.show();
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
        // Declared final so the confirmation's click listener can capture it.
        final int selectedOption = getSelectedPermission();
        if(selectedOption == getCurrentPermission()) {
            Toast.makeText(getContext(), R.string.permission_nothing_changed, Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }

        if(!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getActivity())) {
            return;
        }

        // Only deny needs confirmation. Every other option is sent straight away with the progress
        // dialog shown.
        if(selectedOption == MATCH_REQUEST_DENY) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.confirm_leave))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        updatePermissionProgressDialog.show();
                        groupDataHandler.changeGroupPermission(groupData.getId(), selectedOption);
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.create();
            builder.show();
        } else {
            updatePermissionProgressDialog.show();
            groupDataHandler.changeGroupPermission(groupData.getId(), selectedOption);
        }
    }


    // --------------------------------------------------------------------------------------------

    @Override
    public void onDataListHandlerComplete(List<GroupData> dataList, HandlerResponseCode responseCode) {
        // List results are only logged; a single permission change does not use them.
        Log.v(TAG, "[onDataListHandlerComplete] " + responseCode);
    }

    @Override
    public void onDataHandlerComplete(GroupData data, HandlerResponseCode responseCode) {
        Log.v(TAG, "[onDataHandlerComplete] " + responseCode);

        if(getContext() == null) {
            return;
        }

        updatePermissionProgressDialog.hide();
        updatePermissionProgressDialog.dismiss();

        // The update list is looked up by its fragment tag and reloaded only when present, so the
        // changed group permission appears there.
        if(getActivity().getSupportFragmentManager().findFragmentByTag("UpdateFragment") != null) {
            ((UpdateFragment)getActivity().getSupportFragmentManager().findFragmentByTag("UpdateFragment")).forceNotificationListReload();
        }

        dismiss();
    }

    @Override
    public void onDataStatusHandlerComplete(boolean success, HandlerResponseCode responseCode) {
        Log.v(TAG, "[onDataStatusHandlerComplete] " + responseCode + ", success: " + success);

        if(getContext() == null) {
            return;
        }

        updatePermissionProgressDialog.hide();
        updatePermissionProgressDialog.dismiss();

        if(getActivity().getSupportFragmentManager().findFragmentByTag("UpdateFragment") != null) {
            ((UpdateFragment)getActivity().getSupportFragmentManager().findFragmentByTag("UpdateFragment")).forceNotificationListReload();
        }

        dismiss();
    }

    @Override
    public void onDataHandlerError(HandlerResponseCode responseCode) {
        Log.v(TAG, "[onDataHandlerError] " + responseCode);

        if(getContext() == null) {
            return;
        }

        updatePermissionProgressDialog.hide();
        updatePermissionProgressDialog.dismiss();

        // Errors reuse the still-syncing toast, and the dialog closes with no retry.
        showContactStillSyncingToast();
        dismiss();
    }
}
