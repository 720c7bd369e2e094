/*
 * Connects a ProfileFragment to one inflated layout. The constructor looks up each required view,
 * stores the typed ones in the fragment's fields and attaches listeners that forward taps and long
 * presses to fragment methods. Every view that gets a listener is also kept in one of the view7f
 * fields, so unbind can detach it later. After unbind nulls the target, this instance cannot bind
 * or unbind again, so each new layout needs a new binding.
 */
package me.valvotra.swyncme.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

/**
 * Fills the profile's view fields and wires its click and long-click handlers; unbind() releases
 * them.
 */
public final class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Set once in the constructor and nulled by unbind; a null here marks the binding as spent.
   */
  private ProfileFragment target;

  /**
   * Each view7f field holds a view that got a listener, kept only so unbind can remove that
   * listener after the fragment's own fields are already null.
   */
  private View view7f08010f;

  private View view7f08000a;

  private View view7f080146;

  private View view7f080145;

  private View view7f0801ae;

  private View view7f0801ad;

  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    // Reused for every view that needs both a field and a listener, or only a listener.
    View view;
    // findRequired calls throw if the layout lacks the id or the view has another type; the quoted
    // text names the field or method in that error.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    // findRequiredView returns a plain View so the same reference can be cast into the field and
    // also receive the listener.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'onAvatarClicked'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", AppCompatImageView.class);
    view7f08010f = view;
    // DebouncingOnClickListener collapses rapid repeated clicks into one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarClicked();
      }
    });
    // The header lines and the avatar holder share the same click and long-click handlers.
    view = Utils.findRequiredView(source, R.id.line1, "field 'line1', method 'onLongClickLine', and method 'onLongClick'");
    target.line1 = Utils.castView(view, R.id.line1, "field 'line1'", TextView.class);
    view7f08000a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLongClickLine();
      }
    });
    // Passing on the fragment's result lets onLongClick decide: true consumes the press, so
    // Android does not also fire the click listener when the finger lifts.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.line2, "field 'line2', method 'onLongClickLine', and method 'onLongClick'");
    target.line2 = Utils.castView(view, R.id.line2, "field 'line2'", TextView.class);
    view7f080146 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLongClickLine();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick();
      }
    });
    // A plain tap on the title calls onNameLongClicked; this view gets no long-click listener.
    view = Utils.findRequiredView(source, R.id.contact_detail_title, "field 'titleText' and method 'onNameLongClicked'");
    target.titleText = Utils.castView(view, R.id.contact_detail_title, "field 'titleText'", AppCompatTextView.class);
    view7f080145 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNameLongClicked();
      }
    });
    // The tabs and toolbar only fill fields and get no listeners, so unbind only nulls them.
    target.tabs = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'tabs'", TabLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The add-detail button fills no fragment field; view7f0801ae is the only reference to it.
    view = Utils.findRequiredView(source, R.id.profile_add_detail, "method 'showAddDetailDialog'");
    view7f0801ae = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAddDetailDialog();
      }
    });
    // The avatar holder also fills no field; its one reference is view7f0801ad.
    view = Utils.findRequiredView(source, R.id.avatar_holder, "method 'onLongClickLine' and method 'onLongClick'");
    view7f0801ad = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLongClickLine();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be cleared before the fragment's fields are.
    ProfileFragment target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the destroyed view hierarchy be collected while the fragment itself
    // lives on.
    target.viewPager = null;
    target.avatar = null;
    target.line1 = null;
    target.line2 = null;
    target.titleText = null;
    target.tabs = null;
    target.toolbar = null;

    // Detaching the listeners stops the views from keeping the fragment reachable.
    view7f08010f.setOnClickListener(null);
    // Each view reference is nulled after its listeners are removed, so the binding keeps no views
    // either.
    view7f08010f = null;
    view7f08000a.setOnClickListener(null);
    view7f08000a.setOnLongClickListener(null);
    view7f08000a = null;
    view7f080146.setOnClickListener(null);
    view7f080146.setOnLongClickListener(null);
    view7f080146 = null;
    view7f080145.setOnClickListener(null);
    view7f080145 = null;
    view7f0801ae.setOnClickListener(null);
    view7f0801ae = null;
    view7f0801ad.setOnClickListener(null);
    view7f0801ad.setOnLongClickListener(null);
    view7f0801ad = null;
  }
}
