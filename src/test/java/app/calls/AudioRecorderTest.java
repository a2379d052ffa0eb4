package app.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import app.recording2.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {
    /** The microphone: a square wave of amplitude 1000, then silence (nothing to read). */
    static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        final short[] samples;
        volatile int delivered;

        Microphone(int count) {
            samples = new short[count];
            for (int i = 0; i < count; i++) {
                samples[i] = (short) (i % 2 == 0 ? 1000 : -1000);
            }
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            int count = Math.min(size, samples.length - delivered);
            System.arraycopy(samples, delivered, data, offset, count);
            delivered += count;
            return count;
        }
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    private File record(int format, Microphone microphone) throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        AppPreferences.getInstance(context).setAudioFormat(format);
        ShadowAudioRecord.setSource(microphone);
        File file = new File(context.getFilesDir(), format == 1 ? "call.wav" : "call.mp3");

        AudioRecorder recorder = new AudioRecorder(context);
        assertTrue(recorder.initLame(format));
        recorder.configure(file.getPath());
        recorder.start();
        for (int i = 0; i < 250 && microphone.delivered < microphone.samples.length; i++) {
            Thread.sleep(20);
        }
        // The MP3 encoder drops what is still queued when it stops: let it catch up first.
        Mp3RecorderThread mp3 = recorder.encoder instanceof Mp3RecorderThread ? (Mp3RecorderThread) recorder.encoder : null;
        for (int i = 0; i < 250 && mp3 != null && !mp3.filledQueue.isEmpty(); i++) {
            Thread.sleep(20);
        }
        recorder.stopRecording();
        assertTrue(recorder.finished);
        if (mp3 != null) {
            mp3.join(5000);
        }
        return file;
    }

    @Test
    public void mp3RecordingIsEncodedIntoMp3Frames() throws Exception {
        File file = record(0, new Microphone(8000));

        byte[] mp3 = Files.readAllBytes(file.toPath());
        assertTrue(mp3.length > 100);
        // An MP3 frame begins with eleven set bits.
        assertEquals(0xFF, mp3[0] & 0xFF);
        assertEquals(0xE0, mp3[1] & 0xE0);
    }

    /** A call that ends as its MP3 recording starts: the encoder still stops and closes the file. */
    @Test
    public void mp3EncoderStoppedRightAfterItStartsFinishes() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        Mp3RecorderThread mp3 = new Mp3RecorderThread();
        mp3.onFormatSet((short) 1, (short) 1, 8000, (short) 16, 1000000, 4096,
                new File(context.getFilesDir(), "short.mp3").getPath());
        mp3.onStop();
        mp3.join(2000);
        assertFalse(mp3.isAlive());
    }
}
