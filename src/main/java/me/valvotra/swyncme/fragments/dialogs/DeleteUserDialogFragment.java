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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.valvotra.swyncme.R;

/**
 * User deletion listening fragment; Dialog based framework class
 * which informs user if the deletion of a member is going to happen.
 */

public class DeleteUserDialogFragment extends ValvotraDialogFragment {

    public static final String DIALOG_TAG = "delete_user";

    @BindView(R.id.textview_membername)
    protected TextView tvMemberName;
    /**
     * The listener and member name are static. Each newInstance call overwrites them for every
     * instance.
     */
    public static UserDeletionDialogListener interactionListener;
    private static String memberName;

    public interface UserDeletionDialogListener {
        void onDeleteClicked();
    }

    public DeleteUserDialogFragment() {
        // Required empty public constructor
    }

    public static DeleteUserDialogFragment newInstance(UserDeletionDialogListener listener, String membName) {
        Bundle args = new Bundle();
        DeleteUserDialogFragment fragment = new DeleteUserDialogFragment();
        fragment.setArguments(args);
        interactionListener = listener;
        memberName = membName;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delete_user, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * The text is built after binding, so tvMemberName is already set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String infoStr = String.format(getResources().getString(R.string.group_member_deletion), memberName);
        Spannable str = new SpannableString(infoStr);
        int startPos = infoStr.indexOf(memberName);
        // For a name "Anna" at index 5, characters 5 to 8 are coloured (end 9 is exclusive).
        str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.synca_ci)), startPos, startPos + memberName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMemberName.setText(str);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super creates the dialog, so it has no title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * This confirms deleting the member; it only notifies the listener and leaves the dialog open.
     */
    @OnClick(R.id.button_member_delete)
    protected void onCreateGroupConfirmClicked() {
        interactionListener.onDeleteClicked();
    }

    /**
     * Discard closes the dialog without telling the listener.
     */
    @OnClick(R.id.button_member_discard)
    protected void onCreateGroupCancelClicked() {
        dismiss();
    }
}
