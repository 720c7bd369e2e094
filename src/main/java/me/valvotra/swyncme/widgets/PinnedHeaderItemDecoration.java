package me.valvotra.swyncme.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws the header of the section at the top of the list over the list's top edge, so the section
 * title stays visible while its rows scroll underneath. When the next header reaches the pinned one
 * it pushes it up and out. The adapter says which of its view types are headers by implementing
 * {@link PinnedHeaderAdapter}; other adapters get no pinned header.
 *
 * The header is a copy made with the adapter's own view holder for that type, bound to the header's
 * position and only drawn, so it takes no touches: taps reach the row below.
 */
public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The adapter the cached holders were made by; another adapter means new holders.
     */
    private RecyclerView.Adapter cachedAdapter;

    /**
     * One drawing-only holder per header view type.
     */
    private final SparseArray<RecyclerView.ViewHolder> headerHolders = new SparseArray<>();

    private final Paint backgroundPaint = new Paint();

    public PinnedHeaderItemDecoration() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        RecyclerView.Adapter adapter = parent.getAdapter();
        if (!(adapter instanceof PinnedHeaderAdapter) || parent.getChildCount() == 0) {
            return;
        }
        PinnedHeaderAdapter pinnedAdapter = (PinnedHeaderAdapter) adapter;

        if (adapter != cachedAdapter) {
            headerHolders.clear();
            cachedAdapter = adapter;
        }

        View firstChild = parent.getChildAt(0);
        int firstPosition = parent.getChildAdapterPosition(firstChild);
        if (firstPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // The section of the top row is the last header at or above it.
        int headerPosition = RecyclerView.NO_POSITION;
        for (int position = Math.min(firstPosition, adapter.getItemCount() - 1); position >= 0; position--) {
            if (pinnedAdapter.isPinnedViewType(adapter.getItemViewType(position))) {
                headerPosition = position;
                break;
            }
        }
        if (headerPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // While the header row itself sits fully at the top there is nothing to pin.
        if (headerPosition == firstPosition && firstChild.getTop() >= parent.getPaddingTop()) {
            return;
        }

        int viewType = adapter.getItemViewType(headerPosition);
        RecyclerView.ViewHolder holder = headerHolders.get(viewType);
        if (holder == null) {
            holder = adapter.createViewHolder(parent, viewType);
            headerHolders.put(viewType, holder);
        }
        adapter.onBindViewHolder(holder, headerPosition);

        View header = holder.itemView;
        measureAndLayout(parent, header);

        // A following header that reaches into the pinned one pushes it up by the overlap.
        int offset = 0;
        int pinnedTop = parent.getPaddingTop();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position <= headerPosition) {
                continue;
            }
            if (child.getTop() >= pinnedTop + header.getHeight()) {
                break;
            }
            if (pinnedAdapter.isPinnedViewType(adapter.getItemViewType(position))) {
                offset = child.getTop() - (pinnedTop + header.getHeight());
                break;
            }
        }

        int save = canvas.save();
        canvas.translate(parent.getPaddingLeft(), pinnedTop + offset);
        // A header without a background of its own would let the rows shine through; it gets the
        // list's colour, or white.
        if (header.getBackground() == null) {
            int color = Color.WHITE;
            if (parent.getBackground() instanceof ColorDrawable) {
                color = ((ColorDrawable) parent.getBackground()).getColor();
            }
            backgroundPaint.setColor(color);
            canvas.drawRect(0, 0, header.getWidth(), header.getHeight(), backgroundPaint);
        }
        header.draw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * Gives the header the list's inner width and its own height: its layout height when that is
     * exact, else what it needs.
     */
    private void measureAndLayout(RecyclerView parent, View header) {
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);

        ViewGroup.LayoutParams params = header.getLayoutParams();
        int heightSpec;
        if (params != null && params.height > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }

        header.measure(widthSpec, heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    /**
     * Implemented by adapters whose section headers should stay pinned.
     */
    public interface PinnedHeaderAdapter {
        /**
         * @param viewType a view type of the adapter
         * @return whether rows of this type are section headers
         */
        boolean isPinnedViewType(int viewType);
    }
}
