/*
 * Defines the two halves of the contact list screen: a view that shows contacts, companies,
 * selection state, banners and invite choices, and a presenter that receives the user's clicks,
 * selections, invite requests and company deletions. ContactListFragment implements View, and the
 * presenter gets it through BasePresenter's view attachment. The presenter handles each user
 * action and answers through View callbacks. For example, a delete request reaches deleteCompany
 * and then comes back as removeCompany or removeCompanyError.
 */
package me.valvotra.swyncme.fragments.contactlist;

import android.content.Context;
import android.content.Intent;

import com.melvitra.contacts.models.Contact;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.models.EmailModel;
import com.melvitra.contacts.models.PhoneModel;
import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

import java.util.List;

import me.valvotra.swyncme.network.models.CompanyUserData;

/**
 * Contact list Mvp interfaces.
 */
public interface ContactListContract {
    interface View extends BaseView<Presenter> {
        void showContact(final ContactModel contact);

        void showCompany(final CompanyUserData company);

        void onLongClickedValvotraAddressBookContact(final Contact contact);

        void startSelectionMode();

        void endSelectionMode();

        void showHandleSelectionFooter(boolean showSelectionFooter);

        /**
         * The fragment filters its adapter list with searchQuery and shows the pending contacts
         * header only when this flag and its stored invite-banner preference are both true.
         */
        void updateAdapter(final String searchQuery, boolean searchQueryEmpty,  boolean displayPendingContactsHeader);

        void cannotSendInvite();

        void displayChoicesFragment(List<PhoneModel> phoneNumbers, List<EmailModel> emails);

        /**
         * The fragment persists the invite banner as hidden and records the invite time under the
         * lookup key of contactId. It then opens a chooser for sendIntent.
         */
        void startSendingInviteIntent(Intent sendIntent, String contactId);

        void displayEmailChoices(List<EmailModel> emails);

        void displayNumberChoices(List<PhoneModel> phoneNumbers);

        void removedWelcomeBanner();

        void removedInviteBanner();

        void clearSearchView();

        /**
         * The fragment asks for confirmation first and calls deleteCompany only when the delete
         * button is pressed.
         */
        void showDeleteCompanyAlert(final Contact company);

        void removeCompany(final String companyId);

        void removeCompanyError();
    }

    interface Presenter extends BasePresenter<View> {
        /**
         * The list parameter is fully qualified here, while other methods use the imported
         * Contact. Both name the same type.
         */
        void putContactToOtherContacts(List<com.melvitra.contacts.models.Contact> contact, Context context);

        void onClickedContact(final com.melvitra.contacts.models.Contact contact);

        void longClickedAddressBookContact(final com.melvitra.contacts.models.Contact contact);

        void selectionChanged(final int selectionCount);

        void startSelectionMode();

        void endSelectionMode();

        void putContactsToValvotraAddressBook(final List<Contact> contacts, final Context context);

        void prepareInviteNonValvotraUser(final Context context, final ContactModel contactModel);

        void sendInvite(final String contact, boolean isPhone);

        void phoneIntentChosen(Context context, List<PhoneModel> phones);

        void emailIntentChosen(List<EmailModel> emails);

        void removedWelcomeBanner();

        void removedInviteBanner();

        void deleteCompany(final Contact company);

        /**
         * The fragment calls this on every resume, right after attaching itself.
         */
        void checkIfDeltaSyncNecessary(final Context context);
    }
}
