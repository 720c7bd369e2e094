package me.valvotra.swyncme.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.network.models.TitleData;

/**
 * Provides information about the company of a contact.
 */

public class ContactCompanyFragment extends Fragment {

	/**
	 * Holds company icon.
	 */
	@BindView(R.id.company_icon)
	ImageView contactIcon;

	/**
	 * Holds company address.
	 */
	@BindView(R.id.company_address)
	TextView contactValue;

	/**
	 * Title data providing the icon
	 */
	private TitleData titleData;

	/**
	 * Context
	 */
	private Context context;

	/**
	 * Value shown as the company address
	 */
	private String value;

	/**
	 * Keeps the context and title data in fields; the value is also kept in the arguments bundle.
	 * onCreateView reads titleData and value, so instances must come from this factory.
	 */
	public static ContactCompanyFragment newInstance(Context context, TitleData titleData, String value) {
		Bundle args = new Bundle();
		ContactCompanyFragment fragment = new ContactCompanyFragment();
		fragment.context= context;
		fragment.titleData = titleData;
		fragment.value = value;
		args.putString("value", value);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_company, container, false);
		ButterKnife.bind(this, view);

		// fit() waits until contactIcon is measured, then scales the gray image to it and
		// center-crops. titleData is null after the system recreates the fragment.
		if (titleData != null) {
			Picasso.get()
					.load(titleData.imageGray())
					.fit()
					.centerCrop()
					.into(contactIcon);
		}

		contactValue.setText(getArguments().getString("value"));

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
