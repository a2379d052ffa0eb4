/*
 * Defines the app's five notification channels, "channel_01" to "channel_05", and registers them
 * with the NotificationManager on Android 8.0 and later. Each create method builds one channel
 * with a localized name and low importance. The setup methods register one channel or all five,
 * catching and logging any failure. The first two channels are also silent, have no badge or
 * lights, and are hidden on a secure lock screen.
 */
package app.calls;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import logging.Logger;

public class NotificationChannels {

    public final Context context;

    public NotificationChannels(Context context) {
        this.context = context;
    }

    /**
     * TargetApi only quiets lint; these classes do not exist below Android 8.0, which is why every
     * setup method checks SDK_INT before calling a create method.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public final NotificationChannel createRecordingChannel() {
        String name = context.getString(R.string.notif_call_recording);
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel("channel_01", name, importance);

        // A null sound with null attributes turns off the channel sound, and VISIBILITY_SECRET
        // hides the notification on a secure lock screen.
        channel.setShowBadge(false);
        channel.enableLights(false);
        channel.setSound(null, null);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        return channel;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public final NotificationChannel createServiceChannel() {
        String name = context.getString(R.string.caller_id_service_description);
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel("channel_02", name, importance);
        channel.setShowBadge(false);
        channel.enableLights(false);
        channel.setSound(null, null);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        return channel;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public final NotificationChannel createSystemChannel() {
        String name = context.getString(R.string.notif_system);
        int importance = NotificationManager.IMPORTANCE_LOW;
        // Left at default settings apart from low importance; CallNotifications posts the
        // recording notification on this id.
        NotificationChannel channel = new NotificationChannel("channel_03", name, importance);
        return channel;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public final NotificationChannel createBlockedChannel() {
        String name = context.getString(R.string.call_blocked_notification_description);
        int importance = NotificationManager.IMPORTANCE_LOW;
        // CallNotifications posts the call-blocked notification on this id, so the two strings
        // must match.
        NotificationChannel channel = new NotificationChannel("channel_04", name, importance);
        return channel;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public final NotificationChannel createThemesChannel() {
        String name = context.getString(R.string.title_call_themes);
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel("channel_05", name, importance);
        return channel;
    }

    public void setupRecordingChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager notificationManager = getNotificationManager();
                NotificationChannel channel = createRecordingChannel();
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                notificationManager.createNotificationChannel(channel);
            } catch (Exception e) {
                // The tag shows in the log which setup call failed.
                Logger.i(e, "setupChannel1");
            }
        }
    }

    public void setupServiceChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager notificationManager = getNotificationManager();
                NotificationChannel channel = createServiceChannel();
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                notificationManager.createNotificationChannel(channel);
            } catch (Exception e) {
                Logger.i(e, "setupChannel2");
            }
        }
    }

    public void setupThemesChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager notificationManager = getNotificationManager();
                NotificationChannel channel = createThemesChannel();
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                notificationManager.createNotificationChannel(channel);
            } catch (Exception e) {
                Logger.i(e, "setupChannel5");
            }
        }
    }

    /**
     * Registering an id that already exists is allowed, so this can run on every start. A single
     * try block covers all five calls, so an exception from one skips the channels after it in the
     * order recording, service, system, blocked, themes.
     */
    public void setupAllChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager notificationManager = getNotificationManager();
                notificationManager.createNotificationChannel(createRecordingChannel());
                notificationManager.createNotificationChannel(createServiceChannel());
                notificationManager.createNotificationChannel(createSystemChannel());
                notificationManager.createNotificationChannel(createBlockedChannel());
                notificationManager.createNotificationChannel(createThemesChannel());
            } catch (Exception e) {
                Logger.i(e, "setupChannels");
            }
        }
    }

    /**
     * Nothing is cached; each call wraps the given context in a new object.
     */
    public static NotificationChannels getInstance(Context context) {
        return new NotificationChannels(context);
    }

    public final NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

}
