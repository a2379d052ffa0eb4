/*
 * Expands or collapses the options panel of a call-history row held by a CallHistoryLoaderState,
 * working through the holder from getView2() and animating itemOptions through its bottom margin.
 * Building the animation for a hidden panel immediately sets up the row's expanded look and starts
 * a ContactSettingsLoader for the row's E.164 number. A visible panel leaves the row untouched
 * until the end. On the first frame at full time the margin snaps to its end value. For a
 * collapse, the panel is then hidden and the options, background, avatar lines and name color are
 * restored, and resetOptionsLayout resizes the panels of rows with a recording.
 */
package app.ui.anim;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryLoaderState;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.ContactSettingsLoader;

import app.call.AppUtils;
import app.call.PhoneNumberHelper;
import logging.Logger;

public class HistoryItemToggleAnimation extends Animation {
    public final View animatedView;
    public final LinearLayout.LayoutParams layoutParams;
    /**
     * True when itemOptions was visible at construction, meaning this run collapses it.
     */
    public final boolean visibleAfter;
    public final CallHistoryLoaderState owner;
    public boolean finished = false;
    public int marginStart;
    public final int marginEnd;

    public HistoryItemToggleAnimation(CallHistoryLoaderState viewOwner, int duration) {
        owner = viewOwner;
        setDuration(duration);

        animatedView = owner.getView2().itemOptions;
        layoutParams = (LinearLayout.LayoutParams) animatedView.getLayoutParams();

        visibleAfter = (animatedView.getVisibility() == View.VISIBLE);

        Logger.d("mAnimatedView: %s", animatedView);
        Logger.d("Visible after: %s", visibleAfter);

        if (!visibleAfter) {
            // Start expanding
            owner.getView2().updateOptionsVisibility(true, owner.getView2().hasRecording, owner.getView2().callType);
            owner.getView2().updateItemBackground(owner.getView2().callType, owner.getView2().hasRecording);
            owner.getView2().avatarLineTop.setVisibility(View.GONE);
            owner.getView2().avatarLineTop2.setVisibility(View.GONE);
            owner.getView2().avatarLineBottom.setVisibility(View.GONE);
            owner.getView2().avatarLineBottom2.setVisibility(View.GONE);

            // Only rows with a recording have their recording options redrawn and laid out again.
            if (owner.getView2().hasRecording) {
                owner.getView2().recordingOptions.invalidate();
                owner.getView2().recordingOptions.requestLayout();
            }

            {
                // Non-dial characters are removed before E.164 formatting, and the loader targets
                // the owner.
                String strippedNumber = PhoneNumberHelper.stripNonDialChars(owner.getNumber());
                String filteredNumber = PhoneNumberHelper.formatNumberE164(CallMasterApp.getAppContext(),
                        strippedNumber);

                new ContactSettingsLoader(
                        CallMasterApp.getAppContext(),
                        owner)
                        .execute(filteredNumber);
            }

            // Hidden panel: start at minus its height, e.g. 140 gives -140 and end 0. With a
            // height of 0 the current bottom margin is used instead; if that is 0 too, both ends
            // are 0.
            marginStart = -animatedView.getHeight();
            if (marginStart == 0) {
                marginStart = layoutParams.bottomMargin;
            }
        } else {
            marginStart = 0;
        }
        // A zero start is the collapse case: the panel moves from 0 to minus its height.
        marginEnd = (marginStart == 0) ? -animatedView.getHeight() : 0;

        Logger.d("Margin start: %d", marginStart);
        Logger.d("Margin end: %d", marginEnd);

        // Shown before the first frame so an opening panel is visible as it grows.
        animatedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // From 0 to -140 at time 0.5 the margin is 0 + (int)(-140 * 0.5) = -70.
        if (interpolatedTime < 1.0f) {

            layoutParams.bottomMargin = marginStart
                    + (int) ((marginEnd - marginStart) * interpolatedTime);

            animatedView.requestLayout();

        } else if (!finished) {
            // Written once; the finished flag keeps later calls at full time from repeating the
            // restore.
            layoutParams.bottomMargin = marginEnd;

            animatedView.requestLayout();
            Logger.d("applyTransformation: %s", visibleAfter);
            Logger.d("mAnimatedView: %s", animatedView);
            if (visibleAfter) {
                animatedView.setVisibility(View.GONE);
                owner.getView2().updateOptionsVisibility(false, owner.getView2().hasRecording, owner.getView2().callType);
                // resetOptionsLayout runs after the margin snap and rewrites itemOptions' bottom
                // margin from a dimension resource. For rows with a recording, the collapsed
                // margin therefore comes from that resource rather than from the measured height.
                if (owner.getView2().hasRecording) {
                    owner.getView2().setPlayerMode(false);
                    resetOptionsLayout();
                }

                // Theme mode 1, or mode 0 while the configuration reports night mode, selects the
                // transparent background; anything else selects the plain one.
                final int themeMode = AppSettings.getThemeMode(CallMasterApp.getAppContext());
                final int nightModeFlags =
                        CallMasterApp.getAppContext().getResources().getConfiguration().uiMode &
                                Configuration.UI_MODE_NIGHT_MASK;

                // Reset item background
                if (themeMode == 1 ||
            (themeMode == 0 &&
                                nightModeFlags == Configuration.UI_MODE_NIGHT_YES)) {
                    owner.getView2().itemHolder.setBackgroundResource(R.drawable.selectable_item_bg_transparent);
                } else {
                    owner.getView2().itemHolder.setBackgroundResource(R.drawable.selectable_item_bg);
                }

                // Primary avatar lines return only when neither the check holder nor the blocked
                // avatar background is visible; otherwise the alternate lines are shown.
                if ((owner.getView2().checkHolder.getVisibility() == View.GONE)
                        && (owner.getView2().avatarBlockedBg.getVisibility() == View.GONE)) {
                    owner.getView2().avatarLineTop2.setVisibility(View.GONE);
                    owner.getView2().avatarLineTop.setVisibility(View.VISIBLE);

                    owner.getView2().avatarLineBottom2.setVisibility(View.GONE);
                    owner.getView2().avatarLineBottom.setVisibility(View.VISIBLE);
                } else {
                    owner.getView2().avatarLineTop.setVisibility(View.GONE);
                    owner.getView2().avatarLineTop2.setVisibility(View.VISIBLE);

                    owner.getView2().avatarLineBottom.setVisibility(View.GONE);
                    owner.getView2().avatarLineBottom2.setVisibility(View.VISIBLE);
                }

                // Name color follows whether the blocked avatar background is visible.
                owner.getView2().applyNameColor(
                        CallMasterApp.getAppContext(),
                        owner.getView2().avatarBlockedBg.getVisibility() == View.VISIBLE,
                        false);
            }
            finished = true;
        }
    }

