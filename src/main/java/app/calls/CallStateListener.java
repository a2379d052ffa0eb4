/*
 * Reacts to each call-state transition passed in from CallBroadcastReceiver. Ringing shows the
 * floating widget and may start a background lookup. Off-hook marks the call active, shows the
 * widget for outgoing calls and may start recording. Idle hides the widget, sends history-refresh
 * broadcasts, stops recording and files any spam number reported during the call. Most call state
 * sits in static fields shared by every instance, while callEnded, ringingDuringCall and
 * receiverRegistered belong to one instance. The guards on idle and off-hook let a repeated state
 * be ignored, assuming each call reaches off-hook or idle after ringing.
 */
package app.calls;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallBroadcastReceiver;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallerIdService;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.RecordService;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.SpamCallHistoryWriter;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.utils.RecordingWork;

import app.call.AudioUnmuter;
import app.call.DialerRoleUtils;
import app.call.FloatingWidgetController;
import app.call.ThreadPools;

import app.recording2.AppPreferences;

import timber.log.Timber;

import java.io.File;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class CallStateListener {
    /**
     * Static and shared across instances. It is set by the first off-hook of a call and cleared at
     * the end of the idle branch.
     */
    public static boolean callInProgress;
    /**
     * True only between a ringing state and the next off-hook or idle state.
     */
    public static boolean ringing;

    public Context context;
    /**
     * Wall-clock milliseconds at which the off-hook state began the call.
     */
    public long callStartTime;

    /**
     * Number of the current call. It is set from the ringing number, or from the off-hook number
     * when that is non-null, and nulled at idle.
     */
    public static String phoneNumber;
    /**
     * Set by ringing and cleared at idle. Off-hook uses it to tell an incoming call from an
     * outgoing one.
     */
    public static boolean incomingCall;
    public boolean initialized = false;
    /**
     * Makes a second idle state in a row do nothing. Both ringing and off-hook reset it.
     */
    public boolean callEnded = false;
    /**
     * When non-null at idle, a call-recorded broadcast is sent and the widget is told a recording
     * exists.
     */
    public static File recordingFile;
    public SharedPreferences prefs;
    /**
     * Marks that another call rang while one was already in progress, so the next off-hook can
     * hide that widget and reset the flag.
     */
    public boolean ringingDuringCall = false;
    /**
     * Mobile country code taken from the resource configuration at construction. Android reports 0
     * when it is undefined.
     */
    public int mcc = 0;
    /**
     * Number delivered by the spam broadcast. finishSpamCheck consumes it and clears it at idle.
     */
    public static String spamNumber;
    public boolean receiverRegistered = false;
    /**
     * Only stores the reported number. The history write happens later, in finishSpamCheck.
     */
    public BroadcastReceiver spamReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Timber.d("Spam received enter");
            spamNumber = intent.getStringExtra("phone_number_key");
        }
    };

    /**
     * Static guard so startRecording and stopRecording each act once per call even when invoked
     * twice.
     */
    public static boolean recordingStarted = false;

    public CallStateListener(Context context) {
        Timber.d("MyPhoneListener constructor");
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Configuration config = context.getResources().getConfiguration();
        mcc = config.mcc;
    }

    /**
     * Any Exception or Error thrown inside a branch is caught and logged. A failed step therefore
     * skips the rest of that branch but never reaches the broadcast receiver.
     */
    public void onCallStateChanged(int state, String incomingNumber, CallBroadcastReceiver broadcastReceiver) {
        try {

            Timber.d("MyPhoneListener::onCallStateChanged state: %s  incomingNumber: %s", state, incomingNumber);

            switch (state) {

                case TelephonyManager.CALL_STATE_IDLE:
                    Timber.d("CALL_STATE_IDLE, stoping recording");
                    if (callEnded) {
                        Timber.w("CALL_STATE_IDLE, ALREADY CALLED");
                        return;
                    }

                    callEnded = true;
                    ringing = false;
                    AudioUnmuter.unmute(context);
                    // Idle without any off-hook, for example a ringing call that was never
                    // answered. No recording can exist, so only the widget and the call state are
                    // reset.
                    if (!callInProgress) {
                        Timber.d("CALL_STATE_IDLE, NOT IN CALL");
                        broadcastRefresh(context);

                        // In this case only the ringing branch could have shown the widget, so it
                        // is hidden only for incoming calls.
                        if (incomingCall) {
                            FloatingWidgetController.hideWidget2(true, true, false);
                        }

                        incomingCall = false;
                        ringingDuringCall = false;
                        phoneNumber = null;

                        finishSpamCheck(context);
                        return;
                    }

                    if (recordingFile != null) {
                        broadcastCallRecorded(context);
                    }

                    // The third argument tells the widget whether a recording was produced. It has
                    // to be evaluated before recordingFile is cleared.
                    FloatingWidgetController.hideWidget2(false, true, recordingFile != null);

                    recordingFile = null;
                    broadcastRefresh(context);

                    incomingCall = false;
                    ringingDuringCall = false;
                    phoneNumber = null;

                    finishSpamCheck(context);
                    // callInProgress is cleared only after the broadcasts and the spam check, and
                    // stopRecording runs last.
                    callInProgress = false;
                    stopRecording();
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callEnded = false;
                    ringing = false;
                    Timber.d("Timber CALL_STATE_OFFHOOK");
                    // A call that rang during another call has gone off-hook, so its widget is
                    // hidden. Because callInProgress is still true, the branch then returns
                    // without restarting recording.
                    if (ringingDuringCall) {
                        FloatingWidgetController.hideWidget2(false, false, false);
                        ringingDuringCall = false;
                    }

                    if (callInProgress) {
                        Timber.w("CALL_STATE_OFFHOOK, ALREADY CALLED");
                        return;
                    }

                    callInProgress = true;
                    FloatingWidgetController.broadcastCallActive();
                    // A null number leaves the number stored by the ringing state in place.
                    if (incomingNumber != null) {
                        phoneNumber = incomingNumber;
                    }

                    AppPreferences prefs = AppPreferences.getInstance(context);
                    boolean recordingActive = prefs.isRecordingActive();
                    callStartTime = System.currentTimeMillis();
                    Timber.d("About to start widget with number:" + phoneNumber);
                    // For incoming calls the ringing branch has already shown the widget.
                    if (!incomingCall) {
                        FloatingWidgetController.showWidget2(phoneNumber);
                    }
                    if (recordingActive) {
                        startRecording();
                    } else {
                        Timber.d("Not Recording");
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Timber.d("CALL_STATE_RINGING, incoming number: %s", incomingNumber);
                    callEnded = false;
                    incomingCall = true;
                    ringing = true;
                    // Returns with incomingCall and ringing already set, so a later off-hook still
                    // treats the call as incoming, while phoneNumber keeps its previous value.
                    if (incomingNumber == null) {
                        // No incoming number, ignore
                        return;
                    }
                    phoneNumber = incomingNumber;

                    if (callInProgress) {
                        FloatingWidgetController.hideWidget2(false, false, false);
                        ringingDuringCall = true;

                    }
                    FloatingWidgetController.showWidget2(phoneNumber);

                    // Whether a lookup starts depends on the platform version. Below Android 7.0
                    // it always starts. From 7.0 up to, but not including, Android 10 it starts
                    // only when the app is not the default dialer, and from 10 on it never starts
                    // here. For example, on API 28 as the default dialer no task is started.
                    int sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt < Build.VERSION_CODES.N) {
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            ThreadPools.startBackgroundTask(context, phoneNumber);
                        }
                    } else if (sdkInt < Build.VERSION_CODES.Q &&
                            !DialerRoleUtils.isDefaultDialer(context)) {
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            ThreadPools.startBackgroundTask(context, phoneNumber);
                        }
                    }

                    break;
            }

        } catch (Exception ex) {
            Timber.w(ex);
        } catch (Error err) {
            Timber.w(err);
        }

    }

    /**
     * Registers on the application context and passes RECEIVER_NOT_EXPORTED on Android 13 and
     * later. The flag prevents a double registration, and a failure leaves it false so a later
     * call retries.
     */
    public void registerSpamReceiver(Context context) {
        if (!receiverRegistered) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext().registerReceiver(spamReceiver,
                            new IntentFilter("spam_detected_broadcast"), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(spamReceiver,
                            new IntentFilter("spam_detected_broadcast"));
                }
                receiverRegistered = true;
            } catch (Exception ex) {
                Timber.w(ex);
            }
        }
    }

    /**
     * Called from both idle paths. A spam number seen during the call is written to spam history
     * one second later through ThreadPools, then cleared. The receiver is then unregistered, so
     * the next call must register it again.
     */
    public final void finishSpamCheck(Context context) {
        boolean spamDetectedInCall = !TextUtils.isEmpty(spamNumber);
        if (spamDetectedInCall) {
            ThreadPools.scheduleDelayed(new SpamCallHistoryWriter(context, spamNumber), 1000);
            spamNumber = null;
        }
        if (receiverRegistered) {
            context.getApplicationContext().unregisterReceiver(spamReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app get it.
     */
    public final void broadcastCallRecorded(Context context) {
        Timber.d("Broadcasting call recorded message");
        Intent intent = new Intent("call_recorded_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sleeps one second on the calling thread before broadcasting, which also delays the idle
     * branch's state resets that follow it. An interruption is printed and the broadcast is still
     * sent. Both extras are set true.
     */
    public final void broadcastRefresh(Context context) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Timber.d("Broadcasting refresh message");
        Intent configIntent = new Intent("refresh_call_history_broadcast");
        configIntent.putExtra("clear_expanded_item_extra", true);
        configIntent.putExtra("reload_graph_first_page_extra", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(configIntent);
    }


    /**
     * Builds a RecordService intent carrying the number and a call type of "out" or "inc". Below
     * Android 8.0 it uses a plain startService. Below API 31, or when the app is the default
     * dialer, it uses RecordService.bindAndRecord. Otherwise the intent goes through
     * CallerIdService. recordingStarted is set before the attempt, so stopRecording still runs its
     * cleanup when starting threw.
     */
    public void startRecording() {
        if (recordingStarted) {
            Timber.d("Recording Already started, skipping...");
            return;
        }
        recordingStarted = true;
        try {
            Intent serviceIntent = new Intent(this.context, RecordService.class);
            if (!incomingCall) {
                serviceIntent.putExtra("phonenumber", phoneNumber);
                serviceIntent.putExtra("calltype", "out");
                Timber.d("call type:out, usind dialed phone from buffer: %s", phoneNumber);
            } else if (incomingCall) {
                serviceIntent.putExtra("phonenumber", phoneNumber);
                serviceIntent.putExtra("calltype", "inc");
                Timber.d("call type:inc, usind incoming phone from buffer: %s", phoneNumber);
            }

            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion < Build.VERSION_CODES.O) {
                ComponentName serviceName = this.context.startService(serviceIntent);
                if (serviceName == null) {
                    Timber.w("startService for RecordService returned null ComponentName");
                } else {
                    Timber.d("startService returned %s", serviceName.flattenToString());
                }
            } else if (sdkVersion < 31 || DialerRoleUtils.isDefaultDialer(context)) {
                RecordService.bindAndRecord(context, serviceIntent);
            } else {
                CallerIdService.dispatchIntent(context, serviceIntent);
            }
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * Does nothing unless startRecording ran. It always stops the service. On Android 12 and later
     * without the default-dialer role it also cancels the recording work and the CallerIdService
     * handler, matching the route startRecording took there.
     */
    public void stopRecording() {
        if (recordingStarted) {
            recordingStarted = false;
            Intent serviceIntent = new Intent(this.context, RecordService.class);
            context.stopService(serviceIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !DialerRoleUtils.isDefaultDialer(context)) {
                RecordingWork.cancelRecording(context);
                CallerIdService.stopCallHandler();
            }
        }
    }
}
