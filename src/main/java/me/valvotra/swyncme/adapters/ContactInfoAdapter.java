/*
 * Shows one row per contact detail in a RecyclerView. Each row is looked up by item id in a list
 * of TitleData to get its title and image. Rows with a null item id become an "add more info" row,
 * and ids with no TitleData show the raw id with a default image. set replaces both lists and
 * redraws. Tapping a row, or its extra button, reads the current adapter position and passes a
 * view, dial, message or map Intent to the host listener. The host listener starts that Intent.
 * Installed-app checks choose between an app-specific URI and a web URL.
 */
package me.valvotra.swyncme.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.interfaces.OnTitleDataClickedForActionListener;
import me.valvotra.swyncme.network.models.ContactInfoData;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.utils.ContactTypesUtil;
import me.valvotra.swyncme.utils.CropCirleTransformation;

public final class ContactInfoAdapter extends RecyclerView.Adapter<ContactInfoAdapter.ContactInfoViewHolder> {
    private static final String TAG = ContactInfoAdapter.class.getSimpleName();

    /**
     * Backing rows in display order. Every click handler indexes into this list by adapter
     * position, so it must only change through set followed by a notify.
     */
    private final List<ContactInfoData> internal = new ArrayList<>();
    /**
     * Lookup table for titles and icons. It can be empty, and then no row takes the TitleData
     * branch.
     */
    private final List<TitleData> titleData = new ArrayList<>();
    private OnTitleDataClickedForActionListener onTitleDataClickedForActionListener;
    private OnLongItemClickListener onLongClickListener;
    /**
     * Used for package-manager lookups and toasts in the click handlers.
     */
    private Context context;
    /**
     * Set on every bind to whether the row being bound has a null item id. While it is true, rows
     * without a matching TitleData take the add-row branch, and the extra button is hidden.
     */
    private boolean showPlus = false;

    /**
     * Both listeners are held for the adapter's lifetime. A null long-click listener means no row
     * ever gets a long-click handler.
     */
    public ContactInfoAdapter(OnTitleDataClickedForActionListener
                              onTitleDataClickedForActionListener, OnLongItemClickListener onLongClickListener, Context context) {
        this.onTitleDataClickedForActionListener = onTitleDataClickedForActionListener;
        this.onLongClickListener = onLongClickListener;
        this.context = context;
    }

