/*
 * Runnable that removes call-recording files, blanks the matching file names in the CallHistory
 * table and then notifies the UI through local broadcasts. The constructor used picks the mode:
 * one recording by timestamp and file name, a list of CallHistoryLoaderState items that each cover
 * one entry or a run of older entries, or every recording at once. A record is matched by its
 * timestamp, its file name is set to the empty string and saved, and CallRecordCache loses its
 * entry, or is emptied in the clear-all mode, so the cache does not keep the old file.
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
import java.util.Iterator;
import java.util.List;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.orm.SugarRecord;

// Deletes recording files and clears their file names in the call history
public class DeleteFileTask implements Runnable {
    public final Context context;
    public long timestamp = 0;
    public String fileName = null;
    public String sourceScreen = null;
    /**
     * Each item's timestamp and limit drive one deletion pass; a limit above 1 widens the pass to
     * that many call log entries at or before the timestamp.
     */
    public ArrayList<CallHistoryLoaderState> pendingItems = null;
    public boolean clearAllRequested = false;

    public DeleteFileTask(Context c, long tst, String fn, String src) {
        context = c;
        timestamp = tst;
        fileName = fn;
        sourceScreen = src;
    }

    public DeleteFileTask(Context c, ArrayList<CallHistoryLoaderState> _pendingItems) {
        context = c;
        pendingItems = _pendingItems;
    }

    public DeleteFileTask(Context c, boolean all) {
        context = c;
        clearAllRequested = all;
    }

    /**
     * Walks the system call log newest first from timestampMs backward, taking at most limit
     * entries, and clears the recording of the first CallHistory row whose timestamp equals each
     * call's DATE. Reading the call log needs the matching permission; a failure of the final
     * query lands in the outer catch and is only logged.
     */
    public final void deleteRecordingsBefore(long timestampMs, int limit) {
        try {
            Uri uri = CallLog.Calls.CONTENT_URI;

            String []projection = { CallLog.Calls.DATE };
            String selection = CallLog.Calls.DATE + " <= ?";
            String []selectionArgs = { String.valueOf(timestampMs) };
            // Newest entries first, at most "limit" of them
            String orderBy = CallLog.Calls.DATE + " desc limit " + String.valueOf(limit);
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, orderBy);

            } catch (IllegalArgumentException e) {

                // retry with the limit passed as a query parameter
                try {
                    Uri limitedUri = uri.buildUpon()
                            .appendQueryParameter("limit", String.valueOf(limit))
                            .build();
                    cursor = context.getContentResolver().query(limitedUri, projection, selection, selectionArgs, CallLog.Calls.DATE + " desc");

                } catch (Exception ex) {
                    Logger.error(ex);
                    // The last resort queries with no limit at all; the counter in the loop below
                    // then enforces limit.
                    cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, CallLog.Calls.DATE + " desc");

                }
            }

            if (cursor != null) {
                int currIndex = 0;
                // The counter keeps the limit even when the provider ignored it: with limit 3 and
                // ten matching calls, only the three newest are processed.
                while (cursor.moveToNext() && currIndex != limit) {
                    try {
                        long time = cursor.getLong(0);

                        // A match needs the call log DATE and the CallHistory timestamp to be the
                        // same millisecond value; only the first matching row is touched.
                        List<CallHistory> results = SugarRecord.find(CallHistory.class, "timestamp = ?",
                                String.valueOf(time));
                        if (results != null && results.size() != 0) {

                            CallHistory callhistory = results.get(0);
                            if (callhistory != null) {
                                String currentFileName = callhistory.getFileName();
                                if (!TextUtils.isEmpty(currentFileName)) {

                                    FileUtils2.deleteFile(currentFileName);
                                }
                                callhistory.setFileName("");
                                callhistory.save();
                                CallRecordCache.getInstance().remove(time);
                            }
                        }
                    } catch (Exception ex) {
                        Logger.error(ex);
                    }
                    currIndex += 1;
                }
                cursor.close();
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Local broadcasts are delivered only inside this app's process, to receivers registered for
     * these action strings.
     */
    public final void broadcastCapacityRefresh(Context context) {
        Logger.debug("Broadcasting capacity info refresh message");
        Intent bcIntent = new Intent("refresh_capacity_info_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(bcIntent);
    }

    public final void broadcastNumberHistoryRefresh(Context context) {
        Logger.debug("Broadcasting history for number refresh message");
        Intent bcIntent = new Intent("refresh_call_history_for_number_broadcast");
        bcIntent.putExtra("clear_expanded_item_extra", false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(bcIntent);
    }

    public final void broadcastHistoryRefresh(Context context, boolean clearOpenMenu) {
        Logger.debug("Broadcasting history refresh message");
        Intent bcIntent = new Intent("refresh_call_history_broadcast");
        bcIntent.putExtra("clear_expanded_item_extra", clearOpenMenu);
        LocalBroadcastManager.getInstance(context).sendBroadcast(bcIntent);
    }

    public final void broadcastRecordingsDeleted(Context context) {
        Logger.debug("Broadcasting recordings deleted message");
        Intent bcIntent = new Intent("recordings_deleted_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(bcIntent);
    }

    @Override
    public void run() {

    	// Setting any of the single-item fields selects single mode; the list and clear-all
    	// constructors leave all three at their defaults, so they fall to the else branch.
    	if (timestamp != 0 || fileName != null || sourceScreen != null)
    	{
    		// A zero or negative timestamp stops here, before any deletion or broadcast, the
    		// capacity refresh included.
    		if (timestamp <= 0) {
                Logger.warn("Timestamp ID sent as zero value!");
    			return;
    		}

            try {
                List<CallHistory> results = SugarRecord.find(CallHistory.class, "timestamp = ?",
                        String.valueOf(timestamp));
                if (results != null && results.size() != 0) {

                    CallHistory callhistory = results.get(0);
                    if (callhistory != null) {
                        // Deletes the file name given to the constructor, not the one stored on
                        // the record, and only when a matching record exists.
                        FileUtils2.deleteFile(fileName);
                        callhistory.setFileName("");
                        callhistory.save();
                        CallRecordCache.getInstance().remove(timestamp);
                    }
                }

                // "CmDialpadFragment" refreshes history while keeping the expanded item;
                // "CallHistoryForNumberActivity" also refreshes the per-number history before a
                // history refresh that clears it; any other name gets only the clearing refresh;
                // null sends no history refresh.
                if (sourceScreen != null)
                {
                	if (sourceScreen.equals("CmDialpadFragment"))
                	{
                		broadcastHistoryRefresh(context, false);
                	} else {
                		if (sourceScreen.equals("CallHistoryForNumberActivity"))
			        {
			        	broadcastNumberHistoryRefresh(context);
			        }
			        broadcastHistoryRefresh(context, true);
                	}
                }

                // Sent whether or not a record matched, but skipped if anything above threw.
                broadcastCapacityRefresh(context);
                Logger.debug("Call history updated! - recorded file name: %s", fileName);
            } catch (Exception ex) {
                Logger.error(ex);
            }
    	} else {
    		
    		if (clearAllRequested)
            {
                // Removes the files through FileUtils2.deleteRecordings, then blanks every
                // record's file name with one save each, and empties the whole cache instead of
                // removing entries one by one.
                FileUtils2.deleteRecordings(context);
                Iterator<CallHistory> it = SugarRecord.findAll(CallHistory.class);
                while (it.hasNext()) {
                    CallHistory cur = it.next();
                    if (cur != null) {
                        cur.setFileName("");
                        cur.save();
                    }
                }
                CallRecordCache.getInstance().clear();
            } else {
                //now delete the other files in the history

                if (pendingItems != null && !pendingItems.isEmpty()) {
                    for (CallHistoryLoaderState cur : pendingItems) {
                        if (cur != null) {
                            int currLimit = cur.getLimit();
                            // A limit of 1 or less is handled inline as one exact-timestamp match;
                            // larger limits sweep older call log entries through
                            // deleteRecordingsBefore.
                            if (currLimit > 1) {
                                deleteRecordingsBefore(cur.getTimestamp(), cur.getLimit());
                            } else {
                                try {
                                    long time = cur.getTimestamp();
                                    List<CallHistory> results = SugarRecord.find(CallHistory.class, "timestamp = ?",
                                            String.valueOf(time));
                                    if (results != null && results.size() != 0) {

                                        CallHistory callhistory = results.get(0);
                                        if (callhistory != null) {
                                            // Unlike single mode, the file to delete is read from
                                            // the record; an empty name skips the deletion but the
                                            // record is still blanked and saved.
                                            String fileName = callhistory.getFileName();
                                            if (!TextUtils.isEmpty(fileName)) {

                                                FileUtils2.deleteFile(fileName);
                                            }
                                            callhistory.setFileName("");
                                            callhistory.save();
                                            CallRecordCache.getInstance().remove(time);
                                        }
                                    }
                                } catch (Exception ex) {
                                    Logger.error(ex);
                                }
                            }
                        }
                    }
                }
            }
    		
    		// Both bulk modes send these two broadcasts, even when pendingItems was null or empty
    		// and nothing was deleted.
    		broadcastRecordingsDeleted(context);
        	
            broadcastCapacityRefresh(context);
    	}

    }
}
