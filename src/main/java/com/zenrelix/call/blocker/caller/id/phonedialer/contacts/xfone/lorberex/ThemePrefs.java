/*
 * Stores theme state in SharedPreferences obtained through ClientRegistry: the raw theme list
 * JSON, the time of the last save of that list, and the user's chosen theme as an integer type
 * plus its Gson-serialized form. File names and keys come from LongFormatter applied to numeric
 * constants. Every method catches and logs its own exceptions, so reads fall back to null, 0 or 1,
 * and failed writes produce no error for the caller.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ClientRegistry;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;

import app.format.LongFormatter;

import logging.Logger;

public class ThemePrefs {
    public final static String THEMES_JSON_KEY = LongFormatter.format(176764919146654822L);
    public final static String LAST_FETCH_KEY = LongFormatter.format(176764846132210790L);
    public final static String THEME_KEY = LongFormatter.format(176764773117766758L);
    public final static String THEME_TYPE_KEY = LongFormatter.format(176764631383845990L);
    public static final String THEMES_JSON_SAVE_KEY = LongFormatter.format(176764519714696294L);
    /**
     * One shared Gson reads and writes the selected theme.
     */
    public static final Gson gson = new Gson();

    /**
     * Returns null when nothing is saved or the read fails; the callers then fall back to the
     * bundled JSON.
     */
    public static String getSavedThemesJson(Context context) {
        String jsonThemes = null;
        try {
            SharedPreferences themePrefs = ClientRegistry.getClient(context, LongFormatter.format(176766284946254950L));
            jsonThemes = themePrefs.getString(LongFormatter.format(176766211931810918L), null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return jsonThemes;
    }

    /**
     * Returns 0 when nothing is saved, so refreshThemes sees the last fetch as far older than five
     * seconds.
     */
    public static long getLastFetchTime(Context context) {
        long lastFetch = 0;
        try {
            SharedPreferences fetchPrefs = ClientRegistry.getClient(context, LongFormatter.format(176765992888478822L));
            lastFetch = fetchPrefs.getLong(LongFormatter.format(176765919874034790L), 0);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return lastFetch;
    }

    /**
     * A saved type of 1 or 2 returns a freshly built built-in theme. Any other type deserializes
     * the stored theme JSON, or a formatted default string when nothing is stored. saveTheme
     * stores the theme id as the type, so a chosen theme with id 1 or 2 comes back as a built-in
     * one. A parse failure returns null.
     */
    public static LorbeRex getSavedTheme(Context context) {
        LorbeRex selectedTheme = null;

        try {
            SharedPreferences prefs = ClientRegistry.getClient(context, LongFormatter.format(176765563391749222L));
            int savedType = getSavedThemeType(context);
            if (savedType == 1 || savedType == 2) {
                return ThemeManager.getInstance().getThemeForType(context, savedType);
            } else {
                String defaultTheme = LongFormatter.format(176765108125215846L);
                String selectedThemeJson = prefs.getString(LongFormatter.format(176765378708155494L), defaultTheme);
                selectedTheme = gson.fromJson(selectedThemeJson, LorbeRex.class);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return selectedTheme;
    }

    /**
     * A stored 0 means unset, and an unset type resolves to the app's theme mode; if getting the
     * preferences or the int throws, the result is 1.
     */
    public static int getSavedThemeType(Context context) {
        int themeType = 1;
        try {
            SharedPreferences prefs = ClientRegistry.getClient(context, LongFormatter.format(176765563391749222L));
            themeType = prefs.getInt(LongFormatter.format(176765490377305190L), 0);
            if (themeType == 0) {
                themeType = AppSettings.getResolvedThemeMode(context);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return themeType;
    }



    /**
     * apply() commits to memory at once and writes to disk in the background.
     */
    public static void saveThemesJsonString(Context context, String jsonThemes) {
        try {
            SharedPreferences prefs = ClientRegistry.getClient(context, LongFormatter.format(176766284946254950L));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(LongFormatter.format(176766211931810918L), jsonThemes);
            editor.apply();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * saveThemesJson calls this just before storing the JSON itself.
     */
    public static void saveLastFetchTime(Context context, long lastFetchTime) {
        try {
            SharedPreferences prefs = ClientRegistry.getClient(context, LongFormatter.format(176765992888478822L));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(LongFormatter.format(176765919874034790L), lastFetchTime);
            editor.apply();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Stores the theme id as the saved type and the whole theme as JSON in one apply. A null theme
     * or null id throws before apply, so nothing is written.
     */
    public static void saveTheme(Context context, LorbeRex theme) {

        try {
            SharedPreferences prefs = ClientRegistry.getClient(context, LongFormatter.format(176765563391749222L));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(LongFormatter.format(176765490377305190L), theme.getId());
            editor.putString(LongFormatter.format(176765378708155494L), gson.toJson(theme));
            editor.apply();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
