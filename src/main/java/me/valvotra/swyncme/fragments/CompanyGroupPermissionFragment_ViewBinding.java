/*
 * Connects CompanyGroupPermissionFragment to its inflated layout for ButterKnife: the constructor
 * looks up each bound view by id, stores it in the fragment's field, and hooks the confirm and
 * cancel buttons to onConfirmClicked and onCancelClicked. unbind reverses both steps and may run
 * only once per binding.
 */
package me.valvotra.swyncme.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class CompanyGroupPermissionFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which sets it to null to mark the binding as cleared.
   */
  private CompanyGroupPermissionFragment target;

  /**
   * Kept here since the fragment has no fields for the buttons, yet unbind must still remove their
   * listeners.
   */
  private View btnConfirmView;
  private View btnCancelView;

  @UiThread
  public CompanyGroupPermissionFragment_ViewBinding(final CompanyGroupPermissionFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type; the quoted text names the field in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.infoText = Utils.findRequiredViewAsType(source, R.id.info_text, "field 'infoText'", TextView.class);
    target.companyAvatar = Utils.findRequiredViewAsType(source, R.id.company_data_avatar, "field 'companyAvatar'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.companyTitle = Utils.findRequiredViewAsType(source, R.id.company_title, "field 'companyTitle'", TextView.class);
    target.placeholder = Utils.findRequiredViewAsType(source, R.id.placeholder, "field 'placeholder'", ImageView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbarHeadTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_headtitle, "field 'toolbarHeadTitle'", TextView.class);
    target.toolbarSubTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_subtitle, "field 'toolbarSubTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onConfirmClicked'");
    btnConfirmView = view;
    // The debouncing listener drops clicks that arrive before the previous one has been processed
    // on the main thread, so one tap triggers one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onConfirmClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClicked'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CompanyGroupPermissionFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.infoText = null;
    target.companyAvatar = null;
    target.toolbar = null;
    target.appBarLayout = null;
    target.collapsingToolbarLayout = null;
    target.companyTitle = null;
    target.placeholder = null;
    target.toolbarTitle = null;
    target.toolbarHeadTitle = null;
    target.toolbarSubTitle = null;

    // Removing the listeners drops the anonymous classes that hold the fragment, so the views no
    // longer reach it.
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
