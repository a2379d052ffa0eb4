/*
 * Drives the in-call screen's switch between the action buttons and the DTMF keypad by animating
 * the first action row's height. The constructor captures every view and, when collapsing, applies
 * the visibility changes at once. applyTransformation then interpolates the row height each frame.
 * On the last frame it pins the exact target and, when expanding, restores the buttons and the
 * call details chosen by the CallState given at construction. The done flag is the only non-final
 * field and makes that final step run once per instance.
 */
package app.ui.anim;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import app.call.AppUtils;

import app.dialer.CallState;

/**
 * Animates the first action row height. Collapsing swaps the action buttons for the DTMF layout at
 * once; expanding restores them after the height settles.
 */
public class CallActionsAnimation extends Animation {
    public final LinearLayout firstRowLayout;
    /**
     * Layout params of firstRowLayout, changed in place each frame; requestLayout then applies the
     * new height.
     */
    public final LinearLayout.LayoutParams firstRowParams;
    public final LinearLayout dtmfLayout;
    public final LinearLayout addCallLayout;
    public final LinearLayout bluetoothButtonLayout;
    public final LinearLayout holdButtonLayout;
    public final RelativeLayout avatarLayout;
    public final LinearLayout callDetailsLayout;
    public final LinearLayout onHoldCallDetailsLayout;
    public final LinearLayout secondCallDetailsLayout;
    public final LinearLayout conferenceCallDetailsLayout;
    /**
     * Call state captured at construction; it alone decides which details views reappear after
     * expanding.
     */
    public final CallState callState;
    /**
     * Both heights are fixed in the constructor. The endHeight argument is the keypad-mode height
     * in both directions, so it becomes the start height when expanding.
     */
    public final int startHeight;
    public final int endHeight;
    public final boolean collapsed;
    /**
     * Set after the final frame so the end-of-animation visibility changes are not repeated on
     * later calls with an end time.
     */
    public boolean done = false;

    public CallActionsAnimation(Context context, LinearLayout firstRowView, LinearLayout dtmfView,
                                LinearLayout addCall, LinearLayout holdButton, LinearLayout bluetoothButton, RelativeLayout avatar,
                                LinearLayout callDetails, LinearLayout onHoldCallDetails, LinearLayout secondCallDetails, LinearLayout conferenceCallDetails,
                                CallState callState, int endHeight, int duration, boolean collapsed) {
        setDuration(duration);

        firstRowLayout = firstRowView;
        firstRowParams = (LinearLayout.LayoutParams) firstRowView.getLayoutParams();
        dtmfLayout = dtmfView;
        addCallLayout = addCall;
        holdButtonLayout = holdButton;
        bluetoothButtonLayout = bluetoothButton;
        avatarLayout = avatar;
        callDetailsLayout = callDetails;
        onHoldCallDetailsLayout = onHoldCallDetails;
        secondCallDetailsLayout = secondCallDetails;
        conferenceCallDetailsLayout = conferenceCallDetails;
        this.callState = callState;
        this.collapsed = collapsed;

        // Row height without the keypad, read from a dimension resource; it is the other end of
        // the range from the endHeight argument.
        int firstRowHeightDp = (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.call_actions_first_row_height_without_dtmf);

        // Collapsing changes visibility here, when the object is created, not when the animation
        // starts; building one without running it still hides the buttons and details.
        if (collapsed) {
            avatarLayout.setVisibility(View.GONE);
            callDetailsLayout.setVisibility(View.GONE);
            addCallLayout.setVisibility(View.GONE);
            holdButtonLayout.setVisibility(View.GONE);
            bluetoothButtonLayout.setVisibility(View.GONE);
            onHoldCallDetailsLayout.setVisibility(View.GONE);
            secondCallDetailsLayout.setVisibility(View.GONE);
            conferenceCallDetailsLayout.setVisibility(View.GONE);
            dtmfLayout.setVisibility(View.VISIBLE);

            // The keypad fades in over 200 ms while the row height animates.
            YoYo.with(Techniques.FadeIn).duration(200).playOn(dtmfLayout);

            startHeight = firstRowHeightDp;
            this.endHeight = endHeight;
        }
        else {
            // Expanding runs the same range reversed: with a 300 px keypad height and a 100 px
            // row, the row goes from 300 down to 100.
            startHeight = endHeight;
            this.endHeight = firstRowHeightDp;
        }
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // interpolatedTime runs from 0 to 1; every frame before 1 sets an in-between height.
        if (interpolatedTime < 1f) {
            if (startHeight < endHeight) {
                // Growing: start 100, end 300, time 0.25 gives 100 + (int)(200 * 0.25) = 150.
                firstRowParams.height = startHeight + (int)((endHeight - startHeight) * interpolatedTime);
            }
            else {
                // Shrinking: start 300, end 100, time 0.25 gives 300 - 50 = 250; truncation keeps
                // each value between the two ends.
                firstRowParams.height = startHeight - (int)((startHeight - endHeight) * interpolatedTime);
            }
            firstRowLayout.requestLayout();
        } else if (!done) {
            // The last frame sets the exact target so truncation in earlier frames leaves no
            // off-by-one height.
            firstRowParams.height = endHeight;
            firstRowLayout.requestLayout();

            // When expanding, add-call, hold and Bluetooth always become visible. They fade in only
            // when add-call and hold are both enabled; Bluetooth's state is not checked.
            if (!collapsed) {
                dtmfLayout.setVisibility(View.GONE);

                addCallLayout.setVisibility(View.VISIBLE);
                holdButtonLayout.setVisibility(View.VISIBLE);
                bluetoothButtonLayout.setVisibility(View.VISIBLE);

                if (addCallLayout.isEnabled() && holdButtonLayout.isEnabled()) {
                    YoYo.with(Techniques.FadeIn).duration(200).playOn(addCallLayout);
                    YoYo.with(Techniques.FadeIn).duration(200).playOn(holdButtonLayout);
                    YoYo.with(Techniques.FadeIn).duration(200).playOn(bluetoothButtonLayout);
                }

                // Only these states bring details back; any other state restores neither the
                // avatar nor any details layout.
                if (callState == CallState.OUTGOING_CALL || callState == CallState.CALL_ACTIVE) {
                    avatarLayout.setVisibility(View.VISIBLE);
                    callDetailsLayout.setVisibility(View.VISIBLE);
                } else if (callState == CallState.CALL_ACTIVE_AND_HOLDING || callState == CallState.CALL_ACTIVE_AND_CONFERENCE_HOLDING) {
                    onHoldCallDetailsLayout.setVisibility(View.VISIBLE);
                    secondCallDetailsLayout.setVisibility(View.VISIBLE);
                } else if (callState == CallState.CONFERENCE_CALL) {
                    conferenceCallDetailsLayout.setVisibility(View.VISIBLE);
                }
            }

            done = true;
        }
    }
}
