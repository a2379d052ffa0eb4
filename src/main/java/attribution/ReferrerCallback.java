package attribution;

import telmefen.core.SdkSettings;
import attribution.AttributionHelper.AttributionSource;
import attribution.EventUtils.SourceCallback;

/**
 * Handles retrieving of install referrer URL.
 *
 * After obtaining the referrer URL, it stores it and calls to send it to the server.
 */
public final class ReferrerCallback implements SourceCallback {

    @Override
    public void onResult(AttributionSource source, String value) {

        SdkSettings settings = SdkSettings.INSTANCE;
        // sendPatch reads the stored value back, so the value must be stored before that call.
        settings.setShouldRequest(source, false);
        settings.setShouldPatch(source, true);
        settings.storeValue(source, value);
        AttributionHelper.sendPatch(source);
    }

    @Override
    public void onFailure(AttributionSource source) {
        // Keeps the referrer flagged so it is requested again later.
        SdkSettings.INSTANCE.setShouldRequest(source, true);
    }
}
