/*
 * Binds the fields of CompanyPermissionFragment to views of its inflated layout for ButterKnife
 * and wires two buttons: confirm calls onConfirmClicked with the clicked view, and deny calls
 * permissionDeniedClicked. Both buttons are stored in the fragment's own fields and in this
 * binding, and unbind clears the fragment's fields, removes both listeners and can run only once.
 */
package me.valvotra.swyncme.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class CompanyPermissionFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind as the marker that the binding is no longer active.
   */
  private CompanyPermissionFragment target;

  /**
   * Kept separately so unbind can still reach the buttons after it has nulled confirmButton and
   * denyButton in the fragment.
   */
  private View btnConfirmView;
  private View btnDenyView;

  @UiThread
  public CompanyPermissionFragment_ViewBinding(final CompanyPermissionFragment target,
      View source) {
    this.target = target;

    View view;
    // Two lists are bound, one for company contacts and one for company fields, each from its own
    // id.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView_company_contacts, "field 'recyclerView'", RecyclerView.class);
    target.recyclerViewCustomFields = Utils.findRequiredViewAsType(source, R.id.recyclerView_company_fields, "field 'recyclerViewCustomFields'", RecyclerView.class);
    // Each lookup throws at bind time if the layout lacks the id or holds a view of another type,
    // so a layout change surfaces here rather than later.
    target.progress1 = Utils.findRequiredViewAsType(source, R.id.progress1, "field 'progress1'", LinearLayout.class);
    target.progress2 = Utils.findRequiredViewAsType(source, R.id.progress2, "field 'progress2'", LinearLayout.class);
    target.companyDesc = Utils.findRequiredViewAsType(source, R.id.company_data_desc, "field 'companyDesc'", TextView.class);
    target.companyGreeting = Utils.findRequiredViewAsType(source, R.id.company_data_greeting, "field 'companyGreeting'", TextView.class);
    target.companyAvatar = Utils.findRequiredViewAsType(source, R.id.company_data_avatar, "field 'companyAvatar'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.companyTitle = Utils.findRequiredViewAsType(source, R.id.company_title, "field 'companyTitle'", TextView.class);
    target.agbCheckBox = Utils.findRequiredViewAsType(source, R.id.agb_checkbox, "field 'agbCheckBox'", CheckBox.class);
    target.mandatoryInputEmpty = Utils.findRequiredViewAsType(source, R.id.company_mandatory_empty, "field 'mandatoryInputEmpty'", TextView.class);
    target.dataSharedEmpty = Utils.findRequiredViewAsType(source, R.id.company_data_shared_empty, "field 'dataSharedEmpty'", TextView.class);
    target.permissionSet = Utils.findRequiredViewAsType(source, R.id.permission_set, "field 'permissionSet'", RelativeLayout.class);
    target.permissionNotSet = Utils.findRequiredViewAsType(source, R.id.permission_not_set, "field 'permissionNotSet'", RelativeLayout.class);
    // The confirm button is found once as a plain View for the listener, then cast to Button for
    // the fragment field; castView throws if it is not a Button.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'confirmButton' and method 'onConfirmClicked'");
    target.confirmButton = Utils.castView(view, R.id.btn_confirm, "field 'confirmButton'", Button.class);
    btnConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // This handler takes the clicked view as its argument, which the deny handler does not.
        target.onConfirmClicked(clicked);
      }
    });
    target.placeholder = Utils.findRequiredViewAsType(source, R.id.placeholder, "field 'placeholder'", ImageView.class);
    target.agbs = Utils.findRequiredViewAsType(source, R.id.agb_link, "field 'agbs'", TextView.class);
    // Same pattern as confirm: one lookup, a checked cast into denyButton, and a debounced
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_deny, "field 'denyButton' and method 'permissionDeniedClicked'");
    target.denyButton = Utils.castView(view, R.id.btn_deny, "field 'denyButton'", Button.class);
    btnDenyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.permissionDeniedClicked();
      }
    });
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbarHeadTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_headtitle, "field 'toolbarHeadTitle'", TextView.class);
    target.toolbarSubTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_subtitle, "field 'toolbarSubTitle'", TextView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CompanyPermissionFragment target = this.target;
    // A second call throws IllegalStateException because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is reset to null so the fragment holds no views after unbind.
    target.recyclerView = null;
    target.recyclerViewCustomFields = null;
    target.progress1 = null;
    target.progress2 = null;
    target.companyDesc = null;
    target.companyGreeting = null;
    target.companyAvatar = null;
    target.toolbar = null;
    target.collapsingToolbarLayout = null;
    target.companyTitle = null;
    target.agbCheckBox = null;
    target.mandatoryInputEmpty = null;
    target.dataSharedEmpty = null;
    target.permissionSet = null;
    target.permissionNotSet = null;
    target.confirmButton = null;
    target.placeholder = null;
    target.agbs = null;
    target.denyButton = null;
    target.toolbarTitle = null;
    target.toolbarHeadTitle = null;
    target.toolbarSubTitle = null;
    target.appBarLayout = null;

    // Listeners are removed through the binding's own references, since the fragment's button
    // fields were just cleared.
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
    btnDenyView.setOnClickListener(null);
    btnDenyView = null;
  }
}
