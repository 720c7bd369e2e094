/*
 * Shows the device contact list cached by LoadContactsIntentService in a RecyclerView and handles
 * taps, long presses, invites and multi-selection on it. onViewCreated builds the adapter once
 * from the fragment arguments. onResume registers a broadcast receiver and calls reloadContacts,
 * which uses the cached list if there is one or starts the service otherwise. When the finished
 * broadcast arrives, onContactsDataLoaded filters the list, fills the adapter and reapplies any
 * pre-selection. The receiver must be registered in onResume and unregistered in onPause in
 * matching pairs, and a host activity collects the final selection through SelectionListener.
 */
package me.valvotra.swyncme.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvitra.contacts.models.Contact;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.utils.ContactQueryUtil;
import com.melvitra.support.architecture.UseCase;
import com.melvitra.support.architecture.UseCaseHandler;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.adapters.ContactsAdapter;
import me.valvotra.swyncme.adapters.InviteByAdapter;
import me.valvotra.swyncme.fragments.contactdetail.ContactDetailBottomSheetFragment;
import me.valvotra.swyncme.fragments.contactlist.domain.usecase.PutUserListToOtherContacts;
import me.valvotra.swyncme.fragments.contactlist.domain.usecase.PutUserListToValvotraAddressBook;
import me.valvotra.swyncme.fragments.dialogs.GroupAddEmptyContactDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.InviteSelectionDialogFragment;
import me.valvotra.swyncme.fragments.sheets.CompanyDetailBottomSheetFragment;
import me.valvotra.swyncme.interfaces.OnInteractionListener;
import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiResponse;
import me.valvotra.swyncme.services.LoadContactsIntentService;
import me.valvotra.swyncme.utils.InviteUtil;

