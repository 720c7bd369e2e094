/*
 * Backs a contact's detail screen and sends invites or reminders to contacts that are still
 * pending. Results go to the view attached through takeView. The contract methods other than
 * takeView and dropView return early when no view is attached, and dropView detaches it so late
 * callbacks are ignored. setContactData builds the shown data on a worker thread from one of three
 * sources: the contact's first raw contact model, the device raw contact, or its Valvotra data
 * rows. It reads category titles from files, falls back to a use case when those reads fail, and
 * posts results to the UI thread. The reminder methods build SMS or mail intents, and
 * prepareSendingValvotraReminder stores the first name that the later reminder callbacks put into
 * the message.
 */
package me.valvotra.swyncme.fragments.contactdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.models.EmailModel;
import com.melvitra.contacts.models.PhoneModel;
import com.melvitra.contacts.models.RawContactModel;
import com.melvitra.contacts.models.StructuredPostalModel;
import com.melvitra.contacts.models.ValvotraDataModel;
import com.melvitra.contacts.utils.ContactQueryUtil;
import com.melvitra.support.architecture.UseCase;
import com.melvitra.support.architecture.UseCaseHandler;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.fragments.contactdetail.domain.usecase.GetAllContactTypes;
import me.valvotra.swyncme.network.models.Category;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.utils.AvatarSplitUtil;
import me.valvotra.swyncme.utils.ContactTypesUtil;

/**
 * One shared instance is handed out by get, so fields such as view and contactFirstName carry over
 * between uses of the presenter.
 */
public class GetContactDetailPresenter implements GetContactDetailContract.Presenter {


    /**
     * Runs GetAllContactTypes when the title files cannot be read; it is fixed by the first call
     * to get.
     */
    private final UseCaseHandler useCaseHandler;

    /**
     * Null when no view is attached. Worker threads and use-case callbacks can finish after
     * dropView, so every delivery checks it before use.
     */
    private GetContactDetailContract.View view;
    /**
     * Created lazily by get; no method here resets it.
     */
    private static GetContactDetailPresenter instance;
    /**
     * Set by prepareSendingValvotraReminder and read by the three reminder callbacks that follow it,
     * so that method must run first for the same contact.
     */
    private String contactFirstName;

    /**
     * The mail URI is joined as MAIL_TO, address, MAIL_SUBJECT, subject, MAIL_BODY, body. The
     * question mark opens the query and the ampersand separates body from subject, so this order
     * has to stay.
     */
    private static final String MAIL_SUBJECT = "?subject=";
    private static final String MAIL_BODY = "&body=";
    private static final String MAIL_TO = "mailto:";
    /**
     * Scheme for SMS send-to URIs; the number is appended without encoding.
     */
    private static final String SMS_TO = "smsto:";
    /**
     * Extra key that carries the SMS text alongside EXTRA_TEXT.
     */
    private static final String SMS_BODY = "sms_body";
    private static final String MAIL_TYPE = "text/plain";


    /**
     * Outside this package, instances come only from get.
     */
    GetContactDetailPresenter(UseCaseHandler useCaseHandler) {
        this.useCaseHandler = useCaseHandler;
    }

    /**
     * Creates the presenter on the first call and returns the same one afterwards. Later calls
     * ignore their useCaseHandler argument, so the handler from the first call stays in use.
     */
    public static GetContactDetailPresenter get(UseCaseHandler useCaseHandler) {
        if (instance == null) {
            instance = new GetContactDetailPresenter(useCaseHandler);
        }

        return instance;
    }

    @Override
    public void takeView(GetContactDetailContract.View view) {
        // Replaces any earlier view; from now on all results go to this one.
        this.view = view;
    }

    @Override
    public void dropView() {
        // Pending worker and use-case deliveries see the null and skip their view calls.
        this.view = null;
    }

