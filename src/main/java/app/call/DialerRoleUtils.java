/*
 * Checks whether this app is the default phone dialer and asks the user to make it so. On Android
 * Q and later it uses RoleManager's dialer role when the device offers it. Otherwise it falls back
 * to comparing and requesting TelecomManager's default dialer package. Both request paths start
 * the activity with request code 112, so the caller's result handler sees one code.
 */
package app.call;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telecom.TelecomManager;

import app.calls.CrashReporter;

public class DialerRoleUtils {
    /**
     * Intent for the system change-default-dialer screen, naming the package to propose.
     */
    public static Intent createDefaultDialerIntent(String packageName) {
        Intent intent = new Intent("android.telecom.action.CHANGE_DEFAULT_DIALER");
        intent.putExtra("android.telecom.extra.CHANGE_DEFAULT_DIALER_PACKAGE_NAME", packageName);
        return intent;
    }

    /**
     * Returns false and reports to CrashReporter when context is null.
     */
    public static boolean isDefaultDialer(Context context) {
        if (context == null) {
            CrashReporter.recordException(new NullPointerException("Context is null"));
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = context.getSystemService(RoleManager.class);
            if (roleManager.isRoleAvailable(RoleManager.ROLE_DIALER)) {
                return roleManager.isRoleHeld(RoleManager.ROLE_DIALER);
            } else {
                TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                String packageName = context.getPackageName();
                return packageName.equals(telecom.getDefaultDialerPackage());
            }
        } else {
            TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            String packageName = context.getPackageName();
            return packageName.equals(telecom.getDefaultDialerPackage());
        }
    }

    /**
     * Does nothing and returns false when this package is already the default dialer. Returns true
     * only when the system screen opened directly. If no activity handles the intent, it opens a
     * chooser for the same intent and returns false.
     */
    public static boolean requestDefaultDialerLegacy(Activity activity) {
        TelecomManager telecom = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);
        String packageName = activity.getPackageName();
        if (!packageName.equals(telecom.getDefaultDialerPackage())) {
            Intent intent = DialerRoleUtils.createDefaultDialerIntent(packageName);

            try {
                activity.startActivityForResult(intent, 112);
                return true;
            } catch (ActivityNotFoundException e) {
                Intent chooserIntent = Intent.createChooser(intent, "");
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(chooserIntent, 112);
                return false;
            }
        }
        return false;
    }

    /**
     * Returns true only when a role request screen was launched. Returns false when the role is
     * already held; devices before Q or without the role get the legacy result.
     */
    public static boolean requestDefaultDialer(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = activity.getSystemService(RoleManager.class);
            // check if the dialer role is available on this device
            boolean isRoleAvailable = roleManager.isRoleAvailable(RoleManager.ROLE_DIALER);
            if (isRoleAvailable) {
                // check whether the app already holds the dialer role
                boolean isRoleHeld = roleManager.isRoleHeld(RoleManager.ROLE_DIALER);
                if (!isRoleHeld) {
                    Intent roleManagerIntent = roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER);
                    activity.startActivityForResult(roleManagerIntent, 112);
                    return true;
                }
            } else {
                return DialerRoleUtils.requestDefaultDialerLegacy(activity);
            }
        } else {
            return DialerRoleUtils.requestDefaultDialerLegacy(activity);
        }
        return false;
    }
}
