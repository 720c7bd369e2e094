/*
 * Wires a ProfileInfoAdapter.ContactInfoViewHolder to its item view by finding the icon, title and
 * value views and storing them in the holder's fields. It then attaches a click and a long-click
 * listener to the list item view, which call the holder's onListItemClicked and onItemLongClicked.
 * unbind reverses this exactly once by clearing the fields and both listeners.
 */
package me.valvotra.swyncme.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class ProfileInfoAdapter$ContactInfoViewHolder_ViewBinding implements Unbinder {
  private ProfileInfoAdapter.ContactInfoViewHolder target;

  /**
   * Held so that unbind can detach both listeners from the same view they were set on.
   */
  private View view2131231095;

  @UiThread
  public ProfileInfoAdapter$ContactInfoViewHolder_ViewBinding(
      final ProfileInfoAdapter.ContactInfoViewHolder target, View source) {
    this.target = target;

    View view;
    target.image = Utils.findRequiredViewAsType(source, R.id.icon, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.list_item_profile_info, "method 'onListItemClicked' and method 'onItemLongClicked'");
    view2131231095 = view;
    // The debouncing listener ignores clicks that arrive before it re-enables itself on the main
    // thread, so a burst of taps opens one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onListItemClicked();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // The holder returns true on every path, so the long press is consumed and no ordinary
        // click follows it.
        return target.onItemLongClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileInfoAdapter.ContactInfoViewHolder target = this.target;
    // A null target means unbind has already run, and a second call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.value = null;

    view2131231095.setOnClickListener(null);
    view2131231095.setOnLongClickListener(null);
    view2131231095 = null;
  }
}
