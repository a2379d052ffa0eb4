/*
 * Loads a Google Mobile Ads banner with a request built by AdRequestUtils and hands its callbacks
 * to a DfpAdListener bound to this loader. loadAd creates and stores the view synchronously, then
 * does the setup and the request on the main dispatcher. destroy sets the destroyed flag and tears
 * down whichever view is stored at that moment.
 */
package ads.loader

import android.content.Context
import base.AdLoader
import com.calldorado.base.models.AdProfileModel
import com.calldorado.base.models.CalldoradoAdsError
import com.google.android.gms.ads.AdView
import config.AdTestMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listener.AdLoaderListener

class DfpBiddingBannerLoader(context: Context, listener: AdLoaderListener, adProfileModel: AdProfileModel) :
    AdLoader(context, listener, adProfileModel) {
    private var destroyed = false
    private var adView: AdView? = null
    private val adUnitId = "/6499/example/banner"

    override fun destroy() {
        destroyed = true

        // Captured before launching, so the coroutine destroys this view even if a later loadAd
        // replaces adView.
        val view = adView
        CoroutineScope(Dispatchers.Main).launch {
            view?.destroy()
        }


    }

    override fun loadAd() {
        destroyed = false
        val adView = AdView(context())
        CoroutineScope(Dispatchers.Main).launch {
            // The catch is inside the coroutine, where the view is set up and loaded.
            try {
                // Test mode swaps in the fixed test unit for the profile's own unit.
                val adString: String = if (AdTestMode.isEnabled()) {
                    adUnitId
                } else {
                    adProfileModel().adUnit
                }
                val adSize = AdRequestUtils.adSizeFor(adProfileModel())
                adView.setAdUnitId(adString)
                adView.setAdSize(adSize)

                // Result reporting is delegated to DfpAdListener, which is given this loader.
                adView.setAdListener(DfpAdListener(adView.context, this@DfpBiddingBannerLoader))

                adView.loadAd(AdRequestUtils.buildRequest(adView.context, adProfileModel()))
            } catch (e: Exception) {
                e.printStackTrace()
                loaderListener().onAdFailed(
                    this@DfpBiddingBannerLoader, CalldoradoAdsError(
                        errorMessage = e.message,
                        prefix = "dfp",
                        adUnitId = adProfileModel().adUnit
                    )
                )
            }
        }
        // Runs before the launched coroutine has configured the view, so getAdView can return a
        // view whose request has not started yet.
        this.adView = adView
    }

    override fun isDestroyed(): Boolean {
        return destroyed
    }

    override fun isExpanded(): Boolean {
        return false
    }

    override fun getAdView(): AdView? {
        return adView
    }
}
