package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

/**
 * What CallRecordCache keeps for one call time: the recording file, the block reason and the spam
 * flag of the matching CallHistory row. A miss is cached too, as a null file name, block reason
 * -1 and no spam flag.
 */
public class CachedCallInfo {
    public final String fileName;
    public final int blockReason;
    public final boolean spamCall;

    public CachedCallInfo(String fileName, int blockReason, boolean spamCall) {
        this.fileName = fileName;
        this.blockReason = blockReason;
        this.spamCall = spamCall;
    }

    public String getFileName() {
        return fileName;
    }

    public int getBlockReason() {
        return blockReason;
    }

    public boolean isSpamCall() {
        return spamCall;
    }
}
