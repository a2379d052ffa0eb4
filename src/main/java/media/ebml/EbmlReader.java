/*
 * Contract for a reader that feeds elements from an ExtractorInput to the processor passed to
 * init.
 */
package media.ebml;

import java.io.IOException;

import com.google.android.exoplayer2.extractor.ExtractorInput;

public interface EbmlReader {
    void init(EbmlProcessor processor);

    boolean read(ExtractorInput input) throws IOException;

    void reset();
}
