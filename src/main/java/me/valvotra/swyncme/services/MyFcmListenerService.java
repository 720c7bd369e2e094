/*
 * Receives Firebase data messages and, for a logged-in user only, may start an update sync and
 * then post a system notification whose title depends on the "action" field. After each posting
 * attempt it sends a broadcast announcing it. The "action" and "message" values are read from the
 * data map before the login check. The sync check runs before any notification, so a "silent"
 * message can still trigger a sync. sendNotification checks the push preference, builds a
 * notification that opens HomeActivity and hands it to the static notify helper, which other code
 * can also call.
 */
package me.valvotra.swyncme.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.activites.HomeActivity;
import me.valvotra.swyncme.fragments.SettingsFragment;
import me.valvotra.swyncme.utils.SyncConstants;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyFcmListenerService";

    /**
     * Shared static intent sent after each notification attempt; being public, other code can read
     * the same action string.
     */
    public static final Intent BROADCAST_NOTIFICATION = new Intent("notification.deltaSync.received");

    /**
     * Called when message is received.
     *
     * @param message FCM remote message.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map data = message.getData();
        Log.v(TAG, "[onMessageReceived] data: " + data);

        // Both values default to "" when their key is absent, so a message with neither key falls
        // through to the empty-action branch.
        String action = "";
        if (data.containsKey("action"))
            action = data.get("action").toString();
        String msg = "";
        if (data.containsKey("message"))
            msg = data.get("message").toString();

        // This check comes before the sync trigger, so a logged-out user gets neither a sync nor a
        // notification.
        if (!Valvotra.get().userAuthentication().isLoggedIn()) {
            Log.w(TAG, "[onMessageReceived] user not logged in, preventing notifications.");
            return;
        }

        // Runs for every action, including "silent" and an empty one, so a message carrying
        // deltaSync "1" starts a sync even when nothing is shown.
        triggerUpdateIfNecessary(data);

        if (!TextUtils.isEmpty(action)) {
            Log.v(TAG, "[onMessageReceived] action: " + action);
            // The action chooses the title. "openApp" and "notification" use the fixed "Valvotra",
            // the permission and company-invite actions share one string resource, and "invite"
            // uses another. Anything else gets the default title. The action is always passed on
            // as the channel id.
            switch (action) {
                case "openApp":
                case "notification": {
                    try {
                        // URLDecoder turns "+" into a space and %XX sequences into UTF-8
                        // characters, so "Hello+there%21" becomes "Hello there!".
                        sendNotification("Valvotra", URLDecoder.decode(msg, "UTF-8"), action);
                    } catch (UnsupportedEncodingException e) {
                        Log.w(TAG, "[onMessageReceived] notification ", e);
                        // If UTF-8 is reported unsupported, the one-argument decode is used
                        // instead, which decodes with the platform default charset.
                        sendNotification("Valvotra", URLDecoder.decode(msg), action);
                    }
                    notifyNotificationReceived();
                    break;
                }

                case "permission":
                case "company_invite":
                case "company_group_invite": {
                    try {
                        sendNotification(getString(R.string.valvotra_permission),
                                URLDecoder.decode(msg, "UTF-8"), action);
                    } catch (UnsupportedEncodingException e) {
                        sendNotification(getString(R.string.valvotra_permission),
                                URLDecoder.decode(msg), action);
                        Log.w(TAG, "[onMessageReceived] permission, company-invite, group-invite",
                                e);
                    }
                    notifyNotificationReceived();
                    break;
                }

                // No notification and no broadcast here; only the sync already handled by
                // triggerUpdateIfNecessary applies.
                case "silent":
                    // only delta sync
                    break;

                case "invite": {
                    try {
                        sendNotification(getString(R.string.valvotra_group_invite),
                                URLDecoder.decode(msg, "UTF-8"), action);
                    } catch (UnsupportedEncodingException e) {
                        sendNotification(getString(R.string.valvotra_group_invite),
                                URLDecoder.decode(msg), action);
                        Log.w(TAG, "[onMessageReceived] invite", e);
                    }
                    notifyNotificationReceived();
                    break;
                }

                // Unknown actions still produce a notification with the default title, and the
                // unknown action string becomes the channel id.
                default: {
                    try {
                        sendNotification(getString(R.string.valvotra_notification_default_title),
                                URLDecoder.decode(msg, "UTF-8"), action);
                    } catch (UnsupportedEncodingException e) {
                        sendNotification(getString(R.string.valvotra_notification_default_title),
                                URLDecoder.decode(msg), action);
                    }
                    notifyNotificationReceived();
                    break;
                }
            }
        } else {
            // With no action, a message made only of whitespace is skipped. Otherwise the default
            // title is used, and the empty action becomes the channel id.
            if (msg != null && msg.trim().length() > 0) {
                try {
                    sendNotification(getString(R.string.valvotra_notification_default_title),
                            URLDecoder.decode(msg, "UTF-8"), action);
                } catch (UnsupportedEncodingException e) {
                    sendNotification(getString(R.string.valvotra_notification_default_title),
                            URLDecoder.decode(msg), action);
                }
                notifyNotificationReceived();
            } else {
                Log.v(TAG, "[onMessageReceived] Empty action, nothing todo?");
            }
        }
    }

    /**
     * Called after sendNotification returns, so the broadcast goes out even when the push
     * preference suppressed the notification.
     */
    private void notifyNotificationReceived() {
        sendBroadcast(BROADCAST_NOTIFICATION);
    }

    /**
     * An absent key and an empty value both leave deltaSync as "" and return early without
     * syncing.
     */
    private void triggerUpdateIfNecessary(Map data) {
        String deltaSync = "";
        if (data.containsKey("deltaSync")) {
            deltaSync = data.get("deltaSync").toString();
        }

        if (TextUtils.isEmpty(deltaSync))
            return;

        // Only "1" starts the update sync. Any other non-empty value is ignored.
        if ("1".equalsIgnoreCase(deltaSync)) {
            Log.v(TAG, "[triggerUpdateIfNecessary] true");
            Valvotra.get().startSync(SyncConstants.UPDATE_SYNC);
        }
    }

    /**
     * Send notification to the notification bar after the message has been received. If user has
     * disabled notifications on the app then the message is dropped.
     *
     * @param title     Notification title.
     * @param message   Notification message.
     * @param channelId Notification channel id.
     */
    private void sendNotification(String title, String message, String channelId) {
        // Returning here skips only the notification; the caller still sends the broadcast
        // afterwards.
        if (!SettingsFragment.pushPreference(this)) {
            Log.v(TAG, "sendNotification bailout due to user settings! " + message);
            return;
        }

        // Tapping opens HomeActivity with the "navigate_updates" extra. CLEAR_TOP reuses an
        // existing HomeActivity by clearing the activities above it.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("navigate_updates", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the current time cut to an int, so successive notifications normally
        // get distinct PendingIntents instead of overwriting one another. FLAG_ONE_SHOT makes each
        // usable once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_ONE_SHOT);
        int accentColor = ContextCompat.getColor(this, R.color.colorAccent);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // BigTextStyle shows the full message when expanded, and setAutoCancel removes the
        // notification when it is tapped. The channel id is the action string from
        // onMessageReceived.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(accentColor)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message)
                        .setBigContentTitle(title)
                        .setSummaryText(message))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(sound)
                .setChannelId(channelId)
                .setContentIntent(pendingIntent);

        // The id comes from a second time reading, so each notification normally gets its own slot
        // instead of replacing an earlier one.
        notify(this, (int) System.currentTimeMillis(), notificationBuilder.build());
    }

    /**
     * Helpers
     */
    public static void cancelAllNotifications(Context context) {
        // Removes every notification this app has posted, including all those created by
        // sendNotification.
        getNotificationManager(context).cancelAll();
    }

    /**
     * Public so code outside this service can post through the same NotificationManagerCompat
     * path.
     */
    public static void notify(Context context, int id, Notification n) {
        getNotificationManager(context).notify(id, n);
    }

    private static NotificationManagerCompat getNotificationManager(Context context) {
        return NotificationManagerCompat.from(context);
    }
}
