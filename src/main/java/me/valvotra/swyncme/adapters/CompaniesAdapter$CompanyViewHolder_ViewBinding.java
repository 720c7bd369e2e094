/*
 * Connects a CompanyViewHolder to the views of one inflated row. The constructor looks up each
 * required view by id, casts it, and stores it in the holder's fields. It also routes clicks on
 * the row layout to onCompanyClicked. unbind clears those fields and the click listener. It must
 * run at most once after construction, because a second call throws.
 */
package me.valvotra.swyncme.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class CompaniesAdapter$CompanyViewHolder_ViewBinding implements Unbinder {
  private CompaniesAdapter.CompanyViewHolder target;

  /**
   * Keeps the clickable row view so that unbind can later detach its listener.
   */
  private View view2131231081;

  public CompaniesAdapter$CompanyViewHolder_ViewBinding(
      final CompaniesAdapter.CompanyViewHolder target, View source) {
    this.target = target;

    View view;
    // If the id is absent from source, the lookup fails and uses the description text in its error
    // message. A single view serves both the field and the click method.
    view = Utils.findRequiredView(source, R.id.layout_list_item, "field 'layoutListItem' and method 'onCompanyClicked'");
    target.layoutListItem = Utils.castView(view, R.id.layout_list_item, "field 'layoutListItem'", RelativeLayout.class);
    view2131231081 = view;
    // The debouncing listener drops rapid repeat taps, so a quick double tap does not call
    // onCompanyClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCompanyClicked();
      }
    });
    target.companyName = Utils.findRequiredViewAsType(source, R.id.title_company, "field 'companyName'", TextView.class);
    target.sharedIcon = Utils.findRequiredViewAsType(source, R.id.sharedIcon, "field 'sharedIcon'", ImageView.class);
    target.notSharedIcon = Utils.findRequiredViewAsType(source, R.id.notSharedIcon, "field 'notSharedIcon'", ImageView.class);
    target.companyAvatar = Utils.findRequiredViewAsType(source, R.id.icon_company, "field 'companyAvatar'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is cleared first. A second unbind then finds
    // null and throws instead of clearing twice.
    CompaniesAdapter.CompanyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutListItem = null;
    target.companyName = null;
    target.sharedIcon = null;
    target.notSharedIcon = null;
    target.companyAvatar = null;

    // Removing the listener ensures the row view no longer holds the anonymous listener, which
    // references the holder.
    view2131231081.setOnClickListener(null);
    view2131231081 = null;
  }
}
