/*
 * Posts and clears the app's call-blocked and call-recording notifications through the system
 * NotificationManager. The blocked notification uses id 110 on "channel_04", and the recording one
 * uses "channel_03" with a delete intent built for id 3, the id cancelRecordingNotification
 * clears. Tapping either one opens MainActivity. Dismissing the recording notification sends a
 * broadcast to CallTimeResetReceiver.
 */
package app.calls;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.MainActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import logging.Logger;

import androidx.core.app.NotificationCompat;

public class CallNotifications {

    public static void cancelCallBlockedNotification(Context context) {
        // Any failure while clearing is logged and swallowed, so callers never see an exception.
        try {
            final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(110);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void cancelRecordingNotification(Context context) {
        try {
            final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(3);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The notification id serves as both the extra and the request code, so intents for different
     * ids stay separate PendingIntents instead of replacing one another; FLAG_IMMUTABLE stops
     * holders of the intent from changing that extra.
     */
    public static PendingIntent createDismissIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, CallTimeResetReceiver.class);
        intent.putExtra("com.my.app.notificationId", notificationId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), notificationId,
                intent, PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    public static void showCallBlockedNotification(Context context) {
        // Clears any earlier blocked notification before posting a fresh one under the same id
        // 110. Unlike the other methods here, nothing catches exceptions, so a failure reaches the
        // caller.
        cancelCallBlockedNotification(context);

        Intent notificationIntent = new Intent(context, MainActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_04");

        // setAutoCancel removes the notification once the user taps it.
        Notification notification = builder.setSmallIcon(R.drawable.block)
                .setContentTitle(context.getString(R.string.in_app_name))
                .setContentText(context.getString(R.string.call_blocked_notification))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent).build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(110, notification);
    }

    /**
     * notifyId picks the id the notification is posted under.
     */
    public static void showRecordingNotification(Context context, int notifyId, String number) {
        try {
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The PendingIntent to launch our activity if the user selects this notification

            Intent notificationIntent = new Intent(context, MainActivity.class);
            // Same MainActivity intent and request code 0 as the blocked notification, so both
            // resolve to one PendingIntent, and FLAG_UPDATE_CURRENT refreshes it.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT |
                            PendingIntent.FLAG_IMMUTABLE);

            // The delete intent always carries id 3, whatever notifyId is.
            PendingIntent pendingIntentDelete = CallNotifications.createDismissIntent(context, 3);

            // The large icon is decoded from the same drawable as the small icon on every call.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_03")
                    .setContentTitle(context.getText(R.string.in_app_name))
                    .setContentText(number).setSmallIcon(R.drawable.record_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(
                            context.getResources(),
                            R.drawable.record_notification))
                    .setContentIntent(pendingIntent)
                    .setDeleteIntent(pendingIntentDelete);

            Notification notification = builder.build();

            mNotificationManager.notify(notifyId,
                    notification);
        } catch (Exception e) {
            // Any failure while building or posting is logged, and no notification is shown.
            Logger.logException(e);
        }
    }

}