    @Override
    public void loadBirthday(ContactModel contactModel, int infoType, Resources resources) {
        // Without a view or a contact, nothing is set and no view callback fires.
        if (view == null) return;
        if (contactModel == null) return;

        // infoType 0 selects the birthday; any other value selects company and position.
        if (infoType == 0) {

            // Called before onBirthdaySet, so the view learns which kind of info is shown before
            // it gets the value.
            view.onBirthdayInfoGetsSet();

            String birthdayDateString;

            if (contactModel.getBirthdayModel() != null && contactModel.getBirthdayModel().getBirthdayDate() != null) {

                try {
                    // Stored dates are expected as day.month.year, such as "24.12.1990", and are
                    // reformatted as a medium-length date in the default locale. Text in another
                    // shape, such as "1990-12-24", throws ParseException at the dash.
                    Date birthDate = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).parse(contactModel.getBirthdayModel().getBirthdayDate());
                    birthdayDateString = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(birthDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // On a parse failure the stored text is shown unchanged.
                    birthdayDateString = contactModel.getBirthdayModel().getBirthdayDate();
                }

            } else {
                // A missing birthday model or a null date gives the localized missing-birthday
                // text.
                birthdayDateString = resources.getString(R.string.contact_birthday_missing);
            }

            view.onBirthdaySet(birthdayDateString);

        } else {
            view.onCompanyInfoGetsSet();

            String company, position;
            if (contactModel.getOrganizationModel() != null) {
                // Company and position each fall back to their own missing text. A model with only
                // a company still shows that company next to the missing-position text.
                company = contactModel.getOrganizationModel().getCompany() != null ? contactModel.getOrganizationModel().getCompany() : resources.getString(R.string.profile_company_missing);
                position = contactModel.getOrganizationModel().getPosition() != null ? contactModel.getOrganizationModel().getPosition() : resources.getString(R.string.profile_position_missing);
            } else {
                company = resources.getString(R.string.profile_company_missing);
                position = resources.getString(R.string.profile_position_missing);
            }

            view.onCompanySet(company, position);
        }

    }

    @Override
    public void setAvatarImage(ContactModel contactModel, int infoType) {
        if (view == null) return;
        if (contactModel == null) return;

        String avatarUrl;

        // Both sides come from the same avatar URI: infoType 0 uses AvatarSplitUtil.getPrivate and
        // any other value uses getBusiness.
        if (infoType == 0) {
            avatarUrl = AvatarSplitUtil.getPrivate(contactModel.getAvatarUri());
        } else {
            avatarUrl = AvatarSplitUtil.getBusiness(contactModel.getAvatarUri());
        }

        // A null URL on either side shows the placeholder instead.
        if (avatarUrl != null) {
            view.setAvatarImage(avatarUrl);
        } else {
            view.setAvatarPlaceholder();
        }
    }

