/*
 * Dialog that asks whether to create a group, shows the proposed name in color, and reports the
 * answer through a static listener. newInstance puts the name in the arguments and sets the shared
 * listener. onViewCreated builds the colored sentence. The confirm button checks network access
 * first, and both buttons notify the listener only when one is set.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.utils.ConnectivityUtil;

public final class CreateGroupDialogFragment extends ValvotraDialogFragment {

    public static final String DIALOG_TAG = "create_group";
    /**
     * Shared by all instances and replaced on each newInstance call.
     */
    private static CreateGroupDialogListener interactionListener;
    private static final String ARG_GROUP_NAME = "group_name";

    @BindView(R.id.group_name)
    protected TextView tvGroupName;

    public CreateGroupDialogFragment() {
    }

    public static CreateGroupDialogFragment newInstance(CreateGroupDialogListener interactionListener,
                                                        String groupNameString) {

        final Bundle args = new Bundle();
        args.putString(ARG_GROUP_NAME, groupNameString);
        final CreateGroupDialogFragment fragment = new CreateGroupDialogFragment();
        fragment.setArguments(args);
        CreateGroupDialogFragment.interactionListener = interactionListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.dialog_create_group, parent, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final String groupNameString = getArguments().getString(ARG_GROUP_NAME);
        // Uses the same coloring scheme as the add-member dialog. The span starts at the name's
        // first index in the formatted text and runs for the name's length, so a 5-character name
        // at index 10 is colored from 10 to 15.
        String text2 = String.format(getResources().getString(R.string.group_create_info1), groupNameString);
        Spannable spannable2 = new SpannableString(text2);
        int start = text2.indexOf(groupNameString);
        spannable2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.synca_ci)), start, start + groupNameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvGroupName.setText(spannable2);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, 0);
        return super.onCreateDialog(savedInstanceState);
    }

    @OnClick(R.id.button_group_create)
    protected void onCreateGroupConfirmClicked() {
        // Without network access the method returns before dismissing, so the dialog stays open
        // and the listener hears nothing.
        if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getContext())) {
            return;
        }

        // The dialog is dismissed first, so it is already closing when the listener is told to
        // create.
        dismiss();
        if (interactionListener != null) {
            interactionListener.onCreateClicked(true);
        }
    }

    @OnClick(R.id.button_group_discard)
    protected void onCreateGroupCancelClicked() {
        // A cancel always closes the dialog, with or without a listener.
        if (interactionListener != null) {
            interactionListener.onCreateClicked(false);
        }
        dismiss();
    }

    public interface CreateGroupDialogListener {
        void onCreateClicked(boolean create);
    }
}
