/*
 * Opens or closes a call history entry's options panel by animating its bottom margin, and
 * rearranges the entry around it. Opening work runs in the constructor: search results swap their
 * call buttons, other entries show options, backgrounds and recording controls and hide the avatar
 * lines, and a contact settings load starts for the number's E.164 form. Closing work runs once on
 * the final frame, restoring buttons, backgrounds, avatar lines and text colors, with separate
 * paths for search results, entries with recordings and queued entries.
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

import app.contacts.BlockStatusTask;

import timber.log.Timber;

public class HistoryItemAnimation extends Animation {
    public final View animatedView;
    public final LinearLayout.LayoutParams animatedParams;
    /**
     * Not final: the constructor may replace its first value with the current bottom margin.
     */
    public int startMargin;
    public final int endMargin;
    public final CallHistoryLoaderState historyItem;
    /**
     * Options visibility at construction; true means this instance closes the panel.
     */
    public final boolean wasVisible;
    public boolean done = false;

    public HistoryItemAnimation(CallHistoryLoaderState holder, int duration) {
        this.historyItem = holder;
        setDuration(duration);

        animatedView = holder.getAdapter().itemOptions;
        animatedParams = (LinearLayout.LayoutParams) animatedView.getLayoutParams();

        wasVisible = animatedView.getVisibility() == View.VISIBLE;

        Timber.d("mAnimatedView: %s", animatedView);

        Timber.d("Visible after: %s", wasVisible);

        if(!wasVisible) {
            // need to do some view changes before animation
            if (holder.getAdapter().isSearchResult) {
                holder.getAdapter().callButton.setVisibility(View.GONE);
                holder.getAdapter().blockedContactButton.setVisibility(View.GONE);
                holder.getAdapter().callLayoutExpanded.setVisibility(View.VISIBLE);
            } else {
                // Options are shown with the recording and call-type flags before the backgrounds
                // are applied.
                holder.getAdapter().applyOptionsVisibility(true, holder.getAdapter().hasRecording, holder.getAdapter().callType);
                holder.getAdapter().applyItemBackgrounds(holder.getAdapter().callType,holder.getAdapter().hasRecording);
                holder.getAdapter().avatarLineTop.setVisibility(View.GONE);
                holder.getAdapter().avatarLineTop2.setVisibility(View.GONE);
                holder.getAdapter().avatarLineBottom.setVisibility(View.GONE);
                holder.getAdapter().avatarLineBottom2.setVisibility(View.GONE);

                // Recording options are redrawn and laid out again so they appear at their new
                // size.
                if (holder.getAdapter().hasRecording) {
                    holder.getAdapter().itemRecordingOptions.invalidate();
                    holder.getAdapter().itemRecordingOptions.requestLayout();
                }
            }
            // Non-dial characters are stripped before E.164 formatting for the settings load.
            String formattedNumber = PhoneNumberHelper.stripNonDialChars(holder.getNumber());
            String e164Number = PhoneNumberHelper.formatNumberE164(CallMasterApp.getAppContext(), formattedNumber);
            ContactSettingsLoader contactTask = new ContactSettingsLoader( CallMasterApp.getAppContext(), historyItem);
            contactTask.execute(e164Number);
            // A hidden panel starts at minus its height, e.g. -150 for 150 px; a height of 0 falls
            // back to the current bottom margin.
            startMargin = -animatedView.getHeight();
            if (startMargin == 0) {
                startMargin = animatedParams.bottomMargin;
            }
        }
        else {
            startMargin = 0;
        }
        // A start of 0 slides to minus the height, any other start slides to 0: hidden 150 px
        // gives -150 to 0, visible gives 0 to -150. With height 0 and margin 0 both ends are 0 and
        // nothing moves.
        endMargin = startMargin == 0 ? -animatedView.getHeight() : 0;

        Timber.d("Margin start: %d", startMargin);
        Timber.d("Margin end: %d", endMargin);
        // Made visible before the first frame so an opening slide is drawn.
        animatedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1f) {
            // Linear step: -150 to 0 at time 0.4 gives -150 + 60 = -90.
            animatedParams.bottomMargin = startMargin + (int)((endMargin - startMargin) * interpolatedTime);
            animatedView.requestLayout();
        } else if (!done) {
            // The exact end margin is set on the last frame.
            animatedParams.bottomMargin = endMargin;
            animatedView.requestLayout();

            Timber.d("applyTransformation: %s", wasVisible);
            Timber.d("mAnimatedView: %s", animatedView);
            if (wasVisible) {
                animatedView.setVisibility(View.GONE);

                // Search results reset their buttons, recheck block status and restore the themed
                // background.
                if (historyItem.getAdapter().isSearchResult) {
                    historyItem.getAdapter().callButton.setVisibility(View.GONE);
                    historyItem.getAdapter().blockedContactButton.setVisibility(View.GONE);
                    historyItem.getAdapter().callLayoutExpanded.setVisibility(View.GONE);

                    String formattedNumber = historyItem.getNumber();
                    String e164Number = PhoneNumberHelper.formatNumberE164(CallMasterApp.getAppContext(), formattedNumber);
                    // Block status is checked for the E.164 form of the number as returned, with
                    // the adapter and its position.
                    BlockStatusTask blockStatusTask = new BlockStatusTask(CallMasterApp.getAppContext(), historyItem.getAdapter(), historyItem.getAdapter().position);
                    blockStatusTask.execute(e164Number);

                    // Theme mode 1, or mode 0 while the system is in night mode, uses the transparent background
                    int themeMode = AppSettings.getThemeMode(CallMasterApp.getAppContext());
                    int nightMode = CallMasterApp.getAppContext().getResources().getConfiguration().uiMode
                            & Configuration.UI_MODE_NIGHT_MASK;
                    if(themeMode == 1
                            || themeMode == 0 && nightMode == Configuration.UI_MODE_NIGHT_YES) {
                        historyItem.getAdapter().itemHolder.setBackgroundResource(R.drawable.selectable_item_bg_transparent);
                    } else {
                        historyItem.getAdapter().itemHolder.setBackgroundResource(R.drawable.selectable_item_bg);
                    }
                }
                else {
                    // Options are hidden with the same recording and call-type flags used when
                    // opening.
                    historyItem.getAdapter().applyOptionsVisibility(false, historyItem.getAdapter().hasRecording, historyItem.getAdapter().callType);
                    // With a recording, playback state is cleared and the options and player
                    // layouts are reset to their recording sizes.
                    if (historyItem.getAdapter().hasRecording) {
                        historyItem.getAdapter()
                                .setPlayingState(false);
                        resizeItemLayouts();
                    }

                    // Queued entries skip the background and avatar lines and instead hide the
                    // blocked frame, call and play buttons.
                    if (!historyItem.getAdapter().isQueued) {
                        // Change layout background according to the theme.
                        int themeMode = AppSettings.getThemeMode(CallMasterApp.getAppContext());
                        int nightMode = CallMasterApp.getAppContext().getResources().getConfiguration().uiMode
                                & Configuration.UI_MODE_NIGHT_MASK;
                        if (themeMode == 1
                                || themeMode == 0 && nightMode == Configuration.UI_MODE_NIGHT_YES) {
                            historyItem.getAdapter().itemHolder
                                    .setBackgroundResource(R.drawable.selectable_item_bg_transparent);
                        } else {
                            historyItem.getAdapter().itemHolder.setBackgroundResource(R.drawable.selectable_item_bg);
                        }

                        // The plain avatar lines show only when neither the selection check nor
                        // the blocked avatar background is visible; otherwise the alternate pair
                        // shows.
                        if ( historyItem.getAdapter().checkHolder.getVisibility() == View.GONE &&
                                historyItem.getAdapter().avatarBlockedBg.getVisibility() == View.GONE) {
                            historyItem.getAdapter().avatarLineTop2.setVisibility(View.GONE);
                            historyItem.getAdapter().avatarLineTop.setVisibility(View.VISIBLE);
                            historyItem.getAdapter().avatarLineBottom2.setVisibility(View.GONE);
                            historyItem.getAdapter().avatarLineBottom.setVisibility(View.VISIBLE);
                        } else {
                            historyItem.getAdapter().avatarLineTop.setVisibility(View.GONE);
                            historyItem.getAdapter().avatarLineTop2.setVisibility(View.VISIBLE);
                            historyItem.getAdapter().avatarLineBottom.setVisibility(View.GONE);
                            historyItem.getAdapter().avatarLineBottom2.setVisibility(View.VISIBLE);
                        }
                        // Text colors follow whether the blocked avatar background is visible.
                        historyItem.getAdapter().applyTextColors(CallMasterApp.getAppContext(),
                                historyItem.getAdapter().avatarBlockedBg.getVisibility() == View.VISIBLE, false);
                    } else {
                        historyItem.getAdapter().blockedImageFrame.setVisibility(View.GONE);
                        historyItem.getAdapter().callButton.setVisibility(View.GONE);
                        historyItem.getAdapter().playButton.setVisibility(View.GONE);
                    }
                }
            }

            // The final step runs once per instance.
            done = true;
        }
    }

    /**
     * Resets the options and player layout params to full width with their recording-mode heights
     * and negative bottom margins from resources, keeping each start margin and zeroing top and
     * end.
     */
    public final void resizeItemLayouts() {
        Context context = CallMasterApp.getAppContext();

        LinearLayout.LayoutParams optionsParams = (LinearLayout.LayoutParams) historyItem.getAdapter().itemOptions.getLayoutParams();
        optionsParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        optionsParams.height = (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.history_item_options_with_rec_height);
        int margin = (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.history_item_options_with_rec_height_negative);
        // Called after the end margin is set, so this resource margin is the one the options view
        // keeps.
        optionsParams.setMargins(optionsParams.getMarginStart(), 0, 0, margin);
        historyItem.getAdapter().itemOptions.setLayoutParams(optionsParams);

        // The player is hidden before its params are resized, so it stays hidden at the new size.
        historyItem.getAdapter().itemPlayer.setVisibility(View.GONE);
        LinearLayout.LayoutParams playerParams = (LinearLayout.LayoutParams) historyItem.getAdapter().itemPlayer.getLayoutParams();
        playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        playerParams.height = (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.history_item_options_player_height);
        margin = (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.history_item_options_player_height_negative);
        playerParams.setMargins(playerParams.getMarginStart(), 0, 0, margin);
        historyItem.getAdapter().itemPlayer.setLayoutParams(playerParams);
    }
}
