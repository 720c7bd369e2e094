/*
 * Confirmation dialog that shows a caller-supplied title and message and, on confirm, either moves
 * a fixed set of contacts through the ContactListPresenter or just ends selection mode. All inputs
 * arrive through newInstance and sit in fields. onCreateView binds the views, onViewCreated fills
 * the two text views, and the update button picks its action from the isSelection and
 * abortSelection flags. Both buttons close the dialog afterwards.
 */
package me.valvotra.swyncme.fragments.contactlist.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvitra.contacts.models.Contact;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.fragments.contactlist.ContactListPresenter;
import me.valvotra.swyncme.fragments.dialogs.ValvotraDialogFragment;

public class MoveAddressBookDialogFragment extends ValvotraDialogFragment {

    public static final String DIALOG_TAG = "add_valvotra_addressbook";

    @BindView(R.id.toolbar_title)
    TextView tvTitle;

    @BindView(R.id.textview_groupname)
    protected TextView tvMessage;

    @BindView(R.id.button_group_discard)
    Button btnDiscard;

    @BindView(R.id.button_group_update)
    Button btnUpdate;

    private ContactListPresenter presenter;
    private String title;
    private String message;

    /**
     * Owned copy of the caller's list. It is final, so newInstance refills it instead of replacing
     * it, and later changes to the caller's list do not reach it.
     */
    private final List<Contact> selectedContacts = new ArrayList<>();
    private boolean abortSelection;
    private boolean isSelection;

    public MoveAddressBookDialogFragment() {

    }

    public static MoveAddressBookDialogFragment newInstance(
            ContactListPresenter presenter,
            String title,
            String message,
            List<Contact> selectedContacts,
            boolean abortSelection,
            boolean isSelection) {

        final MoveAddressBookDialogFragment instance = new MoveAddressBookDialogFragment();
        instance.presenter = presenter;
        instance.title = title;
        instance.message = message;

        // Clearing is a no-op on a fresh instance but keeps the copy exact. addAll copies the
        // element references, not the contacts themselves.
        instance.selectedContacts.clear();
        instance.selectedContacts.addAll(selectedContacts);

        instance.abortSelection = abortSelection;
        instance.isSelection = isSelection;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.dialog_add_member, parent, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so the bound text views exist here. A null title or message
        // shows as empty text.
        tvMessage.setText(message);
        tvTitle.setText(title);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set before the superclass builds the dialog, so the window is created without a title
        // bar. The theme argument 0 keeps the current theme.
        setStyle(STYLE_NO_TITLE, 0);
        return super.onCreateDialog(savedInstanceState);
    }

    @OnClick(R.id.button_group_discard)
    void onDiscardClicked() {
        dismiss();
    }

    @OnClick(R.id.button_group_update)
    void onUpdateClicked() {
        // This is a three-way choice. Outside selection mode, the contacts move to other contacts.
        // In selection mode with abortSelection set, selection mode only ends and nothing moves.
        // Otherwise the contacts move to the Valvotra address book.
        if (!isSelection) {
            presenter.putContactToOtherContacts(selectedContacts, getContext());
        } else {
            if (abortSelection) {
                presenter.endSelectionMode();
            } else {
                presenter.putContactsToValvotraAddressBook(selectedContacts, getContext());
            }
        }
        // Dismisses after whichever branch ran, so the dialog closes even when only selection mode
        // ends.
        dismiss();
    }
}
