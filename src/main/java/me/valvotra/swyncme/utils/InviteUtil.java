package me.valvotra.swyncme.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Html;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.models.NameModel;
import com.melvitra.contacts.models.PhoneModel;
import com.melvitra.contacts.utils.ContactQueryUtil;
import com.melvitra.contacts.utils.PrettyNameUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.UserAuthData;

public final class InviteUtil {

	private static final String IS_INVITE_PER_MAIL_ALLOWED = "is_invite_per_mail_allowed";

	/**
	 * Returns a list with the same objects but checks if it is possible to invite them.
	 * It will be false, if they have no emails or phone numbers or if they have been invited less then 7 days ago.
	 * Contacts that are already valvotra members are left unchanged.
	 */
	public static List<ContactModel> checkInviteStatus(final Context context, final List<ContactModel> contacts) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		for(ContactModel model :contacts) {
			// Valvotra members are skipped, so their invitePossible flag keeps whatever value it
			// already had.
			if (!model.isValvotraContact()) {
				if (!isInvitePossibleDueToGivenData(model)) {
					model.setInvitePossible(false);
				} else {
					final String id = ContactQueryUtil.convertContactIdToLookUpKey(context, model.getId());
					// Timestamps are keyed by the contact's lookup key, not its raw id.
					// setLastTimeInvite must be passed that same key or this check never sees the
					// invite.
					final long lastTime = prefs.getLong(id, 0);
					model.setInvitePossible(isInvitePossible(lastTime));
				}
			}
		}
		// The same list is returned and its elements were changed in place.
		return contacts;
	}

	/**
	 * Returns a boolean if it is possible to invite this contacts.
	 * It will be false, if is already a valvotra member and if they have been invited less then 7 days ago.
	 * Loads the emails and phone numbers of the contact first.
	 */
	public static boolean checkInviteStatus(final Context context, final ContactModel contact) {
		// Emails and phones are queried and replace the contact's current lists before the data
		// check, which depends on them.
		final List<PhoneModel> phoneModels = ContactQueryUtil.getPhoneModelsByContactId(context, contact.getId(), ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
		contact.setEmails(ContactQueryUtil.getEmailModelsByContactId(context, contact.getId(), ContactsContract.CommonDataKinds.Email.CONTACT_ID));
		contact.setPhones(phoneModels);
		boolean isInvitePossible = false;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (!contact.isValvotraContact()) {
			if (!isInvitePossibleDueToGivenData(contact)) {
				isInvitePossible = false;
			} else {
				final String id = ContactQueryUtil.convertContactIdToLookUpKey(context, contact.getId());
				final long lastTime = prefs.getLong(id, 0);
				isInvitePossible = isInvitePossible(lastTime);
			}
		}
		return isInvitePossible;
	}

	/**
	 * Returns a boolean if it is possible to invite this contacts.
	 * It will be false, if is already a valvotra member and if they have been invited less then 7 days ago.
	 */
	public static boolean checkInviteStatusManualMember(final Context context, final ContactModel contact) {
		// Unlike the overload above, this does not query emails or phones, so the contact must
		// already carry both lists.
		boolean isInvitePossible = false;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (!contact.isValvotraContact()) {
			if (!isInvitePossibleDueToGivenData(contact)) {
				isInvitePossible = false;
			} else {
				final String id = ContactQueryUtil.convertContactIdToLookUpKey(context, contact.getId());
				final long lastTime = prefs.getLong(id, 0);
				isInvitePossible = isInvitePossible(lastTime);
			}
		}
		return isInvitePossible;
	}

	/**
	 * Returns a boolean if a mail invite can be triggered by this user.
	 * Defaults to false if it was never set.
	 */
	public static boolean isInvitePerMailAllowed(final Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Logout clears the default preferences, so this returns false again after logout.
		return prefs.getBoolean(IS_INVITE_PER_MAIL_ALLOWED, false);
	}

	/**
	 * Set the current time for the given contact id
	 */
	public static void setLastTimeInvite(final Context context, final String id) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		final SharedPreferences.Editor editor = prefs.edit();
		// Stored in the default preferences next to other settings, so the clear() in LogoutUtil
		// resets every invite timestamp.
		editor.putLong(id, System.currentTimeMillis());
		editor.apply();
	}

	/**
	 * Shared preference to define if the current user can invite per mail.
	 */
	public static void setInvitePerMailAllowed(final Context context, final boolean isInviteAllowed) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(IS_INVITE_PER_MAIL_ALLOWED, isInviteAllowed);
		editor.apply();
	}

	/**
	 * Check if the contact has smthing useful to invite them. Which are emails or phonenumbers.
	 */
	private static boolean isInvitePossibleDueToGivenData(final ContactModel contact) {
		// Both lists must be non-null. A single email or a single phone number is enough.
		return !contact.getEmails().isEmpty() || !contact.getPhones().isEmpty();
	}

	/**
	 * Check if last invite time is longer then 7 days ago or not.
	 */
	private static boolean isInvitePossible(final long lastTime) {
		// 0 is the default from prefs.getLong, so a contact that was never invited is always
		// allowed.
		if (lastTime != 0) {
			// Example: with now at 1,000,000,000,000 ms the cutoff is 999,395,200,000 (7 ×
			// 86,400,000 ms earlier). An invite stored 6 days ago lies above it and blocks; one
			// stored exactly 7 days ago does not. A stored time in the future also blocks until 7
			// days after it.
			if (lastTime > System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7)) {
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * Starts an activity to invite this contact.
	 * Also checks if it is a mail or a sms message regarding to the given target.
	 */
	public static void startInviteActivity(final Context context, final String target, final ContactModel contact, boolean invitesGroup) {
		final UserAuthData data = Valvotra.get().userAuthentication().userData();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Uses the stored name-order preference and falls back to first name first.
		final boolean lastNameFirst = prefs.getBoolean(context.getString(R.string.last_name_first), false);
		final BaseUserData userData = data.getUserData();
		final NameModel name = new NameModel();
		name.setNamePrefix(userData.getNameprefix());
		name.setFirstName(userData.getFirstname());
		name.setLastName(userData.getLastname());
		PrettyNameUtil.getPrettyName(null, name, lastNameFirst);

		final Bundle bundle = new Bundle();
		if (invitesGroup) {
			// Any target containing '@' is sent as mail. Everything else is treated as a phone
			// number for SMS.
			if (target.contains("@")) { // is a mail
				bundle.putString("type", "email");
				final Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
						Uri.fromParts("mailto", target, null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						context.getString(R.string.invite_mail_subject));
				emailIntent.putExtra(Intent.EXTRA_TEXT,
						Html.fromHtml(context.getString(R.string.mail_html_group)));
				context.startActivity(Intent.createChooser(emailIntent,
						context.getString(R.string.invite_mail_intent)));
			} else {
				bundle.putString("type", "sms");
				final Uri smsUri = Uri.parse("smsto:" + target);
				final Intent smsIntent = new Intent(Intent.ACTION_VIEW, smsUri);
				final String bodyGreets = context.getString(R.string.sms_invite_body_greeting);
				final String firstPart = bodyGreets + contact.prettyName(lastNameFirst);
				final String secondPart =  context.getString(R.string.sms_invite_body_part1_group) + " " + Uri.parse(context.getString(R.string.sms_invite_group_link));
				// sms_body is the extra that SMS apps read to prefill the message text.
				smsIntent.putExtra("sms_body", firstPart + " " + secondPart );
				context.startActivity(smsIntent);
			}
		} else {
			if (target.contains("@")) { // is a mail
				bundle.putString("type", "email");
				final Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
						Uri.fromParts("mailto", target, null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						context.getString(R.string.invite_mail_subject));
				emailIntent.putExtra(Intent.EXTRA_TEXT,
						Html.fromHtml(context.getString(R.string.mail_html)));
				context.startActivity(Intent.createChooser(emailIntent,
						context.getString(R.string.invite_mail_intent)));
			} else {
				bundle.putString("type", "sms");
				final Uri smsUri = Uri.parse("smsto:" + target);
				final Intent smsIntent = new Intent(Intent.ACTION_VIEW, smsUri);
				final String firstPart = context.getString(R.string.sms_invite_body_greeting) + contact.prettyName(lastNameFirst);
				final String secondPart = context.getString(R.string.sms_invite_body_part1) + " " + Uri.parse(context.getString(R.string.sms_invite_deep_link));
				smsIntent.putExtra("sms_body", firstPart + " " + secondPart );
				context.startActivity(smsIntent);
			}
		}
		// Logged as soon as the sending app is started, whether or not the user actually sends the
		// invite. The type records which branch ran.
		bundle.putString("state", "accepted");
		FirebaseAnalytics.getInstance(Valvotra.get()).logEvent("contact_invite_from_list", bundle);
	}
}
