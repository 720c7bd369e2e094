/*
 * Shows the pending-contact layout and, when its reminder view is tapped, asks the presenter to
 * prepare a reminder for the contact it holds. newInstance stores the presenter and contact in
 * plain fields, so the click works only on an instance built through that factory.
 * ButterKnife.bind in onCreateView is what hooks the tap to onClickedRemindPendingContact.
 */
package me.valvotra.swyncme.fragments.contactlist.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvitra.contacts.models.ContactModel;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.fragments.contactdetail.GetContactDetailPresenter;

public class ContactDetailPendingFragment extends Fragment {

    private static final String TAG = ContactDetailPendingFragment.class.getSimpleName();
    private GetContactDetailPresenter presenter;
    private ContactModel contact;

    public static ContactDetailPendingFragment newInstance(GetContactDetailPresenter presenter, ContactModel contact) {
        ContactDetailPendingFragment instance = new ContactDetailPendingFragment();
        instance.presenter = presenter;
        instance.contact = contact;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to parent
        // itself.
        View view = layoutInflater.inflate(R.layout.fragment_pending_contact, parent, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.pending_contact_reminder)
    void onClickedRemindPendingContact() {
        presenter.prepareSendingValvotraReminder(getContext(), contact, false);
    }
}
