/*
 * Timeout settings read by Gson. The defaults give a 60000 ms base, a baseDownspeed of 30000 and
 * smart timeout turned off.
 */
package com.calldorado.base.models

import com.google.gson.annotations.SerializedName

data class AdTimeout (
    @SerializedName("base_milliseconds")
    val baseMilliseconds: Long = 60000L,

    @SerializedName("base_downspeed")
    val baseDownspeed: Long = 30000L,

    @SerializedName("use_smart_timeout")
    val useSmartTimeout: Boolean = false
)
