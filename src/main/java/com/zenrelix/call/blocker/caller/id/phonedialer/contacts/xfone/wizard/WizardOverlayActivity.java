/*
 * Shows a see-through hint window over other screens during a setup step. The "step" extra picks
 * the layout: 1 shows an animated switch, 2 a second layout, and any other value shows no layout.
 * The window is flagged as not touchable, so touches reach whatever is underneath. The overlay
 * closes on the back key, on any touch in steps 1 and 2, when stopped, or when onProgress gets the
 * value 999. It listens for SYNC_FILE_CHANGED_ACTION through a local broadcast receiver tied to
 * its WizardMessageHandler, and removes the receiver in onDestroy.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.wizard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.PinEntryActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import app.calls.PinLockUtils;
import app.calls.ProgressListener;
import logging.Logger;
import app.wizard.AdStatusReceiver;
import app.wizard.WizardMessageHandler;

public class WizardOverlayActivity extends Activity implements ProgressListener {
    /**
     * 0 unless the intent supplies a step; with 0 no layout is set and touches are dispatched
     * normally.
     */
    public int step;
    public static String SYNC_FILE_CHANGED_ACTION = "SYNC_INTENT_FILE_CHANGED";
    public Handler handler = new WizardMessageHandler(WizardOverlayActivity.this);


    public AdStatusReceiver receiver = null;
    public LocalBroadcastManager localBroadcaster = null;

    public View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.verbose("Key Event:%s", event.toString());
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // In steps 1 and 2 the first touch seen here closes the overlay, and false reports the
        // touch as not handled.
        if (step == 1 || step == 2) {
            finish();
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void onProgress(int taskNumber, int totalTasks, int progress) {
        // Only the value 999 closes the overlay; the task numbers and all other progress values
        // are ignored.
        if (progress == 999) {
            Logger.verbose("Received Broadcast, finishing....");
            finish();
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced on every Android version except 8.0 (O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // Lock the activity to portrait mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        step = 0;

        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            // getInt returns 0 for a missing key, which keeps the default step.
            step = intentExtras.getInt("step");
        }
        // Set the status bar's color to transparent
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Pass touches through and watch for touches outside the window
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        if (step == 1) {
            setContentView(R.layout.wizard_overlay_step1);
            ImageView switchImage = findViewById(R.id.switch_onnoff);

            switchImage.setImageResource(R.drawable.switch_onoff_animation);
            AnimationDrawable animation = (AnimationDrawable) switchImage.getDrawable();
            animation.start();
        } else if (step == 2) {
            setContentView(R.layout.wizard_overlay_step2);
        }


            // Registered for every step, including 0, so the cleanup in onDestroy always has a
            // receiver to remove.
            receiver = new AdStatusReceiver(handler);

            localBroadcaster = LocalBroadcastManager.getInstance(getApplicationContext());
            localBroadcaster.registerReceiver(receiver,
                    new IntentFilter(SYNC_FILE_CHANGED_ACTION));


        Logger.verbose("onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

            if (localBroadcaster != null) {
                try {
                    // Failures while removing the receiver are logged so onDestroy still
                    // completes.
                    localBroadcaster.unregisterReceiver(receiver);
                } catch (Exception e) {
                    Logger.error(e);
                }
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

        if (PinLockUtils.shouldRequirePin(getApplicationContext())) {
            Intent pinIntent = new Intent(this, PinEntryActivity.class);
            startActivity(pinIntent);
            finish();
        } else {
            PinLockUtils.resetTimeout();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing when stopped means the overlay never survives going into the background.
        finish();
    }
}
