/*
 * Binds the name dialog's prefix, first-name and last-name edit fields into the fragment, and
 * routes clicks on the cancel text and save button to onCancelClicked and onSaveChangesClicked
 * with debouncing listeners. unbind nulls the three fields and detaches both listeners. It throws
 * IllegalStateException if the binding was already cleared.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class ModifyProfileNameDialogFragment_ViewBinding implements Unbinder {
  private ModifyProfileNameDialogFragment target;

  private View view2131230857;

  private View view2131230825;

  public ModifyProfileNameDialogFragment_ViewBinding(final ModifyProfileNameDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws with the quoted field description if the layout lacks the id or
    // the view is not an EditText, so the layout must keep all three views.
    target.editPrefix = Utils.findRequiredViewAsType(source, R.id.editPrefix, "field 'editPrefix'", EditText.class);
    target.editFirstName = Utils.findRequiredViewAsType(source, R.id.editFirstName, "field 'editFirstName'", EditText.class);
    target.editLastName = Utils.findRequiredViewAsType(source, R.id.editLastName, "field 'editLastName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cancelText, "method 'onCancelClicked'");
    view2131230857 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    // The save view is stored only so unbind can remove its listener; the fragment holds no field
    // for it.
    view = Utils.findRequiredView(source, R.id.buttonSave, "method 'onSaveChangesClicked'");
    view2131230825 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveChangesClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ModifyProfileNameDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editPrefix = null;
    target.editFirstName = null;
    target.editLastName = null;

    // Detaching the listeners releases the anonymous classes, which hold the fragment captured in
    // the constructor.
    view2131230857.setOnClickListener(null);
    view2131230857 = null;
    view2131230825.setOnClickListener(null);
    view2131230825 = null;
  }
}
