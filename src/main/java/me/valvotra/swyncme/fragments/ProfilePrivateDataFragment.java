package me.valvotra.swyncme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvitra.contacts.models.RawContactModel;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.adapters.ProfileInfoAdapter;
import me.valvotra.swyncme.fragments.dialogs.modifydetail.ModifyDetailDialogFragment;
import me.valvotra.swyncme.network.models.ContactInfoData;
import me.valvotra.swyncme.network.models.TitleData;

/**
 * Private tab of the profile (ProfileFragment's first page): my private details (category 1). A
 * tap on a row opens ModifyDetailDialogFragment to edit it, a long press the same dialog to delete
 * it (ProfileInfoAdapter); the results go to ProfileFragment's listeners, which reload the lists
 * and hand them back through refreshDetails. The header above the tabs belongs to ProfileFragment.
 */
public class ProfilePrivateDataFragment extends Fragment {

    private static final String TAG = "ProfilePrivateDataFrag";

    @BindView(R.id.recyclerView_profile_details)
    RecyclerView recyclerView;

    private ProfileInfoAdapter adapter;

    private List<ContactInfoData> contactInfo = new ArrayList<>();
    private List<TitleData> titleData;
    private ModifyDetailDialogFragment.OnModifySuccessListener onModifySuccessListener;
    private ModifyDetailDialogFragment.ModifyDetailDialogCallback modifyDetailDialogCallback;

    public ProfilePrivateDataFragment() {
        // Required empty public constructor
    }

    /**
     * Values live only in fields, like the other pages of the app; ProfileFragment keeps this
     * instance and hands it to its pager again after every change. The raw contact is the one the
     * lists were made from; this page needs nothing else from it.
     */
    public static ProfilePrivateDataFragment newInstance(List<ContactInfoData> contactInfo,
                                                         List<TitleData> titleData,
                                                         RawContactModel rawContact,
                                                         ModifyDetailDialogFragment.OnModifySuccessListener onModifySuccessListener,
                                                         ModifyDetailDialogFragment.ModifyDetailDialogCallback modifyDetailDialogCallback) {
        ProfilePrivateDataFragment fragment = new ProfilePrivateDataFragment();
        fill(fragment, contactInfo, titleData, onModifySuccessListener, modifyDetailDialogCallback);
        return fragment;
    }

    static void fill(ProfilePrivateDataFragment fragment, List<ContactInfoData> contactInfo,
                     List<TitleData> titleData,
                     ModifyDetailDialogFragment.OnModifySuccessListener onModifySuccessListener,
                     ModifyDetailDialogFragment.ModifyDetailDialogCallback modifyDetailDialogCallback) {
        fragment.setArguments(new Bundle());
        if (contactInfo != null) {
            fragment.contactInfo = contactInfo;
        }
        fragment.titleData = titleData;
        fragment.onModifySuccessListener = onModifySuccessListener;
        fragment.modifyDetailDialogCallback = modifyDetailDialogCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_data, container, false);
        ButterKnife.bind(this, view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ProfileInfoAdapter();
        recyclerView.setAdapter(adapter);
        adapter.set(contactInfo, titleData, onModifySuccessListener, modifyDetailDialogCallback);
        return view;
    }

    /**
     * ProfileFragment calls this after every add, edit or delete, also while this page is not
     * shown; the list is kept for the next view. An empty list leaves the rows as they are:
     * ProfileFragment then shows its empty page instead of this one.
     */
    public void refreshDetails(List<ContactInfoData> contactInfo) {
        Log.v(TAG, "[refreshDetails] " + (contactInfo == null ? 0 : contactInfo.size()));
        this.contactInfo = contactInfo != null ? contactInfo : new ArrayList<ContactInfoData>();
        if (adapter != null) {
            adapter.set(this.contactInfo, titleData, onModifySuccessListener, modifyDetailDialogCallback);
        }
    }
}
