package me.valvotra.swyncme.fragments.contactlist.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitra.contacts.models.BannerModel;
import com.melvitra.contacts.models.Contact;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.models.TitleModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.fragments.contactlist.ContactListPresenter;
import me.valvotra.swyncme.helpers.ContactComparator;
import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.utils.AvatarSplitUtil;
import me.valvotra.swyncme.utils.CenterCircleBorderTransformation;
import me.valvotra.swyncme.utils.CropCircleBorderTransformation;
import me.valvotra.swyncme.utils.InitialsUtil;
import me.valvotra.swyncme.utils.InviteUtil;
import me.valvotra.swyncme.widgets.PinnedHeaderItemDecoration;
import me.valvotra.swyncme.widgets.TextDrawable;

/**
 * The contacts tab's list. From the plain contacts it is given it builds the rows: an optional
 * welcome banner, then sections with pinned titles: the Valvotra address book (Valvotra contacts,
 * then the added contacts not on Valvotra yet, after the optional invite banner), the other
 * Valvotra contacts, the companies, and the phone contacts not on Valvotra under initial letters.
 *
 * Gestures go to the presenter: a tap opens the contact or company; a long press on a contact of
 * the address book offers to remove it, on a company offers to unfollow it, and on any other
 * contact starts selection mode, in which taps select contacts for the address book; the invite
 * button starts an invitation; the banners' close buttons dismiss them for good.
 *
 * The contacts given to set() are kept (entries) apart from the rows built from them; a search
 * rebuilds the rows from the matching contacts only, without banners.
 */
public class NewContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable, PinnedHeaderItemDecoration.PinnedHeaderAdapter {

    private static final String TAG = "NewContactsAdapter";

    private static final int VIEWTYPE_BANNER = 0;
    private static final int VIEWTYPE_SECTION = 1;
    private static final int VIEWTYPE_LETTER = 2;
    private static final int VIEWTYPE_CONTACT = 3;
    private static final int VIEWTYPE_COMPANY = 4;

    private final ContactListPresenter presenter;
    private final Context context;

    private final boolean showNonValvotraContacts;
    private final boolean showValvotraContacts;
    private final boolean showCompanyContacts;

    /**
     * The contacts and companies last given to set(), without banners and titles. Guarded by
     * itself, because the filter reads it on a worker thread.
     */
    private final List<Contact> entries = new ArrayList<>();

    /**
     * What the list shows. Changed on the main thread only.
     */
    private final List<Contact> rows = new ArrayList<>();

    /**
     * Ids of the selected contacts.
     */
    private final Set<String> selection = new HashSet<>();

    private final ContactsFilter contactsFilter = new ContactsFilter();

    private final int colorCompany;
    private final int colorSynca;
    private final int colorSyncaTxt;
    private final int colorAccent;
    private final int colorWhite;
    private final float avatarBorderThickness;
    private final int initialsDrawableBorderThickness;

    private boolean showWelcomeBanner = false;
    private boolean showInviteBanner = false;
    private boolean multiSelectionMode = false;
    private boolean lastNameFirst = false;

    /**
     * The current search text, lower-cased; empty when not filtering. Matches are shown bold.
     */
    private volatile String filterString = "";

    private Drawable multiSelectCheckDrawable = null;

    /**
     * @param presenter               receives the gestures
     * @param context                 for resources and preferences
     * @param showNonValvotraContacts whether phone contacts not on Valvotra are listed
     * @param showValvotraContacts    whether Valvotra contacts are listed
     * @param showCompanyContacts     whether companies are listed
     */
    public NewContactsAdapter(ContactListPresenter presenter, Context context,
                              boolean showNonValvotraContacts, boolean showValvotraContacts,
                              boolean showCompanyContacts) {
        this.presenter = presenter;
        this.context = context;
        this.showNonValvotraContacts = showNonValvotraContacts;
        this.showValvotraContacts = showValvotraContacts;
        this.showCompanyContacts = showCompanyContacts;

        colorCompany = ContextCompat.getColor(context, R.color.colorCompanyPrimary);
        colorSynca = ContextCompat.getColor(context, R.color.synca_ci);
        colorSyncaTxt = ContextCompat.getColor(context, R.color.synca_txt);
        colorAccent = ContextCompat.getColor(context, R.color.colorAccent);
        colorWhite = ContextCompat.getColor(context, R.color.white);
        avatarBorderThickness = context.getResources().getDimension(R.dimen.avatar_border_thickness);
        initialsDrawableBorderThickness = Math.round(context.getResources().getDimension(R.dimen.initials_drawable_border_thickness));
    }

