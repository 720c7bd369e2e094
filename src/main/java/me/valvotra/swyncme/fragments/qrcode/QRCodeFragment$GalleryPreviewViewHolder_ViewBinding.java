/*
 * Binds a gallery thumbnail view holder to its item view. It fills the holder's image, progress
 * bar and border frame fields, and sends debounced clicks on the image to the holder's
 * onImageClicked. A binding can be cleared only once: unbind nulls the holder's fields and the
 * click target and detaches the listener, and a second call throws IllegalStateException.
 */
package me.valvotra.swyncme.fragments.qrcode;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class QRCodeFragment$GalleryPreviewViewHolder_ViewBinding implements Unbinder {
  private QRCodeFragment.GalleryPreviewViewHolder target;

  /**
   * Holds the clicked image view so unbind can remove its listener after the holder's own field
   * has been nulled.
   */
  private View view7f080145;

  public QRCodeFragment$GalleryPreviewViewHolder_ViewBinding(final QRCodeFragment.GalleryPreviewViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.image, "field 'image' and method 'onImageClicked'");
    target.image = Utils.castView(view, R.id.image, "field 'image'", ImageView.class);
    view7f080145 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClicked();
      }
    });
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.previewBorder = Utils.findRequiredViewAsType(source, R.id.previewBorder, "field 'previewBorder'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    QRCodeFragment.GalleryPreviewViewHolder target = this.target;
    // A null target means unbind already ran; clearing twice fails here instead of touching
    // already-nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.progress = null;
    target.previewBorder = null;

    view7f080145.setOnClickListener(null);
    view7f080145 = null;
  }
}
