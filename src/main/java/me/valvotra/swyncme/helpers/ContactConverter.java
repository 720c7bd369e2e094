/*
 * Translates contacts between the device models of the contacts library and the network models
 * exchanged with the backend. For upload, convertLocal2APIModelForUpload and convertLocal2APIModel
 * turn each ContactModel into a DeviceContactData with a numbered key map of phones, mails and, in
 * the second, postals and a birthday. The parallel list variant runs the upload conversion on
 * several threads that all add to one shared thread-safe list. For download,
 * ConvertApiModelListToContactModelList passes each BaseUserData to
 * convertBaseUser2LocalRawContact, which tags every phone, mail, website and postal row with a
 * section, type and id. convertValvotraData2ContactInfoList later selects rows by that section tag
 * to build upload entries again.
 */
package me.valvotra.swyncme.helpers;

import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.TextUtils;
import android.util.Log;

import com.melvitra.contacts.models.BirthdayModel;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.models.EmailModel;
import com.melvitra.contacts.models.NameModel;
import com.melvitra.contacts.models.OrganizationModel;
import com.melvitra.contacts.models.PhoneModel;
import com.melvitra.contacts.models.RawContactModel;
import com.melvitra.contacts.models.StructuredPostalModel;
import com.melvitra.contacts.models.ValvotraDataModel;
import com.melvitra.contacts.models.WebsiteModel;
import com.melvitra.contacts.utils.BucketSizeUtil;
import com.melvitra.contacts.utils.ContactQueryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import me.valvotra.swyncme.network.models.AddressData;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.Category;
import me.valvotra.swyncme.network.models.ContactInfoData;
import me.valvotra.swyncme.network.models.DeviceContactData;
import me.valvotra.swyncme.network.models.ManualMemberData;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.network.models.api.ApiModel;

/**
 * Static-only utility with no state between calls besides the log tag; results are new objects,
 * although convertContactModel2ApiModelList can also set a name model on an input contact.
 */
public final class ContactConverter {

    private static final String TAG = "ContactConverter";

    /**
     * Converts local contacts into the backend model, which is usable for uploading Valvotra data
     * Single-Threaded
     */
    public static List<DeviceContactData> convertLocal2APIModel(List<ContactModel> localModels, final Context context) {
        // A null input gives an empty list rather than null, so callers can iterate the result
        // without a check.
        if (localModels == null) {
            return new Vector<>();
        }
        // Vector keeps the results in input order; a contact that converts to null is dropped, so
        // the result can be shorter than the input. Example: three contacts where the second is
        // null give a list of two.
        final List<DeviceContactData> result = new Vector<>();
        for (ContactModel contact : localModels) {
            DeviceContactData deviceContactData = convertLocal2APIModelForUpload(contact, context);
            if (deviceContactData != null) {
                result.add(deviceContactData);
            }
        }
        return result;
    }

