/*
 * Lists custom company fields in a RecyclerView, showing each field's value, or its title when the
 * value is null, next to a circular icon. Tapping a row looks up its item and passes it unchanged
 * to the OnCustomItemListener from the constructor, so the caller decides what happens. set copies
 * the given items into the adapter's own list, replacing the old ones.
 */
package me.valvotra.swyncme.adapters;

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

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.utils.CropCirleTransformation;

public class CompanyCustomAdapter extends RecyclerView.Adapter<CompanyCustomAdapter.CustomFieldViewHolder> {

    private final static String TAG = "CompanyCustomAdapter";
    /**
     * Final and owned by the adapter; set copies into it, so later changes to the caller's list do
     * not reach it.
     */
    private final List<TitleData> internal = new ArrayList<>();

    private OnCustomItemListener onCustomItemListener;

    public CompanyCustomAdapter(OnCustomItemListener onCustomItemListener)
    {
        this.onCustomItemListener = onCustomItemListener;
    }

    @Override
    public CustomFieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflator = LayoutInflater.from(parent.getContext());
        View viewItem = inflator.inflate(R.layout.adapter_custom_company, parent, false);
        return new CustomFieldViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(CustomFieldViewHolder holder, int position) {
        final TitleData field = getItemAt(position);

        // A failure while setting the text is logged and printed, and binding continues with the
        // icon.
        try {
            if(field.getValue() != null)
            {
                holder.customFieldInput.setText(field.getValue());
            }
            else
            {
                holder.customFieldInput.setText(field.getTitle());
            }
        } catch (Exception e) {
            Log.v(TAG, "[onBindViewHolder] sth went wrong");
            e.printStackTrace();
        }

        // With a non-null image URL the icon loads from imageGray; otherwise the ic_action_company
        // drawable is used. Both are cropped to a circle, and both branches set an image, so a
        // reused row does not keep its old icon.
        if(field.getImageUrl() != null) {
            Picasso.get()
                    .load(field.imageGray())
                    .transform(new CropCirleTransformation())
                    .into(holder.customIcon);
        }
        else {
            Picasso.get()
                    .load(R.drawable.ic_action_company)
                    .transform(new CropCirleTransformation())
                    .into(holder.customIcon);
        }
    }

    /**
     * Clears before adding, so a null argument makes addAll throw after the old items are already
     * gone; no notify call is made here.
     */
    public void set(List<TitleData> titleData)
    {
        this.internal.clear();
        this.internal.addAll(titleData);
    }

    private TitleData getItemAt(int position)
    {
        return this.internal.get(position);
    }

    @Override
    public int getItemCount() {
        return internal.size();
    }

    public interface OnCustomItemListener
    {
        void onCustomItemClicked(TitleData customItem);
    }

    protected class CustomFieldViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.customFieldInput)
        TextView customFieldInput;

        @BindView(R.id.icon_company)
        ImageView customIcon;

        private CustomFieldViewHolder(View viewItem)
        {
            super(viewItem);
            ButterKnife.bind(this, viewItem);
        }

        @OnClick(R.id.layout_list_item)
        void onContactItemClicked()
        {
            // Clicks on a row with no adapter position, such as one being removed, are ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            onCustomItemListener.onCustomItemClicked(getItemAt(position));
        }
    }
}
