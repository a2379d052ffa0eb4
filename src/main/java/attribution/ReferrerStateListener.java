/*
 * Receives the result of an InstallReferrerClient connection attempt and turns it into one
 * SourceCallback call for REFERRER: a referrer string, the marker "not_available", or a failure.
 * It ends the connection once setup has finished.
 */
package attribution;

import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import attribution.AttributionHelper.AttributionSource;
import attribution.EventUtils.SourceCallback;

/**
 * Handles install referrer connection result.
 */
public final class ReferrerStateListener implements InstallReferrerStateListener {

    public final InstallReferrerClient client;
    public final SourceCallback callback;

    public ReferrerStateListener(InstallReferrerClient client, SourceCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {

        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK: {
                try {
                    String referrerUrl = client.getInstallReferrer().getInstallReferrer();
                    Log.d("g", "onInstallReferrerSetupFinished: referrer url = " + referrerUrl);
                    callback.onResult(AttributionSource.REFERRER, referrerUrl);
                }
                catch (RemoteException e) {
                    // A RemoteException is only printed, so the callback gets no call for this
                    // attempt.
                    e.printStackTrace();
                }
                break;
            }
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE: {
                // Connection couldn't be established.
                Log.d("g", "onInstallReferrerSetupFinished: Connection couldn't be established.");
                callback.onFailure(AttributionSource.REFERRER);
                break;
            }
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED: {
                // API not available on the current Play Store app.
                Log.d("g", "onInstallReferrerSetupFinished: API not available on the current Play Store app.");
                // Lack of support is reported as a result, not a failure, so a callback such as
                // ReferrerCallback stores and patches the marker like a real referrer.
                callback.onResult(AttributionSource.REFERRER, "not_available");
                break;
            }
        }

        // Reached for every response code, including codes not handled above, which get no
        // callback.
        client.endConnection();
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        // A dropped service connection is reported as a REFERRER failure.
        callback.onFailure(AttributionSource.REFERRER);
    }
}
