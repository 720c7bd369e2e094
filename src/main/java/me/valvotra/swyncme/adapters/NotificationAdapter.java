/*
 * Shows the user's notifications in a RecyclerView with pinned section headers. set reads the
 * name-order preference, moves unread requests behind a requests header, adds an updates header,
 * writes a relative age label into each non-header entry and replaces the adapter's list.
 * getItemViewType sorts each entry into a header, unread-request or plain row, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills title, text, date and
 * avatar, choosing colors and images by notification type and read state. Row and button taps pass
 * the entry at the tapped position to the UpdateInteractionListener.
 */
package me.valvotra.swyncme.adapters;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.melvitra.contacts.utils.PrettyNameUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.NotificationData;
import me.valvotra.swyncme.utils.CenterCircleBorderTransformation;
import me.valvotra.swyncme.utils.CropCircleBorderTransformation;
import me.valvotra.swyncme.utils.InitialsUtil;
import me.valvotra.swyncme.widgets.PinnedHeaderItemDecoration;
import me.valvotra.swyncme.widgets.TextDrawable;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>
    implements PinnedHeaderItemDecoration.PinnedHeaderAdapter {
  private static final String TAG = "NotificationAdapter";

  /**
   * View type codes returned by getItemViewType. VIEWTYPE_HEADER is the only type that
   * isPinnedViewType reports as pinned.
   */
  private static final int VIEWTYPE_ITEM = 0;
  private static final int VIEWTYPE_HEADER = 1;
  private static final int VIEWTYPE_UNREAD_REQUEST = 2;
  private final List<NotificationData> internal = new ArrayList<>();
  private final UpdateInteractionListener updateInteractionListener;
  /**
   * Colors and sizes are resolved once in the constructor, so binding a row does no resource
   * lookups for them.
   */
  private final int colorCompany;
  private final int colorGroup;
  private final int colorRead;
  private final int colorSynca;
  private final float avatarBorderThickness;
  private final int initialsDrawableBorderThickness;
  /**
   * Re-read from shared preferences on every set call. It drives both the displayed names and the
   * initials avatars.
   */
  private boolean lastNameFirst = false;
  private Context context;
  /**
   * Highest position setAnimation has animated so far; rows at or below it are not animated again.
   */
  private int lastPosition = 0;

  public NotificationAdapter(Context context, UpdateInteractionListener updateInteractionListener) {
    this.context = context;
    this.updateInteractionListener = updateInteractionListener;

    colorCompany = ContextCompat.getColor(context, R.color.colorCompanyPrimary);
    colorGroup = ContextCompat.getColor(context, R.color.colorGroupPrimary);
    colorRead = ContextCompat.getColor(context, R.color.synca_ic_light);
    colorSynca = ContextCompat.getColor(context, R.color.synca_ci);
    avatarBorderThickness = context.getResources().getDimension(R.dimen.avatar_border_thickness);
    initialsDrawableBorderThickness =
        Math.round(context.getResources().getDimension(R.dimen.initials_drawable_border_thickness));
  }

  /**
   * The list passed in must be mutable. sortUnreadRequestsToTop removes the unread requests from
   * it through its iterator, so afterwards the caller's list holds only the non-request entries.
   */
  public final void set(List<NotificationData> externalData) {
    // get sort order setting
    lastNameFirst =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.last_name_first), false);

    List<NotificationData> sortedData = new ArrayList<NotificationData>();
    List<NotificationData> data = sortUnreadRequestsToTop(externalData);

    for (int i = 0; i < data.size(); i++) {
      NotificationData item = data.get(i);

      if (!item.isTitleItem) {
        // The age is the absolute distance from now, and each unit is truncated on its own. For
        // example, 90 minutes gives day 0, hours 1 and minutes 90, so the hours label is used with
        // "1".
        int day = (int) TimeUnit.MILLISECONDS.toDays(Math.abs(System.currentTimeMillis() - item.getNotTime()));
        int hours = (int) TimeUnit.MILLISECONDS.toHours(Math.abs(System.currentTimeMillis() - item.getNotTime()));
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(Math.abs(System.currentTimeMillis() - item.getNotTime()));
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(Math.abs(System.currentTimeMillis() - item.getNotTime()));

        // Takes the largest unit that is not zero. Day 0, hours 0 and minutes 5 gives the minutes
        // label with "5". Under one second gives the today label. Day 1 gives yesterday, and day 3
        // gives the days label with "3".
        if (day == 0) {
          if (hours == 0) {
            if (minutes == 0) {
              if (seconds == 0) {
                data.get(i).setDate(context.getString(R.string.notification_section_today));
              } else {
                data.get(i).setDate(String.format(context.getString(R.string.notification_section_sec), String.valueOf(seconds)));
              }
            } else {
              data.get(i).setDate(String.format(context.getString(R.string.notification_section_min), String.valueOf(minutes)));
            }

          } else {
            data.get(i).setDate(String.format(context.getString(R.string.notification_section_hours), String.valueOf(hours)));
          }
        } else if (day == 1) {
          data.get(i).setDate(context.getString(R.string.notification_section_yesterday));
        } else {
          data.get(i).setDate(String.format(context.getString(R.string.notification_section_days), String.valueOf(day)));
        }
      }
      // Header entries pass through without a date, and the order from sortUnreadRequestsToTop is
      // kept.
      sortedData.add(item);
    }

    internal.clear();
    internal.addAll(sortedData);

    notifyDataSetChanged();
  }

  /**
   * Builds the new order: a requests header, the unread requests in their original order, an
   * updates header, then the remaining entries. For example, [A, request R, B] becomes [requests
   * header, R, updates header, A, B]. With no requests, the single header is relabelled as
   * updates, so [A, B] becomes [updates header, A, B], and an empty input still yields that one
   * header.
   */
  private List<NotificationData> sortUnreadRequestsToTop(List<NotificationData> externalData) {

    Iterator<NotificationData> iterator = externalData.iterator();
    List<NotificationData> unsorted = new ArrayList<>();

    NotificationData titleRequest = new NotificationData();
    titleRequest.isTitleItem = true;
    titleRequest.setText(context.getString(R.string.collection_requests));

    unsorted.add(titleRequest);

    while (iterator.hasNext()) {
      NotificationData notData = iterator.next();
      if (notData.isUnreadRequest()) {
        unsorted.add(notData);
        // Removing through the iterator avoids a ConcurrentModificationException. It also leaves
        // externalData holding only the entries appended after the headers.
        iterator.remove();
      }
    }

    // A size above one means at least one request was moved in behind the requests header.
    if (unsorted.size() > 1) {
      NotificationData titleUpdates = new NotificationData();
      titleUpdates.isTitleItem = true;
      titleUpdates.setText(context.getString(R.string.collection_updates));
      // With no remaining entries the updates header is left out, so a list made only of requests
      // ends with its last request.
      if (externalData.size() >= 1) {
        unsorted.add(titleUpdates);
      }
    } else {
      unsorted.get(0).setText(context.getString(R.string.collection_updates));
    }

    unsorted.addAll(externalData);

    return unsorted;
  }

  @Override
  public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Any type other than header or unread request, including the -1 that getItemViewType returns
    // for a missing entry, gets the plain notification layout.
    switch (viewType) {
      case VIEWTYPE_HEADER:
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.adapter_notification_header, parent, false);
        NotificationViewHolder viewHolder = new NotificationViewHolder(view);

        return viewHolder;
      case VIEWTYPE_UNREAD_REQUEST:
        View view2 = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.adapter_notification_unread_request, parent, false);
        NotificationViewHolder viewHolder2 = new NotificationViewHolder(view2);
        return viewHolder2;
      default:
        View view3 = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.adapter_notification, parent, false);
        NotificationViewHolder viewHolder3 = new NotificationViewHolder(view3);
        return viewHolder3;
    }
  }

  @Override
  public int getItemCount() {
    return internal.size();
  }

  @Override
  public int getItemViewType(int position) {
    // getItemAt returns null for an out-of-range position. The resulting NullPointerException is
    // caught and -1 is returned instead of a type code.
    try {
      if (getItemAt(position).isUnreadRequest()) {
        return VIEWTYPE_UNREAD_REQUEST;
      }
      return getItemAt(position).isTitleItem ? VIEWTYPE_HEADER : VIEWTYPE_ITEM;
    } catch (NullPointerException e) {
      e.printStackTrace();
      return -1;
    }

  }

  @Override
  public void onBindViewHolder(final NotificationViewHolder holder, int position) {
    final NotificationData entry = getItemAt(position);
    // The header check comes before the null check. For an out-of-range position the type is -1,
    // so a null entry falls through to the fallback branch.
    if (getItemViewType(position) == VIEWTYPE_HEADER) {
      holder.title.setText("");
      if (entry.getText() != null) {
        holder.title.setText(entry.getText());
      }
    } else if (entry == null) {
      Log.w(TAG, "Internal data null for position " + position + ", backing out.");
      holder.text.setText("-");
      holder.btnForward.setVisibility(View.INVISIBLE);

      // Cancelling first stops an earlier load for this recycled ImageView from overwriting the
      // fallback icon.
      Picasso.get().cancelRequest(holder.image);
      Picasso.get()
          .load(R.drawable.ic_tab_1)
          .transform(new CenterCircleBorderTransformation(avatarBorderThickness, colorSynca, false))
          .into(holder.image);
    } else {
      setName(holder, entry);
      setText(holder, entry);
      setProfileImage(holder, entry);
    }
  }

  /**
   * Animates only positions beyond any animated before, so scrolling back up does not replay the
   * slide-in.
   */
  private void setAnimation(View viewToAnimate, int position) {
    // If the bound view wasn't previously displayed on screen, it's animated
    if (position > lastPosition) {
      Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom_fade);
      viewToAnimate.startAnimation(animation);
      lastPosition = position;
    }
  }

  private void setName(final NotificationViewHolder holder, NotificationData data) {
    // Set text color
    if (!data.isRead() || data.getStatus() == NotificationData.STATUS_PENDING) {
      holder.title.setTextColor(Color.BLACK);
    } else {
      holder.title.setTextColor(colorRead);
    }

    // Set real names
    String name = "";
    // Types 2, 3, 4, 8 and 9 use the attached user's name, 5 the group name, and 6 and 7 the
    // company title. A missing user, group or company leaves the title empty. Any other type,
    // including 1, gets the default title.
    switch (data.getNotType()) {
      case 2:
      case 3:
      case 4:
      case 8:
      case 9:
        if (data.getUserData() != null) {
          // The parts are joined with spaces before PrettyNameUtil orders them by lastNameFirst;
          // the trim below removes leftover outer spaces. A missing prefix joins as "", not "null".
          final String displayName = (TextUtils.isEmpty(data.getUserData().getNameprefix()) ? ""
              : data.getUserData().getNameprefix()) + " "
              + data.getUserData().getFirstname() + " "
              + data.getUserData().getLastname();
          name = PrettyNameUtil.getPrettyName(displayName, null, lastNameFirst);
        }
        break;
      case 5: // group
        final GroupData group = data.getGroup();
        if (group != null) {
          name = group.getName();
        }
        break;
      case 6: // company
      case 7: // company
        final CompanyUserData companyUserData = data.getCompany();
        if (companyUserData != null) {
          name = companyUserData.getTitle();
        }
        break;
      default:
        name = context.getString(R.string.valvotra_notification_default_title);
        break;
    }
    holder.title.setText(name.trim());
  }

  private void setText(NotificationViewHolder holder, NotificationData data) {
    // Set text color
    if (!data.isRead() || data.getStatus() == NotificationData.STATUS_PENDING) {
      holder.text.setTextColor(Color.BLACK);
      if (holder.date != null) {
        holder.date.setTextColor(Color.BLACK);
      }
    } else {
      holder.text.setTextColor(colorRead);
      if (holder.date != null) {
        holder.date.setTextColor(colorRead);
      }
    }
    // Text is written only for non-header entries, so a header keeps whatever the layout already
    // holds.
    if (!data.isTitleItem) {
      holder.text.setText(data.getText());
    }

    // The date view exists only in layouts that include it. It shows the relative age label that
    // set wrote.
    if (holder.date != null) {
      holder.date.setText(data.getDate());
    }
  }

  private void setProfileImage(final NotificationViewHolder holder, final NotificationData data) {
    // Cancels any pending load for this recycled ImageView, so an image requested for an earlier
    // row cannot land after this row's image.
    Picasso.get().cancelRequest(holder.image);

    // Set border and initials color
    int borderColor;
    // Read, non-pending entries get the read color whatever their type. Otherwise type 5 gets the
    // group color, types 6 and 7 the company color, and all other types the app color.
    if (data.isRead() && data.getStatus() != NotificationData.STATUS_PENDING) {
      borderColor = colorRead;
    } else {
      switch (data.getNotType()) {
        case 1:
        case 2:
        case 3:
          borderColor = colorSynca;
          break;
        case 4:
          borderColor = colorSynca;
          break;
        case 5: // group
          borderColor = colorGroup;
          break;
        case 6: // company
        case 7: // company
          borderColor = colorCompany;
          break;
        default:
          borderColor = colorSynca;
          break;
      }
    }
    // Copied into a final local so that the anonymous callback can capture it.
    final int initialsColor = borderColor;

    // Set on load error listener
    final Callback callbackImageError = new Callback() {
      @Override
      public void onSuccess() {

      }

      @Override
      public void onError(Exception e) {
        // Runs only when a URL load fails. It swaps in the type's stock icon, or an initials
        // drawable for user types, tinted like the intended border.
        switch (data.getNotType()) {
          case 1:
            Picasso.get().cancelRequest(holder.image);
            Picasso.get()
                .load(R.drawable.ic_tab_1)
                .transform(new CenterCircleBorderTransformation(avatarBorderThickness, initialsColor, true))
                .into(holder.image);
            break;
          case 5:
            Picasso.get().cancelRequest(holder.image);
            Picasso.get()
                .load(R.drawable.ic_tab_4)
                .transform(new CenterCircleBorderTransformation(avatarBorderThickness, initialsColor, true))
                .into(holder.image);
            break;
          case 6:
          case 7:
            Picasso.get().cancelRequest(holder.image);
            Picasso.get()
                .load(R.drawable.ic_action_company)
                .transform(new CenterCircleBorderTransformation(avatarBorderThickness, initialsColor, true))
                .into(holder.image);
            break;
          default:
            TextDrawable initials = InitialsUtil.getInitialsDrawable(data.getUserData(), lastNameFirst,
                initialsColor, initialsDrawableBorderThickness);

            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageDrawable(initials);
            break;
        }
      }
    };

    // Set profile image for type
    if (data.getNotType() == 6 || data.getNotType() == 7) { // if type is company

      // A company with no avatar URL goes straight to the company icon, with no error callback.
      if (data.getCompany() != null && !TextUtils.isEmpty(data.getCompany().getAvatarUri())) {
        Picasso.get()
            .load(data.getCompany().getAvatarUri())
            .transform(new CropCircleBorderTransformation(avatarBorderThickness, borderColor, data.isRead()))
            .into(holder.image, callbackImageError);
      } else {
        Picasso.get()
            .load(R.drawable.ic_action_company)
            .transform(new CenterCircleBorderTransformation(avatarBorderThickness, borderColor, true))
            .into(holder.image);
      }

    } else if (data.getNotType() == 5) { // if type is group


      if (data.getGroup() != null && !TextUtils.isEmpty(data.getGroup().getAvatarUri())) {
        Picasso.get().load(data.getGroup().getAvatarUri())
            .transform(new CropCircleBorderTransformation(avatarBorderThickness, borderColor, data.isRead()))
            .into(holder.image, callbackImageError);
      } else {
        Picasso.get()
            .load(R.drawable.ic_tab_4)
            .transform(new CenterCircleBorderTransformation(avatarBorderThickness, borderColor, true))
            .into(holder.image);
      }

    } else if (data.getNotType() == 1) { // if type is an app notification

      Picasso.get()
          .load(R.drawable.ic_notification_default)
          .transform(new CenterCircleBorderTransformation(avatarBorderThickness, borderColor, true))
          .into(holder.image);

    } else { // else get profile image or initials drawable if null

      final BaseUserData user = data.getUserData();

      // Without user data the default icon is shown.
      if (user == null) {
        Picasso.get()
            .load(R.drawable.ic_tab_1)
            .transform(new CenterCircleBorderTransformation(avatarBorderThickness, borderColor, true))
            .into(holder.image);
        return;
      }
      boolean imageLoaded = false;

      // get avatar private and try to load
      if (!TextUtils.isEmpty(user.getAvatarPrivate())) {
        String avatarUrl = user.getAvatarPrivate();

        if (!TextUtils.isEmpty(avatarUrl)) {

          Picasso.get().load(avatarUrl)
              .transform(new CropCircleBorderTransformation(avatarBorderThickness, borderColor, data.isRead()))
              .into(holder.image, callbackImageError);
          imageLoaded = true;

        }
      } else if (user.getAvatarBusiness() != null) {

        String avatarUrl = user.getAvatarBusiness();

        if (!TextUtils.isEmpty(avatarUrl)) {
          Picasso.get()
              .load(avatarUrl)
              .transform(new CropCircleBorderTransformation(avatarBorderThickness, borderColor, data.isRead()))
              .into(holder.image, callbackImageError);
          imageLoaded = true;
        }
      }
      // Reached when no usable URL exists. Initials are set directly without Picasso, relying on
      // the cancel at the top of the method to stop stale loads.
      if (!imageLoaded) {
        // create drawable with first and last name initials
        TextDrawable initials = InitialsUtil.getInitialsDrawable(user, lastNameFirst, borderColor, initialsDrawableBorderThickness);
        holder.image.setImageDrawable(initials);
      }
    }
  }

  /**
   * Turns an out-of-range position, such as NO_POSITION (-1) from getAdapterPosition during a
   * layout change, into null. Every caller must handle that null.
   */
  @Nullable
  private NotificationData getItemAt(int position) {
    if (position >= 0 && position < internal.size()) {
      return internal.get(position);
    }

    Log.w(TAG, "Just prevented a NumberOutOfBoundsException, returning null");
    return null;
  }

  @Override
  public void onViewDetachedFromWindow(NotificationViewHolder holder) {
    super.onViewDetachedFromWindow(holder);
    // Stops a running animation on a detached row, so the recycled view does not carry it to its
    // next position.
    holder.clearAnimation();
  }

  @Override
  public boolean isPinnedViewType(int viewType) {
    // Only section header rows are reported as pinned view types.
    return viewType == VIEWTYPE_HEADER;
  }


  public interface UpdateInteractionListener {
    void onUpdateClicked(NotificationData _notificationData);
    void onDeclineRequestClicked(NotificationData _notificationData);
  }

  /**
   * One holder class serves all three layouts. date and btnForward are nullable because the
   * binding looks them up optionally.
   */
  class NotificationViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.icon) ImageView image;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.text) TextView text;
    @BindView(R.id.notification_from) @Nullable TextView date;
    @BindView(R.id.btn_forward) @Nullable AppCompatImageView btnForward;

    NotificationViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    @OnClick(R.id.list_item_contact)
    void onClickItem() {
      // getAdapterPosition may be NO_POSITION. In that case getItemAt yields null and the listener
      // receives null.
      final NotificationData entry = getItemAt(getAdapterPosition());
      Log.i(TAG, "[onClickItem] " + entry);
      updateInteractionListener.onUpdateClicked(entry);
    }

    @Optional
    @OnClick(R.id.btn_accept)
    void onClickAccept() {
      final NotificationData entry = getItemAt(getAdapterPosition());
      Log.i(TAG, "[onClickAccept] " + entry);
      // Accept uses onUpdateClicked, the same callback as tapping the row; only decline has a
      // callback of its own.
      updateInteractionListener.onUpdateClicked(entry);
    }

    @Optional
    @OnClick(R.id.btn_decline)
    void onClickDecline() {
      final NotificationData entry = getItemAt(getAdapterPosition());
      Log.i(TAG, "[onClickDecline] " + entry);
      updateInteractionListener.onDeclineRequestClicked(entry);
    }

    public void clearAnimation() {
      itemView.clearAnimation();
    }
  }
}
