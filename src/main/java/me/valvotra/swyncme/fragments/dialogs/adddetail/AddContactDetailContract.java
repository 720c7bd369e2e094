/*
 * Defines the two-way contract between the add-detail dialog and its presenter. The view asks the
 * presenter to prepare a detail, and the presenter answers through one of the two prepared
 * callbacks. The view then asks for the matching account or manual-member update. The loaded
 * callback leads back into the matching finish method, which ends by reporting completion to the
 * view.
 */
package me.valvotra.swyncme.fragments.dialogs.adddetail;

import android.content.Context;

import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.ManualMemberData;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.UserProfileData;

public interface AddContactDetailContract {

    interface View extends BaseView<Presenter> {

        void onManualMemberDataPrepared(String itemId, String newValue);

        void userAuthDataLoaded(UserAuthData userAuthData);

        void onDataLoadError();

        void onContactInfoDataPrepared(UserProfileData response);

        void showProgress(boolean active);

        void onAddContactInfoFinished();

        void onGroupDataLoaded(GroupData group);

        void onAdditionComplete();

        void setManualMemberData(ManualMemberData manualMemberData);
    }

    interface Presenter extends BasePresenter<View> {

        /**
         * The four address fields are used only when the selected title is an address; otherwise
         * userTextInput becomes the value.
         */
        void prepareAddDetail(ManualMemberData manualMemberData, TitleData selectedTitleData, int category, String userTextInput, String addressStreet, String addressStreetNumber, String addressPostalCode, String addressCity);

        void addContactInfoToAccount(UserProfileData response, UserAuthData valvotraUserData);

        void updateManualMember(ManualMemberData manualMemberData, String itemId, UserAuthData valvotraUserData, String groupId, String userTextInput);

        void finishAddingContactInfoToAccount(UserAuthData userAuthData, Context context);

        void finishUpdatingManualMember(Context context, ManualMemberData manualMemberData, GroupData group);
    }

}
