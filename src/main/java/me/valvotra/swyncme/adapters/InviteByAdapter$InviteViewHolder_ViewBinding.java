/*
 * Wires an InviteViewHolder to its item view. The constructor looks up the required text and image
 * views, stores them in the holder's fields and attaches a debounced click listener that calls
 * onInviteClicked. unbind undoes all of this and may run only once per binding.
 */
package me.valvotra.swyncme.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class InviteByAdapter$InviteViewHolder_ViewBinding implements Unbinder {
  private InviteByAdapter.InviteViewHolder target;

  /**
   * Kept so that unbind can remove the click listener from the same view it was set on.
   */
  private View view7f080176;

  public InviteByAdapter$InviteViewHolder_ViewBinding(final InviteByAdapter.InviteViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.data = Utils.findRequiredViewAsType(source, R.id.data, "field 'data'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageviewInviteIcon, "field 'imageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.list_item_phone_number, "method 'onInviteClicked'");
    view7f080176 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInviteClicked();
      }
    });
  }

  @Override
  public void unbind() {
    InviteByAdapter.InviteViewHolder target = this.target;
    // A second unbind call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.data = null;
    target.imageView = null;

    view7f080176.setOnClickListener(null);
    view7f080176 = null;
  }
}
