/*
 * Lets the user pick a birthday in a date-picker dialog and save it to their account.
 * onCreateDialog opens the picker at the stored birthday, or at today if there is none or it fails
 * to parse. Confirming a date in onDateSet formats it as day.month.year, sends it to the
 * account-edit API and shows a progress dialog. The API callbacks then either store the returned
 * user data as the login, update the device profile contact and notify the listener, or log the
 * error and show a toast.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.Toast;

import com.melvitra.contacts.models.BirthdayModel;
import com.melvitra.contacts.models.RawContactModel;
import com.melvitra.contacts.utils.ContactInsertUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.helpers.ContactConverter;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.utils.ConnectivityUtil;
import me.valvotra.swyncme.utils.SyncConstants;

public class ModifyProfileBirthdayDialogFragment extends ValvotraDialogFragment implements DatePickerDialog.OnDateSetListener, OnLoadDetailListener {

    private static final String TAG = "ModifyProfileBirthday";

    private BirthdayModel birthdayModel;
    private OnModifyProfileBirthdaySuccessfullListener listener;
    private ProgressDialog progressDialog;
    /**
     * Used for the connectivity check and the contact update. newInstance may pass null, in which
     * case onCreateDialog falls back to the hosting activity.
     */
    private Context context;

    public static ModifyProfileBirthdayDialogFragment newInstance(BirthdayModel birthdayModel,
                                                                  OnModifyProfileBirthdaySuccessfullListener listener,
                                                                  Context context) {
        ModifyProfileBirthdayDialogFragment fragment = new ModifyProfileBirthdayDialogFragment();
        fragment.birthdayModel = birthdayModel;
        fragment.listener = listener;
        fragment.context = context;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (context == null) {
            context = getActivity();
        }
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        // The stored birthday is parsed as dd.MM.yyyy, so "07.03.1990" sets the calendar to 7
        // March 1990. On a ParseException the stack trace is printed and the calendar keeps
        // today's date.
        if (birthdayModel != null && birthdayModel.getBirthdayDate() != null) {
            String localBirthday = birthdayModel.getBirthdayDate();
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            try {
                c.setTime(sdf.parse(localBirthday));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (March is 2), which is the form DatePickerDialog takes, so
        // no adjustment is made here.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        // The negative button's color is set in the show listener because getButton returns the
        // button only once the dialog has been created.
        datePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)
                        .setTextColor(Color.BLACK);
            }
        });

        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Runs when the user confirms a date. Without network access, nothing is sent.
        if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(context)) {
            return;
        }
        BaseUserData baseUserData = new BaseUserData();

        // The picker's month is zero-based, hence month + 1. The parts are not zero-padded, so 7
        // March 1990 (month 2) becomes "7.3.1990".
        String stringDate = new StringBuilder().append(day).append(".")
                .append(month + 1).append(".")
                .append(year).toString();
        baseUserData.setBirthday(stringDate);

        UserAuthData currentUserData = Valvotra.get().userAuthentication().userData();
        long userProfileId = currentUserData.getUserID();
        String authToken = currentUserData.getAuthToken();
        // Passing this makes the fragment receive the outcome through onDataLoaded or
        // onDetailDataLoadError.
        Valvotra.api().editAccount(baseUserData, userProfileId, authToken, this);

        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.modify_profile_birthday),
                getString(R.string.modify_profile_progress), true);
    }

    @Override
    public void onDataLoaded(ApiModel apiModel) {
        // The response is passed to login before the null check. Only a non-null result updates
        // the profile contact, notifies the listener and dismisses both dialogs.
        UserAuthData data = (UserAuthData) apiModel;
        Valvotra.get().userAuthentication().login(data);
        if (data != null) {
            RawContactModel rawContactModel = ContactConverter.convertBaseUser2LocalRawContact(data.getUserData(), context);
            ContactInsertUtil.insertOrUpdateRawContactIntoUserProfile(context, rawContactModel,
                    "Valvotra", "valvotra.us", SyncConstants.MIMETYPE);

            if (listener != null) {
                listener.onModifyProfileBirthdaySuccessfull();
            }
            progressDialog.dismiss();
            dismiss();
        }
    }

    @Override
    public void onDetailDataLoadError(int errorCode, String errorMessage, Throwable e) {
        // Logs the code, message and throwable, then shows a toast. Only the progress dialog is
        // dismissed here; this fragment's dismiss is not called.
        Log.e(TAG, "[onDetailDataLoadError] " + errorCode + ", " + errorMessage + ", " + e);
        Toast.makeText(getContext(), R.string.modify_profile_fail, Toast.LENGTH_SHORT).show();
        progressDialog.dismiss();
    }

    /**
     * Optional caller callback, fired after the birthday is saved and the contact updated.
     */
    public interface OnModifyProfileBirthdaySuccessfullListener {
        void onModifyProfileBirthdaySuccessfull();
    }
}
