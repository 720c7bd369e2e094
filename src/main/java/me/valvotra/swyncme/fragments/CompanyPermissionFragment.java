/*
 * Lets the user review the profile contact details a company asked for, choose among duplicate
 * values, fill in the company's custom fields, and then grant or refuse the connection. onCreate
 * reads the company and the request flag from the arguments. onCreateView binds the views, fills
 * the header and builds the contact rows: it loads the profile contact, collapses it per type in
 * getSorted and lines it up with the requested fields in getFiltered. Dialog callbacks update the
 * shared* strings and row lists, which onConfirmClicked validates and sends through
 * CompanyUserDataHandler. setSharedInfo and onSharingEnded switch the view between the connected
 * and not-connected states.
 */
package me.valvotra.swyncme.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvitra.contacts.models.RawContactModel;
import com.melvitra.contacts.models.ValvotraDataModel;
import com.melvitra.contacts.utils.ContactQueryUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.adapters.CompanyContactsAdapter;
import me.valvotra.swyncme.adapters.CompanyCustomAdapter;
import me.valvotra.swyncme.adapters.CompanyPermissionAdapter;
import me.valvotra.swyncme.fragments.dialogs.AddCustomFieldDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.EndPermissionDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.SelectContactDetailsFragment;
import me.valvotra.swyncme.helpers.CompanyPermissionHelper;
import me.valvotra.swyncme.helpers.ContactConverter;
import me.valvotra.swyncme.network.models.CompanyContactData;
import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.network.models.ContactInfoData;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.network.models.datahandler.CompanyUserDataHandler;
import me.valvotra.swyncme.network.models.datahandler.DataHandlerCallback;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;
import me.valvotra.swyncme.utils.ConnectivityUtil;
import me.valvotra.swyncme.utils.ContactTypesUtil;
import me.valvotra.swyncme.utils.MenuTint;
import me.valvotra.swyncme.utils.ToolbarUtil;

/**
 * The fragment is its own listener for both adapters, the three dialogs and the app bar. Each
 * dialog is created with this as its callback, and the answers come back through the interface
 * methods below.
 */
