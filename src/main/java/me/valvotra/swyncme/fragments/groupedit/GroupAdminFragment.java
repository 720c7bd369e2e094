/*
 * Runs the group detail and admin screen for one group, whose ID comes from the "Group" argument,
 * with the work done through EditGroupPresenter. The fragment asks the presenter to load the
 * group, and the presenter fills the screen through the EditGroupContract.View callbacks
 * (setGroupData, setGroupName, setAdminPicture, setAdminView). The user can edit the description,
 * crop a new picture or flip the add-members switch. Each edit updates groupData and the
 * hasChanges flag, which controls both the save button and the discard prompt on back. Saving,
 * leaving and deleting go through the presenter, and its success callbacks set the activity result
 * and finish the activity.
 */
package me.valvotra.swyncme.fragments.groupedit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.support.architecture.UseCaseHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.activites.GroupAdminActivity;
import me.valvotra.swyncme.adapters.CompaniesAdapter;
import me.valvotra.swyncme.fragments.contactdetail.ContactDetailBottomSheetFragment;
import me.valvotra.swyncme.fragments.dialogs.DeleteGroupDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.DiscardGroupChangesDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.EditGroupDescriptionDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.LeaveGroupDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.permissions.BasePermissionDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.permissions.GroupPermissionDialogFragment;
import me.valvotra.swyncme.fragments.sheets.CompanyDetailBottomSheetFragment;
import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.UploadData;
import me.valvotra.swyncme.utils.AvatarSplitUtil;
import me.valvotra.swyncme.utils.ConnectivityUtil;
import me.valvotra.swyncme.utils.CropCircleBorderTransformation;
import me.valvotra.swyncme.utils.InitialsUtil;
import me.valvotra.swyncme.utils.MenuTint;
import me.valvotra.swyncme.utils.ToolbarUtil;
import me.valvotra.swyncme.utils.imagepicker.ImagePicker;
import me.valvotra.swyncme.utils.imagepicker.ImagePickerFactory;
import me.valvotra.swyncme.widgets.TextDrawable;

