/*
 * Connects a ContactsAdapter.ContactViewHolder to the views of its row. The constructor finds the
 * icon, check and title views and the two action buttons in source and stores them on the holder.
 * It then adds debounced click listeners that call the holder's invite, add and row-click methods,
 * plus a long-click listener on the row. The three clicked views are kept in fields so that unbind
 * can remove their listeners. unbind clears every holder field and listener and may run only once;
 * a second call throws IllegalStateException.
 */
package me.valvotra.swyncme.adapters;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class ContactsAdapter$ContactViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder that receives the views. unbind sets it to null, which is how a repeated unbind is
   * detected.
   */
  private ContactsAdapter.ContactViewHolder target;

  private View view2131231092;

  private View view2131231067;

  private View view2131230768;

  public ContactsAdapter$ContactViewHolder_ViewBinding(final ContactsAdapter.ContactViewHolder target, View source) {
    this.target = target;

    View view;
    target.image = Utils.findRequiredViewAsType(source, R.id.icon, "field 'image'", ImageView.class);
    target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.title, "field 'text'", TextView.class);
    // The description string names the field and the method, so a failed lookup points to what
    // this row layout must contain.
    view = Utils.findRequiredView(source, R.id.inviteNonValvotra, "field 'btnInviteNonValvotra' and method 'OnInviteNonValvotraContactClick'");
    target.btnInviteNonValvotra = Utils.castView(view, R.id.inviteNonValvotra, "field 'btnInviteNonValvotra'", AppCompatImageView.class);
    view2131231067 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnInviteNonValvotraContactClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.addValvotra, "field 'btnAddValvotra' and method 'OnAddValvotraContactClick'");
    target.btnAddValvotra = Utils.castView(view, R.id.addValvotra, "field 'btnAddValvotra'", AppCompatImageView.class);
    view2131230768 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnAddValvotraContactClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.list_item_contact, "method 'OnContactClick' and method 'OnContactLongClick'");
    view2131231092 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnContactClick();
      }
    });
    // Long clicks are not debounced. The boolean from OnContactLongClick is passed back so the
    // view knows whether the event was consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.OnContactLongClick();
      }
    });
  }

  @Override
  public void unbind() {
    ContactsAdapter.ContactViewHolder target = this.target;
    // This check comes before target is set to null, so only the first unbind gets past it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.check = null;
    target.text = null;
    target.btnInviteNonValvotra = null;
    target.btnAddValvotra = null;

    // Listeners are removed before the view references are dropped, so the views no longer reach
    // target through the anonymous listeners.
    view2131231067.setOnClickListener(null);
    view2131231067 = null;
    view2131230768.setOnClickListener(null);
    view2131230768 = null;
    view2131231092.setOnClickListener(null);
    view2131231092.setOnLongClickListener(null);
    view2131231092 = null;
  }
}
