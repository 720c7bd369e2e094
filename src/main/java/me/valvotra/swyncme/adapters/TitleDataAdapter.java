/*
 * Lists selectable contact-detail titles with their gray icons and reports the tapped TitleData to
 * the listener given at construction. set replaces the list and redraws. The holder resolves its
 * adapter position only when clicked, so it reports the item now at that position.
 */
package me.valvotra.swyncme.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.utils.CropCirleTransformation;

public class TitleDataAdapter extends RecyclerView.Adapter<TitleDataAdapter.ContactInfoViewHolder> {

    private final List<TitleData> titleData = new ArrayList<>();
    private OnTitleDataClickedListener listener;

    public interface OnTitleDataClickedListener {
        void onTitleDataClicked(TitleData contactTitleData);
    }

    public TitleDataAdapter(OnTitleDataClickedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ContactInfoViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_title_data, parent, false);
        return new ContactInfoViewHolder(view);
    }

    /**
     * A null argument clears the list, giving an empty view rather than an error.
     */
    public final void set(final List<TitleData> newTitleData) {
        titleData.clear();
        if (newTitleData != null) {
            titleData.addAll(newTitleData);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return titleData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ContactInfoViewHolder viewHolder, int position) {
        TitleData item = getItemAt(position);

        if ( item != null ) {
            viewHolder.title.setText( item.getTitle() );
            // When there is no gray image, any pending Picasso load into this recycled view is
            // cancelled and the image is cleared. This keeps the previous row's icon from staying
            // or arriving late.
            if ( item.imageGray() != null ) {
                Picasso.get().load( item.imageGray() ).transform( new CropCirleTransformation() ).into( viewHolder.image );
            } else {
                Picasso.get().cancelRequest( viewHolder.image );
                viewHolder.image.setImageDrawable( null );
            }
        }
    }

    private TitleData getItemAt(int position) {
        return titleData.get(position);
    }

    class ContactInfoViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.icon)
        ImageView image;
        @BindView(R.id.title)
        TextView title;

        public ContactInfoViewHolder(final View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.list_item_title)
        protected void onItemClicked() {
            // Ignores taps on a holder that has no current adapter position, such as during
            // removal.
            if ( getAdapterPosition() == RecyclerView.NO_POSITION ) {
                return;
            }
            // The listener is called without a null check, so the constructor must receive a
            // non-null one.
            listener.onTitleDataClicked( getItemAt( this.getAdapterPosition() ) );
        }
    }
}
