/*
 * Expands or collapses the options area of a call-history row held by a CallHistoryLoaderState,
 * sliding itemOptions through its bottom margin. The rest of the row is reconfigured through the
 * holder returned by getSettings(). Building an expansion rebinds buttons and background, hides
 * the avatar lines and starts a ContactSettingsLoader for the row's number. For grouped rows it
 * also fills the expanded log list, first with placeholders and then with entries loaded in the
 * background. The final frame of a collapse rebuilds the collapsed look, with separate paths for
 * search results, selected rows and unselected rows.
 */
package app.ui.anim;

import android.content.res.Configuration;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryEntry;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryLoaderState;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallLogLoader;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.ContactSettingsLoader;

import app.call.PhoneNumberHelper;
import app.contacts.BlockStatusTask;
import logging.Logger;
import app.recording.AppSession;
import tasks.TaskRunner;

import java.util.ArrayList;

public class HistoryItemExpandAnimation extends Animation {
    public final View animatedView;
    public final LinearLayout.LayoutParams layoutParams;
    /**
     * True when itemOptions was visible at construction, so true means this run collapses the row.
     */
    public final boolean visibleAfter;
    public final CallHistoryLoaderState owner;
    /**
     * Set on the first frame at full time so the restore work below runs only once.
     */
    public boolean finished = false;
    public int marginStart;
    public final int marginEnd;

