/*
 * Reads the device's telecom calls through CallProvider, classifies them into one CallStateResult
 * for the dialer screens, and sends answer, reject, hold, unhold, merge, disconnect and DTMF
 * requests to Call objects. Callers share one instance from getInstance. setCallProvider must run
 * before any lookup can find a call; until then getCalls yields null and every query sees no
 * calls. Flags (conferenced, holdAllPending, skipAutoHold) and counters (pendingUnholdCount,
 * activeCallCount, holdingCallCount) carry a switch or swap across the gap before telecom reports
 * new states. Delayed main-thread tasks clear the counters after 2.5 s and republish the list to
 * callListLiveData.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.InCallService;
import android.telecom.TelecomManager;

import androidx.lifecycle.MutableLiveData;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import contacts.CallStore;
import callerinfo.CallerInfo;
import callerinfo.ContactInfoLoader;
import app.dialer.CallListHolder;
import app.dialer.NumberHelper;
import app.dialer.CallState;
import app.dialer.CallStateResult;
import logging.Logger;
import app.callnotify.CallNotifier;
import callcontrol.CallProvider;
import tasks.TaskRunner;

import java.util.ArrayList;
import java.util.List;

public class CallManager {
    /**
     * Source of the call list, mute, speaker and canned replies; while null, getCalls returns
     * null.
     */
    public CallProvider callProvider;
    /**
     * Each post carries the same callList holder object, reloaded just before posting.
     */
    public MutableLiveData<CallListHolder> callListLiveData = new MutableLiveData<>();
    /**
     * One holder reused for every update; setCalls replaces its contents.
     */
    public final CallListHolder callList = new CallListHolder(new ArrayList<>());
    /**
     * First call of the list as seen by the last getCallStatus. It outlives an emptied list, so a
     * CALL_ENDED result can name the call that just went away.
     */
    public Call lastCall = null;
    /**
     * Set when a merge or an auto-unhold of a held conference was requested, and it routes
     * switchCalls to its drop-all branch. endAllCalls, holdAllCalls, resetState and a
     * provider-less refreshCallList clear it.
     */
    public boolean conferenced = false;
    /**
     * Set only by switchCalls' conference branch. While it is set, every updateCallLists also
     * refreshes and broadcasts the conference end; only resetState clears it.
     */
    public boolean holdAllPending = false;
    /**
     * Set by toggleHold when it holds a call, so that getCallStatus does not unhold an all-held
     * conference again.
     */
    public boolean skipAutoHold = false;
    public final CallStore callStore;
    /**
     * Receives CallInfo snapshots through notifyCall.
     */
    public final MissedCallNotifier callAnnouncer;
    /**
     * Bound to the main looper, so the delayed tone stop and the counter resets run on the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Calls expected to change during a switch; while above 0, shouldSkipUpdate returns true.
     */
    public int pendingUnholdCount = 0;
    /**
     * These and holdingCallCount are captured by swapActiveAndHeld before its requests, and zeroed
     * 2.5 s later by clearConferenceCounts.
     */
    public int activeCallCount = 0;
    public int holdingCallCount = 0;

    public final Context context;
    /**
     * Used only by setMuted.
     */
    public InCallService inCallService;

    public static CallManager instance;

    /**
     * The call store and the missed-call notifier are built on the same context.
     */
    public CallManager(Context context) {
        callStore = new CallStore(context);
        this.context = context;
        callAnnouncer = new MissedCallNotifier(context, callStore);
    }

    /**
     * Delayed end of switchCalls' first branch: if the counter is still set, zero it and push the
     * current list so the screen stops skipping updates.
     */
    private void resetPendingUnhold() {
        if (pendingUnholdCount > 0) {
            pendingUnholdCount = 0;
            updateCallLists(getCalls());
        }
    }

    /**
     * Delayed end of the conference branch of switchCalls. If resetState already zeroed the
     * counter within the 2.5 s, neither the refresh nor the broadcast happens.
     */
    private void finishHoldAll() {
        if (pendingUnholdCount > 0) {
            pendingUnholdCount = 0;
            refreshCallList();
            broadcastConferenceEnded(context);
        }
    }

    /**
     * The lookup may find no contact; a placeholder built from the number keeps the notification
     * showing at least the number.
     */
    private void showCallNotification(final CallInfo callInfo, CallerInfo callerInfo) {
        if (callerInfo == null) {
            callerInfo = new CallerInfo(-1, callInfo.number, null);
            // If we couldn't find a caller info - we just fill in the number for the moment
        }
        // The remaining notification arguments are read from CallNotifier's static fields.
        CallNotifier.showCallNotification(context, callerInfo, callInfo,
                false, CallNotifier.fromCallLog,
                CallNotifier.activeAndHolding, CallNotifier.callCount);
    }

    /**
     * Runs 2.5 s after a swap; it only zeroes and republishes if one of the counts is still set.
     */
    private void clearConferenceCounts() {
        if (activeCallCount > 0 || holdingCallCount > 0) {
            activeCallCount = 0;
            holdingCallCount = 0;
            updateCallLists(getCalls());
        }
    }

    /**
     * The context passed on the first call is kept for the instance; contexts passed later are
     * ignored.
     */
    public static CallManager getInstance(Context context) {
        if (instance == null) {
            instance = new CallManager(context);
        }
        return instance;
    }

    /**
     * First ringing call in provider order, or null if none rings or no provider is set.
     */
    public Call getRingingCall() {
        Call call = null;
        List<Call> callList = getCalls();
        if (callList != null && callList.size() > 0) {
            for (Call c: callList) {
                if (c.getState() == Call.STATE_RINGING) {
                    call = c;
                    break;
                }
            }
        }
        return call;
    }

    /**
     * Checks run in a fixed order and the first match wins: an empty list, then a single ended or
     * account-selecting call, any dialing or connecting call, any ringing call, then the counts of
     * active and held calls. The query has side effects: lastCall becomes the first call, and a
     * fully held conference may be unheld.
     */
    public CallStateResult getCallStatus() {

        Call pendingCall = null;
        Call activeCall = null;
        Call lastRingingCall = null;
        boolean isActiveConferenceCall = false;
        int numOfActiveCalls = 0;
        int numOfHoldingCalls = 0;
        int numOfHoldingConferenceCalls = 0;

        List<Call> callList = getCalls();
        int totalCalls = callList != null ? callList.size() : 0;

        // Covers both a missing provider and an empty list; the result carries the previous
        // lastCall, which is null if none was ever seen or after resetStateFully.
        if (totalCalls == 0) {
            // No more calls
            CallStateResult result = new CallStateResult(CallState.CALL_ENDED, lastCall);
            result.setCallCount(0);
            return result;
        }

        // Set even when a later branch reports a different call.
        lastCall = callList.get(0);

        Logger.d("getState() - firstCall.getState(): %d", lastCall.getState());


        // Only a lone disconnecting call counts as ended. With more calls, such a call is simply
        // not counted in the loop below.
        if (totalCalls == 1) {
            if (lastCall.getState() == Call.STATE_DISCONNECTED ||
                    lastCall.getState() == Call.STATE_DISCONNECTING) {
                CallStateResult result = new CallStateResult(CallState.CALL_ENDED, lastCall);
                result.setCallCount(1);
                return result;
            } else if (lastCall.getState() == Call.STATE_SELECT_PHONE_ACCOUNT) {
                return new CallStateResult(CallState.SELECT_PHONE_ACCOUNT, lastCall);
            }
        }
        // A dialing or connecting call returns at once, so it wins over a ringing call even when
        // the ringing call came earlier in the list.
        for(Call call : callList) {
            if (call.getState() == Call.STATE_RINGING) {
                lastRingingCall = call;
            } else if (call.getState() == Call.STATE_DIALING ||
                    call.getState() == Call.STATE_CONNECTING) {
                CallStateResult result = new CallStateResult(CallState.OUTGOING_CALL, call);
                result.setCallCount(totalCalls);
                return result;
            } else if (call.getState() == Call.STATE_ACTIVE) {
                numOfActiveCalls++;
                activeCall = call;
                if (numOfActiveCalls > 1) {
                    isActiveConferenceCall = true;
                }
            } else if (call.getState() == Call.STATE_HOLDING) {
                pendingCall = call;
                numOfHoldingCalls++;
                // A held call counts as a named member unless its shown number is null or equals
                // the app's unknown string. This count only feeds the
                // CALL_ACTIVE_AND_CONFERENCE_HOLDING result.
                String callerDisplayName = NumberHelper.getNumber(call);
                if (callerDisplayName != null && !callerDisplayName.equals(context.getString(R.string.unknown))) {
                    numOfHoldingConferenceCalls++;
                }
                if (numOfHoldingCalls > 1) {
                    isActiveConferenceCall = true;
                }
            }
        }

        // The active call, if any, travels with the ringing one so a waiting call can be shown
        // over it.
        if (lastRingingCall != null) {
            CallStateResult result = new CallStateResult(CallState.INCOMING_CALL, lastRingingCall, activeCall);
            result.setCallCount(totalCalls);
            return result;
        }

        // Example: two active calls and one held give CONFERENCE_ACTIVE_AND_CALL_HOLDING with the
        // held call. One active call and three held, one of them unknown, give
        // CALL_ACTIVE_AND_CONFERENCE_HOLDING with a count of 2.
        if(isActiveConferenceCall){
            // WE have a conference call, regardless of the state of the individual calls find the conference state
            if (numOfActiveCalls == 0 && numOfHoldingCalls > 1) {
                // Unless toggleHold set skipAutoHold, this query unholds every held call, and
                // unholdAll also sets conferenced.
                if (!skipAutoHold) {
                    unholdAll(callList);
                }

                CallStateResult result = new CallStateResult(CallState.CONFERENCE_CALL, lastCall);
                result.setCallCount(totalCalls);
                return result;
            } else if (numOfActiveCalls > 1 && numOfHoldingCalls == 0) {
                CallStateResult result = new CallStateResult(CallState.CONFERENCE_CALL, lastCall);
                result.setCallCount(totalCalls);
                return result;
            } else if (numOfActiveCalls > 1 && numOfHoldingCalls == 1) {
                CallStateResult result = new CallStateResult(CallState.CONFERENCE_ACTIVE_AND_CALL_HOLDING, pendingCall);
                result.setCallCount(totalCalls);
                return result;
            } else if (numOfActiveCalls == 1) {
                // The count passed is the number of named held calls when there are more than one,
                // otherwise all held calls.
                return new CallStateResult(CallState.CALL_ACTIVE_AND_CONFERENCE_HOLDING, activeCall, numOfHoldingConferenceCalls > 1 ? numOfHoldingConferenceCalls : numOfHoldingCalls);
            }
        } else {
            // not a conference call
            if (numOfActiveCalls == 1 && numOfHoldingCalls == 0) {
                // We have single active call
                return new CallStateResult(CallState.CALL_ACTIVE, activeCall);
            } else if (numOfActiveCalls == 0 && numOfHoldingCalls == 1) {
                // We have a single holding call
                return new CallStateResult(CallState.CALL_HOLDING, pendingCall);
            } else if (numOfActiveCalls == 1 && numOfHoldingCalls == 1) {
                return new CallStateResult(CallState.CALL_ACTIVE_AND_HOLDING, activeCall, pendingCall);
            }
        }
        // Reached by mixes no branch covers, for example two active plus two held calls, or
        // several calls that are all disconnecting.
        return new CallStateResult(CallState.UNKNOWN, null);
    }

    /**
     * Connecting calls are not counted here, unlike in getPendingCall.
     */
    public boolean hasDialingOrRinging() {
        List<Call> callList = getCalls();
        if (callList != null && callList.size() > 0) {
            for (Call call : callList) {
                if (call.getState() == Call.STATE_DIALING ||
                        call.getState() == Call.STATE_RINGING) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasHeldCall() {
        List<Call> callList = getCalls();
        if (callList != null && callList.size() > 0) {
            for (Call call : callList) {
                if (call.getState() == Call.STATE_HOLDING) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * False both without a provider and with an empty list.
     */
    public boolean hasCalls() {
        List<Call> callList = getCalls();
        int totalCalls = callList != null ? callList.size() : 0;

        return (totalCalls > 0);
    }

    /**
     * Needs an active call. It prefers conferencing with the first call telecom lists as
     * conferenceable, and otherwise asks for a merge only if the capability bit is set.
     * conferenced is set once a request is sent; the outcome is not checked here.
     */
    public void mergeCalls() {
        Call activeCall = getActiveCall();
        if (activeCall == null) {
            return;
        }
        List<Call> conferenceCall = activeCall.getConferenceableCalls();
        if (!conferenceCall.isEmpty()) {
            activeCall.conference(conferenceCall.get(0));
            conferenced = true;
        } else {
            Call.Details callDetails = activeCall.getDetails();
            if ((callDetails.getCallCapabilities() & Call.Details.CAPABILITY_MERGE_CONFERENCE) != 0) {
                activeCall.mergeConference();
                conferenced = true;
            }
        }
    }

    /**
     * The tone plays on the first active call and the main-thread handler stops it 250 ms later;
     * with no active call nothing plays.
     */
    public void playDtmf(char c) {
        if (hasAnyCall()) {
            Call activeCall = getActiveCall();
            if (activeCall != null) {
                activeCall.playDtmfTone(c);
                handler.postDelayed(activeCall::stopDtmfTone, 250L);
            }
        }
    }
    /**
     * The provider is given state code 10 before the call is rejected without a text, and the
     * holder is then reloaded from the provider.
     */
    public final void rejectCall(Call call) {
        if (call == null) {
            return;
        }
        callProvider.setCallState(call, 10);
        call.reject(false, "");
        callList.setCalls(getCalls());
    }

    /**
     * Only a call still ringing can be rejected with a text; the reject call's text flag carries
     * the message.
     */
    public void rejectCallWithMessage(Call call, String message) {
        if (call == null || call.getState() != Call.STATE_RINGING) {
            return;
        }
        callProvider.setCallState(call, 10);
        call.reject(true, message);
        callList.setCalls(getCalls());
    }

    /**
     * The reference is dropped whenever no call is active, even if held or ringing calls remain,
     * after which setMuted returns false.
     */
    public void clearInCallServiceIfEmpty() {
        Call activeCall = getActiveCall();
        if (activeCall == null) {
            inCallService = null;
        }
    }

    /**
     * Leaves lastCall alone; resetStateFully clears that too.
     */
    public void resetState() {
        conferenced = false;
        holdAllPending = false;
        skipAutoHold = false;
        pendingUnholdCount = 0;
        activeCallCount = 0;
        holdingCallCount = 0;
    }

    /**
     * LocalBroadcastManager delivers this action only to receivers registered inside the app.
     */
    public final void broadcastConferenceEnded(Context context) {
        Logger.d("Broadcasting conference call ended message");

        //Send broadcast
        Intent intent = new Intent("conference_call_ended_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The snapshot is taken on the calling thread. TaskRunner runs the contact lookup on the shown
     * number, and its callback shows the notification with whatever CallerInfo came back.
     */
    public void lookupAndNotify(Call call) {
        CallInfo callInfo = new CallInfo(call);
        new TaskRunner().executeAsync(new ContactInfoLoader(context, callInfo.displayName), callerInfo -> showCallNotification(callInfo, callerInfo));
    }

    /**
     * The snapshot goes to the missed-call notifier.
     */
    public void notifyCall(Call call) {
        CallInfo callInfo = new CallInfo(call);

        callAnnouncer.onMissedCall(callInfo);
    }

    /**
     * With two calls it swaps only when exactly one is active and one held. With three or more,
     * every active call is held and every held call unheld; for example two active plus one held
     * become two held plus one active.
     */
    public void swapActiveAndHeld() {
        List<Call> existingCallList = getCalls();

        if (existingCallList == null) {
            return;
        }
        int numOfExistingCalls = existingCallList.size();

        // With zero or one call there is nothing to swap, and no reset is scheduled.
        if (numOfExistingCalls<=1) {
            return;
        }

        if (numOfExistingCalls==2) {
            Call activeCall = null;
            Call holdingCall = null;
            for(Call call : existingCallList) {
                if (call.getState() == Call.STATE_ACTIVE) {
                    activeCall = call;
                } else if (call.getState() == Call.STATE_HOLDING) {
                    holdingCall = call;
                }
            }
            if (activeCall != null && holdingCall != null) {
                activeCallCount = 1;
                holdingCallCount = 1;

                // The active call is put on hold before the held one is resumed.
                activeCall.hold();
                holdingCall.unhold();
            }
        } else {
            int activeNum = 0;
            int holdNum = 0;
            for(Call call : existingCallList) {
                if (call.getState() == Call.STATE_ACTIVE) {
                    activeNum++;
                } else if (call.getState() == Call.STATE_HOLDING) {
                    holdNum++;
                }
            }
            activeCallCount = activeNum;
            holdingCallCount = holdNum;

            for(Call call : existingCallList) {
                if (call.getState() == Call.STATE_ACTIVE) {
                    call.hold();
                } else if (call.getState() == Call.STATE_HOLDING) {
                    call.unhold();
                }
            }
        }
        // Scheduled even when the two-call case found no active and held pair.
        handler.postDelayed(this::clearConferenceCounts, 2500L);
    }

    public void toggleHold() {

        List<Call> existingCallList = getCalls();

        if (existingCallList == null) {
            return;
        }
        int numOfExistingCalls = existingCallList.size();

        // Every held call is unheld and every other call, in any state, is held, so skipAutoHold
        // ends up matching the last call in list order. For example [held, active] unholds the
        // first, holds the second and leaves skipAutoHold true.
        if (numOfExistingCalls>1) {
            for(Call call : existingCallList) {
                if (call != null) {
                    if (call.getState() == Call.STATE_HOLDING) {
                        unholdCall(call);
                        skipAutoHold = false;
                    } else {
                        holdCall(call);
                        skipAutoHold = true;
                    }
                }
            }
        } else if (numOfExistingCalls == 1) {
            // With one call, an active call is preferred, then a held one; a lone ringing or
            // dialing call is left alone.
            Call call = getActiveCall();
            if (call == null) {
                call = getHeldCall();
            }
            if (call != null) {
                if (call.getState() == Call.STATE_HOLDING) {
                    unholdCall(call);
                } else {
                    holdCall(call);
                }
            }
        }
    }

    /**
     * Mutes through the provider and reports nothing; setMuted goes through the InCallService
     * instead.
     */
    public void setProviderMuted(boolean muted) {
        if (callProvider != null) {
            callProvider.setMuted(muted);
        }
    }

    /**
     * Ignores null and non-held calls, so callers can pass a whole list.
     */
    public void unholdCall(Call call) {
        if (call==null || call.getState() != Call.STATE_HOLDING) {
            return;
        }
        call.unhold();
    }

    /**
     * conferenced is set even if no call in the list was held.
     */
    public void unholdAll(List<Call> existingCallList) {
        for (Call call : existingCallList) {
            unholdCall(call);
        }
        conferenced = true;
    }

    /**
     * getCallList reloads the holder from the provider, so the list passed in is replaced before
     * posting. postValue lets this run off the main thread.
     */
    public void updateCallLists(List<Call> calls) {
        callList.setCalls(calls);
        callListLiveData.postValue(getCallList());

        if (holdAllPending) {
            this.refreshCallList();
            this.broadcastConferenceEnded(context);
        }
    }

    /**
     * With no provider, conferenced is cleared and the holder is posted with a null list.
     */
    public void refreshCallList() {
        Logger.d("updateCallList");
        if (getCalls() != null) {
            callListLiveData.postValue(getCallList());
        } else {
            conferenced = false;
            callList.setCalls(null);
            callListLiveData.postValue(callList);
        }
    }

    /**
     * The notification follows the first active call. With no active call it is cancelled, even if
     * held or ringing calls remain.
     */
    public void showActiveCall() {
        Call activeCall = getActiveCall();
        if (activeCall != null) {
            lookupAndNotify(activeCall);
        } else {
            CallNotifier.cancelCallNotification(context);
        }
    }

    /**
     * Every non-ringing call is disconnected, then a ringing call, if any, is answered.
     */
    public void disconnectAll() {
        List<Call> existingCallList = getCalls();
        int existingCalls = existingCallList != null ? existingCallList.size() : 0;

        if (existingCalls > 0) {
            for(Call call : existingCallList) {
                if (call != null && call.getState() != Call.STATE_RINGING) {
                    disconnectCall(call);
                }
            }
        }
        answerRingingCall();
    }

    /**
     * HOLDING drops the first held call and holds the first active one, and ACTIVE drops the first
     * active call. Any other state changes nothing but the last step, answering a ringing call.
     */
    public void onStateChanged(CallInfo.CallState state) {
        if (state == CallInfo.CallState.HOLDING) {
            disconnectCall(getHeldCall());
            holdCall(getActiveCall());
        } else if (state == CallInfo.CallState.ACTIVE) {
            disconnectCall(getActiveCall());
        }

        answerRingingCall();
    }

    /**
     * Clearing the flag first keeps a later switchCalls out of its conference branch.
     */
    public void endAllCalls() {
        conferenced = false;
        disconnectAll();
    }


    /**
     * With no active call, this only answers a ringing call.
     */
    public void endActiveCall() {
        Call call = getActiveCall();
        endCall(call);

        answerRingingCall();
    }

    /**
     * Dialing calls are held too; only ringing ones are skipped, and one of those is then
     * answered.
     */
    public void holdAllCalls() {
        conferenced = false;
        List<Call> existingCallList = getCalls();
        int existingCalls = existingCallList != null ? existingCallList.size() : 0;

        if (existingCalls > 0) {
            for(Call call : existingCallList) {
                if (call != null && call.getState() != Call.STATE_RINGING) {
                    holdCall(call);
                }
            }
        }
        answerRingingCall();
    }

    public void holdActiveCall() {
        Call call = getActiveCall();
        holdCall(call);
        answerRingingCall();
    }

    /**
     * The branch follows getCallStatus, which may itself unhold an all-held conference before
     * anything here runs.
     */
    public void switchCalls() {
        CallStateResult callStateResult = getCallStatus();
        CallState callState = callStateResult.getState();

        // Every call not on hold is disconnected, leaving the held call, and the counter is set to
        // one less than the call count. For example three calls give a counter of 2, and updates
        // are skipped until resetPendingUnhold runs 2.5 s later.
        if(callState == CallState.CONFERENCE_ACTIVE_AND_CALL_HOLDING) {
            List<Call> existingCallList = getCalls();
            int existingCalls = existingCallList != null ? existingCallList.size() : 0;

            if (existingCalls > 0) {
                if (existingCalls > 1) {
                    pendingUnholdCount = existingCalls - 1;
                }
                for(Call call : existingCallList) {
                    if (call.getState() != Call.STATE_HOLDING) {
                        disconnectCall(call);
                    }
                }
            }
            handler.postDelayed(this::resetPendingUnhold, 2500L);
        } else if (conferenced) {
            // Every call is disconnected, and finishHoldAll publishes the result after 2.5 s.
            holdAllPending = true;
            List<Call> existingCallList = getCalls();
            int existingCalls = existingCallList != null ? existingCallList.size() : 0;

            if (existingCalls > 0) {
                pendingUnholdCount = existingCalls;
                for(Call call : existingCallList) {
                    disconnectCall(call);
                }
            }
            handler.postDelayed(this::finishHoldAll, 2500L);
        } else {
            // Not a conference: each call is ended, and ringing ones are rejected through endCall.
            List<Call> existingCallList = getCalls();
            int existingCalls = existingCallList != null ? existingCallList.size() : 0;
            if (existingCalls > 0) {
                for(Call call : existingCallList) {
                    endCall(call);
                }
            }
        }
    }

    /**
     * Null is ignored; a ringing call goes through rejectCall, and any other state is
     * disconnected.
     */
    public void endCall(Call call) {
        if (call != null) {
            if (call.getState() == Call.STATE_RINGING) {
                // Instead of answering, we just hang up
                rejectCall(call);
            } else {
                disconnectCall(call);
            }
        }
    }

    /**
     * Tries a ringing call, then a dialing or connecting one; active and held calls are never
     * touched.
     */
    public void endRingingCall() {
        Call call = getRingingCall();

        if (call == null) {
            call = getPendingCall();
        }

        if (call != null) {
            if (call.getState() == Call.STATE_RINGING) {
                // Instead of answering, we just hang up
                rejectCall(call);
            } else {
                disconnectCall(call);
            }
        }
    }

    /**
     * Tries ringing, then dialing or connecting, then active; held calls are never chosen.
     */
    public void endCurrentCall() {

        Call call = getRingingCall();

        if (call == null) {
            call = getPendingCall();
        }

        if (call == null) {
            call = getActiveCall();
        }


        if (call != null) {
            if (call.getState() == Call.STATE_RINGING) {
                // Instead of answering, we just hang up
                rejectCall(call);
            } else {
                disconnectCall(call);
            }
        }
    }

    /**
     * Returns true only when a call exists and the service is set; otherwise nothing changes.
     */
    public boolean setMuted(boolean muted) {
        if (hasAnyCall() && inCallService!=null) {
            inCallService.setMuted(muted);
            return true;
        }
        return false;
    }

    public final boolean hasAnyCall() {
        List<Call> existingCallList = getCalls();
        int existingCalls = existingCallList != null ? existingCallList.size() : 0;
        return (existingCalls > 0);
    }

    /**
     * Returns the first active call only, so in a conference of active calls the others are not
     * returned.
     */
    public Call getActiveCall() {
        Call c = null;
        List<Call> callList = getCalls();
        if (callList != null && callList.size() > 0) {
            for (Call call: callList) {
                if (call.getState() == Call.STATE_ACTIVE) {
                    c = call;
                    break;
                }
            }
        }
        return c;
    }

    /**
     * Reloads the holder from the provider on each call; this is also the value posted to the
     * LiveData.
     */
    public final CallListHolder getCallList() {
        callList.setCalls(getCalls());
        return callList;
    }

    /**
     * Null when nothing rings or no provider is set.
     */
    public List<String> getCallTextList() {
        Call call = getRingingCall();

        return call!=null && callProvider != null ? callProvider.getCannedResponses(call) : null;
    }

    /**
     * Pending here means dialing or connecting; the first such call in provider order is returned.
     */
    public final Call getPendingCall() {
        Call c = null;
        List<Call> callList = getCalls();
        if (callList != null && callList.size() > 0) {
            for (Call call: callList) {
                if (call.getState() == Call.STATE_DIALING ||
                    call.getState() == Call.STATE_CONNECTING) {
                    c = call;
                    break;
                }
            }
        }
        return c;
    }

    public Call getHeldCall() {
        Call c = null;
        List<Call> callList = getCalls();
        if (callList != null && callList.size() > 0) {
            for (Call call: callList) {
                if (call.getState() == Call.STATE_HOLDING) {
                    c = call;
                    break;
                }
            }
        }
        return c;
    }

    /**
     * Only getCallStatus and resetStateFully change it.
     */
    public Call getLastCall() {
        return lastCall;
    }

    /**
     * Null is ignored, so callers can pass a lookup that found no call.
     */
    public void holdCall(Call call) {
        if (call == null) {
            return;
        }

        call.hold();
    }

    public boolean isConferenced() {
        return conferenced;
    }

    /**
     * Tones need an active call; while none exists the keypad sends nothing.
     */
    public boolean isDtmfDisabled() {
        return getActiveCall() == null;
    }

    /**
     * Routes the call audio to the speaker or back to the earpiece through the in-call service.
     */
    public void setSpeakerOn(boolean on) {
        if (callProvider != null) {
            callProvider.setSpeakerphoneOn(on);
        }
    }

    /**
     * The calls a conference panel lists; the panel itself keeps only active and held ones.
     */
    public List<Call> getConferenceCalls() {
        return getCalls();
    }

    /**
     * True while a call switch is settling (calls are being dropped or unheld), so the screen
     * waits for the final state instead of showing the steps.
     */
    public boolean shouldSkipUpdate() {
        return pendingUnholdCount > 0;
    }

    /**
     * resetState plus the remembered last call.
     */
    public void resetStateFully() {
        resetState();
        lastCall = null;
    }

    /**
     * Silences the ringing of an incoming call (the app is the default dialer).
     */
    public void silenceRinger() {
        try {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            telecomManager.silenceRinger();
        } catch (SecurityException e) {
            Logger.error(e);
        }
    }

    /**
     * Hides the floating incoming-call bubble once the call is taken on the call screen.
     */
    public void hide() {
        CallOverlayService.hide(context);
    }

    /**
     * The call-ended screen is up: the ongoing-call notification goes and the flags are reset.
     */
    public void notifyCallEnded() {
        CallNotifier.cancelCallNotification(context);
        resetState();
    }

    /**
     * Forgets that the user held the calls himself, so a conference left on hold after a call is
     * ended may be unheld by the next status query.
     */
    public void clearSelection() {
        skipAutoHold = false;
    }

    /**
     * The numbers of the active and held calls, for the conference participant list.
     */
    public List<String> getConferenceNumbers() {
        // Null without a provider. Calls whose number is null are left out, so the list can be
        // shorter than the number of active and held calls.
        List<Call> calls = getCalls();
        if (calls == null) {
            return null;
        }
        List<String> numbers = new ArrayList<>();
        for (Call call : calls) {
            if (call.getState() == Call.STATE_ACTIVE || call.getState() == Call.STATE_HOLDING) {
                String number = NumberHelper.getNumber(call);
                if (number != null) {
                    numbers.add(number);
                }
            }
        }
        return numbers;
    }

    /**
     * The call the user is dealing with: ringing first, then dialing, then active.
     */
    public Call getPrimaryCall() {
        Call call = getRingingCall();
        if (call == null) {
            call = getPendingCall();
        }
        if (call == null) {
            call = getActiveCall();
        }
        return call;
    }

    /**
     * The main call button: answers a ringing call, otherwise ends the current one.
     */
    public void performCallAction() {
        // answerRingingCall looks the ringing call up again.
        if (getRingingCall() != null) {
            answerRingingCall();
        } else {
            endCurrentCall();
        }
    }

    public boolean isHoldAllPending() {
        return holdAllPending;
    }

    public void setCallProvider(CallProvider callProvider) {
        this.callProvider = callProvider;
    }

    /**
     * Required by setMuted.
     */
    public void setInCallService(InCallService inCallService) {
        this.inCallService = inCallService;
    }

    /**
     * Does nothing when no call rings, so the end and hold helpers can call it unconditionally.
     */
    public void answerRingingCall() {
        final Call call = getRingingCall();
        answerCall(call);
    }

    public void answerCall(Call call) {
        if (call == null) {
            return;
        }
        // Answers with the video state the call reports, so a video call is answered as video.
        call.answer(call.getDetails().getVideoState());
    }

    /**
     * Null is ignored.
     */
    public final void disconnectCall(Call call) {
        if (call == null) {
            return;
        }
        call.disconnect();
    }

    /**
     * Returns null rather than an empty list when no provider is set, which is why callers check
     * for null.
     */
    public List<Call> getCalls() {

        if (callProvider != null) {
            return callProvider.getCalls();
        } else {
            return null;
        }
    }
}
