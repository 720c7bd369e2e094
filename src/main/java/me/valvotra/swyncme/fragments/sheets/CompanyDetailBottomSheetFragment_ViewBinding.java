/*
 * Connects the fragment's annotated view fields and click handlers to its inflated layout. The
 * constructor looks up each required view by ID, casts it to the field's type and assigns it on
 * the target. It also attaches debouncing click listeners so the picture calls
 * openCompanyPermissionActivity and the share-pref button calls showPermissionDialog. unbind
 * undoes this: it sets every view field on the target to null and removes both listeners.
 */
package me.valvotra.swyncme.fragments.sheets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class CompanyDetailBottomSheetFragment_ViewBinding implements Unbinder {
  private CompanyDetailBottomSheetFragment target;

  /**
   * The two clickable views are kept here so unbind can remove the listeners from the same views
   * they were set on.
   */
  private View imageViewPictureView;

  private View quitSharingButtonView;

  @UiThread
  public CompanyDetailBottomSheetFragment_ViewBinding(final CompanyDetailBottomSheetFragment target,
      View source) {
    this.target = target;

    View view;
    // Throws when the layout has no view with this ID. The description names both the field and
    // the method, so the error shows which binding needed the view.
    view = Utils.findRequiredView(source, R.id.imageviewCompanyPicture, "field 'imageViewPicture' and method 'openCompanyPermissionActivity'");
    target.imageViewPicture = Utils.castView(view, R.id.imageviewCompanyPicture, "field 'imageViewPicture'", ImageView.class);
    imageViewPictureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openCompanyPermissionActivity();
      }
    });
    // The views without click handlers are only looked up and cast, so they need no stored
    // reference.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_detail_description, "field 'tvDescription'", TextView.class);
    target.recyclerViewContacts = Utils.findRequiredViewAsType(source, R.id.recyclerViewContacts, "field 'recyclerViewContacts'", RecyclerView.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressLayout'", LinearLayout.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'emptyText'", TextView.class);
    target.companyName = Utils.findRequiredViewAsType(source, R.id.company_name, "field 'companyName'", TextView.class);
    target.permissionSet = Utils.findRequiredViewAsType(source, R.id.permission_set, "field 'permissionSet'", RelativeLayout.class);
    target.permissionNotSet = Utils.findRequiredViewAsType(source, R.id.permission_not_set, "field 'permissionNotSet'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.share_pref, "field 'quitSharingButton' and method 'showPermissionDialog'");
    target.quitSharingButton = Utils.castView(view, R.id.share_pref, "field 'quitSharingButton'", ImageButton.class);
    quitSharingButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPermissionDialog();
      }
    });
    target.placeholder = Utils.findRequiredViewAsType(source, R.id.placeholder, "field 'placeholder'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CompanyDetailBottomSheetFragment target = this.target;
    // The target reference is cleared before the fields, so a second unbind call fails with this
    // exception instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewPicture = null;
    target.progressBar = null;
    target.tvDescription = null;
    target.recyclerViewContacts = null;
    target.progressLayout = null;
    target.emptyText = null;
    target.companyName = null;
    target.permissionSet = null;
    target.permissionNotSet = null;
    target.quitSharingButton = null;
    target.placeholder = null;

    // Removing the listeners means a late tap can no longer call into a fragment whose views have
    // been released.
    imageViewPictureView.setOnClickListener(null);
    imageViewPictureView = null;
    quitSharingButtonView.setOnClickListener(null);
    quitSharingButtonView = null;
  }
}
