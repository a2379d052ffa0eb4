package attribution;

import telmefen.core.SdkSettings;
import attribution.AttributionHelper.AttributionSource;
import attribution.EventUtils.SourceCallback;

/**
 * Handles retrieving of advertiser ID.
 *
 * After obtaining the advertiser ID, it stores it and calls to send it to the server.
 */
public final class AdvertiserIdCallback implements SourceCallback {

    @Override
    public void onResult(AttributionSource source, String value) {

        SdkSettings settings = SdkSettings.INSTANCE;
        // When called from fetchAdvertiserId, this runs on that method's background thread.
        settings.setShouldRequest(source, false);
        settings.setShouldPatch(source, true);
        // Stored first because sendPatch reads it back.
        settings.storeValue(source, value);
        AttributionHelper.sendPatch(source);
    }

    @Override
    public void onFailure(AttributionSource source) {
        SdkSettings.INSTANCE.setShouldRequest(source, true);
    }
}
