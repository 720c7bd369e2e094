/*
 * Connects SearchFragment's annotated fields and done-button handler to the views of its inflated
 * layout. The constructor looks up the list, progress and footer views by id; ButterKnife's
 * Utils.findRequiredView throws IllegalStateException if one is missing. It then routes clicks on
 * the done button through a debouncing listener to addContactsClicked. unbind reverses all of this
 * and may run only once.
 */
package me.valvotra.swyncme.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public final class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  private View buttonDoneView;

  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.footerButton = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footerButton'", LinearLayout.class);
    View view = Utils.findRequiredView(source, R.id.button_done, "method 'addContactsClicked'");
    buttonDoneView = view;
    // DebouncingOnClickListener ignores clicks that follow an accepted one in quick succession, so
    // rapid taps reach addContactsClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addContactsClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    // Clearing target makes a second unbind throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.progressBar = null;
    target.footerButton = null;

    // Removing the listener means the button no longer holds a reference to the fragment.
    buttonDoneView.setOnClickListener(null);
    buttonDoneView = null;
  }
}
