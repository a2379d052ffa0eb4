/*
 * Builds the rows for a call-history list as a 16-column MatrixCursor on a background thread:
 * contact matches first when a filter is set, then call-log entries grouped under day headers.
 * loadInBackground resets the shared grouping state (lastDate, pendingRow) and feeds each call-log
 * row to processRow. processRow merges consecutive calls from the same number into one pending row
 * and writes that row out when the number, type or day changes. With no filter and callType 0,
 * rows go straight into the cursor; otherwise they are collected, and addFilteredRows copies only
 * the matching rows with their day headers. The lifecycle overrides keep the delivered cursor for
 * redelivery and close it on reset.
 */
package app.recording;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CachedCallInfo;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallRecordCache;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.CallHistory;

import app.recording2.AppPreferences;

import app.call.CalendarUtils;

import com.orm.SugarRecord;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.contacts.ContactEntry;

import androidx.loader.content.AsyncTaskLoader;

public class CallLogLoader extends AsyncTaskLoader<MatrixCursor> {

    /**
     * Projection for the call-log query. processRow reads it by position: 1 is DATE, 2 NUMBER, 3
     * CACHED_NAME, 4 number type, 5 label and 6 TYPE. Reordering this array would shift every
     * read.
     */
    public static final String[] CALL_LOG_COLUMNS  = new String[]{
      Calls._ID,
      Calls.DATE,
      Calls.NUMBER,
      Calls.CACHED_NAME,
      Calls.CACHED_NUMBER_TYPE,
      Calls.CACHED_NUMBER_LABEL,
      Calls.TYPE
    };

    /**
     * Column layout of the result. Every Object[] added to the cursor must hold 16 values in this
     * order, and later code reads rows by index: 1 timestamp, 2 number, 3 name, 6 call type, 7
     * header flag, 11 grouped count and 15 spam flag.
     */
    public static final String[] MATRIX_COLUMNS = new String[] {
      "_id",
        "timestamp",
        "phone_number",
        "NAME",
        "phone_type",
        "phone_label",
        "call_log_type",
        "is_header",
        "header_title",
        "file_name",
        "block_reason",
        "call_logs_count",
        "is_contact",
        "contact_id",
        "is_contact_header",
        "is_spam_call"
    };

    /**
     * Search text. Null or empty means no text filtering and also skips addContactRows.
     */
    public final String filter;
    /**
     * Call-type filter, compared with Calls.TYPE values after blocked reclassification; 0 means
     * all types.
     */
    public final int callType;
    /**
     * Cursor being filled by the current load. Each add step checks it for null and stops adding
     * once it has been dropped.
     */
    public MatrixCursor cursor;
    /**
     * Last cursor handed to deliverResult; only touched on the main thread.
     */
    private MatrixCursor loadedCursor;
    /**
     * Timestamp of the current day header. 0 marks that no header has been written yet in this
     * load.
     */
    public long lastDate=0;
    /**
     * Row being grouped. It is held back so that later calls from the same number can raise its
     * count before it is written.
     */
    public Object[] pendingRow = null;

    public CallLogLoader(Context context, String filter, int callType) {
        super(context);
        this.filter = filter;
        this.callType = callType;
    }

    /**
     * Adds the row that carries the dial title in header_title, with is_contact_header set. Each
     * branch of addFilteredRows calls it at most once, just before the first day header it writes.
     */
    public final void addDialRow(Context context) {
        if (cursor != null) {
            cursor.addRow(new Object[]{
                    null,                                   // 0 _id
                    0L,                                     // 1 timestamp
                    "",                                     // 2 phone_number
                    "",                                     // 3 NAME
                    0,                                      // 4 phone_type
                    "",                                     // 5 phone_label
                    0,                                      // 6 call_log_type
                    0,                                      // 7 is_header
                    context.getString(R.string.title_dial), // 8 header_title
                    "",                                     // 9 file_name
                    -1,                                     // 10 block_reason
                    0,                                      // 11 call_logs_count
                    0,                                      // 12 is_contact
                    "",                                     // 13 contact_id
                    1,                                      // 14 is_contact_header
                    0                                      // 15 is_spam_call
            });
        }
    }

