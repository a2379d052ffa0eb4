package listener;

import base.AdLoader;

import com.calldorado.base.models.CalldoradoAdsError;

/**
 * A loader's answers to the waterfall that started it. The loaders also call the default methods,
 * which are other names of the five events.
 */
public interface AdLoaderListener {
    void onAdLoaderSuccess(AdLoader adLoader, String detailsStr);

    void onAdLoaderFailed(AdLoader adLoader, CalldoradoAdsError error);

    void onProviderInitialized(AdLoader adLoader, String providerStr, long initTime);

    void onRevenue(AdLoader adLoader, double revenue, String placementIdStr);

    void onReward(AdLoader adLoader, int amount, String labelStr);

    default void onAdLoaded(AdLoader adLoader, String detailsStr) {
        onAdLoaderSuccess(adLoader, detailsStr);
    }

    default void onAdLoaderLoaded(AdLoader adLoader, String detailsStr) {
        onAdLoaderSuccess(adLoader, detailsStr);
    }

    default void onLoaded(AdLoader adLoader, String detailsStr) {
        onAdLoaderSuccess(adLoader, detailsStr);
    }

    default void onAdFailed(AdLoader adLoader, CalldoradoAdsError error) {
        onAdLoaderFailed(adLoader, error);
    }

    default void onLoadFailed(AdLoader adLoader, CalldoradoAdsError error) {
        onAdLoaderFailed(adLoader, error);
    }

    default void onSdkInitialized(AdLoader adLoader, String providerStr, long initTime) {
        onProviderInitialized(adLoader, providerStr, initTime);
    }

    default void onAdRevenuePaid(AdLoader adLoader, double revenue, String placementIdStr) {
        onRevenue(adLoader, revenue, placementIdStr);
    }

    default void onUserRewarded(AdLoader adLoader, int amount, String labelStr) {
        onReward(adLoader, amount, labelStr);
    }
}
