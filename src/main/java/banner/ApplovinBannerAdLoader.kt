package banner

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import applovin.AppLovinHelper
import applovin.loadWhenAppLovinReady
import base.AdLoader
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxErrorCode
import com.applovin.mediation.ads.MaxAdView
import com.calldorado.base.models.AdProfileModel
import com.calldorado.base.models.CalldoradoAdsError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listener.AdLoaderListener
import logging.Logger

/**
 * AppLovin banner: a MaxAdView for the profile's ad unit, shown in this loader's container. The
 * SDK is initialized first when needed, as for the other AppLovin loaders.
 */
class ApplovinBannerAdLoader(
    context: Context,
    loaderListener: AdLoaderListener,
    adProfileModel: AdProfileModel
) : AdLoader(context, loaderListener, adProfileModel) {

    private val logTag = "7.0_ApplovinBannerAdLoader"
    private val container = FrameLayout(context)
    private var maxAdView: MaxAdView? = null
    private var destroyed = false

    override fun getLogTag(): String {
        return logTag
    }

    override fun getAdView(): ViewGroup {
        return container
    }

    override fun isDestroyed(): Boolean {
        return destroyed
    }

    override fun destroy() {
        destroyed = true
        CoroutineScope(Dispatchers.Main).launch {
            maxAdView?.destroy()
            container.removeAllViews()
        }
    }

    override fun loadAd() {
        destroyed = false
        Logger.log(logTag, "loadAd")
        loadWhenAppLovinReady { performAdLoad() }
    }

    private fun performAdLoad() {
        if (destroyed) return
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val view = MaxAdView(adProfileModel.adUnit, context)
                view.setListener(BannerListener())
                maxAdView?.destroy()
                maxAdView = view
                container.removeAllViews()
                container.addView(view)
                view.loadAd()
            } catch (e: Exception) {
                Logger.log(logTag, "loadAd Exception ${e.message}")
                if (!destroyed) {
                    loaderListener.onAdLoaderFailed(
                        this@ApplovinBannerAdLoader, CalldoradoAdsError(
                            MaxErrorCode.UNSPECIFIED,
                            "loadAd Exception ${e.message}",
                            "applovin",
                            "applovin",
                            adProfileModel.adUnit
                        )
                    )
                }
            }
        }
    }

    inner class BannerListener : MaxAdViewAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            if (destroyed) return
            loaderListener.onAdLoaderSuccess(this@ApplovinBannerAdLoader, AppLovinHelper.describeWaterfall(ad))
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            if (destroyed) return
            loaderListener.onAdLoaderFailed(
                this@ApplovinBannerAdLoader, CalldoradoAdsError(
                    error.code,
                    AppLovinHelper.describeWaterfallError(error),
                    "applovin",
                    "applovin",
                    adProfileModel.adUnit
                )
            )
        }

        override fun onAdClicked(ad: MaxAd) {
            if (destroyed) return
            adListener?.onAdClicked(this@ApplovinBannerAdLoader)
        }

        override fun onAdDisplayed(ad: MaxAd) {
            adListener?.onAdImpression()
        }

        override fun onAdHidden(ad: MaxAd) {
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        }

        override fun onAdExpanded(ad: MaxAd) {
        }

        override fun onAdCollapsed(ad: MaxAd) {
        }
    }
}
