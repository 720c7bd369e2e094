package me.valvotra.swyncme.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import me.valvotra.swyncme.R;

/**
 * This dialog asks the user whether the changes made to a group
 * should be discarded. The choice is reported to the listener.
 */
public class DiscardGroupChangesDialogFragment extends ValvotraDialogFragment {

    /**
     * The dialog tag of the fragment for its usage in the FragmentManager.
     */
    public static final String DIALOG_TAG = "dismiss_group";

    /**
     * The listener passed to the created instance of this fragment.
     */
    private DiscardChangeDialogListener interactionListener;

    /**
     * Creates a new instance of the dialog.
     *
     * @return fragment
     */
    public static DiscardGroupChangesDialogFragment newInstance(DiscardChangeDialogListener listener) {
        Bundle args = new Bundle();
        DiscardGroupChangesDialogFragment fragment = new DiscardGroupChangesDialogFragment();
        fragment.setArguments(args);
        // Held by this instance only; after recreation the host is looked up again.
        fragment.interactionListener = listener;
        return fragment;
    }

    private DiscardChangeDialogListener getListener() {
        if (interactionListener != null) {
            return interactionListener;
        }
        if (getActivity() instanceof DiscardChangeDialogListener) {
            return (DiscardChangeDialogListener) getActivity();
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_group_discard_changes, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Action executed when the confirm button is clicked.
     */
    @OnClick(R.id.button_discard_confirm)
    protected void onDialogConfirmClicked() {
        // Confirm reports true but leaves the dialog open; the listener must dismiss it; without a
        // listener it just closes.
        DiscardChangeDialogListener listener = getListener();
        if (listener != null) {
            listener.onDiscardChangesClicked(true);
        } else {
            dismiss();
        }
    }

    @OnClick(R.id.button_discard_cancel)
    protected void onDialogDismissClicked() {
        // The listener hears false before the dialog closes itself.
        DiscardChangeDialogListener listener = getListener();
        if (listener != null) {
            listener.onDiscardChangesClicked(false);
        }
        dismiss();
    }

    public interface DiscardChangeDialogListener {
        void onDiscardChangesClicked(boolean discardChanges);
    }
}
