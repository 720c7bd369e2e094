/*
 * Turns the dialog's input into contact data and drives the two save paths, reporting each step
 * back to the attached view. prepareAddDetail builds a ContactInfoData, then hands the view either
 * a one-entry UserProfileData or, when a manual member is edited, the item id and raw text. The
 * view answers with addContactInfoToAccount or updateManualMember, which run a use case through
 * the handler. Their results come back through the view, which calls the matching finish method.
 * Each request method except finishUpdatingManualMember does nothing while no view is attached;
 * takeView attaches one and dropView clears it.
 */
package me.valvotra.swyncme.fragments.dialogs.adddetail;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.utils.ContactInsertUtil;
import com.melvitra.support.architecture.UseCase;
import com.melvitra.support.architecture.UseCaseHandler;
import com.melvitra.support.architecture.ViewReplies;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.fragments.dialogs.adddetail.usecase.AddContactInfoToAccount;
import me.valvotra.swyncme.fragments.dialogs.adddetail.usecase.UpdateManualMember;
import me.valvotra.swyncme.helpers.ContactConverter;
import me.valvotra.swyncme.network.models.AddressData;
import me.valvotra.swyncme.network.models.ContactInfoData;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.ManualMemberData;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.UserProfileData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.utils.SyncConstants;

public class AddContactDetailPresenter implements AddContactDetailContract.Presenter {

    private static final String TAG = "AddDetailPresenter";

    private final UseCaseHandler useCaseHandler;

    /**
     * Backs get; presenters built with the constructor do not share this instance.
     */
    private static AddContactDetailPresenter instance;

    /**
     * The attached view, or null after dropView until the next takeView; methods check it before
     * calling into it.
     */
    private AddContactDetailContract.View view;

    /**
     * Told of every attach and detach, and used to wrap each use-case callback through
     * whileViewTaken.
     */
    private final ViewReplies replies = new ViewReplies();

    public AddContactDetailPresenter(UseCaseHandler handler) {
        useCaseHandler = handler;
    }

    /**
     * Creates the shared presenter on the first call only, so a handler passed on later calls is
     * ignored.
     */
    public static AddContactDetailPresenter get(UseCaseHandler handler) {
        if (instance == null) {
            instance = new AddContactDetailPresenter(handler);
        }
        return instance;
    }

    @Override
    public void takeView(AddContactDetailContract.View view) {
        this.view = view;
        replies.viewTaken();
    }

    @Override
    public void dropView() {
        view = null;
        replies.viewDropped();
    }

    @Override
    public void prepareAddDetail(ManualMemberData manualMemberData, TitleData selectedTitleData, int category,
            String userTextInput, String addressStreet, String addressStreetNumber,
            String addressPostalCode, String addressCity) {
        if (view == null) {
            return;
        }
        // Progress stays shown until a finish method or an error callback hides it.
        view.showProgress(true);

        // Title type and category are set on both branches; only the address branch also attaches
        // structured AddressData and stores a formatted display string as the value.
        ContactInfoData contactInfoData = new ContactInfoData();
        // input type "4" is an address
        if (!selectedTitleData.getInputType().equalsIgnoreCase("4")) {
            contactInfoData.setValue(userTextInput);
            contactInfoData.setCategory(category);
            contactInfoData.setContactType(selectedTitleData);
        } else {
            AddressData addressData = new AddressData();
            addressData.street = addressStreet;
            addressData.streetNumber = addressStreetNumber;
            addressData.postalCode = addressPostalCode;
            addressData.city = addressCity;

            contactInfoData.setValue(getAddressDisplayString(addressStreet, addressStreetNumber, addressPostalCode, addressCity));
            contactInfoData.addressData = addressData;
            contactInfoData.setCategory(category);
            contactInfoData.setContactType(selectedTitleData);
        }
        if (manualMemberData == null) {
            // case normal add
            ArrayList<ContactInfoData> contactInfoDatas = new ArrayList<>();
            contactInfoDatas.add(contactInfoData);
            UserProfileData response = new UserProfileData();
            response.setContactList(contactInfoDatas);
            view.onContactInfoDataPrepared(response);
        } else {
            // case manual member add
            String itemId = contactInfoData.getContactType().getItemID();
            view.onManualMemberDataPrepared(itemId, userTextInput);
        }
    }

    /**
     * Joins the non-empty parts as street, space, number, comma, postal code, space, city; the
     * city follows a comma instead when no postal code was written. Example: Main, 5, 12345, Town
     * gives "Main 5, 12345 Town", without the postal code "Main 5, Town", and all parts empty give
     * an empty string.
     */
    private String getAddressDisplayString(String street, String streetNumber, String postalCode, String city) {
        String displayString = "";
        if (!TextUtils.isEmpty(street)) {
            displayString += street;
        }

        if (!TextUtils.isEmpty(streetNumber)) {
            // A separator is added only when text precedes it, so the result never starts with a
            // space or comma.
            if (displayString.length() != 0) {
                displayString = displayString + " ";
            }
            displayString = displayString + streetNumber;
        }

        // Records whether the postal code was written, which decides whether the city is joined
        // with a space or a comma.
        boolean displayedPostalCode = false;
        if (!TextUtils.isEmpty(postalCode)) {
            if (displayString.length() != 0) {
                displayString = displayString + ", ";
            }
            displayedPostalCode = true;
            displayString = displayString + postalCode;
        }
        if (!TextUtils.isEmpty(city)) {
            if (displayString.length() != 0 && displayedPostalCode) {
                displayString = displayString + " ";
            } else if (displayString.length() != 0) {
                displayString = displayString + ", ";
            }
            displayString = displayString + city;
        }
        return displayString;
    }

