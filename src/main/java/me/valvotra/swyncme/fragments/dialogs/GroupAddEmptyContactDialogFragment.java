/*
 * Shows an informational dialog naming a given contact, with the name highlighted in the brand
 * color, and closes on the OK button. The contact comes in through newInstance and is kept in a
 * field. onCreateView formats the contact's name according to the user's last-name-first
 * preference and colors it inside the message.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvitra.contacts.models.Contact;
import com.melvitra.contacts.utils.PrettyNameUtil;

import me.valvotra.swyncme.R;

public class GroupAddEmptyContactDialogFragment extends ValvotraDialogFragment {

    private Contact emptyContact = null;

    @BindView(R.id.emptyText)
    TextView informationText;

    public static GroupAddEmptyContactDialogFragment newInstance(Contact emptyContact) {

        GroupAddEmptyContactDialogFragment fragment = new GroupAddEmptyContactDialogFragment();
        fragment.emptyContact = emptyContact;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_group_add_empty_user, container, false);
        ButterKnife.bind(this, rootView);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The preference falls back to false when never set, and PrettyNameUtil receives it as
        // lastNameFirst.
        boolean lastNameFirst = sharedPreferences.getBoolean(getContext().getString(R.string.last_name_first), false);

        // emptyContact is null on a recreated dialog, which then closes.
        if (this.emptyContact == null) {
            dismiss();
            return rootView;
        }
        String name = PrettyNameUtil.getPrettyName(this.emptyContact.getName(), this.emptyContact.getNameModel(), lastNameFirst);
        String line1 = String.format(getResources().getString(R.string.group_add_member_empty_user_line_1), name);
        Spannable spannable = new SpannableString(line1);
        // Colors the first occurrence of the formatted name. For example, a name of length 8 found
        // at index 5 gets a span from 5 to 13.
        int nameStartIndex = line1.indexOf(name);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.synca_ci)), nameStartIndex, nameStartIndex + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.informationText.setText(spannable);

        return rootView;
    }

    @OnClick(R.id.dialog_ok_button)
    protected void dismissDialog() {

        dismiss();
    }
}
