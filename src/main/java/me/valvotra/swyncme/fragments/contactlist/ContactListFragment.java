/*
 * Shows the logged-in user's contacts in a RecyclerView through NewContactsAdapter, filled from
 * the list cached by LoadContactsIntentService. onResume attaches the presenter, registers for the
 * service's finished broadcast and reloads unless a detail sheet was just opened. onPause detaches
 * the presenter and unregisters the receiver. reloadContacts uses the cached list when it is
 * non-empty; otherwise it starts the service, and the broadcast later calls onContactsDataLoaded
 * to fill the adapter. User actions go to ContactListPresenter, which answers through the View
 * callbacks here. Welcome and invite banner visibility persists in default SharedPreferences.
 */
package me.valvotra.swyncme.fragments.contactlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.clans.fab.FloatingActionMenu;
import com.melvitra.contacts.models.Contact;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.models.EmailModel;
import com.melvitra.contacts.models.PhoneModel;
import com.melvitra.contacts.utils.ContactQueryUtil;
import com.melvitra.support.architecture.UseCaseHandler;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.activites.QRCodeActivity;
import me.valvotra.swyncme.fragments.contactdetail.ContactDetailBottomSheetFragment;
import me.valvotra.swyncme.fragments.contactdetail.ui.SendReminderChoicesDialogFragment;
import me.valvotra.swyncme.fragments.contactlist.ui.MoveAddressBookDialogFragment;
import me.valvotra.swyncme.fragments.contactlist.ui.NewContactsAdapter;
import me.valvotra.swyncme.fragments.dialogs.SearchAndInviteDialogFragment;
import me.valvotra.swyncme.fragments.sheets.CompanyDetailBottomSheetFragment;
import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.services.LoadContactsIntentService;
import me.valvotra.swyncme.utils.InviteUtil;
import me.valvotra.swyncme.widgets.PinnedHeaderItemDecoration;

/**
 * Fragment that presents contact list for current logged user.
 */
