/*
 * Shows the user's own profile: a header with name, avatar and a birthday or company line, and a
 * two-tab pager of private and business detail lists built from the device's user-profile contact.
 * loadContactInfo reads that contact into rawContact and splits its emails, phones, websites and
 * postal addresses into two lists. The header loaders and the tab adapter all read this shared
 * state, so each edit callback reloads it before redrawing. The add, edit and delete dialogs it
 * opens get this fragment as their listener and report back through the callback methods. A new
 * avatar goes from permission check through image chooser, crop screen and upload, and the
 * server's reply is written back into the profile contact.
 */
package me.valvotra.swyncme.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener;
import com.melvitra.contacts.models.RawContactModel;
import com.melvitra.contacts.models.ValvotraDataModel;
import com.melvitra.contacts.utils.ContactInsertUtil;
import com.melvitra.contacts.utils.ContactQueryUtil;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.activites.QRCodeActivity;
import me.valvotra.swyncme.activites.SettingsActivity;
import me.valvotra.swyncme.fragments.dialogs.DeleteProfileDetailDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.ModifyOrganizationDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.ModifyProfileBirthdayDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.ModifyProfileNameDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.ShallUsersBeInformedOfUpdateFragment;
import me.valvotra.swyncme.fragments.dialogs.adddetail.AddDetailDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.modifydetail.ModifyDetailDialogFragment;
import me.valvotra.swyncme.helpers.ContactConverter;
import me.valvotra.swyncme.helpers.GooglePlacesAutocompleteUtil;
import me.valvotra.swyncme.interfaces.GooglePlaceAutocompleteSelectionReceiver;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.Category;
import me.valvotra.swyncme.network.models.ContactInfoData;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.UploadData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.utils.CameraUtil;
import me.valvotra.swyncme.utils.ConnectivityUtil;
import me.valvotra.swyncme.utils.ContactTypesUtil;
import me.valvotra.swyncme.utils.CropCirleTransformation;
import me.valvotra.swyncme.utils.ImageEncodingHelper;
import me.valvotra.swyncme.utils.MenuTint;
import me.valvotra.swyncme.utils.SyncConstants;

/**
 * Passes itself as the listener when creating the add, modify, name, birthday, organization and
 * delete dialogs, and when starting the avatar upload, whose result arrives through
 * OnLoadDetailListener.
 */
