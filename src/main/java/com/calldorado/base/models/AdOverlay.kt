/*
 * Gson maps overlay_matrix and is_continued onto these fields, which default to an empty string
 * and false.
 */
package com.calldorado.base.models

import com.google.gson.annotations.SerializedName

data class AdOverlay(
    @SerializedName("overlay_matrix")
    var overlayMatrix: String = "",

    @SerializedName("is_continued")
    var isContinued: Boolean = false,
)
