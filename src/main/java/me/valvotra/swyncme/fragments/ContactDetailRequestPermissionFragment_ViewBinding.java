/*
 * Binds the request fragment's text view and routes taps on the request button to
 * onRequestButtonClicked; unbind clears the field and detaches the click listener.
 */
package me.valvotra.swyncme.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class ContactDetailRequestPermissionFragment_ViewBinding implements Unbinder {
	private ContactDetailRequestPermissionFragment target;

	/**
	 * Kept so unbind can remove the click listener, which otherwise keeps a reference to the
	 * fragment.
	 */
	private View viewButtonRequest;

	public ContactDetailRequestPermissionFragment_ViewBinding(final ContactDetailRequestPermissionFragment target, View source) {
		this.target = target;

		View view;
		target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
		// Throws if the layout lacks buttonRequest.
		view = Utils.findRequiredView(source, R.id.buttonRequest, "method 'onRequestButtonClicked'");
		viewButtonRequest = view;
		// The debouncing listener drops a click that arrives before the previous one has finished,
		// which limits double taps sending two requests.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onRequestButtonClicked();
			}
		});
	}

	@Override
	public void unbind() {
		ContactDetailRequestPermissionFragment target = this.target;
		// Unbinding twice throws because target is already cleared.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.textView = null;

		viewButtonRequest.setOnClickListener(null);
		viewButtonRequest = null;
	}
}
