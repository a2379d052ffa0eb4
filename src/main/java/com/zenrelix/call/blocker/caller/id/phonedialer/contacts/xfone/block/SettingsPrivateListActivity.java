/*
 * Hosts SettingsPrivateListFragment under the tag "SettingsPrivateListFragment" and finds it again
 * by that tag for refreshes and back handling. A local broadcast,
 * "refresh_private_list_broadcast", makes the fragment reload its list; the receiver is registered
 * in onCreate and removed in onDestroy. Back first lets the fragment close its search, and
 * onResume redirects to PinEntryActivity when a PIN is due.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.calls.PinLockUtils;
import logging.Logger;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.PinEntryActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

public class SettingsPrivateListActivity extends AppCompatActivity {

    /**
     * LocalBroadcastManager delivers on the main thread, so the fragment reload runs there.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Private list refresh message received!");
            refreshFragment();
        }
    };


    /**
     * Does nothing when no view has focus, since there is no window token to hide the keyboard
     * from.
     */
    public void hideKeyboard()
    {
        View view = getCurrentFocus();
        if (view != null) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The tag must match the one used in onCreate; a missing fragment or one of another type is
     * ignored.
     */
    public final void refreshFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("SettingsPrivateListFragment");

        if(fragment instanceof  SettingsPrivateListFragment) {
            ((SettingsPrivateListFragment)fragment).reloadList();
        }
    }

    /**
     * If the fragment closes its visible search, that consumes the press; otherwise normal back
     * handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment frag = fm.findFragmentByTag("SettingsPrivateListFragment");
        if (frag instanceof SettingsPrivateListFragment) {
            if (((SettingsPrivateListFragment) frag).hideSearchIfVisible()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.settings_private_list_activity);
        } catch(OutOfMemoryError ooe) {
            Logger.error(ooe);
            finish();
            return;
        }

        // From API 26 the navigation bar takes the screen background colour, and clearing the
        // light flag draws its icons light.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int bgColor = ContextCompat.getColor(this, R.color.graph_bg);
            this.getWindow().setNavigationBarColor(bgColor);
            int flags = this.getWindow().getDecorView().getSystemUiVisibility();
            // We want to change tint color to white again.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            this.getWindow().getDecorView().setSystemUiVisibility(flags);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The fragment gets an empty arguments bundle.
        Fragment frag = new SettingsPrivateListFragment();

        Bundle arguments = new Bundle();

        frag.setArguments(arguments);

        ft.replace(R.id.fragment_holder, frag, "SettingsPrivateListFragment");

        // commit is asynchronous, so a lookup by tag can miss the fragment until the transaction
        // has run.
        ft.commit();

        ImageButton backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this::onBackClick);

        // A refresh broadcast from anywhere in the app reloads the list while this screen exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("refresh_private_list_broadcast"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    private void onBackClick(View v) {
        this.finish();
    }

    /**
     * Adds nothing beyond the default handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();

        PinLockUtils.markUnlocked();

    }

    @Override
    public void onResume() {
        super.onResume();

        Context ctx = getApplicationContext();
        // When a PIN is due the entry screen opens and this one closes; otherwise the lock timeout
        // is reset.
        if (PinLockUtils.shouldRequirePin(ctx)) {
            startActivity(new Intent(this, PinEntryActivity.class));
            finish();
        } else {
            PinLockUtils.resetTimeout();
        }

    }
}
