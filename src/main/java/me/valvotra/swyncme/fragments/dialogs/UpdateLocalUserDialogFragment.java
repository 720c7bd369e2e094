/*
 * Asks whether a contact's data should be updated, showing the contact's name in the title, and
 * hands the contact to an UpdateLocalUserListener when the user confirms. newInstance sets the
 * model and listener. onCreateView builds the title from the model, ordering the name by the
 * last-name-first preference. Each button closes the dialog. The update button first calls the
 * listener if one is set, and the dismiss button afterwards logs an analytics event with state
 * "cancelled".
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melvitra.contacts.models.ContactModel;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;

public final class UpdateLocalUserDialogFragment extends ValvotraDialogFragment {

    private UpdateLocalUserListener listener;
    private ContactModel contactModel;

    @BindView(R.id.title)
    TextView title;

    private static final String TAG = UpdateLocalUserDialogFragment.class.getSimpleName();

    public static final String DIALOG_TAG = "update_local_user_tag";

    public static UpdateLocalUserDialogFragment newInstance(final ContactModel contactModel, UpdateLocalUserListener listener) {
        Bundle args = new Bundle();
        UpdateLocalUserDialogFragment fragment = new UpdateLocalUserDialogFragment();
        fragment.setArguments(args);
        // The model and listener live only in fields, so a recreated dialog has neither and
        // closes.
        fragment.contactModel = contactModel;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_local_user, container, false);
        ButterKnife.bind(this, view);
        // A null model closes the dialog here, before the title is built, so prettyName is never
        // called on null.
        if (contactModel == null) {
            dismiss();
            return view;
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The preference key comes from a string resource; when no value is stored, the name is
        // shown first name first.
        boolean lastNameFirst = sharedPref.getBoolean(getContext().getString(R.string.last_name_first), false);

        String titleTxt = getString(R.string.are_data_updated, contactModel.prettyName(lastNameFirst));
        title.setText(titleTxt);

        return view;
    }

    @OnClick(R.id.button_update)
    protected void onUpdateButtonClicked() {
        // Without a listener the dialog still closes, and the confirmation reaches no one.
        if (listener != null) {
            listener.onUpdateLocalUserClicked(contactModel);
        }
        dismiss();
    }

    @OnClick(R.id.button_dismiss)
    protected void onDismissButtonClicked() {
        dismiss();
        // Logging runs after dismiss and takes its context from Valvotra.get() rather than from
        // the fragment.
        Bundle bundle = new Bundle();
        bundle.putString("state", "cancelled");
        FirebaseAnalytics.getInstance(Valvotra.get()).logEvent("contact_invite_from_list", bundle);
    }

    /**
     * Callback for the update button; it receives the same model that was given to newInstance.
     */
    public interface UpdateLocalUserListener {
        void onUpdateLocalUserClicked(ContactModel contactModel);
    }
}
