package app.calls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.orm.SugarRecord;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.MainActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.RecordService;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.audioplayer.CustomWaveformSeekBar;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.CallHistory;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.settings.RecordingSettingsActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import app.calllog.ui.PhoneDataProvider;
import app.recording2.AppPreferences;

/**
 * A call recorded from the phone-state changes, as the default dialer records it, with the
 * settings picked on the recording settings screen, then played from the call log.
 */
@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final File folder = new File(AppPreferences.getInstance(app).getDefaultLocation());
    private final short[] samples = new short[4000];
    private volatile int delivered;

    @Before
    public void setUp() {
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (i * 7);
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int count = Math.min(size, samples.length - delivered);
                System.arraycopy(samples, delivered, data, offset, count);
                delivered += count;
                return count;
            }
        });
        shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_DIALER);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneDataProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(PhoneDataProvider.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /** Lets the background work go on (a real pause) and the posted and delayed UI work run. */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pause(20);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void call() {
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RecordService.class), service.get().onBind(null));
        CallStateListener listener = new CallStateListener(app);
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "5551234", null);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric lists the bind among the started services; the call's own start follows it.
        shadowOf(app).getNextStartedService();
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            service.withIntent(started).startCommand(0, 1);
            for (int i = 0; i < 250 && delivered < samples.length; i++) {
                pause(20);
            }
        }
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, null, null);
        if (started != null) {
            assertEquals(RecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            service.destroy();
        }
    }

    @Test
    public void offHookThenIdleLeavesAWavOfTheSamplesFedWhichTheCallLogPlays() throws Exception {
        RecordingSettingsActivity settings = Robolectric.buildActivity(RecordingSettingsActivity.class).setup().get();
        idle();
        settings.findViewById(R.id.recording_check).performClick();
        Spinner format = settings.findViewById(R.id.audio_format_spinner);
        format.setSelection(1);
        idle();
        assertEquals("WAV", format.getSelectedItem());
        call();

        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith("_5551234.wav"));
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(files[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + 2 * samples.length, wav.capacity());
        assertEquals(2 * samples.length, wav.getInt(40));
        assertEquals(samples[3999], wav.getShort(44 + 2 * 3999));

        // The system writes the call's row once the call has ended; the recording joins it.
        long date = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, "5551234");
        values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        values.put(CallLog.Calls.DATE, date);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        app.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        for (int i = 0; i < 100 && SugarRecord.find(CallHistory.class, "timestamp = ?", String.valueOf(date)).isEmpty(); i++) {
            pause(50);
        }

        // "Play recording" on the call-ended screen: the call log plays the newest recording, its
        // waveform one gain per 1024 samples.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("PLAY_RECORDING_FROM_TOP", true)).setup().get();
        idle();
        RecyclerView log = main.getDialpadFragment().getView().findViewById(R.id.call_history);
        // The call log loads in the background (slowly under Robolectric), then the newest
        // recording's row opens its player.
        for (int i = 0; i < 60 && waveform(log) == null; i++) {
            idle();
        }
        int[] gains = new int[4];
        for (int frame = 0; frame < gains.length; frame++) {
            long sum = 0;
            int end = Math.min(samples.length, (frame + 1) * 1024);
            for (int i = frame * 1024; i < end; i++) {
                sum += (long) samples[i] * samples[i];
            }
            gains[frame] = (int) Math.sqrt((double) sum / (end - frame * 1024));
        }
        assertArrayEquals(gains, waveform(log));
    }

    /** The waveform shown in the call log, once a row has one. */
    private static int[] waveform(RecyclerView log) {
        for (int i = 0; i < log.getChildCount(); i++) {
            CustomWaveformSeekBar bar = log.getChildAt(i).findViewById(R.id.waveformSeekBar);
            if (bar != null && bar.getSample() != null && bar.getSample().length > 1) {
                return bar.getSample();
            }
        }
        return null;
    }

    @Test
    public void withRecordingOffNoRecordingIsMade() {
        AppPreferences.getInstance(app).setRecordCalls(false);
        call();

        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(folder.listFiles() == null || folder.listFiles().length == 0);
    }
}
