package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

/**
 * Result of LookupRequest: the SIM stored for a number (0 when none) and the list position the
 * request was made for, handed back so a recycled row can drop a late result.
 */
public class LookupPositionResult {
    public final int simSlot;
    public final int position;

    public LookupPositionResult(int simSlot, int position) {
        this.simSlot = simSlot;
        this.position = position;
    }

    public int getSimSlot() {
        return simSlot;
    }

    public int getPosition() {
        return position;
    }
}
