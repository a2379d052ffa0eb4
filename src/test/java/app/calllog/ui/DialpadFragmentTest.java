package app.calllog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.recording.HistoryCache;

import com.orm.SugarContext;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.MainActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.DayCallStats;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.GraphSegment;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryAdapter3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The main screen's call log and dialpad tab over the phone's call log and contacts: typing
 * formats the number and finds contacts, the call button places the call, the history is grouped
 * and filtered, and the selected rows are deleted from the call log.
 */
@RunWith(RobolectricTestRunner.class)
public class DialpadFragmentTest {
    private Context context;
    private DialpadFragment fragment;
    private View root;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        // LocalBroadcastManager keeps the first test's instance, with the receivers of earlier
        // tests' main screens; this process starts with none.
        java.lang.reflect.Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        SugarContext.init(context);
        shadowOf((Application) context).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneDataProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(PhoneDataProvider.class, ContactsContract.AUTHORITY);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 12);
        today.set(Calendar.MINUTE, 0);
        long noon = today.getTimeInMillis();
        addContact(1, "Anna Smith", "+1 555 010 1001");
        addContact(2, "Bob Jones", "+1 555 020 2002");
        addCall("+15550101001", CallLog.Calls.INCOMING_TYPE, noon - 60_000);
        addCall("+15550101001", CallLog.Calls.OUTGOING_TYPE, noon - 120_000);
        addCall("+15550101001", CallLog.Calls.INCOMING_TYPE, noon - 180_000);
        addCall("+15550202002", CallLog.Calls.MISSED_TYPE, noon - 240_000);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        fragment = main.getDialpadFragment();
        root = fragment.getView();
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

    /** Lets the loaders' background work finish and the posted and delayed UI work run. */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void press(int... keys) {
        for (int key : keys) {
            root.findViewById(key).performClick();
        }
        idle();
    }

    private int placedCalls() {
        return shadowOf(context.getSystemService(TelecomManager.class)).getAllOutgoingCalls().size();
    }

    /** Numbers of the call rows in the history (not day headers, not section titles). */
    private List<String> historyNumbers() {
        Cursor rows = ((CallHistoryAdapter3) ((RecyclerView) root.findViewById(R.id.call_history)).getAdapter()).getCursor();
        List<String> numbers = new ArrayList<>();
        for (rows.moveToPosition(-1); rows.moveToNext(); ) {
            if (rows.getInt(7) == 0 && rows.getInt(14) == 0) {
                numbers.add(rows.getString(2) + " x" + rows.getInt(11));
            }
        }
        return numbers;
    }

    @Test
    public void typingANumberFormatsItAndFindsTheContact() {
        root.getRootView().findViewById(R.id.dialpad_button).performClick();
        idle();
        // A long press on zero types "+"; the number is formatted as it is typed.
        root.findViewById(R.id.zero).performLongClick();
        press(R.id.one, R.id.five, R.id.five, R.id.five, R.id.zero, R.id.two, R.id.zero, R.id.two, R.id.zero, R.id.zero, R.id.two);
        assertEquals("+1 555-020-2002", ((TextView) root.findViewById(R.id.digits)).getText().toString());
        ListView results = root.findViewById(R.id.contact_list);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("Bob Jones", ((Cursor) results.getAdapter().getItem(0)).getString(2));
    }

    /** A contact picked with the dialpad down opens the dialpad again, and its hide button closes it. */
    @Test
    public void dialpadOpenedByAPickedContactClosesWithItsHideButton() {
        root.getRootView().findViewById(R.id.dialpad_button).performClick();
        press(R.id.five, R.id.five, R.id.five, R.id.hide_dialpad_layout);
        View dialpad = root.findViewById(R.id.dialpad_container_sl);
        assertEquals(View.GONE, dialpad.getVisibility());
        ListView results = root.findViewById(R.id.contact_list);
        results.performItemClick(null, 0, 0);
        idle();
        assertEquals(View.VISIBLE, dialpad.getVisibility());
        press(R.id.hide_dialpad_layout);
        assertEquals(View.GONE, dialpad.getVisibility());
    }

    @Test
    public void callButtonPlacesTheTypedNumberAndNothingWithoutOne() {
        fragment.showBottomSheet(false);
        press(R.id.fab_ok);
        assertEquals(0, placedCalls());
        press(R.id.five, R.id.five, R.id.five, R.id.zero, R.id.one, R.id.zero, R.id.one, R.id.fab_ok);
        assertEquals(1, placedCalls());
        assertEquals("tel:5550101", shadowOf(context.getSystemService(TelecomManager.class))
                .getAllOutgoingCalls().get(0).address.toString());
    }

    @Test
    public void historyGroupsCallsAndTheTypeFilterNarrowsThem() {
        assertEquals(Arrays.asList("+15550101001 x3", "+15550202002 x1"), historyNumbers());
        Spinner types = root.findViewById(R.id.call_log_type_spinner);
        types.setSelection(CallLog.Calls.MISSED_TYPE);
        // The spinner's first report is its initial item; the user's pick is the next one.
        types.getOnItemSelectedListener().onItemSelected(types, null, CallLog.Calls.MISSED_TYPE, 0);
        types.getOnItemSelectedListener().onItemSelected(types, null, CallLog.Calls.MISSED_TYPE, 0);
        idle();
        assertEquals(Arrays.asList("+15550202002 x1"), historyNumbers());
    }

    @Test
    public void tappingADayOfTheGraphShowsItsCallsInATooltip() {
        GraphSegment today = new GraphSegment();
        today.data = new DayCallStats();
        today.data.today = true;
        today.data.timestamp = System.currentTimeMillis();
        // The graph hands its tapped point to the main screen, which hands it to this tab.
        ((MainActivity) fragment.requireActivity()).onPointClicked(today);
        idle();
        PopupWindow tooltip = shadowOf((Application) context).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        assertEquals("2", ((TextView) tooltip.getContentView().findViewById(R.id.call_num_incoming_text)).getText());
        assertEquals("1", ((TextView) tooltip.getContentView().findViewById(R.id.call_num_missed_text)).getText());
    }

    @Test
    public void deletingTheSelectedRowsRemovesThemFromTheCallLog() {
        RecyclerView list = root.findViewById(R.id.call_history);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Row 0 is the day header; row 1 is the group of three calls.
        assertTrue(list.getChildAt(1).findViewById(R.id.item_holder).performLongClick());
        // The main screen's selection bar asks to delete the selection; its dialog confirms.
        View mainScreen = fragment.requireActivity().getWindow().getDecorView();
        assertEquals(View.VISIBLE, mainScreen.findViewById(R.id.selection_bar).getVisibility());
        mainScreen.findViewById(R.id.selection_delete).performClick();
        idle();
        androidx.fragment.app.DialogFragment confirm = (androidx.fragment.app.DialogFragment)
                fragment.getParentFragmentManager().findFragmentByTag("DeleteDialogFragment");
        confirm.getDialog().findViewById(R.id.btn_ok).performClick();
        idle();
        Cursor left = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        assertEquals(1, left.getCount());
        left.close();
        // The reload ends the selection: its bar is gone, no row stays selected, the Dialpad button is back.
        assertEquals(View.GONE, mainScreen.findViewById(R.id.selection_bar).getVisibility());
        assertEquals(0, HistoryCache.getInstance().getItems().size());
        assertEquals(View.VISIBLE, mainScreen.findViewById(R.id.dialpad_button).getVisibility());
    }
}
