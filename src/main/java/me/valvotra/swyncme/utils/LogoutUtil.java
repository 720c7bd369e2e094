/*
 * Logs the current user out from a calling activity and returns them to the intro screen. It shows
 * an optional toast and a progress dialog, removes the two saved QR-code images from the external
 * "images" folder, and calls the app's authentication logout. It then wipes the default shared
 * preferences and the in-memory contacts cache, and asks the group, company-user and notification
 * stores to delete their data. Finally it opens IntroActivity and finishes the caller.
 */
package me.valvotra.swyncme.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.activites.IntroActivity;
import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.datahandler.CompanyUserDataHandler;
import me.valvotra.swyncme.network.models.datahandler.DataHandlerCallback;
import me.valvotra.swyncme.network.models.datahandler.GroupDataHandler;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;
import me.valvotra.swyncme.network.models.datahandler.NotificationsDataDaoFactory;
import me.valvotra.swyncme.services.LoadContactsIntentService;

public class LogoutUtil {

	/**
	 * Logout a user, deleting all of his cached data.
	 *
	 * @param activity the activity, from which we call the logout Process
	 * @param isUnusedUser whether to show the logout info toast
     */
	public static void logout(final Activity activity, final boolean isUnusedUser) {
		// The toast appears only when isUnusedUser is true; the rest of the logout runs the same
		// either way.
		if (isUnusedUser) {
			Toast.makeText(activity, R.string.logout_info_toast, Toast.LENGTH_LONG).show();
		}
		final ProgressDialog pDialog = new ProgressDialog(activity);
		pDialog.setMessage(activity.getString(R.string.account_logout));
		pDialog.show();

		// Only the file cleanup is inside the try, so a storage error is logged and the logout
		// still goes on; the results of delete() are not checked.
		try {
			final String baseDirectory = Environment.getExternalStorageDirectory()
					.toString();
			final File myDirectory = new File(baseDirectory
					+ "/images");
			if (myDirectory.exists()) {
				final File file = new File(myDirectory, "my_valvotra_code.png");
				final File file2 = new File(myDirectory,
						"my_sharing_valvotra_code.png");
				if (file.exists()) {
					file.delete();
				}
				if (file2.exists()) {
					file2.delete();
				}
			}
		} catch (Exception e) {
			Log.v("LogouUtil", "[logout] Exception while deleting QR-Codes");
			e.printStackTrace();
		}

		Valvotra.get().userAuthentication().logout();

		// remove all data from app shared preferences
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// clear() drops every key in the default preferences, including the per-contact invite
		// times and the mail-invite flag kept by InviteUtil, so after logout every contact counts
		// as invitable again and mail invites default to not allowed.
		final SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.apply();

		// remove all contacts from ValvotraContactscache
		LoadContactsIntentService.contacts().clear();

		// remove all data from db
		// group data
		new GroupDataHandler(activity.getBaseContext(), new DataHandlerCallback<GroupData>() {
			// All four callbacks are empty, so the result or error of this delete, and of the
			// company-user delete below, is never looked at.
			@Override
			public void onDataHandlerComplete(GroupData groupData, HandlerResponseCode handlerResponseCode) {

			}

			@Override
			public void onDataListHandlerComplete(List<GroupData> groupDataList, HandlerResponseCode handlerResponseCode) {

			}

			@Override
			public void onDataStatusHandlerComplete(boolean responseStatus, HandlerResponseCode handlerResponseCode) {

			}

			@Override
			public void onDataHandlerError(HandlerResponseCode handlerResponseCode) {

			}
		}).delete();
		// company user data
		new CompanyUserDataHandler(activity.getBaseContext(), new DataHandlerCallback<CompanyUserData>() {
			@Override
			public void onDataHandlerComplete(CompanyUserData companyUserData, HandlerResponseCode handlerResponseCode) {

			}

			@Override
			public void onDataListHandlerComplete(List<CompanyUserData> companyUserDataList, HandlerResponseCode handlerResponseCode) {

			}

			@Override
			public void onDataStatusHandlerComplete(boolean responseStatus, HandlerResponseCode handlerResponseCode) {

			}

			@Override
			public void onDataHandlerError(HandlerResponseCode handlerResponseCode) {

			}
		}).delete();
		// remove all notification data
		NotificationsDataDaoFactory.getNotificationDataDao(activity.getBaseContext()).delete();

		Intent intent = new Intent(activity, IntroActivity.class);

		activity.startActivity(intent);
		pDialog.dismiss();
		// Called right after startActivity so the slide animation applies to this switch, and
		// finish() takes the caller off the back stack.
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		activity.finish();
	}

}
