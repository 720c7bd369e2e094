package me.valvotra.swyncme.activites.search;

import android.content.Context;
import android.util.Log;

import com.melvitra.contacts.models.Contact;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.utils.ContactQueryUtil;
import com.melvitra.support.architecture.UseCase;
import com.melvitra.support.architecture.UseCaseHandler;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.activites.search.usecase.UpdateGroup;
import me.valvotra.swyncme.helpers.ContactConverter;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.ManualMemberData;
import me.valvotra.swyncme.network.models.api.ApiModel;

/**
 * Presenter for adding chosen contacts to a group. It holds at most one view, and every view call
 * is skipped while none is attached.
 */
public class SearchPresenter implements SearchContract.Presenter {
    private static final String TAG = "SearchPresenter";

    private static SearchPresenter instance;

    private final UseCaseHandler useCaseHandler;
    private List<ContactModel> updateContacts;
    private SearchContract.View view;

    public SearchPresenter(final UseCaseHandler handler) {
        this.useCaseHandler = handler;
    }

    /**
     * Creates one shared instance on first use. The handler passed on later calls is ignored, and
     * the first one stays in use.
     */
    public static SearchPresenter get(final UseCaseHandler handler) {
        if (instance == null) {
            instance = new SearchPresenter(handler);
        }
        return instance;
    }

    @Override
    public void takeView(final SearchContract.View view) {
        this.view = view;
    }

    @Override
    public void dropView() {
        this.view = null;
    }


    @Override
    public void addContactsToGroupClicked(final List<Contact> list, final boolean addAll, final GroupData groupData, final Context context) {
        // Without a view nothing is done and no request is sent. With a view, progress is shown
        // before any work.
        if (view == null) {
            return;
        }  else {
            view.showProgress(true);
        }

        //get a string of all contacts that have already been added to the group
        StringBuilder contactsAlreadyContainedString = new StringBuilder();

        // A null list sends no update request.
        if (list != null) {
            int alreadyInGroupCount = 0;

            // Replaced on every call. The success callback hands this same list to the view, so a
            // second call before it completes changes what is reported.
            updateContacts = new ArrayList<>();

            for (Contact contact : list) {
                boolean addContact = true;

                // Only ContactModel entries are considered. Other Contact types are neither
                // reported nor sent.
                if(contact instanceof ContactModel){
                    // valvotra contacts are used as they are, without querying the full contact
                    if(!((ContactModel) contact).isValvotraContact()){
                        // Non-valvotra contacts are reloaded by id to get phones and emails. The
                        // reloaded model replaces the loop variable, so the flags and the add
                        // below apply to it.
                        final ContactModel fullContactById = ContactQueryUtil.getFullContactById(context, contact.getId());
                        contact = fullContactById;

                        for (final ApiModel item : groupData.getMemberDataList()) {
                            // only manually added members are compared
                            if ((item instanceof ManualMemberData && item.getTelephone() != null && fullContactById.getPhones() != null)
                                    || (item instanceof ManualMemberData && ((ManualMemberData) item).getMail() != null)) {

                                //check if my contact is contained in the group List
                                // only the first number of the contact is compared
                                if(fullContactById.getPhones().size()==0){
                                    Log.d(TAG, "phone list is empty (name): " + fullContactById.getName());
                                }else if( fullContactById.getPhones().get(0).getNumber(context).equals(item.getTelephone())) {
                                    fullContactById.isAlreadyInList = true;
                                    addContact = false;
                                }

                                //check if my contact is contained in the group List
                                // only the first email of the contact is compared
                                if (fullContactById.getEmails().size()==0){
                                    Log.d(TAG, "email list is empty (name): " + fullContactById.getName());
                                    // Skips only the email check for this member. A phone match
                                    // found just above still counts.
                                    continue;
                                }
                                if (fullContactById.getEmails().get(0).getAddress().equals(((ManualMemberData) item).getMail())) {
                                    fullContactById.isAlreadyInList = true;
                                    addContact = false;
                                }
                            }
                        }
                    }else{
                        ((ContactModel) contact).isAlreadyInList = false;
                    }
                    // Names are joined with " & " from the second one on, e.g. "Ann", then "Ann &
                    // Bob".
                    if(!addContact){
                        if(++alreadyInGroupCount >= 2) {
                            contactsAlreadyContainedString.append(" & " + contact.getName());
                        } else {
                            contactsAlreadyContainedString.append(contact.getName());
                        }
                    }
                    // Inclusion depends on isAlreadyInList, not addContact. Valvotra contacts were
                    // reset to false and are always sent. A null contact here is skipped.
                    try {
                        if (!((ContactModel) contact).isAlreadyInList) {
                            updateContacts.add((ContactModel) contact);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The info message is shown only when at least one name was collected.
            if (!contactsAlreadyContainedString.toString().equals("")) {
                view.alreadyInGroupInfo(contactsAlreadyContainedString.toString());
            }

            final ArrayList<ApiModel> converted = new ArrayList<>(ContactConverter.convertContactModel2ApiModelList(context, updateContacts));

            UpdateGroup.RequestValues values = new UpdateGroup.RequestValues();
            values.converted = converted;
            values.groupId = groupData.getItemID();

            // The request is sent even when updateContacts is empty.
            useCaseHandler.execute(new UpdateGroup(context), values, new UseCase.UseCaseCallback<UpdateGroup.ResponseValues>() {
                @Override
                public void onSuccess(final UpdateGroup.ResponseValues response) {
                    // The view may have been dropped while the request ran. In that case the
                    // callback does nothing further.
                    if (view == null) {
                        return;
                    } else {
                        view.showProgress(false);
                    }
                    view.addGroupMemberSuccess(updateContacts);
                }

                @Override
                public void onError(final UpdateGroup.ResponseValues response) {
                    if (view == null) {
                        return;
                    }
                    Log.e(TAG, "[addContactsToGroupClicked.onError] OH NOOO!! WHAT HAPPENED?!");
                    view.showProgress(false);
                }
            });
        }
    }
}
