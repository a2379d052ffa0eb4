/*
 * Androidx Startup hook that asks ClientRegistry for a client under each of six fixed preference
 * names, declaring no initializers it must follow.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.initializer;

import android.content.Context;

import androidx.startup.Initializer;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ClientRegistry;

import clients.Client;

import java.util.Collections;
import java.util.List;

public class AppPrefInitializer implements Initializer<Client> {
    @Override
    public Client create(Context context) {
        initPreferences(context);
        return null;
    }

    public Client initPreferences(Context context) {
        // Only the side effects of these calls matter here: every returned client is discarded,
        // and both methods hand back null.
        ClientRegistry.getClient(context, "country_app_preferences");
        ClientRegistry.getClient(context, "settings_pref");
        ClientRegistry.getClient(context, "callmasterapp");
        ClientRegistry.getClient(context, "theme_pref");
        ClientRegistry.getClient(context, "app_rater_pref");
        ClientRegistry.getClient(context, "call_themes_pref");
        return null;
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
