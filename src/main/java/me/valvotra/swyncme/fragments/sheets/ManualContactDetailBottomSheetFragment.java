/*
 * Shows one group member's contact details in a bottom sheet: the name, an avatar with an initials
 * placeholder, the last editor, and a list of phone and mail rows with a trailing add row.
 * onCreateView builds the list once, and notifyDataChanged rebuilds it whenever the contact
 * changes. A tap on the add row opens AddDetailDialogFragment, whose success comes back through
 * onAddSuccess into notifyDataChanged. A long press opens ModifyDetailDialogFragment. Contact-type
 * titles for category 1 are read from a local file; if that read fails, they are fetched from the
 * API and the adapter is refilled later.
 */
package me.valvotra.swyncme.fragments.sheets;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.models.EmailModel;
import com.melvitra.contacts.models.NameModel;
import com.melvitra.contacts.models.PhoneModel;
import com.melvitra.contacts.utils.PrettyNameUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.adapters.ContactInfoAdapter;
import me.valvotra.swyncme.fragments.dialogs.adddetail.AddDetailDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.modifydetail.ModifyDetailDialogFragment;
import me.valvotra.swyncme.helpers.GooglePlacesAutocompleteUtil;
import me.valvotra.swyncme.interfaces.GooglePlaceAutocompleteSelectionReceiver;
import me.valvotra.swyncme.interfaces.OnLoadListListener;
import me.valvotra.swyncme.interfaces.OnTitleDataClickedForActionListener;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.ContactInfoData;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.ManualMemberData;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.network.models.datahandler.DataHandlerCallback;
import me.valvotra.swyncme.network.models.datahandler.GroupDataHandler;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;
import me.valvotra.swyncme.utils.ContactTypesUtil;
import me.valvotra.swyncme.utils.CropCirleTransformation;
import me.valvotra.swyncme.utils.InitialsUtil;
import me.valvotra.swyncme.widgets.TextDrawable;
import me.valvotra.swyncme.widgets.viewpagerbottomsheet.ViewPagerBottomSheetDialogFragment;

/**
 * BottomSheetDialogFragment for viewing the detail information of a ContactModel
 */
