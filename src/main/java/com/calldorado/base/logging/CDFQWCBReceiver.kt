/*
 * Reacts to a "cfgAdQWCB" broadcast by flipping a boolean in the ad_module_prefs preferences,
 * setting Logger's enabled state to the new value, and showing that value in a toast.
 */
package com.calldorado.base.logging

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CDFQWCBReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        intent ?: return
        context ?: return
        // The match ignores case, and a null action never matches.
        if ("cfgAdQWCB".equals(intent.action, true)) {
            // Preference work runs on the IO dispatcher, and the toast is switched back to the
            // main thread.
            CoroutineScope(Dispatchers.IO).launch {
                // Toggle the stored flag and show the new value
                val sharedPrefs = context.getSharedPreferences("ad_module_prefs", Context.MODE_PRIVATE)
                var isQwCB = sharedPrefs.getBoolean("ad_cfg_qwcb", false)
                // A stored false becomes true and is reported as true, and the reverse.
                sharedPrefs.edit().putBoolean("ad_cfg_qwcb",!isQwCB).apply()
                Logger.getInstance(context).setLoggingEnabled(!isQwCB)
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "isCfgAdQWCB=${!isQwCB}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
