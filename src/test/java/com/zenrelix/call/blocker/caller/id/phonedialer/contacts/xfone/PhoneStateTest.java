package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.call.ThreadPools;
import app.calls.CallStateListener;

/** The phone-state broadcasts reach the call-state listener through CallBroadcastReceiver. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStateTest {
    private static final String NUMBER = "+12025550143";
    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        CallBroadcastReceiver.manager = null;
        CallStateListener.callInProgress = false;
        CallStateListener.phoneNumber = null;
        CallStateListener.spamNumber = null;
    }

    private void phoneState(String state) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUMBER);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ringingThenIdleReachesTheListenerWithTheNumber() throws InterruptedException {
        List<Intent> refreshes = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent);
            }
        }, new IntentFilter("refresh_call_history_broadcast"));

        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertNotNull(CallBroadcastReceiver.manager);
        assertEquals(NUMBER, CallStateListener.phoneNumber);
        assertTrue(CallStateListener.ringing);

        // The listener hears the spam lookup's verdict while the call rings.
        app.sendBroadcast(new Intent("spam_detected_broadcast").putExtra("phone_number_key", NUMBER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NUMBER, CallStateListener.spamNumber);

        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(CallStateListener.ringing);
        assertNull(CallStateListener.phoneNumber);
        assertNull("the verdict is written to the history", CallStateListener.spamNumber);
        assertEquals(1, refreshes.size());

        // Lets the history writer finish before the next test.
        ScheduledThreadPoolExecutor writers = (ScheduledThreadPoolExecutor) ThreadPools.scheduledExecutor;
        for (int i = 0; i < 200 && (!writers.getQueue().isEmpty() || writers.getActiveCount() > 0); i++) {
            Thread.sleep(20);
        }
    }
}
