/*
 * ButterKnife binding for a contact-info row: the constructor looks up six views in the row layout
 * by id and stores each one, cast to its declared type, in the matching field of the view holder.
 * unbind then clears those same fields.
 */
package me.valvotra.swyncme.adapters;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class ContactInfoAdapter$ContactInfoViewHolder_ViewBinding implements Unbinder {
  private ContactInfoAdapter.ContactInfoViewHolder target;

  public ContactInfoAdapter$ContactInfoViewHolder_ViewBinding(ContactInfoAdapter.ContactInfoViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error that quotes the given field description if the id
    // is absent from the row or the view has another type. So the layout must contain all six ids.
    target.image = Utils.findRequiredViewAsType(source, R.id.icon, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", AppCompatTextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.list_item_contact_info, "field 'container'", LinearLayout.class);
    target.extraButton = Utils.findRequiredViewAsType(source, R.id.additional_action, "field 'extraButton'", ImageView.class);
    target.contactInfo = Utils.findRequiredViewAsType(source, R.id.contactInfo, "field 'contactInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    ContactInfoAdapter.ContactInfoViewHolder target = this.target;
    // Each binding can be unbound only once. A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.value = null;
    target.container = null;
    target.extraButton = null;
    target.contactInfo = null;
  }
}
