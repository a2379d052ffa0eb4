/*
 * Holds one day's call figures for the graph: summarizeDay sets callCount, date and today,
 * loadStats sets timestamp, and countCall sets the per-type counts, so which fields are filled
 * depends on which summary built the object.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph;

import java.sql.Date;

public class DayCallStats {
    public int blockedCount;
    public int callCount;
    public Date date;
    public int incomingCount;
    public int missedCount;
    public int outgoingCount;
    public int rejectedCount;
    public long timestamp;
    /**
     * Stays false unless summarizeDay finds the day is today.
     */
    public boolean today = false;
    public int voicemailCount;

    public int getCallCount() {
        return this.callCount;
    }

    public int getBlockedCount() {
        return this.blockedCount;
    }

    public int getIncomingCount() {
        return this.incomingCount;
    }

    public int getMissedCount() {
        return this.missedCount;
    }

    public int getOutgoingCount() {
        return this.outgoingCount;
    }

    public int getRejectedCount() {
        return this.rejectedCount;
    }

    public int getVoicemailCount() {
        return this.voicemailCount;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public boolean isToday() {
        return this.today;
    }
}
