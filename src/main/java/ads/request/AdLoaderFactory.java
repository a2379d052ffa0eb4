/*
 * Picks and builds the ad loader for one ad profile from the profile's provider and type strings.
 * The single method on the shared companion compares the provider against three provider names,
 * then the type against the type constants for that provider, and constructs the matching loader.
 * A combination with no matching branch, or a loader that throws while being built, produces null
 * instead of a loader.
 */
package ads.request;

import android.content.Context;

import com.calldorado.base.models.AdProfileModel;
import com.calldorado.base.models.AdProvider;
import com.calldorado.base.models.AdType;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import ads.loader.DfpBannerLoader;
import ads.loader.DfpBiddingBannerLoader;
import ads.loader.DfpBiddingNativeLoader;
import ads.loader.DisabledBannerLoader;

import applovin.AppLovinInterstitialBiddingLoader;
import applovin.AppLovinNativeBiddingLoader;
import applovin.ApplovinRewardedAdLoader;

import banner.ApplovinBannerAdLoader;
import base.AdLoader;
import listener.AdLoaderListener;
import logging.Logger;

/**
 * Factory creating the ad loader for an ad profile's provider and type.
 */
public final class AdLoaderFactory {
  /**
   * Shared, stateless instance through which callers reach createAdLoader.
   */
  public static final Companion companion = new Companion(null);

  public static final class Companion {
    public Companion() {
    }

    /**
     * The marker argument is ignored; this constructor only delegates to the no-argument one.
     */
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Creates the ad loader matching the profile's provider and type.
     *
     * @param context        the context
     * @param adProfileModel the ad profile model
     * @param listener       the listener
     * @return the ad loader, or null if none matches or creating it failed
     */
    public final AdLoader createAdLoader(Context context, AdProfileModel adProfileModel,
        AdLoaderListener listener) {
      // These checks run before the try block, so a null argument throws to the caller instead of
      // being logged and turned into a null result.
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(adProfileModel, "adProfileModel");
      Intrinsics.checkNotNullParameter(listener, "listener");
      AdLoader adLoader = null;
      try {
        // The provider must equal the enum constant's name exactly, case included; a null or
        // unknown provider matches no branch and the method returns null.
        String provider = adProfileModel.getProvider();
        if (Intrinsics.areEqual(provider, AdProvider.dfp.name())) {
          String type = adProfileModel.getType();
          if (Intrinsics.areEqual(type, AdType.Companion.getBANNER())) {
            adLoader = new DfpBannerLoader(context, adProfileModel, listener);
          } else if (Intrinsics.areEqual(type, AdType.Companion.getINTERSTITIAL())) {
            // For the dfp provider only banner and interstitial are mapped, and interstitial gets
            // the disabled banner loader; any other dfp type yields null.
            adLoader = new DisabledBannerLoader(context, adProfileModel, listener);
          }
        } else if (Intrinsics.areEqual(provider, AdProvider.dfp_open_bidding.name())) {
          String type = adProfileModel.getType();
          if (Intrinsics.areEqual(type, AdType.Companion.getNATIVE())) {
            // The bidding and AppLovin loaders take (context, listener, profile), while the dfp
            // loaders above take (context, profile, listener).
            adLoader = new DfpBiddingNativeLoader(context, listener, adProfileModel);
          } else if (Intrinsics.areEqual(type, AdType.Companion.getBANNER())) {
            adLoader = new DfpBiddingBannerLoader(context, listener, adProfileModel);
          }
        } else if (Intrinsics.areEqual(provider, AdProvider.applovin.name())) {
          String type = adProfileModel.getType();
          if (Intrinsics.areEqual(type, AdType.Companion.getNATIVE())) {
            adLoader = new AppLovinNativeBiddingLoader(context, listener, adProfileModel);
          } else if (Intrinsics.areEqual(type, AdType.Companion.getBANNER())) {
            adLoader = new ApplovinBannerAdLoader(context, listener, adProfileModel);
          } else if (Intrinsics.areEqual(type, AdType.Companion.getINTERSTITIAL())) {
            adLoader = new AppLovinInterstitialBiddingLoader(context, listener, adProfileModel);
          } else if (Intrinsics.areEqual(type, AdType.Companion.getREWARDED())) {
            adLoader = new ApplovinRewardedAdLoader(context, listener, adProfileModel);
          }
        }
      } catch (Exception e) {
        // A failure while reading the profile or constructing a loader is only logged, so adLoader
        // stays null and the caller sees the same null as for an unmatched provider and type.
        Logger.log("AdloaderFactory", "createAdLoader Exception " + e.getMessage());
      }
      return adLoader;
    }
  }
}
