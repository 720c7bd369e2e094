/*
 * Looks up the private fragment's list and empty-state views in the inflated layout and nulls them
 * on unbind.
 */
package me.valvotra.swyncme.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public final class ContactDetailPrivateDataFragment_ViewBinding implements Unbinder {
	private ContactDetailPrivateDataFragment target;

	/**
	 * Both ids must exist with the right types, or the lookup throws.
	 */
	public ContactDetailPrivateDataFragment_ViewBinding(ContactDetailPrivateDataFragment target, View source) {
		this.target = target;

		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView_details, "field 'recyclerView'", RecyclerView.class);
		target.emptyText = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'emptyText'", LinearLayout.class);
	}

	@Override
	public void unbind() {
		ContactDetailPrivateDataFragment target = this.target;
		// Calling unbind a second time throws, as target was cleared by the first.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.recyclerView = null;
		target.emptyText = null;
	}
}
