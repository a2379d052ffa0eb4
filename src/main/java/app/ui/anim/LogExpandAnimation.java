/*
 * Animates a row's options container open or closed and, for rows with recordings, resizes a
 * recording panel and a RecyclerView in step with it. The constructor captures start and end
 * values for all three views, makes the container visible and updates the holder's action state
 * and play button. applyTransformation interpolates the container's bottom margin and the two
 * heights on each frame. On the first frame at full time the values snap to their ends. If the
 * container started visible, the options and player panels are then hidden and reset to their
 * collapsed sizes from dimension resources.
 */
package app.ui.anim;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryAdapter.CallHistoryViewHolder;

import app.call.AppUtils;

public class LogExpandAnimation extends Animation {
    public final int containerEndMargin;
    public final int containerStartMargin;
    public final LinearLayout.LayoutParams containerParams;
    public final LinearLayout container;
    /**
     * True when the container was visible at construction, so this run collapses it.
     */
    public final boolean visibleAfter;
    public boolean finished = false;
    public final CallHistoryViewHolder owner;
    public final boolean hasRecording;
    public final LinearLayout recordingPanel;
    public final LinearLayout.LayoutParams recordingPanelParams;
    public final RecyclerView recyclerView;
    public final LinearLayout.LayoutParams recyclerParams;
    /**
     * These four heights are only set and read when hasRecording is true.
     */
    public int recordingStartHeight;
    public int recordingEndHeight;
    public int recyclerStartHeight;
    public int recyclerEndHeight;
    public final Context context;

    public LogExpandAnimation(Context mainActivity, CallHistoryViewHolder viewOwner,
                              LinearLayout playerContainer, RecyclerView list, boolean hasRecs,
                              int panelHeight, int duration) {
        setDuration(duration);
        context = mainActivity;
        hasRecording = hasRecs;

        owner = viewOwner;
        container = owner.itemOptions;
        containerParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        visibleAfter = (container.getVisibility() == View.VISIBLE);
        // The start is the current bottom margin rather than a measured height: a non-zero margin
        // opens to 0, while a margin of 0 closes to minus the container's height, e.g. 0 with
        // height 96 gives -96.
        containerStartMargin = containerParams.bottomMargin;
        containerEndMargin = (containerStartMargin == 0) ? -container.getHeight() : 0;
        container.setVisibility(View.VISIBLE);

        // The container's layout-parameter height is the fallback step for the other two views
        // when panelHeight is 0.
        final int assumedHeight = containerParams.height;

        recordingPanel = playerContainer;
        recordingPanelParams =
                (LinearLayout.LayoutParams) recordingPanel.getLayoutParams();

        if (hasRecording) {
            recordingStartHeight = recordingPanel.getHeight();
            // A non-zero panelHeight is added as given in either direction, so shrinking needs a
            // negative value. With panelHeight 0 the step is the container's parameter height: a
            // panel 200 tall with a step of 80 ends at 280 when expanding and 120 when collapsing.
            if (panelHeight != 0) {
                recordingEndHeight = recordingStartHeight + panelHeight;
            } else if (!visibleAfter) {
                recordingEndHeight = recordingStartHeight + assumedHeight;
            } else {
                recordingEndHeight = recordingStartHeight - assumedHeight;
            }
        }

        recyclerView = list;
        recyclerParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();

        if (hasRecording) {
            // The list follows the same rule as the recording panel, starting from its own
            // measured height.
            recyclerStartHeight = recyclerView.getHeight();
            if (panelHeight != 0) {
                recyclerEndHeight = recyclerStartHeight + panelHeight;
            } else if (!visibleAfter) {
                recyclerEndHeight = recyclerStartHeight + assumedHeight;
            } else {
                recyclerEndHeight = recyclerStartHeight - assumedHeight;
            }
        }

        // The holder's actions are switched to the target state before the first frame; the play
        // button is shown only for an expansion.
        owner.setActionsState(context, !visibleAfter, true);

        if (!visibleAfter) {
            owner.setPlayButtonVisibility(true, true);
        }
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (interpolatedTime < 1.0f) {
            containerParams.bottomMargin = containerStartMargin
                    + (int) ((containerEndMargin - containerStartMargin) * interpolatedTime);

            if (hasRecording) {
                // Both branches compute the same linear value, e.g. 200 to 120 at time 0.5 gives
                // 200 - (int)(80 * 0.5) = 160.
                if (recordingStartHeight < recordingEndHeight) {
                    recordingPanelParams.height = recordingStartHeight
                            + (int) ((recordingEndHeight - recordingStartHeight) * interpolatedTime);
                } else {
                    recordingPanelParams.height = recordingStartHeight
                            - (int) ((recordingStartHeight - recordingEndHeight) * interpolatedTime);
                }

                if (recyclerStartHeight < recyclerEndHeight) {
                    recyclerParams.height = recyclerStartHeight
                            + (int) ((recyclerEndHeight - recyclerStartHeight) * interpolatedTime);
                } else {
                    recyclerParams.height = recyclerStartHeight
                            - (int) ((recyclerStartHeight - recyclerEndHeight) * interpolatedTime);
                }
            }

            // Layout is requested after each change so the edited parameters take effect; the two
            // inner views are only touched when there is a recording.
            container.requestLayout();
            if (hasRecording) {
                recordingPanel.requestLayout();
                recyclerView.requestLayout();
            }
        } else if (!finished) {
            containerParams.bottomMargin = containerEndMargin;
            container.requestLayout();
            if (hasRecording) {
                recordingPanelParams.height = recordingEndHeight;
                recyclerParams.height = recyclerEndHeight;
                recordingPanel.requestLayout();
                recyclerView.requestLayout();
            }
            // Collapse cleanup. The container is owner.itemOptions, so the margin snapped above is
            // replaced here by minus the options height from a dimension resource.
            if (visibleAfter) {
                Resources res = context.getResources();

                owner.setPlayButtonVisibility(false, true);
                // Hide optionsLayout
                container.setVisibility(View.GONE);
                LinearLayout.LayoutParams optionsParams =
                        (LinearLayout.LayoutParams) owner.itemOptions.getLayoutParams();
                optionsParams.height = (int)
                        AppUtils.getDimensionPx(res,
                                R.dimen.history_expanded_log_recording_options_height);

                optionsParams.setMargins(optionsParams.getMarginStart(),
                        0, 0, -optionsParams.height);
                owner.itemOptions.requestLayout();

                // The player is hidden, the recording options are shown, and the player gets its
                // standard height and hidden bottom margin from dimension resources.
                owner.itemPlayer.setVisibility(View.GONE);
                owner.recordingOptions.setVisibility(View.VISIBLE);
                owner.setPlayerControlsVisible(false);

                LinearLayout.LayoutParams playerParams =
                        (LinearLayout.LayoutParams) owner.itemPlayer.getLayoutParams();
                playerParams.height = (int)
                        AppUtils.getDimensionPx(res,
                                R.dimen.history_item_options_player_height);
                int hiddenMargin = (int)
                        AppUtils.getDimensionPx(res,
                                R.dimen.history_item_options_player_height_negative);

                playerParams.setMargins(playerParams.getMarginStart(),
                        0, 0, hiddenMargin);
                owner.itemPlayer.requestLayout();
            }
            // Later calls at full time skip this block, so the snap and cleanup happen once.
            finished = true;
        }
    }
}