    /**
     * Builds the data shown for a contact on a background thread and delivers it to the view on
     * the UI thread. A null valvotraData turns the progress indicator on, and each delivery path
     * turns it off.
     */
    @Override
    public void setContactData(ValvotraDataModel valvotraData, boolean fromGroup, ContactModel contactModel, Context context) {
        if (view == null) return;

        if (valvotraData == null) {
            view.showProgress(true);
        }

        // The context must be an Activity, or the cast throws ClassCastException. The Activity
        // posts the results to the UI thread.
        Activity activity = ((Activity) context);
        // Preference reads, file reads and ContactQueryUtil queries run on this worker thread, off
        // the UI thread.
        new Thread() {
            @Override
            public void run() {
                // Filled from the title files, or refilled in the use-case callback. These same
                // list objects are handed to the view.
                final List<TitleData> titleDataPrivate = new ArrayList<>();
                final List<TitleData> titleDataBusiness = new ArrayList<>();
                // Posted where there is nothing to show: only the progress indicator goes.
                final Runnable hideProgress = new Runnable() {
                    @Override
                    public void run() {
                        // Checks the view because it may have been dropped while the worker ran.
                        if (view == null) return;
                        view.showProgress(false);
                    }
                };

                // When fromGroup is true, the data comes from raw contact models already held by
                // the ContactModel. Otherwise ContactQueryUtil loads it by contact id.
                if (fromGroup) {
                    // getRawContactModels must not return null here. An empty list means nothing
                    // can be shown, so only the progress indicator is hidden.
                    if (contactModel.getRawContactModels().isEmpty()) {
                        activity.runOnUiThread(hideProgress);
                        return;
                    }

                    final int contactPermission;
                    ValvotraDataModel dataModel;

                    // Only the first raw contact is used, even when there are several.
                    RawContactModel rawContact = contactModel.getRawContactModels().get(0);

                    // status 0 means the contact is still pending
                    if (rawContact.getStatus() != 0) {

                        // Copies each field of the raw contact into a fresh model; the valvotra id
                        // comes from the ContactModel.
                        dataModel = new ValvotraDataModel();
                        dataModel.setPhones(rawContact.getPhones());
                        dataModel.setMails(rawContact.getEmails());
                        dataModel.setBirthdayModel(rawContact.getBirthdayModel());
                        dataModel.setOrganizationModel(rawContact.getOrganizationModel());
                        dataModel.setContactPermission(rawContact.getContactPermission());
                        dataModel.setPostals(rawContact.getPostals());
                        dataModel.setWebsites(rawContact.getWebsites());
                        dataModel.setValvotraId(contactModel.getValvotraId());

                        // Writes organization and birthday back onto the shared ContactModel from
                        // the worker thread, so a later loadBirthday on that model sees these
                        // values.
                        contactModel.setOrganizationModel(dataModel.getOrganizationModel());
                        contactModel.setBirthdayModel(dataModel.getBirthdayModel());

                        final boolean businessRequestDone, privateRequestDone;
                        // A final reference so the anonymous runnables below can capture it.
                        final ValvotraDataModel finalData = dataModel;

                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                        // Keys are the valvotra id plus a suffix, e.g. "42_business_request_done". A
                        // missing key counts as false.
                        businessRequestDone = sharedPrefs.getBoolean(dataModel.getValvotraId() + "_business_request_done", false);
                        privateRequestDone = sharedPrefs.getBoolean(dataModel.getValvotraId() + "_private_request_done", false);

                        contactPermission = dataModel.getContactPermission();

                        // Reads both category title lists from files. If a read throws
                        // IOException, GetAllContactTypes runs for the signed-in user, and its
                        // success callback rereads the files on the main thread and delivers
                        // again.
                        try {
                            titleDataPrivate.addAll(ContactTypesUtil.readTitleDataFromFile(Category.PRIVATE));
                            titleDataBusiness.addAll(ContactTypesUtil.readTitleDataFromFile(Category.BUSINESS));
                        } catch (IOException e) {
                            // The current user's auth data is the only request value given to the
                            // use case.
                            final UserAuthData userAuth = Valvotra.get().userAuthentication().userData();

                            GetAllContactTypes.RequestValues requestValues = new GetAllContactTypes.RequestValues();
                            requestValues.user = userAuth;

                            useCaseHandler.execute(new GetAllContactTypes(), requestValues, new UseCase.UseCaseCallback<GetAllContactTypes.ResponseValues>() {
                                @Override
                                public void onSuccess(GetAllContactTypes.ResponseValues response) {
                                    if (view == null) return;

                                    // Posts to the main looper so the view is called on the UI
                                    // thread, whatever thread the use case reports on.
                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Clearing first keeps entries from doubling when
                                                // the failed read had already added some, such as
                                                // private titles read before the business read
                                                // threw.
                                                titleDataPrivate.clear();
                                                titleDataPrivate.addAll(ContactTypesUtil.readTitleDataFromFile(Category.PRIVATE));
                                                titleDataBusiness.clear();
                                                titleDataBusiness.addAll(ContactTypesUtil.readTitleDataFromFile(Category.BUSINESS));

                                                if (view == null) return;
                                                view.showProgress(false);
                                                view.onContactDataSet(finalData, businessRequestDone, privateRequestDone, contactPermission, titleDataPrivate, titleDataBusiness);
                                            } catch (IOException e1) {
                                                // If the reread fails too, this path delivers
                                                // nothing more.
                                                e1.printStackTrace();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(GetAllContactTypes.ResponseValues response) {

                                }
                            });
                        } catch (Exception e) {
                            // Any failure other than IOException is only printed, and the delivery
                            // below still runs with whatever the lists hold.
                            e.printStackTrace();
                        }

                        // Runs whether or not the title read above succeeded. After an IOException
                        // the lists hold only what was read before it, and the use-case callback
                        // may deliver a second time with the reread lists.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view == null) return;
                                view.showProgress(false);
                                view.onContactDataSet(finalData, businessRequestDone, privateRequestDone, contactPermission, titleDataPrivate, titleDataBusiness);
                            }
                        });
                    } else {
                        // A raw contact with status 0 shows the pending state instead of data.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view == null) return;
                                view.showProgress(false);
                                view.showContactPending(contactModel);
                            }
                        });
                    }
                } else {
                    // A non-Valvotra contact is mapped from its device raw contact. Both request
                    // flags are sent as false.
                    if (!contactModel.isValvotraContact()) {

                        final int contactPermission;
                        // Built fresh here; its permission, mails, phones, postals and id are
                        // filled from the first raw contact below.
                        final ValvotraDataModel contactData = new ValvotraDataModel();

                        // Queried on the worker thread by the contact's id.
                        List<RawContactModel> rawContactModels = ContactQueryUtil.getFullRawContactByContactId(context, contactModel.getId());

                        // With no raw contact there is nothing to show, and the worker ends
                        // after hiding the progress indicator.
                        if (rawContactModels == null || rawContactModels.isEmpty()) {
                            activity.runOnUiThread(hideProgress);
                            return;
                        }

                        if (rawContactModels.size() > 1) {

                        }

                        // With several raw contacts, only the first is mapped.
                        final RawContactModel rawContact = rawContactModels.get(0);
                        contactPermission = rawContact.getContactPermission();
                        // Birthday and organization go onto the shared ContactModel, not into
                        // contactData, so loadBirthday reads them from there.
                        contactModel.setBirthdayModel(rawContact.getBirthdayModel());
                        contactData.setContactPermission(contactPermission);

                        // Email types map to a section: "2" gives section "2", anything else gives
                        // "1". A null type leaves the section unset, but the valvotra type is always
                        // "2".
                        for (EmailModel emailModel : rawContact.getEmails()) {
                            if (emailModel.getType() != null) {
                                emailModel.setValvotraSection(emailModel.getType().equals("2") ? "2" : "1");
                            }

                            emailModel.setValvotraType("2");
                        }

                        contactData.setMails(rawContact.getEmails());
                        contactModel.setOrganizationModel(rawContact.getOrganizationModel());

                        // Phones: type "3" gives section "2", other types give "1". Types "2" and
                        // "3" give valvotra type "1", every other type gives "14". Unlike emails, a
                        // null phone type throws here.
                        for (PhoneModel phoneModel : rawContact.getPhones()) {
                            // For example, type "3" gives section "2" and valvotra type "1". Type
                            // "2" gives section "1" and type "1", and type "7" gives section "1"
                            // and type "14".
                            phoneModel.setValvotraSection(phoneModel.getType().equals("3") ? "2" : "1");
                            phoneModel.setValvotraType((phoneModel.getType().equals("2") || phoneModel.getType().equals("3")) ? "1" : "14");
                        }

                        contactData.setPhones(rawContact.getPhones());

                        // Postal type "2" gives section "2", other types give "1". Every postal
                        // gets valvotra type "12". A null type throws.
                        for (StructuredPostalModel postalModel : rawContact.getPostals()) {
                            postalModel.setValvotraSection(postalModel.getType().equals("2") ? "2" : "1");

                            postalModel.setValvotraType("12");
                        }

                        contactData.setPostals(rawContact.getPostals());
                        // Unlike the group branch, the id comes from the raw contact rather than
                        // from the ContactModel.
                        contactData.setValvotraId(rawContact.getValvotraId());

                        try {
                            // Same title loading and use-case fallback as in the group branch.
                            titleDataPrivate.addAll(ContactTypesUtil.readTitleDataFromFile(Category.PRIVATE));
                            titleDataBusiness.addAll(ContactTypesUtil.readTitleDataFromFile(Category.BUSINESS));
                        } catch (IOException e) {
                            final UserAuthData userAuth = Valvotra.get().userAuthentication().userData();

                            GetAllContactTypes.RequestValues requestValues = new GetAllContactTypes.RequestValues();
                            requestValues.user = userAuth;

                            useCaseHandler.execute(new GetAllContactTypes(), requestValues, new UseCase.UseCaseCallback<GetAllContactTypes.ResponseValues>() {
                                @Override
                                public void onSuccess(GetAllContactTypes.ResponseValues response) {
                                    if (view == null) return;

                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                titleDataPrivate.clear();
                                                titleDataPrivate.addAll(ContactTypesUtil.readTitleDataFromFile(Category.PRIVATE));
                                                titleDataBusiness.clear();
                                                titleDataBusiness.addAll(ContactTypesUtil.readTitleDataFromFile(Category.BUSINESS));

                                                if (view == null) return;
                                                view.showProgress(false);
                                                // Data that is not from Valvotra is always delivered
                                                // with both request flags false.
                                                view.onContactDataSet(contactData, false, false, contactPermission, titleDataPrivate, titleDataBusiness);
                                            } catch (IOException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(GetAllContactTypes.ResponseValues response) {

                                }
                            });
                        } catch (Exception e) {
                            // A non-IO failure is printed, and the delivery below still runs.
                            e.printStackTrace();
                        }

                        // Runs after the title read whatever its outcome, like the group branch's
                        // delivery.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view == null) return;
                                view.showProgress(false);
                                view.onContactDataSet(contactData, false, false, contactPermission, titleDataPrivate, titleDataBusiness);
                            }
                        });

                    } else {
                        final ValvotraDataModel finalData;

                        // Valvotra contacts read their data rows for this contact id, filtered by the
                        // literal "valvotra.us".
                        finalData = ContactQueryUtil.getValvotraDataByContactId(context, contactModel.getId(), "valvotra.us");

                        // A permission above zero shows the data; zero or below shows the contact
                        // as pending.
                        if (finalData.getContactPermission() > 0) {
                            contactModel.setOrganizationModel(finalData.getOrganizationModel());
                            contactModel.setBirthdayModel(finalData.getBirthdayModel());

                            final boolean businessRequestDone, privateRequestDone;
                            final int contactPermission;

                            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                            // Same preference keys as in the group branch, built from this data's
                            // valvotra id.
                            businessRequestDone = sharedPrefs.getBoolean(finalData.getValvotraId() + "_business_request_done", false);
                            privateRequestDone = sharedPrefs.getBoolean(finalData.getValvotraId() + "_private_request_done", false);
                            contactPermission = finalData.getContactPermission();

                            try {
                                // Same title loading and use-case fallback as the other branches.
                                titleDataPrivate.addAll(ContactTypesUtil.readTitleDataFromFile(Category.PRIVATE));
                                titleDataBusiness.addAll(ContactTypesUtil.readTitleDataFromFile(Category.BUSINESS));
                            } catch (IOException e) {
                                final UserAuthData userAuth = Valvotra.get().userAuthentication().userData();

                                GetAllContactTypes.RequestValues requestValues = new GetAllContactTypes.RequestValues();
                                requestValues.user = userAuth;

                                useCaseHandler.execute(new GetAllContactTypes(), requestValues, new UseCase.UseCaseCallback<GetAllContactTypes.ResponseValues>() {
                                    @Override
                                    public void onSuccess(GetAllContactTypes.ResponseValues response) {
                                        if (view == null) return;

                                        new Handler(context.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    titleDataPrivate.clear();
                                                    titleDataPrivate.addAll(ContactTypesUtil.readTitleDataFromFile(Category.PRIVATE));
                                                    titleDataBusiness.clear();
                                                    titleDataBusiness.addAll(ContactTypesUtil.readTitleDataFromFile(Category.BUSINESS));

                                                    if (view == null) return;
                                                    view.showProgress(false);
                                                    view.onContactDataSet(finalData, businessRequestDone, privateRequestDone, contactPermission, titleDataPrivate, titleDataBusiness);
                                                } catch (IOException e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(GetAllContactTypes.ResponseValues response) {

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Delivers once the title read has finished, whatever its outcome.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (view == null) return;
                                    view.showProgress(false);
                                    view.onContactDataSet(finalData, businessRequestDone, privateRequestDone, contactPermission, titleDataPrivate, titleDataBusiness);
                                }
                            });

                        } else {
                            // The contact is shown as pending and no data is delivered.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (view == null) return;
                                    view.showProgress(false);
                                    view.showContactPending(contactModel);
                                }
                            });
                        }
                    }
                }
            }
        }.start();
    }

    @Override
    public void prepareSendingValvotraReminder(Context context, ContactModel contactModel, boolean invite) {
        // Runs the phone and email queries on the calling thread.
        if (view == null) return;

        List<PhoneModel> phoneModelList = new ArrayList<>();
        List<EmailModel> emailModelList = new ArrayList<>();

        // Collects phones and emails from every raw contact of the contact. It queries by
        // raw_contact_id through the application context, so the lists may mix entries from
        // several raw contacts.
        for (String id : contactModel.getRawContactIds()) {
            phoneModelList.addAll(ContactQueryUtil.getPhoneModelsByContactId(Valvotra.get(), id, "raw_contact_id"));
            emailModelList.addAll(ContactQueryUtil.getEmailModelsByContactId(Valvotra.get(), id, "raw_contact_id"));
        }

        // A name model wins. Otherwise the first space-separated word of the display name is used,
        // so "Anna Maria Lee" gives "Anna". With no name at all, the stored name is empty.
        if (contactModel.getNameModel() != null) {
            contactFirstName = contactModel.getNameModel().getFirstName();
        } else {
            if (contactModel.getName() != null) {
                contactFirstName = contactModel.getName().split(" ")[0];
            } else {
                contactFirstName = "";
            }
        }


        // Phones and emails both present show the choice list. Otherwise exactly one phone or
        // exactly one email opens an intent directly, several of one kind show the choice list,
        // and none calls cannotSendReminder.
        if (!phoneModelList.isEmpty() && !emailModelList.isEmpty()) {
            view.displayChoicesFragment(phoneModelList, emailModelList, invite);
        } else {
            // The signed-in user's first and last name go into the message after the contact's
            // first name.
            final UserAuthData userAuth = Valvotra.get().userAuthentication().userData();

            if (!phoneModelList.isEmpty()) {
                if (phoneModelList.size() > 1) {
                    view.displayChoicesFragment(phoneModelList, emailModelList, invite);
                } else {

                    String msg;

                    if (invite) {
                        // The message resource is formatted with three arguments in order: contact
                        // first name, user first name, user last name. invite picks the invitation
                        // text; otherwise the reminder text is used.
                        msg = String.format(Valvotra.get().getString(R.string.pending_contact_invite_msg), contactFirstName, userAuth.getUserData().getFirstname(), userAuth.getUserData().getLastname());
                    } else {
                        msg = String.format(Valvotra.get().getString(R.string.pending_contact_reminder_msg), contactFirstName, userAuth.getUserData().getFirstname(), userAuth.getUserData().getLastname());
                    }

                    // Builds an smsto URI from the single number. The text goes in both EXTRA_TEXT
                    // and the sms_body extra, so apps reading either key get it.
                    Uri uri = Uri.parse(SMS_TO + phoneModelList.get(0).getNumber(context));
                    Intent sIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    sIntent.putExtra(Intent.EXTRA_TEXT, msg);
                    sIntent.putExtra(SMS_BODY, msg);
                    view.startSendingReminderIntent(sIntent);
                }
            } else if (!emailModelList.isEmpty()) {
                if (emailModelList.size() > 1) {
                    view.displayChoicesFragment(phoneModelList, emailModelList, invite);
                } else {
                    String mailString;
                    if (invite) {
                        mailString = MAIL_TO + Uri.encode(emailModelList.get(0).getAddress()) +
                                MAIL_SUBJECT + Uri.encode(Valvotra.get().getString(R.string.valvotra_invite)) +
                                MAIL_BODY + Uri.encode(String.format(Valvotra.get().getString(R.string.pending_contact_invite_msg), contactFirstName, userAuth.getUserData().getFirstname(), userAuth.getUserData().getLastname()));
                    } else {
                        mailString = MAIL_TO + Uri.encode(emailModelList.get(0).getAddress()) +
                                MAIL_SUBJECT + Uri.encode(Valvotra.get().getString(R.string.valvotra_reminder)) +
                                MAIL_BODY + Uri.encode(String.format(Valvotra.get().getString(R.string.pending_contact_reminder_msg), contactFirstName, userAuth.getUserData().getFirstname(), userAuth.getUserData().getLastname()));
                    }

                    // ACTION_SENDTO with a mailto URI is the standard way to address mail apps.
                    Intent mIntent = new Intent(Intent.ACTION_SENDTO);
                    mIntent.setType(MAIL_TYPE);
                    mIntent.setData(Uri.parse(mailString));

                    view.startSendingReminderIntent(mIntent);
                }

            } else {
                // With neither a phone nor an email, the view is told, and the invite flag is
                // passed through.
                view.cannotSendReminder(invite);
            }
        }
    }

    @Override
    public void emailIntentChosen(List<EmailModel> emails, boolean invite) {
        if (view == null) return;

        // Several addresses go back to the view to pick from. Otherwise the first entry is used,
        // so the list must hold at least one address.
        if (emails.size() > 1) {
            view.displayEmailChoices(emails, invite);
        } else {
            String mailString;
            // invite picks the invite subject and message, otherwise the reminder ones; the URI is
            // built and encoded as in prepareSendingValvotraReminder.
            final UserAuthData userAuth = Valvotra.get().userAuthentication().userData();
            if (invite) {
                mailString = MAIL_TO + Uri.encode(emails.get(0).getAddress()) +
                        MAIL_SUBJECT + Uri.encode(Valvotra.get().getString(R.string.valvotra_invite)) +
                        MAIL_BODY + Uri.encode(String.format(Valvotra.get().getString(R.string.pending_contact_invite_msg), contactFirstName, userAuth.getUserData().getFirstname(), userAuth.getUserData().getLastname()));
            } else {

                mailString = MAIL_TO + Uri.encode(emails.get(0).getAddress()) +
                        MAIL_SUBJECT + Uri.encode(Valvotra.get().getString(R.string.valvotra_reminder)) +
                        MAIL_BODY + Uri.encode(String.format(Valvotra.get().getString(R.string.pending_contact_reminder_msg), contactFirstName, userAuth.getUserData().getFirstname(), userAuth.getUserData().getLastname()));
            }

            // Hands the finished mail intent to the view, which starts it.
            Intent mIntent = new Intent(Intent.ACTION_SENDTO);
            mIntent.setType(MAIL_TYPE);
            mIntent.setData(Uri.parse(mailString));

            view.startSendingReminderIntent(mIntent);
        }
    }

    @Override
    public void phoneIntentChosen(Context context, List<PhoneModel> phoneModels, boolean invite) {
        if (view == null) return;

        // Several numbers go back to the view to pick from. Otherwise the first is used, so the
        // list must not be empty.
        if (phoneModels.size() > 1) {
            view.displayNumberChoices(phoneModels, invite);
        } else {
            String msg;
            final UserAuthData userAuth = Valvotra.get().userAuthentication().userData();

            if (invite) {
                msg = String.format(Valvotra.get().getString(R.string.pending_contact_invite_msg), contactFirstName, userAuth.getUserData().getFirstname(), userAuth.getUserData().getLastname());
            } else {
                msg = String.format(Valvotra.get().getString(R.string.pending_contact_reminder_msg), contactFirstName, userAuth.getUserData().getFirstname(), userAuth.getUserData().getLastname());
            }
            // getNumber needs the context; the number is appended to the smsto scheme without
            // encoding.
            Uri uri = Uri.parse(SMS_TO + phoneModels.get(0).getNumber(context));
            Intent sIntent = new Intent(Intent.ACTION_SENDTO, uri);
            sIntent.putExtra(Intent.EXTRA_TEXT, msg);
            sIntent.putExtra(SMS_BODY, msg);
            view.startSendingReminderIntent(sIntent);
        }
    }


    /**
     * Sends to a value the user picked: number is a phone number when isPhone is true, otherwise
     * an email address.
     */
    @Override
    public void sendReminder(String number, boolean isPhone, boolean invite) {
        if (view == null) return;

        // The user's names fill the message exactly as in the other reminder methods.
        final UserAuthData userAuth = Valvotra.get().userAuthentication().userData();

        if (isPhone) {

            // The phone number goes into the smsto URI as given.
            Uri uri = Uri.parse(SMS_TO + number);
            String msg;

            if (invite) {
                msg = String.format(Valvotra.get().getString(R.string.pending_contact_invite_msg), contactFirstName, userAuth.getUserData().getFirstname(), userAuth.getUserData().getLastname());
            } else {
                msg = String.format(Valvotra.get().getString(R.string.pending_contact_reminder_msg), contactFirstName, userAuth.getUserData().getFirstname(), userAuth.getUserData().getLastname());
            }

            // The text travels in both EXTRA_TEXT and sms_body, as in phoneIntentChosen.
            Intent sIntent = new Intent(Intent.ACTION_SENDTO, uri);
            sIntent.putExtra(Intent.EXTRA_TEXT, msg);
            sIntent.putExtra(SMS_BODY, msg);
            view.startSendingReminderIntent(sIntent);
        } else {

            String mailString;
            if (invite) {
                // For mail, the same value is percent-encoded as the mailto address.
                mailString = MAIL_TO + Uri.encode(number) +
                        MAIL_SUBJECT + Uri.encode(Valvotra.get().getString(R.string.valvotra_invite)) +
                        MAIL_BODY + Uri.encode(String.format(Valvotra.get().getString(R.string.pending_contact_invite_msg), contactFirstName, userAuth.getUserData().getFirstname(), userAuth.getUserData().getLastname()));
            } else {
                mailString = MAIL_TO + Uri.encode(number) +
                        MAIL_SUBJECT + Uri.encode(Valvotra.get().getString(R.string.valvotra_reminder)) +
                        MAIL_BODY + Uri.encode(String.format(Valvotra.get().getString(R.string.pending_contact_reminder_msg), contactFirstName, userAuth.getUserData().getFirstname(), userAuth.getUserData().getLastname()));
            }

            // Hands the finished mail intent to the view, like the other mail paths.
            Intent mIntent = new Intent(Intent.ACTION_SENDTO);
            mIntent.setType(MAIL_TYPE);
            mIntent.setData(Uri.parse(mailString));
            view.startSendingReminderIntent(mIntent);
        }
    }



}
