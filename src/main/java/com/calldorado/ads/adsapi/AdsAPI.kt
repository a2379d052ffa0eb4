/*
 * Routes ad loads for named zones through a per-zone map of current requests, a per-zone map of
 * cached requests, a store of zone profiles and a connectivity observer. initialize starts the SDK
 * bridge, and its callback reads the waterfall config and passes it to setConfig. setConfig fills
 * the profile store on a background coroutine and sets configLoaded only after every zone has
 * parsed. loadAd then reuses a successful current request, falls back to a valid cached one, or
 * starts a new request, which needs configLoaded to be true. Network changes pause or resume the
 * stored current requests, and ad events go through handleEvent, which fills in a type before
 * forwarding them.
 */
package com.calldorado.ads.adsapi

import ads.request.AdRequest
import ads.request.AdRequestInitStatus as AdRequestStatus
import android.content.Context
import com.calldorado.base.models.BannerSize
import bridge.SdkBridge
import connectivity.ConnectivityObserver
import connectivity.NetworkStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger as AdLogger
import org.json.JSONObject
import profilestore.AdProfileStore
import setup.InitParams

/**
 * Main SDK entry point for the ad system.
 *
 * This object manages:
 * - Ad requests (fresh vs cached)
 * - Waterfall execution and ad retrieval
 * - Zone-based ad configuration
 * - Network availability handling
 * - Internal SDK initialization
 *
 * Typical usage:
 * 1. Call [setConfig] with zone configuration
 * 2. Call [loadAd] to request an ad
 * 3. Use [AdRequestListener] to observe ad request events
 *
 * @property mConnectivityManagerObj used to determine the device's current network state
 * @property connectivityReady whether the connectivity observer has been initialized
 * @property configLoaded a flag used to check if a config has been loaded or not
 * @property profileStore holds the ad profiles of each zone
 * @property waterfallRequests stores the current requests of each zone
 * @property cachedRequests stores the requests of each zone that have an ad kept for later use
 * @property simpleEventsListener receives the properties of every ad event
 */
object AdsAPI {
    /**
     * Read only after connectivityReady is true, and isConnected checks that flag first, so the
     * lateinit property is not touched before assignment on that path.
     */
    private lateinit var mConnectivityManagerObj: ConnectivityObserver
    /**
     * Set to true only after the observer has been built and its listener attached. If
     * construction throws, it stays false, so the next startNewRequest or setConfig tries again.
     */
    private var connectivityReady = false


    /**
     * Reset to false at the start of every setConfig and set back to true only inside its
     * coroutine. While it is false, loadAd returns a WATERFALL_NO_CONFIG request instead of
     * starting a waterfall.
     */
    var configLoaded = false
    /**
     * Zone handed out the next time a caller passes "in_app". It flips after each use, so
     * successive calls get in_app_1, in_app_2, in_app_1 and so on.
     */
    private var lastInAppZone = "in_app_1"
    /**
     * Overridden by the optional cache_prioritized config key. When it is true, a valid cached
     * request that replaces an unfinished current one in loadAd also stops the current waterfall.
     */
    private var cachePrioritized = true

    /**
     * Filled when getWaterfallRequest finds a current request with available ads, or when
     * storeWaterfallRequest replaces a successful one. On lookup, invalid entries are set to null
     * rather than removed.
     */
    private val cachedRequests: MutableMap<String, AdRequest?> = mutableMapOf()
    /**
     * Holds at most one current request per zone. An entry becomes null when its request turns
     * invalid or is moved into cachedRequests.
     */
    private val waterfallRequests: MutableMap<String, AdRequest?> = mutableMapOf()

    /**
     * Profiles are stored per zone name as the JSON array text taken from the config.
     */
    private val profileStore: AdProfileStore = AdProfileStore()

    /**
     * handleEvent calls this with every event map. The default only logs that no listener was set.
     */
    private var simpleEventsListener: (HashMap<String, String>) -> Unit =
        DefaultEventListener::onSimpleEvent

