package me.valvotra.swyncme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvitra.contacts.models.ContactModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.activites.CompanyPermissionActivity;
import me.valvotra.swyncme.adapters.NotificationAdapter;
import me.valvotra.swyncme.fragments.dialogs.UpdateLocalUserDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.ValvotraInfoNotificationDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.permissions.BasePermissionDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.permissions.ContactPermissionDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.permissions.GroupPermissionDialogFragment;
import me.valvotra.swyncme.helpers.ContactConverter;
import me.valvotra.swyncme.interfaces.OnInteractionListener;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.CompanyContactData;
import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.NotificationData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.network.models.api.ApiResponse;
import me.valvotra.swyncme.network.models.datahandler.DataHandlerCallback;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;
import me.valvotra.swyncme.network.models.datahandler.NotificationDataHandler;
import me.valvotra.swyncme.utils.ConnectivityUtil;
import me.valvotra.swyncme.utils.SyncConstants;
import me.valvotra.swyncme.widgets.PinnedHeaderItemDecoration;

/**
 * Updates tab (HomeActivity tab 2, tag "UpdateFragment"): the user's notifications, pending
 * requests pinned on top. It shows the cached list at once and reloads from the server on every
 * resume, on pull and when HomeActivity or a request dialog calls forceNotificationListReload. A
 * tap opens the dialog or screen of the notification's type; decline answers a request at once.
 */
