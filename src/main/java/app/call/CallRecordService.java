/*
 * Runs the recording of a single call. init must run first: it stores the application context,
 * loads settings from the default shared preferences, reads the last call date on a background
 * thread, and registers a call log observer. onStart builds an AudioRecorder and a CallRecorder
 * session, takes the number and call type from the intent extras, creates the output file, starts
 * recording, then broadcasts locally and plays an optional cue sound. onDestroy stops the recorder
 * and, for a valid session, queues a RecordingState task, runs cleanup and raises the
 * new-recordings count before releasing the player.
 */
package app.call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.BaseBundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallLogObserver;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.RecordingState;

import app.calls.AudioRecorder;
import app.calls.CallStateListener;
import app.calls.CrashReporter;
import logging.Logger;
import app.recording2.AppPreferences;
import app.recording2.RecordingCleaner;

import java.io.File;

public class CallRecordService implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {
    public String phoneNumber = null;
    public boolean showBarIcon = true;
    /**
     * playSound, volume and sourceResId are filled by loadPreferences and read by
     * playNotificationSound.
     */
    public boolean playSound;
    public float volume;
    public int sourceResId;
    public int audioFormat = 0;
    public SharedPreferences prefs;
    public MediaPlayer player = null;
    public AudioRecorder recorder;
    /**
     * Static, so it is shared by every instance; it becomes true only after recorder.start()
     * returns, and init and onDestroy set it back to false.
     */
    public static boolean recording;
    public CallRecorder session;
    public Context context;

    private void updateOperator() {
        RecordingState.lastCallDate = PhoneNumberHelper.getLastCallDate(context);
    }

    /**
     * Keeps a single MediaPlayer. The first call creates and prepares it from sourceResId, and
     * later calls pause it and seek to 0 so the cue restarts from the beginning. All failures are
     * swallowed, so a broken sound never stops recording.
     */
    public final void playNotificationSound() {
        if (!playSound) {
            return;
        }

        if (player == null) {
            try {
                AssetFileDescriptor afd = context.getResources().openRawResourceFd(sourceResId);
                player = new MediaPlayer();
                player.setVolume(volume, volume);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor is closed once setDataSource has returned, before prepare; the
                // player no longer needs it open.
                afd.close();
                player.prepare();
            } catch (Exception ex) {}
        } else {
            try {
                player.pause();
                player.seekTo(0);
            } catch (Exception ex) {}
        }
        try {
            player.start(); // not a problem if player is null as the method is wrapped in try-catch
        } catch (Exception ex) {}
    }

