/*
 * Callback for a recording's life cycle: start, the chosen audio format and output file path, each
 * buffer of 16-bit samples with its data size, and stop.
 */
package app.calls;

public interface RecordingListener {
    void onStart();
    void onFormatSet(short audioFormat,
                     short numChannels,
                     int sampleRate,
                     short bitsPerSample,
                     int numBytes,
                     int bufSize,
                     String filePath);
    void onStop();
    void onAudioBuffer(short sBuffer[], int dataSize);

}
