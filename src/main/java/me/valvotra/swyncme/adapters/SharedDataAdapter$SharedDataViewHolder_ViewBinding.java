/*
 * Connects a SharedDataAdapter.SharedDataViewHolder to its item view by finding the icon, title
 * and value views and storing them in the holder's fields; no listeners are attached. unbind nulls
 * those fields and the target, and a repeat call throws IllegalStateException.
 */
package me.valvotra.swyncme.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class SharedDataAdapter$SharedDataViewHolder_ViewBinding implements Unbinder {
  private SharedDataAdapter.SharedDataViewHolder target;

  @UiThread
  public SharedDataAdapter$SharedDataViewHolder_ViewBinding(
      SharedDataAdapter.SharedDataViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with a message naming the field if the layout lacks the view or the view
    // has an incompatible type.
    target.image = Utils.findRequiredViewAsType(source, R.id.icon, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SharedDataAdapter.SharedDataViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.value = null;
  }
}
