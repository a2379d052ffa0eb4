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
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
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

    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            SystemClock.sleep(20);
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
                SystemClock.sleep(20);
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
        ((CheckBox) settings.findViewById(R.id.recording_check)).setChecked(true);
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
            SystemClock.sleep(50);
        }

        // "Play recording" after the call: the call log plays the newest recording, its waveform
        // one gain per 1024 samples.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("PLAY_RECORDING_FROM_TOP", true)).setup().get();
        idle();
        RecyclerView log = main.getDialpadFragment().getView().findViewById(R.id.call_history);
        System.out.println("H20DEBUG finishing=" + main.isFinishing() + " next=" + shadowOf(main).getNextStartedActivity() + " page=" + main.getCurrentPage());
        for (int k = 0; k < 10 && log.getAdapter() == null; k++) idle();
        app.calllog.ui.DialpadFragment df = main.getDialpadFragment();
        for (int round = 0; round < 3; round++) { SystemClock.sleep(5000); for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) if (e.getKey().getName().startsWith("AsyncTask")) System.out.println("H20DEBUG " + round + " " + e.getKey().getName() + " " + e.getKey().getState() + " " + (e.getValue().length > 0 ? e.getValue()[0] : "") + " depth=" + e.getValue().length); }
        System.out.println("H20DEBUG prompt=" + com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallLogPrefs.isPromptShown(main) + " ha=" + df.historyAdapter + " ca=" + df.contactsAdapter + " same=" + (df.recyclerView == log) + " logvis=" + log.getVisibility() + " empty=" + (df.emptyView == null ? null : df.emptyView.getVisibility()));
        System.out.println("H20DEBUG rows=" + SugarRecord.find(CallHistory.class, "timestamp = ?", String.valueOf(date)).size()
            + " count=" + log.getAdapter().getItemCount() + " children=" + log.getChildCount() + " h=" + log.getHeight() + " vis=" + log.isShown());
        android.database.Cursor c = ((com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryAdapter3) log.getAdapter()).getCursor();
        for (c.moveToPosition(-1); c.moveToNext(); ) { StringBuilder b = new StringBuilder("H20DEBUG row"); for (int k = 0; k < c.getColumnCount(); k++) b.append(" ").append(c.getString(k)); System.out.println(b); }
        for (int k = 0; k < log.getChildCount(); k++) { android.view.View ch = log.getChildAt(k); CustomWaveformSeekBar w = ch.findViewById(R.id.waveformSeekBar); android.view.View pb = ch.findViewById(R.id.play_btn);
          System.out.println("H20DEBUG child " + k + " pos=" + log.getChildAdapterPosition(ch) + " w=" + (w == null ? "none" : java.util.Arrays.toString(w.getSample())) + " play=" + (pb == null ? "none" : pb.getVisibility())); }
        CustomWaveformSeekBar waveform = log.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.waveformSeekBar);
        int[] gains = new int[4];
        for (int frame = 0; frame < gains.length; frame++) {
            long sum = 0;
            int end = Math.min(samples.length, (frame + 1) * 1024);
            for (int i = frame * 1024; i < end; i++) {
                sum += (long) samples[i] * samples[i];
            }
            gains[frame] = (int) Math.sqrt((double) sum / (end - frame * 1024));
        }
        assertArrayEquals(gains, waveform.getSample());
    }

    @Test
    public void withRecordingOffNoRecordingIsMade() {
        AppPreferences.getInstance(app).setRecordCalls(false);
        call();

        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(folder.listFiles() == null || folder.listFiles().length == 0);
    }
}
