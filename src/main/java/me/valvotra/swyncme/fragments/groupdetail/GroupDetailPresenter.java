/*
 * Drives the group detail screen. Every action except performFullSync first checks that a view is
 * attached. The actions build request values from their arguments and from the current user's ID
 * and auth token, run a use case through the shared UseCaseHandler, and route the callback into
 * the matching View method. takeView and dropView set and clear the view, and each callback that
 * touches the view checks it again, since the view can be dropped while a use case is running. Two
 * fields carry state between calls: retrieveEmailList fills the addresses that sendGroupMail puts
 * into the mail intent, and deleteIfAdmin stores the contact that deleteUser removes.
 */
package me.valvotra.swyncme.fragments.groupdetail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import com.melvitra.contacts.models.Contact;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.support.architecture.UseCase;
import com.melvitra.support.architecture.UseCaseHandler;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.fragments.groupdetail.usecase.AddSyncaContactPerId;
import me.valvotra.swyncme.fragments.groupdetail.usecase.DeleteGroupMember;
import me.valvotra.swyncme.fragments.groupdetail.usecase.PerformFullSync;
import me.valvotra.swyncme.fragments.groupdetail.usecase.SaveManualInvite;
import me.valvotra.swyncme.fragments.groupedit.usecase.GetGroupById;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;

public class GroupDetailPresenter implements GroupDetailContract.Presenter {
    private static final String TAG = "GroupDetailPresenter";

    /**
     * Shared instance handed out by get; the public constructor can still build separate instances
     * that share none of this state.
     */
    private static GroupDetailPresenter instance;
    private final UseCaseHandler useCaseHandler;

    private GroupDetailContract.View mView;
    /**
     * Filled by retrieveEmailList and read by sendGroupMail; null until retrieveEmailList has run.
     */
    private String[] mailAddresses;
    /**
     * Set by deleteIfAdmin for CONTACT-type contacts, even when no dialog is shown, and read by
     * deleteUser.
     */
    private ContactModel contactToDelete;

    public GroupDetailPresenter(final UseCaseHandler useCaseHandler) {
        this.useCaseHandler = useCaseHandler;
    }

    /**
     * Creates the instance lazily, without synchronization; later calls return the first instance
     * and ignore the handler they pass.
     */
    public static GroupDetailPresenter get(final UseCaseHandler useCaseHandler) {
        if (instance == null) {
            instance = new GroupDetailPresenter(useCaseHandler);
        }

        return instance;
    }

    @Override
    public void takeView(GroupDetailContract.View view) {
        this.mView = view;
    }

    @Override
    public void dropView() {
        this.mView = null;
    }

    @Override
    public void getGroup(final String groupId, final Context ctx) {
        if (mView == null) {
            // view was already dropped
            return;
        }
        mView.showProgress(true);
        GetGroupById.RequestValues requestValues = new GetGroupById.RequestValues();
        requestValues.groupId = groupId;
        useCaseHandler.execute(new GetGroupById(ctx), requestValues, new UseCase.UseCaseCallback<GetGroupById.ResponseValues>() {
            @Override
            public void onSuccess(GetGroupById.ResponseValues response) {
                if (mView == null) {
                    // view was already dropped
                    return;
                }
                // Progress is hidden before the null check, so a null group still clears the
                // indicator and only logs.
                mView.showProgress(false);
                final GroupData group = response.group;

                if (group == null) {
                    Log.e(TAG, "[getGroupById.onSuccess] Group is null!");
                    return;
                }

                // Only the GROUP response code delivers data to the view; any other code is logged
                // and the view stays unchanged.
                if (response.responseCode == HandlerResponseCode.GROUP) {
                    mView.setGroupData(group);
                } else {
                    Log.e(TAG, "[getGroupById.onSuccess] wrong responsecode but success? responsecode: " + response.responseCode);
                }

            }

            @Override
            public void onError(GetGroupById.ResponseValues response) {
                if (mView != null) {
                    mView.showProgress(false);
                }
                Log.e(TAG, "[getGroupById.onError] wrong responsecode or really an error? responsecode: " + response.responseCode);
            }
        });

    }

