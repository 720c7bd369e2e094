/*
 * Drives the contact list screen: it reacts to clicks, selection changes and bulk actions from the
 * attached view, runs address-book and company use cases through a UseCaseHandler, and builds SMS
 * or email invite intents. get hands out one shared instance. The view is attached with takeView
 * and detached with dropView; each action method returns at once when no view is attached, and the
 * async callbacks check again before touching it. prepareInviteNonValvotraUser stores the
 * contact's first name and id, which emailIntentChosen, phoneIntentChosen and sendInvite reuse
 * later, so it has to run first in an invite flow. After data changes the presenter asks Valvotra
 * to start an update sync.
 */
package me.valvotra.swyncme.fragments.contactlist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.melvitra.contacts.models.Contact;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.models.EmailModel;
import com.melvitra.contacts.models.PhoneModel;
import com.melvitra.contacts.utils.ContactQueryUtil;
import com.melvitra.support.architecture.UseCase;
import com.melvitra.support.architecture.UseCaseHandler;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.fragments.contactlist.domain.usecase.DeleteCompany;
import me.valvotra.swyncme.fragments.contactlist.domain.usecase.PutUserListToOtherContacts;
import me.valvotra.swyncme.fragments.contactlist.domain.usecase.PutUserListToValvotraAddressBook;
import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.services.LoadContactsIntentService;
import me.valvotra.swyncme.utils.ContactsContractVersionUtil;
import me.valvotra.swyncme.utils.SyncConstants;

public class ContactListPresenter implements ContactListContract.Presenter{
    /**
     * These are the pieces of the mailto: and smsto: URIs and of the intent extras. MAIL_SUBJECT
     * opens the query with ? and MAIL_BODY continues it with &, so the subject part must be
     * appended before the body part.
     */
    private static final String MAIL_SUBJECT = "?subject=";
    private static final String MAIL_BODY = "&body=";
    private static final String MAIL_TO = "mailto:";
    private static final String SMS_TO = "smsto:";
    private static final String SMS_BODY = "sms_body";
    private static final String MAIL_TYPE = "text/plain";

    /**
     * The shared instance is created by the first get call. A later get with a different handler
     * still returns this instance, which keeps the first handler.
     */
    private static ContactListPresenter instance;
    private final UseCaseHandler useCaseHandler;

    private ContactListContract.View view;
    /**
     * Both fields are set by prepareInviteNonValvotraUser and read by the later invite methods.
     * They stay null until that method has run once.
     */
    private String contactFirstName;
    private String contactId;

    private final static String TAG = "ContactListPresenter";

    ContactListPresenter(UseCaseHandler useCaseHandler) {
        this.useCaseHandler = useCaseHandler;
    }

    /**
     * The handler argument is used only when the instance is first created and is ignored on every
     * later call.
     */
    public static  ContactListPresenter get(UseCaseHandler useCaseHandler) {
        if(instance == null) {
            instance = new ContactListPresenter(useCaseHandler);
        }
        return instance;
    }

    @Override
    public void takeView(ContactListContract.View view) {
        this.view = view;
    }

    @Override
    public void dropView() {
        this.view = null;
    }

