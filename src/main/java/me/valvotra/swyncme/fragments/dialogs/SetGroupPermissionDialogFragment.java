/*
 * Shows a dialog where the user picks whether a group gets private sharing, business sharing, both
 * or none, and sends that choice for the group. onCreateView binds the views and calls groups() on
 * a GroupDataHandler. The handler answers through onDataListHandlerComplete with GROUPS, which
 * finds the group by groupId, fills the text and header, and then calls loadGroupPermission to set
 * the switches from the stored code. The commit button turns the two switches into a code from 0
 * to 3 and calls changeGroupPermission. The CHANGE_PERMISSION callback, on success or on error,
 * closes the progress dialog and the fragment.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.datahandler.DataHandlerCallback;
import me.valvotra.swyncme.network.models.datahandler.GroupDataHandler;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;
import me.valvotra.swyncme.utils.ConnectivityUtil;

public class SetGroupPermissionDialogFragment extends ValvotraDialogFragment implements DataHandlerCallback<GroupData>, CompoundButton.OnCheckedChangeListener {

    /**
     * Used only for the error log in onDataHandlerError.
     */
    private static final String TAG = "SetPermissionDialog";

    /**
     * ButterKnife.bind in onCreateView sets these views, so they are null before that call; the
     * data request starts only after binding.
     */
    @BindView(R.id.text) TextView textView;
    @BindView(R.id.progressBar) View progress;
    @BindView(R.id.permission_set) Button commit;
    @BindView(R.id.switchPrivate) Switch switchPrivate;
    @BindView(R.id.switchBusiness) Switch switchBusiness;
    @BindView(R.id.icon_group) AppCompatImageView iconImageView;
    @BindView(R.id.group_title) TextView headerTitle;
    @BindView(R.id.layout_group_size) LinearLayout groupSizeContainer;
    @BindView(R.id.group_size) TextView groupSize;

    /**
     * groupId, groupName, iconUrl and newGroup are set only in newInstance and are not put in the
     * arguments bundle. An instance made any other way has a null groupId and dismisses itself in
     * onCreateView.
     */
    private String groupId;
    private String groupName;
    private String iconUrl;
    /**
     * Holds the entry from the GROUPS response whose item ID equals groupId. It stays null if no
     * entry matches, and then loadGroupPermission leaves both switches unchecked.
     */
    private GroupData groupData = null;
    /**
     * Not cancelable, so it blocks input while changeGroupPermission runs, until a
     * CHANGE_PERMISSION callback closes it.
     */
    private ProgressDialog progressDialog;
    /**
     * Created with this fragment as its callback. That single object serves both the groups() load
     * and the permission change.
     */
    private GroupDataHandler groupDataHandler;
    /**
     * Chooses the text resource: set_group_permission when true, update_group_permission when
     * false.
     */
    private boolean newGroup;

    /**
     * -1 means no group was matched. The member count row is shown only when this is above 0.
     */
    private int memberCount = -1;

    public static SetGroupPermissionDialogFragment newInstance(String groupId, String groupName,
                                                               String iconUrl, boolean newGroup) {

        SetGroupPermissionDialogFragment f = new SetGroupPermissionDialogFragment();

        f.groupId = groupId;
        f.groupName = groupName;
        f.iconUrl = iconUrl;
        f.newGroup = newGroup;

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_group_permission, container, false);

        ButterKnife.bind(this, view);

        progressDialog = new ProgressDialog(view.getContext());
        progressDialog.setMessage(getString(R.string.permissions_set));
        progressDialog.setCancelable(false);

        // Without a group ID the fragment closes at once: no request is started and no switch
        // listeners are registered.
        if(groupId == null) {
            this.dismiss();
            return view;
        }

        groupDataHandler = new GroupDataHandler(getContext(), this);
        // The result comes back later through onDataListHandlerComplete with the GROUPS code; the
        // switches keep their layout state until then.
        groupDataHandler.groups();

        // Both switches share onCheckedChanged, which keeps commit enabled only while at least one
        // switch is on.
        switchBusiness.setOnCheckedChangeListener(this);
        switchPrivate.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onDataListHandlerComplete(List<GroupData> groupData, HandlerResponseCode responseCode) {
        switch (responseCode) {
            case GROUPS:
                if(groupData != null && groupData.size() != 0) {
                    // The loop does not break, so if several entries share groupId, the last one
                    // wins. Its title and icon replace the values passed to newInstance.
                    for (GroupData group : groupData)
                        if(group.getItemID().equals(groupId)) {
                            this.groupData = group;
                            this.groupName = this.groupData.getTitle();
                            this.iconUrl = this.groupData.getIconurl();
                            memberCount = this.groupData.getMemberDataList().size();
                        }
                }

                // groupName is passed as the format argument, so the colored span below can find
                // it in the result.
                String txtString = String.format(getResources().getString(newGroup ? R.string.set_group_permission : R.string.update_group_permission), groupName);

                Spannable spannable = new SpannableString(txtString);
                // indexOf finds the first occurrence of the name. For example, text "Share with
                // Team" with groupName "Team" gives index 11, and the span colors characters 11 to
                // 15 in synca_ci.
                int index = txtString.indexOf(groupName);

                spannable.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(this.getContext(), R.color.synca_ci)),
                        index, index + groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                textView.setText(spannable);

                // The header (icon, title and member count) appears only when an icon URL is
                // known. Otherwise all three views are hidden.
                if(!TextUtils.isEmpty(iconUrl)) {
                    Picasso.get()
                            .load(iconUrl)
                            .fit()
                            .centerCrop()
                            .into(iconImageView);

                        headerTitle.setText(groupName);

                    // With memberCount at 0 or -1 the size row keeps the visibility it has in the
                    // layout.
                    if(memberCount > 0) {
                        groupSizeContainer.setVisibility(View.VISIBLE);
                        groupSize.setText(String.format(this.getString(R.string.group_adapter_members), memberCount));
                    }
                }
                else {
                    iconImageView.setVisibility(View.GONE);
                    headerTitle.setVisibility(View.GONE);
                    groupSizeContainer.setVisibility(View.GONE);
                }
                // Runs after groupData is set, so the switches reflect the matched group.
                loadGroupPermission();
                break;
            default :
                break;
        }
    }

    /**
     * Only a CHANGE_PERMISSION result with non-null data closes the dialogs. A null result leaves
     * the progress dialog showing.
     */
    @Override
    public void onDataHandlerComplete(GroupData groupData, HandlerResponseCode responseCode) {
        switch (responseCode) {
            case CHANGE_PERMISSION:
                if(groupData != null){
                    hideProgressDialog();
                    dismiss();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Only CHANGE_PERMISSION errors are handled: the error is logged, both dialogs close and a
     * contact_syncing toast is shown. Other codes are ignored.
     */
    @Override
    public void onDataHandlerError(HandlerResponseCode responseCode) {
        switch (responseCode) {
            case CHANGE_PERMISSION:
                Log.e(TAG, "[onFailure]");
                hideProgressDialog();
                dismiss();
                showContactStillSyncingToast();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDataStatusHandlerComplete(boolean successful, HandlerResponseCode responseCode) {

    }

    private void showContactStillSyncingToast() {
        Toast.makeText(getContext(), getString(R.string.contact_syncing), Toast.LENGTH_SHORT).show();
    }

    /**
     * Every step runs in this one call, so the progress and disabled state is set and cleared
     * before the method returns.
     */
    private void loadGroupPermission() {
        progress.setVisibility(View.VISIBLE);
        commit.setEnabled(false);
        switchPrivate.setEnabled(false);
        switchBusiness.setEnabled(false);

        // 1 = private, 2 = business, 3 = both
        if(groupData != null)
            switch (groupData.permission()){
                // setChecked(true) fires onCheckedChanged, which enables commit. The switches are
                // only ever turned on here. A code of 0 or one outside 1 to 3 leaves them as they
                // are.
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
            }

        progress.setVisibility(View.GONE);
        // Commit is enabled here whatever the switches show. Only the next toggle makes
        // onCheckedChanged recompute it.
        commit.setEnabled(true);
        switchPrivate.setEnabled(true);
        switchBusiness.setEnabled(true);
    }

    @OnClick(R.id.permission_set)
    protected void onSetPermissionClicked() {
        // When offline, the check shows its own dialog and nothing is sent.
        if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getActivity()))
            return;

        boolean isPrivate = switchPrivate.isChecked();
        boolean isBusiness = switchBusiness.isChecked();

        int permission = 0;

        // Maps the switches to a code: both on gives 3, private only gives 1, business only gives
        // 2, neither gives 0. For example, private on and business off sends 1.
        if(isPrivate && isBusiness)
            permission = 3;
        else if(isPrivate)
            permission = 1;
        else if(isBusiness)
            permission = 2;
        else
            permission = 0;

        // Code 0 removes all sharing, so the confirm_leave question is asked first. "Yes" sends 0
        // with the progress dialog. "No" closes only the alert and leaves this fragment open.
        if (permission == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.confirm_leave))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showProgressDialog();
                            groupDataHandler.changeGroupPermission(groupId, 0);
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });

            builder.create();

            builder.show();
            return;
        }

        // The progress dialog is shown before the request so it is already up when the
        // CHANGE_PERMISSION callback hides it.
        showProgressDialog();
        groupDataHandler.changeGroupPermission(groupId, permission);
    }


    private void showProgressDialog() {
        progressDialog.show();
    }

    /**
     * Calls both hide and dismiss. The dialog is not checked for being shown first.
     */
    private void hideProgressDialog() {
        progressDialog.hide();
        progressDialog.dismiss();
    }

    /**
     * Recomputed on each toggle of either switch. For example, turning off the last active switch
     * disables commit.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        commit.setEnabled(switchBusiness.isChecked() || switchPrivate.isChecked());
    }
}
