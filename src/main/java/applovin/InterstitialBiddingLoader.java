package applovin;

import android.app.Activity;
import android.content.Context;

import listener.AdLoaderListener;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.calldorado.base.models.AdProfileModel;
import com.calldorado.base.models.CalldoradoAdsError;

import logging.Logger;

import kotlin.jvm.internal.Intrinsics;

/**
 * Wraps one interstitial ad. Load results go to the AdLoaderListener and display and click events
 * go to the bidding listener, always with the wrapper loader.
 */
public final class InterstitialBiddingLoader extends Activity implements MaxAdListener {

    public final InterstitialBiddingListener listener;
    public final String tag = "7.0_AppLovinInterstitialBiddingLoader";
    public AdLoaderListener loaderListener;
    public AdProfileModel adProfileModel;
    public MaxInterstitialAd interstitialAd;
    public Context context;
    public AppLovinInterstitialBiddingLoader biddingLoader;
    public double bidPrice;
    public MaxAd maxAd;

    public InterstitialBiddingLoader(InterstitialBiddingListener interstitialActivityListenerCallback) {
        Intrinsics.checkNotNullParameter(interstitialActivityListenerCallback, "interstitialActivityListenerCallback");

        this.listener = interstitialActivityListenerCallback;
    }

    /**
     * Creates the interstitial ad for the profile's ad unit and registers this as its listener
     *
     * @param context         Holds a context
     * @param loaderListener  listener that receives the load results
     * @param adProfileModel  the data of this specific ad instance to apply
     * @param biddingWrapper  the loader as a wrapper class  that hide the internal loader
     */
    public final void load(Context context, AdLoaderListener loaderListener, AdProfileModel adProfileModel, AppLovinInterstitialBiddingLoader biddingWrapper) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(loaderListener, "loaderListener");
        Intrinsics.checkNotNullParameter(adProfileModel, "adProfileModel");
        Intrinsics.checkNotNullParameter(biddingWrapper, "objAppLovinInterstitialBiddingLoader");

        this.adProfileModel = adProfileModel;
        this.loaderListener = loaderListener;
        this.context = context;
        this.biddingLoader = biddingWrapper;

        // The context must be an Activity, or this cast throws ClassCastException. Each call
        // creates a new ad object and starts loading it.
        interstitialAd = new MaxInterstitialAd(adProfileModel.getAdUnit(), (Activity) context);
        interstitialAd.setListener(this);
        interstitialAd.loadAd();
    }

    /**
     * Releases the interstitial ad, if one was created.
     */
    public final void destroy() {
        if (interstitialAd != null) interstitialAd.destroy();
    }

    /**
     * Shows the ad
     */
    public final void show() {
        try {
            // Before load has run, the field is null. The resulting exception, like any thrown by
            // showAd, is logged and not rethrown.
            interstitialAd.showAd();
        } catch (Exception e) {
            Logger.log(tag, String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        Intrinsics.checkNotNullParameter(maxAd, "maxAd");

        try {
            this.maxAd = maxAd;
            // Exceptions from the loader listener are logged here and not passed back to the SDK.
            loaderListener.onLoaded(biddingLoader, "no details on interstitials");
            bidPrice = 0;
        } catch (Exception e) {
            Logger.log(tag, String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        // The SDK's error is not forwarded. Every failure reports code 1 together with the
        // profile's ad unit.
        loaderListener.onLoadFailed(biddingLoader, new CalldoradoAdsError(1, "onAdLoadFailed Error", "applovin", "applovin", adProfileModel.getAdUnit()));
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        Intrinsics.checkNotNullParameter(maxAd, "maxAd");

        listener.onAdDisplayed();
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        Intrinsics.checkNotNullParameter(maxAd, "maxAd");
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        Intrinsics.checkNotNullParameter(maxAd, "maxAd");
        // Clicks reach the bidding listener with the wrapper, while hidden and display-failed
        // events are dropped.
        listener.onAdClicked(biddingLoader);
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
    }
}
