package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;

import app.billing.PremiumManager;
import app.calls.PinLockUtils;

/**
 * The main screen, opened by the launcher, the PIN screen, the wizard and the app's notifications.
 * Its tabs (app.calls.DialerPagerAdapter: call log and dialpad, contacts, call themes, blocking,
 * settings) are numbered from 1; the call-log tab, 1, owns the floating dialpad button.
 */
public class MainActivity extends AppCompatActivity {
    public static final String EXTRA_PLAY_RECORDING_FROM_TOP = "PLAY_RECORDING_FROM_TOP";
    public static final int PAGE_CALL_LOG = 1;

    public View dialpadButton;
    public int currentPage = PAGE_CALL_LOG;
    /** One-shot: the call log plays its first recording, then clears it. */
    public boolean playRecordingFromTop = false;
    /** A tab asked for the default-dialer role (request 112) and waits for the answer. */
    public boolean permissionResultPending = false;

    /**
     * The dialer settings changed the app theme or the call log's list view: the screen and its
     * tabs are built again. A theme change (mode 1 dark, 2 light, 0 follow the system, whose night
     * flag comes along) is stored with the colours of the theme it shows.
     */
    public final BroadcastReceiver settingsChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("app_theme_change_broadcast".equals(intent.getAction())) {
                int selectedTheme = intent.getIntExtra("selected_theme_extra", 1);
                int nightMode = intent.getIntExtra("night_mode_extra", 0);
                AppSettings.setThemeMode(context, selectedTheme);
                if (selectedTheme == 1 || (selectedTheme == 0 && nightMode == Configuration.UI_MODE_NIGHT_YES)) {
                    AppSettings.applyDarkThemeDefaults(context);
                } else {
                    AppSettings.applyLightThemeDefaults(context);
                }
            }
            recreate();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dialpadButton = findViewById(R.id.dialpad_button);

        IntentFilter filter = new IntentFilter("app_theme_change_broadcast");
        filter.addAction("call_log_list_view_change_broadcast");
        LocalBroadcastManager.getInstance(this).registerReceiver(settingsChangeReceiver, filter);

        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /** The in-call and after-call screens ask for the call's recording to be played. */
    private void handleIntent(Intent intent) {
        if (intent != null && intent.getBooleanExtra(EXTRA_PLAY_RECORDING_FROM_TOP, false)) {
            playRecordingFromTop = true;
            openRecordingsPage();
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(settingsChangeReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PinLockUtils.shouldRequirePin(getApplicationContext())) {
            startActivity(new Intent(this, PinEntryActivity.class));
            finish();
        } else {
            PinLockUtils.resetTimeout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PinLockUtils.markUnlocked();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 112 && permissionResultPending) {
            // The role dialog is answered: the PIN timeout stretched for it is back to normal.
            permissionResultPending = false;
            PinLockUtils.resetTimeout();
        } else if (requestCode == 10171 && resultCode == RESULT_OK) {
            // The premium screen's "get premium": billing decides.
            PremiumManager.getInstance().refreshPremiumState(this);
        }
    }

    public void markPermissionResultPending() {
        permissionResultPending = true;
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus == null) {
            focus = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** The recordings are listed in the call log. */
    public void openRecordingsPage() {
        currentPage = PAGE_CALL_LOG;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** The bottom navigation comes with the tabs' pager; until then there is nothing to refresh. */
    public void postNavigationRefresh() {
    }

    public View getDialpadButtonView() {
        return dialpadButton;
    }

    public void showDialpadButton() {
        dialpadButton.setVisibility(View.VISIBLE);
    }

    public void hideDialpadButton() {
        dialpadButton.setVisibility(View.INVISIBLE);
    }

    public boolean isPlayRecordingFromTop() {
        return playRecordingFromTop;
    }

    public void setPlayRecordingFromTop(boolean playRecordingFromTop) {
        this.playRecordingFromTop = playRecordingFromTop;
    }
}
