/*
 * Shows a list of ContactInfoData rows in a RecyclerView, each titled from a matching TitleData
 * entry and tagged with its category. Data arrives through set(); getItemCount reports 0 while the
 * list is still null, so no row is bound before then. onBindViewHolder fills each row's title,
 * icon, arrow and value, marking missing or empty values with styled text. A click on any part of
 * a row goes through ContactsViewHolder.itemClicked, which forwards the item and its position to
 * the ContactsInteractionListener only when the item has equal entries or the adapter was built
 * with isEqualList set.
 */
package me.valvotra.swyncme.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.network.models.Category;
import me.valvotra.swyncme.network.models.ContactInfoData;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.utils.ContactTypesUtil;
import me.valvotra.swyncme.utils.CropCirleTransformation;

public class CompanyPermissionAdapter extends RecyclerView.Adapter<CompanyPermissionAdapter.ContactsViewHolder> {

    private static String TAG = "CompanyPermAdapter";
    private final Context context;
    private ContactsInteractionListener contactsInteractionListener;
    /**
     * Resource strings cached on first use in static fields shared by every adapter instance, so
     * they are read from whichever context is used first.
     */
    private static String missingInfoString;
    private static String emptyInfoString;
    private List<TitleData> titleData = new ArrayList<>();
    /**
     * Rows to show; null until set() is called.
     */
    private List<ContactInfoData> internal;
    /**
     * When true, a row is clickable even if its equal list is empty; see itemClicked.
     */
    private boolean isEqualList;

    public CompanyPermissionAdapter(Context context, ContactsInteractionListener contactsInteractionListener, boolean isEqualList) {
        this.context = context;
        this.contactsInteractionListener = contactsInteractionListener;
        this.isEqualList = isEqualList;
    }


