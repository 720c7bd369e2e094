/*
 * Sets the fragment's RecyclerView field from its layout at construction and clears it in unbind,
 * which each instance allows only once.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

/**
 * Binds recyclerView. It throws if the layout lacks that id or the view is not a RecyclerView.
 */
public class ShowSharedDataDialogFragment_ViewBinding implements Unbinder {
  private ShowSharedDataDialogFragment target;

  public ShowSharedDataDialogFragment_ViewBinding(ShowSharedDataDialogFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView_company_shared_data, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ShowSharedDataDialogFragment target = this.target;
    // After one unbind the target is null, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the field means the fragment no longer references the bound view.
    target.recyclerView = null;
  }
}
