package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.content.Context;
import android.content.SharedPreferences;

import app.recording2.AppPreferences;

/**
 * The app's first launch. The first-launch time itself is the one AppPreferences keeps.
 */
public class FirstLaunchStore {
    private static final String PREFS_NAME = "first_launch";
    private static final String KEY_LAUNCHED = "launched";

    /**
     * True on the first launch after install, false on every later one. Each call counts as a
     * launch, so CallMasterApp asks once per process start.
     */
    public static boolean isFirstLaunch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_LAUNCHED, false)) {
            return false;
        }
        prefs.edit().putBoolean(KEY_LAUNCHED, true).apply();
        return true;
    }

    /** Epoch milliseconds; 0 when unknown. */
    public static long getFirstLaunchTime(Context context) {
        return AppPreferences.getInstance(context).getFirstLaunchDate();
    }
}
