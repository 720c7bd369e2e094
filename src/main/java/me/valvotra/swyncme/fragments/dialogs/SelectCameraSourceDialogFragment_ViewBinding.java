/*
 * Attaches click listeners to the camera and gallery views of SelectCameraSourceDialogFragment
 * that call its two handlers; no fragment fields are filled. unbind detaches both listeners and
 * throws when called a second time.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class SelectCameraSourceDialogFragment_ViewBinding implements Unbinder {
  private SelectCameraSourceDialogFragment target;

  private View view2131231077;

  private View view2131231078;

  public SelectCameraSourceDialogFragment_ViewBinding(
      final SelectCameraSourceDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.layout_dialog_camera, "method 'onCameraDialogClicked'");
    view2131231077 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCameraDialogClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_dialog_gallery, "method 'onGalleryDialogClicked'");
    view2131231078 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGalleryDialogClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // No fragment fields need clearing, so target is not copied to a local. It still serves as the
    // marker that the binding has already been cleared.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The listeners capture target, so removing them drops each view's reference to the fragment.
    view2131231077.setOnClickListener(null);
    view2131231077 = null;
    view2131231078.setOnClickListener(null);
    view2131231078 = null;
  }
}
