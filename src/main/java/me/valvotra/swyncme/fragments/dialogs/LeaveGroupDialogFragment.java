/*
 * Asks the user to confirm leaving a group, with the group name highlighted in the message. The
 * name travels in the arguments Bundle and is reread in onCreateView. The LeaveGroupDialogListener
 * is kept in a static field set by newInstance. The leave button only notifies that listener, the
 * discard button dismisses the dialog, and onCreateDialog removes the title bar.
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

public class LeaveGroupDialogFragment extends ValvotraDialogFragment {

    public static final String DIALOG_TAG = "leave_group";
    private static final String ARG_GROUP_NAME = "group_name";

    /**
     * Static, so all instances share it and each newInstance call replaces it. It is not restored
     * from arguments.
     */
    private static LeaveGroupDialogListener interactionListener;
    private String groupName;

    @BindView(R.id.button_detail_discard)
    Button buttonDiscard;

    @BindView(R.id.button_detail_leave)
    Button buttonLeave;

    @BindView(R.id.info_text)
    TextView infoText;

    public static LeaveGroupDialogFragment newInstance(LeaveGroupDialogListener interactionListener, String groupName) {

        Bundle args = new Bundle();
        args.putString(ARG_GROUP_NAME, groupName);

        LeaveGroupDialogFragment f = new LeaveGroupDialogFragment();
        f.setArguments(args);

        f.groupName = groupName;
        LeaveGroupDialogFragment.interactionListener = interactionListener;

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.dialog_leave_group, container, false);
        ButterKnife.bind(this, rootView);
        // Reread from arguments because the field set in newInstance is lost when the framework
        // recreates the fragment.
        this.groupName = getArguments().getString(ARG_GROUP_NAME);

        String text = String.format(getResources().getString(R.string.group_detail_leave_text), this.groupName);
        Spannable spannable = new SpannableString(text);
        // Highlights the first occurrence of the name, which must appear in the text. For example,
        // a 5-character name at index 6 gets a span from 6 to 11.
        int startIndex = text.indexOf(this.groupName);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.synca_ci)), startIndex, startIndex + this.groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.infoText.setText(spannable);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        /*
         * by using @setStyle we can change the style and theme for
         * this dialog: no title bar, default theme.
         */
        int dialogStyle = STYLE_NO_TITLE;
        int theme = 0;
        // Must be called before super.onCreateDialog so the dialog it builds uses the no-title
        // style.
        LeaveGroupDialogFragment.this.setStyle(dialogStyle, theme);
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        return dialog;
    }

    @OnClick(R.id.button_detail_leave)
    public void onLeaveClicked() {
        // Only notifies the shared listener; this method does not dismiss the dialog itself.
        interactionListener.onLeaveClicked();
    }

    @OnClick(R.id.button_detail_discard)
    public void onDiscardClicked() {
        dismiss();
    }

    public interface LeaveGroupDialogListener {
        void onLeaveClicked();
    }
}
