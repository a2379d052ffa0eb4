/*
 * An Activity whose onCreate only runs the platform's base setup and sets no layout; it also
 * exposes its simple class name as a public log tag.
 */
package com.calldorado.ads.adsapi.ui;

import android.app.Activity;
import android.os.Bundle;

import kotlin.jvm.internal.Reflection;

public final class AdsDebugActivity extends Activity {
    public final String logTag = Reflection.getOrCreateKotlinClass(AdsDebugActivity.class).getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
