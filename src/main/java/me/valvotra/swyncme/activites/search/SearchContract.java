package me.valvotra.swyncme.activites.search;

import android.content.Context;

import com.melvitra.contacts.models.Contact;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

import java.util.List;

import me.valvotra.swyncme.network.models.GroupData;

/**
 * Pairs the contact picker with the presenter that adds the picked contacts to a group.
 */
public interface SearchContract {

    interface View extends BaseView<Presenter> {

        void showProgress(boolean show);

        /**
         * Names of picked contacts that are already members, joined with " & ".
         */
        void alreadyInGroupInfo(String names);

        void addGroupMemberSuccess(List<ContactModel> added);
    }

    interface Presenter extends BasePresenter<View> {

        void addContactsToGroupClicked(List<Contact> list, boolean addAll, GroupData groupData, Context context);
    }
}