    /**
     * Turns one call-log row into output: the enriched call is either merged into pendingRow or
     * starts a new group, and a day header is written when the day changes. In fastMode rows go
     * straight into cursor; otherwise they go into deferredRows for addFilteredRows. Returns false
     * only when cursor is null at a point where a row would be written, which stops the caller's
     * loop. Any other failure is logged and returns true, so the next row is still tried.
     */
    public final boolean processRow(Context context, Cursor logCursor, boolean fastMode, List<Object[]> deferredRows) {
        try {
            long date = logCursor.getLong(1);
            int type = logCursor.getInt(6);

            String fileName = null;
            int blockReason = -1;
            boolean isSpamCall = false;

            // Only calls later than getFirstLaunchDate are looked up. Older calls keep fileName
            // null, blockReason -1 and no spam flag.
            if (date > AppPreferences.getInstance(context).getFirstLaunchDate()) {
                // The call's timestamp is the key for both the in-memory cache and the CallHistory
                // table.
                CachedCallInfo cached = CallRecordCache.getInstance().get(date);
                if (cached != null) {
                    fileName = cached.getFileName();
                    blockReason = cached.getBlockReason();
                    isSpamCall = cached.isSpamCall();
                } else {
                    List<CallHistory> callHistories = SugarRecord.find(CallHistory.class, "timestamp = ?", String.valueOf(date));
                    if (callHistories != null && callHistories.size() != 0) {
                        CallHistory ch = callHistories.get(0);
                        if (ch != null) {
                            fileName = ch.getFileName();
                            blockReason = ch.getBlockReason();
                            isSpamCall = ch.isSpamCall();
                        }
                    }
                    // A miss is cached as well, with the default values, so the same timestamp
                    // does not query the database again.
                    CallRecordCache.getInstance().put(date, new CachedCallInfo(fileName, blockReason, isSpamCall));
                }
            }

            // Any recorded block reason reclassifies the call as blocked. This affects both
            // grouping and the callType filter.
            if (blockReason != -1 && type != Calls.BLOCKED_TYPE)
                type = Calls.BLOCKED_TYPE;

            boolean addHeader = false;
            String headerTitle = "";
            // Captured before lastDate changes, so the first header of a load does not try to
            // write a pendingRow that cannot exist yet.
            boolean isFirstHeader = lastDate == 0;

            // Calls arrive newest first, so a new header starts whenever the date leaves the
            // current day. The title is the today or yesterday string, or otherwise a short date
            // without the year.
            if (lastDate == 0 || !CalendarUtils.isSameDay(lastDate, date)) {
                lastDate = date;
                addHeader = true;
                if (android.text.format.DateUtils.isToday(lastDate))
                    headerTitle = context.getResources().getString(R.string.today);
                else if (CalendarUtils.isYesterday(lastDate))
                    headerTitle = context.getResources().getString(R.string.yesterday);
                else
                    headerTitle = DateUtils.formatDateTime(context, lastDate, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
            }

            if (addHeader) {
                if (cursor == null) return false;
                // The previous day's group is written before the new header so that it stays under
                // its own day.
                if (!isFirstHeader) {
                    if (fastMode)
                        cursor.addRow(pendingRow);
                    else
                        deferredRows.add(pendingRow);
                }
                if (fastMode) {
                    // Header row: is_header is set at index 7, the title is at index 8, and index
                    // 1 holds the day's newest timestamp, which addFilteredRows uses to tell
                    // headers apart.
                    cursor.addRow(new Object[]{null, date, "", "", 0, "", 0, 1, headerTitle, "", -1, 0, 0, "", 0, 0});
                } else {
                    deferredRows.add(new Object[]{null, date, "", "", 0, "", 0, 1, headerTitle, "", -1, 0, 0, "", 0, 0});
                }
                // Clearing pendingRow makes the current call start a new group, so a group never
                // spans two days.
                pendingRow = null;
            }

            int phoneType = logCursor.getInt(4);
            String phoneLabel = logCursor.getString(5);
            String phoneNumber = logCursor.getString(2);
            String cachedName = logCursor.getString(3);

            if (pendingRow == null) {
                pendingRow = new Object[]{
                        logCursor.getString(0), date, phoneNumber, cachedName, phoneType, phoneLabel,
                        type, 0, "", fileName, blockReason, 1, 0, "", 0, isSpamCall ? 1 : 0
                };
            } else {
                // Merges when the number is the same and the types are equal, or are incoming and
                // outgoing in either order (types 1 and 2). Example: three calls from one number
                // on one day typed 1, 2, 1 give one row with count 3. A missed call (3) followed
                // by an incoming call gives two rows.
                if (phoneNumber != null && phoneNumber.equals((String)pendingRow[2]) && (type == (int)pendingRow[6] || (type == 1 && (int) pendingRow[6] == 2) || (type == 2 && (int) pendingRow[6] == 1))) {
                    pendingRow[11] = (int)pendingRow[11] + 1;
                    // The group is marked as spam if any merged call was spam.
                    if (isSpamCall) pendingRow[15] = 1;
                } else {
                    // Otherwise the finished group is written, and this call starts a new group
                    // with count 1.
                    if (cursor == null) return false;
                    if (fastMode)
                        cursor.addRow(pendingRow);
                    else
                        deferredRows.add(pendingRow);
                    pendingRow = new Object[]{
                            logCursor.getString(0), date, phoneNumber, cachedName, phoneType, phoneLabel,
                            type, 0, "", fileName, blockReason, 1, 0, "", 0, isSpamCall ? 1 : 0
                    };
                }
            }
        } catch (Exception e) {
            Logger.logExceptionWithContext(e, "checkForHeader");
        }
        return true;
    }

    /**
     * Adds contact matches for the filter under a contacts header. Phone rows arrive in sort-key
     * order and are grouped by consecutive equal values in column 2; each group collects its
     * distinct column-4 numbers after stripNonDialChars. When a new group starts, the previous
     * group is resolved to one entry. One contact row is written if column 2 or that entry's key
     * contains the filter. A failure on one row is logged and the next row is read.
     */
    public final void addContactRows(Context context) {
        final String[] PROJECTION_STARRED = app.contacts.ContactsProjections.PROJECTION_STARRED;

        try {
            final Cursor contactCursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION_STARRED,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "<>''" + " AND " + ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1", null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
            if (contactCursor != null) {
                boolean isFirstHeader = true;
                boolean headerAdded = false;
                ArrayList<String> contacts = new ArrayList<String>();
                List<ContactEntry> list = new ArrayList<ContactEntry>();
                String lastNumber = "";
                ContactEntry bestMatch = null;

                while (contactCursor.moveToNext()) {
                    try {
                        String strippedKey;
                        {
                            String phoneNumber = contactCursor.getString(4);
                            // Rows without a number are skipped before they can join or start a
                            // group.
                            if (phoneNumber == null) continue;
                            strippedKey = app.call.PhoneNumberHelper.stripNonDialChars(phoneNumber);
                        }

                        String keyNumber = contactCursor.getString(2);

                        // Same group as the previous row: a number is added only if this group has
                        // not seen it yet.
                        if (lastNumber.equals(keyNumber)) {
                            if (!contacts.contains(strippedKey)) {
                                contacts.add(strippedKey);
                                list.add(app.contacts.ContactSearchLoader2.buildContactMatch(strippedKey, keyNumber, contactCursor, false));
                            }
                            continue;
                        }
                        lastNumber = keyNumber;

                        // A new group begins here, so the group that just ended is resolved: a
                        // single entry is used as is, and several go through pickContact. When
                        // contacts is empty, which happens only on the first row, bestMatch keeps
                        // its previous value.
                        int contactCount = contacts.size();
                        if (contactCount > 0) {
                            if (contactCount == 1) {
                                bestMatch = list.get(0);
                            } else {
                                bestMatch = pickContact(list);
                            }
                        }
                        if (!contacts.isEmpty()) contacts.clear();
                        contacts.add(strippedKey);
                        if (!list.isEmpty()) list.clear();
                        list.add(app.contacts.ContactSearchLoader2.buildContactMatch(strippedKey, keyNumber, contactCursor, false));

                        // The first row has no earlier group to write, so it only opens the first
                        // group.
                        if (isFirstHeader) {
                            isFirstHeader = false;
                            continue;
                        }

                        // Steps back to the last row of the ended group to read its id, column 2
                        // and column 3. The moveToNext at the end of the body returns to the
                        // current row before the loop advances.
                        contactCursor.moveToPrevious();
                        String contactId = contactCursor.getString(0);
                        String phone = contactCursor.getString(2);
                        String displayName = contactCursor.getString(3);

                        // The group is written only if its column 2 or the chosen key contains the
                        // filter. The contacts header is written once, before the first such row.
                        if (bestMatch != null && (matchesName(phone) != -1 || matchesNumber(bestMatch.getKey()) != -1)) {
                            if (cursor == null) break;
                            if (!headerAdded) {
                                cursor.addRow(new Object[]{null, 0L, "", "", 0, "", 0,
                                        0, context.getString(R.string.title_contacts), "", -1, 0,
                                        0, "", 1, 0});
                                headerAdded = true;
                            }
                            // Contact row: is_contact is set, the chosen key goes in phone_number,
                            // column 2 in NAME and column 3 in contact_id.
                            cursor.addRow(new Object[]{
                                    contactId,              // 0 _id
                                    0L,                     // 1 timestamp
                                    bestMatch.getKey(),     // 2 phone_number
                                    phone,                  // 3 NAME
                                    0,                      // 4 phone_type
                                    "",                     // 5 phone_label
                                    0,                      // 6 call_log_type
                                    0,                      // 7 is_header
                                    "",                     // 8 header_title
                                    "",                     // 9 file_name
                                    -1,                     // 10 block_reason
                                    0,                      // 11 call_logs_count
                                    1,                      // 12 is_contact
                                    displayName,            // 13 contact_id
                                    0,                      // 14 is_contact_header
                                    0                      // 15 is_spam_call
                            });
                        }

                        contactCursor.moveToNext();
                    } catch (Exception ie) {
                        Logger.logException(ie);
                    }
                }

                // The last group has no following row to trigger it, so it is resolved here after
                // the loop.
                try {
                    if (contactCursor.getCount() > 0) {
                        // The loop leaves the cursor past the last row, so stepping back points at
                        // the last row of the final group.
                        contactCursor.moveToPrevious();
                        String contactId = contactCursor.getString(0);
                        String phone = contactCursor.getString(2);
                        String displayName = contactCursor.getString(3);
                        int contactCount = contacts.size();
                        if (contactCount > 0) {
                            if (contactCount == 1) {
                                bestMatch = list.get(0);
                            } else {
                                bestMatch = pickContact(list);
                            }
                        }

                        if (bestMatch != null && (matchesName(phone) != -1 || matchesNumber(bestMatch.getKey()) != -1)) {
                            if (cursor != null) {
                                // headerAdded is not updated here because no more rows follow.
                                if (!headerAdded) {
                                    cursor.addRow(new Object[]{null, 0L, "", "", 0, "", 0,
                                            0, context.getString(R.string.title_contacts), "", -1, 0,
                                            0, "", 1, 0});
                                }
                                cursor.addRow(new Object[]{
                                        contactId,              // 0 _id
                                        0L,                     // 1 timestamp
                                        bestMatch.getKey(),     // 2 phone_number
                                        phone,                  // 3 NAME
                                        0,                      // 4 phone_type
                                        "",                     // 5 phone_label
                                        0,                      // 6 call_log_type
                                        0,                      // 7 is_header
                                        "",                     // 8 header_title
                                        "",                     // 9 file_name
                                        -1,                     // 10 block_reason
                                        0,                      // 11 call_logs_count
                                        1,                      // 12 is_contact
                                        displayName,            // 13 contact_id
                                        0,                      // 14 is_contact_header
                                        0                      // 15 is_spam_call
                                });
                            }
                        }
                    }
                } catch (Exception ie) {
                    Logger.logException(ie);
                } finally {
                    // Closes the contacts cursor whether or not handling the final group
                    // succeeded.
                    contactCursor.close();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void deliverResult(MatrixCursor data) {
        // Keeps the delivered cursor in both fields, so onStartLoading can redeliver it and
        // onReset can close it.
        cursor = data;
        loadedCursor = data;
        super.deliverResult(data);
    }

    /**
     * Returns the first entry whose key contains the filter. If none does, including for an empty
     * list or an empty filter, it falls back to ContactSearchLoader2.pickBestMatch over the whole
     * list.
     */
    public final ContactEntry pickContact(List<ContactEntry> list) {
        ContactEntry bestMatch = null;
        boolean contactFound = false;
        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                ContactEntry candidate = list.get(i);
                if (matchesNumber(candidate.getKey()) != -1) {
                    bestMatch = candidate;
                    contactFound = true;
                    break;
                }
            }
        }
        if (!contactFound) {
            bestMatch = app.contacts.ContactSearchLoader2.pickBestMatch(list);
        }
        return bestMatch;
    }

    /**
     * Returns the index of the filter inside contactName, compared in lower case with the default
     * locale. It returns -1 when the name is null, the filter is null or empty, or there is no
     * match. Example: filter "An" and name "Dana" give 1.
     */
    public final int matchesName(String contactName) {
        if (contactName == null || TextUtils.isEmpty(this.filter))
            return -1;
        else
            return contactName.toLowerCase(Locale.getDefault()).indexOf(this.filter.toLowerCase(Locale.getDefault()));
    }

    /**
     * Same test as matchesName, applied to a number or key. Example: filter "555" and number
     * "+15551234" give index 2.
     */
    public final int matchesNumber(String number) {
        if (number == null || TextUtils.isEmpty(this.filter))
            return -1;
        else
            return number.toLowerCase(Locale.getDefault()).indexOf(this.filter.toLowerCase(Locale.getDefault()));
    }

    @Override
    public MatrixCursor loadInBackground() {
        // Each load starts a fresh cursor and clears the grouping state, because processRow relies
        // on lastDate being 0 to detect the first header.
        this.cursor = new MatrixCursor(MATRIX_COLUMNS);
        lastDate = 0;
        pendingRow = null;

        Context context = getContext();

        try {
            // Contact matches come first in the result, ahead of any call rows.
            if (!TextUtils.isEmpty(this.filter))
                addContactRows(context);

            // Newest calls first; the day-header and grouping logic in processRow depends on this
            // order.
            Cursor logCursor = context.getContentResolver().query(Calls.CONTENT_URI, CALL_LOG_COLUMNS, null, null, Calls.DATE+" desc");
            if (logCursor != null) {
                // Only the unfiltered, all-types case writes directly. Any filter needs the full
                // grouped sequence first, so that headers with no matches can be dropped.
                boolean fastMode = TextUtils.isEmpty(this.filter) && this.callType == 0;
                List<Object[]> deferredRows = new ArrayList<Object[]>();
                while (logCursor.moveToNext()) {
                    if (!processRow(context, logCursor, fastMode, deferredRows)) break;
                }
                logCursor.close();
                // The last group is still held in pendingRow after the loop and must be written
                // here.
                if (pendingRow != null) {
                    if (fastMode) {
                        if (cursor != null) cursor.addRow(pendingRow);
                    } else {
                        deferredRows.add(pendingRow);
                    }
                }
                if (!fastMode) addFilteredRows(context, deferredRows);
            }
        } catch (SecurityException se) {
            Logger.logException(se);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return cursor;
    }

    /**
     * Copies matching call rows from deferredRows into cursor. A header row is held back until a
     * row under it matches, so days with no match disappear, and the dial row is written once
     * before the first header. The three branches cover: a text filter with all types, a type
     * filter without text, and both text and type together.
     */
    public final void addFilteredRows(Context context, List<Object[]> deferredRows) {
        if (!TextUtils.isEmpty(this.filter) && this.callType == 0) {
            boolean dialAdded = false;
            Object[] lastHeader = null;
            Object[] pendingHeader = null;
            for (Object[] row : deferredRows) {
                // A non-zero is_header marks a day header, which then applies to the rows that
                // follow it.
                if ((int)row[7] != 0) {
                    pendingHeader = row;
                } else {
                    String name = (String)row[3];
                    String num = (String)row[2];
                    if ((matchesName(name) != -1 || matchesNumber(num) != -1) && cursor != null) {
                        // Each header is written once, detected by comparing header timestamps.
                        // Example: two matches under the same day write that header once, followed
                        // by both rows.
                        if (lastHeader == null || (long)lastHeader[1] != (long)pendingHeader[1]) {
                            if (!dialAdded) { addDialRow(context); dialAdded = true; }
                            cursor.addRow(pendingHeader);
                            lastHeader = pendingHeader;
                        }
                        cursor.addRow(row);
                    }
                }
            }
        } else if (TextUtils.isEmpty(this.filter) && this.callType != 0) {
            boolean dialAdded = false;
            Object[] lastHeader = null;
            Object[] pendingHeader = null;
            for (Object[] row : deferredRows) {
                if ((int)row[7] != 0) {
                    pendingHeader = row;
                } else {
                    int callType = (int)row[6];
                    if (callType == this.callType && cursor != null) {
                        if (lastHeader == null || (long)lastHeader[1] != (long)pendingHeader[1]) {
                            if (!dialAdded) { addDialRow(context); dialAdded = true; }
                            cursor.addRow(pendingHeader);
                            lastHeader = pendingHeader;
                        }
                        cursor.addRow(row);
                    }
                }
            }
        } else {
            boolean dialAdded = false;
            Object[] lastHeader = null;
            Object[] pendingHeader = null;
            for (Object[] row : deferredRows) {
                if ((int)row[7] != 0) {
                    pendingHeader = row;
                } else {
                    String name = (String)row[3];
                    String num = (String)row[2];
                    int cType = (int)row[6];
                    if (cType == this.callType && (matchesName(name) != -1 || matchesNumber(num) != -1) && cursor != null) {
                        if (lastHeader == null || (long)lastHeader[1] != (long)pendingHeader[1]) {
                            if (!dialAdded) { addDialRow(context); dialAdded = true; }
                            cursor.addRow(pendingHeader);
                            lastHeader = pendingHeader;
                        }
                        cursor.addRow(row);
                    }
                }
            }
        }
    }

    @Override
    public void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // The cursor is closed and dropped so a later onStartLoading() call does not pass on a closed cursor.
        try {
            // After a delivery both fields usually hold the same cursor; the isClosed checks skip
            // a second close.
            if (cursor !=  null  &&  !cursor.isClosed()) {
                cursor.close();
            }
            if (loadedCursor != null && !loadedCursor.isClosed()) {
                loadedCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor = null;
        loadedCursor = null;
    }

    @Override
    public void onStartLoading() {
        // A delivered cursor is passed on without reloading; forceLoad() runs only when none was delivered.
        if (loadedCursor != null) {
            // If we currently have a result available, deliver it
            // immediately.
            super.deliverResult(loadedCursor);
        }
        if (loadedCursor == null) {
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }
}
