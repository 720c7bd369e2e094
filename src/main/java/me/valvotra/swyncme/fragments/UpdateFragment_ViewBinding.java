/*
 * Connects the views of UpdateFragment's layout to its fields and clears them again. The
 * constructor looks up each view by id in the given root view and assigns it, failing with the
 * field name in its message if a required view is missing or, for typed lookups, of the wrong
 * class. unbind works once: it nulls every field and the stored target, so a second call throws.
 */
package me.valvotra.swyncme.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public final class UpdateFragment_ViewBinding implements Unbinder {
  private UpdateFragment target;

  public UpdateFragment_ViewBinding(UpdateFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerViewUpdates, "field 'recyclerView'", RecyclerView.class);
    target.emptyNotifications = Utils.findRequiredViewAsType(source, R.id.emptyNotifications, "field 'emptyNotifications'", LinearLayout.class);
    // Looked up without a type, so any View at this id fits the progress field.
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    UpdateFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.emptyNotifications = null;
    target.progress = null;
    target.swipeRefreshLayout = null;
  }
}
