/*
 * Wires the organization dialog's two edit fields into the fragment and connects the cancel text
 * and save button to onCancelClicked and onSaveChangesClicked through debouncing click listeners.
 * All binding happens in the constructor. unbind clears the fields and listeners, and throws if
 * called a second time.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class ModifyOrganizationDialogFragment_ViewBinding implements Unbinder {
  private ModifyOrganizationDialogFragment target;

  private View view2131230857;

  private View view2131230825;

  public ModifyOrganizationDialogFragment_ViewBinding(final ModifyOrganizationDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws with the quoted field name if the id is missing or the view is not an
    // AppCompatEditText.
    target.editCompany = Utils.findRequiredViewAsType(source, R.id.editCompany, "field 'editCompany'", AppCompatEditText.class);
    target.editPosition = Utils.findRequiredViewAsType(source, R.id.editPosition, "field 'editPosition'", AppCompatEditText.class);
    // The cancel view has no fragment field. It is kept in this binding only so unbind can remove
    // its listener.
    view = Utils.findRequiredView(source, R.id.cancelText, "method 'onCancelClicked'");
    view2131230857 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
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
    ModifyOrganizationDialogFragment target = this.target;
    // target is cleared right after this check, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editCompany = null;
    target.editPosition = null;

    view2131230857.setOnClickListener(null);
    view2131230857 = null;
    view2131230825.setOnClickListener(null);
    view2131230825 = null;
  }
}
