/*
 * Attaches a TitleDataAdapter.ContactInfoViewHolder to its item view. The icon and title views are
 * stored in the holder, and a debouncing click listener on the list_item_title view calls the
 * holder's onItemClicked. unbind runs once, nulling the fields and removing the listener; a repeat
 * call throws IllegalStateException.
 */
package me.valvotra.swyncme.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class TitleDataAdapter$ContactInfoViewHolder_ViewBinding implements Unbinder {
  private TitleDataAdapter.ContactInfoViewHolder target;

  /**
   * Held so that unbind can remove the click listener from the same view it was set on.
   */
  private View view2131231096;

  @UiThread
  public TitleDataAdapter$ContactInfoViewHolder_ViewBinding(
      final TitleDataAdapter.ContactInfoViewHolder target, View source) {
    this.target = target;

    View view;
    target.image = Utils.findRequiredViewAsType(source, R.id.icon, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.list_item_title, "method 'onItemClicked'");
    view2131231096 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TitleDataAdapter.ContactInfoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;

    view2131231096.setOnClickListener(null);
    view2131231096 = null;
  }
}
