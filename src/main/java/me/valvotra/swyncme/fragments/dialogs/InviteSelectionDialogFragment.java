/*
 * Lists each phone number and email of a contact in a RecyclerView so the user can choose where to
 * send an invitation. The contact and the InviteByAdapter.OnInviteSelectionListener come in
 * through newInstance and are handed straight to the adapter. The dismiss button closes the dialog
 * and logs a cancelled invite event to Firebase Analytics.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.models.EmailModel;
import com.melvitra.contacts.models.PhoneModel;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.adapters.InviteByAdapter;

public class InviteSelectionDialogFragment extends ValvotraDialogFragment {

    public static final String DIALOG_TAG = "number_selection_tag";
    private InviteByAdapter.OnInviteSelectionListener selectionListener;
    /**
     * Set only by newInstance outside the arguments Bundle, so both are null after the framework
     * recreates the fragment. The null checks below then leave the list empty.
     */
    private ContactModel contactModel;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private InviteByAdapter inviteByAdapter;

    public static InviteSelectionDialogFragment newInstance(ContactModel contactModel, InviteByAdapter.OnInviteSelectionListener selectionListener){

        Bundle args = new Bundle();

        InviteSelectionDialogFragment f = new InviteSelectionDialogFragment();
        f.setArguments(args);

        f.contactModel = contactModel;
        f.selectionListener = selectionListener;

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_sms_invite, container, false);
        ButterKnife.bind(this, rootView);

        // The adapter gets the caller's selection listener and the contact directly.
        this.inviteByAdapter = new InviteByAdapter(selectionListener, this.contactModel);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(this.inviteByAdapter);

        // Phones come first, then emails, each in list order. For example, two phones and one
        // email give three rows, with the email last.
        List<String> invites = new ArrayList<>();

        // Phones and emails are each read only when their list is non-null.
        // With no contact the list stays empty.
        if (this.contactModel != null && this.contactModel.getPhones() != null) {
            for (PhoneModel phoneModel : this.contactModel.getPhones()) {
                invites.add(phoneModel.getNumber(getContext()));
            }
        }

        if (this.contactModel != null && this.contactModel.getEmails() != null) {
            for (EmailModel emailModel : this.contactModel.getEmails()) {
                invites.add(emailModel.getAddress());
            }
        }

        this.inviteByAdapter.set(invites);

        return rootView;
    }

    @OnClick(R.id.button_dismiss)
    protected void OnDismissClicked() {

        // The event is logged after dismissing. Valvotra.get() supplies the Context for
        // FirebaseAnalytics, so logging does not use the fragment's own context.
        dismiss();

        Bundle params = new Bundle();
        params.putString("state", "cancelled");
        FirebaseAnalytics.getInstance(Valvotra.get()).logEvent("contact_invite_from_list", params);
    }
}
