/*
 * Settings screen for assisted dialing, drawn as four custom radio options: home country, roaming
 * country, ask every time and disabled. Each option is a pair of on and off views. Tapping an
 * option row writes the choice into AppPreferences and redraws every pair from the stored values.
 * Choosing an enabled option stores both the on flag and a mode code, while choosing disabled only
 * clears the flag. On resume the screen hands over to the PIN screen when a PIN is required.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.settings;

import app.calls.PinLockUtils;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.PinEntryActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import app.recording2.AppPreferences;

public class AssistedDialingSettingsActivity extends AppCompatActivity {

    /**
     * The on and off views of one option are shown alternately, and refreshOptionViews keeps
     * exactly one view of each pair visible.
     */
    public FrameLayout homeCountryRadioOff;
    public FrameLayout homeCountryRadioOn;
    public FrameLayout roamingCountryRadioOff;
    public FrameLayout roamingCountryRadioOn;
    public FrameLayout askEveryTimeRadioOff;
    public FrameLayout askEveryTimeRadioOn;
    public FrameLayout disabledRadioOff;
    public FrameLayout disabledRadioOn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assisted_dialing_settings_activity);

        // Clearing the light-navigation-bar flag on O and above keeps the navigation icons light
        // over the colorPrimary bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            int systemUiFlagLightNavigationBar = 0x00000010;
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags &= ~systemUiFlagLightNavigationBar;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }

        FrameLayout backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this::onBackClicked);
        homeCountryRadioOff = findViewById(R.id.option_home_country_radio_off);
        homeCountryRadioOn = findViewById(R.id.option_home_country_radio_on);
        roamingCountryRadioOff = findViewById(R.id.option_roaming_country_radio_off);
        roamingCountryRadioOn = findViewById(R.id.option_roaming_country_radio_on);
        askEveryTimeRadioOff = findViewById(R.id.option_ask_every_time_radio_off);
        askEveryTimeRadioOn = findViewById(R.id.option_ask_every_time_radio_on);
        disabledRadioOff = findViewById(R.id.option_disabled_radio_off);
        disabledRadioOn = findViewById(R.id.option_disabled_radio_on);

        // This must run after all eight radio fields are assigned, because refreshOptionViews uses
        // each one, and before the rows become clickable.
        refreshOptionViews();

        LinearLayout homeCountryLayout = findViewById(R.id.option_home_country);
        homeCountryLayout.setOnClickListener(this::onHomeCountrySelected);

        LinearLayout roamingCountryLayout = findViewById(R.id.option_roaming_country);
        roamingCountryLayout.setOnClickListener(this::onRoamingCountrySelected);

        LinearLayout askEveryTimeLayout = findViewById(R.id.option_ask_every_time);
        askEveryTimeLayout.setOnClickListener(this::onAskEveryTimeSelected);

        LinearLayout disabledLayout = findViewById(R.id.option_disabled);
        disabledLayout.setOnClickListener(this::onDisabledSelected);

    }

    private void onHomeCountrySelected(View view) {
        AppPreferences.getInstance(this).setAssistedDialingOn(true);
        // The mode codes are 0 for home country, 1 for roaming country and 2 for ask every time,
        // and refreshOptionViews reads them back the same way.
        AppPreferences.getInstance(this).setAssistedDialingOption(0);
        refreshOptionViews();
    }

    private void onRoamingCountrySelected(View view) {
        AppPreferences.getInstance(this).setAssistedDialingOn(true);
        AppPreferences.getInstance(this).setAssistedDialingOption(1);
        refreshOptionViews();
    }

    private void onAskEveryTimeSelected(View view) {
        AppPreferences.getInstance(this).setAssistedDialingOn(true);
        AppPreferences.getInstance(this).setAssistedDialingOption(2);
        refreshOptionViews();
    }

    private void onDisabledSelected(View view) {
        // The stored mode is left as it was; it matters again only once an enabled option is
        // chosen, which rewrites it.
        AppPreferences.getInstance(this).setAssistedDialingOn(false);
        refreshOptionViews();
    }

    /**
     * Resets every option to off, then turns exactly one on: disabled when the flag is false,
     * otherwise the option matching the stored mode. Any mode other than 0 or 1, for instance 7,
     * shows ask every time.
     */
    public final void refreshOptionViews() {
        homeCountryRadioOn.setVisibility(View.GONE);
        roamingCountryRadioOn.setVisibility(View.GONE);
        askEveryTimeRadioOn.setVisibility(View.GONE);
        disabledRadioOn.setVisibility(View.GONE);
        homeCountryRadioOff.setVisibility(View.VISIBLE);
        roamingCountryRadioOff.setVisibility(View.VISIBLE);
        askEveryTimeRadioOff.setVisibility(View.VISIBLE);
        disabledRadioOff.setVisibility(View.VISIBLE);

        if (AppPreferences.getInstance(this).isAssistedDialingOn()) {
            int dialingMode = AppPreferences.getInstance(this).getAssistedDialingOption();
            if (dialingMode == 0) {
                homeCountryRadioOn.setVisibility(View.VISIBLE);
                homeCountryRadioOff.setVisibility(View.GONE);
            } else if (dialingMode == 1) {
                roamingCountryRadioOn.setVisibility(View.VISIBLE);
                roamingCountryRadioOff.setVisibility(View.GONE);
            } else {
                askEveryTimeRadioOn.setVisibility(View.VISIBLE);
                askEveryTimeRadioOff.setVisibility(View.GONE);
            }
        } else {
            disabledRadioOn.setVisibility(View.VISIBLE);
            disabledRadioOff.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PinLockUtils.markUnlocked();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When a PIN is required, this screen is closed after starting PinEntryActivity instead of
        // being shown; otherwise the lock timeout is reset.
        if (PinLockUtils.shouldRequirePin(getApplicationContext())) {
            Intent intent = new Intent(this, PinEntryActivity.class);
            startActivity(intent);
            finish();
        } else {
            PinLockUtils.resetTimeout();
        }
    }

    /**
     * Back only finishes the screen, because each choice is already saved when it is tapped, so
     * nothing is written here.
     */
    private void onBackClicked(View view) {
        finish();
    }
}
