/*
 * Lists shared contact details. Each row's title comes from the TitleData lookup, or from the
 * entry's own contact type when no title matches, and gets a suffix for PRIVATE or BUSINESS
 * entries. set replaces both lists and redraws, and onBindViewHolder reads them by position. The
 * Context passed to the constructor supplies the suffix strings.
 */
package me.valvotra.swyncme.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.network.models.Category;
import me.valvotra.swyncme.network.models.ContactInfoData;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.utils.ContactTypesUtil;
import me.valvotra.swyncme.utils.CropCirleTransformation;

public final class SharedDataAdapter extends RecyclerView.Adapter<SharedDataAdapter.SharedDataViewHolder> {

    private final List<ContactInfoData> internal = new ArrayList<>();
    private final List<TitleData> titleData = new ArrayList<>();
    /**
     * Used only to read string resources in onBindViewHolder.
     */
    private final Context context;

    public SharedDataAdapter(final Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public SharedDataViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_shared_data, parent, false);
        return new SharedDataViewHolder(view);
    }

    /**
     * Unlike ProfileInfoAdapter.set, this accepts an empty list and clears the rows. newData must
     * not be null, because ArrayList.addAll throws NullPointerException on null.
     */
    public final void set(final List<ContactInfoData> newData, final List<TitleData> newTitleData) {
        internal.clear();
        internal.addAll(newData);

        titleData.clear();
        if (newTitleData != null) {
            titleData.addAll(newTitleData);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return internal.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SharedDataViewHolder viewHolder, int position) {
        ContactInfoData item = getItemAt(position);

        // With no contact type, the text views are hidden, binding stops, and the image is left as
        // it was.
        if ( item.getContactType() == null ) {
                viewHolder.title.setVisibility(View.GONE);
                viewHolder.value.setVisibility(View.GONE);
                return;
        }

        // A null ID hides the text but binding continues. Visibility is set in both branches
        // because a recycled view may carry the previous row's state.
        if ( item.getContactType().getItemID() == null ) {
                viewHolder.title.setVisibility(View.GONE);
                viewHolder.value.setVisibility(View.GONE);

        } else {
                viewHolder.title.setVisibility(View.VISIBLE);
                viewHolder.value.setVisibility(View.VISIBLE);
        }
        // On a lookup hit, the title and yellow image come from TitleData. On a miss, the title
        // and image URL come from the contact type itself.
        TitleData value = ContactTypesUtil.getTitleDataById(item.getContactType().getItemID(), titleData );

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
            viewHolder.title.setText( item.getContactType().getTitle() );
            if (item.getContactType().getImageUrl() != null) {
                Picasso
                        .get()
                        .load(item.getContactType().getImageUrl())
                        .transform(new CropCirleTransformation())
                        .into(viewHolder.image);
            }
        }
        // Both branches above call setText before this append, so a recycled row never collects
        // several suffixes. For example, the title Phone with category PRIVATE becomes Phone, then
        // " - ", then the privateDetail string.
        if ( item.getCategory() == Category.PRIVATE ) {
            viewHolder.title.append( " - "+context.getResources().getString( R.string.privateDetail ) );
        } else if ( item.getCategory() == Category.BUSINESS ) {
            viewHolder.title.append( " - "+context.getResources().getString( R.string.businessDetail ) );
        } else {
            // Appending an empty string leaves the title unchanged for any other category.
            viewHolder.title.append( "" );
        }

        viewHolder.value.setText( item.getValue() );
    }

    private ContactInfoData getItemAt(int position) {
        return internal.get(position);
    }

    class SharedDataViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.icon)
        ImageView image;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.value)
        AppCompatTextView value;

        SharedDataViewHolder(final View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