    @Override
    public void addContactInfoToAccount(UserProfileData response, UserAuthData userAuthData) {
        if (view == null) {
            return;
        }
        // Success is routed by the runtime type of response.data: UserAuthData goes to
        // userAuthDataLoaded, GroupData goes to onGroupDataLoaded, and any other type is ignored.
        AddContactInfoToAccount.RequestValues requestValue = new AddContactInfoToAccount.RequestValues();
        requestValue.response = response;
        requestValue.user = userAuthData;
        useCaseHandler.execute(new AddContactInfoToAccount(), requestValue, replies.whileViewTaken(new UseCase.UseCaseCallback<AddContactInfoToAccount.ResponseValues>() {
            @Override
            public void onSuccess(AddContactInfoToAccount.ResponseValues response) {
                // The view may have been dropped while the use case ran, so it is checked again
                // here.
                if (view == null) {
                    return;
                }
                if (response.data instanceof UserAuthData) {
                    UserAuthData userAuthData = (UserAuthData) response.data;
                    view.userAuthDataLoaded(userAuthData);
                } else if (response.data instanceof GroupData) {
                    GroupData group = (GroupData) response.data;
                    view.onGroupDataLoaded(group);
                }
            }

            @Override
            public void onError(AddContactInfoToAccount.ResponseValues error) {
                if (view == null) {
                    return;
                }
                // Progress is hidden before the error callback, which in the dialog shows a toast
                // and dismisses.
                view.showProgress(false);
                view.onDataLoadError();
            }
        }));
    }

    @Override
    public void updateManualMember(ManualMemberData data, String itemId, UserAuthData userAuthData, String groupId, String userTextInput) {
        if (view == null) {
            return;
        }
        // Item id "1" stores the text as telephone and "2" as mail; any other id leaves the data
        // unchanged but the update is still sent. A null itemId throws, because a switch on a
        // String dereferences it.
        switch (itemId) {
            case "1":
                data.setTelephone(userTextInput);
                break;
            case "2":
                data.setMail(userTextInput);
                break;
            default:
                Log.d(TAG, "no matches");
                break;
        }
        // The use case takes a list of ApiModel, so the single member is wrapped in a one-element
        // list and sent with the group id and user.
        ArrayList<ApiModel> members = new ArrayList<>();
        UpdateManualMember.RequestValues requestValue = new UpdateManualMember.RequestValues();
        members.add(data);
        requestValue.members = members;
        requestValue.user = userAuthData;
        requestValue.groupId = groupId;
        useCaseHandler.execute(new UpdateManualMember(), requestValue, replies.whileViewTaken(new UseCase.UseCaseCallback<UpdateManualMember.ResponseValues>() {
            @Override
            public void onSuccess(UpdateManualMember.ResponseValues response) {
                if (view == null) {
                    return;
                }
                // Same routing by result type as in addContactInfoToAccount.
                if (response.data instanceof UserAuthData) {
                    UserAuthData userAuthData = (UserAuthData) response.data;
                    view.userAuthDataLoaded(userAuthData);
                } else if (response.data instanceof GroupData) {
                    GroupData group = (GroupData) response.data;
                    view.onGroupDataLoaded(group);
                }
            }

            @Override
            public void onError(UpdateManualMember.ResponseValues error) {
                if (view == null) {
                    return;
                }
                view.showProgress(false);
                view.onDataLoadError();
            }
        }));
    }

    @Override
    public void finishAddingContactInfoToAccount(UserAuthData userAuthData, Context context) {
        if (view == null) {
            return;
        }
        // Progress is hidden before the user's returned data is converted into a local raw contact
        // and written into the device profile under the app's account name, account type and MIME
        // type.
        view.showProgress(false);
        // adding the personal contact information to the raw contact of the user profile
        ContactInsertUtil.insertOrUpdateRawContactIntoUserProfile(
                context,
                ContactConverter.convertBaseUser2LocalRawContact(userAuthData.getUserData(), context),
                "Valvotra",
                "valvotra.us",
                SyncConstants.MIMETYPE);
        // Completion is reported only after the profile contact has been written.
        view.onAddContactInfoFinished();
    }

    @Override
    public void finishUpdatingManualMember(Context context, ManualMemberData data, GroupData group) {
        // Converts the group's members into ContactModels and takes the one whose id equals the
        // edited member's item id, so the view receives the server's version. If no id matches,
        // the locally edited data is kept.
        for (ContactModel model : ContactConverter.ConvertApiModelListToContactModelList(group.getMemberDataList(), context)) {
            if (model.getId().equals(data.getItemID())) {
                // The cast throws ClassCastException unless the matched model wraps a
                // ManualMemberData.
                data = (ManualMemberData) model.data();
                break;
            }
        }
        // The refreshed data is stored on the view before onAdditionComplete, which hands
        // manualMemberData to the listener.
        view.showProgress(false);
        view.setManualMemberData(data);
        view.onAdditionComplete();
    }
}