    public void init(Context context) {
        // The application context is kept instead of the caller's, so this object outlives no
        // Activity.
        this.context = context.getApplicationContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

        loadPreferences();
        recording = false;

        // load in background
        RecordingState.lastCallDate = 0;
        // lastCallDate reads 0 until the background thread finishes, so any reader before then
        // sees 0. If thread creation fails with OutOfMemoryError, it stays at 0.
        try {
            new Thread(() -> updateOperator()).start();
        } catch (OutOfMemoryError ex) {
            RecordingState.lastCallDate = 0;
            Logger.warn(ex);
        }

        try {
            // The observer gets a null handler and watches the call log URI and its descendants;
            // if registration throws, the shared field is left null.
            RecordingState.callLogObserver = new CallLogObserver(null);
            this.context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, RecordingState.callLogObserver);
        } catch (Exception ex) {
            RecordingState.callLogObserver = null;
            Logger.warn(ex);
        }
    }

    public final void loadPreferences() {
        audioFormat = prefs.getInt("PREF_AUDIO_FORMAT", 0);
        showBarIcon = prefs.getBoolean("PREF_NOTIFY_BAR_ICON", true);
        playSound = prefs.getBoolean("PREF_NOTIFY_SOUND", false);

        int soundResId = prefs.getInt("PREF_NOTIFY_SOUND_TYPE", 0);
        // Preference values 0 to 3 select one of four raw sounds; any other value leaves
        // sourceResId as it was (0 before the first load).
        if (soundResId == 0) {
            sourceResId = R.raw.beep;
        } else if (soundResId == 1) {
            sourceResId = R.raw.coindrop;
        } else if (soundResId == 2) {
            sourceResId = R.raw.male;
        } else if (soundResId == 3) {
            sourceResId = R.raw.female;
        }
        // Stored as a percentage and scaled to the 0.0 to 1.0 range used by MediaPlayer.setVolume;
        // the default 50 gives 0.5.
        volume = prefs.getInt("PREF_NOTIFY_SOUND_VOLUME", 50) / 100.0f;
    }

    public final void broadcastRecordingActive(Context context) {
        Logger.debug("Broadcasting call recording active message");
        Intent messageIntent = new Intent("call_recording_active_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(messageIntent);
    }

    /**
     * commit() writes synchronously, so the stored format is 1 before this returns; the lint
     * suppression allows commit over apply.
     */
    @SuppressLint("ApplySharedPref")
    public final void resetAudioFormat() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("PREF_AUDIO_FORMAT", 1);
        audioFormat = 1;
        editor.commit();
    }

    public void onStart(Intent intent) {
        try {
            recorder = new AudioRecorder(context);

            // When the recorder rejects the configured format, both the preference and the field
            // become 1; the recorder built here has already been initialised with the old value.
            if (!recorder.initLame(audioFormat)) {
                resetAudioFormat();
            }

            session = new CallRecorder(context);

            BaseBundle extras = null;
            if (intent != null) {
                extras = intent.getExtras();
            }
            if (extras == null) {
                Logger.debug("Phone number NOT provided!");
            } else {
                phoneNumber = (String) extras.get("phonenumber");
                String callType = (String) extras.get("calltype");
                // A call type of "inc" maps to an incoming call; any other value, including a
                // missing one, is treated as outgoing. The last argument passes 0.
                session.setCallInfo(phoneNumber, null, "inc".equals(callType)
                        ? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.OUTGOING_TYPE, 0);
                Logger.debug("Phone number: %s", phoneNumber);
            }

            // phoneNumber is still null here when the intent had no extras.
            File tmpfile = session.createOutputFile(phoneNumber);

            // The file is published to CallStateListener before the null check, so the listener
            // sees null when file creation failed.
            CallStateListener.recordingFile =  tmpfile;
            if (tmpfile == null) {
                CrashReporter.recordException(new RuntimeException("tmpfile is null"));
                Logger.error("RecordService::tmp file is null");
                return;
            }

            recorder.configure(tmpfile.getAbsolutePath());
            recorder.start();
            // Set only after start succeeds, so any exception above leaves recording false.
            recording = true;

            broadcastRecordingActive(context);

            playNotificationSound();

        } catch (Exception e) {
            Logger.warn(e, "RecordService::onStart caught unexpected exception");
            if (recorder != null) {
                // Any failure after the recorder was built stops it, so a half-started recorder is
                // not left running.
                recorder.stopRecording();
            }
        }
    }

    public void onDestroy() {
        recording = false;
        try {
            if (recorder != null) {
                recorder.stopRecording();
                recorder = null;
            }

            // session is the one created by onStart; a Throwable from here on is logged, and the
            // player is still released below.
            if (session.isValidRecording()) {

                // Handing the recording to a thread pool keeps the RecordingState work off the
                // caller's thread.
                ThreadPools.execute(new RecordingState(context,  phoneNumber, session.getOutputPath(), session.getStartTime()));

                RecordingCleaner cleaner = new RecordingCleaner(AppPreferences.getInstance().getDefaultLocation(), context);
                cleaner.cleanup("RecordingManager");

                // Read, increment and write are separate steps, so the count goes up by exactly
                // one per valid recording handled here.
                int newCount = AppPreferences.getInstance().getNewRecordingsCount();
                newCount++;
                AppPreferences.getInstance().setNewRecordingsCount(newCount);
            }
        } catch (Throwable ex) {
            Logger.warn(ex, "Record Service onDestroy error");
        }

        Logger.debug("RecordService::onDestroy calling recorder.release(2)");

        // The cue player is released last and set to null, so a later playNotificationSound builds
        // a fresh one.
        if (player != null) {
            try {
                Logger.debug("RecordService::onDestroy calling recorder.release()3");
                player.stop();
                player.release();
                player = null;
                Logger.debug("RecordService::onDestroy calling recorder.release()4");
            } catch (Throwable ex) {
                Logger.warn(ex, "Player Release Exception:");
            }
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Logger.error("RecordService got MediaRecorder onError callback with what: " + what + " extra: " + extra);
        // The recorder passed to the callback is released right after the error is logged.
        mr.release();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Logger.debug("RecordService got MediaRecorder onInfo callback with what: " + what + " extra: " + extra);
    }
}
