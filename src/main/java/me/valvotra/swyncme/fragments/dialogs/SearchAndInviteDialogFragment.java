/*
 * Lets the signed-in user look up another user by a typed value, then either add that user as a
 * contact or open the system contact editor when the lookup fails. A click on find sends the query
 * to Valvotra.api() with this fragment as the listener. onDataLoaded swaps the search container
 * for the result container, and onDetailDataLoadError reveals the not-found note and the
 * create-contact action. inputText is kept in step with the field through onTextChanged, which the
 * binding's text watcher calls. Both the add request and the contact editor read that value.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvitra.android.library.widgets.CustomFontAppCompatButton;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.utils.ConnectivityUtil;

public class SearchAndInviteDialogFragment extends ValvotraDialogFragment implements OnLoadDetailListener {

    private static final String TAG = SearchAndInviteDialogFragment.class.getSimpleName();

    @BindView(R.id.container_find)
    View container_find;

    @BindView(R.id.container_add)
    View container_add;

    @BindView(R.id.create)
    View action_create_contact;

    @BindView(R.id.info_user_not_found)
    View info_user_not_found;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.add)
    CustomFontAppCompatButton addButton;

    @BindView(R.id.input_find)
    EditText input;
    /**
     * Updated on every edit by onTextChanged; because showSearch clears the field through setText,
     * that same watcher call also resets this value to empty.
     */
    private String inputText = "";

    /**
     * Create a new instance of DialogFragment
     */
    public static SearchAndInviteDialogFragment newInstance(){
        SearchAndInviteDialogFragment fragment = new SearchAndInviteDialogFragment();
        Bundle args = new Bundle();
        args.putInt("num", 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_and_invite, container, false);
        // Binding fills the @BindView fields and click handlers; they stay null until this call
        // returns.
        ButterKnife.bind(this, v);
        return v;
    }

    @OnClick(R.id.find)
    void onClickSearchUser() {
        // Nothing is sent when the field is empty, when no signed-in user data is available to
        // supply the ID and token, or when the connectivity check fails.
        if (TextUtils.isEmpty(input.getText().toString())) {
            return;
        }
        UserAuthData userData = Valvotra.get().userAuthentication().userData();
        if (userData == null) {
            return;
        }
        if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getActivity())) {
            return;
        }
        // Results of an earlier search are hidden before the new request, so a stale title or
        // not-found note is not shown while the reply is pending.
        title.setText("");
        container_add.setVisibility(View.GONE);
        info_user_not_found.setVisibility(View.GONE);
        action_create_contact.setVisibility(View.GONE);
        // The reply comes back through onDataLoaded or onDetailDataLoadError on this fragment.
        Valvotra.api().getUserByValue(userData.getUserID(), userData.getAuthToken(), input.getText().toString(), this);
    }

    @Override
    public void onDataLoaded(ApiModel value) {
        Log.v(TAG, "[onDetailLoaded] " + value);
        try {
            // If the reply is not a BaseUserData, or anything in this block throws, the exception
            // is printed and the views stay as they were.
            final BaseUserData mUserData = (BaseUserData) value;
            // When the result is the signed-in user's own item ID, the add button is disabled and
            // hidden. The result container is still shown with the mail address, so a user cannot
            // add themselves.
            if (mUserData.getItemID().equals(
                    Valvotra.get().userAuthentication().userData().getItemID())) {
                Log.d(TAG, "[onDetailLoaded] found myself");
                addButton.setEnabled(false);
                addButton.setVisibility(View.GONE);
            } else {
                addButton.setEnabled(true);
                addButton.setVisibility(View.VISIBLE);
            }

            // The search container is hidden here and brought back only by showSearch.
            container_add.setVisibility(View.VISIBLE);
            container_find.setVisibility(View.GONE);

            title.setText(mUserData.getMail());
            action_create_contact.setVisibility(View.GONE);
            info_user_not_found.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.new_search)
    void showSearch() {
        // Setting empty text also fires the text watcher, which resets inputText and hides the
        // not-found note and create action.
        input.setText("");
        container_find.setVisibility(View.VISIBLE);
        container_add.setVisibility(View.GONE);
    }

    @Override
    public void onDetailDataLoadError(int code, String message, Throwable t) {
        Log.v(TAG, "[onDetailDataLoadError] " + code + ", " + message + ", " + t);
        // Every load error, whatever its code, is treated as "user not found" and offers creating
        // a local contact for the typed value.
        action_create_contact.setVisibility(View.VISIBLE);
        info_user_not_found.setVisibility(View.VISIBLE);
    }

    /**
     * Editing hides the not-found note and the create action because both refer to the previous
     * query.
     */
    void onTextChanged(CharSequence text) {
        action_create_contact.setVisibility(View.GONE);
        info_user_not_found.setVisibility(View.GONE);
        inputText = text.toString();
    }

    @OnClick(R.id.add)
    void onClickAddUser() {
        UserAuthData userData = Valvotra.get().userAuthentication().userData();
        // The request sends inputText, the typed value, not data from the found user. The callback
        // only logs. The dialog is dismissed right after the call without waiting for the reply.
        Valvotra.api().addSyncaContact(userData.getUserID(), userData.getAuthToken(),
                inputText,
                new OnLoadDetailListener() {
                    @Override
                    public void onDataLoaded(ApiModel value) {
                        Log.v(TAG, "Kontakt " + inputText + " hinzugefügt.");

                    }

                    @Override
                    public void onDetailDataLoadError(int errorCode, String message, Throwable t) {
                        Log.w(TAG, "Kontakt " + inputText + " nicht hinzugefügt!");
                    }
                });
        dismiss();
    }

    @OnClick(R.id.create)
    void onClickCreateContact() {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        // A value containing "@" is passed as an email; anything else, such as a string of digits,
        // is passed as a phone number.
        if (inputText.contains("@")) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, inputText);
        } else {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, inputText);
        }

        startActivity(intent);
        dismiss();
    }
}
