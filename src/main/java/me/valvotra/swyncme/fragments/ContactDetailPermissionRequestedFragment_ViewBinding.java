/*
 * Binds the permission-status fragment's single TextView and clears it on unbind.
 */
package me.valvotra.swyncme.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class ContactDetailPermissionRequestedFragment_ViewBinding implements Unbinder {
	private ContactDetailPermissionRequestedFragment target;

	/**
	 * Throws when the layout has no TextView with id text.
	 */
	public ContactDetailPermissionRequestedFragment_ViewBinding(ContactDetailPermissionRequestedFragment target, View source) {
		this.target = target;

		target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
	}

	@Override
	public void unbind() {
		ContactDetailPermissionRequestedFragment target = this.target;
		// A repeated unbind throws because target is already null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.textView = null;
	}
}
