/*
 * Writes contact data into the Android contacts provider as ContentProviderOperation batches, each
 * insert marked as coming from a sync adapter. insertRawContactByContactId reads the raws already
 * under a contact and then either inserts a new raw contact through insertRawContact, or keeps the
 * single (or first) raw of the account type, wipes its data rows through ContactDeleteUtil and
 * rewrites them through insertRawContactData before calling ContactUpdateUtil.updateSyncData.
 * insertOrUpdateRawContactIntoUserProfile deletes the profile's raws of the account type and
 * inserts a fresh one into the profile. Both writers add one data row per phone, email and postal
 * entry, plus optional birthday, name-part and organization rows. They pass the batch to insert,
 * which returns the first result's last path segment, or null when applyBatch throws.
 */
package com.melvitra.contacts.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.melvitra.contacts.models.BirthdayModel;
import com.melvitra.contacts.models.EmailModel;
import com.melvitra.contacts.models.NameModel;
import com.melvitra.contacts.models.OrganizationModel;
import com.melvitra.contacts.models.PhoneModel;
import com.melvitra.contacts.models.RawContactModel;
import com.melvitra.contacts.models.StructuredPostalModel;
import com.melvitra.contacts.models.ValvotraAdditionalInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no fields besides TAG; every call builds its own operation list,
 * so calls share nothing but the contacts provider.
 */
public final class ContactInsertUtil {
    private static final String TAG = "ContactInsertUtil";

    private ContactInsertUtil() {
    }

    /**
     * Case-insensitive count of raws whose type equals accountType. A raw with a null type is not
     * counted.
     */
    private static int rawsFromAccountType(List<RawContactModel> rawContactModels, String accountType) {
        int count = 0;
        for (RawContactModel rawContactModel : rawContactModels) {
            // Example: raws typed a, A and null with accountType a leave count at 2; an empty list
            // or a null accountType gives 0, since equalsIgnoreCase(null) is false.
            if (rawContactModel.getType() != null && rawContactModel.getType().equalsIgnoreCase(accountType))
                count++;
        }
        return count;
    }

