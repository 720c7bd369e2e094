/*
 * Connects CreateGroupFragment to its inflated layout. The constructor finds each bound view,
 * checks its type, assigns it straight into the fragment's fields, and attaches click listeners
 * that call onImageSelectClick and onCreateGroupClicked. unbind undoes this exactly once. It
 * clears the fields and removes both listeners, so the fragment no longer holds the views.
 */
package me.valvotra.swyncme.fragments.groupcreate;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class CreateGroupFragment_ViewBinding implements Unbinder {
  private CreateGroupFragment target;

  /**
   * Holds the next-step button so unbind can remove its listener.
   */
  private View view2131230849;

  /**
   * Holds the picture view so unbind can remove its listener.
   */
  private View view2131231047;

  @UiThread
  public CreateGroupFragment_ViewBinding(final CreateGroupFragment target, View source) {
    this.target = target;

    View view;
    // Throws when the view is missing or has a different type. The message names the field it was
    // meant for.
    target.inputGroupName = Utils.findRequiredViewAsType(source, R.id.input_groupname, "field 'inputGroupName'", TextInputEditText.class);
    target.inputGroupDescription = Utils.findRequiredViewAsType(source, R.id.input_groupdescription, "field 'inputGroupDescription'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.imageviewGroupPicture, "field 'imageViewPicture' and method 'onImageSelectClick'");
    target.imageViewPicture = Utils.castView(view, R.id.imageviewGroupPicture, "field 'imageViewPicture'", ImageView.class);
    view2131231047 = view;
    // The debouncing listener ignores further clicks until the main thread has handled the first,
    // so a double tap cannot start two actions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageSelectClick();
      }
    });
    target.addPictureLayout = Utils.findRequiredViewAsType(source, R.id.layout_add_picture, "field 'addPictureLayout'", LinearLayout.class);
    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragmentContainer'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.group_create_recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.emptyMemberList = Utils.findRequiredViewAsType(source, R.id.group_member_list_empty, "field 'emptyMemberList'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_next_step, "field 'nextStepButton' and method 'onCreateGroupClicked'");
    target.nextStepButton = Utils.castView(view, R.id.button_next_step, "field 'nextStepButton'", Button.class);
    view2131230849 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateGroupClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateGroupFragment target = this.target;
    // A second unbind fails here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes the check above catch repeated calls.
    this.target = null;

    target.inputGroupName = null;
    target.inputGroupDescription = null;
    target.imageViewPicture = null;
    target.addPictureLayout = null;
    target.fragmentContainer = null;
    target.progressBar = null;
    target.recyclerView = null;
    target.appBarLayout = null;
    target.emptyMemberList = null;
    target.nextStepButton = null;

    // The listeners capture target, so they are removed here to release the fragment.
    view2131231047.setOnClickListener(null);
    view2131231047 = null;
    view2131230849.setOnClickListener(null);
    view2131230849 = null;
  }
}
