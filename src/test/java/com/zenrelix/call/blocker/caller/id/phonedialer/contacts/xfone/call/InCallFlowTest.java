package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call.service.CallService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowCall;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import app.callnotify.CallNotifier;
import app.recording2.AppPreferences;

/**
 * The in-call job as Telecom drives it: calls reach the app's InCallService, the call screen shows
 * them, and the user's actions go back to Telecom through each call's InCallAdapter (recorded
 * here, answered as Telecom would by moving the call to its next state).
 */
@RunWith(RobolectricTestRunner.class)
public class InCallFlowTest {
    private final List<String> telecomRequests = new ArrayList<>();
    private Application app;
    private CallService service;

    /** The contacts: one person with the number below. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.toString().contains(Uri.encode("+15551234567"))) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String c = projection[i];
                    row[i] = c.equals(ContactsContract.PhoneLookup._ID) ? 7
                            : c.equals(ContactsContract.PhoneLookup.DISPLAY_NAME) ? "Ann Lee" : null;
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

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        AppPreferences.getInstance(app);
        CallManager.instance = null;
        CallNotifier.resetState();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        service = Robolectric.buildService(CallService.class).create().get();
    }

    @After
    public void tearDown() {
        CallManager.instance = null;
    }

    /** A telecom call whose requests are recorded and answered as Telecom answers them. */
    private Call newCall(String number, int state) throws Exception {
        Call[] holder = new Call[1];
        Class<?> adapterIface = Class.forName("com.android.internal.telecom.IInCallAdapter");
        Object binder = Proxy.newProxyInstance(adapterIface.getClassLoader(), new Class<?>[]{adapterIface}, (proxy, m, args) -> {
            String name = m.getName();
            telecomRequests.add(name);
            switch (name) {
                case "answerCall": moveTo(holder[0], Call.STATE_ACTIVE); break;
                case "rejectCall":
                case "disconnectCall": moveTo(holder[0], Call.STATE_DISCONNECTED); break;
                case "holdCall": moveTo(holder[0], Call.STATE_HOLDING); break;
                case "unholdCall": moveTo(holder[0], Call.STATE_ACTIVE); break;
                default: break;
            }
            return null;
        });
        Class<?> adapterClass = Class.forName("android.telecom.InCallAdapter");
        Object adapter = ReflectionHelpers.callConstructor(adapterClass, ReflectionHelpers.ClassParameter.from(adapterIface, binder));
        Call call = ReflectionHelpers.callConstructor(Call.class,
                ReflectionHelpers.ClassParameter.from(Class.forName("android.telecom.Phone"), ReflectionHelpers.getField(service, "mPhone")),
                ReflectionHelpers.ClassParameter.from(String.class, "call" + telecomRequests.size() + number),
                ReflectionHelpers.ClassParameter.from(adapterClass, adapter),
                ReflectionHelpers.ClassParameter.from(String.class, app.getPackageName()),
                ReflectionHelpers.ClassParameter.from(int.class, 34));
        holder[0] = call;
        ShadowCall shadowCall = shadowOf(call);
        shadowCall.setDetails(CallDetailsBuilder.newBuilder().setHandle(Uri.parse("tel:" + number)).setState(state).build());
        shadowCall.setState(state);
        return call;
    }

    private void moveTo(Call call, int state) {
        ShadowCall shadowCall = shadowOf(call);
        shadowCall.setDetails(CallDetailsBuilder.newBuilder(call.getDetails()).setState(state)
                .setConnectTimeMillis(state == Call.STATE_ACTIVE ? System.currentTimeMillis() - 5000 : 0).build());
        shadowCall.setState(state);
        shadowCall.triggerStateChanged(state);
    }

    /** Telecom adds the call to the service's phone, and the phone tells the service. */
    private void addCall(Call call) {
        shadowOf(service).addCall(call);
        service.onCallAdded(call);
    }

    /** Lets the background lookups finish and their results reach the main thread. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ActivityController<InCallScreenActivity> openCallScreen() throws InterruptedException {
        settle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the call service opens the call screen", started);
        assertEquals(InCallScreenActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<InCallScreenActivity> controller = Robolectric.buildActivity(InCallScreenActivity.class, started).setup();
        settle();
        return controller;
    }

    private void removeCall(Call call) {
        shadowOf(service).removeCall(call);
        service.onCallRemoved(call);
    }

    /** Whether a visible text under the view reads the given text. */
    private boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equals(text);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private String text(InCallScreenActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void incomingCallOpensTheScreenAndAnsweringMakesItActive() throws Exception {
        Call call = newCall("+15551234567", Call.STATE_RINGING);
        addCall(call);
        InCallScreenActivity screen = openCallScreen().get();

        assertEquals("Ann Lee", text(screen, R.id.contactName));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.answer_commands).getVisibility());

