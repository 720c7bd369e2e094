/*
 * Wires a ContactsViewHolder to its inflated row: the constructor looks up six child views by id,
 * stores five of them in the holder's fields and gives all six a click listener that calls the
 * matching holder method. Each view is also kept in a field here so that unbind() can detach those
 * listeners later. unbind() may run only once: it clears the holder's fields, removes the
 * listeners and drops the holder reference.
 */
package me.valvotra.swyncme.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class CompanyPermissionAdapter$ContactsViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; unbind() sets it to null, which is how a second unbind() call is detected.
   */
  private CompanyPermissionAdapter.ContactsViewHolder target;

  private View iconShareView;

  private View titleShareView;

  private View valueShareView;

  private View iconMoreShareView;

  private View listItemClickView;

  private View layoutContactView;

  public CompanyPermissionAdapter$ContactsViewHolder_ViewBinding(
      final CompanyPermissionAdapter.ContactsViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, quoting the description text, if the id is absent from the row
    // layout, so every id used here must exist in that layout.
    view = Utils.findRequiredView(source, R.id.icon_comp_share, "field 'iconShare' and method 'onIconClicked'");
    target.iconShare = Utils.castView(view, R.id.icon_comp_share, "field 'iconShare'", ImageView.class);
    iconShareView = view;
    // ButterKnife's DebouncingOnClickListener ignores further clicks until shortly after one has
    // been handled, so a fast double tap reaches the holder method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIconClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.title_comp_share, "field 'titleShare' and method 'onTitleClicked'");
    target.titleShare = Utils.castView(view, R.id.title_comp_share, "field 'titleShare'", TextView.class);
    titleShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.value_comp_share, "field 'valueShare' and method 'onValueClicked'");
    target.valueShare = Utils.castView(view, R.id.value_comp_share, "field 'valueShare'", TextView.class);
    valueShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onValueClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageviewIcon_comp_share, "field 'iconMoreShare' and method 'onIconShareClicked'");
    target.iconMoreShare = Utils.castView(view, R.id.imageviewIcon_comp_share, "field 'iconMoreShare'", ImageView.class);
    iconMoreShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIconShareClicked();
      }
    });
    // listItemView is declared as a plain View, so no cast is needed here.
    view = Utils.findRequiredView(source, R.id.list_item_profile_info, "field 'listItemView' and method 'onMoreDetailsClicked'");
    target.listItemView = view;
    listItemClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreDetailsClicked();
      }
    });
    // The row root only gets a click handler; the holder has no field for it, so nothing is
    // assigned to the target.
    view = Utils.findRequiredView(source, R.id.layout_contact_adapter, "method 'onLayoutClicked'");
    layoutContactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLayoutClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CompanyPermissionAdapter.ContactsViewHolder target = this.target;
    // A second call fails here because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconShare = null;
    target.titleShare = null;
    target.valueShare = null;
    target.iconMoreShare = null;
    target.listItemView = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which reference
    // the holder.
    iconShareView.setOnClickListener(null);
    iconShareView = null;
    titleShareView.setOnClickListener(null);
    titleShareView = null;
    valueShareView.setOnClickListener(null);
    valueShareView = null;
    iconMoreShareView.setOnClickListener(null);
    iconMoreShareView = null;
    listItemClickView.setOnClickListener(null);
    listItemClickView = null;
    layoutContactView.setOnClickListener(null);
    layoutContactView = null;
  }
}
