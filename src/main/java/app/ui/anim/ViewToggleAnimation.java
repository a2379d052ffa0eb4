/*
 * Toggles a LegacyCallLogTag's player panel. The constructor reads whether mAnimatedView is
 * visible to pick the direction, computes start and end bottom margins and shows the view.
 * applyTransformation then moves the margin linearly with the interpolated time. After the last
 * frame it snaps to the end value once and, when the panel started visible, sets it GONE and calls
 * setPlayingState(false) on the tag.
 */
package app.ui.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.ContactsAdapter.LegacyCallLogTag;

import logging.Logger;

/**
 * Slides mOwner.itemPlayer open or closed by animating its bottom margin. The view's parent
 * must be a LinearLayout, or the cast below throws ClassCastException.
 */
public class ViewToggleAnimation extends Animation {
    public LinearLayout.LayoutParams mLayoutParams;
    public boolean visibleAfter = false;
    public boolean mFinished = false;
    public LegacyCallLogTag mOwner;
    public int mMarginStart;
    public int mMarginEnd;
    public View mAnimatedView;

    public ViewToggleAnimation(LegacyCallLogTag callLogTag, int duration) {
        mOwner = callLogTag;
        setDuration(duration);

        mAnimatedView = mOwner.itemPlayer;
        mLayoutParams = (LinearLayout.LayoutParams) mAnimatedView.getLayoutParams();

        // True when the panel was visible at construction, so the run closes it.
        visibleAfter = mAnimatedView.getVisibility() == View.VISIBLE;

        Logger.d("mAnimatedView: %s", mAnimatedView);
        Logger.d("Visible after: %s", visibleAfter);

        if (!visibleAfter) {
            // Falls back to the current margin when the height reads 0; with a margin of 0 too,
            // start and end are both 0 and the panel does not move.
            mMarginStart = 0 - mAnimatedView.getHeight();
            if (mMarginStart == 0) {
                mMarginStart = mLayoutParams.bottomMargin;
            }
        } else {
            mMarginStart = 0;
        }
        mMarginEnd = (mMarginStart == 0) ? 0 - mAnimatedView.getHeight() : 0;

        Logger.d("Margin start: %d", mMarginStart);
        Logger.d("Margin end: %d", mMarginEnd);

        mAnimatedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (interpolatedTime < 1.0f) {

            // Closing a 90-pixel panel at time 0.5 gives 0 + (int)(-90 * 0.5) = -45.
            mLayoutParams.bottomMargin = mMarginStart
                    + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);

            mAnimatedView.requestLayout();

        } else if (!mFinished) {
            mLayoutParams.bottomMargin = mMarginEnd;

            mAnimatedView.requestLayout();
            Logger.d("applyTransformation: %s", visibleAfter);
            Logger.d("mAnimatedView: %s", mAnimatedView);
            if (visibleAfter) {
                mAnimatedView.setVisibility(View.GONE);
                mOwner.setPlayingState(false);
            }
            // Later calls at full time skip the end-of-run work because of this flag.
            mFinished = true;
        }
    }
}
