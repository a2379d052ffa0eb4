package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallLogPrefs;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.wizard.WizardActivity;

import app.recording2.AppPreferences;

import app.calls.PinLockUtils;

import logging.Logger;
import androidx.core.content.ContextCompat;
import splash.SplashInstaller;

/**
 * Routes to pin entry, the wizard or the main screen, and always finishes itself afterwards.
 */
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Acts only on Android Q and later with theme mode 0. A theme is reapplied only when the
     * stored primary color does not match the night mode. An undefined night mode leaves the theme
     * untouched.
     */
    public final void applyStatusBarTheme() {
        // Match the stored theme to the system night mode when theme mode 0 is set
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppSettings.getThemeMode(this) == 0) {
            int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            int currentTheme = AppSettings.getPrimaryColor(this);
            if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                if (currentTheme != ContextCompat.getColor(this, R.color.colorPrimary)) {
                    AppSettings.applyDarkThemeDefaults(this);
                }
            } else if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
                if (currentTheme != ContextCompat.getColor(this, R.color.theme_light_primary)) {
                    AppSettings.applyLightThemeDefaults(this);
                }
            }
        }
    }

    public void openMainScreen() {
        Logger.d("Start main screen...");
        // Try to open the main activity
        Intent intent;
        // The wizard is opened with SINGLE_TOP and without NEW_TASK.
        if (CallLogPrefs.isFlagEnabledOrFalse(this)) {
            intent = new Intent(this, WizardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            intent = new Intent(this, MainActivity.class);

            // While pin-locked, the main screen is kept out of the recents list.
            if (PinLockUtils.isPinLocked(this)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            // If the start fails, the error is logged and the splash still finishes.
            try {
                startActivity(intent);
            } catch (Exception exc) {
                Logger.logException(exc);
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If super.onCreate fails, including with OutOfMemoryError, the activity finishes instead
        // of running half-initialized.
        try {
            super.onCreate(savedInstanceState);
        } catch (java.lang.OutOfMemoryError | Exception exc) {
            Logger.logException(exc);
            finish();
            return;
        }
        // AppPreferences must be initialized before any code below reads it.
        AppPreferences.init(getApplication());
        SplashInstaller.install(this);
        Logger.d("Started...");

        applyStatusBarTheme();

        PinLockUtils.resetTimeout();

        if (PinLockUtils.shouldRequirePin(this)) {
            Intent passwordIntent = new Intent(this, PinEntryActivity.class);
            startActivity(passwordIntent);
            finish();
        } else {
            openMainScreen();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Logger.d("OnNewIntent");
        applyStatusBarTheme();

        PinLockUtils.resetTimeout();

        if (PinLockUtils.shouldRequirePin(this)) {
            Intent passwordIntent = new Intent(this, PinEntryActivity.class);
            startActivity(passwordIntent);
            finish();
        } else {
            openMainScreen();
        }
    }
}