    /**
     * Writes rawContactModel as the accountType raw contact of contactId. The path depends on how
     * many raws of that type the contact already has: none at all, none but raws of other types,
     * exactly one, or several. The last two paths return true only when the data rows are written.
     * The first two return true only when insertRawContact yields an id.
     */
    public static boolean insertRawContactByContactId(Context context,
                                                      RawContactModel rawContactModel,
                                                      String contactId,
                                                      String accountName,
                                                      String accountType,
                                                      String mimetype) {
        // success starts false and only the chosen branch's insert or data write can set it. The
        // boolean results of the ContactDeleteUtil calls below are never read, so a failed delete
        // does not change what this method returns.
        boolean success = false;
        Log.v(TAG, "[insertRawContactByContactId] contactId " + contactId
                + ", rawContactModel " + rawContactModel);
        // try remove with accountType and insert with accountName
        List<RawContactModel> rawContactModels =
                ContactQueryUtil.getFullRawContactByContactId(context, contactId);
        Log.v(TAG, "[insertRawContactByContactId] contactId " + contactId
                +", raw size " + rawContactModels.size() + ", accountName " + accountName );
        // A non-null contactId with no raws is logged as an error but not rejected; both counts
        // are then 0, and the first branch inserts a new raw contact.
        if (contactId != null && rawContactModels.isEmpty()) {
            Log.e(TAG, "[insertRawContactByContactId] contact id not null but raws 0!");
        }
        int size = rawContactModels.size();
        // Guards the get(0) in the log below, which would throw on an empty list.
        if(size > 0) {
            Log.v(TAG, "[insertRawContactByContactId] contactId " + contactId
                    +", raw size " + rawContactModels.size() + ", accountName " + accountName+
                    ", first raws isValvotra " + rawContactModels.get(0).isInValvotraAddressBook());
        }
        // Example: raws typed T, t and other with accountType T give valvotraContactCnt 2 and
        // overallContactCnt 3, which selects the duplicate branch at the end.
        int valvotraContactCnt = rawsFromAccountType(rawContactModels, accountType);
        int overallContactCnt = rawContactModels.size();
        Log.d(TAG, "[insertRawContactByContactId] valvotraCount "+valvotraContactCnt+ ", overallCount "+overallContactCnt);

        // The first count can never exceed the second, so the four branches cover every case: no
        // raws, only raws of other types, exactly one matching raw, and two or more.
        // insertRawContact writes no contact id, so whether a new raw joins contactId is left to
        // the provider's default aggregation.
        if(valvotraContactCnt == 0 && overallContactCnt == 0){    //no overall contacts or valvotra accounts
            String id = insertRawContact(context, rawContactModel, accountName, accountType, mimetype,
                    ContactsContract.RawContacts.CONTENT_URI);
            if(id != null)
                success = true;
        } else if(valvotraContactCnt == 0 && overallContactCnt > 0){
            // The contact's current display name becomes the new raw's name, so the display-name
            // row written for it carries that name. The incoming name moves to valvotraName, which
            // insertRawContact puts into the SYNC3 JSON.
            String contactName = ContactQueryUtil.getContactName(context, contactId);    // no valvotra contacts, but others exist

            // This must run before setName, because it reads the incoming name that setName then
            // overwrites.
            rawContactModel.setValvotraName(rawContactModel.getName());
            rawContactModel.setName(contactName);

            // Both setters above change the caller's model, and it keeps the swapped names after
            // this method returns.
            String id = insertRawContact(context, rawContactModel, accountName, accountType, mimetype,
                    ContactsContract.RawContacts.CONTENT_URI);
            if(id != null)
                success = true;
        } else if(valvotraContactCnt == 1){
           // The flag starts true so that the loop only has to clear it. The loop visits every
           // raw, but only the one raw that matches accountType is rewritten.
           success=true;
            for (RawContactModel model : rawContactModels) {
                // Uses the same null-safe, case-insensitive test as rawsFromAccountType, so
                // exactly one raw passes here.
                if (model.getType() != null && model.getType().equalsIgnoreCase(accountType)) {
                    Log.v(TAG, "[insertRawContactByContactId] removing existing rawContact with rawContactid "+model.getId()+", replacing with "+rawContactModel);
                    // The old data rows are removed before new ones go in under the same id. The
                    // raw contact row itself is kept, and only its data rows are replaced.
                    ContactDeleteUtil.deleteAllDataByRawId(context, model.getId());
                    // insertRawContactData writes RAW_CONTACT_ID from getId, so taking the
                    // existing raw's id here makes the new rows land on that raw.
                    rawContactModel.setId(model.getId());
                    // updateSyncData keeps name and address-book flag only for this account type.
                    rawContactModel.setType(model.getType());
                    // insertRawContactData returns null only when applyBatch throws, and that is
                    // the only failure this branch detects.
                    if (insertRawContactData(context, rawContactModel, mimetype) == null)
                        success = false;
                    // Runs whether or not the data write above succeeded.
                    ContactUpdateUtil.updateSyncData(context, rawContactModel);

                } else {
                    Log.v(TAG, "Won't update " + model.getType() + " account contact.");
                }
            }
        } else {
            Log.e(TAG, "Valvotra contact duplicates! \n valvotraContactCnt: " + valvotraContactCnt + ", overallContactCnt "+overallContactCnt +" --> deleted");
            Log.v(TAG, "[insertRawContactByContactId] first valvotra raw: \n"+rawContactModels.get(0).toString()+"\nlast valvotra raw: \n"+rawContactModels.get(valvotraContactCnt-1).toString()+"\nRawContactModel valvotra raw\n"+rawContactModel.toString());
            // The first matching raw in list order survives and every later match is deleted
            // whole; the survivor is then rewritten as in the single-raw case. Example: matches
            // r1, r2 and r3 keep r1 and delete r2 and r3.
            RawContactModel rawContactModelToMigrate = null;
            for (RawContactModel model : rawContactModels) {
                if (model.getType() == null || !model.getType().equalsIgnoreCase(accountType))
                    continue;
                if (rawContactModelToMigrate == null)
                    rawContactModelToMigrate = model;
                else
                    ContactDeleteUtil.deleteRawContactById(context, model.getId());
            }
            // Never null here, because this branch needs two or more matching raws and the loop
            // keeps the first of them.
            ContactDeleteUtil.deleteAllDataByRawId(context, rawContactModelToMigrate.getId());
            rawContactModel.setId(rawContactModelToMigrate.getId());
            rawContactModel.setType(rawContactModelToMigrate.getType());
            // As in the single-raw branch, only this data write decides success; deleting the
            // extra raws does not affect it.
            success = insertRawContactData(context, rawContactModel, mimetype) != null;
            ContactUpdateUtil.updateSyncData(context, rawContactModel);
        }
        return success;
    }