    @Override
    public CompanyPermissionAdapter.ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewInflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_company_share, parent, false);
        CompanyPermissionAdapter.ContactsViewHolder holder = new CompanyPermissionAdapter.ContactsViewHolder(viewInflated);
        return holder;
    }

    /**
     * Builds the row in a fixed order: title and icon first, then the category suffix, then the
     * missing marker, which reads the finished title text, and finally the value.
     */
    @Override
    public void onBindViewHolder(CompanyPermissionAdapter.ContactsViewHolder holder, int position) {

        // Uses the position argument rather than the holder's adapter position.
        int index = position;
        ContactInfoData item = getItemAt(index);
        Log.v(TAG, item.getValue() + " " + item.getCategory());
        String itemID = item.getContactType().getItemID();
        // Looks up display data for the item's contact type id; null means no entry matched, and
        // the raw item id becomes the title.
        TitleData titleDataById = ContactTypesUtil.getTitleDataById(itemID, titleData);
        boolean titleDateAvailable = titleDataById != null;

        if (titleDateAvailable) {
            holder.titleShare.setText(titleDataById.getTitle());
            // Without a yellow image the default user image is shown.
            if (titleDataById.imageYellow() != null) {
                Picasso
                        .get()
                        .load(titleDataById.imageYellow())
                        .transform(new CropCirleTransformation())
                        .into(holder.iconShare);
            } else {
                // Cancelling any pending Picasso load keeps an earlier request made for this
                // recycled holder from replacing the default image after it is set.
                Picasso.get().cancelRequest(holder.iconShare);
                holder.iconShare.setImageDrawable(ResourcesCompat.getDrawable(holder.titleShare.getContext()
                        .getResources(), R.drawable.ic_default_user_image, null));
            }

        } else {
            holder.titleShare.setText(itemID);
            holder.iconShare.setImageDrawable(ResourcesCompat.getDrawable(holder.titleShare.getContext()
                    .getResources(), R.drawable.ic_default_user_image, null));
        }

        // Add category to the Title (1 = private, 2 = business)
        if (item.getCategory() == Category.PRIVATE) {
            holder.titleShare.append(" - " + context.getResources().getString(R.string.privateDetail));
        } else if (item.getCategory() == Category.BUSINESS) {
            holder.titleShare.append(" - " + context.getResources().getString(R.string.businessDetail));
        }else {
            holder.titleShare.append("");
        }


        // Rows with equal entries get a right arrow; resource id 0 removes any background left
        // from a previously bound item.
        if (item.getEqualList().size() > 0) {
            holder.iconMoreShare.setBackgroundResource(R.drawable.ic_action_arrowright);
        } else {
            holder.iconMoreShare.setBackgroundResource(0);
        }

        // setMissing appends to the title text, so it must run after the title and category suffix
        // are set.
        if (item.isMissing()) {
            holder.setMissing();
        }

        // A null or whitespace-only value, such as "  ", shows the italic placeholder instead.
        if (item.getValue() == null || item.getValue().trim().length() == 0) {
            holder.setEmptyText();
        }else{
            holder.valueShare.setText(item.getValue());
        }
    }

    @Override
    public int getItemCount() {
        int size;
        // internal is null until set() has been called, so the count is 0 until then.
        if (internal == null) {
            return 0;
        }
        try {
            size = internal.size();
        } catch (Exception e) {
            e.printStackTrace();
            size = -1;
        }
        return size;
    }

    class ContactsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.value_comp_share)
        TextView valueShare;

        @BindView(R.id.title_comp_share)
        TextView titleShare;

        @BindView(R.id.icon_comp_share)
        ImageView iconShare;

        @BindView(R.id.list_item_profile_info)
        View listItemView;

        @BindView(R.id.imageviewIcon_comp_share)
        ImageView iconMoreShare;

        ContactsViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.icon_comp_share)
        void onIconClicked() {
            itemClicked();
        }

        @OnClick(R.id.title_comp_share)
        void onTitleClicked() {
            itemClicked();
        }

        @OnClick(R.id.value_comp_share)
        void onValueClicked() {
            itemClicked();
        }

        @OnClick(R.id.layout_contact_adapter)
        void onLayoutClicked() {
            itemClicked();
        }

        @OnClick(R.id.imageviewIcon_comp_share)
        void onIconShareClicked() {
            itemClicked();
        }

        @OnClick(R.id.list_item_profile_info)
        void onMoreDetailsClicked() {
            itemClicked();
        }

        private void itemClicked() {
            // getAdapterPosition returns NO_POSITION when the holder no longer has a valid adapter
            // position, and the click is then dropped.
            int index = getAdapterPosition();
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            // nothing to open when the entry occurs only once
            if (internal.get(index).getEqualList().size() == 0 && !isEqualList) {
                Log.v(TAG, "occurs only once");
                return;
            }
            contactsInteractionListener.onContactClicked(internal.get(index), index);
        }

        /**
         * Appends the cached missing-info string in parentheses and colours only the bracketed
         * part red. Example: a 5-character title and a 4-character string give info of length 5 +
         * 2 + 4 + 1 = 12; from = 6 skips the space at index 5, and to = 12, so the span covers the
         * parenthesised text.
         */
        void setMissing() {

            if(missingInfoString == null){
                missingInfoString = context.getString(R.string.company_permission_missing_info);
            }
            int redColor = Color.RED;
            String info = titleShare.getText() + " (" + missingInfoString + ")";
            int from = titleShare.getText().length() + 1;
            int to = info.length();

            Spannable spannable = new SpannableString(info);
            spannable.setSpan(new ForegroundColorSpan(redColor), from, to,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleShare.setText(spannable);

        }

        /**
         * Replaces the value with the cached placeholder, which carries a trailing space, and
         * styles the whole string italic by spanning from 0 to its full length.
         */
        void setEmptyText() {

            if (emptyInfoString == null) {
                emptyInfoString = context.getString(R.string.company_permission_empty_info) + " ";
            }

            Spannable emptySpannable = new SpannableString(emptyInfoString);
            emptySpannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, emptyInfoString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            valueShare.setText(emptySpannable);
        }
    }

    /**
     * Implemented by the screen that hosts the list; it receives the clicked item and its adapter
     * position.
     */
    public interface ContactsInteractionListener {

        void onContactClicked(ContactInfoData contactInfo, int position);
    }

    /**
     * Replaces both lists by reference and does not call any notify method, so the RecyclerView
     * shows the new data only after the caller refreshes it; titleData is used for lookups on the
     * next bind.
     */
    public void set(List<ContactInfoData> internal, List<TitleData> titleData) {
        this.internal = internal;
        this.titleData = titleData;
    }

    /**
     * Reads straight from the list, so it needs set() to have been called and a position below
     * getItemCount.
     */
    private ContactInfoData getItemAt(int position) {
        return internal.get(position);
    }
}
