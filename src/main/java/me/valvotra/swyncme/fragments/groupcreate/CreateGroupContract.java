/*
 * Defines the two halves of the group-creation screen. View holds the UI actions that a presenter
 * drives: input-error toasts, progress, the confirm or discard dialogs, the picked picture, the
 * member list and the activity result. Presenter takes the user's clicks and activity results.
 * Presenter attaches to a View through BasePresenter. In the fragment, createGroup runs after the
 * confirm dialog, and onCreatedNowUploadImage then calls uploadImage.
 */
package me.valvotra.swyncme.fragments.groupcreate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.melvitra.contacts.models.Contact;
import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.network.models.GroupData;

public interface CreateGroupContract {
    interface View extends BaseView<Presenter>{

    void selectMembers();

    void contactInputInvalid();

    void startImageChooser(Uri uri);

    void showProgress(boolean show);

    /**
     * The fragment shows the create dialog for a non-null name and the discard dialog for null.
     */
    void createGroupDialog(String name);

    void onCreatedNowUploadImage(GroupData group);

    void onGroupImageUploaded();

    /**
     * Creating the group (groupCreated false) or uploading its picture (true) failed.
     */
    void onCreateGroupFailed(boolean groupCreated);

    void setGroupPicWithPicasso(Uri uri);

    void uriInputInvalid();

    void setGroupPicWithCropperActivity(Uri uri);

    void groupNameInputInvalid();

    void setSelectedMembers(List<Contact> members);
    /**
     * The fragment sets RESULT_OK either way and puts this flag under the "group" extra.
     */
    void createReturnIntent(boolean group);

}

public interface Presenter extends BasePresenter<View> {

    void loadSelectedContacts(Bundle bundle);

    void createGroup(ArrayList<Contact> selectedContacts, String groupName, String groupDesc, Context context);

    /**
     * uri is null when no picture has been chosen, and selectedContacts is null until a member
     * list has arrived.
     */
    void clickedCreateGroup(boolean membersSelected, String groupName, ArrayList<Contact> selectedContacts, Uri uri);

    void uploadImage(GroupData group, Context context);

    /**
     * The fragment forwards every activity result whose request code is not 10, including the
     * chooser's and the cropper's.
     */
    void cropImage(int requestCode, int resultCode, Intent data, Context context);

    void chooseImage(MultiplePermissionsListener listener, FragmentActivity activity);
}

}
