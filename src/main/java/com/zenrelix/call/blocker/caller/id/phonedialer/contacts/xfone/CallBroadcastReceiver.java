/*
 * Feeds telephony broadcasts into one process-wide CallStateListener. Each broadcast first makes
 * sure the listener exists and re-registers its spam receiver. An outgoing-call broadcast then
 * stores the dialed number in a static field of CallStateListener, and a phone-state broadcast
 * becomes an onCallStateChanged call carrying the incoming number and this receiver.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone;

import app.calls.CallStateListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import timber.log.Timber;

public class CallBroadcastReceiver extends BroadcastReceiver {
    public static CallStateListener manager;

    /**
     * Lazily builds the shared listener. If construction throws, the error is logged, null is
     * returned, and creation is tried again on the next call.
     */
    public static CallStateListener getManager(Context context) {
        if (manager == null) {
            try {
                manager = new CallStateListener(context);
            } catch (Throwable th) {
                Timber.w(th);
            }
        }
        return manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("CallBroadcastReceiver::onReceive intent: %s", intent.getExtras());
        CallStateListener listener = getManager(context);
        if (listener != null) {
            listener.registerSpamReceiver(context);
        }
        String action = intent.getAction();
        if (action != null && action.equalsIgnoreCase("android.intent.action.NEW_OUTGOING_CALL")) {
            CallStateListener.phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
        }
        if (action != null && action.equalsIgnoreCase("android.intent.action.PHONE_STATE")) {
            String state = intent.getStringExtra("state");
            String incomingNumber = intent.getStringExtra("incoming_number");
            Timber.d("CallBroadcastReceiver->Incoming number : %s STATE: %s", incomingNumber, state);
            if (state != null && manager != null) {
                // The codes passed match TelephonyManager's CALL_STATE values: ringing 1, idle 0,
                // off-hook 2. Any other state string, compared case-sensitively, is ignored.
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    manager.onCallStateChanged(1, incomingNumber, this);
                } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    manager.onCallStateChanged(0, incomingNumber, this);
                } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    manager.onCallStateChanged(2, incomingNumber, this);
                }
            }
        }
    }
}
