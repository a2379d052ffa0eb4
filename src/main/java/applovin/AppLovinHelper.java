/*
 * Static helpers around the AppLovin SDK. Two of them flatten a MAX waterfall into one debug
 * string: one takes the waterfall from a load error, the other from a loaded ad. The rest start
 * the SDK or report whether it has started. initialize shares the static initializing flag with
 * its completion callback: it sets the flag before calling initializeSdk, and the callback clears
 * it. describeWaterfall also reads the shared tag held by MediationState.
 */
package applovin;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import logging.Logger;

import kotlin.Unit;

import java.util.List;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public final class AppLovinHelper {

    /**
     * Set true just before initializeSdk is called and false in its callback; it only changes what
     * initialize logs, not whether it proceeds.
     */
    public static boolean initializing = false;

    /**
     * Helper that generates a string from MaxError
     *
     * @param error ad's error
     * @return ad's error as string information
     */
    public static final String describeWaterfallError(MaxError error) {
        // Builds name, test name and latency separated by "###", then one entry per network
        // response as network...load state...latency...error; a waterfall named "main" with test
        // "A" and latency 120 starts as "main###A###120###".
        String debugDetail = "";
        if (error != null) {
            try {
                MaxAdWaterfallInfo waterfall = error.getWaterfall();
                String name = waterfall != null ? waterfall.getName() : null;
                debugDetail += (name != null ? name : "no waterfall") + "###";
                waterfall = error.getWaterfall();
                String testName = waterfall != null ? waterfall.getTestName() : null;
                debugDetail += (testName != null ? testName : "no waterfall") + "###";
                waterfall = error.getWaterfall();
                debugDetail += (waterfall != null ? Long.valueOf(waterfall.getLatencyMillis()) : null) + "###";

                waterfall = error.getWaterfall();
                List<MaxNetworkResponseInfo> networkResponses = waterfall != null ? waterfall.getNetworkResponses() : null;
                // With no waterfall this throws, so the catch below replaces everything built so
                // far with the "Could not generate string" message; the "no waterfall" and null
                // placeholders above are then never returned.
                Intrinsics.checkNotNull(networkResponses);
                for (MaxNetworkResponseInfo objMaxNetworkResponseInfo : networkResponses) {
                    // Entries are appended with no separator between them, so the next network
                    // name follows directly after the previous entry's last field.
                    debugDetail += objMaxNetworkResponseInfo.getMediatedNetwork() + "..." + objMaxNetworkResponseInfo.getAdLoadState() + "..." + objMaxNetworkResponseInfo.getLatencyMillis();

                    if (objMaxNetworkResponseInfo.getError() != null) {
                        debugDetail += "..." + objMaxNetworkResponseInfo.getError().toString();
                    } else {
                        debugDetail += "...no errors";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                debugDetail = "Could not generate string, error: " + e.getMessage();
            }
        } else {
            // A null error yields the same "ad was null" text that describeWaterfall returns for a
            // null ad.
            debugDetail = "ad was null";
        }

        return debugDetail;
    }

    /**
     * Helper that generates a string from MaxAD
     *
     * @param ad ad's information
     * @return ad's information as string information
     */
    public static final String describeWaterfall(MaxAd ad) {
        String debugDetail = "";
        if (ad != null) {
            try {

                // Unlike describeWaterfallError there is no null check on the waterfall; a null
                // one throws here and the catch turns it into the error message.
                debugDetail += ad.getWaterfall().getName() + "###";
                debugDetail += ad.getWaterfall().getTestName() + "###";
                debugDetail += ad.getWaterfall().getLatencyMillis() + "###";
                // Adds the shared mediation tag as a fourth field; with its default empty value
                // this leaves two adjacent "###" separators.
                debugDetail += MediationState.INSTANCE.getTag() + "###";

                for (MaxNetworkResponseInfo objMaxNetworkResponseInfo : ad.getWaterfall().getNetworkResponses()) {
                    debugDetail += objMaxNetworkResponseInfo.getMediatedNetwork() + "..." + objMaxNetworkResponseInfo.getAdLoadState() + "..." + objMaxNetworkResponseInfo.getLatencyMillis();

                    if (objMaxNetworkResponseInfo.getError() != null) {
                        debugDetail += "..." + objMaxNetworkResponseInfo.getError().toString();
                    } else {
                        debugDetail += "...no errors";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                debugDetail = "Could not generate string, error: " + e.getMessage();
            }
        } else {
            debugDetail = "ad was null";
        }

        return debugDetail;
    }

    /**
     * Initialize AppLovin SDK
     *
     * @param context     Context of the application
     * @param auto_casche When false, automatic retries are disabled for MREC and native ads
     * @param listener    Listener after AppLovin have been initialized
     */
    public static final void initialize(Context context, boolean auto_casche, Function0<Unit> listener) {
        final String TAG = "7.0_initializeAppLovin";
        Intrinsics.checkNotNullParameter(context, "context");

        // A call while initialization is in flight is only logged; if the SDK is still not
        // initialized, initializeSdk is called again, and the listener runs once per callback.
        if (initializing) {
            Logger.log(TAG, "Applovin Initialize Was Already In Progress. Restarting");
        }

        if (!AppLovinSdk.getInstance(context).isInitialized()) {
            initializing = true;

            Logger.log(TAG, "Applovin NOT Initialized");

            AppLovinSdk.getInstance(context).setMediationProvider("max");

            // Privacy flags are set before initializeSdk is called, so they are already in place
            // when it runs.
            AppLovinPrivacySettings.setDoNotSell(true, context);
            AppLovinPrivacySettings.setHasUserConsent(true, context);
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);

            final AppLovinSdkSettings settings = AppLovinSdk.getInstance(context).getSettings();
            if (!auto_casche) {
                // Sent only when auto_casche is false; the value is the MREC and NATIVE format
                // labels joined by a comma with no space.
                settings.setExtraParameter("disable_auto_retry_ad_formats", MaxAdFormat.MREC.getLabel() + "," + MaxAdFormat.NATIVE.getLabel());
            }

            AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    // Cleared before the listener runs, so a listener that calls initialize again
                    // sees no call in progress.
                    initializing = false;
                    Logger.log(TAG, "Applovin initializeSdk returned");
                    Logger.log(TAG, configuration.toString());
                    if (listener != null)
                        listener.invoke();
                }
            });

        } else {
            Logger.log(TAG, "Applovin ALREADY Initialized");
            // When already initialized the listener runs at once on the calling thread; on the
            // other branch it runs later, from the SDK callback.
            if (listener != null)
                listener.invoke();
        }
    }

    /**
     * Checks if applovin have been initialized
     *
     * @param context Context of the application
     * @return Boolean value if applovin have been initialized or not
     */
    public static final boolean isSdkInitialized(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        boolean isInitialized = false;
        // Any exception from getInstance or isInitialized is swallowed and reported as not
        // initialized.
        try {
            isInitialized = AppLovinSdk.getInstance(context).isInitialized();
        } catch (Exception e) {
        }

        return isInitialized;
    }
}
