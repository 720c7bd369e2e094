/*
 * Dialog that asks for the account password and, on delete, passes the EncryptionHelper.sha512
 * result for it to the listener given to newInstance. Cancel only closes the dialog.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.helpers.EncryptionHelper;

public final class DeleteAccountDialogFragment extends ValvotraDialogFragment {

    @BindView(R.id.password)
    EditText password;

    /**
     * Held in a field rather than in the arguments, so it is set only on instances built by
     * newInstance.
     */
    private OnDeleteDialogListener onDeleteDialogListener;

    public static DeleteAccountDialogFragment newInstance(OnDeleteDialogListener onDeleteDialogListener) {
        DeleteAccountDialogFragment instance = new DeleteAccountDialogFragment();
        instance.onDeleteDialogListener = onDeleteDialogListener;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_delete_account, parent, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.cancel)
    void onClickCancel() {
        dismiss();
    }

    @OnClick(R.id.delete)
    void onClickDelete() {
        // TextUtils.isEmpty treats null and zero length as empty, so an empty field does nothing.
        // A password made only of spaces still passes.
        if (TextUtils.isEmpty(password.getText()))
            return;

        if (onDeleteDialogListener != null) {
            // The dialog is not dismissed here, and a missing listener makes the click a no-op.
            onDeleteDialogListener.onDeleteConfirmed(EncryptionHelper.sha512(password.getText().toString()));
        }
    }

    public interface OnDeleteDialogListener {
        void onDeleteConfirmed(String passwordHash);
    }
}
