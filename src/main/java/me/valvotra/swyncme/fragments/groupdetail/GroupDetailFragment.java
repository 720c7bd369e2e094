/*
 * Shows one group's members in a searchable list under a collapsing app bar that carries the group
 * picture, title and member count. A GroupDetailPresenter does the loading and the actions: the
 * fragment attaches itself with takeView, forwards taps, long taps, invites and menu actions to
 * it, and receives results through the GroupDetailContract.View methods such as setGroupData,
 * showProgress and the dialog methods. performUpdate starts each load from the "Group" argument,
 * and setGroupData stores the group, fills the adapter and restyles the toolbar. Several fields
 * link these steps: groupData is read by deletion and detail calls, toolbarOverlayColor is set by
 * the image callback and read on every app bar offset change, and the progress dialogs are only
 * built in onCreateView. onCreate must therefore run before onCreateView, and the presenter
 * callbacks must not arrive before the view exists.
 */
package me.valvotra.swyncme.fragments.groupdetail;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.melvitra.contacts.models.Contact;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.utils.PrettyNameUtil;
import com.melvitra.support.architecture.UseCaseHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.activites.GroupAdminActivity;
import me.valvotra.swyncme.activites.search.SearchActivity;
import me.valvotra.swyncme.adapters.ContactsAdapter;
import me.valvotra.swyncme.adapters.InviteByAdapter;
import me.valvotra.swyncme.fragments.contactdetail.ContactDetailBottomSheetFragment;
import me.valvotra.swyncme.fragments.dialogs.DeleteUserDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.InviteSelectionDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.modifydetail.ModifyDetailDialogFragment;
import me.valvotra.swyncme.fragments.sheets.ManualContactDetailBottomSheetFragment;
import me.valvotra.swyncme.helpers.ContactConverter;
import me.valvotra.swyncme.helpers.QuickCharacterViewHelper;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.datahandler.DataHandlerCallback;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;
import me.valvotra.swyncme.utils.InviteUtil;
import me.valvotra.swyncme.utils.ToolbarUtil;

