/*
 * Decides by peeking whether input starts like an EBML stream, without consuming its read
 * position. isEbmlHeader scans up to 1024 bytes for the header ID, then walks the header's child
 * elements with readVint; position counts the bytes peeked so far and is shared by both methods.
 */
package media.ebml;

import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.IOException;

import com.google.android.exoplayer2.extractor.ExtractorInput;

public final class EbmlSniffer {
    public int position;
    public final ParsableByteArray scratch = new ParsableByteArray(8);

    public final long readVint(ExtractorInput input) throws IOException {
        int i = 0;
        input.peekFully(this.scratch.getData(), 0, 1);
        int marker = this.scratch.getData()[0] & 255;
        // A zero first byte has no marker bit in its top eight, so no valid length exists and
        // Long.MIN_VALUE signals failure.
        if (marker == 0) {
            return Long.MIN_VALUE;
        }
        // Each leading zero bit adds one byte: marker 0x42 stops at mask 0x40 with extraBytes 1,
        // so var starts at 0x02 and a following byte 0x10 gives 0x0210 = 528.
        int mask = 128;
        int extraBytes = 0;
        while ((marker & mask) == 0) {
            mask >>= 1;
            extraBytes++;
        }
        int var = marker & (~mask);
        input.peekFully(this.scratch.getData(), 1, extraBytes);
        while (i < extraBytes) {
            i++;
            var = (this.scratch.getData()[i] & 255) + (var << 8);
        }
        this.position += extraBytes + 1;
        return var;
    }

    public boolean isEbmlHeader(ExtractorInput input) throws IOException {
        int maxPrefixBytes;
        long length = input.getLength();
        // A length of -1 means unknown; a known 600-byte input limits the scan to 600 bytes
        // instead of 1024.
        if (length != -1 && length <= 1024) {
            maxPrefixBytes = (int) length;
        } else {
            maxPrefixBytes = 1024;
        }
        input.peekFully(this.scratch.getData(), 0, 4);
        long elementId = this.scratch.readUnsignedInt();
        this.position = 4;
        // 440786851 is 0x1A45DFA3, the EBML header element ID
        while (elementId != 440786851) {
            this.position++;
            if (this.position == maxPrefixBytes) {
                return false;
            }
            input.peekFully(this.scratch.getData(), 0, 1);
            elementId = ((elementId << 8) & (-256)) | (this.scratch.getData()[0] & 255);
        }
        long headerSize = readVint(input);
        long position = this.position;
        // A failed size read means the header size cannot be trusted, so detection fails.
        if (headerSize == Long.MIN_VALUE) {
            return false;
        }
        long headerEnd = position + headerSize;
        // With a known length, the whole header must end before the input does.
        if (length == -1 || headerEnd < length) {
            while (this.position < headerEnd) {
                // Each child element is an ID vint followed by a size vint; the size's content is
                // skipped with advancePeekPosition.
                if (readVint(input) == Long.MIN_VALUE) {
                    return false;
                }
                long bytesToRead = readVint(input);
                if (bytesToRead < 0 || bytesToRead > Integer.MAX_VALUE) {
                    return false;
                }
                if (bytesToRead != 0) {
                    int bytesToRead2 = (int) bytesToRead;
                    input.advancePeekPosition(bytesToRead2);
                    this.position += bytesToRead2;
                }
            }
            // The children must end exactly at headerEnd; an overshoot returns false.
            return this.position == headerEnd;
        }
        return false;
    }
}
