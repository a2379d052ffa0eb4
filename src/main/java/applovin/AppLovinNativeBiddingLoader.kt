/*
 * Loads one AppLovin MAX native ad for an ad profile and gives it to an AdLoaderListener as a view
 * inside a FrameLayout container. loadAd first checks whether the SDK is initialized. If it is
 * not, loadAd starts initialization and then either reports failure at once or defers the load to
 * the init callback, depending on the profile's waitForInit flag. performTheAdLoad builds a fresh
 * MaxNativeAdLoader on the main thread, attaches a revenue listener and a NativeAdListener, and
 * loads with or without a template view chosen by the profile's template number. When an ad loads,
 * templates 3 and 4 switch to a layout picked from the media aspect ratio, and the result replaces
 * the container's content. A destroyed flag, cleared by loadAd and set by destroy, makes the load
 * and the ad callbacks return early after teardown.
 */
package applovin

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

import base.AdLoader

import listener.AdLoaderListener

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.calldorado.base.models.AdProfileModel
import com.calldorado.base.models.CalldoradoAdsError

import logging.Logger

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R

/**
 * isRefreshable returns false. Calling loadAd again goes through releaseAd, which destroys the
 * previous ad and loader before a new loader is built.
 */
class AppLovinNativeBiddingLoader(
    context: Context,
    loaderListener: AdLoaderListener,
    adProfileModel: AdProfileModel
) :
    AdLoader(context, loaderListener, adProfileModel) {

    private val logTag = "7.0_AppLovinNativeBiddingLoader"

    /**
     * A new loader is created on every load attempt, and destroy sets it to null. A loaded ad is
     * destroyed through this loader, which is why releaseAd handles maxAd before destroying the
     * loader itself.
     */
    private var nativeAdLoader: MaxNativeAdLoader? = null
    /**
     * Holds the ad currently shown in adContainer. It is assigned only at the end of a successful
     * onNativeAdLoaded and cleared by releaseAd.
     */
    private var maxAd: MaxAd? = null

    /**
     * destroy sets this flag and loadAd clears it. performTheAdLoad and every listener callback
     * return early while it is true.
     */
    private var destroyed = false
    /**
     * Holds the rounded width-to-height ratio as text, such as "1.333". Only createDynamicAdView
     * writes it, and it stays empty until that runs.
     */
    private var ratio = ""

    override fun getLogTag(): String {
        return logTag
    }

    override fun isDestroyed(): Boolean {
        return destroyed
    }

    override fun isRefreshable(): Boolean {
        return false
    }

    /**
     * Returns the same container for the loader's whole lifetime, so callers can keep one view
     * while each successful load swaps its child.
     */
    override fun getAdView(): ViewGroup {
        return adContainer
    }

    private val adContainer: ViewGroup = FrameLayout(context)
    /**
     * Collects waterfall notes during onNativeAdLoaded, so an exception there can report how far
     * the handling got.
     */
    private var waterfallMessage = ""

    /**
     * Sets the small template's icon ImageView to a width of 5 pixels, so an icon slot with no
     * image takes almost no space. It does nothing if the view or the icon is absent.
     */
    private fun fixIconSize(adView: MaxNativeAdView?) {
        Log.d(getLogTag(), "onNativeAdLoaded: asset icon is null")

        adView?.findViewById<ImageView>(R.id.native_ad_small_icon)?.let { icon ->
            icon.layoutParams = icon.layoutParams.apply {
                width = 5
            }
        }
    }

    /**
     * Builds the default full-size template, which has a media slot. If inflating or binding
     * throws, it returns null, and MaxNativeAdLoader.loadAd then receives null.
     */
    private fun createAppTemplateView(): MaxNativeAdView? {
        return try {
            val binder = MaxNativeAdViewBinder.Builder(R.layout.native_ad_template_default)
                .setOptionsContentViewGroupId(R.id.native_ad_options)
                .setTitleTextViewId(R.id.native_ad_title)
                .setBodyTextViewId(R.id.native_ad_body)
                .setAdvertiserTextViewId(R.id.native_ad_advertiser)
                .setIconImageViewId(R.id.native_ad_icon)
                .setMediaContentViewGroupId(R.id.native_ad_media)
                .setCallToActionButtonId(R.id.native_ad_cta)
                .build()
            MaxNativeAdView(binder, getContext())
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Uses the small layout with its own view IDs and binds no media slot, so ads in this template
     * show no main image or video.
     */
    private fun createAltTemplateView(): MaxNativeAdView? {
        return try {
            val binder = MaxNativeAdViewBinder.Builder(R.layout.native_ad_template_small)
                .setOptionsContentViewGroupId(R.id.native_ad_options)
                .setTitleTextViewId(R.id.native_ad_small_title)
                .setBodyTextViewId(R.id.native_ad_small_body)
                .setAdvertiserTextViewId(R.id.native_ad_small_advertiser)
                .setIconImageViewId(R.id.native_ad_small_icon)
                .setCallToActionButtonId(R.id.native_ad_small_cta)
                .build()
            MaxNativeAdView(binder, getContext())
        } catch (e: Exception) {
            null
        }
    }


    fun getRatio(): String {
        return ratio
    }

    // Creates a new MaxNativeAdView from a template chosen by the width-to-height ratio
    // to prevent resizing of the media asset.
    private fun createDynamicAdView(widthToHeightRatio: Float): MaxNativeAdView {
        // Stays 0.0 when rounding throws. roundToInt throws for NaN, so a NaN input falls through
        // to the default layout.
        var ratioDouble: Double = 0.0
        try {
             // Rounds to three decimals. For example, 1.3333334 becomes 1333 / 1000.0 = 1.333, and
             // 0.5625 becomes 563 / 1000.0 = 0.563, because roundToInt rounds ties upward.
             ratioDouble = (widthToHeightRatio * 1000.0).roundToInt() / 1000.0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Logger.log(getLogTag(), "getDynamicAdViewFromRation: rounded ratio = $ratioDouble")

        // The bands are checked in order on the rounded value. 1.333 picks the wide layout, 1.2
        // the square one and 0.563 the half one. 1.91, anything above 1.4, zero and negative
        // values all get the default layout. Rounded values have three decimals, so the gaps
        // between bands, such as 1.200 to 1.201, hold no reachable value.
        val layoutResId = when {
            ratioDouble >= 1.201 && ratioDouble <= 1.4 -> {
                Logger.log(getLogTag(), "getDynamicAdViewFromRation: template 1.3")
                R.layout.native_ad_template_wide
            }

            ratioDouble >= 0.7 && ratioDouble <= 1.200 -> {
                Logger.log(getLogTag(), "getDynamicAdViewFromRation: template 1")
                R.layout.native_ad_template_square
            }

            ratioDouble >= 0.001 && ratioDouble <= 0.699 -> {
                Logger.log(getLogTag(), "getDynamicAdViewFromRation: template 0.5")
                R.layout.native_ad_template_half
            }

            else -> {
                Logger.log(getLogTag(), "getDynamicAdViewFromRation: template default, 1.91")
                R.layout.native_ad_template_default
            }
        }
        // All four layouts are bound with the same view IDs. native_ad_media must exist in each
        // one as a LinearLayout, because its layoutParams are read below without a null check.
        val adView: MaxNativeAdView = MaxNativeAdView(
            MaxNativeAdViewBinder.Builder(layoutResId)
                .setOptionsContentViewGroupId(R.id.native_ad_options)
                .setTitleTextViewId(R.id.native_ad_title)
                .setBodyTextViewId(R.id.native_ad_body)
                .setAdvertiserTextViewId(R.id.native_ad_advertiser)
                .setIconImageViewId(R.id.native_ad_icon)
                .setMediaContentViewGroupId(R.id.native_ad_media)
                .setCallToActionButtonId(R.id.native_ad_cta)
                .build(), getContext()
        )
        val mediaView = adView.findViewById<LinearLayout>(R.id.native_ad_media)

        // Change the aspect ratio of the mediaView to agree with the aspect ratio of the media
        // asset that is yielded by the mediation adapters.
        val params = mediaView.layoutParams as? ConstraintLayout.LayoutParams
        // ConstraintLayout reads "1.333" as width divided by height. The ratio only takes effect
        // when the media slot's parent supplies ConstraintLayout params.
        params?.dimensionRatio = ratioDouble.toString()
        mediaView.layoutParams = params
        ratio = ratioDouble.toString()
        // The same string is kept for getRatio and saved to NativeAdRatioCache, so both hold the ratio
        // of the last dynamic view built; ratio stays empty until one is built.
        NativeAdRatioCache.saveRatio(ratio)
        // The view is returned without content; the caller renders the ad into it through
        // nativeAdLoader.render.
        return adView
    }

    /**
     * Starts a load. The outcome always arrives later through the loader listener, never as a
     * return value.
     */
    override fun loadAd() {

        // Cleared so that an instance that was destroyed earlier can run a new load.
        destroyed = false

        Logger.log(getLogTag(), "loadAd")


        // When the SDK is not ready, there are two paths. With waitForInit true, the load waits
        // for the init callback. With waitForInit false, failure code 1 is reported at once, and
        // this call loads nothing, even after initialization completes.
        if (!AppLovinHelper.isSdkInitialized(getContext())) {
            Logger.log(getLogTag(), "applovin is not yet initialized")
            // kick off initialization in general
            CoroutineScope(Dispatchers.Main).launch {
                Logger.log(getLogTag(), "trying to initialize applovin")
                val initStartTime = System.currentTimeMillis()

                AppLovinHelper.initialize(getContext(), getAdProfileModel().adRetry) {
                    // Initialization complete; the callback can be used to kick off ad loading

                    Logger.log(getLogTag(), "applovin is now initialized")

                    // Elapsed milliseconds since the coroutine started. This value is reported
                    // through onSdkInitialized whether or not a load follows.
                    val initFinishTime = System.currentTimeMillis() - initStartTime
                    if (getAdProfileModel().waitForInit) {
                        performTheAdLoad()
                    }

                    getLoaderListener().onSdkInitialized(
                        this@AppLovinNativeBiddingLoader,
                        "applovin",
                        initFinishTime
                    )
                }

            }

            // This check runs without waiting for the initialization that was just launched.
            if (!getAdProfileModel().waitForInit) {
                Logger.log(getLogTag(), "returning onAdLoaderFailed")


                getLoaderListener().onAdLoaderFailed(
                    this, CalldoradoAdsError(
                        1,
                        "1###not initialized###isAppLovinInitialized returned false",
                        "applovin",
                        "applovin",
                        getAdProfileModel().adUnit
                    )
                )
            } else {
                Logger.log(getLogTag(), "just wait for init")

            }
        } else {
            performTheAdLoad()
        }


    }

    /**
     * Each call destroys the previous ad and loader before creating new ones, so at most one
     * loader per instance is kept in nativeAdLoader.
     */
    private fun performTheAdLoad() {
        // Stops an init callback that finishes after destroy from starting a load.
        if (destroyed) return
        CoroutineScope(Dispatchers.Main).launch {
            try {

                Logger.log(getLogTag(), "performing the loadAd attempt")
                releaseAd()
                nativeAdLoader = MaxNativeAdLoader(getAdProfileModel().adUnit, getContext())


                nativeAdLoader?.setRevenueListener(object : MaxAdRevenueListener {
                    override fun onAdRevenuePaid(ad: MaxAd?) {
                        Logger.log(getLogTag(), "onAdRevenuePaid")
                        if (destroyed) return
                        ad?.let {
                            // Negative revenue is reported as 0.0; for example, -1.0 becomes 0.0.
                            // Non-negative values pass through unchanged.
                            val adRevenue = if (ad.revenue < 0) {
                                0.0
                            } else {
                                ad.revenue
                            }

                            // Joins the network name and the network placement with a single
                            // space.
                            val name = "${ad.networkName} ${ad.networkPlacement}"

                            getLoaderListener().onAdRevenuePaid(this@AppLovinNativeBiddingLoader,adRevenue, name)
                        }
                    }
                })

                // Each loader gets a new listener object. Through the inner-class reference, it
                // reads this instance's destroyed flag, maxAd and nativeAdLoader.
                nativeAdLoader?.setNativeAdListener(NativeAdListener())

                Logger.log(getLogTag(), "performTheAdLoad: adprofilemodel template = " + getAdProfileModel().template)


                // Template 1 uses the small layout, 3 and unknown values the default layout; 2 and
                // 4 build no template view here and load without one.
                when (getAdProfileModel().template) {
                    1 -> {
                        nativeAdLoader?.let {
                            val t1View = createAltTemplateView()
                            it.loadAd(t1View)
                        }
                    }
                    // Template 2 passes no view, and onNativeAdLoaded adds nothing for it, so
                    // whatever view the load callback supplies is shown.
                    2 -> {
                        nativeAdLoader?.loadAd()
                    }
                    3 -> {
                        nativeAdLoader?.let {
                            val t1View = createAppTemplateView()
                            it.loadAd(t1View)
                        }
                    }
                    // Template 4 also loads without a view, but onNativeAdLoaded builds a
                    // ratio-based view for it and renders the ad into that view.
                    4 -> {
                        nativeAdLoader?.loadAd()
                    }
                    else -> {
                        nativeAdLoader?.let {
                            val t1View = createAppTemplateView()
                            it.loadAd(t1View)
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.log(getLogTag(), "loadAd Exception ${e.message}")
                // An exception here is reported as a code 1 failure, unless destroy ran in the
                // meantime.
                if (!destroyed) {
                    getLoaderListener().onAdLoaderFailed(
                        this@AppLovinNativeBiddingLoader, CalldoradoAdsError(
                            1,
                            "loadAd Exception ${e.message}",
                            "applovin",
                            "applovin",
                            getAdProfileModel().adUnit
                        )
                    )
                }
            }
        }
    }

    /**
     * Sets the flag first, so any callback that arrives during teardown returns early. It then
     * empties the container and releases the ad and the loader. Exceptions are only logged.
     */
    override fun destroy() {
        try {
            destroyed = true
            adContainer.removeAllViews()
            releaseAd()
            // Set to null so that later callbacks and releaseAd calls have no loader to destroy or
            // render through.
            nativeAdLoader = null
        } catch (e: Exception) {
            Logger.log(getLogTag(), "destroy Exception: ${e.message}")
        }
    }

    /**
     * Destroys the loaded ad through the loader that loaded it, then the loader itself.
     */
    private fun releaseAd() {
        maxAd?.let {
            nativeAdLoader?.destroy(it)
        }
        maxAd = null
        // The loader is destroyed even when no ad was ever loaded, because performTheAdLoad calls
        // this before every attempt.
        nativeAdLoader?.destroy()
    }

    private fun openApplovinSite(view: View) {
        try {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.applovin.com"))
            // The new-task flag is needed when the context is not an Activity, since starting an
            // activity from such a context requires it.
            browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            getContext().startActivity(browserIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An inner class, so its callbacks can read the enclosing loader's destroyed flag, maxAd and
     * nativeAdLoader.
     */
    inner class NativeAdListener : MaxNativeAdListener() {

        /**
         * Clicks go to getAdListener, which may be null, not to the loader listener.
         */
        override fun onNativeAdClicked(nativeAd: MaxAd) {
            Logger.log(getLogTag(), "onNativeAdClicked")
            if (destroyed) return

            getAdListener()?.onAdClicked(
                this@AppLovinNativeBiddingLoader
            )
        }

        /**
         * Passes the MAX error code through unchanged. The message text comes from
         * AppLovinHelper.describeWaterfallError.
         */
        override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
            try {
                Logger.log(getLogTag(), "onNativeAdLoadFailed")
                if (destroyed) return


                val message = AppLovinHelper.describeWaterfallError(error)

                getLoaderListener().onAdLoaderFailed(
                    this@AppLovinNativeBiddingLoader, CalldoradoAdsError(
                        error.code,
                        message,
                        "applovin",
                        "applovin",
                        getAdProfileModel().adUnit
                    )
                )
            } catch (e: Exception) {
                // If building or sending the failure throws, a generic code 1 failure is sent
                // instead.
                getLoaderListener().onAdLoaderFailed(
                    this@AppLovinNativeBiddingLoader, CalldoradoAdsError(
                        1,
                        "onAdLoaderFailed Exception ${e.message}",
                        "applovin",
                        "applovin",
                        getAdProfileModel().adUnit
                    )
                )
            }
        }

        /**
         * For templates 3 and 4, replaces the supplied view with a ratio-based layout and renders
         * into it. It then shows the view and reports success. Any exception becomes a code 1
         * failure that carries waterfallMessage.
         */
        override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd?) {

            var adView: MaxNativeAdView? = nativeAdView

            try {
                waterfallMessage = AppLovinHelper.describeWaterfall(ad)
                Logger.log(getLogTag(), "onNativeAdLoaded")


                if (destroyed) return
                // The previous ad is destroyed through the current loader. maxAd is reassigned to
                // the new ad further down.
                maxAd?.let {
                    nativeAdLoader?.destroy(it)
                }


                if (adView == null) {
                    waterfallMessage += ("$adView from onNativeAdLoaded is NULL")
                }

                // Templates 2 and any other values keep the view as it was supplied.
                when (getAdProfileModel().template) {
                    1 -> {
                        // Collapse the icon slot when the ad brings no icon
                        if (adView?.iconImageView?.drawable == null) {
                            fixIconSize(adView)
                        }
                    }

                    3, 4 -> {

                        // If ad or its nativeAd is null, this block is skipped and the supplied
                        // view is shown as it is.
                        ad?.nativeAd?.let { nativeAd ->
                            var ratio = nativeAd.mediaContentAspectRatio

                            Logger.log(
                                getLogTag(),
                                "onNativeAdLoaded: media content aspect ratio = $ratio"
                            )

                            // Example: a 1200x628 main image gives 1.9108, which rounds to 1.911
                            // and selects the default layout. If the drawable is missing, the !!
                            // throws, the catch keeps the zero or NaN value, and
                            // createDynamicAdView(0f) also picks the default layout.
                            if (ratio.isNaN() || ratio == 0f) {
                                try {
                                    //attempt to recalculate in case mainImage dimensions are available
                                    ratio =
                                        nativeAd.mainImage?.drawable?.intrinsicWidth!!.toFloat() / nativeAd.mainImage!!.drawable!!.intrinsicHeight!!.toFloat()

                                    Logger.log(
                                        getLogTag(),
                                        "onNativeAdLoaded: aspect ratio is nan or 0f, intrinsic height = ${
                                            nativeAd.mainImage?.drawable?.intrinsicHeight
                                        }"
                                    )

                                    Logger.log(
                                        getLogTag(),
                                        "onNativeAdLoaded: aspect ratio is nan or 0f, intrinsic width = ${
                                            nativeAd.mainImage?.drawable?.intrinsicWidth
                                        }"
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            adView =
                                if (!ratio.isNaN() && ratio != 0f) {
                                    createDynamicAdView(ratio.toFloat())
                                } else {
                                    createDynamicAdView(0f)
                                }


                            if (adView == null) {
                                waterfallMessage += "adView is NULL after dynamic ratio layout change"
                            } else {
                                // Rendering is needed here because the view supplied by the load
                                // callback is replaced for these templates.
                                nativeAdLoader?.render(adView, ad)
                            }
                        }
                    }
                }

                // Only applies when the chosen layout has an attribution label; tapping it opens
                // the AppLovin website.
                adView?.findViewById<TextView>(R.id.native_ad_attribution)?.apply {
                    setOnClickListener {
                        openApplovinSite(it)
                    }
                }

                // Stored so that the next load or destroy can destroy this ad through the loader.
                maxAd = ad
                // Clearing first keeps the container to a single ad view.
                adContainer.removeAllViews()
                adContainer.addView(adView)

                // The waterfall description is computed again here, so the notes appended to
                // waterfallMessage are only sent with failures.
                getLoaderListener().onAdLoaderLoaded(
                    this@AppLovinNativeBiddingLoader,
                    AppLovinHelper.describeWaterfall(ad)
                )
            } catch (e: Exception) {
                Logger.log(getLogTag(), "onNativeAdLoaded Exception ${e.message}")

                // Appends waterfallMessage so the failure shows what was collected before the
                // exception.
                getLoaderListener().onAdLoaderFailed(
                    this@AppLovinNativeBiddingLoader, CalldoradoAdsError(
                        1,
                        "onAdLoaderFailed Exception ${e.message}, waterfallmessage = $waterfallMessage",
                        "applovin",
                        "applovin",
                        getAdProfileModel().adUnit
                    )
                )
            }

        }
    }
}
