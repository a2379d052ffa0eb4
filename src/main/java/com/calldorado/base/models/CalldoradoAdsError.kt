package com.calldorado.base.models

/**
 * A loader's failure, as reported to the waterfall: the network's code and message, the adapter
 * response (or network name), the network prefix and the profile's ad unit.
 */
data class CalldoradoAdsError(
    val errorCode: Int = 1,
    val errorMessage: String?,
    val adapterResponseInfo: String? = "",
    val prefix: String,
    val adUnitId: String
) {
    fun getMessage(): String? = errorMessage
}
