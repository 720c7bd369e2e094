/*
 * Fills the fragment's two view fields from an inflated layout and clears them again on unbind.
 */
package me.valvotra.swyncme.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class ContactCompanyFragment_ViewBinding implements Unbinder {
	private ContactCompanyFragment target;

	/**
	 * Each lookup throws if the id is missing or the view has another type, so the fragment's
	 * layout must contain both company_icon and company_address.
	 */
	public ContactCompanyFragment_ViewBinding(ContactCompanyFragment target, View source) {
		this.target = target;

		target.contactIcon = Utils.findRequiredViewAsType(source, R.id.company_icon, "field 'contactIcon'", ImageView.class);
		target.contactValue = Utils.findRequiredViewAsType(source, R.id.company_address, "field 'contactValue'", TextView.class);
	}

	@Override
	public void unbind() {
		ContactCompanyFragment target = this.target;
		// A second unbind call throws instead of passing silently.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.contactIcon = null;
		target.contactValue = null;
	}
}
