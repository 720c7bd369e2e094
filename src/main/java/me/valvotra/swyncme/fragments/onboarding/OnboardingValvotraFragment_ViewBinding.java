/*
 * Connects OnboardingValvotraFragment's annotated fields and click handler to views in its
 * inflated layout, and releases them again. The constructor looks up each required view by id,
 * which fails if the layout lacks one, and wires the forward button to onForwardClicked through a
 * debouncing listener. unbind clears the fields and the listener, and may run only once.
 */
package me.valvotra.swyncme.fragments.onboarding;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public final class OnboardingValvotraFragment_ViewBinding implements Unbinder {
  private OnboardingValvotraFragment target;

  /**
   * Kept so that unbind can remove the click listener from the forward button.
   */
  private View textForwardView;

  @UiThread
  public OnboardingValvotraFragment_ViewBinding(final OnboardingValvotraFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.progressTest = Utils.findRequiredViewAsType(source, R.id.onboarding_progress_text, "field 'progressTest'", TextView.class);
    target.progressLayout = Utils.findRequiredView(source, R.id.progress, "field 'progressLayout'");
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.onboarding_text_title, "field 'textTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.textForward, "method 'onForwardClicked'");
    textForwardView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so onForwardClicked
    // does not run several times in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForwardClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OnboardingValvotraFragment target = this.target;
    // A second unbind is rejected because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.progressBar = null;
    target.progressTest = null;
    target.progressLayout = null;
    target.textTitle = null;

    textForwardView.setOnClickListener(null);
    textForwardView = null;
  }
}
