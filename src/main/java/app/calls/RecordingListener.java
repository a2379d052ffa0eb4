package app.calls;

/**
 * Receives recording lifecycle events, the audio format, and filled sample buffers with their data
 * size.
 */
public interface RecordingListener {
    void onStart();
    void onFormatSet(short channels,
                     short bitsPerSample,
                     int sampleRate,
                     short format,
                     int bufferSize,
                     int byteRate,
                     String id);
    void onStop();
    void onAudioBuffer(short sBuffer[], int dataSize);

}
