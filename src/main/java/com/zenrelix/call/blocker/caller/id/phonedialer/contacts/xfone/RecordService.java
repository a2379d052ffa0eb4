package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.BaseBundle;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.CallLog;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallLogObserver;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.RecordingState;

import app.recording2.AppPreferences;
import app.recording2.RecordingCleaner;

import app.call.PhoneNumberHelper;
import app.call.CallRecorder;
import app.call.ThreadPools;

import java.io.File;

import app.calls.CallStateListener;
import app.calls.NotificationChannels;
import app.calls.CallNotifications;
import app.calls.AudioRecorder;
import app.calls.RecordBinder;

import androidx.core.app.NotificationCompat;
import logging.Logger;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.ContextCompat;

/**
 * Records one call per start: onStartCommand begins a recording, and onDestroy stops it and hands
 * any valid file on for saving, cleanup and the new-recordings counter.
 */
public class RecordService extends Service implements MediaRecorder.OnInfoListener,
        MediaRecorder.OnErrorListener {
    public SharedPreferences prefs;
    public AudioRecorder recorder;
    public MediaPlayer player = null;
    public Context context;
    public String phoneNumber = null;
    public boolean showNotification = true;
    public boolean playSound = false;
    public int audioFormat = 0;
    public float soundVolume = 0;
    public CallRecorder recordingFiles;

    public static boolean recording;

    public int soundResId;

    /**
     * Binds only long enough to reach the running instance and put it in the foreground.
     * BIND_AUTO_CREATE creates the service if it is not running, and the application context keeps
     * the binding independent of the caller's lifetime. The service is started with the call's
     * intent, so the recording keeps its number and call type.
     */
    public static void bindAndRecord(Context context, final Intent intent) {
        final Context appContext = context.getApplicationContext();
        appContext.bindService(new Intent(context, RecordService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (binder instanceof RecordBinder) {
                    RecordService service = ((RecordBinder) binder).getService();
                    if (service != null) {
                        service.startForegroundSafely(intent);
                    }
                }
                // Unbinding inside the callback makes the connection one-shot. After this the
                // service stays alive only as a started foreground service.
                appContext.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Do nothing
            }
        }, BIND_AUTO_CREATE);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is never called.
        return false;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Logger.d("RecordService got MediaRecorder onInfo callback with what: "+ what+
                " extra: " + extra);
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Logger.warn("RecordService got MediaRecorder onError callback with what: " + what+
                        " extra: " + extra);
        // The recorder that reported the error is released and cannot be used again after this.
        mr.release();
    }

    /**
     * Runs on a worker thread started from onCreate. Until it stores its result,
     * RecordingState.lastCallDate reads 0.
     */
    private void initPhoneState() {
        long callStartTime = PhoneNumberHelper.getLastCallDate(context);
        RecordingState.lastCallDate = callStartTime;
    }

    @Override
    public void onCreate() {
        context = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        loadPreferences();

        recording = false;

        // Set to 0 first so the value is defined before the worker stores the real date. It stays
        // 0 if the thread cannot be started.
        RecordingState.lastCallDate = 0;
        try {
            new Thread(this::initPhoneState).start();
        } catch (java.lang.OutOfMemoryError exc) {
            RecordingState.lastCallDate = 0;
            Logger.logException(exc);
        }
        try {
            // Passing true also reports changes to descendant URIs, such as single call-log rows.
            // If registration throws, the shared field is cleared so other code sees null instead
            // of an unregistered observer.
            RecordingState.callLogObserver = new CallLogObserver(null);
            context.getContentResolver().registerContentObserver(
                    CallLog.Calls.CONTENT_URI, true, RecordingState.callLogObserver);
        } catch (Exception ex) {
            RecordingState.callLogObserver = null;
            Logger.logException(ex);
        }
    }

    /**
     * Does nothing unless the sound setting is on. The first call builds and prepares the player
     * from soundResId; later calls reuse it. All errors are swallowed, so a sound failure never
     * interrupts recording.
     */
    public final void playNotificationSound() {
        if (!playSound) {
            return;
        }
        try {
            if (player == null) {
                AssetFileDescriptor descriptor =
                        getResources().openRawResourceFd(soundResId);
                player = new MediaPlayer();
                player.setVolume(soundVolume, soundVolume);
                player.setDataSource(
                        descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(),
                        descriptor.getLength());
                // MediaPlayer lets the caller close the descriptor as soon as setDataSource
                // returns.
                descriptor.close();
                player.prepare();
            } else {
                player.pause();
                player.seekTo(0);
            }
        } catch (Exception ex) {
            // Do nothing
        }
        // player is still null here if building it failed; the resulting exception is caught
        // below.
        try {
            player.start();
        } catch (Exception ex) {
            // Do nothing
        }
    }

    /**
     * Acts only on Android 8.0 (O) and later. startForeground must follow startForegroundService
     * promptly, so the notification is posted right after.
     */
    public void startForegroundSafely(Intent serviceIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                ContextCompat.startForegroundService(this, serviceIntent);
                showForegroundNotification();
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Copies settings into fields. Sound types 0 to 3 each pick a raw resource; any other value
     * leaves soundResId unchanged, which is 0 on the first load.
     */
    public final void loadPreferences() {
        audioFormat = prefs.getInt("PREF_AUDIO_FORMAT", 0);
        showNotification = prefs.getBoolean("PREF_NOTIFY_BAR_ICON", true);
        playSound = prefs.getBoolean("PREF_NOTIFY_SOUND", false);
        int soundFile = prefs.getInt("PREF_NOTIFY_SOUND_TYPE", 0);

        if (soundFile == 0) {
            soundResId = R.raw.beep;
        } else if (soundFile == 1) {
            soundResId = R.raw.coindrop;
        } else if (soundFile == 2) {
            soundResId = R.raw.male;
        } else if (soundFile == 3) {
            soundResId = R.raw.female;
        }
        // The volume is stored as a percentage: the default 50 becomes 0.5f, which is applied to
        // both channels.
        soundVolume = ((float) prefs.getInt("PREF_NOTIFY_SOUND_VOLUME", 50)) / 100;
    }

    public final void broadcastRecordingActive(Context context) {
        Logger.d("Broadcasting call recording active message");
        Intent intent = new Intent("call_recording_active_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously, so the fallback format is stored before recording continues;
     * this is why the apply() lint warning is suppressed.
     */
    @SuppressLint("ApplySharedPref")
    public final void resetAudioFormat() {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultPrefs.edit();
        // Format 1 is the fallback used whenever encoder init fails for the configured format.
        editor.putInt("PREF_AUDIO_FORMAT", 1);
        audioFormat = 1;
        editor.commit();
    }

    /**
     * A notification is posted even when the bar icon is turned off, because a foreground service
     * must have one; in that case it has an empty icon and text. ID 121122 is fixed, so every call
     * replaces the same notification.
     */
    public final void showForegroundNotification() {
        Notification note;
        try {
            Intent currentIntent = new Intent(this, MainActivity.class);
            PendingIntent p = PendingIntent.getActivity(
                    this, 0, currentIntent, PendingIntent.FLAG_IMMUTABLE);

            NotificationChannels.getInstance(this).setupRecordingChannel();

            if (showNotification) {

                CallNotifications.cancelRecordingNotification(context);

                note = new NotificationCompat.Builder(this, "channel_01")
                        .setSmallIcon(R.drawable.record_notification)
                        .setContentTitle(context.getString(R.string.in_app_name))
                        .setContentText(context.getString(R.string.recording_call))
                        .setContentIntent(p)
                        .build();
            } else {
                note = new NotificationCompat.Builder(this, "channel_01")
                        .setSmallIcon(R.drawable.empty)
                        .setContentTitle("")
                        .setContentText("")
                        .setContentIntent(p)
                        .build();
            }
        } catch (Exception ex) {
            note = null;
            Logger.logException(ex);
        }
        startForeground(121122, note);
    }

    /**
     * Steps run in this order: encoder init (falling back to format 1), call info from the extras,
     * output file, recorder start, then the recording flag, broadcast and sound.
     */
    public void startRecording(Intent intent) {
        try {
            recorder = new AudioRecorder(context);

            boolean lameInit = recorder.initLame(audioFormat);
            if (!lameInit) {
                // Lame initialization has failed.
                resetAudioFormat();
            }

            recordingFiles = new CallRecorder(context);

            BaseBundle extra;
            // A service restarted under START_STICKY receives a null intent.
            if (intent != null) {
                extra = intent.getExtras();
            } else {
                // sometimes we get a null intent
                extra = null;
            }
            if (extra == null) {
                Logger.d("Phone number NOT provided!");
            } else {
                phoneNumber = (String) extra.get("phonenumber");
                String callType = (String) extra.get("calltype");
                recordingFiles.setCallInfo(phoneNumber, null, "inc".equals(callType)
                        ? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.OUTGOING_TYPE, 0);
                Logger.d("Phone number: %s", phoneNumber);
            }
            // phoneNumber is still null here when no extras arrived.
            File file = recordingFiles.createOutputFile(phoneNumber);

            // This is published even when null, so listeners see that this call has no file.
            CallStateListener.recordingFile = file;

            if (file == null) {
                Logger.warn("RecordService::tmp file is null");
                // Returns without starting: recording stays false and no sound plays.
                return;
            }
            recorder.configure(file.getAbsolutePath());
            recorder.start();
            // The flag is set only after start() returns without throwing.
            recording = true;
            broadcastRecordingActive(context);
            playNotificationSound();
        } catch (Throwable e) {
            Logger.logUnexpected(e, "RecordService::onStart caught unexpected exception");
            if (null != recorder) recorder.stopRecording();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startRecording(intent);

        // START_STICKY asks the system to restart the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.d("RecordService::onDestroy calling recorder.release(0)");
        // Cleared first so other readers see recording as stopped while teardown runs.
        recording = false;
        super.onDestroy();
        Logger.d("RecordService::onDestroy calling recorder.release(1)");
        try {
            if (recorder != null) {
                recorder.stopRecording();
                recorder = null;
            }
            // If startRecording never ran, recordingFiles is null; the Throwable catch below
            // absorbs that, and nothing is saved.
            if (recordingFiles.isValidRecording()) {
                // The save runs on the pool with the path and start time read at this moment.
                ThreadPools.execute(new RecordingState(context,
                        phoneNumber,
                        recordingFiles.getOutputPath(),
                        recordingFiles.getStartTime()));
                RecordingCleaner cleanupWorker = new RecordingCleaner(
                        AppPreferences.getInstance().getDefaultLocation(),
                        getApplicationContext());
                String caller = "RecordService";
                cleanupWorker.cleanup(caller);

                // Increment new recordings counters
                int newRecordingsCount = AppPreferences.getInstance().getNewRecordingsCount();
                // Adds one unseen recording for each valid file saved.
                AppPreferences.getInstance().setNewRecordingsCount(newRecordingsCount + 1);
            }
        } catch (Throwable exc) {
            Logger.logError(exc, "Record Service onDestroy error");
        }
        Logger.d("RecordService::onDestroy calling recorder.release(2)");
        // The player is released after the recording has been handled, whatever happened there.
        if (player != null) {
            try {
                Logger.d("RecordService::onDestroy calling recorder.release()3");
                player.stop();
                player.release();
                player = null;
                Logger.d("RecordService::onDestroy calling recorder.release()4");
            } catch (Throwable error) {
                // Stopping may throw if the player was not prepared properly
                Logger.logError(error, "Player Release Exception:");
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Every bind returns the same binder, pointed at this instance.
        binder.setService(this);
        return binder;
    }

    public final RecordBinder binder = new RecordBinder();
}
