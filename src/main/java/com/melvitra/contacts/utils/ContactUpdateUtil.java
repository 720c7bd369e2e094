/*
 * Writes the four sync columns of raw contact rows through single-operation
 * ContentProviderOperation batches, selecting each row by its _ID. Both entry points first build a
 * SYNC3 string from the model's name, websites and address-book flag, serialising it with Gson.
 * They then store the model's Valvotra id, avatar URIs and contact permission in SYNC1, SYNC2 and
 * SYNC4. updateSyncData uses the flag held by the model and reports success, while
 * updateValvotraAdressBookContacts loads every raw contact of a contact through ContactQueryUtil
 * and forces the given flag into each one.
 */
package com.melvitra.contacts.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.models.RawContactModel;
import com.melvitra.contacts.models.ValvotraAdditionalInfoModel;

import java.util.ArrayList;
import java.util.List;

public final class ContactUpdateUtil {

    /**
     * Returns false only when applyBatch throws; any exception is caught and printed. SYNC3 can
     * end up in three shapes: a JSON object from ValvotraAdditionalInfoModel, the websites value
     * serialised on its own, or the empty string when there are no websites and no usable name.
     * Readers of SYNC3 must handle all three.
     */
    public static boolean updateSyncData(Context context, RawContactModel model) {
        String additionalData = "";

        // For "valvotra.us" raw contacts, the name is the model name unless that is empty or exactly
        // "Valvotra", in which case it is the Valvotra name. If either is present, SYNC3 holds a
        // ValvotraAdditionalInfoModel JSON object.
        if (model.getType() != null && model.getType().equals("valvotra.us")) {
            if ((!TextUtils.isEmpty(model.getName()) && !model.getName().equals("Valvotra")) || !TextUtils.isEmpty(model.getValvotraName())) {
                ValvotraAdditionalInfoModel additionalInfoModel = new ValvotraAdditionalInfoModel(
                        !TextUtils.isEmpty(model.getName()) && !model.getName().equals("Valvotra") ? model.getName() : model.getValvotraName(), model.getWebsites());
                // A null flag skips the setter, so the serialised object carries whatever the
                // constructor left in that field.
                if (model.isInValvotraAddressBook() != null) {
                    additionalInfoModel.setInValvotraAddressbook(model.isInValvotraAddressBook());
                }
                Gson gson = new Gson();
                additionalData = gson.toJson(additionalInfoModel);
            } else {
                // Without a usable name, the object form is written only when a flag is known and
                // websites are non-empty. With websites but no flag, only the websites themselves
                // are serialised.
                if (model.isInValvotraAddressBook() != null && model.getWebsites() != null && !model.getWebsites().isEmpty()) {
                    ValvotraAdditionalInfoModel additionalInfoModel = new ValvotraAdditionalInfoModel(null, model.getWebsites());
                    additionalInfoModel.setInValvotraAddressbook(model.isInValvotraAddressBook());
                    Gson gson = new Gson();
                    additionalData = gson.toJson(additionalInfoModel);
                } else if (model.getWebsites() != null && !model.getWebsites().isEmpty()) {
                    Gson gson2 = new Gson();
                    additionalData = gson2.toJson(model.getWebsites());
                }
            }
        } else {
            // Raw contacts of any other type, or of a null type, follow the same website and flag
            // rules as the nameless valvotra.us case, but no name is ever stored for them.
            if (model.isInValvotraAddressBook() != null && model.getWebsites() != null && !model.getWebsites().isEmpty()) {
                ValvotraAdditionalInfoModel additionalInfoModel = new ValvotraAdditionalInfoModel(null, model.getWebsites());
                additionalInfoModel.setInValvotraAddressbook(model.isInValvotraAddressBook());
                Gson gson = new Gson();
                additionalData = gson.toJson(additionalInfoModel);
            } else {
                if (model.getWebsites() != null && !model.getWebsites().isEmpty()) {
                    Gson gson2 = new Gson();
                    additionalData = gson2.toJson(model.getWebsites());
                }
            }
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // The update is matched on _ID alone; the trailing space in the selection does not change
        // the match. All four sync columns are written on every call, so each column takes the
        // model's current value even when that value is null.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                RawContacts.CONTENT_URI);
        builder.withSelection(
                RawContacts._ID + "=? ",
                new String[]{model.getId()});

        builder.withValue(RawContacts.SYNC1, model.getValvotraId());
        builder.withValue(RawContacts.SYNC2, model.getAvatarUris());
        builder.withValue(RawContacts.SYNC3, additionalData);
        builder.withValue(RawContacts.SYNC4, model.getContactPermission());

        ops.add(builder.build());
        boolean status = true;
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e1) {
            status = false;
            e1.printStackTrace();
        }
        return status;
    }

