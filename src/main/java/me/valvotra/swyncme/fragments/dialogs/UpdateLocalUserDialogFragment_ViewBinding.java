/*
 * Connects UpdateLocalUserDialogFragment to its inflated layout. The constructor looks up the
 * title text view and both buttons, assigns the title to the fragment, and wires each button's
 * debounced click to the matching fragment method. unbind reverses this by clearing the fragment's
 * field and both click listeners, and it can run only once.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public final class UpdateLocalUserDialogFragment_ViewBinding implements Unbinder {
  private UpdateLocalUserDialogFragment target;

  /**
   * Kept so unbind can remove the update button's listener.
   */
  private View view7f080085;

  private View view7f080073;

  public UpdateLocalUserDialogFragment_ViewBinding(final UpdateLocalUserDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_update, "method 'onUpdateButtonClicked'");
    view7f080085 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_dismiss, "method 'onDismissButtonClicked'");
    view7f080073 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDismissButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    UpdateLocalUserDialogFragment target = this.target;
    // target is nulled by the first unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;

    view7f080085.setOnClickListener(null);
    view7f080085 = null;
    view7f080073.setOnClickListener(null);
    view7f080073 = null;
  }
}