public class CompanyPermissionFragment extends Fragment implements CompanyPermissionAdapter.ContactsInteractionListener,
		SelectContactDetailsFragment.OnChangeValueListener, CompanyContactsAdapter.OnContactItemClickListener,
		CompanyCustomAdapter.OnCustomItemListener, AddCustomFieldDialogFragment.OnCustomFieldEnteredListener,
		EndPermissionDialogFragment.EndPermissionListener,
		AppBarLayout.OnOffsetChangedListener {
	public static final String TAG = "CompPermissionFragment";
	/**
	 * Bundle keys written by newInstance and read back in onCreate.
	 */
	private static final String ARG_COMPANY = "company";
	private static final String ARG_REQUEST = "request";
	/**
	 * Shown when the company defines no custom fields and hidden otherwise; see
	 * setMandatoryInputAdapter.
	 */
	@BindView(R.id.company_mandatory_empty)
	TextView mandatoryInputEmpty;
	@BindView(R.id.recyclerView_company_contacts)
	RecyclerView recyclerView;
	@BindView(R.id.recyclerView_company_fields)
	RecyclerView recyclerViewCustomFields;
	@BindView(R.id.btn_confirm)
	Button confirmButton;
	@BindView(R.id.btn_deny)
	Button denyButton;
	@BindView(R.id.company_data_shared_empty)
	TextView dataSharedEmpty;
	@BindView(R.id.agb_checkbox)
	CheckBox agbCheckBox;
	@BindView(R.id.agb_link)
	TextView agbs;
	/**
	 * Both progress views stay visible until setMandatoryInputAdapter hides them at the end of
	 * loadContactInfo.
	 */
	@BindView(R.id.progress1)
	LinearLayout progress1;
	@BindView(R.id.progress2)
	LinearLayout progress2;
	@BindView(R.id.company_title)
	TextView companyTitle;
	@BindView(R.id.company_data_greeting)
	TextView companyGreeting;
	@BindView(R.id.company_data_desc)
	TextView companyDesc;
	@BindView(R.id.company_data_avatar)
	ImageView companyAvatar;
	/**
	 * These two layouts are swapped by connection state: permissionSet is shown when connected and
	 * permissionNotSet when not.
	 */
	@BindView(R.id.permission_not_set)
	RelativeLayout permissionNotSet;
	@BindView(R.id.permission_set)
	RelativeLayout permissionSet;
	/**
	 * Visible when the company has no avatar or the avatar failed to load, and hidden once Picasso
	 * reports success.
	 */
	@BindView(R.id.placeholder)
	ImageView placeholder;
	@BindView(R.id.collapsing_toolbar)
	CollapsingToolbarLayout collapsingToolbarLayout;
	@BindView(R.id.appbar)
	AppBarLayout appBarLayout;
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.toolbar_title)
	TextView toolbarTitle;
	@BindView(R.id.toolbar_headtitle)
	TextView toolbarHeadTitle;
	@BindView(R.id.toolbar_subtitle)
	TextView toolbarSubTitle;

	/**
	 * Set from the arguments in onCreate and dereferenced without null checks in most methods, so
	 * it must be present before any view work.
	 */
	private CompanyUserData company;
	/**
	 * Created only when null in onCreateView, so the same adapter instance outlives a destroyed
	 * and recreated view.
	 */
	private CompanyPermissionAdapter adapter;
	private CompanyCustomAdapter customAdapter;
	/**
	 * The rows shown by adapter, in the order of the company's requested fields. onContactClicked
	 * and onChangeValueClicked address it by position, onConfirmClicked checks it for missing
	 * rows, and it is sent as the contacts of the payload.
	 */
	private List<ContactInfoData> contactDataList;
	private List<ContactInfoData> contactInfoBusiness;
	/**
	 * After loadContactInfo runs, this list holds the entries converted with 1 followed by those
	 * converted with 2.
	 */
	private List<ContactInfoData> contactInfoPrivate;
	/**
	 * getSorted appends to this list and returns it. Because the list is never replaced, every
	 * call adds to the same instance.
	 */
	private List<ContactInfoData> sortedList = new ArrayList<>();
	/**
	 * Final, so the same instance is shared with customAdapter. onCreateView refills it from the
	 * company's custom fields, onCustomFieldEntered stores entered values in it, and
	 * onConfirmClicked checks and sends those values.
	 */
	private final List<TitleData> customFieldList = new ArrayList<>();
	private RawContactModel rawContact;
	/**
	 * One value per contact type goes into the submitted CompanyContactData. getSorted seeds each
	 * value from the first profile entry of its type, and onChangeValueClicked replaces it with
	 * the user's choice. It stays null when the profile has no entry of that type.
	 */
	private String sharedTelephone;
	private String sharedTelephoneFix;
	private String sharedEmail;
	private String sharedLocation;
	private String sharedFacebook;
	private String sharedTwitter;
	private String sharedSkype;
	private String sharedWeb;
	private String sharedXing;
	private String sharedGplus;
	private String sharedInstagram;
	private String sharedLinkedIn;
	/**
	 * Row index saved by onContactClicked so that onChangeValueClicked knows which row of
	 * contactDataList to replace. Each click overwrites it.
	 */
	private int deletedPosition;
	/**
	 * The first entry of each type, copied by getSorted, with later entries of the same type
	 * collected in its equal list. Once set, these fields are never cleared here, so a repeated
	 * getSorted call extends the existing entries instead of creating new ones.
	 */
	private ContactInfoData telephone = null;
	private ContactInfoData telephoneFix = null;
	private ContactInfoData email = null;
	private ContactInfoData facebook = null;
	private ContactInfoData twitter = null;
	private ContactInfoData skype = null;
	private ContactInfoData web = null;
	private ContactInfoData xing = null;
	private ContactInfoData gplus = null;
	private ContactInfoData instagram = null;
	private ContactInfoData linkedIn = null;
	private ContactInfoData location = null;
	/**
	 * Decides whether the deny button is shown.
	 */
	private boolean isRequest;

	/**
	 * The values travel in the arguments, so a recreated fragment has them too. company must be
	 * non-null, because onCreateView, onResume and the click handlers dereference it without a
	 * check.
	 */
	public static CompanyPermissionFragment newInstance(CompanyUserData company, boolean isRequest) {
		CompanyPermissionFragment fragment = new CompanyPermissionFragment();
		Bundle args = new Bundle();
		// CompanyUserData travels as a Serializable and is cast back to its type in onCreate.
		args.putSerializable(ARG_COMPANY, company);
		args.putBoolean(ARG_REQUEST, isRequest);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is dereferenced directly, so the fragment has to be created through
		// newInstance.
		company = (CompanyUserData) getArguments().getSerializable(ARG_COMPANY);
		isRequest = getArguments().getBoolean(ARG_REQUEST);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "[onResume]");
		// Pushes customFieldList into its adapter again and re-queries the connection state each
		// time the fragment returns to the foreground.
		loadCustomFields();
		setSharedInfo(company.getId());
	    // Registered here and removed in onPause, so offset callbacks only arrive while the
	    // fragment is resumed.
	    if (null != appBarLayout) {
	      appBarLayout.addOnOffsetChangedListener(this);
	    }
	}

	@Override
	public void onPause() {
		super.onPause();
	    if (null != appBarLayout) {
	      appBarLayout.removeOnOffsetChangedListener(this);
	    }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_company_permission, container, false);
		// Everything below reads the @BindView fields, so binding must come first.
		ButterKnife.bind(this, view);
		Log.d(TAG, "[onCreateView]");

		if (adapter == null)
			adapter = new CompanyPermissionAdapter(getContext(), this, false);


		if (customAdapter == null)
			customAdapter = new CompanyCustomAdapter(this);

		// The toolbar and header are filled from company before any list work. setSharedInfo runs
		// here and again in onResume, so the first display queries the connection state twice.
		customizeToolBar();
		loadCompanyData();

		setSharedInfo(company.getId());

		recyclerViewCustomFields.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerViewCustomFields.setAdapter(customAdapter);

		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);

		// customFieldList must be refilled before loadProfileData, whose loadCustomFields hands
		// this list to customAdapter. If the company has no custom fields, the list keeps whatever
		// it held before.
		if (company.getCustomFields() != null){
			customFieldList.clear();
			customFieldList.addAll(company.getCustomFields());
		}

		loadProfileData();

		// Makes only the part of the terms text that equals accept_agb_url_span clickable, opening
		// the company's terms through onAgbLinkClicked. LinkMovementMethod is needed for a
		// ClickableSpan to receive taps.
		final String agbLink = agbs.getText().toString();
		SpannableString ss = new SpannableString(agbLink);
		final String agbUrlSpan = getString(R.string.accept_agb_url_span);
		int start = agbLink.indexOf(agbUrlSpan);
		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				onAgbLinkClicked();
			}
		},start,start+agbUrlSpan.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		agbs.setText(ss);
		agbs.setMovementMethod(LinkMovementMethod.getInstance());
		// The deny button exists only for incoming requests; otherwise the user can only confirm
		// or update.
		denyButton.setVisibility(isRequest ? View.VISIBLE : View.GONE);

		return view;
	}

	/**
	 * Casts the host to AppCompatActivity, so the fragment only works inside one. The collapsing
	 * title uses the company title. Its expanded colour is transparent, so the title shows only
	 * when collapsed, while companyTitle and toolbarTitle show the company name.
	 */
	private void customizeToolBar() {
		((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
		ActionBar supportActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		if (supportActionBar != null){
			supportActionBar.setDisplayShowTitleEnabled(true);
			supportActionBar.setDisplayHomeAsUpEnabled(true);
		}
		collapsingToolbarLayout.setTitle(company.getTitle());
		collapsingToolbarLayout.setCollapsedTitleTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
		collapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

		companyTitle.setText(company.getName());
		toolbarTitle.setText(company.getName());

		Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/NolanNextMedium.otf");
		collapsingToolbarLayout.setCollapsedTitleTypeface(typeface);
		collapsingToolbarLayout.setExpandedTitleTypeface(typeface);

		// Without this call onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
	}


	private boolean isAlreadyConnected;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu holding action_permission is inflated only if the connection result is already
		// known to be true when the menu is built. A later result from setSharedInfo can only
		// toggle visibility of an item that already exists.
		if (isAlreadyConnected) {
			Log.v(TAG, "isAlreadyConnected");
			inflater.inflate(R.menu.fragment_company_permission, menu);
		}
		MenuTint.colorIcons(getActivity(), menu, ContextCompat.getColor(getContext(),R.color.white));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			// Opens EndPermissionDialogFragment with the company's details and this as listener;
			// onSharingEnded receives the outcome. Without network access the item is still
			// consumed, and only a toast is shown.
			case R.id.action_permission:

				if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getActivity())) {
					Toast.makeText(getContext(), R.string.no_internet_dialog_body, Toast.LENGTH_SHORT).show();
					return true;
				}

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				EndPermissionDialogFragment.newInstance(
						company.getId(),
						company.getTitle(),
						company.getAvatar(),
						company.getCustomInfo(),
						company.getContactInfo(),
						this)
						.show(ft, EndPermissionDialogFragment.class.getSimpleName());
				return true;
			default:
				// Unknown items return false so that other handlers get them.
				return false;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	private void loadCompanyData() {
		if (company != null) {
			// A description that is null or only whitespace hides its view. A greeting in that
			// state is left as the layout provides it.
			if (company.getDesc() != null && company.getDesc().trim().length() > 0) {
				companyDesc.setText(company.getDesc());
			} else {
				companyDesc.setVisibility(View.GONE);
			}

			if (company.getGreeting() != null && company.getGreeting().trim().length() > 0)
				companyGreeting.setText(company.getGreeting());

			// The placeholder stays under the avatar until Picasso's callback says whether the
			// load succeeded.
			if (company.getAvatar() != null)
				Picasso.get().load(company.getAvatar()).fit().centerCrop().into(companyAvatar, new Callback() {
					@Override
					public void onSuccess() {
						placeholder.setVisibility(View.GONE);
					}

					@Override
					public void onError(Exception e) {
						Log.d(TAG, "an error occurred while loading image");
						placeholder.setVisibility(View.VISIBLE);
					}
				});
			else
				placeholder.setVisibility(View.VISIBLE);

		}
	}

	private void loadProfileData() {
		// load contact:
		loadContactInfo();
		loadCustomFields();
	}

	private void loadCustomFields() {
		Log.v(TAG, "[loadCustomFields] " + customFieldList);
		// Passes the shared customFieldList instance, so values stored later in that list reach
		// the adapter.
		customAdapter.set(customFieldList);
	}

	private void loadContactInfo() {
		// restore contactInfo
		Log.v(TAG, "[loadContactInfo] " + company.getCustomFields());

		// Only emails, phones, websites and postals of the profile contact are carried into
		// valvotraData.
		rawContact = ContactQueryUtil.getUserProfilesValvotraContact(getContext(), "valvotra.us");
		// Example of how the rows are built. The company requests email and phone, and the profile
		// has two phones and no email. getSorted yields one phone entry with the second phone in
		// its equal list. getFiltered then gives a missing email placeholder followed by that
		// phone entry, so confirming is blocked until an email exists.
		ValvotraDataModel valvotraData = new ValvotraDataModel();
		valvotraData.setMails(rawContact.getEmails());
		valvotraData.setPhones(rawContact.getPhones());
		valvotraData.setWebsites(rawContact.getWebsites());
		valvotraData.setPostals(rawContact.getPostals());

		contactInfoPrivate = ContactConverter.convertValvotraData2ContactInfoList(getContext(), valvotraData, 1);
		contactInfoBusiness = ContactConverter.convertValvotraData2ContactInfoList(getContext(), valvotraData, 2);

		final List<TitleData> contactInfoList_SW = ContactTypesUtil.getTitleDataForCategory(1);
		// The business entries are appended to the private list, so both groups go through
		// getSorted together, private entries first.
		contactInfoPrivate.addAll(contactInfoBusiness);

		contactDataList = getFiltered(getSorted(contactInfoPrivate));

		// The filtered list can only be empty when the company requests no contact fields, because
		// every requested field yields at least one row. In that case the adapter is not given
		// data.
		if (contactDataList != null && contactDataList.size() > 0) {
			adapter.set(contactDataList, contactInfoList_SW);
			dataSharedEmpty.setVisibility(View.GONE);
		} else {
			dataSharedEmpty.setVisibility(View.VISIBLE);
		}
		setMandatoryInputAdapter();
	}

	/**
	 * Only the mandatory-empty hint depends on the company's custom fields. The method then
	 * refreshes the contact adapter and swaps both progress views for the two lists, which marks
	 * loading as finished.
	 */
	private void setMandatoryInputAdapter() {
		List<ContactInfoData> contactDataList = new ArrayList<>();
		if (company.getCustomFields() != null && company.getCustomFields().size() > 0) {
			for (TitleData customEntry : company.getCustomFields()) {
				ContactInfoData contactInfoData = new ContactInfoData();
				contactInfoData.setContactType(customEntry);
				contactInfoData.setMissing(true);
				contactDataList.add(contactInfoData);
			}
			mandatoryInputEmpty.setVisibility(View.GONE);
		} else {
			mandatoryInputEmpty.setVisibility(View.VISIBLE);
		}

		adapter.notifyDataSetChanged();
		progress1.setVisibility(View.GONE);
		progress2.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
		recyclerViewCustomFields.setVisibility(View.VISIBLE);

	}

	/**
	 * Walks the company's requested fields in their order. Each sorted entry whose item ID matches
	 * is added. When nothing matches, a placeholder that carries only the type and is flagged
	 * missing is added instead. A field requested twice therefore produces two rows, and entries
	 * of unrequested types are dropped.
	 */
	private List<ContactInfoData> getFiltered(List<ContactInfoData> sortedContacts) {
		List<ContactInfoData> filteredContacts = new ArrayList<>();
		for (TitleData requestedItem : company.getContactFields()) {
			boolean isIncluded = false;
			for (ContactInfoData sortedItem : sortedContacts) {
				if (sortedItem.getContactType().getItemID().equals(requestedItem.getItemID())){
					filteredContacts.add(sortedItem);
					isIncluded = true;
				}
			}
			if (!isIncluded) {
				ContactInfoData contactInfoData = new ContactInfoData();
				contactInfoData.setContactType(requestedItem);
				contactInfoData.setMissing(true);
				filteredContacts.add(contactInfoData);
			}
		}
		return filteredContacts;
	}

	/**
	 * Filters the selected and equal contact details from the contact data list.
	 * @param _contactDataList ContactInfoData List
	 */
	private List<ContactInfoData> getSorted(List<ContactInfoData> _contactDataList) {
		// For each known type, the first entry becomes a deep copy in sortedList and sets the
		// matching shared value. Every later entry of that type is added to the copy's equal list,
		// which SelectContactDetailsFragment offers as alternatives. Example: phones A then B give
		// one row showing A, sharedTelephone = A, and B in the equal list. Entries with other IDs
		// are only logged and dropped.
		for (ContactInfoData infoData : _contactDataList) {

			switch (infoData.getContactType().getItemID()) {
				case "1":
					if (telephone == null) {
						telephone = infoData.deepCopy();
						sortedList.add(telephone);
						sharedTelephone = infoData.getValue();
					} else
						telephone.addToEqualList(infoData);
					break;

				case "14":
					if (telephoneFix == null) {
						telephoneFix = infoData.deepCopy();
						sortedList.add(telephoneFix);
						sharedTelephoneFix = infoData.getValue();
					} else
						telephoneFix.addToEqualList(infoData);
					break;

				case "2":
					if (email == null) {
						email = infoData.deepCopy();
						sortedList.add(email);
						sharedEmail = infoData.getValue();
					} else
						email.addToEqualList(infoData);
					break;

				case "3":  // Facebook
					if (facebook == null) {
						facebook = infoData.deepCopy();
						sortedList.add(facebook);
						sharedFacebook = infoData.getValue();
					} else
						facebook.addToEqualList(infoData);
					break;

				case "4": // Twitter
					if (twitter == null) {
						twitter = infoData.deepCopy();
						sortedList.add(twitter);
						sharedTwitter = infoData.getValue();
					} else
						twitter.addToEqualList(infoData);
					break;

				case "5":  // Skype
					if (skype == null) {
						skype = infoData.deepCopy();
						sortedList.add(skype);
						sharedSkype = infoData.getValue();
					} else
						skype.addToEqualList(infoData);
					break;

				case "6":  // Website
					if (web == null) {
						web = infoData.deepCopy();
						sortedList.add(web);
						sharedWeb = infoData.getValue();
					} else
						web.addToEqualList(infoData);
					break;

				case "7":  // Xing
					if (xing == null) {
						xing = infoData.deepCopy();
						sortedList.add(xing);
						sharedXing = infoData.getValue();
					} else
						xing.addToEqualList(infoData);
					break;

				case "9": // Gplus
					if (gplus == null) {
						gplus = infoData.deepCopy();
						sortedList.add(gplus);
						sharedGplus = infoData.getValue();
					} else
						gplus.addToEqualList(infoData);
					break;

				case "10": // Instagram
					if (instagram == null) {
						instagram = infoData.deepCopy();
						sortedList.add(instagram);
						sharedInstagram = infoData.getValue();
					} else
						instagram.addToEqualList(infoData);
					break;

				case "11": // LinkedIn
					if (linkedIn == null) {
						linkedIn = infoData.deepCopy();
						sortedList.add(linkedIn);
						sharedLinkedIn = infoData.getValue();
					} else
						linkedIn.addToEqualList(infoData);
					break;

				case "12": // Location
					if (location == null) {
						location = infoData.deepCopy();
						sortedList.add(location);
						sharedLocation = infoData.getValue();
					} else
						location.addToEqualList(infoData);
					break;

				default:
					Log.v(TAG, "[getSorted] default");
			}
		}
		return sortedList;
	}

	@Override
	public void onContactClicked(ContactInfoData _infoData, int position) {
		Log.v(TAG, "[onContactClicked] equalListSize: " + _infoData.getEqualList().size());
		this.deletedPosition = position;
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		SelectContactDetailsFragment.newInstance(_infoData, _infoData.getEqualList(), this)
				.show(ft, "dialog");
	}

	@Override
	public void onChangeValueClicked(ContactInfoData _infoData) {
		Log.v(TAG, "onChangeValueClicked " + _infoData.getValue() + " update position: " + this.deletedPosition);
		Log.v(TAG, "onChangeValueClicked type : " + _infoData.getContactType().getItemID());
		// Only the shared value for the chosen entry's type changes. An ID not listed here changes
		// no shared value, but the row is still replaced below.
		switch (_infoData.getContactType().getItemID()) {
			case "1":  // Handy
				sharedTelephone = _infoData.getValue();
				break;

			case "2":  // Email
				sharedEmail = _infoData.getValue();
				break;

			case "3":  // Facebook
				sharedFacebook = _infoData.getValue();
				break;

			case "4": // Twitter
				sharedTwitter = _infoData.getValue();
				break;

			case "5":  // Skype
				sharedSkype = _infoData.getValue();
				break;

			case "6":
				sharedWeb = _infoData.getValue();
				break;

			case "7":
				sharedXing = _infoData.getValue();
				break;

			case "9": // Gplus
				sharedGplus = _infoData.getValue();
				break;

			case "10": // Instagram
				sharedInstagram = _infoData.getValue();
				break;

			case "11": // LinkedIn
				sharedLinkedIn = _infoData.getValue();
				break;

			case "12":  // Location
				sharedLocation = _infoData.getValue();
				break;

			case "14": // Festnetz
				sharedTelephoneFix = _infoData.getValue();
				break;
		}
		// Replaces the row at the position stored by onContactClicked. Because contactDataList is
		// also the submitted contacts list, the chosen entry is what gets sent.
		contactDataList.remove(this.deletedPosition);
		contactDataList.add(this.deletedPosition, _infoData);
		adapter.notifyDataSetChanged();
	}


	@Override
	public void onCompanyActionItemClicked(Intent intent) {
		// Only logs; no action is taken for company action items here.
		Log.v(TAG, "[onCompanyActionItemClicked]");
	}


	@OnClick(R.id.btn_confirm)
	protected void onConfirmClicked(View view) {
		// Disabled to block repeated submissions. Every early return below re-enables the button,
		// as do the list, single and error callbacks. The exception is VERIFY_COMPANY_VALVOTRA_EMAIL,
		// where the activity is closed instead.
		view.setEnabled(false);
		// Checks run in this order: network, then the first missing contact row, then the first
		// empty custom field, then the terms checkbox. Each failing check shows at most one toast
		// and stops.
		if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getActivity())) {
			view.setEnabled(true);
			return;
		}

		boolean anyMissing = false;
		for (ContactInfoData infoData : contactDataList) {
			if (infoData.isMissing()) {
				Toast.makeText(getContext(), infoData.getContactType().getTitle() + " " + getString(R.string.field_missing), Toast.LENGTH_SHORT).show();
				anyMissing = true;
				break;
			}
		}
		if (anyMissing) {
			view.setEnabled(true);
			return;
		}
		for (TitleData customInfoData : customFieldList) {
			if (TextUtils.isEmpty(customInfoData.getValue())) {
				Toast.makeText(getContext(), customInfoData.getTitle() + " " + getString(R.string.field_missing), Toast.LENGTH_SHORT).show();
				anyMissing = true;
				break;
			}
		}
		if (anyMissing) {
			view.setEnabled(true);
			return;
		}

		if (!agbCheckBox.isChecked()) {
			Toast.makeText(getContext(), getString(R.string.check_agbs), Toast.LENGTH_SHORT).show();
			view.setEnabled(true);
			return;
		}

		CompanyUserDataHandler handler = new CompanyUserDataHandler(getContext(), new DataHandlerCallback<CompanyUserData>() {
			@Override
			public void onDataListHandlerComplete(List<CompanyUserData> data, HandlerResponseCode code) {
				Log.v(TAG, "[onDataListHandlerComplete] " + code + ": " + data);
				view.setEnabled(true);
			}

			@Override
			public void onDataHandlerComplete(CompanyUserData data, HandlerResponseCode code) {
				Log.v(TAG, "[onDataHandlerComplete] " + code + ": " + data);
				view.setEnabled(true);
			}

			@Override
			public void onDataStatusHandlerComplete(boolean success, HandlerResponseCode code) {
				Log.d(TAG, "[onDataStatusHandlerComplete] " + code + ": " + success);
				// Ignored when the activity is gone or already closing. Otherwise the activity is
				// closed whatever value success has, and a present UpdateFragment is told to
				// reload its notification list.
				if (getActivity() != null && !getActivity().isFinishing()) {
					getActivity().finish();
					// update company notification
					if (getActivity().getSupportFragmentManager().findFragmentByTag("UpdateFragment") != null)
						((UpdateFragment)getActivity().getSupportFragmentManager().findFragmentByTag("UpdateFragment")).forceNotificationListReload();

					Toast.makeText(getContext(), R.string.company_data_share_success, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onDataHandlerError(HandlerResponseCode code) {
				Log.d(TAG, "[onDataHandlerError] " + code);
				if (getActivity() != null && !getActivity().isFinishing()) {
					// For this code the notification list is reloaded and a dialog is shown whose
					// OK button closes the activity. Any other code just re-enables the button. If
					// the activity is gone or finishing, the button stays disabled.
					if (code.equals(HandlerResponseCode.VERIFY_COMPANY_VALVOTRA_EMAIL)) {

						// update company notification
						if (getActivity().getSupportFragmentManager().findFragmentByTag("UpdateFragment") != null)
							((UpdateFragment)getActivity().getSupportFragmentManager().findFragmentByTag("UpdateFragment")).forceNotificationListReload();

						new AlertDialog.Builder(getContext())
								.setTitle(getString(R.string.company_verify_email_dialog_title))
								.setMessage(getString(R.string.company_verify_email_dialog))
								.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										getActivity().finish();
									}
								})
								.show();
					} else
						view.setEnabled(true);
				}
			}
		});

		// The name comes from the signed-in user's last name. The remaining fields are the shared
		// values chosen so far, any of which may be null.
		CompanyContactData companyContactData = new CompanyContactData();
		companyContactData.setName(Valvotra.get().userAuthentication().userData().getUserData().getLastname());
		companyContactData.setTelephone(sharedTelephone);
		companyContactData.setFestnetz(sharedTelephoneFix);
		companyContactData.setEmail(sharedEmail);
		companyContactData.setLocation(sharedLocation);
		companyContactData.setFacebook(sharedFacebook);
		companyContactData.setTwitter(sharedTwitter);
		companyContactData.setSkype(sharedSkype);
		companyContactData.setWebsite(sharedWeb);
		companyContactData.setXing(sharedXing);
		companyContactData.setGplus(sharedGplus);
		companyContactData.setInstagram(sharedInstagram);
		companyContactData.setLinkedin(sharedLinkedIn);



		companyContactData.setStatus(3);

		// Custom fields are wrapped in new ContactInfoData objects that carry the entered value
		// and the field itself as type.
		List<ContactInfoData> customList = new ArrayList<>();
		for (TitleData infoData : customFieldList) {
			ContactInfoData customData = new ContactInfoData();
			customData.setValue(infoData.getValue());
			customData.setContactType(infoData);
			customList.add(customData);
		}
		companyContactData.setCustom(customList);
		companyContactData.setContacts(contactDataList);

		// The third argument is true for granting. permissionDeniedClicked sends false with an
		// empty CompanyContactData.
		handler.allowCompanyConnection(company.getItemID(), companyContactData, true);
	}

	@OnClick(R.id.btn_deny)
	protected void permissionDeniedClicked() {
		// Refusal sends no contact data; the activity is closed once the status callback arrives,
		// and any error only shows a toast.
		CompanyUserDataHandler handler = new CompanyUserDataHandler(getContext(), new DataHandlerCallback<CompanyUserData>() {
			@Override
			public void onDataListHandlerComplete(List<CompanyUserData> data, HandlerResponseCode code) {

			}

			@Override
			public void onDataHandlerComplete(CompanyUserData data, HandlerResponseCode code) {
				Log.d(TAG, "[onDataHandlerComplete] " + code + ": " + data);
			}

			@Override
			public void onDataStatusHandlerComplete(boolean success, HandlerResponseCode code) {
				Log.d(TAG, "[onDataStatusHandlerComplete] " + code + ": " + success);
				if (getActivity() != null)
					getActivity().finish();
			}

			@Override
			public void onDataHandlerError(HandlerResponseCode code) {
				Log.d(TAG, "[onDataHandlerError] " + code);
				Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
			}
		});

		CompanyContactData companyContactData = new CompanyContactData();
		handler.allowCompanyConnection(company.getItemID(), companyContactData, false);
	}



	@Override
	public void onCustomItemClicked(TitleData customData) {
		Log.d(TAG, "[onCustomItemClicked] " + customData.getImageUrl() + " : " + customData.getTitle());
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		AddCustomFieldDialogFragment.newInstance(customData, this)
				.show(ft, "dialog");
	}

	@Override
	public void onCustomFieldEntered(TitleData customData) {
		Log.d(TAG, "[onCustomFieldEntered] " + customData.getValue());
		// The returned item must equal an element of customFieldList. Otherwise indexOf returns -1
		// and set throws IndexOutOfBoundsException.
		int index = customFieldList.indexOf(customData);
		customFieldList.set(index, customData);
		customAdapter.set(customFieldList);
		customAdapter.notifyDataSetChanged();
	}

	protected void onAgbLinkClicked() {

		if (company != null && !TextUtils.isEmpty(company.getAgbs()) && Patterns.WEB_URL.matcher(company.getAgbs()).matches()) {
			CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
			builder.setToolbarColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
			CustomTabsIntent customTabsIntent = builder.build();
			String agbs = company.getAgbs();
			if (!agbs.startsWith("http://") && !agbs.startsWith("https://"))
				agbs = "http://" + company.getAgbs();
			customTabsIntent.launchUrl(getActivity(), Uri.parse(agbs));
		}
	}

	private void setSharedInfo(String companyId) {
		Context context = getContext();
		// Returns when the fragment is not attached, because the helper needs a Context.
		if (context == null)
			return;

		CompanyPermissionHelper.isConnected(context, companyId, new CompanyPermissionHelper.CompanyPermissionHelperCallback() {
			@Override
			public void onConnectedResult(boolean result) {
				// The flag is stored before the UI update so that a menu built later inflates the
				// permission item.
				isAlreadyConnected = result;
				// Posting to the main looper lets the helper call back on any thread while the
				// views are changed on the UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (result) {
							MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_permission);
							if (menuItem != null) {
								menuItem.setVisible(true);
							}

							permissionNotSet.setVisibility(View.GONE);
							permissionSet.setVisibility(View.VISIBLE);
							confirmButton.setText(R.string.company_update_data);
						} else {
							MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_permission);
							if (menuItem != null) {
								menuItem.setVisible(false);
							}

							permissionSet.setVisibility(View.GONE);
							permissionNotSet.setVisibility(View.VISIBLE);
							confirmButton.setText(R.string.company_share_data);
						}
					}
				});
			}
		});
	}

	@Override
	public void onSharingEnded() {
		if (getContext() == null)
			return;

		MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_permission);
		if (menuItem != null) {
			menuItem.setVisible(false);
		}

		permissionSet.setVisibility(View.GONE);
		permissionNotSet.setVisibility(View.VISIBLE);
		confirmButton.setText(R.string.company_share_data);
	}

	  @Override
	  public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {

		// Offset callbacks can arrive after the fragment is detached, so a missing Context ends
		// the method.
		Context context = getContext();
		if (context == null)
			return;

	    ToolbarUtil.setToolbarAndContainerAlphaAndColor(appBarLayout, toolbar, null, offset,
				ContextCompat.getColor(context, R.color.background_toolbar),
				ContextCompat.getColor(context, R.color.black_overlay_light),
				0.25f);

	    // The title container fades opposite to the toolbar background: a toolbar alpha of 0.25
	    // gives the container 0.75.
	    float alpha = ToolbarUtil.getToolbarAlpha(appBarLayout, toolbar, offset);
		alpha = 1.0f - alpha;
	    View toolbarTitleContainer = toolbar.findViewById(R.id.toolbar_title_container);
	    toolbarTitleContainer.setAlpha(alpha);


	    // Change Icon
		int currentIconColor = ToolbarUtil.getToolbarColor(appBarLayout, toolbar, offset,
				ContextCompat.getColor(context, R.color.synca_ci),
				ContextCompat.getColor(context, R.color.white));

		MenuTint.colorIcons(getActivity(), toolbar.getMenu(), currentIconColor);

		// The back arrow is fetched again and tinted on every offset change, then installed as the
		// up indicator.
		Drawable upArrow = ContextCompat.getDrawable(getContext(), R.drawable.abc_ic_ab_back_material);
		upArrow.setColorFilter(currentIconColor, PorterDuff.Mode.SRC_ATOP);

	    ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
	    if (null != supportActionBar) {
	    	supportActionBar.setHomeAsUpIndicator(upArrow);
	    }

		toolbarHeadTitle.setTextColor(currentIconColor);
		toolbarSubTitle.setTextColor(currentIconColor);
		toolbarTitle.setTextColor(currentIconColor);
	  }
}