    @Override
    public ContactInfoViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_contact_info, parent, false);

        return new ContactInfoViewHolder(itemView);
    }

    /**
     * Copies both lists, so later changes to the caller's lists are not seen. data must be
     * non-null, while a null titles list is treated as empty.
     */
    public final void set(List<ContactInfoData> data, List<TitleData> titles) {
        internal.clear();
        internal.addAll(data);
        titleData.clear();
        if (titles != null) {
            titleData.addAll(titles);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, not a copy. A caller that modifies it must also call a
     * notify method, or the displayed rows fall out of step.
     */
    public List<ContactInfoData> data() {
        return internal;
    }

    @Override
    public int getItemCount() {
        return internal.size();
    }

    @Override
    public void onBindViewHolder(final ContactInfoViewHolder holder, final int pos) {
        // The item and the long-click data below are both read with pos.
        ContactInfoData item = getItemAt(pos);
        // Recomputed for each row before any view is touched. Everything below that checks
        // showPlus therefore refers to this row only.
        showPlus = item.getContactType().getItemID() == null;
        if (showPlus) {
            holder.title.setVisibility(View.GONE);
            holder.value.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.value.setVisibility(View.VISIBLE);
        }
        String itemID = item.getContactType().getItemID();
        // The result decides which of the three branches below draws the row. It may be null.
        TitleData titleDataById = ContactTypesUtil.getTitleDataById(itemID, titleData);
        if (titleDataById != null) {
            holder.contactInfo.setVisibility(View.GONE);
            holder.title.setText(titleDataById.getTitle());
            if (titleDataById.imageYellow() != null) {
                Picasso.get().load(titleDataById.imageYellow())
                        .transform(new CropCirleTransformation())
                        .into(holder.image);
            } else {
                // Cancelling stops an earlier Picasso load for a recycled view from landing after
                // this row is bound. Clearing the drawable stops the old image from showing.
                Picasso.get().cancelRequest(holder.image);
                holder.image.setImageDrawable(null);
            }

            // Captured as final so the anonymous long-click handler reports this exact item, even
            // if the row is later recycled.
            final ContactInfoData data = internal.get(pos);
            if (onLongClickListener != null) {
                holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onLongClickListener.onLongClick(data);
                        // Returning true consumes the long click, so no normal click follows it.
                        return true;
                    }
                });
            }
        } else if (showPlus) {
            Log.v(TAG, "[onBindViewHolder] showplus " + showPlus);
            // Removes any long-click handler left on a recycled view by an earlier row, so the add
            // row never reports a stale item.
            holder.container.setOnLongClickListener(null);
            holder.contactInfo.setVisibility(View.VISIBLE);
            // For the add row, the item's value is shown in contactInfo, since title and value
            // were hidden above.
            holder.contactInfo.setText(item.getValue());
            holder.title.setText("");
            holder.value.setText("");
            Picasso.get().load(R.drawable.ic_add_new_info_colored)
                    .transform(new CropCirleTransformation())
                    .fit().centerCrop()
                    .into(holder.image);
        } else {
            // Fallback for an id with no TitleData: the raw id is shown as the title, with the
            // default user image.
            holder.contactInfo.setVisibility(View.GONE);
            holder.title.setText(itemID);
            holder.image.setImageDrawable(ResourcesCompat.getDrawable(holder.title.getContext()
                    .getResources(), R.drawable.ic_default_user_image, null));
            final ContactInfoData data = internal.get(pos);
            if (onLongClickListener != null) {
                holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onLongClickListener.onLongClick(data);
                        return true;
                    }
                });
            }
        }
        // The click listener reads getAdapterPosition when tapped rather than using pos, so
        // inserts made after binding still resolve to the right row. NO_POSITION (-1) means the
        // row is being removed or is not yet laid out, and the tap is ignored.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int adapterPos = holder.getAdapterPosition();
                if (adapterPos != RecyclerView.NO_POSITION) {
                    handleItemClick(adapterPos);
                }
            }
        });
        if (!showPlus) {
            // The button appears only when TitleData was found and its id is listed in
            // ExtraActions. Every other case hides it and clears its listener, so a recycled view
            // never keeps an old button.
            if (titleDataById != null && ExtraActions.hasExtraAction(titleDataById.getItemID())) {
                holder.extraButton.setImageResource(ExtraActions.getIconID(titleDataById.getItemID()));
                holder.extraButton.setVisibility(View.VISIBLE);
                holder.extraButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i = holder.getAdapterPosition();
                        if (i != RecyclerView.NO_POSITION) {
                            handleExtraItemClick(i);
                        }
                    }
                });
            } else {
                holder.extraButton.setVisibility(View.GONE);
                holder.extraButton.setOnClickListener(null);
            }
        } else {
            holder.extraButton.setVisibility(View.GONE);
            holder.extraButton.setOnClickListener(null);
        }

        // Runs for every branch. On the add row the value view is GONE, so this text is set but
        // not visible.
        holder.value.setText(item.getValue());
    }

    /**
     * Host callback for long presses on rows that have a non-null item id and a listener.
     */
    public interface OnLongItemClickListener {
        void onLongClick(ContactInfoData data);
    }

    /**
     * Sends the add-more-info callback for a null item id. Otherwise it builds an Intent from the
     * row's value according to its id and hands it to the listener. An id with no matching case
     * does nothing.
     */
    private void handleItemClick(int adapterPos) {
        Intent intent;
        // Fills the static package map that getEntry reads below. Without it, getEntry would
        // return null.
        PackageNames.init();
        String inputType = internal.get(adapterPos).getContactType().getItemID();
        Log.i(TAG, "[handleItemClick] inputtype " + internal.get(adapterPos).getContactType()
                .getItemID());
        boolean nullTitle = false;
        // This check must come before the switch, because a switch on a null String throws
        // NullPointerException.
        if (inputType == null) {
            nullTitle = true;
        }

        if (nullTitle) {
            onTitleDataClickedForActionListener.onMoreInfoAddClicked();
        } else {
            switch (internal.get(adapterPos).getContactType().getItemID()) {
                case "1": //Phone
                    intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + internal.get(adapterPos).getValue()));
                    onTitleDataClickedForActionListener.onTitleDataClicked(intent);
                    break;
                case "14": //Phone
                    intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + internal.get(adapterPos).getValue()));
                    onTitleDataClickedForActionListener.onTitleDataClicked(intent);
                    break;
                case "2": //Email
                    intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{internal.get(adapterPos).getValue()});
                    onTitleDataClickedForActionListener.onTitleDataClicked(intent);
                    break;
                case "3": //Facebook
                    // If the app is installed, the app-specific scheme is used. Otherwise the same
                    // value is opened as a web URL, so the tap always yields an Intent.
                    if (isPackageInstalled(PackageNames.getEntry(PackageNames.FACEBOOK))) {
                        String fb = "facebook://facebook.com/" + internal.get(adapterPos).getValue();
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fb));
                    } else {
                        String fb = "https://www.facebook.com/" + internal.get(adapterPos).getValue();
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fb));
                    }
                    onTitleDataClickedForActionListener.onTitleDataClicked(intent);
                    break;
                case "4": //Twitter
                    if (isPackageInstalled(PackageNames.getEntry(PackageNames.TWITTER))) {
                        String fb = "twitter://user?user_id=" + internal.get(adapterPos).getValue();
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fb));
                    } else {
                        String fb = "https://www.twitter.com/" + internal.get(adapterPos).getValue();
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fb));
                    }
                    onTitleDataClickedForActionListener.onTitleDataClicked(intent);
                    break;
                case "5": //Skype
                    // This case has no web fallback. If the package is missing, only a toast is
                    // shown, built from the display key plus the not_installed string, and no
                    // Intent is sent.
                    if (!isPackageInstalled(PackageNames.getEntry(PackageNames.SKYPE))) {
                        Toast.makeText(context, PackageNames.SKYPE + context.getString(R.string.not_installed), Toast.LENGTH_SHORT).show();
                    } else {
                        Uri uri = Uri.parse("skype:" + internal.get(adapterPos).getValue() + "?chat");
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        onTitleDataClickedForActionListener.onTitleDataClicked(intent);
                    }
                    break;
                case "7": //Xing
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.xing.com/" + internal.get(adapterPos).getValue()));
                    onTitleDataClickedForActionListener.onTitleDataClicked(intent);
                    break;
                case "9": //Google Plus
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://plus.google.com/u/0/+" + internal.get(adapterPos).getValue()));
                    onTitleDataClickedForActionListener.onTitleDataClicked(intent);
                    break;
                case "11": //LinkedIn
                    if (isPackageInstalled(PackageNames.getEntry(PackageNames.LINKEDIN))) {
                        String liu = "linkedin://profile/" + internal.get(adapterPos).getValue();
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(liu));
                    } else {
                        String liu = "http://www.linkedin.com/profile/view?id=" + internal.get(adapterPos).getValue();
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(liu));
                    }
                    onTitleDataClickedForActionListener.onTitleDataClicked(intent);
                    break;
                case "10": //Instagram
                    Uri instaUri;
                    // Both branches build an http URI. The installed-app branch just adds the _u
                    // path segment.
                    if (isPackageInstalled(PackageNames.getEntry(PackageNames.INSTAGRAM))) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        instaUri = Uri.parse("http://instagram.com/_u/" + internal.get(adapterPos).getValue());
                        intent.setData(instaUri);
                    } else {
                        instaUri = Uri.parse("http://www.instagram.com/" + internal.get(adapterPos).getValue());
                        intent = new Intent(Intent.ACTION_VIEW, instaUri);
                    }

                    onTitleDataClickedForActionListener.onTitleDataClicked(intent);
                    break;
                case "6": //Website
                    String url = internal.get(adapterPos).getValue();
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    onTitleDataClickedForActionListener.onTitleDataClicked(intent);
                    break;
                case "12": //Address
                    // The value is URI-encoded into the query, so "1 Main St" gives
                    // "geo:0,0?q=1%20Main%20St". The 0,0 coordinates leave the position to the
                    // search text.
                    Uri geolocation = Uri.parse("geo:0,0?q=" + Uri.encode(internal.get(adapterPos).getValue()));
                    intent = new Intent(Intent.ACTION_VIEW, geolocation);
                    onTitleDataClickedForActionListener.onTitleDataClicked(intent);
                    break;
            }
        }
    }

    /**
     * Handles taps on the extra button. It switches on the row's item id, and ids other than the
     * two cases below do nothing.
     */
    private void handleExtraItemClick(int adapterPos) {
        Intent intent;
        PackageNames.init();
        String inputtype = internal.get(adapterPos).getContactType().getItemID();
        Log.i(TAG, "[handleExtraItemClick] inputtype " + internal.get(adapterPos).getContactType().getItemID());

        switch (inputtype) {
            case "1": //Phone
                intent = new Intent(Intent.ACTION_VIEW);
                // Passes the number both as an "address" extra and in the smsto: URI data.
                intent.putExtra("address", internal.get(adapterPos).getValue());
                intent.setData(Uri.parse("smsto:" + internal.get(adapterPos).getValue()));
                onTitleDataClickedForActionListener.onTitleDataClicked(intent);
                break;
            case "12": //Address
                intent = new Intent(Intent.ACTION_VIEW);
                // The value is encoded the same way as in the address row click, here into a
                // navigation query.
                intent.setData(Uri.parse("google.navigation:q=" + Uri.encode(internal.get(adapterPos).getValue())));
                onTitleDataClickedForActionListener.onTitleDataClicked(intent);
                break;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when no package has that name, and that
     * exception is the only not-installed signal used.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * No bounds check is made here. Callers pass pos from binding or a position already checked
     * against NO_POSITION.
     */
    private ContactInfoData getItemAt(int position) {
        return internal.get(position);
    }

    /**
     * Maps display keys, also used in the Skype toast text, to package names. The map is static
     * and shared by every adapter instance.
     */
    private static class PackageNames {
        final static String FACEBOOK = "Facebook";
        final static String TWITTER = "Twitter";
        final static String SKYPE = "Skype";
        final static String XING = "Xing";
        final static String GOOGLE_PLUS = "Google";
        final static String INSTAGRAM = "Instagram";
        final static String LINKEDIN = "LinkedIn";
        final static String MAPS = "Maps";

        private static HashMap<String, String> applicationPackages = new HashMap<>();

        /**
         * Called on every click. Repeated puts overwrite the same eight keys, so the map never
         * grows past eight entries.
         */
        static void init() {
            applicationPackages.put(FACEBOOK, "com.facebook.katana");
            applicationPackages.put(TWITTER, "com.twitter.android");
            applicationPackages.put(SKYPE, "com.skype.raider");
            applicationPackages.put(XING, "com.xing.android");
            applicationPackages.put(GOOGLE_PLUS, "com.google.android.apps.plus");
            applicationPackages.put(INSTAGRAM, "com.instagram.android");
            applicationPackages.put(LINKEDIN, "com.linkedin.android");
            applicationPackages.put(MAPS, "com.google.android.apps.maps");
        }

        static String getEntry(String key) {
            return applicationPackages.get(key);
        }
    }

    class ContactInfoViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.icon)
        ImageView image;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.value)
        AppCompatTextView value;
        @BindView(R.id.list_item_contact_info)
        LinearLayout container;
        @BindView(R.id.additional_action)
        ImageView extraButton;
        @BindView(R.id.contactInfo)
        TextView contactInfo;

        ContactInfoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Ids whose rows get an extra button, held in two parallel arrays: extraTypes[i] pairs with
     * iconIDs[i], so the arrays must stay the same length and order.
     */
    private static class ExtraActions {

        private static final String[] extraTypes = new String[]{"1", "12"};
        private static final int[] iconIDs = new int[]{R.drawable.ic_action_communication_message,
                R.drawable.ic_action_maps_directions};

        static boolean hasExtraAction(String inputtype) {
            if (inputtype == null) {
                return false;
            }

            for (String extraType : extraTypes) {
                if (extraType.equals(inputtype)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the icon at the id's index, or 0 for null or an unlisted id. For example, "12"
         * matches index 1 and returns the directions icon, while "5" returns 0.
         */
        static int getIconID(String inputtype) {
            if (inputtype == null) {
                return 0;
            }

            for (int i = 0; i < extraTypes.length; i++) {
                if (extraTypes[i].equals(inputtype)) {
                    return iconIDs[i];
                }
            }
            return 0;
        }
    }
}
