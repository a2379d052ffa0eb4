package applovin

import android.content.Context
import base.AdLoader
import com.calldorado.base.models.AdProfileModel
import com.calldorado.base.models.CalldoradoAdsError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listener.AdLoaderListener
import logging.Logger

/**
 * Rewarded AppLovin ad, the twin of AppLovinInterstitialBiddingLoader around a
 * RewardedBiddingLoader: the SDK is initialized first when needed, then the ad is loaded.
 */
class ApplovinRewardedAdLoader(
	context: Context,
	loaderListener: AdLoaderListener,
	adProfileModel: AdProfileModel
) : AdLoader(context, loaderListener, adProfileModel) {

	private val logTag = "7.0_ApplovinRewardedAdLoader"

	private var destroyed = false

	override fun destroy() {
		destroyed = true
	}

	override fun getLogTag(): String {
		return logTag
	}

	override fun isDestroyed(): Boolean {
		return destroyed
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
				RewardedBiddingLoader(object : RewardedBiddingListener {
					override fun onAdDisplayed() {
						adListener?.onAdDisplayed()
					}

					override fun onAdClicked(objApplovinRewardedAdLoader: ApplovinRewardedAdLoader) {
						adListener?.onAdClicked(objApplovinRewardedAdLoader)
					}
				}).load(context, loaderListener, adProfileModel, this@ApplovinRewardedAdLoader)
			} catch (e: Exception) {
				Logger.log(logTag, "loadAd Exception ${e.message}")
				if (!destroyed) {
					loaderListener.onAdLoaderFailed(
						this@ApplovinRewardedAdLoader, CalldoradoAdsError(
							1,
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
}

/**
 * Loads at once when the AppLovin SDK is initialized; else initializes it first, as the
 * interstitial loader does: the load follows the init only with waitForInit, and without it the
 * failure is reported at once.
 */
internal fun AdLoader.loadWhenAppLovinReady(performAdLoad: () -> Unit) {
	if (AppLovinHelper.isSdkInitialized(context)) {
		performAdLoad()
		return
	}
	CoroutineScope(Dispatchers.Main).launch {
		val startTime = System.currentTimeMillis()
		AppLovinHelper.initialize(context, adProfileModel.adRetry) {
			if (adProfileModel.waitForInit) performAdLoad()
			loaderListener.onProviderInitialized(
				this@loadWhenAppLovinReady,
				"applovin",
				System.currentTimeMillis() - startTime
			)
		}
	}
	if (adProfileModel.waitForInit.not()) {
		loaderListener.onAdLoaderFailed(
			this, CalldoradoAdsError(
				1,
				"1###not initialized###isAppLovinInitialized returned false",
				"applovin",
				"applovin",
				adProfileModel.adUnit
			)
		)
	}
}