    /**
     * Converts local contacts into the backend model, which is usable for uploading Valvotra data
     * Parallel Execution
     */
    public static List<DeviceContactData> convertLocal2APIModelParallel(List<ContactModel> localModels, final Context context) {
        // Same null rule as the single-threaded variant: an empty list, never null.
        if (localModels == null) {
            return new Vector<>();
        }

        // Every worker thread adds to this one list; CopyOnWriteArrayList copies its array on each
        // add, so concurrent adds need no extra lock. Entries arrive as threads reach them, so the
        // output order need not match the input order.
        final CopyOnWriteArrayList<DeviceContactData> results = new CopyOnWriteArrayList<>();
        final int size = localModels.size();
        final List<Thread> cthread = new ArrayList<>();

        // The bucket size comes from BucketSizeUtil and must be positive, because the loop
        // advances counter by it. An empty input skips the loop, starts no threads and returns an
        // empty list.
        final int count = BucketSizeUtil.getBucketSize(size);
        int last;
        for (int counter = 0; counter < size; counter = last) {
            last = counter + count;
            // subList throws IndexOutOfBoundsException when its end exceeds size, so the last
            // bucket is shortened through getSmallerBucketSize whenever counter plus count
            // overshoots. Example: with size 10 and count 4 the buckets start at 0, 4 and 8, and
            // the third would otherwise end at 12.
            if (last > size) {
                last = counter + BucketSizeUtil.getSmallerBucketSize(count, size, counter);
            }

            // subList returns a view backed by localModels, not a copy, so the caller must not
            // structurally change that list until every thread has been joined, or the views'
            // behavior becomes undefined.
            final List<ContactModel> subContacts = localModels.subList(counter, last);
            // One thread per bucket; each calls convertLocal2APIModelForUpload, so that method and
            // the shared context are reached from several threads at the same time.
            Thread tmp = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (ContactModel contact : subContacts) {
                        DeviceContactData deviceContactData = convertLocal2APIModelForUpload(contact, context);
                        if (deviceContactData != null) {
                            results.add(deviceContactData);
                        }
                    }
                }
            });
            tmp.start();
            cthread.add(tmp);
        }

        // Every started thread is joined before returning, so the returned list is complete. An
        // interrupt during the wait is remembered and restored once all threads have finished.
        BucketSizeUtil.joinAll(cthread);
        return results;
    }

    /**
     * Converts a local contact into the backend model, which is usable for uploading Valvotra data
     */
    public static DeviceContactData convertLocal2APIModelForUpload(ContactModel localModel, final Context context) {

        // A null contact returns null; both list variants rely on this to drop the entry.
        if (localModel == null) {
            return null;
        }

        // menge holds every phone and mail under keys numbered from 1 per kind. Example: two
        // phones and one mail give mobil1, mobil2 and mail1. Equal numbers at two positions are
        // kept under two keys, not merged.
        HashMap<String, String> menge = new HashMap<>();
        List<PhoneModel> phones = localModel.getPhones();
        List<EmailModel> emails = localModel.getEmails();

        if (phones != null) {
            for (int counter = 0; counter < phones.size(); counter++) {
                menge.put("mobil" + (counter + 1), phones.get(counter).getNumber(context));
            }
        }

        if (emails != null) {
            for (int counter = 0; counter < emails.size(); counter++) {
                menge.put("mail" + (counter + 1), emails.get(counter).getAddress());
            }
        }

        // The local contact id is turned into a lookup key through ContactQueryUtil, and that key,
        // not the id, goes into DeviceContactData.
        String lookup = ContactQueryUtil.convertContactIdToLookUpKey(context, localModel.getId());

        // Empty strings are used only when the contact has no name model; when one exists, its
        // values replace these defaults exactly as returned, null included.
        String prefix = "";
        String firstname = "";
        String lastname = "";

        if (localModel.getNameModel() != null) {
            prefix = localModel.getNameModel().getNamePrefix();
            firstname = localModel.getNameModel().getFirstName();
            lastname = localModel.getNameModel().getLastName();
        }

        // TextUtils.isEmpty treats null and the empty string alike. If both first and last name
        // are empty, the display name becomes the last name and the prefix stays as it was.
        // Example: a contact with no name model and display name Kim is sent with an empty first
        // name and last name Kim.
        if (TextUtils.isEmpty(firstname) && TextUtils.isEmpty(lastname)) {
            lastname = localModel.getName();
        }

        // The address book flag is taken as stored on the model; no query happens here.
        boolean add = localModel.isInValvotraAddresBook();

        return new DeviceContactData(lookup, prefix, firstname, lastname, menge, add);
    }

    /**
     * Converts a local contact into the backend model, including postal addresses and birthday
     */
    public static DeviceContactData convertLocal2APIModel(ContactModel localModel, final Context context) {
        // The log runs before the null check, so a null contact is logged as the text null.
        Log.v(TAG, "[convertLocal2APIModel] " + localModel);
        if (localModel == null) {
            return null;
        }

        String prefix = "";
        String firstname = "";
        String lastname = "";

        if (localModel.getNameModel() != null) {
            prefix = localModel.getNameModel().getNamePrefix();
            firstname = localModel.getNameModel().getFirstName();
            lastname = localModel.getNameModel().getLastName();
        }

        // Same name fallback as the upload variant, but the empty-name case is also logged at
        // error level with both the display name and the name model.
        if (TextUtils.isEmpty(firstname) && TextUtils.isEmpty(lastname)) {
            Log.e(TAG, "Empty name for " + localModel.getName());
            Log.e(TAG, "Empty name for " + localModel.getNameModel());
            lastname = localModel.getName();
        }

        // The keys extend the upload map with postal1, postal2 and so on, plus one birthday key.
        // Example: one phone, two postals and a birthday give mobil1, postal1, postal2 and
        // birthday.
        HashMap<String, String> menge = new HashMap<String, String>();
        List<PhoneModel> phones = localModel.getPhones();
        List<EmailModel> emails = localModel.getEmails();
        List<StructuredPostalModel> postals = localModel.getPostals();
        BirthdayModel birthdayModel = localModel.getBirthdayModel();

        if (phones != null) {
            for (int counter = 0; counter < phones.size(); counter++) {
                menge.put("mobil" + (counter + 1), phones.get(counter).getNumber(context));
            }
        }

        if (emails != null) {
            for (int counter = 0; counter < emails.size(); counter++) {
                menge.put("mail" + (counter + 1), emails.get(counter).getAddress());
            }
        }

        if (postals != null) {
            for (int counter = 0; counter < postals.size(); counter++) {
                menge.put("postal" + (counter + 1),
                        postals.get(counter).getFormattedAddress());
            }
        }

        // The birthday key is written only when a birthday model exists; its date is put as
        // returned.
        if (birthdayModel != null) {
            menge.put("birthday", birthdayModel.getBirthdayDate());
        }

        // Same lookup key conversion and address book flag as convertLocal2APIModelForUpload.
        String lookup = ContactQueryUtil.convertContactIdToLookUpKey(context, localModel.getId());
        boolean add = localModel.isInValvotraAddresBook();
        return new DeviceContactData(lookup, prefix, firstname, lastname, menge, add);
    }

    /**
     * contactList must not be null, since the loop reads it directly. The output has one entry per
     * input contact, in the same order, each either a BaseUserData or a ManualMemberData.
     */
    public static List<ApiModel> convertContactModel2ApiModelList(Context context, List<ContactModel> contactList) {
        List<ApiModel> usersList = new ArrayList<>();

        for (ContactModel ct : contactList) {
            // Valvotra contacts are sent by server id only. Everything else is sent as a manual
            // member keyed by the local contact id.
            if (ct.isValvotraContact()) {
                // Only the item id is set on this BaseUserData; no names or contact details are
                // copied.
                BaseUserData userData = new BaseUserData();
                userData.setItemID(ct.getValvotraId());
                Log.v(TAG, "[convertContactModel2ApiModelList] " + ct.getId());
                usersList.add(userData);
                continue;
            }

            // Manually generated user, no server id available
            ManualMemberData data = new ManualMemberData();
            // The local contact id serves as the item id, and
            // ConvertApiModelListToContactModelList restores it as the contact id on the way back.
            data.setItemID(ct.getId());

            if (ct.getNameModel() != null) {
                data.setFirstname(ct.getNameModel().getFirstName());
                data.setLastname(ct.getNameModel().getLastName());
            } else if (ct.getName() != null) {
                NameModel nameModel = new NameModel();
                nameModel.setFirstName(ct.getName());
                ct.setNameModel(nameModel);
                data.setFirstname(ct.getNameModel().getFirstName());
            }

            // Precondition: getPhones() and getEmails() return non-null lists for non-Valvotra
            // contacts. Only the first phone and the first email are sent.
            if (ct.getPhones().size() > 0) {
                data.setTelephone(ct.getPhones().get(0).getNumber(context));
            }

            if (ct.getEmails().size() > 0) {
                data.setMail(ct.getEmails().get(0).getAddress());
            }

            usersList.add(data);

        }
        return usersList;
    }

    public static List<ContactModel> ConvertApiModelListToContactModelList(List<ApiModel> userList, Context context) {
        List<ContactModel> contactModelList = new ArrayList<>();

        for (ApiModel model : userList) {

            // ManualMemberData is tested first, so an object of that type never reaches the
            // BaseUserData branch. ApiModel objects of any other type are skipped, so the output
            // can be shorter than the input.
            if (model instanceof ManualMemberData) {
                ManualMemberData data = (ManualMemberData) model;
                ContactModel contactModel = new ContactModel();
                contactModel.setData(data);
                // The item id becomes the contact id, and manual members are marked as
                // non-Valvotra contacts.
                contactModel.setId(model.getItemID());
                contactModel.setValvotraContact(false);

                NameModel name = new NameModel();
                name.setFirstName(data.getFirstname());
                name.setLastName(data.getLastname());
                contactModel.setNameModel(name);

                // At most one mail and one phone are restored, matching the single values
                // convertContactModel2ApiModelList sends. Empty lists, not null, are set when a
                // value is missing.
                List<EmailModel> emails = new ArrayList<>();
                if (!TextUtils.isEmpty(data.getMail())) {
                    EmailModel email = new EmailModel();
                    email.setAddress(data.getMail());
                    emails.add(email);
                }

                contactModel.setEmails(emails);

                List<PhoneModel> phones = new ArrayList<>();
                if (!TextUtils.isEmpty(data.getTelephone())) {
                    PhoneModel phone = new PhoneModel();
                    phone.setNumber(data.getTelephone());
                    phones.add(phone);
                }

                contactModel.setPhones(phones);

                // Inviting is enabled when at least one phone or mail exists; otherwise the flag
                // is left as the new ContactModel has it, not set to false here.
                if (!phones.isEmpty() || !emails.isEmpty()) {
                    contactModel.setInvitePossible(true);
                }

                contactModel.setManualMember(true);

                contactModelList.add(contactModel);

            } else if (model instanceof BaseUserData) {
                BaseUserData bud = (BaseUserData) model;

                ContactModel contactModel = new ContactModel();
                contactModel.setData(bud);
                contactModel.setId(bud.getItemID());

                NameModel name = new NameModel();
                name.setFirstName(bud.getFirstname());
                name.setLastName(bud.getLastname());
                name.setNamePrefix(bud.getNameprefix());
                contactModel.setNameModel(name);

                // Both avatars are joined into one string with a semicolon, private first.
                // Example: avatars p and b give p;b. A null part appears as the text null by
                // string concatenation.
                contactModel.setAvatarUri(bud.getAvatarPrivate() + ";" + bud.getAvatarBusiness());

                // isTop sets the Valvotra contact flag here and the address book flag on the raw
                // contact.
                contactModel.setValvotraContact(bud.isTop());

                // Each downloaded user gets exactly one raw contact, which carries all its phone,
                // mail, website and postal rows.
                RawContactModel rawContact = convertBaseUser2LocalRawContact(bud, context);
                List<RawContactModel> rawContactList = new ArrayList<>();
                rawContactList.add(rawContact);

                contactModel.setRawContactModels(rawContactList);
                contactModelList.add(contactModel);
            }
        }
        return contactModelList;
    }

    /**
     * bud must not be null. Birthday and organization models are always attached, even when the
     * server values are null, and every data row gets a label plus section, type and id tags.
     */
    public static RawContactModel convertBaseUser2LocalRawContact(BaseUserData bud, Context context) {
        RawContactModel rawContact = new RawContactModel();

        rawContact.setValvotraId(bud.getItemID());
        rawContact.setContactPermission(bud.getPermission());

        NameModel name = new NameModel();
        name.setNamePrefix(bud.getNameprefix());
        name.setFirstName(bud.getFirstname());
        name.setLastName(bud.getLastname());
        rawContact.setNameModel(name);

        // With a prefix, prefix, first and last name are joined by spaces; else, with a last name,
        // first and last; else first alone. Example: prefix Dr, first Ana and last Lee give Dr Ana
        // Lee, while first Ana alone gives Ana. A null part in a joined form appears as the text
        // null.
        if (!TextUtils.isEmpty(bud.getNameprefix())) {
            rawContact.setName(bud.getNameprefix() + " " + bud.getFirstname() + " " + bud.getLastname());
        } else if (!TextUtils.isEmpty(bud.getLastname())) {
            rawContact.setName(bud.getFirstname() + " " + bud.getLastname());
        } else {
            rawContact.setName(bud.getFirstname());
        }

        rawContact.setInValvotraAddressBook(bud.isTop());

        rawContact.setStatus(bud.getStatus());

        BirthdayModel birthday = new BirthdayModel();
        // The type is stored as the decimal text of the platform birthday constant, not as an int.
        birthday.setType(String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY));
        birthday.setBirthdayDate(bud.getBirthday());
        rawContact.setBirthdayModel(birthday);

        OrganizationModel organization = new OrganizationModel();
        // Organization type is likewise the text of the platform work constant.
        organization.setType(String.valueOf(ContactsContract.CommonDataKinds.Organization.TYPE_WORK));
        organization.setPosition(bud.getPosition());
        organization.setCompany(bud.getCompany());
        rawContact.setOrganizationModel(organization);

        rawContact.setAvatarUris(bud.getAvatarPrivate() + ";" + bud.getAvatarBusiness());

        // One list per kind collects both private and business rows; they are set on the raw
        // contact only after both loops.
        List<PhoneModel> phones = new ArrayList<>();
        List<EmailModel> emails = new ArrayList<>();
        List<WebsiteModel> webs = new ArrayList<>();
        List<StructuredPostalModel> postals = new ArrayList<>();

        // A null private list is skipped. Each entry must have a contact type with a non-null
        // input type, because switching on a null String throws NullPointerException.
        if (bud.getPrivateContact() != null) {
            for (ContactInfoData cid : bud.getPrivateContact()) {

                // input types: 1 phone, 2 email, 3 link, 4 address
                switch (cid.getContactType().getInputType()) {
                    case "1":
                        PhoneModel phone = new PhoneModel();
                        phone.setNumber(cid.getValue());
                        // The category is stored as the Valvotra section so
                        // convertValvotraData2ContactInfoList can later select this entry by
                        // category.
                        phone.setValvotraSection(String.valueOf(cid.getCategory()));
                        phone.setValvotraType(cid.getContactType().getItemID());
                        phone.setValvotraId(cid.getItemID());
                        // With TYPE_CUSTOM the platform uses the label as the type text; the label
                        // is the word Valvotra followed by the category name from
                        // Category.getName.
                        phone.setType(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM));
                        phone.setLabel("Valvotra " + Category.getName(context, cid.getCategory()));
                        phones.add(phone);
                        break;
                    case "2":
                        EmailModel email = new EmailModel();
                        email.setAddress(cid.getValue());
                        email.setValvotraSection(String.valueOf(cid.getCategory()));
                        email.setValvotraType(cid.getContactType().getItemID());
                        email.setValvotraId(cid.getItemID());
                        email.setType(String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM));
                        email.setLabel("Valvotra " + Category.getName(context, cid.getCategory()));
                        emails.add(email);
                        break;
                    case "3":
                        // Within input type 3, a contact type item id of exactly 12 is stored as a
                        // postal row holding only the formatted address; any other item id becomes
                        // a website.
                        if (cid.getContactType().getItemID().equals("12")) {
                            StructuredPostalModel postal = new StructuredPostalModel();
                            postal.setFormattedAddress(cid.getValue());
                            postal.setValvotraSection(String.valueOf(cid.getCategory()));
                            postal.setValvotraType(cid.getContactType().getItemID());
                            postal.setValvotraId(cid.getItemID());
                            postal.setType(String.valueOf(StructuredPostal.TYPE_CUSTOM));
                            postal.setLabel("Valvotra " + Category.getName(context, cid.getCategory()));
                            postals.add(postal);
                        } else {
                            WebsiteModel website = new WebsiteModel();
                            website.setUrl(cid.getValue());
                            website.setValvotraSection(String.valueOf(cid.getCategory()));
                            website.setValvotraType(cid.getContactType().getItemID());
                            website.setValvotraId(cid.getItemID());
                            website.setType(String.valueOf(Website.TYPE_CUSTOM));
                            // Website labels use the contact type title instead of the category
                            // name, so a private and a business website of the same type share one
                            // label.
                            website.setLabel("Valvotra " + cid.getContactType().getTitle());
                            webs.add(website);
                        }
                        break;
                    case "4":
                        // Input type 4 keeps the formatted text and, when addressData exists, the
                        // separate address parts as well.
                        StructuredPostalModel postal = new StructuredPostalModel();
                        postal.setFormattedAddress(cid.getValue());
                        if (cid.addressData != null) {
                            // Missing address parts become empty strings. The street number goes
                            // into the PoBox field, and convertValvotraData2ContactInfoList reads it
                            // back from there.
                            postal.setPoBox(cid.addressData.streetNumber == null ? "" : cid.addressData.streetNumber);
                            postal.setStreet(cid.addressData.street == null ? "" : cid.addressData.street);
                            postal.setPostCode(cid.addressData.postalCode == null ? "" : cid.addressData.postalCode);
                            postal.setCity(cid.addressData.city == null ? "" : cid.addressData.city);
                        }
                        postal.setValvotraSection(String.valueOf(cid.getCategory()));
                        postal.setValvotraType(cid.getContactType().getItemID());
                        postal.setValvotraId(cid.getItemID());
                        postal.setType(String.valueOf(StructuredPostal.TYPE_CUSTOM));
                        postal.setLabel("Valvotra " + Category.getName(context, cid.getCategory()));
                        postals.add(postal);
                        break;
                    default:
                        // Unknown input types are only logged, so those entries never reach the
                        // raw contact.
                        Log.w(TAG, "Implement unhandled TitleData-type " + cid.getContactType().getInputType());
                        break;
                }
            }

        }

        // Business entries go into the same lists as private ones. Only the Valvotra section tells
        // them apart.
        if (bud.getBusinessContact() != null) {
            for (ContactInfoData cid : bud.getBusinessContact()) {

                // Same dispatch as the private loop, case for case, so a change to one switch must
                // be made in both.
                switch (cid.getContactType().getInputType()) {
                    case "1":
                        PhoneModel phone = new PhoneModel();
                        phone.setNumber(cid.getValue());
                        phone.setValvotraSection(String.valueOf(cid.getCategory()));
                        phone.setValvotraType(cid.getContactType().getItemID());
                        phone.setValvotraId(cid.getItemID());
                        phone.setType(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM));
                        phone.setLabel("Valvotra " + Category.getName(context, cid.getCategory()));
                        phones.add(phone);
                        break;
                    case "2":
                        EmailModel email = new EmailModel();
                        email.setAddress(cid.getValue());
                        email.setValvotraSection(String.valueOf(cid.getCategory()));
                        email.setValvotraType(cid.getContactType().getItemID());
                        email.setValvotraId(cid.getItemID());
                        email.setType(String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM));
                        email.setLabel("Valvotra " + Category.getName(context, cid.getCategory()));
                        emails.add(email);
                        break;
                    case "3":
                        if (cid.getContactType().getItemID().equalsIgnoreCase("12")) {
                            StructuredPostalModel postal = new StructuredPostalModel();
                            postal.setFormattedAddress(cid.getValue());
                            postal.setValvotraSection(String.valueOf(cid.getCategory()));
                            postal.setValvotraType(cid.getContactType().getItemID());
                            postal.setValvotraId(cid.getItemID());
                            postal.setType(String.valueOf(StructuredPostal.TYPE_CUSTOM));
                            postal.setLabel("Valvotra " + Category.getName(context, cid.getCategory()));
                            postals.add(postal);
                        } else {
                            WebsiteModel website = new WebsiteModel();
                            website.setUrl(cid.getValue());
                            website.setValvotraSection(String.valueOf(cid.getCategory()));
                            website.setValvotraType(cid.getContactType().getItemID());
                            website.setValvotraId(cid.getItemID());
                            website.setType(String.valueOf(Website.TYPE_CUSTOM));
                            website.setLabel("Valvotra " + cid.getContactType().getTitle());
                            webs.add(website);
                        }
                        break;
                    case "4":
                        StructuredPostalModel postal = new StructuredPostalModel();
                        postal.setFormattedAddress(cid.getValue());
                        if (cid.addressData != null) {
                            postal.setPoBox(cid.addressData.streetNumber == null ? "" : cid.addressData.streetNumber);
                            postal.setStreet(cid.addressData.street == null ? "" : cid.addressData.street);
                            postal.setPostCode(cid.addressData.postalCode == null ? "" : cid.addressData.postalCode);
                            postal.setCity(cid.addressData.city == null ? "" : cid.addressData.city);
                        }

                        postal.setValvotraSection(String.valueOf(cid.getCategory()));
                        postal.setValvotraType(cid.getContactType().getItemID());
                        postal.setValvotraId(cid.getItemID());
                        postal.setType(String.valueOf(StructuredPostal.TYPE_CUSTOM));
                        postal.setLabel("Valvotra " + Category.getName(context, cid.getCategory()));
                        postals.add(postal);
                        break;
                    default:
                        Log.w(TAG, "Implement unhandled TitleData-type " + cid.getContactType().getInputType());
                        break;
                }
            }
        }

        // Empty lists, not null, are set when the user has no rows of a kind.
        rawContact.setPhones(phones);
        rawContact.setEmails(emails);
        rawContact.setWebsites(webs);
        rawContact.setPostals(postals);
        rawContact.setAvatarUris(bud.getAvatarPrivate() + ";" + bud.getAvatarBusiness());
        return rawContact;
    }

    /**
     * Builds the upload entries for one category from stored Valvotra data. If sdm is null, the
     * result is an empty list.
     */
    public static List<ContactInfoData> convertValvotraData2ContactInfoList(Context context, ValvotraDataModel sdm, int category) {
        // The returned list is never null, and it is empty when no stored row matches the
        // category.
        List<ContactInfoData> cidList = new ArrayList<>();

        if (sdm != null && sdm.getPhones() != null) {
            for (PhoneModel pm : sdm.getPhones()) {
                // Only entries whose Valvotra section equals the category number as text are
                // included. convertBaseUser2LocalRawContact writes that section, so entries
                // without a section are skipped. Phones, mails, websites and postals are appended
                // in that order.
                if (pm.getValvotraSection() != null && pm.getValvotraSection().equals(String.valueOf(category))) {
                    ContactInfoData cid = new ContactInfoData();
                    // The value is read through getNumber with the context, the same accessor the
                    // upload paths use.
                    cid.setValue(pm.getNumber(context));
                    cid.setItemID(pm.getValvotraId());

                    TitleData ct = new TitleData();
                    ct.setItemID(pm.getValvotraType());
                    cid.setContactType(ct);
                    // Each entry is tagged with the requested category, which equals its stored
                    // section.
                    cid.setCategory(category);
                    cidList.add(cid);
                }
            }
        }

        if (sdm != null && sdm.getMails() != null) {
            for (EmailModel pm : sdm.getMails()) {
                // Mails are matched by the same section rule as phones.
                if (pm.getValvotraSection() != null && pm.getValvotraSection().equals(String.valueOf(category))) {
                    ContactInfoData cid = new ContactInfoData();
                    cid.setValue(pm.getAddress());
                    cid.setItemID(pm.getValvotraId());

                    TitleData ct = new TitleData();
                    ct.setItemID(pm.getValvotraType());
                    cid.setContactType(ct);
                    cid.setCategory(category);
                    cidList.add(cid);
                }
            }
        }

        if (sdm != null && sdm.getWebsites() != null) {
            for (WebsiteModel pm : sdm.getWebsites()) {
                // Websites are matched the same way, and their URL becomes the value.
                if (pm.getValvotraSection() != null && pm.getValvotraSection().equals(String.valueOf(category))) {
                    ContactInfoData cid = new ContactInfoData();
                    cid.setValue(pm.getUrl());
                    cid.setItemID(pm.getValvotraId());

                    TitleData ct = new TitleData();
                    ct.setItemID(pm.getValvotraType());
                    cid.setContactType(ct);
                    cid.setCategory(category);
                    cidList.add(cid);
                }
            }
        }

        if (sdm != null && sdm.getPostals() != null) {
            for (StructuredPostalModel pm : sdm.getPostals()) {
                if (pm.getValvotraSection() != null && pm.getValvotraSection().equals(String.valueOf(category))) {
                    ContactInfoData cid = new ContactInfoData();
                    cid.setValue(pm.getFormattedAddress());

                    AddressData addr = new AddressData();
                    // The address parts are copied exactly as the getters return them; only
                    // convertBaseUser2LocalRawContact turns missing parts into empty strings.
                    addr.street = pm.getStreet();
                    addr.streetNumber = pm.getPoBox();
                    addr.postalCode = pm.getPostCode();
                    addr.city = pm.getCity();
                    cid.addressData = addr;

                    cid.setItemID(pm.getValvotraId());

                    // The returned contact type carries only the item id taken from the stored
                    // Valvotra type. No input type or title is set here.
                    TitleData ct = new TitleData();
                    ct.setItemID(pm.getValvotraType());
                    cid.setContactType(ct);
                    cid.setCategory(category);
                    cidList.add(cid);
                }
            }
        }
        return cidList;
    }

    /**
     * userData must not be null. Only names, avatars and two flags are copied; no contact id,
     * phones or mails are set on these contacts.
     */
    public static List<ContactModel> convertBaseUserData2ContactModelForOnboarding(ArrayList<BaseUserData> userData) {
        List<ContactModel> list = new ArrayList<>();

        for (BaseUserData bud : userData) {
            ContactModel contact = new ContactModel();

            NameModel name = new NameModel();
            name.setFirstName(bud.getFirstname());
            name.setLastName(bud.getLastname());
            name.setNamePrefix(bud.getNameprefix());
            contact.setNameModel(name);

            // Avatars use the same private;business string as the download path.
            contact.setAvatarUri(bud.getAvatarPrivate() + ";" + bud.getAvatarBusiness());

            contact.setValvotraContact(bud.isTop());

            // A status of exactly 1 marks the contact as connected; any other status, including 0,
            // leaves it unconnected.
            contact.setConnectedValvotra(bud.getStatus() == 1);

            list.add(contact);
        }

        return list;
    }
}
