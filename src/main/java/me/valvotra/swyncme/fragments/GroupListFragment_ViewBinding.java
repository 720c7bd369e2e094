/*
 * Connects GroupListFragment to its inflated layout. The constructor looks up the list, refresh
 * layout, floating button and empty container by id and stores them in the fragment's fields. It
 * also routes debounced button clicks to onClickNewGroup. unbind reverses this once: it nulls the
 * fields and removes the click listener.
 */
package me.valvotra.swyncme.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;

import me.valvotra.swyncme.R;

public final class GroupListFragment_ViewBinding implements Unbinder {
    private GroupListFragment target;

    /**
     * Kept so that unbind can remove the click listener from the same button view.
     */
    private View view2131230993;

    public GroupListFragment_ViewBinding(final GroupListFragment target, View source) {
        this.target = target;

        View view;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        view = Utils.findRequiredView(source, R.id.fab_group_add, "field 'fabAdd' and method 'onClickNewGroup'");
        target.fabAdd = Utils.castView(view, R.id.fab_group_add, "field 'fabAdd'", FloatingActionButton.class);
        view2131230993 = view;
        // The debouncing listener drops rapid repeat taps and forwards a click to the fragment's
        // new-group handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNewGroup();
            }
        });
        target.empty = Utils.findRequiredView(source, R.id.groups_empty_container, "field 'empty'");
    }

    @Override
    public void unbind() {
        GroupListFragment target = this.target;
        // A second unbind call throws, because the target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.swipeRefreshLayout = null;
        target.fabAdd = null;
        target.empty = null;

        view2131230993.setOnClickListener(null);
        view2131230993 = null;
    }
}
