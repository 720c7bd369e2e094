package me.valvotra.swyncme.helpers;

import android.text.TextUtils;
import android.util.Log;

import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.models.NameModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact validation helper for filtering in local or remote contacts, depending on different business rules.
 */
public final class ContactValidationHelper {
    private static final String TAG = "ContactValidation";

    /**
     * No Contact without valid Name.
     *
     * @param allContacts all contacts
     * @return a list of contacts, which match the filter criteria
     */
    public static List<ContactModel> filterOnValidName(final List<ContactModel> allContacts) {
        // A structured name takes priority over the display name. When a name model exists, the
        // contact stays only if its first or last name is non-empty, even if a display name is
        // set. Without a name model the display name alone decides. Input order is kept, and a
        // null list throws.
        final List<ContactModel> filteredContacts = new ArrayList<>();
        for (final ContactModel contact : allContacts) {
            if (contact.getNameModel() != null) {
                final NameModel nameModel = contact.getNameModel();
                // Both parts null or empty drops the contact without logging; only the branch with
                // no name model logs a removal.
                if (TextUtils.isEmpty(nameModel.getFirstName()) && TextUtils.isEmpty(nameModel.getLastName())) {
                    // name not available
                } else {
                    // adding contact
                    filteredContacts.add(contact);
                }
            } else if (!TextUtils.isEmpty(contact.getName())) {
                // adding contact
                filteredContacts.add(contact);
            } else {
                Log.w(TAG, "[filterOnValidName] removing " + contact);
            }
        }
        return filteredContacts;
    }

    /**
     * No Contact without valid phone number.
     *
     * @param allContacts all contacts
     * @return a list of contacts, which match the filter criteria
     */
    public static List<ContactModel> filterOnValidPhone(final List<ContactModel> allContacts) {
        final List<ContactModel> filteredContacts = new ArrayList<>();
        for (final ContactModel contact : allContacts) {
            // Only presence is checked: one entry of any content counts as valid, and the numbers
            // themselves are not inspected.
            if (contact.getPhones() == null || contact.getPhones().size() <= 0) {
                Log.w(TAG, "[filterOnValidPhone] removing " + contact);
            } else {
                filteredContacts.add(contact);
            }
        }
        return filteredContacts;
    }

    /**
     * No Contact without valid email address.
     *
     * @param allContacts all contacts
     * @return a list of contacts, which match the filter criteria
     */
    public static List<ContactModel> filterOnValidEmail(final List<ContactModel> allContacts) {
        final List<ContactModel> filteredContacts = new ArrayList<>();
        for (final ContactModel contact : allContacts) {
            // As with phones, one entry of any content is enough; the addresses are not inspected.
            if (contact.getEmails() == null || contact.getEmails().size() <= 0) {
                Log.w(TAG, "[filterOnValidEmail] removing " + contact);
            } else {
                filteredContacts.add(contact);
            }
        }
        return filteredContacts;
    }

    /**
     * No Contact without valid phone number or email address.
     *
     * @param allContacts all contacts
     * @return a list of contacts, which match the filter criteria
     */
    public static List<ContactModel> filterOnValidEmailOrPhone(final List<ContactModel> allContacts) {
        final List<ContactModel> filteredContacts = new ArrayList<>();
        for (final ContactModel contact : allContacts) {
            // The contact stays when either list has at least one entry; only contacts with
            // neither are dropped and logged.
            if (contact.getEmails() == null || contact.getEmails().size() <= 0) {
                if (contact.getPhones() == null || contact.getPhones().size() <= 0) {
                    Log.w(TAG, "[filterOnValidEmailOrPhone] removing " + contact + ", no email, no phone.");
                } else {
                    filteredContacts.add(contact);
                }
            } else {
                filteredContacts.add(contact);
            }
        }
        return filteredContacts;
    }

    /**
     * filter for automatic upload
     *
     * @param contactsToUpload contacts to filter
     * @return filterd contacts
     */
    public static List<ContactModel> filterForUpload(final List<ContactModel> contactsToUpload) {
      // The name filter runs first, so the contact-data check only sees named contacts. Both
      // filters only remove entries, so swapping them changes the work done but not the result.
      return  filterOnValidEmailOrPhone(filterOnValidName(contactsToUpload));
    }
}
