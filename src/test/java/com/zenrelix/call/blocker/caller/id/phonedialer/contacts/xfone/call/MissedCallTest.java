package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telecom.Call;

import androidx.test.core.app.ApplicationProvider;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call.service.CallService;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowCall;
import org.robolectric.util.ReflectionHelpers;

/**
 * Missed calls: a ringing call that ends unanswered is announced with call-back and message
 * actions; the missed calls that the call log still marks new are shown again after a reboot.
 */
@RunWith(RobolectricTestRunner.class)
public class MissedCallTest {
    private static final String NUMBER = "+12025550143";
    private Application app;

    /** The phone's call log. */
    public static class CallLogProvider extends ContentProvider {
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                    + " presentation INTEGER DEFAULT 1, date INTEGER, duration INTEGER DEFAULT 0, type INTEGER,"
                    + " new INTEGER DEFAULT 1, is_read INTEGER DEFAULT 0)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("calls", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("calls", values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        CallManager.instance = null;
    }

    @After
    public void tearDown() {
        CallManager.instance = null;
    }

    private void logMissedCall(String number, long date, int isNew) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        values.put(CallLog.Calls.NEW, isNew);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /** A ringing telecom call; its requests to Telecom go nowhere. */
    private Call ringingCall(CallService service) throws Exception {
        Class<?> adapterIface = Class.forName("com.android.internal.telecom.IInCallAdapter");
        Object binder = Proxy.newProxyInstance(adapterIface.getClassLoader(), new Class<?>[]{adapterIface}, (p, m, a) -> null);
        Class<?> adapterClass = Class.forName("android.telecom.InCallAdapter");
        Object adapter = ReflectionHelpers.callConstructor(adapterClass, ReflectionHelpers.ClassParameter.from(adapterIface, binder));
        Call call = ReflectionHelpers.callConstructor(Call.class,
                ReflectionHelpers.ClassParameter.from(Class.forName("android.telecom.Phone"), ReflectionHelpers.getField(service, "mPhone")),
                ReflectionHelpers.ClassParameter.from(String.class, "call1"),
                ReflectionHelpers.ClassParameter.from(adapterClass, adapter),
                ReflectionHelpers.ClassParameter.from(String.class, app.getPackageName()),
                ReflectionHelpers.ClassParameter.from(int.class, 34));
        shadowOf(call).setDetails(CallDetailsBuilder.newBuilder().setHandle(Uri.parse("tel:" + NUMBER))
                .setState(Call.STATE_RINGING).build());
        shadowOf(call).setState(Call.STATE_RINGING);
        return call;
    }

    /** Lets the background tasks finish and their results reach the main thread. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Notification missedCallNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(2020);
    }

    private static String digits(CharSequence text) {
        return text.toString().replaceAll("[^+0-9]", "");
    }

    @Test
    public void unansweredCallIsAnnouncedAndCallBackPlacesTheCall() throws Exception {
        logMissedCall(NUMBER, System.currentTimeMillis(), 1);
        CallService service = Robolectric.buildService(CallService.class).create().get();
        Call call = ringingCall(service);
        shadowOf(service).addCall(call);
        service.onCallAdded(call);

        ShadowCall shadowCall = shadowOf(call);
        shadowCall.setDetails(CallDetailsBuilder.newBuilder(call.getDetails()).setState(Call.STATE_DISCONNECTED).build());
        shadowCall.setState(Call.STATE_DISCONNECTED);
        shadowCall.triggerStateChanged(Call.STATE_DISCONNECTED);
        settle();

        Notification notification = missedCallNotification();
        assertNotNull("a missed call is announced", notification);
        assertEquals("Missed call", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(NUMBER, digits(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(2, notification.actions.length);
        assertEquals("Call back", notification.actions[0].title.toString());
        assertEquals("Message", notification.actions[1].title.toString());

        while (shadowOf(app).getNextStartedActivity() != null) {
            // the call screen opened for the ringing call
        }
        notification.actions[0].actionIntent.send();
        settle();
        Intent placed = shadowOf(app).getNextStartedActivity();
        assertNotNull("call back places a call", placed);
        assertEquals(Intent.ACTION_CALL, placed.getAction());
        assertEquals(Uri.parse("tel:" + NUMBER), placed.getData());
        assertNull("the notification goes away", missedCallNotification());
        try (Cursor cursor = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                CallLog.Calls.NEW + " = 1", null, null)) {
            assertEquals("the missed call is marked seen", 0, cursor.getCount());
        }
    }

    @Test
    public void afterBootTheUnseenMissedCallsAreShownAgain() throws Exception {
        long now = System.currentTimeMillis();
        logMissedCall("+12025550100", now - 60000, 0);
        logMissedCall(NUMBER, now - 30000, 1);
        logMissedCall(NUMBER, now, 1);
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, name, null);
        }
        app.getApplicationInfo().processName = app.getPackageName();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Notification notification = null;
        for (int i = 0; i < 100 && notification == null; i++) {
            settle();
            notification = missedCallNotification();
        }

        assertNotNull("the boot work shows the missed calls again", notification);
        assertEquals("Missed calls", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("2 missed calls from " + NUMBER, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
