package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.GraphData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.GraphSegment;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.GraphView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemeManager;

import app.billing.PremiumManager;
import app.call.DialerUtils;
import app.calllog.ui.DialpadFragment;
import app.lorberex.CallThemesFragment2;
import app.calls.DeleteDialogFragment;
import app.calls.DialerPagerAdapter;
import app.calls.NumberActionListener;
import app.calls.PinLockUtils;
import app.calls.PositionListener;

/**
 * The main screen, opened by the launcher, the PIN screen, the wizard and the app's notifications.
 * Its tabs (app.calls.DialerPagerAdapter: call log and dialpad, contacts, call themes, blocking,
 * settings) are numbered from 1; the call-log tab, 1, owns the floating dialpad button.
 */
public class MainActivity extends AppCompatActivity implements GraphView.touchListener,
        DialpadFragment.DialpadListener, PositionListener, NumberActionListener {
    public static final String EXTRA_PLAY_RECORDING_FROM_TOP = "PLAY_RECORDING_FROM_TOP";
    public static final int PAGE_CALL_LOG = 1;

    public View dialpadButton;
    public ViewPager2 pager;
    public BottomNavigationView bottomNavigation;
    /** The call log's multi-select bar: the count of selected rows and their delete button. */
    public View selectionBar;
    public TextView selectionCount;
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
        dialpadButton.setOnClickListener(v -> openDialpad());
        selectionBar = findViewById(R.id.selection_bar);
        selectionCount = findViewById(R.id.selection_count);
        findViewById(R.id.selection_delete).setOnClickListener(v ->
                DeleteDialogFragment.newInstance(-1, v.getId(), false).show(getSupportFragmentManager(), "DeleteDialogFragment"));

        pager = findViewById(R.id.main_pager);
        pager.setAdapter(new DialerPagerAdapter(this, this));
        // The tabs change through the bottom navigation; swipes stay with the tabs' own pages.
        pager.setUserInputEnabled(false);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(item -> {
            selectPage(item.getOrder());
            return true;
        });

        IntentFilter filter = new IntentFilter("app_theme_change_broadcast");
        filter.addAction("call_log_list_view_change_broadcast");
        LocalBroadcastManager.getInstance(this).registerReceiver(settingsChangeReceiver, filter);
        IntentFilter callLogFilter = new IntentFilter("refresh_call_history_broadcast");
        callLogFilter.addAction("recordings_deleted_broadcast");
        LocalBroadcastManager.getInstance(this).registerReceiver(callLogChangeReceiver, callLogFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(themesLoadedReceiver,
                new IntentFilter("call_themes_loaded_broadcast"));
        ThemeManager.getInstance().refreshThemes(this);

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
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callLogChangeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(themesLoadedReceiver);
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
        } else if (requestCode == 10121 && data != null && data.getBooleanExtra("REFRESH_MAIN_CALL_HISTORY", false)) {
            // The call history of one number changed the call log.
            refreshCallLog();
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
        bottomNavigation.setSelectedItemId(R.id.tab_call_log);
        currentPage = PAGE_CALL_LOG;
    }

    /**
     * Shows the tab at a pager position (0 to 4); the page number is one more. The dialpad button
     * belongs to the call log tab and is gone on the others.
     */
    public void selectPage(int position) {
        pager.setCurrentItem(position, false);
        currentPage = position + 1;
        dialpadButton.setVisibility(currentPage == PAGE_CALL_LOG ? View.VISIBLE : View.GONE);
    }

    /** The call log tab, once the pager has created it (ViewPager2 tags page n "f" + n). */
    public DialpadFragment getDialpadFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("f0");
        return fragment instanceof DialpadFragment ? (DialpadFragment) fragment : null;
    }

    public void openDialpad() {
        DialpadFragment fragment = getDialpadFragment();
        if (fragment != null) {
            hideDialpadButton();
            fragment.showBottomSheet(true);
        }
    }

    /**
     * Loads the call log again. A selection stays marked until that load finishes: the fragment then ends it
     * (refresh(false): selection bar gone, Dialpad button back, no row selected).
     */
    public void refreshCallLog() {
        DialpadFragment fragment = getDialpadFragment();
        if (fragment != null) {
            fragment.animateConferenceView(true, false);
        }
    }

    /** The call themes tab waits for its host to rebuild its lists once the theme list is loaded. */
    public final BroadcastReceiver themesLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("f2");
            if (fragment instanceof CallThemesFragment2) {
                ((CallThemesFragment2) fragment).refreshPages();
            }
        }
    };

    /** Calls were added, blocked or deleted, or recordings deleted: the call log loads again. */
    public final BroadcastReceiver callLogChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCallLog();
        }
    };

    // The call log's graph pages report to the activity, which hands them to the call log tab.
    @Override
    public void onPointClicked(GraphSegment point) {
        DialpadFragment fragment = getDialpadFragment();
        if (fragment != null) {
            fragment.loadGraph(point);
        }
    }

    @Override
    public void onDataChanged(GraphData data) {
        DialpadFragment fragment = getDialpadFragment();
        if (fragment != null) {
            fragment.onCallCountsLoaded(data);
        }
    }

    // The call log tab's selection: it starts (onDismiss), counts, asks to confirm a delete, and
    // ends when the list has loaded again (onDataChanged).
    @Override
    public void onDismiss() {
        selectionBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataChanged() {
        selectionBar.setVisibility(View.GONE);
    }

    @Override
    public void onItemsLoaded(int position, int viewId, boolean recordingsOnly) {
        DeleteDialogFragment.newInstance(position, viewId, recordingsOnly).show(getSupportFragmentManager(), "DeleteDialogFragment");
    }

    @Override
    public void onCountUpdated(int count) {
        selectionCount.setText(String.valueOf(count));
    }

    /** The delete dialog's confirmation, for one row (a position) or the selection (-1). */
    @Override
    public void onPositionChanged(int position, int viewId, boolean recordingsOnly) {
        DialpadFragment fragment = getDialpadFragment();
        if (fragment != null) {
            fragment.onItemActionSelected(position, viewId, recordingsOnly);
        }
    }

    /** The assisted-dialing dialog's choice: the number to call and the SIM. */
    @Override
    public void onNumberAction(String number, int sim) {
        DialerUtils.placeCall(this, number, sim);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** The bottom navigation shows no counts, so a call log load leaves it as it is. */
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