    /**
     * Initializes the internal ad system.
     *
     * Initialization steps:
     * 1. Applies stored SDK settings
     * 2. Initializes the SDK bridge via [SdkBridge.initialize]
     * 3. Loads ad waterfall configuration once the bridge is initialized
     *
     * @param context application or activity context
     *
     * @sample Example usage:
     *
     * ```
     * class App : Application() {
     *     override fun onCreate() {
     *         super.onCreate()
     *         AdsAPI.initialize(this)
     *     }
     * }
     * ```
     */
    @JvmStatic
    fun initialize(context: Context){
        // Runs before the bridge starts, so the stored logging flag is already applied during
        // initialization.
        applyStoredSettings(context)

        val initParams = InitParams
        SdkBridge.initialize(
            context,
            initParams.getAppId(context),
            initParams.getApiKey(context))
        {
            // The config is read through the bridge, so it is loaded in the completion callback
            // rather than straight after initialize returns.
            loadWaterfallConfig(context)
        }
    }

    private fun loadWaterfallConfig(context: Context) {
        // If the bridge returns the supplied default, the length check skips setConfig and
        // configLoaded keeps its previous value.
        val zonesJsonStr = SdkBridge.getConfigString("cdo_ads", "waterfall", "")
        if(zonesJsonStr.length > 0) {
            val zonesJson = JSONObject(zonesJsonStr)
            this.setConfig(zonesJson, context)
        }
    }

