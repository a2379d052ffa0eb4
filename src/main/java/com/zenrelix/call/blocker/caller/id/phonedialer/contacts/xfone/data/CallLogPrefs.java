/*
 * Reads and writes a set of boolean, long and string settings, each in a named store fetched
 * through ClientRegistry.getClient with file and key names produced by LongFormatter.format from
 * fixed long values. Each getter and setter opens the store itself, so no state is held between
 * calls, and a getter and a setter share a value only when they format the same two numbers. Every
 * method catches and logs any exception, so a getter falls back to its starting value and a setter
 * returns normally without reporting the failure.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.content.Context;

import app.format.LongFormatter;
import logging.Logger;
import prefs.PrefsEditor;

import java.util.Calendar;

public class CallLogPrefs {
    /**
     * Store names formatted once when the class loads; the methods below format their own file and
     * key names inline rather than reading these fields.
     */
    public static final String FLAG_PREFS_NAME = LongFormatter.format(176734506483231846L);

    public static final String FLAG_ONE_PREFS_NAME = LongFormatter.format(176734145705978982L);
    public static final String FLAG_TWO_PREFS_NAME = LongFormatter.format(176734098461338726L);

    public static final String FLAG_THREE_PREFS_NAME = LongFormatter.format(176734021151927398L);

    public static final String FLAG_DEFAULT_PREFS_NAME = LongFormatter.format(176734424878853222L);

    public static final String FLAG_OPTION_PREFS_NAME = LongFormatter.format(176734321799638118L);

    public static final String PROMPT_PREFS_NAME = LongFormatter.format(176734265965063270L);

    public static final String LONG_PREFS_NAME = LongFormatter.format(176734643922185318L);

    public static final String STRING_PREFS_NAME = LongFormatter.format(176734566612773990L);

    /**
     * A missing key and a failed lookup both give true here, because the starting value and the
     * getBoolean default agree.
     */
    public static boolean isFlagEnabled(Context context) {

        boolean isEnabled = true;

        try {
            isEnabled = ClientRegistry.getClient(context, LongFormatter.format(176735494325709926L))
                    .getBoolean(LongFormatter.format(176735434196167782L), true);
        } catch (Exception ex) {
            Logger.error(ex);
        }

        return isEnabled;
    }

	/**
	 * Unlike isFlagEnabled, the two fallbacks differ: a missing key still reads as true through
	 * the getBoolean default, while an exception leaves the starting false in place, so false
	 * comes back only for a stored false or a failed lookup.
	 */
	public static boolean isFlagEnabledOrFalse(Context context) {
        boolean isEnabled = false;
        try {
            isEnabled = ClientRegistry.getClient(context, LongFormatter.format(176736276009757798L))
                    .getBoolean(LongFormatter.format(176736215880215654L), true);
        } catch (Exception ex) {
            Logger.error(ex);
        }

        return isEnabled;
    }

    /**
     * Writes the flag that isFlagEnabledOrFalse reads (same file and key); the wizard clears it
     * when it completes.
     */
    public static void setFlagEnabledOrFalse(Context context, boolean isSet) {
        try {
            PrefsEditor editor = ClientRegistry.getClient(context, LongFormatter.format(176736276009757798L)).edit();
            editor.putBoolean(LongFormatter.format(176736215880215654L), isSet);
            editor.apply();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Gives true when the key is absent or the read fails, so the app bar counts as expanded until
     * setAppBarExpanded stores false.
     */
    public static boolean isOptionEnabled(Context context) {

        boolean isEnabled = true;

        try {
            isEnabled = ClientRegistry.getClient(context, LongFormatter.format(176735133548457062L))
                    .getBoolean(LongFormatter.format(176735073418914918L), true);
        } catch (Exception ex) {
            Logger.error(ex);
        }

        return isEnabled;
    }

    /**
     * Returns true both when nothing has been stored and when the read throws; only a stored false
     * written by setFlagThree makes it false.
     */
    public static boolean isPromptShown(Context context) {

        boolean isPromptShown = true;

        try {
            isPromptShown = ClientRegistry.getClient(context, LongFormatter.format(176734918800092262L))
                    .getBoolean(LongFormatter.format(176734858670550118L), true);
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return isPromptShown;
    }

    /**
     * -1 marks both a missing key and a failed read, so a caller cannot tell the two apart; the
     * early return and the fall-through give the same value.
     */
    public static long getStoredLong(Context context) {
        long result = -1;
        try {
            result = ClientRegistry.getClient(context, LongFormatter.format(176735889462701158L))
                    .getLong(LongFormatter.format(176735829333159014L), -1);
            return result;
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return result;
    }

    /**
     * null covers both an absent key and a failed read.
     */
    public static String getStoredString(Context context) {
        String result = null;
        try {
            result = ClientRegistry.getClient(context, LongFormatter.format(176735726253943910L))
                    .getString(LongFormatter.format(176735666124401766L), null);
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return result;
    }

    /**
     * Stores the flag isOptionEnabled reads (same file and key): whether the call log's graph app
     * bar is expanded.
     */
    public static void setAppBarExpanded(Context context, boolean expanded) {
        try {
            PrefsEditor editor = ClientRegistry.getClient(context, LongFormatter.format(176735133548457062L)).edit();
            editor.putBoolean(LongFormatter.format(176735073418914918L), expanded);
            editor.apply();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Each setter fetches the store, puts one value and calls apply on the editor; if getClient or
     * a put throws, the exception is logged and the caller is not told.
     */
    public static void setFlagOne(Context context, boolean isSet) {
        try {
            PrefsEditor editor = ClientRegistry.getClient(context, LongFormatter.format(176735313937083494L)).edit();
            editor.putBoolean(LongFormatter.format(176735253807541350L), isSet);
            editor.apply();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    public static void setFlagTwo(Context context, boolean isSet) {
        try {
            PrefsEditor editor = ClientRegistry.getClient(context, LongFormatter.format(176735026174274662L)).edit();
            editor.putBoolean(LongFormatter.format(176734966044732518L), isSet);
            editor.apply();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Writes the flag that isPromptShown reads (same file and key): the dialer settings' call log
     * list view.
     */
    public static void setFlagThree(Context context, boolean isSet) {
        try {
            PrefsEditor editor = ClientRegistry.getClient(context, LongFormatter.format(176734918800092262L)).edit();
            editor.putBoolean(LongFormatter.format(176734858670550118L), isSet);
            editor.apply();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Stores the value getStoredString reads (same file and key): the account that spam reports
     * are sent under (ReportDialogFragment).
     */
    public static void setStoredString(Context context, String input) {
        try {
            PrefsEditor editor = ClientRegistry.getClient(context, LongFormatter.format(176735726253943910L)).edit();
            editor.putString(LongFormatter.format(176735666124401766L), input);
            editor.apply();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Puts the flag and the current time into one editor so a single apply covers both; if
     * getClient throws, no editor exists and neither value is stored.
     */
    public static void setFlagWithTime(Context context, boolean isSet) {
        try {
            PrefsEditor editor = ClientRegistry.getClient(context, LongFormatter.format(176736134275837030L)).edit();
            editor.putBoolean(LongFormatter.format(176736074146294886L), isSet);
            // Calendar.getInstance().getTimeInMillis() gives milliseconds since the epoch, which
            // does not depend on the device time zone.
            long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
            editor.putLong(LongFormatter.format(176735992541916262L), currentTimeInMillis);
            editor.apply();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }
}
