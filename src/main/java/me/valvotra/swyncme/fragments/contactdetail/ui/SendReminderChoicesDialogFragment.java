/*
 * Lets the user pick how, and to which address or number, an invitation or reminder for a pending
 * contact is sent. newInstance stores the presenter and the contact's phone and email lists. When
 * both lists have entries, onViewCreated shows two buttons to choose phone or email; otherwise it
 * shows a single-choice list of whichever kind is present. Every button forwards the choice to the
 * contact-list presenter for invites made outside the detail screen and to the contact-detail
 * presenter otherwise, then closes the dialog.
 */
package me.valvotra.swyncme.fragments.contactdetail.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvitra.contacts.models.EmailModel;
import com.melvitra.contacts.models.PhoneModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.fragments.contactdetail.GetContactDetailPresenter;
import me.valvotra.swyncme.fragments.contactlist.ContactListPresenter;
import me.valvotra.swyncme.fragments.dialogs.ValvotraDialogFragment;

/**
 * This dialog is used when a pending contact has multiple email address or phone
 * numbers. The user chooses one of (or a set) of addresses to which to send the
 * invitation or reminder.
 */
public class SendReminderChoicesDialogFragment extends ValvotraDialogFragment {

    @BindView(R.id.dialog_title)
    TextView title;
    @BindView(R.id.dialog_message)
    TextView message;
    @BindView(R.id.email_phone_layout)
    View emailPhoneLayout;
    @BindView(R.id.button_phone)
    ImageButton phoneButton;
    @BindView(R.id.button_email)
    ImageButton emailButton;
    @BindView(R.id.choose_address_number_layout)
    View addressNumberChoosingLayout;
    @BindView(R.id.email_phone_rv)
    RecyclerView rvEmailPhone;
    private List<EmailModel> emailAddresses;
    private List<PhoneModel> phoneNumbers;
    /**
     * True when the choice list holds phone numbers and false for emails; it is sent along with
     * the picked entry so the presenter knows which kind it received.
     */
    private boolean isPhone;
    private NumberEmailChooserAdapter adapter;
    /**
     * Only one of the two presenters is set, depending on the object passed to newInstance; the
     * other stays null.
     */
    private ContactListPresenter invitePresenter;
    private GetContactDetailPresenter remindPresenter;
    /**
     * Picks invite or reminder texts. Together with fromDetail it decides which presenter gets the
     * result.
     */
    private boolean isInvite;
    private boolean fromDetail;

