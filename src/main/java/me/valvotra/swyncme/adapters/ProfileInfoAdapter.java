/*
 * Shows a contact's detail entries in a RecyclerView and opens a ModifyDetailDialogFragment for
 * the row the user taps. set replaces the entries and the title lookup list, and it stores the
 * dialog listener and callback. onBindViewHolder matches each entry's contact-type ID against the
 * titles to pick the row's label and icon. A click opens the dialog under the modifydialog tag,
 * and a long click opens it under deletedialog; both receive the entry, the titles, and the
 * listener and callback last given to set. The holder reads the adapter's lists directly, so its
 * lookups always see the current data.
 */
package me.valvotra.swyncme.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.fragments.dialogs.modifydetail.ModifyDetailDialogFragment;
import me.valvotra.swyncme.network.models.ContactInfoData;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.utils.ContactTypesUtil;
import me.valvotra.swyncme.utils.CropCirleTransformation;

public class ProfileInfoAdapter extends RecyclerView.Adapter<ProfileInfoAdapter.ContactInfoViewHolder> {
    private static final String TAG = "ProfileInfoAdapter";

    /**
     * Holds one row per entry and is replaced as a whole by set.
     */
    private final List<ContactInfoData> internal = new ArrayList<>();
    /**
     * Lookup table for row labels and icons, searched by contact-type ID through ContactTypesUtil.
     * It is also handed to the dialogs.
     */
    private final List<TitleData> titleData = new ArrayList<>();

    private ModifyDetailDialogFragment.ModifyDetailDialogCallback dialogCallback;
    private ModifyDetailDialogFragment.OnModifySuccessListener listener;

    @NonNull
    @Override
    public ContactInfoViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_profile_info, parent, false);
        return new ContactInfoViewHolder(view);
    }

    public final void set(final List<ContactInfoData> newData,
                          final List<TitleData> newTitleData,
                          final ModifyDetailDialogFragment.OnModifySuccessListener listener,
                          final ModifyDetailDialogFragment.ModifyDetailDialogCallback modifyDetailDialogCallback) {
        // A null or empty list returns early and keeps the previous rows, titles and callbacks, so
        // this method cannot clear the list.
        if (newData == null || newData.isEmpty()) {
            Log.w(TAG, "[set] data null");
            return;
        }

        internal.clear();
        internal.addAll(newData);

        titleData.clear();
        // Null titles leave the lookup empty, so every row falls back to its raw ID and the
        // default image.
        if (newTitleData != null) {
            titleData.addAll(newTitleData);
        }

        this.listener = listener;
        this.dialogCallback = modifyDetailDialogCallback;

        // Triggers a full refresh; no per-item change is computed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return internal.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ContactInfoViewHolder viewHolder, int position) {
        ContactInfoData item = getItemAt(position);
        // A row with no contact type is skipped, and the recycled view keeps whatever it already
        // shows.
        if ( item.getContactType() == null ) {
            return;
        }
        String ID = item.getContactType().getItemID();
        TitleData value = ContactTypesUtil.getTitleDataById(ID, titleData );

        // On a lookup hit, the row takes the title and the circle-cropped yellow image. On a miss,
        // the raw ID becomes the title and the default user image is shown.
        if (value != null) {
            viewHolder.title.setText( value.getTitle() );
            if (value.imageYellow() != null) {
                Picasso
                        .get()
                        .load(value.imageYellow())
                        .transform(new CropCirleTransformation())
                        .into(viewHolder.image);
            }
        } else {
            viewHolder.title.setText( ID );
            viewHolder.image.setImageDrawable( ResourcesCompat.getDrawable( viewHolder.title.getContext().getResources(), R.drawable.ic_default_user_image, null ) );
        }

        viewHolder.value.setText( item.getValue() );
    }

    private ContactInfoData getItemAt(int position) {
        return internal.get(position);
    }

    class ContactInfoViewHolder extends RecyclerView.ViewHolder {

        private Context context;

        @BindView(R.id.icon)
        ImageView image;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.value)
        AppCompatTextView value;

        ContactInfoViewHolder(final View view) {
            super(view);
            context = view.getContext();
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.list_item_profile_info)
        void onListItemClicked() {
            // NO_POSITION means the holder is being removed or the data changed before layout, so
            // the tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            final ContactInfoData item = getItemAt(this.getAdapterPosition());

            // This cast needs the item view's context to be a FragmentActivity; any other context
            // throws ClassCastException.
            final FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
            // The final argument false goes with the modifydialog tag. The long-click path passes
            // true and shows the dialog under deletedialog.
            final ModifyDetailDialogFragment fragment = ModifyDetailDialogFragment.newInstance(item, titleData, listener, dialogCallback, false);
            fragment.show(manager, "modifydialog");
        }

        @OnLongClick(R.id.list_item_profile_info)
        boolean onItemLongClicked() {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                // Returns true even when there is no position, so the long press is still
                // consumed.
                return true;
            }
            final ContactInfoData item = getItemAt(getAdapterPosition());

            final FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
            final ModifyDetailDialogFragment fragment = ModifyDetailDialogFragment.newInstance(item, titleData, listener, dialogCallback, true);
            fragment.show(manager, "deletedialog");

            return true;
        }
    }
}
