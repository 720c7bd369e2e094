/*
 * Shows a contact's business entries as a list. The factory stores the title list and contact
 * model in fields, onCreateView binds the views, sets up a RecyclerView with a ContactInfoAdapter
 * and then calls loadData, which converts the model and hands the rows and titles to the adapter.
 * When no rows come out, an empty-state layout takes the list's place. The fragment is also the
 * adapter's click listener, so taps on an entry come back to onTitleDataClicked, which opens the
 * intent it is given.
 */
package me.valvotra.swyncme.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvitra.contacts.models.ValvotraDataModel;

import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.adapters.ContactInfoAdapter;
import me.valvotra.swyncme.helpers.ContactConverter;
import me.valvotra.swyncme.interfaces.OnTitleDataClickedForActionListener;
import me.valvotra.swyncme.network.models.ContactInfoData;
import me.valvotra.swyncme.network.models.TitleData;

public final class ContactDetailBusinessDataFragment extends Fragment implements OnTitleDataClickedForActionListener {

	/**
	 * List of all contact information
	 */
	@BindView(R.id.recyclerView_details)
	RecyclerView recyclerView;

	/**
	 * Text for Empty Personal data
	 */
	@BindView(R.id.emptyText)
	LinearLayout emptyText;

	private static final String TAG = "ContactBusinessDataFrag";

	private ContactInfoAdapter adapter;

	/**
	 * Contact Model data
	 */
	private ValvotraDataModel valvotraDataModel;

	/**
	 * Titles of contact model
	 */
	private List<TitleData> titleDataBusiness;

	/**
	 * The arguments bundle stays empty; titles and model live only in fields, so loadData has data
	 * only on instances built here.
	 */
	public static ContactDetailBusinessDataFragment newInstance(List<TitleData> titleDataBusiness, ValvotraDataModel model) {
		Bundle args = new Bundle();
		ContactDetailBusinessDataFragment fragment = new ContactDetailBusinessDataFragment();
		fragment.setArguments(args);
		fragment.titleDataBusiness = titleDataBusiness;
		fragment.valvotraDataModel = model;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_details_list, container, false);
		ButterKnife.bind(this, view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Passing this makes the fragment the target of the adapter's entry clicks.
		adapter = new ContactInfoAdapter(this, null, getContext());
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		// Must run after bind and after the adapter exists, since loadData uses emptyText,
		// recyclerView and adapter.
		loadData();
		return view;
	}

	private void loadData() {
		// category 2: business data
		List<ContactInfoData> contacts = ContactConverter.convertValvotraData2ContactInfoList(getContext(), valvotraDataModel, 2);
		// Only the empty case touches visibility; the empty list is still passed to the adapter
		// below.
		if(contacts.isEmpty()){
			emptyText.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}
		adapter.set(contacts, titleDataBusiness);
	}

	@Override
	public void onTitleDataClicked(Intent intent) {
		// getActivity is null while the fragment is detached, so a late click is dropped.
		if (getActivity() == null) {
			return;
		}

		// startActivity throws, for example, when no app handles the intent; the error is logged
		// as a warning rather than crashing the screen.
		try {
			getActivity().startActivity(intent);
		} catch (Exception e) {
			Log.w(TAG, "[onTitleDataClicked]", e);
		}
	}

	@Override
	public void onMoreInfoAddClicked() {

	}
}