public final class UpdateFragment extends Fragment implements DataHandlerCallback<NotificationData>,
        NotificationAdapter.UpdateInteractionListener, UpdateLocalUserDialogFragment.UpdateLocalUserListener {

    private static final String TAG = "UpdateFragment";

    @BindView(R.id.recyclerViewUpdates)
    RecyclerView recyclerView;
    @BindView(R.id.emptyNotifications)
    LinearLayout emptyNotifications;
    @BindView(R.id.progress)
    View progress;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    private NotificationAdapter adapter;
    private NotificationDataHandler notificationDataHandler;

    public UpdateFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance; this fragment receives all its callbacks.
        notificationDataHandler = new NotificationDataHandler(getContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_updates, container, false);
        ButterKnife.bind(this, view);

        adapter = new NotificationAdapter(getContext(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Keeps the section header ("requests", "updates") of the top rows visible while
        // scrolling.
        recyclerView.addItemDecoration(new PinnedHeaderItemDecoration());

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.synca_ci));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without network no callback will come, so the spinner is stopped here.
                if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getContext())) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                notificationDataHandler.notificationsFromServer();
            }
        });

        progress.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * The cache answers synchronously, so it is read once the view is in place.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        notificationDataHandler.notifications();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "[onResume]");
        forceNotificationListReload();
    }

    /**
     * Loads the notifications from the server again. Called by HomeActivity after the unread count
     * changed and by the permission dialogs after a request was answered; without network or
     * before the fragment is attached it does nothing.
     */
    public void forceNotificationListReload() {
        Log.v(TAG, "[forceNotificationListReload]");
        if (notificationDataHandler == null || getContext() == null) {
            return;
        }
        if (!ConnectivityUtil.hasNetworkAccess(getContext())) {
            showEmptyIfNothingShown();
            return;
        }
        notificationDataHandler.notificationsFromServer();
    }

    /**
     * A copy goes to the adapter, because NotificationAdapter.set removes the pending requests from
     * the list it is given.
     */
    private void showNotifications(List<NotificationData> notifications) {
        progress.setVisibility(View.GONE);
        if (notifications == null || notifications.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyNotifications.setVisibility(View.VISIBLE);
            return;
        }
        adapter.set(new ArrayList<>(notifications));
        recyclerView.setVisibility(View.VISIBLE);
        emptyNotifications.setVisibility(View.GONE);
    }

    private void showEmptyIfNothingShown() {
        if (recyclerView == null) {
            return;
        }
        progress.setVisibility(View.GONE);
        if (adapter == null || adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyNotifications.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callbacks can arrive after the tab was left; then there is nothing to show.
     */
    private boolean hasView() {
        return isAdded() && getView() != null && recyclerView != null;
    }

    @Override
    public void onDataListHandlerComplete(List<NotificationData> resultList, HandlerResponseCode responseCode) {
        Log.v(TAG, "[onDataListHandlerComplete] " + responseCode + ", " + (resultList == null ? 0 : resultList.size()));
        if (!hasView()) {
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
        switch (responseCode) {
            case NOTIFICATIONS:
                // An empty cache waits for the server's answer, unless no request can be made.
                if ((resultList != null && !resultList.isEmpty()) || !ConnectivityUtil.hasNetworkAccess(getContext())) {
                    showNotifications(resultList);
                }
                break;
            case NOTIFICATIONS_FROM_SERVER:
                showNotifications(resultList);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataHandlerComplete(NotificationData result, HandlerResponseCode responseCode) {
        Log.v(TAG, "[onDataHandlerComplete] " + responseCode);
    }

    @Override
    public void onDataStatusHandlerComplete(boolean status, HandlerResponseCode responseCode) {
        Log.v(TAG, "[onDataStatusHandlerComplete] " + responseCode + ", " + status);
    }

    @Override
    public void onDataHandlerError(HandlerResponseCode responseCode) {
        Log.w(TAG, "[onDataHandlerError] " + responseCode);
        if (!hasView()) {
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
        // Rejected credentials (NOTIFICATION_INVALID_CREDENTIALS) are left to HomeActivity, whose
        // unread-count request on every resume gets the same answer and logs out; a second logout
        // from here would run alongside it.

        // No cache file yet: the progress stays until the server answers, if it can be asked.
        if (responseCode == HandlerResponseCode.NOTIFICATIONS && ConnectivityUtil.hasNetworkAccess(getContext())) {
            return;
        }
        showEmptyIfNothingShown();
    }

    // --------------------------------------------------------------------------------------------
    // ========= NotificationAdapter.UpdateInteractionListener

    /**
     * Opens what the notification's type asks for. A pending request opens its dialog as a
     * request; an answered one opens the same dialog to change what is shared.
     */
    @Override
    public void onUpdateClicked(NotificationData notification) {
        Log.v(TAG, "[onUpdateClicked] " + notification);
        if (notification == null || notification.isTitleItem || getActivity() == null) {
            return;
        }
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        final BasePermissionDialogFragment.ConnectionType connectionType = notification.isUnreadRequest()
                ? BasePermissionDialogFragment.ConnectionType.REQUEST
                : BasePermissionDialogFragment.ConnectionType.UPDATE;

        switch (notification.getNotType()) {
            case NotificationData.NOTIFICATION_TYPE_FREE_TEXT:
                ValvotraInfoNotificationDialogFragment.newInstance(notification.getText(), notification.getLink())
                        .show(fragmentManager, ValvotraInfoNotificationDialogFragment.DIALOG_TAG);
                break;

            case NotificationData.NOTIFICATION_TYPE_USER_INFO_UPDATE: {
                final ContactModel contact = toContactModel(notification.getUserData());
                if (contact == null) {
                    showError();
                    return;
                }
                UpdateLocalUserDialogFragment.newInstance(contact, this)
                        .show(fragmentManager, UpdateLocalUserDialogFragment.DIALOG_TAG);
                break;
            }

            case NotificationData.NOTIFICATION_MATCH_REQUEST:
            case NotificationData.NOTIFICATION_PERMISSION_REQUEST: {
                final ContactModel contact = toContactModel(notification.getUserData());
                if (contact == null) {
                    showError();
                    return;
                }
                final ContactPermissionDialogFragment dialogFragment =
                        ContactPermissionDialogFragment.newInstance(connectionType, contact);
                dialogFragment.setNotificationText(notification.getText());
                showPermissionDialog(dialogFragment, ContactPermissionDialogFragment.DIALOG_TAG);
                break;
            }

            case NotificationData.NOTIFICATION_GROUP_INVITE: {
                if (notification.getGroup() == null) {
                    showError();
                    return;
                }
                final GroupPermissionDialogFragment dialogFragment =
                        GroupPermissionDialogFragment.newInstance(connectionType, notification.getGroup());
                dialogFragment.setNotificationText(notification.getText());
                showPermissionDialog(dialogFragment, GroupPermissionDialogFragment.DIALOG_TAG);
                break;
            }

            case NotificationData.NOTIFICATION_COMPANY_INVITE:
                if (notification.getCompany() == null) {
                    showError();
                    return;
                }
                startActivity(CompanyPermissionActivity.openCompanyPermissionActivity(getContext(),
                        notification.getCompany(), notification.isUnreadRequest()));
                break;

            case NotificationData.NOTIFICATION_COMPANY_GROUP:
                if (notification.getCompany() == null || notification.getGroup() == null) {
                    showError();
                    return;
                }
                startActivity(CompanyPermissionActivity.openCompanyGroupPermissionActivity(getContext(),
                        notification.getCompany(), notification.getGroup(), notification.isUnreadRequest()));
                break;

            default:
                // New contact available, group joined: nothing to answer.
                Log.v(TAG, "[onUpdateClicked] nothing to open for type " + notification.getNotType());
                break;
        }
    }

    /**
     * Declines a pending request with the same calls the request dialogs and screens send for
     * "deny", then reloads the list.
     */
    @Override
    public void onDeclineRequestClicked(NotificationData notification) {
        Log.v(TAG, "[onDeclineRequestClicked] " + notification);
        if (notification == null || notification.isTitleItem || getActivity() == null) {
            return;
        }
        if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getActivity())) {
            return;
        }
        final UserAuthData userAuthData = Valvotra.get().userAuthentication().userData();
        if (userAuthData == null) {
            return;
        }
        final long userId = userAuthData.getUserID();
        final String token = userAuthData.getAuthToken();
        final DeclineListener declineListener = new DeclineListener();

        switch (notification.getNotType()) {
            case NotificationData.NOTIFICATION_MATCH_REQUEST:
            case NotificationData.NOTIFICATION_PERMISSION_REQUEST: {
                final BaseUserData userData = notification.getUserData();
                if (userData == null || TextUtils.isEmpty(userData.getItemID())) {
                    showError();
                    return;
                }
                // allow 0, permission 0, as ContactPermissionDialogFragment denies
                Valvotra.api().setPermission(userId, token, Long.valueOf(userData.getItemID()), 0, 0, declineListener);
                break;
            }

            case NotificationData.NOTIFICATION_GROUP_INVITE: {
                final GroupData group = notification.getGroup();
                if (group == null) {
                    showError();
                    return;
                }
                // permission 0 declines the invitation, as GroupPermissionDialogFragment denies
                Valvotra.api().changeGroupPermission(userId, token, group.getId(), 0, declineListener);
                break;
            }

            case NotificationData.NOTIFICATION_COMPANY_INVITE: {
                final CompanyUserData company = notification.getCompany();
                if (company == null) {
                    showError();
                    return;
                }
                // an empty CompanyContactData with allow false, as CompanyPermissionFragment denies
                Valvotra.api().allowCompanyConnection(userId, token, company.getItemID(), new CompanyContactData(), false, declineListener);
                break;
            }

            case NotificationData.NOTIFICATION_COMPANY_GROUP: {
                final CompanyUserData company = notification.getCompany();
                final GroupData group = notification.getGroup();
                if (company == null || group == null) {
                    showError();
                    return;
                }
                // Same argument order as GroupDataHandler.addCompany, which
                // CompanyGroupPermissionFragment's cancel uses.
                Valvotra.api().addCompanyToGroup(userId, token, company.getItemID(), group.getItemID(), false, declineListener);
                break;
            }

            default:
                Log.v(TAG, "[onDeclineRequestClicked] nothing to decline for type " + notification.getNotType());
                break;
        }
    }

    // --------------------------------------------------------------------------------------------
    // ========= UpdateLocalUserDialogFragment.UpdateLocalUserListener

    /**
     * The update sync fetches the changed users and writes their new data into the device
     * contacts.
     */
    @Override
    public void onUpdateLocalUserClicked(ContactModel contactModel) {
        Log.v(TAG, "[onUpdateLocalUserClicked] " + contactModel);
        Valvotra.get().startSync(SyncConstants.UPDATE_SYNC);
    }

    // --------------------------------------------------------------------------------------------

    /**
     * Large layouts get a floating dialog; otherwise it covers the content and Back removes it, as
     * ContactDetailBottomSheetFragment opens the permission dialog.
     */
    private void showPermissionDialog(BasePermissionDialogFragment dialogFragment, String tag) {
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (getResources().getBoolean(R.bool.large_layout)) {
            dialogFragment.show(fragmentManager, tag);
        } else {
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(android.R.id.content, dialogFragment, tag)
                    .addToBackStack("permissionTransaction")
                    .commit();
        }
    }

    /**
     * The sender as a contact, converted the way group members are; the permission dialog takes
     * the Valvotra id from the BaseUserData it carries.
     */
    private ContactModel toContactModel(BaseUserData userData) {
        if (userData == null) {
            return null;
        }
        final List<ContactModel> contacts = ContactConverter.ConvertApiModelListToContactModelList(
                Collections.<ApiModel>singletonList(userData), getContext());
        return contacts.isEmpty() ? null : contacts.get(0);
    }

    private void showError() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Answer of a decline: success reloads the list, failure shows the generic error.
     */
    private final class DeclineListener implements OnInteractionListener, OnLoadDetailListener {

        @Override
        public void onSuccess(ApiResponse response) {
            forceNotificationListReload();
        }

        @Override
        public void onFailure(int errorCode, String errorMessage, Throwable throwable) {
            Log.w(TAG, "[DeclineListener.onFailure] " + errorCode + ", " + errorMessage);
            showError();
        }

        @Override
        public void onDataLoaded(ApiModel data) {
            forceNotificationListReload();
        }

        @Override
        public void onDetailDataLoadError(int errorCode, String errorMessage, Throwable throwable) {
            Log.w(TAG, "[DeclineListener.onDetailDataLoadError] " + errorCode + ", " + errorMessage);
            showError();
        }
    }
}
