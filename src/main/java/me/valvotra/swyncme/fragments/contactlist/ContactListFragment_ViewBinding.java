/*
 * Binds the views of a ContactListFragment layout to the fragment's fields and sends clicks on
 * four of them to fragment methods, then undoes all of it in unbind. The constructor looks up each
 * view by resource id in the source view and casts it where a type is needed. It also keeps the
 * four clickable views in its own fields so that unbind can detach their listeners later. unbind
 * works once only: it clears target first, so a second call throws IllegalStateException.
 */
package me.valvotra.swyncme.fragments.contactlist;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionMenu;

import me.valvotra.swyncme.R;

public final class ContactListFragment_ViewBinding implements Unbinder {
  private ContactListFragment target;

  /**
   * These four clickable views are kept only so unbind can clear their listeners. The fragment
   * also holds the two footer buttons, but no fragment field holds the two fab views.
   */
  private View view7f0801f3;

  private View view7f0801f1;

  private View view7f080117;

  private View view7f080116;

  public ContactListFragment_ViewBinding(final ContactListFragment target, View source) {
    this.target = target;

    View view;
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.fabMenu = Utils.findRequiredViewAsType(source, R.id.fab_menu, "field 'fabMenu'", FloatingActionMenu.class);
    target.selectionFooter = Utils.findRequiredView(source, R.id.selection_footer, "field 'selectionFooter'");
    // One lookup serves both the field and the click handler. The description string names both,
    // and the error reports it if the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.selection_footer_yes_btn, "field 'btnSelectionFooterYes' and method 'onClickedFooterYes'");
    target.btnSelectionFooterYes = Utils.castView(view, R.id.selection_footer_yes_btn, "field 'btnSelectionFooterYes'", Button.class);
    view7f0801f3 = view;
    // DebouncingOnClickListener ignores clicks that come in quick succession, so a double tap
    // doesn't run onClickedFooterYes twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedFooterYes();
      }
    });
    view = Utils.findRequiredView(source, R.id.selection_footer_no_btn, "field 'btnSelectionFooterNo' and method 'onClickedFooterNo'");
    target.btnSelectionFooterNo = Utils.castView(view, R.id.selection_footer_no_btn, "field 'btnSelectionFooterNo'", Button.class);
    view7f0801f1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedFooterNo();
      }
    });
    // The fab items are bound only for their clicks and are not assigned to any fragment field.
    view = Utils.findRequiredView(source, R.id.fab_search_and_invite, "method 'showContactFindAndInviteDialog'");
    view7f080117 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showContactFindAndInviteDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_qr_code, "method 'scanQrCode'");
    view7f080116 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanQrCode();
      }
    });
  }

  @Override
  public void unbind() {
    ContactListFragment target = this.target;
    // Nulling target before anything else makes a repeated unbind fail at once instead of clearing
    // fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.recyclerView = null;
    target.progressBar = null;
    target.toolbar = null;
    target.fabMenu = null;
    target.selectionFooter = null;
    target.btnSelectionFooterYes = null;
    target.btnSelectionFooterNo = null;

    // The listeners are detached because the anonymous listeners capture target, and the views
    // would otherwise keep referring to the fragment.
    view7f0801f3.setOnClickListener(null);
    view7f0801f3 = null;
    view7f0801f1.setOnClickListener(null);
    view7f0801f1 = null;
    view7f080117.setOnClickListener(null);
    view7f080117 = null;
    view7f080116.setOnClickListener(null);
    view7f080116 = null;
  }
}
