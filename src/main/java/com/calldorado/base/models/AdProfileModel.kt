/*
 * Describes one ad unit's configuration that Gson reads from snake_case JSON keys, with "key"
 * mapped to adUnit. zone, bannerSize and requestTime have no annotation, so Gson matches them by
 * their own names. requestTime lets getAdTime report how long ago a request started.
 */
package com.calldorado.base.models

import com.google.gson.annotations.SerializedName

data class AdProfileModel (
    @SerializedName("nickname")
    val nickname: String = "",

    @SerializedName("key")
    val adUnit: String = "",

    @SerializedName("provider")
    var provider: String? = null,

    @SerializedName("type")
    var type: String? = null,

    @SerializedName("size")
    var size: String? = null,

    @SerializedName("expiration")
    var expiration: Long? = Long.MAX_VALUE,

    @SerializedName("overlay")
    var adOverlay: AdOverlay = AdOverlay(),

    @SerializedName("max_queue_length")
    var maxQueueLength: Int = 1,

    @SerializedName("allow_parallel")
    var allowParallel: Boolean = false,

    @SerializedName("timeout")
    var timeout: AdTimeout =  AdTimeout(),

    @SerializedName("cache_allowed")
    var cacheAllowed: Boolean = false,

    @SerializedName("wait_for_init")
    var waitForInit: Boolean = true,

    @SerializedName("ad_retry")
    var adRetry: Boolean = false,

    @SerializedName("template")
    var template: Int = 0,

    var zone: String = "",
    var bannerSize: String? = null,

    var requestTime: Long = 0L
){
    /**
     * Returns 0 while requestTime is unset. Otherwise it returns the elapsed milliseconds: a
     * request at 1000 with the clock now at 1500 gives 500.
     */
    fun getAdTime(): Long = try {
        if (requestTime != 0L) (System.currentTimeMillis() - requestTime) else 0L
    } catch (e: Exception) { 0L }
}
