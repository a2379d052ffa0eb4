package app.callnotify;

import android.content.Context;

import t2.l_2;

public class NotificationHelper {

    public static NotificationHelper instance;
    public final NotificationChannels channels;
    public NotificationHelper(Context context) {
        channels = new NotificationChannels();
        channels.createChannels(context);
    }

    /**
     * The first caller's context creates the channels once per process, and later contexts are
     * ignored.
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

    public l_2.d_2 getCallBuilder(Context context, boolean incoming) {
        return channels.createCallBuilder(context, incoming);
    }
}
