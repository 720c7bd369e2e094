/*
 * Removes the given contacts from the user's server-side address book, then clears their local
 * address book flag. executeUseCase builds match values from the ContactModel entries and checks
 * network access. It then calls the removal API and blocks its own thread on a single-count latch
 * until a listener callback runs. On success, each returned model contributes one top flag to the
 * response before onSuccess. On failure, only the error code is recorded before onError.
 */
package me.valvotra.swyncme.fragments.contactlist.domain.usecase;

import android.content.Context;
import android.util.Log;

import com.melvitra.contacts.models.Contact;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.utils.ContactQueryUtil;
import com.melvitra.contacts.utils.ContactUpdateUtil;
import com.melvitra.support.architecture.UseCase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.interfaces.OnLoadListListener;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.ContactMatchData;
import me.valvotra.swyncme.network.models.ContactMatchValues;
import me.valvotra.swyncme.network.models.DeviceContactData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.utils.ConnectivityUtil;

public class PutUserListToOtherContacts extends UseCase<PutUserListToOtherContacts.RequestValues, PutUserListToOtherContacts.ResponseValues> {
    private static final String TAG = "PutUserListToOtherContacts";
    /**
     * Used for the lookup-key conversion, the network check and the local contact update.
     */
    private Context context;

    public PutUserListToOtherContacts(Context context) {
        this.context = context;
    }

    public static class RequestValues implements UseCase.RequestValues {
        /**
         * Filled by copying the constructor argument, so later changes to the caller's list do not
         * change the request.
         */
        public final List<Contact> contacts = new ArrayList<Contact>();

        public RequestValues(List<Contact> contacts) {
            this.contacts.addAll(contacts);
        }
    }

    public static class ResponseValues implements UseCase.ResponseValues {
        public int errorCode;
        /**
         * One entry per model the server returns, in response order; the entry is false for models
         * that are neither BaseUserData nor DeviceContactData.
         */
        public List<Boolean> isTop = new ArrayList<>();
    }

    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        final ResponseValues responseValues = new PutUserListToOtherContacts.ResponseValues();
        final UserAuthData user = Valvotra.get().userAuthentication().userData();
        if (user == null) {
            // Code 1 marks a missing signed-in user; isTop stays empty and no network call is
            // made.
            responseValues.errorCode = 1;
            getUseCaseCallback().onError(responseValues);
            return;
        }

        final ContactMatchData contactMatchData = new ContactMatchData();
        List<ContactMatchValues> list = new ArrayList<>();
        // Only ContactModel entries carry a valvotra ID, so other entries are logged and left out of
        // the request. They are still updated locally after success.
        for (Contact contact : requestValues.contacts) {
            if (contact instanceof ContactModel) {
                // The device contact ID is turned into a lookup key and paired with the contact's
                // valvotra ID to form the match value the server expects.
                String id = ContactQueryUtil.convertContactIdToLookUpKey(context, contact.getId());
                list.add(new ContactMatchValues(((ContactModel) contact).getValvotraId(), id));
            } else {
                Log.d(TAG, "[executeUseCase] instance error!");
            }
        }
        contactMatchData.setContactMatchValues(list);

        // A count of one lets the thread that runs executeUseCase wait below until one listener
        // callback counts down.
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        if (ConnectivityUtil.hasNetworkAccess(context)) {
            Valvotra.api().deleteUserFromAddressbook(
                    user.getUserID(), user.getAuthToken(), contactMatchData, new OnLoadListListener() {
                        @Override
                        public void onDataLoaded(List<ApiModel> apiModels, boolean isCache) {
                            // For example, suppose three models are returned, the second is a
                            // BaseUserData with isTop true, and the others are other ApiModel
                            // types; then isTop becomes [false, true, false].
                            for (ApiModel amodel: apiModels) {
                                boolean key = false;
                                if (amodel instanceof BaseUserData) {
                                    key = ((BaseUserData)amodel).isTop();
                                } else if (amodel instanceof DeviceContactData) {
                                    key = ((DeviceContactData)amodel).isTop();
                                }

                                responseValues.isTop.add(key);
                            }

                            /** update valvotra addressbook contacts */
                            for (Contact contact : requestValues.contacts) {
                                // Passing false clears the local valvotra address book flag for
                                // every requested contact, including entries that were left out of
                                // the request.
                                ContactUpdateUtil.updateValvotraAdressBookContacts(context, contact.getId(), false);
                                Log.d(TAG, "[onDataLoaded] contact id: " + contact.getId());
                            }


                            // The latch is released before onSuccess runs, so the waiting thread
                            // may return while the callback is still executing.
                            countDownLatch.countDown();

                            getUseCaseCallback().onSuccess(responseValues);
                        }

                        @Override
                        public void onDataLoadError(int errorCode, String errorMessage, Throwable t) {
                            // Only the code is kept; the message and Throwable are dropped, and
                            // isTop stays empty.
                            responseValues.errorCode = errorCode;

                            countDownLatch.countDown();
                            getUseCaseCallback().onError(responseValues);
                        }
                    });

            try {
                // If this thread is interrupted, the stack trace is printed and executeUseCase
                // returns without waiting further for the callback.
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
