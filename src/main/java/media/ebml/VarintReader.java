/*
 * Reads EBML variable-length integers from an ExtractorInput: findLengthMask turns the first
 * byte's leading set bit into a total length of 1 to 8, the remaining bytes are read, and
 * assembleVarint joins them big-endian, optionally stripping the marker bit. state records that
 * the first byte is already in buffer, so a call that throws while reading the rest resumes with
 * that byte and length. readVarint returns -1 at allowed end of input and -2 when the length
 * exceeds the limit.
 */
package media.ebml;

import java.io.IOException;

import com.google.android.exoplayer2.extractor.ExtractorInput;

public final class VarintReader {
    public static final long[] LENGTH_MASKS = {128, 64, 32, 16, 8, 4, 2, 1};
    public int length;
    public final byte[] buffer = new byte[8];
    public int state;

    /**
     * For buffer {0x42, 0x86} and length 2 with mask removal, 0x42 & ~0x40 gives 0x02, then 0x0286
     * = 646.
     */
    public static long assembleVarint(byte[] buffer, int length, boolean removeLengthMask) {
        long varint = buffer[0] & 255;
        if (removeLengthMask) {
            varint &= ~LENGTH_MASKS[length - 1];
        }
        for (int i = 1; i < length; i++) {
            varint = (varint << 8) | (buffer[i] & 255);
        }
        return varint;
    }

    /**
     * Returns the 1-based index of the first set bit from the top: 0x1A misses 0x80, 0x40 and
     * 0x20, then hits 0x10 at index 3, giving 4; a zero byte gives -1.
     */
    public static int findLengthMask(int maskCode) {
        int index = 0;
        while (true) {
            long[] jArr = LENGTH_MASKS;
            if (index < jArr.length) {
                if ((jArr[index] & maskCode) == 0) {
                    index++;
                } else {
                    return index + 1;
                }
            } else {
                return -1;
            }
        }
    }

    public long readVarint(ExtractorInput input, boolean allowEndOfInput, boolean varintRepresentation, int maximumAllowedLength) throws IOException {
        if (this.state == 0) {
            if (!input.readFully(this.buffer, 0, 1, allowEndOfInput)) {
                return -1L;
            }
            int findLengthMask = findLengthMask(this.buffer[0] & 255);
            this.length = findLengthMask;
            if (findLengthMask == -1) {
                throw new IllegalStateException("No valid varint length mask found");
            }
            this.state = 1;
        }
        // Resetting state makes the next call read a new first byte; the rest of the over-long
        // varint is not consumed.
        if (this.length > maximumAllowedLength) {
            this.state = 0;
            return -2L;
        }
        if (this.length != 1) {
            input.readFully(this.buffer, 1, this.length - 1);
        }
        this.state = 0;
        return assembleVarint(this.buffer, this.length, varintRepresentation);
    }

    public void reset() {
        this.state = 0;
        this.length = 0;
    }

    public int getLength() {
        return this.length;
    }
}