public class GroupDetailFragment extends Fragment
        implements QuickCharacterViewHelper.OnQuickCharacterListener, ContactsAdapter.ContactInteractionListener, DeleteUserDialogFragment.UserDeletionDialogListener, DataHandlerCallback<GroupData>,
        InviteByAdapter.OnInviteSelectionListener, ModifyDetailDialogFragment.OnModifySuccessListener,
        ManualContactDetailBottomSheetFragment.OnDataChangeListener,
        AppBarLayout.OnOffsetChangedListener, GroupDetailContract.View {

    /**
     * Log tag for every log call in this class.
     */
    public static final String TAG = "GroupDetailFragment";
    /**
     * Created once for each fragment instance, so it outlives view recreation; takeView in
     * onViewCreated and onResume and dropView in onPause control when its results can reach this
     * view.
     */
    private final GroupDetailPresenter presenter = new GroupDetailPresenter(UseCaseHandler.getInstance());
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.container_toolbar)
    LinearLayout toolbarContainer;
    @BindView(R.id.container_grid)
    View grid;
    @BindView(R.id.group_image)
    ImageView groupImage;
    @BindView(R.id.appbar)
    AppBarLayout appBarLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Within this class it is only written to the log in setGroupData.
     */
    public boolean newMember = false;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.fab_group_add_member)
    FloatingActionButton fabAddMember;
    @BindView(R.id.fab_send_group_mail)
    FloatingActionButton fabMail;
    @BindView(R.id.fab_menu)
    FloatingActionMenu fabMenu;
    @BindView(R.id.search_card_view)
    CardView cardView;

    @BindView(R.id.input_search)
    EditText inputSearch;

    @BindView(R.id.textview_emptyGroup)
    TextView textviewEmptyGroup;

    /**
     * The adapter and layout manager are created only when null, so a recreated view reuses them
     * and keeps their rows.
     */
    private ContactsAdapter adapter;
    private RecyclerView.LayoutManager adapterLayoutManager;
    /**
     * Bottom sheet opened by showManualContact and the member it shows; onModificationSuccessful
     * uses both to push an updated copy of that member into the open sheet.
     */
    private ManualContactDetailBottomSheetFragment manualUserDetailsDialogFragment;
    private ContactModel currentManualUserDetailsContact;

    /**
     * Null until setGroupData runs; getGroupId then returns "", and the long-click, delete and
     * manual-contact paths dereference it, so they need a loaded group.
     */
    private GroupData groupData;
    private InviteSelectionDialogFragment inviteSelectionDialogFragment;
    private DeleteUserDialogFragment deleteUserDialog;
    /**
     * Set by onContactDetailChanged and handed to the presenter on the next contact tap, so an
     * edit made in a detail sheet is not lost.
     */
    public ContactModel editedContact;
    public boolean infoUpdated = false;
    private Context context;
    /**
     * Starts as black_overlay_light, may be darkened in setGroupImage, and is passed to
     * ToolbarUtil.getToolbarColor on each app bar offset change.
     */
    private int toolbarOverlayColor;

    /**
     * The bundle is later read for "Group" (the id that performUpdate loads), "is_admin" and
     * "members_add_members".
     */
    public static GroupDetailFragment newInstance(Bundle params) {
        GroupDetailFragment fragment = new GroupDetailFragment();
        fragment.setArguments(params);
        return fragment;
    }

    public GroupDetailFragment() {
        // Required empty public constructor
    }

    public GroupData getGroupData() {
        return groupData;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is attached before performUpdate so that the load it starts can report
        // back to this view.
        presenter.takeView(this);
        Log.d(TAG, "[onResume]");
        // Loads the group again each time the screen comes back, so members added in the picker
        // and changes made on the admin screen show.
        performUpdate();
        // Redraws the rows from the adapter's current data while the fresh load is still running.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (appBarLayout != null) {
            // Paired with the removal in onPause, so offset callbacks reach this fragment only
            // while it is resumed.
            appBarLayout.addOnOffsetChangedListener(this);
        }
    }

    @Override
    public void onPause() {
        // Detached first, so presenter results that arrive after the pause do not touch this view.
        presenter.dropView();

        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(this);
        }

        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the home button press would not reach onOptionsItemSelected.
        setHasOptionsMenu(true);
        try {
            // Kept in a field because onCreateView, the adapter, the dialogs and the image
            // callback all use it.
            context = getContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gives the offset listener a color to blend with before any group image has loaded.
        toolbarOverlayColor = ContextCompat.getColor(context, R.color.black_overlay_light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView]");
        View mainView = inflater.inflate(R.layout.fragment_group_detail, container, false);
        ButterKnife.bind(this, mainView);
        // The add button shows if either "members_add_members" or "is_admin" is true; for example
        // members_add_members false and is_admin true still shows it.
        boolean canAddMember = false;

        canAddMember = getArguments().getBoolean("members_add_members", false);

        if (!canAddMember) {
            canAddMember = getArguments().getBoolean("is_admin", false);
        }

        // GONE as well as disabled, so the button takes no space and cannot fire.
        fabAddMember.setVisibility(canAddMember ? View.VISIBLE : View.GONE);
        fabAddMember.setEnabled(canAddMember);
        customizeToolBar();
        // The helper is given this fragment as listener; a tapped letter arrives in
        // onClickedCharacter.
        new QuickCharacterViewHelper(mainView, this);


        // Both dialogs are built here for each new view; showProgress and showDeleteProgress only
        // show or dismiss them and never create them.
        downloadProgressDialog = new ProgressDialog(context);
        downloadProgressDialog.setMessage(getString(R.string.group_mgmt_getcontacts));

        deleteUserProgress = new ProgressDialog(context);
        deleteUserProgress.setMessage(getString(R.string.group_mgmt_deluser));

        return mainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (adapter == null) {
            // The second call runs only when the adapter is first made, so a reused adapter keeps
            // its setting.
            adapter = new ContactsAdapter(this, context, true, true, true, false);
            adapter.setIgnoreOnlyValvotraContactsPreference(true);
        }

        if (adapterLayoutManager == null) {
            adapterLayoutManager = new LinearLayoutManager(getActivity());
        }

        recyclerView.setLayoutManager(adapterLayoutManager);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Hides the floating menu while the list moves and shows it again when scrolling stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    //scrolled down
                    fabMenu.hideMenu(true);
                } else if (dy < 0) {
                    // Upward scrolls hide the menu only if it is currently shown; downward scrolls
                    // hide it every time.
                    if (fabMenu.isShown()) {
                        //scrolled up
                        fabMenu.hideMenu(true);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The menu comes back only when the list is at rest, after a drag or a fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fabMenu.showMenu(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Usually true on first creation, because the group arrives later through setGroupData.
        if (groupData == null) {
            Log.d(TAG, " groupdata null");
        }
        // Attaches as soon as the view exists, in addition to the attach in onResume.
        presenter.takeView(this);
        fabMenu.setClosedOnTouchOutside(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The up button ends the host activity with supportFinishAfterTransition, so any
            // shared element transition plays in reverse; it returns true in every case, including
            // when there is no activity.
            case android.R.id.home:
                // handle close button click here
                FragmentActivity act = getActivity();
                if (act != null && act instanceof AppCompatActivity)
                    ((AppCompatActivity)act).supportFinishAfterTransition();
                else if (act != null)
                    Log.v(TAG, "[onOptionsItemSelected] home: Activity is no instance of AppCompatActivity!!");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @OnClick(R.id.fab_group_add_member)
    protected void onAddMemberClicked() {
        // Opens SearchActivity with the current group as "group_data", which may be null if
        // nothing has loaded yet. Request code 10 reaches the empty onActivityResult below, so the
        // new members appear through the reload in onResume.
        FragmentActivity activity = getActivity();
        if (activity != null ){

            Intent intent = SearchActivity.getIntent(activity,true,true,false,false,true,false, false);
            intent.putExtra("group_data", getGroupData());
            startActivityForResult(intent, 10);
        }else {
            Log.v(TAG, "[onAddMemberClicked] Activity was null");
        }
    }

    @OnClick(R.id.fab_send_group_mail)
    protected void onSendGroupMailClicked() {
        Log.v(TAG, "[onSendGroupMailClicked]");
        // The presenter builds the mail and answers with startMailChooser, or with diableGroupMail
        // when mail cannot be sent.
        presenter.sendGroupMail(getContext());

    }

    /**
     * Makes the toolbar the support action bar with an up arrow, which is what produces the
     * android.R.id.home item.
     */
    private void customizeToolBar() {
        if (getActivity() != null && getActivity() instanceof AppCompatActivity){
            final AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(toolbar);
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }else
            Log.v(TAG, "[customizeToolBar] Activity is no AppCompatActivity!");
    }

    /**
     * Uses one of two layouts. With an empty subtitle only toolbar_title holds text. Otherwise the
     * title goes to toolbar_headtitle with the subtitle below it. For example ("Team", "3
     * members") fills headtitle and subtitle and clears toolbar_title, while ("Team", null) fills
     * only toolbar_title.
     */
    public void setToolbar(@NonNull String title, String subtitle) {

        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        TextView mHeadTitle = (TextView) toolbar.findViewById(R.id.toolbar_headtitle);
        TextView mSubtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        if(TextUtils.isEmpty(subtitle)){
            mHeadTitle.setText("");
            mSubtitle.setText("");
            mTitle.setText(title);
        }else {
            mHeadTitle.setText(title);
            mSubtitle.setText(subtitle);
            mTitle.setText("");
        }


    }

    @OnClick({R.id.toolbar_title, R.id.toolbar_headtitle})
    void onToolbarClicked() {
        // Started on the activity with request code 1, so the result goes to the activity, not to
        // this fragment; the changes show through the reload in onResume.
        Intent i = GroupAdminActivity.openGroupAdminIntent(context, getGroupId(), getArguments().getBoolean("is_admin",false));
        getActivity().startActivityForResult(i, 1);
    }

    @Override
    public void onContactClicked(Contact data) {
        Log.d(TAG, "[onContactClicked] " + data);
        // The presenter gets the pending edit state together with the tapped contact and chooses
        // which detail view to open.
        presenter.clickedContact(context, data, infoUpdated, editedContact);
    }

    @Override
    public void onInviteNonValvotraContactClicked(@NonNull Contact data) {
        Log.d(TAG, "[onClick] onInviteNonValvotraContactClicked: " + data.getNameModel().getFirstName());
        // Only plain contacts with at least one email or phone open the invite choice; a contact
        // with neither does nothing, and group or company entries are only logged.
        if (data.getContactType() == Contact.Type.CONTACT) {
            ContactModel contactData = (ContactModel)data;
            if (!contactData.getEmails().isEmpty() || !contactData.getPhones().isEmpty()) {
                FragmentTransaction fm = getFragmentManager().beginTransaction();
                // Kept in a field so onInviteSelected can dismiss it after a choice.
                inviteSelectionDialogFragment = InviteSelectionDialogFragment.newInstance(contactData, GroupDetailFragment.this);
                inviteSelectionDialogFragment.show(fm, "number_selection_tag");
            }
        }else {
            Log.v(TAG, "[onInviteNonValvotraContactClicked] Group or Company contact --> not implemented");
        }

    }

    @Override
    public void onAddValvotraContactClicked(@NonNull final Contact data) {
        Log.d(TAG, "[onClick] onAddValvotraContactClicked: " + data.getName());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Name order follows the last_name_first preference, which defaults to false.
        boolean nameSortingKey = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.last_name_first), false);
        String name = PrettyNameUtil.getPrettyName(data.getName(), data.getNameModel(), nameSortingKey);
        String oldText = String.format(getResources().getString(R.string.add_valvotra), name);
        Spannable span = new SpannableString(oldText);

        // Colors the first occurrence of the name in the formatted text; for example, a 4-letter
        // name at index 4 gets a span from 4 to 8.
        final int start = oldText.indexOf(name);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.synca_ci)), start, name.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setMessage(span)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On yes the presenter adds the contact and answers with syncaContactAdded
                        // or syncaContactAddError.
                        presenter.addValvotraContact(data, getContext());

                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        // Create the AlertDialog object and show it
        builder.create();
        builder.show();

    }

    @Override
    public void onContactLongClicked(@NonNull Contact mContact) {
        Log.d(TAG, "[onLongClick] onContactLongClick");
        // The admin id goes with the contact so the presenter can check rights; it may answer with
        // showDeletionDialog or showManualContact.
        presenter.deleteIfAdmin(mContact, groupData.getAdminId(), getContext());

    }

    /**
     * Filters the adapter on each change. Non-empty text collapses the app bar to make room for
     * results, and empty text expands it again without animation.
     */
    void onTextChanged(CharSequence text) {
        adapter.getFilter().filter(text);
        if (!TextUtils.isEmpty(text)) {

            try {
                // appbar liften sobald man sucht
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
                AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
                behavior.setTopAndBottomOffset(0);
                // The toolbar height is 56dp plus the theme's actionBarSize. At density 3 with
                // actionBarSize resolving to 168 px, that is 336 px, so an app bar measured at 900
                // px is pushed up by 564 px.
                int toolbarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, context.getResources().getDisplayMetrics());

                TypedValue mTypedValue = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.actionBarSize, mTypedValue, true);
                toolbarHeight += TypedValue.complexToDimensionPixelSize(mTypedValue.data, getResources().getDisplayMetrics());
                int offsetValue = appBarLayout.getMeasuredHeight() - toolbarHeight;
                // A synthetic nested pre-scroll with dy set to the offset moves the bar up through
                // the new Behavior, which is then set on the layout params.
                behavior.onNestedPreScroll((CoordinatorLayout) appBarLayout.getParent(), appBarLayout, null, 0, offsetValue, new int[2]);
                layoutParams.setBehavior(behavior);
                appBarLayout.setLayoutParams(layoutParams);
            } catch (Exception e) {
                Log.v(TAG, "[onTextChanged] "+ e.getMessage());
            }
        } else {
            appBarLayout.setExpanded(true, false);
        }

    }

    @OnClick(R.id.filter_clear_button)
    void onClickFilterClear() {
        inputSearch.setText("");
        appBarLayout.setExpanded(true, false);
        hideKeyboard();
    }

    /**
     * Uses the window token of the focused view; with no focused view nothing is hidden.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getActivity() != null && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null)
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Returns "" before the group is loaded; that value is also what the admin screen receives in
     * that case.
     */
    public String getGroupId() {
        if (groupData != null) {
            return groupData.getItemID();
        }
        return "";
    }

    public ContactsAdapter getAdapter() {
        return adapter;
    }

    private void setGroupImage(String urlPath) {

        // Cancels any load still targeting this ImageView, so an older image cannot land after a
        // newer one.
        Picasso.get().cancelRequest(groupImage);
        Picasso.get().load(urlPath).fit().centerCrop().into(groupImage, new Callback() {
            @Override
            public void onSuccess() {
                float luminaceValue = ToolbarUtil.getImageLuminaceValue(( (BitmapDrawable) groupImage.getDrawable()). getBitmap());
                // Images with luminance above 100 darken the overlay. The factor falls linearly
                // from 1 at 100 to 0 at 255; for example luminance 177.5 gives (177.5-100)/155 =
                // 0.5.
                if (luminaceValue > 100) {
                    Log.v(TAG, "[setGroupImage] luminance too high: "+ luminaceValue);
                    // darken the overlay the brighter the image is
                    float factor = 1 - (luminaceValue - 100)/155;
                    int baseColor = ContextCompat.getColor(context, R.color.black_overlay_light);
                    int red = (int)((float)Color.red(baseColor) * factor);
                    int green = (int)((float)Color.green(baseColor) * factor);
                    int blue = (int)((float)Color.blue(baseColor) * factor);
                    // With factor 0.5 each RGB channel is halved and the alpha is multiplied by
                    // 1.5, for example 100 becomes 150, capped at 255.
                    int alpha =  Math.min(255, (int)((float)Color.alpha(baseColor) * (1 + factor)));
                    toolbarOverlayColor = Color.argb(alpha, red, green, blue);
                    toolbar.setBackgroundColor(toolbarOverlayColor);
                    toolbarContainer.setBackgroundColor(toolbarOverlayColor);
                }

            }

            // On a failed load the overlay color stays as it was.
            @Override
            public void onError(Exception e) {

            }
        });
    }

    public void performUpdate() {
        // Every load starts from the "Group" argument, not from groupData, so it works before any
        // group has been loaded.
        String id = getArguments().getString("Group");
        presenter.getGroup(id, getContext());
    }

    @Override
    public void onDeleteClicked() {
        Log.d(TAG, "[onDeleteClicked]");
        // Called when the deletion dialog is confirmed; it needs groupData, and
        // deleteMemberSuccess reloads the group afterwards.
        presenter.deleteUser(getContext(), groupData.getItemID());
    }

    @Override
    public void onDataHandlerComplete(GroupData response, HandlerResponseCode responseCode) {
        // FULL_SYNC, UPDATE, DELETE_MEMBER and ADD_MEMBER reload the group; every other code is
        // only logged, and codes not listed do nothing.
        switch(responseCode){
            case CREATE:
                Log.d(TAG, "[onGroupDataListHandlerComplete] create succeeded");
                break;
            case FULL_SYNC:
                Log.d(TAG, "[onGroupDataListHandlerComplete] full sync succeeded");
                performUpdate();
                break;
            case UPDATE_SYNC:
                Log.d(TAG, "[onGroupDataListHandlerComplete] update sync succeeded");
                break;
            case DELETE:
                Log.d(TAG, "[onGroupDataListHandlerComplete] delete succeeded");
                break;
            case UPDATE:
                Log.d(TAG, "[onGroupDataListHandlerComplete] update succeeded");
                performUpdate();
                break;
            case CHANGE_ADMIN:
                Log.d(TAG, "[onGroupDataListHandlerComplete] change admin succeeded");
                break;
            case UPLOAD_AVATAR:
                Log.d(TAG, "[onGroupDataListHandlerComplete] upload avatar succeeded");
                break;
            case DELETE_MEMBER:
                Log.d(TAG, "[onGroupDataListHandlerComplete] delete member succeeded");
                performUpdate();
                break;
            case LEAVE_GROUP:
                Log.v(TAG, "[onGroupDataListHandlerComplete] leave group.");
                break;
            case ADD_MEMBER:
                Log.v(TAG, "[onGroupDataListHandlerComplete] add member succeeded.");
                performUpdate();
                break;
            case UPDATE_MEMBER:
                Log.d(TAG, "[onGroupDataListHandlerComplete] update member succeeded");
                break;
            case CHANGE_PERMISSION:
                Log.d(TAG, "[onGroupDataListHandlerComplete] change permission succeeded");
                break;
            case GROUP:
                Log.d(TAG, "[onGroupDataListHandlerComplete] get group by id succeeded");
                break;
        }
    }

    @Override
    public void onDataListHandlerComplete(List<GroupData> response, HandlerResponseCode responseCode) {
    }

    @Override
    public void onDataStatusHandlerComplete(boolean response, HandlerResponseCode responseCode){
        Log.d(TAG, "[onGroupDataHandlerComplete] " +responseCode);
    }

    @Override
    public void onDataHandlerError(HandlerResponseCode responseCode) {
        // Failures are only logged, with no message for the user; LEAVE_GROUP and GROUP have no
        // case and are silent.
        switch(responseCode){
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
        }
    }

    /**
     * Results from the search screen (request code 10) land here and are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onInviteSelected(String method, ContactModel contact) {
        Log.v(TAG, "[onInviteSelected] ");
        // Needs the dialog saved in onInviteNonValvotraContactClicked; the presenter answers with
        // startInviteActivity.
        inviteSelectionDialogFragment.dismiss();
        presenter.inviteSelected(method, contact, getContext());

    }

    @Override
    public void onClickedCharacter(final char c) {
        // Posted so the jump runs after the current event. findCharacter returns -1 when no entry
        // starts with the letter; otherwise any fling is stopped, the row is placed 20 px from the
        // top and the app bar collapses with animation.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int position = adapter.findCharacter("" + c);
                if (position == -1) {
                    Log.d(TAG, "No entry found starting with " + c);
                } else {
                    recyclerView.stopScroll();
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(position, 20);
                    appBarLayout.setExpanded(false, true);
                }
            }
        });
    }

    @Override
    public void onProfileModificationSuccessful() {

    }

    @Override
    public void onModificationSuccessful(final GroupData data) {
        Log.v(TAG, "[onModificationSuccessful]: updated non valvotra user");

        groupData = data;
        setGroupData(data);
        if (groupData != null) {
            List<ContactModel> entries = ContactConverter.ConvertApiModelListToContactModelList(this.groupData.getMemberDataList(), context);
            for (ContactModel entry : entries) {
                if (entry.getId().equals(currentManualUserDetailsContact.getId())) {
                    currentManualUserDetailsContact = entry;
                    manualUserDetailsDialogFragment.notifyDataChanged(currentManualUserDetailsContact);
                    break;
                }
            }
        } else {
            currentManualUserDetailsContact = null;
        }
    }

    @Override
    public void onContactDetailChanged(ContactModel data) {
        // Only records the edit; onContactClicked hands it to the presenter on the next tap.
        infoUpdated = true;
        editedContact = data;
    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

        // This local context shadows the field; when the fragment is detached the callback does
        // nothing.
        Context context = getContext();
        if (context == null) return;

        float alpha = ToolbarUtil.getToolbarAlpha(appBarLayout, toolbar, i);
        int toolbarColor = ToolbarUtil.getToolbarColor(appBarLayout, toolbar, i, ContextCompat.getColor(context, R.color.background_toolbar), toolbarOverlayColor);
        // The background alpha is the inverse of the toolbar alpha with a floor of round(63.75) =
        // 64. For example alpha 0.2 gives 255-51 = 204, and alpha 0.9 gives 25, which is raised to
        // 64.
        int alphaValue = 255 - Math.round(255 * alpha);
        if (alphaValue < 255 / 4.0f)
            alphaValue = Math.round(255 / 4.0f);

        toolbar.setBackgroundColor(toolbarColor);
        toolbar.getBackground().setAlpha(alphaValue);

        toolbarContainer.setAlpha(alpha);

        // With an empty search the card follows the toolbar alpha, with 1 replaced by 0.99; while
        // text is entered it stays at 0.99.
        if (TextUtils.isEmpty(inputSearch.getText())) {
            cardView.setAlpha(alpha != 1 ? alpha: 0.99f);
        } else {
            cardView.setAlpha(0.99f);
        }
    }

    /**
     * Built in onCreateView; showProgress toggles it.
     */
    ProgressDialog downloadProgressDialog;

    @Override
    public void showProgress(boolean show) {
        if (show) {
            downloadProgressDialog.show();
        } else {
            // Dismisses only a dialog that is showing, so repeated hide calls do nothing.
            if (downloadProgressDialog.isShowing())
                downloadProgressDialog.dismiss();
        }
    }


    @Override
    public void setGroupData(GroupData groupData) {
        this.groupData = groupData;
        List response = ContactConverter.ConvertApiModelListToContactModelList(groupData.getMemberDataList(), context);
        presenter.retrieveEmailList(response);
        if (context != null && !getActivity().isFinishing()) {

            int amount =this.groupData.getMemberDataList().size();

            // Uses a plural resource, so the count chooses the wording as well as the number
            // shown.
            String amountText = context.getResources().getQuantityString(R.plurals.group_mgmt_amount, amount, amount);
            setToolbar(this.groupData.getTitle(), amountText);
            setGroupImage(this.groupData.getAvatarUri());
            adapter.enableInviteNonValvotraButton();
            adapter.enableAddValvotraButton();
            Log.d(TAG, "newMember" +newMember);
            // An empty group hides the list and shows the empty text; adapter.set runs only for a
            // non-empty group, so the adapter keeps its previous rows behind the hidden list.
            if (this.groupData.getMemberDataList()!= null && this.groupData.getMemberDataList().size() > 0) {
                textviewEmptyGroup.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.set(response);
            }else{
                textviewEmptyGroup.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

        }
    }


    @Override
    public void diableGroupMail() {
        fabMail.setEnabled(false);
    }


    @Override
    public void startMailChooser(Intent intent) {
        // A chooser is shown so the user picks the mail app; if no app can handle it, a short
        // toast appears.
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.mail_send_chooser)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "activity not found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showManualContact(ContactModel deleteContact) {
        // Saves the contact and the sheet for onModificationSuccessful; this fragment is both
        // sheet listeners, and groupData must be loaded for the id.
        currentManualUserDetailsContact = deleteContact;
        manualUserDetailsDialogFragment = ManualContactDetailBottomSheetFragment.newInstance(deleteContact, groupData.getItemID(), this, this);
        manualUserDetailsDialogFragment.show(getFragmentManager(), manualUserDetailsDialogFragment.getTag());
    }

    @Override
    public void showContactDetail(ContactModel data) {
        ContactDetailBottomSheetFragment contactDetailBottom = ContactDetailBottomSheetFragment.newInstance(data, true);
        // The sheet is shown only when newInstance returns one.
        if (contactDetailBottom != null) {
            contactDetailBottom.show(getFragmentManager(), contactDetailBottom.getTag());
        }
    }

    @Override
    public void showDeletionDialog(String deleteUserName) {
        // Uses the activity's support fragment manager; the dialog is kept so showDeleteProgress
        // can dismiss it.
        FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
        deleteUserDialog = DeleteUserDialogFragment.newInstance(this, deleteUserName);
        deleteUserDialog.show(fm,"delete_user");
    }

    /**
     * Built in onCreateView; showDeleteProgress toggles it.
     */
    ProgressDialog deleteUserProgress = null;


    @Override
    public void showDeleteProgress(boolean show) {
        // Dismisses the confirmation in both cases, so it needs an earlier showDeletionDialog.
        deleteUserDialog.dismiss();
        if (show) {
            deleteUserProgress.show();
        } else {
            if (deleteUserProgress.isShowing())
                deleteUserProgress.dismiss();
        }
    }

    @Override
    public void syncaContactAdded() {
        // After a contact is added a full sync runs; performedFullSync then reloads the group.
        presenter.performFullSync(getContext());
        // Shown at once, while the full sync runs in the background.
        Toast.makeText(getContext(), R.string.requested_permission_text, Toast.LENGTH_LONG).show();

    }

    @Override
    public void syncaContactAddError() {
        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();

    }

    @Override
    public void performedFullSync(GroupData result) {
        // The full sync stored every group; this one is read back from there.
        performUpdate();
    }

    @Override
    public void startInviteActivity(String inviteMethod, ContactModel contact) {
        // Hands the chosen method and contact to InviteUtil, with the last argument set to true.
        InviteUtil.startInviteActivity(getContext(), inviteMethod, contact, true);
    }

    @Override
    public void deleteMemberSuccess() {
        performUpdate();
    }
}
