/*
 * Shows one status text for a contact's category: the factory stores the category in a field, and
 * onCreateView picks the private or business string resource and puts it in the bound TextView.
 */
package me.valvotra.swyncme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.network.models.Category;

public class ContactDetailPermissionRequestedFragment extends Fragment {

	/**
	 * Status text for the requested category
	 */
	@BindView(R.id.text)
	TextView textView;

	private int category;

	/**
	 * The bundle carries nothing; category exists only in the field set here.
	 */
	public static ContactDetailPermissionRequestedFragment newInstance(int category) {
		Bundle args = new Bundle();
		ContactDetailPermissionRequestedFragment fragment = new ContactDetailPermissionRequestedFragment();
		fragment.setArguments(args);
		fragment.category = category;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_detail_permission_requested, container, false);
		ButterKnife.bind(this, view);

		String text = "";
		// category 1: private, otherwise business
		if (category == Category.PRIVATE) {
			text = getResources().getString(R.string.statusprivatetext);
		} else {
			text = getResources().getString(R.string.statusbusinesstext);
		}

		textView.setText(text);


		return view;
	}


}
