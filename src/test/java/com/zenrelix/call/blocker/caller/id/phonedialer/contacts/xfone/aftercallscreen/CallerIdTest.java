package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.aftercallscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallBroadcastReceiver;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import app.calls.CallStateListener;
import app.places.PlacesManager;
import app.recording2.AppPreferences;

/**
 * Caller ID as the phone-state broadcasts drive it: the window over other apps while the call
 * rings, then the after-call screen once it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {
    private static final String CONTACT = "+12025550143";
    private static final String UNKNOWN = "+12025550199";
    private Application app;

    /** The phone's contacts (one person) and its call log (the call just ended, 65 s). */
    public static class PhoneData extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean log = CallLog.AUTHORITY.equals(uri.getAuthority());
            if (log || CONTACT.equals(uri.getLastPathSegment())) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case ContactsContract.PhoneLookup._ID: row[i] = 7; break;
                        case ContactsContract.PhoneLookup.DISPLAY_NAME: row[i] = "Ann Lee"; break;
                        case CallLog.Calls.DATE: row[i] = System.currentTimeMillis(); break;
                        case CallLog.Calls.NUMBER: row[i] = lastNumber; break;
                        case CallLog.Calls.DURATION: row[i] = 65; break;
                        case CallLog.Calls.TYPE: row[i] = CallLog.Calls.INCOMING_TYPE; break;
                        default: row[i] = null;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static String lastNumber;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        Robolectric.setupContentProvider(PhoneData.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneData.class, CallLog.AUTHORITY);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // A call can come before the launcher ever ran: no settings instance yet.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        CallBroadcastReceiver.manager = null;
        CallStateListener.callInProgress = false;
        CallStateListener.incomingCall = false;
        PlacesManager.resetCurrent();
    }

    private void phoneState(String state, String number) {
        lastNumber = number;
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the service the controller started, as the system would. */
    private ServiceController<FloatingWidgetService> startedWidget() {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the widget service is started", started);
        assertEquals(FloatingWidgetService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(FloatingWidgetService.class, started).create().startCommand(0, 1);
    }

    private int windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(WindowManager.class));
        return windowManager.getViews().size();
    }

    /** Ends the call; the widget service is stopped and the after-call screen starts. */
    private AfterCallActivity endCall(ServiceController<FloatingWidgetService> widget, String number) {
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, number);
        assertEquals(FloatingWidgetService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        widget.destroy();
        assertEquals(0, windows());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AfterCallActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AfterCallActivity.class, next).setup().get();
    }

    @Test
    public void contactCallShowsNameThenAfterCallScreenWithDurationAndCallAgain() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, CONTACT);
        ServiceController<FloatingWidgetService> widget = startedWidget();
        FloatingWidgetService service = widget.get();
        await(() -> "Ann Lee".contentEquals(service.titleLabel.getText()));
        assertEquals("Ann Lee", service.contactNameCollapsed.getText().toString());
        assertEquals(CONTACT, service.detailLabel.getText().toString());
        assertEquals(1, windows());
        // A second start replaces the window instead of adding another.
        widget.startCommand(0, 2);
        assertEquals(1, windows());

        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, CONTACT);
        AfterCallActivity screen = endCall(widget, CONTACT);
        assertEquals("Ann Lee", ((TextView) screen.findViewById(R.id.contactName)).getText().toString());
        assertEquals(CONTACT, ((TextView) screen.findViewById(R.id.phoneNumber)).getText().toString());
        TextView duration = screen.findViewById(R.id.durationTextView);
        await(() -> "1m 05s".contentEquals(duration.getText()));

        screen.findViewById(R.id.callEndedCallAgainButton).performClick();
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        assertEquals("tel:" + Uri.encode(CONTACT),
                shadowOf(telecom).getAllOutgoingCalls().get(0).address.toString());
    }

    @Test
    public void unknownNumberShowsTheNumberItself() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, UNKNOWN);
        ServiceController<FloatingWidgetService> widget = startedWidget();
        await(() -> UNKNOWN.equals(PlacesManager.getCurrentPlace().query));
        assertEquals(UNKNOWN, widget.get().titleLabel.getText().toString());

        AfterCallActivity screen = endCall(widget, UNKNOWN);
        assertEquals(UNKNOWN, ((TextView) screen.findViewById(R.id.contactName)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.phoneNumber).getVisibility());
    }

    @Test
    public void mapsButtonWithoutMapsAppDoesNotCrash() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, UNKNOWN);
        ServiceController<FloatingWidgetService> widget = startedWidget();
        await(() -> UNKNOWN.equals(PlacesManager.getCurrentPlace().query));
        PlacesManager.getCurrentPlace().placeName = "Corner Shop";
        PlacesManager.getCurrentPlace().placeId = "place-1";
        // The details broadcast binds the business panel, its maps button included.
        app.sendBroadcast(new Intent(PlacesManager.ACTION_DETAILS_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // No maps app is installed: the intent resolves to nothing.
        shadowOf(app).checkActivities(true);
        widget.get().widgetView.findViewById(R.id.btn_maps).performClick();
        assertEquals(1, windows());
    }
}
