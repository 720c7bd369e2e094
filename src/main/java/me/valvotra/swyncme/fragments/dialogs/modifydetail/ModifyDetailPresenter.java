/*
 * Edits or deletes one contact detail on behalf of a dialog. It turns the dialog's inputs into
 * request values, runs the matching use case through the shared UseCaseHandler, and reports each
 * result back to whichever view is attached. takeView and dropView mark the period in which
 * results may reach a view. Each action returns at once while no view is attached, and each
 * callback checks the view again because it may be dropped while a request is still running. After
 * a successful change, insertUserData writes the returned user data into the local profile
 * contact.
 */
package me.valvotra.swyncme.fragments.dialogs.modifydetail;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melvitra.support.architecture.UseCase;
import com.melvitra.support.architecture.UseCaseHandler;
import com.melvitra.support.architecture.ViewReplies;

import java.util.ArrayList;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.fragments.dialogs.adddetail.usecase.UpdateManualMember;
import me.valvotra.swyncme.fragments.dialogs.modifydetail.usecase.DeleteAccountContacts;
import me.valvotra.swyncme.fragments.dialogs.modifydetail.usecase.EditContactInfoInAccount;
import me.valvotra.swyncme.fragments.dialogs.modifydetail.usecase.InsertUserData;
import me.valvotra.swyncme.network.models.AddressData;
import me.valvotra.swyncme.network.models.ContactInfoData;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.ManualMemberData;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.UserProfileData;
import me.valvotra.swyncme.network.models.api.ApiModel;

public class ModifyDetailPresenter implements ModifyDetailContract.Presenter {

    private static final String TAG = "ModifyDetailPresenter";
    /**
     * One presenter for the whole process, created lazily by get. It outlives any single view, so
     * the view is swapped in and out by takeView and dropView rather than fixed at construction.
     */
    private static ModifyDetailPresenter instance;
    private final UseCaseHandler useCaseHandler;
    /**
     * Null whenever no view is attached. Every action and callback tests it before using the view.
     */
    private ModifyDetailContract.View view;

    /**
     * Told of every attach and detach, and wraps each callback passed to the handler through
     * whileViewTaken.
     */
    private final ViewReplies replies = new ViewReplies();

    /**
     * Package-private, so code outside this package reaches the shared instance through get.
     */
    ModifyDetailPresenter(UseCaseHandler useCaseHandler) {
        this.useCaseHandler = useCaseHandler;
    }

    /**
     * Creates the instance without locking. After the first call the handler argument has no
     * effect, because the existing instance keeps the handler it was built with.
     */
    public static ModifyDetailPresenter get(UseCaseHandler useCaseHandler) {
        if (instance == null) {
            instance = new ModifyDetailPresenter(useCaseHandler);
        }
        return instance;
    }

    @Override
    public void takeView(ModifyDetailContract.View view) {
        this.view = view;
        replies.viewTaken();
    }

    @Override
    public void dropView() {
        view = null;
        replies.viewDropped();
    }

    @Override
    public void delete(ContactInfoData contactInfoData, Context context) {
        if (view == null) return;
        // Progress is turned off only in the error path. On success the view receives the updated
        // user through modifySuccess instead.
        view.showProgress(true);
        DeleteAccountContacts.RequestValues requestValues = new DeleteAccountContacts.RequestValues();
        requestValues.itemToDelete = contactInfoData.getItemID();
        UserAuthData userData = Valvotra.get().userAuthentication().userData();
        requestValues.userId = userData.getUserID();
        requestValues.authToken = userData.getAuthToken();
        useCaseHandler.execute(new DeleteAccountContacts(), requestValues,
                replies.whileViewTaken(new UseCase.UseCaseCallback<DeleteAccountContacts.ResponseValues>() {
                    @Override
                    public void onSuccess(DeleteAccountContacts.ResponseValues response) {
                        if (view == null) return;
                        Log.i(TAG, "{delete.onSuccess] this is the response data: " + response.data);
                        // Only a UserAuthData reply is passed on. Any other ApiModel is logged
                        // above and not shown to the view.
                        if (response.data instanceof UserAuthData) {
                            UserAuthData userAuthData = (UserAuthData) response.data;
                            view.modifySuccess(userAuthData);
                        }
                    }

                    @Override
                    public void onError(DeleteAccountContacts.ResponseValues response) {
                        if (view == null) return;
                        view.showProgress(false);
                        view.modifyError();
                    }
                }));
    }

