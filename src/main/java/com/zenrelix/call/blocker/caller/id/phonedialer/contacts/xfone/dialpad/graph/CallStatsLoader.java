/*
 * Builds per-day call counts for the graph from the system call log. loadStats queries the log
 * newest-first with only id and date, then walks back one day at a time and has summarizeDay count
 * each day's rows. summarizeDayByType and countCall instead split a day's rows by call type, and
 * need a cursor opened with PROJECTION_WITH_TYPE because they read the type from column 2. Both
 * projections keep date at column 1, where both summaries read it.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;
import android.text.format.DateUtils;

import com.orm.SugarRecord;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.CallHistory;

import logging.Logger;
import app.call.CalendarUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class CallStatsLoader {
    public static final String[] PROJECTION_BASIC = {"_id", "date"};
    public static final String[] PROJECTION_WITH_TYPE = {"_id", "date", "type"};
    /**
     * Created by getInstance on its first call; the loader has no instance fields, so one object
     * serves every caller.
     */
    public static CallStatsLoader instance;

    public static CallStatsLoader getInstance() {
        if (instance == null) {
            instance = new CallStatsLoader();
        }
        return instance;
    }

    /**
     * Returns null when the query throws before GraphData exists, as it does with a
     * SecurityException when call-log read permission is missing. A null cursor instead yields a
     * GraphData with an empty day list.
     */
    public GraphData loadStats(Context context, int displayOffset, int graphDays) {
        ArrayList<DayCallStats> arrayList = new ArrayList<>();
        Cursor query = null;
        GraphData graphData = null;
        try {
            query = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, PROJECTION_BASIC, null, null, "date desc");
            graphData = new GraphData();
            // Example: graphDays 7 and displayOffset 2 give 14 days, so the loop covers now minus
            // 14 days down to now minus 20 days; offset 0 starts at now. The product graphDays *
            // displayOffset is an int before it is widened to long.
            long offset = graphDays * displayOffset * DateUtils.DAY_IN_MILLIS;
            long currentTimeMillis = System.currentTimeMillis() - offset;
            // One entry per day, walking backwards from the newest day of the shown period
            for (int day = 0; day < graphDays; day++) {
                if (query != null) {
                    DayCallStats summarizeDay = summarizeDay(query, currentTimeMillis);
                    // summarizeDay leaves timestamp unset, so it gets the instant that chose the
                    // day.
                    summarizeDay.timestamp = currentTimeMillis;
                    arrayList.add(summarizeDay);
                }
                currentTimeMillis -= DateUtils.DAY_IN_MILLIS;
            }
            graphData.setDays(arrayList);
            graphData.setCount(displayOffset);
        } catch (SecurityException e) {
            Logger.logError(e);
        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return graphData;
    }

    /**
     * Counts rows on the same calendar day as day and sets today and date. Each call rescans from
     * row 0 and returns at the first non-matching row after a match, so a day with no calls reads
     * the whole cursor and returns 0.
     */
    public final DayCallStats summarizeDay(Cursor cursor, long day) {
        int count = cursor.getCount();
        DayCallStats dayCallStats = new DayCallStats();
        dayCallStats.today = CalendarUtils.isToday(day);
        dayCallStats.date = new Date(day);
        boolean found = false;
        // The cursor is sorted by date, so the matching rows are contiguous
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            if (CalendarUtils.isSameDay(day, cursor.getLong(1))) {
                dayCallStats.callCount++;
                found = true;
            } else if (found) {
                return dayCallStats;
            }
        }
        return dayCallStats;
    }

    /**
     * Hands each matching row's type and date to countCall instead of raising callCount, and
     * leaves date, today and callCount at their defaults.
     */
    public DayCallStats summarizeDayByType(Cursor cursor, long day) {
        int count = cursor.getCount();
        DayCallStats dayCallStats = new DayCallStats();
        boolean found = false;
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            long timestamp = cursor.getLong(1);
            if (CalendarUtils.isSameDay(day, timestamp)) {
                countCall(cursor.getInt(2), timestamp, dayCallStats);
                found = true;
            } else if (found) {
                return dayCallStats;
            }
        }
        return dayCallStats;
    }

    /**
     * Types 1 to 6 are the CallLog.Calls incoming, outgoing, missed, voicemail, rejected and
     * blocked values; any other type is ignored. On API 28 and below, only the first CallHistory
     * row with exactly this timestamp is consulted; with no row, or a reason of -1, type is kept.
     */
    public final void countCall(int type, long timestamp, DayCallStats dayCallStats) {
        int blockReason;
        CallHistory callHistory;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            List find = SugarRecord.find(CallHistory.class, "timestamp = ?", String.valueOf(timestamp));
            if (find != null && find.size() != 0 && (callHistory = (CallHistory) find.get(0)) != null) {
                blockReason = callHistory.getBlockReason();
            } else {
                blockReason = -1;
            }
            // Calls recorded with a block reason count as blocked
            if (blockReason != -1) {
                type = 6;
            }
        }
        switch (type) {
            case 1:
                dayCallStats.incomingCount++;
                return;
            case 2:
                dayCallStats.outgoingCount++;
                return;
            case 3:
                dayCallStats.missedCount++;
                return;
            case 4:
                dayCallStats.voicemailCount++;
                return;
            case 5:
                dayCallStats.rejectedCount++;
                return;
            case 6:
                dayCallStats.blockedCount++;
                return;
            default:
                return;
        }
    }
}
