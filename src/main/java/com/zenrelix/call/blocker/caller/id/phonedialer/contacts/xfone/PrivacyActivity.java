/*
 * Shows privacy text with Cancel and Confirm buttons and reports the choice to its caller as an
 * activity result. Any exit other than Confirm, including back, leaves RESULT_CANCELED. onResume
 * hands over to PinEntryActivity when PinLockUtils asks for the PIN; otherwise it resets the lock
 * timeout, and onPause marks the lock as open.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.calls.PinLockUtils;

import androidx.core.content.ContextCompat;

public class PrivacyActivity extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_privacy);
    // The result defaults to canceled so that leaving without Confirm reports a refusal.
    setResult(Activity.RESULT_CANCELED);

    TextView text = this.findViewById(R.id.privacy_text);
    if (text != null) {
      text.setText(Html.fromHtml(getString(R.string.privacy_text)));
    }
    // The link view gets LinkMovementMethod so the links in its text respond to taps.
    text = this.findViewById(R.id.privacy_link);
    if (text != null) {
      text.setMovementMethod(LinkMovementMethod.getInstance());
      text.setClickable(true);
    }

    FrameLayout button = this.findViewById(R.id.cancel_btn);
    if (button != null) {
      button.setOnClickListener(this::onCancelClick);
    }

    button = this.findViewById(R.id.confirm_btn);
    if (button != null) {
      button.setOnClickListener(this::onConfirmClick);
    }
    applyStatusBarTheme();
  }

  @Override
  public void onResume() {
    super.onResume();
    Context context = this.getApplicationContext();
    // When a PIN is required, this screen finishes and PinEntryActivity replaces it; the caller
    // then sees RESULT_CANCELED.
    if (PinLockUtils.shouldRequirePin(context)) {
      Intent intent = new Intent(this, PinEntryActivity.class);
      startActivity(intent);
      this.finish();
    } else {
      PinLockUtils.resetTimeout();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    PinLockUtils.markUnlocked();
  }

  private void onCancelClick(View v) {
    setResult(Activity.RESULT_CANCELED);
    this.finish();
  }

  private void onConfirmClick(View v) {
    setResult(Activity.RESULT_OK);
    this.finish();
  }

  /**
   * Uses a white status bar and navigation bar with dark icons, whatever the app theme.
   */
  public final void applyStatusBarTheme() {
    int statusBarColor = ContextCompat.getColor(this, R.color.white);
    int flags = getWindow().getDecorView().getSystemUiVisibility();
    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    getWindow().getDecorView().setSystemUiVisibility(flags);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      getWindow().setNavigationBarColor(statusBarColor);
      flags = getWindow().getDecorView().getSystemUiVisibility();
      flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
      getWindow().getDecorView().setSystemUiVisibility(flags);
    }
    getWindow().setStatusBarColor(statusBarColor);
  }
}
