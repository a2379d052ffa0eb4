/*
 * Touch listener that marks the view pressed on down and unpressed on up, then passes every event
 * to a GestureDetector whose inner FlingListener turns a fast enough move along its dominant axis
 * into one of four swipe callbacks. Subclasses override the callbacks; the base right, left and
 * down ones do nothing.
 */
package app.call;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class TouchSwipeHandler implements View.OnTouchListener
{
    public final GestureDetector detector;

    public TouchSwipeHandler(Context applicationContext)
    {
        detector = new GestureDetector(applicationContext, new FlingListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                break;
            default:
                break;
        }

        // FlingListener.onDown returns true, so this returns true for the down event and the view
        // keeps receiving the rest of the gesture.
        return detector.onTouchEvent(event);
    }

    public GestureDetector getDetector()
    {
        return detector;
    }

    public void onSwipeRight()
    {}

    public void onSwipeLeft()
    {}

    public void onSwipeUp()
    {
        // Fails unless a subclass overrides it.
        throw null;
    }

    public void onSwipeDown()
    {}

    public final class FlingListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            boolean result = false;

            try {
                final float diffY = e2.getY() - e1.getY();
                final float diffX = e2.getX() - e1.getX();

                // The larger absolute change picks the axis, with ties going vertical, and both
                // the distance and the velocity on that axis must exceed 50. Example: diffX=120,
                // diffY=30, velocityX=800 calls onSwipeRight, while diffX=40 calls nothing and
                // returns false.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 50 && Math.abs(velocityX) > 50) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }

                        result = true;
                    }
                } else if (Math.abs(diffY) > 50 && Math.abs(velocityY) > 50) {
                    if (diffY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }

                    result = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            return result;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }
    }
}
