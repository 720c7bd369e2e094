/*
 * Confirmation dialog that shows a message with the group name in color and reports the user's
 * choice through a listener. The group name travels in the arguments bundle. The listener sits in
 * a static field that newInstance sets and onDestroy clears. onViewCreated builds the colored
 * text, and the two buttons call onUpdateClicked with false or true.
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
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.valvotra.swyncme.R;

public class AddMemberDialogFragment extends ValvotraDialogFragment {

    public static final String DIALOG_TAG = "create_group";

    private static final String ARG_GROUP_NAME = "group_name";

    @BindView(R.id.textview_groupname)
    protected TextView tvGroupName;

    @BindView(R.id.button_group_discard)
    Button btnDiscard;

    @BindView(R.id.button_group_update)
    Button btnUpdate;


    /**
     * The listener is static: all instances share it and the latest newInstance call sets it.
     * The group name travels in the arguments.
     */
    private static AddMemberDialogListener interactionListener;

    public AddMemberDialogFragment() {
    }

    public static AddMemberDialogFragment newInstance(AddMemberDialogListener interactionListener,
                                                      String groupNameString) {

        // The arguments bundle carries the group name so it survives recreation. The listener
        // reaches the fragment through the static field above.
        final Bundle args = new Bundle();
        args.putString(ARG_GROUP_NAME, groupNameString);
        final AddMemberDialogFragment fragment = new AddMemberDialogFragment();
        fragment.setArguments(args);
        AddMemberDialogFragment.interactionListener = interactionListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.dialog_add_member, parent, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps the static listener when the activity is only being recreated for a configuration
        // change, so the recreated dialog can still report. Otherwise the listener is released,
        // including when no activity is attached.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            interactionListener = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments is non-null here because every instance made by newInstance carries the
        // bundle, and the system restores the bundle on recreation.
        final String groupNameString = getArguments().getString(ARG_GROUP_NAME);

        String text2 = String.format(getResources().getString(R.string.group_update_info1), groupNameString);
        Spannable spannable2 = new SpannableString(text2);
        // Colors the first occurrence of the name, so the formatted text must contain it. For
        // example, text "Add members to Family" with the name "Family" gives start 15 and a span
        // from 15 to 21.
        int start = text2.indexOf(groupNameString);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range uncolored.
        spannable2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.synca_ci)), start, start + groupNameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvGroupName.setText(spannable2);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, 0);
        return super.onCreateDialog(savedInstanceState);
    }

    @OnClick(R.id.button_group_discard)
    void onDiscardClicked() {
        // Neither button dismisses the dialog in this class.
        interactionListener.onUpdateClicked(false);
    }

    @OnClick(R.id.button_group_update)
    void onUpdateClicked() {
        interactionListener.onUpdateClicked(true);
    }

    public interface AddMemberDialogListener {
        void onUpdateClicked(boolean confirm);
    }
}