    /**
     * Writes the edited value into the caller's contactInfoData object and wraps it as the only
     * entry of a new UserProfileData. It then sends it as an account contact edit, or, when
     * manualMemberData is non-null, as an update of that manual member in defaultGroupId.
     */
    @Override
    public void saveChanges(String mailContent, String street, String streetNumber, String postalCode,
                            String city, TitleData titleData, ContactInfoData contactInfoData,
                            ManualMemberData manualMemberData, String defaultGroupId, Context context) {
        if (view == null) return;
        view.showProgress(true);
        // input type "4" is an address, everything else is a plain value
        if (!titleData.getInputType().equalsIgnoreCase("4")) {
            contactInfoData.setValue(mailContent);
        } else {
            // Keeps the separate address parts in addressData and also stores a one-line display
            // form as the value, so both are sent together.
            AddressData addressData = new AddressData();
            addressData.street = street;
            addressData.streetNumber = streetNumber;
            addressData.postalCode = postalCode;
            addressData.city = city;
            contactInfoData.setValue(getAddressDisplayString(city, street, streetNumber, postalCode));
            contactInfoData.addressData = addressData;
        }
        ArrayList<ContactInfoData> contactInfoList = new ArrayList<>();
        contactInfoList.add(contactInfoData);
        UserProfileData userProfileData = new UserProfileData();
        userProfileData.setContactList(contactInfoList);
        // The edited detail's own item ID names the entry the server should replace.
        String itemToUpdate = contactInfoData.getItemID();
        UserAuthData userData = Valvotra.get().userAuthentication().userData();
        long userID = userData.getUserID();
        String authToken = userData.getAuthToken();
        if (manualMemberData == null) {
            EditContactInfoInAccount.RequestValues requestValues = new EditContactInfoInAccount.RequestValues();
            requestValues.userId = userID;
            requestValues.user = userProfileData;
            requestValues.authToken = authToken;
            requestValues.itemToUpdate = itemToUpdate;
            useCaseHandler.execute(new EditContactInfoInAccount(), requestValues,
                    replies.whileViewTaken(new UseCase.UseCaseCallback<EditContactInfoInAccount.ResponseValues>() {
                        @Override
                        public void onSuccess(EditContactInfoInAccount.ResponseValues response) {
                            if (view == null) return;
                            // The reply may be the whole updated user or a group. A user goes to
                            // modifySuccess with progress left on; a group turns progress off and
                            // goes to groupMemberUpdated.
                            if (response.data instanceof UserAuthData) {
                                UserAuthData userAuthData = (UserAuthData) response.data;
                                view.modifySuccess(userAuthData);
                            } else if (response.data instanceof GroupData) {
                                view.showProgress(false);
                                GroupData groupData = (GroupData) response.data;
                                view.groupMemberUpdated(groupData);
                            }
                        }

                        @Override
                        public void onError(EditContactInfoInAccount.ResponseValues response) {
                            if (view == null) return;
                            view.showProgress(false);
                            view.modifyError();
                        }
                    }));
        } else {
            // The contact type's item ID decides which member field gets the new value: "1" sets
            // the telephone and "2" the mail. Any other type leaves the member's fields as they
            // were, but the update is still sent.
            String contactTypeName = contactInfoData.getContactType().getItemID();
            if (contactTypeName.equals("1")) {
                manualMemberData.setTelephone(contactInfoData.getValue());
            } else if (contactTypeName.equals("2")) {
                manualMemberData.setMail(contactInfoData.getValue());
            }
            // The use case takes a list of ApiModel, so the single member is wrapped. The whole
            // UserAuthData is passed instead of a separate ID and token.
            ArrayList<ApiModel> members = new ArrayList<>();
            members.add(manualMemberData);
            UpdateManualMember.RequestValues requestValues = new UpdateManualMember.RequestValues();
            requestValues.groupId = defaultGroupId;
            requestValues.members = members;
            requestValues.user = userData;
            useCaseHandler.execute(new UpdateManualMember(), requestValues,
                    replies.whileViewTaken(new UseCase.UseCaseCallback<UpdateManualMember.ResponseValues>() {
                        @Override
                        public void onSuccess(UpdateManualMember.ResponseValues response) {
                            if (view == null) return;
                            // Same split as the account edit: a user reply goes to modifySuccess,
                            // a group reply hides progress and goes to groupMemberUpdated.
                            if (response.data instanceof UserAuthData) {
                                UserAuthData userAuthData = (UserAuthData) response.data;
                                view.modifySuccess(userAuthData);
                            } else if (response.data instanceof GroupData) {
                                view.showProgress(false);
                                GroupData groupData = (GroupData) response.data;
                                view.groupMemberUpdated(groupData);
                            }
                        }

                        @Override
                        public void onError(UpdateManualMember.ResponseValues response) {
                            if (view == null) return;
                            view.showProgress(false);
                            view.modifyError();
                        }
                    }));
        }
    }

