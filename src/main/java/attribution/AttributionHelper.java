/*
 * Drives the attribution exchange with the server through the shared SdkSettings singleton and the
 * Retrofit api in NetworkModule. createClient registers the installation and, on success, flags
 * the referrer and advertiser ID as needed, starts both lookups and then calls fetchConfig. The
 * lookup callbacks store each value and call sendPatch. sendPatch posts one stored value per
 * source and, on success, clears that source's pending flag and value and passes the reply to
 * saveCampaignName. Every network call is asynchronous, so all state changes happen inside the
 * Retrofit callbacks.
 */
package attribution;

import android.content.Context;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;

import api.AttributionApi;
import telmefen.core.SdkSettings;
import dto.ConfigResponse;
import dto.PatchData;
import dto.PatchResponse;
import network.NetworkModule;
import request.CreateClientRequest;
import request.PatchRequest;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import sdk.Tracker;

public final class AttributionHelper {

    /**
     * Type of data to fetch and send.
     */
    public enum AttributionSource {
        REFERRER,
        ADVERTISER_ID,
        PLATFORM
    }

    /**
     * Fetches SDK configuration from server and saves it locally.
     */
    public static void fetchConfig() {

        SdkSettings settings = SdkSettings.INSTANCE;
        // The request time is recorded before the in-flight check, so it is updated even when this
        // call returns without fetching.
        settings.setConfigRequestTime(System.currentTimeMillis());
        // The fetching flag keeps config requests from overlapping; it is cleared only in the two
        // callbacks below.
        if (settings.fetching) return;
        settings.fetching = true;

        String sdkKey = settings.sdkKey;
        String sdkClient = settings.clientKey;
        String version = settings.configVersion;
        String platform = settings.sdkVersion;

        NetworkModule.INSTANCE.api.getConfig(sdkKey, sdkClient, version, platform).enqueue(new Callback<ConfigResponse>() {
            @Override
            public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
                // A 204 reply counts as successful but carries no config, so nothing is saved and
                // the current configVersion stays as it was.
                if (response.isSuccessful() && response.code() != 204) EventUtils.saveLocalConfig(response);
                settings.fetching = false;
            }

            @Override
            public void onFailure(Call<ConfigResponse> call, Throwable t) {
                settings.fetching = false;
            }
        });
    }

    /**
     * Creates a new client (SDK installation) on the server and then requests attribution info.
     * @param context App context.
     */
    public static void createClient(final Context context) {

        SdkSettings settings = SdkSettings.INSTANCE;
        String sdkKey = settings.sdkKey;

        // A 2xx reply marks the handshake done, flags referrer and advertiser ID as needed, starts
        // both lookups and refreshes config; PLATFORM is not flagged here.
        NetworkModule.INSTANCE.api.createClient(sdkKey, new CreateClientRequest(context)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {

                    SdkSettings settings = SdkSettings.INSTANCE;
                    settings.setHandshakeDone();
                    settings.setShouldRequest(AttributionSource.REFERRER, true);
                    settings.setShouldRequest(AttributionSource.ADVERTISER_ID, true);

                    Log.d("b", "onResponse: successfully created a new client");

                    ReferrerCallback referrerCallback = new ReferrerCallback();
                    InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
                    // The listener reads the referrer once setup finishes and ends the connection
                    // itself.
                    referrerClient.startConnection(new ReferrerStateListener(referrerClient, referrerCallback));

                    AdvertiserIdCallback advertiserIdCallback = new AdvertiserIdCallback();
                    // Runs on its own background thread; the callback stores the ID and calls
                    // sendPatch for it.
                    EventUtils.fetchAdvertiserId(context, advertiserIdCallback);

                    fetchConfig();
                }
                else {
                    // On 409 the client key is reset and one retry is made. conflictHandled is set
                    // right after the retry is enqueued, before its reply arrives, so a second 409
                    // only resets the key.
                    if (response.code() == 409) {
                        settings.resetClientKey();
                        if (!settings.conflictHandled) {
                            createClient(context);
                            settings.conflictHandled = true;
                        }
                    }
                    Log.d("b", "onResponse: Failed to create new client, code = " + response.code() + ", message = " + response.message());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d("b", "onFailure: Failed to create new client: " + t);
            }
        });
    }

    /**
     * Saves attribution-generated campaign name.
     * @param response A file of response from the server.
     */
    public static void saveCampaignName(Response response) {

        // The raw Response is cast to PatchResponse; a missing body, missing data or an empty
        // campaign name ends the method with nothing changed.
        PatchResponse patchBody = (PatchResponse) response.body();
        if (patchBody == null) return;

        PatchData patchData = patchBody.getData();
        if (patchData == null) return;

        String campaignName = patchData.getCampaignName();
        if (campaignName == null || campaignName.isEmpty()) return;

        SdkSettings settings = SdkSettings.INSTANCE;
        Tracker.ResultCallback callback = settings.pendingCallback;

        settings.campaignName = campaignName;
        // The name is kept in memory and persisted under "campaignName".
        settings.prefs.edit().putString("campaignName", campaignName).apply();

        // A waiting ResultCallback receives the name once and is then cleared, so later patches
        // only update the stored name.
        if (callback != null) {
            callback.onResult(campaignName);
            settings.pendingCallback = null;
        }
    }

    /**
     * Sends attribution to the server.
     * @param source Type of attribution data to send.
     */
    public static void sendPatch(final AttributionSource source) {

        SdkSettings settings = SdkSettings.INSTANCE;

        String sdkKey = settings.sdkKey;
        String clientKey = settings.clientKey;

        AttributionApi api = NetworkModule.INSTANCE.api;
        // Each request carries the client key plus only the one field that matches source.
        PatchRequest request = new PatchRequest(clientKey);

        switch (source) {
            case REFERRER:
                request.setReferrer(settings.getStoredValue(AttributionSource.REFERRER));
                break;
            case ADVERTISER_ID:
                request.setAdvertiserId(settings.getStoredValue(AttributionSource.ADVERTISER_ID));
                break;
            // This is the last case, so no break is needed.
            case PLATFORM:
                request.setApiClient(settings.apiClient);
        }

        api.patchAttribution(sdkKey, request).enqueue(new Callback<PatchResponse>() {
            @Override
            public void onResponse(Call<PatchResponse> call, Response<PatchResponse> response) {

                Log.d("b", "onResponse: Patch response = " + response);

                // On success the source is no longer pending and its stored value is dropped. On
                // an error code or a network failure the pending flag stays true and the value is
                // kept for another attempt.
                if (response.isSuccessful()) {
                    settings.setShouldPatch(source, false);
                    settings.clearStoredValue(source);
                    saveCampaignName(response);
                }
                else settings.setShouldPatch(source, true);
            }

            @Override
            public void onFailure(Call<PatchResponse> call, Throwable t) {
                Log.d("b", "onResponse: Patch failed: " + t);
                settings.setShouldPatch(source, true);
            }
        });
    }
}
