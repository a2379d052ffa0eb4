/*
 * Whenever it receives a broadcast, stores the current time in whole seconds as the last reset
 * time and sets the new-recordings count to zero.
 */
package app.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.recording2.AppPreferences;

public class CallTimeResetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int curTime = (int) (System.currentTimeMillis() / 1000);
        AppPreferences.getInstance().setLastResetTime(curTime);
        AppPreferences.getInstance().setNewRecordingsCount(0);
    }
}