    /**
     * insert the data rows of an existing raw contact
     *
     * @return last path segment of the first inserted row's uri
     */
    private static String insertRawContactData(Context context,
                                              RawContactModel rawContactModel,
                                              String mimetype) {
        // Only adds rows and removes nothing, so each caller first clears the raw's data with
        // deleteAllDataByRawId. Every row takes its RAW_CONTACT_ID literally from getId, because
        // the raw already exists, so the id must be set beforehand. With a NameModel, the raw ends
        // up with two StructuredName rows: the display-name row added first and the name-part row
        // below.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // All rows go to the Data table; each URI gets the sync-adapter parameter added.
        Uri uri = ContactsContract.Data.CONTENT_URI;

        // Adding first/last name data
        ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(uri, true))
                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactModel.getId())
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, rawContactModel.getName())
                .build());

        //Valvotra will be written even if permission 0
        ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(uri, true))
                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactModel.getId())
                .withValue(ContactsContract.Data.MIMETYPE, mimetype)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, rawContactModel.getValvotraId())
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, "Valvotra")
                .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, "Open Valvotra profile")
                .build());

        // Adding phone data
        for (PhoneModel phoneModel : rawContactModel.getPhones()) {
            // One row per phone; an empty list adds none. The number comes from
            // getNumber(context), the only model getter in this file that needs the context.
            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(uri, true))
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactModel.getId())
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneModel.getNumber(context))
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneModel.getType())
                    .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, phoneModel.getLabel())
                    .withValue(ContactsContract.Data.SYNC1, phoneModel.getValvotraType())
                    .withValue(ContactsContract.Data.SYNC2, phoneModel.getValvotraSection())
                    .withValue(ContactsContract.Data.SYNC3, phoneModel.getValvotraId())
                    .build());
        }

        // Adding email data
        for (EmailModel emailModel : rawContactModel.getEmails()) {
            // One row per email; a null type or label is passed through as null, with no default
            // filled in.
            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(uri, true))
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactModel.getId())
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, emailModel.getAddress())
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, emailModel.getType())
                    .withValue(ContactsContract.CommonDataKinds.Email.LABEL, emailModel.getLabel())
                    .withValue(ContactsContract.Data.SYNC1, emailModel.getValvotraType())
                    .withValue(ContactsContract.Data.SYNC2, emailModel.getValvotraSection())
                    .withValue(ContactsContract.Data.SYNC3, emailModel.getValvotraId())
                    .build());
        }

        // adding postal data
        for (StructuredPostalModel structuredPostalModel : rawContactModel.getPostals()) {
            // Each postal row stores both the formatted address and the separate street, PO box,
            // postcode and city values as given; nothing here derives one from the other.
            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(uri, true))
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactModel.getId())
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, structuredPostalModel.getFormattedAddress())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, structuredPostalModel.getType())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, structuredPostalModel.getLabel())
                    .withValue(ContactsContract.Data.SYNC1, structuredPostalModel.getValvotraType())
                    .withValue(ContactsContract.Data.SYNC2, structuredPostalModel.getValvotraSection())
                    .withValue(ContactsContract.Data.SYNC3, structuredPostalModel.getValvotraId())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, structuredPostalModel.getStreet())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, structuredPostalModel.getPoBox())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, structuredPostalModel.getPostCode())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, structuredPostalModel.getCity())
                    .build());
        }

        // adding birthday data
        if (rawContactModel.getBirthdayModel() != null) {
            BirthdayModel birthdayModel = rawContactModel.getBirthdayModel();

            // START_DATE receives getBirthdayDate unchanged, so its format is whatever the model
            // holds; TYPE is fixed to birthday.
            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(uri, true))
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactModel.getId())
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
                    .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, birthdayModel.getBirthdayDate())
                    .build());
        }

        // A second StructuredName row for the same raw, holding the prefix, given and family names
        // apart from the display-name row; nothing here merges the two.
        if (rawContactModel.getNameModel() != null) {
            NameModel nameModel = rawContactModel.getNameModel();

            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(uri, true))
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactModel.getId())
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, nameModel.getNamePrefix())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, nameModel.getFirstName())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, nameModel.getLastName())
                    .build());
        }

        if (rawContactModel.getOrganizationModel() != null) {
            OrganizationModel organizationModel = rawContactModel.getOrganizationModel();

            // The model's position goes into the JOB_DESCRIPTION column; its type and company are
            // written as given.
            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(uri, true))
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactModel.getId())
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, organizationModel.getType())
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, organizationModel.getCompany())
                    .withValue(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION, organizationModel.getPosition())
                    .build());
        }
        // insertRawContactByContactId treats a null result here as a failed write.
        return insert(context, ops);
    }

    /**
     * Inserts one raw contact row at uri, under accountName and accountType, together with its
     * data rows in a single batch. It returns the new raw contact id, or null when applyBatch
     * throws. uri is RawContacts.CONTENT_URI for ordinary contacts and
     * Profile.CONTENT_RAW_CONTACTS_URI for the profile, while the data rows always go to
     * Data.CONTENT_URI.
     */
    private static String insertRawContact(Context context,
                                          RawContactModel rawContactModel,
                                          String accountName,
                                          String accountType,
                                          String mimetype,
                                          Uri uri) {
        Log.v(TAG, "[insertRawContact] "+rawContactModel+", accountName "+ accountName + ", uri "+ uri);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // name only decides which SYNC3 shape is built below: valvotraName if non-empty, else the
        // model's name, else null. It is overwritten before the display-name row is added.
        String name = TextUtils.isEmpty(rawContactModel.getValvotraName())
                ? (TextUtils.isEmpty(rawContactModel.getName()) ? null : rawContactModel.getName())
                : rawContactModel.getValvotraName();
        // Valvotra name, websites and address book flag are stored as JSON in sync3
        String websitesString = "";
        // SYNC3 holds one of three JSON shapes. The first is ValvotraAdditionalInfoModel with valvotra
        // name and websites, plus the address-book flag when set. The second is the same without a
        // name but with the flag. The third is the websites alone. SYNC3 stays an empty string
        // when websites is null. The first branch passes getValvotraName even when name came from
        // getName, so the stored valvotra name can be empty.
        if (rawContactModel.getWebsites() != null && name != null) {
            ValvotraAdditionalInfoModel valvotraAdditionalInfoModel =
                    new ValvotraAdditionalInfoModel(rawContactModel.getValvotraName(), rawContactModel.getWebsites());
            // A null flag is never passed to the setter, so the model keeps whatever it had
            // before.
            if (rawContactModel.isInValvotraAddressBook() != null) {
                valvotraAdditionalInfoModel.setInValvotraAddressbook(rawContactModel.isInValvotraAddressBook());
            }
            websitesString = new Gson().toJson(valvotraAdditionalInfoModel);
        } else if (rawContactModel.getWebsites() != null && rawContactModel.isInValvotraAddressBook() != null) {
            // Reached when name is null, meaning valvotraName and getName are both empty, while
            // websites and the address-book flag are set; the JSON then carries a null name.
            ValvotraAdditionalInfoModel valvotraAdditionalInfoModel = new ValvotraAdditionalInfoModel(null, rawContactModel.getWebsites());
            valvotraAdditionalInfoModel.setInValvotraAddressbook(rawContactModel.isInValvotraAddressBook());
            websitesString = new Gson().toJson(valvotraAdditionalInfoModel);
        } else if (rawContactModel.getWebsites() != null) {
            // Example: websites are set, both names are empty and the flag is null, so neither
            // branch above matches and only the websites value is serialized, with no wrapper
            // object.
            websitesString = new Gson().toJson(rawContactModel.getWebsites());
        }

        // Adding Valvotra contact
        ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(uri, true))
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
                .withValue(ContactsContract.RawContacts.AGGREGATION_MODE,
                        ContactsContract.RawContacts.AGGREGATION_MODE_DEFAULT)
                .withValue(ContactsContract.RawContacts.SYNC1, rawContactModel.getValvotraId())
                .withValue(ContactsContract.RawContacts.SYNC2, rawContactModel.getAvatarUris()) // Save AvatarUri in SYNC2
                .withValue(ContactsContract.RawContacts.SYNC3, websitesString) // For Valvotra users this contains the custom name
                .withValue(ContactsContract.RawContacts.SYNC4, rawContactModel.getContactPermission()) // Save permissions in SYNC4
                .build());

        // Adding first/last name data
        name = rawContactModel.getName();

        // Index 0 of this batch is the raw contact insert. Every data row gets its RAW_CONTACT_ID
        // by back reference to that result, so that op must stay first. It also makes insert()
        // return the new raw contact's id. The display-name row uses getName, not the valvotra name
        // chosen above.
        ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                .build());

        // Valvotra profile row only with permission
        if (rawContactModel.getContactPermission() > 0) {
            // Unlike insertRawContactData, the Valvotra profile row is added only when
            // getContactPermission is above 0. The string "Valvotra" goes into the Phone.TYPE column
            // of this custom-mimetype row.
            name = "Valvotra";
            String label = "Open Valvotra profile";

            // With the caller's custom mimetype, Phone.NUMBER, TYPE and LABEL only name the
            // generic DATA1, DATA2 and DATA3 columns, so this row stores the id, the word Valvotra
            // and the label there.
            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, mimetype)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, rawContactModel.getValvotraId())
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, name)
                    .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, label)
                    .build());
        }

        // Adding phone data
        for (PhoneModel phoneModel : rawContactModel.getPhones()) {
            // These are the same columns as the phone rows in insertRawContactData; only
            // RAW_CONTACT_ID differs, taken from result 0 of this batch instead of from getId.
            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneModel.getNumber(context))
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneModel.getType())
                    .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, phoneModel.getLabel())
                    .withValue(ContactsContract.Data.SYNC1, phoneModel.getValvotraType())
                    .withValue(ContactsContract.Data.SYNC2, phoneModel.getValvotraSection())
                    .withValue(ContactsContract.Data.SYNC3, phoneModel.getValvotraId())
                    .build());
        }

        // Adding email data
        for (EmailModel emailModel : rawContactModel.getEmails()) {
            // Email rows match insertRawContactData's as well, so both paths store the same shape
            // for a given model.
            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, emailModel.getAddress())
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, emailModel.getType())
                    .withValue(ContactsContract.CommonDataKinds.Email.LABEL, emailModel.getLabel())
                    .withValue(ContactsContract.Data.SYNC1, emailModel.getValvotraType())
                    .withValue(ContactsContract.Data.SYNC2, emailModel.getValvotraSection())
                    .withValue(ContactsContract.Data.SYNC3, emailModel.getValvotraId())
                    .build());
        }

        // Adding postal data
        for (StructuredPostalModel structuredPostalModel : rawContactModel.getPostals()) {
            // Postal rows repeat the columns of the other path too, structured parts and formatted
            // address alike.
            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, structuredPostalModel.getFormattedAddress())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, structuredPostalModel.getType())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, structuredPostalModel.getLabel())
                    .withValue(ContactsContract.Data.SYNC1, structuredPostalModel.getValvotraType())
                    .withValue(ContactsContract.Data.SYNC2, structuredPostalModel.getValvotraSection())
                    .withValue(ContactsContract.Data.SYNC3, structuredPostalModel.getValvotraId())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, structuredPostalModel.getStreet())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, structuredPostalModel.getPoBox())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, structuredPostalModel.getPostCode())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, structuredPostalModel.getCity())
                    .build());
        }

        // Adding birthday data
        if (rawContactModel.getBirthdayModel() != null) {
            BirthdayModel birthdayModel = rawContactModel.getBirthdayModel();

            // Added only when a BirthdayModel is present; a null model skips the row rather than
            // writing an empty date.
            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
                    .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, birthdayModel.getBirthdayDate())
                    .build());
        }

        // Adding full-name data
        if (rawContactModel.getNameModel() != null) {
            NameModel nameModel = rawContactModel.getNameModel();

            // With a NameModel present, the new raw gets two StructuredName rows: this one and the
            // display-name row above.
            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, nameModel.getNamePrefix())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, nameModel.getFirstName())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, nameModel.getLastName())
                    .build());
        }

        // Adding organization data
        if (rawContactModel.getOrganizationModel() != null) {
            OrganizationModel organizationModel = rawContactModel.getOrganizationModel();

            // Organization is optional too; without it, the batch ends with the last row that was
            // present.
            ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, organizationModel.getType())
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, organizationModel.getCompany())
                    .withValue(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION, organizationModel.getPosition())
                    .build());
        }
        // Because op 0 is the raw contact insert, this returns the new raw contact id, or null
        // when applyBatch threw.
        return insert(context, ops);
    }

    /**
     * insert a raw contact
     *
     * @param rawContactModel
     * @param accountName
     * @param accountType
     * @return id of the insert contact
     */
    public static String insertOrUpdateRawContactIntoUserProfile(Context context, RawContactModel rawContactModel,
                                                                 String accountName, String accountType,
                                                                 String mimetype) {
        ContactsLogger.d(TAG, "[insertOrUpdateRawContactIntoUserProfile] "+rawContactModel.getNameModel() + ")");

        // Matching here uses case-sensitive equals, so a profile raw whose type differs only in
        // letter case is kept. Each matching raw is deleted before the new one is inserted.
        List<RawContactModel> userProfileRaws = ContactQueryUtil.getUserProfilesRawContacts(context);
        for (RawContactModel model : userProfileRaws) {
            if(model.getType() != null && model.getType().equals(accountType)) {
                // The same id is deleted through the profile raw-contact URI and then the regular
                // RawContacts URI; both results are ignored and the loop goes on.
                ContactDeleteUtil.deleteRawContactByIdFromProfile(context, model.getId());
                ContactDeleteUtil.deleteRawContactById(context, model.getId());
            }
        }

        // The deletes above have already run, so a null result here, from a failed batch, leaves
        // the profile with those raws removed and no new one.
        return insertRawContact(context, rawContactModel, accountName, accountType, mimetype,
                ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI);
    }

    /**
     * Every call in this file passes true; with false the uri comes back unchanged. The added
     * caller_is_syncadapter=true query parameter tells the contacts provider to treat the write as
     * coming from a sync adapter.
     */
    private static Uri addCallerIsSyncAdapterParameter(Uri uri, boolean isSyncOperation) {
        if (isSyncOperation) {
            return uri.buildUpon()
                    .appendQueryParameter(android.provider.ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                    .build();
        }
        return uri;
    }

    /**
     * For insertRawContact the first result is the raw contact insert, so this yields the new raw
     * id. For insertRawContactData it is the display-name data row's id, which callers only
     * compare to null. Example: a first result URI whose last segment is 42 gives 42. Any
     * exception from applyBatch is printed and leaves cpr null, so null is returned.
     */
    private static String insert(Context context, ArrayList<ContentProviderOperation> ops) {
        Log.v(TAG, "[insert] ops "+ops);
        String id = null;
        ContentProviderResult[] cpr = null;

        try {
            cpr = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cpr != null) {
            // Only result 0 is read; the ids of the later rows in the batch are dropped.
            id = cpr[0].uri.getLastPathSegment();
        }
        return id;
    }
}
