/*
 * Lets the user turn the PIN lock on or off, type a new four-digit PIN on an on-screen keypad, and
 * choose fingerprint unlock when the device has the hardware. Each digit tap appends to enteredPin
 * and reveals one of four dot views, and backspace trims the PIN and hides the matching dot. The
 * PIN checkbox drives applyPinEnabledState, which resets the entry, syncs the fingerprint box and
 * covers the options while the lock is off. OK saves through PinLockUtils, and onResume sends the
 * user to PinEntryActivity when a PIN is due.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.settings;

import app.calls.FingerprintInfoDialog;
import app.calls.PinLockUtils;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.PinEntryActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.FingerprintPrompt;

import logging.Logger;
import app.recording2.AppPreferences;
import androidx.core.content.ContextCompat;

public class PinSettingsActivity extends AppCompatActivity {

    public TextView fingerprintTitle;
    public TextView fingerprintSubtitle;
    /**
     * This is null when the device has no fingerprint hardware, because it is only looked up in
     * that case; applyPinEnabledState checks for this.
     */
    public CheckBox fingerprintCheckBox;
    public TextView pinEnableTitle;
    public CheckBox pinCheckBox;
    /**
     * The dot at index i is visible exactly while enteredPin has more than i digits; the digit and
     * backspace handlers keep the two in step.
     */
    public ImageView[] pinDigitViews;
    /**
     * Holds the digits typed so far, from 0 to 4 characters; it is cleared whenever the PIN box is
     * unchecked.
     */
    public String enteredPin;
    public LinearLayout pinErrorLayout;
    /**
     * An overlay on the PIN options, shown while the PIN lock is off; onCreate aligns its top edge
     * to the fingerprint row or to the set-PIN title.
     */
    public FrameLayout pinOptionsCover;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflation throws, the error is logged and the activity closes before the view lookups
        // below, which would otherwise fail.
        try {
            setContentView(R.layout.pin_settings_activity);
        } catch (Exception e) {
            Logger.logException(e);
            finish();
            return;
        }

        // On API 26 and above, tints the navigation bar and clears the light-navigation-bar flag
        // so its icons are drawn light.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags &  ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        enteredPin = "";

        FrameLayout backLayout = findViewById(R.id.back);
        backLayout.setOnClickListener(this::onBackClicked);

        ImageView pinChar1 = findViewById(R.id.pin_char_1);
        ImageView pinChar2 = findViewById(R.id.pin_char_2);
        ImageView pinChar3 = findViewById(R.id.pin_char_3);
        ImageView pinChar4 = findViewById(R.id.pin_char_4);
        pinDigitViews = new ImageView[4];
        pinDigitViews[0] = pinChar1;
        pinDigitViews[1] = pinChar2;
        pinDigitViews[2] = pinChar3;
        pinDigitViews[3] = pinChar4;
        // All four dots start hidden, to match the empty PIN.
        for (ImageView pinCharView : pinDigitViews) {
            pinCharView.setVisibility(View.GONE);
        }

        pinErrorLayout = findViewById(R.id.pin_error);
        pinErrorLayout.setVisibility(View.GONE);

        FrameLayout cancelLayout = findViewById(R.id.btn_cancel);
        cancelLayout.setOnClickListener(onActionClickListener);

        FrameLayout okLayout = findViewById(R.id.btn_ok);
        okLayout.setOnClickListener(onActionClickListener);

        FrameLayout number1Layout = findViewById(R.id.pin_number_1);
        number1Layout.setOnClickListener(onDigitClickListener);

        FrameLayout number2Layout = findViewById(R.id.pin_number_2);
        number2Layout.setOnClickListener(onDigitClickListener);

        FrameLayout number3Layout = findViewById(R.id.pin_number_3);
        number3Layout.setOnClickListener(onDigitClickListener);

        FrameLayout number4Layout = findViewById(R.id.pin_number_4);
        number4Layout.setOnClickListener(onDigitClickListener);

        FrameLayout number5Layout = findViewById(R.id.pin_number_5);
        number5Layout.setOnClickListener(onDigitClickListener);

        FrameLayout number6Layout = findViewById(R.id.pin_number_6);
        number6Layout.setOnClickListener(onDigitClickListener);

        FrameLayout number7Layout = findViewById(R.id.pin_number_7);
        number7Layout.setOnClickListener(onDigitClickListener);

        FrameLayout number8Layout = findViewById(R.id.pin_number_8);
        number8Layout.setOnClickListener(onDigitClickListener);

        FrameLayout number9Layout = findViewById(R.id.pin_number_9);
        number9Layout.setOnClickListener(onDigitClickListener);

        FrameLayout number0Layout = findViewById(R.id.pin_number_0);
        number0Layout.setOnClickListener(onDigitClickListener);

        FrameLayout backspaceLayout = findViewById(R.id.pin_backspace);
        backspaceLayout.setOnClickListener(this::onBackspaceClicked);

        pinOptionsCover = findViewById(R.id.cover_pin_options);

        // The cast holds only while the cover's parent in this layout is a RelativeLayout, and the
        // addRule calls below depend on it.
        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) pinOptionsCover.getLayoutParams();

        boolean isPinEnabled = PinLockUtils.isPinLocked(this);
        LinearLayout fingerprintRow = findViewById(R.id.fingerprint_enable_layout);
        // With fingerprint hardware, the cover starts at the fingerprint row so it also masks that
        // row; without it, the row is hidden and the cover starts at the set-PIN title.
        if (FingerprintPrompt.getInstance().hasHardware()) {
            fingerprintRow.setVisibility(View.VISIBLE);
            coverParams.addRule(RelativeLayout.ALIGN_TOP, R.id.fingerprint_enable_layout);
            pinOptionsCover.setLayoutParams(coverParams);

            fingerprintTitle = findViewById(R.id.fingerprint_enable_check_title);
            fingerprintSubtitle = findViewById(R.id.fingerprint_enable_check_subtitle);
            fingerprintCheckBox = findViewById(R.id.fingerprint_enable_check);
            fingerprintCheckBox.setButtonDrawable(R.drawable.checkbox_selector_general_settings2);
            fingerprintCheckBox.setOnCheckedChangeListener(this::onFingerprintCheckChanged);

            // Fingerprint shows as on only when a PIN is also enabled; a stored fingerprint choice
            // of true with the PIN off gives an unchecked box.
            boolean fpEnabled = isPinEnabled && AppPreferences.getInstance().isLockWithFingerprint();
            // The listener is already attached, so checking the box here runs
            // onFingerprintCheckChanged, which checks availability again and may show the info
            // dialog and uncheck the box.
            fingerprintCheckBox.setChecked(fpEnabled);
            setTitleColors(fingerprintTitle, fingerprintSubtitle, fingerprintCheckBox.isChecked());
        } else {
            coverParams.addRule(RelativeLayout.ALIGN_TOP, R.id.set_pin_title);
            pinOptionsCover.setLayoutParams(coverParams);
            fingerprintRow.setVisibility(View.GONE);
        }

        pinEnableTitle = findViewById(R.id.pin_enable_check_title);
        pinCheckBox = findViewById(R.id.pin_enable_check);
        pinCheckBox.setButtonDrawable(R.drawable.checkbox_selector_general_settings2);
        // The box is checked before the listener is attached, so applyPinEnabledState does not
        // run here and the stored fingerprint choice is kept.
        pinCheckBox.setChecked(isPinEnabled);
        pinCheckBox.setOnCheckedChangeListener(this::onPinCheckChanged);
        // No change event runs here, so the title is coloured directly.
        setTitleColors(pinEnableTitle, null, isPinEnabled);

        pinOptionsCover.setVisibility(isPinEnabled ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called on every pause; shouldRequirePin in onResume then decides whether the PIN screen
        // is needed.
        PinLockUtils.markUnlocked();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When a PIN is due, this screen is finished and replaced by PinEntryActivity; otherwise
        // the lock timeout is restarted.
        if (PinLockUtils.shouldRequirePin(getApplicationContext())) {
            Intent iPinActivity = new Intent(this, PinEntryActivity.class);
            startActivity(iPinActivity);
            finish();
        } else {
            PinLockUtils.resetTimeout();
        }
    }

    /**
     * OK and Cancel share this listener, and onActionClicked tells them apart by view id.
     */
    public final View.OnClickListener onActionClickListener = this::onActionClicked;

    private void onActionClicked(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            // With the PIN box unchecked, OK stores the PIN as disabled and closes; with it
            // checked, submitPin validates the entry first.
            if (pinCheckBox.isChecked()) {
                submitPin();
            } else {
                PinLockUtils.savePinEnabled(this, false);
                finish();
            }
        } else if (id == R.id.btn_cancel) {
            finish();
        }
    }

    public final void submitPin() {
        // Anything other than exactly four digits is rejected; for example, "123" shows the error
        // row and keeps the activity open.
        if (TextUtils.isEmpty(enteredPin) || enteredPin.length() != 4) {
            pinErrorLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Stores the PIN as enabled, together with the typed digits, and closes the screen.
        PinLockUtils.savePin(this, true, enteredPin);
        finish();
    }

    /**
     * Each keypad key is a FrameLayout whose first child is a FrameLayout whose own first child is
     * the TextView that shows the digit. The digit is read from that text, so the layout must keep
     * this nesting.
     */
    public final View.OnClickListener onDigitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps after the fourth digit are ignored.
            if (enteredPin.length() < 4) {
                FrameLayout pinChar = (FrameLayout) v;
                ViewGroup textLayout = (FrameLayout) pinChar.getChildAt(0);
                TextView textView = (TextView) textLayout.getChildAt(0);
                enteredPin = enteredPin + textView.getText();
                // Shows the dot for the newest digit: after tapping 1 and then 2, enteredPin is
                // "12" and pinDigitViews[1] becomes visible.
                pinDigitViews[enteredPin.length() - 1].setVisibility(View.VISIBLE);
            }
        }
    };

    private void onBackspaceClicked(View v) {
        // Does nothing when the PIN is empty; backspacing "123" leaves "12" and hides
        // pinDigitViews[2].
        if (enteredPin.length() > 0) {
            enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
            pinDigitViews[enteredPin.length()].setVisibility(View.GONE);
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Fires only for changes after onCreate attaches it. Unchecking resets the UI and at once
     * stores the PIN as disabled with an empty value, while checking saves nothing until OK.
     */
    private void onPinCheckChanged(CompoundButton checkbox, boolean isChecked) {
        applyPinEnabledState(isChecked);
        if (!isChecked) {
            PinLockUtils.savePin(this, false, "");
        }
    }

    /**
     * Turning the box on needs FingerprintPrompt to report availability. If it does not, the info
     * dialog is shown and the box is unchecked, which runs this listener again with false and
     * stores fingerprint as off.
     */
    private void onFingerprintCheckChanged(CompoundButton checkbox, boolean isChecked) {
        if (isChecked) {
            if (FingerprintPrompt.getInstance().isAvailable()) {
                setTitleColors(fingerprintTitle, fingerprintSubtitle, true);
                AppPreferences.getInstance().setLockWithFingerprint(true);
            } else {
                showFingerprintInfoDialog();
                fingerprintCheckBox.setChecked(false);
            }
        } else {
            setTitleColors(fingerprintTitle, fingerprintSubtitle, false);
            AppPreferences.getInstance().setLockWithFingerprint(false);
        }
    }

    /**
     * When active, the title turns blue and the subtitle white; when inactive, both turn
     * translucent white. A null title or subtitle is skipped.
     */
    public final void setTitleColors(TextView title, TextView subtitle, boolean active) {
        if (active) {
            if (title != null) {
                title.setTextColor(ContextCompat.getColor(this, R.color.call_history_blue));
            }
            if (subtitle != null) {
                subtitle.setTextColor(ContextCompat.getColor(this, R.color.white));
            }
        } else {
            if (title != null) {
                title.setTextColor(ContextCompat.getColor(this, R.color.white_transparent_80));
            }
            if (subtitle != null) {
                subtitle.setTextColor(ContextCompat.getColor(this, R.color.white_transparent_40));
            }
        }
    }

    /**
     * Disabling clears the typed digits and hides the dots. The fingerprint box follows the PIN
     * state but turns on only when fingerprint is available, and its setChecked fires
     * onFingerprintCheckChanged, which stores the choice.
     */
    public final void applyPinEnabledState(boolean isEnabled) {
        if (!isEnabled) {
            for (ImageView pinCharView : pinDigitViews) {
                pinCharView.setVisibility(View.GONE);
            }
            enteredPin = "";
        }

        if (fingerprintCheckBox != null) {
            boolean checked = isEnabled && FingerprintPrompt.getInstance().isAvailable();
            fingerprintCheckBox.setChecked(checked);
            setTitleColors(fingerprintTitle, fingerprintSubtitle, checked);
        }

        setTitleColors(pinEnableTitle, null, isEnabled);
        pinOptionsCover.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Show information/tips dialog for fingerprint sensor
     */
    public final void showFingerprintInfoDialog() {
        try {
            // Any earlier dialog with the same tag is removed in the same transaction before the
            // new one is shown. The transaction goes on the back stack, so Back dismisses the
            // dialog.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("FingerprintInfoDialogFragment");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            FingerprintInfoDialog.newInstance().show(ft, "FingerprintInfoDialogFragment");
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