    /**
     * Loads (or reuses) an ad request for the given zone.
     *
     * The method follows a priority order:
     *
     * 1. Use a current ad request
     * 2. Use a cached ad request
     * 3. Start a new waterfall request
     *
     * Progress is reported through [AdRequestListener] callbacks.
     *
     * @param context application or activity context
     * @param zoneStrParameter the ad zone identifier
     * @param externalIdStr supplementary ID
     * @param cache allows fallback to cached ads
     * @param adRequestListener listener for ad request events
     *
     * @return the [AdRequest] instance managing the request
     */
    @JvmStatic
    fun loadAd(
        context: Context,
        zoneStrParameter: String,
        externalIdStr: String,
        cache: Boolean,
        adRequestListener: AdRequestListener
    ): AdRequest? {

        AdLogger.log("7.0_AdsAPI", "loadAd")
        var request: AdRequest? = null

        // Copied into a var because the in-app alias below replaces it with a concrete zone before
        // any map lookup.
        var zoneStr = zoneStrParameter

        // "in_app" alternates between the two in-app zones
        if (zoneStr == "in_app") {
            // For example, with lastInAppZone at "in_app_1", this call uses in_app_1 and the next
            // "in_app" call uses in_app_2.
            zoneStr = lastInAppZone
            lastInAppZone = if (zoneStr == "in_app_1") "in_app_2" else "in_app_1"
        }
        try {
            // This lookup has side effects. A current request with available ads is moved into
            // cachedRequests and null comes back, so the cache branch below then picks it up.
            request = getWaterfallRequest(zoneStr)
            // Marks that the request came from the cache, which selects CACHED_AD_AVAILABLE
            // further down instead of the waterfall-state checks.
            var cacheReqOverrideRequest = false

            // With cache false, no cache lookup happens at all. A current request goes straight to
            // the state checks, and a missing one leads to a new request.
            if (request == null && cache) {
                AdLogger.log(
                    "7.0_AdsAPI",
                    "No current ad request. Looking for cached ad request"
                )
                val waterfallReq = getCachedRequest(zoneStr)
                if (waterfallReq == null) {
                    cacheReqOverrideRequest = false
                    AdLogger.log("7.0_AdsAPI", "No cached ad request found")
                } else if (waterfallReq.getWaterfall().isSuccessful() && waterfallReq.isValid()) {
                    AdLogger.log("7.0_AdsAPI", "Cached ad request FOUND")
                    request = waterfallReq
                    cacheReqOverrideRequest = true
                } else {
                    cacheReqOverrideRequest = false
                    AdLogger.log("7.0_AdsAPI", "Cached ad request found was not successfull")
                }
            } else if (request != null && cache) {

                //Request found
                if (request.getWaterfall().isSuccessful()) {
                    AdLogger.log("7.0_AdsAPI", "Current ad request with status SUCCESS")
                    cacheReqOverrideRequest = false


                } else {
                    AdLogger.log(
                        "7.0_AdsAPI",
                        "Current ad request found but is was not SUCCESSFULL Yet. Looking for cached ad request"
                    )
                    val waterfallReq = getCachedRequest(zoneStr)
                    if (waterfallReq == null) {
                        AdLogger.log("7.0_AdsAPI", "No cached ad request found")
                        cacheReqOverrideRequest = false
                    } else if (!waterfallReq.getWaterfall().isSuccessful() || !waterfallReq.isValid()) {
                        AdLogger.log("7.0_AdsAPI", "Cached ad request found was not successfull")
                        cacheReqOverrideRequest = false
                    } else {
                        AdLogger.log("7.0_AdsAPI", "Valid cached ad request FOUND")
                        cacheReqOverrideRequest = true
                        // Only with cachePrioritized is the unfinished current waterfall stopped.
                        // Otherwise it stays in waterfallRequests and keeps running while the
                        // caller gets the cached request.
                        if (cachePrioritized) {
                            request.getWaterfall().stop()
                        }
                        request = waterfallReq
                    }
                }
            }

            if (cacheReqOverrideRequest && request != null) {
                //cached ad was found
                AdLogger.log("7.0_AdsAPI", "Returning CACHED_AD_AVAILABLE")
                // The listener is replaced on the cached request, so its later events reach this
                // caller rather than the one that started it.
                request.setAdRequestListener(adRequestListener)
                request.setStatus(AdRequestStatus.CACHED_AD_AVAILABLE)

            } else {
                // The checks run in this order: running, paused without network, paused with
                // network, successful, and otherwise discard. isRunning is tested before isPaused.
                if (request != null) {
                    if (request!!.getWaterfall().isRunning()) {
                        //Waterfall is already running
                        AdLogger.log("7.0_AdsAPI", "Returning WATERFALL_RUNNING")
                        request.setAdRequestListener(adRequestListener)
                        request.setStatus(AdRequestStatus.WATERFALL_RUNNING)

                    } else if (request!!.getWaterfall().isPaused() && !isConnected()) {
                        //Waterfall is paused and there is no network
                        AdLogger.log("7.0_AdsAPI", "Returning WATERFALL_PAUSED")
                        request.setAdRequestListener(adRequestListener)
                        request.setStatus(AdRequestStatus.WATERFALL_NO_NETWORK)

                    } else if (request!!.getWaterfall().isPaused() && isConnected()) {
                        //Resume the paused waterfall
                        AdLogger.log("7.0_AdsAPI", "Returning WATERFALL_RUNNING")
                        // Resumes paused waterfalls for every stored zone, not just this one, and
                        // also calls startWaterfall on each stored request that is neither paused
                        // nor finished.
                        startOrResumeWaterfalls()
                        request.setAdRequestListener(adRequestListener)
                        request.setStatus(AdRequestStatus.WATERFALL_RUNNING)

                    } else if (request!!.getWaterfall().isSuccessful()) {
                        //Returned ad is still available

                        AdLogger.log("7.0_AdsAPI", "Returning AD_AVAILABLE")
                        request.setAdRequestListener(adRequestListener)
                        request.setStatus(AdRequestStatus.AD_AVAILABLE)

                    } else {
                        //request has been used and we should start a new instead
                        if (request!!.getWaterfall().isFinished()) {
                            AdLogger.log("7.0_AdsAPI", "adrequest was finished. Start new instead")
                        } else {
                            AdLogger.log(
                                "7.0_AdsAPI",
                                "adrequest had status " + request.getStatus().name + ". Start new instead"
                            )
                        }

                        // Clearing the variable makes the block below start a new request. The old
                        // one stays in the map until storeWaterfallRequest replaces it.
                        request = null
                    }
                }
            }

            if (request == null) {

                if (configLoaded) {
                    AdLogger.log("7.0_AdsAPI", "Starting NEW ad request")
                    request = startNewRequest(context, zoneStr, externalIdStr, adRequestListener)
                } else {
                    AdLogger.log("7.0_AdsAPI", "No ad request available and no config available")
                    // This placeholder is not stored in waterfallRequests, so a later loadAd for
                    // the zone tries again once the config has loaded.
                    request = AdRequest(context, zoneStr, null, BannerSize.MEDIUM_RECTANGLE, false, externalIdStr, adRequestListener)
                    request.setStatus(AdRequestStatus.WATERFALL_NO_CONFIG)
                }
            }
        } catch (e: Exception) {
            // The status is set only if a request was already found before the throw. Otherwise
            // loadAd returns null.
            AdLogger.log("7.0_AdsAPI", "prepareAd Exception " + e.message)
            request?.setStatus(AdRequestStatus.REQUEST_ERROR)
            request?.getWaterfall()?.setMessage("prepareAd Exception " + e.message)
        }
        return request
    }

