/*
 * Drags the floating widget and tells taps from drags. On touch-down it stores the finger and
 * window origins and posts a long-press check for 600 ms later. On move it places the window at
 * the stored window origin plus the finger's offset. On release, under 5 px of movement within 300
 * ms toggles the expanded view. Otherwise it clamps the vertical position and snaps to the nearer
 * edge. While long-pressed, moving the finger into a bottom-centre zone stops the window from
 * following it.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.aftercallscreen;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import logging.Logger;

public class WidgetTouchListener implements View.OnTouchListener {

    public final FloatingWidgetService service;
    /**
     * The down time and the time of the last near-still release; their difference tells a quick
     * tap from a slow press.
     */
    public long downTime;
    public long upTime;
    /**
     * Set by the long-press runnable and cleared on release and cancel; only while it is set does
     * a move check the close zone.
     */
    public boolean longPressed;
    public Runnable longPressRunnable;
    public Handler handler;
    public boolean inCloseZone;
    /**
     * Size of the bottom-centre close zone; the move check widens each dimension by 1.5.
     */
    public int closeZoneHalfWidth;
    public int closeZoneHeight;


    public WidgetTouchListener(FloatingWidgetService service) {
        this.service = service;
        this.downTime = 0;
        this.upTime = 0;
        this.longPressed = false;
        this.inCloseZone = false;
        this.closeZoneHalfWidth = 0;
        this.closeZoneHeight = 0;
        // The handler is bound to the creating thread's looper, so the long-press runnable runs on
        // that same thread.
        handler = new Handler();
        longPressRunnable = new LongPressRunnable(this);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action;
        int curX, curY;
        int newX, newY;
        int offsetX, offsetY;
        int halfScreenX;

        View widgetView = FloatingWidgetService.getWidgetView(service);
        //noinspection ConstantConditions
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) widgetView.getLayoutParams();
        // Raw screen coordinates are used because the window moves under the finger, so
        // view-relative coordinates would shift during a drag.
        curX = (int) event.getRawX();
        curY = (int) event.getRawY();
        action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                handler.postDelayed(longPressRunnable, 600); // delay before a press counts as a long press
                // These origins anchor the offset arithmetic of every later move and release.
                FloatingWidgetService.setInitialTouchX(service, curX);
                FloatingWidgetService.setInitialTouchY(service, curY);
                FloatingWidgetService.setInitialViewX(service, params.x);
                FloatingWidgetService.setInitialViewY(service, params.y);
                break;

            case MotionEvent.ACTION_UP:
                // Stop the long press runnable when touch ends
                longPressed = false;
                handler.removeCallbacks(longPressRunnable);

                int initialTouchX = FloatingWidgetService.getInitialTouchX(service);
                int initialTouchY = FloatingWidgetService.getInitialTouchY(service);
                // A release within 5 px of the down point on both axes counts as a tap only if
                // under 300 ms passed; a still press of 300 ms or longer does nothing. Both cases
                // skip the clamp and snap below.
                if (Math.abs(curX - initialTouchX) < 5 && Math.abs(curY - initialTouchY) < 5) {
                    upTime = System.currentTimeMillis();
                    long diff = upTime - downTime;
                    if (diff < 300) {
                        FloatingWidgetService.updateExpandedStateOf(service);
                    }
                    break;
                }
                // Clamps so the widget and its padding stay on screen. For example, with a screen
                // height of 2000, a widget height of 300 and padding of 69, the highest allowed y
                // is 1631; a negative y becomes 0.
                newY = FloatingWidgetService.getInitialViewY(service) + (curY - initialTouchY);
                int paddingPx = FloatingWidgetService.getOffsetPxOf(service);
                if (newY < 0) {
                    newY = 0;
                } else if (newY + FloatingWidgetService.getWidgetView(service).getHeight() + paddingPx > FloatingWidgetService.getScreenSize(service).y) {
                    newY = FloatingWidgetService.getScreenSize(service).y - (FloatingWidgetService.getWidgetView(service).getHeight() + paddingPx);
                }
                params.y = newY;
                inCloseZone = false;
                // The window's new y is not applied here; the snap animation that follows pushes
                // the layout to the window.
                FloatingWidgetService.snapToEdgeOf(service, curX);
                break;

            case MotionEvent.ACTION_MOVE:
                // For example, with a touch-down at (500, 800), a window origin of (200, 400) and
                // the finger now at (560, 750), the window moves to (260, 350).
                offsetX = curX - FloatingWidgetService.getInitialTouchX(service);
                offsetY = curY - FloatingWidgetService.getInitialTouchY(service);
                newX = FloatingWidgetService.getInitialViewX(service) + offsetX;
                newY = FloatingWidgetService.getInitialViewY(service) + offsetY;
                if (longPressed) {
                    halfScreenX = FloatingWidgetService.getScreenSize(service).x / 2;
                    // For example, with a 1080 px wide screen, a closeZoneHalfWidth of 100 and a
                    // closeZoneHeight of 200, the zone spans x 390 to 690 and y from screen height
                    // minus 300 down to the bottom.
                    int left = halfScreenX - (int) (closeZoneHalfWidth * 1.5);
                    int right = halfScreenX + (int) (closeZoneHalfWidth * 1.5);
                    int top = FloatingWidgetService.getScreenSize(service).y - (int) (closeZoneHeight * 1.5);
                    if (curX >= left && curX <= right && curY >= top) {
                        inCloseZone = true;
                        int x = FloatingWidgetService.getScreenSize(service).x;
                        int y = FloatingWidgetService.getScreenSize(service).y;
                        FloatingWidgetService.getOffsetPxOf(service);
                        try {
                            // Inside the zone the params are pushed unchanged, so the window stays
                            // where it was instead of following the finger.
                            FloatingWidgetService.getWindowManager(service).updateViewLayout(FloatingWidgetService.getWidgetView(service), params);
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                        return false;

                    }
                    inCloseZone = false;
                }

                params.x = newX;
                params.y = newY;
                try {
                    FloatingWidgetService.getWindowManager(service).updateViewLayout(FloatingWidgetService.getWidgetView(service), params);
                } catch (Exception e) {
                    Logger.error(e);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops any pending long press so it cannot fire later.
                handler.removeCallbacks(longPressRunnable);
                longPressed = false;
                return false;

            default:
                // Other actions are reported as not handled.
                return false;
        }
        // Returning true claims the gesture, so the following move and up events keep arriving at
        // this listener.
        return true;
    }
}
