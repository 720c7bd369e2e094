/*
 * Declares the view/presenter pair for the modify-detail dialog. The Presenter receives save,
 * delete and user-data insert requests. It reports back to the View by toggling progress, by
 * signalling success or error, by passing an updated group, or by signalling that a profile change
 * finished.
 */
package me.valvotra.swyncme.fragments.dialogs.modifydetail;

import android.content.Context;

import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

import me.valvotra.swyncme.network.models.ContactInfoData;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.ManualMemberData;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.network.models.UserAuthData;

public interface ModifyDetailContract {
    interface View extends BaseView<Presenter> {
        void showProgress(boolean show);

        void modifySuccess(UserAuthData data);

        void modifyError();

        void groupMemberUpdated(GroupData groupData);

        void profileModificationFinished();
    }

    interface Presenter extends BasePresenter<View> {
        void insertUserData(UserAuthData userData, Context context);

        void delete(ContactInfoData contactInfo, Context context);

        /**
         * Takes the free-text value and all four address parts in one call; the dialog fragment
         * fills every argument from its inputs when save is pressed.
         */
        void saveChanges(String inputData, String street, String number, String postalCode, String city, TitleData selectedTitleData, ContactInfoData contactInfo, ManualMemberData existingManualMember, String groupId, Context context);
    }
}