    /**
     * Sends the event to the bridge under the IN_APP_AD_EVENT type with no parameters.
     */
    @JvmStatic
    fun sendAdEvent(name: String) {
        SdkBridge.sendEvent(name, "IN_APP_AD_EVENT")
    }

    /**
     * Same as sendAdEvent, but passes the caller's parameter map to the bridge unchanged.
     */
    @JvmStatic
    fun sendAdEventWithParams(name: String, params: HashMap<String, String>) {
        SdkBridge.sendEventWithParams(name, "IN_APP_AD_EVENT", params)
    }

    /**
     * Wraps the caller's callback so the bridge passes its campaign string straight through.
     */
    @JvmStatic
    fun registerCampaignListener(campaignCallback: (String) -> Unit) {
        SdkBridge.setCampaignListener {
            campaignCallback(it)
        }
    }

    /**
     * Stores the new request as the zone's current one before deciding its start state. That store
     * may move the previous request into cachedRequests.
     */
    private fun startNewRequest(
        context: Context,
        zoneStr: String,
        externalIdStr: String,
        adRequestListener: AdRequestListener
    ): AdRequest? {
        try {
            val request = AdRequest(context, zoneStr, null, BannerSize.MEDIUM_RECTANGLE, false, externalIdStr, adRequestListener)
            // Storing first means network callbacks arriving later can find this request and start
            // or resume it.
            storeWaterfallRequest(zoneStr, request)

            //Test if the connectivity manager is ready
            if (!this.isConnectivityReady()) {
                //Manager is not ready. Initialize it and wait
                request.setStatus(AdRequestStatus.UN_INITIALIZED)
                // Left unstarted here. startOrResumeWaterfalls, run when the observer reports a
                // network, calls startWaterfall on stored requests that are neither paused nor
                // finished.
                initConnectivityManager(context)
            } else {

                if (this.isConnected()) {
                    //Manager is ready, start waterfall now
                    request.setStatus(AdRequestStatus.WATERFALL_STARTED)

                    // Profiles are read on an IO coroutine, so the request is returned before the
                    // waterfall starts. The waterfall starts only if the store has profiles for
                    // the zone.
                    CoroutineScope(Dispatchers.IO).launch {
                        val profiles = profileStore.getProfiles(zoneStr)
                        if (profiles != null) {
                            request.startWaterfall(profiles)
                        }
                    }

                } else {
                    //No internet, start paused
                    request.setStatus(AdRequestStatus.WATERFALL_NO_NETWORK)
                }
            }

            return request

        } catch (e: Exception) {
            // Any failure while building or storing the request returns null, and loadAd passes
            // that null back to its caller.
            return null
        }
    }

