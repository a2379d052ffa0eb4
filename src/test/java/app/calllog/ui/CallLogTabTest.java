package app.calllog.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.recording.CallLogLoader;
import com.orm.SugarContext;

/**
 * The call log tab's lists over the phone's call log and contacts: the dialpad's T9 contact
 * search, the call history grouped by consecutive calls of a number, and its call type filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallLogTabTest {
    private Context context;
    private long noon;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        // The app's recordings and block reasons are kept with Sugar, which the Application starts.
        SugarContext.init(context);
        Robolectric.setupContentProvider(PhoneDataProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(PhoneDataProvider.class, ContactsContract.AUTHORITY);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 12);
        today.set(Calendar.MINUTE, 0);
        noon = today.getTimeInMillis();

        addContact(1, "Anna Smith", "+1 555 010 1001");
        addContact(2, "Bob Jones", "+1 555 020 2002");
        addCall("+15550101001", CallLog.Calls.INCOMING_TYPE, noon - 60_000);
        addCall("+15550101001", CallLog.Calls.OUTGOING_TYPE, noon - 120_000);
        addCall("+15550101001", CallLog.Calls.INCOMING_TYPE, noon - 180_000);
        addCall("+15550202002", CallLog.Calls.MISSED_TYPE, noon - 240_000);
    }

    private void addContact(int id, String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.CONTACT_ID, id);
        values.put(Phone.LOOKUP_KEY, "lookup" + id);
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.SORT_KEY_PRIMARY, name);
        values.put(Phone.NUMBER, number);
        context.getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    private void addCall(String number, int type, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    private static List<String> column(Cursor cursor, int index) {
        List<String> values = new ArrayList<>();
        for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
            values.add(cursor.getString(index));
        }
        return values;
    }

    @Test
    public void dialpadKeysFindContactsByNameLettersAndByNumber() {
        // 2-6-6-2 spells "anna" on the keys; the number pass matches digits inside the number.
        assertEquals(Arrays.asList("Anna Smith"), column(new ContactsSearchLoader(context, "2662").loadInBackground(), 2));
        assertEquals(Arrays.asList("Bob Jones"), column(new ContactsSearchLoader(context, "5550202").loadInBackground(), 2));
    }

    @Test
    public void historyGroupsConsecutiveCallsOfANumberUnderTheDayHeader() {
        Cursor rows = new CallLogLoader(context, "", 0).loadInBackground();
        // Columns: 2 number, 7 is_header, 11 call_logs_count.
        assertEquals(Arrays.asList("", "+15550101001", "+15550202002"), column(rows, 2));
        assertEquals(Arrays.asList("1", "0", "0"), column(rows, 7));
        assertEquals(Arrays.asList("0", "3", "1"), column(rows, 11));
    }

    @Test
    public void typeFilterKeepsOnlyCallsOfThatType() {
        Cursor rows = new CallLogLoader(context, "", CallLog.Calls.MISSED_TYPE).loadInBackground();
        // Call rows are neither day headers (column 7) nor section titles (column 14).
        List<String> calls = new ArrayList<>();
        for (rows.moveToPosition(-1); rows.moveToNext(); ) {
            if (rows.getInt(7) == 0 && rows.getInt(14) == 0) {
                calls.add(rows.getString(2));
            }
        }
        assertEquals(Arrays.asList("+15550202002"), calls);
    }
}
