/*
 * Shows one contact as a bottom sheet. onCreateView inflates and binds the layout and sets up the
 * toolbar actions and title. onResume attaches this view to the presenter and asks it for
 * birthday, avatar and contact data, and the answers come back through the
 * GetContactDetailContract.View callbacks below. onContactDataSet stores the permission and
 * request flags, builds the tab fragments and installs TabPagerAdapter, while showContactPending
 * swaps the tabs for a pending page. The adapter reads the shared fields contactPermission,
 * isPrivateRequested and isBusinessRequested to pick each page, and onRequestSuccessfull flips a
 * flag and forces the pages to be rebuilt.
 */
package me.valvotra.swyncme.fragments.contactdetail;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.models.EmailModel;
import com.melvitra.contacts.models.PhoneModel;
import com.melvitra.contacts.models.ValvotraDataModel;
import com.melvitra.support.architecture.UseCaseHandler;
import com.squareup.picasso.Picasso;

import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.fragments.ContactDetailBusinessDataFragment;
import me.valvotra.swyncme.fragments.ContactDetailPermissionRequestedFragment;
import me.valvotra.swyncme.fragments.ContactDetailPrivateDataFragment;
import me.valvotra.swyncme.fragments.ContactDetailRequestPermissionFragment;
import me.valvotra.swyncme.fragments.contactdetail.ui.SendReminderChoicesDialogFragment;
import me.valvotra.swyncme.fragments.contactlist.ui.ContactDetailPendingFragment;
import me.valvotra.swyncme.fragments.dialogs.permissions.BasePermissionDialogFragment;
import me.valvotra.swyncme.fragments.dialogs.permissions.ContactPermissionDialogFragment;
import me.valvotra.swyncme.fragments.sheets.ValvotraBottomSheetDialogFragment;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.utils.CropCirleTransformation;
import me.valvotra.swyncme.utils.InitialsUtil;
import me.valvotra.swyncme.widgets.TextDrawable;
import me.valvotra.swyncme.widgets.viewpagerbottomsheet.BottomSheetUtils;

/**
 * Bottom sheet showing one contact in a private tab and a business tab; which page each tab shows
 * depends on whether it is a Valvotra contact and on contactPermission.
 */
