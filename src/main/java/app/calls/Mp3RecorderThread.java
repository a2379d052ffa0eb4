/*
 * Encodes recorded audio to an MP3 file on its own thread, fed by a producer that calls
 * onAudioBuffer. onFormatSet must come first: it builds the two queues, fills freeQueue with
 * reusable chunks, creates the encoder and output file, then starts the thread. Chunks move from
 * freeQueue to filledQueue as audio arrives and back to freeQueue after run encodes them. onStop
 * clears the volatile recording flag, after which run leaves its loop and closeEncoder flushes the
 * encoder and closes the file.
 */
package app.calls;

import android.util.Log;

import com.uraroji.garage.android.lame.Encoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Mp3RecorderThread extends Thread implements RecordingListener {
    public Encoder encoder = null;
    public int sampleRate = 0;
    public int bitsPerSample = 0;
    public byte [] mp3Buffer = null;
    public FileOutputStream output = null;
    /**
     * With this value the pool holds six chunks, and at most five wait in filledQueue.
     */
    public static int bufferCount = 5;
    public ConcurrentLinkedQueue filledQueue;
    public ConcurrentLinkedQueue freeQueue;
    /**
     * Volatile because onStop is called on a different thread from the encoding loop that reads
     * it.
     */
    public volatile boolean recording = false;

    @Override
    public void onFormatSet(short audioFormat, short numChannels, int sampleRate, short bitsPerSample, int numBytes, int bufSize, String filePath) {
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;

        // The queues must exist before allocateBuffers fills freeQueue, or that call throws a
        // NullPointerException.
        filledQueue = new ConcurrentLinkedQueue();
        freeQueue = new ConcurrentLinkedQueue();

        allocateBuffers(bufSize);

        encoder = new Encoder
                .Builder(this.sampleRate, 1, this.sampleRate, this.bitsPerSample)
                .build();

        // Worked size for a bufSize of 1000: 1000 * 2 * 1.25 + 7200 = 9700 bytes, reused for every
        // encode and for the final flush.
        int mp3BufferSize = (int)(bufSize * 2 * 1.25 + 7200);
        mp3Buffer = new byte[mp3BufferSize];

        try {
            output = new FileOutputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The flag is set before start so the new thread does not read false and leave its loop at
        // once.
        recording = true;
        start();

    } // onFormatSet

    public final void allocateBuffers(int bufSize) {
        int i=0;

        // Makes bufferCount + 1 chunks, each holding bufSize samples.
        while(i < bufferCount+1) {
            AudioChunk chunk = new AudioChunk();
            chunk.samples = new short[bufSize];
            chunk.length = 0;
            freeQueue.add(chunk);
            ++i;
        }
    }



    public final void closeEncoder() {
        try
        {
            int outputCount;

            // The flush returns any audio still held by the encoder, and only a non-zero count is
            // written. Any Throwable is printed and ignored so the thread can still end.
            outputCount = encoder.flush(mp3Buffer);

            if (outputCount != 0)
            {
                output.write(mp3Buffer, 0, outputCount);
            }
            output.close();
            encoder.close();
        } catch (Throwable e)  {
            e.printStackTrace();
        }
    }

    public final void onWriteError() {

    }

    @Override
    public void run() {
        // Raises this thread to the audio priority so encoding keeps pace with capture.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        try {
            while(recording) {

                    AudioChunk chunk = (AudioChunk) filledQueue.poll();
                    // Chunks still in filledQueue when recording turns false are not encoded,
                    // because the loop stops at its next check.
                    if (chunk != null) {

                        // Encode and write to output
                        int writeResult = encoder.encode(
                                chunk.samples,
                                chunk.samples,
                                chunk.length,
                                mp3Buffer
                        );

                        // A negative result ends the loop, and the finally block still flushes and
                        // closes the file.
                        if(writeResult < 0) {
                            Log.e("CallRecorder", "Encoder failed to encode");
                            CrashReporter.log("Encoder failed to encode");
                            CrashReporter.recordException(new RuntimeException("Audio IN writedata Exception"));

                            break;
                            // break out to finish

                        } else {
                            if (writeResult != 0) {
                                try {
                                    output.write(mp3Buffer, 0, writeResult);
                                } catch (IOException ex) {

                                    Log.e("CallRecorder", "Error writing to mp3 file", ex);
                                    CrashReporter.log("Error writing to mp3 file");
                                    CrashReporter.recordException(ex);

                                    // After a write failure is logged, the loop goes on with the
                                    // next chunk.
                                    onWriteError();
                                }
                            }
                        }

                        // Return this buffer to the pool so it can be used again
                        freeQueue.add(chunk);


                    } else {
                        // Checks again every 10 ms while no audio is waiting instead of blocking.
                        Thread.sleep(10);
                    }



            }// while not stopped


        }catch (Exception e) {
            CrashReporter.log("Audio IN writedata general Exception");
            CrashReporter.recordException(e);
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            CrashReporter.log("Audio IN writedata OutOfMemoryError");
            CrashReporter.recordException(e);
            e.printStackTrace();
        } finally {
            // Runs on every exit path, so the file is closed whether the loop ended through
            // onStop, an encode error or an exception.
            closeEncoder();
            Log.i("CallRecorder", "Threaded MP3 Encoder Released");
        }
    }// run

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        Log.i("CallRecorder", "Stoping MP3 Encoder...");

        recording = false;

    }

    @Override
    public void onAudioBuffer(short [] updatedBuffer, int length) {
        // Empty and negative lengths are ignored; length must also not exceed the bufSize given to
        // onFormatSet, because the copy goes into a chunk of that size.
        if(length <= 0) {
            return;
        }
        try {

            AudioChunk chunk = (AudioChunk)freeQueue.poll();

            // Write to queue
            if(chunk != null) {
                System.arraycopy(updatedBuffer, 0, chunk.samples, 0, length);
                chunk.length = length;

                // When five chunks are already waiting, the oldest goes back to freeQueue before
                // the new one is added, which leaves five. Under load, recent audio is kept and
                // older audio is lost.
                if(filledQueue.size() >= bufferCount) {
                    // Repurpose the oldest buffer
                    AudioChunk repurposedBuffer = (AudioChunk)filledQueue.poll();
                    freeQueue.add(repurposedBuffer);
                }

                filledQueue.add(chunk);
            } else {
                // With no free chunk available, this buffer is dropped.
                Log.d("CallRecorder", "Store queue is empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
};