    /**
     * Delegates with the contact's id, not a raw contact id. A null contactModel throws
     * NullPointerException here.
     */
    public static void updateValvotraAdressBookContacts(Context context, ContactModel contactModel, boolean inValvotraAddressBook) {
        updateValvotraAdressBookContacts(context, contactModel.getId(), inValvotraAddressBook);
    }

    /**
     * Updates every raw contact returned for the contact id, using one batch per row. A failed
     * batch is printed and the loop moves on, so rows updated earlier stay updated and no status
     * is returned. Unlike updateSyncData, SYNC3 here always holds a JSON object carrying the given
     * flag, even when websites are null or empty.
     */
    public static void updateValvotraAdressBookContacts(Context context, String id, boolean inValvotraAddressBook) {
        List<RawContactModel> rawContactModels = ContactQueryUtil.getFullRawContactByContactId(context, id);
        for (RawContactModel model : rawContactModels) {
            String additionalData = "";
            if ("valvotra.us".equals(model.getType())) {
                if ((!TextUtils.isEmpty(model.getName()) && !model.getName().equals("Valvotra")) || !TextUtils.isEmpty(model.getValvotraName())) {
                    ValvotraAdditionalInfoModel additionalInfoModel = new ValvotraAdditionalInfoModel(
                            !TextUtils.isEmpty(model.getName()) && !model.getName().equals("Valvotra") ? model.getName() : model.getValvotraName(), model.getWebsites());
                    additionalInfoModel.setInValvotraAddressbook(inValvotraAddressBook);
                    Gson gson = new Gson();
                    additionalData = gson.toJson(additionalInfoModel);
                } else {
                    // Only null websites are excluded here, so an empty collection is still stored
                    // inside the object. Null websites give an object with neither name nor
                    // websites that still records the flag.
                    if (model.getWebsites() != null) {
                        ValvotraAdditionalInfoModel additionalInfoModel = new ValvotraAdditionalInfoModel(null, model.getWebsites());
                        additionalInfoModel.setInValvotraAddressbook(inValvotraAddressBook);
                        Gson gson = new Gson();
                        additionalData = gson.toJson(additionalInfoModel);
                    } else {
                        ValvotraAdditionalInfoModel additionalInfoModel = new ValvotraAdditionalInfoModel(null, null);
                        additionalInfoModel.setInValvotraAddressbook(inValvotraAddressBook);
                        Gson gson = new Gson();
                        additionalData = gson.toJson(additionalInfoModel);
                    }
                }
            } else {
                if (model.getWebsites() != null) {
                    ValvotraAdditionalInfoModel additionalInfoModel = new ValvotraAdditionalInfoModel(null, model.getWebsites());
                    additionalInfoModel.setInValvotraAddressbook(inValvotraAddressBook);
                    Gson gson = new Gson();
                    additionalData = gson.toJson(additionalInfoModel);
                } else {
                    ValvotraAdditionalInfoModel additionalInfoModel = new ValvotraAdditionalInfoModel(null, null);
                    additionalInfoModel.setInValvotraAddressbook(inValvotraAddressBook);
                    Gson gson = new Gson();
                    additionalData = gson.toJson(additionalInfoModel);
                }
            }
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                    RawContacts.CONTENT_URI);
            builder.withSelection(
                    RawContacts._ID + "=? ",
                    new String[]{model.getId()});

            // SYNC1, SYNC2 and SYNC4 are copied back from the model just loaded, so their values
            // depend on what getFullRawContactByContactId filled in.
            builder.withValue(RawContacts.SYNC1, model.getValvotraId());
            builder.withValue(RawContacts.SYNC2, model.getAvatarUris());
            builder.withValue(RawContacts.SYNC3, additionalData);
            builder.withValue(RawContacts.SYNC4, model.getContactPermission());

            ops.add(builder.build());
            try {
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
