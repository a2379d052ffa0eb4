/*
 * Turns ad and waterfall lifecycle callbacks into named event maps for the shared AdsAPI.INSTANCE.
 * Every method runs the same steps: null checks on adRequest and the payload, a default "name"
 * written only when the map lacks that key, then handleEvent on that same map. The payload is
 * changed in place, so a map reused for a second event still carries the first default name; for
 * example, a map sent through reportAdRequested and then reportAdLoaded is delivered both times as
 * cdo_ad_requested. Only reportWaterfallSuccess also acts on the request, starting its load timer
 * before naming.
 */
package ads.events;

import com.calldorado.ads.adsapi.AdsAPI;

import java.util.HashMap;

import ads.request.AdRequest;

import kotlin.jvm.internal.Intrinsics;

/**
 * Forwards ad and waterfall events to AdsAPI, naming each payload after its event unless it already has a name.
 */
public final class AdEventReporter {

    public static void reportAdCancelled(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        // The null check throws before the payload is touched, so a null adRequest means no name
        // is added and nothing reaches AdsAPI.
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");
        // containsKey counts a key mapped to null as present, so a payload holding name=null keeps
        // that null rather than getting cdo_ad_cancelled.
        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_ad_cancelled");
        }
        // Forwards through the shared AdsAPI.INSTANCE; the same map object, now carrying a name,
        // is what gets sent.
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

    /**
     * Names unnamed payloads cdo_ad_clicked; a payload that already holds name=promo_tap is
     * forwarded with that name and no other change.
     */
    public static void reportAdClicked(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");

        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_ad_clicked");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

    /**
     * Defaults to cdo_ad_closed; adRequest is checked for null but otherwise left untouched here.
     */
    public static void reportAdClosed(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");

        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_ad_closed");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

    /**
     * Defaults to cdo_ad_display_error; any error fields the caller put in the map travel with it
     * unchanged, since only the name key is written here.
     */
    public static void reportAdDisplayError(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");
        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_ad_display_error");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

    /**
     * Defaults to cdo_ad_displayed, a separate name from cdo_ad_viewed and cdo_ad_impression, so
     * the three reports stay distinct in the name key.
     */
    public static void reportAdDisplayed(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");
        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_ad_displayed");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

    /**
     * Defaults to cdo_ad_error, distinct from cdo_ad_failed and cdo_waterfall_error; picking the
     * wrong method changes only the default name, not any other key.
     */
    public static void reportAdError(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");
        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_ad_error");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

    /**
     * Defaults to cdo_ad_failed; an empty map is still sent, becoming the one-entry map
     * {name=cdo_ad_failed}.
     */
    public static void reportAdFailed(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");
        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_ad_failed");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

    /**
     * Defaults to cdo_ad_impression; calling it twice with one map sends that map twice, the
     * second time with the name already set.
     */
    public static void reportAdImpression(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");
        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_ad_impression");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

    /**
     * Defaults to cdo_ad_loaded; unlike reportWaterfallSuccess it does not start the request's
     * load timer.
     */
    public static void reportAdLoaded(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");
        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_ad_loaded");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

    /**
     * Defaults to cdo_ad_overlay_clicked, kept apart from the cdo_ad_clicked name used by
     * reportAdClicked.
     */
    public static void reportAdOverlayClicked(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");
        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_ad_overlay_clicked");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

    /**
     * Defaults to cdo_ad_provider_initialized; adRequest must still be non-null even though the
     * event is about the provider.
     */
    public static void reportAdProviderInitialized(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");
        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_ad_provider_initialized");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

    /**
     * Defaults to cdo_ad_requested; a caller who names the map beforehand overrides this default,
     * because the put only runs when the key is absent.
     */
    public static void reportAdRequested(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");
        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_ad_requested");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

    /**
     * Defaults to cdo_ad_revenue; any amount fields are whatever the caller placed in the map,
     * since nothing here reads or alters them.
     */
    public static void reportAdRevenue(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");
        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_ad_revenue");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

    /**
     * Defaults to cdo_ad_rewarded; the key checked is the literal string name, so a caller using
     * another key such as eventName still gets this default added.
     */
    public static void reportAdRewarded(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");
        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_ad_rewarded");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

    /**
     * Defaults to cdo_ad_success, a per-ad name separate from cdo_waterfall_success.
     */
    public static void reportAdSuccess(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");
        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_ad_success");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

    /**
     * Defaults to cdo_ad_timeout, following the same steps as the other report methods with only
     * the default name differing.
     */
    public static void reportAdTimeout(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");
        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_ad_timeout");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);

    }

    /**
     * Defaults to cdo_ad_viewed; the method returns void, so the caller gets no sign of whether
     * handleEvent accepted the event.
     */
    public static void reportAdViewed(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");
        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_ad_viewed");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

    /**
     * Waterfall reports follow the ad reports' steps; this one defaults to
     * cdo_waterfall_cancelled.
     */
    public static void reportWaterfallCancelled(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");
        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_waterfall_cancelled");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

    /**
     * Defaults to cdo_waterfall_error; a caller-supplied name takes precedence.
     */
    public static void reportWaterfallError(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");
        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_waterfall_error");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

    /**
     * Defaults to cdo_waterfall_failed, separate from the per-ad cdo_ad_failed.
     */
    public static void reportWaterfallFailed(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");
        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_waterfall_failed");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

    /**
     * Defaults to cdo_waterfall_paused; pausing here is only a report and changes no state on
     * adRequest.
     */
    public static void reportWaterfallPaused(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");
        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_waterfall_paused");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

    /**
     * Defaults to cdo_waterfall_resumed; like the pause report, it leaves adRequest as is.
     */
    public static void reportWaterfallResumed(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");
        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_waterfall_resumed");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

    /**
     * Defaults to cdo_waterfall_started; no timer is started here, only in reportWaterfallSuccess.
     */
    public static void reportWaterfallStarted(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");
        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_waterfall_started");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

    public static void reportWaterfallSuccess(final AdsAPI.AdRequestListener listener, final AdRequest adRequest, HashMap mapPayload) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        Intrinsics.checkNotNullParameter(mapPayload, "mapPayload");
        // Runs after both null checks and whether or not the payload was already named, so every
        // call that passes the checks starts the timer once before the event is sent.
        adRequest.startLoadTimer();
        if (!mapPayload.containsKey("name")) {
            mapPayload.put("name", "cdo_waterfall_success");
        }
        AdsAPI.INSTANCE.handleEvent(mapPayload);
    }

}
