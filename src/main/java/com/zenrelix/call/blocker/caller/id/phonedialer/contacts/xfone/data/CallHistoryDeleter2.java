/*
 * Deletes call history in the background, both the app's CallHistory rows with their recording
 * files and the system call-log entries, then sends two local broadcasts. With deleteAll it wipes
 * every recording, every CallHistory row, the CallRecordCache and the whole system call log.
 * Otherwise each CallHistoryLoaderState entry is handled by its timestamp: a limit above 1 hands
 * the entry to deleteOldCallLogs, which removes up to that many calls at or before the timestamp,
 * while a limit of 1 or less removes only calls with that exact date. Each removed call takes its
 * app row, recording file and cache entry with it. The broadcasts go out in every mode.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import logging.Logger;
import app.call.FileUtils2;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.CallHistory;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryLoaderState;

import java.util.ArrayList;
import java.util.List;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.orm.SugarRecord;

/**
 * The constructor picks the mode: the entries constructor leaves deleteAll false, so run takes the
 * per-entry path.
 */
public class CallHistoryDeleter2 implements Runnable {
    public final Context context;
    public boolean deleteAll = false;
    public ArrayList<CallHistoryLoaderState> entries = null;

    public CallHistoryDeleter2(Context context, boolean deleteAll) {
        this.context = context;
        this.deleteAll = deleteAll;
    }

    public CallHistoryDeleter2(Context context, ArrayList<CallHistoryLoaderState> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public void run() {
        // deleteAll is checked first, so any entries are ignored in this mode.
        if (deleteAll) {
            FileUtils2.deleteRecordings(context);
            SugarRecord.deleteAll(CallHistory.class);
            CallRecordCache.getInstance().clear();
            try {
                // A null selection deletes every call-log row; without permission to write the
                // call log this throws SecurityException, which is logged while the app's own data
                // stays deleted.
                context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
            } catch (SecurityException e) {
                Logger.error(e);
            }
        } else {
            // A null or empty list deletes nothing, but the broadcasts below are still sent.
            if (entries != null && !entries.isEmpty()) {
                try {
                    for (CallHistoryLoaderState entry : entries) {
                        if (entry != null) {
                            if (entry.getLimit() > 1) {
                                deleteOldCallLogs(entry.getTimestamp(), entry.getLimit());
                            } else {
                                long timestamp = entry.getTimestamp();
                                // The app-side delete has its own try so that a failure there
                                // still lets the system call-log entry be deleted below.
                                try {
                                    List<CallHistory> existingData = SugarRecord.find(CallHistory.class,
                                            "timestamp = ?", String.valueOf(timestamp));
                                    CallHistory existingData2 = null;
                                    if (existingData != null && existingData.size() != 0) {
                                        existingData2 = existingData.get(0);
                                    }
                                    if (existingData2 != null) {
                                        String fileName = existingData2.getFileName();
                                        if (!TextUtils.isEmpty(fileName)) {
                                            // The recording file is deleted while the row still
                                            // holds its name; the row itself is deleted next.
                                            FileUtils2.deleteFile(fileName);
                                        }
                                        existingData2.delete();
                                        CallRecordCache.getInstance().remove(timestamp);
                                    }
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                String[] selectionArgs = {""};
                                selectionArgs[0] = String.valueOf(timestamp);
                                try {
                                    // An exact DATE match removes every call-log row with this
                                    // millisecond timestamp.
                                    context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
                                            "DATE = ?", selectionArgs);
                                } catch (SecurityException e) {
                                    Logger.error(e);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception not caught inside the loop ends it, so the remaining entries
                    // are skipped.
                    Logger.error(e);
                }
            }
        }
        // Listeners are told after every run, whether or not anything was deleted.
        broadcastRecordingsDeleted(context);
        broadcastCapacityInfoRefresh(context);
    }

    /**
     * Selects system call-log dates at or before ts, newest first, and deletes up to limit of
     * those calls along with their app rows and recordings; with ts 500, limit 3 and dates 600,
     * 500, 400, 300, 200, the calls at 500, 400 and 300 are removed.
     */
    public final void deleteOldCallLogs(long ts, int limit) {
        try {
            String selection = CallLog.Calls.DATE + " <= ?";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = String.valueOf(ts);

            Cursor cursor = null;
            try {
                Uri uri = CallLog.Calls.CONTENT_URI;
                String[] projection = new String[1];
                projection[0] = "date";

                // The limit is appended to the sort order as SQL; a provider that rejects this
                // throws IllegalArgumentException, which leads to the fallbacks below.
                cursor = context.getContentResolver().query(uri, projection, selection,
                        selectionArgs, "date desc limit " + limit);
            } catch (IllegalArgumentException ex) {
                try {
                    // Retry with the limit passed as a query parameter
                    Uri uri = CallLog.Calls.CONTENT_URI;
                    // First fallback: the limit goes in a "limit" query parameter instead of the
                    // sort order.
                    uri = uri.buildUpon().
                            appendQueryParameter("limit", String.valueOf(limit)).build();

                    String[] projection = new String[1];
                    projection[0] = "date";
                    String sortOrder = "date desc";
                    cursor = context.getContentResolver().query(uri, projection, selection,
                            selectionArgs, sortOrder);
                } catch (Exception e) {
                    // Last fallback: no limit at all, so the count check in the loop alone caps
                    // the deletions; this query has no try of its own, so a failure here goes to
                    // the outer catch.
                    Logger.error(e);
                    Uri uri = CallLog.Calls.CONTENT_URI;
                    String[] projection = new String[1];
                    projection[0] = "date";
                    cursor = context.getContentResolver().query(uri, projection, selection,
                            selectionArgs, "date desc");
                }
            }
            if (cursor != null) {
                int count = 0;
                // The count check keeps the deletions to limit even when the cursor returns more
                // rows.
                while (cursor.moveToNext() && (count != limit)) {
                    try {
                        long callTimestamp = cursor.getLong(0);
                        List<CallHistory> existingData = SugarRecord.find(CallHistory.class,
                                "timestamp = ?", String.valueOf(callTimestamp));
                        CallHistory existingData2 = null;
                        if (existingData != null && existingData.size() != 0) {
                            existingData2 = existingData.get(0);
                        }
                        if (existingData2 != null) {
                            String fileName = existingData2.getFileName();
                            if (!TextUtils.isEmpty(fileName)) {
                                FileUtils2.deleteFile(fileName);
                            }
                            existingData2.delete();
                            CallRecordCache.getInstance().remove(callTimestamp);
                        }
                        // Each selected call is deleted from the system log by its exact date, the
                        // same way run handles a single entry.
                        String[] selectionArgs2 = {""};
                        selectionArgs2[0] = String.valueOf(callTimestamp);
                        try {
                            context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
                                    "DATE = ?", selectionArgs2);
                        } catch (SecurityException e) {
                            Logger.error(e);
                        }
                    } catch (Exception e) {
                        // A failure on one call is logged and the loop moves on; count still
                        // rises, so that call uses up one place in the limit.
                        Logger.error(e);
                    }

                    count++;
                }
                // The cursor is closed only after the loop ends.
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public final void broadcastRecordingsDeleted(Context context) {
        Logger.debug("Broadcasting recordings deleted message");
        Intent intent = new Intent("recordings_deleted_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public final void broadcastCapacityInfoRefresh(Context context) {
        Logger.debug("Broadcasting capacity info refresh message");
        Intent intent = new Intent("refresh_capacity_info_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
