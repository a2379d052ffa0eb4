/*
 * Runs when a touch has been held for 600 ms without being cancelled: it marks the listener as
 * long-pressed and notifies the service.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.aftercallscreen;

public class LongPressRunnable implements Runnable {
    public final WidgetTouchListener listener;

    public LongPressRunnable(WidgetTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.longPressed = true;
        FloatingWidgetService.notifyLongPress(listener.service);
    }
}
