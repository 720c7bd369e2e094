/*
 * Shows, in a list dialog, the contact and custom entries handed to newInstance, together with the
 * private and business title definitions read by ContactTypesUtil. newInstance stores the two
 * lists in fields. onCreateView binds the RecyclerView, attaches a vertical LinearLayoutManager
 * and a SharedDataAdapter, then calls loadSharedData, which merges the inputs and hands them to
 * the adapter in one set call. loadSharedData writes into the adapter field, so it can only run
 * after onCreateView has created the adapter.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.adapters.SharedDataAdapter;
import me.valvotra.swyncme.network.models.Category;
import me.valvotra.swyncme.network.models.ContactInfoData;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.utils.ContactTypesUtil;

public class ShowSharedDataDialogFragment extends DialogFragment {

    /**
     * Both entry lists are set only by newInstance and may be null.
     */
    private List<ContactInfoData> contactInfo;
    private List<ContactInfoData> customInfo;

    private SharedDataAdapter adapter;

    @BindView(R.id.recyclerView_company_shared_data)
    RecyclerView recyclerView;

    public static ShowSharedDataDialogFragment newInstance(List<ContactInfoData> customInfo,
                                                           List<ContactInfoData> contactInfo) {
        Bundle args = new Bundle();
        ShowSharedDataDialogFragment fragment = new ShowSharedDataDialogFragment();
        fragment.setArguments(args);
        // The lists are kept only in fields, not in the arguments bundle. loadSharedData skips a
        // list that is null, as it is after the system recreates the dialog.
        fragment.contactInfo = contactInfo;
        fragment.customInfo = customInfo;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_shared_data, container, false);
        ButterKnife.bind(this, view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SharedDataAdapter(getContext());
        recyclerView.setAdapter(adapter);

        // Must follow the adapter creation above, since loadSharedData passes its result to
        // adapter.set.
        loadSharedData();
        return view;
    }


    private void loadSharedData() {

        List<TitleData> titleData = new ArrayList<>();
        List<TitleData> titleData2 = new ArrayList<>();

        // A failed read keeps whatever was read before it. If the business read throws, the
        // private titles remain. If the private read throws, both lists stay empty. The entries
        // are still shown in either case.
        try {
            titleData = ContactTypesUtil.readTitleDataFromFile(Category.PRIVATE);
            titleData2 = ContactTypesUtil.readTitleDataFromFile(Category.BUSINESS);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Contact entries come first, then custom ones; with both lists null the adapter gets an
        // empty list.
        List<ContactInfoData> contactInfoData = new ArrayList<>();
        if (contactInfo != null) {
            contactInfoData.addAll(contactInfo);
        }
        if (customInfo != null) {
            contactInfoData.addAll(customInfo);
        }

        // Private titles precede business titles in the combined list.
        List<TitleData> titleDataAll = new ArrayList<>();
        titleDataAll.addAll(titleData);
        titleDataAll.addAll(titleData2);

        adapter.set(contactInfoData, titleDataAll);
    }
}
