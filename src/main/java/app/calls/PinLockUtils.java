/*
 * Keeps the PIN lock setting and the PIN in a private preferences file, and tracks in static
 * memory whether the user has unlocked recently. Saving the PIN or enabling the lock marks an
 * unlock. shouldRequirePin asks for the PIN when a lock is configured and either no unlock is
 * recorded or the last one is older than lockTimeoutMs. Unlock state lives only in memory, so a
 * new process starts locked.
 */
package app.calls;

import android.content.Context;
import android.content.SharedPreferences;

import logging.Logger;

public class PinLockUtils {
    private static final String PREFERENCE_DATA = "pin_lock_data";
    private static final String PREFERENCE_KEY = "pin_key";
    private static final String PREFERENCE_PASSWORD_KEY = "pin_password_key";
    /**
     * These static fields are process-wide and start as locked with no unlock time; the timeout
     * defaults to three seconds.
     */
    public static boolean unlocked = false;
    public static long lastUnlockTime = 0;
    public static long lockTimeoutMs = 3000;

    public static boolean isPinLocked(Context context) {
        boolean locked = false;
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(PinLockUtils.PREFERENCE_DATA, Context.MODE_PRIVATE);
            boolean pinEnabled = sharedPref.getBoolean(PinLockUtils.PREFERENCE_KEY, false);
            String pin = sharedPref.getString(PinLockUtils.PREFERENCE_PASSWORD_KEY, null);
            // Locked only when the enabled flag is true and a PIN string is stored; any read
            // failure is logged and treated as not locked.
            if (pinEnabled && pin != null) {
                locked = true;
            }
        } catch (Exception e) {
            Logger.logError(e, "isPinLocked call failed");
        }

        return locked;
    }

    public static String getPin(Context context) {
        String result = null;
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(PinLockUtils.PREFERENCE_DATA, Context.MODE_PRIVATE);
            result = sharedPref.getString(PinLockUtils.PREFERENCE_PASSWORD_KEY, null);
        } catch (Exception e) {

            Logger.logError(e, "getPin call failed");
        }

        return result;
    }

    public static boolean savePinEnabled(Context context, boolean enabled) {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(PinLockUtils.PREFERENCE_DATA, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(PinLockUtils.PREFERENCE_KEY, enabled);

            editor.apply();
            // Enabling records an unlock time, and unlocked is set true in both cases, so turning
            // the lock off leaves the session unlocked.
            if (enabled) {
                markUnlocked();
            }
            setUnlocked(true);
        } catch (Exception e) {
            Logger.logError(e, "pin data saving failed 1");
            return false;
        }

        return true;
    }

    public static boolean savePin(Context context, boolean enabled, String pin) {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(PinLockUtils.PREFERENCE_DATA, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(PinLockUtils.PREFERENCE_KEY, enabled);
            editor.putString(PinLockUtils.PREFERENCE_PASSWORD_KEY, pin);

            editor.apply();
            if (enabled) {
                markUnlocked();
                setUnlocked(true);
            }
        } catch (Exception e) {
            Logger.logError(e, "pin data saving failed 2");
            return false;
        }

        return true;
    }


    public static void setUnlocked(boolean unlocked) {
        PinLockUtils.unlocked = unlocked;
    }


    /**
     * With the default 3000 ms: after an unlock at time T, a check at T+2000 returns false, while
     * at T+4000 the lock has expired, unlocked is cleared and the PIN is required.
     */
    public static boolean shouldRequirePin(Context context) {
        return isPinLocked(context) && (!unlocked || isLockExpired());
    }

    public static void markUnlocked() {
        lastUnlockTime = System.currentTimeMillis();
    }

    /**
     * Whenever it reports expiry it also clears unlocked, so any later check needs a fresh unlock.
     */
    public static boolean isLockExpired() {
        if (lastUnlockTime == 0) {
            unlocked = false;
            return true; // never unlocked
        }

        long now = System.currentTimeMillis();
        if ((now - lastUnlockTime) > lockTimeoutMs) {
            unlocked = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lengthens the window to 10 seconds until resetTimeout restores 3 seconds.
     */
    public static void extendTimeout() {
        lockTimeoutMs = 10*1000;
    }


    public static void resetTimeout() {
        lockTimeoutMs = 3*1000;
    }
}
