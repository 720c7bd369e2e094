/*
 * Binds the member-deletion dialog. The member name text goes into tvMemberName, and clicks on the
 * delete and discard buttons go to the confirm and cancel handlers through debouncing listeners
 * that drop quick repeat taps. unbind reverses this: it clears the field and detaches both
 * listeners, so the views no longer call into the fragment.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class DeleteUserDialogFragment_ViewBinding implements Unbinder {
  private DeleteUserDialogFragment target;

  private View view2131230845;

  private View view2131230846;

  public DeleteUserDialogFragment_ViewBinding(final DeleteUserDialogFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view is not a TextView.
    target.tvMemberName = Utils.findRequiredViewAsType(source, R.id.textview_membername, "field 'tvMemberName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_member_delete, "method 'onCreateGroupConfirmClicked'");
    view2131230845 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateGroupConfirmClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_member_discard, "method 'onCreateGroupCancelClicked'");
    view2131230846 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateGroupCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DeleteUserDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail instead of touching the released
    // views.
    this.target = null;

    target.tvMemberName = null;

    view2131230845.setOnClickListener(null);
    view2131230845 = null;
    view2131230846.setOnClickListener(null);
    view2131230846 = null;
  }
}
