/*
 * Copies a telecom Call into plain public fields and an app-level state enum, so later code such
 * as notifiers and contact loaders can use the values without querying the Call again. The
 * Call-taking constructor reads the call's details and handle once, then fills the fields, using
 * toCallState for the state.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.telecom.Call;
import android.telecom.PhoneAccountHandle;

import app.dialer.NumberHelper;

public class CallInfo {

    public CallState state;
    public String number;
    public Uri handle;
    public String displayName;
    public long connectTimeMillis;
    /**
     * Boxed so that it can stay null below Android O, where the constructor does not read it.
     */
    public Long creationTimeMillis;
    public PhoneAccountHandle accountHandle;


    public enum CallState {
        CONNECTING,
        DIALING,
        RINGING,
        HOLDING,
        ACTIVE,
        DISCONNECTED,
        UNKNOWN
    }

    /**
     * Leaves every field at its default: null references and a connect time of 0.
     */
    public CallInfo(){

    }

    /**
     * A null call, and any telecom state without its own case (for example selecting an account or
     * disconnecting), maps to UNKNOWN.
     */
    @SuppressLint("SwitchIntDef")
    public CallState toCallState(Call call) {
        if (call != null) {
            switch (call.getState()) {
                case Call.STATE_DIALING:
                    return CallState.DIALING;
                case Call.STATE_RINGING:
                    return CallState.RINGING;
                case Call.STATE_CONNECTING:
                    return CallState.CONNECTING;
                case Call.STATE_HOLDING:
                    return CallState.HOLDING;
                case Call.STATE_ACTIVE:
                    return CallState.ACTIVE;
                case Call.STATE_DISCONNECTED:
                    return CallState.DISCONNECTED;
                default:
                    return CallState.UNKNOWN;
            }
        }
        return CallState.UNKNOWN;
    }

    /**
     * displayName comes from NumberHelper, while number is the handle's scheme-specific part; for
     * example tel:5551234 gives 5551234. Without a handle, number stays null.
     */
    public CallInfo(Call call) {
        Call.Details details = call.getDetails();
        handle = details != null ? call.getDetails().getHandle() : null;
        displayName = NumberHelper.getNumber(call);
        number = handle != null ? handle.getSchemeSpecificPart() : null;
        state = toCallState(call);
        connectTimeMillis = call.getDetails().getConnectTimeMillis();
        accountHandle = call.getDetails().getAccountHandle();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            creationTimeMillis = call.getDetails() != null ? call.getDetails().getCreationTimeMillis() : null;
        }
    }
}
