/*
 * Static readers of device and app details: a display name from the build manufacturer and model,
 * the OS release with its SDK level, the installed app's version name, and a three-digit number
 * taken from the operator code.
 */
package app.call;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import logging.Logger;

import java.util.Locale;

public class DeviceInfo {
    /**
     * Omits the manufacturer when the model already starts with it, ignoring case, e.g.
     * manufacturer "abc" and model "abc X1" give "Abc X1", while model "X1" gives "Abc X1" too.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase(Locale.getDefault()).startsWith(manufacturer.toLowerCase(Locale.getDefault()))) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest as is. Null or empty input gives "".
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


    /**
     * Parses the first three characters of the operator code. Returns 0 when the code is empty or
     * not numeric, or when it is shorter than three characters (that case throws and is logged).
     */
    public static int getMcc(Context ctx) {
        int mcc = 0;
        try {
            String networkCode = TelephonyUtils.getOperatorCode(ctx);
            if (!TextUtils.isEmpty(networkCode)) {
                String mccInString = networkCode.substring(0, 3);
                mcc = Integer.parseInt(mccInString);
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return mcc;
    }

    public static String getOsVersion() {
        // For example release "13" at SDK 33 gives "13(33)".
        return Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")";
    }

    /**
     * Returns "" when the package lookup fails.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
        }
        String appVersion = "";
        if (pInfo != null) {
            appVersion = pInfo.versionName;
        }
        return appVersion;
    }
}
