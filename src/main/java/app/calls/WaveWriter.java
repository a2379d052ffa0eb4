/*
 * Writes recorded audio into a WAV file, as a RecordingListener whose calls must come in order.
 * onFormatSet saves the format and opens the file, and onStart writes a 44-byte header from the
 * expected numBytes. Each onAudioBuffer call appends samples as two little-endian bytes each and
 * adds them to bytesWritten. onStop closes the stream and rewrites both size fields from the real
 * count, and the finished flag makes it act only once.
 */
package app.calls;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class WaveWriter implements RecordingListener {
    public short format;
    public short numChannels;
    public int sampleRate;
    public short bitsPerSample ;
    public int numBytes ;
    public String filePath = null;
    public int bytesWritten = 0;

    public byte [] buffer = null;
    public FileOutputStream output = null;
    public RandomAccessFile randomAccessFile = null;
    public boolean finished = false;

    /**
     * OutputStream.write keeps only the low 8 bits, so each shift sends the next byte and the int
     * goes out little-endian: 16 is written as 0x10, 0x00, 0x00, 0x00.
     */
    public static void writeInt( final OutputStream output, final int value ) throws IOException {
        output.write( value >> 0 );
        output.write( value >> 8 );
        output.write( value >> 16 );
        output.write( value >> 24 );
    }

    public static void writeShort( final OutputStream output, final short value ) throws IOException {
        output.write( value >> 0 );
        output.write( value >> 8 );
    }

    public static void writeAscii( final OutputStream output, final String s ) throws IOException {
        for ( int i = 0; i < s.length(); i++ ) output.write( s.charAt( i ) );
    }

    @Override
    public void onStart() {

        try {
            // The header fields add up to 44 bytes, so audio data starts at offset 44 and the
            // sizes patched in onStop sit at offsets 4 and 40.
            writeAscii(output, "RIFF");
            // The RIFF size counts everything after its own first 8 bytes: 36 more header bytes
            // plus the data.
            writeInt(output,  numBytes + 36);
            writeAscii(output, "WAVE");
            writeAscii(output, "fmt ");
            writeInt(output, 16);
            writeShort(output, format);
            writeShort(output, numChannels);
            writeInt(output, sampleRate);
            // Byte rate and block align; with 1 channel, 8000 Hz and 16 bits these come to 16000
            // bytes per second and 2 bytes per frame.
            writeInt(output, numChannels * sampleRate * bitsPerSample / 8);
            writeShort(output, (short) (numChannels * bitsPerSample / 8));
            writeShort(output, bitsPerSample);
            writeAscii(output, "data");
            writeInt(output, numBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFormatSet(short audioFormat, short numChannels, int sampleRate, short bitsPerSample, int numBytes, int bufSize, String filePath) {

        this.format = audioFormat;
        this.sampleRate = sampleRate;
        this.numChannels = numChannels;
        this.bitsPerSample = bitsPerSample;
        this.numBytes = numBytes;
        // The byte buffer holds bufSize bytes, so each onAudioBuffer call may pass at most bufSize
        // / 2 samples.
        this.buffer = new byte[bufSize];
        this.filePath = filePath;

        try {
            output = new FileOutputStream(new File(this.filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        try {
            // Once finished is true, a second onStop call does nothing.
            if(!finished) {
                finished = true;

                output.close();
                randomAccessFile = new RandomAccessFile(filePath, "rw");
                randomAccessFile.seek(4); // Write size to RIFF header
                // RandomAccessFile writes big-endian, so reverseBytes gives the little-endian
                // order WAV uses; 1000 data bytes put 1036 at offset 4 and 1000 at offset 40.
                randomAccessFile.writeInt(Integer.reverseBytes(bytesWritten + 36));

                randomAccessFile.seek(40); // Write size to Subchunk2Size field
                randomAccessFile.writeInt(Integer.reverseBytes(bytesWritten));

                randomAccessFile.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAudioBuffer(short [] updatedBuffer, int length) {
        try {

            // Each sample becomes two bytes, so length samples fill length * 2 bytes of the reused
            // buffer.
            buffer = convertToBytes(buffer, updatedBuffer,false,length);
            output.write(buffer, 0, length * 2);
            bytesWritten += length * 2;
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    public byte[] convertToBytes(byte [] outBuffer, short []buffer, final boolean bigEndian, int numShorts)
    {
        // Fills the given array in place and returns that same array, which must hold at least
        // numShorts * 2 bytes.
        final byte[] bytes = outBuffer;

        for (int i = 0; i < numShorts; i++)
        {
            // For example, 0x1234 splits into lsb 0x34 and msb 0x12, which are stored as 0x34 then
            // 0x12 in the little-endian case.
            final byte lsb = (byte) (buffer[i] & 0xff);
            final byte msb = (byte) ((buffer[i] >> 8) & 0xff);

            if (bigEndian)
            {
                bytes[i * 2] = msb;
                bytes[i * 2 + 1] = lsb;
            }
            else
            {
                bytes[i * 2] = lsb;
                bytes[i * 2 + 1] = msb;
            }
        }
        return bytes;
    }

    public final void release() {
    }

    @Override
    public String toString() {
        final String s =
                "WaveHeader format=%d numChannels=%d sampleRate=%d bitsPerSample=%d numBytes=%d";
        return String.format(s, format, numChannels, sampleRate, bitsPerSample, numBytes);
    }
}
