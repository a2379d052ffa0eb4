package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.initializer;

import android.content.Context;

import androidx.startup.Initializer;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppPreferences;

import java.util.Collections;
import java.util.List;

/**
 * Startup hook with no dependencies. It opens the app's preference stores before other code reads
 * them and has no instance to hand to other initializers, so it returns null.
 */
public class AppPrefInitializer implements Initializer {
    @Override
    public Object create(Context context) {
        initPreferences(context);
        return null;
    }

    /**
     * Opens six stores by the exact names other code must use. The return value is always null, so
     * callers rely only on the side effect.
     */
    public AppPreferences initPreferences(Context context) {
        AppPreferences.open(context, "country_app_preferences");
        AppPreferences.open(context, "settings_pref");
        AppPreferences.open(context, "callmasterapp");
        AppPreferences.open(context, "theme_pref");
        AppPreferences.open(context, "app_rater_pref");
        AppPreferences.open(context, "call_themes_pref");
        return null;
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
