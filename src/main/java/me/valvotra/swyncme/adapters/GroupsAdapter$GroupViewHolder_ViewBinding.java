/*
 * ButterKnife binding for a group row. The constructor stores the title, image and size views in
 * the holder. It attaches a debouncing click listener to the container that calls the holder's
 * onGroupClick, and keeps that container so unbind can detach the listener.
 */
package me.valvotra.swyncme.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public final class GroupsAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  private GroupsAdapter.GroupViewHolder target;

  private View containerView;

  public GroupsAdapter$GroupViewHolder_ViewBinding(final GroupsAdapter.GroupViewHolder target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.adapter_group_title, "field 'title'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.adapter_group_image, "field 'image'", ImageView.class);
    target.size = Utils.findRequiredViewAsType(source, R.id.adapter_group_size, "field 'size'", TextView.class);
    // The container is held only for the click binding, so it is kept here rather than in a holder
    // field.
    view = Utils.findRequiredView(source, R.id.adapter_group_container, "method 'onGroupClick'");
    containerView = view;
    // DebouncingOnClickListener ignores taps that arrive in quick succession, so a double tap
    // opens the group details once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onGroupClick();
      }
    });
  }

  @Override
  public void unbind() {
    GroupsAdapter.GroupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.image = null;
    target.size = null;

    // Detaching the listener stops a later tap from calling into a holder whose fields are now
    // null.
    containerView.setOnClickListener(null);
    containerView = null;
  }
}