public class ManualContactDetailBottomSheetFragment
        extends ViewPagerBottomSheetDialogFragment
        implements OnTitleDataClickedForActionListener, ContactInfoAdapter.OnLongItemClickListener,
        AddDetailDialogFragment.OnAddSuccessListener, DataHandlerCallback<GroupData>,
        AddDetailDialogFragment.AddDetailDialogCallback {

    public static final String TAG = "ManualContactSheetFrag";
    /**
     * Layout for emptyText field
     */
    @BindView(R.id.emptyText)
    LinearLayout emptyText;
    /**
     * TextView for displaying last editor
     */
    @BindView(R.id.last_editor)
    TextView tvLastEditor;
    /**
     * The contact information
     */
    @BindView(R.id.contact_infos)
    RecyclerView contactInfos;
    /**
     * The contact name
     */
    @BindView(R.id.contact_detail_title)
    TextView contactTitle;
    /**
     * The image (or initials drawable)
     */
    @BindView(R.id.avatar)
    ImageView initalsDrawable;
    /**
     * Created in onCreateView with this fragment as its callback. It asks for the group on
     * creation and again on each onValueChanged, but onDataHandlerComplete only logs the result.
     */
    private GroupDataHandler mHandler;
    /**
     * Handed to ModifyDetailDialogFragment on a long press; stays null unless newInstance supplies
     * it.
     */
    private ModifyDetailDialogFragment.OnModifySuccessListener onModifySuccessListener = null;
    /**
     * The contact
     */
    private ContactModel contact;
    /**
     * The adapter used for displaying the contact info
     */
    private ContactInfoAdapter contactInfoAdapter;
    /**
     * Read from preferences in setName and then used by setLastEditor and the initials drawable,
     * so setName must run before either of them.
     */
    private boolean lastNameFirst = false;
    /**
     * Set only when the contact's data is a ManualMemberData and passed to both detail dialogs;
     * stays null while the contact holds BaseUserData.
     */
    private ManualMemberData memberData;
    /**
     * Holds the last value reported through onValueChanged.
     */
    private String changedValue = "";
    private String groupId;
    /**
     * Set only by the four-argument newInstance and called at the end of notifyDataChanged.
     */
    private OnDataChangeListener onDataChangeListener;
    /**
     * Replaced on each autocomplete request; onActivityResult hands it results that carry its
     * request code.
     */
    private GooglePlacesAutocompleteUtil googlePlacesAutocompleteUtil;

    /**
     * Creates a new ManualContactDetailBottomSheetFragment for the given contact
     *
     * @param contact
     * @return ManualContactDetailBottomSheetFragment for the given contact
     */
    public static ManualContactDetailBottomSheetFragment newInstance(ContactModel contact, String groupId, ModifyDetailDialogFragment.OnModifySuccessListener onModifySuccessListener) {
        // The arguments bundle stays empty, and the contact, group ID and listener live only in
        // fields. A sheet rebuilt by the system therefore has a null contact, which onCreateView
        // handles by dismissing.
        Bundle args = new Bundle();
        ManualContactDetailBottomSheetFragment fragment = new ManualContactDetailBottomSheetFragment();
        fragment.setArguments(args);
        fragment.contact = contact;
        fragment.onModifySuccessListener = onModifySuccessListener;
        fragment.groupId = groupId;
        return fragment;
    }

    /**
     * Same as the three-argument form, plus the listener that notifyDataChanged informs after each
     * rebuild.
     */
    public static ManualContactDetailBottomSheetFragment newInstance(ContactModel contact, String groupId, ModifyDetailDialogFragment.OnModifySuccessListener onModifySuccessListener, OnDataChangeListener onDataChangeListener) {

        Bundle args = new Bundle();
        ManualContactDetailBottomSheetFragment fragment = new ManualContactDetailBottomSheetFragment();
        fragment.setArguments(args);
        fragment.contact = contact;
        fragment.onModifySuccessListener = onModifySuccessListener;
        fragment.onDataChangeListener = onDataChangeListener;
        fragment.groupId = groupId;
        return fragment;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d(TAG, "[onViewStateRestored]");
    }

    /***********************************************************/
    /******************** Lifecycle methods ********************/
    /***********************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_manual_contact_details, container, false);
        // Views must be bound here, before setName and the list code below touch them.
        ButterKnife.bind(this, v);
        // contact is null on a recreated sheet, which then closes.
        if (contact == null) {
            dismiss();
            return v;
        }

        // Each call to onCreateView builds a new handler bound to this fragment.
        mHandler = new GroupDataHandler(getContext(), this);
        mHandler.groupById(groupId);

        // set up the name, the info list and the avatar
        setName();

        // Only manual members get info rows; a BaseUserData contact gets just a last editor built
        // from its own name.
        if (contact.data() instanceof ManualMemberData) {
            memberData = (ManualMemberData) contact.data();
            Log.v(TAG, "onCreateView - no update");
            setLastEditor(memberData.getChangeName(), null);
            List<ContactInfoData> infoData = new ArrayList<>();
            // Only null counts as missing in this check. For example, a telephone of "" with a
            // null mail hides the empty text, yet neither row is added below, so the list shows
            // only the add row.
            if (memberData.getTelephone() == null && memberData.getMail() == null) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
                // Both rows carry the member's single item ID and type, so only the title data set
                // below tells the phone row apart from the mail row.
                ContactInfoData phone = new ContactInfoData();
                phone.setValue(memberData.getTelephone());
                phone.setItemID(memberData.getItemID());

                phone.setType(memberData.getType());
                ContactInfoData mail = new ContactInfoData();
                mail.setValue(memberData.getMail());
                mail.setItemID(memberData.getItemID());

                mail.setType(memberData.getType());

                TitleData phoneTitleData = new TitleData();
                phoneTitleData.setInputType("1");
                phoneTitleData.setItemID("1");


                TitleData titleData = new TitleData();
                titleData.setInputType("2");
                titleData.setItemID("2");

                phone.setContactType(phoneTitleData);
                mail.setContactType(titleData);

                // A row is added only for a non-empty value, and the phone row always comes before
                // the mail row.
                if (memberData.getTelephone() != null && !TextUtils.isEmpty(memberData.getTelephone())) {
                    infoData.add(phone);
                }

                if (memberData.getMail() != null && !TextUtils.isEmpty(memberData.getMail())) {
                    infoData.add(mail);
                }
            }

            // The add row goes last whenever either value is null or empty, and its null input
            // type sets it apart from real entries. Phone "123" with a null mail gives [phone,
            // add]; both values set gives [phone, mail] and no add row; both missing gives [add].
            if(TextUtils.isEmpty(memberData.getTelephone()) || TextUtils.isEmpty(memberData.getMail())){
                ContactInfoData plus = new ContactInfoData();
                TitleData plusData = new TitleData();
                plusData.setInputType(null);
                plus.setContactType(plusData);
                plus.setValue(getString(R.string.group_detail_add_value));
                infoData.add(plus);
            }

            List<TitleData> titleDataForCategory = null;
            try {
                // If this read fails, titleDataForCategory stays null. The adapter is still filled
                // below with null titles, and the API request refills it with the same rows once
                // the types arrive; load errors are ignored.
                titleDataForCategory = ContactTypesUtil.readTitleDataFromFile(1);
            } catch (IOException e) {
                e.printStackTrace();
                UserAuthData userAuth = Valvotra.get().userAuthentication().userData();
                OnLoadListListener listener = new OnLoadListListener() {
                    @Override
                    public void onDataLoaded(List<ApiModel> result, boolean isFull) {
                        // Posting to the main looper keeps the adapter update on the UI thread,
                        // whatever thread delivers the result. The file is read again here so that
                        // the freshly loaded types are used.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    List<TitleData> dataForCategory = ContactTypesUtil.readTitleDataFromFile(1);
                                    contactInfoAdapter.set(infoData, dataForCategory);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }

                    @Override
                    public void onDataLoadError(int status, String error, Throwable e) {

                    }
                };
                Valvotra.api().getAllContactTypes(userAuth.getUserID(), userAuth.getAuthToken(), 1, listener);
            }
            // Runs whether or not the read failed, so the rows appear at once even before the
            // fallback fetch completes.
            contactInfoAdapter.set(infoData, titleDataForCategory);
        } else if (contact.data() instanceof BaseUserData) {
            // No rows are set on this path, so the list keeps the empty adapter that setName
            // created.
            BaseUserData userData = (BaseUserData) contact.data();
            Log.d(TAG, "Data was of BaseUserData");
            NameModel nameModel = new NameModel();
            nameModel.setFirstName(userData.getFirstname());
            nameModel.setLastName(userData.getLastname());
            nameModel.setNamePrefix(userData.getNameprefix());
            setLastEditor(null, nameModel);
        }
        // setName already attached this adapter; this call attaches it again after the rows are
        // set.
        contactInfos.setAdapter(contactInfoAdapter);

        return v;
    }

    /**
     * Sets up the name view
     */
    private void setName() {
        // Besides setting the title, this method builds a new adapter on every call. So any caller
        // that refills rows must call it first, and getAdapter returns the adapter from the latest
        // call.
        lastNameFirst = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(getContext().getString(R.string.last_name_first), false);
        String name = PrettyNameUtil.getPrettyName(contact.getName(), contact.getNameModel(), lastNameFirst);
        contactTitle.setText(name);

        contactInfos.setLayoutManager(new LinearLayoutManager(getActivity()));
        contactInfoAdapter = new ContactInfoAdapter(this, this, getContext());
        contactInfos.setAdapter(contactInfoAdapter);
        contactInfos.setHasFixedSize(true);

        // initals
        setInitalsDrawable(contact);
    }

    /**
     * Shows "--" when both inputs are null. Otherwise it shows the pretty name; an empty name
     * leaves the view's current text in place.
     */
    private void setLastEditor(String lastEditor, NameModel nameModel) {
        if (lastEditor == null && nameModel == null) {
            tvLastEditor.setText("--");
            return;
        }
        String name = PrettyNameUtil.getPrettyName(lastEditor, nameModel, lastNameFirst);
        if (!name.equals("")) {
            tvLastEditor.setText(name);
        }
    }

    private void setInitalsDrawable(ContactModel contact) {
        // Cancels any Picasso load still pending for this view, so that an older avatar cannot
        // land on top of this contact's image.
        Picasso.get().cancelRequest(initalsDrawable);

        // use initials drawable as placeholder
        int color = ResourcesCompat.getColor(
                getContext().getResources(),
                R.color.synca_txt, null);
        Resources resources = getContext().getResources();
        // The dimension is rounded to whole pixels; for example, 2.6 px becomes 3.
        int size = Math.round(resources.getDimension(R.dimen.initials_drawable_border_thickness));
        TextDrawable initals = InitialsUtil.getInitialsDrawable(
                contact,
                lastNameFirst,
                color,
                size
        );
        // The initials show at once. With an avatar URI, Picasso replaces them with the
        // circle-cropped image and keeps them as the placeholder while it loads; without a URI,
        // the initials stay.
        initalsDrawable.setImageDrawable(initals);
        if (contact.getAvatarUri() != null){
            Picasso.get()
                    .load(contact.getAvatarUri())
                    .transform(new CropCirleTransformation())
                    .placeholder(initals)
                    .into(initalsDrawable);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog builds the dialog, so that the dialog
        // gets no title bar.
        setStyle(STYLE_NO_TITLE, 0);
        return super.onCreateDialog(savedInstanceState);
    }

    /***********************************************************/
    /****************** OnTitleDataClicked *********************/
    /***********************************************************/

    @Override
    public void onTitleDataClicked(Intent intent) {
        // Does nothing once the fragment is detached from its activity.
        if (getActivity() == null)
            return;

        // Any failure to start the intent, for example when no app can handle it, is logged as a
        // warning and not passed on.
        try {
            getActivity().startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "[onTitleDataClicked]", e);
        }
    }

    /**
     * Shows the add detail dialog
     */
    @Override
    public void onMoreInfoAddClicked() {
        // This fragment is passed twice, as the add-success listener and as the dialog callback,
        // so onAddSuccess and showGooglePlaceAddressAutocompletion both come back here. The
        // current memberData and groupId go along with it.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Create and show the dialog.
        AddDetailDialogFragment newFragment =
                AddDetailDialogFragment.newInstance(
                        ContactTypesUtil.getTitleDataForCategory(1),
                        1,
                        this,
                        memberData, groupId, this);
        newFragment.show(transaction, "dialog");
    }

    @Override
    public void onLongClick(ContactInfoData item) {
        // If the category titles cannot be read from the file, no dialog opens; unlike the list
        // setup, there is no API fallback here.
        List<TitleData> data = null;
        try {
            data = ContactTypesUtil.readTitleDataFromFile(1);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        ModifyDetailDialogFragment newFragment = ModifyDetailDialogFragment
                .newInstance(item, data, onModifySuccessListener, false, memberData, groupId);

        newFragment.show(getActivity().getSupportFragmentManager(), "modifydialog");
    }

    /**
     * Updates the Dialog UI for the new data from the changed contact
     *
     * @param newContact the changed contact
     */
    public void notifyDataChanged(ContactModel newContact) {
        // Skips the update when the fragment is detached or no contact is given.
        if (getContext() == null || newContact == null) {
            return;
        }
        // setName then rebuilds the title, the avatar and a fresh, empty adapter for the new
        // contact.
        contact = newContact;
        setName();
        if (newContact.data() instanceof ManualMemberData) {
            memberData = (ManualMemberData) newContact.data();
            // Both the empty-text check and the rows below use the new member data.
            setLastEditor(memberData.getChangeName(), null);
            List<ContactInfoData> infoData = new ArrayList<>();

            // Unlike onCreateView, empty strings count as missing here. Without either value only
            // the add row is set, under the visible empty text.
            if (TextUtils.isEmpty(memberData.getTelephone()) && TextUtils.isEmpty(memberData.getMail())) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
            // Each list holds at most one entry and is set on the contact only when its value is
            // non-empty. This way the ContactModel handed to onDataChangeListener carries the
            // member's phone and mail.
            List<EmailModel> mails = new ArrayList<>();
            List<PhoneModel> phones = new ArrayList<>();

            ContactInfoData phone = new ContactInfoData();
            phone.setValue(memberData.getTelephone());
            phone.setItemID(memberData.getItemID());
            phone.setType(memberData.getType());
            ContactInfoData mail = new ContactInfoData();
            mail.setValue(memberData.getMail());
            mail.setItemID(memberData.getItemID());
            mail.setType(memberData.getType());


            if (!TextUtils.isEmpty(memberData.getTelephone())) {
                PhoneModel phoneModel = new PhoneModel();
                phone.setValue(memberData.getTelephone());
                phoneModel.setNumber(memberData.getTelephone());
                phones.add(phoneModel);
                newContact.setPhones(phones);
            }

            if (!TextUtils.isEmpty(memberData.getMail())) {
                EmailModel emailModel = new EmailModel();
                mail.setValue(memberData.getMail());
                emailModel.setAddress(memberData.getMail());
                mails.add(emailModel);

                newContact.setEmails(mails);
            }

            TitleData phoneTitleData = new TitleData();
            phoneTitleData.setInputType("1");
            phoneTitleData.setItemID("1");

            TitleData titleData = new TitleData();
            titleData.setInputType("2");
            titleData.setItemID("2");

            phone.setContactType(phoneTitleData);
            mail.setContactType(titleData);

            // Rows, their order and the add row follow the same rules as in onCreateView.
            if (memberData.getTelephone() != null && !TextUtils.isEmpty(memberData.getTelephone())) {
                infoData.add(phone);
            }

            if (memberData.getMail() != null && !TextUtils.isEmpty(memberData.getMail())) {
                infoData.add(mail);
            }

            if(TextUtils.isEmpty(memberData.getTelephone()) || TextUtils.isEmpty(memberData.getMail())){
                ContactInfoData plus = new ContactInfoData();
                TitleData plusData = new TitleData();
                plusData.setInputType(null);
                plus.setContactType(plusData);
                plus.setValue(getString(R.string.group_detail_add_value));
                infoData.add(plus);
            }

            List<TitleData> titleDataForCategory = null;
            try {
                // Same fallback as in onCreateView: on a read failure the rows are set with null
                // titles, and an API fetch refills the adapter later.
                titleDataForCategory = ContactTypesUtil.readTitleDataFromFile(1);
            } catch (IOException e) {
                e.printStackTrace();
                UserAuthData userAuth = Valvotra.get().userAuthentication().userData();
                OnLoadListListener listener = new OnLoadListListener() {
                    @Override
                    public void onDataLoaded(List<ApiModel> result, boolean isFull) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    List<TitleData> dataForCategory = ContactTypesUtil.readTitleDataFromFile(1);
                                    contactInfoAdapter.set(infoData, dataForCategory);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }

                    @Override
                    public void onDataLoadError(int status, String error, Throwable e) {

                    }
                };
                Valvotra.api().getAllContactTypes(userAuth.getUserID(), userAuth.getAuthToken(), 1, listener);
            }

            Log.d(TAG,"infoData: "+infoData.toString());
            contactInfoAdapter.set(infoData, titleDataForCategory);

        } else if (newContact.data() instanceof BaseUserData) {
            BaseUserData userData = (BaseUserData) newContact.data();
            Log.d(TAG, "Data was of BaseUserData");
            NameModel nameModel = new NameModel();
            nameModel.setFirstName(userData.getFirstname());
            nameModel.setLastName(userData.getLastname());
            nameModel.setNamePrefix(userData.getNameprefix());
            setLastEditor(null, nameModel);
        }

        // Reattaches the adapter that setName created above.
        contactInfos.setAdapter(contactInfoAdapter);
        // Also reached for a member without phone and mail.
        if (onDataChangeListener != null) {
            // Called for both data kinds, so listeners also hear about BaseUserData contacts that
            // got no rows.
            onDataChangeListener.onContactDetailChanged(newContact);
        }
    }

    @Override
    public void onAddSuccess(ApiModel addedData) {
        Log.v(TAG, "[onAddSuccess]");
        if (addedData instanceof ManualMemberData) {
            ManualMemberData data = (ManualMemberData) addedData;
            contact.setData(data);
            notifyDataChanged(contact);
        }
    }

    @Override
    public void onValueChanged(String value) {
        Log.d(TAG, "[onValueChanged] " + value);
        // The new group request's result only reaches onDataHandlerComplete, which logs it, so
        // this sheet itself stays the same.
        changedValue = value;
        // update group informations
        if (groupId != null) {
            mHandler.groupById(groupId);
        } else {
            Log.d(TAG, "[onValueChanged] group data null");
        }
    }

    /**
     * Returns null before onCreateView has run setName.
     */
    public ContactInfoAdapter getAdapter() {
        return contactInfoAdapter;
    }

    /**
     * Group list results are ignored.
     */
    @Override
    public void onDataListHandlerComplete(List<GroupData> data, HandlerResponseCode type) {

    }

    /**
     * Group handler errors are ignored, so a failed group request leaves no trace in the sheet.
     */
    @Override
    public void onDataHandlerError(HandlerResponseCode type) {

    }

    @Override
    public void onDataStatusHandlerComplete(boolean status, HandlerResponseCode type) {
    }

    /**
     * Every completion type only writes a debug log; none of them changes the sheet.
     */
    @Override
    public void onDataHandlerComplete(GroupData data, HandlerResponseCode type) {
        switch (type) {
            case CREATE:
                Log.d(TAG, "[onGroupDataHandlerComplete] create succeeded");
                break;
            case UPDATE:
                Log.d(TAG, "[onGroupDataHandlerComplete] update succeeded");
                break;
            case DELETE:
                Log.d(TAG, "[onGroupDataHandlerComplete] delete succeeded");
                break;
            case ADD_MEMBER:
                Log.d(TAG, "[onGroupDataHandlerComplete] add member succeeded");
                break;
            case UPDATE_MEMBER:
                Log.d(TAG, "[onGroupDataHandlerComplete] update member succeeded");
                break;
            case DELETE_MEMBER:
                Log.d(TAG, "[onGroupDataHandlerComplete] delete member succeeded");
                break;
            case CHANGE_PERMISSION:
                Log.d(TAG, "[onGroupDataHandlerComplete] change permission succeeded");
                break;
            case CHANGE_ADMIN:
                Log.d(TAG, "[onGroupDataHandlerComplete] change admin succeeded");
                break;
            case UPLOAD_AVATAR:
                Log.d(TAG, "[onGroupDataHandlerComplete] upload avatar succeeded");
                break;
            case GROUP:
                Log.d(TAG, "[onGroupDataHandlerComplete] get group by id succeeded");
                break;
            case FULL_SYNC:
                Log.d(TAG, "[onGroupDataHandlerComplete] full sync succeeded");
                break;
            case UPDATE_SYNC:
                Log.d(TAG, "[onGroupDataHandlerComplete] update sync succeeded");
                break;
        }
    }

    @Override
    public void showGooglePlaceAddressAutocompletion(GooglePlaceAutocompleteSelectionReceiver receiver, int place) {
        // Request code 7777 is the one onActivityResult matches on. A new call replaces the util,
        // so only the latest receiver gets a selection.
        googlePlacesAutocompleteUtil = new GooglePlacesAutocompleteUtil(7777, receiver);
        googlePlacesAutocompleteUtil.showGooglePlacesAutocomplete(getActivity(), this, null);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with the util's request code go to it. A result the util does not process,
        // or any other code, falls through to super.
        if (googlePlacesAutocompleteUtil != null && requestCode == googlePlacesAutocompleteUtil.requestCode()) {
            boolean processed = googlePlacesAutocompleteUtil.onActivityResult(getContext(), requestCode, resultCode, data);
            if (processed) {
                return;
            }
        }
        // not handled by the autocomplete util
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Callback for getting informed about changes to the contact information.
     */
    public interface OnDataChangeListener {
        /**
         * Called when the detail of the specified contact has changed.
         *
         * @param contact the changed contact
         */
        void onContactDetailChanged(ContactModel contact);
    }

}