public final class GroupAdminFragment extends Fragment implements
    LeaveGroupDialogFragment.LeaveGroupDialogListener,
    DeleteGroupDialogFragment.DeleteGroupDialogListener,
    EditGroupDescriptionDialogFragment.OnEditGroupDescription,
    CompaniesAdapter.CompanyInteractionListener,
    AppBarLayout.OnOffsetChangedListener,
    ImagePicker.OnImagePickedListener,
    EditGroupContract.View
{
    /**
     * Log tag used by every Log call in this class.
     */
    public static final String TAG = GroupAdminFragment.class.getSimpleName();
    /**
     * Created once for each fragment instance; takeView and dropView bind it to this view only
     * between onResume and onPause, plus the first load started in onViewCreated.
     */
    private final EditGroupPresenter presenter = new EditGroupPresenter(UseCaseHandler.getInstance());
    /**
     * Builds the chooser intent and request code in startImageChooser, and gets the first look at
     * every onActivityResult before the crop result is checked.
     */
    private final ImagePicker imagePicker = ImagePickerFactory.build();

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_headtitle)
    TextView toolbarHeadTitle;
    @BindView(R.id.toolbar_subtitle)
    TextView toolbarSubTitle;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.imageviewGroupPicture)
    ImageView imageViewPicture;
    @BindView(R.id.recyclerView_company_contacts)
    RecyclerView companiesRecyclerView;
    @BindView(R.id.companies_empty_text)
    TextView companiesEmptyText;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.group_name)
    TextView groupName;
    @BindView(R.id.members_count)
    TextView membersCount;
    @BindView(R.id.tv_detail_description)
    TextView description;
    @BindView(R.id.layout_company_section)
    View layoutCompanySection;
    @BindView(R.id.title)
    TextView adminTitle;
    @BindView(R.id.layout_add_members)
    RelativeLayout layoutAddMembers;
    @BindView(R.id.button_group_save)
    Button saveButton;
    @BindView(R.id.button_group_leave)
    Button buttonLeave;
    @BindView(R.id.button_group_delete)
    Button buttonDelete;
    @BindView(R.id.admin_icon)
    ImageView adminIcon;
    @BindView(R.id.list_item_contact)
    View adminView;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.appbar)
    AppBarLayout appBarLayout;
    /**
     * Anchor view for the snackbar that openCameraSource shows when camera or storage permission
     * is denied.
     */
    @BindView(R.id.fragment_container)
    protected LinearLayout fragmentContainer;
    @BindView(R.id.switchAddMembers)
    SwitchCompat switchAddMembers;

    /**
     * The layout manager and adapter are created only when null in onCreateView, so they outlive a
     * rebuilt view on the same fragment instance.
     */
    private LinearLayoutManager linearLayoutManager;
    private CompaniesAdapter companiesAdapter;
    /**
     * URI of the last successful crop; set only in onActivityResult, passed to saveGroupChanges,
     * and checked for null in permissionChange before hasChanges is cleared.
     */
    private Uri selectedUri;
    /**
     * Holds initialMemberState from setGroupData; the switch starts checked when this is false, so
     * the loaded position is always the opposite of this value.
     */
    private boolean initialState;

    private ContactModel groupAdmin;
    /**
     * Built in onCreate and reused by showUpdateProgress for every save, leave or delete progress
     * message.
     */
    public ProgressDialog updateGroupDialog;
    /**
     * Null until the presenter calls setGroupData; onViewCreated treats null as "not loaded yet"
     * and starts the request.
     */
    private GroupData groupData;
    /**
     * Unsaved-edit flag: saveClicked only calls the presenter when it is set, and the home button
     * asks to discard when it is set; change it only through setHasChanges so the save button
     * stays in step.
     */
    private boolean hasChanges;

    // Dialog for leaving the group
    LeaveGroupDialogFragment leaveGroupDialog;
    // Dialog for deleting the group
    DeleteGroupDialogFragment deleteGroupDialog;

    /**
     * Creates a new fragment with the given arguments.
     */
    public static GroupAdminFragment newInstance(Bundle bundle)
    {
        // The bundle is expected to hold the group ID under "Group" and, optionally, an "is_admin"
        // boolean that setHasChanges reads.
        GroupAdminFragment fragment = new GroupAdminFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Make sure that pre-lollipop vector scaling is working
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setHasOptionsMenu(true);
        // The dialog is built here because the fragment already has a context in onCreate;
        // showUpdateProgress only sets the message and shows it.
        this.updateGroupDialog = new ProgressDialog(getContext());

        this.hasChanges = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_group_admin, container, false);
        // Binding has to come before any use of the bound views, and it also wires the @OnClick
        // and @OnCheckedChanged handlers below.
        ButterKnife.bind(this, view);

        if (this.companiesAdapter == null)
        {
            this.companiesAdapter = new CompaniesAdapter(getContext(), this);
        }
        if (this.linearLayoutManager == null)
        {
            this.linearLayoutManager = new LinearLayoutManager(getContext());
        }

        this.companiesRecyclerView.setLayoutManager(this.linearLayoutManager);
        this.companiesRecyclerView.setAdapter(this.companiesAdapter);

        // Needs a host that is an AppCompatActivity, because customizeToolBar casts getActivity()
        // to it.
        customizeToolBar();
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Repeats the takeView from onViewCreated on every resume, so callbacks reach the view
        // again after a pause dropped it.
        this.presenter.takeView(this);
        if (this.appBarLayout != null)
        {
            // Listener is added only while resumed and removed in onPause, so onOffsetChanged
            // never runs on a paused screen.
            this.appBarLayout.addOnOffsetChangedListener(this);
        }
    }

    @Override
    public void onPause()
    {
        // Detaches the view before the fragment pauses, so later presenter results are not
        // delivered to it.
        this.presenter.dropView();
        if (this.appBarLayout != null)
        {
            this.appBarLayout.removeOnOffsetChangedListener(this);
        }
        super.onPause();
    }

    private void customizeToolBar()
    {
        ((AppCompatActivity) getActivity()).setSupportActionBar(this.toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // groupData stays set on the same fragment instance when only the view is rebuilt, so the
        // load is skipped then.
        if (this.groupData == null)
        {
            String groupID = getArguments().getString("Group");
            // Start loading indicator
            this.progressBar.setVisibility(View.VISIBLE);
            // Get the data from the presenter
            this.presenter.takeView(this);
            this.presenter.getGroupById(getContext(), groupID);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.fragment_group_management, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation asks for confirmation only when there are unsaved edits; otherwise
                // it finishes with the shared-element transition.
                if(getHasChanges())
                {
                    showDiscardChangeDialog();
                }
                else
                {
                    getActivity().supportFinishAfterTransition();
                }
                break;
            case R.id.menu_permissions:
                GroupPermissionDialogFragment permissionDialogFragment = GroupPermissionDialogFragment.newInstance(BasePermissionDialogFragment.ConnectionType.UPDATE, groupData);
                FragmentManager mgr = getActivity().getSupportFragmentManager();
                // The large_layout resource chooses between a floating dialog and a full-screen
                // fragment added over android.R.id.content; the back-stack entry lets Back remove
                // the full-screen one.
                if (getResources().getBoolean(R.bool.large_layout))
                {
                    permissionDialogFragment.show(mgr, "GroupPermissionDialog");
                }
                else
                {
                    FragmentTransaction transaction = mgr.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction
                        .add(android.R.id.content, permissionDialogFragment, "GroupPermissionDialog")
                        .addToBackStack("permissionTransaction").commit();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void showDiscardChangeDialog()
    {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The dialog is given the host cast to GroupAdminActivity, so this path works only inside
        // that activity.
        DiscardGroupChangesDialogFragment dialog = DiscardGroupChangesDialogFragment.newInstance((GroupAdminActivity) getActivity());
        dialog.show(transaction, "dismiss_group");
    }

    /**
     * UI
     */

    // Open the fragment to edit group description
    @OnClick(R.id.ib_group_details_pencil_edit)
    protected void onClickChangeGroupDescription(View view)
    {
        // The fragment is passed as listener and also set as target, so the dialog can report back
        // to onGroupDescriptionModified; it starts from the current description in groupData.
        EditGroupDescriptionDialogFragment dialog = (EditGroupDescriptionDialogFragment) EditGroupDescriptionDialogFragment.newInstance
            (this.groupData.getDesc(), this);
        dialog.setTargetFragment(this, 0);
        dialog.show(this.getFragmentManager(), "EditGroupDescription");
        Log.v(TAG, "[onClickChangeGroupDescription] " + this.groupData.getDesc());
    }

    @OnClick(R.id.button_group_save)
    protected void saveClicked()
    {
        // Sends the edited groupData and selectedUri, which is null when no new picture was
        // cropped; with no changes it only shows a toast.
        if(this.getHasChanges())
        {
            this.presenter.saveGroupChanges(this.groupData, this.selectedUri, getContext());
        }
        else
        {
            Toast.makeText(getContext(), R.string.group_update_nochanges, Toast.LENGTH_SHORT).show();
        }
    }

    /** ImagePicker method overrides */
    @Override
    public void onImagePicked(ImagePicker.ImagePickerResult result)
    {
        Log.i(TAG, "[onImagePicked] result " + result);
        // The crop screen needs a live context and activity, so a result that arrives after the
        // fragment is detached or the activity is finishing is dropped.
        if (getContext() == null || getActivity() == null || getActivity().isFinishing())
        {
            return;
        }

        // Kept local while cropping; only a successful crop stores the cropped URI in
        // onActivityResult.
        Uri pickedUri = result.imageUri();
        // A cancelled or empty pick gives no URI, and nothing happens.
        if (pickedUri == null)
        {
            return;
        }

        if (getContext() == null || getActivity() == null || getActivity().isFinishing())
        {
            return;
        }

        // Starts the cropper with a fixed 2:1 aspect ratio and no initial padding; because it is
        // started from this fragment, its result comes back to onActivityResult.
        CropImage.ActivityBuilder builder = CropImage.activity(pickedUri);
        builder.setInitialCropWindowPaddingRatio(0);
        builder.setAspectRatio(2, 1);
        builder.setFixAspectRatio(true);
        builder.start(getContext(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.v(TAG, "[onActivityResult]");
        boolean result = false;
        try
        {
            // The picker gets the result first and returns true when it handled it, which means
            // the chooser result and a call to onImagePicked; an exception counts as not handled.
            result = this.imagePicker.onActivityResult(requestCode, resultCode, data, this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (!result)
        {
            // Anything the picker did not handle is read as a crop result. On RESULT_OK the
            // cropped URI is stored and shown, and the screen is marked changed. Other result
            // codes leave selectedUri unchanged, and a null result fails inside the try and is
            // only logged.
            CropImage.ActivityResult croppedResult = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                    this.selectedUri = croppedResult.getUri();
                    this.imageViewPicture.setImageURI(this.selectedUri);
                    this.setHasChanges(true);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }


    // Opens the image source; a snackbar is shown if camera or storage access is denied
    @OnClick(R.id.ib_group_details_edit)
    public void openCameraSource()
    {
        // The presenter is given this listener so it can run the permission request; on denial a
        // snackbar with a Settings button appears in fragmentContainer.
        SnackbarOnAnyDeniedMultiplePermissionsListener deniedPermissionListener = SnackbarOnAnyDeniedMultiplePermissionsListener.Builder
            .with(this.fragmentContainer, "Camera & storage access needed to take or pick pictures.")
            .withOpenSettingsButton("Settings")
            .build();
        this.presenter.changeGroupPicture(deniedPermissionListener, getActivity());
        Log.v(TAG, "[openCameraSource]");


    }


    public boolean getHasChanges()
    {
        return this.hasChanges;
    }

    /**
     * Acts only when the value really changes. The save button is shown or hidden only for admins,
     * read from the "is_admin" argument, so for others this method never changes its visibility.
     */
    private void setHasChanges(boolean hasChanges)
    {
        if(hasChanges != this.hasChanges)
        {
            this.hasChanges = hasChanges;
            final boolean isAdmin = this.getArguments().getBoolean("is_admin", false);
            if(isAdmin)
            {
                this.saveButton.setVisibility(this.hasChanges ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** Actions */

    @OnClick(R.id.button_group_leave)
    public void onGroupLeaveClicked()
    {
        Log.d(TAG, "[onClick] onGroupLeave");
        // The check shows its own dialog when offline, and the leave dialog is not opened.
        if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getContext()))
        {
            return;
        }

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The dialog is kept in a field so onLeftGroup can dismiss it after the presenter reports
        // success.
        this.leaveGroupDialog = LeaveGroupDialogFragment.newInstance(GroupAdminFragment.this, this.groupData.getName());
        this.leaveGroupDialog.show(transaction,"leave_group");
    }

    @OnClick(R.id.button_group_delete)
    public void onGroupDeleteClicked()
    {
        Log.d(TAG, "[onClick] onGroupDelete");
        if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getContext()))
        {
            return;
        }

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Kept in a field so onGroupDeleted and onDiscardDeleteClicked can dismiss it later.
        this.deleteGroupDialog = DeleteGroupDialogFragment.newInstance(GroupAdminFragment.this, groupData.getName());
        this.deleteGroupDialog.show(transaction,"delete_group");
    }

    @OnClick(R.id.list_item_contact)
    protected void onAdminClicked()
    {
        // Nothing to show until setAdminPicture has stored the admin contact.
        if (this.groupAdmin == null)
        {
            return;
        }
        Log.v(TAG, "[onAdminClicked] " + this.groupAdmin);
        ContactDetailBottomSheetFragment contactDetailBottomSheetFragment;

        contactDetailBottomSheetFragment = ContactDetailBottomSheetFragment.newInstance(this.groupAdmin, true);
        if (contactDetailBottomSheetFragment != null)
        {
            contactDetailBottomSheetFragment.show(getFragmentManager(), contactDetailBottomSheetFragment.getTag());
        }
    }

    @OnCheckedChanged(R.id.switchAddMembers)
    void permissionChange()
    {
        // The switch means "members may add", so a checked switch stores adminOnly false and an
        // unchecked one stores true.
        if(switchAddMembers.isChecked())
        {
            this.groupData.setAdminOnly(false);
        }
        else
        {
            this.groupData.setAdminOnly(true);
        }

        // Leaving the loaded position makes isChecked equal initialState, so this branch fires
        // only when the switch returns to the loaded position.
        if (switchAddMembers.isChecked() != initialState)
        {
            setHasChanges(true);
        }

        // When offline, the switch is flipped back before returning, so the UI shows the state the
        // user started from.
        if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getContext()))
        {
            if (switchAddMembers.isChecked())
            {
                switchAddMembers.setChecked(false);
            }
            else
            {
                switchAddMembers.setChecked(true);
            }
            return;
        }

        if(switchAddMembers.isChecked() == initialState)
        {
            setHasChanges(true);
        }
        else
        {
            if (selectedUri == null)
            {
                setHasChanges(false);
            }
        }
    }

    /** Dialogs */

    @Override
    public void onLeaveClicked()
    {
        // The current user's numeric ID comes from the app-wide Valvotra authentication and is
        // sent as a decimal string.
        this.presenter.leaveGroup(this.groupData.getItemID(),
            Long.toString(Valvotra.get().userAuthentication().userData().getUserID()), getContext() );
    }

    @Override
    public void onDeleteClicked()
    {
        this.presenter.deleteGroup(this.groupData.getItemID(), getContext());
    }

    @Override
    public void onDiscardDeleteClicked()
    {
        Log.d(TAG, "[onDiscardDeleteClicked]");
        // Closes the confirmation dialog opened in onGroupDeleteClicked without deleting anything.
        this.deleteGroupDialog.dismiss();

    }

    @Override
    public void onGroupDescriptionModified(String description)
    {
        // groupData is null until setGroupData has run on a recreated screen.
        if (this.groupData == null)
        {
            return;
        }
        // Updates both the model that will be saved and the visible text, then marks the screen
        // changed.
        this.groupData.setDesc(description);
        this.description.setText(description);
        setHasChanges(true);
    }

    /**
     * Sets RESULT_OK with the "group_discard" flag so the calling screen can tell what happened;
     * both current callers pass true.
     */
    private void createReturnIntent(boolean discard)
    {
        Intent intent = new Intent();

        intent.putExtra("group_discard", discard);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onShowCompanyDetailedClicked(CompanyUserData companyDataModel)
    {
        // A row without data opens nothing.
        if (companyDataModel == null)
        {
            return;
        }
        Log.v(TAG, "[onShowCompanyDetailedClicked] " + companyDataModel.getTitle());
        CompanyDetailBottomSheetFragment companyDetailBottomSheetFragment;

        companyDetailBottomSheetFragment = CompanyDetailBottomSheetFragment.newInstance(companyDataModel.getItemID());
        companyDetailBottomSheetFragment.show(getFragmentManager(), companyDetailBottomSheetFragment.getTag());
    }

    /* App bar layout */

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset)
    {
        // Offsets can still arrive after the fragment is detached; without a context, the colours
        // below cannot be resolved.
        Context context = getContext();
        if (context == null)
        {
            return;
        }
        int black = ContextCompat.getColor(context, R.color.black_overlay_light);
        int white = ContextCompat.getColor(context, R.color.background_toolbar);
        // Passes both colours, the offset and 0.25f to ToolbarUtil, which sets the toolbar and app
        // bar alpha and colour for this scroll position.
        ToolbarUtil.setToolbarAndContainerAlphaAndColor(appBarLayout, this.toolbar, null, offset, white, black, 0.25f);

        // The collapsed title uses one minus the toolbar alpha, so it fades in as the toolbar
        // fades out.
        float alpha = 1f - ToolbarUtil.getToolbarAlpha(appBarLayout, toolbar, offset);
        View titleCollapsed = this.toolbar.findViewById(R.id.toolbar_title_container);
        titleCollapsed.setAlpha(alpha);

        white = ContextCompat.getColor(context, R.color.synca_ci);
        black = ContextCompat.getColor(context, R.color.white);
        // One colour is worked out for this offset and applied to the menu icons, the up arrow and
        // all three toolbar texts, so they change together.
        int color = ToolbarUtil.getToolbarColor(appBarLayout, this.toolbar, offset, white, black);
        MenuTint.colorIcons(this.getActivity(), toolbar.getMenu(), color);

        // The up arrow is loaded and tinted with SRC_ATOP on every offset change; the cast assumes
        // the host is GroupAdminActivity.
        Drawable mIcon = ContextCompat.getDrawable(this.getContext(), R.drawable.abc_ic_ab_back_material);
        mIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        ActionBar actionBar = ((GroupAdminActivity) this.getActivity()).getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setHomeAsUpIndicator(mIcon);
        }
        this.toolbarHeadTitle.setTextColor(color);
        this.toolbarSubTitle.setTextColor(color);
        this.toolbarTitle.setTextColor(color);
    }


    /**
     * GroupDataStatusModel management
     */


    @Override
    public void setGroupData(GroupData groupData, ArrayList<CompanyUserData> companyDataModelList,
                             String picturePath, String description, String adminName, Boolean initialMemberState)
    {
        // initialState is stored before the switch is set below, because permissionChange compares
        // against it.
        this.groupData = groupData;
        this.initialState =  initialMemberState;
        // Set the text and the recycler view for the companies
        if (companyDataModelList != null)
        {
            // Set the view visibility to visible
            companiesRecyclerView.setVisibility(View.VISIBLE);
            companiesEmptyText.setVisibility(View.GONE);
            // Set the company data that is required for the RecyclerView
            this.companiesAdapter.set(companyDataModelList);
        }
        else
        {
           companiesRecyclerView.setVisibility(View.GONE);
           companiesEmptyText.setVisibility(View.VISIBLE);
           // Clear the companies from the previous list
           companiesAdapter.set(null);
        }
        Log.v(TAG, "groupData Companies " + companyDataModelList);

        // Without a path, the image view keeps whatever it already shows.
        if (picturePath != null)
        {
            Picasso.get()
                .load(picturePath)
                .fit()
                .centerCrop()
                .into(this.imageViewPicture);
        }
        // An empty or null description leaves the current text in place.
        if (!TextUtils.isEmpty(description))
        {
            this.description.setText(description);
        }

        this.adminTitle.setText(adminName);

        // The mapping is inverted: a true initialMemberState leaves the switch unchecked, and
        // setChecked calls permissionChange whenever it changes the switch state.
        if(initialMemberState.booleanValue())
        {
            switchAddMembers.setChecked(false);

        }
        else
        {
            switchAddMembers.setChecked(true);
        }
    }

    @Override
    public void setGroupName(String name, int memberCount)
    {
        // The toolbar's own title is cleared, because the custom text views inside it show the
        // name.
        this.toolbar.setTitle("");

        String text_format = getResources().getQuantityString(R.plurals.group_mgmt_amount, memberCount, memberCount);
        String maxText = getString(R.string.group_mgmt_max_amount, memberCount);

        // An empty plural string puts the name alone in the single-line title; otherwise the name
        // goes in the head title and the member-count text in the subtitle.
        if (TextUtils.isEmpty(text_format))
        {
            this.toolbarHeadTitle.setText("");
            this.toolbarSubTitle.setText("");
            this.toolbarTitle.setText(name);
        }
        else
        {
            this.toolbarHeadTitle.setText(name);
            this.toolbarSubTitle.setText(text_format);
            this.toolbarTitle.setText("");
        }
        this.groupName.setText(name);

        if (maxText != null && maxText.trim().length() > 0)
        {
            // Only the characters before the first space are coloured; a text like "12 members"
            // would colour just "12".
            Spannable spannable = new SpannableString(maxText);
            int index = maxText.indexOf(" ");
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.synca_ci)), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            this.membersCount.setVisibility(View.VISIBLE);
            this.membersCount.setText(spannable);
        }
        else
        {
            this.membersCount.setVisibility(View.GONE);
        }
        ((TextView) this.toolbar.findViewById(R.id.toolbar_headtitle)).setText(name);
    }

    @Override
    public void setAdminPicture(final ContactModel admin, final boolean capitalFirst)
    {
        // Stored for onAdminClicked, which shows this contact's detail sheet.
        this.groupAdmin = admin;
        // Cancels any earlier load into this view, so a slower older request cannot overwrite the
        // new avatar.
        Picasso.get().cancelRequest(this.adminIcon);
        int color = ResourcesCompat.getColor(getContext().getResources(), R.color.colorAccent, null);
        float borderThickness = getContext().getResources().getDimension(R.dimen.avatar_border_thickness);

        // If an image load fails, the callback falls back to an initials drawable with the same
        // accent colour.
        Callback callback = new Callback()
        {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e)
            {
                int borderWidth = Math.round(GroupAdminFragment.this.getContext().getResources().getDimension(R.dimen.initials_drawable_border_thickness));
                TextDrawable textDrawable = InitialsUtil.getInitialsDrawable(admin, capitalFirst, color, borderWidth);
                GroupAdminFragment.this.adminIcon.setImageDrawable(textDrawable);
            }
        };

        // The source is chosen in order: the split avatar URI, private part first and business
        // part otherwise, then the contact's photo URI, then initials.
        if (!AvatarSplitUtil.isEmpty(admin.getAvatarUri()))
        {
            // Prefer the private avatar, fall back to the business one
            String privateAvatar = AvatarSplitUtil.getPrivate(admin.getAvatarUri());
            String businessAvatar = AvatarSplitUtil.getBusiness(admin.getAvatarUri());

            if (privateAvatar != null)
            {
                Picasso.get()
                    .load(privateAvatar)
                    .transform(new CropCircleBorderTransformation(borderThickness, color, false))
                    .into(adminIcon, callback);
            }
            else
            {
                Picasso.get()
                    .load(businessAvatar)
                    .transform(new CropCircleBorderTransformation(borderThickness, color, false))
                    .into(adminIcon, callback);
            }
        }
        else if (admin.getPhotoUri() != null)
        {
            Picasso.get()
                .load(admin.getPhotoUri())
                .transform(new CropCircleBorderTransformation(borderThickness, color, false))
                .into(adminIcon, callback);
        }
        else
        {
            int borderWidth = Math.round(getContext().getResources().getDimension(R.dimen.initials_drawable_border_thickness));
            TextDrawable textDrawable = InitialsUtil.getInitialsDrawable(admin, capitalFirst, color, borderWidth);
            this.adminIcon.setImageDrawable(textDrawable);
        }
    }


    @Override
    public void setAdminView(boolean isAdmin)
    {
        // Admins get the add-members row and the delete button; others get the leave button; both
        // see the admin row. A button not set here keeps its visibility from the layout.
        if (isAdmin)
        {
            this.layoutAddMembers.setVisibility(View.VISIBLE);
            this.buttonDelete.setVisibility(View.VISIBLE);
            this.adminTitle.setVisibility(View.VISIBLE);
            this.adminView.setVisibility(View.VISIBLE);

        }
        else
        {
            this.layoutAddMembers.setVisibility(View.GONE);
            this.buttonLeave.setVisibility(View.VISIBLE);
            this.adminTitle.setVisibility(View.VISIBLE);
            this.adminView.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void showProgress(boolean show)
    {
        if (show) {
           this.progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
           // INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift.
           this.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void startImageChooser()
    {
        // The chooser's result comes back through onActivityResult, where imagePicker handles it
        // and calls onImagePicked.
        startActivityForResult(this.imagePicker.getImagePickerIntent(getActivity()), this.imagePicker.requestCode());
    }

    @Override
    public void showUpdateProgress(boolean show, String message)
    {
        // The message is replaced on each show, and dismiss is called only when the dialog is
        // actually showing.
        if (show)
        {
            this.updateGroupDialog.setMessage(message);
            this.updateGroupDialog.show();
        }
        else if (this.updateGroupDialog.isShowing())
        {
            this.updateGroupDialog.dismiss();
        }
    }

    @Override
    public void onLeftGroup()
    {
        Log.d(TAG, "[onGroupDataStatusHandlerComplete] group leave succeeded");

        // The result is set before finishing, so the caller receives "group_discard" true.
        createReturnIntent(true);

        // leaveGroupDialog was assigned in onGroupLeaveClicked, which opened the confirmation that
        // led here.
        leaveGroupDialog.dismiss();
        getActivity().supportFinishAfterTransition();
    }

    @Override
    public void onGroupDeleted()
    {
        Log.d(TAG, "[onGroupDataStatusHandlerComplete] group delete succeeded");

        // As with leaving, the result is set before the confirmation dialog is closed and the
        // activity finishes.
        createReturnIntent(true);

        deleteGroupDialog.dismiss();
        getActivity().supportFinishAfterTransition();
    }

    @Override
    public void onGroupUpdated(UploadData put)
    {
        // A non-null response starts the image upload for this group, and the screen finishes
        // later in onImageUploaded; a null response finishes immediately.
        if (put != null)
        {
            this.presenter.uploadImage(this.groupData.getItemID(), getContext());
        }
        else
        {
            getActivity().supportFinishAfterTransition();
        }
    }

    @Override
    public void onImageUploaded()
    {
        getActivity().supportFinishAfterTransition();
    }
}
