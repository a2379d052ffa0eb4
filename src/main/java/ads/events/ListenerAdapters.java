/*
 * Adapts an AdEventCallback to the AdEventListener interface by returning an anonymous listener
 * that calls the callback's matching method.
 */
package ads.events;

import callbacks.AdEventCallback;
import callbacks.AdEventListener;

import kotlin.jvm.internal.Intrinsics;

public final class ListenerAdapters {
    // Wraps the callback in a listener that passes both events through.
    public static final AdEventListener adapt(final AdEventCallback listener) {
        // Checked here so a null callback fails when adapt is called rather than at the first
        // event.
        Intrinsics.checkNotNullParameter(listener, "listener");
        return new AdEventListener() {

            @Override
            public void onEventStart() {
                listener.onEventStart();
            }

            @Override
            public void onEventEnd() {
                listener.onEventEnd();
            }

        };
    }
}