        CallManager.getInstance(app).answerRingingCall();
        settle();
        assertTrue(telecomRequests.contains("answerCall"));
        assertEquals(Call.STATE_ACTIVE, call.getState());
        assertEquals(View.GONE, screen.findViewById(R.id.answer_commands).getVisibility());
        assertTrue(text(screen, R.id.durationTextView).length() > 0);
    }

    /** Leaving the screen of a ringing call floats a bubble over other apps; its answer button answers. */
    @Test
    public void leavingARingingCallShowsTheBubbleThatAnswersIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_DIALER);
        Call call = newCall("+15551234567", Call.STATE_RINGING);
        addCall(call);
        openCallScreen().userLeaving();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallOverlayService.class.getName(), started.getComponent().getClassName());
        CallOverlayService bubble = Robolectric.buildService(CallOverlayService.class, started).create().get();
        settle();
        assertTrue(shows(bubble.overlayView, "Ann Lee"));

        bubble.overlayView.findViewById(R.id.accept_call).performClick();
        settle();
        assertEquals(Call.STATE_ACTIVE, call.getState());
    }

    @Test
    public void muteAndSpeakerChangeTheAudioStateAndEndingShowsTheEndedPanel() throws Exception {
        Call call = newCall("+15551234567", Call.STATE_ACTIVE);
        addCall(call);
        InCallScreenActivity screen = openCallScreen().get();

        screen.findViewById(R.id.muteButtonLayout).performClick();
        assertTrue(service.getCallAudioState().isMuted());
        screen.findViewById(R.id.muteButtonLayout).performClick();
        assertFalse(service.getCallAudioState().isMuted());

        screen.findViewById(R.id.speakerCallIconBg).performClick();
        assertEquals(CallAudioState.ROUTE_SPEAKER, service.getCallAudioState().getRoute());

        screen.findViewById(R.id.rejectCallButtonInCall).performClick();
        assertTrue(telecomRequests.contains("disconnectCall"));
        removeCall(call);
        settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.callEndedCommands).getVisibility());
        assertEquals(app.getString(R.string.call_ended), text(screen, R.id.callStatusTextView));
        assertNull(shadowOf(notifications()).getNotification(2002));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    /** The ongoing-call notification: its buttons reach the call through CallActionReceiver. */
    @Test
    public void notificationAnswerAndEndButtonsActOnTheCall() throws Exception {
        Call call = newCall("+15551234567", Call.STATE_RINGING);
        addCall(call);
        settle();
        assertNotNull(shadowOf(notifications()).getNotification(2002));

        press(R.id.answerCall);
        assertEquals(Call.STATE_ACTIVE, call.getState());

        // The speaker button routes the call audio; it does not touch the microphone.
        press(R.id.speakerButton);
        assertEquals(CallAudioState.ROUTE_SPEAKER, service.getCallAudioState().getRoute());
        assertFalse(service.getCallAudioState().isMuted());

        press(R.id.cancelCall);
        assertEquals(Call.STATE_DISCONNECTED, call.getState());
    }

    /** Taps a button of the posted ongoing-call notification. */
    private void press(int buttonId) throws InterruptedException {
        android.app.Notification notification = shadowOf(notifications()).getNotification(2002);
        View shown = notification.contentView.apply(app, new android.widget.FrameLayout(app));
        shown.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        settle();
    }

    /** A finger pressed on the view and dragged far to the right. */
    private void swipe(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 1000, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 1000, 1, 0));
    }

    @Test
    public void aSecondCallOffersHoldThenSwapAndMerge() throws Exception {
        Call first = newCall("+15551234567", Call.STATE_ACTIVE);
        addCall(first);
        InCallScreenActivity screen = openCallScreen().get();

        Call second = newCall("+15559876543", Call.STATE_RINGING);
        addCall(second);
        settle();
        swipe(screen.findViewById(R.id.answerCallButton));
        settle();
        View holdFirst = screen.findViewById(R.id.answerAndHoldFirstCallButton);
        assertEquals(View.VISIBLE, ((View) holdFirst.getParent()).getVisibility());

        holdFirst.performClick();
        settle();
        assertEquals(Call.STATE_HOLDING, first.getState());
        assertEquals(Call.STATE_ACTIVE, second.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.swapCallButton).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.manualMergeCallButton).getVisibility());

        assertTrue(shows(screen.findViewById(R.id.secondCallLayout), "+15559876543"));
        assertTrue(shows(screen.findViewById(R.id.secondCallLayout), "Ann Lee"));

        screen.findViewById(R.id.swapCallButton).performClick();
        settle();
        assertEquals(Call.STATE_ACTIVE, first.getState());
        assertEquals(Call.STATE_HOLDING, second.getState());
    }

    /** A ringing call lifts the lock screen for its notification; the lock is back once the call is gone. */
    @Test
    public void theLockScreenIsBackWhenTheCallEnds() throws Exception {
        Call call = newCall("+15551234567", Call.STATE_RINGING);
        addCall(call);
        settle();
        assertNotNull(shadowOf(notifications()).getNotification(2002));

        press(R.id.cancelCall);
        removeCall(call);
        settle();
        assertNull(shadowOf(notifications()).getNotification(2002));
        KeyguardManager.KeyguardLock probe = app.getSystemService(KeyguardManager.class).newKeyguardLock("probe");
        assertTrue(shadowOf(probe).isEnabled());
    }
}
