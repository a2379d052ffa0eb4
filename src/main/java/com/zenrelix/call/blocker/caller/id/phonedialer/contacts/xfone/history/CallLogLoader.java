/*
 * Reads the state's timestamp and its settings holder's call count, and returns at most that many
 * call log entries dated at or before the timestamp, newest first. For each row it reads the file
 * name and block reason from CallRecordCache or the CallHistory table. A row with a block reason
 * is shown as blocked. Phone type and label come only from ResultCache. Returns null when the
 * state is null or the whole load fails.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CachedCallInfo;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallRecordCache;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ContactData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ResultCache;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.CallHistory;

import logging.Logger;

import app.recording2.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import com.orm.SugarRecord;

/**
 * Loads call log entries up to the state's timestamp, enriched with block and contact info.
 */
public class CallLogLoader implements Callable<ArrayList<CallHistoryEntry>>
{
    public final Context context;
    public final CallHistoryLoaderState state;

    public CallLogLoader(Context context, CallHistoryLoaderState state)
    {
        this.context = context;
        this.state = state;
    }

    @Override
    public ArrayList<CallHistoryEntry> call()
    {
        ArrayList<CallHistoryEntry> callHistoryItems = null;
        if(state !=  null)
        {
            // getSettings() must be non-null here, since its callCount becomes the row limit.
            callHistoryItems = loadCallLog(state.getTimestamp(), state.getSettings().callCount);
        }

        return callHistoryItems;
    }

    public final ArrayList<CallHistoryEntry> loadCallLog(final long timestamp, final int callCount)
    {
        try
        {
            ArrayList<CallHistoryEntry> callHistoryItems = null;
            // Inclusive bound, so an entry dated exactly at the timestamp is included.
            String selection = CallLog.Calls.DATE + " <= ?";
            String[] args = new String[1];
            args[0] = String.valueOf(timestamp);
            Uri CALLLOG_URI = CallLog.Calls.CONTENT_URI;
            // Added to the sort order as "date desc limit N". If the provider rejects that with
            // IllegalArgumentException, the catch below tries again.
            final String CALLLOG_LIMIT =
                    " limit " + callCount;

            Cursor cursor = null;
            final String[] PROJECTION = new String[] {
                    CallLog.Calls.DATE, CallLog.Calls.NUMBER,
                    CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.CACHED_NUMBER_LABEL,
                    CallLog.Calls.TYPE, CallLog.Calls.DURATION
            };
            try
            {
                cursor = context.getContentResolver().query(CALLLOG_URI, PROJECTION,
                        selection, args, "date desc" + CALLLOG_LIMIT);
            }
            catch (IllegalArgumentException e)
            {
                // Retry with the limit passed as a query parameter instead of in the sort order
                try
                {
                    Uri callUri = CALLLOG_URI.buildUpon().appendQueryParameter(
                            CallLog.Calls.LIMIT_PARAM_KEY, String.valueOf(callCount)).build();
                    cursor = context.getContentResolver().query(callUri, PROJECTION, selection,
                            args, "date desc");
                }
                catch (Exception ex)
                {
                    Logger.logException(ex);

                    // One final try
                    cursor = context.getContentResolver().query(CALLLOG_URI, PROJECTION,
                            selection, args, "date desc");
                }
            }

            if (cursor != null)
            {
                callHistoryItems = new ArrayList<>();

                while (cursor.moveToNext())
                {
                    try
                    {
                        // The last fallback query has no limit, so the count is also enforced
                        // here. For example, callCount 20 stops after the twentieth entry, and
                        // callCount 0 yields an empty list.
                        if(callHistoryItems.size() == callCount)
                        {
                            break;
                        }
                        final long time = cursor.getLong(0);
                        int callType = cursor.getInt(4);
                        String filename = null;
                        int blockReason = -1;
                        // Only calls after the first-launch date are looked up. On a cache miss,
                        // the result is cached even when no CallHistory row exists.
                        if (time > AppPreferences.getInstance(context).getFirstLaunchDate())
                        {
                            CachedCallInfo callInfo = CallRecordCache.getInstance().get(time);
                            if (callInfo != null)
                            {
                                filename = callInfo.getFileName();
                                blockReason = callInfo.getBlockReason();
                            }
                            else
                            {
                                List<CallHistory> list = SugarRecord.find(CallHistory.class,
                                        "timestamp = ?", String.valueOf(time));
                                CallHistory callHistory = null;
                                boolean isSpamCall = false;
                                if (list != null && list.size() != 0)
                                {
                                    callHistory = list.get(0);
                                }

                                if (callHistory != null)
                                {
                                    filename = callHistory.getFileName();
                                    blockReason = callHistory.getBlockReason();
                                    isSpamCall = callHistory.isSpamCall();
                                }

                                callInfo = new CachedCallInfo(filename, blockReason, isSpamCall);
                                CallRecordCache.getInstance().put(time, callInfo);
                            }
                        }
                        // A recorded block reason marks the entry as blocked whatever type the
                        // system logged.
                        if (blockReason != -1 && callType != CallLog.Calls.BLOCKED_TYPE)
                        {
                            callType = CallLog.Calls.BLOCKED_TYPE;
                        }

                        ContactData data;

                        String number = cursor.getString(1);
                        int numberType = 0;
                        String label = "";

                        // The phone type and custom label that the nested row shows come only
                        // from ResultCache; a miss leaves type 0 and an empty label ("unsaved").
                        data = ResultCache.getInstance().get(number);
                        if(data != null)
                        {
                            numberType = data.getType();
                            label = data.getLabel();
                        }

                        // Column 5 is the call duration.
                        CallHistoryEntry logEntry = new CallHistoryEntry(time, number, numberType, label, callType, cursor.getLong(5), filename, blockReason);
                        callHistoryItems.add(logEntry);
                    }
                    catch (Exception e)
                    {
                        // A row that throws is logged and left out. The loop goes on with the next
                        // row.
                        Logger.logException(e);
                    }
                }
                cursor.close();
            }

            // An empty list means the query ran but found no rows; null means the query itself
            // failed.
            return callHistoryItems;
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        return null;
    }


}
