/*
 * Hosts CallThemesFragment2 for picking a theme, with a theme id and phone number passed as intent
 * extras through start. onCreate colours the system bars, adds the fragment only on a fresh
 * launch, and registers a local broadcast receiver that reloads the fragment's pages when assigned
 * contacts change. Without extras it finishes at once and registers no receiver, so onDestroy
 * unregisters only when the flag is set. onPause and onResume call PinLockUtils, and onResume
 * sends the user to the PIN screen and closes this screen when a PIN is required.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.themes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.PinEntryActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;

import app.lorberex.CallThemesFragment2;

import app.calls.PinLockUtils;

import logging.Logger;

public class ThemeSelectActivity extends AppCompatActivity {
    /**
     * Records whether the receiver was registered, so onDestroy unregisters only a receiver that
     * onCreate actually added.
     */
    public boolean receiverRegistered = false;

    public static void start(Activity activity, Integer themeId, String number) {
        Intent intent = new Intent(activity, ThemeSelectActivity.class);
        intent.putExtra("theme_id_key", themeId);
        intent.putExtra("phone_number_key", number);
        activity.startActivity(intent);
    }

    public void applySystemBarColors() {
        int toolbarColor = AppSettings.getToolbarColor(this);
        int flags = getWindow().getDecorView().getSystemUiVisibility(); // get existing flags

        int themeMode = AppSettings.getThemeMode(ThemeSelectActivity.this);
        // Masks out only the night bits of uiMode, so the comparison ignores the other mode flags.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // dark bars: theme mode 1, or mode 0 while the system is in night mode
        if (themeMode == 1 ||
                (themeMode == 0 && currentNightMode == Configuration.UI_MODE_NIGHT_YES)) {

            // Clearing the light flag gives light status bar icons on the dark toolbar colour.
            getWindow().getDecorView().setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().setNavigationBarColor(toolbarColor);

                // The flags are read again because the previous call changed them; the stale copy
                // would undo the status bar change.
                flags = getWindow().getDecorView().getSystemUiVisibility(); // get existing flags
                getWindow().getDecorView().setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        } else {
            // Setting the light flag gives dark icons for light bars.
            getWindow().getDecorView().setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().setNavigationBarColor(toolbarColor);

                flags = getWindow().getDecorView().getSystemUiVisibility(); // get existing flags
                getWindow().getDecorView().setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }

        // The status bar gets the toolbar colour in both branches.
        getWindow().setStatusBarColor(toolbarColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theme_select);
        applySystemBarColors();

        Intent intent = getIntent();
        Bundle args = intent.getExtras();

        if (args != null) {
            // getInt returns 0 when the extra is missing.
            Integer themeId = args.getInt("theme_id_key");
            String phoneNumber = args.getString("phone_number_key");

            // After recreation the FragmentManager restores the fragment itself, so adding it
            // again would make a duplicate.
            if (savedInstanceState == null) {
                Fragment fragment = new CallThemesFragment2();

                Bundle arguments = new Bundle();
                arguments.putString("phone_number_key", phoneNumber);
                arguments.putInt("theme_id_key", themeId);

                fragment.setArguments(arguments);

                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction()
                        .add(R.id.container, fragment, "CallThemesFragment")
                        .commit();
            }
            // Registered on every onCreate with extras, including recreations, and paired with the
            // unregister in onDestroy.
            LocalBroadcastManager.getInstance(this).registerReceiver(contactsRefreshReceiver, new IntentFilter("refresh_theme_assigned_contacts_broadcast"));
            receiverRegistered = true;
        } else {
            receiverRegistered = false;
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(contactsRefreshReceiver);
        }
    }

    /**
     * Created when the activity is constructed, so it already exists when onCreate registers it.
     */
    public final BroadcastReceiver contactsRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("Assigned contacts refresh message received!");

            try {
                CallThemesFragment2 fragment
                        = (CallThemesFragment2) getSupportFragmentManager()
                        .findFragmentByTag("CallThemesFragment");

                if (null != fragment) {
                    // The fragment can be missing, for example before the transaction commits, so
                    // it is checked for null.
                    fragment.reloadPages();
                }

            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        PinLockUtils.markUnlocked();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends the user to PIN entry and closes this screen; otherwise it resets the PIN timeout.
        if (PinLockUtils.shouldRequirePin(getApplicationContext())) {
            Intent pinIntent = new Intent(this, PinEntryActivity.class);
            startActivity(pinIntent);
            finish();
        } else {
            PinLockUtils.resetTimeout();
        }
    }
}
