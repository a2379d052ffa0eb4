/*
 * Slides the holder's itemPlayer view in or out by animating its bottom margin between 0 and minus
 * its measured height. The constructor picks the direction from the view's visibility at that
 * moment, computes both margins and makes the view visible. applyTransformation then moves the
 * margin linearly each frame. On the first frame at full time it writes the exact end margin and,
 * for a closing run, hides the view and calls setPlayerMode(false) on the holder.
 */
package app.ui.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryAdapter2.ItemViewHolder;

import logging.Logger;

public class FooterToggleAnimation extends Animation {
    public LinearLayout.LayoutParams layoutParams;
    /**
     * True when the view was visible at construction, which makes this run a collapse.
     */
    public boolean visibleAfter = false;
    public boolean finished = false;
    public ItemViewHolder owner;
    public int marginStart;
    public int marginEnd;
    public View animatedView;

    public FooterToggleAnimation(ItemViewHolder ownerActivity, int duration) {
        owner = ownerActivity;
        setDuration(duration);

        animatedView = owner.itemPlayer;
        layoutParams = (LinearLayout.LayoutParams) animatedView.getLayoutParams();

        visibleAfter = (animatedView.getVisibility() == View.VISIBLE);

        Logger.d("mAnimatedView: %s", animatedView);
        Logger.d("Visible after: %s", visibleAfter);

        if (!visibleAfter) {
            // Hidden view: start fully tucked away, e.g. height 120 gives start -120 and end 0. A
            // height of 0 falls back to the current bottom margin; if that is 0 as well, start and
            // end are both 0 and nothing moves.
            marginStart = 0 - animatedView.getHeight();
            if (marginStart == 0) {
                marginStart = layoutParams.bottomMargin;
            }
        } else {
            marginStart = 0;
        }
        marginEnd = (marginStart == 0) ? 0 - animatedView.getHeight() : 0;

        Logger.d("Margin start: %d", marginStart);
        Logger.d("Margin end: %d", marginEnd);

        // Made visible before the first frame so an opening view shows while its margin grows.
        animatedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (interpolatedTime < 1.0f) {

            layoutParams.bottomMargin = marginStart
                    + (int) ((marginEnd - marginStart) * interpolatedTime);

            animatedView.requestLayout();

        } else if (!finished) {
            layoutParams.bottomMargin = marginEnd;

            animatedView.requestLayout();
            Logger.d("applyTransformation: %s", visibleAfter);
            Logger.d("mAnimatedView: %s", animatedView);
            if (visibleAfter) {
                animatedView.setVisibility(View.GONE);
                owner.setPlayerMode(false);
            }
            // Later calls at full time skip this block, so the hide and the holder callback happen
            // once.
            finished = true;
        }
    }
}
