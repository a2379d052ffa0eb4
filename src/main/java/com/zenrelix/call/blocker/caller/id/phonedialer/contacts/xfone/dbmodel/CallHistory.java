/*
 * Represents one call-history entry as a SugarRecord subclass bound to the call_history table.
 * Each two-argument constructor sets the timestamp plus one of file name, block reason or spam
 * flag, and leaves the rest at their defaults.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel;

import com.orm.SugarRecord;

import com.orm.dsl.Column;
import com.orm.dsl.Table;
import app.annotations.Transient;
import com.orm.dsl.Unique;

@Table(name = "call_history")
public class CallHistory extends SugarRecord {
    @Transient
    @Column(name = "timestamp")
    @Unique
    long timestamp = 0;

    @Transient
    @Column(name = "file_name")
    String fileName = "";

    @Transient
    @Column(name = "block_reason")
    int blockReason = -1;

    @Transient
    @Column(name = "spam_call")
    boolean spamCall = false;

    public CallHistory() {

    }

    public CallHistory(long timestamp, String fileName) {
        this.timestamp = timestamp;
        this.fileName = fileName;
    }

    public CallHistory(long timestamp, int blockReason) {
        this.timestamp = timestamp;
        this.blockReason = blockReason;
    }

    public CallHistory(long timestamp, boolean spamCall) {
        this.timestamp = timestamp;
        this.spamCall = spamCall;
    }

    public int getBlockReason() {
        return blockReason;
    }

    public String getFileName() {
        return fileName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSpamCall() {
        return spamCall;
    }

    public void setBlockReason(int blockReason) {
        this.blockReason = blockReason;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSpamCall(boolean spamCall) {
        this.spamCall = spamCall;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Holds the codes stored in blockReason. Ids match ordinals except for NOT_SET, whose ordinal
     * is 0 but whose id is -1, so compare against id and not ordinal().
     */
    public enum BlockReason {
        NOT_SET(-1),
        BLACKLIST(1),
        SPAMCALL(2),
        UNKNOWNNR(3),
        INTERNATIONAL(4),
        DND(5);

        public int id = 0;

        private BlockReason(int id) {
            this.id = id;
        }
    }
}
