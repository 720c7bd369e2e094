/*
 * Reads contacts from the Android contacts provider and turns provider rows into the app's
 * contact, raw contact and profile models. Every read goes through queryContacts, which copies
 * each cursor row into a ContactMap keyed by column name; getContacts supplies the aggregate
 * contact list, and the phone, email, postal, birthday, name and organization lookups add
 * per-contact detail, each filtered by a column the caller chooses so the same method serves
 * contact ids and raw contact ids. The parallel loaders cut the contact list into buckets, run one
 * thread per bucket, collect into a CopyOnWriteArrayList and block until every thread is joined.
 * On raw contacts, SYNC1 is read as the valvotra id, SYNC2 as avatar URIs, SYNC3 as a JSON list of
 * websites or a JSON info object, and SYNC4 as a numeric permission. Apart from a log tag the
 * class keeps no state, so each call reads the provider afresh.
 */
package com.melvitra.contacts.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvitra.contacts.models.BirthdayModel;
import com.melvitra.contacts.models.ContactMap;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.models.EmailModel;
import com.melvitra.contacts.models.NameModel;
import com.melvitra.contacts.models.OrganizationModel;
import com.melvitra.contacts.models.PhoneModel;
import com.melvitra.contacts.models.RawContactModel;
import com.melvitra.contacts.models.StructuredPostalModel;
import com.melvitra.contacts.models.ValvotraAdditionalInfoModel;
import com.melvitra.contacts.models.ValvotraDataModel;
import com.melvitra.contacts.models.WebsiteModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Utility class querying contacts from the contacts provider.
 */
public final class ContactQueryUtil {

    /**
     * Log tag passed to both ContactsLogger and android.util.Log, so every message from this class
     * can be filtered under one tag.
     */
    private static final String TAG = "ContactQueryUtil";

    /**
     * Resolves the aggregate contact by _ID through getContact and returns the LOOKUP_KEY value
     * held in that row. The text "0", not null, is the not-found result, returned both for a null
     * contactId and for an id that matches no row, so callers must compare against "0".
     */
    public static String convertContactIdToLookUpKey(Context context, String contactId) {
        ContactMap contact = getContact(context, contactId);
        if (contact == null)
            return "0";
        else
            return contact.getValue(ContactsContract.Contacts.LOOKUP_KEY);
    }

    /**
     * Inverse of convertContactIdToLookUpKey: the first Contacts row whose LOOKUP_KEY equals the
     * given key supplies its _ID, and "0" is returned when no row matches.
     */
    public static String convertLookUpKeyToContactId(Context context, String lookUpKeyId) {
        ContactMap contact = getContactByLookUp(context, lookUpKeyId);
        if (contact == null)
            return "0";
        else
            return contact.getValue(ContactsContract.Contacts._ID);
    }