    /**
     * Sizes both panels to their collapsed layout for a row with a recording: full width, height
     * from a dimension resource, top and right margins set to 0, left taken from the current start
     * margin. The bottom margin comes from the matching negative dimension so each panel sits
     * hidden. The int casts drop any fraction of the pixel values.
     */
    public final void resetOptionsLayout() {
        final Context context = CallMasterApp.getAppContext();

        // Options panel
        LinearLayout.LayoutParams optionsParams =
                (LinearLayout.LayoutParams) owner.getView2().itemOptions.getLayoutParams();
        optionsParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        optionsParams.height = (int)
                AppUtils.getDimensionPx(context.getResources(),
                        R.dimen.history_item_options_with_rec_height);

        int hiddenMargin = (int)
                AppUtils.getDimensionPx(context.getResources(),
                        R.dimen.history_item_options_with_rec_height_negative);

        optionsParams.setMargins(optionsParams.getMarginStart(),
                0, 0, hiddenMargin);

        // setLayoutParams applies the edited parameters to the options view.
        owner.getView2().itemOptions.setLayoutParams(optionsParams);

        // Player panel
        owner.getView2().itemPlayer.setVisibility(View.GONE);

        // The player, hidden just above, gets the same treatment using the player dimensions.
        LinearLayout.LayoutParams playerParams =
                (LinearLayout.LayoutParams) owner.getView2().itemPlayer.getLayoutParams();
        playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        playerParams.height = (int)
                AppUtils.getDimensionPx(context.getResources(),
                        R.dimen.history_item_options_player_height);

        hiddenMargin = (int)
                AppUtils.getDimensionPx(context.getResources(),
                        R.dimen.history_item_options_player_height_negative);

        playerParams.setMargins(playerParams.getMarginStart(),
                0, 0, hiddenMargin);

        owner.getView2().itemPlayer.setLayoutParams(playerParams);
    }
}
