/*
 * Declares the two halves of the group detail screen: Presenter actions that the screen calls with
 * a Context, and View callbacks through which the presenter shows progress, group data, dialogs
 * and results. A presenter is attached to a view with takeView and released with dropView.
 */
package me.valvotra.swyncme.fragments.groupdetail;

import android.content.Context;
import android.content.Intent;

import com.melvitra.contacts.models.Contact;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

import java.util.List;

import me.valvotra.swyncme.network.models.GroupData;

public interface GroupDetailContract {

    interface Presenter extends BasePresenter<View> {
        void getGroup(final String groupId, final Context context);

        void sendGroupMail(Context context);

        void clickedContact(Context ctx, Contact contact, boolean infoUpdated, ContactModel model);

        void addValvotraContact(Contact contact, Context ctx);

        /**
         * The presenter compares adminId with the current user's ID, so it must hold the ID of
         * the group's admin (GroupData.getAdminId()), not the group's ID.
         */
        void deleteIfAdmin(Contact contact, int adminId, Context ctx);

        /**
         * Removes the contact last stored by deleteIfAdmin, so deleteIfAdmin must run first.
         */
        void deleteUser(Context ctx, String groupId);

        /**
         * Stores the first address of each contact for a later sendGroupMail, and calls the view's
         * diableGroupMail when no address is found.
         */
        void retrieveEmailList(List<ContactModel> contacts);

        void inviteSelected(String s, ContactModel model, Context ctx);

        void performFullSync(Context ctx);

    }

    interface View extends BaseView<Presenter> {

        void showProgress(final boolean active);

        void setGroupData(GroupData groupData);

        void startMailChooser(final Intent i);

        void showContactDetail(ContactModel contact);

        void showManualContact(ContactModel contact);

        void syncaContactAdded();

        void syncaContactAddError();

        void showDeletionDialog(String firstName);

        void showDeleteProgress(boolean show);

        void deleteMemberSuccess();

        void diableGroupMail();

        void startInviteActivity(String inviteLink, ContactModel contactModel);

        void performedFullSync(GroupData groupData);
    }

}