    /**
     * Joins the non-empty parts in the form "street number, postal city". With street "Main",
     * number "5", postal "12345" and city "Town" the result is "Main 5, 12345 Town". Without the
     * postal code it is "Main 5, Town", with only postal code and city it is "12345 Town", and
     * with every part empty it is "".
     */
    private String getAddressDisplayString(String city, String street, String streetNumber, String postalCode) {
        String addressString = "";
        if (!TextUtils.isEmpty(street)) {
            addressString += street;
        }
        if (!TextUtils.isEmpty(streetNumber)) {
            // A separator is added only when something was written before, so the string never
            // starts with a space or comma.
            if (addressString.length() != 0) {
                addressString += " ";
            }
            addressString += streetNumber;
        }
        // Records whether a postal code was written, because the city then follows it after a
        // space instead of a comma.
        boolean isPostalCodeNotEmpty = false;
        if (!TextUtils.isEmpty(postalCode)) {
            if (addressString.length() != 0) {
                addressString += ", ";
            }
            addressString += postalCode;
            isPostalCodeNotEmpty = true;
        }
        if (!TextUtils.isEmpty(city)) {
            if (addressString.length() != 0 && isPostalCodeNotEmpty) {
                addressString += " ";
            } else if (addressString.length() != 0) {
                addressString += ", ";
            }
            addressString += city;
        }
        return addressString;
    }

    @Override
    public void insertUserData(UserAuthData userData, Context context) {
        if (view == null) return;
        if (userData != null) {
            InsertUserData.RequestValues requestValues = new InsertUserData.RequestValues();
            requestValues.userData = userData;
            // A new InsertUserData is built on each call with the caller's context, which it needs
            // for the conversion and the contact write.
            useCaseHandler.execute(new InsertUserData(context), requestValues,
                    replies.whileViewTaken(new UseCase.UseCaseCallback<InsertUserData.ResponseValues>() {
                        @Override
                        public void onSuccess(InsertUserData.ResponseValues response) {
                            if (view == null) return;
                            view.showProgress(false);
                            view.profileModificationFinished();
                        }

                        @Override
                        public void onError(InsertUserData.ResponseValues response) {
                            // On failure only the progress is hidden. profileModificationFinished
                            // is sent only on success.
                            if (view == null) return;
                            view.showProgress(false);
                        }
                    }));
        }
    }
}
