/*
 * Creates the call channel group and two call channels, and makes notification builders bound to
 * one of them. createChannels must run before notifications on those channels are posted on
 * Android 8 and later; NotificationHelper does this once.
 */
package app.callnotify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import androidx.core.app.NotificationCompat;

public class NotificationChannels {

    /**
     * The system stores channels under these ids, so changing one creates a new channel and leaves
     * the old one in the user's settings.
     */
    private static final String CALL_GROUP_ID = "CMP_CALL_NOTIFICATION_GROUP_ID";
    private static final String MISSED_OUTGOING_CALL_CHANNEL_ID = "CMP_MISSED_OUTGOING_CALL_NOTIFICATION_CHANNEL";
    private static final String INCOMING_CALL_CHANNEL_ID = "CMP_INCOMING_CALL_NOTIFICATION_CHANNEL";


    /**
     * A null NotificationManager makes creation a silent no-op.
     */
    public final void createChannel(Context context, NotificationChannel channel) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.createNotificationChannel(channel);
        }
    }

    public final void createCallGroup(Context context) {
        String group_name = context.getString(R.string.title_calls);
        NotificationChannelGroup callGroup = new NotificationChannelGroup(
                CALL_GROUP_ID, group_name);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannelGroup(callGroup);
        }
    }

    /**
     * Both channels use default importance, no sound and public lockscreen visibility. They differ
     * only in id and name, and both belong to the call group.
     */
    public final void createMissedCallChannel(Context context) {
        String name = context.getString(R.string.notification_channel_call_name);
        NotificationChannel channel = new NotificationChannel(MISSED_OUTGOING_CALL_CHANNEL_ID,
                name, NotificationManager.IMPORTANCE_DEFAULT);

        channel.setSound(null, null);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        channel.setGroup(CALL_GROUP_ID);
        createChannel(context, channel);
    }

    public final void createIncomingCallChannel(Context context) {
        String name = context.getString(R.string.notification_channel_incoming_call_name);

        NotificationChannel channel = new NotificationChannel(
                INCOMING_CALL_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);

        channel.setSound(null, null);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        channel.setGroup(CALL_GROUP_ID);
        createChannel(context, channel);
    }


    /**
     * Channel and group classes exist only from API 26, so older versions create nothing and use
     * the builder priority instead.
     */
    public void createChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createCallGroup(context);
            createMissedCallChannel(context);
            createIncomingCallChannel(context);
        }
    }


    /**
     * Ringing calls go to the incoming channel, and all others go to the missed/outgoing channel.
     * Priority 0 is the default priority, which applies where channels do not exist.
     */
    public NotificationCompat.Builder createCallBuilder(Context context, boolean incoming) {
        NotificationCompat.Builder builder;
        if (incoming) {
            builder = new NotificationCompat.Builder(context, INCOMING_CALL_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(context, MISSED_OUTGOING_CALL_CHANNEL_ID);
        }
        builder.setPriority(0);

        return builder;
    }
}
