package me.valvotra.swyncme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvitra.contacts.models.RawContactModel;

import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.fragments.dialogs.adddetail.AddDetailDialogFragment;
import me.valvotra.swyncme.network.models.TitleData;

/**
 * Profile page shown instead of the private or business list while that category has no detail
 * yet. Its button opens AddDetailDialogFragment for the category, exactly as ProfileFragment's own
 * add button does, with ProfileFragment as the dialog's listener and callback.
 */
public final class ProfileEmptyDataFragment extends Fragment {

    private static final String TAG = "ProfileEmptyDataFrag";

    private static final int CATEGORY_PRIVATE = 1;

    @BindView(R.id.profile_empty_text)
    TextView textView;

    private List<TitleData> titleData;
    private int category;
    private AddDetailDialogFragment.OnAddSuccessListener onAddSuccessListener;
    private AddDetailDialogFragment.AddDetailDialogCallback addDetailDialogCallback;

    public ProfileEmptyDataFragment() {
        // Required empty public constructor
    }

    /**
     * The listener is both what AddDetailDialogFragment reports a new detail to and what shows the
     * address autocompletion for it (ProfileFragment is both). Values live only in fields; the raw
     * contact is not needed by this page.
     */
    public static <L extends AddDetailDialogFragment.OnAddSuccessListener & AddDetailDialogFragment.AddDetailDialogCallback>
    ProfileEmptyDataFragment newInstance(List<TitleData> titleData, int category, RawContactModel rawContact, L listener) {
        ProfileEmptyDataFragment fragment = new ProfileEmptyDataFragment();
        fragment.setArguments(new Bundle());
        fragment.titleData = titleData;
        fragment.category = category;
        fragment.onAddSuccessListener = listener;
        fragment.addDetailDialogCallback = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_empty_data, container, false);
        ButterKnife.bind(this, view);

        // category 1: private, otherwise business
        if (category == CATEGORY_PRIVATE) {
            textView.setText(R.string.profile_empty_private_text);
        } else {
            textView.setText(R.string.profile_empty_business_text);
        }
        return view;
    }

    /**
     * Shown through the activity's manager under the tag ProfileFragment uses for the same dialog.
     */
    @OnClick(R.id.profile_empty_add_detail)
    void onAddDetailClicked() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Log.v(TAG, "[onAddDetailClicked] category " + category);
        AddDetailDialogFragment addDetailDialog = AddDetailDialogFragment.newInstance(titleData, category,
                onAddSuccessListener, false, addDetailDialogCallback);
        addDetailDialog.show(activity.getSupportFragmentManager().beginTransaction(), "dialog");
    }
}
