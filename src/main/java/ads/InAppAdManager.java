/*
 * Keeps one in-app ad request at a time through AdsAPI, holding the delivered AdRequest and the
 * ready and loading flags that the shared listener and the request methods both update. requestAd
 * calls loadAd, which asks AdsAPI for an "in_app" ad. An ad that is available at once, or a later
 * waterfall success, goes through onAdAvailable, which marks it ready, clears retries and sends a
 * local "ad_loaded_broadcast". A waterfall failure resets state and retries up to a limit, while
 * every other listener callback is only forwarded to AdEventReporter. showAdIn then places the
 * ready ad's view into a container.
 */
package ads;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.ads.adsapi.AdsAPI;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;

import java.util.HashMap;

import ads.events.AdEventReporter;

import ads.request.AdRequest;

import ads.request.AdRequestInitStatus;

import logging.Logger;

/**
 * This class handles In-app ads, requests ad from AdsAPI and broadcasts when the ad
 * has been loaded.
 */
public class InAppAdManager {

    /**
     * Set true only by onAdAvailable and cleared by reset; while it is false, getAd returns null
     * even if ad holds a request.
     */
    public boolean ready = false;
    public AdRequest ad = null;
    public int retryCount = 0;
    /**
     * Stops loadAd from issuing a second request while one is pending; onAdAvailable and reset
     * clear it.
     */
    public boolean loading = false;
    /**
     * Passed to every loadAd call, so callbacks from any request change this manager's state;
     * inside these methods, the this given to AdEventReporter is the listener object, not the
     * manager.
     */
    public final AdsAPI.AdRequestListener adListener = new AdsAPI.AdRequestListener() {
        @Override
        public void onWaterfallFailed(AdRequest adRequest, HashMap<String, String> map) {
            Logger.debug("Failed to load ad");
            AdEventReporter.reportWaterfallFailed(this, adRequest, map);
            // Clearing loading here is needed, or the requestAd below would reach loadAd and
            // return at once without retrying.
            reset();
            retryCount++;
            requestAd(CallMasterApp.getContext());
        }

        @Override
        public void onWaterfallSuccess(AdRequest adRequest, HashMap<String, String> map) {
            Logger.debug("Ad loaded");
            AdEventReporter.reportWaterfallSuccess(this, adRequest, map);
            // Stored before onAdAvailable sets ready, so a reader that sees ready also sees this
            // ad.
            ad = adRequest;
            onAdAvailable();
        }

        @Override
        public void onAdFailed(AdRequest adRequest, HashMap map) {
            AdEventReporter.reportAdFailed(this, adRequest, map);
        }

        @Override
        public void onAdClicked(AdRequest adRequest, HashMap map) {
            AdEventReporter.reportAdClicked(this, adRequest, map);
        }

        @Override
        public void onAdClosed(AdRequest adRequest, HashMap map) {
            AdEventReporter.reportAdClosed(this, adRequest, map);
        }

        @Override
        public void onAdDisplayed(AdRequest adRequest, HashMap map) {
            AdEventReporter.reportAdDisplayed(this, adRequest, map);
        }

        @Override
        public void onAdImpression(AdRequest adRequest, HashMap map) {
            AdEventReporter.reportAdImpression(this, adRequest, map);
        }

        @Override
        public void onAdRequested(AdRequest adRequest, HashMap map) {
            AdEventReporter.reportAdRequested(this, adRequest, map);
        }

        @Override
        public void onAdLoaded(AdRequest adRequest, HashMap map) {
            AdEventReporter.reportAdLoaded(this, adRequest, map);
        }

        @Override
        public void onAdOverlayClicked(AdRequest adRequest, HashMap map) {
            AdEventReporter.reportAdOverlayClicked(this, adRequest, map);
        }

        @Override
        public void onAdViewed(AdRequest adRequest, HashMap map) {
            AdEventReporter.reportAdViewed(this, adRequest, map);
        }

        @Override
        public void onAdReward(AdRequest adRequest, HashMap map) {
            AdEventReporter.reportAdRewarded(this, adRequest, map);
        }

        @Override
        public void onAdTimeout(AdRequest adRequest, HashMap map) {
            AdEventReporter.reportAdTimeout(this, adRequest, map);
        }

        @Override
        public void onAdSuccess(AdRequest adRequest, HashMap map) {
            AdEventReporter.reportAdSuccess(this, adRequest, map);
        }

        @Override
        public void onWaterfallPaused(AdRequest adRequest, HashMap map) {
            AdEventReporter.reportWaterfallPaused(this, adRequest, map);
        }

        @Override
        public void onWaterfallResumed(AdRequest adRequest, HashMap map) {
            AdEventReporter.reportWaterfallResumed(this, adRequest, map);
        }

        @Override
        public void onAdCancelled(AdRequest adRequest, HashMap map) {
            AdEventReporter.reportAdCancelled(this, adRequest, map);
        }

        @Override
        public void onAdError(AdRequest adRequest, HashMap map) {
            AdEventReporter.reportAdError(this, adRequest, map);
        }

        @Override
        public void onWaterfallError(AdRequest adRequest, HashMap map) {
            AdEventReporter.reportWaterfallError(this, adRequest, map);
        }

        @Override
        public void onWaterfallStarted(AdRequest adRequest, HashMap map) {
            AdEventReporter.reportWaterfallStarted(this, adRequest, map);
        }

        @Override
        public void onWaterfallCancelled(AdRequest adRequest, HashMap map) {
            AdEventReporter.reportWaterfallCancelled(this, adRequest, map);
        }

        @Override
        public void onAdDisplayError(AdRequest adRequest, HashMap map) {
            AdEventReporter.reportAdDisplayError(this, adRequest, map);
        }

        @Override
        public void onProviderInitialized(AdRequest adRequest, HashMap map) {
            AdEventReporter.reportAdProviderInitialized(this, adRequest, map);
        }

        @Override
        public void onAdRevenue(AdRequest adRequest, HashMap map) {
            AdEventReporter.reportAdRevenue(this, adRequest, map);
        }
    };
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static InAppAdManager instance;

