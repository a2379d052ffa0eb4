/*
 * Records a blocked incoming call in the app's call history once the system call log has an entry
 * for it. run polls for the number's last-call timestamp, then saveBlockedCall updates the
 * CallHistory row with that timestamp or inserts one, evicts the timestamp from CallRecordCache,
 * sends a local call-history refresh broadcast and may show a notification. The three fields are
 * set once at construction and read by both steps.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.calls.CallNotifications;
import app.calls.CrashReporter;
import logging.Logger;
import app.call.PhoneNumberHelper;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block.BlockSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.CallHistory;

import java.util.List;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.orm.SugarRecord;

/**
 * run sleeps for up to six seconds in total, so running it on the main thread would stall that
 * thread; it is meant to be handed to a worker thread.
 */
public class BlockedCallHistoryWriter implements Runnable {
    public final Context context;
    public final String phoneNumber;
    public final CallHistory.BlockReason blockReason;

    public BlockedCallHistoryWriter(Context context, String phoneNumber,
                                    CallHistory.BlockReason blockReason) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.blockReason = blockReason;
    }

    // Retries up to six times, a second apart, until a timestamp for the number is found
    @Override
    public void run() {
        // Starting at 0 makes the loop run at least once, and every lookup comes after a
        // one-second sleep; if lookups return 0, 0, then 12345, the loop stops with count 3 after
        // about three seconds.
        long timestamp = 0;
        int count = 0;
        try {
            while ((timestamp <= 0) && (count < 6)) {
                Thread.sleep(1000);
                timestamp = PhoneNumberHelper.getLastCallDetails(context, phoneNumber).getTimestamp();
                count++;
            }
            if (timestamp > 0) {
                saveBlockedCall(timestamp);
            } else {
                // Only whether the number was empty is reported, so the number itself never
                // reaches the crash report.
                CrashReporter.recordException(new RuntimeException("No timestamp" +
                        " for number: " + (TextUtils.isEmpty(phoneNumber) ?
                        "empty" : "not empty")));
            }
        } catch (Exception e) {
            // Any failure, such as an interrupted sleep or an exception from the lookup, is logged
            // and no history row is written.
            Logger.error(e);
        }
    }

    /* Now that we have a valid timestamp that looks correct, we write it to our database
    only add new record if there's no existing one and also broadcast a call history
    refresh message*/
    public final void saveBlockedCall(long timestamp) {
        // The call's timestamp is the key that links a system call-log entry to its CallHistory
        // row; only the first match is used.
        List<CallHistory> existingData = SugarRecord.find(CallHistory.class,
                "timestamp = ?", String.valueOf(timestamp));
        CallHistory existingData2 = null;
        if (existingData != null && existingData.size() != 0) {
            existingData2 = existingData.get(0);
        }
        if (existingData2 != null) {
            existingData2.setBlockReason(blockReason.id);
            existingData2.save();
            // The cached copy for this timestamp is dropped so the next read loads the row with
            // the new block reason.
            CallRecordCache.getInstance().remove(timestamp);
        } else if (existingData == null || existingData.size() == 0) {
            new CallHistory(timestamp, blockReason.id).save();
            Logger.debug("Call history blocked row inserted!");
            CallRecordCache.getInstance().remove(timestamp);
        }
        // The refresh is broadcast after both an update and an insert.
        broadcastHistoryRefresh(context);
        if (BlockSettings.shouldShowNotification(context)) {
            CallNotifications.showCallBlockedNotification(context);
        }
    }

    public final void broadcastHistoryRefresh(Context context) {
        Logger.debug("Broadcasting history refresh message");
        Intent intent = new Intent("refresh_call_history_broadcast");
        intent.putExtra("clear_expanded_item_extra", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
