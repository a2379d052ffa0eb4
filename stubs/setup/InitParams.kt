package setup

import android.content.Context

/**
 * Stand-in for the outside SDK's credentials (app id and API key). The SDK's servers are not
 * used (see bridge.SdkBridge), so there are none.
 */
object InitParams {
    fun getAppId(context: Context): String = ""

    fun getApiKey(context: Context): String = ""
}
