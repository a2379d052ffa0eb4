/*
 * Loads and shows one MAX rewarded ad for an ad profile and relays its SDK callbacks. load must
 * run first: it stores the listener, profile and wrapper that the callbacks use, attaches this
 * object as the ad's listener and starts loading. Load results and rewards go to the
 * AdLoaderListener, which is handed the wrapper rather than this object. Display and click events
 * go to the RewardedBiddingListener given to the constructor.
 */
package applovin;

import android.app.Activity;
import android.content.Context;

import listener.AdLoaderListener;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.calldorado.base.models.AdProfileModel;
import com.calldorado.base.models.CalldoradoAdsError;

import logging.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class RewardedBiddingLoader extends Activity implements MaxRewardedAdListener {

    /**
     * Receives display and click events; fixed at construction, unlike the fields set by load.
     */
    public final RewardedBiddingListener listener;
    public final String tag = "7.0_AppLovinRewardedBiddingLoader";
    public AdLoaderListener loaderListener;
    public AdProfileModel adProfileModel;
    public MaxRewardedAd rewardedAd;
    public Context context;
    public ApplovinRewardedAdLoader biddingLoader;
    /**
     * Only ever set to 0, after a successful load notification.
     */
    public double bidPrice;
    public MaxAd maxAd;

    public RewardedBiddingLoader(RewardedBiddingListener objRewardedBiddingCallback) {
        Intrinsics.checkNotNullParameter(objRewardedBiddingCallback, "biddingActivityListenerCallback");

        this.listener = objRewardedBiddingCallback;
    }

    /**
     * Gets the rewarded ad for the profile's ad unit and registers this as its listener
     *
     * @param context               Holds a context
     * @param loaderListener        listener that receives the load and reward results
     * @param adProfileModel        the data of this specific ad instance to apply
     * @param applovinRewardWrapper the loader as a wrapper class  that hide the internal loader
     */
    public final void load(
            Context context,
            AdLoaderListener loaderListener,
            AdProfileModel
                    adProfileModel,
            ApplovinRewardedAdLoader applovinRewardWrapper
    ) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(loaderListener, "loaderListener");
        Intrinsics.checkNotNullParameter(adProfileModel, "adProfileModel");
        Intrinsics.checkNotNullParameter(applovinRewardWrapper, "objAppLovinRewardedBiddingLoader");

        this.adProfileModel = adProfileModel;
        this.loaderListener = loaderListener;
        this.context = context;
        this.biddingLoader = applovinRewardWrapper;

        // The context must be an Activity, or this cast throws ClassCastException. The ad starts
        // loading once this listener is attached.
        rewardedAd = MaxRewardedAd.getInstance(adProfileModel.getAdUnit(), (Activity) context);

        // Throws if getInstance returned null, before any listener is attached.
        Intrinsics.checkNotNullExpressionValue(
                rewardedAd,
                "getInstance( mObjAdProfi\u2026t, context as Activity  )"
        );
        // The listener is attached before loadAd, so callbacks from this load reach this object.
        rewardedAd.setListener(this);
        rewardedAd.loadAd();
    }


    /**
     * Shows the ad
     */
    public final void show() {
        // If load has not run, rewardedAd is null and the resulting exception is logged rather
        // than thrown; any failure from showAd is handled the same way.
        try {
            rewardedAd.showAd();
        } catch (Exception e) {
            Logger.log(tag, String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        Intrinsics.checkNotNullParameter(maxAd, "maxAd");

        try {
            this.maxAd = maxAd;

            // If onLoaded throws, the exception is logged and bidPrice is left unchanged.
            loaderListener.onLoaded(biddingLoader, "no details on rewardeds");
            bidPrice = 0;
        } catch (Exception e) {
            Logger.log(tag, String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        // Every failure is reported with code 1 and the profile's ad unit; the ad unit string and
        // the MaxError details are not passed on.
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
        // Click events carry the wrapper, so this listener sees the same object as the
        // AdLoaderListener.
        listener.onAdClicked(biddingLoader);
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
    }

    /**
     * Video start, video completion, hide and display failure are ignored.
     */
    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward maxReward) {
        // A null reward produces no callback; otherwise amount and label are forwarded together
        // with the wrapper.
        if (maxReward != null) {
            loaderListener.onUserRewarded(biddingLoader, maxReward.getAmount(), maxReward.getLabel());
        }
    }
}
