/*
 * Drives the answer button's swipe-to-answer gesture with a ring drawn as the stroke of the reveal
 * view's background. On press the ring is revealed and the activity is told. On move the stroke
 * shrinks by the pointer's distance from a point the activity stores, and at zero the swipe counts
 * as done. On release the stroke is restored unless the swipe finished, the ring is hidden, and
 * onAnswerCancelled runs after a finished swipe. Every event also goes to the inherited gesture
 * detector, whose result is returned.
 */
package app.dialer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call.InCallScreenActivity;

import app.call.AppUtils;
import app.call.TouchSwipeHandler;
import androidx.core.content.ContextCompat;

/**
 * Handles touches on the answer button of the in-call screen:
 * circular reveal of the background ring and swipe-to-answer tracking.
 */
public class CallAnswerTouchListener extends TouchSwipeHandler {

    /**
     * True once a move has shrunk the stroke to zero; cleared on each press and at the start of
     * each tracked move.
     */
    public boolean cancelled;
    public final InCallScreenActivity activity;
    public final FrameLayout revealView;

    public CallAnswerTouchListener(InCallScreenActivity activity, FrameLayout revealView) {
        super(activity);
        this.activity = activity;
        this.revealView = revealView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            cancelled = false;
            if(activity != null) {
                view.setPressed(true);
                activity.onAnswerButtonPressed();
                animateReveal(view, true);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if(activity != null) {
                view.setPressed(false);
                if(!cancelled) {
                    // Reset ring stroke width
                    updateStrokeWidth((int) AppUtils.getDimensionPx(activity.getResources(), R.dimen.call_answer_btn_circular_reveal_anim_bg_stroke));
                }
                animateReveal(view, false);
                activity.onAnswerButtonReleased();
                // Released after the swipe passed the threshold.
                if (cancelled) {
                    onAnswerCancelled();
                }
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Tracking runs only while the activity holds both stored values, with -1 meaning
            // unset.
            if(activity != null && activity.getSavedCallIndex() != -1 && activity.getSavedSlot() != -1) {
                // Straight-line distance in raw screen pixels between the pointer and the stored
                // point.
                double distance = Math.hypot(Math.abs(event.getRawX() - activity.getSavedCallIndex()), Math.abs(event.getRawY() - activity.getSavedSlot()));
                // Example: with a 40 px stroke dimension, a pointer 30 px away gives 10, and one
                // 50 px away gives -10, which is clamped to 0 below.
                int strokeWidth = (int) (AppUtils.getDimensionPx(activity.getResources(), R.dimen.call_answer_btn_circular_reveal_anim_bg_stroke) - distance);
                cancelled = false;
                if(strokeWidth < 0) {
                    strokeWidth = 0;
                    cancelled = true;
                }

                updateStrokeWidth(strokeWidth);
                if(cancelled) {
                    // Every move event past the threshold calls this again, so the hook can run
                    // more than once per gesture.
                    onSwipeRight();
                }
            }
        }
        // Feeds the event to the inherited detector, so flings can also reach onSwipeRight.
        return getDetector().onTouchEvent(event);
    }

    /**
     * The swipe reached the threshold (the ring is at zero width) or flung right.
     */
    @Override
    public void onSwipeRight() {
        onAnswerSwiped();
    }

    /**
     * Empty hook for subclasses, reached through onSwipeRight.
     */
    public void onAnswerSwiped() {
    }

    /**
     * Empty hook for subclasses, run on release after a completed swipe.
     */
    public void onAnswerCancelled() {
    }

    public final void animateReveal(View view, boolean show) {
        if(view != null && revealView != null) {
            // Calculate center point.
            int cx = revealView.getWidth() / 2;
            int cy = revealView.getHeight() / 2;

            // Calculate reveal radiuses
            float initialRadius = view.getWidth() / 2.0f;
            // Half the diagonal, so the circle covers the whole view; a 200x100 view gives cx 100,
            // cy 50 and a radius of about 111.8.
            float finalRadius = (float) Math.hypot(cx, cy);

            // Configure animation
            Animator anim;
            if(show) {
                anim = ViewAnimationUtils.createCircularReveal(revealView, cx, cy, initialRadius, finalRadius);
            } else {
                anim = ViewAnimationUtils.createCircularReveal(revealView, cx, cy, finalRadius, initialRadius);
            }
            anim.setDuration(300);
            if(show) {
                revealView.setVisibility(View.VISIBLE);
            } else {
                // Hiding waits for the end of the shrinking animation, so the collapse stays
                // visible.
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        revealView.setVisibility(View.INVISIBLE);
                    }
                });
            }
            anim.start();
        }
    }

    public final void updateStrokeWidth(int width) {
        if(revealView == null) {
            return;
        }
        // Picks the stroke color by whether the activity reports a white background, treating null
        // as false.
        int defaultStrokeColor = ContextCompat.getColor(activity, (activity.getLorbeRex() != null && activity.getLorbeRex().isWhiteBackground() != null && activity.getLorbeRex().isWhiteBackground()) ? R.color.storage_seek_bar_thumb_shadow2 : R.color.settings_button_disabled_subtitle);
        // The reveal view's background must be a GradientDrawable, or this cast throws.
        GradientDrawable bg = (GradientDrawable) revealView.getBackground();
        bg.setStroke(width, defaultStrokeColor);
    }
}
