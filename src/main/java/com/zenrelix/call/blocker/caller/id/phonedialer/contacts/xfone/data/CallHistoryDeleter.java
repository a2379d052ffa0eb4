/*
 * Deletes one call, found by its timestamp, from the app's own records and from the system call
 * log, then tells in-process listeners to reload. run takes the first CallHistory row with that
 * timestamp, deletes its recording file if it names one, deletes the row and drops the matching
 * CallRecordCache entry. It then removes call log rows whose DATE equals the timestamp and sends
 * three local broadcasts: per-number history, full history with a first-page graph reload, and
 * capacity info. Any exception is logged and ends run, so later steps, including the broadcasts,
 * are skipped.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.orm.SugarRecord;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.CallHistory;

import java.util.List;

import logging.Logger;
import app.call.FileUtils2;

public class CallHistoryDeleter implements Runnable {
    public final Context context;
    /**
     * Compared as text with both the CallHistory timestamp column and the call log DATE column, so
     * both must hold the same value for one call.
     */
    public final long callTimestamp;

    public CallHistoryDeleter(Context context, long timestamp) {
        this.context = context;
        this.callTimestamp = timestamp;
    }

    public final void broadcastRecordingsDeleted(Context context) {
        Logger.debug("Broadcasting recordings deleted message");
        Intent intent = new Intent("refresh_call_history_for_number_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public final void broadcastCapacityRefresh(Context context) {
        Logger.debug("Broadcasting capacity info refresh message");
        Intent intent = new Intent("refresh_capacity_info_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public final void broadcastHistoryRefresh(Context context) {
        Logger.debug("Broadcasting history refresh message");
        Intent intent = new Intent("refresh_call_history_broadcast");
        // Ask for the first page of the graph to be reloaded
        intent.putExtra("reload_graph_first_page_extra", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void run() {
        try {
            // Only the first match is handled; other rows sharing the timestamp are left in place.
            List<CallHistory> callhistories = SugarRecord.find(CallHistory.class,
                    "timestamp = ?", String.valueOf(callTimestamp));
            if (callhistories != null && callhistories.size() != 0) {
                CallHistory ch = callhistories.get(0);
                if (ch != null) {
                    // Delete the recording file if there is one
                    String recordedFilename = ch.getFileName();
                    // TextUtils.isEmpty treats both null and "" as no file, so no delete is
                    // attempted for them.
                    if (!TextUtils.isEmpty(recordedFilename)) {
                        FileUtils2.deleteFile(recordedFilename);
                    }

                    // Delete the database entry and its cached data
                    ch.delete();
                    // Dropping the cached entry keeps later lookups from returning data for the
                    // row just deleted.
                    CallRecordCache.getInstance().remove(callTimestamp);

                }
            }

            // Runs even when no CallHistory row matched, so a call present only in the system log
            // is still removed.
            context.getContentResolver().delete(
                    CallLog.Calls.CONTENT_URI, "DATE = ?", new String[]{"" + callTimestamp});

            // Sent only after both deletions, so receivers reload data that no longer contains the
            // call.
            broadcastRecordingsDeleted(context);
            broadcastHistoryRefresh(context);
            broadcastCapacityRefresh(context);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }
}
