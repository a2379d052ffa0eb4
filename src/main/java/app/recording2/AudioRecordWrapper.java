package app.recording2;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Build;

/**
 * The microphone for one recording: an AudioRecord made for the given source and format, with
 * the app's context as its attribution on Android 12 and later. A recording made for a call
 * counts towards getCallCount once it starts.
 */
public class AudioRecordWrapper {
    private static int callCount = 0;

    private final AudioRecord record;
    private final boolean callRecording;

    public AudioRecordWrapper(Context context, int audioSource, int sampleRate, int channelConfig,
                              int encoding, int bufferSize, boolean callRecording) {
        this.callRecording = callRecording;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            record = new AudioRecord.Builder()
                    .setContext(context)
                    .setAudioSource(audioSource)
                    .setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(sampleRate)
                            .setChannelMask(channelConfig)
                            .setEncoding(encoding)
                            .build())
                    .setBufferSizeInBytes(bufferSize)
                    .build();
        } else {
            record = new AudioRecord(audioSource, sampleRate, channelConfig, encoding, bufferSize);
        }
    }

    /** How many call recordings have started since the app started. */
    public static int getCallCount() {
        return callCount;
    }

    public int getState() {
        return record.getState();
    }

    public void startRecording() {
        record.startRecording();
        if (callRecording) {
            callCount++;
        }
    }

    public int read(short[] buffer, int offset, int size, int readMode) {
        return record.read(buffer, offset, size, readMode);
    }

    public void stop() {
        record.stop();
    }

    public void release() {
        record.release();
    }
}
