/*
 * Lazily creates one shared helper whose constructor sets up the call channels once per process,
 * then hands out call builders through it.
 */
package app.callnotify;

import android.content.Context;

import androidx.core.app.NotificationCompat;

public class NotificationHelper {

    public static NotificationHelper instance;
    public final NotificationChannels channels;
    public NotificationHelper(Context context) {
        channels = new NotificationChannels();
        channels.createChannels(context);
    }

    /**
     * Uses double-checked locking; only the Context from the first call is used to create the
     * channels.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null){
            synchronized (NotificationHelper.class){
                if (instance == null){
                    instance = new NotificationHelper(context);
                }
            }
        }

        return instance;
    }

    public NotificationCompat.Builder getCallBuilder(Context context, boolean incoming) {
        return channels.createCallBuilder(context, incoming);
    }
}
