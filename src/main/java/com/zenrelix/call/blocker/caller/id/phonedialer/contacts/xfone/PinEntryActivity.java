/*
 * Shows a four-digit PIN keypad, with optional fingerprint unlock, in front of MainActivity.
 * onCreate reads the stored PIN and goes straight to enterApp when none is set; otherwise it wires
 * the keys, themes them through applyTheme and prepares the fingerprint prompt. Each digit tap
 * appends to enteredPin and reveals one dot; at four digits a match calls enterApp, while a
 * mismatch sets locked and clears the entry 1.5 s later. enterApp shows progress, marks the lock
 * open through PinLockUtils and posts the start of MainActivity. Back, the back button and
 * fingerprint errors call goHome, which opens the home screen and finishes.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;

import app.recording2.AppPreferences;

import app.call.ProgressDialogFragment;

import logging.Logger;
import app.calls.CrashReporter;
import app.calls.PinLockUtils;

import androidx.core.content.ContextCompat;

public class PinEntryActivity extends AppCompatActivity implements FingerprintPrompt.PromptListener {

  /**
   * Digits typed so far, in tap order; its length (0 to 4) is also the number of visible dots.
   */
  public String enteredPin;
  /**
   * PIN read from PinLockUtils in onCreate; null means no PIN is set and the screen is skipped.
   */
  public String storedPin = null;
  /**
   * Entry dots, one per digit position; index i is shown once i+1 digits are entered.
   */
  public ImageView[] pinViews;
  public FrameLayout backButton;
  public TextView enterPinText;
  public LinearLayout pinErrorLayout;

  public FrameLayout digit0Background;
  public FrameLayout digit1Background;
  public FrameLayout digit2Background;
  public FrameLayout digit3Background;
  public FrameLayout digit4Background;
  public FrameLayout digit5Background;
  public FrameLayout digit6Background;
  public FrameLayout digit7Background;
  public FrameLayout digit8Background;
  public FrameLayout digit9Background;
  public FrameLayout backspaceBackground;

  public TextView digit0Text;
  public TextView digit1Text;
  public TextView digit2Text;
  public TextView digit3Text;
  public TextView digit4Text;
  public TextView digit5Text;
  public TextView digit6Text;
  public TextView digit7Text;
  public TextView digit8Text;
  public TextView digit9Text;
  public TextView titleText;
  public ImageView backspaceIcon;

  public RelativeLayout container;

  public CardView progressLayout;

  /**
   * True while wrong-PIN feedback is on screen; digit and backspace taps are ignored until
   * clearPin resets it.
   */
  public boolean locked = false;

  /**
   * Set by setupFingerprint; onPause, onResume and onError act on the fingerprint prompt only when
   * it is true.
   */
  public boolean fingerprintActive = false;
  public ImageView fingerprintIcon;

  /**
   * Runs the deferred MainActivity start and the delayed PIN reset on this activity's thread.
   */
  public final Handler handler = new Handler();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    enteredPin = "";
    setContentView(R.layout.pin_entry_activity);

    // progressLayout is looked up before the PIN check because enterApp may run at once and reads
    // it.
    progressLayout = (CardView) findViewById(R.id.progress_layout);
    progressLayout.setVisibility(View.GONE);

    storedPin = PinLockUtils.getPin(this);
    // With no PIN, enterApp is called before any keypad view is bound, and return skips the rest
    // of setup.
    if (storedPin == null) {
      enterApp();
      return;
    }

    this.backButton = findViewById(R.id.back);
    this.backButton.setOnClickListener(this::onHomeClick);

    ImageView pinViewDigit1 = findViewById(R.id.pin_char_1);
    ImageView pinViewDigit2 = findViewById(R.id.pin_char_2);
    ImageView pinViewDigit3 = findViewById(R.id.pin_char_3);
    ImageView pinViewDigit4 = findViewById(R.id.pin_char_4);
    // The order here ties each dot to a digit position: pinViews[0] is the first digit.
    pinViews = new ImageView[4];
    pinViews[0] = pinViewDigit1;
    pinViews[1] = pinViewDigit2;
    pinViews[2] = pinViewDigit3;
    pinViews[3] = pinViewDigit4;
    for (ImageView view : pinViews) {
      view.setVisibility(View.GONE);
    }

    enterPinText = findViewById(R.id.enter_pin);
    enterPinText.setVisibility(View.VISIBLE);

    pinErrorLayout = findViewById(R.id.pin_error);
    pinErrorLayout.setVisibility(View.GONE);

    // Slot 9 holds the 0 key; the order does not affect input, since the digit is read from each
    // key's text.
    FrameLayout[] digitLayouts = new FrameLayout[10];
    digitLayouts[0] = (FrameLayout)findViewById(R.id.pin_number_1);
    digitLayouts[1] = (FrameLayout)findViewById(R.id.pin_number_2);
    digitLayouts[2] = (FrameLayout)findViewById(R.id.pin_number_3);
    digitLayouts[3] = (FrameLayout)findViewById(R.id.pin_number_4);
    digitLayouts[4] = (FrameLayout)findViewById(R.id.pin_number_5);
    digitLayouts[5] = (FrameLayout)findViewById(R.id.pin_number_6);
    digitLayouts[6] = (FrameLayout)findViewById(R.id.pin_number_7);
    digitLayouts[7] = (FrameLayout)findViewById(R.id.pin_number_8);
    digitLayouts[8] = (FrameLayout)findViewById(R.id.pin_number_9);
    digitLayouts[9] = (FrameLayout)findViewById(R.id.pin_number_0);

    for (FrameLayout layout : digitLayouts) {
      layout.setOnClickListener(digitClickListener);
    }

    FrameLayout backspaceButton = findViewById(R.id.pin_backspace);
    backspaceButton.setOnClickListener(this::onBackspace);

    container = findViewById(R.id.container);
    titleText = findViewById(R.id.title);
    fingerprintIcon = findViewById(R.id.fingerprint_icon);
    // The views below are only styled by applyTheme, so they must be bound before it runs.
    digit1Background = findViewById(R.id.pin_number_1_inner_bg);
    digit2Background = findViewById(R.id.pin_number_2_inner_bg);
    digit3Background = findViewById(R.id.pin_number_3_inner_bg);
    digit4Background = findViewById(R.id.pin_number_4_inner_bg);
    digit5Background = findViewById(R.id.pin_number_5_inner_bg);
    digit6Background = findViewById(R.id.pin_number_6_inner_bg);
    digit7Background = findViewById(R.id.pin_number_7_inner_bg);
    digit8Background = findViewById(R.id.pin_number_8_inner_bg);
    digit9Background = findViewById(R.id.pin_number_9_inner_bg);
    digit0Background = findViewById(R.id.pin_number_0_inner_bg);
    backspaceBackground = findViewById(R.id.pin_backspace_inner_bg);

    digit1Text = findViewById(R.id.pin_number_1_text);
    digit2Text = findViewById(R.id.pin_number_2_text);
    digit3Text = findViewById(R.id.pin_number_3_text);
    digit4Text = findViewById(R.id.pin_number_4_text);
    digit5Text = findViewById(R.id.pin_number_5_text);
    digit6Text = findViewById(R.id.pin_number_6_text);
    digit7Text = findViewById(R.id.pin_number_7_text);
    digit8Text = findViewById(R.id.pin_number_8_text);
    digit9Text = findViewById(R.id.pin_number_9_text);
    digit0Text = findViewById(R.id.pin_number_0_text);
    backspaceIcon = findViewById(R.id.pin_backspace_icon);

    applyTheme();

    // Animation is requested only on a fresh start, not when the activity is recreated from saved
    // state.
    setupFingerprint(savedInstanceState == null);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Listening is stopped on pause and restarted on resume so the prompt is active only while the
    // screen is in front.
    if (fingerprintActive) {
      FingerprintPrompt.getInstance().stopListening();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (fingerprintActive) {
      FingerprintPrompt.getInstance().startListening();
    }
  }

  @Override
  public void onError(CharSequence result, boolean error) {
    if (error) {
      // An unrecoverable fingerprint error leaves the app for the home screen
      if (fingerprintActive) {
        goHome();
      }
    } else {
      // A non-error result is only shown as a toast; success arrives through onAuthenticated().
      if (fingerprintActive) {
        Toast.makeText(this, getString(R.string.fingerprint) + ": " + result, Toast.LENGTH_LONG).show();
      }
    }
  }

  @Override
  public void onAuthenticated() {
    enterApp();
  }

  @Override
  public void onBackPressed() {
    goHome();
  }

  private void onHomeClick(View v) {
    goHome();
  }

  /**
   * Shared by the correct-PIN path, fingerprint success and the no-PIN case in onCreate.
   */
  public final void enterApp() {
    // On Android 12 and later the inline progress card is shown; earlier versions use a dialog
    // fragment instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      if (progressLayout != null) {
        progressLayout.setVisibility(View.VISIBLE);
      }
    } else {
      FragmentManager fm =  this.getSupportFragmentManager();
      if (fm != null) {
        try {
          ProgressDialogFragment dialog =
                  ProgressDialogFragment.newInstance(0, R.string.please_wait, true, false);
          dialog.show(fm, "enter_app_progress_dialog");
        } catch (IllegalStateException ignored) {
        } catch (Exception e) {
          Logger.logException(e);
        }
      }
    }

    PinLockUtils.markUnlocked();
    PinLockUtils.setUnlocked(true);
    // The MainActivity start runs on a later pass of the message loop, not inside the current
    // click or fingerprint callback.
    handler.post(() -> openMainActivity());
  }

  private void openMainActivity() {
    Intent intent = new Intent(PinEntryActivity.this, MainActivity.class);
    // CLEAR_TOP with NEW_TASK brings MainActivity forward and removes activities above it.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      startActivity(intent);
    } catch (Exception e) {
      Logger.logException(e);
    }
    // The lock screen finishes even if the start failed.
    this.finish();
  }

  /**
   * Leaves the app for the launcher instead of returning to whatever sat beneath this screen.
   */
  public final void goHome() {
    Intent homeIntent = new Intent();
    homeIntent.setAction(Intent.ACTION_MAIN);
    homeIntent.addCategory(Intent.CATEGORY_HOME);

    try {
      startActivity(homeIntent);
    } catch (Exception e) {
      CrashReporter.recordException(e);
    }

    this.finish();
  }

  public final View.OnClickListener digitClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      if (locked) {
        return;
      }

      // The length check keeps a fifth digit out, for example a tap that lands while a correct PIN
      // is waiting for MainActivity.
      if (enteredPin.length() < 4) {
        // Each key is a FrameLayout whose first child is a FrameLayout whose first child is the
        // digit text; the digit typed is that text.
        FrameLayout layout = (FrameLayout) ((FrameLayout) v).getChildAt(0);
        TextView numberText = (TextView) layout.getChildAt(0);
        enteredPin += numberText.getText();
        Logger.d("User entered %d digits", enteredPin.length());
        // After the append the last digit sits at length-1; for example, "12" plus 7 gives "127"
        // and shows pinViews[2].
        ImageView view = pinViews[enteredPin.length() - 1];
        view.setVisibility(View.VISIBLE);

        if (enteredPin.length() == 4) {
          if (enteredPin.equals(storedPin)) {
            Logger.d("Correct PIN");
            enterApp();
          } else {
            locked = true;
            enterPinText.setVisibility(View.GONE);
            // The error row appears on the first miss and gets a rubber-band shake on each later
            // one.
            if (pinErrorLayout.getVisibility() == View.GONE) {
              pinErrorLayout.setVisibility(View.VISIBLE);
            } else {
              YoYo.with(Techniques.RubberBand)
                  .duration(250)
                  .interpolate(new AccelerateInterpolator())
                  .playOn(pinErrorLayout);
            }
            Logger.d("Wrong PIN");
            // The wrong entry stays visible for 1.5 s; during that time locked blocks input.
            handler.postDelayed(() -> clearPin(), 1500);
          }
        }
      }

    }

    // Hides all dots and empties the entry, then releases the lock so typing can resume.
    private void clearPin() {
      for (ImageView view : pinViews) {
        view.setVisibility(View.GONE);
      }
      enteredPin = "";
      locked = false;
    }
  };


  private void onBackspace(View view) {
    if (locked) {
      return;
    }

    // Empty input is left as is; otherwise the last digit is dropped and its dot hidden, so "12"
    // becomes "1" and pinViews[1] is hidden.
    if (enteredPin.length() > 0) {
      enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
      ImageView pinView = pinViews[enteredPin.length()];
      pinView.setVisibility(View.GONE);
    }
  }

  public final void setupFingerprint(boolean animate) {
    // When the preference is set but the prompt reports no fingerprint, the preference is turned
    // off so later launches skip the attempt.
    if (AppPreferences.getInstance(this).isLockWithFingerprint()) {
      if (fingerprintIcon != null) {
        if (FingerprintPrompt.getInstance().isAvailable()) {
          fingerprintActive = true;
          fingerprintIcon.setImageResource(R.drawable.round_fingerprint_white_48);
          fingerprintIcon.setVisibility(View.VISIBLE);
          FingerprintPrompt.getInstance().setup(fingerprintIcon, animate,
              500, this);
        } else {
          fingerprintActive = false;
          fingerprintIcon.setVisibility(View.GONE);
          AppPreferences.getInstance(this).setLockWithFingerprint(false);
        }
      }
    } else {
      fingerprintActive = false;
    }
  }

  /**
   * Colors the window and keys from AppSettings; every view is null-checked, so this also runs
   * safely before the keys are bound.
   */
  public final void applyTheme() {
    int toolbarBackground = AppSettings.getToolbarColor(this);
    int keyText = AppSettings.getSurfaceColor(this);


    getWindow().setStatusBarColor(toolbarBackground);
    // A set LIGHT_STATUS_BAR flag gives dark status icons and a cleared one gives light icons;
    // each branch picks them to suit the theme.
    int flags = getWindow().getDecorView().getSystemUiVisibility();
    int themeMode = AppSettings.getThemeMode(this);
    int selectionResource;
    // Theme mode 1 is always dark, 0 follows the system night mode
    if ((themeMode == 1)
            || ((themeMode == 0) &&
            ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES))) {
      flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
      getWindow().getDecorView().setSystemUiVisibility(flags);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        getWindow().setNavigationBarColor(toolbarBackground);
        // The flags are read again after the navigation bar color is set, so only the navigation
        // flag changes.
        flags = getWindow().getDecorView().getSystemUiVisibility();
        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        getWindow().getDecorView().setSystemUiVisibility(flags);
      }
      // The selection drawable follows the same dark/light decision as the system bars.
      selectionResource = R.drawable.selectable_item_round_bg_transparent;
    } else {
      flags = flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
      getWindow().getDecorView().setSystemUiVisibility(flags);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        getWindow().setNavigationBarColor(toolbarBackground);
        flags = getWindow().getDecorView().getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        getWindow().getDecorView().setSystemUiVisibility(flags);
      }
      selectionResource = R.drawable.selectable_item_round_bg;
    }

    if (this.container != null) this.container.setBackgroundColor(toolbarBackground);

    if (this.backButton != null) this.backButton.setBackground(
            ContextCompat.getDrawable(this, selectionResource));
    if (this.titleText != null) this.titleText.setTextColor(keyText);
    if (this.fingerprintIcon != null) this.fingerprintIcon.setColorFilter(keyText);

    if (this.digit1Background != null) this.digit1Background.setBackground(
            ContextCompat.getDrawable(this, selectionResource));
    if (this.digit2Background != null) this.digit2Background.setBackground(
            ContextCompat.getDrawable(this, selectionResource));
    if (this.digit3Background != null) this.digit3Background.setBackground(
            ContextCompat.getDrawable(this, selectionResource));
    if (this.digit4Background != null) this.digit4Background.setBackground(
            ContextCompat.getDrawable(this, selectionResource));
    if (this.digit5Background != null) this.digit5Background.setBackground(
            ContextCompat.getDrawable(this, selectionResource));
    if (this.digit6Background != null) this.digit6Background.setBackground(
            ContextCompat.getDrawable(this, selectionResource));
    if (this.digit7Background != null) this.digit7Background.setBackground(
            ContextCompat.getDrawable(this, selectionResource));
    if (this.digit8Background != null) this.digit8Background.setBackground(
            ContextCompat.getDrawable(this, selectionResource));
    if (this.digit9Background != null) this.digit9Background.setBackground(
            ContextCompat.getDrawable(this, selectionResource));
    if (this.digit0Background != null) this.digit0Background.setBackground(
            ContextCompat.getDrawable(this, selectionResource));
    if (this.backspaceBackground != null) this.backspaceBackground.setBackground(
            ContextCompat.getDrawable(this, selectionResource));

    if (this.digit1Text != null) this.digit1Text.setTextColor(keyText);
    if (this.digit2Text != null) this.digit2Text.setTextColor(keyText);
    if (this.digit3Text != null) this.digit3Text.setTextColor(keyText);
    if (this.digit4Text != null) this.digit4Text.setTextColor(keyText);
    if (this.digit5Text != null) this.digit5Text.setTextColor(keyText);
    if (this.digit6Text != null) this.digit6Text.setTextColor(keyText);
    if (this.digit7Text != null) this.digit7Text.setTextColor(keyText);
    if (this.digit8Text != null) this.digit8Text.setTextColor(keyText);
    if (this.digit9Text != null) this.digit9Text.setTextColor(keyText);
    if (this.digit0Text != null) this.digit0Text.setTextColor(keyText);
    if (this.backspaceIcon != null) this.backspaceIcon.setColorFilter(keyText);

  }
}
