/*
 * Connects AddDetailDialogFragment's annotated fields and click handlers to views of the inflated
 * layout, and undoes this on unbind. The constructor lets the superclass binding run first, then
 * looks up five required views and two click targets, each with a debouncing listener. unbind
 * clears the fields and listeners, then calls the superclass.
 */
package me.valvotra.swyncme.fragments.dialogs.adddetail;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.fragments.dialogs.UserProfileDetailDialogFragment_ViewBinding;

public final class AddDetailDialogFragment_ViewBinding extends UserProfileDetailDialogFragment_ViewBinding {
  /**
   * Set in the constructor and nulled by unbind, which uses it to detect a second call.
   */
  private AddDetailDialogFragment target;

  /**
   * Kept so unbind can remove the click listener.
   */
  private View buttonAddView;

  private View detailInputTypeContainerView;

  public AddDetailDialogFragment_ViewBinding(final AddDetailDialogFragment target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.inputContainer = Utils.findRequiredViewAsType(source, R.id.inputContainer, "field 'inputContainer'", LinearLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.icon, "field 'image'", AppCompatImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.buttonAdd, "method 'onAddDetailClicked'");
    buttonAddView = view;
    // The debouncing listener drops rapid repeat taps, so one burst of clicks starts one add.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAddDetailClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.detail_input_type_container, "method 'onClickTitleItemTypeContainer'");
    detailInputTypeContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickTitleItemTypeContainer();
      }
    });
  }

  @Override
  public void unbind() {
    AddDetailDialogFragment target = this.target;
    // A second unbind throws instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.inputContainer = null;
    target.title = null;
    target.toolbarTitle = null;
    target.image = null;

    buttonAddView.setOnClickListener(null);
    buttonAddView = null;
    detailInputTypeContainerView.setOnClickListener(null);
    detailInputTypeContainerView = null;

    // The superclass bindings are released last, after this class's own fields and listeners.
    super.unbind();
  }
}
