/*
 * Hosts RecordingSettingsFragment in the fragment_holder container and applies the same PIN lock
 * checks on pause and resume as PinSettingsActivity.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.settings;

import app.calls.PinLockUtils;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.PinEntryActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import logging.Logger;
import app.recording2.RecordingSettingsFragment;
import androidx.core.content.ContextCompat;

public class RecordingSettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only OutOfMemoryError during inflation is caught here; the activity then logs it and
        // closes.
        try {
            setContentView(R.layout.recording_settings_activity);
        } catch (OutOfMemoryError e) {
            Logger.logException(e);
            finish();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.graph_bg));
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        // Each onCreate, including one after recreation, places a new fragment in the holder with
        // an empty argument bundle, replacing whatever was there.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new RecordingSettingsFragment();
        Bundle args =  new Bundle();
        fragment.setArguments(args);
        ft.replace(R.id.fragment_holder, fragment, "RecordingSettingsFragment");
        ft.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called on every pause, so that onResume can decide whether the lock should be shown
        // again.
        PinLockUtils.markUnlocked();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When a PIN is due, this screen closes in favour of PinEntryActivity; otherwise the lock
        // timeout is restarted.
        if (PinLockUtils.shouldRequirePin(getApplicationContext())) {
            Intent iPinActivity = new Intent(this, PinEntryActivity.class);
            startActivity(iPinActivity);
            finish();
        } else {
            PinLockUtils.resetTimeout();
        }
    }
}
