/*
 * Startup hook that plants a CallMasterApp.ErrorReportingTree in Timber, so every Timber call made
 * afterwards, including the workers' Timber.w calls, passes through that tree; it returns null and
 * has no dependencies.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.initializer;

import android.content.Context;

import androidx.startup.Initializer;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class TimberInitializer implements Initializer<Timber> {

    @Override
    public Timber create(Context context) {

        Timber.plant(new CallMasterApp.ErrorReportingTree());

        return null;
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
