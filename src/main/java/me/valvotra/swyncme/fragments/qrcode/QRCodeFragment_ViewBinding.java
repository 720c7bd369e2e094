/*
 * Connects QRCodeFragment's annotated view fields and three click handlers to views in its
 * inflated layout, then releases them on unbind. The constructor resolves each field by id and
 * fails if the layout lacks a required view or holds it with the wrong type. It attaches
 * debouncing listeners for share, scan and add-contact. unbind nulls every field, removes the
 * listeners and may be called once.
 */
package me.valvotra.swyncme.fragments.qrcode;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class QRCodeFragment_ViewBinding implements Unbinder {
  /**
   * Cleared on unbind; a null target marks the bindings as already released.
   */
  private QRCodeFragment target;

  /**
   * The button views are kept only so that unbind can detach their listeners.
   */
  private View shareQrCodeView;

  private View scanBtnView;

  private View addContactBtnView;

  @UiThread
  public QRCodeFragment_ViewBinding(final QRCodeFragment target, View source) {
    this.target = target;

    // Reused for each clickable view looked up below.
    View view;
    target.cameraPreview = Utils.findRequiredViewAsType(source, R.id.cameraPreview, "field 'cameraPreview'", SurfaceView.class);
    target.shadowOverlay = Utils.findRequiredView(source, R.id.shadow, "field 'shadowOverlay'");
    target.qrCode = Utils.findRequiredViewAsType(source, R.id.qr_code, "field 'qrCode'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.viewContainer = Utils.findRequiredViewAsType(source, R.id.barcode_view_container, "field 'viewContainer'", LinearLayout.class);
    target.scanContainer = Utils.findRequiredViewAsType(source, R.id.barcode_scanner_container, "field 'scanContainer'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", ScrollView.class);
    target.scrollContainer = Utils.findRequiredViewAsType(source, R.id.scroll_container, "field 'scrollContainer'", LinearLayout.class);
    target.scannerBounds = Utils.findRequiredViewAsType(source, R.id.scanner_bounds, "field 'scannerBounds'", FrameLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.galleryPreviewContainer = Utils.findRequiredViewAsType(source, R.id.galleryPreviewContainer, "field 'galleryPreviewContainer'", RelativeLayout.class);
    target.galleryPreviewLoadingText = Utils.findRequiredViewAsType(source, R.id.galleryPreviewProgressText, "field 'galleryPreviewLoadingText'", TextView.class);
    target.galleryPreview = Utils.findRequiredViewAsType(source, R.id.galleryPreview, "field 'galleryPreview'", RecyclerView.class);
    // The share button is both a field and a click target, so it is looked up once as a plain view
    // and then cast to ImageButton, which fails if the layout holds another type; the description
    // names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.action_share_qr_code, "field 'shareButton' and method 'shareQrCode'");
    target.shareButton = Utils.castView(view, R.id.action_share_qr_code, "field 'shareButton'", ImageButton.class);
    shareQrCodeView = view;
    // The debouncing listener drops clicks that arrive in quick succession before shareQrCode
    // runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareQrCode();
      }
    });
    // The scan and add-contact buttons have no field, so only the view reference needed for
    // unbinding is kept.
    view = Utils.findRequiredView(source, R.id.scan_btn, "method 'scanButtonClicked'");
    scanBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_contact_btn, "method 'addContactButtonClicked'");
    addContactBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addContactButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QRCodeFragment target = this.target;
    // Calling unbind twice throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding views after its layout is gone.
    target.cameraPreview = null;
    target.shadowOverlay = null;
    target.qrCode = null;
    target.name = null;
    target.viewContainer = null;
    target.scanContainer = null;
    target.scrollView = null;
    target.scrollContainer = null;
    target.scannerBounds = null;
    target.progress = null;
    target.galleryPreviewContainer = null;
    target.galleryPreviewLoadingText = null;
    target.galleryPreview = null;
    target.shareButton = null;

    // The listeners are removed so the views no longer reference the fragment through the
    // anonymous listeners.
    shareQrCodeView.setOnClickListener(null);
    shareQrCodeView = null;
    scanBtnView.setOnClickListener(null);
    scanBtnView = null;
    addContactBtnView.setOnClickListener(null);
    addContactBtnView = null;
  }
}
