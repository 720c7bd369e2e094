/*
 * Defines the contract between the group edit screen and its presenter. The presenter loads a
 * group by id and pushes its name, admin picture, admin flag and details into the view. It then
 * saves edits with an optional image upload, requests camera and storage permissions for choosing
 * a picture, and leaves or deletes the group. Each write operation is framed by showUpdateProgress
 * calls on the view.
 */
package me.valvotra.swyncme.fragments.groupedit;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

import java.util.ArrayList;

import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.UploadData;

public interface EditGroupContract {

    interface View extends BaseView<Presenter> {

        //region onCreateView functions
        void showProgress(boolean show);
        /**
         * Receives true only when the group's admin id equals the signed-in user's id.
         */
        void setAdminView(boolean isAdmin);
        void setAdminPicture(ContactModel model, boolean sortedbyLastName);
        //endregion

        //region updategroup functions
        void showUpdateProgress(boolean show, String type);
        /**
         * uploadData is null when the save carried no new image.
         */
        void onGroupUpdated(UploadData uploadData);

        void startImageChooser();
        void onImageUploaded();

        void onLeftGroup();


        void onGroupDeleted();
        //endregion

        void setGroupName(String name, int participants);

        /**
         * employees, assemblyMessage, prettyAdminName and isAdminOnly may each be null when the
         * group has no companies, has an empty description, or has no admin among its members.
         */
        void setGroupData(GroupData data, ArrayList<CompanyUserData> employees, String iconUrl, String assemblyMessage, String prettyAdminName, Boolean isAdminOnly);

    }

    interface Presenter extends BasePresenter<EditGroupContract.View> {

        //region onCreateView functions
        void getGroupById(Context context, String groupId);
        //endregion

        //region updategroup functions
        void saveGroupChanges(GroupData updatedData, Uri imageUri, Context context);

        void changeGroupPicture(MultiplePermissionsListener listener, Activity activity);

        void uploadImage(String groupId, Context context);

        void leaveGroup(String groupId, String userId, Context context);

        void deleteGroup(String groupId, Context context);
        //endregion

    }
}
