/*
 * Shows the contact entries in equalList through CompanyPermissionAdapter so the user can pick one
 * to replace oldContactInfo. newInstance sets the three inputs directly on the instance rather
 * than through arguments. onCreateView hands the list, together with the title data
 * ContactTypesUtil returns for category 1, to the adapter. A click comes back through
 * onContactClicked, which swaps the picked entry for the old one and reports the picked entry to
 * OnChangeValueListener. The permission_set view only dismisses.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.adapters.CompanyPermissionAdapter;
import me.valvotra.swyncme.network.models.ContactInfoData;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.utils.ContactTypesUtil;

public class SelectContactDetailsFragment  extends ValvotraDialogFragment implements CompanyPermissionAdapter.ContactsInteractionListener {
    private static final String TAG = "SelContactDetails";
    private ContactInfoData oldContactInfo;
    /**
     * Starts empty; newInstance stores the caller's list object itself, not a copy.
     */
    private List<ContactInfoData> equalList = new ArrayList<>();
    private OnChangeValueListener onChangeValueListener;
    private CompanyPermissionAdapter adapter;
    @BindView(R.id.recyclerView_company_contacts)
    RecyclerView recyclerView;

    public SelectContactDetailsFragment() {
        // Required empty public constructor
    }

    public static SelectContactDetailsFragment newInstance(ContactInfoData oldContactInfo, List<ContactInfoData> equalList, OnChangeValueListener onChangeValueListener) {
        SelectContactDetailsFragment fragment = new SelectContactDetailsFragment();
        fragment.oldContactInfo = oldContactInfo;
        fragment.equalList = equalList;
        fragment.onChangeValueListener = onChangeValueListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_company_contacts, container, false);
        ButterKnife.bind(this, view);
        // The adapter is created once per fragment instance, so a later onCreateView on the same
        // instance reuses it and only sets its data again.
        if (adapter == null) {
            adapter = new CompanyPermissionAdapter(getContext(), this, true);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        final List<TitleData> titleDataForCategory = ContactTypesUtil.getTitleDataForCategory(1);
        adapter.set(equalList, titleDataForCategory);
        return view;
    }

    @Override
    public void onContactClicked(ContactInfoData contactInfoData, int position) {
        Log.d(TAG, "[onContactClicked] " + contactInfoData.getValue() + " at " + position);
        dismiss();
        // Example: equalList [A, B, C] and a click on B at 1. The copy becomes [A, C], the old
        // entry O has its own equal list cleared and is inserted at 1, giving [A, O, C]. That list
        // becomes B's equal list before B goes to the listener, and equalList itself is left
        // unchanged.
        List<ContactInfoData> equalList1 = new ArrayList<>(equalList);
        equalList1.remove(position);
        oldContactInfo.getEqualList().clear();
        equalList1.add(position, oldContactInfo);
        contactInfoData.setEqualList(equalList1);
        onChangeValueListener.onChangeValueClicked(contactInfoData);
    }

    @OnClick(R.id.permission_set)
    void onCancelClicked() {
        dismiss();
    }

    public interface OnChangeValueListener {
        void onChangeValueClicked(ContactInfoData contactInfoData);
    }
}
