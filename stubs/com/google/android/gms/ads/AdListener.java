package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (its public API is not served): the callbacks of an ad view or
 * ad loader.
 */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