    @Override
    public void onClickedContact(Contact contact) {
        if (view == null) return;
        Log.v(TAG, "[onContactClicked] " + contact);

        // Companies arrive as CompanyUserData. The default branch casts every other contact type
        // to ContactModel, so any non-company contact must be a ContactModel.
        switch (contact.getContactType()) {
            case COMPANY: {
                CompanyUserData company = (CompanyUserData) contact;
                view.showCompany(company);
                break;
            }
            default: {
                ContactModel contactModel = (ContactModel) contact;
                if (!contactModel.isValvotraContact()) {
                    Intent goToContactIntent = new Intent(Intent.ACTION_VIEW);
                    Uri goToContactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactModel.getId());
                    goToContactIntent.setData(goToContactUri);
                    view.showContact(contactModel);
                } else {
                    view.showContact(contactModel);
                }
                break;
            }
        }
    }

    @Override
    public void longClickedAddressBookContact(Contact contact) {
        if (view == null) return;
        view.onLongClickedValvotraAddressBookContact(contact);
    }

    @Override
    public void putContactsToValvotraAddressBook(
            final List<Contact> contacts, final Context context) {
        if (view == null) return;

        // Selection mode ends before the use case runs, so the view leaves selection mode even
        // when the request later fails.
        view.endSelectionMode();
        PutUserListToValvotraAddressBook.RequestValues request =
                new PutUserListToValvotraAddressBook.RequestValues(contacts);

        useCaseHandler.execute(new PutUserListToValvotraAddressBook(context), request,
                new UseCase.UseCaseCallback<PutUserListToValvotraAddressBook.ResponseValues>() {
                    @Override
                    public void onSuccess(PutUserListToValvotraAddressBook.ResponseValues response) {
                        Log.v(TAG, "[putContactsToValvotraAddressBook] " +
                                "added contacts: " + response.addedContacts.size()
                                + ", failed adding contacts: " + response.failedContacts.size()
                                + "\n\n The failed contacts are these: "
                                + response.failedContacts);

                        // only update those contacts which were added
                        boolean anyContactNonValvotraContact = false;
                        // Only the last added contact passes the collected flag to the adapter.
                        // With three added contacts, the first two pass false and the third passes
                        // whether any of the three was a non-Valvotra contact.
                        for (int i = 0; i < response.addedContacts.size(); ++i) {
                            Contact contact = response.addedContacts.get(i);

                            // update anyContactNonValvotraContact flag
                            anyContactNonValvotraContact = anyContactNonValvotraContact
                                    || !((ContactModel) contact).isValvotraContact();

                            ((ContactModel) contact).setInValvotraAddressBook(true);

                            // If the view is dropped partway through the loop, adapter updates
                            // stop, but the remaining models are still marked as being in the
                            // address book.
                            if (view == null) continue;

                            // Every added contact except the last passes false as the third
                            // adapter argument.
                            if (i != response.addedContacts.size()-1) {
                                view.updateAdapter(contact.getId(), true, false);
                            }
                            // sync on last element
                            else {
                                view.updateAdapter(contact.getId(), true,
                                        anyContactNonValvotraContact);
                            }
                        }

                        // try to sync with the server
                        Valvotra.get().startSync(SyncConstants.UPDATE_SYNC);

                        // The failure toast uses a plural resource chosen by the count. With 2
                        // failures, the quantity string for 2 is looked up and then formatted with
                        // 2.
                        int failedSize = response.failedContacts.size();
                        if (failedSize > 0) {
                            Toast.makeText(context, String.format(
                                    context.getResources().getQuantityString(
                                            R.plurals.couldnt_add_xx_contacts_to_addressbook,
                                            failedSize),
                                    failedSize),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(PutUserListToValvotraAddressBook.ResponseValues response) {
                        // A network bail-out shows only the no-connection hint. It skips the error
                        // log and the generic failure toast.
                        if (response.networkBailOut) {
                            Toast.makeText(context,
                                    context.getString(R.string.no_connection_hint),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Log.e(TAG, "[putContactsToValvotraAddressBook] all contacts failed due " +
                                "tue those error codes: " + response.errorCodes + "\n\n" +
                                " The failed contacts are these: " + response.failedContacts);

                        Toast.makeText(context,
                                context.getString(R.string.couldnt_add_any_contact_to_addressbook),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void putContactToOtherContacts(final List<Contact> contacts,
                                          final Context context) {
        if (view == null) return;
        // The flag stays true only when every contact is a ContactModel. The loop stops at the
        // first contact that isn't one, and that case goes to the company branch below.
        boolean onlyValvotraContacts = true;
        for (Contact c : contacts) {
            if (!(c instanceof ContactModel)) {
                onlyValvotraContacts = false;
                break;
            }
        }

        if (onlyValvotraContacts){
            PutUserListToOtherContacts.RequestValues request =
                    new PutUserListToOtherContacts.RequestValues(contacts);

            useCaseHandler.execute(new PutUserListToOtherContacts(context), request,
                    new UseCase.UseCaseCallback<PutUserListToOtherContacts.ResponseValues>() {
                        @Override
                        public void onSuccess(PutUserListToOtherContacts.ResponseValues response) {
                            if(view == null) return;
                            // The loop walks the request list and reads response.isTop at the same
                            // index. So isTop, when it is not empty, must have at least
                            // contacts.size() entries, in request order.
                            for (int i=0; i < contacts.size(); i++) {
                                Contact c = contacts.get(i);
                                boolean isPrio = false;
                                // If isTop is null or empty, isPrio stays false, and every contact
                                // is marked as not in the address book.
                                if(response.isTop != null && !response.isTop.isEmpty()) {
                                    isPrio = response.isTop.get(i);
                                }
                                ((ContactModel) c).setInValvotraAddressBook(isPrio);

                                // try to sync with the server
                                Valvotra.get().startSync(SyncConstants.UPDATE_SYNC);

                                // Each pass has already requested an update sync just above this
                                // line, so n contacts trigger n sync requests, each one before its
                                // adapter update.
                                view.updateAdapter(c.getId(), isPrio, false);
                            }
                        }

                        @Override
                        public void onError(PutUserListToOtherContacts.ResponseValues response) {
                            if(view == null) return;
                            // On error, every contact is shown in the adapter as not in the
                            // address book, and the models themselves are left unchanged.
                            for (Contact c : contacts) {
                                view.updateAdapter(c.getId(), false, false);
                            }
                        }
                    });
        }else {
            // When any contact is not a ContactModel, nothing is moved. Instead, each
            // CompanyUserData gets its own delete alert, so two companies give two alerts, and
            // contacts of other types are skipped.
            for (Contact contact: contacts) {
                if (contact instanceof CompanyUserData) {
                    view.showDeleteCompanyAlert(contact);
                }
            }
        }

    }

    @Override
    public void startSelectionMode() {
        if (view == null) return;
        view.startSelectionMode();
    }

    @Override
    public void endSelectionMode() {
        if (view == null) return;
        view.endSelectionMode();
    }

    @Override
    public void selectionChanged(int selectedElements) {
        if (view == null) return;
        // The footer shows for one or more selected items and hides at zero.
        view.showHandleSelectionFooter(selectedElements > 0);
    }

    @Override
    public void prepareInviteNonValvotraUser(Context context, ContactModel contactInfo) {
        if (view == null) return;

        // Numbers and addresses are collected across every raw contact merged into this contact.
        // For example, two raw contacts with one phone each leave two phones, which sends the flow
        // to the choices screen.
        List<PhoneModel> phones = new ArrayList<>();
        List<EmailModel> emails = new ArrayList<>();

        for (String rawContactId : contactInfo.getRawContactIds()) {
            List<PhoneModel> rawContactPhones =
                    ContactQueryUtil.getPhoneModelsByContactId(
                            Valvotra.get(), rawContactId, "raw_contact_id");

            List<EmailModel> rawContactEmails =
                    ContactQueryUtil.getEmailModelsByContactId(
                            Valvotra.get(), rawContactId, "raw_contact_id");

            phones.addAll(rawContactPhones);
            emails.addAll(rawContactEmails);
        }

        // The first name comes from the name model when there is one. Otherwise it is the text
        // before the first space of the display name, or empty when there is no name; a two-word
        // display name gives its first word.
        if(contactInfo.getNameModel() != null) {
            contactFirstName = contactInfo.getNameModel().getFirstName();
        } else {
            if (contactInfo.getName() != null) {
                contactFirstName = contactInfo.getName().split(" ")[0];
            } else {
                contactFirstName = "";
            }
        }
        contactId = contactInfo.getId();

        // If both phones and emails exist, the user always chooses. If there is only one kind, a
        // single entry is sent straight away and several open the choices screen. If there are
        // none, the view reports that no invite can be sent.
        if (!phones.isEmpty() && !emails.isEmpty()) {
            view.displayChoicesFragment(phones, emails);
        } else {
            // The signed-in user's first and last names fill the invite text after the contact's
            // first name, in that order of format arguments.
            UserAuthData udata = Valvotra.get().userAuthentication().userData();
            if (!phones.isEmpty()) {
                if (phones.size() > 1) {
                    view.displayChoicesFragment(phones, emails);
                } else {
                    Uri smsUri = Uri.parse(SMS_TO + phones.get(0).getNumber(context));
                    String smsBody = String.format(
                            Valvotra.get().getString(R.string.pending_contact_invite_msg),
                            contactFirstName,
                            udata.getUserData().getFirstname(),
                            udata.getUserData().getLastname());
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                    smsIntent.putExtra(Intent.EXTRA_TEXT, smsBody);
                    // The same body goes under both EXTRA_TEXT and the sms_body extra, so an SMS
                    // app that reads either key gets the text filled in.
                    smsIntent.putExtra(SMS_BODY, smsBody);
                    view.startSendingInviteIntent(smsIntent, contactId);
                }
            } else if (!emails.isEmpty()) {
                if (emails.size() > 1) {
                    view.displayChoicesFragment(phones, emails);
                } else {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setType(MAIL_TYPE);
                    // Address, subject and body are each URI-encoded before joining, so spaces or
                    // & inside them don't break the mailto query.
                    emailIntent.setData(Uri.parse(MAIL_TO + Uri.encode(emails.get(0).getAddress()) +
                            MAIL_SUBJECT + Uri.encode(Valvotra.get().getString(R.string.valvotra_invite)) +
                            MAIL_BODY + Uri.encode(String.format(
                            Valvotra.get().getString(R.string.pending_contact_invite_msg),
                            contactFirstName,
                            udata.getUserData().getFirstname(),
                            udata.getUserData().getLastname()))));
                    view.startSendingInviteIntent(emailIntent, contactId);
                }
            } else {
                view.cannotSendInvite();
            }
        }
    }
    @Override
    public void emailIntentChosen(List<EmailModel> emails) {
        if (view == null) return;
        // More than one address opens an address picker. Exactly one builds the same mailto intent
        // as prepareInviteNonValvotraUser, and an empty list fails at get(0).
        if (emails.size() > 1) {
            view.displayEmailChoices(emails);
        } else {
            UserAuthData udata = Valvotra.get().userAuthentication().userData();
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setType(MAIL_TYPE);
            emailIntent.setData(Uri.parse(MAIL_TO + Uri.encode(emails.get(0).getAddress()) +
                    MAIL_SUBJECT + Uri.encode(Valvotra.get().getString(R.string.valvotra_invite)) +
                    MAIL_BODY + Uri.encode(String.format(
                    Valvotra.get().getString(R.string.pending_contact_invite_msg),
                    contactFirstName,
                    udata.getUserData().getFirstname(),
                    udata.getUserData().getLastname()))));
            view.startSendingInviteIntent(emailIntent, contactId);
        }
    }

    @Override
    public void phoneIntentChosen(Context context, List<PhoneModel> phones) {
        if (view == null) return;
        // This follows the same rule as emailIntentChosen: more than one number opens a number
        // picker, exactly one is sent as an SMS intent, and an empty list fails at get(0).
        if (phones.size() > 1) {
            view.displayNumberChoices(phones);
        } else {
            UserAuthData udata = Valvotra.get().userAuthentication().userData();
            Uri smsUri = Uri.parse(SMS_TO + phones.get(0).getNumber(context));
            String smsBody = String.format(
                    Valvotra.get().getString(R.string.pending_contact_invite_msg),
                    contactFirstName,
                    udata.getUserData().getFirstname(),
                    udata.getUserData().getLastname());
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
            smsIntent.putExtra(Intent.EXTRA_TEXT, smsBody);
            smsIntent.putExtra(SMS_BODY, smsBody);
            view.startSendingInviteIntent(smsIntent, contactId);
        }
    }

    @Override
    public void sendInvite(String contact, boolean isPhone) {
        if (view == null) return;
        Intent intent;
        UserAuthData udata = Valvotra.get().userAuthentication().userData();
        // The number or address is used as given, with no lookup. contactFirstName and contactId
        // still come from the last prepareInviteNonValvotraUser call, so the invite text names
        // that contact.
        if (isPhone) {
            Uri smsUri = Uri.parse(SMS_TO + contact);
            String smsBody = String.format(
                    Valvotra.get().getString(R.string.pending_contact_invite_msg),
                    contactFirstName,
                    udata.getUserData().getFirstname(),
                    udata.getUserData().getLastname());
            intent = new Intent(Intent.ACTION_SENDTO, smsUri);
            intent.putExtra(Intent.EXTRA_TEXT, smsBody);
            intent.putExtra(SMS_BODY, smsBody);
        } else {
            intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType(MAIL_TYPE);
            intent.setData(Uri.parse(MAIL_TO + Uri.encode(contact) +
                    MAIL_SUBJECT + Uri.encode(Valvotra.get().getString(R.string.valvotra_invite)) +
                    MAIL_BODY + Uri.encode(String.format(
                    Valvotra.get().getString(R.string.pending_contact_invite_msg),
                    contactFirstName,
                    udata.getUserData().getFirstname(),
                    udata.getUserData().getLastname()))));
        }
        // Both branches hand the intent to the view together with the stored contactId.
        view.startSendingInviteIntent(intent, contactId);
    }

    @Override
    public void removedWelcomeBanner() {
        if (view == null) return;
        view.removedWelcomeBanner();
    }

    @Override
    public void removedInviteBanner() {
        if (view == null) return;
        view.removedInviteBanner();
    }

    @Override
    public void deleteCompany(final Contact contact) {
        if (view == null) return;
        DeleteCompany.RequestValues request = new DeleteCompany.RequestValues();

        request.companyId = contact.getId();

        // On success, the company is removed from the shared list returned by
        // LoadContactsIntentService.contacts() even if the view is gone. Only the view update
        // depends on a view being attached.
        useCaseHandler.execute(new DeleteCompany(), request,
                new UseCase.UseCaseCallback<DeleteCompany.ResponseValues>() {
                    @Override
                    public void onSuccess(DeleteCompany.ResponseValues response) {
                        Valvotra.get().startSync(SyncConstants.UPDATE_SYNC);
                        LoadContactsIntentService.contacts().remove(contact);
                        if (view != null) view.removeCompany(contact.getId());
                    }

                    @Override
                    public void onError(DeleteCompany.ResponseValues response) {
                        if (view == null) return;
                        view.removeCompanyError();
                    }
                });
    }

    /**
     * Holds the time of the last check that was allowed to run. It is static, so it is shared
     * across instances, and it stays null until the first call.
     */
    private static Long lastVersionCheck;

    @Override
    public void checkIfDeltaSyncNecessary(final Context context) {
        if(view == null) return;

        // The first call only records the time and then still runs the check. Later calls run it
        // only when more than 10000 ms have passed: a call 12 s after the last accepted one runs,
        // while a call after 8 s returns.
        if(lastVersionCheck == null) {
            lastVersionCheck = System.currentTimeMillis();
        } else {

            if(System.currentTimeMillis() > lastVersionCheck + DateUtils.SECOND_IN_MILLIS*10) {
                lastVersionCheck = System.currentTimeMillis();
                Log.v(TAG, "[checkIfDeltaSyncNecessary] Last check was more that 10 secs ago! " +
                        "Check again!");
            } else {
                return;
            }
        }

        // Each accepted check runs on a new thread. When checkVersion returns true, a delta sync
        // is requested, otherwise an update sync. In both cases LoadContactsIntentService is
        // started unless it already reports running.
        Thread worker = new Thread() {
            @Override
            public void run() {
                if (ContactsContractVersionUtil.checkVersion(context)){
                    Valvotra.get().startSync(SyncConstants.DELTA_SYNC);
                    if (!LoadContactsIntentService.isRunning()) {
                        Intent service = new Intent(context, LoadContactsIntentService.class);
                        context.startService(service);
                    }
                } else {
                    Valvotra.get().startSync(SyncConstants.UPDATE_SYNC);
                    if (!LoadContactsIntentService.isRunning()) {
                        Intent service = new Intent(context, LoadContactsIntentService.class);
                        context.startService(service);
                    }
                }
            }
        };
        worker.start();
    }
}
