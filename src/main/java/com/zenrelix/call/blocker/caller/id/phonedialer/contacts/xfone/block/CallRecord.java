/*
 * Holds one selected call-log row: its number and time, which together identify it in the shared
 * blocked-items list, and the view holder last bound to it so that row can be redrawn.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block;

public class CallRecord {
    public long time;
    public String number;
    public CallHistoryAdapter.CallHistoryViewHolder holder;

    public String getNumber() {
        return number;
    }

    public long getTime() {
        return time;
    }

    public CallHistoryAdapter.CallHistoryViewHolder getHolder() {
        return holder;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setHolder(CallHistoryAdapter.CallHistoryViewHolder holder) {
        this.holder = holder;
    }
}
