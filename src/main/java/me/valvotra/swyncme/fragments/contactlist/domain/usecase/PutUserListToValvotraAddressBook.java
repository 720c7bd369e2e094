/*
 * executeUseCase builds match values from the ContactModel entries and checks network access. It
 * then calls the add API and blocks its own thread on a single-count latch until a listener
 * callback runs. On success, every requested contact is flagged locally and listed as added. On
 * API failure, every requested contact is listed as failed under the single error code. Without
 * network access, the response goes to onError with networkBailOut set. A missing signed-in user
 * gives an error response with all lists empty.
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
import me.valvotra.swyncme.network.models.ContactMatchData;
import me.valvotra.swyncme.network.models.ContactMatchValues;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.utils.ConnectivityUtil;

/**
 * Adds the given contacts to the user's address book on the server, marks them locally as valvotra
 * address book contacts, and reports which were added or failed.
 */
public class PutUserListToValvotraAddressBook extends UseCase<PutUserListToValvotraAddressBook.RequestValues, PutUserListToValvotraAddressBook.ResponseValues>{
    private static final String TAG = "PutUserListToValvotraAddressBook";
    /**
     * Used for the lookup-key conversion, the network check and the local address book update.
     */
    private Context context;

    public PutUserListToValvotraAddressBook(Context context) {
        this.context = context;
    }

    public static class RequestValues implements UseCase.RequestValues {
        /**
         * Filled by copying the constructor argument, so later edits to the caller's list do not
         * reach the request.
         */
        public List<Contact> contacts = new ArrayList<>();

        public RequestValues(List<Contact> contacts) {
            this.contacts.addAll(contacts);
        }
    }

    public static class ResponseValues implements UseCase.ResponseValues {

        // list management
        public List<Contact> addedContacts = new ArrayList<>();
        public List<Contact> failedContacts = new ArrayList<>();

        /**
         * Holds at most one code, the one given by an API failure; it is empty after a success or
         * a network bail-out.
         */
        public List<Integer> errorCodes = new ArrayList<>();
        /**
         * True only when the network check fails; every other outcome leaves it false.
         */
        public boolean networkBailOut;
    }


    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        final ResponseValues responseValues = new ResponseValues();
        final UserAuthData user = Valvotra.get().userAuthentication().userData();
        if (user == null) {
            // No network call is made; networkBailOut is false and every list is empty, which is
            // how a missing user appears to the caller.
            getUseCaseCallback().onError(responseValues);
            return;
        }

        // Filled inside the callbacks and copied into the response before either outcome is
        // reported.
        final List<Contact> addedContacts = new ArrayList<>();
        final List<Contact> failedContacts = new ArrayList<>();
        final List<Integer> errorCodes = new ArrayList<>();



        ContactMatchData contactMatchData = new ContactMatchData();
        List<ContactMatchValues> list = new ArrayList<>();
        for (Contact contact : requestValues.contacts) {
            if (contact instanceof ContactModel) {
                // The device contact ID becomes a lookup key, which is paired with the contact's
                // valvotra ID as the match value sent to the server.
                String id = ContactQueryUtil.convertContactIdToLookUpKey(context, contact.getId());
                list.add(new ContactMatchValues(((ContactModel) contact).getValvotraId(), id));
            } else {
                Log.d(TAG, "[executeUseCase] instance error!");
            }
        }
        contactMatchData.setContactMatchValues(list);

        // A count of one lets this thread wait below until either listener callback counts down.
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        if (ConnectivityUtil.hasNetworkAccess(context)) {
            Valvotra.api().addUserToAddressbook(user.getUserID(), user.getAuthToken(), contactMatchData, new OnLoadListListener() {
                @Override
                public void onDataLoaded(List<ApiModel> apiModels, boolean isCache) {
                    for (ApiModel all: apiModels) {
                    }

                    /** update valvotra addressbook contacts */
                    for (Contact contact : requestValues.contacts) {
                        Log.d(TAG, "[onDataLoaded] contact id: " + contact.getId());
                        // true flags the contact as being in the valvotra address book; the removal
                        // use case passes false.
                        ContactUpdateUtil.updateValvotraAdressBookContacts(context, contact.getId(), true);

                        /** adding contacts that were successfully added to the response values */
                        addedContacts.add(contact);
                    }

                    // addedContacts is empty here only when the request held no contacts, because
                    // the loop above adds every requested contact.
                    if (! addedContacts.isEmpty()) {
                        responseValues.addedContacts.addAll(addedContacts);
                        responseValues.failedContacts.addAll(failedContacts);
                        responseValues.errorCodes.addAll(errorCodes);
                    } else {
                        responseValues.networkBailOut = false;
                        responseValues.errorCodes.addAll(errorCodes);
                        responseValues.failedContacts.addAll(failedContacts);
                    }


                    // The latch is released before onSuccess runs, so the waiting thread may
                    // return while the callback is still executing.
                    countDownLatch.countDown();

                    getUseCaseCallback().onSuccess(responseValues);
                }

                @Override
                public void onDataLoadError(int errorCode, String errorMessage, Throwable t) {
                    /** adding contacts that failed to be added */
                    for (Contact contact : requestValues.contacts) {
                        // Every requested contact is marked failed. For example, three contacts
                        // and error code 7 give failedContacts with all three and errorCodes equal
                        // to [7].
                        failedContacts.add(contact);
                    }
                    errorCodes.add(errorCode);
                    responseValues.failedContacts.addAll(failedContacts);
                    responseValues.errorCodes.addAll(errorCodes);

                    countDownLatch.countDown();
                    getUseCaseCallback().onError(responseValues);
                }
            });

            try {
                // If interrupted, the stack trace is printed and executeUseCase returns without
                // waiting further for the callback.
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // No API call is made, and addedContacts, failedContacts and errorCodes all stay
            // empty.
            responseValues.networkBailOut = true;
            getUseCaseCallback().onError(responseValues);
        }
    }
}