    /**
     * The presenter is matched by type, so an object of neither type leaves both presenters null.
     * With isInvite true and fromDetail false, clicks go to invitePresenter, so the caller must
     * pass a ContactListPresenter in that case.
     */
    public static SendReminderChoicesDialogFragment newInstance(Object presenter,
                                                                List<PhoneModel> phoneNumbers,
                                                                List<EmailModel> emailAddresses,
                                                                boolean isInvite,
                                                                boolean fromDetail) {

        SendReminderChoicesDialogFragment fragment = new SendReminderChoicesDialogFragment();
        if(presenter instanceof GetContactDetailPresenter) {
            fragment.remindPresenter = (GetContactDetailPresenter) presenter;
        } else if(presenter instanceof ContactListPresenter) {
            fragment.invitePresenter = (ContactListPresenter) presenter;
        }
        fragment.phoneNumbers = phoneNumbers;
        fragment.emailAddresses = emailAddresses;
        fragment.isInvite = isInvite;
        fragment.fromDetail = fromDetail;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_pending_contact_choices, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When both lists have entries, the user picks the channel first. The list is hidden and
        // the adapter is never created in this branch.
        if(phoneNumbers != null && !phoneNumbers.isEmpty() && emailAddresses != null && !emailAddresses.isEmpty()) {
            // both email and phone numbers exist
            emailPhoneLayout.setVisibility(View.VISIBLE);
            addressNumberChoosingLayout.setVisibility(View.GONE);

            Picasso.get().load("https://static.cdn-host.example/contact/yellow/ic_phone.png").fit().into(phoneButton);
            Picasso.get().load("https://static.cdn-host.example/contact/yellow/ic_mail.png").fit().into(emailButton);

            title.setText(getString(R.string.pending_contact_choose_intent_title));
            if(isInvite) {
                message.setText(getString(R.string.pending_contact_choose_invite_intent_text));
            } else {
                message.setText(getString(R.string.pending_contact_choose_reminder_intent_text));
            }
        } else {
            // Phone numbers take priority when present. If both lists are null or empty, neither
            // inner branch runs, so the title, message and list are not filled in here.
            emailPhoneLayout.setVisibility(View.GONE);
            addressNumberChoosingLayout.setVisibility(View.VISIBLE);

            if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
                // there are phone numbers which we can selectfrom
                isPhone = true;
                if (isInvite) {
                    title.setText(getString(R.string.pending_contact_choose_number_title));
                    message.setText(getString(R.string.pending_contact_choose_invite_number_text));
                } else {
                    title.setText(getString(R.string.pending_contact_choose_number_title));
                    message.setText(getString(R.string.pending_contact_choose_reminder_number_text));
                }
                initializeRecyclerView(phoneNumbers, null);
            } else if (emailAddresses != null && !emailAddresses.isEmpty()) {
                // there are email addresses
                isPhone = false;
                if (isInvite) {
                    title.setText(getString(R.string.pending_contact_choose_email_title));
                    message.setText(getString(R.string.pending_contact_choose_invite_email_text));
                } else {
                    title.setText(getString(R.string.pending_contact_choose_email_title));
                    message.setText(getString(R.string.pending_contact_choose_reminder_email_text));
                }
                initializeRecyclerView(null, emailAddresses);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Removes the dialog's own title bar, because the layout has its own title view.
        setStyle(STYLE_NO_TITLE, 0);
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Only one of the two lists is expected to be filled. Numbers are formatted through getNumber
     * with the context, and emails are taken as their address strings. An existing adapter is
     * reused, so its pick is kept.
     */
    private void initializeRecyclerView(List<PhoneModel> phoneNumbers, List<EmailModel> emailAddresses) {
        if (adapter == null) {
            adapter = new NumberEmailChooserAdapter();
        }

        rvEmailPhone.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvEmailPhone.setAdapter(adapter);

        if(phoneNumbers != null && !phoneNumbers.isEmpty()) {
            List<String> numberList = new ArrayList<>();
            for (PhoneModel pn : phoneNumbers) {
                numberList.add(pn.getNumber(getContext()));
            }
            adapter.set(numberList);
        } else if(emailAddresses != null && !emailAddresses.isEmpty()) {
            List<String> emailList = new ArrayList<>();
            for (EmailModel ea : emailAddresses) {
                emailList.add(ea.getAddress());
            }
            adapter.set(emailList);
        }
    }

    @OnClick(R.id.button_email)
    void onClickedEmail() {
        // An invite from the contact list (isInvite true, fromDetail false) goes to
        // invitePresenter. A reminder, or an invite from the detail screen, goes to
        // remindPresenter, with isInvite telling which one it is.
        if(isInvite && !fromDetail) {
            invitePresenter.emailIntentChosen(emailAddresses);
        } else {
            remindPresenter.emailIntentChosen(emailAddresses, isInvite);
        }
        dismiss();
    }

    @OnClick(R.id.button_phone)
    void onClickedPhone() {
        // Same routing rule as the email button, with the phone list and a context passed along.
        if(isInvite && !fromDetail) {
            invitePresenter.phoneIntentChosen(getContext(), phoneNumbers);
        } else {
            remindPresenter.phoneIntentChosen(getContext(), phoneNumbers, isInvite);
        }
        dismiss();
    }

    @OnClick(R.id.button_confirm_choice)
    void onClickedConfirmChoice() {
        // getSelectedItem shows a prompt and returns null when no row is picked, so the dialog
        // stays open until one is chosen.
        if(adapter != null && adapter.getSelectedItem() != null) {
            if (isInvite && !fromDetail) {
                invitePresenter.sendInvite(adapter.getSelectedItem(), isPhone);
            } else {
                remindPresenter.sendReminder(adapter.getSelectedItem(), isPhone, isInvite);
            }
            dismiss();
        }
    }

    @OnClick(R.id.button_cancel_choice)
    void onClickedCancelChoice() {
        if(adapter != null) {
            adapter.clearSelectedItem();
            dismiss();
        }
    }
}