    public HistoryItemExpandAnimation(CallHistoryLoaderState viewOwner, int duration) {
        owner = viewOwner;
        setDuration(duration);

        animatedView = owner.getSettings().itemOptions;
        layoutParams = (LinearLayout.LayoutParams) animatedView.getLayoutParams();

        visibleAfter = (animatedView.getVisibility() == View.VISIBLE);

        Logger.d("mAnimatedView: %s", animatedView);
        Logger.d("Visible after: %s", visibleAfter);

        // Expansion setup runs in the constructor, before the margins are read, so it takes effect
        // as soon as the animation is built rather than on its first frame.
        if (!visibleAfter) {
            // Start expanding
            if (owner.getSettings().isSearchResult) {
                // Search results swap the call and blocked-contact buttons for the expanded call
                // layout instead of rebinding the full button set.
                owner.getSettings().callButton.setVisibility(View.GONE);
                owner.getSettings().blockedContactButton.setVisibility(View.GONE);
                owner.getSettings().callLayoutExpanded.setVisibility(View.VISIBLE);
            } else {
                owner.getSettings().bindButtons(true,
                        owner.getSettings().hasRecording,
                        owner.getSettings().callType,
                        owner.getSettings().callCount);
                owner.getSettings().bindExpandedBackground(owner.getSettings().callType,
                        owner.getSettings().hasRecording,
                        owner.getSettings().callCount);
                owner.getSettings().avatarLineTop.setVisibility(View.GONE);
                owner.getSettings().avatarLineTop2.setVisibility(View.GONE);
                owner.getSettings().avatarLineBottom.setVisibility(View.GONE);
                owner.getSettings().avatarLineBottom2.setVisibility(View.GONE);

                // For a single call with a recording, the recording options are redrawn and laid
                // out again after the rebinding above.
                if ((owner.getSettings().callCount == 1) && owner.getSettings().hasRecording) {
                    owner.getSettings().recordingOptions.invalidate();
                    owner.getSettings().recordingOptions.requestLayout();
                }

                // Grouped rows swap the call-count badge for the expanded log list unless
                // multipleCallsSelected is showing; the collapse path reverses this under the same
                // test.
                if ((owner.getSettings().callCount > 1)
                        && (owner.getSettings().multipleCallsSelected.getVisibility() == View.GONE)) {
                    owner.getSettings().multipleCalls.setVisibility(View.GONE);
                    owner.getSettings().expandedLogsList.setVisibility(View.VISIBLE);
                }
            }

            {
                // The number is stripped to dialable characters and then formatted to E.164 before
                // being handed to a ContactSettingsLoader that targets the owner.
                String strippedNumber = PhoneNumberHelper.stripNonDialChars(owner.getNumber());
                String filteredNumber = PhoneNumberHelper.formatNumberE164(CallMasterApp.getAppContext(),
                        strippedNumber);

                new ContactSettingsLoader(
                        CallMasterApp.getAppContext(),
                        owner)
                        .execute(filteredNumber);
            }

            // Does nothing unless the row groups more than one call.
            prepareLogList();

            // Collapsed start is minus the measured height, e.g. 160 gives -160 and an end of 0. A
            // height of 0 falls back to the current bottom margin; if that is 0 too, both ends are
            // 0 and the panel does not move.
            marginStart = -animatedView.getHeight();
            if (marginStart == 0) {
                marginStart = layoutParams.bottomMargin;
            }
        } else {
            marginStart = 0;
        }
        // A non-zero start means the panel slides open to 0; a zero start is the collapse case,
        // sliding to minus the height.
        marginEnd = (marginStart == 0) ? -animatedView.getHeight() : 0;

        Logger.d("Margin start: %d", marginStart);
        Logger.d("Margin end: %d", marginEnd);

        // Shown now so an expansion is visible while it grows; a collapse keeps it visible until
        // the final frame sets it GONE.
        animatedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // Linear step, truncated by the int cast: from -160 to 0 at time 0.25 the margin is -160 +
        // (int)(160 * 0.25) = -120.
        if (interpolatedTime < 1.0f) {

            layoutParams.bottomMargin = marginStart
                    + (int) ((marginEnd - marginStart) * interpolatedTime);

            animatedView.requestLayout();

        } else if (!finished) {
            // The exact end value is written here because the interpolated frames stop before full
            // time.
            layoutParams.bottomMargin = marginEnd;

            animatedView.requestLayout();
            Logger.d("applyTransformation: %s", visibleAfter);
            Logger.d("mAnimatedView: %s", animatedView);
            if (visibleAfter) {
                animatedView.setVisibility(View.GONE);
                // Restore regular info
                if (owner.getSettings().isSearchResult) {
                    // A search-result collapse hides the expanded call layout and both buttons
                    // again, then starts a BlockStatusTask for the row's position with the
                    // formatted number.
                    owner.getSettings().callButton.setVisibility(View.GONE);
                    owner.getSettings().blockedContactButton.setVisibility(View.GONE);
                    owner.getSettings().callLayoutExpanded.setVisibility(View.GONE);
                    String strippedNumber = owner.getNumber();
                    String filteredNumber = PhoneNumberHelper.formatNumberE164(
                            CallMasterApp.getAppContext(),
                            strippedNumber);
                    new BlockStatusTask(
                            CallMasterApp.getAppContext(),
                            owner.getSettings(),
                            owner.getSettings().itemPosition)
                            .execute(filteredNumber);

                    // Theme mode 1, or mode 0 while the configuration reports night mode, gets the
                    // transparent selectable background; every other combination gets the plain
                    // one.
                    final int themeMode = AppSettings.getThemeMode(CallMasterApp.getAppContext());
                    final int nightModeFlags =
                            CallMasterApp.getAppContext().getResources().getConfiguration().uiMode &
                                    Configuration.UI_MODE_NIGHT_MASK;

                    // Reset item background
                    if (themeMode == 1 ||
                            (themeMode == 0 &&
                                    nightModeFlags == Configuration.UI_MODE_NIGHT_YES)) {
                        owner.getSettings().itemHolder.setBackgroundResource(R.drawable.selectable_item_bg_transparent);
                    } else {
                        owner.getSettings().itemHolder.setBackgroundResource(R.drawable.selectable_item_bg);
                    }
                } else {
                    // Non-search rows are rebound in collapsed form, and the inline player is
                    // hidden.
                    owner.getSettings().bindButtons(false,
                            owner.getSettings().hasRecording,
                            owner.getSettings().callType,
                            owner.getSettings().callCount);
                    owner.getSettings().itemPlayer.setVisibility(View.GONE);

                    // Only a single call with a recording keeps the play button, with its player
                    // buttons reset; grouped or unrecorded rows lose it.
                    if ((owner.getSettings().callCount == 1) && owner.getSettings().hasRecording) {
                        owner.getSettings().playButton.setVisibility(View.VISIBLE);
                        owner.getSettings().showPlayerButtons(false);
                    } else {
                        owner.getSettings().playButton.setVisibility(View.GONE);
                    }

                    // Unselected rows get the full collapsed look back. Selected rows, in the else
                    // branch, only lose the blocked frame, call button and play button, and keep
                    // everything else as it is.
                    if (!owner.getSettings().isSelected) {
                        final int themeMode = AppSettings.getThemeMode(CallMasterApp.getAppContext());
                        final int nightModeFlags =
                                CallMasterApp.getAppContext().getResources().getConfiguration().uiMode &
                                        Configuration.UI_MODE_NIGHT_MASK;

                        // Reset item background
                        if (themeMode == 1 ||
                                (themeMode == 0 &&
                                        nightModeFlags == Configuration.UI_MODE_NIGHT_YES)) {
                            owner.getSettings().itemHolder.setBackgroundResource(R.drawable.selectable_item_bg_transparent);
                        } else {
                            owner.getSettings().itemHolder.setBackgroundResource(R.drawable.selectable_item_bg);
                        }

                        // The primary avatar lines return only when neither the multiple-calls
                        // selection marker nor the blocked avatar background is showing; otherwise
                        // the alternate lines are shown.
                        if ((owner.getSettings().multipleCallsSelected.getVisibility() == View.GONE)
                                && (owner.getSettings().avatarBlockedBg.getVisibility() == View.GONE)) {
                            owner.getSettings().avatarLineTop2.setVisibility(View.GONE);
                            owner.getSettings().avatarLineTop.setVisibility(View.VISIBLE);
                            owner.getSettings().avatarLineBottom2.setVisibility(View.GONE);
                            owner.getSettings().avatarLineBottom.setVisibility(View.VISIBLE);
                        } else {
                            // Hide icons
                            owner.getSettings().avatarLineTop.setVisibility(View.GONE);
                            owner.getSettings().avatarLineTop2.setVisibility(View.VISIBLE);
                            owner.getSettings().avatarLineBottom.setVisibility(View.GONE);
                            owner.getSettings().avatarLineBottom2.setVisibility(View.VISIBLE);
                        }
                        // The blocked look is reapplied from whether the blocked avatar background
                        // is currently visible.
                        owner.getSettings().applyBlockedState(CallMasterApp.getAppContext(),
                                owner.getSettings().avatarBlockedBg.getVisibility() == View.VISIBLE,
                                false);

                        // Multiple calls? Show number badge, hide the list
                        if ((owner.getSettings().callCount > 1) &&
                                (owner.getSettings().multipleCallsSelected.getVisibility() == View.GONE)) {
                            owner.getSettings().expandedLogsList.setVisibility(View.GONE);
                            owner.getSettings().multipleCalls.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Info panel was expanded, just hide its elements
                        owner.getSettings().blockedImageFrame.setVisibility(View.GONE);
                        owner.getSettings().callButton.setVisibility(View.GONE);
                        owner.getSettings().playButton.setVisibility(View.GONE);
                    }
                    // Runs for both selected and unselected non-search rows, after their
                    // visibility changes.
                    owner.getSettings().updateOptionsLayout(CallMasterApp.getAppContext(), false);
                }
            }
            finished = true;
        }
    }

    /**
     * Only rows grouping more than one call get a log list. It is first filled with callCount
     * empty CallHistoryEntry objects, e.g. 3 calls give 3 blank entries, and the owner is
     * registered with AppSession. The real entries come from CallLogLoader on a TaskRunner and
     * arrive through applyLogs.
     */
    public final void prepareLogList() {
        if (owner.getSettings().callCount > 1) {
            ArrayList<CallHistoryEntry> dynamicItems = new ArrayList<CallHistoryEntry>(
                    owner.getSettings().callCount);
            for (int i = 0; i < owner.getSettings().callCount; i++) {
                dynamicItems.add(new CallHistoryEntry());
            }

            owner.setItems(dynamicItems);
            AppSession.getInstance().register(owner);

            // The placeholder list is pushed to the holder with false; applyLogs later pushes the
            // loaded list with true.
            owner.getSettings().updateLogs(CallMasterApp.getAppContext(), dynamicItems, false);

            new TaskRunner().executeAsync(new CallLogLoader(CallMasterApp.getAppContext(), owner),
                    items -> applyLogs(items));
        }
    }

    /**
     * Callback for the background load. A null result leaves the placeholders in place. Otherwise
     * the loaded items replace them on the owner, the owner is registered again and the holder's
     * log list is updated.
     */
    private void applyLogs(ArrayList items) {
        if (items != null) {
            owner.setItems(items);
            AppSession.getInstance().register(owner);

            owner.getSettings().updateLogs(CallMasterApp.getAppContext(), items, true);
        }
    }
}
