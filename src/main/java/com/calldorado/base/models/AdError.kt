/*
 * Holds an ad failure as a numeric code paired with a message.
 */
package com.calldorado.base.models

data class AdError (
    val code: Int,
    val message: String,
)