    /**
     * Shows these contacts. The list is copied (callers pass the shared cache) and any banner or
     * title rows in it are dropped. An active search stays applied.
     *
     * @param contacts          contacts and companies
     * @param showWelcomeBanner whether the welcome banner heads the list
     * @param showInviteBanner  whether the invite banner heads the address book's contacts not on
     *                          Valvotra (only shown when there are any)
     */
    public void set(List<Contact> contacts, boolean showWelcomeBanner, boolean showInviteBanner) {
        this.showWelcomeBanner = showWelcomeBanner;
        this.showInviteBanner = showInviteBanner;
        lastNameFirst = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.last_name_first), false);

        List<Contact> copy = new ArrayList<>();
        if (contacts != null) {
            for (Contact contact : contacts) {
                if (contact != null && (contact.getContactType() == Contact.Type.CONTACT
                        || contact.getContactType() == Contact.Type.COMPANY)) {
                    copy.add(contact);
                }
            }
        }
        synchronized (entries) {
            entries.clear();
            entries.addAll(copy);
        }
        Log.v(TAG, "[set] " + copy.size() + " contacts, welcome " + showWelcomeBanner + ", invite " + showInviteBanner);

        String query = filterString;
        showRows(buildRows(copy, query));
    }

    /**
     * The contacts as last set, with the address book flag of the contact with this id set to
     * inAddressBook, for set() to sort it into its new section.
     */
    public List<Contact> getUpdatedList(String contactId, boolean inAddressBook) {
        List<Contact> list = snapshot();
        for (Contact contact : list) {
            if (contact instanceof ContactModel && contact.getId() != null && contact.getId().equals(contactId)) {
                ((ContactModel) contact).setInValvotraAddressBook(inAddressBook);
            }
        }
        return list;
    }

    /**
     * The contacts as last set, without the company with this id (just unfollowed). Only
     * companies are compared: a company's id may equal a phone contact's local id.
     */
    public List<Contact> getListWithoutId(String id) {
        List<Contact> list = snapshot();
        List<Contact> result = new ArrayList<>();
        for (Contact contact : list) {
            if (contact.getContactType() != Contact.Type.COMPANY
                    || contact.getId() == null || !contact.getId().equals(id)) {
                result.add(contact);
            }
        }
        return result;
    }

    /**
     * @return the selected contacts, in list order; empty when none are selected
     */
    public List<Contact> multiSelectedItems() {
        List<Contact> selected = new ArrayList<>();
        for (Contact contact : snapshot()) {
            if (contact instanceof ContactModel && selection.contains(contact.getId())) {
                selected.add(contact);
            }
        }
        return selected;
    }

    public boolean isInSelectionMode() {
        return multiSelectionMode;
    }

    public void enableMultiSelectionMode() {
        multiSelectionMode = true;
        notifyDataSetChanged();
    }

    public void disableMultiSelectionMode() {
        multiSelectionMode = false;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selection.clear();
        notifyDataSetChanged();
    }

    /**
     * Takes the invite banner out of the list, e.g. once an invitation was sent.
     */
    public void removeInviteBanner() {
        showInviteBanner = false;
        for (int i = 0; i < rows.size(); i++) {
            Contact row = rows.get(i);
            if (row instanceof BannerModel && ((BannerModel) row).isInvite()) {
                rows.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * @return the row of the invite banner, or 0 (the top) when it is not shown, so scrolling to
     * the result is always valid
     */
    public int getInviteBannerPosition() {
        for (int i = 0; i < rows.size(); i++) {
            Contact row = rows.get(i);
            if (row instanceof BannerModel && ((BannerModel) row).isInvite()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public Filter getFilter() {
        return contactsFilter;
    }

    @Override
    public boolean isPinnedViewType(int viewType) {
        return viewType == VIEWTYPE_SECTION;
    }

    @Override
    public int getItemViewType(int position) {
        Contact row = getItemAt(position);
        if (row == null) {
            return VIEWTYPE_CONTACT;
        }
        switch (row.getContactType()) {
            case BANNER:
                return VIEWTYPE_BANNER;
            case HEADER:
                return ((TitleModel) row).isBigTitle() ? VIEWTYPE_SECTION : VIEWTYPE_LETTER;
            case COMPANY:
                return VIEWTYPE_COMPANY;
            default:
                return VIEWTYPE_CONTACT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEWTYPE_BANNER:
                return new BannerViewHolder(inflater.inflate(R.layout.adapter_contact_banner, parent, false));
            case VIEWTYPE_SECTION:
                return new TitleViewHolder(inflater.inflate(R.layout.adapter_contact_section_header, parent, false));
            case VIEWTYPE_LETTER:
                return new TitleViewHolder(inflater.inflate(R.layout.adapter_contact_letter_header, parent, false));
            case VIEWTYPE_COMPANY:
                return new CompanyViewHolder(inflater.inflate(R.layout.adapter_contact_company, parent, false));
            default:
                return new ContactViewHolder(inflater.inflate(R.layout.adapter_contact, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Contact row = getItemAt(position);
        if (row == null) {
            Log.w(TAG, "[onBindViewHolder] no row at " + position);
            return;
        }

        if (holder instanceof BannerViewHolder) {
            BannerModel banner = (BannerModel) row;
            BannerViewHolder bannerHolder = (BannerViewHolder) holder;
            bannerHolder.text.setText(banner.getName());
            // The empty address book hint cannot be dismissed; it goes once a contact is added.
            bannerHolder.close.setVisibility(banner.isEmpty() ? View.GONE : View.VISIBLE);
        } else if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleHolder = (TitleViewHolder) holder;
            titleHolder.title.setText(row.getName());
            titleHolder.title.setTextColor(((TitleModel) row).isBigTitle() ? colorSynca : colorSyncaTxt);
        } else if (holder instanceof CompanyViewHolder) {
            bindCompany((CompanyViewHolder) holder, (CompanyUserData) row);
        } else if (holder instanceof ContactViewHolder) {
            bindContact((ContactViewHolder) holder, (ContactModel) row);
        }
    }

    private void bindContact(final ContactViewHolder holder, final ContactModel contact) {
        setName(holder.title, contact.prettyName(lastNameFirst));
        holder.title.setTextColor(colorSyncaTxt);
        holder.addValvotra.setVisibility(View.GONE);

        if (multiSelectionMode && selection.contains(contact.getId())) {
            Picasso.get().cancelRequest(holder.icon);
            // Built once and reused for every selected row.
            if (multiSelectCheckDrawable == null) {
                multiSelectCheckDrawable = TextDrawable.builder()
                        .buildRound(Character.toString('\u2714'), colorAccent, colorWhite);
            }
            holder.icon.setImageDrawable(multiSelectCheckDrawable);
        } else {
            setContactAvatar(holder.icon, contact);
        }

        // No invitations while selecting; Valvotra contacts need none.
        if (multiSelectionMode || contact.isValvotraContact()) {
            holder.inviteNonValvotra.setVisibility(View.GONE);
            holder.inviteNonValvotra.setEnabled(false);
            return;
        }

        setInviteButton(holder, contact.isInvitePossible());

        // Whether an invitation is possible (a phone or mail, none in the last 7 days) needs
        // provider queries, so it is checked off the main thread; the row is redrawn when the
        // answer differs from what it shows.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return InviteUtil.checkInviteStatus(context, contact);
            }

            @Override
            protected void onPostExecute(Boolean possible) {
                if (contact.isInvitePossible() != possible) {
                    contact.setInvitePossible(possible);
                    int position = rows.indexOf(contact);
                    if (position >= 0) {
                        notifyItemChanged(position);
                    }
                }
            }
        }.execute();
    }

    private void setInviteButton(ContactViewHolder holder, boolean possible) {
        holder.inviteNonValvotra.setVisibility(possible ? View.VISIBLE : View.GONE);
        // Enabled follows visibility so a hidden button never takes clicks.
        holder.inviteNonValvotra.setEnabled(possible);
    }

    /**
     * As in ContactsAdapter: Valvotra contacts get a ring in the Valvotra colour and their private,
     * else business avatar, falling back to initials; other contacts get plain initials.
     */
    private void setContactAvatar(final ImageView icon, final ContactModel contact) {
        Picasso.get().cancelRequest(icon);

        if (!contact.isValvotraContact()) {
            icon.setImageDrawable(InitialsUtil.getInitialsDrawable(contact, lastNameFirst, colorSyncaTxt, initialsDrawableBorderThickness));
            return;
        }

        String avatarUri = null;
        if (!TextUtils.isEmpty(contact.getAvatarUri())) {
            String privateUri = AvatarSplitUtil.getPrivate(contact.getAvatarUri());
            String businessUri = AvatarSplitUtil.getBusiness(contact.getAvatarUri());
            avatarUri = !TextUtils.isEmpty(privateUri) ? privateUri : businessUri;
        }

        final TextDrawable initials = InitialsUtil.getInitialsDrawable(contact, lastNameFirst, colorSynca, initialsDrawableBorderThickness);
        if (TextUtils.isEmpty(avatarUri)) {
            icon.setImageDrawable(initials);
            return;
        }

        Picasso.get().load(avatarUri)
                .transform(new CropCircleBorderTransformation(avatarBorderThickness, colorSynca, false))
                .into(icon, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        icon.setImageDrawable(initials);
                    }
                });
    }

    private void bindCompany(final CompanyViewHolder holder, CompanyUserData company) {
        setName(holder.title, company.getTitle());
        holder.title.setTextColor(colorCompany);
        holder.sharedIcon.setVisibility(View.GONE);
        holder.notSharedIcon.setVisibility(View.GONE);

        Picasso.get().cancelRequest(holder.icon);
        if (TextUtils.isEmpty(company.getAvatarUri())) {
            Picasso.get().load(R.drawable.ic_action_company)
                    .transform(new CenterCircleBorderTransformation(avatarBorderThickness, colorCompany, false))
                    .into(holder.icon);
        } else {
            Picasso.get().load(company.getAvatarUri())
                    .transform(new CropCircleBorderTransformation(avatarBorderThickness, colorCompany, false))
                    .into(holder.icon, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            Picasso.get().load(R.drawable.ic_action_company)
                                    .transform(new CenterCircleBorderTransformation(avatarBorderThickness, colorCompany, false))
                                    .into(holder.icon);
                        }
                    });
        }
    }

    /**
     * Shows the name, with the first match of the search text in bold; a blank name shows the
     * placeholder.
     */
    private void setName(TextView view, String name) {
        if (name == null || name.trim().isEmpty()) {
            view.setText(R.string.contact_adapter_name_empty);
            return;
        }

        String query = filterString;
        int start = query.isEmpty() ? -1 : name.toLowerCase(Locale.getDefault()).indexOf(query);
        if (start < 0) {
            view.setText(name);
            return;
        }
        Spannable spannable = new SpannableString(name);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, Math.min(name.length(), start + query.length()),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    private Contact getItemAt(int position) {
        if (position < 0 || position >= rows.size()) {
            return null;
        }
        return rows.get(position);
    }

    private List<Contact> snapshot() {
        synchronized (entries) {
            return new ArrayList<>(entries);
        }
    }

    private void showRows(List<Contact> newRows) {
        rows.clear();
        rows.addAll(newRows);
        notifyDataSetChanged();
    }

    /**
     * Builds the rows from the contacts. Without a query the welcome, invite and empty address
     * book banners may appear; with one, only matching contacts and the titles of sections that
     * have any. Safe on a worker thread: it reads only its arguments, the flags and resources.
     */
    private List<Contact> buildRows(List<Contact> contacts, String query) {
        boolean filtering = !TextUtils.isEmpty(query);
        final boolean reversed = lastNameFirst;

        List<Contact> addressBookValvotra = new ArrayList<>();
        List<Contact> addressBookPending = new ArrayList<>();
        List<Contact> otherValvotra = new ArrayList<>();
        List<Contact> companies = new ArrayList<>();
        List<Contact> phoneContacts = new ArrayList<>();

        for (Contact contact : contacts) {
            String name = contact.prettyName(reversed);
            if (filtering && (name == null || !name.toLowerCase(Locale.getDefault()).contains(query))) {
                continue;
            }
            if (contact.getContactType() == Contact.Type.COMPANY) {
                if (showCompanyContacts) {
                    companies.add(contact);
                }
                continue;
            }
            ContactModel model = (ContactModel) contact;
            if (model.isValvotraContact()) {
                if (!showValvotraContacts) {
                    continue;
                }
                if (model.isInValvotraAddresBook()) {
                    addressBookValvotra.add(model);
                } else {
                    otherValvotra.add(model);
                }
            } else {
                if (!showNonValvotraContacts) {
                    continue;
                }
                if (model.isInValvotraAddresBook()) {
                    addressBookPending.add(model);
                } else {
                    phoneContacts.add(model);
                }
            }
        }

        Comparator<Contact> comparator = new ContactComparator(
                reversed ? ContactComparator.Mode.LastName : ContactComparator.Mode.FirstName);
        Collections.sort(addressBookValvotra, comparator);
        Collections.sort(addressBookPending, comparator);
        Collections.sort(otherValvotra, comparator);
        Collections.sort(phoneContacts, comparator);
        // Company titles may be missing, which ContactComparator does not allow for.
        Collections.sort(companies, new Comparator<Contact>() {
            @Override
            public int compare(Contact a, Contact b) {
                String titleA = a.getName() == null ? "" : a.getName().toUpperCase(Locale.getDefault());
                String titleB = b.getName() == null ? "" : b.getName().toUpperCase(Locale.getDefault());
                return titleA.compareTo(titleB);
            }
        });

        List<Contact> result = new ArrayList<>();

        if (!filtering && showWelcomeBanner) {
            result.add(new BannerModel(context.getString(R.string.contactlist_banner_welcome), false, false));
        }

        // The address book comes first and is always titled when not filtering, so an empty one
        // can say how to fill it.
        if (!filtering || !addressBookValvotra.isEmpty() || !addressBookPending.isEmpty()) {
            result.add(new TitleModel(context.getString(R.string.contactlist_section_addressbook), true));
            result.addAll(addressBookValvotra);
            if (!filtering && showInviteBanner && !addressBookPending.isEmpty()) {
                result.add(new BannerModel(context.getString(R.string.contactlist_banner_invite), false, true));
            }
            result.addAll(addressBookPending);
            if (!filtering && addressBookValvotra.isEmpty() && addressBookPending.isEmpty()) {
                result.add(new BannerModel(context.getString(R.string.contactlist_banner_addressbook_empty), true, false));
            }
        }

        if (!otherValvotra.isEmpty()) {
            result.add(new TitleModel(context.getString(R.string.contactlist_section_valvotra), true));
            result.addAll(otherValvotra);
        }

        if (!companies.isEmpty()) {
            result.add(new TitleModel(context.getString(R.string.contactlist_section_companies), true));
            result.addAll(companies);
        }

        if (!phoneContacts.isEmpty()) {
            result.add(new TitleModel(context.getString(R.string.contactlist_section_phone), true));
            String lastLetter = null;
            for (Contact contact : phoneContacts) {
                String letter = initialOf(sortName(contact, reversed));
                if (!letter.equals(lastLetter)) {
                    result.add(new TitleModel(letter, false));
                    lastLetter = letter;
                }
                result.add(contact);
            }
        }

        return result;
    }

    /**
     * The name ContactComparator sorts by: the first name order compares pretty names, the last
     * name order the last name (from the name model, else the second word, else the whole name).
     */
    private static String sortName(Contact contact, boolean reversed) {
        if (!reversed) {
            return contact.prettyName(false);
        }
        String name = contact.getName();
        if (contact.getNameModel() != null && !TextUtils.isEmpty(contact.getNameModel().getLastName())) {
            return contact.getNameModel().getLastName();
        }
        if (name != null && name.split(" ").length > 1 && !TextUtils.isEmpty(name.split(" ")[1])) {
            return name.split(" ")[1];
        }
        return name;
    }

    /**
     * The upper-cased first letter, or "#" for a name starting with anything else.
     */
    private static String initialOf(String name) {
        if (name == null) {
            return "#";
        }
        String trimmed = name.trim();
        if (trimmed.isEmpty() || !Character.isLetter(trimmed.charAt(0))) {
            return "#";
        }
        return trimmed.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    //===============================================================
    // Gestures
    //===============================================================

    private void onRowClicked(int position) {
        Contact contact = getItemAt(position);
        if (contact == null) {
            return;
        }
        if (multiSelectionMode) {
            toggleSelection(contact, position);
        } else {
            presenter.onClickedContact(contact);
        }
    }

    private boolean onRowLongClicked(int position) {
        Contact contact = getItemAt(position);
        if (contact == null) {
            return false;
        }
        if (multiSelectionMode) {
            toggleSelection(contact, position);
            return true;
        }

        if (contact.getContactType() == Contact.Type.COMPANY) {
            // A list that is not all contacts makes the presenter ask whether to unfollow the
            // company.
            List<Contact> companies = new ArrayList<>();
            companies.add(contact);
            presenter.putContactToOtherContacts(companies, context);
        } else if (Boolean.TRUE.equals(contact.isInValvotraAddresBook())) {
            presenter.longClickedAddressBookContact(contact);
        } else {
            presenter.startSelectionMode();
            // The presenter switched the mode on through the fragment, unless no fragment listens.
            if (multiSelectionMode) {
                toggleSelection(contact, position);
            }
        }
        return true;
    }

    /**
     * Only contacts outside the address book can be selected (to be added to it). The presenter
     * hears the new count; at 0 it ends selection mode.
     */
    private void toggleSelection(Contact contact, int position) {
        if (contact.getContactType() != Contact.Type.CONTACT
                || Boolean.TRUE.equals(contact.isInValvotraAddresBook())) {
            Log.d(TAG, "[toggleSelection] not selectable: " + contact);
            return;
        }
        if (!selection.remove(contact.getId())) {
            selection.add(contact.getId());
        }
        notifyItemChanged(position);
        presenter.selectionChanged(selection.size());
    }

    private void onInviteClicked(int position) {
        Contact contact = getItemAt(position);
        if (contact instanceof ContactModel) {
            presenter.prepareInviteNonValvotraUser(context, (ContactModel) contact);
        }
    }

    private void onBannerClosed(int position) {
        Contact row = getItemAt(position);
        if (!(row instanceof BannerModel)) {
            return;
        }
        BannerModel banner = (BannerModel) row;
        if (banner.isInvite()) {
            removeInviteBanner();
            presenter.removedInviteBanner();
        } else {
            showWelcomeBanner = false;
            rows.remove(position);
            notifyItemRemoved(position);
            presenter.removedWelcomeBanner();
        }
    }

    //===============================================================
    // View holders
    //===============================================================

    /**
     * Taps and long presses on a contact or company row go to the row handlers.
     */
    private void listenToRow(View row, final RecyclerView.ViewHolder holder) {
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClicked(holder.getAdapterPosition());
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onRowLongClicked(holder.getAdapterPosition());
            }
        });
    }

    private class ContactViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final AppCompatImageView inviteNonValvotra;
        final AppCompatImageView addValvotra;

        ContactViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            inviteNonValvotra = view.findViewById(R.id.inviteNonValvotra);
            addValvotra = view.findViewById(R.id.addValvotra);

            listenToRow(view.findViewById(R.id.list_item_contact), this);
            inviteNonValvotra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInviteClicked(getAdapterPosition());
                }
            });
        }
    }

    private class CompanyViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final ImageView sharedIcon;
        final ImageView notSharedIcon;

        CompanyViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon_company);
            title = view.findViewById(R.id.title_company);
            sharedIcon = view.findViewById(R.id.sharedIcon);
            notSharedIcon = view.findViewById(R.id.notSharedIcon);

            listenToRow(view.findViewById(R.id.layout_list_item), this);
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TitleViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.section_title);
        }
    }

    private class BannerViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final View close;

        BannerViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.banner_text);
            close = view.findViewById(R.id.banner_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBannerClosed(getAdapterPosition());
                }
            });
        }
    }

    //===============================================================
    // Search
    //===============================================================

    /**
     * Matches the search text anywhere in the shown name, ignoring case. performFiltering runs on
     * a worker thread over a copy of the contacts; publishResults shows the rows on the main
     * thread. An empty text brings back the full list with its banners.
     */
    private class ContactsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
            List<Contact> built = buildRows(snapshot(), query);

            FilterResults results = new FilterResults();
            results.values = new Object[]{query, built};
            results.count = built.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results == null || !(results.values instanceof Object[])) {
                return;
            }
            Object[] values = (Object[]) results.values;
            filterString = (String) values[0];
            showRows((List<Contact>) values[1]);
        }
    }
}
