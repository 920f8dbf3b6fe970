/*
 * Receives GCM push messages, reads the sender, title and text from the data bundle, and ignores
 * any message whose userprofileid matches the logged-in profile. The "type" value picks a title, a
 * broadcast action and whether a system notification is posted. Chat messages are held back while
 * the chat with that same sender is open, and friend messages while the circle screen is showing.
 * For each typed message, an intent with the text is broadcast, and generateNotification posts a
 * notification that reopens MainActivity with all the push extras. Messages without a type produce
 * neither a notification nor a broadcast.
 */
package com.valnetia.life.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;

import com.google.android.gms.gcm.GcmListenerService;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.LoginManager;

/**
 * Handle the gcm push notification here.
 */
public class MyGcmListenerService extends GcmListenerService {

    private final static String TAG = "GCMIntentService";

    /**
     * These fields are static; notification_type is read afresh from each message, and is null
     * when the message has no "type" key.
     */
    static String ContentID = null;
    static String useractivityId = null;
    static String notification_type;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        CommonApplication.getInstance().logDebug("GCMIntentServiceReceived message");

        String sender = null, title = null, userprofileid = null;
        // Defaults to an empty Spanned so the toString calls below work even when the push has no
        // "message" key.
        Spanned message = Html.fromHtml("");

        if (data.containsKey("userprofileid")) userprofileid = data.getString("userprofileid");
        if (data.containsKey("username")) sender = data.getString("username");
        if (data.containsKey("messagecount")) data.getString("messagecount");
        // Bundle.getString yields null when the key is absent, and a null type skips all the
        // handling below.
        notification_type = data.getString("type");
        if (data.containsKey("title")) title = data.getString("title");
        if (data.containsKey("message"))
            message = Html.fromHtml(data.getString("message"));

        if (!LoginManager.getInstance(this).getProfileId().equals(userprofileid)) {

            if (notification_type != null) {
                Intent newIntent = new Intent();
                String subText;
                if (notification_type.equals("1")) {
                    // Message push notification
                    title = sender;
                    subText = message.toString();
                    newIntent.setAction("com.valnetia.life.pushnotifications.DISPLAY_MESSAGE");

                    if (Common.isMessageChatFragment) {
                        // While a chat screen is open, only messages from someone other than the
                        // current chat partner raise a notification.
                        if (!Common.chatscreenProfileId.equals(userprofileid))
                            generateNotification(this, subText, title, data, userprofileid);
                    } else {
                        generateNotification(this, subText, title, data, userprofileid);
                    }
                } else if (notification_type.equals("2")) {
                    // Friend push notification
                    title = "Roamlife";

                    // Strips every " :" sequence, so "user : added you" becomes "user added you".
                    subText = message.toString().replace(" :", "");
                    newIntent.setAction("com.valnetia.life.pushnotifications.DISPLAY_FRIEND");

                    if (!Common.isCircleFragment)
                        generateNotification(this, subText, title, data, userprofileid);
                } else if (notification_type.equals("3")) {
                    // Announcement push notification
                    title = "RoamLife Announcement";
                    subText = message.toString();
                    newIntent.setAction("com.valnetia.life.pushnotifications.DISPLAY_ANNOUNCEMENT");
                    generateNotification(this, subText, title, data, userprofileid);
                } else {
                    // Unknown types still notify, but the broadcast intent below carries no
                    // action.
                    title = "Roamlife";
                    subText = message.toString();
                    generateNotification(this, subText, title, data, userprofileid);
                }

                newIntent.putExtra("message", message.toString());
                sendBroadcast(newIntent);

            }
        }
    }


    @SuppressWarnings("deprecation")
    private static void generateNotification(Context context, String message, String title, Bundle data, String userprofileid) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Marks the forwarded extras so MainActivity can tell it was opened from a notification;
        // this writes into the received bundle itself.
        data.putBoolean("fromNotification", true);
        intent.putExtras(data);
        // A random request code from 0 to 9999 usually keeps the pending intents of separate
        // notifications apart; on a clash, FLAG_UPDATE_CURRENT swaps in the newest extras.
        PendingIntent pIntent = PendingIntent.getActivity(context, (int) (Math.random() * 10000), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pIntent)
                .setAutoCancel(true);

        Notification note = builder.build();
        note.defaults |= Notification.DEFAULT_SOUND;
        note.defaults |= Notification.DEFAULT_LIGHTS;
        // Vibration pattern: no delay, 300 ms on, 200 ms off, 300 ms on.
        long[] pattern = {0, 300, 200, 300};
        note.vibrate = pattern;

        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The sender's profile id serves as the notification id
        notificationmanager.notify(notificationId(userprofileid), note);
    }

    /**
     * Uses the profile id itself when it is numeric, so "42" gives 42; otherwise it uses the
     * string's hash, so one sender keeps reusing a single notification slot.
     */
    private static int notificationId(String userprofileid) {
        try {
            return Integer.parseInt(userprofileid);
        } catch (NumberFormatException e) {
            return String.valueOf(userprofileid).hashCode();
        }
    }


}
