/*
 * Connects a chooser row's radio button to its view holder: the constructor looks up the required
 * view by id, stores it in the holder's chooser field and sends clicks to the holder's click
 * method through a debouncing listener. unbind() undoes that wiring exactly once, clearing the
 * field and the listener.
 */
package me.valvotra.swyncme.fragments.contactdetail.ui;

import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class NumberEmailChooserAdapter$NumberEmailChooserViewHolder_ViewBinding implements Unbinder {
  private NumberEmailChooserAdapter.NumberEmailChooserViewHolder target;

  /**
   * Kept so unbind can detach the click listener after the holder's field has been cleared.
   */
  private View view2131230981;

  public NumberEmailChooserAdapter$NumberEmailChooserViewHolder_ViewBinding(final NumberEmailChooserAdapter.NumberEmailChooserViewHolder target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.email_number_chooser, "field 'chooser' and method 'onClickedEmailNumberChooser'");
    target.chooser = Utils.castView(view, R.id.email_number_chooser, "field 'chooser'", RadioButton.class);
    view2131230981 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedEmailNumberChooser();
      }
    });
  }

  @Override
  public void unbind() {
    NumberEmailChooserAdapter.NumberEmailChooserViewHolder target = this.target;
    // A second unbind finds target already null, so repeated teardown fails with an exception
    // instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chooser = null;

    view2131230981.setOnClickListener(null);
    view2131230981 = null;
  }
}
