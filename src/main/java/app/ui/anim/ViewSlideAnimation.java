package app.ui.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Keeps a row's options block as tall as its content while the player inside it slides open or
 * closed (the player's own animation moves its margin over the same time): each step the block
 * wraps its children again, so it grows and shrinks with the player.
 */
public class ViewSlideAnimation extends Animation {
    public final View animatedView;
    public final ViewGroup.LayoutParams layoutParams;

    public ViewSlideAnimation(View view, int duration) {
        animatedView = view;
        layoutParams = view.getLayoutParams();
        setDuration(duration);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        animatedView.requestLayout();
    }
}
