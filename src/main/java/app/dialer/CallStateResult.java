package app.dialer;

import android.telecom.Call;

/**
 * One answer of CallManager.getCallStatus: the folded state, the call it is about, the held call
 * beside it (active-and-holding, incoming with another call) and the call counts.
 */
public class CallStateResult {

    public final CallState state;
    public final Call call;
    public final Call holdingCall;
    public final int conferenceCallsNr;
    public int callsNr;

    public CallStateResult(CallState state, Call call) {
        this(state, call, null, 0);
    }

    public CallStateResult(CallState state, Call call, Call holdingCall) {
        this(state, call, holdingCall, 0);
    }

    /**
     * conferenceCallsNr is the number of held conference calls beside the active one.
     */
    public CallStateResult(CallState state, Call call, int conferenceCallsNr) {
        this(state, call, null, conferenceCallsNr);
    }

    private CallStateResult(CallState state, Call call, Call holdingCall, int conferenceCallsNr) {
        this.state = state;
        this.call = call;
        this.holdingCall = holdingCall;
        this.conferenceCallsNr = conferenceCallsNr;
    }

    public void setCallCount(int callsNr) {
        this.callsNr = callsNr;
    }

    public CallState getState() {
        return state;
    }

    public Call getCall() {
        return call;
    }

    public Call getHoldingCall() {
        return holdingCall;
    }

    public int getCallsNr() {
        return callsNr;
    }

    public int getConferenceCallsNr() {
        return conferenceCallsNr;
    }
}
