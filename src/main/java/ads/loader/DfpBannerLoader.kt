/*
 * Loads one ad-manager banner into an AdManagerAdView for an ad profile and reports the outcome to
 * the loader listener. loadAd builds, configures and loads the view on the main dispatcher. The
 * AdListener built in init then receives SDK callbacks: load results go to the loader listener,
 * and clicks, closes and impressions go to the event listener. A shared destroyed flag, set by
 * destroy and cleared by loadAd, makes most callbacks return early so a torn-down loader stops
 * reporting. getAdView returns the view only after the coroutine in loadAd has assigned it.
 */
package ads.loader

import android.content.Context
import android.view.ViewGroup
import base.AdLoader
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.calldorado.base.models.AdProfileModel
import com.calldorado.base.models.CalldoradoAdsError
import config.AdTestMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listener.AdLoaderListener
import logging.Logger

class DfpBannerLoader(context: Context, adProfileModel: AdProfileModel, listener: AdLoaderListener) :
    AdLoader(context, listener, adProfileModel) {
    /**
     * Null until the coroutine launched by loadAd runs, and each loadAd call replaces it with a
     * fresh view; onAdLoaded treats a null view as a failure.
     */
    var adManagerView: AdManagerAdView? = null
    private var adListener: AdListener
    /**
     * Written by destroy and loadAd and read by the listener callbacks; it does not cancel a
     * request in flight, it only stops results from being reported.
     */
    private var destroyed = false
    override fun destroy() {
        Logger.log(tag(), "destroy")
        destroyed = true
        // The flag above is set synchronously, so callbacks that arrive before this
        // main-dispatcher coroutine runs are already ignored.
        CoroutineScope(Dispatchers.Main).launch {
            if (adManagerView != null) {
                adManagerView?.destroy()
            }
        }
    }

    override fun loadAd() {
        Logger.log(tag(), "loadAd")
        // Cleared so that a loader reused after destroy reports results again.
        destroyed = false
        CoroutineScope(Dispatchers.Main).launch {
            // The catch is inside the coroutine, where the view is built and loaded.
            try {
                adManagerView = AdManagerAdView(context())
                adManagerView?.setAdUnitId(
                    if (AdTestMode.isEnabled()) {
                        // Test mode swaps in the fixed test unit for the profile's own unit.
                        TEST_BANNER_ID
                    } else {
                        adProfileModel().adUnit
                    }
                )
                // Sizes come from the profile through AdRequestUtils.adSizeFor, so the choice of
                // size is made outside this class.
                adManagerView?.setAdSizes(AdRequestUtils.adSizeFor(adProfileModel()))
                // Attached before the request below is started, so load results reach the
                // callbacks built in init.
                adManagerView?.setAdListener(adListener)
                val adRequest = AdManagerAdRequest.Builder().build()
                adManagerView?.loadAd(adRequest)
            } catch (e: Exception) {
                e.printStackTrace()
                // Failures while building or configuring the view are reported with the profile's
                // unit and the exception message, but with no error code.
                loaderListener().onAdFailed(
                    this@DfpBannerLoader, CalldoradoAdsError(
                        errorMessage = e.message,
                        prefix = "dfp",
                        adUnitId = adProfileModel().adUnit
                    )
                )
            }
        }
    }

    override fun getAdView(): ViewGroup? {
        Logger.log(tag(), "getAdView")
        return adManagerView
    }

    override fun isDestroyed(): Boolean {
        return destroyed
    }

    override fun isExpanded(): Boolean {
        return false
    }

    init {
        adListener = object : AdListener() {
            // The listener is built once in init and this flag is never reset, so at most one
            // click is forwarded over the loader's lifetime, across reloads too.
            private var clicked = false

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad
                Logger.log(tag(), "onAdClicked")
                if (destroyed) return
                // Both the SDK click path and onAdOpened arrive here, and the clicked guard makes
                // a click that also opens an overlay count only once.
                if (eventListener() != null && !clicked) {
                    clicked = true
                    eventListener()?.onAdClicked(this@DfpBannerLoader)
                }
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to be returned to the app after clicking on an ad
                Logger.log(tag(), "onAdClosed")
                if (eventListener() != null) eventListener()?.onAdClosed()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // Code to be executed when an ad request fails
                try {
                    Logger.log(tag(), "onAdFailedToLoad")
                    if (destroyed) return

                    // Joins code, message and response info with ###; for example, code 3 with
                    // message "No fill." gives "3###No fill.###" followed by the response info
                    // text.
                    var errorMessage =
                        "${loadAdError.code}###${loadAdError.message}###${loadAdError.responseInfo}"

                    listener.onAdFailed(
                        this@DfpBannerLoader,
                        CalldoradoAdsError(
                            errorCode = loadAdError.code,
                            errorMessage = errorMessage,
                            adapterResponseInfo = loadAdError.domain,
                            prefix = "dfp",
                            adUnitId = adProfileModel.adUnit
                        )
                    )
                } catch (e: Exception) {
                    // Reached only if building or sending the error throws; a generic code 1 is
                    // reported instead, so the listener still learns of the failure.
                    if (destroyed) return
                    listener.onAdFailed(
                        this@DfpBannerLoader, CalldoradoAdsError(
                            errorCode = 1,
                            errorMessage = "onAdLoaderFailed Exception ${e.message}",
                            adapterResponseInfo = "dfp",
                            prefix = "dfp",
                            adUnitId = adProfileModel.adUnit
                        )
                    )
                }
            }

            override fun onAdImpression() {
                // Code to be executed when an impression is recorded for an ad
                try {
                    Logger.log(tag(), "onAdImpression")
                    // Any exception from the event listener is printed and swallowed, so it does
                    // not propagate out of the SDK callback.
                    eventListener()?.onAdImpression()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading
                Logger.log(tag(), "onAdLoaded")
                if (destroyed) return
                // A loaded callback with no view is turned into a failure with code 1; on success,
                // an empty string is passed as the second argument.
                if (adManagerView != null) listener.onAdLoaded(
                    this@DfpBannerLoader, ""
                ) else listener.onAdFailed(
                    this@DfpBannerLoader, CalldoradoAdsError(
                        errorCode = 1,
                        errorMessage = "onAdLoaded had dfpAdView = null",
                        adapterResponseInfo = "dfp",
                        prefix = "dfp",
                        adUnitId = adProfileModel.adUnit
                    )
                )
            }

            override fun onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Logger.log(tag(), "onAdOpened")
                if (destroyed) return

                // Opening an overlay counts as a click when onAdClicked has not fired yet, so an
                // open that comes without a click still produces one click event.
                if (!clicked) {
                    onAdClicked()
                }
            }
        }
    }

    companion object {
        /**
         * Ad unit used instead of the profile's unit while AdTestMode is enabled.
         */
        private const val TEST_BANNER_ID = "/6499/example/banner"
    }
}
