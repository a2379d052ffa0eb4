/*
 * Notification listener that watches for notifications posted by the package named in
 * dialerPackage and removes each one on the main thread, but only if notification access is still
 * held when the removal runs. Notifications from other packages, and all removals, are ignored.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.notification;

import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import app.callnotify.DialerRoleUtils;

public class NotificationService extends NotificationListenerService {
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final String dialerPackage = "com.samsung.android.dialer";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // compareTo returning 0 means an exact, case-sensitive match on the package name.
        if (dialerPackage.compareTo(sbn.getPackageName()) == 0) {
            scheduleCancel(sbn.getKey());
        }
    }

    public final void scheduleCancel(String key) {
        // Only the key is captured, and the cancel runs on a later pass of the main looper, not
        // inside this callback.
        handler.post(() -> cancelDialerNotification(key));
    }

    private void cancelDialerNotification(String key) {
        if (DialerRoleUtils.hasNotificationAccess(getApplicationContext())) {
            cancelNotification(key);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
