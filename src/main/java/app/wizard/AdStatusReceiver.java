/*
 * Turns broadcast intents into Handler messages. An ad_status_change of 1, 2 or 3 becomes
 * MSG_AD_LOADED, MSG_AD_CLICKED or MSG_AD_FAILED. Any other value falls through to a sync status,
 * which is forwarded together with its position and index.
 */
package app.wizard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AdStatusReceiver extends BroadcastReceiver {

    public static int MSG_AD_LOADED = 8;
    public static int MSG_AD_CLICKED = 9;
    public static int MSG_AD_FAILED = 10;
    /**
     * Held weakly, so a registered receiver does not keep the handler from being
     * garbage-collected; once it is collected, broadcasts are dropped.
     */
    public final WeakReference<Handler> handler;

    public AdStatusReceiver(Handler handler) {
        this.handler = new WeakReference<>(handler);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Handler h  = handler.get();

        if (h != null) {
            // A missing extra reads as 0, which falls through to the sync-status branch.
            int adReturnStatus = intent.getIntExtra("ad_status_change", 0); //Retrieve ad loading status sent by the broadcaster
            if (adReturnStatus == 1) {
                Message m = new Message();
                m.what = MSG_AD_LOADED;
                h.sendMessage(m);

            } else if (adReturnStatus == 2) {
                Message m = new Message();
                m.what = MSG_AD_CLICKED;
                h.sendMessage(m);

            } else if (adReturnStatus == 3) {
                Message m = new Message();
                m.what = MSG_AD_FAILED;
                h.sendMessage(m);

            } else {
                int status = intent.getIntExtra("sync_status", 0);
                int position = intent.getIntExtra("position",-1);
                int index = intent.getIntExtra("index",-1);
                //Forward the sync status with its position and index
                if (status > 0) {
                    Message m = new Message();
                    m.what = status;
                    m.arg1 = position;
                    m.arg2 = index;
                    h.sendMessage(m);

                } else {
                    // A zero, negative or missing status is sent as what 0, with arg1 and arg2
                    // left at their default of 0.
                    Message m = new Message();
                    m.what = 0;
                    h.sendMessage(m);
                }
            }
        }
    }
}
