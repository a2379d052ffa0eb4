/*
 * Carries one call-log row for the history lists: id, number, name, label, call type, time, block
 * reason and subscription id, plus blocked and spam flags and the row's view holder. The blocked
 * and spam fields also back the expanded and player-visible accessors, so writing through one name
 * changes what the other returns.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history;

public class CallHistoryEntry {
    /**
     * Set through setViewHolder and read by both getViewHolder and getLorbeRex.
     */
    public CallHistoryAdapter.CallHistoryViewHolder viewHolder;
    public long id;
    public String label;
    public String name;
    public String number;
    public int type;
    public long timestamp;
    public int blockReason;
    public boolean blocked;
    public boolean spam;
    public int subscriptionId;

    /**
     * Every other field keeps its Java default: null strings, zero numbers and a null view holder.
     */
    public CallHistoryEntry() {
        this.id = 0;
        this.blocked = false;
        this.spam = false;
    }

    /**
     * Both flags start false here too; viewHolder stays null until setViewHolder is called.
     */
    public CallHistoryEntry(long id, String number, int type, String name, int blockReason, long timestamp, String label, int subscriptionId) {
        this.blocked = false;
        this.spam = false;
        this.id = id;
        this.number = number;
        this.type = type;
        this.name = name;
        this.blockReason = blockReason;
        this.timestamp = timestamp;
        this.label = label;
        this.subscriptionId = subscriptionId;
    }

    public int getSubscriptionId() {
        return this.subscriptionId;
    }

    public int getBlockReason() {
        return this.blockReason;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getLabel() {
        return this.label;
    }

    public String getNumber() {
        return this.number;
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

    public long getId() {
        return this.id;
    }

    public CallHistoryAdapter.CallHistoryViewHolder getViewHolder() {
        return this.viewHolder;
    }

    public boolean isBlocked() {
        return this.blocked;
    }

    public boolean isSpam() {
        return this.spam;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSpam(boolean spam) {
        this.spam = spam;
    }

    public void setViewHolder(CallHistoryAdapter.CallHistoryViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    /** The nested list's row is open: the blocked flag, under the name CallHistoryAdapter3 uses. */
    public boolean isExpanded() {
        return blocked;
    }

    /**
     * Writes the blocked field, so isBlocked returns the same value afterwards.
     */
    public void setExpanded(boolean expanded) {
        this.blocked = expanded;
    }

    /** The row's player is open: the spam flag, under the name CallHistoryAdapter3 uses. */
    public boolean isPlayerVisible() {
        return spam;
    }

    /**
     * Writes the spam field, so isSpam returns the same value afterwards.
     */
    public void setPlayerVisible(boolean playerVisible) {
        this.spam = playerVisible;
    }

    /** The row's view holder, under the name CallHistoryAdapter uses. */
    public CallHistoryAdapter.CallHistoryViewHolder getLorbeRex() {
        return viewHolder;
    }
}