    /**
     * @return Returns the In-App Ad Manager
     */
    public static InAppAdManager getInstance() {
        if (instance == null) {
            instance = new InAppAdManager();
        }
        return instance;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Synchronized on the manager because it is reached both from the listener and from loadAd.
     */
    public final synchronized void onAdAvailable() {
        this.ready = true;
        this.retryCount = 0;
        this.loading = false;
        broadcastAdLoaded();
    }

    public final synchronized void requestAd(Context context) {
        // Starting from 0, failures raise the count to 1, 2 and 3, each followed by another load,
        // so up to four attempts run; the fourth failure makes it 4 and ends the cycle.
        if (retryCount <= 3) {
            loadAd(context);
        } else {
            // The counter goes back to zero without loading, so the next requestAd call starts a
            // fresh cycle of attempts.
            retryCount = 0;
        }
    }

    public final AdRequest getAd() {
        if (ready) {
            return ad;
        } else {
            return null;
        }
    }

    /**
     * Reads the type from the loader's profile whether or not the ad is ready; returns null when
     * there is no ad or no loader.
     */
    public String getAdType() {
        if (ad != null && ad.getAdLoader() != null) {
            return ad.getAdLoader().getProfileModel().getType();
        } else {
            return null;
        }
    }

    public void loadAd(Context context) {
        if (loading) {
            return;
        }

        loading = true;

        AdsAPI ins = AdsAPI.INSTANCE;
        // The returned request may already carry a usable ad; otherwise the result arrives later
        // through adListener.
        AdRequest adRequest = AdsAPI.loadAd(context, "in_app", "", true, adListener);

        if (adRequest != null) {
            AdRequestInitStatus initStatus = adRequest.getStatus();
            // Only these two statuses mark the ad ready at once; any other status leaves loading
            // true until a waterfall callback arrives.
            switch (initStatus) {
                case AD_AVAILABLE:
                case CACHED_AD_AVAILABLE:
                    this.ad = adRequest;
                    onAdAvailable();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * @param adContainer Container the loaded ad is shown in; hidden if no ad is available
     */
    public void showAdIn(ViewGroup adContainer) {
        try {
            // Reads the singleton's ad rather than this object's fields.
            InAppAdManager manager = InAppAdManager.getInstance();
            AdRequest request = manager.getAd();
            // Without a ready ad or its loader the container is hidden.
            if (request != null && request.loadAd() != null) {
                ViewGroup adView = request.loadAd().getView();
                // The container is left unchanged while the provider is asked to load again.
                if (adView == null) { // If failed to load ad, reload
                    request.loadAd().getProvider().loadAd();
                } else {
                    // Clearing first keeps only one ad view in the container.
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                    adContainer.setVisibility(View.VISIBLE);
                }
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception is logged and the container keeps its current state.
            Logger.error(e);
        }
    }

    /**
     * Clears the loaded ad and the loading state so that another ad can be requested.
     */
    public void reset() {
        // retryCount is left untouched, so the failure path keeps counting across resets.
        ready = false;
        loading = false;
        ad = null;
    }

    public final void broadcastAdLoaded() {
        Logger.debug("Broadcasting ad loaded message");
        // Only receivers registered with LocalBroadcastManager for this action inside the app
        // process receive it.
        Intent intent = new Intent("ad_loaded_broadcast");
        LocalBroadcastManager.getInstance(CallMasterApp.getContext()).sendBroadcast(intent);
    }
}
