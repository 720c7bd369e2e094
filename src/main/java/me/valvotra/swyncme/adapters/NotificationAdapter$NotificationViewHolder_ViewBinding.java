/*
 * Attaches a NotificationViewHolder to a notification row layout. Image, title, text and the row
 * click target are required, and binding fails fast if one is missing. Date, forward button,
 * accept and decline are looked up optionally, so a layout without them still binds, and buttons
 * get listeners only when present. unbind clears the holder's fields and removes every listener it
 * set, and throws if called a second time.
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

public class NotificationAdapter$NotificationViewHolder_ViewBinding implements Unbinder {
  private NotificationAdapter.NotificationViewHolder target;

  private View view7f080174;

  private View view7f08005b;

  private View view7f080062;

  public NotificationAdapter$NotificationViewHolder_ViewBinding(final NotificationAdapter.NotificationViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.image = Utils.findRequiredViewAsType(source, R.id.icon, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    // An optional lookup yields null when the view is absent, so the holder's date and btnForward
    // fields may be null and every user of them must check.
    target.date = Utils.findOptionalViewAsType(source, R.id.notification_from, "field 'date'", TextView.class);
    target.btnForward = Utils.findOptionalViewAsType(source, R.id.btn_forward, "field 'btnForward'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.list_item_contact, "method 'onClickItem'");
    view7f080174 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickItem();
      }
    });
    // findViewById returns null for a layout without an accept button. The field keeps that null
    // so that unbind can tell the listener was never set.
    view = source.findViewById(R.id.btn_accept);
    view7f08005b = view;
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickAccept();
        }
      });
    }
    view = source.findViewById(R.id.btn_decline);
    view7f080062 = view;
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickDecline();
        }
      });
    }
  }

  @Override
  public void unbind() {
    NotificationAdapter.NotificationViewHolder target = this.target;
    // The target is nulled before the fields are cleared, so a repeated unbind fails at once
    // instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.text = null;
    target.date = null;
    target.btnForward = null;

    view7f080174.setOnClickListener(null);
    view7f080174 = null;
    // Null only when the view was absent at bind time, so unbind clears only the listeners that
    // were actually set.
    if (view7f08005b != null) {
      view7f08005b.setOnClickListener(null);
      view7f08005b = null;
    }
    if (view7f080062 != null) {
      view7f080062.setOnClickListener(null);
      view7f080062 = null;
    }
  }
}
