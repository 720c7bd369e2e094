/*
 * Links the profile-detail deletion dialog to its layout. It fills the info text field and sends
 * clicks on the cancel and delete views to their handlers. It keeps those two views so unbind can
 * remove the listeners and clear the field. Neither clickable view is stored on the fragment.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class DeleteProfileDetailDialogFragment_ViewBinding implements Unbinder {
  private DeleteProfileDetailDialogFragment target;

  private View view2131230858;

  private View view2131230947;

  public DeleteProfileDetailDialogFragment_ViewBinding(final DeleteProfileDetailDialogFragment target, View source) {
    this.target = target;

    View view;
    target.infoText = Utils.findRequiredViewAsType(source, R.id.info_text, "field 'infoText'", TextView.class);
    // Cancel and delete are looked up only to attach listeners, and a missing id throws with the
    // method name in the message.
    view = Utils.findRequiredView(source, R.id.cancel_action, "method 'onCancelClicked'");
    view2131230858 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "method 'onDeleteClicked'");
    view2131230947 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DeleteProfileDetailDialogFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.infoText = null;

    view2131230858.setOnClickListener(null);
    view2131230858 = null;
    view2131230947.setOnClickListener(null);
    view2131230947 = null;
  }
}
