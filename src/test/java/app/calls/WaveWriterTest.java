package app.calls;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WaveWriterTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void headerSizesAreThoseOfTheSamplesWritten() throws Exception {
        File file = folder.newFile("call.wav");
        WaveWriter writer = new WaveWriter();
        writer.onFormatSet((short) 1, (short) 1, 8000, (short) 16, 0, 64, file.getPath());
        writer.onStart();
        writer.onAudioBuffer(new short[] {1, -2, 300, 4, 5}, 5);
        writer.onAudioBuffer(new short[] {6, 7, 8}, 3);
        writer.onStop();

        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + 16, wav.capacity());
        assertEquals(16 + 36, wav.getInt(4));
        assertEquals(16000, wav.getInt(28));
        assertEquals(16, wav.getInt(40));
        assertEquals(-2, wav.getShort(46));
        assertEquals(300, wav.getShort(48));
    }
}
