/*
 * Lists call states, each paired with a fixed integer code from 0 to 10 that matches its
 * declaration order.
 */
package app.dialer;

public enum CallState {

    UNKNOWN(0),
    CALL_ENDED(1),
    INCOMING_CALL(2),
    OUTGOING_CALL(3),
    CALL_ACTIVE(4),
    CALL_HOLDING(5),
    CALL_ACTIVE_AND_HOLDING(6),
    CALL_ACTIVE_AND_CONFERENCE_HOLDING(7),
    CONFERENCE_CALL(8),
    SELECT_PHONE_ACCOUNT(9),
    CONFERENCE_ACTIVE_AND_CALL_HOLDING(10);

    public final int code;

    CallState(int code) {
        this.code = code;
    }
}
