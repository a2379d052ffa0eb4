package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.BlockingManager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.calllog.ui.PhoneDataProvider;

/**
 * The call history of one number, opened with the extras a call-log row sends.
 */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryForNumberTest {
    static final String ANNA = "+15550101001";
    static final String BOB = "+15550202002";

    Context context;
    long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneDataProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(PhoneDataProvider.class, ContactsContract.AUTHORITY);
        BlockingManager.instance = null;
        addCall(ANNA, CallLog.Calls.INCOMING_TYPE, now - 60_000);
        addCall(BOB, CallLog.Calls.MISSED_TYPE, now - 120_000);
        addCall(ANNA, CallLog.Calls.OUTGOING_TYPE, now - 180_000);
    }

    void addCall(String number, int type, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /** Lets the loaders' background work and the posted and delayed UI work run. */
    static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Idles until the condition holds (work handed to the app's thread pools), then checks it. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    CallHistoryForNumberActivity open(String number) {
        return open(number, null);
    }

    /** The screen as the call-log row's "more info" opens it (request 10121). */
    CallHistoryForNumberActivity open(String number, String name) {
        Intent intent = new Intent(context, CallHistoryForNumberActivity.class)
                .putExtra("call_log_number_key", number)
                .putExtra("resolved_number_key", number)
                .putExtra("name_key", name)
                .putExtra("is_contact_blocked_key", false)
                .putExtra("contact_theme_id_key", 0)
                .putExtra("sim_for_calls_key", 0)
                .putExtra("is_contact_needs_more_data_key", false);
        CallHistoryForNumberActivity activity = Robolectric.buildActivity(CallHistoryForNumberActivity.class, intent)
                .setup().get();
        idle();
        layout(activity.recyclerView);
        return activity;
    }

    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The call rows shown (date headers left out), by their name line. */
    static List<View> callRows(CallHistoryForNumberActivity activity) {
        List<View> rows = new ArrayList<>();
        RecyclerView list = activity.recyclerView;
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.item_holder) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    static List<String> shownNames(CallHistoryForNumberActivity activity) {
        List<String> names = new ArrayList<>();
        for (View row : callRows(activity)) {
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    int callsInLog() {
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void showsTheCallsOfThatNumberOnly() {
        CallHistoryForNumberActivity activity = open(ANNA);
        assertEquals(ANNA, ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals(Arrays.asList(ANNA, ANNA), shownNames(activity));
    }

    /** A saved contact's screen, in the colours the start screen sets on a phone in day mode. */
    @Test
    public void savedContactsNameIsDrawnInAnOpaqueColour() {
        AppSettings.applyLightThemeDefaults(context);
        CallHistoryForNumberActivity activity = open(ANNA, "Anna");
        assertEquals(255, Color.alpha(((TextView) activity.findViewById(R.id.name)).getCurrentTextColor()));
    }

    @Test
    public void removingAnEntryDeletesItFromTheCallLog() {
        CallHistoryForNumberActivity activity = open(ANNA);
        View row = callRows(activity).get(0);
        row.findViewById(R.id.item_holder).performClick();
        idle();
        row.findViewById(R.id.delete_layout).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DeleteDialogFragment");
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> callsInLog() == 2);
        idle();
        layout(activity.recyclerView);
        assertEquals(Arrays.asList(ANNA), shownNames(activity));
    }

    @Test
    public void blockingTheNumberPutsItOnTheBlockList() {
        CallHistoryForNumberActivity activity = open(ANNA);
        activity.findViewById(R.id.block_unblock_layout).performClick();
        waitFor(() -> BlockingManager.getInstance().blacklist.contains(ANNA));
        assertEquals(context.getString(R.string.action_unblock),
                ((TextView) activity.findViewById(R.id.block_unblock_text)).getText().toString());
    }
}
