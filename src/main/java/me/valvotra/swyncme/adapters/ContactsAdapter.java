/*
 * Feeds a RecyclerView that lists contacts, companies and groups. set sorts a full list into
 * entries. updateData then copies into filteredEntries the subset allowed by the four show flags,
 * or by the only-valvotra preference. filteredEntries is what item count, binding, section text
 * and row clicks index; ContactsFilter replaces it with a name-substring match. onBindViewHolder
 * fills each row's name, avatar and action buttons and starts background tasks that may update the
 * row later. Multi-selection is kept in entrySelection by contact id, with valvotraCounter and
 * nonValvotraCounter beside it; select, unselect and row clicks change them.
 */
package me.valvotra.swyncme.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.l4digital.fastscroll.FastScroller;
import com.melvitra.contacts.models.Contact;
import com.melvitra.contacts.models.ContactModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.activites.HomeActivity;
import me.valvotra.swyncme.helpers.ContactComparator;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.services.LoadContactsIntentService;
import me.valvotra.swyncme.utils.AvatarSplitUtil;
import me.valvotra.swyncme.utils.CenterCircleBorderTransformation;
import me.valvotra.swyncme.utils.CropCircleBorderTransformation;
import me.valvotra.swyncme.utils.InitialsUtil;
import me.valvotra.swyncme.utils.InviteUtil;
import me.valvotra.swyncme.widgets.TextDrawable;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> implements Filterable, FastScroller.SectionIndexer
{
  /**
   * Preference key read by isShowOnlyValvotraContacts. When it is true, updateData applies that
   * rule instead of the four show flags, unless ignoreOnlyValvotraContactsPreference is set.
   */
  public static final String ONLY_VALVOTRA_CONTACTS = "me.valvotra.swyncme.contactsadapter.onlyValvotraContacts";

  /**
   * Same value that findCharacter and getPosition return as a literal when nothing matches.
   */
  public static final int INDEX_NOT_FOUND = -1;

  private final static String TAG = "ContactsAdapter";

  /**
   * Static, so every adapter instance shares the last value read from the last_name_first
   * preference. It is refreshed in the constructor and on each updateData, and passed to
   * prettyName for display, filtering and section text.
   */
  private static boolean lastNameFirst;
  /**
   * Full sorted list from set. It is the source for updateData, the filter, multiSelectedItems and
   * getPosition. Positions taken by select(int) and returned by getPosition index this list, not
   * the rows on screen.
   */
  private final List<Contact> entries = Collections.synchronizedList(new ArrayList<>());
  /**
   * The list on screen. getItemCount, getItemAt and the holder's click handlers index it by
   * adapter position. It is rebuilt by updateData and replaced by publishResults.
   */
  private final List<Contact> filteredEntries = Collections.synchronizedList(new ArrayList<>());
  private final ContactInteractionListener interactionListener;
  private final Context context;
  private final int colorCompany;
  private final int colorGroup;
  private final int colorSynca;
  private final int colorSyncaIc;
  private final float avatarBorderThickness;
  private final int initialsDrawableBorderThickness;
  private final float inviteSlideInAnimationOffset;
  /**
   * Duration in milliseconds of both button slide-in animations.
   */
  private final int inviteSlideInAnimationDuration = 500;
  /**
   * Lower-cased query from the latest performFiltering; setText bolds its first match in each
   * name. It is null until a filter has run.
   */
  private String filterString;
  /**
   * Keyed by contact id. Only true is ever stored, so presence of a key means selected.
   * valvotraCounter and nonValvotraCounter must change in step with this map.
   */
  private Map<String, Boolean> entrySelection = Collections.synchronizedMap(new HashMap<>());
  private SelectionListener selectionListener = null;
  /**
   * Selected entries split by valvotra status. Selected items that are not ContactModel also count
   * toward nonValvotraCounter.
   */
  private int nonValvotraCounter = 0;
  private int valvotraCounter = 0;
  /**
   * Turned on only by the enable methods below; no method turns them off again.
   */
  private boolean enableInviteNonValvotraButton = false;
  private boolean enableAddValvotraButton = false;
  private boolean enableMultiSelectionMode = false;
  private ContactsFilter contactsFilter = new ContactsFilter();
  /**
   * Created lazily on the first bind of a selected row, then reused for every selected row after
   * that.
   */
  private Drawable multiSelectCheckDrawable = null;
  private boolean showValvotraContacts = false;
  private boolean showNonValvotraContacts = false;
  private boolean showCompanyContacts = false;
  private boolean showGroupContacts = false;
  /**
   * When true, updateData ignores the only-valvotra preference and uses the four show flags.
   */
  private boolean ignoreOnlyValvotraContactsPreference = false;

  /**
   * Note the argument order: non-valvotra comes before valvotra. The constructor stores only
   * flags, colours and sizes. Both lists start empty, so nothing is shown until set is called.
   */
  public ContactsAdapter(final ContactInteractionListener interactionListener,
                         final Context context,
                         final boolean showNonValvotraContacts,
                         final boolean showValvotraContacts,
                         final boolean showCompanyContacts,
                         final boolean showGroupContacts)
  {
    this.showValvotraContacts = showValvotraContacts;
    this.showNonValvotraContacts = showNonValvotraContacts;
    this.showCompanyContacts = showCompanyContacts;
    this.showGroupContacts = showGroupContacts;

    this.interactionListener = interactionListener;
    this.context = context;

    // Seeds the shared static name-order flag. The colours and dimensions below are read once here
    // and reused on every bind.
    lastNameFirst = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.last_name_first), false);

    colorCompany = ContextCompat.getColor(context, R.color.colorCompanyPrimary);
    colorGroup = ContextCompat.getColor(context, R.color.colorGroupPrimary);
    colorSynca = ContextCompat.getColor(context, R.color.synca_ci);
    colorSyncaIc = ContextCompat.getColor(context, R.color.synca_txt);
    avatarBorderThickness = context.getResources().getDimension(R.dimen.avatar_border_thickness);
    // Rounded because the initials drawable takes an int thickness; for example a dimension of 1.5
    // px becomes 2.
    initialsDrawableBorderThickness = Math.round(context.getResources().getDimension(R.dimen.initials_drawable_border_thickness));
    inviteSlideInAnimationOffset = context.getResources().getDimension(R.dimen.slide_in_offset);
  }

  public boolean isShowValvotraContacts()
  {
    return showValvotraContacts;
  }

  public void setShowValvotraContacts(boolean showValvotraContacts)
  {
    this.showValvotraContacts = showValvotraContacts;
    // Each setter rebuilds filteredEntries from entries straight away, so toggling a flag also
    // drops the result of any text filter. filterString stays set, so matching names are still
    // bolded.
    updateData();
  }

  public boolean isShowNonValvotraContacts()
  {
    return showNonValvotraContacts;
  }

  public void setShowNonValvotraContacts(boolean showNonValvotraContacts)
  {
    this.showNonValvotraContacts = showNonValvotraContacts;
    updateData();
  }

  public boolean isShowCompanyContacts()
  {
    return showCompanyContacts;
  }

  public void setShowCompanyContacts(boolean showCompanyContacts)
  {
    this.showCompanyContacts = showCompanyContacts;
    updateData();
  }

  public boolean isShowGroupContacts()
  {
    return showGroupContacts;
  }

  public void setShowGroupContacts(boolean showGroupContacts)
  {
    this.showGroupContacts = showGroupContacts;
    updateData();
  }

  public void setSelectionListener(SelectionListener selectionListener)
  {
    this.selectionListener = selectionListener;
  }

  /**
   * Returns this, so the enable calls can be chained after construction.
   */
  public final ContactsAdapter enableInviteNonValvotraButton()
  {
    enableInviteNonValvotraButton = true;
    notifyDataSetChanged();

    return this;
  }

  public final ContactsAdapter enableAddValvotraButton()
  {
    enableAddValvotraButton = true;
    notifyDataSetChanged();

    return this;
  }

  public final ContactsAdapter enableMultiSelectionMode()
  {
    enableMultiSelectionMode = true;
    notifyDataSetChanged();

    return this;
  }

  /**
   * Null or empty input is ignored, so an empty list cannot clear the previous entries. The
   * caller's list is sorted in place, by last name when reverse_sort is true and by first name
   * otherwise. Synchronized on the adapter, the same lock that performFiltering takes when it
   * copies entries.
   */
  public final synchronized <T extends Contact> void set(List<T> entries)
  {
    if(entries == null || entries.isEmpty())
    {
      android.util.Log.v(TAG, "[set] empty set");
      return;
    }

    SharedPreferences preferences = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context);
    boolean reverseSort = preferences.getBoolean("reverse_sort", false);

    if(reverseSort)
    {
      Collections.sort(entries, new ContactComparator(ContactComparator.Mode.LastName));
    }
    else
    {
      Collections.sort(entries, new ContactComparator(ContactComparator.Mode.FirstName));
    }

    // Clear and addAll run under the adapter lock, so the filter's copy sees either the old list
    // or the new one, never a half-filled list.
    this.entries.clear();
    this.entries.addAll(entries);

    android.util.Log.v(TAG, "[set] " + entries.size() + " contacts set");

    for(Contact contact : this.entries)
    {
      android.util.Log.v(TAG, "[set] contact " + contact);
    }

    // Rebuilds the visible list, so any text filter result is replaced by the flag-based subset.
    updateData();
  }

  /**
   * Rebuilds filteredEntries from entries and refreshes the whole list. Example with the
   * preference off and only showValvotraContacts and showCompanyContacts true: a valvotra CONTACT
   * and a COMPANY are kept, while a non-valvotra CONTACT and every GROUP are dropped.
   */
  private void updateData()
  {
    lastNameFirst = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.last_name_first), false);

    // Cleared before the null check, so a missing list shows as an empty one.
    filteredEntries.clear();

    if(entries == null)
    {
      notifyDataSetChanged();
      return;
    }

    // The only-valvotra preference overrides every show flag unless the ignore flag is set. It keeps
    // valvotra CONTACT entries and all COMPANY entries and drops every GROUP.
    if(!ignoreOnlyValvotraContactsPreference && isShowOnlyValvotraContacts())
    {
      for(Contact contact : entries)
      {
        switch(contact.getContactType())
        {
          case CONTACT:
            // The cast assumes every CONTACT entry is a ContactModel; the same assumption holds in
            // the loop below and in the filter.
            if(((ContactModel) contact).isValvotraContact())
            {
              filteredEntries.add(contact);
            }
            break;
          case COMPANY:
            filteredEntries.add(contact);
            break;
        }
      }

      notifyDataSetChanged();
      return;
    }

    if(showNonValvotraContacts && showCompanyContacts && showValvotraContacts && showGroupContacts)
    {
      // Copies every entry when every type is shown.
      filteredEntries.addAll(entries);
    }
    else
    {
      for(Contact contact : entries)
      {
        switch(contact.getContactType())
        {
          case CONTACT:
            // Net effect: showNonValvotraContacts keeps any CONTACT, valvotra or not; showValvotraContacts
            // alone keeps only valvotra ones. With both flags false, no CONTACT is kept.
            if(showNonValvotraContacts && showValvotraContacts)
            {
              filteredEntries.add(contact);
            }
            else if(showValvotraContacts && ((ContactModel) contact).isValvotraContact())
            {
              filteredEntries.add(contact);
            }
            else if(showNonValvotraContacts)
            {
              filteredEntries.add(contact);
            }

            break;
          case COMPANY:
            if(showCompanyContacts)
            {
              filteredEntries.add(contact);
            }
            break;
          case GROUP:
            if(showGroupContacts)
            {
              filteredEntries.add(contact);
            }
        }
      }
    }

    notifyDataSetChanged();
  }

  /**
   * Read fresh on each call, so a changed preference takes effect on the next updateData.
   */
  private boolean isShowOnlyValvotraContacts()
  {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ONLY_VALVOTRA_CONTACTS, false);
  }

  /**
   * Rebuilds the visible list so that a new value of the ONLY_VALVOTRA_CONTACTS preference is
   * applied.
   */
  public void showOnlyValvotraContactsChanged()
  {
    updateData();
  }

  /**
   * Returns the live synchronized list itself, not a copy, so changes made through it alter the
   * adapter's data without any notify.
   */
  public List<Contact> getContacts()
  {
    return entries;
  }

  /**
   * Inflated with attachToRoot false because RecyclerView attaches the row itself.
   */
  public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    View view = LayoutInflater.from(parent.getContext())
      .inflate(R.layout.adapter_contact, parent, false);

    return new ContactViewHolder(view);
  }

  public int getItemCount()
  {
    return filteredEntries.size();
  }

  /**
   * The add button icon is reset first because holders are reused. The method then sets name,
   * avatar and the buttons for the contact's type. For a CONTACT it may start up to two AsyncTasks
   * whose results arrive after this method returns.
   */
  public void onBindViewHolder(ContactViewHolder holder, int position)
  {
    holder.btnAddValvotra.setImageResource(R.drawable.ic_action_discard);
    final Contact contact = getItemAt(position);

    // A stale position gives null from getItemAt. The row then gets placeholders, and any pending
    // image load into it is cancelled.
    if(contact == null)
    {
      Log.w(TAG, "Internal data null for position " + position + ", backing out.");
      holder.text.setText("-");
      holder.btnInviteNonValvotra.setVisibility(View.INVISIBLE);
      holder.image.setImageResource(R.drawable.ic_tab_1);
      Picasso.get().cancelRequest(holder.image);
      return;
    }

    setText(holder, contact);
    setProfileImage(holder, contact);

    switch(contact.getContactType())
    {
      case CONTACT:
        ContactModel contactModel = (ContactModel) contact;

        // Manual members never get an invite-status check.
        if(context != null && enableInviteNonValvotraButton && !contactModel.isManualMember())
        {
          // Every bind starts a new task. onPreExecute runs on the main thread, so
          // filterValvotraContacts runs once per task before the background check.
          new AsyncTask<Void, Void, Boolean>()
          {
            @Override
            protected void onPreExecute()
            {
              filterValvotraContacts();
            }

            protected Boolean doInBackground(Void... args)
            {
              return InviteUtil.checkInviteStatus(context, contactModel);
            }

            protected void onPostExecute(Boolean result)
            {
              // Only a changed status triggers notifyItemChanged. That rebind starts this task
              // again, but an unchanged result then stops the cycle.
              if(contactModel.isInvitePossible() != result)
              {
                contactModel.setInvitePossible(result);
                notifyItemChanged(holder.getAdapterPosition());
              }
            }
          }.execute();
        }


        if(context != null && enableAddValvotraButton)
        {
          new AsyncTask<Void, Void, Boolean>()
          {
            @Override
            protected void onPreExecute()
            {
              filterValvotraContacts();
            }

            protected Boolean doInBackground(Void... args)
            {
              // Returns true at the first ContactModel in the service's list whose valvotra id
              // equals this contact's id, and false if none matches.
              List<Contact> llcontacts = LoadContactsIntentService.contacts();
              for(Contact contact : llcontacts)
              {
                if(contact instanceof ContactModel)
                {
                  if (contactModel.getId().equals(((ContactModel) contact).getValvotraId()))
                    return true;
                }
              }

             return false;
            }

            // On a match the valvotra id is set equal to the id, which makes valvotraIdEmpty false and
            // so hides the button. A non-match whose data is not BaseUserData leaves the button as
            // the earlier bind left it.
            protected void onPostExecute(Boolean result)
            {
              // The holder may have been rebound to another contact while the task ran; in that
              // case the result is dropped.
              if(getItemAt(holder.getAdapterPosition()) != contactModel)
              {
                return;
              }
              if(result)
              {
                contactModel.setValvotraId(contactModel.getId());
                setAddValvotraButton(holder, contactModel.isValvotraContact(), TextUtils.isEmpty(contactModel.getValvotraId()), true);
              }
              else if(contactModel.data() instanceof BaseUserData)
              {
                if(!((BaseUserData) contactModel.data()).isContact() && !contactModel.isPending())
                {
                  setAddValvotraButton(holder, contactModel.isValvotraContact(), TextUtils.isEmpty(contactModel.getValvotraId()), false);
                }
                else
                {
                  setAddValvotraButton(holder, contactModel.isValvotraContact(), TextUtils.isEmpty(contactModel.getValvotraId()), true);
                }
              }
            }
          }.execute();
        }

        // Uses the stored isInvitePossible value; the first task above corrects it and rebinds the
        // row if it differs.
        setInviteNonValvotraButton(holder, contactModel.isValvotraContact(), contactModel.isInvitePossible());
        break;
      case COMPANY:
        // Companies and groups pass false for valvotra status, so both buttons end up GONE.
        setAddValvotraButton(holder, false, false, false);
        setInviteNonValvotraButton(holder,false, false);
        break;
      case GROUP:
        setAddValvotraButton(holder, false, false, false);
        setInviteNonValvotraButton(holder,false, false);
        break;
    }
  }

  /**
   * Adds each valvotra ContactModel on screen to the shared HomeActivity.myValvotraContacts, skipping
   * ones contains() already finds. This rescans the whole filtered list on every bind that starts
   * a task.
   */
  private void filterValvotraContacts()
  {
    for(int i = 0; i < filteredEntries.size(); i++)
    {
      if(filteredEntries.get(i) instanceof ContactModel)
      {
        ContactModel contact = (ContactModel) filteredEntries.get(i);
        if(contact.isValvotraContact())
        {
          if(!HomeActivity.myValvotraContacts.contains(contact))
          {
            HomeActivity.myValvotraContacts.add(contact);
            android.util.Log.d(TAG, "[filterValvotraContacts] isValvotraContact " + contact.getName());
          }
        }
      }
    }
  }

  /**
   * A null or blank name shows the empty-name string. Otherwise the first case-insensitive match
   * of filterString is bolded. Example: the name "Blue Harbor" with filter "har" gives
   * indexOfFirst 5 and indexOfLast 8, so "Har" is bolded.
   */
  private void setText(ContactViewHolder holder, Contact contact)
  {
    String name = contact.prettyName(lastNameFirst);

    if(name == null || name.trim().equals(""))
    {
      holder.text.setText(R.string.contact_adapter_name_empty);
    }
    else
    {
      holder.text.setText(name);

      if(filterString != null)
      {
        // Both sides are lower-cased in the default locale, so the match ignores case.
        int indexOfFirst = name.toLowerCase(Locale.getDefault()).indexOf(filterString.toLowerCase(Locale.getDefault()));
        int indexOfLast = indexOfFirst + filterString.length();

        // No match (-1) leaves the plain name set above.
        if(indexOfFirst != -1)
        {
          Spannable spannableName = new SpannableString(name);
          spannableName.setSpan(new StyleSpan(Typeface.BOLD), indexOfFirst, indexOfLast, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          holder.text.setText(spannableName, TextView.BufferType.SPANNABLE);
        }
      }
    }

    //now apply default text styling
    applyTextStyle(holder, contact);
  }

  /**
   * Colour is reapplied on each bind for every type.
   */
  private void applyTextStyle(ContactViewHolder holder, Contact contact)
  {
    switch(contact.getContactType())
    {
      case CONTACT:
        holder.text.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.synca_txt, context.getTheme()));
        break;
      case COMPANY:
        holder.text.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.colorCompanyPrimary, context.getTheme()));
        break;
      case GROUP:
        holder.text.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.colorGroupPrimary, context.getTheme()));
        break;
    }
  }

  /**
   * Shown only when the feature is on, the contact is not valvotra, and an invite is possible. Each
   * show replays the 500 ms slide-in from the offset at alpha 0.
   */
  private void setInviteNonValvotraButton(ContactViewHolder holder, boolean isValvotraContact, boolean isInviteable)
  {
    final boolean showButton = enableInviteNonValvotraButton && !isValvotraContact && isInviteable;

    if(showButton)
    {
      holder.btnInviteNonValvotra.setVisibility(View.VISIBLE);

      holder.btnInviteNonValvotra.setAlpha(0.0f);
      holder.btnInviteNonValvotra.setTranslationX(inviteSlideInAnimationOffset);
      holder.btnInviteNonValvotra.animate().translationX(0).setDuration(inviteSlideInAnimationDuration).alpha(1.0f).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }
    else
    {
      holder.btnInviteNonValvotra.setVisibility(View.GONE);
    }
    // The enabled state always matches visibility.
    holder.btnInviteNonValvotra.setEnabled(showButton);
  }

  /**
   * Visible only when the feature is on, the contact is valvotra, and it has no valvotra id.
   * disableButton selects the grey disabled icon instead of the active one.
   */
  private void setAddValvotraButton(ContactViewHolder holder, boolean isValvotraContact, boolean valvotraIdEmpty, boolean disableButton)
  {
    final boolean showButton = enableAddValvotraButton && isValvotraContact && valvotraIdEmpty;

    holder.btnAddValvotra.setVisibility(showButton
                                     ? View.VISIBLE
                                     : View.GONE);

    // When the button is hidden, its enabled state and icon are left as an earlier bind set them.
    if(showButton)
    {
      holder.btnAddValvotra.setAlpha(0.0f);
      holder.btnAddValvotra.setTranslationX(inviteSlideInAnimationOffset);
      if(disableButton)
      {
        // A disabled button shows the grey icon; both paths then run the same slide-in.
        holder.btnAddValvotra.setEnabled(false);
        Picasso.get().load(R.drawable.ic_action_valvotra_nocontactgrey).fit().centerCrop().into(holder.btnAddValvotra);
      }
      else
      {
        holder.btnAddValvotra.setEnabled(true);
        Picasso.get().load(R.drawable.ic_action_valvotra_nocontact).fit().centerCrop().into(holder.btnAddValvotra);
      }

      holder.btnAddValvotra.animate().translationX(0).setDuration(inviteSlideInAnimationDuration).alpha(1.0f).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }
  }

  /**
   * Company and group avatars are always bordered in their colour. Valvotra contacts get a colorSynca
   * border and try a remote avatar. Other contacts get plain initials in colorSyncaIc. Any type
   * besides COMPANY and GROUP must be a ContactModel.
   */
  private void setProfileDefault(ContactViewHolder holder, Contact contact)
  {
    boolean fallbackToInitials = true;
    boolean addAvatarBorder;
    int color;

    switch(contact.getContactType())
    {
      case COMPANY:
        addAvatarBorder = true;
        color = colorCompany;
        break;
      case GROUP:
        addAvatarBorder = true;
        color = colorGroup;
        break;
      default:
        ContactModel contactModel = (ContactModel) contact;
        if(contactModel.isValvotraContact())
        {
          addAvatarBorder = true;
          color = colorSynca;
        }
        else
        {
          addAvatarBorder = false;
          color = colorSyncaIc;
        }
    }

    final int finalColor = color;

    // If a remote load fails, this replaces the image: initials in the type colour for contacts,
    // or the built-in company or group icon for the others. onSuccess has nothing to do because
    // Picasso has already set the loaded image.
    final Callback avatarLoadingCallback = new Callback()
    {
      @Override
      public void onSuccess()
      {

      }

      @Override
      public void onError(Exception exception)
      {
        // Although the default label is written first, it only catches types other than COMPANY
        // and GROUP; label order does not matter in a Java switch.
        switch(contact.getContactType())
        {
          default:

            TextDrawable initialsDrawable = InitialsUtil.getInitialsDrawable(contact, lastNameFirst, finalColor, initialsDrawableBorderThickness);
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageDrawable(initialsDrawable);
            break;
          case COMPANY:
            Picasso.get().cancelRequest(holder.image);
            Picasso.get().load(R.drawable.ic_action_company).transform(new CenterCircleBorderTransformation(avatarBorderThickness, finalColor, false)).into(holder.image);
            break;
          case GROUP:
            Picasso.get().cancelRequest(holder.image);
            Picasso.get().load(R.drawable.ic_tab_4).transform(new CenterCircleBorderTransformation(avatarBorderThickness, finalColor, true)).into(holder.image);
            break;
        }
      }
    };

    switch(contact.getContactType())
    {
      case CONTACT:
        // Only valvotra contacts try a remote avatar. The private URI is preferred, and the
        // business URI is used only when the private part is empty.
        if(addAvatarBorder)
        {
          if(contact.getAvatarUri() != null && !contact.getAvatarUri().isEmpty())
          {
            String privateUri = AvatarSplitUtil.getPrivate(contact.getAvatarUri());
            String businessUri = AvatarSplitUtil.getBusiness(contact.getAvatarUri());

            if(!TextUtils.isEmpty(privateUri))
            {
              Picasso.get().load(privateUri).transform(new CropCircleBorderTransformation(avatarBorderThickness, color, false)).into(holder.image, avatarLoadingCallback);
              fallbackToInitials = false;
            }
            else if(!TextUtils.isEmpty(businessUri))
            {
              Picasso.get().load(businessUri).transform(new CropCircleBorderTransformation(avatarBorderThickness, color, false)).into(holder.image, avatarLoadingCallback);
              fallbackToInitials = false;
            }
          }
        }
        else
        {
          // fallbackToInitials is cleared here, but the !addAvatarBorder test below still draws
          // initials, so non-valvotra contacts always show initials.
          fallbackToInitials = false;
        }

        // Example: a valvotra contact with an empty avatar URI keeps fallbackToInitials true and
        // gets bordered initials in colorSynca. One with a private URI starts a load and relies on
        // the callback if that load fails.
        if(!addAvatarBorder || fallbackToInitials)
        {
          final TextDrawable initials = InitialsUtil.getInitialsDrawable(contact, lastNameFirst, color, initialsDrawableBorderThickness);
          holder.image.setImageDrawable(initials);
        }
        break;
      case COMPANY:
        // A remote company or group avatar is cropped to a bordered circle; if it fails, the
        // callback falls back to the built-in icon.
        if(!TextUtils.isEmpty(contact.getAvatarUri()))
        {
          Picasso.get().load(contact.getAvatarUri()).transform(new CropCircleBorderTransformation(avatarBorderThickness, color, false)).into(holder.image, avatarLoadingCallback);
        }
        else
        {
          Picasso.get().load(R.drawable.ic_action_company).transform(new CenterCircleBorderTransformation(avatarBorderThickness, color, false)).into(holder.image);
        }
        break;
      case GROUP:
        if(!TextUtils.isEmpty(contact.getAvatarUri()))
        {
          Picasso.get().load(contact.getAvatarUri()).transform(new CropCircleBorderTransformation(avatarBorderThickness, color, false)).into(holder.image, avatarLoadingCallback);
        }
        else
        {
          Picasso.get().load(R.drawable.ic_tab_4).transform(new CenterCircleBorderTransformation(avatarBorderThickness, color, true)).into(holder.image);
        }
        break;
    }
  }

  /**
   * Any pending Picasso load into this reused ImageView is cancelled first, so an image for an
   * earlier contact cannot arrive after the new one is set. In multi-select mode, a selected row
   * shows the shared check drawable instead of the avatar.
   */
  private void setProfileImage(ContactViewHolder holder, Contact contact)
  {
    Picasso.get().cancelRequest(holder.image);

    if(enableMultiSelectionMode)
    {
      if(checkSelection(contact.getId()))
      {
        if(multiSelectCheckDrawable == null)
        {
          multiSelectCheckDrawable = TextDrawable.builder().buildRound(Character.toString('\u2714'), ResourcesCompat.getColor(context.getResources(), R.color.colorAccent, null), ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        }
        holder.image.setImageDrawable(multiSelectCheckDrawable);
      }
      else
      {
        setProfileDefault(holder, contact);
      }
    }
    else
    {
      setProfileDefault(holder, contact);
    }
  }

  /**
   * Bounds-checked lookup into filteredEntries. It returns null for NO_POSITION (-1) or a position
   * past the end, and each caller handles that null.
   */
  private Contact getItemAt(int position)
  {
    if(position >= 0 && position < filteredEntries.size())
    {
      return filteredEntries.get(position);
    }

    android.util.Log.w(TAG, "Just prevented a NumberOutOfBoundsException, returning null");
    return null;
  }

  /**
   * Returns the position in the list of the first contact in the dataSet
   * which name starts with the given character.
   *
   * @param character the character to find
   * @return the position of the first occurrence of the character in the list
   */
  public final int findCharacter(String character)
  {
    final Locale loc = Locale.getDefault();
    SharedPreferences preferences = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context);

    // Name order here comes from reverse_sort, the preference that set uses for sorting, not from
    // the static lastNameFirst.
    final boolean lastNameFirst = preferences.getBoolean("reverse_sort", false);

    for(int i = 0; i < filteredEntries.size(); i++)
    {
      final Contact c = filteredEntries.get(i);

      // Both sides are upper-cased in the default locale, so "b" matches a name starting with "B".
      final String prettyname = c.prettyName(lastNameFirst).toUpperCase(loc);

      if(prettyname.startsWith(character.toUpperCase(loc)))
      {
        Log.v(ContactsAdapter.class.getSimpleName(), "found character " + character + " at " + i);
        return i;
      }
    }

    // Also returned when filteredEntries is empty.
    return -1;
  }

  public Filter getFilter()
  {
    return contactsFilter;
  }

  private void clearSelection()
  {
    entrySelection.clear();
  }

  /**
   * An id that is not present means not selected. Only true is ever stored, so a present key
   * returns true.
   */
  private boolean checkSelection(final String id)
  {
    if(entrySelection.containsKey(id))
    {
      return entrySelection.get(id);
    }
    return false;
  }

  /**
   * Retrieve a list of the multi selected contact models.
   *
   * @return the selected items or an empty list
   */
  public final List<Contact> multiSelectedItems()
  {
    List<Contact> list = new ArrayList<>();

    // Walks entries, not the filtered list, so selections hidden by a filter are still returned,
    // in sorted order. Companies and groups are never included.
    for(Contact contactModel : entries)
    {
      if(checkSelection(contactModel.getId()) && contactModel instanceof ContactModel)
      {
        list.add(contactModel);
      }
    }

    return list;
  }

  public int getValvotraCounter()
  {
    return valvotraCounter;
  }

  public int getNonValvotraCounter()
  {
    return nonValvotraCounter;
  }

  public void setIgnoreOnlyValvotraContactsPreference(boolean ignoreOnlyValvotraContactsPreference)
  {
    this.ignoreOnlyValvotraContactsPreference = ignoreOnlyValvotraContactsPreference;
  }

  /**
   * No-op if not selected. The counter is chosen by the contact's valvotra status now, and
   * non-ContactModel items count as non-valvotra.
   */
  public void unselect(Contact contact)
  {
    if(!entrySelection.containsKey(contact.getId()))
    {
      return;
    }

    entrySelection.remove(contact.getId());

    if(contact instanceof ContactModel)
    {
      if(((ContactModel) contact).isValvotraContact())
      {
        valvotraCounter--;
      }
      else
      {
        nonValvotraCounter--;
      }
    }
    else
    {
      nonValvotraCounter--;
    }
  }

  /**
   * Ignores a contact that is already selected or not found in entries. Membership is first tested
   * with contains and then by matching id, so a different object with the same id still counts.
   * Counters rise only when the id is added. Neither select method notifies the adapter or the
   * SelectionListener.
   */
  public void select(Contact contact)
  {
    if(entrySelection.containsKey(contact.getId()))
    {
      return;
    }

    boolean itemInEntries = false;

    if(entries.contains(contact))
    {
      itemInEntries = true;
    }
    else
    {
      for(Contact c : entries)
      {
        if(c.getId().equals(contact.getId()))
        {
          itemInEntries = true;
          break;
        }
      }
    }

    if(itemInEntries)
    {
      entrySelection.put(contact.getId(), true);

      if(contact instanceof ContactModel)
      {
        if(((ContactModel) contact).isValvotraContact())
        {
          valvotraCounter++;
        }
        else
        {
          nonValvotraCounter++;
        }
      }
      else
      {
        nonValvotraCounter++;
      }
    }
  }

  /**
   * The position indexes entries, the full sorted list, not the visible one; positions out of
   * range are ignored.
   */
  public void select(int position)
  {
    if(position < 0 || position >= entries.size())
    {
      return;
    }

    Contact contact = entries.get(position);

    if(entrySelection.containsKey(contact.getId()))
    {
      return;
    }
    entrySelection.put(contact.getId(), true);

    if(contact instanceof ContactModel)
    {
      if(((ContactModel) contact).isValvotraContact())
      {
        valvotraCounter++;
      }
      else
      {
        nonValvotraCounter++;
      }
    }
    else
    {
      nonValvotraCounter++;
    }
  }

  /**
   * Linear search of entries by id, returning -1 when the list is empty or the id is not found.
   * The result is a position in entries, which can differ from the adapter position once the list
   * is filtered.
   */
  public int getPosition(String id)
  {
    if(entries == null || entries.size() == 0)
    {
      return -1;
    }

    for(int i = 0; i < entries.size(); i++)
    {
      if(entries.get(i).getId().equals(id))
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the first letter of the display name, upper-cased, for the fast-scroll bubble, or "#"
   * for an empty name or a position out of range. Example: a row named "delta" shows "D".
   */
  @Override
  public String getSectionText(int position)
  {
    final Contact item = getItemAt(position);
    final String overlay;

    if(item != null)
    {
      final String prettyName = item.prettyName(lastNameFirst);

      if(prettyName.length() > 0)
      {
        overlay = String.valueOf(prettyName.charAt(0)).toUpperCase(Locale.getDefault());
      }
      else
      {
        overlay = "#";
      }
    }
    else
    {
      overlay = "#";
    }

    return overlay;
  }

  /**
   * Inner, non-static class, so its click handlers read the adapter's filteredEntries, flags and
   * counters directly.
   */
  class ContactViewHolder extends RecyclerView.ViewHolder
  {
    @BindView(R.id.icon) ImageView image;
    @BindView(R.id.check) ImageView check;
    @BindView(R.id.title) TextView text;
    @BindView(R.id.inviteNonValvotra) AppCompatImageView btnInviteNonValvotra;
    @BindView(R.id.addValvotra) AppCompatImageView btnAddValvotra;

    ContactViewHolder(final View view)
    {
      super(view);
      // Binds the annotated fields and click handlers to this row's views.
      ButterKnife.bind(this, view);
    }


    @OnClick(R.id.list_item_contact)
    void OnContactClick()
    {
      // getAdapterPosition can be NO_POSITION (-1) while the list is changing; the get below then
      // throws, and the catch drops the click.
      final int position = getAdapterPosition();
      final Contact contact;
      try
      {
        contact = filteredEntries.get(position);
      }
      catch(Exception e)
      {
        e.printStackTrace();
        return;
      }

      if(enableMultiSelectionMode)
      {
        // Only CONTACT rows are selectable in multi-select mode.
        if(contact.getContactType() != Contact.Type.CONTACT)
        {
          android.util.Log.d(TAG, "[OnContactClicked] Group or company contacts are not selectable");
          return;
        }

        // The state is read before anything changes. A selected row decrements its counter, an
        // unselected one increments it, and then the map is toggled to match.
        final boolean selectionState = checkSelection(contact.getId());

        switch(contact.getContactType())
        {
          case CONTACT:
            ContactModel model = (ContactModel) contact;

            if(model.isValvotraContact())
            {
              if(selectionState)
              {
                --valvotraCounter;
              }
              else
              {
                ++valvotraCounter;
              }
            }
            else
            {
              if(selectionState)
              {
                --nonValvotraCounter;
              }
              else
              {
                ++nonValvotraCounter;
              }
            }
            break;
          default:
            android.util.Log.v(TAG, "selected a non contact type contact (group or company)");
            break;
        }

        if(selectionState)
        {
          entrySelection.remove(contact.getId());
        }
        else
        {
          entrySelection.put(contact.getId(), true);
        }

        if(selectionListener != null)
        {
          // Company and group counts are passed as 0, since only contacts are selectable.
          selectionListener.selectionChanged(contact, getValvotraCounter(), getNonValvotraCounter(), 0, 0);
        }
        // Rebinds the row, so setProfileImage swaps between the check drawable and the avatar.
        notifyItemChanged(position);
      }
      else
      {
        // Outside multi-select mode, a click is passed straight to the listener, with no selection
        // change.
        if(interactionListener != null)
        {
          interactionListener.onContactClicked(contact);
        }
      }
    }

    /**
     * Returns true only when a listener handled the long click; otherwise the event is left
     * unconsumed.
     */
    @OnLongClick(R.id.list_item_contact)
    boolean OnContactLongClick()
    {
      int position = getAdapterPosition();

      if(position == RecyclerView.NO_POSITION)
      {
        return false;
      }

      if(interactionListener != null)
      {
        interactionListener.onContactLongClicked(filteredEntries.get(position));
        return true;
      }

      return false;
    }

    @OnClick(R.id.inviteNonValvotra)
    void OnInviteNonValvotraContactClick()
    {
      // Both button handlers ignore clicks while the holder has no adapter position.
      if(interactionListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
      {
        interactionListener.onInviteNonValvotraContactClicked(filteredEntries.get(getAdapterPosition()));
      }
    }

    @OnClick(R.id.addValvotra)
    void OnAddValvotraContactClick()
    {
      if(interactionListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
      {
        interactionListener.onAddValvotraContactClicked(filteredEntries.get(getAdapterPosition()));
      }
    }

  }

  /**
   * performFiltering runs off the main thread and publishResults on it. The result uses the show
   * flags and a substring match, but not the only-valvotra preference.
   */
  private class ContactsFilter extends Filter
  {
    @Override
    protected FilterResults performFiltering(CharSequence charSequence)
    {
      // Stores the query on the adapter so setText can bold it; this write happens on the filter's
      // worker thread.
      ContactsAdapter.this.filterString = charSequence.toString().toLowerCase(Locale.getDefault());

      FilterResults results = new FilterResults();

      final List<Contact> entries;
      // Copies entries under the adapter lock, the same lock set holds, then filters the copy
      // without holding it.
      synchronized(ContactsAdapter.this)
      {
        entries = new ArrayList<>(ContactsAdapter.this.entries);
      }

      final int count = entries.size();
      final ArrayList<Contact> filteredEntries = new ArrayList<>(count);

      boolean filterType;

      for(int i = 0; i < count; i++)
      {
        Contact contact = entries.get(i);
        filterType = true;

        switch(contact.getContactType())
        {
          case CONTACT:
            ContactModel contactModel = (ContactModel) contact;

            // && binds tighter than ||, so this hides valvotra contacts when showValvotraContacts is
            // false and non-valvotra ones when showNonValvotraContacts is false.
            if(contactModel.isValvotraContact() && !showValvotraContacts ||
               !contactModel.isValvotraContact() && !showNonValvotraContacts)
            {
              filterType = false;
            }
            break;
          case GROUP:
            if(!showGroupContacts)
            {
              filterType = false;
            }
            break;
          case COMPANY:
            if(!showCompanyContacts)
            {
              filterType = false;
            }
            break;
        }


        // An empty query matches every name, since contains("") is true, so "" keeps each entry
        // that the show flags allow.
        if(filterType && contact.prettyName(lastNameFirst).toLowerCase(Locale.getDefault()).contains(filterString))
        {
          filteredEntries.add(contact);
        }
      }

      results.values = filteredEntries;
      results.count = filteredEntries.size();

      return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results)
    {
      // Swaps the visible list on the main thread. If the cast fails, the list stays empty and is
      // still refreshed.
      filteredEntries.clear();
      try
      {
        //noinspection unchecked
        filteredEntries.addAll((ArrayList<Contact>) results.values);
      }
      catch(ClassCastException cce)
      {
        cce.printStackTrace();
      }
      notifyDataSetChanged();
    }
  }

  /**
   * Callbacks for row taps outside multi-select mode, for long presses and for the two row
   * buttons. Each one receives the contact from filteredEntries at the row's adapter position.
   */
  public interface ContactInteractionListener
  {
    void onContactClicked(Contact contact);

    void onInviteNonValvotraContactClicked(Contact contact);

    void onAddValvotraContactClicked(Contact contact);

    void onContactLongClicked(Contact contact);
  }

  /**
   * selectionChanged receives the toggled contact and both counters after the change; the row
   * click passes 0 for the company and group counts.
   */
  public interface SelectionListener
  {
    void selectionChanged(Contact contact, int valvotraCount, int nonValvotraCount, int companyCount, int groupCount);
  }
}
