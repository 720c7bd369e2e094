/*
 * Attaches the modify-detail dialog's views and click handlers to a ModifyDetailDialogFragment,
 * and releases them later. The constructor lets the parent binding run first. It then looks up six
 * views into the fragment's fields and attaches click listeners to five controls, keeping each
 * clicked view in a field. unbind reverses these steps, clearing fields and listeners before
 * handing off to the parent's unbind, and it can succeed only once per binding.
 */
package me.valvotra.swyncme.fragments.dialogs.modifydetail;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.fragments.dialogs.UserProfileDetailDialogFragment_ViewBinding;

public final class ModifyDetailDialogFragment_ViewBinding extends UserProfileDetailDialogFragment_ViewBinding {
  /**
   * Set in the constructor and nulled in unbind, so a null value also marks this binding as
   * already released.
   */
  private ModifyDetailDialogFragment target;

  /**
   * Each of these fields keeps the view whose click listener was set, so unbind can remove that
   * listener without another lookup.
   */
  private View view7f080034;

  private View view7f080088;

  private View view7f0800e5;

  private View view7f080069;

  private View view7f080089;

  public ModifyDetailDialogFragment_ViewBinding(final ModifyDetailDialogFragment target,
      View source) {
    // The parent binds first, so the inherited input fields are in place before this class's
    // fields and handlers.
    super(target, source);

    this.target = target;

    View view;
    // Each lookup needs the id in source and a view of the given type; the quoted string names the
    // field in the failure message.
    target.image = Utils.findRequiredViewAsType(source, R.id.icon, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", AppCompatTextView.class);
    target.deleteContainer = Utils.findRequiredViewAsType(source, R.id.deleteContainer, "field 'deleteContainer'", LinearLayout.class);
    target.editContainer = Utils.findRequiredViewAsType(source, R.id.editContainer, "field 'editContainer'", LinearLayout.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.address_google_search, "method 'onClickedGoogleAddressSearch'");
    view7f080034 = view;
    // The debouncing listener drops a rapid repeat click, so a double tap does not start the
    // action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedGoogleAddressSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.deleteText, "method 'onDeleteClicked'");
    view7f0800e5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClicked();
      }
    });
    // The save handler checks connectivity and validates the input before it calls the presenter's
    // saveChanges.
    view = Utils.findRequiredView(source, R.id.buttonSave, "method 'onSaveChangesClicked'");
    view7f080069 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveChangesClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelText, "method 'onCancelClicked'");
    view7f080089 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelDeleteText, "method 'onCancelDeleteClicked'");
    // The cancel-delete view goes into view7f080088, while cancel goes into view7f080089; unbind
    // clears each field by that same pairing.
    view7f080088 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelDeleteClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ModifyDetailDialogFragment target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.value = null;
    target.deleteContainer = null;
    target.editContainer = null;
    target.toolbarTitle = null;

    // Clearing the listeners stops the detached views from keeping the fragment reachable through
    // them.
    view7f080034.setOnClickListener(null);
    view7f080034 = null;
    view7f0800e5.setOnClickListener(null);
    view7f0800e5 = null;
    view7f080069.setOnClickListener(null);
    view7f080069 = null;
    view7f080089.setOnClickListener(null);
    view7f080089 = null;
    view7f080088.setOnClickListener(null);
    view7f080088 = null;

    // The parent unbinds last, after this class has cleared its own fields.
    super.unbind();
  }
}
