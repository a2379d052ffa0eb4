/*
 * Confirms the running app's package name matches one expected name and ends the activity's task
 * when it does not. verifyAppOrExit runs checkPackageName, logs any failure, calls finishTask, and
 * reports the outcome as a boolean.
 */
package app.call;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import logging.Logger;

public class PackageGuard {

    /**
     * Returns false after finishing and removing the task on mismatch, true otherwise.
     */
    public static boolean verifyAppOrExit(Activity activity) {
        try {
            checkPackageName(
                    activity,
                    "com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone"
            );
        } catch (final PackageCheckException e) {
            Logger.error(e);
            finishTask(
                    activity
            );
            return false;
        }
        return true;
    }

    /**
     * Skips the check when the expected name is null or empty. Throws code 4 for an empty current
     * name and code 5 for a name that differs, ignoring case.
     */
    public static void checkPackageName(Context context, String validPackageNames) throws PackageCheckException {
        if (validPackageNames != null && validPackageNames.length() > 0) {
            String currentPackageName = context.getPackageName();
            if (TextUtils.isEmpty(currentPackageName)) {
                throw new PackageCheckException(4, "Current package name is empty: packageName=\"" + currentPackageName + "\";");
            } else if (!currentPackageName.equalsIgnoreCase(validPackageNames)) {
                throw new PackageCheckException(5, "Not valid package name:  CurrentPackageName=\"" + currentPackageName + "\";  validPackageNames=" + validPackageNames + ";");
            }
        }
    }

    public static void finishTask(Activity activity) {
        activity.finishAndRemoveTask();
    }
}
