/*
 * Shows a privacy notice built from two counts and offers discard, create-group and
 * more-information actions, each forwarded to a PrivacyInformationListener. newInstance stores the
 * listener and both counts in static fields, so every instance shares them and the latest call
 * wins. onViewCreated formats the counts into the text. onDestroy drops the listener unless the
 * activity is only changing configuration.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.valvotra.swyncme.R;

public class PrivacyInformationDialogFragment extends ValvotraDialogFragment {
    public static final String DIALOG_TAG = "privacy_information";
    /**
     * Static so that it outlives a fragment recreated during a configuration change, which is why
     * onDestroy keeps it in that case.
     */
    private static PrivacyInformationListener privacyInformationListener;
    private static int amountNonValvotraUser;
    private static int groupsize;

    @BindView(R.id.tvInformation)
    TextView tvInformationText;
    @BindView(R.id.tv_permission_link)
    TextView tvInformationLink;

    public static PrivacyInformationDialogFragment newInstance(PrivacyInformationListener listener, int nonValvotraUserSize, int size) {
        Bundle arguments = new Bundle();
        PrivacyInformationDialogFragment fragment = new PrivacyInformationDialogFragment();
        fragment.setArguments(arguments);
        PrivacyInformationDialogFragment.privacyInformationListener = listener;
        PrivacyInformationDialogFragment.amountNonValvotraUser = nonValvotraUserSize;
        PrivacyInformationDialogFragment.groupsize = size;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_privacy_information, container, false);

        ButterKnife.bind(this, layout);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The format string receives amountNonValvotraUser first and groupsize second; for
        // example, 3 and 8 fill its first and second placeholders.
        tvInformationText.setText((String.format(getString(R.string.group_permission_text), amountNonValvotraUser, groupsize)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null activity or a real finish clears the listener, while a rotation keeps it for the
        // recreated fragment.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            privacyInformationListener = null;
        }
    }

    @OnClick(R.id.tv_permission_link)
    void onMoreInformationClick() {
        privacyInformationListener.onMoreInformationClicked();
    }

    @OnClick(R.id.button_detail_discard)
    void onDiscardClicked() {
        // Discard reports false and closes the dialog. The create-group handler below reports true
        // but does not dismiss.
        privacyInformationListener.onButtonClicked(false);
        dismiss();
    }

    @OnClick(R.id.button_create_group)
    void onGroupCreationClicked() {
        privacyInformationListener.onButtonClicked(true);
    }

    public interface PrivacyInformationListener {

        void onButtonClicked(boolean isGroupCreation);

        void onMoreInformationClicked();
    }
}
