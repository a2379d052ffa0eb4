/*
 * Loads a Google Ad Manager interstitial, keeps it once the SDK reports it loaded, and shows it
 * through the hosting Activity. loadAd starts the request on the main dispatcher, and the SDK's
 * load callback reports success or failure to the loader listener. The inner full-screen callback
 * forwards show failures, impressions, dismissals and clicks to the listeners. A destroyed flag,
 * shared by destroy, loadAd and the load callback, lets an ad that arrives after destroy be
 * rejected. showAd must follow a successful onAdLoaded, because only that callback sets the
 * interstitial.
 */
package ads.dfp

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.calldorado.base.models.AdProfileModel
import com.calldorado.base.models.CalldoradoAdsError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.AdLoaderListener
import loaders.AdLoader
import logging.AppLogger as AdLog

class DfpInterstitialLoader(
    context: Context,
    loaderListener: AdLoaderListener,
    adProfileModel: AdProfileModel
) :
    AdLoader(context, loaderListener, adProfileModel) {
    /**
     * Set by destroy, cleared at the start of each load, and read when the SDK hands back an ad.
     */
    private var destroyed = false
    /**
     * Declared lateinit and assigned only in the Activity branch of onAdLoaded, so calling showAd
     * before that branch runs throws UninitializedPropertyAccessException.
     */
    private lateinit var interstitialAd: AdManagerInterstitialAd
    /**
     * One callback instance is attached to every interstitial this loader receives.
     */
    private val fullScreenCallback = DfpFullScreenCallback(adProfileModel)

    override fun showAd(): Boolean {
        // Returns false without touching the ad when the context is not an Activity; otherwise it
        // calls show and returns true, whatever the show itself later reports.
        if (context() is Activity) {
            (context() as? Activity)?.let {
                interstitialAd.show(it)
            }
        } else {
            return false
        }
        return true
    }

    override fun destroy() {
        destroyed = true
    }

    override fun isDestroyed() = destroyed

    override fun loadAd() {
        // Each call launches in a fresh scope on the main thread; destroy does not cancel it.
        CoroutineScope(Dispatchers.Main).launch {
            // Clearing the flag lets a destroyed loader load again; a destroy that comes after
            // this line is still seen when the ad arrives.
            destroyed = false

            val adRequest = AdManagerAdRequest.Builder().build()

            AdManagerInterstitialAd.load(
                context(),
                adProfileModel().adUnit,
                adRequest,
                object : AdManagerInterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        AdLog.debug(tag(), "onAdFailedToLoad: $adError")
                        // The message joins the code, message and response info with "###", so
                        // code 3 becomes "3###" followed by the SDK message and response info.
                        loaderListener().onAdFailed(
                            this@DfpInterstitialLoader,
                            CalldoradoAdsError(
                                adError.code,
                                "${adError.code}###${adError.message}###${adError.responseInfo}",
                                adError.domain,
                                "dfp",
                                adProfileModel().adUnit
                            )
                        )
                    }

                    override fun onAdLoaded(customInterstitial: AdManagerInterstitialAd) {
                        AdLog.debug(tag(), "Ad was loaded.")

                        // The callback is attached before the checks below, even when the ad is
                        // then rejected.
                        customInterstitial.setFullScreenContentCallback(fullScreenCallback)

                        // The destroyed check comes first, so a destroyed loader reports failure
                        // even when its context is an Activity.
                        when {
                            destroyed -> loaderListener().onAdFailed(
                                this@DfpInterstitialLoader,
                                CalldoradoAdsError(
                                    1,
                                    "AdLoaderFailed, loader was destroyed before ad loaded",
                                    "dfp",
                                    "dfp",
                                    adProfileModel().adUnit
                                )
                            )
                            context() is Activity -> {
                                interstitialAd = customInterstitial

                                loaderListener().onAdLoaded(this@DfpInterstitialLoader, "no details on interstitials")
                            }
                            else -> {
                                // A non-Activity context could never show the ad, so it is dropped
                                // and reported with code 1.
                                loaderListener().onAdFailed(
                                    this@DfpInterstitialLoader,
                                    CalldoradoAdsError(
                                        1,
                                        "AdLoaderFailed, context is not an activity context, cant show interstitial",
                                        "dfp",
                                        "dfp",
                                        adProfileModel().adUnit
                                    )
                                )
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * An interstitial has no inline view to return.
     */
    override fun adView(): ViewGroup? = null

    /**
     * Being inner, it uses the outer loader's tag and listeners, but takes the ad unit for its
     * errors from its own adProfileModel.
     */
    internal inner class DfpFullScreenCallback(private val adProfileModel: AdProfileModel) :
        FullScreenContentCallback() {

        /**
         * Called when the ad failed to show full screen content.
         */
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            AdLog.error(tag(), "Ad failed to show fullscreen content.")
            // Unlike a load failure, this message carries only "code###message", with no response
            // info.
            loaderListener().onAdFailed(
                this@DfpInterstitialLoader, CalldoradoAdsError(
                    adError.code,
                    "${adError.code}###${adError.message}",
                    adError.domain,
                    "dfp",
                    adProfileModel.adUnit
                )
            )
        }

        /**
         * Called when an impression is recorded for an ad.
         */
        override fun onAdImpression() {
            AdLog.debug(tag(), "Ad recorded an impression.")
            // If no ad listener is set, the impression is only logged.
            adListener()?.onAdImpression()
        }

        /**
         * Called when ad shows full screen content.
         */
        override fun onAdShowedFullScreenContent() {
            // No listener is notified when the ad appears.
            AdLog.debug(tag(), "Ad showed fullscreen content.")

        }

        /**
         * Called when ad dismissed full screen content.
         */
        override fun onAdDismissedFullScreenContent() {
            AdLog.debug(tag(), "Ad dismissed fullscreen content.")
            adListener()?.onAdDismissed()
        }

        /**
         * Called when a click is recorded for an ad.
         */
        override fun onAdClicked() {
            AdLog.debug(tag(), "Ad was clicked.")
            // Unlike the impression and dismiss events, the click passes the loader itself.
            adListener()?.onAdClicked(this@DfpInterstitialLoader)
        }
    }
}
