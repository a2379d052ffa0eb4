/*
 * Startup hook that initializes the Reprint library with the application context rather than the
 * context it receives, then returns null; it declares no other initializers it must run after.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.initializer;

import android.content.Context;

import androidx.startup.Initializer;

import com.github.ajalt.reprint.core.Reprint;
import com.orm.SugarContext;

import java.util.Collections;
import java.util.List;

public class ReprintInitializer implements Initializer<SugarContext> {
    @Override
    public SugarContext create(Context context) {

        Reprint.initialize(context.getApplicationContext());
        return null;
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
