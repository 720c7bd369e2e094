/*
 * Runs the group-creation screen as the contract's View. It binds its widgets, forwards clicks and
 * activity results to a CreateGroupPresenter, and applies the presenter's callbacks to the UI. The
 * presenter is attached in onResume and detached in onPause. Members come back from SearchActivity
 * under request code 10 and pass through setSelectedMembers, which keeps selectedContacts and
 * membersSelected for the next click. The picture goes through the chooser (code 17) and the
 * cropper, and setGroupPicWithPicasso stores it. Confirming the dialog runs createGroup and then
 * the image upload, and the activity closes with a result intent.
 */
package me.valvotra.swyncme.fragments.groupcreate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener;
import com.melvitra.contacts.models.Contact;
import com.melvitra.support.architecture.UseCaseHandler;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.activites.CreateGroupActivity;
import me.valvotra.swyncme.activites.search.SearchActivity;
import me.valvotra.swyncme.adapters.ContactsAdapter;
import me.valvotra.swyncme.fragments.dialogs.CreateGroupDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.DiscardGroupChangesDialogFragment;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.utils.CameraUtil;

public class CreateGroupFragment extends Fragment implements
        ContactsAdapter.ContactInteractionListener,
        CreateGroupDialogFragment.CreateGroupDialogListener,
        DiscardGroupChangesDialogFragment.DiscardChangeDialogListener,
        CreateGroupContract.View{

    public static final String TAG = "CreateGroupFragment";
    /**
     * The bound fields are not private because the binding class in this package assigns them
     * directly. They stay null until onCreateView binds them.
     */
    @BindView(R.id.input_groupname)
    protected TextInputEditText inputGroupName;
    @BindView(R.id.input_groupdescription)
    protected TextInputEditText inputGroupDescription;
    @BindView(R.id.imageviewGroupPicture)
    protected ImageView imageViewPicture;
    @BindView(R.id.layout_add_picture)
    protected LinearLayout addPictureLayout;
    @BindView(R.id.fragment_container)
    protected LinearLayout fragmentContainer;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.group_create_recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.appbar)
    AppBarLayout appBarLayout;
    @BindView(R.id.group_member_list_empty)
    TextView emptyMemberList;
    @BindView(R.id.button_next_step)
    Button nextStepButton;
    /**
     * Stays null until onCreateClicked(true) creates it. Only onGroupImageUploaded and
     * onCreateGroupFailed dismiss it.
     */
    ProgressDialog createGroupProgressDialog = null;
    private ContactsAdapter adapter;
    /**
     * True only when the last list given to setSelectedMembers was non-null and non-empty. It is
     * passed to clickedCreateGroup on each click.
     */
    private boolean membersSelected = false;
    private ArrayList<Contact> selectedContacts;
    /**
     * Set only by setGroupPicWithPicasso. Null means no picture, which both noChangesMade and
     * clickedCreateGroup see.
     */
    private Uri selectedUri;
    /**
     * Built once per fragment instance with the shared UseCaseHandler.
     */
    private CreateGroupPresenter presenter = new CreateGroupPresenter(UseCaseHandler.getInstance());

    public CreateGroupFragment() {

    }

    /**
     * The extras become the fragment's arguments, which the framework keeps when it recreates the
     * fragment.
     */
    public static CreateGroupFragment newInstance(Bundle extras) {
        CreateGroupFragment fragment = new CreateGroupFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_group, container, false);
        // Fills the @BindView fields and wires the two @OnClick methods. Every view access in this
        // class depends on this step.
        ButterKnife.bind(this, view);
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaching here and detaching in onPause means presenter callbacks reach the fragment
        // only while it is resumed.
        presenter.takeView(this);
    }

    @Override
    public void onPause() {
        presenter.dropView();
        super.onPause();

    }

    @Override
    public void onContactClicked(Contact contact) {

        // Reopens the member search and passes the IDs of the contacts shown now, so they start
        // selected. For example, 3 listed contacts give a list of 3 IDs under
        // "contacts_pre_selection". Request code 10 routes the answer to loadSelectedContacts,
        // which replaces the list.
        Intent i = SearchActivity.getIntent(getActivity(), true, true, false, false, true, false, false);

        ArrayList<Object> selectedIDs = new ArrayList<>(adapter.getItemCount());
        for (Contact con : adapter.getContacts()) {
            selectedIDs.add(con.getId());
        }
        i.putExtra("contacts_pre_selection", selectedIDs);
        startActivityForResult(i, 10);
    }

    @Override
    public void onInviteNonValvotraContactClicked(Contact contact) {
        Log.d(TAG, "[onClick] " + contact.getName());
        hideKeyboard();
    }

    @Override
    public void onAddValvotraContactClicked(Contact contact) {
        Log.d(TAG, "[onClick] " + contact.getName());
    }

    @Override
    public void onContactLongClicked(Contact contact) {
    }


    @Override
    public void setSelectedMembers(List<Contact> members) {
        // Returns early when the fragment is detached, because the adapter needs a context.
        if(getContext() == null){
            return;
        }
        Context context = getContext();
        // Kept so that later clicks and onCreateClicked pass this same list.
        selectedContacts = (ArrayList<Contact>) members;

        // Grouplist is empty yet
        if (members == null || members.size() == 0) {
            emptyMemberList.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            membersSelected = false;
            nextStepButton.setText(R.string.group_create_select_members);
        } else {
            emptyMemberList.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            membersSelected = true;
            nextStepButton.setText(R.string.group_create_button);
        }

        // Set or update adapter dependent on adapter state
        if (this.adapter == null) {
            // progressbar
            progressBar.setVisibility(View.VISIBLE);
            // Only the first call creates the adapter and the layout manager. Later calls reuse
            // them and only swap the data below.
            adapter = new ContactsAdapter(this, context, true, true, false, false);
            adapter.setIgnoreOnlyValvotraContactsPreference(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // Runs for both empty and non-empty lists, so an empty selection also clears the rows
        // shown.
        adapter.set(members);
    }

    @Override
    public void onGroupImageUploaded() {
        // The result intent is set before the activity finishes, so the caller receives
        // group=true.
        if (createGroupProgressDialog.isShowing()) {
            createGroupProgressDialog.dismiss();
        }
        Toast.makeText(getContext(), getString(R.string.group_create_success), Toast.LENGTH_SHORT).show();
        createReturnIntent(true);
        getActivity().supportFinishAfterTransition();

    }

    @Override
    public void onCreateGroupFailed(boolean groupCreated) {
        if (createGroupProgressDialog.isShowing()) {
            createGroupProgressDialog.dismiss();
        }
        Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
        // A group created without its picture is kept: the screen closes and the list shows it.
        if (groupCreated) {
            getActivity().supportFinishAfterTransition();
        }
    }

    //set onClick listner
    @OnClick(R.id.imageviewGroupPicture)
    protected void onImageSelectClick() {
        // The snackbar appears in fragmentContainer when any requested permission is denied, and
        // offers a button that opens the settings.
        SnackbarOnAnyDeniedMultiplePermissionsListener dialogPermissionListener = SnackbarOnAnyDeniedMultiplePermissionsListener.Builder
                .with(fragmentContainer, "Camera & storage access needed to take or pick pictures.")
                .withOpenSettingsButton("Settings")
                .build();

        presenter.chooseImage(dialogPermissionListener,getActivity());
    }


    @OnClick(R.id.button_next_step)
    protected void onCreateGroupClicked() {
        // The name is read at click time. selectedContacts can still be null and selectedUri null,
        // and the presenter receives them as they are.
        presenter.clickedCreateGroup(this.membersSelected, inputGroupName.getText().toString(), selectedContacts, this.selectedUri);
    }

    @Override
    public void selectMembers() {
        // Same search as onContactClicked but with no pre-selection. It is used when no members
        // are chosen yet.
        Intent i = SearchActivity.getIntent(getActivity(), true, true, false, false, true, false, false);
        startActivityForResult(i, 10);
    }

    @Override
    public void createGroupDialog(String groupname) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        //show dialog if group name is set else display discard changes dialog
        if (groupname != null) {
            // Both dialogs call back into this fragment: confirming goes to onCreateClicked, and
            // the discard choice goes to onDiscardChangesClicked.
            CreateGroupDialogFragment dialog = CreateGroupDialogFragment.newInstance(this, groupname);
            dialog.show(ft, "create_group");
        } else {
            DiscardGroupChangesDialogFragment discardDialog = DiscardGroupChangesDialogFragment.newInstance(this);
            discardDialog.show(ft, "dismiss_group");
        }
    }

    @Override
    public void groupNameInputInvalid() {
        Toast.makeText(getContext(), R.string.group_create_checkname, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void contactInputInvalid() {
        Toast.makeText(getContext(), R.string.group_create_checkmembers, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void uriInputInvalid() {
        // Expands the app bar first and then shows the toast.
        appBarLayout.setExpanded(true);
        Toast.makeText(getContext(), R.string.group_create_checkpicture, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setGroupPicWithCropperActivity(Uri selectedUri) {

        CropImage.ActivityBuilder cropImageBuilder = CropImage.activity(selectedUri);
        // Zero padding starts the crop window at the image's full extent. With the fixed 2:1
        // ratio, a 1000×800 image gets a 1000×500 window.
        cropImageBuilder.setInitialCropWindowPaddingRatio(0);
        cropImageBuilder.setAspectRatio(2, 1);
        cropImageBuilder.setFixAspectRatio(true);
        // Starting with this fragment sends the crop result to onActivityResult. Its code is not
        // 10, so it reaches cropImage.
        cropImageBuilder.start(getContext(), this);
    }

    @Override
    public void setGroupPicWithPicasso(Uri selectedUri) {
        // Storing the URI here is what makes the picture count for noChangesMade and the create
        // click.
        this.selectedUri = selectedUri;
        Picasso.get().load(selectedUri).into(imageViewPicture);
        addPictureLayout.setVisibility(View.GONE);
    }

    @Override
    public void showProgress(boolean active) {
        if (active) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * True only with no picture, an empty name and no members. The description is ignored, so text
     * typed only there still returns true.
     */
    public boolean noChangesMade() {

        if (selectedUri == null
                && inputGroupName.getText().toString().equals("")
                && (selectedContacts == null || selectedContacts.size() == 0)) {
            return true;
        }
        return false;
    }

    @Override
    public void startImageChooser(Uri uri){

        // Request code 17. onActivityResult passes this result to cropImage, like every code other
        // than 10.
        startActivityForResult(CameraUtil.getImageSelectionIntent(getActivity().getPackageManager(), getResources(), uri), 17);

    }

    /**
     * Called from CreateGroupDialogFragment. False does nothing.
     */
    @Override
    public void onCreateClicked(boolean startedProgress) {
        //ToDo checkIFNETWORKED
        if (startedProgress) {
            // The dialog stays open until onGroupImageUploaded or onCreateGroupFailed dismisses it.
            presenter.createGroup(selectedContacts, inputGroupName.getText().toString(), inputGroupDescription.getText().toString(),getContext());
            createGroupProgressDialog = new ProgressDialog(getActivity());
            createGroupProgressDialog.setMessage(getString(R.string.upload_group));
            createGroupProgressDialog.show();
        }
    }

    /**
     * Hides the keyboard through the focused view's window token. It does nothing when no view has
     * focus.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = getActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "[onActivityResult]");

        // Attaches the view again here so that presenter callbacks made during this result are not
        // lost while the view is detached.
        presenter.takeView(this);

        if (requestCode == 10) {
            // A cancelled search can return null data or no extras. The current member list then
            // stays as it is.
            if (data != null && data.getExtras() != null) {
                presenter.loadSelectedContacts(data.getExtras());
            }
        } else { // Is cropping
            presenter.cropImage(requestCode, resultCode, data,getContext());
        }
    }

    @Override
    public void onDiscardChangesClicked(boolean discardSelected) {
        if (discardSelected) {
            Log.d(TAG, "[onClick] discard clicked");
            // Sets group=false before closing, so the caller can tell a discard from a creation,
            // since both return RESULT_OK. The cast requires CreateGroupActivity as the host.
            createReturnIntent(false);
            ((CreateGroupActivity) getActivity()).closeActivity();
        } else {
            Log.d(TAG, "[onClick] cancel discard clicked");

        }
    }

    @Override
    public void createReturnIntent(boolean group) {
        // The "group" extra is true after success and false on discard.
        Intent intent = new Intent();
        intent.putExtra("group", group);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Passes the newly created group to the presenter for the picture upload. The outcome returns
     * through onGroupImageUploaded or onCreateGroupFailed.
     */
    @Override
    public void onCreatedNowUploadImage(GroupData group) {
        //upload image to newly created group
        presenter.uploadImage(group,getContext());
    }
}
