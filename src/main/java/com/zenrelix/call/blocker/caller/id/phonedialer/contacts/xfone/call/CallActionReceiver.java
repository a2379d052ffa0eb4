/*
 * Handles five notification button actions for an ongoing call: hang up, speaker, mute, unhold and
 * answer. Each one first starts NotificationActivity, then acts through the CallManager singleton.
 * Most then wait 100 ms on the handler before they refresh the notification from the static fields
 * of CallNotifier and send a LocalBroadcastManager message that in-app screens can use to redraw.
 * The mute and answer logic reads CallNotifier.muted and CallNotifier.callCount, so it depends on
 * those fields being current.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.callnotify.CallNotifier;

import logging.Logger;

public class CallActionReceiver extends BroadcastReceiver {
    /**
     * A Handler made with no Looper argument belongs to the thread that builds the receiver, and
     * every delayed step below runs there.
     */
    public final Handler handler = new Handler();
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        switch (action) {
            case "com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.ACTION_HANGUP": {
                final Context finalContext = context;
                // Every action starts NotificationActivity first. That activity opens the in-call
                // screen only when it is the root of its task, and then finishes.
                context.startActivity(NotificationActivity.createIntent(context));
                // endOrHoldCall runs 100 ms later instead of inside onReceive.
                handler.postDelayed(() -> endOrHoldCall(finalContext), 100);
                break;
            }
            case "com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.ACTION_SPEAKER": {
                context.startActivity(NotificationActivity.createIntent(context));
                final AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
                audioManager.setParameters("noise_suppression=auto;");
                // The speaker toggles against its current state. The call audio is routed to the
                // new speaker state before the audio manager follows.
                final boolean speakerOn = !audioManager.isSpeakerphoneOn();

                // CallManager gets the new state before the AudioManager calls below.
                CallManager.getInstance(context.getApplicationContext()).setSpeakerOn(speakerOn);

                // Speaker on and speaker off both go with MODE_IN_CALL.
                if (speakerOn) {
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                } else {
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                }

                final Context finalContext1 = context;
                // delay refreshing the state by 100ms
                handler.postDelayed(() -> refreshSpeakerState(finalContext1), 100);
                break;
            }
            case "com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.ACTION_MUTE": {
                context.startActivity(NotificationActivity.createIntent(context));
                // The new mute state is the opposite of CallNotifier.muted, not of the audio
                // system. The notification and broadcast are refreshed only when setMuted returns
                // true, so on false the notification keeps showing the old state.
                final boolean muted =  !CallNotifier.muted;
                if(CallManager.getInstance(context.getApplicationContext()).setMuted(muted)) {
                    final Context finalContext2 = context;
                    handler.postDelayed(() -> refreshMuteState(finalContext2, muted), 100);
                }
                break;
            }
            case "com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.ACTION_UNHOLD": {
                context.startActivity(NotificationActivity.createIntent(context));
                // toggleHold runs at once, and the unhold broadcast follows 100 ms later.
                CallManager.getInstance(context.getApplicationContext()).toggleHold();
                final Context finalContext3 = context;
                handler.postDelayed(() -> broadcastUnhold(finalContext3), 100);
                break;
            }
            case "com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.ACTION_ANSWER": {
                context.startActivity(NotificationActivity.createIntent(context));
                final int callCount = CallNotifier.callCount;
                // With more than one call, nothing is answered here: the call count is broadcast,
                // and the choice is left to whatever receives call_answer_broadcast. With one call
                // or none, answerRingingCall is called directly.
                if (callCount > 1) {
                    broadcastCallAnswer(context, callCount);
                } else {
                    CallManager.getInstance(context.getApplicationContext()).answerRingingCall();
                }
                break;
            }
        }
    }


    /**
     * Shows the call notification again from the current CallNotifier fields, then tells open
     * screens to refresh the speaker state.
     */
    private void refreshSpeakerState(Context context) {
        CallNotifier.showCallNotification(context, CallNotifier.place, CallNotifier.call, CallNotifier.muted, CallNotifier.fromCallLog,
                CallNotifier.activeAndHolding, CallNotifier.callCount);

        broadcastSpeakerState(context);
    }

    /**
     * With two or more calls that are not conferenced, only the current call is ended. Otherwise,
     * whether there is one call or a conference, switchCalls is called and the CallNotifier state
     * is reset. For example, callCount 2 with isConferenced true takes the second branch.
     */
    public static void endOrHoldCall(Context context) {
        if ((CallNotifier.callCount > 1) && !CallManager.getInstance(context.getApplicationContext()).isConferenced()) {
            CallManager.getInstance(context.getApplicationContext()).endCurrentCall();
        } else {
            CallManager.getInstance(context.getApplicationContext()).switchCalls();

            CallNotifier.resetState();
        }
    }


    /**
     * Uses the muted value computed in onReceive instead of CallNotifier.muted, so the
     * notification and the broadcast show the state that was just requested.
     */
    private void refreshMuteState(Context context, boolean muted) {
        // UI (notification) update
        CallNotifier.showCallNotification(context, CallNotifier.place, CallNotifier.call, muted, CallNotifier.fromCallLog,
                CallNotifier.activeAndHolding, CallNotifier.callCount);

        broadcastMuteState(context, muted);
    }

    /**
     * The broadcasts below go through LocalBroadcastManager, so only receivers registered inside
     * this app's process get them.
     */
    public final void broadcastCallAnswer(Context context, int callsNumber) {
        Logger.debug("Broadcasting call answer message");
        Intent intent = new Intent("call_answer_broadcast");
        intent.putExtra("calls_number_extra", callsNumber);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Runs 100 ms after toggleHold through the handler and only sends the unhold broadcast.
     */
    private void broadcastUnhold(Context context) {
        broadcastCallUnhold(context);
    }

    public final void broadcastCallUnhold(Context context) {
        Logger.debug("Broadcasting call unhold message");
        Intent intent = new Intent("call_unhold_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public final void broadcastMuteState(Context context, boolean muted) {
        Logger.debug("Broadcasting mute state refresh message");
        Intent intent = new Intent("refresh_mute_state_broadcast");
        intent.putExtra("is_call_muted_extra", muted);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public final void broadcastSpeakerState(Context context) {
        Logger.debug("Broadcasting speaker state refresh message");
        Intent intent = new Intent("refresh_speaker_state_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
