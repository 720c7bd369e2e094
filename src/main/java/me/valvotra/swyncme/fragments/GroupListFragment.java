/*
 * Shows the signed-in user's groups in a list and keeps it in step with a GroupDataHandler that
 * reports back through this fragment's DataHandlerCallback methods. onResume and pull-to-refresh
 * start loads and turn the refresh spinner on. Every handler callback turns the spinner off again.
 * A GROUPS result fills the adapter or shows the empty view. A FULL_SYNC result asks for the
 * groups again, so a refresh ends in a list reload. Tapping a group opens its detail screen for a
 * result, and the floating button or the menu item opens group creation once a network check
 * passes.
 */
package me.valvotra.swyncme.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.clans.fab.FloatingActionButton;

import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.activites.CreateGroupActivity;
import me.valvotra.swyncme.activites.GroupDetailActivity;
import me.valvotra.swyncme.adapters.GroupsAdapter;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.datahandler.DataHandlerCallback;
import me.valvotra.swyncme.network.models.datahandler.GroupDataHandler;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;
import me.valvotra.swyncme.utils.ConnectivityUtil;

public final class GroupListFragment extends Fragment implements DataHandlerCallback<GroupData>, GroupsAdapter.GroupInteractionListener {

    /**
     * Log tag used by every log call in this fragment.
     */
    public static final String TAG = "GroupListFragment";
    /**
     * Request code for the detail screen; onActivityResult checks only the result code, not this
     * value.
     */
    public static final int GROUP_DETAIL_REQUEST = 1;

    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.fab_group_add)
    protected FloatingActionButton fabAdd;
    @BindView(R.id.groups_empty_container)
    protected View empty;

    /**
     * Adapter and layout manager are created once and reused when the view is inflated again, so
     * loaded items survive view recreation.
     */
    private GroupsAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Created in onCreate with this fragment as the callback, so it exists before onResume first
     * asks it for groups.
     */
    private GroupDataHandler groupDataHandler;

    public GroupListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this flag the framework does not call onCreateOptionsMenu, and the new-group
        // menu item would not appear.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        groupDataHandler = new GroupDataHandler(getContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_group_list, container, false);
        // Fills the @BindView fields and wires the floating button click; every use of
        // recyclerView, swipeRefreshLayout, fabAdd or empty below depends on this running first.
        ButterKnife.bind(this, view);

        if (adapter == null) {
            adapter = new GroupsAdapter(getContext(), this);
        }

        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getContext());
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Adds a 5-pixel gap below each row; the decoration goes onto the freshly inflated
        // RecyclerView.
        recyclerView.addItemDecoration(new SpacesItemDecoration(5));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down hides the button, and scrolling up hides it only while it is
                // shown; it comes back once scrolling stops.
                if (dy > 0 || (dy < 0 && fabAdd.isShown())) {
                    fabAdd.hide(true);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fabAdd.show(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network, the spinner the gesture started is stopped at once, because no
                // handler callback would come to clear it.
                if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getContext())) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // The FULL_SYNC success callback then calls groups(), so the visible list
                // refreshes after the sync.
                groupDataHandler.fullSync();
            }
        });
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.synca_ci));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "[onResume]");
        // The spinner stays on until one of the handler callbacks below sets refreshing back to
        // false.
        swipeRefreshLayout.setRefreshing(true);
        // The result arrives in onDataListHandlerComplete with the GROUPS code.
        groupDataHandler.groups();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_grouplist, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item runs the same path as the floating button, including the network check.
        switch(item.getItemId()) {
            case R.id.menu_new:
                onClickNewGroup();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @OnClick(R.id.fab_group_add)
    protected void onClickNewGroup() {
        Log.v(TAG, "[onClickNewGroup]");
        // Without network the create screen is not opened at all.
        if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getContext())) {
            return;
        }

        final Intent intent = CreateGroupActivity.openCreateGroupActv(getContext());
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "[onActivityResult] " + resultCode);
        // Only an OK result with a true "group" extra triggers a reload and the success toast; any
        // other result is ignored.
        if (resultCode == Activity.RESULT_OK) {
            boolean update = data.getExtras().getBoolean("group");
            if(update) {
                swipeRefreshLayout.setRefreshing(true);
                groupDataHandler.groups();
                Toast.makeText(getContext(), R.string.group_create_success, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDataListHandlerComplete(List<GroupData> dataList, HandlerResponseCode responseCode) {
        // Runs for every response code, so any list callback ends the refresh indicator.
        swipeRefreshLayout.setRefreshing(false);
        switch (responseCode) {
            case GROUPS:
                // A null or empty list hides the RecyclerView and shows the empty container; the
                // adapter keeps whatever it held before.
                if (dataList == null || dataList.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                    return;
                }
                adapter.set(dataList);
                Log.v(TAG, "[onDataListHandlerComplete] " + dataList.size());
                // Both views are switched back, because an earlier empty result may have hidden
                // the list.
                recyclerView.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
                break;
            // All other codes only log, but a full sync (pull-to-refresh) shows the groups it
            // stored.
            case CREATE:
                Log.d(TAG, "[onGroupDataListHandlerComplete] create succeeded");
                break;
            case FULL_SYNC:
                Log.d(TAG, "[onGroupDataListHandlerComplete] full sync succeeded");
                groupDataHandler.groups();
                break;
            case UPDATE_SYNC:
                Log.d(TAG, "[onGroupDataListHandlerComplete] update sync succeeded");
                break;
            case DELETE:
                Log.d(TAG, "[onGroupDataListHandlerComplete] delete succeeded");
                break;
            case UPDATE:
                Log.d(TAG, "[onGroupDataListHandlerComplete] update succeeded");
                break;
            case CHANGE_ADMIN:
                Log.d(TAG, "[onGroupDataListHandlerComplete] change admin succeeded");
                break;
            case UPLOAD_AVATAR:
                Log.d(TAG, "[onGroupDataListHandlerComplete] upload avatar succeeded");
                break;
            case DELETE_MEMBER:
                Log.d(TAG, "[onGroupDataListHandlerComplete] delete member succeeded");
                break;
            case ADD_MEMBER:
                Log.d(TAG, "[onGroupDataListHandlerComplete] add member succeeded");
                break;
            case UPDATE_MEMBER:
                Log.d(TAG, "[onGroupDataListHandlerComplete] update member succeeded");
                break;
            case CHANGE_PERMISSION:
                Log.d(TAG, "[onGroupDataListHandlerComplete] change permission succeeded");
                break;
        }
    }

    @Override
    public void onDataHandlerComplete(GroupData dataValue, HandlerResponseCode responseCode) {
        // Single-item and status results do nothing here except stop the spinner.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDataStatusHandlerComplete(boolean fullSync, HandlerResponseCode responseCode) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDataHandlerError(HandlerResponseCode responseCode) {
        // The spinner is stopped first; after that, failures are only logged, and codes not listed
        // here pass silently.
        swipeRefreshLayout.setRefreshing(false);

        switch (responseCode) {
            case CREATE:
                Log.d(TAG, "[onGroupDataListHandlerComplete] create failed");
                break;
            case FULL_SYNC:
                Log.d(TAG, "[onGroupDataListHandlerComplete] full sync failed");
                break;
            case UPDATE_SYNC:
                Log.d(TAG, "[onGroupDataListHandlerComplete] update sync failed");
                break;
            case DELETE:
                Log.d(TAG, "[onGroupDataListHandlerComplete] delete failed");
                break;
            case UPDATE:
                Log.d(TAG, "[onGroupDataListHandlerComplete] update failed");
                break;
            case CHANGE_ADMIN:
                Log.d(TAG, "[onGroupDataListHandlerComplete] change admin failed");
                break;
            case UPLOAD_AVATAR:
                Log.d(TAG, "[onGroupDataListHandlerComplete] upload avatar failed");
                break;
            case DELETE_MEMBER:
                Log.d(TAG, "[onGroupDataListHandlerComplete] delete member failed");
                break;
            case ADD_MEMBER:
                Log.d(TAG, "[onGroupDataListHandlerComplete] add member failed");
                break;
            case UPDATE_MEMBER:
                Log.d(TAG, "[onGroupDataListHandlerComplete] update member failed");
                break;
            case CHANGE_PERMISSION:
                Log.d(TAG, "[onGroupDataListHandlerComplete] change permission failed");
                break;
            case LEAVE_GROUP:
                Log.d(TAG, "[onGroupDataListHandlerComplete] leave group failed.");
                break;
        }
    }

    @Override
    public void onShowGroupDetailedClicked(GroupData data) {
        Log.v(TAG, "[onShowGroupDetailedClicked] " + data);
        // The current user's id comes from the app-wide authentication data and is compared with
        // the group's admin id.
        final long userID = Valvotra.get().userAuthentication().userData().getUserID();
        final long adminID = data.getAdminId();

        final boolean isAdmin = (userID == adminID);
        // Editing is denied only when the group is admin-only and the user is not its admin. For
        // example, admin-only with user 7 and admin 3 gives false, while a group that is not
        // admin-only gives true for anyone.
        final boolean isAllowedToEdit = (data.isAdminOnly() && !isAdmin) ? false : true;

        final Intent intent = GroupDetailActivity.openGroupDetailActivity(getContext(), data.getItemID(), isAdmin, isAllowedToEdit);
        // Opened for a result so that onActivityResult can react when the detail screen closes.
        startActivityForResult(intent, GROUP_DETAIL_REQUEST);

    }

    /**
     * Spaces rows apart by adding a fixed pixel offset below each item.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Only the bottom offset is set; the other sides keep the values the RecyclerView
            // passed in.
            outRect.bottom = space;
        }
    }
}
