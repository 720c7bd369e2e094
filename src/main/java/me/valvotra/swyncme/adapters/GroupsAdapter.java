/*
 * Lists groups in a RecyclerView, sorted by GroupsComparator. Each row shows the group's title,
 * member count and icon, loaded with Picasso. A tap resolves the row's current position and passes
 * that GroupData to the host listener. set is the only way to change the list, and it ignores null
 * or empty input.
 */
package me.valvotra.swyncme.adapters;

import android.content.Context;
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
import java.util.Collections;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.helpers.GroupsComparator;
import me.valvotra.swyncme.network.models.GroupData;

public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.GroupViewHolder> {
    private static final String TAG = "GroupsAdapter";

    /**
     * Synchronized list, and set is synchronized too. Reads in getItemAt still check bounds, so a
     * stale position yields null rather than an exception.
     */
    private final List<GroupData> internal = Collections.synchronizedList(new ArrayList<GroupData>());
    private Context context;
    private GroupInteractionListener groupInteractionListener;

    public interface GroupInteractionListener {
        void onShowGroupDetailedClicked(GroupData data);
    }

    public GroupsAdapter(Context context, GroupInteractionListener listener) {
        this.context = context;
        groupInteractionListener = listener;
    }

    public final synchronized void set(List<GroupData> data) {
        // A null or empty list returns early without clearing, so the previous groups stay on
        // screen.
        if (data == null || data.isEmpty()) {
            Log.v(TAG, "[set] data null.");
            return;
        }

        Log.v(TAG, "[set] " + data.size() + ", " + data);
        // Collections.sort sorts the caller's list in place before it is copied, so the caller
        // sees the new order too.
        Collections.sort(data, new GroupsComparator());
        internal.clear();
        internal.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup vg, int i) {
        View v = LayoutInflater.from(vg.getContext())
                .inflate(R.layout.adapter_group, vg, false);
        return new GroupViewHolder(v);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        GroupData groupData = getItemAt(position);
        if (groupData == null) {
            // Placeholder shown when the position is out of range. The other views keep whatever a
            // recycled holder last held.
            holder.title.setText("You messed up somewhere");
            return;
        }

        holder.title.setText(groupData.getTitle());
        holder.size.setText(String
                .format(context.getString(R.string.group_adapter_members),
                        groupData.getMemberDataList().size()));
        // Cancels any earlier Picasso load for this recycled view, so an old icon cannot land
        // after the new one is requested.
        Picasso.get().cancelRequest(holder.image);
        Picasso.get().load(groupData.getIconurl())
                .fit().centerCrop()
                .into(holder.image);

        Log.d(TAG, "[onBindViewHolder] " + groupData.getTitle() + ", icon " + groupData.getIconurl());
    }

    @Override
    public int getItemCount() {
        return internal.size();
    }

    /**
     * Returns null for positions outside the list. For example, NO_POSITION (-1) from a removed
     * row gives null.
     */
    private GroupData getItemAt(int position) {
        if (position < 0 || position >= internal.size()) {
            Log.w(TAG, "Just prevented a NumberOutOfBoundsException, returning null");
            return null;
        } else {
            return internal.get(position);
        }
    }

    final class GroupViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.adapter_group_title)
        TextView title;

        @BindView(R.id.adapter_group_image)
        ImageView image;

        @BindView(R.id.adapter_group_size)
        TextView size;

        GroupViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.adapter_group_container)
        void onGroupClick() {
            // A row tapped while being removed resolves to null here, and the tap is dropped.
            GroupData data = getItemAt(getAdapterPosition());
            if (data != null) {
                groupInteractionListener.onShowGroupDetailedClicked(data);
            }
        }
    }
}
