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
 * Animates the first action row height. Collapsing swaps the action buttons for the primary layout
 * at once; expanding restores them after the height settles.
 */
public class CallActionsAnimation extends Animation {
    public final LinearLayout firstRowLayout;
    public final LinearLayout.LayoutParams firstRowParams;
    public final LinearLayout primaryLayout;
    public final LinearLayout muteLayout;
    public final LinearLayout keypadLayout;
    public final LinearLayout speakerLayout;
    public final RelativeLayout outgoingLayout;
    public final LinearLayout activeLayout;
    public final LinearLayout holdLayout;
    public final LinearLayout holdConferenceLayout;
    public final LinearLayout conferenceLayout;
    public final CallState callState;
    public final int startHeight;
    public final int endHeight;
    public final boolean collapsed;
    public boolean done = false;

    public CallActionsAnimation(Context context, LinearLayout firstRowView, LinearLayout primaryView,
                                LinearLayout mute, LinearLayout speaker, LinearLayout keypad, RelativeLayout outgoing,
                                LinearLayout active, LinearLayout hold, LinearLayout holdConference, LinearLayout conference,
                                CallState callState, int endHeight, int duration, boolean collapsed) {
        setDuration(duration);

        firstRowLayout = firstRowView;
        firstRowParams = (LinearLayout.LayoutParams) firstRowView.getLayoutParams();
        primaryLayout = primaryView;
        muteLayout = mute;
        speakerLayout = speaker;
        keypadLayout = keypad;
        outgoingLayout = outgoing;
        activeLayout = active;
        holdLayout = hold;
        holdConferenceLayout = holdConference;
        conferenceLayout = conference;
        this.callState = callState;
        this.collapsed = collapsed;

        int firstRowHeightDp = (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.call_actions_first_row_height_without_dtmf);

        // The endHeight argument is the target when collapsed and the start height otherwise. The
        // other end is the dimension read above.
        if (collapsed) {
            outgoingLayout.setVisibility(View.GONE);
            activeLayout.setVisibility(View.GONE);
            muteLayout.setVisibility(View.GONE);
            speakerLayout.setVisibility(View.GONE);
            keypadLayout.setVisibility(View.GONE);
            holdLayout.setVisibility(View.GONE);
            holdConferenceLayout.setVisibility(View.GONE);
            conferenceLayout.setVisibility(View.GONE);
            primaryLayout.setVisibility(View.VISIBLE);

            // The 200 ms fade-in runs on its own, independent of this animation's duration.
            YoYo.with(Techniques.FadeIn).duration(200).playOn(primaryLayout);

            startHeight = firstRowHeightDp;
            this.endHeight = endHeight;
        }
        else {
            startHeight = endHeight;
            this.endHeight = firstRowHeightDp;
        }
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1f) {
            if (startHeight < endHeight) {
                firstRowParams.height = startHeight + (int)((endHeight - startHeight) * interpolatedTime);
            }
            else {
                firstRowParams.height = startHeight - (int)((startHeight - endHeight) * interpolatedTime);
            }
            firstRowLayout.requestLayout();
        } else if (!done) {
            firstRowParams.height = endHeight;
            firstRowLayout.requestLayout();

            // When expanding, mute, speaker and keypad always become visible. They fade in only
            // when mute and speaker are both enabled; the keypad's state is not checked.
            if (!collapsed) {
                primaryLayout.setVisibility(View.GONE);

                muteLayout.setVisibility(View.VISIBLE);
                speakerLayout.setVisibility(View.VISIBLE);
                keypadLayout.setVisibility(View.VISIBLE);

                if (muteLayout.isEnabled() && speakerLayout.isEnabled()) {
                    YoYo.with(Techniques.FadeIn).duration(200).playOn(muteLayout);
                    YoYo.with(Techniques.FadeIn).duration(200).playOn(speakerLayout);
                    YoYo.with(Techniques.FadeIn).duration(200).playOn(keypadLayout);
                }

                // The extra row that appears depends on the call state; any other state shows none
                // of them.
                if (callState == CallState.OUTGOING_CALL || callState == CallState.CALL_ACTIVE) {
                    outgoingLayout.setVisibility(View.VISIBLE);
                    activeLayout.setVisibility(View.VISIBLE);
                } else if (callState == CallState.CALL_ACTIVE_AND_HOLDING || callState == CallState.CALL_ACTIVE_AND_CONFERENCE_HOLDING) {
                    holdLayout.setVisibility(View.VISIBLE);
                    holdConferenceLayout.setVisibility(View.VISIBLE);
                } else if (callState == CallState.CONFERENCE_CALL) {
                    conferenceLayout.setVisibility(View.VISIBLE);
                }
            }

            // The done flag stops visibility changes and fade-ins from repeating on further final
            // frames.
            done = true;
        }
    }
}
