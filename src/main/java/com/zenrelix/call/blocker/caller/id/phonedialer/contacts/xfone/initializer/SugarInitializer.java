/*
 * Startup hook that sets up the Sugar ORM context from the application context, so that later
 * SugarRecord calls such as the places worker's find and save have a database to work on.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.initializer;

import android.content.Context;

import androidx.startup.Initializer;

import com.orm.SugarContext;

import java.util.Collections;
import java.util.List;

public class SugarInitializer implements Initializer<SugarContext> {
    @Override
    public SugarContext create(Context context) {

        SugarContext.init(context.getApplicationContext());
        return null;
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
