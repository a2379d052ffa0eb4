/*
 * Fades an image view from full to zero opacity on an accelerating curve and then hides it, over a
 * caller-given duration or a fixed short one.
 */
package app.call;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class FadeUtil
{
    public static void fadeOut(final ImageView view, long animationDuration)
    {
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(animationDuration);

        fadeOut.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // Do nothing.
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // An AlphaAnimation only changes how the view is drawn, so without this the view
                // would show at full opacity again once the animation ends; INVISIBLE keeps its
                // layout space.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
                // Do nothing.
            }
        });

        view.startAnimation(fadeOut);
    }

    public static void fadeOutFast(final ImageView view)
    {
        // AlphaAnimation takes its duration in milliseconds, so this fade lasts 100 ms.
        fadeOut(view, 100);
    }
}