public final class ProfileFragment extends Fragment
        implements AddDetailDialogFragment.OnAddSuccessListener,
        ModifyDetailDialogFragment.OnModifySuccessListener,
        ModifyProfileNameDialogFragment.OnModifyProfileNameSuccessfullListener,
        ModifyProfileBirthdayDialogFragment.OnModifyProfileBirthdaySuccessfullListener,
        OnLoadDetailListener, ModifyOrganizationDialogFragment.OnModifyOrganizationSuccessListener,
        DeleteProfileDetailDialogFragment.DeleteProfileInfoListener,
        AddDetailDialogFragment.AddDetailDialogCallback,
        ModifyDetailDialogFragment.ModifyDetailDialogCallback {

    public final static String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Pager page indices. The same values index the ';'-separated avatar URI list, and page index
     * plus one is the category number sent with an avatar upload.
     */
    private static final int POSITION_PERSONAL = 0;
    private static final int POSITION_BUSINESS = 1;

    @BindView(R.id.viewpager)
    protected ViewPager viewPager;
    @BindView(R.id.avatar)
    AppCompatImageView avatar;
    @BindView(R.id.line1)
    TextView line1;
    @BindView(R.id.line2)
    TextView line2;
    @BindView(R.id.contact_detail_title)
    AppCompatTextView titleText;
    @BindView(R.id.sliding_tabs)
    protected TabLayout tabs;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Where the camera is asked to store a captured photo. startImageChooser sets it before the
     * chooser starts, and onActivityResult reads it when the result carries no picked image, so it
     * must keep its value until that result arrives.
     */
    private Uri outputFileUri;
    /**
     * The profile contact last read from the device. Only loadAvatars checks it for null, so the
     * other loaders expect loadContactInfo to have run first.
     */
    private RawContactModel rawContact;
    private TabPagerAdapter tabPagerAdapter;

    /**
     * The filled and empty variant of each tab are created once in loadProfileData.
     * TabPagerAdapter picks between them by whether the matching detail list is empty.
     */
    private ProfilePrivateDataFragment privateProfile;
    private ProfileBusinessDataFragment businessProfile;
    private ProfileEmptyDataFragment emptyProfilePrivate;
    private ProfileEmptyDataFragment emptyProfileBusiness;

    /**
     * Details split by category, 1 for private and 2 for business, as passed to the converter;
     * both lists are rebuilt on every loadContactInfo call.
     */
    private List<ContactInfoData> contactInfoPrivate;
    private List<ContactInfoData> contactInfoBusiness;

    /**
     * Non-null only while an avatar upload runs. Both upload callbacks dismiss it and reset it to
     * null, so the second callback path finds nothing to dismiss.
     */
    private ProgressDialog uploadProfilePicutrueProgressDialog = null;

    /**
     * Created for each address autocompletion request and kept so that onActivityResult can route
     * that request's result back to its receiver.
     */
    private GooglePlacesAutocompleteUtil googlePlacesAutocompleteUtil;

    /**
     * Set in onActivityResult and cleared again in onResume.
     */
    private boolean fromOnActivityResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked for this fragment, and the QR
        // and settings items do not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_profile, menu);
        // Icons are tinted to the app colour before initQrButton decides whether the QR item is
        // visible.
        MenuTint.colorIcons(getActivity(), menu, ContextCompat.getColor(getContext(), R.color.synca_ci));
        initQrButton(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.menu_show_qr:
                //Qr has not been generated yet
                String qrCodeUrl = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("QR_URL", "");
                Intent intent = new Intent(getActivity(), QRCodeActivity.class);
                // The QR screen opens only when a QR URL has been stored. With an empty value the
                // tap does nothing but is still reported as handled.
                if (!qrCodeUrl.equals("")) {
                    getActivity().startActivity(intent);
                }
                return true;

            case R.id.menu_settings:
                openSettingsFragment();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.profile_add_detail)
    protected void showAddDetailDialog() {
        // The current page decides the category: page 0 opens the dialog for private details, and
        // any other page opens it for business ones.
        int position = viewPager.getCurrentItem();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogFragment addDetailDialog;

        if (position == POSITION_PERSONAL) {
            addDetailDialog = AddDetailDialogFragment.newInstance(ContactTypesUtil.getTitleDataForCategory(Category.PRIVATE), Category.PRIVATE, this, false, this);
        } else {
            addDetailDialog = AddDetailDialogFragment.newInstance(ContactTypesUtil.getTitleDataForCategory(Category.BUSINESS), Category.BUSINESS, this, false, this);
        }

        addDetailDialog.show(ft, "dialog");
    }

    private void openSettingsFragment() {
        Intent i = new Intent(getActivity(), SettingsActivity.class);
        startActivity(i);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Binds the annotated views and click handlers. Every view field is null until this runs,
        // so it must come before the toolbar and pager setup.
        ButterKnife.bind(this, rootView);
        toolbar.setTitle("");
        FragmentActivity ac = getActivity();
        if (ac != null && ac instanceof AppCompatActivity) {
            ((AppCompatActivity) ac).setSupportActionBar(this.toolbar);
        }
        // Uses the child fragment manager because the tab pages are nested inside this fragment.
        tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(tabPagerAdapter);
        // A failure while reading the profile is only printed, so onCreateView still returns the
        // inflated layout.
        try {
            loadProfileData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private void loadProfileData() {
        // Must run first: every fragment created below, and the header loaders, read rawContact
        // and the two detail lists that this call fills.
        loadContactInfo();

        emptyProfileBusiness = ProfileEmptyDataFragment.newInstance(ContactTypesUtil.getTitleDataForCategory(Category.BUSINESS), Category.BUSINESS, rawContact, this);
        businessProfile = ProfileBusinessDataFragment.newInstance(contactInfoBusiness, ContactTypesUtil.getTitleDataForCategory(Category.BUSINESS), rawContact, this, this);

        emptyProfilePrivate = ProfileEmptyDataFragment.newInstance(ContactTypesUtil.getTitleDataForCategory(Category.PRIVATE), Category.PRIVATE, rawContact, this);
        privateProfile = ProfilePrivateDataFragment.newInstance(contactInfoPrivate, ContactTypesUtil.getTitleDataForCategory(Category.PRIVATE), rawContact, this, this);

        // Switching tabs redraws the avatar and the header lines, since both differ between the
        // private and business pages.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                loadAvatars();
                loadCommonData();
            }
        });

        // The tabs take their titles from the adapter's getPageTitle.
        tabs.setupWithViewPager(viewPager);

        loadName();
        loadCommonData();
        loadAvatars();
        viewPager.refreshDrawableState();
    }

    private boolean isShowingPrivate() {
        return viewPager.getCurrentItem() == POSITION_PERSONAL;
    }

    private boolean isShowingBusiness() {
        return viewPager.getCurrentItem() == POSITION_BUSINESS;
    }

    private void loadAvatars() {
        if (rawContact != null && rawContact.getAvatarUris() != null) {
            // The limit -1 keeps trailing empty entries. For example, "a;" gives ["a", ""], so the
            // business slot exists as an empty string and falls back to the default image.
            String uris[] = rawContact.getAvatarUris().split(";", -1);
            String uri = viewPager.getCurrentItem() == POSITION_PERSONAL ? uris[POSITION_PERSONAL] : uris[POSITION_BUSINESS];

            // An empty entry or the literal text "null" counts as no avatar. A URL that fails to
            // load also shows the default image, through error().
            if (!TextUtils.isEmpty(uri) && !uri.equalsIgnoreCase("null")) {
                Picasso.get()
                        .load(uri)
                        .transform(new CropCirleTransformation())
                        .error(R.drawable.ic_default_user_image)
                        .into(avatar);
            } else {
                Picasso.get()
                        .load(R.drawable.ic_default_user_image)
                        .transform(new CropCirleTransformation())
                        .into(avatar);
            }
        } else {
            // Without stored URIs the avatar view keeps whatever image it last showed.
            Log.w(TAG, "[loadAvatars] uris null.");
        }
    }

    private void loadName() {
        // Name order follows the user's last-name-first setting and defaults to first name first.
        final boolean lastNameFirst = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(getContext().getString(R.string.last_name_first), false);
        titleText.setText(rawContact.prettyName(lastNameFirst));
    }

    private void loadCommonData() {
        // The private page shows only the birthday line; the business page shows the company and
        // position lines.
        if (isShowingPrivate()) {
            line1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_birthday, 0, 0, 0);
            line2.setVisibility(View.GONE);
            String date;
            if (rawContact.getBirthdayModel() != null && rawContact.getBirthdayModel().getBirthdayDate() != null) {
                try {
                    // Birthdays are stored as day.month.year. For example, "24.12.1990" is parsed
                    // and reformatted in the device locale's medium style, such as "Dec 24, 1990"
                    // for US English.
                    Date mDate = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).parse(rawContact.getBirthdayModel().getBirthdayDate());
                    date = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(mDate);
                } catch (ParseException e) {
                    // A value that cannot be parsed is shown as stored rather than hidden.
                    e.printStackTrace();
                    date = rawContact.getBirthdayModel().getBirthdayDate();
                }
            } else {
                date = getResources().getString(R.string.no_birthday);
            }
            line1.setText(date);
            line2.setText("");
        }

        if (isShowingBusiness()) {
            line1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_company, 0, 0, 0);
            line2.setVisibility(View.VISIBLE);
            line2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_position, 0, 0, 0);

            // Company and position each fall back to their own placeholder when null or blank
            // after trimming. A company without a position therefore shows the company name plus
            // the position placeholder.
            if (rawContact.getOrganizationModel() == null) {
                line1.setText(R.string.no_business_data);
                line2.setText(R.string.no_business_position);
            } else {
                if (rawContact.getOrganizationModel().getCompany() == null || TextUtils.isEmpty(rawContact.getOrganizationModel().getCompany().trim())) {
                    line1.setText(R.string.no_business_data);
                } else {
                    line1.setText(rawContact.getOrganizationModel().getCompany().trim());
                }
                if (rawContact.getOrganizationModel().getPosition() == null || TextUtils.isEmpty(rawContact.getOrganizationModel().getPosition().trim())) {
                    line2.setText(R.string.no_business_position);
                } else {
                    line2.setText(rawContact.getOrganizationModel().getPosition().trim());
                }
            }
        }
    }

    private void initQrButton(Menu menu) {
        // The QR item is visible only when a non-empty "QR_URL" preference exists. This runs each
        // time the menu is created, so a URL stored later appears the next time the menu is built.
        String qrCodeUrl = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("QR_URL", "");
        if (qrCodeUrl.equals("")) {
            menu.findItem(R.id.menu_show_qr).setVisible(false);
        } else {
            menu.findItem(R.id.menu_show_qr).setVisible(true);
        }
    }

    @OnClick(R.id.contact_detail_title)
    protected void onNameLongClicked() {
        // A click on the title opens the name editor for the current profile contact, with this
        // fragment notified on success.
        FragmentManager fm = getFragmentManager();
        DialogFragment fragment = ModifyProfileNameDialogFragment.newInstance(rawContact, this);
        fragment.show(fm, "modifynamedialog");
    }

    private void loadContactInfo() {
        // The profile contact is read from the device's user profile for the account type
        // "valvotra.us". The same value is written back in onDataLoaded.
        rawContact = ContactQueryUtil.getUserProfilesValvotraContact(getContext(), "valvotra.us");
        // Only emails, phones, websites and postal addresses go into the detail lists. Name,
        // birthday, organization and avatar stay on rawContact for the header.
        ValvotraDataModel valvotraDataModel = new ValvotraDataModel();
        valvotraDataModel.setMails(rawContact.getEmails());
        valvotraDataModel.setPhones(rawContact.getPhones());
        valvotraDataModel.setWebsites(rawContact.getWebsites());
        valvotraDataModel.setPostals(rawContact.getPostals());

        // Category 1 gives the private list and 2 the business one; the same numbers appear as
        // page index plus one in the avatar upload.
        contactInfoPrivate = ContactConverter.convertValvotraData2ContactInfoList(getContext(), valvotraDataModel, 1);
        contactInfoBusiness = ContactConverter.convertValvotraData2ContactInfoList(getContext(), valvotraDataModel, 2);
    }

    @OnLongClick({R.id.avatar_holder, R.id.line1, R.id.line2})
    protected boolean onLongClick() {
        // On the business page, a long press offers to delete the organization. If there is no
        // organization, or both company and position are empty, the press is consumed without a
        // dialog. On the private page it returns false, leaving the event unconsumed.
        if (isShowingBusiness()) {
            if (rawContact.getOrganizationModel() == null || (TextUtils.isEmpty(rawContact.getOrganizationModel().getCompany()) && TextUtils.isEmpty(rawContact.getOrganizationModel().getPosition()))) {
                return true;
            }
            FragmentManager fm = ((AppCompatActivity) getActivity()).getSupportFragmentManager();
            DeleteProfileDetailDialogFragment fragment = DeleteProfileDetailDialogFragment.newInstance(rawContact.getOrganizationModel(), this);
            fragment.show(fm, "delete_profile_detail_dialog");
            return true;
        }
        return false;
    }

    @OnClick({R.id.avatar_holder, R.id.line1, R.id.line2})
    protected void onLongClickLine() {

        // A tap on the avatar holder or either header line edits the organization on the business
        // page and the birthday on the private page. The current model, which may be null, is
        // handed to the dialog.
        if (isShowingBusiness()) {
            Log.v(TAG, "isShowingBusiness");
            FragmentManager fm = getFragmentManager();
            DialogFragment fragment = ModifyOrganizationDialogFragment.newInstance(rawContact.getOrganizationModel(), this);
            fragment.show(fm, "modifyorganizationdialog");
        } else {
            FragmentManager fm = getFragmentManager();
            DialogFragment fragment = ModifyProfileBirthdayDialogFragment.newInstance(rawContact.getBirthdayModel(), this, getContext());
            fragment.show(fm, "modifybirthdaydialog");
        }
    }

    @OnClick(R.id.avatar)
    protected void onAvatarClicked() {

        // The snackbar listener reports any denial and offers a button to the app settings. The
        // second listener starts the chooser only when both camera and storage permission are
        // granted. The composite sends each report to both.
        MultiplePermissionsListener snackbarMultiplePermissionsListener =
                SnackbarOnAnyDeniedMultiplePermissionsListener.Builder
                        .with(viewPager, "Camera & storage access needed to take or pick pictures.")
                        .withOpenSettingsButton("Settings")
                        .build();

        MultiplePermissionsListener startImageChooserPermissionListener = new MultiplePermissionsListener() {

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    startImageChooser();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continues the request without showing a rationale first, so the system prompt is
                // shown directly.
                token.continuePermissionRequest();
            }

        };

        MultiplePermissionsListener compositePermissionListener =
                new CompositeMultiplePermissionsListener(snackbarMultiplePermissionsListener,
                        startImageChooserPermissionListener);

        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(compositePermissionListener)
                .check();
    }

    private void startImageChooser() {
        // The target URI is chosen before the chooser starts so the camera option can write there;
        // onActivityResult later crops from it.
        outputFileUri = CameraUtil.determineUriofImageToSave();
        Intent intent = CameraUtil.getImageSelectionIntent(getActivity().getPackageManager(), getResources(), outputFileUri);
        // Request code 17 marks the chooser result. onActivityResult treats every other code with
        // an OK result as a possible crop result.
        startActivityForResult(intent, 17);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "[onResume]");
        if (fromOnActivityResult) {
            fromOnActivityResult = false;
        }
        // The name is reloaded on every resume, so a changed last-name-first setting takes effect
        // on return, for example from settings.
        loadName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.v(TAG, "[onActivityResult] requestCode " + requestCode);
        fromOnActivityResult = true;

        // Canceled results and results arriving after detachment are dropped. Without network
        // access a dialog is shown and nothing proceeds, including the crop step.
        if (resultCode == Activity.RESULT_OK && getActivity() != null) {
            if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getActivity())) {
                return;
            }
            // Address autocompletion results go to their receiver first. Because of the chained
            // &&, the util's onActivityResult runs only when its request code matches.
            if (googlePlacesAutocompleteUtil != null && requestCode == googlePlacesAutocompleteUtil.requestCode() && googlePlacesAutocompleteUtil.onActivityResult(getContext(), requestCode, resultCode, intent) == true) {
                return;
            }
            if (requestCode != 17) {
                // Any code other than the chooser's is tried as a crop result. The upload sends
                // the cropped image Base64-encoded with the user's id and token. The category is
                // page index plus one, so the business page (index 1) uploads category 2.
                CropImage.ActivityResult result = CropImage.getActivityResult(intent);
                if (result != null) {
                    Uri resultUri = result.getUri();
                    String base64Uri = ImageEncodingHelper.ConvertImageUriToBase64(this.getContext(), resultUri);
                    UploadData uploadData = new UploadData(base64Uri);
                    UserAuthData userAuthData = Valvotra.get().userAuthentication().userData();
                    final long userId = userAuthData.getUserID();
                    final String token = userAuthData.getAuthToken();
                    // The dialog cannot be cancelled; it stays until onDataLoaded or
                    // onDetailDataLoadError dismisses it.
                    uploadProfilePicutrueProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.upload_message), /*indeterminate*/true, /*cancelable*/false);
                    Valvotra.api().uploadAvatarImage(uploadData, userId, token, viewPager.getCurrentItem() + 1, this);
                    return;
                }
            }
            // without picked data the image was taken by the camera and stored at outputFileUri
            boolean isCamera = true;
            // A picked image arrives as intent data. A result whose data is set but whose action
            // is the capture action is still treated as a camera shot and read from outputFileUri.
            if (intent != null && intent.getData() != null) {
                String action = intent.getAction();
                isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
            }
            // The crop screen fixes a 1:1 ratio with no padding around the initial crop window.
            // Its result comes back to this fragment with a request code other than 17 and takes
            // the upload branch above.
            CropImage.activity(isCamera ? outputFileUri : intent.getData())
                    .setInitialCropWindowPaddingRatio(0.00f).setAspectRatio(1, 1).setFixAspectRatio(true)
                    .start(getContext(), ProfileFragment.this);
        }
    }

    @Override
    public void onAddSuccess(ApiModel model) {
        //a new data was loaded
        refreshAdapters();
        // onAddSuccess and onProfileModificationSuccessful ask whether contacts should be
        // informed; onModificationSuccessful only refreshes.
        askToInformContacts();
    }

    @Override
    public void onModificationSuccessful(GroupData data) {
        //a previous data was edit and sucessful updated
        refreshAdapters();
    }

    @Override
    public void onProfileModificationSuccessful() {
        //a previous data was edit and sucessful updated
        refreshAdapters();
        askToInformContacts();
    }

    /**
     * Contacts get changed details only with their next sync; the user may tell them now
     * (POST invite/userupdate). Nothing else shows this dialog.
     */
    private void askToInformContacts() {
        ShallUsersBeInformedOfUpdateFragment.newInstance()
                .show(getFragmentManager(), ShallUsersBeInformedOfUpdateFragment.DIALOG_TAG);
    }

    @Override
    public void onPause() {
        Log.v(TAG, "[onPause]");
        super.onPause();
    }

    private void refreshAdapters() {
        // Re-reads the contact, hands the new lists to both filled fragments and notifies the
        // adapter. Because getItemPosition returns POSITION_NONE, every page is rebuilt, which
        // lets a tab switch between its empty and its filled fragment.
        loadContactInfo();
        // businessProfile and privateProfile exist only after loadProfileData has run.
        businessProfile.refreshDetails(contactInfoBusiness);
        privateProfile.refreshDetails(contactInfoPrivate);
        viewPager.destroyDrawingCache();
        tabPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onModifyProfileNameSuccessfull() {
        refreshAdapters();
        loadContactInfo();
        loadName();
    }

    @Override
    public void onModifyProfileBirthdaySuccessfull() {
        // Birthday and organization live in the header, so only the contact and the header lines
        // are reloaded, not the tab lists.
        loadContactInfo();
        loadCommonData();
    }

    @Override
    public void onModifyOrganizationSuccess() {
        loadContactInfo();
        loadCommonData();
    }

    @Override
    public void onDataLoaded(ApiModel data) {
        Log.v(TAG, "[onDataLoaded]");
        // The upload reply is a user record. It replaces the stored login, is converted to a local
        // contact, and is written into the device profile under the same account type that
        // loadContactInfo reads, so the re-read picks up the new avatar URIs.
        UserAuthData userData = (UserAuthData) data;
        Valvotra.get().userAuthentication().login(userData);
        if (userData != null) {
            RawContactModel rawContact = ContactConverter.convertBaseUser2LocalRawContact(userData.getUserData(), getContext());
            ContactInsertUtil.insertOrUpdateRawContactIntoUserProfile(getContext(), rawContact, "Valvotra", "valvotra.us", SyncConstants.MIMETYPE);
            loadContactInfo();
            loadCommonData();
            loadAvatars();
        }
        // The dialog is dismissed whether or not a user record came back.
        if (uploadProfilePicutrueProgressDialog != null) {
            uploadProfilePicutrueProgressDialog.dismiss();
            uploadProfilePicutrueProgressDialog = null;
        }
    }

    @Override
    public void onDetailDataLoadError(int errorCode, String errorMessage, Throwable t) {
        Log.w(TAG, "[onDetailDataLoadError] " + errorCode + ", " + errorMessage + ", " + t);
        if (uploadProfilePicutrueProgressDialog != null) {
            uploadProfilePicutrueProgressDialog.dismiss();
            uploadProfilePicutrueProgressDialog = null;
        }
        // show message only if context is available (fragment was not closed)
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDeleted(int index) {
        Log.v(TAG, "[onDeleted]");
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // Re-reads the profile after a delete so the header shows the placeholders; the tab lists
        // are left as they were. The early return above skips this when detached, because the
        // query needs a context.
        rawContact = ContactQueryUtil.getUserProfilesValvotraContact(context, "valvotra.us");
        loadCommonData();
    }

    @Override
    public void onValueChanged(final String value) {
        // nothing atm
    }

    @Override
    public void showGooglePlaceAddressAutocompletion(GooglePlaceAutocompleteSelectionReceiver receiver, int requestCode) {
        // The utility gets the fixed request code 7777, which onActivityResult compares through
        // requestCode(). Each call replaces the previous utility, so only the latest request's
        // result is routed.
        googlePlacesAutocompleteUtil = new GooglePlacesAutocompleteUtil(7777, receiver);
        // null starts the search without an initial text; the edit variant below passes the
        // current value instead.
        googlePlacesAutocompleteUtil.showGooglePlacesAutocomplete(getActivity(), this, null);
    }

    @Override
    public void showGooglePlaceAddressAutocompletionToEdit(final GooglePlaceAutocompleteSelectionReceiver receiver, final int requestCode, final String initialValue) {
         googlePlacesAutocompleteUtil = new GooglePlacesAutocompleteUtil(7777, receiver);
         googlePlacesAutocompleteUtil.showGooglePlacesAutocomplete(getActivity(), this, initialValue);
    }

    /**
     * Serves two pages: private at index 0 and business at index 1.
     */
    private final class TabPagerAdapter extends FragmentStatePagerAdapter {
        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // The page is chosen again each time the adapter asks, so a list that becomes empty
            // after a refresh shows the empty-state fragment.
            if (position == 0) {
                if (contactInfoPrivate.size() == 0) {
                    return emptyProfilePrivate;
                } else {
                    return privateProfile;
                }
            } else {
                if (contactInfoBusiness.size() == 0) {
                    return emptyProfileBusiness;
                } else {
                    return businessProfile;
                }
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so notifyDataSetChanged destroys and
            // re-creates both pages instead of keeping old fragments.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            if (position == 0) {
                return getString(R.string.privateDetail);
            } else {
                return getString(R.string.businessDetail);
            }
        }
    }
}
