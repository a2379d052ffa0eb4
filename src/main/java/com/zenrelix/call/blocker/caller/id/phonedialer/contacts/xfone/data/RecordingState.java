package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.orm.SugarRecord;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.CallHistory;

import java.util.List;

import app.call.PhoneNumberHelper;
import logging.Logger;

/**
 * Saves a finished recording on its call's CallHistory row. The row's key is the call-log date of
 * the call, which the system writes only after the call ends: this waits, a second at a time,
 * until the call log has changed and holds a call newer than the one before the recording.
 */
public class RecordingState implements Runnable {
    /** The newest call-log date when the recording service started. */
    public static long lastCallDate = 0;
    /** Set by the call log's change after the recording service started. */
    public static CallLogObserver callLogObserver = null;

    public final Context context;
    public final String phoneNumber;
    public final String filePath;
    public final long startTime;

    public RecordingState(Context context, String phoneNumber, String filePath, long startTime) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.filePath = filePath;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        CallLogObserver observer = callLogObserver;
        long timestamp = 0;
        try {
            for (int count = 0; count < 10 && timestamp <= lastCallDate; count++) {
                Thread.sleep(1000);
                if (observer == null || observer.getChanged()) {
                    timestamp = PhoneNumberHelper.getLastCallDate(context);
                }
            }
            if (timestamp > lastCallDate) {
                saveRecording(timestamp);
            } else {
                Logger.warn("No call-log row for the recording started at %d", startTime);
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (observer != null) {
                context.getContentResolver().unregisterContentObserver(observer);
            }
        }
    }

    /** A row the call already has (a spam flag, say) keeps its other fields. */
    public final void saveRecording(long timestamp) {
        List<CallHistory> existing = SugarRecord.find(CallHistory.class,
                "timestamp = ?", String.valueOf(timestamp));
        if (existing != null && !existing.isEmpty()) {
            CallHistory row = existing.get(0);
            row.setFileName(filePath);
            row.save();
        } else {
            new CallHistory(timestamp, filePath).save();
        }
        CallRecordCache.getInstance().remove(timestamp);
        Logger.debug("Recording saved for call %d", timestamp);

        Intent intent = new Intent("refresh_call_history_broadcast");
        intent.putExtra("clear_expanded_item_extra", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
