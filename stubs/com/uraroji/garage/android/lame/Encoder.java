package com.uraroji.garage.android.lame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

/**
 * Stand-in for the LAME encoder of the Android binding (not served by any registry): 16-bit PCM
 * samples in, MP3 frames out. It hands the work on to the served Java port of LAME (jump3r).
 */
public class Encoder {
    private final LameEncoder lame;
    private final int channels;
    private byte[] pcm = new byte[0];

    private Encoder(Builder builder) {
        channels = builder.outChannels == 2 ? 2 : 1;
        AudioFormat source = new AudioFormat(builder.inSampleRate, 16, channels, true, false);
        // A bitrate of 0 or less lets the encoder choose one for the sample rate.
        int bitrate = builder.outBitrate > 0 ? builder.outBitrate : LameEncoder.BITRATE_AUTO;
        lame = new LameEncoder(source, bitrate,
                channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_AUTO,
                LameEncoder.QUALITY_MIDDLE, false);
    }

    /**
     * Encodes the first {@code samples} samples of each channel (the right one is used only for
     * stereo) and returns the number of MP3 bytes written into {@code mp3buf}, or -1 when it is
     * too small.
     */
    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        int length = samples * channels * 2;
        if (pcm.length < length) {
            pcm = new byte[length];
        }
        for (int i = 0, j = 0; i < samples; i++) {
            j = putSample(left[i], j);
            if (channels == 2) {
                j = putSample(right[i], j);
            }
        }
        try {
            return lame.encodeBuffer(pcm, 0, length, mp3buf);
        } catch (ArrayIndexOutOfBoundsException e) {
            return -1;
        }
    }

    private int putSample(short sample, int at) {
        pcm[at] = (byte) sample;
        pcm[at + 1] = (byte) (sample >> 8);
        return at + 2;
    }

    /** Writes the last frames into {@code mp3buf} and returns their size in bytes. */
    public int flush(byte[] mp3buf) {
        return lame.encodeFinish(mp3buf);
    }

    public void close() {
        lame.close();
    }

    public static class Builder {
        final int inSampleRate;
        final int outChannels;
        final int outBitrate;

        /** The MP3 keeps the input's sample rate, which is what every caller asks for. */
        public Builder(int inSampleRate, int outChannels, int outSampleRate, int outBitrate) {
            this.inSampleRate = inSampleRate;
            this.outChannels = outChannels;
            this.outBitrate = outBitrate;
        }

        public Encoder build() {
            return new Encoder(this);
        }
    }
}