public final class SearchFragment extends Fragment
        implements ContactsAdapter.ContactInteractionListener
        , OnInteractionListener
        , InviteByAdapter.OnInviteSelectionListener
        , ContactsAdapter.SelectionListener {
    private static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * Ids from the "contacts_pre_selection" argument; they are selected again on every call to
     * onContactsDataLoaded, not only the first time the list loads.
     */
    private List<String> preSelectionIds;

    /**
     * Set by the host; while it is null, the done button only performs its count check and passes
     * nothing on.
     */
    private SelectionListener selectionListener;
    /**
     * When true, selectionChanged skips the email/phone check and accepts contacts that cannot be
     * reached.
     */
    private boolean addEmptyContacts;

    /**
     * In the one call shown here, the first count is the adapter's non-Valvotra counter, the
     * second its Valvotra counter, and both filtered counts are always 0.
     */
    public interface SelectionListener {
        void selectionDone(final List<Contact> selection, int selmNonValvotraCount, int selmValvotraCount, int filteredNonValvotraCount, int filteredValvotraCount);
    }

    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.progress) View progressBar;
    @BindView(R.id.footer) LinearLayout footerButton;

    /**
     * Like the adapter, kept in a field so that a recreated view reuses the same instance and its
     * data instead of building a new one.
     */
    private LinearLayoutManager adapterLayoutManager;
    private ContactsAdapter adapter;

    /**
     * Contacts to hide from the list; null means no filtering.
     */
    private List<Contact> filterContacts;

    /**
     * Replaced with a new dialog on each invite; onInviteSelected dismisses whichever dialog it
     * currently holds.
     */
    private InviteSelectionDialogFragment inviteSelectionDialogFragment;

    /**
     * Set when a tap opens a contact screen or bottom sheet, so that the next onResume skips one
     * reload and clears the flag instead.
     */
    private boolean onContactClicked = false;
    private UseCaseHandler useCaseHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Log.d(TAG, "[onCreate]");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.bind(this, view);
        useCaseHandler = UseCaseHandler.getInstance();
        return view;
    }

    /**
     * Reads boolean flags, each defaulting to false, and configures a new adapter with them, in
     * the constructor order non-contacts, contacts, companies, groups. Side effects: it can store
     * preSelectionIds and switch the window to resize for the keyboard. With null arguments it
     * returns an adapter that shows non-contacts, contacts and companies but not groups, and has
     * no selection mode.
     */
    private ContactsAdapter parseArguments(Bundle arguments) {
        if (arguments != null) {
            boolean showContacts = arguments.getBoolean("show_contacts", false);
            boolean showNonContacts = arguments.getBoolean("show_non_contacts", false);
            boolean showGroups = arguments.getBoolean("show_groups", false);
            boolean showCompanyUsers = arguments.getBoolean("show_companies", false);
            boolean enableSelectionMode = arguments.getBoolean("selectable_contacts", false);
            boolean addValvotraContacts = arguments.getBoolean("add_valvotra_user", false);
            boolean inviteNonSwyncs = arguments.getBoolean("invite_non_swyncs", false);

            ContactsAdapter adapter = new ContactsAdapter(
                    this,
                    getContext(),
                    showNonContacts,
                    showContacts,
                    showCompanyUsers,
                    showGroups
            );

            adapter.setIgnoreOnlyValvotraContactsPreference(true);

            if (enableSelectionMode) {
                adapter.enableMultiSelectionMode();
                adapter.setSelectionListener(this);

                // Resize the layout when the keyboard is shown.
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

            if (addValvotraContacts) {
                adapter.enableAddValvotraButton();
            }

            if (inviteNonSwyncs) {
                adapter.enableInviteNonValvotraButton();
            }

            // The stored value must be a List of String ids matching the adapter's getPosition
            // keys.
            if (arguments.containsKey("contacts_pre_selection")) {
                preSelectionIds = (List<String>) arguments.getSerializable("contacts_pre_selection");
            }

            return adapter;
        }

        return new ContactsAdapter(
                this,
                getContext(),
                true,
                true,
                true,
                false
        );
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Gives the field a dialog built from an empty ContactModel, so it is non-null before any
        // invite has run.
        inviteSelectionDialogFragment = InviteSelectionDialogFragment.newInstance(new ContactModel(), this);

        // Built only once per fragment instance, so arguments are read only the first time a view
        // is created.
        if (adapter == null) {
            adapter = parseArguments(getArguments());
        }

        if (adapterLayoutManager == null) {
            adapterLayoutManager = new LinearLayoutManager(getActivity());
        }

        recyclerView.setLayoutManager(adapterLayoutManager);
        recyclerView.setAdapter(adapter);

        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter holds only the finished action, so only that broadcast reaches the receiver
        // through this registration.
        getContext().registerReceiver(loadContactsBroadcastReceiver
                , new IntentFilter(LoadContactsIntentService.BROADCAST_LOAD_CONTACTS_FINISHED.getAction()));

        if (!onContactClicked) {
            reloadContacts(false);
        } else {
            onContactClicked = false;
        }
    }

    /**
     * If the adapter already exists, the filter is applied right away to the service's cached
     * list. Otherwise it is applied on the first data load after onViewCreated.
     */
    public void filterContacts(List<Contact> filterContacts) {
        this.filterContacts = filterContacts;

        if (adapter != null) {
            onContactsDataLoaded();
        }
    }

    /**
     * Needs adapter and adapterLayoutManager, so it may only run after onViewCreated. forced
     * matters only when the service is started, where it is passed as "load.contacts.reload".
     * Example: forceUpdate with a non-empty cache just reapplies the cached list and ignores
     * forced.
     */
    private void reloadContacts(boolean forced) {
        Log.v(TAG, "[reloadContacts] forced " + forced + ", adapter.count " + adapter.getItemCount());

        // Scroll to the first completely visible item.
        this.adapterLayoutManager.scrollToPosition(this.adapterLayoutManager.findFirstCompletelyVisibleItemPosition());

        // The spinner is shown only over an empty list, so refreshing a filled list keeps its rows
        // visible.
        if (adapter.getItemCount() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (!LoadContactsIntentService.contacts().isEmpty()) {
            // Use data if available.
            onContactsDataLoaded();
        } else {
            if (!LoadContactsIntentService.isRunning()) {
                // Service not running and no data, reload contacts.
                Log.v(TAG, "[reloadContacts] service not running, starting.");
                Intent loadContactsIntent = new Intent(getContext(), LoadContactsIntentService.class);
                loadContactsIntent.putExtra("load.contacts.reload", forced);
                getContext().startService(loadContactsIntent);
            } else {
                // Service is running, keep progress and wait for broadcast
                Log.v(TAG, "[reloadContacts] no cached data, keeping progress visible.");
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration in onResume; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        getContext().unregisterReceiver(loadContactsBroadcastReceiver);
    }

    @Override
    public void onContactClicked(Contact contact) {
        Log.v(TAG, "[onContactClicked] " + contact);
        switch (contact.getContactType()) {
            case CONTACT:
                final ContactModel contactModel = (ContactModel) contact;
                if (!contactModel.isValvotraContact()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                            contactModel.getId());
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    ContactDetailBottomSheetFragment detailsFragment = ContactDetailBottomSheetFragment
                            .newInstance(contactModel, false);
                    // If newInstance returns null, nothing is shown, but onContactClicked is still
                    // set below.
                    if (detailsFragment != null) {
                        detailsFragment.show(getFragmentManager(), detailsFragment.getTag());
                    }
                }
                onContactClicked = true;
                break;
            case GROUP:
                Log.v(TAG, "[onContactClicked] Group contact --> not implemented");
                break;
            case COMPANY:
                CompanyUserData companyUserData = (CompanyUserData) contact;

                // Show company details
                CompanyDetailBottomSheetFragment companyDetailFragment = CompanyDetailBottomSheetFragment
                        .newInstance(companyUserData.getId());
                companyDetailFragment.show(getFragmentManager(), companyDetailFragment.getTag());
                onContactClicked = true;
                break;
        }
    }

    @Override
    public void onInviteNonValvotraContactClicked(Contact contact) {
        Log.v(TAG, "[onInviteNonValvotraContactClicked]");
        invite(contact);
    }

    @Override
    public void onAddValvotraContactClicked(Contact contact) {
        Log.v(TAG, "[onAddValvotraContactClicked]");
    }

    @Override
    public void onContactLongClicked(Contact contact) {
        if (contact.isInValvotraAddresBook()) {
            Log.v(TAG, "[onContactLongClicked] contact from valvotra address book");
            showAddContactToOtherContactsDialog(contact);
        } else {
            Log.v(TAG, "[onContactLongClicked] contact NOT in valvotra address book");
            showAddContactsToValvotraAddressBookDialog(contact);
        }
    }

    /**
     * The use case takes a list, so the single contact is wrapped in one. On success, each contact
     * returned as added is flagged and its row redrawn, and any failures are reported in one
     * pluralised toast; for example, one failure formats the quantity string for 1 with the number
     * 1. On error, a network bail-out gets a connection hint, and any other error logs the codes
     * and failed contacts.
     */
    private void putContactsToValvotraAddressBook(final Contact contact) {
        List<Contact> contactList = new ArrayList<>();
        contactList.add(contact);

        PutUserListToValvotraAddressBook.RequestValues requestValues =
                new PutUserListToValvotraAddressBook.RequestValues(contactList);

        useCaseHandler.execute(new PutUserListToValvotraAddressBook(getContext())
        , requestValues
        , new UseCase.UseCaseCallback<PutUserListToValvotraAddressBook.ResponseValues>() {
            @Override
            public void onSuccess(PutUserListToValvotraAddressBook.ResponseValues response) {
                // Update adapter items by simply updating the contact which has been added.
                for(int i = 0; i < response.addedContacts.size() ; i++) {
                    Contact contact = response.addedContacts.get(i);
                    ((ContactModel)contact).setInValvotraAddressBook(true);
                    adapter.notifyItemChanged(adapter.getPosition(contact.getId()));
                }

                int numberFails = response.failedContacts.size();
                if (numberFails > 0) {
                    Toast.makeText(getContext(), String.format(getContext()
                                    .getResources().getQuantityString(R.plurals.couldnt_add_xx_contacts_to_addressbook, numberFails), numberFails)
                            , Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(PutUserListToValvotraAddressBook.ResponseValues response) {
                if (response.networkBailOut) {
                    Toast.makeText(getContext(), getContext().getString(R.string.no_connection_hint)
                            , Toast.LENGTH_SHORT).show();
                } else {
                    Log.e(TAG, "[putContactsToValvotraAddressBook] all contacts failed due tue those error codes: " +
                            response.errorCodes + "\n\n The failed contacts are these: " + response.failedContacts);
                    Toast.makeText(getContext(), getContext().getString(R.string.couldnt_add_any_contact_to_addressbook)
                            , Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Mirrors the add flow, but on success it clears the flag on the captured contact rather than
     * on anything in the response, then redraws that contact's row.
     */
    private void putContactToOtherContacts(final Contact contact) {
        List<Contact> contactList = new ArrayList<>();
        contactList.add(contact);

        PutUserListToOtherContacts.RequestValues requestValues =
                new PutUserListToOtherContacts.RequestValues(contactList);

        useCaseHandler.execute(new PutUserListToOtherContacts(getContext())
                , requestValues
                , new UseCase.UseCaseCallback<PutUserListToOtherContacts.ResponseValues>() {
                    @Override
                    public void onSuccess(PutUserListToOtherContacts.ResponseValues response) {
                        ((ContactModel)contact).setInValvotraAddressBook(false);
                        adapter.notifyItemChanged(adapter.getPosition(contact.getId()));
                    }

                    @Override
                    public void onError(PutUserListToOtherContacts.ResponseValues response) {
                        Log.e(TAG, "[putContactToOtherContacts] all contacts failed due tue those error codes: " +
                                response.errorCode);
                        Toast.makeText(getContext(), "[putContactToOtherContacts].onError", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The positive button starts the add use case; the negative button only closes the dialog.
     */
    private void showAddContactsToValvotraAddressBookDialog(final Contact contact) {
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.add_contact_title))
                .setMessage(getString(R.string.add_contact_message))
                .setPositiveButton("JA", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        putContactsToValvotraAddressBook(contact);
                    }})
                .setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Uses the remove_contact strings; confirming moves the contact out of the Valvotra address
     * book via putContactToOtherContacts.
     */
    private void showAddContactToOtherContactsDialog(final Contact contact) {
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.remove_contact_title))
                .setMessage(getString(R.string.remove_contact_message))
                .setPositiveButton("JA", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        putContactToOtherContacts(contact);
                    }})
                .setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Loads the full device record by id and opens the invite chooser with it. Returns without any
     * UI when the contact or the full record is null, or when the record has neither an email nor
     * a phone.
     */
    private void invite(Contact contact) {
        if (contact == null) {
            Log.w(TAG, "[invite] contact null");
            return;
        }

        ContactModel fullContact = ContactQueryUtil.getFullContactById(getContext(), contact.getId());
        if (fullContact == null) {
            Log.w(TAG, "[invite] fullContact null");
            return;
        }

        if (fullContact.getEmails().isEmpty() && fullContact.getPhones().isEmpty()) {
            return;
        }

        openInviteSelectionFragment(fullContact);
    }

    private void openInviteSelectionFragment(ContactModel fullContact) {
        // show(FragmentTransaction, tag) adds the dialog and commits this transaction itself.
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        inviteSelectionDialogFragment = InviteSelectionDialogFragment.newInstance(fullContact, this);

        inviteSelectionDialogFragment.show(ft, "number_selection_tag");
    }

    @Override
    public void onInviteSelected(String action, ContactModel contact) {
        inviteSelectionDialogFragment.dismiss();

        String lookUp = ContactQueryUtil.convertContactIdToLookUpKey(getContext(), contact.getId());

        ArrayList<String> lookUpList = new ArrayList<>();
        lookUpList.add(lookUp);

        // Requires a logged-in user; the result of userData() is dereferenced without a null
        // check.
        final UserAuthData userData = Valvotra.get().userAuthentication().userData();
        long userId = userData.getUserID();
        String authToken = userData.getAuthToken();

        Valvotra.api().saveManualInviteToServer(userId, authToken, lookUpList, this);
        InviteUtil.setLastTimeInvite(getContext(), lookUp);
        forceUpdate();

        InviteUtil.startInviteActivity(getContext(), action, contact, false);
    }

    @Override
    public void onSuccess(ApiResponse response) {

    }

    @Override
    public void onFailure(int errorCode, String errorBody, Throwable throwable) {

    }

    /**
     * Delegates to the adapter's Filter, so it must not be called before onViewCreated has created
     * the adapter.
     */
    public void applyFilterText(CharSequence filter) {
        adapter.getFilter().filter(filter);
    }

    /**
     * Public entry for a forced reload; it has the same precondition as reloadContacts.
     */
    public void forceUpdate() {
        Log.d(TAG, "[forceUpdate] from HomeActivity");
        reloadContacts(true);
    }

    /**
     * Always reads the service's cached list rather than anything carried by the broadcast. It
     * applies filterContacts, replaces the adapter items, reselects preSelectionIds and hides the
     * spinner.
     */
    private void onContactsDataLoaded() {
        List<Contact> data = LoadContactsIntentService.contacts();
        Log.v(TAG, "[onContactsDataLoaded] contact " + data.size() + ", " + this);
        if (data == null || data.isEmpty()) {
            Log.w(TAG, "[onContactsDataLoaded] data null.");
            progressBar.setVisibility(View.GONE);
        } else {
            // Only Valvotra CONTACT entries can be dropped: either when contactIsSwynced() is false,
            // or when a CONTACT in filterContacts has an id equal to their Valvotra id. Example: a
            // filter contact with id "7" removes a Valvotra contact whose getValvotraId() is "7". All
            // other entries are always kept.
            if (filterContacts != null) {
                List<Contact> filteredData = new ArrayList<>();
                boolean add;

                // Each entry starts out kept; only the Valvotra CONTACT branch below can clear the
                // flag.
                for (Contact contact : data) {
                    add = true;

                    if (contact.getContactType() == Contact.Type.CONTACT
                            && ((ContactModel)contact).isValvotraContact()) {
                        ContactModel currentContact = (ContactModel) contact;

                        // Check on valvotra flag if we filter for valvotra contacts.
                        add &= ((ContactModel)contact).contactIsSwynced();

                        // Ok, we know that we have a valvotra contact, meaning, we have to
                        // compare the valvotra user id.

                        for (Contact filterContact : filterContacts) {
                            // Filter entries that are not of CONTACT type never match anything.
                            if (filterContact.getContactType() != Contact.Type.CONTACT) {
                                continue;
                            }

                            if (filterContact.getId().equals(currentContact.getValvotraId())) {
                                // We have found a valvotra contact in the filter contact list that equals our current
                                // valvotra contact. We should not add it.
                                add = false;
                                break;
                            }
                        }
                    }

                    if (add) {
                        filteredData.add(contact);
                    }
                }

                // Only the local reference is swapped; the service's cached list is left as it
                // was.
                data = filteredData;
            }

            adapter.set(data);

            // Selection must be done after adding the contacts.
            if (preSelectionIds != null && preSelectionIds.size() > 0) {
                int index;
                for (String selectedId : preSelectionIds) {
                    index = adapter.getPosition(selectedId);
                    adapter.select(index);
                }
            }

            // The spinner is hidden whether or not data was found.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the service's started and finished actions; the "dirty" extra is logged but does not
     * change what happens next.
     */
    private final BroadcastReceiver loadContactsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(LoadContactsIntentService.BROADCAST_LOAD_CONTACTS_STARTED.getAction())) {
                Log.v(TAG, "[onReceive] started loading contacts");
            } else if (intent.getAction().equalsIgnoreCase(LoadContactsIntentService.BROADCAST_LOAD_CONTACTS_FINISHED.getAction())) {
                boolean dirty = intent.getBooleanExtra("load.contacts.dirty", false);
                Log.v(TAG, "[onReceive] finished loading, dirty: " + dirty);

                // Check whether activity is still there.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                onContactsDataLoaded();
            }
        }
    };

    @Override
    public void selectionChanged(Contact contact, int valvotraCount, int nonValvotraCount, int companyCount, int groupCount) {

        // Check if we need user input for email/number
        if (!addEmptyContacts
                && nonValvotraCount > 0
                && contact.getContactType() == Contact.Type.CONTACT) {

            boolean needDialog = true;

            // Valvotra contacts need no check. A contact listing both emails and phones skips the
            // query; for the full record, either one is enough.
            if ((contact instanceof ContactModel && ((ContactModel) contact).isValvotraContact())
                || (contact.getEmails() != null
                    && contact.getEmails().size() > 0
                    && contact.getPhones() != null
                    && contact.getPhones().size() > 0)) {
                needDialog = false;
            } else {
                // The device query runs only when the list item lacks emails or lacks phones.
                ContactModel fullContact = ContactQueryUtil.getFullContactById(getContext(), contact.getId());
                if (fullContact != null
                        && ((fullContact.getEmails() != null && fullContact.getEmails().size() > 0)
                        || (fullContact.getPhones() != null && fullContact.getPhones().size() > 0))) {
                    needDialog = false;
                }
            }

            if (needDialog) {
                DialogFragment dialog = GroupAddEmptyContactDialogFragment.newInstance(contact);
                dialog.show(getActivity().getSupportFragmentManager(), GroupAddEmptyContactDialogFragment.class.getSimpleName());

                adapter.unselect(contact);
                return;
            }
        }

        // The footer stays visible while any count is non-zero. ContactsAdapter always passes 0
        // for the company and group counts, so only the two contact counts decide.
        if ((valvotraCount + nonValvotraCount + companyCount + groupCount) > 0) {
            footerButton.setVisibility(View.VISIBLE);
        } else {
            footerButton.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.button_done)
    protected void addContactsClicked() {
        if (adapter.getNonValvotraCounter() + adapter.getValvotraCounter() == 0) return;

        // Do we have a listener to pass the result to?
        if (selectionListener != null) {
            selectionListener.selectionDone(
                    adapter.multiSelectedItems(),
                    adapter.getNonValvotraCounter(),
                    adapter.getValvotraCounter(),
                    0,
                    0
            );
        }
    }

    /**
     * Get the list size with multi selection.
     */
    public int getListSize() {
        return adapter.multiSelectedItems().size();
    }


    /**
     * Read on each selectionChanged, so a change affects only selections made afterwards.
     */
    public void setAddEmptyContacts(boolean add) {
        this.addEmptyContacts = add;
    }
}
