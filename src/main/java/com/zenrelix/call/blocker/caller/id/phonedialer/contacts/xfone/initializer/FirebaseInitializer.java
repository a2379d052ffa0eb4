/*
 * Startup hook that brings up the default FirebaseApp from the given context and returns that
 * instance as its startup result, with no other initializers it must run after.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.initializer;

import android.content.Context;

import androidx.startup.Initializer;

import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.List;

public class FirebaseInitializer implements Initializer<FirebaseApp> {
    @Override
    public FirebaseApp create(Context context) {
        return FirebaseApp.initializeApp(context);
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
