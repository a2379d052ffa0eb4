/*
 * Acts as the telecom InCallService: it tracks each call's last seen state and canned text replies
 * in two maps keyed by Call. When a call is added, the service registers a shared callback on it,
 * starts looking up ringing calls, loads a contact theme in the background before opening the
 * in-call screen, hands itself to CallManager, and refreshes the call lists. The callback adjusts
 * CallManager's active and holding counters on real transitions, treats ringing followed by
 * disconnected as a missed call, and hides the overlay once ringing ends. callManager is assigned
 * in onCreate, so every other method depends on onCreate having run first.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call.CallManager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call.CallOverlayService;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call.InCallScreenActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ContactThemeLoader;

import tasks.TaskRunner;

import logging.Logger;

import java.util.HashMap;
import java.util.List;

import app.dialer.NumberHelper;

import callcontrol.CallProvider;

public class CallService extends InCallService implements CallProvider
{
    public CallActionsBroadcastReceiver actionsReceiver;
    public CallManager callManager;

    /**
     * Last state seen for each call. It is written by onCallAdded, the callback and setCallState,
     * and the entry is removed in onCallRemoved.
     */
    public final HashMap<Call, Integer> callStates = new HashMap<Call, Integer>();
    /**
     * Canned replies for each call, stored on add and replaced when the platform reports that they
     * have loaded.
     */
    public final HashMap<Call, List<String>> cannedTextResponses = new HashMap<Call, List<String>>();

    public Call.Callback callCallback = new Call.Callback()
    {
        @Override
        public void onCannedTextResponsesLoaded(Call call, List<String> cannedTextResponses)
        {
            super.onCannedTextResponsesLoaded(call, cannedTextResponses);
            CallService.this.cannedTextResponses.put(call, cannedTextResponses);
        }

        @Override
        public void onStateChanged(Call call, int state)
        {
            super.onStateChanged(call, state);
            Logger.d("Call state changed: %s", call.getState());

            // The previous state is read before it is overwritten so the transition can be judged;
            // null means the call was not being tracked.
            Integer oldState = callStates.get(call);
            callStates.put(call, call.getState());

            // Counters change only on a real transition, and CONNECTING to DIALING does not count
            // as one.
            if (oldState == null || !isEquivalentState(oldState, call.getState()))
            {
                // Example: activeCallCount 1 and the call moves to HOLDING gives 0. If
                // holdingCallCount is also 0, the lists are rebuilt from getCallList.
                if (callManager.activeCallCount > 0 && call.getState() == Call.STATE_HOLDING)
                {
                    callManager.activeCallCount--;
                }
                else if (callManager.holdingCallCount > 0 && call.getState() == Call.STATE_ACTIVE)
                {
                    callManager.holdingCallCount--;
                }

                if (callManager.activeCallCount == 0 && callManager.holdingCallCount == 0)
                {
                    List<Call> calls = getCallList();
                    callManager.updateCallLists(calls);
                }
            }

            // Runs on every callback that finds the call active, including repeated callbacks that
            // are not transitions.
            if (call.getState() == Call.STATE_ACTIVE)
            {
                callManager.lookupAndNotify(call);
            }

            // Compares against the state parameter, not call.getState(). Going from ringing to
            // disconnected both reports a missed call and hides the overlay.
            if (oldState != null && oldState == Call.STATE_RINGING)
            {
                if (state == Call.STATE_DISCONNECTED)
                {
                    Logger.d("Missed call!");
                    callManager.notifyCall(call);
                }

                if (!isEquivalentState(oldState, state))
                {
                    Logger.d("Hide overlay call service");
                    CallOverlayService.hide(CallService.this);
                }
            }
        }
    };

    @Override
    public void setSpeakerphoneOn(boolean isEnable)
    {
        // Turning the speaker off always picks the earpiece, whatever route was in use before the
        // speaker.
        if (isEnable)
        {
            setAudioRoute(CallAudioState.ROUTE_SPEAKER);
        }
        else
        {
            setAudioRoute(CallAudioState.ROUTE_EARPIECE);
        }
    }

    @Override
    public List<Call> getCallList()
    {
        List<Call> calls = getCalls();
        return calls;
    }

    @Override
    public void setCallState(Call call, int state)
    {
        // Overwrites the stored state without running the callback logic, so the next
        // onStateChanged compares against this value.
        callStates.put(call, state);
    }

    @Override
    public List<String> getCannedResponses(Call call)
    {
        // Returns null for a call that was never added or has already been removed.
        return cannedTextResponses.get(call);
    }

    @Override
    public void onCallAdded(Call call)
    {
        super.onCallAdded(call);

        Logger.d("Call added.");

        // The callback is registered before the state is read, so a later change reaches
        // onStateChanged.
        call.registerCallback(callCallback);
        // Ringing calls are looked up at once; calls that are already active are looked up only
        // when the callback next sees them active.
        if (call.getState() == Call.STATE_RINGING)
        {
            callManager.lookupAndNotify(call);
        }

        callStates.put(call, call.getState());
        cannedTextResponses.put(call, call.getCannedTextResponses());

        String number = NumberHelper.getNumber(call);
        // The in-call screen opens only after ContactThemeLoader delivers its result to
        // showInCallScreen.
        new TaskRunner().executeAsync(new ContactThemeLoader(getApplicationContext(), number), this::showInCallScreen);

        // Both are set again for every added call.
        callManager.setCallProvider(this);
        callManager.setInCallService(this);

        List<Call> calls = getCallList();
        callManager.updateCallLists(calls);
    }

    // A connecting call that moves on to dialing counts as unchanged
    public final boolean isEquivalentState(int state1, int state2)
    {
        if (state1 == state2)
        {
            return true;
        }

        // Order matters: (CONNECTING, DIALING) is equivalent, but (DIALING, CONNECTING) is not.
        return (state1 == Call.STATE_CONNECTING && state2 == Call.STATE_DIALING);
    }

    @Override
    public void onCallRemoved(Call call)
    {
        super.onCallRemoved(call);

        Logger.d("Call removed.");


        call.unregisterCallback(callCallback);

        // Decremented once per removed call and never below zero. Example: from 2, the first
        // removal leaves 1 and skips the refresh, and the second reaches 0 and refreshes.
        if (callManager.pendingUnholdCount > 0)
        {
            callManager.pendingUnholdCount--;
        }

        if (callManager.pendingUnholdCount == 0)
        {
            callManager.updateCallLists(getCallList());
        }
        // Runs after the list refresh, so both calls see the updated lists.
        callManager.clearInCallServiceIfEmpty();
        callManager.showActiveCall();

        // Map entries are dropped last, after CallManager has handled the removal.
        callStates.remove(call);
        cannedTextResponses.remove(call);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        Logger.d("CallService created");

        callManager = CallManager.getInstance(getApplicationContext());
        actionsReceiver = new CallActionsBroadcastReceiver();
        // The receiver is registered for intents whose action is "app".
        IntentFilter filter = new IntentFilter ("app");
        // On API 33 and later the receiver is registered as not exported, so only this app's
        // broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver( actionsReceiver, filter );
        }
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registration in onCreate and runs before super.onDestroy.
        unregisterReceiver(actionsReceiver);
        super.onDestroy();
    }

    private void showInCallScreen(LorbeRex lorbeRex)
    {
        // Builds the in-call intent around the loaded theme and starts it from the service
        // context.
        Intent lIntent = InCallScreenActivity.createThemedIntent(CallService.this, lorbeRex);
        startActivity(lIntent);
    }
}
