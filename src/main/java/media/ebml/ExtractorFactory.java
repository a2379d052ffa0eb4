package media.ebml;

import android.net.Uri;

import java.util.Map;

import extractor.Extractor;
import extractor.ExtractorsFactory;
import extractor.ExtractorsFactoryHelper;

public final class ExtractorFactory implements ExtractorsFactory {
    @Override // extractor.ExtractorsFactory
    public final Extractor[] createExtractors() {
        // The no-argument list comes from CallHistoryCache.
        return CallHistoryCache.newExtractors();
    }

    /**
     * Delegates with this factory, passing uri and map through unchanged.
     */
    @Override // extractor.ExtractorsFactory
    public Extractor[] createExtractors(Uri uri, Map map) {
        return ExtractorsFactoryHelper.createExtractors(this, uri, map);
    }
}
