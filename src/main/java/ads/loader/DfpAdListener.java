/*
 * Bridges Mobile Ads banner callbacks to the loader's two listeners: load success and failure go
 * to the loader listener, clicks and impressions to the optional ad event listener. Clicked,
 * failed, loaded and opened callbacks do nothing once the loader is destroyed, and every callback
 * except onAdClosed prints and swallows exceptions. The adClosed and clickForwarded flags keep one
 * impression from reporting more than one click: an open counts as a click unless the ad was just
 * closed, and repeat clicks are dropped until the next close or impression.
 */
package ads.loader;

import android.content.Context;

import base.AdLoader;

import com.calldorado.base.models.CalldoradoAdsError;

import listeners.AdEventListener;

import logging.Logger;

import java.util.List;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DfpAdListener extends com.google.android.gms.ads.AdListener {
    public static final Companion Companion = new Companion(null);

    public AdLoader loader;
    public Context context;
    /**
     * True after onAdClosed until the next impression; while true, onAdOpened is not counted as a
     * click.
     */
    public boolean adClosed;
    /** Set once a click has been forwarded; cleared by onAdClosed and onAdImpression. */
    private boolean clickForwarded;

    public DfpAdListener(Context context, AdLoader loader) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(loader, "loader");
        this.context = context;
        this.loader = loader;

    }

    @Override
    public void onAdClicked() {
        Logger.log("7.0_DfpAdListener", "onAdClicked");
        try {
            if (loader.isDestroyed()) {
                return;
            }
            // An open followed by a real click callback would otherwise report two clicks for one
            // impression.
            if (clickForwarded) {
                return;
            }
            clickForwarded = true;
            AdEventListener adListener = loader.getAdListener();
            if (adListener != null) {
                adListener.onClicked(loader);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onAdClosed() {
        Logger.log("7.0_DfpAdListener", "onAdClosed");
        // Marks the ad closed so a later open without a fresh impression is not counted as a
        // click.
        adClosed = true;
        clickForwarded = false;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        Intrinsics.checkNotNullParameter(adError, "adError");
        Logger.log("7.0_DfpAdListener", "onAdFailedToLoad");
        try {
            if (loader.isDestroyed()) {
                return;
            }
            // Response info may be absent; when present, each mediation adapter's class name and
            // error message is logged before the failure is reported.
            ResponseInfo responseInfo = adError.getResponseInfo();
            if (responseInfo != null) {
                List<AdapterResponseInfo> list = responseInfo.getAdapterResponses();
                if (list != null) for (AdapterResponseInfo adapterResponseInfo : list) {
                    String header = "onAdFailedToLoad: Adapter = " + adapterResponseInfo.getAdapterClassName() + ", error = ";
                    AdError adapterError = adapterResponseInfo.getAdError();
                    Logger.log("7.0_DfpAdListener", header + (adapterError != null ? adapterError.getMessage() : null));

                }
            }
            // The error is wrapped with the "dfp" network tag and the profile's ad unit so the
            // loader listener can tell which placement failed.
            loader.getLoaderListener().onLoadFailed(loader, new CalldoradoAdsError(adError.getCode(), adError.getMessage(), adError.getDomain(), "dfp", loader.getProfile().getAdUnit()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdImpression() {
        Logger.log("7.0_DfpAdListener", "onAdImpression");
        try {
            // A new impression resets both flags, so the next open or click counts again.
            adClosed = false;
            clickForwarded = false;
            AdEventListener adListener = loader.getAdListener();
            if (adListener != null) {
                adListener.onImpression();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoaded() {
        Logger.log("7.0_DfpAdListener", "onAdLoaded");
        try {
            if (loader.isDestroyed()) {
                return;
            }
            loader.getLoaderListener().onLoaded(loader, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAdOpened() {
        Logger.log("7.0_DfpAdListener", "onAdOpened");
        try {
            if (loader.isDestroyed()) {
                return;
            }
            // Opens that follow a close are ignored; otherwise the open goes through onAdClicked
            // and its duplicate guard.
            if (!adClosed) {
                onAdClicked();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds no members; it exists only as the static Companion instance.
     */
    public static final class Companion {
        public Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
