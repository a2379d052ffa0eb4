/*
 * Checks whether the app is an enabled notification listener or the default dialer, and can open
 * the listener settings screen when access is missing.
 */
package app.callnotify;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telecom.TelecomManager;

import androidx.core.app.NotificationManagerCompat;

public class DialerRoleUtils {
    /**
     * Returns the access state found before any user action. When it is false it also opens the
     * system notification-listener settings, so the caller must check again after returning.
     */
    public static boolean requestNotificationAccess(Activity activity) {
        boolean hasAccess = false;
        // check whether our package is among the enabled notification listeners
        for (String packageName : NotificationManagerCompat.getEnabledListenerPackages(activity)) {
            if (packageName.equals(activity.getPackageName())) {
                hasAccess = true;
                break;
            }
        }

        if (!hasAccess) {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            activity.startActivity(intent);
        }

        return hasAccess;
    }

    /**
     * Does the same package check as requestNotificationAccess but never opens settings.
     */
    public static boolean hasNotificationAccess(Context activity) {
        boolean hasAccess = false;
        String packageName = activity.getPackageName();
        // check whether our package is among the enabled notification listeners
        for (String iPackageName : NotificationManagerCompat.getEnabledListenerPackages(activity)) {
            if (iPackageName.equals(packageName)) {
                hasAccess = true;
                break;
            }
        }

        return hasAccess;
    }

    /**
     * From Android 10, the dialer role decides when that role exists. Otherwise, and on older
     * versions, the package name is compared with TelecomManager's default dialer package.
     */
    public static boolean isDefaultDialer(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = context.getSystemService(RoleManager.class);

            if (roleManager.isRoleAvailable(RoleManager.ROLE_DIALER)) {
                return roleManager.isRoleHeld(RoleManager.ROLE_DIALER);
            }
        }

        TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        return context.getPackageName().equals(tm.getDefaultDialerPackage());
    }
}
