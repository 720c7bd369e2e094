/*
 * Connects EndPermissionDialogFragment's annotated fields and click methods to views in its
 * inflated layout, and undoes that in unbind. The constructor looks up each required view by id
 * and casts it to the field's type. It then attaches debouncing click listeners that forward to
 * endPermissionClicked, onShowInfoActionClicked and dismissDialog. The three clickable views are
 * kept so unbind can detach their listeners.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class EndPermissionDialogFragment_ViewBinding implements Unbinder {
  private EndPermissionDialogFragment target;

  /**
   * The three clickable views, kept only so unbind can clear their listeners.
   */
  private View view2131231145;

  private View view2131231228;

  private View view2131230858;

  public EndPermissionDialogFragment_ViewBinding(EndPermissionDialogFragment target, View source) {
    this.target = target;

    View view;
    // If the id is missing from the layout, the lookup throws with a message naming the field, so
    // a layout change shows up at bind time.
    target.dialogText = Utils.findRequiredViewAsType(source, R.id.dialog_text, "field 'dialogText'", TextView.class);
    target.progress = Utils.findRequiredView(source, R.id.progressBar, "field 'progress'");
    view = Utils.findRequiredView(source, R.id.permission_set, "field 'commit' and method 'endPermissionClicked'");
    target.commit = Utils.castView(view, R.id.permission_set, "field 'commit'", Button.class);
    view2131231145 = view;
    // ButterKnife's debouncing listener ignores rapid repeat clicks, so a quick double tap does
    // not call endPermissionClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.endPermissionClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.show_info_action, "field 'showInfo' and method 'onShowInfoActionClicked'");
    target.showInfo = Utils.castView(view, R.id.show_info_action, "field 'showInfo'", Button.class);
    view2131231228 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowInfoActionClicked();
      }
    });
    target.companyPicture = Utils.findRequiredViewAsType(source, R.id.company_picture, "field 'companyPicture'", AppCompatImageView.class);
    target.placeholder = Utils.findRequiredViewAsType(source, R.id.placeholder, "field 'placeholder'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.cancel_action, "method 'dismissDialog'");
    view2131230858 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismissDialog();
      }
    });
  }

  @Override
  public void unbind() {
    EndPermissionDialogFragment target = this.target;
    // A second call throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fragment's view fields so it stops referring to views after unbind.
    target.dialogText = null;
    target.progress = null;
    target.commit = null;
    target.showInfo = null;
    target.companyPicture = null;
    target.placeholder = null;

    view2131231145.setOnClickListener(null);
    view2131231145 = null;
    view2131231228.setOnClickListener(null);
    view2131231228 = null;
    view2131230858.setOnClickListener(null);
    view2131230858 = null;
  }
}
