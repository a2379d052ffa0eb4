package app.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import androidx.test.core.app.ApplicationProvider;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.RecordService;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import app.recording2.AppPreferences;

/** A call recorded from the phone-state changes, as the default dialer records it. */
@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final AppPreferences prefs = AppPreferences.getInstance(app);
    private final File folder = new File(prefs.getDefaultLocation());
    private final short[] samples = new short[4000];
    private volatile int delivered;
    private ServiceController<RecordService> service;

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
        prefs.setAudioFormat(1);
        service = Robolectric.buildService(RecordService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RecordService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    private void call(CallStateListener listener) {
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "5551234", null);
        shadowOf(Looper.getMainLooper()).idle();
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
    public void offHookThenIdleLeavesAWavOfTheSamplesFed() throws Exception {
        prefs.setRecordCalls(true);
        call(new CallStateListener(app));

        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith("_5551234.wav"));
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(files[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + 2 * samples.length, wav.capacity());
        assertEquals(2 * samples.length, wav.getInt(40));
        assertEquals(samples[3999], wav.getShort(44 + 2 * 3999));
    }

    @Test
    public void withRecordingOffNoRecordingIsMade() {
        prefs.setRecordCalls(false);
        call(new CallStateListener(app));

        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(folder.listFiles() == null || folder.listFiles().length == 0);
    }
}