public final class ContactDetailBottomSheetFragment extends ValvotraBottomSheetDialogFragment implements
        ContactDetailRequestPermissionFragment.OnRequestSuccessfullListener, GetContactDetailContract.View {

    /**
     * Suffixes appended to a valvotraId to form per-contact preference keys.
     */
    public static final String BUSINESS_REQUEST_DONE = "_business_request_done";
    /**
     * Written in onRequestSuccessfull for request type 1; the business key is written for every
     * other type.
     */
    public static final String PRIVATE_REQUEST_DONE = "_private_request_done";
    private static final String TAG = "ContactDetailDialog";

    /**
     * Set only through newInstance and never saved in arguments, so it is null after the system
     * recreates the fragment; onCreateView and onResume check for that.
     */
    private ContactModel contact;

    @BindView(R.id.viewpager)
    protected ViewPager viewPager;
    @BindView(R.id.sliding_tabs)
    protected TabLayout tabs;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.contact_detail_title)
    AppCompatTextView titleText;
    @BindView(R.id.line1)
    TextView line1;
    @BindView(R.id.line2)
    TextView line2;
    @BindView(R.id.avatar)
    AppCompatImageView avatar;
    @BindView(R.id.progress)
    ProgressBar progressBar;
    @BindView(R.id.pending_view_container)
    View pendingViewContainer;

    /**
     * Built only for Valvotra contacts in onContactDataSet and left null otherwise; the adapter
     * returns them only on its Valvotra branch.
     */
    private ContactDetailRequestPermissionFragment requestPrivatePermission;
    private ContactDetailRequestPermissionFragment requestBusinessPermission;
    private ContactDetailPermissionRequestedFragment statusPrivatePermission;
    private ContactDetailPermissionRequestedFragment statusBusinessPermission;
    /**
     * Data pages, rebuilt on every onContactDataSet call from the titles and data passed to it.
     */
    private ContactDetailBusinessDataFragment businessDetail;
    private ContactDetailPrivateDataFragment privateDetail;

    /**
     * Taken from the loaded data in onContactDataSet and null until then, which keeps
     * onClickOpenPermissionSettings from acting.
     */
    private String valvotraId;
    /**
     * Permission code from the presenter: 1 unlocks the private tab, 2 the business tab and 3
     * both; any other value leaves both tabs locked for a Valvotra contact.
     */
    private int contactPermission;

    /**
     * Set from the saved "request done" preferences in onContactDataSet and in
     * onRequestSuccessfull; switches a locked tab to its status page.
     */
    private boolean isBusinessRequested = false;
    private boolean isPrivateRequested = false;
    /**
     * Read from default preferences in onCreateView and used for both the title and the initials
     * placeholder.
     */
    private boolean lastNameFirst;
    private TabPagerAdapter tabPagerAdapter;
    /**
     * Empty model handed to presenter.setContactData on each resume; the loaded data arrives as
     * the onContactDataSet parameter of the same name, which shadows this field and is not stored
     * in it.
     */
    private ValvotraDataModel valvotraData = new ValvotraDataModel();

    /**
     * Captured in onCreate and used by the placeholder colours, the preference editor and
     * setContactData.
     */
    private Context context;
    /**
     * Bound in onResume and unbound in onPause. It is also handed to the pending page and the
     * reminder choice dialogs, so they call back into the same presenter.
     */
    private GetContactDetailPresenter presenter = new GetContactDetailPresenter(UseCaseHandler.getInstance());
    /**
     * Passed as the isConnected argument of setContactData.
     */
    private boolean fromGroup;

    /**
     * Logs and returns null for a null contact, so callers must check the result before showing
     * it.
     */
    public static ContactDetailBottomSheetFragment newInstance(ContactModel contact, boolean fromGroup) {
        if (contact == null) {
            Log.e("ContactDetailDialog", "[newInstance] contact is null!");
            return null;
        }
        ContactDetailBottomSheetFragment f = new ContactDetailBottomSheetFragment();
        f.contact = contact;
        f.fromGroup = fromGroup;

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_details, container, false);
        // Fills the @BindView fields; every later view access in this class depends on this having
        // run.
        ButterKnife.bind(this, view);
        // contact is null on a recreated sheet, which then closes.
        if (contact == null) {
            dismiss();
            return view;
        }

        // The menu must be inflated before its action items can be looked up and hidden below.
        toolbar.inflateMenu(R.menu.fragment_contact_detail);

        // Connected contacts get only the permission action. Unconnected non-Valvotra contacts get
        // only the invite action, which sends a reminder. Unconnected Valvotra contacts get neither
        // action and no click listener.
        if (contact.isConnectedValvotra()) {
            toolbar.findViewById(R.id.action_invite).setVisibility(View.GONE);

            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Log.i(TAG, "Open permission dialog");
                    onClickOpenPermissionSettings();
                    return true;
                }
            });

        } else {
            toolbar.findViewById(R.id.action_permission).setVisibility(View.GONE);
            if (!contact.isValvotraContact()) {
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Log.i(TAG, "Open permission dialog");
                        presenter.prepareSendingValvotraReminder(getContext(), contact, true);
                        return true;
                    }
                });
            } else {
                toolbar.findViewById(R.id.action_invite).setVisibility(View.GONE);
            }

        }
        // When the preference is unset, names are shown first name first.
        lastNameFirst = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(getContext().getString(R.string.last_name_first), false);

        titleText.setText(contact.prettyName(lastNameFirst));
        return view;
    }

    /**
     * Opens the permission dialog in UPDATE mode, as a floating dialog on large layouts and
     * otherwise as a fragment over the activity content with a back-stack entry so Back closes it.
     * In both cases this sheet then dismisses itself.
     */
    private void onClickOpenPermissionSettings() {
        // valvotraId stays null until onContactDataSet has run, so the permission dialog cannot open
        // before contact data is loaded.
        if (valvotraData != null && valvotraId != null) {
            ContactPermissionDialogFragment dialogFragment = ContactPermissionDialogFragment.newInstance(BasePermissionDialogFragment.ConnectionType.UPDATE, contact);
            final FragmentManager fm = getActivity().getSupportFragmentManager();
            if (getResources().getBoolean(R.bool.large_layout)) {
                dialogFragment.show(fm, "ContactPermissionDialog");
            } else {
                final FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.add(android.R.id.content, dialogFragment, "ContactPermissionDialog")
                        .addToBackStack("permissionTransaction")
                        .commit();
            }
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A recreated sheet without a contact has already dismissed itself in onCreateView;
        // returning here keeps the presenter from being called with a null contact.
        if (contact == null) return;
        presenter.takeView(this);
        presenter.loadBirthday(contact, viewPager.getCurrentItem(), getResources());
        // Position 0 is the private tab, matching the pager's first page; the page listener later
        // passes the selected position.
        presenter.setAvatarImage(contact, 0);
        presenter.setContactData(valvotraData, fromGroup, contact, context);
    }

    @Override
    public void onPause() {
        // The view is detached before super.onPause, mirroring takeView in onResume.
        presenter.dropView();
        super.onPause();
    }

    @Override
    public void onRequestSuccessfull(int requestType, int permission) {
        // Marks the request as done in two places. The in-memory flag is read by the adapter at
        // once. The preference uses a per-contact key: valvotraId "42" gives
        // "42_private_request_done". Any type other than 1 counts as business.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // request type 1 is the private detail request
        if (requestType == 1) {
            editor.putBoolean(valvotraId + PRIVATE_REQUEST_DONE, true);
            isPrivateRequested = true;
        } else {
            editor.putBoolean(valvotraId + BUSINESS_REQUEST_DONE, true);
            isBusinessRequested = true;
        }
        // Together with getItemPosition returning POSITION_NONE, notifyDataSetChanged makes the
        // pager discard its pages and call getItem again, so the tab now shows its status page.
        viewPager.destroyDrawingCache();
        tabPagerAdapter.notifyDataSetChanged();
        // apply writes asynchronously; the in-memory flag already covers this open sheet.
        editor.apply();
    }

    @Override
    public void onBirthdayInfoGetsSet() {
        line1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_birthday, 0, 0, 0);
        line2.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBirthdaySet(String birthdayText) {
        line1.setText(birthdayText);
    }

    @Override
    public void onCompanyInfoGetsSet() {
        line2.setVisibility(View.VISIBLE);
        line1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_company, 0, 0, 0);
        line2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_position, 0, 0, 0);
    }

    @Override
    public void onCompanySet(String company, String position) {
        line1.setText(company);
        line2.setText(position);
    }

    @Override
    public void setAvatarImage(String url) {
        // Picasso loads the URL asynchronously and applies CropCirleTransformation before placing
        // the image in the avatar view.
        Picasso.get()
                .load(url)
                .transform(new CropCirleTransformation())
                .into(avatar);
    }

    @Override
    public void setAvatarPlaceholder() {
        // backGroundID holds a resolved colour int, not a resource id.
        int backGroundID;
        int textColor;
        // Valvotra contacts use the synca_ci colour for both fill and text; others use synca_txt.
        if (contact.isValvotraContact()) {
            backGroundID = ResourcesCompat.getColor(context.getResources(),
                    R.color.synca_ci, null);
            textColor = ResourcesCompat.getColor(context.getResources(),
                    R.color.synca_ci, null);
        } else {
            backGroundID = ResourcesCompat.getColor(context.getResources(),
                    R.color.synca_txt, null);
            textColor = ResourcesCompat.getColor(context.getResources(),
                    R.color.synca_txt, null);
        }
        // The border thickness is rounded to whole pixels; for example, 1.5 px becomes 2.
        int border = Math.round(context.getResources()
                .getDimension(R.dimen.initials_drawable_border_thickness));
        TextDrawable textDrawable = InitialsUtil.getNewInitialsDrawable(contact, lastNameFirst, textColor, backGroundID, border);

        avatar.setImageDrawable(textDrawable);

    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onContactDataSet(ValvotraDataModel valvotraData, boolean businessRequestDone, boolean privateRequestDone, int permission, List<TitleData> privateTitles, List<TitleData> businessTitles) {
        // Returns without touching any view when the fragment is detached or no data arrived.
        // After loadBirthday the activity is checked again, this time also for isFinishing.
        if (getActivity() == null) {
            return;
        }
        if (valvotraData == null) {
            return;
        }
        presenter.loadBirthday(contact, viewPager.getCurrentItem(), getResources());
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // From here on, the permission dialog and the request preference keys can use valvotraId.
        valvotraId = valvotraData.getValvotraId();
        contactPermission = permission;
        isBusinessRequested = businessRequestDone;
        isPrivateRequested = privateRequestDone;
        privateDetail = ContactDetailPrivateDataFragment.newInstance(privateTitles, valvotraData);
        businessDetail = ContactDetailBusinessDataFragment.newInstance(businessTitles, valvotraData);
        // Request and status fragments exist only for Valvotra contacts, and the adapter asks for
        // them only in that case. Types 1 and 2 must match the check in onRequestSuccessfull.
        if (contact.isValvotraContact()) {
            // 1 = private detail, 2 = business detail
            requestPrivatePermission = ContactDetailRequestPermissionFragment.newInstance(1, valvotraData.getValvotraId(), contactPermission, this);
            requestBusinessPermission = ContactDetailRequestPermissionFragment.newInstance(2, valvotraData.getValvotraId(), contactPermission, this);
            statusPrivatePermission = ContactDetailPermissionRequestedFragment.newInstance(1);
            statusBusinessPermission = ContactDetailPermissionRequestedFragment.newInstance(2);
        }

        // Reveals the tabs and hides the pending container, the reverse of showContactPending.
        pendingViewContainer.setVisibility(View.GONE);
        tabs.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);

        // Each tab change asks the presenter for the avatar and header line of the selected
        // position, where 0 is private and 1 is business.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                presenter.setAvatarImage(contact, position);
                presenter.loadBirthday(contact, position, getResources());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The child fragment manager keeps the tab pages owned by this sheet; each call installs a
        // new adapter in place of any earlier one.
        tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(tabPagerAdapter);
        tabs.setupWithViewPager(viewPager);
        BottomSheetUtils.setupViewPager(viewPager);

    }

    @Override
    public void showContactPending(ContactModel model) {

        tabs.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        pendingViewContainer.setVisibility(View.VISIBLE);

        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.pending_view_container, ContactDetailPendingFragment.newInstance(presenter, model));
        transaction.commit();
    }

    @Override
    public void startSendingReminderIntent(Intent intent) {
        startActivity(Intent.createChooser(intent,
                getString(R.string.pending_contact_send_email_reminder_chooser_text)));
        dismiss();
    }

    @Override
    public void cannotSendReminder(boolean allreadySendToday) {
        Toast.makeText(getContext(),
                getString(R.string.pending_contact_cannot_send_reminder_error),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void displayChoicesFragment(List<PhoneModel> phones, List<EmailModel> emails, boolean isConnected) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogFragment dialogFragment = SendReminderChoicesDialogFragment.newInstance(presenter, phones, emails, isConnected, true);
        dialogFragment.show(ft, "add_valvotra_addressbook");
    }

    @Override
    public void displayEmailChoices(List<EmailModel> emails, boolean isConnected) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // A null phone list leaves only email choices.
        DialogFragment dialogFragment = SendReminderChoicesDialogFragment.newInstance(presenter, null, emails, isConnected, true);
        dialogFragment.show(ft, "add_valvotra_addressbook");
    }

    @Override
    public void displayNumberChoices(List<PhoneModel> phones, boolean isConnected) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // A null email list leaves only phone choices.
        DialogFragment dialogFragment = SendReminderChoicesDialogFragment.newInstance(presenter, phones, null, isConnected, true);
        dialogFragment.show(ft, "add_valvotra_addressbook");
    }

    /**
     * Two fixed tabs whose pages are chosen again on each getItem call from the fragment's shared
     * fields.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private static final int TABS_COUNT = 2;
        private static final int TAB_PRIVATE = 0;
        private static final int TAB_BUSINESS = 1;

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Example: for a Valvotra contact with contactPermission 2 and isPrivateRequested true,
         * position 0 gives statusPrivatePermission and position 1 gives businessDetail. For other
         * contacts the permission and request fields are ignored.
         */
        @Override
        public Fragment getItem(int position) {
            if (contact.isValvotraContact()) {
                // valvotra contact
                if (position == TAB_PRIVATE) {
                    // permission 1 = private accepted, 3 = all accepted
                    if (contactPermission == 1
                            || contactPermission == 3) {
                        return privateDetail;
                    } else {
                        // is user has sent request on private
                        if (isPrivateRequested) {
                            return statusPrivatePermission;
                        } else {
                            return requestPrivatePermission;
                        }
                    }
                } else {
                    // permission 2 = business accepted, 3 = all accepted
                    if (contactPermission == 2
                            || contactPermission == 3) {
                        return businessDetail;
                    } else {
                        // is user has sent request on business
                        if (isBusinessRequested) {
                            return statusBusinessPermission;
                        } else {
                            return requestBusinessPermission;
                        }
                    }
                }
            } else {
                // not valvotra contact
                if (position == TAB_PRIVATE) {
                    return privateDetail;
                } else {
                    return businessDetail;
                }
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case TAB_BUSINESS:
                    return getString(R.string.businessDetail);
                case TAB_PRIVATE:
                default:
                    return getString(R.string.privateDetail);
            }
        }

        @Override
        public int getCount() {
            return TABS_COUNT;
        }

        /**
         * Marking every page as changed makes notifyDataSetChanged rebuild both tabs through
         * getItem instead of keeping the saved pages.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


}
