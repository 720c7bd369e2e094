/*
 * Connects UserProfileDetailDialogFragment's protected view fields to the inflated layout and
 * routes debounced clicks on the search icon to onClickedGoogleAddressSearch. Every lookup is
 * required, so a layout missing any of these seven ids fails at binding time. The search icon view
 * is stored in googleSearchButton and also kept here for its listener. unbind clears all seven
 * fields and the listener, and it may run only once.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class UserProfileDetailDialogFragment_ViewBinding implements Unbinder {
  private UserProfileDetailDialogFragment target;

  /**
   * The search icon, kept so unbind can remove its click listener.
   */
  private View view7f080034;

  public UserProfileDetailDialogFragment_ViewBinding(
      final UserProfileDetailDialogFragment target, View source) {
    this.target = target;

    View view;
    target.userTextInput = Utils.findRequiredViewAsType(source, R.id.titleValue, "field 'userTextInput'", EditText.class);
    target.addressInputContainer = Utils.findRequiredView(source, R.id.detail_input_address_container, "field 'addressInputContainer'");
    // One lookup serves both the field and the click method; castView then checks that the view is
    // an ImageView.
    view = Utils.findRequiredView(source, R.id.address_google_search, "field 'googleSearchButton' and method 'onClickedGoogleAddressSearch'");
    target.googleSearchButton = Utils.castView(view, R.id.address_google_search, "field 'googleSearchButton'", ImageView.class);
    view7f080034 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedGoogleAddressSearch();
      }
    });
    target.addressInputStreet = Utils.findRequiredViewAsType(source, R.id.address_input_street, "field 'addressInputStreet'", EditText.class);
    target.addressInputStreetNumber = Utils.findRequiredViewAsType(source, R.id.address_input_streetnumber, "field 'addressInputStreetNumber'", EditText.class);
    target.addressInputPostalCode = Utils.findRequiredViewAsType(source, R.id.address_input_postal, "field 'addressInputPostalCode'", EditText.class);
    target.addressInputCity = Utils.findRequiredViewAsType(source, R.id.address_input_city, "field 'addressInputCity'", EditText.class);
  }

  @Override
  public void unbind() {
    UserProfileDetailDialogFragment target = this.target;
    // target is nulled below, so a repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userTextInput = null;
    target.addressInputContainer = null;
    target.googleSearchButton = null;
    target.addressInputStreet = null;
    target.addressInputStreetNumber = null;
    target.addressInputPostalCode = null;
    target.addressInputCity = null;

    view7f080034.setOnClickListener(null);
    view7f080034 = null;
  }
}
