/*
 * Requests one native ad through the SDK's AdLoader and renders it into a LinearLayout container,
 * which getAdView returns from construction on. loadAd picks the unit, registers a native-ad
 * callback and a DfpAdListener, and starts the request. When an ad arrives, it replaces any
 * previous one, and populateNativeAdView inflates the native_ad layout, binds the ad's fields into
 * a NativeAdView and swaps it into the container. The destroyed flag decides whether an arriving
 * ad is kept or released, and destroy releases the ad currently held on the main dispatcher.
 */
package ads.loader

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import base.AdLoader
import com.calldorado.base.models.AdProfileModel
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import config.AdTestMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listener.AdLoaderListener
import logging.Logger
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R

class DfpBiddingNativeLoader(context: Context, listener: AdLoaderListener, adProfileModel: AdProfileModel) :
    AdLoader(context, listener, adProfileModel) {
    private var destroyed = false
    var nativeAd: NativeAd? = null
    /**
     * Created once with the loader and refilled on each populate, so a caller holding it sees new
     * ads without asking again.
     */
    var container = LinearLayout(context)
    private val adUnitId = "/6499/example/native"

    override fun destroy() {
        destroyed = true

        CoroutineScope(Dispatchers.Main).launch {
            nativeAd?.destroy()
        }

    }

    override fun loadAd() {
        destroyed = false
        // Test mode swaps in the fixed test unit for the profile's own unit.
        val adString: String = if (AdTestMode.isEnabled()) {
            adUnitId
        } else {
            adProfileModel().adUnit
        }
        val builder = com.google.android.gms.ads.AdLoader.Builder(context(), adString)
            .forNativeAd { nativeAd: NativeAd ->
                // A native ad arriving after destroy is released right away
                if (destroyed) {
                    nativeAd.destroy()
                } else {
                    // The previous ad is released before the new one is stored, so only one native
                    // ad is held at a time.
                    this.nativeAd?.destroy()
                    this.nativeAd = nativeAd
                    populateNativeAdView()
                }
            }
            .withAdListener(DfpAdListener(context(), this))
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setAdChoicesPlacement(0)
                    .setMediaAspectRatio(2)
                    .build()
            )
        val adLoader = builder.build()


        // Sends an empty ad-manager request rather than one from AdRequestUtils.buildRequest.
        adLoader.loadAd(AdManagerAdRequest.Builder().build())
    }

    override fun isDestroyed(): Boolean {
        return destroyed
    }

    override fun isExpanded(): Boolean {
        return false
    }

    override fun getAdView(): LinearLayout? {
        return container
    }

    fun populateNativeAdView() {
        // Inflated without a parent; the root is added to the container at the end.
        val adView = LayoutInflater.from(context())
            .inflate(R.layout.native_ad, null, false)
        val nativeAdViewDfp: NativeAdView = adView.findViewById(R.id.nativeAdView)
        adView.findViewById<View>(R.id.headline).let { headlineView ->
            (headlineView as TextView).text = nativeAd?.headline
            nativeAdViewDfp.headlineView = headlineView
        }

        // A missing or empty advertiser hides the view and leaves it unregistered with the
        // NativeAdView.
        adView.findViewById<TextView>(R.id.advertiser).let { advertiserView ->
            if (nativeAd?.advertiser?.isNotEmpty() == true) {
                advertiserView.text = nativeAd?.advertiser
                nativeAdViewDfp.advertiserView = advertiserView
            } else {
                advertiserView.visibility = View.GONE
            }
        }

        adView.findViewById<View>(R.id.body).let { bodyView ->
            (bodyView as TextView).text = nativeAd?.body
            nativeAdViewDfp.bodyView = bodyView
        }

        adView.findViewById<View>(R.id.callToAction).let { callToActionView ->
            (callToActionView as Button).text = nativeAd?.callToAction
            nativeAdViewDfp.callToActionView = callToActionView
        }

        adView.findViewById<View>(R.id.media).let { mediaView ->
            (mediaView as MediaView).apply {
                // Without media content, the MediaView is hidden and not registered.
                if (nativeAd?.mediaContent != null) {
                    setMediaContent(nativeAd?.mediaContent!!)
                    nativeAdViewDfp.mediaView = mediaView
                } else {
                    visibility = View.GONE
                }
            }
        }

        // The nonDfpView section is hidden only when the mediation adapter class name equals the
        // AdMob adapter; with any other adapter, or no response info, it stays visible.
        if (nativeAd?.responseInfo?.mediationAdapterClassName == "com.google.ads.mediation.admob.AdMobAdapter") {
            Logger.log(tag(), "buildNativeLayout: DFP layout")
            adView.findViewById<View>(R.id.nonDfpView).visibility = View.GONE
        }

        // The ad is attached only after every asset view has been assigned to the NativeAdView.
        nativeAd?.let {
            nativeAdViewDfp.setNativeAd(it)
        }

        // Clearing first keeps only the latest ad's layout in the container.
        container.removeAllViews()
        container.addView(adView.rootView)
    }

    companion object
}
