/*
 * Turns a fling's start and end points into one of four directions and passes it to onSwipe, whose
 * result becomes the fling's result; a subclass supplies onSwipe.
 */
package app.call;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeDetector extends GestureDetector.SimpleOnGestureListener
{
    public enum SwipeDirection
    {
        up,
        down,
        left,
        right;

        public static SwipeDirection fromAngle(double angle)
        {
            // Ranges are half-open, so boundaries fall one way: 45 is up, 225 is down, 315 is
            // right, and anything from 135 up to 225 reaches the final branch as left.
            if (isInRange(angle, 45, 135)) {
                return SwipeDirection.up;
            } else if (isInRange(angle, 0, 45) || isInRange(angle, 315, 360)) {
                return SwipeDirection.right;
            } else if (isInRange(angle, 225, 315)) {
                return SwipeDirection.down;
            } else {
                return SwipeDirection.left;
            }
        }

        public static boolean isInRange(double angle, float init, float end)
        {
            return (angle >= init) && (angle < end);
        }
    }

    public SwipeDirection getDirection(float x1, float y1, float x2, float y2)
    {
        return SwipeDirection.fromAngle(getAngle(x1, y1, x2, y2));
    }

    @Override
    public boolean onFling(MotionEvent startPoint, MotionEvent toPoint, float velocityX, float velocityY)
    {
        if(startPoint == null || toPoint == null) {
            return false;
        }

        return onSwipe(getDirection(startPoint.getX(), startPoint.getY(), toPoint.getX(), toPoint.getY()));
    }

    public double getAngle(float x1, float y1, float x2, float y2)
    {
        // atan2 plus π lies in (0, 2π], and adding 180 degrees then taking the remainder maps it
        // to [0, 360). Example: (0,100) to (0,0) gives π/2 + π = 3π/2, so 270 + 180 = 450, and 450
        // % 360 = 90, which is up; y1 - y2 is used because screen y grows downward.
        double rad = Math.atan2(y1 - y2, x2 - x1) + Math.PI;
        return (rad * 180 / Math.PI + 180) % 360;
    }

    public boolean onSwipe(SwipeDirection direction)
    {
        // Fails unless a subclass overrides it.
        throw null;
    }
}