public final class ContactListFragment extends Fragment implements
    ContactListContract.View, SearchView.OnQueryTextListener {

    public static final String TAG = "ContactListFragment";

    /**
     * Preference key for the welcome banner flag. onCreate seeds it to true when absent, and only
     * removedWelcomeBanner sets it false.
     */
    private static final String SHOW_WELCOME_BANNER = "showWelcomeBanner";

    /**
     * Preference key for the invite banner flag. It becomes false once the banner is removed or an
     * invite is sent.
     */
    private static final String SHOW_INVITE_BANNER = "showInviteBanner";

    @BindView(R.id.recyclerView) RecyclerView recyclerView;

    @BindView(R.id.appbar) AppBarLayout appBarLayout;

    @BindView(R.id.fab_menu) FloatingActionMenu fabMenu;

    @BindView(R.id.progress) View progressBar;

    @BindView(R.id.toolbar) Toolbar toolbar;

    @BindView(R.id.selection_footer) View selectionFooter;

    @BindView(R.id.selection_footer_yes_btn) Button btnSelectionFooterYes;

    @BindView(R.id.selection_footer_no_btn) Button btnSelectionFooterNo;

    private SearchView searchView;

    private String searchQuery;

    private NewContactsAdapter adapter;

    private LinearLayoutManager adapterLayoutManager;

    private SharedPreferences preferences;

    /**
     * The host activity's navigation view. It is hidden while the selection footer is shown and
     * restored when selection ends.
     */
    private View activityNavigation;

    /**
     * Created with the fragment and shared with the adapter and every dialog opened here, so their
     * callbacks reach the same presenter.
     */
    public final ContactListPresenter presenter = new ContactListPresenter(
            UseCaseHandler.getInstance());

    /**
     * Timing marks: reloadContacts sets fromMillis and onContactsDataLoaded sets toMillis. Their
     * difference is logged only; nothing else reads it.
     */
    long fromMillis = 0;
    long toMillis = 0;

    /**
     * Registered in onResume with a filter for the finished action only, so the started branch is
     * never reached through that registration.
     */
    private final BroadcastReceiver loadContactsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(
                    LoadContactsIntentService.BROADCAST_LOAD_CONTACTS_STARTED.getAction())) {
                Log.v(TAG, "[onReceive] started loading contacts");
            } else if (intent.getAction().equalsIgnoreCase(
                    LoadContactsIntentService.BROADCAST_LOAD_CONTACTS_FINISHED.getAction())) {
                Log.v(TAG, "[onReceive] finished loading, dirty: " +
                        intent.getBooleanExtra("load.contacts.dirty", false));
                // Skips the adapter update when the fragment is detached or its activity is
                // closing, since onContactsDataLoaded touches views.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    onContactsDataLoaded();
                }
            }
        }
    };

    /**
     * Set when a contact or company sheet is shown. The next onResume then skips one reload and
     * resets the flag.
     */
    private boolean onContactClicked = false;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setHasOptionsMenu(true);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Seeds the value only when the key is missing, so a false stored earlier is never
        // overwritten.
        if (!preferences.contains(SHOW_WELCOME_BANNER)) {
            setBooleanPreference(SHOW_WELCOME_BANNER, true);
        }

        if (!preferences.contains(SHOW_INVITE_BANNER)) {
            setBooleanPreference(SHOW_INVITE_BANNER, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_contactlist, container, false);
        ButterKnife.bind(this, view);
        fabMenu.setClosedOnTouchOutside(true);
        final Activity activity = getActivity();
        // Looked up in the activity's layout, not this fragment's, because the navigation bar
        // belongs to the host.
        activityNavigation = activity.findViewById(R.id.navigation);

        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        }
        toolbar.setTitle("");

        final TextView selectionFooterTextVIew = (TextView) view.findViewById(R.id.selection_footer_text);
        final Typeface nolanNextMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NolanNextMedium.otf");
        btnSelectionFooterNo.setTypeface(nolanNextMedium);
        btnSelectionFooterYes.setTypeface(nolanNextMedium);
        selectionFooterTextVIew.setTypeface(nolanNextMedium);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter and layout manager outlive the view, so a recreated view reattaches the same
        // list data and layout manager instead of starting empty.
        if (adapter == null) {
            adapter = new NewContactsAdapter(presenter, getContext(), true,
                    true, true);
        }

        if (adapterLayoutManager == null) {
            adapterLayoutManager = new LinearLayoutManager(getActivity());
        }

        recyclerView.setLayoutManager(adapterLayoutManager);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addItemDecoration(new PinnedHeaderItemDecoration());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Outside selection mode the menu hides when scrolling down, or when scrolling up
                // while it is shown. It comes back in onScrollStateChanged once scrolling stops.
                if (!adapter.isInSelectionMode() && (dy > 0 || (dy < 0 && fabMenu.isShown()))) {
                    fabMenu.hideMenu(true);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (!adapter.isInSelectionMode() && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fabMenu.showMenu(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getContext() == null) {
            return;
        }
        // Inflate menu resource.
        inflater.inflate(R.menu.fragment_contactlist_search, menu);

        // Retrieve SearchView.
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // searchView stays null until the menu is created, which is why clearSearchView checks it.
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(this);

        // Expand SearchView width to 300dp when it is not collapsed.
        final Resources res = getResources();
        final float dpi = res.getDisplayMetrics().xdpi;
        // Converts 300 units to pixels using horizontal dpi. For example, xdpi 320 gives 300 * 2 =
        // 600 px.
        final int px = Math.round(300 * (dpi / 160f));
        searchView.setMaxWidth(px);

        final ImageView closeButton = (ImageView)searchView.findViewById(R.id.search_close_btn);
        // The close button does more than clear the text: clearSearchView also collapses the view
        // and reloads the full list.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearchView();
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView, since filtering already happens on
        // text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        searchQuery = query;
        // Each keystroke posts its own 1500 ms delayed filter and none are cancelled. Every
        // runnable reads searchQuery when it runs, so all of them filter with the latest text.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.getFilter().filter(searchQuery);
            }
        },1500);
        return true;
    }

    @Override
    public void clearSearchView() {
        if (searchView != null) {
            EditText searchEditText = (EditText) searchView
                    .findViewById(android.support.v7.appcompat.R.id.search_src_text);
            searchEditText.setText("");
            searchView.setQuery("", false);
            searchView.onActionViewCollapsed();
            searchView.clearFocus();
            reloadContacts(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // Consumes the search item's click here; the SearchView set up in onCreateOptionsMenu
            // handles the search itself.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.floatActionBtn1)
    protected final void showContactFindAndInviteDialog() {
        // Uses the fragment manager that hosts this fragment, and the menu is closed after the
        // dialog is shown.
        final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        SearchAndInviteDialogFragment.newInstance().show(fragmentTransaction, "findAndInvite");
        fabMenu.close(true);
    }

    @OnClick(R.id.floatActionBtn2)
    protected final void scanQrCode() {
        final Intent intent = new Intent(getActivity(), QRCodeActivity.class);
        getActivity().startActivity(intent);
        fabMenu.close(true);
    }

    @OnClick(R.id.selection_footer_yes_btn)
    void onClickedFooterYes() {
        // Sends the adapter's current multi-selection to the presenter to move into the address
        // book.
        presenter.putContactsToValvotraAddressBook(adapter.multiSelectedItems(), getContext());
    }

    @OnClick(R.id.selection_footer_no_btn)
    void onClickedFooterNo() {
        presenter.endSelectionMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaches the view first, so the delta sync check and anything else the presenter
        // triggers on resume can call back into this fragment.
        presenter.takeView(this);
        // Uploads what changed in the address book (at most every 10 s); nothing else called it.
        presenter.checkIfDeltaSyncNecessary(getContext());
        // Paired with the unregister in onPause, so broadcasts are handled only while resumed.
        getContext().registerReceiver(loadContactsBroadcastReceiver,
                new IntentFilter(LoadContactsIntentService.BROADCAST_LOAD_CONTACTS_FINISHED.getAction())
        );
        if (!onContactClicked) {
            reloadContacts(false);
        } else onContactClicked = false;
    }

    /**
     * force matters only when the service has to be started, where it is passed as an extra. With
     * a non-empty cache, forceUpdate just re-applies the cached list without starting a new load.
     */
    private void reloadContacts(boolean force) {
        Log.v(TAG, "[reloadContacts] forced " + force + ", adapter.count " + adapter.getItemCount());

        // Scrolls to the first fully visible row before the list is replaced, to keep the user's
        // position.
        adapterLayoutManager.scrollToPosition(
            adapterLayoutManager.findFirstCompletelyVisibleItemPosition()
        );

        fromMillis = System.currentTimeMillis();

        // The progress bar is shown only while the list is empty. onContactsDataLoaded hides it
        // again in both of its branches.
        if (adapter.getItemCount() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (!LoadContactsIntentService.contacts().isEmpty()) {
            onContactsDataLoaded();
        } else {
            Log.v(TAG, "[reloadContacts] no cached data, keeping progress visible.");
            progressBar.setVisibility(View.VISIBLE);
            // Avoids starting a second load while one runs; the running service's finished
            // broadcast will deliver the data.
            if (!LoadContactsIntentService.isRunning()) {
                Log.v(TAG, "[reloadContacts] service not running, starting.");
                final Intent loadDataRequest = new Intent(getContext(), LoadContactsIntentService.class);
                loadDataRequest.putExtra("load.contacts.reload", force);
                getContext().startService(loadDataRequest);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the view so presenter results arriving while paused do not touch views. The
        // unregister matches the registration in onResume.
        presenter.dropView();
        getContext().unregisterReceiver(loadContactsBroadcastReceiver);
    }

    /**
     * The only caller of reloadContacts that passes true.
     */
    public void forceUpdate() {
        Log.d(TAG, "[forceUpdate] from HomeActivity");
        reloadContacts(true);
    }

    public boolean isInSelectionMode() {
        // Returns false before onViewCreated has created the adapter.
        return adapter != null && adapter.isInSelectionMode();
    }

    /**
     * Does what endSelectionMode does except showing the FAB menu again. It does nothing before
     * the adapter exists.
     */
    public void disableSelection() {
        if (adapter == null) {
            return;
        }

        selectionFooter.setVisibility(View.GONE);
        activityNavigation.setVisibility(View.VISIBLE);
        adapter.clearSelection();
        adapter.disableMultiSelectionMode();
    }

    private boolean getBooleanPreference(final String key) {
        // Defaults to true, matching the seeding in onCreate, so a missing key means "show".
        return preferences.getBoolean(key, true);
    }

    private void setBooleanPreference(final String key, final boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Reads the service's cached list. When it is non-empty, the adapter gets it with the welcome
     * banner per preference and the invite banner off. When it is empty, only the progress bar is
     * hidden and the current list stays.
     */
    private void onContactsDataLoaded() {
        Log.v(TAG, "[onContactsDataLoaded] contact " + LoadContactsIntentService.contacts().size() + ", "
                + ContactListFragment.this);
        List<Contact> contacts = LoadContactsIntentService.contacts();

        if (contacts != null && !contacts.isEmpty()) {
            toMillis = System.currentTimeMillis();
            Log.v(TAG, "[onContactsDataLoaded] Loading time from millis: " + fromMillis);
            Log.v(TAG, "[onContactsDataLoaded] Loading time to millis: " + toMillis + " -> delta: " + (toMillis - fromMillis));
            adapter.set(contacts, getBooleanPreference(SHOW_WELCOME_BANNER), false);
            progressBar.setVisibility(View.GONE);
        } else {
            Log.w(TAG, "[onContactsDataLoaded] data null.");
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void showContact(final ContactModel contact) {
        final ContactDetailBottomSheetFragment fragment = ContactDetailBottomSheetFragment.newInstance(contact, false);
        // Only shows the sheet when newInstance returned one, but onContactClicked is set either
        // way.
        if (fragment != null) {
            fragment.show(getFragmentManager(), fragment.getTag());
        }
        // Makes the next onResume skip its reload, which would otherwise re-set the list behind
        // the sheet.
        onContactClicked = true;
    }

    @Override
    public void showCompany(CompanyUserData company) {
        CompanyDetailBottomSheetFragment fragment = CompanyDetailBottomSheetFragment.newInstance(company.getId());
        fragment.show(getFragmentManager(), fragment.getTag());
        onContactClicked = true;
    }

    @Override
    public void onLongClickedValvotraAddressBookContact(Contact contact) {
        // Wraps the single contact in a list so the multi-contact move dialog can be reused, here
        // with the remove title and message.
        final List<Contact> contacts = new ArrayList<>();
        contacts.add(contact);
        final FragmentTransaction addFragmentTransaction = getFragmentManager().beginTransaction();
        MoveAddressBookDialogFragment.newInstance(
                presenter,
                getString(R.string.remove_contact_title),
                getString(R.string.remove_contact_message),
                contacts,
                true,
                false
        ).show(addFragmentTransaction, "add_valvotra_addressbook");
    }

    @Override
    public void startSelectionMode() {
        // The FAB menu stays hidden for the whole selection mode, and the scroll listener does not
        // show it while the adapter is selecting.
        fabMenu.hideMenu(true);
        adapter.enableMultiSelectionMode();
    }

    @Override
    public void endSelectionMode() {
        fabMenu.showMenu(true);
        adapter.clearSelection();
        adapter.disableMultiSelectionMode();
        selectionFooter.setVisibility(View.GONE);
        activityNavigation.setVisibility(View.VISIBLE);
    }

    @Override
    public void showHandleSelectionFooter(boolean showSelectionFooter) {
        if (showSelectionFooter) {
            activityNavigation.setVisibility(View.GONE);
            selectionFooter.setVisibility(View.VISIBLE);
        } else {
            endSelectionMode();
        }
    }

    @Override
    public void updateAdapter(String searchQuery, boolean searchQueryEmpty, boolean displayPendingContactsHeader) {
        final List<Contact> filteredContacts = adapter.getUpdatedList(searchQuery, searchQueryEmpty);
        // The invite banner appears only if both the stored preference and the presenter's request
        // are true. The welcome banner is always off for filtered results.
        adapter.set(filteredContacts, false, getBooleanPreference(SHOW_INVITE_BANNER)
                && displayPendingContactsHeader);
        if (getBooleanPreference(SHOW_INVITE_BANNER) && displayPendingContactsHeader) {
            // The scroll runs 200 ms after set, once the new list has been applied, and targets
            // the banner position the adapter reports.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(adapter.getInviteBannerPosition());
                }
            }, 200);
        }
    }

    @Override
    public void cannotSendInvite() {
        final String message = getString(R.string.pending_contact_cannot_send_invite_error);
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void displayChoicesFragment(List<PhoneModel> phoneNumbers, List<EmailModel> emails) {
        final FragmentTransaction addFragmentTransaction = getFragmentManager().beginTransaction();
        // Shows both phone numbers and emails. displayEmailChoices and displayNumberChoices use
        // the same dialog with the other list null, and all three use the same transaction tag.
        SendReminderChoicesDialogFragment.newInstance(
                presenter,
                phoneNumbers,
                emails,
                true,
                false
        ).show(addFragmentTransaction, "add_valvotra_addressbook");
    }

    @Override
    public void startSendingInviteIntent(Intent sendIntent, String localContactId) {
        // Hides the invite banner before the chooser opens. The last invite time is stored under
        // the lookup key converted from the local contact id, not under the id itself.
        setBooleanPreference(SHOW_INVITE_BANNER, false);
        adapter.removeInviteBanner();
        final String lookUpKey = ContactQueryUtil.convertContactIdToLookUpKey(getContext(), localContactId);
        InviteUtil.setLastTimeInvite(getContext(), lookUpKey);
        startActivity(Intent.createChooser(sendIntent,
                getString(R.string.pending_contact_send_email_invite_chooser_text)));
    }

    @Override
    public void displayEmailChoices(List<EmailModel> emails) {
        final FragmentTransaction addFragmentTransaction = getFragmentManager().beginTransaction();
        SendReminderChoicesDialogFragment.newInstance(
                presenter,
                null,
                emails,
                true,
                false
        ).show(addFragmentTransaction, "add_valvotra_addressbook");
    }

    @Override
    public void displayNumberChoices(List<PhoneModel> phoneNumbers) {
        final FragmentTransaction addFragmentTransaction = getFragmentManager().beginTransaction();
        SendReminderChoicesDialogFragment.newInstance(
                presenter,
                phoneNumbers,
                null,
                true,
                false
        ).show(addFragmentTransaction, "add_valvotra_addressbook");
    }

    @Override
    public void removedWelcomeBanner() {
        // Only persists the flag; the adapter has already removed the banner, and
        // onContactsDataLoaded reads this flag on later loads.
        setBooleanPreference(SHOW_WELCOME_BANNER, false);
    }

    @Override
    public void removedInviteBanner() {
        setBooleanPreference(SHOW_INVITE_BANNER, false);
    }

    @Override
    public void showDeleteCompanyAlert(final Contact company) {
        // Title-less custom dialog. Dismissing or touching outside does nothing more, and only the
        // delete button calls the presenter.
        final Dialog dialog = new Dialog(getContext());
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(R.layout.dialog_delete_company);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.button_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.button_company_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                presenter.deleteCompany(company);
            }
        });
        dialog.show();
    }

    @Override
    public void removeCompany(String companyId) {
        // Rebuilds the list without the deleted company and sets it with both banners off.
        List<Contact> list = adapter.getListWithoutId(companyId);
        adapter.set(list, false, false);
    }

    @Override
    public void removeCompanyError() {
        String message = getString(R.string.couldnt_delete_company);
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
