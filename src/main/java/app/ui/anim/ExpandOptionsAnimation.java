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

/**
 * Opens or closes the player of one call inside an expanded grouped row: the player slides through
 * its bottom margin while the call's options block, the group's options panel and the nested list
 * grow or shrink by the same step, the difference between the options heights with and without
 * the player.
 */
public class ExpandOptionsAnimation extends Animation {
    public final CallHistoryViewHolder owner;
    public final boolean visibleAfter;
    public boolean finished = false;
    public final LinearLayout.LayoutParams playerParams;
    public final LinearLayout.LayoutParams optionsParams;
    public final LinearLayout.LayoutParams panelParams;
    public final LinearLayout.LayoutParams listParams;
    public final LinearLayout panel;
    public final RecyclerView list;
    public final int playerStartMargin;
    public final int playerEndMargin;
    public final int optionsStartHeight;
    public final int optionsEndHeight;
    public final int panelStartHeight;
    public final int listStartHeight;
    public final int step;

    public ExpandOptionsAnimation(Context context, CallHistoryViewHolder viewOwner, LinearLayout groupOptions,
                                  RecyclerView logsList, int duration) {
        setDuration(duration);
        owner = viewOwner;
        panel = groupOptions;
        list = logsList;
        Resources res = context.getResources();
        int playerHeight = (int) AppUtils.getDimensionPx(res, R.dimen.history_item_options_player_height);
        int withoutPlayer = (int) AppUtils.getDimensionPx(res, R.dimen.history_expanded_log_recording_options_height);
        int withPlayer = (int) AppUtils.getDimensionPx(res,
                R.dimen.history_expanded_log_recording_options_with_player_height);

        // True when the player is shown at construction, so this run closes it.
        visibleAfter = owner.itemPlayer.getVisibility() == View.VISIBLE;
        playerParams = (LinearLayout.LayoutParams) owner.itemPlayer.getLayoutParams();
        playerParams.height = playerHeight;
        playerStartMargin = visibleAfter ? 0 : -playerHeight;
        playerEndMargin = visibleAfter ? -playerHeight : 0;

        optionsParams = (LinearLayout.LayoutParams) owner.itemOptions.getLayoutParams();
        optionsStartHeight = visibleAfter ? withPlayer : withoutPlayer;
        optionsEndHeight = visibleAfter ? withoutPlayer : withPlayer;
        step = optionsEndHeight - optionsStartHeight;

        panelParams = (LinearLayout.LayoutParams) panel.getLayoutParams();
        panelStartHeight = panel.getHeight() > 0 ? panel.getHeight() : panelParams.height;
        listParams = (LinearLayout.LayoutParams) list.getLayoutParams();
        listStartHeight = list.getHeight() > 0 ? list.getHeight() : listParams.height;

        owner.itemPlayer.setVisibility(View.VISIBLE);
        if (!visibleAfter) {
            owner.setPlayerControlsVisible(true);
        }
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (finished) {
            return;
        }
        float time = Math.min(interpolatedTime, 1.0f);
        int delta = (int) (step * time);
        playerParams.bottomMargin = playerStartMargin + (int) ((playerEndMargin - playerStartMargin) * time);
        optionsParams.height = optionsStartHeight + delta;
        panelParams.height = panelStartHeight + delta;
        listParams.height = listStartHeight + delta;
        owner.itemPlayer.requestLayout();
        owner.itemOptions.requestLayout();
        panel.requestLayout();
        list.requestLayout();
        if (interpolatedTime >= 1.0f) {
            if (visibleAfter) {
                owner.itemPlayer.setVisibility(View.GONE);
                owner.setPlayerControlsVisible(false);
            }
            finished = true;
        }
    }
}