    /**
     * Registered with the observer in initConnectivityManager, so availability changes reach every
     * stored current request.
     */
    internal object NetworkChangeListener {
        internal fun onNetworkChanged(networkAvailable: Boolean) {
            AdLogger.log("7.0_AdsAPI", "Network changed: available = $networkAvailable")
            if (networkAvailable) {
                startOrResumeWaterfalls()
            } else {
                pauseWaterfalls()
            }
        }
    }

    /**
     * A paused waterfall is resumed. Any other unfinished one gets startWaterfall with its zone's
     * profiles on an IO coroutine, and finished or null entries are skipped.
     */
    private fun startOrResumeWaterfalls() {
        AdLogger.log("7.0_AdsAPI", "startOrResumeWaterfalls")
        try {
            for ((_, value) in waterfallRequests.entries) {
                if (value == null) {
                    continue
                } else {
                    if (value.getWaterfall().isPaused()) {
                        //Start/Resume waterfall
                        value.getWaterfall().resume()
                    } else {
                        if (!value.getWaterfall().isFinished()) {
                            CoroutineScope(Dispatchers.IO).launch {
                                val profiles = profileStore.getProfiles(value.getZone())
                                if (profiles != null) {
                                    value.startWaterfall(profiles)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AdLogger.log("7.0_AdsAPI", "startOrResumeWaterfalls Exception " + e.message)
        }
    }

    /**
     * Reads a single stored boolean that defaults to false, which leaves logging off unless it was
     * saved as true.
     */
    private fun applyStoredSettings(context: Context) {
        val prefs = context.getSharedPreferences("ad_module_prefs", Context.MODE_PRIVATE)

        // Saved Values
        val qwcb = prefs.getBoolean("ad_cfg_qwcb", false)

        // Put values in memory
        AdLogger.getInstance(context).setLoggingEnabled(qwcb)
    }

    /**
     * Returns the zone's cached request only while isValid holds. An invalid one is replaced with
     * null so later lookups return null straight away.
     */
    private fun getCachedRequest(s: String): AdRequest? {
        var r: AdRequest? = null
        try {
            r = cachedRequests[s]

        } catch (e: Exception) {

        }

        try {
            if (r != null) {
                if (!r!!.isValid()) {
                    r = null
                    cachedRequests[s] = r
                }
            }
        } catch (e: Exception) {
            r = null
        }


        return r
    }

    /**
     * Has three outcomes: null when there is no request or it is invalid, null after moving it to
     * the cache when getAvailableAdCount is above zero, and otherwise the request itself.
     */
    private fun getWaterfallRequest(s: String): AdRequest? {
        var r: AdRequest? = null
        try {
            r = waterfallRequests[s]
        } catch (e: Exception) {

        }


        try {
            if (r != null) {
                if (!r!!.isValid()) {
                    r = null
                    waterfallRequests[s] = r
                } else {
                    // For example, a valid request with one available ad is moved into
                    // cachedRequests and its current slot is set to null, so loadAd finds it
                    // through the cache path.
                    if (r!!.getAvailableAdCount() > 0) {


                        cacheRequest(s, r!!)
                        r = null
                        waterfallRequests[s] = r
                    }
                }
            }
        } catch (e: Exception) {
            r = null
        }


        return r
    }

    /**
     * Called from startNewRequest and setConfig only while connectivityReady is false, so a
     * working observer is not replaced.
     */
    private fun initConnectivityManager(context: Context) {


        try {
            mConnectivityManagerObj = ConnectivityObserver(context)
            mConnectivityManagerObj.setNetworkChangeListener(NetworkChangeListener::onNetworkChanged)
            AdLogger.log("7.0_AdsAPI", "Connectivity Manager initialized.")
            connectivityReady = true
        } catch (e: Exception) {
            connectivityReady = false
        }
    }

    /**
     * Changes the caller's map in place. It returns true only if the listener call finished
     * without throwing.
     */
    fun handleEvent(eventProps: HashMap<String, String>): Boolean {
        var b = false

        try {

            // An event that already has a type is kept as it is. Only untyped events are
            // classified by their zone.
            if (!eventProps.containsKey("type")) {

                if (eventProps.containsKey("zone")) {

                    if (eventProps["zone"]?.startsWith("in_app", true) == true) {
                        eventProps["type"] = "IN_APP_AD_EVENT"

                        if (eventProps.containsKey("name") && eventProps["name"] != null) {

                            if (eventProps["name"]!!.startsWith("cdo_", true)) {
                                // For example, zone "in_app_2" with name "cdo_ad_loaded" gets type
                                // IN_APP_AD_EVENT and name "in_app_ad_loaded".
                                eventProps["name"] = eventProps["name"]!!.replace("cdo_", "in_app_")
                            }
                        }
                    } else {
                        eventProps["type"] = "CDO_STAT_V7_AD"
                    }
                } else {
                    eventProps["type"] = "CDO_STAT_V7_AD"
                }
            }

            // Only in-app events are also sent to the bridge, but every event still reaches
            // simpleEventsListener.
            if (eventProps["type"] == "IN_APP_AD_EVENT") {
                sendStatEvent(eventProps)
            }

            simpleEventsListener(eventProps)
            b = true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        return b
    }

    /**
     * Fallback listener assigned to simpleEventsListener. It only logs.
     */
    private object DefaultEventListener {
        fun onSimpleEvent(props: HashMap<String, String>){
          AdLogger.log("7.0_AdsAPI","mSimpleEventsListener not set")
        }
    }

    private fun isConnectivityReady(): Boolean {
        return connectivityReady
    }

    /**
     * Returns false while the observer is not ready, when its status is anything other than
     * AVAILABLE, or when reading the status throws.
     */
    private fun isConnected(): Boolean {
        var conn = false
        try {
            if (connectivityReady) {
                if (mConnectivityManagerObj.getNetworkStatus() == NetworkStatus.AVAILABLE) conn =
                    true else conn = false

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return conn
    }

    /**
     * Only running waterfalls are paused. A later network-available callback resumes them through
     * startOrResumeWaterfalls.
     */
    private fun pauseWaterfalls() {
        AdLogger.log("7.0_AdsAPI", "pauseWaterfalls")
        try {
            for ((_, value) in waterfallRequests.entries) {
                if (value == null) {
                    continue
                } else {
                    if (value!!.getWaterfall().isRunning()) {
                        //pause waterfall
                        value!!.getWaterfall().pause()
                    }
                }
            }
        } catch (e: Exception) {
            AdLogger.log("7.0_AdsAPI", "pauseWaterfalls Exception " + e.message)
        }
    }

    /**
     * Works on a copy, so the caller's map keeps its name and type. Those two values become the
     * bridge's name and type arguments, and the remaining keys become parameters.
     */
    fun sendStatEvent(eventProps: HashMap<String, String>) {

        val props = HashMap<String, String>()
        props.putAll(eventProps)
        val name = props["name"]
        val type = props["type"]
        props.remove("name")
        props.remove("type")


        SdkBridge.sendEventWithParams(name, type, props)
    }

    /**
     * Replaces whatever request was cached for the zone before, so each zone keeps at most one
     * cached request.
     */
    private fun cacheRequest(zoneStr: String, waterF: AdRequest): Boolean {
        var b = false
        try {
            cachedRequests[zoneStr] = waterF
            b = true
        } catch (e: Exception) {

        }

        return b
    }

    private var configException: java.lang.Exception? = null

    /**
     * Returns true as soon as the parsing coroutine is launched, not when parsing succeeds. Until
     * it finishes, configLoaded is false and loadAd hands out WATERFALL_NO_CONFIG requests.
     */
    fun setConfig(config: JSONObject, context: Context): Boolean {
        var b = false
        configLoaded = false
        try {


            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // Expects a "zones" array of objects, each with a "name" and a "profiles"
                    // array, plus an optional boolean "cache_prioritized". A missing key throws,
                    // and configLoaded stays false.
                    val zones = config.getJSONArray("zones")

                    if (config.has("cache_prioritized")) {
                        cachePrioritized = config.getBoolean("cache_prioritized")
                    }

                    // An empty zones array skips the loop and still sets configLoaded. If one zone
                    // fails, the zones stored before it stay in profileStore.
                    for (x in 0..zones.length() - 1) {
                        val jObj = zones.getJSONObject(x)
                        val name = jObj.getString("name")

                        val profiles = jObj.getJSONArray("profiles")
                        profileStore.putProfiles(name, profiles.toString())
                    }

                    configLoaded = true

                    AdLogger.log("7.0_AdsAPI", "all zones and config set")
                }
                catch(e: Exception)
                {
                    AdLogger.log("7.0_AdsAPI", "setConfig.CoroutineScope.launch Exception " + e.message)
                }
            }

            if (!this.isConnectivityReady()) {

                // Starts the observer here too, so network state is known before the first loadAd
                // needs it.
                initConnectivityManager(context)
            }

            b = true


        } catch (e: Exception) {
            AdLogger.log("7.0_AdsAPI", "setConfig Exception " + e.message)
            configException = e
        }

        return b
    }

    /**
     * getWaterfallRequest may already move the old request into the cache. A request that survives
     * that lookup is cached only if it is valid and successful, and the new request then takes its
     * slot.
     */
    fun storeWaterfallRequest(zoneStr: String, waterF: AdRequest): Boolean {
        var b = false

        try {
            val existingRequest = getWaterfallRequest(zoneStr)
            if (existingRequest != null) {
                if (existingRequest.isValid() && existingRequest.getWaterfall().isSuccessful()) {
                    cacheRequest(zoneStr, existingRequest)
                }
            }

            waterfallRequests[zoneStr] = waterF
            b = true
        } catch (e: Exception) {

        }

        return b
    }

    /**
     * Listener interface that receives ad request events.
     */
    public interface AdRequestListener {
        /**
         * Each callback receives the request it concerns and a string map of event properties.
         * loadAd reattaches the listener with setAdRequestListener, so a reused or cached request
         * reports to the latest caller.
         */
        fun onWaterfallFailed(request: AdRequest, props: HashMap<String, String>)
        fun onAdFailed(request: AdRequest, props: HashMap<String, String>)
        fun onAdClicked(request: AdRequest, props: HashMap<String, String>)
        fun onAdClosed(request: AdRequest, props: HashMap<String, String>)
        fun onAdDisplayed(request: AdRequest, props: HashMap<String, String>)
        fun onAdImpression(request: AdRequest, props: HashMap<String, String>)
        fun onAdRequested(request: AdRequest, props: HashMap<String, String>)
        fun onAdLoaded(request: AdRequest, props: HashMap<String, String>)
        fun onAdOverlayClicked(request: AdRequest, props: HashMap<String, String>)
        fun onAdViewed(request: AdRequest, props: HashMap<String, String>)
        fun onAdReward(request: AdRequest, props: HashMap<String, String>)
        fun onAdTimeout(request: AdRequest, props: HashMap<String, String>)
        fun onAdSuccess(request: AdRequest, props: HashMap<String, String>)
        fun onWaterfallPaused(request: AdRequest, props: HashMap<String, String>)
        fun onWaterfallResumed(request: AdRequest, props: HashMap<String, String>)
        fun onAdCancelled(request: AdRequest, props: HashMap<String, String>)
        fun onAdError(request: AdRequest, props: HashMap<String, String>)
        fun onWaterfallError(request: AdRequest, props: HashMap<String, String>)
        fun onWaterfallStarted(request: AdRequest, props: HashMap<String, String>)
        fun onWaterfallCancelled(request: AdRequest, props: HashMap<String, String>)
        fun onWaterfallSuccess(request: AdRequest, props: HashMap<String, String>)
        fun onAdDisplayError(request: AdRequest, props: HashMap<String, String>)
        fun onProviderInitialized(request: AdRequest, props: HashMap<String, String>)
        fun onAdRevenue(request: AdRequest, props: HashMap<String, String>)
    }
}
