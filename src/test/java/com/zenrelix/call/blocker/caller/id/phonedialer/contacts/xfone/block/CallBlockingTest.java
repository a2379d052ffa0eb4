package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.orm.SugarRecord;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.BlockingManager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.PrivacyActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.ScreeningCallService;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallLogPrefs;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ContactSettingsUpdater;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.UserAgentInterceptor;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.CallHistory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import app.call.ThreadPools;
import app.calllog.ui.PhoneDataProvider;

import app.callblock.DoNotDisturbFragment;
import app.callblock.SettingsFragment;
import app.calls.ReportDialogFragment;
import spamserver.SpamServer;

/**
 * Call blocking as the blocking tab, the add screens and the screening service run it.
 */
@RunWith(RobolectricTestRunner.class)
public class CallBlockingTest {
    static final String LISTED = "+14155552671";
    static final String OTHER = "+14152006000";

    Context context;
    AppCompatActivity host;
    SettingsFragment tab;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        BlockingManager.instance = null;
        CallLogStub.calls.clear();
    }

    /** The blocking tab, hosted as the main screen hosts it. */
    void openBlockingTab() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        tab = new SettingsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        idle();
    }

    BlockingListFragment blockList() {
        return (BlockingListFragment) tab.pagerAdapter.instantiateItem(tab.pager, 0);
    }

    /** The numbers the block list shows. */
    String shownNumbers(BlockingListFragment list) {
        RecyclerView rv = list.recyclerView;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; rv.getVisibility() == View.VISIBLE && i < rv.getChildCount(); i++) {
            sb.append(((TextView) rv.getChildAt(i).findViewById(R.id.text1)).getText()).append(';');
        }
        return sb.toString();
    }

    /** Types the number into the add-by-typing screen that the list's "add" menu opens. */
    void addByTyping(Fragment list, AppCompatActivity listHost, String number) {
        ((androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener) list).onMenuItemClick(new RoboMenuItem(R.id.enter_number));
        Intent intent = shadowOf(listHost).getNextStartedActivity();
        SettingsEnterNumberActivity enter = Robolectric.buildActivity(SettingsEnterNumberActivity.class, intent).setup().get();
        ((EditText) enter.findViewById(R.id.number)).setText(number);
        View save = enter.findViewById(R.id.button_save);
        assertTrue(save.isEnabled());
        save.performClick();
        assertTrue(enter.isFinishing());
    }

    /**
     * An incoming call from the number, screened and then written to the phone's call log; true
     * when the service rejects it.
     */
    boolean screen(String number) {
        ScreeningCallService service = Robolectric.setupService(ScreeningCallService.class);
        service.onScreenCall(CallDetailsBuilder.newBuilder()
                .setHandle(Uri.fromParts("tel", number, null))
                .setCallDirection(Call.Details.DIRECTION_INCOMING).build());
        CallLogStub.calls.add(new Object[]{System.currentTimeMillis(), number, 0, CallLog.Calls.INCOMING_TYPE});
        return shadowOf(service).getLastRespondToCallInput().get().getCallResponse().getRejectCall();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void numberAddedByTypingIsListedRejectedAndLogged() throws Exception {
        openBlockingTab();
        BlockingListFragment list = blockList();
        addByTyping(list, host, LISTED);
        waitFor(() -> shownNumbers(list).contains(LISTED));

        assertFalse(screen(OTHER));
        assertTrue(screen(LISTED));
        assertEquals(CallHistory.BlockReason.BLACKLIST, BlockingManager.getInstance().getLastBlockReason());

        String callTime = String.valueOf(CallLogStub.calls.get(1)[0]);
        waitFor(() -> SugarRecord.find(CallHistory.class, "timestamp = ?", callTime).size() == 1);
        assertEquals(CallHistory.BlockReason.BLACKLIST.id,
                SugarRecord.find(CallHistory.class, "timestamp = ?", callTime).get(0).getBlockReason());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getNotification(110) != null);
    }

    @Test
    public void numberWithNationalLeadingZeroCanBeAdded() throws Exception {
        openBlockingTab();
        BlockingListFragment list = blockList();
        addByTyping(list, host, "+390612345678");
        waitFor(() -> shownNumbers(list).contains("+390612345678"));
    }

    @Test
    public void outgoingCallToListedNumberIsNotScreenedAsBlocked() throws Exception {
        new ContactSettingsUpdater(context, LISTED, true, true, "SettingsBlockingListFragment").run();
        assertTrue(screen(LISTED));
        ScreeningCallService service = Robolectric.setupService(ScreeningCallService.class);
        service.onScreenCall(CallDetailsBuilder.newBuilder()
                .setHandle(Uri.fromParts("tel", LISTED, null))
                .setCallDirection(Call.Details.DIRECTION_OUTGOING).build());
        assertFalse(shadowOf(service).getLastRespondToCallInput().get().getCallResponse().getRejectCall());
    }

    @Test
    public void removedNumberRingsAgain() throws Exception {
        new ContactSettingsUpdater(context, LISTED, true, true, "SettingsBlockingListFragment").run();
        openBlockingTab();
        BlockingListFragment list = blockList();
        waitFor(() -> shownNumbers(list).contains(LISTED));
        assertTrue(screen(LISTED));

        list.recyclerView.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        waitFor(() -> !shownNumbers(list).contains(LISTED));
        assertFalse(screen(LISTED));
    }

    /** Turning the phone rebuilds the contact picker; the kept loader gives it the same open list. */
    @Test
    public void contactPickerKeepsItsContactsWhenThePhoneIsTurned() throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneDataProvider.class, ContactsContract.AUTHORITY);
        ContentValues anna = new ContentValues();
        anna.put("display_name", "Anna");
        anna.put("contact_id", 1);
        anna.put("data1", LISTED);
        anna.put("sort_key", "Anna");
        context.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, anna);
        ActivityController<SettingsContactsSelectActivity> picker =
                Robolectric.buildActivity(SettingsContactsSelectActivity.class).setup();
        waitFor(() -> picker.get().adapter.getCount() > 0);

        picker.recreate();
        waitFor(() -> picker.get().adapter.getCursor() != null);
        assertFalse(picker.get().adapter.getCursor().isClosed());
        assertTrue(picker.get().adapter.getCount() > 0);
    }

    @Test
    public void privateListRingsThroughDoNotDisturb() throws Exception {
        openBlockingTab();
        tab.getView().findViewById(R.id.btn_do_not_disturb_disabled).performClick();
        DoNotDisturbFragment dnd = (DoNotDisturbFragment) tab.pagerAdapter.instantiateItem(tab.pager, 1);
        dnd.getView().findViewById(R.id.cb_ring).performClick();
        dnd.getView().findViewById(R.id.private_list).performClick();
        assertTrue(BlockSettings.isDndActive(context) && BlockSettings.isRingPrivateList(context));

        SettingsPrivateListActivity privateList = Robolectric.buildActivity(SettingsPrivateListActivity.class).setup().get();
        Fragment listFragment = privateList.getSupportFragmentManager().findFragmentByTag("SettingsPrivateListFragment");
        addByTyping(listFragment, privateList, LISTED);
        waitFor(() -> BlockingManager.getInstance().alwaysRingList.contains(LISTED));

        assertFalse(screen(LISTED));
        assertTrue(screen(OTHER));
        assertEquals(CallHistory.BlockReason.DND, BlockingManager.getInstance().getLastBlockReason());
    }

    @Test
    public void doNotDisturbHoursBlockOnlyInside() throws Exception {
        BlockSettings.setDndActive(context, true);
        BlockSettings.setScheduledEnabled(context, true);
        Calendar now = Calendar.getInstance();
        setHours(now, -60, 60);
        assertTrue(screen(OTHER));
        setHours(now, 60, 120);
        assertFalse(screen(OTHER));

        // A range whose end is minutes before its start runs overnight, and is labelled so.
        BlockSettings.setStartHour(context, 22);
        BlockSettings.setStartMinute(context, 30);
        BlockSettings.setEndHour(context, 22);
        BlockSettings.setEndMinute(context, 10);
        openBlockingTab();
        DoNotDisturbFragment dnd = (DoNotDisturbFragment) tab.pagerAdapter.instantiateItem(tab.pager, 1);
        assertEquals(View.VISIBLE, dnd.endTimeNextDay.getVisibility());
    }

    /** Sets the do-not-disturb range to the given minutes from now. */
    void setHours(Calendar now, int fromMinutes, int toMinutes) {
        Calendar start = (Calendar) now.clone();
        start.add(Calendar.MINUTE, fromMinutes);
        Calendar end = (Calendar) now.clone();
        end.add(Calendar.MINUTE, toMinutes);
        BlockSettings.setStartHour(context, start.get(Calendar.HOUR_OF_DAY));
        BlockSettings.setStartMinute(context, start.get(Calendar.MINUTE));
        BlockSettings.setEndHour(context, end.get(Calendar.HOUR_OF_DAY));
        BlockSettings.setEndMinute(context, end.get(Calendar.MINUTE));
    }

    SpamServer server;

    /** Lets the history writers of rejected calls finish before the next test. */
    @After
    public void tearDown() throws Exception {
        ScheduledThreadPoolExecutor writers = (ScheduledThreadPoolExecutor) ThreadPools.scheduledExecutor;
        waitFor(() -> writers.getQueue().isEmpty() && writers.getActiveCount() == 0);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void reportedNumberIsLookedUpAsSpam() throws Exception {
        server = SpamServer.start(0);
        BlockSettings.prefs(context).edit().putString(BlockSettings.KEY_SPAM_SERVER_URL, server.getUrl()).apply();
        BlockSettings.setBlockSpamCalls(context, true);
        startWorkManagerAfresh();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // With no account stored, the account step asks Play services; this device has none, so
        // their own error dialog shows.
        ReportDialogFragment first = report(activity);
        assertNotSame(first.getDialog(), ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        CallLogPrefs.setStoredString(context, "reporter@example.com");
        report(activity);
        waitFor(() -> server.reports.containsKey(LISTED.substring(1)));
        assertFalse(screen(OTHER));
        assertTrue(screen(LISTED));
        assertEquals(CallHistory.BlockReason.SPAMCALL, BlockingManager.getInstance().getLastBlockReason());
    }

    @Test
    public void reportFromAPhoneWithANonAsciiModelNameReachesTheSpamServer() throws Exception {
        ShadowBuild.setModel("Galax\u00ed A5");
        UserAgentInterceptor.userAgent = null;
        try {
            server = SpamServer.start(0);
            BlockSettings.prefs(context).edit().putString(BlockSettings.KEY_SPAM_SERVER_URL, server.getUrl()).apply();
            BlockSettings.setBlockSpamCalls(context, true);
            startWorkManagerAfresh();
            CallLogPrefs.setStoredString(context, "reporter@example.com");
            report(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
            waitFor(() -> server.reports.containsKey(LISTED.substring(1)));
            assertTrue(screen(LISTED));
        } finally {
            UserAgentInterceptor.userAgent = null;
        }
    }

    /** The report dialog for LISTED, sent with the privacy consent confirmed. */
    ReportDialogFragment report(AppCompatActivity activity) {
        ReportDialogFragment dialog = ReportDialogFragment.newInstance(LISTED, LISTED, "Caller", null, null, 0);
        dialog.showNow(activity.getSupportFragmentManager(), "report");
        dialog.getDialog().findViewById(R.id.btn_send).performClick();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PrivacyActivity.class.getName(), consent.getComponent().getClassName());
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, consent).setup().get();
        privacy.findViewById(R.id.confirm_btn).performClick();
        shadowOf(activity).receiveResult(consent, shadowOf(privacy).getResultCode(), null);
        return dialog;
    }

    /**
     * WorkManager keeps the instance of the first application it served, while each test runs a
     * new one; and it runs work at once only in the app's default process, whose name a device
     * sets in the application info (Robolectric leaves it empty).
     */
    void startWorkManagerAfresh() throws Exception {
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            java.lang.reflect.Field field = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        context.getApplicationInfo().processName = context.getPackageName();
    }

    /** The phone's call log: the calls a test puts in, newest last. */
    public static class CallLogStub extends ContentProvider {
        static final List<Object[]> calls = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{CallLog.Calls.DATE, CallLog.Calls.NUMBER,
                    CallLog.Calls.DURATION, CallLog.Calls.TYPE});
            if (!calls.isEmpty()) {
                cursor.addRow(calls.get(calls.size() - 1));
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void registerCallLog() {
        Robolectric.setupContentProvider(CallLogStub.class, CallLog.AUTHORITY);
    }
}
