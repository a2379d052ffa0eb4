/*
 * Settings screen for the call log list layout, app theme, assisted dialing and the default phone
 * app role. Two spinners are filled from string arrays and preset from CallLogPrefs and
 * AppSettings. Each one drops its first selection callback through an ignore flag, then stores or
 * broadcasts the user's choice through LocalBroadcastManager. A theme choice goes through
 * applyThemeSelection to applyAppTheme, which compares the stored mode with the system night mode
 * to decide between storing the mode directly and broadcasting a change with RESULT_OK. The
 * assisted dialing and default phone app rows are refreshed in onActivityResult when their screens
 * return. The PIN lock is checked in onResume, and awaitingDialerResult stops the timeout from
 * being reset while the dialer request is open.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallerIdService;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.PinEntryActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallLogPrefs;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;

import app.recording2.AppPreferences;

import app.call.DialerRoleUtils;

import app.calls.PinLockUtils;
import timber.log.Timber;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DialerSettingsActivity extends AppCompatActivity {

    public Spinner callLogViewSpinner;
    /**
     * Starts true, so the first onItemSelected call, the one for the selection made in onCreate,
     * is dropped instead of being stored and broadcast.
     */
    public boolean ignoreCallLogSpinnerEvent = true;
    public Spinner appThemeSpinner;
    public boolean ignoreThemeSpinnerEvent = true;

    public TextView assistedDialingTitle;
    public TextView assistedDialingSubtitle;
    public TextView defaultPhoneAppTitle;
    public TextView defaultPhoneAppSubtitle;
    public Button defaultPhoneAppButton;
    /**
     * Shown in place of the button once this app is the default dialer.
     */
    public ImageView defaultPhoneAppCheckMark;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays RESULT_CANCELED unless applyAppTheme broadcasts a theme change or the app becomes
        // the default dialer.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.dialer_settings_activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            // Clear the light navigation bar flag so the navigation bar icons stay light
            int flags = this.getWindow().getDecorView().getSystemUiVisibility();
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }


        FrameLayout backArrowLayout = findViewById(R.id.back);
        backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClicked(view);
            }
        });

        callLogViewSpinner = findViewById(R.id.call_log_list_view_spinner);

        ArrayAdapter<CharSequence> callLogSpinnerArrayAdapter = new ArrayAdapter<CharSequence>(
                this,
                R.layout.theme_dark_recording_settings_spinner_item,
                getResources().getStringArray(R.array.call_log_list_view_options));

        callLogViewSpinner.setAdapter(callLogSpinnerArrayAdapter);

        // The mapping is inverted twice. isPromptShown true gives callLogSpinnerselect 1 and
        // therefore position 0; false gives position 1. The listener stores position 0 back as
        // true, so both directions agree.
        boolean separateList = CallLogPrefs.isPromptShown(this);
        int callLogSpinnerselect = separateList ? 1 : 0;
        callLogViewSpinner.setSelection(callLogSpinnerselect == 0 ? 1 : 0);
        callLogViewSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {

                        if (ignoreCallLogSpinnerEvent) {
                            ignoreCallLogSpinnerEvent = false;
                            return;
                        }

                        int selectedCallLogView = getCallLogViewSpinner(DialerSettingsActivity.this).getSelectedItemPosition();
                        // Position 0 stores true through setFlagThree and any other position
                        // stores false. The broadcast that follows only signals that the setting
                        // changed.
                        boolean separateList =  selectedCallLogView == 0;
                        CallLogPrefs.setFlagThree(DialerSettingsActivity.this, separateList);
                        notifyCallLogViewChanged(DialerSettingsActivity.this, DialerSettingsActivity.this);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
            );

        appThemeSpinner = findViewById(R.id.app_theme_spinner);
        int arrayId;

        // Android 10 and higher use their own list of theme options
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            arrayId = R.array.app_theme_options;
        } else {
            arrayId = R.array.app_theme_options_pie;
        }

        ArrayAdapter<CharSequence> themeSpinnerArrayAdapter = new ArrayAdapter<CharSequence>(
                this,
                R.layout.theme_dark_recording_settings_spinner_item,
                getResources().getStringArray(arrayId));

        appThemeSpinner.setAdapter(themeSpinnerArrayAdapter);
        int selection = 0;
        // Stored theme modes: 0 = follow system, 1 = dark, 2 = light
        int themeMode = AppSettings.getThemeMode(this);
        // Maps stored mode to position: 2 gives 1 (light), 0 gives 2 (follow system), and 1 or any
        // other value gives 0 (dark).
        if (themeMode == 2) {
            selection = 1;
        } else if (themeMode == 0) {
            selection = 2;
        }

        appThemeSpinner.setSelection(selection);
        appThemeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {

                        // The theme listener is attached after setSelection, and this flag drops
                        // the callback for that initial selection.
                        if (ignoreThemeSpinnerEvent) {
                            ignoreThemeSpinnerEvent = false;
                            return;
                        }

                        // The spinner position is passed on, not a stored mode: 0 is dark, 1 is
                        // light and 2 is follow system.
                        int selectedTheme = getAppThemeSpinner(DialerSettingsActivity.this).getSelectedItemPosition();
                        applyThemeSelection(DialerSettingsActivity.this, selectedTheme);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
            );

        assistedDialingTitle = findViewById(R.id.cb_assisted_dialing_title);
        assistedDialingSubtitle = findViewById(R.id.cb_assisted_dialing_subtitle);
        // Row colors and subtitle both come from AppPreferences. They are refreshed together again
        // when the assisted dialing screen returns with request 10135.
        setRowTextColors(assistedDialingTitle, assistedDialingSubtitle, AppPreferences.getInstance(this).isAssistedDialingOn());
        updateAssistedDialingSubtitle();

        Button assistedDialingButton = findViewById(R.id.assisted_dialing_button);
        assistedDialingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAssistedDialing(view);
            }
        });

        defaultPhoneAppTitle = findViewById(R.id.default_phone_app_title);
        defaultPhoneAppSubtitle = findViewById(R.id.default_phone_app_subtitle);
        defaultPhoneAppButton = findViewById(R.id.default_phone_app_button);
        defaultPhoneAppCheckMark = findViewById(R.id.default_phone_app_check_mark);
        // Needs all four default phone app views looked up above, because updateDefaultPhoneAppRow
        // dereferences each of them.
        updateDefaultPhoneAppRow();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 112 ends the default dialer request whatever the result code, and the role
        // is checked directly. Success sets RESULT_OK with no extras.
        if (requestCode == 112) {
            awaitingDialerResult = false;
            updateDefaultPhoneAppRow();

            // If we just became the default phone app, signal success back
            if (DialerRoleUtils.isDefaultDialer(this)) {
                setResult(RESULT_OK);

                CallerIdService.startCallerIdService(this);
            }
        } else if (requestCode == 10135) {
            // Refresh Assisted Dialing row subtitle after returning from settings
            setRowTextColors(assistedDialingTitle, assistedDialingSubtitle, AppPreferences.getInstance(this).isAssistedDialingOn());
            updateAssistedDialingSubtitle();
        }
    }

    /**
     * Picks the subtitle by option: 0 is home, 1 is roaming, any other value is ask every time.
     * When assisted dialing is off, the option is not read and the disabled string is shown.
     */
    public final void updateAssistedDialingSubtitle() {
        if (AppPreferences.getInstance(this).isAssistedDialingOn()) {
            int option = AppPreferences.getInstance(this).getAssistedDialingOption();
            if (option == 0) {
                assistedDialingSubtitle.setText(R.string.assisted_dialing_home);
            } else if (option == 1) {
                assistedDialingSubtitle.setText(R.string.assisted_dialing_roaming);
            } else {
                assistedDialingSubtitle.setText(R.string.ask_every_time);
            }
        } else {
            assistedDialingSubtitle.setText(R.string.disabled);
        }
    }

    private void openAssistedDialing(View view) {
        Intent intent = new Intent(this, AssistedDialingSettingsActivity.class);
        // Request code 10135 is matched in onActivityResult, which refreshes the row whatever the
        // result code.
        startActivityForResult(intent, 10135);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When a PIN is required, this screen is replaced by PinEntryActivity and finished before
        // any setting can be used.
        if (PinLockUtils.shouldRequirePin(getApplicationContext())) {
            Intent pinIntent = new Intent(this, PinEntryActivity.class);
            startActivity(pinIntent);
            finish();
            return;
        }
        if (!awaitingDialerResult) {
            PinLockUtils.resetTimeout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so the PIN lock state is updated whenever this screen leaves the
        // foreground.
        PinLockUtils.markUnlocked();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callLogViewSpinner.setOnItemSelectedListener(null);
    }

    /**
     * Static accessors through which the anonymous spinner listeners reach the fields.
     */
    public static Spinner getAppThemeSpinner(DialerSettingsActivity activity) {
        return activity.appThemeSpinner;
    }

    public static Spinner getCallLogViewSpinner(DialerSettingsActivity activity) {
        return activity.callLogViewSpinner;
    }

    private void onBackClicked(View v) {
        finish();
    }

    public static void applyThemeSelection(DialerSettingsActivity activity, int selectedPosition) {
        activity.applyAppTheme(selectedPosition);
    }

    /**
     * Choosing the mode that is already stored returns at once. When the visible look stays the
     * same, only setThemeMode is called. When it changes, a broadcast is sent and RESULT_OK is
     * set, and on those paths this method does not store the mode itself. If the night mask is
     * UI_MODE_NIGHT_UNDEFINED, the stored-0 branches and the follow-system branch do nothing.
     */
    public final void applyAppTheme(int position) {
        // Stored theme modes: 0 = follow system, 1 = dark, 2 = light
        if (position == 0) {
            // Theme Dark
            int currentThemePref = AppSettings.getThemeMode(this);
            if (currentThemePref == 1) {
                return;
            }

            if (currentThemePref == 0) {
                int systemTheme = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (systemTheme == Configuration.UI_MODE_NIGHT_NO) {
                    // Example: stored 0, system not in night mode, Dark picked: broadcast (1, 0)
                    // and RESULT_OK. With the system in night mode, only setThemeMode(1) runs
                    // and no broadcast is sent.
                    broadcastThemeChange(this, 1, 0);
                    setResult(RESULT_OK);
                }
                else if (systemTheme == Configuration.UI_MODE_NIGHT_YES) {
                    AppSettings.setThemeMode(this, 1);
                }
            }
            else {
                // The stored mode here is neither 0 nor 1, for example 2 (light), so choosing dark
                // always changes the look.
                broadcastThemeChange(this, 1, 0);
                setResult(RESULT_OK);
            }
        } else if (position == 1) {
            // Theme Light
            int currentThemePref = AppSettings.getThemeMode(this);
            if (currentThemePref == 2) {
                return;
            }

            if (currentThemePref == 0) {
                int systemTheme = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (systemTheme == Configuration.UI_MODE_NIGHT_YES) {
                    // Example: stored 0, system in night mode, Light picked: broadcast (2, 0) and
                    // RESULT_OK. With the system not in night mode, only setThemeMode(2) runs.
                    broadcastThemeChange(this, 2, 0);
                    setResult(RESULT_OK);
                }
                else if (systemTheme == Configuration.UI_MODE_NIGHT_NO) {
                    AppSettings.setThemeMode(this, 2);
                }
            }
            else {
                // The stored mode here is neither 0 nor 2, for example 1 (dark), so choosing light
                // always changes the look.
                broadcastThemeChange(this, 2, 0);
                setResult(RESULT_OK);
            }

        } else if (position == 2) {
            // Follow device system mode
            int currentThemePref = AppSettings.getThemeMode(this);
            if (currentThemePref == 0) {
                return;
            }

            int systemTheme = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            // Stored light with system night, or stored dark with system day, calls only
            // setThemeMode(0), with no broadcast and no result change.
            if ((currentThemePref == 1 && systemTheme == Configuration.UI_MODE_NIGHT_YES) ||
                    (currentThemePref == 2 && systemTheme == Configuration.UI_MODE_NIGHT_NO)) {
                AppSettings.setThemeMode(this, 0);
            }
            else if ((currentThemePref == 1 && systemTheme == Configuration.UI_MODE_NIGHT_NO) ||
                        (currentThemePref == 2 && systemTheme == Configuration.UI_MODE_NIGHT_YES)) {
                // Unlike the other broadcasts, the night mode extra carries the masked system
                // value, either UI_MODE_NIGHT_NO or UI_MODE_NIGHT_YES, instead of 0.
                broadcastThemeChange(this, 0, systemTheme);
                setResult(RESULT_OK);
            }
        }
    }

    /**
     * Receivers registered for app_theme_change_broadcast get the chosen mode and a night mode
     * value. LocalBroadcastManager keeps delivery inside this app.
     */
    public final void broadcastThemeChange(Context context, int selectedTheme, int nightMode) {
        Timber.d("Broadcasting app theme change message");
        Intent intent = new Intent("app_theme_change_broadcast");
        intent.putExtra("selected_theme_extra", selectedTheme);
        intent.putExtra("night_mode_extra", nightMode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void notifyCallLogViewChanged(DialerSettingsActivity activity, Context context) {
        activity.broadcastCallLogViewChange(context);
    }

    /**
     * Carries no extras, so the new layout choice can be read only from CallLogPrefs.
     */
    public final void broadcastCallLogViewChange(Context context) {
        Timber.d("Broadcasting call log list view change message");
        Intent intent = new Intent("call_log_list_view_change_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    public final void requestDefaultDialer() {
        // The PIN timeout is extended and the flag set only when the request actually launched.
        if (DialerRoleUtils.requestDefaultDialer(this)) {
            PinLockUtils.extendTimeout();
            awaitingDialerResult = true;
        }
    }

    /**
     * Both views are dereferenced without null checks, so neither may be null.
     */
    public final void setRowTextColors(TextView title, TextView subtitle, boolean checked) {
        if (checked) {
            title.setTextColor(ContextCompat.getColor(this, R.color.call_history_blue));
            subtitle.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            title.setTextColor(ContextCompat.getColor(this, R.color.white_transparent_80));
            subtitle.setTextColor(ContextCompat.getColor(this, R.color.white_transparent_40));
        }
    }

    /**
     * Switches between two states. As the default app, the row shows the enabled text, a blue
     * title, the check mark and no button. Otherwise the faded row shows the button, with the
     * shared listener bound to it.
     */
    public final void updateDefaultPhoneAppRow() {
        boolean isDefault = DialerRoleUtils.isDefaultDialer(this);
        if (isDefault) {
            defaultPhoneAppSubtitle.setText(R.string.default_phone_app_enabled);
            setRowTextColors(defaultPhoneAppTitle, defaultPhoneAppSubtitle, true);
            defaultPhoneAppButton.setVisibility(View.GONE);
            defaultPhoneAppCheckMark.setVisibility(View.VISIBLE);
        } else {
            defaultPhoneAppSubtitle.setText(R.string.summary_privacy_desc_disabled);
            setRowTextColors(defaultPhoneAppTitle, defaultPhoneAppSubtitle, false);
            defaultPhoneAppCheckMark.setVisibility(View.GONE);
            defaultPhoneAppButton.setOnClickListener(defaultDialerClickListener);
            defaultPhoneAppButton.setVisibility(View.VISIBLE);
        }
    }

    // Set while the default dialer request is pending, so onResume does not reset the PIN timeout
    public boolean awaitingDialerResult = false;

    /**
     * A single listener instance, bound by updateDefaultPhoneAppRow whenever the button is shown.
     */
    public final View.OnClickListener defaultDialerClickListener = this::onDefaultDialerButtonClick;

    private void onDefaultDialerButtonClick(View view) {
        // The role is checked again in case it was granted after the button was shown.
        if (!DialerRoleUtils.isDefaultDialer(this)) {
            requestDefaultDialer();
        }
    }
}
