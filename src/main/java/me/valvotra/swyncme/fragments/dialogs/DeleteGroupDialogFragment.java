package me.valvotra.swyncme.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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

/**
 * This dialog handles the deletion or leaving of a group.
 */
public class DeleteGroupDialogFragment extends ValvotraDialogFragment {

    /**
     * The tag of the dialog.
     */
    public static final String DIALOG_TAG = "delete_group";

    /**
     * The listener on which the interactions with this dialog are reported.
     */
    private DeleteGroupDialogListener interactionListener;

    /**
     * The argument key of the group name.
     */
    private static final String ARG_GROUP_NAME = "group_name";

    /**
     * The name of the group
     */
    private String groupName;

    /**
     * The button to discard the deletion.
     */
    @BindView(R.id.button_detail_discard)
    Button buttonDiscard;

    /**
     * The button to delete or leave the group.
     */
    @BindView(R.id.button_detail_leave)
    Button buttonLeave;

    /**
     * the textview holding the information of the delete group dialog
     */
    @BindView(R.id.info_text)
    TextView infoText;

    /**
     * Creates a new instance of the dialog.
     *
     * @return fragment
     */
    public static DeleteGroupDialogFragment newInstance(DeleteGroupDialogListener listener, String groupNameTemp) {
        // The group name is kept in the arguments bundle. The listener is kept only in the
        // field set here.
        Bundle args = new Bundle();
        args.putString(ARG_GROUP_NAME, groupNameTemp);
        DeleteGroupDialogFragment fragment = new DeleteGroupDialogFragment();
        fragment.setArguments(args);
        fragment.groupName = groupNameTemp;
        // The listener belongs to this instance only.
        fragment.interactionListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delete_group, container, false);
        ButterKnife.bind(this, view);
        groupName = getArguments().getString(ARG_GROUP_NAME);
        // The name is used twice: it is formatted into the text, then searched for to place the
        // colour span.
        String infoStr = String.format(getResources().getString(R.string.group_detail_delete_text), groupName);
        Spannable str = new SpannableString(infoStr);
        int startPos = infoStr.indexOf(groupName);
        // For a name "Team" found at index 10, characters 10 to 13 are coloured (end 14 is
        // exclusive). EXCLUSIVE_EXCLUSIVE keeps text typed at either edge uncoloured.
        str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.synca_ci)), startPos, startPos + groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoText.setText(str);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super creates the dialog, or the title bar is still shown.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Action executed when the leave button is clicked.
     */
    @OnClick(R.id.button_detail_leave)
    public void onLeaveClicked() {
        // The click is only reported and the dialog stays open. Closing it is up to the listener;
        // without a listener (recreated dialog) it closes itself.
        if (interactionListener != null) {
            interactionListener.onDeleteClicked();
        } else {
            dismiss();
        }
    }

    /**
     * Action executed when the discard button is clicked.
     */
    @OnClick(R.id.button_detail_discard)
    public void onDiscardClicked() {
        // Discard does not dismiss either; the listener must close the dialog. Without a
        // listener (recreated dialog) it closes itself.
        if (interactionListener != null) {
            interactionListener.onDiscardDeleteClicked();
        } else {
            dismiss();
        }
    }

    /**
     * The listener implemented to listen to the changes from this dialog.
     */
    public interface DeleteGroupDialogListener {
        /**
         * Event executed when the user decides to discard the deletion of the group.
         */
        void onDiscardDeleteClicked();

        /**
         * Event executed when the user decides to delete the group.
         */
        void onDeleteClicked();
    }
}
