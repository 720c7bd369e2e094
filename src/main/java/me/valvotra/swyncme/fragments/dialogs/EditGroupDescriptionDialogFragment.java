/*
 * Lets the user edit a group's description. The current text is placed in the text field when the
 * view is created. On save, the field's text is handed to an OnEditGroupDescription callback, and
 * then the dialog closes.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.valvotra.swyncme.R;

public final class EditGroupDescriptionDialogFragment extends ValvotraDialogFragment {

    private static final String TAG = "EditGroupDescriptionDialog";

    @BindView(R.id.group_description)
    TextView groupDescription;
    /**
     * Copied into the text field in onCreateView, where a null value leaves the field empty.
     */
    private String groupDescriptionText;
    private OnEditGroupDescription onEditGroupDescription;

    public static DialogFragment newInstance(String groupDescriptionText, OnEditGroupDescription onEditGroupDescription) {
        // No arguments bundle is set; the text and callback live only in fields. A recreated
        // dialog keeps the typed text in the EditText and finds the callback as target fragment.
        EditGroupDescriptionDialogFragment editGroupDescriptionDialogFragment = new EditGroupDescriptionDialogFragment();
        editGroupDescriptionDialogFragment.groupDescriptionText = groupDescriptionText;
        editGroupDescriptionDialogFragment.onEditGroupDescription = onEditGroupDescription;

        return editGroupDescriptionDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_modify_group_description, container, false);

        ButterKnife.bind(this, view);

        groupDescription.setText(groupDescriptionText);

        return view;
    }

    @OnClick(R.id.action_save)
    protected void onClickedSave() {
        String description = groupDescription.getText().toString();

        // If no callback was passed in, the target fragment is used when it implements the
        // interface, and the result is cached in the field for later clicks.
        if (onEditGroupDescription == null) {
            onEditGroupDescription = getTargetFragment() instanceof OnEditGroupDescription
                    ? (OnEditGroupDescription) getTargetFragment() : null;
        }
        if (onEditGroupDescription != null) {
            onEditGroupDescription.onGroupDescriptionModified(description);
        }

        // The dialog closes on every save, even when no callback was found and the text goes
        // nowhere.
        dismiss();
    }

    public interface OnEditGroupDescription {
        void onGroupDescriptionModified(String description);
    }
}
