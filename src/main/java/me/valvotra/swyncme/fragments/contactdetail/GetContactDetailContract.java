/*
 * Defines both sides of the contact detail screen: the View callbacks the fragment implements and
 * the Presenter requests it makes. The fragment attaches and detaches itself around its resumed
 * state. In between it calls loadBirthday, setAvatarImage and setContactData, and the View methods
 * carry the matching header, avatar, progress and contact-data results, plus the pending page and
 * the reminder flow.
 */
package me.valvotra.swyncme.fragments.contactdetail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.models.EmailModel;
import com.melvitra.contacts.models.PhoneModel;
import com.melvitra.contacts.models.ValvotraDataModel;
import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

import java.util.List;

import me.valvotra.swyncme.network.models.TitleData;

/**
 * This specifies the contract between the view and the presenter. Its used for loading contact
 * detail data.
 */
public interface GetContactDetailContract {

    // Contains only methods related to UI
    interface View extends BaseView<Presenter> {

        /**
         * In the fragment, onBirthdayInfoGetsSet and onCompanyInfoGetsSet switch the header mode,
         * and onBirthdaySet and onCompanySet fill its text.
         */
        void onBirthdayInfoGetsSet();

        void onBirthdaySet(String birthdayInUserReadableFormat);

        void onCompanyInfoGetsSet();

        void onCompanySet(String companyName, String position);

        void setAvatarImage(String avatarUrl);

        void setAvatarPlaceholder();

        void showProgress(boolean show);

        /**
         * contactPermission uses 1 for private, 2 for business and 3 for both, as the fragment's
         * pager reads it.
         */
        void onContactDataSet(ValvotraDataModel valvotraData, boolean businessRequestDone, boolean privateRequestDone, int contactPermission,
                              List<TitleData> privateTitles, List<TitleData> businessTitles);

        void showContactPending(ContactModel model);

        void startSendingReminderIntent(Intent intent);

        void cannotSendReminder(boolean allreadySendToday);

        /**
         * The fragment forwards the boolean to the reminder choice dialog; the single-kind
         * variants below are shown with null for the list not offered.
         */
        void displayChoicesFragment(List<PhoneModel> phones, List<EmailModel> emails, boolean fromGroup);

        void displayEmailChoices(List<EmailModel> emails, boolean fromGroup);

        void displayNumberChoices(List<PhoneModel> phones, boolean fromGroup);
    }

    // Presenter side of the contract
    interface Presenter extends BasePresenter<View> {

        /**
         * position is the pager tab, 0 for private and 1 for business, as the fragment passes it.
         */
        void loadBirthday(ContactModel model, int position, Resources resources);

        void setAvatarImage(ContactModel model, int position);

        /**
         * The fragment passes its fromGroup flag as isConnected.
         */
        void setContactData(ValvotraDataModel valvotraDataModel, boolean isConnected, ContactModel model, Context context);

        /**
         * The fragment calls this from the invite action for unconnected non-Valvotra contacts,
         * always with isConnected true.
         */
        void prepareSendingValvotraReminder(Context context, ContactModel model, boolean isConnected);

        void sendReminder(String to, boolean isPhone, boolean isConnected);

        void emailIntentChosen(List<EmailModel> emails, boolean isConnected);

        void phoneIntentChosen(Context context, List<PhoneModel> phones, boolean isConnected);
    }
}
