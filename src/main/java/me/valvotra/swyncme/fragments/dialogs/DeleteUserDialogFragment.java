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
    private static final String ARG_MEMBER_NAME = "member_name";

    @BindView(R.id.textview_membername)
    protected TextView tvMemberName;
    /**
     * The listener is static; each newInstance call overwrites it for every instance, and onDestroy
     * releases it. The member name travels in the arguments.
     */
    public static UserDeletionDialogListener interactionListener;

    public interface UserDeletionDialogListener {
        void onDeleteClicked();
    }

    public DeleteUserDialogFragment() {
        // Required empty public constructor
    }

    public static DeleteUserDialogFragment newInstance(UserDeletionDialogListener listener, String membName) {
        Bundle args = new Bundle();
        args.putString(ARG_MEMBER_NAME, membName);
        DeleteUserDialogFragment fragment = new DeleteUserDialogFragment();
        fragment.setArguments(args);
        interactionListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delete_user, container, false);
        ButterKnife.bind(this, view);
        // The listener is gone on a recreated dialog, which then closes.
        if (interactionListener == null) {
            dismiss();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        interactionListener = null;
    }

    /**
     * The text is built after binding, so tvMemberName is already set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String name = getArguments().getString(ARG_MEMBER_NAME);
        if (name == null) {
            name = "";
        }
        String infoStr = String.format(getResources().getString(R.string.group_member_deletion), name);
        Spannable str = new SpannableString(infoStr);
        int startPos = infoStr.indexOf(name);
        // For a name "Anna" at index 5, characters 5 to 8 are coloured (end 9 is exclusive).
        str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.synca_ci)), startPos, startPos + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
     * Without a listener the dialog just closes.
     */
    @OnClick(R.id.button_member_delete)
    protected void onCreateGroupConfirmClicked() {
        if (interactionListener != null) {
            interactionListener.onDeleteClicked();
        } else {
            dismiss();
        }
    }

    /**
     * Discard closes the dialog without telling the listener.
     */
    @OnClick(R.id.button_member_discard)
    protected void onCreateGroupCancelClicked() {
        dismiss();
    }
}
