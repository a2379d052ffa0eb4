package util;

import android.content.Context;

import app.call.DialerRoleUtils;

/**
 * Whether the caller-ID service stays off. The app starts it only while it holds the default
 * dialer role (as the settings and after-call screens do once the role is granted).
 */
public class CallerIdPolicy {
    public static boolean shouldSkipService(Context context) {
        return !DialerRoleUtils.isDefaultDialer(context);
    }
}