    @Override
    public void sendGroupMail(Context ctx) {
        if (mView == null) {
            // view was already dropped
            return;
        }
        // ACTION_SENDTO with a bare mailto: URI targets mail apps. The recipients are the array
        // from the last retrieveEmailList, and the body is the HTML string resource turned into
        // styled text by Html.fromHtml.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("mailto:"));
        sendIntent.putExtra(Intent.EXTRA_EMAIL, mailAddresses);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.mail_group_header));

        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(ctx.getString(R.string.mail_html_group_email)));

        mView.startMailChooser(sendIntent);

    }

    @Override
    public void clickedContact(Context ctx, Contact contact, boolean contactModel, ContactModel clickedContact) {
        if (mView == null) {
            // view was already dropped
            return;
        }
        // GROUP and COMPANY contacts are only logged; just CONTACT opens a detail screen.
        switch (contact.getContactType()) {
            case GROUP:
                Log.v(TAG, "[onContactClicked] Group Contact");
                break;
            case CONTACT:
                ContactModel ctm = (ContactModel) contact;
                if (ctm.isValvotraContact()) {
                    mView.showContactDetail(ctm);
                } else {
                    // drop a single placeholder phone or mail entry without value
                    if (ctm.getPhones().size() == 1 && ctm.getPhones().get(0).getNumber(ctx) == null) {
                        ctm.getPhones().clear();
                    }
                    if (ctm.getEmails().size() == 1 && ctm.getEmails().get(0).getAddress() == null) {
                        ctm.getEmails().clear();
                    }

                    // The boolean, named contactModel here and infoUpdated in the contract,
                    // selects the separately passed model when it equals the clicked contact. The
                    // pruning above was applied to ctm, not to that model.
                    if (contactModel && clickedContact.equals(contact)) {
                        Log.d(TAG, "infoUpdated YES" + clickedContact.toString());
                        mView.showManualContact(clickedContact);
                    } else {
                        Log.d(TAG, "infoUpdated - not " + ctm);
                        mView.showManualContact(ctm);
                    }
                }
                break;
            case COMPANY:
                Log.v(TAG, "[onContactClicked] Company Contact");
                break;
        }
    }

    @Override
    public void addValvotraContact(Contact contact, Context ctx) {
        if (mView == null) {
            // view was already dropped
            return;
        }
        UserAuthData uad = Valvotra.get().userAuthentication().userData();
        final ContactModel contactModel = (ContactModel) contact;
        // The contact is marked pending before the request; neither callback here resets the flag.
        contactModel.setPending(true);
        AddSyncaContactPerId.RequestValues rv = new AddSyncaContactPerId.RequestValues();
        // getUserID and getAuthToken are read once, when the request is built.
        rv.userId = uad.getUserID();
        rv.authToken = uad.getAuthToken();
        rv.contactId = contactModel.getId();
        useCaseHandler.execute(new AddSyncaContactPerId(), rv, new UseCase.UseCaseCallback<AddSyncaContactPerId.ResponseValues>() {
            @Override
            public void onSuccess(AddSyncaContactPerId.ResponseValues response) {
                if (mView == null) {
                    // view was already dropped
                    return;
                }
                //Add Contact to view
                mView.syncaContactAdded();
            }

            @Override
            public void onError(AddSyncaContactPerId.ResponseValues response) {
                if (mView == null) {
                    // view was already dropped
                    return;
                }
                mView.syncaContactAddError();
            }
        });
    }

    @Override
    public void deleteIfAdmin(Contact contact, int adminId, Context ctx) {
        if (mView == null) {
            // view was already dropped
            return;
        }
        if (contact.getContactType() != Contact.Type.CONTACT) {
            Log.v(TAG, "[onContactLongClicked] Group or Company contact --> not implemented yet");
            return;
        }
        contactToDelete = (ContactModel) contact;
        // getUserID is unwrapped to a long and the int adminId is widened for the comparison. For
        // example, adminId 42 and current user 42 show the dialog with the contact's first name,
        // while any other user sees nothing.
        long currentUserId = Valvotra.get().userAuthentication().userData().getUserID().longValue();
        // The deletion dialog appears only when the current user is the group's admin; otherwise
        // nothing is shown.
        if (adminId == currentUserId) {
            String firstname = contactToDelete.getNameModel().getFirstName();
            mView.showDeletionDialog(firstname);
        }
    }

    @Override
    public void deleteUser(Context ctx, String groupId) {
        if (mView == null) {
            // view was already dropped
            return;
        }
        mView.showDeleteProgress(true);
        DeleteGroupMember.RequestValues requestValues = new DeleteGroupMember.RequestValues();
        requestValues.groupId = groupId;
        // Precondition: deleteIfAdmin must already have stored a CONTACT-type contact, otherwise
        // contactToDelete is null here.
        requestValues.contactId = contactToDelete.getId();
        // userType is 1 for a Valvotra contact and 2 for any other contact.
        if (contactToDelete.isValvotraContact()) {
            requestValues.userType = 1;
        } else {
            requestValues.userType = 2;
        }
        useCaseHandler.execute(new DeleteGroupMember(ctx), requestValues, new UseCase.UseCaseCallback<DeleteGroupMember.ResponseValues>() {
            @Override
            public void onSuccess(DeleteGroupMember.ResponseValues response) {
                if (mView == null) {
                    // view was already dropped
                    return;
                }
                mView.showDeleteProgress(false);
                // Only DELETE_MEMBER counts as success; any other code hides progress and logs
                // without calling deleteMemberSuccess.
                if (response.responseCode == HandlerResponseCode.DELETE_MEMBER) {
                    mView.deleteMemberSuccess();
                } else {
                    Log.e(TAG, "[deleteUser.onSuccess] wrong responsecode but success? responsecode: " + response.responseCode);
                }
            }

            @Override
            public void onError(DeleteGroupMember.ResponseValues response) {
                if (mView == null) {
                    // view was already dropped
                    return;
                }
                Log.e(TAG, "[deleteUser.onError] wrong responsecode or really an error? responsecode: " + response.responseCode);
                mView.showDeleteProgress(false);
            }
        });
    }

    @Override
    public void retrieveEmailList(List<ContactModel> filteredNames) {
        if (mView == null) {
            // view was already dropped
            return;
        }
        List<String> mailList = new ArrayList<>();
        // An exception partway through ends the loop but keeps the addresses collected so far.
        try {
            for (ContactModel contact : filteredNames) {
                // Example: contacts A with two emails, B without emails whose data is a
                // BaseUserData, and C with neither yield A's first email and B's mail, giving two
                // addresses. C contributes nothing.
                if (contact.getEmails() != null && contact.getEmails().size() > 0) {
                    mailList.add(contact.getEmails().get(0).getAddress());
                } else {
                    if (contact.data() instanceof BaseUserData) {
                        BaseUserData userData = (BaseUserData) contact.data();
                        mailList.add(userData.getMail());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Replaces the previous array on every call; an empty result disables group mail, and a
        // non-empty one does not re-enable it here.
        mailAddresses = mailList.toArray(new String[mailList.size()]);
        if (mailAddresses.length == 0) {
            mView.diableGroupMail();
        }
    }

    @Override
    public void inviteSelected(final String inviteData, ContactModel contactToInvite, final Context ctx) {
        if (mView == null) {
            // view was already dropped
            return;
        }
        // A null inviteData ends the call before any request is made or any view method runs.
        if (inviteData == null) {
            return;
        }
        final ContactModel contactModel = contactToInvite;
        final String syncaCtxCheck = contactModel.getId();
        ArrayList<String> contacts = new ArrayList<>();
        // The request carries a one-element list holding only the invited contact's ID.
        contacts.add(syncaCtxCheck);
        UserAuthData uad = Valvotra.get().userAuthentication().userData();
        long userId = uad.getUserID();
        String authToken = uad.getAuthToken();

        SaveManualInvite.RequestValues requestValues = new SaveManualInvite.RequestValues();
        requestValues.userId = userId;
        requestValues.authToken = authToken;
        requestValues.contactsToInvite = contacts;

        useCaseHandler.execute(new SaveManualInvite(), requestValues, new UseCase.UseCaseCallback<SaveManualInvite.ResponseValues>() {
            @Override
            public void onSuccess(SaveManualInvite.ResponseValues response) {
                if (mView == null) {
                    // view was already dropped
                    return;
                }
                // inviteData is passed on unchanged as the invite link, together with the contact
                // captured before the request.
                mView.startInviteActivity(inviteData, contactModel);
            }

            @Override
            public void onError(SaveManualInvite.ResponseValues response) {
                // A failed save shows nothing to the user; the callback only checks the view and
                // returns.
                if (mView == null) {
                    // view was already dropped
                    return;
                }
            }
        });
    }

    @Override
    public void performFullSync(Context ctx) {
        // Runs even when no view is attached; the callbacks decide whether anything reaches the
        // view. The request values are sent without any fields being set.
        PerformFullSync.RequestValues requestValues = new PerformFullSync.RequestValues();
        useCaseHandler.execute(new PerformFullSync(ctx), requestValues, new UseCase.UseCaseCallback<PerformFullSync.ResponseValues>() {
            @Override
            public void onSuccess(PerformFullSync.ResponseValues response) {
                if (mView == null) {
                    // view was already dropped
                    return;
                }
                // Only FULL_SYNC hands response.group to the view. onError logs the code and
                // leaves the view untouched.
                if (response.responseCode == HandlerResponseCode.FULL_SYNC) {
                    mView.performedFullSync(response.group);
                } else {
                    Log.e(TAG, "[performFullSync.onSuccess] wrong responsecode but success? responsecode: " + response.responseCode);
                }
            }

            @Override
            public void onError(PerformFullSync.ResponseValues response) {
                Log.e(TAG, "[performFullSync.onError] wrong responsecode or really an error? responsecode: " + response.responseCode);
            }
        });
    }

}
