/*
 * Builds, on a background thread, one MatrixCursor that mixes section titles, date headers,
 * contact matches and call log rows. loadInBackground starts a fresh cursor and clears the header
 * state. In MAIN mode with a keyword, it first appends matching contacts. It then queries the call
 * log, newest first, and feeds each row to appendRow. appendRow adds details from CallRecordCache
 * or the CallHistory table and inserts a date header whenever the day changes. The cursor field is
 * shared between the load and onReset, which nulls it; both appenders stop when they see null. The
 * last delivered cursor is kept so that a restart can redeliver it without querying again.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CachedCallInfo;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallRecordCache;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.CallHistory;

import app.contacts.ContactEntry;
import app.contacts.ContactSearchLoader2;
import app.contacts.ContactsProjections;

import logging.Logger;

import app.recording2.AppPreferences;

import app.call.CalendarUtils;
import app.call.PhoneNumberHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import com.orm.SugarRecord;
import androidx.loader.content.AsyncTaskLoader;

public class CallLogCursorLoader extends AsyncTaskLoader<MatrixCursor> {

    /**
     * appendRow reads columns by position in this order: 0 id, 1 date, 2 number, 3 cached name, 4
     * number type, 5 label, 6 type. Reordering this array breaks those reads.
     */
    public static final String[] CALL_LOG_COLUMNS = new String[] {
            CallLog.Calls._ID, CallLog.Calls.DATE, CallLog.Calls.NUMBER,
            CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_NUMBER_TYPE,
            CallLog.Calls.CACHED_NUMBER_LABEL, CallLog.Calls.TYPE
    };

    /**
     * Every addRow in this class passes its fifteen values in this order. Date headers set
     * is_header to 1. The dial and contacts section titles set is_contact_header to 1. Contact
     * rows set is_contact to 1. A block_reason of -1 means none.
     */
    public static final String[] CURSOR_COLUMNS = new String[] {
            "_id", "timestamp", "phone_number",
            "NAME", "phone_type", "phone_label",
            "call_log_type", "is_header",
            "header_title", "file_name", "block_reason",
            "is_contact", "contact_id", "is_contact_header",
            "is_spam_call"
    };

    /**
     * Volatile because loadInBackground fills it on a worker thread while onReset nulls it on the
     * main thread. appendRow and addContactMatches check it for null before each add.
     */
    public volatile MatrixCursor cursor;

    /**
     * Set in deliverResult and cleared in onReset. It is closed only there.
     */
    private MatrixCursor deliveredCursor;

    /**
     * 0 means no date header has been written yet; loadInBackground() resets it for every load.
     */
    public long lastHeaderDate = 0;
    /**
     * Limits the dial section title to one per load; loadInBackground resets it.
     */
    public boolean headerAdded = false;

    /**
     * When non-empty, queryCallLog filters only by this number, and keyword and callType have no
     * effect on the query.
     */
    public final String number;
    public final String keyword;
    /**
     * 0 means every call type. Any other value is a CallLog.Calls type constant used as a filter.
     */
    public final int callType;
    public final Mode mode;


    public CallLogCursorLoader(Context context, String number, String keyword, int callType, Mode mode)
    {
        super(context);
        this.number = number;
        this.keyword = keyword;
        this.callType = callType;
        this.mode = mode;
    }

    /**
     * Appends one call log row, with a date header before it when the day changes. Returns false
     * only when the shared cursor has been nulled, which tells loadInBackground to stop. Rows
     * filtered out, and rows whose processing throws (logged), return true so the loop goes on.
     */
    public final boolean appendRow(Context context, Cursor cursor)
    {
        try
        {
            final long time = cursor.getLong(1);
            int callType = cursor.getInt(6);
            String filename = null;
            int blockReason = -1;
            boolean isSpamCall = false;
            // Only calls after the first-launch date are looked up. Older rows keep filename null,
            // blockReason -1 and not spam.
            if (time > AppPreferences.getInstance(context).getFirstLaunchDate())
            {
                // Keyed by the call's date in millis. On a miss, the CallHistory row with the same
                // timestamp is read, and the result is cached even when nothing is found (null,
                // -1, false), so the next load for that call skips the database.
                CachedCallInfo callInfo = CallRecordCache.getInstance().get(time);
                if (callInfo != null)
                {
                    filename = callInfo.getFileName();
                    blockReason = callInfo.getBlockReason();
                    isSpamCall = callInfo.isSpamCall();
                }
                else
                {
                    List<CallHistory> list = SugarRecord.find(CallHistory.class,
                            "timestamp = ?", String.valueOf(time));
                    CallHistory callHistory  = null;

                    if (list != null && list.size() !=0)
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
            boolean isFiltered = false;
            // A block reason makes the row show as blocked whatever type the system logged.
            // isFiltered records that this rewrite happened.
            if(blockReason != -1 && callType != CallLog.Calls.BLOCKED_TYPE)
            {
                callType = CallLog.Calls.BLOCKED_TYPE;
                isFiltered = true;
            }


            // On Android 9 and lower, queryCallLog does not filter by blocked type, so filtering
            // happens here. Example: in the blocked view, an incoming row with blockReason -1 is
            // skipped. In a view for one other type, a row rewritten to blocked is skipped.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ((callType != CallLog.Calls.BLOCKED_TYPE && this.callType == CallLog.Calls.BLOCKED_TYPE)
                    || (this.callType != 0 && this.callType != CallLog.Calls.BLOCKED_TYPE && isFiltered)))
            {
                return true;
            }


            boolean needHeader = false;
            String headerTitle = "";
            // If this is the first log item or the date for this log item is
            // different from the previous log item, create a header.
            // note: lastHeaderDate is initially set to 0: epoch start
            if (lastHeaderDate == 0 || !CalendarUtils.isSameDay(lastHeaderDate, time))
            {
                needHeader = true;
                lastHeaderDate = time;

                // Today and yesterday get fixed titles. Any other day shows month and day without
                // the year.
                if (DateUtils.isToday(lastHeaderDate))
                {
                    headerTitle = context.getResources().getString(R.string.today);
                }
                else if (CalendarUtils.isYesterday(lastHeaderDate))
                {
                    headerTitle = context.getResources().getString(R.string.yesterday);
                }
                else
                {
                    int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR;
                    headerTitle = DateUtils.formatDateTime(context, lastHeaderDate, flags);

                }
            }
            else
            {
                needHeader = false;
            }

            if (needHeader)
            {
                if(this.cursor == null)
                {
                    return false;
                }
                // The dial title goes in once, just before the first date header. It therefore
                // sits below any contact matches and above the call rows.
                if(mode == Mode.MAIN && !TextUtils.isEmpty(keyword) && !headerAdded)
                {
                    this.cursor.addRow(new Object[] { null, 0L, "", "", 0, "", 0, 0, context.getString(R.string.title_dial), "", -1, 0, "", 1, 0 });
                    headerAdded = true;
                }
                this.cursor.addRow(new Object[] { null, time, "", "", 0, "", 0, 1, headerTitle, "", -1, 0, "", 0, 0 });
            }

            final int numberType = cursor.getInt(4);
            final String numberLabel = cursor.getString(5);
            String number = cursor.getString(2);
            String name = cursor.getString(3);
            if(this.cursor == null)
            {
                return false;
            }
            // Call rows leave the header columns at 0 or empty and store the spam flag as 1 or 0.
            this.cursor.addRow(new Object[] { cursor.getString(0), time, number, name, numberType, numberLabel, callType, 0, "", filename, blockReason, 0, "", 0, isSpamCall?1:0 });
        }
        catch (Exception ex)
        {
            Logger.logExceptionWithTag(ex, "checkForHeader");
        }
        return true;
    }

    /**
     * Scans visible phone entries that have a non-empty display name, sorted by sort_key.
     * Consecutive entries with the same column 2 value form one group. Each group whose column 2
     * value or chosen key contains the keyword adds one contact row, under a single contacts
     * title. A group is written only when the next group starts, or after the loop for the last
     * group.
     */
    public final void addContactMatches(Context context)
    {
        Cursor phonesCursor = null;
        try
        {
            phonesCursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    ContactsProjections.PROJECTION_STARRED,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "<>" + "''" + " AND " +
                            ContactsContract.CommonDataKinds.Phone.IN_VISIBLE_GROUP + "=1",
                    null,
                    "sort_key");
            if(phonesCursor == null)
            {
                return;
            }

            List<String> utils = new ArrayList<>();
            List<ContactEntry> sameNumberContacts = new ArrayList<>();
            String lastPhoneNumber = "";
            boolean firstCount = true;
            boolean contactHeaderAdded = false;
            boolean added = false;
            ContactEntry contact = null;
            int idCol = 0;
            int phoneCol = 2;
            int nameCol = 3;



                while (phonesCursor.moveToNext())
                {
                    try
                    {
                        String label = phonesCursor.getString(4); // Phone number
                        if(label == null)
                            continue;

                        String util = PhoneNumberHelper.stripNonDialChars(label);
                        String phoneNumber = phonesCursor.getString(phoneCol);

                        // Same column 2 value as the previous entry: the entry joins the group
                        // unless its column 4 value, stripped to dial characters, is already in
                        // it. added=false means no flush happens on this row.
                        if (lastPhoneNumber.equals(phoneNumber))
                        {
                            if (!utils.contains(util))
                            {
                                utils.add(util);
                                ContactEntry call = ContactSearchLoader2.buildContactMatch(util, phoneNumber, phonesCursor, false);
                                sameNumberContacts.add(call);
                            }
                            added = false;
                        }
                        else
                        {
                            // A new group starts. The previous group's contact is chosen (its
                            // single entry, or chooseContact for several) before the lists are
                            // reset for the new group.
                            lastPhoneNumber = phoneNumber;
                            int size = utils.size();
                            if(size > 0)
                            {
                                if(size == 1)
                                {
                                    contact = sameNumberContacts.get(0);
                                }
                                else
                                {
                                    contact = chooseContact(sameNumberContacts);
                                }
                            }
                            utils.clear();
                            utils.add(util);
                            sameNumberContacts.clear();
                            ContactEntry call = ContactSearchLoader2.buildContactMatch(util, phoneNumber, phonesCursor, false);
                            sameNumberContacts.add(call);
                            added = true;
                        }

                        if(!added)
                            continue;

                        // The first row only opens the first group; there is no earlier group to
                        // write.
                        if(firstCount)
                        {
                            firstCount = false;
                            continue;
                        }

                        // Steps back to read the last row of the group just closed, which matches
                        // the contact chosen above. The moveToNext further down restores the
                        // position, so the while loop goes on to the next row.
                        phonesCursor.moveToPrevious();

                        String contactId = phonesCursor.getString(idCol);
                        phoneNumber = phonesCursor.getString(phoneCol);
                        String savedContactName = phonesCursor.getString(nameCol);

                        if(contact != null)
                        {
                            if (findKeywordInNumber(phoneNumber) != -1 || findKeywordInContact(contact.getKey()) != -1)
                            {
                                if(this.cursor == null)
                                {
                                    // The cursor was nulled by onReset. The flush after the loop
                                    // checks for null as well, and the finally block still closes
                                    // phonesCursor.
                                    break;
                                }

                                if(!contactHeaderAdded)
                                {
                                    this.cursor.addRow(new Object[]{null, 0L, "", "", 0, "", 0, 0, context.getString(R.string.title_contacts), "", -1, 0, "", 1, 0});
                                    contactHeaderAdded = true;
                                }
                                this.cursor.addRow(new Object[]{contactId, 0L, contact.getKey(), phoneNumber, 0, "", 0, 0, "", "", -1, 1, savedContactName, 0, 0});
                            }
                        }
                        phonesCursor.moveToNext();
                    }
                    catch (Exception e)
                    {
                        Logger.logException(e);
                    }
                }

            // the last group of rows is never flushed inside the loop
            if(phonesCursor.getCount() > 0)
            {
                // After a full loop the cursor is past the end, so stepping back lands on the last
                // row of the final group.
                phonesCursor.moveToPrevious();

                String contactId = phonesCursor.getString(idCol);
                String phoneNumber = phonesCursor.getString(phoneCol);
                String savedContactName = phonesCursor.getString(nameCol);
                int size = utils.size();
                if(size > 0)
                {
                    if(size == 1)
                    {
                        contact = sameNumberContacts.get(0);
                    }
                    else
                    {
                        contact = chooseContact(sameNumberContacts);
                    }
                }

                if(contact != null)
                {
                    if (findKeywordInNumber(phoneNumber) != -1 || findKeywordInContact(contact.getKey()) != -1)
                    {
                        if(this.cursor != null)
                        {
                            if(!contactHeaderAdded)
                            {
                                this.cursor.addRow(new Object[]{null, 0L, "", "", 0, "", 0, 0, context.getString(R.string.title_contacts), "", -1, 0, "", 1, 0});
                            }
                            this.cursor.addRow(new Object[]{contactId, 0L, contact.getKey(), phoneNumber, 0, "", 0, 0, "", "", -1, 1, savedContactName, 0, 0});
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        finally
        {
            // Runs on success, on early return paths and after logged errors alike.
            if(phonesCursor != null)
            {
                phonesCursor.close();
            }
        }

    }

    /**
     * Keeps the delivered cursor so that onStartLoading() can deliver it again.
     */
    @Override
    public void deliverResult(MatrixCursor data)
    {
        deliveredCursor = data;
        super.deliverResult(data);
    }

    /**
     * Returns the first entry whose key contains the keyword. Otherwise it uses
     * ContactSearchLoader2.pickBestMatch over the whole list. With an empty keyword no key
     * matches, so pickBestMatch always decides.
     */
    public final ContactEntry chooseContact(List<ContactEntry> pairs)
    {
        boolean hasKeyword = false;
        ContactEntry pair = null;

        for(int i = 0; i < pairs.size(); i++)
        {
            if(!pairs.isEmpty())
            {
                pair = pairs.get(i);
                if(findKeywordInContact(pair.getKey()) != -1)
                {
                    hasKeyword = true;
                    break;
                }
            }
        }
        if(!hasKeyword)
        {
            pair = ContactSearchLoader2.pickBestMatch(pairs);
        }
        return pair;
    }

    /**
     * Case-insensitive index of the keyword in the text, using the default locale. Returns -1 when
     * the keyword is empty or not found; for example, keyword "Ann" in "joanna" gives 2. With a
     * non-empty keyword, displayPhone must be non-null.
     */
    public final int findKeywordInNumber(String displayPhone)
    {
        int index;
        if(!TextUtils.isEmpty(keyword))
        {
            index = displayPhone.toLowerCase(Locale.getDefault()).indexOf(keyword.toLowerCase(Locale.getDefault()));
        }
        else
        {
            index = -1;
        }
        return index;
    }


    /**
     * Same case-insensitive matching as findKeywordInNumber, applied to a contact key.
     */
    public final int findKeywordInContact(String  contactName)
    {
        int index;
        if(!TextUtils.isEmpty(keyword))
        {
            index = contactName.toLowerCase(Locale.getDefault()).indexOf(keyword.toLowerCase(Locale.getDefault()));
        }
        else
        {
            index = -1;
        }
        return index;
    }

    /**
     * Each load starts a new cursor and clears the header state, so headers never carry over
     * between loads. Contact matches are added first so they come before the call rows. Exceptions
     * are logged, and whatever rows were added by then are returned.
     */
    @Override
    public MatrixCursor loadInBackground()
    {
        cursor = new MatrixCursor(CURSOR_COLUMNS);
        lastHeaderDate = 0;
        headerAdded = false;

        final Context context = getContext();

        try
        {

            if(mode == Mode.MAIN && !TextUtils.isEmpty(keyword))
            {
                addContactMatches(context);
            }

            Cursor results = queryCallLog(context);

            if (results != null)
            {
                while (results.moveToNext())
                {
                    if(!appendRow(context, results))
                    {
                        break;
                    }
                }

                results.close();
            }
        }
        catch (SecurityException e)
        {
            Logger.logException(e);
        }
        catch (Exception ex)
        {
            Logger.logException(ex);
        }

        return cursor;
    }

    /**
     * With a number, the query matches calls whose number ends with its national form, or exactly
     * the number when that form is empty. Without a number, it combines a name or number substring
     * match on the keyword with type = callType. Example: keyword "55" and callType 2 give "(name
     * LIKE ? OR number LIKE ?) AND type = ?" with "%55%", "%55%", "2".
     */
    public final Cursor queryCallLog(Context context)
    {

        String selection;
        String[] args;

        if (TextUtils.isEmpty(number))
        {
            // On Android 9 and lower, a blocked-type request drops the type clause here and leaves
            // the filtering to appendRow.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P || callType != CallLog.Calls.BLOCKED_TYPE)
            {
                if (TextUtils.isEmpty(keyword) && callType == 0)
                {
                    selection = null;
                    args = null;
                }
                else if (!TextUtils.isEmpty(keyword) && callType == 0)
                {
                    selection = "name LIKE ? OR number LIKE ?";
                    args = new String[]{"%" + keyword + "%", "%" + keyword + "%"};
                }
                else if (TextUtils.isEmpty(keyword) && callType != 0)
                {
                    selection = "type = ?";
                    args = new String[]{String.valueOf(callType)};
                }
                else
                {
                    selection = "(name LIKE ? OR number LIKE ?) AND type = ?";
                    args = new String[]{"%" + keyword + "%", "%" + keyword + "%", String.valueOf(callType)};
                }
            }
            else
            {
                if(!TextUtils.isEmpty(keyword))
                {
                    selection = "name LIKE ? OR number LIKE ?";
                    args = new String[]{"%" + keyword + "%", "%" + keyword + "%"};
                }
                else
                {
                    selection = null;
                    args = null;
                }
            }
        }
        else
        {
            String phoneNumber = PhoneNumberHelper.getNationalNumber(context, number);
            if(!TextUtils.isEmpty(phoneNumber))
            {
                selection = "number LIKE ?";
                args = new String[]{"%" + phoneNumber};
            }
            else
            {
                selection = "number = ?";
                args = new String[]{number};
            }

        }
        return context.getContentResolver().query(CallLog.Calls.CONTENT_URI, CALL_LOG_COLUMNS, selection, args, "date desc");
    }

    /**
     * Closes the cursor unless it is already closed and drops the reference, so onStartLoading() will not
     * deliver it again.
     */
    @Override
    public void onReset()
    {
        super.onReset();

        onStopLoading();
        try
        {
            if (deliveredCursor != null && !deliveredCursor.isClosed())
            {
                deliveredCursor.close();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        deliveredCursor = null;
        cursor = null;
    }

    /**
     * Delivers the kept cursor when there is one; otherwise calls forceLoad().
     */
    @Override
    public void onStartLoading()
    {
        if (deliveredCursor != null)
        {
            super.deliverResult(deliveredCursor);
        }

        if(deliveredCursor == null)
        {
            forceLoad();
        }
    }

    /**
     * Cancels any load in progress. onReset calls this before closing the kept cursor.
     */
    @Override
    public void onStopLoading()
    {
        cancelLoad();
    }

    /**
     * Only MAIN changes behaviour in this class: with a keyword it turns on contact matches and
     * the dial title.
     */
    public enum Mode
    {
        MAIN,
        MORE_INFO,
        CALL_BLOCKING
    }

}
