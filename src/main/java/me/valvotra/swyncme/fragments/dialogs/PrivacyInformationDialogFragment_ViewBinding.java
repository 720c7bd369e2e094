/*
 * Connects a PrivacyInformationDialogFragment to its inflated view. The constructor looks up one
 * text view, one text link and two buttons in the source view, and fills the fragment's two
 * TextView fields. It wires click listeners on the link and both buttons that forward to the
 * fragment's handlers. The clickable views are kept in private fields so that unbind can later
 * detach exactly those listeners. unbind may run once per binding; a second call throws.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class PrivacyInformationDialogFragment_ViewBinding implements Unbinder {
  private PrivacyInformationDialogFragment target;

  private View view2131231148;

  private View view2131230750;

  private View view2131230755;

  public PrivacyInformationDialogFragment_ViewBinding(final PrivacyInformationDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.tvInformationText = Utils.findRequiredViewAsType(source, R.id.tvInformation, "field 'tvInformationText'", TextView.class);
    // The link is both the tvInformationLink field and the click target for
    // onMoreInformationClick, so it is looked up once as a plain View and then cast to TextView
    // for the field.
    view = Utils.findRequiredView(source, R.id.tv_permission_link, "field 'tvInformationLink' and method 'onMoreInformationClick'");
    target.tvInformationLink = Utils.castView(view, R.id.tv_permission_link, "field 'tvInformationLink'", TextView.class);
    view2131231148 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoreInformationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_detail_discard, "method 'onDiscardClicked'");
    view2131230750 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDiscardClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_create_group, "method 'onGroupCreationClicked'");
    view2131230755 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGroupCreationClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PrivacyInformationDialogFragment target = this.target;
    // Clearing target before anything else makes a repeated unbind fail at once instead of nulling
    // the fragment's fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvInformationText = null;
    target.tvInformationLink = null;

    // Each anonymous listener captures the final target, so removing it drops the view's reference
    // to the fragment.
    view2131231148.setOnClickListener(null);
    view2131231148 = null;
    view2131230750.setOnClickListener(null);
    view2131230750 = null;
    view2131230755.setOnClickListener(null);
    view2131230755 = null;
  }
}