    /**
     * Builds a full model for every contact in the default directory on the calling thread. Each
     * contact costs five more provider queries (phones, emails, postals, birthday, name), so 200
     * contacts mean 1 + 1000 queries; TimingLogger records a split after the list query and dumps
     * the timings at the end.
     */
    public static List<ContactModel> getFullContacts(Context context) {
        ContactsLogger.d(TAG, "[getFullContacts] start loading.");
        ContactsLogger.TimingLogger logger = new ContactsLogger.TimingLogger(TAG, "getFullContacts");
        List<ContactModel> contacts = new ArrayList<ContactModel>();

        ContactModel contact = null;
        List<ContactMap> contactMap = getContacts(context);
        ContactsLogger.d(TAG, "[getFullContacts] loading done.");
        logger.addSplit("getContacts done.");
        for (ContactMap cM : contactMap) {
            // Ids come from the aggregated Contacts table, and the detail lookups below filter on
            // CONTACT_ID, so data rows from all of a contact's raw contacts are merged into one
            // model.
            String id = cM.getValue(ContactsContract.Contacts._ID);
            String name = cM.getValue(ContactsContract.Contacts.DISPLAY_NAME);
            contact = new ContactModel();
            contact.setId(id);
            contact.setName(name);
            contact.setPhones(getPhoneModelsByContactId(context, id, ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            contact.setEmails(getEmailModelsByContactId(context, id, ContactsContract.CommonDataKinds.Email.CONTACT_ID));
            contact.setPostals(getPostalModelsByContactId(context, id, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID));
            // Birthday and name each resolve to a single row: the only match, or the super-primary
            // one when several exist; otherwise null.
            contact.setBirthdayModel(getBirthdayModelByContactId(context, id, ContactsContract.Data.CONTACT_ID));
            contact.setNameModel(getNameModelByContactId(context, id, ContactsContract.Data.CONTACT_ID));
            contacts.add(contact);
        }
        ContactsLogger.d(TAG, "[getFullContacts] " + contacts.size() + " contacts");
        logger.dumpToLog();
        return contacts;
    }

    /**
     * Returns null for a null id or when no Contacts row has that _ID, so callers must handle
     * null. The detail queries use the passed contactId while the model's id comes from the row;
     * both are equal because the row was selected by _ID = contactId.
     */
    public static ContactModel getFullContactById(Context context, String contactId) {
        if (contactId == null) {
            Log.w(TAG, "[getFullContactById] contactId must not be null!");
            return null;
        }

        ContactMap contactMap = getContact(context, contactId);
        if (contactMap == null) {
            Log.w(TAG, "[getFullContactById] getContact returned null.");
            return null;
        }
        String id = contactMap.getValue(ContactsContract.Contacts._ID);
        String name = contactMap.getValue(ContactsContract.Contacts.DISPLAY_NAME);
        ContactModel contact = new ContactModel();
        contact.setId(id);
        contact.setName(name);
        contact.setNameModel(getNameModelByContactId(context, contactId, ContactsContract.Data.CONTACT_ID));
        contact.setPhones(getPhoneModelsByContactId(context, contactId, ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
        contact.setEmails(getEmailModelsByContactId(context, contactId, ContactsContract.CommonDataKinds.Email.CONTACT_ID));
        contact.setPostals(getPostalModelsByContactId(context, contactId, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID));
        contact.setBirthdayModel(getBirthdayModelByContactId(context, contactId, ContactsContract.Data.CONTACT_ID));
        contact.setNameModel(getNameModelByContactId(context, contactId, ContactsContract.Data.CONTACT_ID));
        // Decided by the first raw contact whose SYNC3 holds non-numeric text; see
        // getIsInValvotraAddressBook.
        contact.setInValvotraAddressBook(getIsInValvotraAddressBook(context, contactId));

        return contact;
    }

    /**
     * Sequential loader that reports progress. For each contact it reads the raw contacts to
     * collect their ids and to see whether any belongs to accountType, then queries name,
     * organization, birthday, emails and phones; postals are not loaded. With 100 contacts the
     * listener, if given, receives (1, 100) through (100, 100) on the calling thread.
     */
    public static List<ContactModel> getSimpleContacts(Context context, String accountType, ContactLoaderListener listener) {

        ContactsLogger.d(TAG, "[getSimpleContacts] start loading. accountType " + accountType);
        ContactsLogger.TimingLogger logger = new ContactsLogger.TimingLogger(TAG, "getSimpleContacts accountType " + accountType);
        List<ContactModel> contacts = new ArrayList<ContactModel>();
        ContactModel contact = null;

        List<ContactMap> contactMap = getContacts(context);
        logger.addSplit("getContacts done.");

        // i is only advanced when a listener exists, since it serves no purpose other than the
        // progress callback.
        int i = 0;
        int totalCount = contactMap.size();
        for (ContactMap cM : contactMap) {

            contact = new ContactModel();
            String id = cM.getValue(ContactsContract.Contacts._ID);
            contact.setId(id);
            contact.setName(cM.getValue(ContactsContract.Contacts.DISPLAY_NAME));
            contact.setPhotoUri(cM.getValue(ContactsContract.Contacts.PHOTO_URI));

            // One RawContacts query per contact; its rows carry ACCOUNT_TYPE and the sync columns
            // read below.
            List<ContactMap> rawContacts = getRawContactsByContactId(context, id);
            List<String> rawContactIds = new ArrayList<String>();
            String avatarUris = null;
            boolean baseValvotraContact = false;
            for (ContactMap rawContact : rawContacts) {
                String rawContactId = rawContact.getValue(ContactsContract.RawContacts._ID);
                String accountT = rawContact.getValue(ContactsContract.RawContacts.ACCOUNT_TYPE);
                // A null accountType never matches, because equals(null) is false, so every
                // contact is then flagged as not belonging to the account and keeps a null avatar.
                if (accountT != null && accountT.equals(accountType)) {
                    // If several raw contacts belong to the account, the last one's SYNC2
                    // overwrites the earlier ones.
                    avatarUris = rawContact.getValue(ContactsContract.RawContacts.SYNC2);
                    baseValvotraContact = true;
                }
                // Every raw contact id is collected whatever its account, so the list mirrors all
                // raw contacts of the aggregate.
                rawContactIds.add(rawContactId);
            }
            contact.setValvotraContact(baseValvotraContact);
            contact.setRawContactIds(rawContactIds);
            contact.setAvatarUri(avatarUris);

            contact.setNameModel(getNameModelByContactId(context, id, ContactsContract.Data.CONTACT_ID));
            contact.setOrganizationModel(getOrganizationModelByContactId(context, id, ContactsContract.Data.CONTACT_ID));
            contact.setBirthdayModel(getBirthdayModelByContactId(context, id, ContactsContract.Data.CONTACT_ID));
            contact.setEmails(getEmailModelsByContactId(context, id, ContactsContract.CommonDataKinds.Email.CONTACT_ID));
            contact.setPhones(getPhoneModelsByContactId(context, id, ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

            contacts.add(contact);
            if (listener != null) {
                i++;
                listener.onProgressUpdate(i, totalCount);
            }

        }
        logger.addSplit("getSimpleContacts done.");
        logger.dumpToLog();
        ContactsLogger.d(TAG, "[getSimpleContacts] " + contacts.size() + " contacts");
        return contacts;
    }


    // this method created with Parallel loading and CopyOnWriteArrayList
    public static List<ContactModel> getSimpleContactsParallel(Context context, String accountType, ContactLoaderListener listener, boolean onlyRequired) {
        // Parallel form of getSimpleContacts with the same per-contact steps; postals are set to
        // an empty list, and organization and birthday are loaded only when onlyRequired is false.
        // Result order is not provider order: each worker appends as it finishes a contact, so
        // contacts from different buckets interleave in the returned list.
        ContactsLogger.d(TAG, "[getSimpleContactsParallel] start loading. accountType " + accountType);
        ContactsLogger.TimingLogger logger = new ContactsLogger.TimingLogger(TAG, "getSimpleContactsParallel accountType " + accountType);
        // CopyOnWriteArrayList allows concurrent add calls from the workers; each add copies the
        // backing array, which costs time proportional to the list size per insert.
        final List<ContactModel> contacts = new CopyOnWriteArrayList<>();

        // Workers read this list through subList views, so it must not be changed structurally
        // while they run; nothing here modifies it.
        final List<ContactMap> contactMap = getContacts(context);

        logger.addSplit("getContactsAsync done.");


        final int totalCount = contactMap.size(); // total count for listener
        final int[] count = {0}; // current count for listener, array for allowing modification in inner class

        // create worker threads for parallel loading
        final List<Thread> threads = new ArrayList<Thread>();
        final int listSize = contactMap.size();
        // With an empty contact list the while loop never runs, no thread is started, joinAll
        // waits for nothing and an empty list is returned.
        int bucketSize = BucketSizeUtil.getBucketSize(listSize);

        int start = 0;
        int end;
        // Each pass covers the half-open range [start, end) and then moves start to end. With 250
        // contacts and a bucket size of 100 the ranges are [0,100) and [100,200); the third end
        // would be 300, which exceeds 250, so the last range's size comes from
        // getSmallerBucketSize instead.
        while (start < listSize) { // creates this amount of buckets (threads for loading)
            end = start + bucketSize;
            if (end > listSize) { // set smaller bucket for last
                end = start + BucketSizeUtil.getSmallerBucketSize(bucketSize, listSize, start);
            }
            // The sublist is a view that shares the backing list, so no data is copied per bucket.
            final List<ContactMap> contactMapSublist = contactMap.subList(start, end); // divide our work to n buckets
            // finalCount refers to the same array as count, so every bucket increments one shared
            // counter and uses the same lock.
            final int[] finalCount = count; // effectively final, for usage in inner class

            // The runnable reads context, accountType, listener and onlyRequired from the
            // enclosing method, so these parameters must stay effectively final; reassigning any
            // of them would stop the code compiling.
            final Runnable r = new Runnable() { // create runnable thread
                public void run() {
                    ContactModel contact;
                    for (ContactMap cM : contactMapSublist) {
                        contact = new ContactModel();
                        String id = cM.getValue(ContactsContract.Contacts._ID);
                        contact.setId(id);
                        contact.setName(cM.getValue(ContactsContract.Contacts.DISPLAY_NAME));
                        contact.setPhotoUri(cM.getValue(ContactsContract.Contacts.PHOTO_URI));

                        // Each worker issues its own provider queries; the content resolver is
                        // shared across all threads.
                        List<ContactMap> rawContacts = getRawContactsByContactId(context, id);
                        List<String> rawContactIds = new ArrayList<String>();
                        String avatarUris = null;
                        boolean baseValvotraContact = false;
                        for (ContactMap rawContact : rawContacts) {
                            String rawContactId = rawContact.getValue(ContactsContract.RawContacts._ID);
                            String accountT = rawContact.getValue(ContactsContract.RawContacts.ACCOUNT_TYPE);
                            if (accountT != null && accountT.equals(accountType)) {
                                avatarUris = rawContact.getValue(ContactsContract.RawContacts.SYNC2);
                                baseValvotraContact = true;
                            }
                            rawContactIds.add(rawContactId);
                        }
                        contact.setValvotraContact(baseValvotraContact);
                        contact.setRawContactIds(rawContactIds);
                        contact.setAvatarUri(avatarUris);

                        contact.setNameModel(getNameModelByContactId(context, id, ContactsContract.Data.CONTACT_ID));
                        contact.setEmails(getEmailModelsByContactId(context, id, ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                        contact.setPhones(getPhoneModelsByContactId(context, id, ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        // Postals are not queried in this loader; an empty list is stored in their
                        // place.
                        contact.setPostals(new ArrayList<StructuredPostalModel>());

                        // With onlyRequired true, the organization and birthday queries are
                        // skipped for every contact, saving two queries per contact, and those
                        // models are not set.
                        if (!onlyRequired) {
                            contact.setOrganizationModel(getOrganizationModelByContactId(context, id, ContactsContract.Data.CONTACT_ID));
                            contact.setBirthdayModel(getBirthdayModelByContactId(context, id, ContactsContract.Data.CONTACT_ID));
                        }

                        contacts.add(contact);
                        if (listener != null) {
                            int current;
                            // Incrementing under the lock gives each worker a distinct count, so
                            // across all threads the values 1 to totalCount each appear once. The
                            // callback itself runs outside the lock on a worker thread, so a
                            // listener may receive 5 before 4 and must be callable from several
                            // threads at once.
                            synchronized (finalCount) {
                                current = ++finalCount[0]; // increment for listener
                            }
                            listener.onProgressUpdate(current, totalCount);
                        }

                    }

                }
            };
            // Each thread is started before being added to threads; only the calling thread
            // touches that list, so a plain ArrayList is enough.
            final Thread t = new Thread(r); // prepare thread to add to threads array
            t.start();
            threads.add(t);
            start = end;
        }


        // The result is returned only after every worker has finished; an interrupt while waiting
        // is restored afterwards.
        BucketSizeUtil.joinAll(threads); // wait for all threads to finish


        logger.addSplit("getSimpleContactsParallel done.");
        logger.dumpToLog();
        ContactsLogger.d(TAG, "[getSimpleContactsParallel] " + contacts.size() + " contacts");
        return contacts;
    }

    /**
     * Parallel loader that reads header data and the name model, and leaves emails and phones
     * empty. Per contact it also resolves the account permission through
     * getValvotraContactPermissionByContactId, which loads every raw contact with its full detail,
     * and it parses each raw contact's SYNC3 JSON to read a replacement name and the address book
     * flag. Threading, bucket split, progress counting and the join work as in
     * getSimpleContactsParallel.
     */
    public static List<ContactModel> getSimpleContactsParallelForLazyLoading(Context context, String accountType, ContactLoaderListener listener) {
        ContactsLogger.d(TAG, "[getSimpleContactsParallelForLazyLoading] start loading. accountType " + accountType);
        ContactsLogger.TimingLogger logger = new ContactsLogger.TimingLogger(TAG, "getSimpleContactsParallel accountType " + accountType);
        final List<ContactModel> contacts = new CopyOnWriteArrayList<>();

        final List<ContactMap> contactMap = getContacts(context);

        logger.addSplit("getContactsAsync done.");


        final int totalCount = contactMap.size(); // total count for listener
        // Here the counter array is captured directly and also serves as the lock for the
        // increment.
        final int[] count = {0}; // current count for listener, array for allowing modification in inner class

        // create worker threads for parallel loading
        final List<Thread> threads = new ArrayList<Thread>();
        final int listSize = contactMap.size();
        int bucketSize = BucketSizeUtil.getBucketSize(listSize);

        int start = 0;
        int end;
        while (start < listSize) { // creates this amount of buckets (threads for loading)
            end = start + bucketSize;
            if (end > listSize) { // set smaller bucket for last
                end = start + BucketSizeUtil.getSmallerBucketSize(bucketSize, listSize, start);
            }
            final List<ContactMap> contactMapSublist = contactMap.subList(start, end); // divide our work to n buckets

            final Runnable r = new Runnable() { // create runnable thread
                public void run() {
                    ContactModel contact;
                    for (ContactMap cM : contactMapSublist) {
                        contact = new ContactModel();
                        String id = cM.getValue(ContactsContract.Contacts._ID);
                        contact.setId(id);
                        contact.setName(cM.getValue(ContactsContract.Contacts.DISPLAY_NAME));
                        contact.setPhotoUri(cM.getValue(ContactsContract.Contacts.PHOTO_URI));
                        List<ContactMap> rawContacts = getRawContactsByContactId(context, id);
                        List<String> rawContactIds = new ArrayList<String>();
                        String avatarUris = null;
                        String valvotraId = null;
                        boolean baseValvotraContact = false;
                        boolean inAddressBook = false;
                        String fullName = null;
                        // A permission above 0 marks the contact as connected;
                        // getValvotraContactPermissionByContactId yields 0 when no raw contact of
                        // accountType exists or SYNC4 cannot be parsed as a number.
                        boolean connectedValvotra = getValvotraContactPermissionByContactId(context, id, accountType) > 0;
                        // The type token and Gson instance are created per contact inside the
                        // worker, so no Gson instance is shared between threads.
                        Type token = new TypeToken<ValvotraAdditionalInfoModel>() {
                        }.getType();
                        Gson gson = new Gson();
                        // Declared outside the raw contact loop, so a model parsed from one raw
                        // contact carries over to later raw contacts whose SYNC3 is empty or fails
                        // to parse.
                        ValvotraAdditionalInfoModel additionalInfoModel = null;
                        for (ContactMap rawContact : rawContacts) {
                            String rawContactId = rawContact.getValue(ContactsContract.RawContacts._ID);
                            String accountT = rawContact.getValue(ContactsContract.RawContacts.ACCOUNT_TYPE);
                            String additionalInfoJson = rawContact.getValue(ContactsContract.RawContacts.SYNC3);
                            // Null or empty SYNC3 is skipped without parsing and keeps any model
                            // already parsed.
                            if (additionalInfoJson != null && !additionalInfoJson.isEmpty()) {
                                try {
                                    // A bare JSON array, the website-list form that
                                    // getFullRawContactByContactId accepts, makes this object
                                    // parse throw, so such a raw contact contributes no model of
                                    // its own.
                                    additionalInfoModel = gson.fromJson(additionalInfoJson, token);
                                } catch (Exception ex) {
                                    // On a parse failure any name gathered so far is cleared; a
                                    // later raw contact of the account can set it again from the
                                    // carried-over model.
                                    fullName = null;
                                }
                            }
                            // For a raw contact of the account, SYNC2 becomes the avatar, SYNC1
                            // the valvotra id, and the parsed model's name becomes the candidate
                            // display name.
                            if (accountT != null && accountT.equals(accountType)) {
                                avatarUris = rawContact.getValue(ContactsContract.RawContacts.SYNC2);
                                valvotraId = rawContact.getValue(ContactsContract.RawContacts.SYNC1);
                                if (additionalInfoModel != null)
                                    fullName = additionalInfoModel.getName();
                                baseValvotraContact = true;
                            }
                            // Each raw contact with a model sets the flag, so the last non-null
                            // value wins; a null Boolean leaves the flag as it was, which also
                            // avoids unboxing null.
                            if (additionalInfoModel != null) {
                                if (additionalInfoModel.isInValvotraAddressbook() != null)
                                    inAddressBook = additionalInfoModel.isInValvotraAddressbook();
                            }
                            rawContactIds.add(rawContactId);
                        }

                        // The provider display name is replaced only by a non-empty, different
                        // name: display name "X" with JSON name "X Y" becomes "X Y", while an
                        // empty JSON name keeps "X".
                        if (!TextUtils.isEmpty(fullName) && !contact.getName().equals(fullName)) {
                            contact.setName(fullName);
                        }
                        contact.setValvotraContact(baseValvotraContact);
                        contact.setConnectedValvotra(connectedValvotra);
                        contact.setInValvotraAddressBook(inAddressBook);
                        contact.setRawContactIds(rawContactIds);
                        contact.setAvatarUri(avatarUris);
                        contact.setValvotraId(valvotraId);

                        // The name model is the only data-row query in this loader; emails and
                        // phones get empty lists, and postals, organization and birthday are not
                        // set.
                        contact.setNameModel(getNameModelByContactId(context, id, ContactsContract.Data.CONTACT_ID));
                        contact.setEmails(new ArrayList<EmailModel>());
                        contact.setPhones(new ArrayList<PhoneModel>());


                        contacts.add(contact);
                        if (listener != null) {
                            int current;
                            synchronized (count) {
                                current = ++count[0]; // increment for listener
                            }
                            listener.onProgressUpdate(current, totalCount);
                        }

                    }

                }
            };
            final Thread t = new Thread(r); // prepare thread to add to threads array
            t.start();
            threads.add(t);
            start = end;
        }


        // Blocks the caller until every bucket's thread has finished, so the returned list is
        // complete.
        BucketSizeUtil.joinAll(threads); // wait for all threads to finish


        logger.addSplit("getSimpleContactsParallelForLazyLoading done.");
        logger.dumpToLog();
        ContactsLogger.d(TAG, "[getSimpleContactsParallelForLazyLoading] " + contacts.size() + " contacts");
        return contacts;
    }

    /**
     * Parallel loader limited to id, display name, name model, emails and phones; it reads no raw
     * contacts, photo, postals or account flags. Bucketing, joining and progress reporting follow
     * getSimpleContactsParallel.
     */
    public static List<ContactModel> getSimpleContactsForUploadParallel(Context context, String accountType, ContactLoaderListener listener) {
        ContactsLogger.d(TAG, "[getSimpleContactsForUploadParallel] start loading. accountType " + accountType);
        ContactsLogger.TimingLogger logger = new ContactsLogger.TimingLogger(TAG, "getSimpleContactsForUploadParallel accountType " + accountType);
        final List<ContactModel> contacts = new CopyOnWriteArrayList<>();

        final List<ContactMap> contactMap = getContacts(context);

        logger.addSplit("getContactsAsync done.");


        final int totalCount = contactMap.size(); // total count for listener
        final int[] count = {0}; // current count for listener, array for allowing modification in inner class

        // create worker threads for parallel loading
        final List<Thread> threads = new ArrayList<Thread>();
        final int listSize = contactMap.size();
        int bucketSize = BucketSizeUtil.getBucketSize(listSize);

        int start = 0;
        int end;
        while (start < listSize) { // creates this amount of buckets (threads for loading)
            end = start + bucketSize;
            if (end > listSize) { // set smaller bucket for last
                end = start + BucketSizeUtil.getSmallerBucketSize(bucketSize, listSize, start);
            }
            final List<ContactMap> contactMapSublist = contactMap.subList(start, end); // divide our work to n buckets

            final Runnable r = new Runnable() { // create runnable thread
                public void run() {
                    ContactModel contact;
                    for (ContactMap cM : contactMapSublist) {
                        contact = new ContactModel();
                        String id = cM.getValue(ContactsContract.Contacts._ID);
                        contact.setId(id);
                        contact.setName(cM.getValue(ContactsContract.Contacts.DISPLAY_NAME));

                        contact.setNameModel(getNameModelByContactId(context, id, ContactsContract.Data.CONTACT_ID));
                        contact.setEmails(getEmailModelsByContactId(context, id, ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                        contact.setPhones(getPhoneModelsByContactId(context, id, ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                        contacts.add(contact);
                        if (listener != null) {
                            int current;
                            synchronized (count) {
                                current = ++count[0]; // increment for listener
                            }
                            listener.onProgressUpdate(current, totalCount);
                        }

                    }

                }
            };
            final Thread t = new Thread(r); // prepare thread to add to threads array
            t.start();
            threads.add(t);
            start = end;
        }


        BucketSizeUtil.joinAll(threads); // wait for all threads to finish


        logger.addSplit("getSimpleContactsForUploadParallel done.");
        logger.dumpToLog();
        ContactsLogger.d(TAG, "[getSimpleContactsForUploadParallel] " + contacts.size() + " contacts");
        return contacts;
    }

    /**
     * Get all deleted contact ids since a given timestamp.
     *
     * @param timeStamp since the given timestamp
     * @return List of deleted contact ids
     */
    public static List<String> getDeletedContactIds(Context context, long timeStamp) {

        List<String> deletedIds = new ArrayList<String>();

        // CONTACT_DELETED_TIMESTAMP is in milliseconds since the epoch, and ">=" includes a
        // deletion at exactly timeStamp. The ids are returned as strings in the provider's default
        // order.
        List<ContactMap> deletedContacts = queryContacts(
                context,
                ContactsContract.DeletedContacts.CONTENT_URI,
                ContactProjectionUtil.getContactProjection(ContactProjectionUtil.ProjectionType.DELETED_CONTACTS),
                ContactsContract.DeletedContacts.CONTACT_DELETED_TIMESTAMP + " >= ? ",
                new String[]{String.valueOf(timeStamp)}
        );


        for (ContactMap deletedContact : deletedContacts) {
            deletedIds.add(deletedContact.getValue(ContactsContract.DeletedContacts.CONTACT_ID));
        }


        return deletedIds;
    }


    /**
     * Get all updated contacts since a timestamp. This method includes inserted contacts, too!
     *
     * @param timeStamp for filtering
     * @return List of contacts
     */
    public static List<ContactModel> getUpdatedAndInsertedContacts(Context context, long timeStamp) {

        List<ContactModel> updatedContacts = new ArrayList<ContactModel>();

        // CONTACT_LAST_UPDATED_TIMESTAMP also changes on insert, which is why new contacts appear.
        // Each matching id is then re-read through getFullContactById; a contact removed between
        // the two queries comes back null and is left out.
        List<ContactMap> updatedAndInsertedContacts = queryContacts(
                context,
                ContactsContract.Contacts.CONTENT_URI,
                ContactProjectionUtil.getContactProjection(ContactProjectionUtil.ProjectionType.UPDATED_CONTACTS),
                ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " >= ? ",
                new String[]{String.valueOf(timeStamp)}
        );

        ContactModel contactModel;
        for (ContactMap contact : updatedAndInsertedContacts) {
            contactModel = getFullContactById(context, contact.getValue(ContactsContract.Contacts._ID));
            if (contactModel != null) {
                updatedContacts.add(contactModel);
            }
        }


        return updatedContacts;
    }


    /**
     * Get all raw contacts of a contact with their full contact data.
     */
    public static List<RawContactModel> getFullRawContactByContactId(Context context, String contactId) {

        // For each raw contact of the aggregate, the detail lookups filter on RAW_CONTACT_ID, so
        // each model holds only its own account's data instead of the merged view; every raw
        // contact costs six more queries.
        List<RawContactModel> rawContacts = new ArrayList<RawContactModel>();

        RawContactModel rawContact;

        List<ContactMap> dbRawContacts = getRawContactsByContactId(context, contactId);

        for (ContactMap dbRawContact : dbRawContacts) {
            String rawContactId = dbRawContact.getValue(ContactsContract.RawContacts._ID);
            String accountName = dbRawContact.getValue(ContactsContract.RawContacts.ACCOUNT_NAME);
            String accountType = dbRawContact.getValue(ContactsContract.RawContacts.ACCOUNT_TYPE);
            String valvotraId = dbRawContact.getValue(ContactsContract.RawContacts.SYNC1);
            String avatarUris = dbRawContact.getValue(ContactsContract.RawContacts.SYNC2);
            ValvotraAdditionalInfoModel additionalInfoModel = null;
            String additionalInfoJson = dbRawContact.getValue(ContactsContract.RawContacts.SYNC3);
            List<WebsiteModel> websites = new ArrayList<>();
            // SYNC3 holds either a bare JSON array of websites or a JSON object with websites and
            // further fields. The array form is tried first. An object makes Gson throw, and then
            // the object form is parsed. If both fail, websites stay empty. When the array form
            // succeeds, no additional info model exists, so the valvotra name and the address book
            // flag stay unset.
            if (additionalInfoJson != null && !additionalInfoJson.isEmpty()) {
                Type token = new TypeToken<List<WebsiteModel>>() {
                }.getType();
                try {
                    Gson gson = new Gson();
                    websites = gson.fromJson(additionalInfoJson, token);
                } catch (Exception ex) { // new format
                    token = new TypeToken<ValvotraAdditionalInfoModel>() {
                    }.getType();
                    try {
                        Gson gson = new Gson();
                        additionalInfoModel = gson.fromJson(additionalInfoJson, token);
                        websites = additionalInfoModel.getWebsites();
                    } catch (Exception e) {
                        websites = new ArrayList<>();
                    }
                }
            }
            // SYNC4 is read as text and only becomes the permission if it parses as an integer
            // below.
            String contactPermission = dbRawContact.getValue(ContactsContract.RawContacts.SYNC4);

            List<PhoneModel> phones = getPhoneModelsByContactId(context, rawContactId, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);
            List<EmailModel> emails = getEmailModelsByContactId(context, rawContactId, ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID);
            List<StructuredPostalModel> postals = getPostalModelsByContactId(context, rawContactId, ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID);
            BirthdayModel birthday = getBirthdayModelByContactId(context, rawContactId, ContactsContract.Data.RAW_CONTACT_ID);
            NameModel name = getNameModelByContactId(context, rawContactId, ContactsContract.Data.RAW_CONTACT_ID);
            OrganizationModel organization = getOrganizationModelByContactId(context, rawContactId, ContactsContract.Data.RAW_CONTACT_ID);

            // Constructor argument order is id, type, account name, phones, emails, postals,
            // websites, birthday, name, organization; the type is the account type that other
            // methods compare against.
            rawContact = new RawContactModel(rawContactId, accountType, accountName, phones, emails, postals, websites, birthday, name, organization);
            rawContact.setValvotraId(valvotraId);
            rawContact.setAvatarUris(avatarUris);
            // These fields are only set when SYNC3 parsed as the JSON object form; after a
            // website-array parse they stay at the model's defaults.
            if (additionalInfoModel != null) {
                // An empty or null name in the JSON does not overwrite the valvotra name.
                if (!TextUtils.isEmpty(additionalInfoModel.getName())) {
                    rawContact.setValvotraName(additionalInfoModel.getName());
                }
                if (additionalInfoModel.isInValvotraAddressbook() != null)
                    rawContact.setInValvotraAddressBook(additionalInfoModel.isInValvotraAddressbook());
            }
            // "3" sets permission 3; a non-numeric value such as "abc" prints a stack trace and
            // leaves the permission unset, and processing continues with the next raw contact.
            if (contactPermission != null) {
                try {
                    rawContact.setContactPermission(Integer.valueOf(contactPermission));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            rawContacts.add(rawContact);
        }

        return rawContacts;
    }

    /**
     * Finds a contact from the valvotra id stored in RawContacts SYNC1, skipping raw contacts
     * flagged DELETED; returns null when no live raw contact matches or the aggregate no longer
     * exists.
     */
    public static ContactModel getContactByValvotraId(Context context, String valvotraId) {
        List<ContactMap> list = queryContacts(
                context,
                ContactsContract.RawContacts.CONTENT_URI,
                ContactProjectionUtil.getContactProjection(ContactProjectionUtil.ProjectionType.RAW_CONTACT),
                ContactsContract.RawContacts.SYNC1 + " = ? AND " + ContactsContract.RawContacts.DELETED + " = 0",
                new String[]{valvotraId}
        );
        // Only the first live raw contact with this SYNC1 value is used, and its CONTACT_ID selects
        // the aggregate contact (a raw contact deleted without caller_is_syncadapter stays, marked
        // deleted and without contact).
        if (!list.isEmpty()) {
            String id = list.get(0).getValue(ContactsContract.RawContacts.CONTACT_ID);
            ContactModel contactModel = getFullContactById(context, id);
            if (contactModel == null)
                return null;
            // A contact found this way is always marked as a valvotra contact, overriding whatever
            // getFullContactById left.
            contactModel.setValvotraContact(true);
            // The avatar is looked up for the fixed account type "valvotra.us", not for a
            // caller-supplied one.
            String avUris = getAvatarUris(context, id, ContactsContract.RawContacts.CONTACT_ID, "valvotra.us");
            contactModel.setAvatarUri(avUris);
            return contactModel;
        }
        return null;
    }

    /**
     * Reads every raw contact with full detail only to take the permission of those whose account
     * type equals accountType; with several matches the last one wins, and 0 is returned when none
     * match.
     */
    public static int getValvotraContactPermissionByContactId(Context context, String contactId, String accountType) {
        int contactPermission = 0;
        List<RawContactModel> rawContactssync = getFullRawContactByContactId(context, contactId);
        for (RawContactModel rawContactModel : rawContactssync) {
            if (rawContactModel.getType() != null && rawContactModel.getType().equals(accountType)) {
                contactPermission = rawContactModel.getContactPermission();
            }
        }
        return contactPermission;
    }

    /**
     * Merges the data of every raw contact of the contact whose account type equals accountType:
     * phones, emails, websites and postals are concatenated, while permission, id, birthday and
     * organization come from the last match.
     */
    public static ValvotraDataModel getValvotraDataByContactId(Context context, String contactId, String accountType) {
        List<RawContactModel> rawContactssync = getFullRawContactByContactId(context, contactId);
        List<PhoneModel> valvotraPhones = new ArrayList<>();
        List<EmailModel> valvotraEmails = new ArrayList<>();
        List<WebsiteModel> valvotraWebsites = new ArrayList<>();
        List<StructuredPostalModel> valvotraPostals = new ArrayList<>();
        // Defaults are set before the loop, so a contact with no matching raw contact still yields
        // empty lists and blank birthday and organization models; a match replaces the last two
        // with the raw contact's own values.
        ValvotraDataModel valvotraDataModel = new ValvotraDataModel();
        valvotraDataModel.setMails(valvotraEmails);
        valvotraDataModel.setPhones(valvotraPhones);
        valvotraDataModel.setWebsites(valvotraWebsites);
        valvotraDataModel.setPostals(valvotraPostals);
        valvotraDataModel.setBirthdayModel(new BirthdayModel());
        valvotraDataModel.setOrganizationModel(new OrganizationModel());
        for (RawContactModel rawContactModel : rawContactssync) {
            if (rawContactModel.getType() != null && rawContactModel.getType().equals(accountType)) {
                valvotraPhones.addAll(rawContactModel.getPhones());
                valvotraEmails.addAll(rawContactModel.getEmails());
                valvotraWebsites.addAll(rawContactModel.getWebsites());
                valvotraPostals.addAll(rawContactModel.getPostals());
                valvotraDataModel.setContactPermission(rawContactModel.getContactPermission());
                valvotraDataModel.setValvotraId(rawContactModel.getValvotraId());
                valvotraDataModel.setBirthdayModel(rawContactModel.getBirthdayModel());
                valvotraDataModel.setOrganizationModel(rawContactModel.getOrganizationModel());
            }
            valvotraDataModel.setMails(valvotraEmails);
            valvotraDataModel.setPhones(valvotraPhones);
            valvotraDataModel.setWebsites(valvotraWebsites);
            valvotraDataModel.setPostals(valvotraPostals);
        }
        ContactsLogger.d(TAG, "[getValvotraDataByContactId] " + valvotraDataModel);
        return valvotraDataModel;
    }

    /**
     * columnField is pasted into the selection and must be a column name such as Phone.CONTACT_ID
     * or Phone.RAW_CONTACT_ID; only the id is bound as an argument. A null id returns an empty
     * list without querying.
     */
    public static List<PhoneModel> getPhoneModelsByContactId(Context context, String contactId, String columnField) {
        if (contactId != null) {
            List<ContactMap> resultMaps = queryContacts(
                    context,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    ContactProjectionUtil.getContactProjection(ContactProjectionUtil.ProjectionType.PHONE_MODEL),
                    columnField + " = ?",
                    new String[]{contactId}
            );

            List<PhoneModel> contactDetails = new ArrayList<PhoneModel>();

            for (ContactMap contactMap : resultMaps) {
                PhoneModel contactDetail = new PhoneModel();
                contactDetail.setLabel(contactMap.getValue(ContactsContract.CommonDataKinds.Phone.LABEL));
                contactDetail.setNumber(contactMap.getValue(ContactsContract.CommonDataKinds.Phone.NUMBER));
                contactDetail.setType(contactMap.getValue(ContactsContract.CommonDataKinds.Phone.TYPE));
                // SYNC1 to SYNC3 carry the sync type, section and id of each data row.
                contactDetail.setValvotraType(contactMap.getValue(ContactsContract.Data.SYNC1));
                contactDetail.setValvotraSection(contactMap.getValue(ContactsContract.Data.SYNC2));
                contactDetail.setValvotraId(contactMap.getValue(ContactsContract.Data.SYNC3));
                contactDetails.add(contactDetail);
            }

            return contactDetails;

        }
        return new ArrayList<PhoneModel>();
    }

    /**
     * Scans raw contacts matched on columnField and keeps the SYNC2 of the last one whose account
     * type equals accountType and whose SYNC2 is non-empty. The result is "" rather than null when
     * nothing matches, and accountType must not be null because equals is called on it.
     */
    private static String getAvatarUris(Context context, String contactId, String columnField, String accountType) {
        String avatarUris = "";
        if (contactId != null) {
            List<ContactMap> resultMaps = queryContacts(
                    context,
                    ContactsContract.RawContacts.CONTENT_URI,
                    ContactProjectionUtil.getContactProjection(ContactProjectionUtil.ProjectionType.RAW_CONTACT),
                    columnField + " = ?",
                    new String[]{contactId}
            );
            for (ContactMap contactMap : resultMaps) {
                if (accountType.equals(contactMap.getValue(ContactsContract.RawContacts.ACCOUNT_TYPE)))
                    if (!TextUtils.isEmpty(contactMap.getValue(ContactsContract.RawContacts.SYNC2)))
                        avatarUris = contactMap.getValue(ContactsContract.RawContacts.SYNC2);
            }
        }
        return avatarUris;
    }

    /**
     * Same pattern as getPhoneModelsByContactId for email rows: null id gives an empty list, and
     * columnField picks contact or raw contact scope.
     */
    public static List<EmailModel> getEmailModelsByContactId(Context context, String contactId, String columnField) {
        if (contactId != null) {
            List<ContactMap> resultMaps = queryContacts(
                    context,
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    ContactProjectionUtil.getContactProjection(ContactProjectionUtil.ProjectionType.MAIL_MODEL),
                    columnField + " = ?",
                    new String[]{contactId}
            );

            List<EmailModel> contactDetails = new ArrayList<EmailModel>();

            for (ContactMap contactMap : resultMaps) {
                EmailModel contactDetail = new EmailModel();
                contactDetail.setLabel(contactMap.getValue(ContactsContract.CommonDataKinds.Email.LABEL));
                contactDetail.setAddress(contactMap.getValue(ContactsContract.CommonDataKinds.Email.ADDRESS));
                contactDetail.setType(contactMap.getValue(ContactsContract.CommonDataKinds.Email.TYPE));
                contactDetail.setValvotraType(contactMap.getValue(ContactsContract.Data.SYNC1));
                contactDetail.setValvotraSection(contactMap.getValue(ContactsContract.Data.SYNC2));
                contactDetail.setValvotraId(contactMap.getValue(ContactsContract.Data.SYNC3));
                contactDetails.add(contactDetail);
            }

            return contactDetails;

        }
        return new ArrayList<EmailModel>();
    }

    /**
     * Same pattern for structured postal rows; every address part is copied as provider text, null
     * where the row has no value.
     */
    public static List<StructuredPostalModel> getPostalModelsByContactId(Context context, String contactId, String columnField) {
        if (contactId != null) {
            List<ContactMap> resultMaps = queryContacts(
                    context,
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                    ContactProjectionUtil.getContactProjection(ContactProjectionUtil.ProjectionType.POSTAL_MODEL),
                    columnField + " = ?",
                    new String[]{contactId}
            );

            List<StructuredPostalModel> contactDetails = new ArrayList<StructuredPostalModel>();

            for (ContactMap contactMap : resultMaps) {
                StructuredPostalModel contactDetail = new StructuredPostalModel();
                contactDetail.setLabel(contactMap.getValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
                contactDetail.setType(contactMap.getValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                contactDetail.setCity(contactMap.getValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                contactDetail.setCountry(contactMap.getValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                contactDetail.setFormattedAddress(contactMap.getValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
                contactDetail.setNeighborhood(contactMap.getValue(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD));
                contactDetail.setPoBox(contactMap.getValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
                contactDetail.setPostCode(contactMap.getValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                contactDetail.setRegion(contactMap.getValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                contactDetail.setStreet(contactMap.getValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                contactDetail.setValvotraType(contactMap.getValue(ContactsContract.Data.SYNC1));
                contactDetail.setValvotraSection(contactMap.getValue(ContactsContract.Data.SYNC2));
                contactDetail.setValvotraId(contactMap.getValue(ContactsContract.Data.SYNC3));


                contactDetails.add(contactDetail);
            }

            return contactDetails;

        }
        return new ArrayList<StructuredPostalModel>();
    }

    /**
     * The selection keeps only Event rows of TYPE_BIRTHDAY, with the mimetype bound as an argument
     * and the type constant inlined. One row is returned directly; among several, the first with
     * IS_SUPER_PRIMARY "1" is returned, so two birthday rows that are both non-primary give null.
     */
    public static BirthdayModel getBirthdayModelByContactId(Context context, String contactId, String columnField) {
        BirthdayModel birthdayModel = null;
        if (contactId != null) {
            List<ContactMap> resultMaps = queryContacts(
                    context,
                    ContactsContract.Data.CONTENT_URI,
                    ContactProjectionUtil.getContactProjection(ContactProjectionUtil.ProjectionType.BIRTHDAY_MODEL),
                    columnField + " = ?" + " AND " + ContactsContract.Data.MIMETYPE + "= ?" + " AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY,
                    new String[]{contactId, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE}
            );

            if (resultMaps.size() == 1) {
                ContactMap contactMap = resultMaps.get(0);
                birthdayModel = new BirthdayModel();
                birthdayModel.setType(String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY));
                // DATA1 holds the event date exactly as stored; no parsing or normalisation
                // happens here.
                birthdayModel.setBirthdayDate(contactMap.getValue(ContactsContract.Data.DATA1));
                return birthdayModel;
            } else
                for (ContactMap contactMap : resultMaps) {
                    birthdayModel = new BirthdayModel();
                    birthdayModel.setType(String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY));
                    birthdayModel.setBirthdayDate(contactMap.getValue(ContactsContract.Data.DATA1));
                    if (contactMap.getValue(ContactsContract.Data.IS_SUPER_PRIMARY).equals("1"))
                        return birthdayModel;
                }

        }

        return null;
    }

    /**
     * Same single-or-super-primary choice as the birthday lookup, applied to Organization rows:
     * DATA1 becomes the company, DATA2 the type, DATA3 the label and DATA6 the position.
     */
    public static OrganizationModel getOrganizationModelByContactId(Context context, String contactId, String columnField) {
        OrganizationModel organizationModel = null;
        if (contactId != null) {
            List<ContactMap> resultMaps = queryContacts(
                    context,
                    ContactsContract.Data.CONTENT_URI,
                    ContactProjectionUtil.getContactProjection(ContactProjectionUtil.ProjectionType.ORGANIZATION_MODEL),
                    columnField + " = ?" + " AND " + ContactsContract.Data.MIMETYPE + "= ?",
                    new String[]{contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE}
            );

            if (resultMaps.size() == 1) {
                ContactMap contactMap = resultMaps.get(0);
                organizationModel = new OrganizationModel();
                organizationModel.setType(contactMap.getValue(ContactsContract.Data.DATA2));
                organizationModel.setCompany(contactMap.getValue(ContactsContract.Data.DATA1));
                organizationModel.setLabel(contactMap.getValue(ContactsContract.Data.DATA3));
                organizationModel.setPosition(contactMap.getValue(ContactsContract.Data.DATA6));
                return organizationModel;
            } else
                for (ContactMap contactMap : resultMaps) {
                    organizationModel = new OrganizationModel();
                    organizationModel.setType(contactMap.getValue(ContactsContract.Data.DATA2));
                    organizationModel.setCompany(contactMap.getValue(ContactsContract.Data.DATA1));
                    organizationModel.setLabel(contactMap.getValue(ContactsContract.Data.DATA3));
                    organizationModel.setPosition(contactMap.getValue(ContactsContract.Data.DATA6));
                    if (contactMap.getValue(ContactsContract.Data.IS_SUPER_PRIMARY).equals("1"))
                        return organizationModel;
                }
        }

        return null;
    }

    /**
     * Same choice applied to StructuredName rows: DATA2 is the given name, DATA3 the family name
     * and DATA4 the prefix, as in the StructuredName contract.
     */
    public static NameModel getNameModelByContactId(Context context, String contactId, String columnField) {
        NameModel nameModel = null;
        if (contactId != null) {
            List<ContactMap> resultMaps = queryContacts(
                    context,
                    ContactsContract.Data.CONTENT_URI,
                    ContactProjectionUtil.getContactProjection(ContactProjectionUtil.ProjectionType.NAME_MODEL),
                    columnField + " = ?" + " AND " + ContactsContract.Data.MIMETYPE + "= ?",
                    new String[]{contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}
            );

            if (resultMaps.size() == 1) {
                ContactMap contactMap = resultMaps.get(0);
                nameModel = new NameModel();
                nameModel.setFirstName(contactMap.getValue(ContactsContract.Data.DATA2));
                nameModel.setLastName(contactMap.getValue(ContactsContract.Data.DATA3));
                nameModel.setNamePrefix(contactMap.getValue(ContactsContract.Data.DATA4));
                return nameModel;
            } else
                for (ContactMap contactMap : resultMaps) {
                    nameModel = new NameModel();
                    nameModel.setFirstName(contactMap.getValue(ContactsContract.Data.DATA2));
                    nameModel.setLastName(contactMap.getValue(ContactsContract.Data.DATA3));
                    nameModel.setNamePrefix(contactMap.getValue(ContactsContract.Data.DATA4));
                    if (contactMap.getValue(ContactsContract.Data.IS_SUPER_PRIMARY).equals("1"))
                        return nameModel;
                }
        }

        return null;
    }


    /**
     * Returns the DISPLAY_NAME of the contact with that _ID, or null when no row matches.
     */
    public static String getContactName(Context context, String contactId) {
        List<ContactMap> resultMaps = queryContacts(
                context,
                ContactsContract.Contacts.CONTENT_URI,
                ContactProjectionUtil.getContactProjection(ContactProjectionUtil.ProjectionType.ONLY_NAMES),
                ContactsContract.Contacts._ID + " = ? ",
                new String[]{contactId}
        );

        if (resultMaps != null && resultMaps.size() > 0) {
            return resultMaps.get(0).getValue(ContactsContract.Contacts.DISPLAY_NAME);
        }
        return null;
    }

    /**
     * Only the first raw contact whose SYNC3 is non-empty and not digits-only decides the answer.
     * A value like "12" is skipped, a JSON array or malformed text returns false without checking
     * the remaining raw contacts, and a missing or null flag also gives false.
     */
    public static boolean getIsInValvotraAddressBook(Context context, String contactId) {
        List<ContactMap> resultMaps = queryContacts(
                context,
                ContactsContract.RawContacts.CONTENT_URI,
                ContactProjectionUtil.getContactProjection(ContactProjectionUtil.ProjectionType.RAW_CONTACT),
                ContactsContract.RawContacts.CONTACT_ID + " = ? ",
                new String[]{contactId}
        );
        Gson gson = new Gson();
        Type token = new TypeToken<ValvotraAdditionalInfoModel>() {
        }.getType();
        String additionalInfoJson;
        for (ContactMap contactMap : resultMaps) {
            if (contactMap.getValue(ContactsContract.RawContacts.SYNC3) != null && !contactMap.getValue(ContactsContract.RawContacts.SYNC3).isEmpty() && !TextUtils.isDigitsOnly(contactMap.getValue(ContactsContract.RawContacts.SYNC3))) {
                additionalInfoJson = contactMap.getValue(ContactsContract.RawContacts.SYNC3);
                Log.v(TAG, "[getIsInValvotraAddressBook] parsed additionalInfoJson " + additionalInfoJson);
                ValvotraAdditionalInfoModel additionalInfoModel;
                try {
                    additionalInfoModel = gson.fromJson(additionalInfoJson, token);
                } catch (Exception ex) {
                    return false;
                }
                return additionalInfoModel != null && Boolean.TRUE.equals(additionalInfoModel.isInValvotraAddressbook());

            }
        }
        return false;

    }



    /*
     * Methods for User Profile specific objects
     */

    public static RawContactModel getUserProfilesValvotraContact(Context context, String accountType) {
        // Reads all of the profile's data rows in one query. SYNC1 and SYNC2 are taken from any
        // row whatever its account, the last non-null value winning, while only rows of
        // accountType are sorted by MIMETYPE into name, birthday, organization, phone, email and
        // postal. Single-valued fields keep the last matching row, and the birthday branch accepts
        // any Event row, taking the type from DATA2 instead of filtering for birthdays.
        List<ContactMap> contactMaps = queryUserProfile(context);

        RawContactModel userProfile = new RawContactModel();
        List<PhoneModel> phones = new ArrayList<>();
        List<EmailModel> emails = new ArrayList<>();
        List<StructuredPostalModel> postals = new ArrayList<>();

        for (ContactMap contactMap : contactMaps) {

            String accountT = contactMap.getValue(ContactsContract.RawContacts.ACCOUNT_TYPE);
            String valvotraId = contactMap.getValue(ContactsContract.RawContacts.SYNC1);
            if (valvotraId != null) {
                userProfile.setValvotraId(valvotraId);
            }
            String avatarUris = contactMap.getValue(ContactsContract.RawContacts.SYNC2);
            if (avatarUris != null) {
                userProfile.setAvatarUris(avatarUris);
            }
            if (accountT != null && accountT.equals(accountType)) {

                String mimeType = contactMap.getValue(ContactsContract.Data.MIMETYPE);
                NameModel nameModel = new NameModel();
                if (mimeType != null && mimeType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                    userProfile.setName(contactMap.getValue(ContactsContract.Data.DATA1));
                    nameModel.setFirstName(contactMap.getValue(ContactsContract.Data.DATA2));
                    nameModel.setLastName(contactMap.getValue(ContactsContract.Data.DATA3));
                    nameModel.setNamePrefix(contactMap.getValue(ContactsContract.Data.DATA4));
                    userProfile.setNameModel(nameModel);
                }
                BirthdayModel birthdayModel = new BirthdayModel();
                if (mimeType != null && mimeType.equals(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)) {
                    birthdayModel.setType(contactMap.getValue(ContactsContract.Data.DATA2));
                    birthdayModel.setBirthdayDate(contactMap.getValue(ContactsContract.Data.DATA1));
                    userProfile.setBirthdayModel(birthdayModel);
                }
                OrganizationModel organizationModel = new OrganizationModel();
                if (mimeType != null && mimeType.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                    organizationModel.setType(contactMap.getValue(ContactsContract.Data.DATA2));
                    organizationModel.setCompany(contactMap.getValue(ContactsContract.Data.DATA1));
                    organizationModel.setPosition(contactMap.getValue(ContactsContract.Data.DATA6));
                    userProfile.setOrganizationModel(organizationModel);
                }

                if (mimeType != null && mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                    PhoneModel phone = new PhoneModel();
                    phone.setNumber(contactMap.getValue(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    phone.setType(contactMap.getValue(ContactsContract.CommonDataKinds.Phone.TYPE));
                    phone.setLabel(contactMap.getValue(ContactsContract.CommonDataKinds.Phone.LABEL));
                    phone.setValvotraType(contactMap.getValue(ContactsContract.Data.SYNC1));
                    phone.setValvotraSection(contactMap.getValue(ContactsContract.Data.SYNC2));
                    phone.setValvotraId(contactMap.getValue(ContactsContract.Data.SYNC3));
                    phones.add(phone);
                }
                if (mimeType != null && mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                    EmailModel email = new EmailModel();
                    email.setAddress(contactMap.getValue(ContactsContract.CommonDataKinds.Email.ADDRESS));
                    email.setType(contactMap.getValue(ContactsContract.CommonDataKinds.Email.TYPE));
                    email.setLabel(contactMap.getValue(ContactsContract.CommonDataKinds.Email.LABEL));
                    email.setValvotraType(contactMap.getValue(ContactsContract.Data.SYNC1));
                    email.setValvotraSection(contactMap.getValue(ContactsContract.Data.SYNC2));
                    email.setValvotraId(contactMap.getValue(ContactsContract.Data.SYNC3));
                    emails.add(email);
                }
                if (mimeType != null && mimeType.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                    StructuredPostalModel postal = new StructuredPostalModel();
                    postal.setLabel(contactMap.getValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
                    postal.setType(contactMap.getValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                    postal.setCity(contactMap.getValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                    postal.setCountry(contactMap.getValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                    postal.setFormattedAddress(contactMap.getValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
                    postal.setNeighborhood(contactMap.getValue(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD));
                    postal.setPoBox(contactMap.getValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
                    postal.setPostCode(contactMap.getValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                    postal.setRegion(contactMap.getValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                    postal.setStreet(contactMap.getValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                    postal.setValvotraType(contactMap.getValue(ContactsContract.Data.SYNC1));
                    postal.setValvotraSection(contactMap.getValue(ContactsContract.Data.SYNC2));
                    postal.setValvotraId(contactMap.getValue(ContactsContract.Data.SYNC3));
                    postals.add(postal);
                }

            }
        }
        userProfile.setEmails(emails);
        userProfile.setPhones(phones);
        userProfile.setPostals(postals);
        // This replaces the avatar value set from SYNC2 in the loop with the combined form built
        // by getUserProfilesAvatars.
        userProfile.setAvatarUris(getUserProfilesAvatars(context));
        userProfile.setWebsites(getUserProfilesWebsites(context));
        return userProfile;
    }

    /**
     * Splits each profile raw contact's SYNC2 on ";" with limit -1 so empty trailing parts are
     * kept, and uses only values with exactly two parts. A literal "null" part is skipped, and
     * later raw contacts override earlier ones part by part.
     */
    public static String getUserProfilesAvatars(Context context) {

        Uri uri = ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI;
        String[] projection = ContactProjectionUtil.getContactProjection(ContactProjectionUtil.ProjectionType.SYNC_DATA);

        List<ContactMap> dbRawContacts = queryContacts(context, uri, projection, null, null);
        String[] sync2Data;
        String avatarUris = null;
        String avatarUri = null;
        for (ContactMap dbRawContact : dbRawContacts) {
            String sync2 = dbRawContact.getValue(ContactsContract.RawContacts.SYNC2);
            if (sync2 != null) {
                sync2Data = sync2.split(";", -1);
                if (sync2Data.length == 2) {
                    if (!sync2Data[0].equals("null"))
                        avatarUris = sync2Data[0];
                    if (!sync2Data[1].equals("null"))
                        avatarUri = sync2Data[1];
                }
            }
        }

        // String concatenation turns null into the text "null": SYNC2 "a;null" gives "a;null",
        // "a;b;c" is ignored for having three parts, and a profile without raw contacts gives
        // "null;null".
        return avatarUris + ";" + avatarUri;

    }

    /**
     * The last profile raw contact with a non-empty SYNC3 replaces the whole list rather than
     * adding to it, using the same array-then-object parsing as getFullRawContactByContactId.
     */
    public static List<WebsiteModel> getUserProfilesWebsites(Context context) {

        Uri uri = ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI;
        String[] projection = ContactProjectionUtil.getContactProjection(ContactProjectionUtil.ProjectionType.SYNC_DATA);

        List<ContactMap> dbRawContacts = queryContacts(context, uri, projection, null, null);

        List<WebsiteModel> websites = new ArrayList<>();
        for (ContactMap dbRawContact : dbRawContacts) {
            String additionalInfoJson = dbRawContact.getValue(ContactsContract.RawContacts.SYNC3);
            if (additionalInfoJson != null && !additionalInfoJson.isEmpty()) {
                Type token;

                token = new TypeToken<List<WebsiteModel>>() {
                }.getType();
                try {
                    Gson gson = new Gson();
                    websites = gson.fromJson(additionalInfoJson, token);
                } catch (Exception ex) { // new format
                    token = new TypeToken<ValvotraAdditionalInfoModel>() {
                    }.getType();
                    try {
                        Gson gson = new Gson();
                        websites = ((ValvotraAdditionalInfoModel) gson.fromJson(additionalInfoJson, token)).getWebsites();
                    } catch (Exception e) {
                        websites = new ArrayList<>();
                    }
                }

            }
        }

        return websites;

    }


    /**
     * Profile version of getFullRawContactByContactId: each profile raw contact gets its detail
     * through RAW_CONTACT_ID lookups, but SYNC4 permission and the JSON name and address book flag
     * are not read.
     */
    public static List<RawContactModel> getUserProfilesRawContacts(Context context) {
        RawContactModel rawContact;

        Uri uri = ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI;
        String[] projection = ContactProjectionUtil.getContactProjection(ContactProjectionUtil.ProjectionType.RAW_CONTACT);

        List<ContactMap> dbRawContacts = queryContacts(context, uri, projection, null, null);

        List<RawContactModel> rawContacts = new ArrayList<RawContactModel>();
        for (ContactMap dbRawContact : dbRawContacts) {
            String rawContactId = dbRawContact.getValue(ContactsContract.RawContacts._ID);
            String accountName = dbRawContact.getValue(ContactsContract.RawContacts.ACCOUNT_NAME);
            String accountType = dbRawContact.getValue(ContactsContract.RawContacts.ACCOUNT_TYPE);
            String valvotraId = dbRawContact.getValue(ContactsContract.RawContacts.SYNC1);
            String avatarUris = dbRawContact.getValue(ContactsContract.RawContacts.SYNC2);
            String additionalInfoJson = dbRawContact.getValue(ContactsContract.RawContacts.SYNC3);
            List<WebsiteModel> websites = new ArrayList<>();
            if (additionalInfoJson != null && !additionalInfoJson.isEmpty()) {
                Type token;

                token = new TypeToken<List<WebsiteModel>>() {
                }.getType();
                try {
                    Gson gson = new Gson();
                    websites = gson.fromJson(additionalInfoJson, token);
                } catch (Exception ex) { // new format
                    token = new TypeToken<ValvotraAdditionalInfoModel>() {
                    }.getType();
                    try {
                        Gson gson = new Gson();
                        websites = ((ValvotraAdditionalInfoModel) gson.fromJson(additionalInfoJson, token)).getWebsites();
                    } catch (Exception e) {
                        websites = new ArrayList<>();
                    }
                }

            }

            List<PhoneModel> phones = getPhoneModelsByContactId(context, rawContactId, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);
            List<EmailModel> emails = getEmailModelsByContactId(context, rawContactId, ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID);
            List<StructuredPostalModel> postals = getPostalModelsByContactId(context, rawContactId, ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID);
            BirthdayModel birthday = getBirthdayModelByContactId(context, rawContactId, ContactsContract.Data.RAW_CONTACT_ID);
            NameModel name = getNameModelByContactId(context, rawContactId, ContactsContract.Data.RAW_CONTACT_ID);
            OrganizationModel organization = getOrganizationModelByContactId(context, rawContactId, ContactsContract.Data.RAW_CONTACT_ID);

            rawContact = new RawContactModel(rawContactId, accountType, accountName, phones, emails, postals, websites, birthday, name, organization);
            rawContact.setValvotraId(valvotraId);
            rawContact.setAvatarUris(avatarUris);

            rawContacts.add(rawContact);
        }
        return rawContacts;

    }

    /**
     * Reads the profile's data rows. queryContacts copies only projected columns, so the
     * USER_PROFILE projection must include the raw contact columns read by
     * getUserProfilesValvotraContact.
     */
    private static List<ContactMap> queryUserProfile(Context context) {

        // Data directory under the profile contact, so rows of every profile raw contact and every
        // mimetype come back together.
        Uri uri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
        String[] projection = ContactProjectionUtil.getContactProjection(ContactProjectionUtil.ProjectionType.USER_PROFILE);

        return queryContacts(context, uri, projection, null, null);

    }


    /**
     * All raw contacts whose CONTACT_ID equals contactId, with the RAW_CONTACT projection that
     * supplies _ID, account columns and sync columns to the callers above.
     */
    private static List<ContactMap> getRawContactsByContactId(Context context, String contactId) {
        return queryContacts(
                context,
                ContactsContract.RawContacts.CONTENT_URI,
                ContactProjectionUtil.getContactProjection(ContactProjectionUtil.ProjectionType.RAW_CONTACT),
                ContactsContract.RawContacts.CONTACT_ID + " = ? ",
                new String[]{contactId}
        );
    }


    /**
     * On API 21 and newer, contacts are filtered by IN_DEFAULT_DIRECTORY with "0" bound as the
     * excluded value; older versions instead pass the default directory id as a URI query
     * parameter and use the FULL_CONTACT projection.
     */
    private static List<ContactMap> getContacts(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            return queryContacts(
                    context,
                    ContactsContract.Contacts.CONTENT_URI,
                    ContactProjectionUtil.getContactProjection(ContactProjectionUtil.ProjectionType.FULL_CONTACT_COMPAT),
                    ContactsContract.Contacts.IN_DEFAULT_DIRECTORY + " != ?",
                    new String[]{String.valueOf(0)}
            );
        } else {
            Uri.Builder builder = ContactsContract.Contacts.CONTENT_URI.buildUpon();
            builder.appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(ContactsContract.Directory.DEFAULT)); // Default

            return queryContacts(
                    context,
                    builder.build(),
                    ContactProjectionUtil.getContactProjection(ContactProjectionUtil.ProjectionType.FULL_CONTACT),
                    null,
                    null
            );
        }
    }

    /**
     * A null id returns null without querying; otherwise the first row with that _ID, or null when
     * none exists.
     */
    private static ContactMap getContact(Context context, String contactId) {
        if (contactId == null) {
            return null;
        }

        List<ContactMap> list = queryContacts(
                context,
                ContactsContract.Contacts.CONTENT_URI,
                ContactProjectionUtil.getContactProjection(ContactProjectionUtil.ProjectionType.FULL_CONTACT),
                ContactsContract.Contacts._ID + " = ? ",
                new String[]{contactId}
        );

        if (!list.isEmpty()) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * First Contacts row with the given LOOKUP_KEY, or null when none matches.
     */
    private static ContactMap getContactByLookUp(Context context, String lookupKey) {

        List<ContactMap> list = queryContacts(
                context,
                ContactsContract.Contacts.CONTENT_URI,
                ContactProjectionUtil.getContactProjection(ContactProjectionUtil.ProjectionType.FULL_CONTACT),
                ContactsContract.Contacts.LOOKUP_KEY + " = ? ",
                new String[]{lookupKey}
        );

        if (!list.isEmpty()) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Generic Contacts Query
     */
    private static List<ContactMap> queryContacts(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs) {
        // Returns an empty list, never null, for a null context, a null cursor or no rows. With a
        // projection, only the listed columns are copied and each must exist in the cursor;
        // without one, every non-blob column is copied. All values are read as strings, so flags
        // come back as "1" or "0".
        List<ContactMap> dataList = new ArrayList<ContactMap>();

        Cursor cur = null;

        // NPE workaround
        if (context == null) {
            return dataList;
        }

        // Sort order is null, so rows arrive in the provider's default order; a SecurityException
        // from a missing READ_CONTACTS permission is not caught here.
        cur = context.getContentResolver()
                .query(uri, projection, selection, selectionArgs, null);

        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    ContactMap contactMap = new ContactMap();

                    if (projection != null) {
                        for (String proj : projection) {
                            contactMap.addValue(proj, cur.getString(cur.getColumnIndex(proj)));
                        }

                    } else {
                        for (int i = 0; i < cur.getColumnCount(); i++) {
                            if (cur.getType(i) != Cursor.FIELD_TYPE_BLOB) {
                                contactMap.addValue(cur.getColumnName(i), cur.getString(i));
                            }
                        }
                    }

                    dataList.add(contactMap);
                }
            } finally {
                // Closing in finally releases the cursor even when reading a column throws.
                cur.close();
            }
        }

        return dataList;
    }

    /**
     * Progress callback for the simple loaders: current runs from 1 to max, and in the parallel
     * loaders it is invoked from worker threads, possibly out of order.
     */
    public interface ContactLoaderListener {
        void onProgressUpdate(int current, int max);
    }


}
