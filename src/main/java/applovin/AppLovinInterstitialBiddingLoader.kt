/*
 * Adapts an AppLovin interstitial to the AdLoader contract. loadAd either loads at once when the
 * SDK is ready, or starts initialization on the main thread and, depending on waitForInit, waits
 * for it or reports failure right away. Each load attempt creates a fresh
 * InterstitialBiddingLoader that does the real load and show, with its display and click callbacks
 * forwarded to adListener. The destroyed flag, cleared by every loadAd, stops performAdLoad from
 * launching and silences its failure report once destroy has run.
 */
package applovin

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.calldorado.base.models.AdProfileModel
import com.calldorado.base.models.CalldoradoAdsError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import base.AdLoader
import listener.AdLoaderListener
import logging.Logger

class AppLovinInterstitialBiddingLoader(
	context: Context,
	loaderListener: AdLoaderListener,
	adProfileModel: AdProfileModel
) : AdLoader(context, loaderListener, adProfileModel) {
	
	private val logTag = "7.0_AppLovinInterstitialBiddingLoader"
	
	private lateinit var mObjInterstitialActivity: InterstitialBiddingLoader
	
	private val container = FrameLayout(context)
	
	private var destroyed = false
	
	private var adUnit: String = ""
	
	override fun destroy() {
		try {
			destroyed = true
			// The delegate is only assigned inside performAdLoad, so destroy before any load would
			// otherwise hit an uninitialized lateinit.
			if (::mObjInterstitialActivity.isInitialized) mObjInterstitialActivity.destroy()
		} catch (e: Exception) {
			Logger.log(logTag, "destroy Exception: ${e.message}")
		}
	}
	
	override fun getLogTag(): String {
		return logTag
	}
	
	override fun isDestroyed(): Boolean {
		return destroyed
	}
	
	/**
	 * No embeddable view is offered; the interstitial is presented through showAd instead.
	 */
	override fun getAdView(): ViewGroup? {
		return null
	}
	
	override fun loadAd() {
		// Cleared so a loader that was destroyed can be loaded again.
		destroyed = false
		Logger.log(logTag, "loadAd")
		
		if(AppLovinHelper.isSdkInitialized(context)) {
			performAdLoad()
		} else {
			Logger.log(logTag, "applovin is not yet initialized")
			
			// Start the SDK initialization; the load only continues afterwards when the profile asks to wait for it
			CoroutineScope(Dispatchers.Main).launch {
				
				Logger.log(logTag, "trying to initialize applovin")
				
				val startTime = System.currentTimeMillis()
				
				AppLovinHelper.initialize(context, adProfileModel.adRetry) {
					Logger.log(logTag, "applovin is now initialized")
					
					// Init duration reported to the listener, e.g. start 1000 ms and now 1450 ms
					// gives 450 ms.
					val now = System.currentTimeMillis()
					
					// onProviderInitialized below is reported whether or not the load is performed
					// here.
					if (adProfileModel.waitForInit) performAdLoad()
					
					loaderListener.onProviderInitialized(
						this@AppLovinInterstitialBiddingLoader,
						"applovin",
						now - startTime
					)
				}
			}
			
			// This runs straight after launching init, before it completes, so the caller learns
			// of the failure immediately.
			if(adProfileModel.waitForInit.not()) {
				Logger.log(logTag, "returning onAdLoaderFailed")
				loaderListener.onAdLoaderFailed(
					this, CalldoradoAdsError(
						1,
						"1###not initialized###isAppLovinInitialized returned false",
						"applovin",
						"applovin",
						adProfileModel.adUnit
					)
				)
			} else {
				Logger.log(logTag, "just wait for init")
			}
		}
	}
	
	private fun performAdLoad() {
		if(destroyed.not())
			CoroutineScope(Dispatchers.Main).launch {
				try {
					Logger.log(logTag, "performing the loadAd attempt")
					
					mObjInterstitialActivity =
						InterstitialBiddingLoader(object: InterstitialBiddingListener {
							override fun onAdDisplayed() {
								adListener?.onAdDisplayed()
							}
							
							override fun onAdClicked(appLovinInterstitialBiddingLoader: AppLovinInterstitialBiddingLoader) {
								adListener?.onAdClicked(appLovinInterstitialBiddingLoader)
							}
						})
					
					mObjInterstitialActivity.load(
						context, loaderListener, adProfileModel, this@AppLovinInterstitialBiddingLoader
					)
				} catch (e: Exception) {
					Logger.log(logTag, "loadAd Exception ${e.message}")
					if (!destroyed) {
						loaderListener.onAdLoaderFailed(
							this@AppLovinInterstitialBiddingLoader, CalldoradoAdsError(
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
	
	override fun showAd(): Boolean {
		return try {
			// Throws if no load ever assigned the delegate, which the catch turns into false.
			mObjInterstitialActivity.show()
			true
		} catch (e: Exception) {
			false
		}
	}
}
