/*
 * Expands or collapses the conference call details panel by animating its height between two
 * dimension resources, and restyles the panel for each state. Expanding restyles at construction:
 * expanded background, blue title, actions disabled, icon hidden, list and extra layout shown.
 * Collapsing restyles once on the final frame, choosing light or dark theme colors, re-enabling
 * the actions and hiding the list. The list's over-scroll effect is set at construction from the
 * number of calls.
 */
package app.ui.anim;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;

import app.call.AppUtils;

public class ConferenceDetailsAnimation extends Animation {
    public final LinearLayout backgroundLayout;
    public final TextView titleText;
    public final LinearLayout actionsLayout;
    public final TextView subtitleText;
    public final ImageView iconView;
    public final TextView durationText;
    public final RecyclerView listView;
    public final LinearLayout extraLayout;
    /**
     * True when this instance opens the panel; it picks both the height direction and when
     * restyling happens.
     */
    public final boolean expanded;
    public final int startHeight;
    public final int endHeight;
    public boolean done = false;
    public final LinearLayout.LayoutParams detailsParams;
    /**
     * Theme consulted only when collapsing; a null theme counts as not white-background.
     */
    public final LorbeRex theme;
    public final Context context;

    public ConferenceDetailsAnimation(Context context,
                                      LinearLayout backgroundLayout,
                                      TextView titleText, LinearLayout actionsLayout,
                                      TextView subtitleText, ImageView iconView,
                                      TextView durationText, RecyclerView listView,
                                      LinearLayout extraLayout, int callCount,
                                      LorbeRex theme, int duration, boolean expanded) {
        setDuration(duration);
        this.context = context;
        this.backgroundLayout = backgroundLayout;
        this.detailsParams  = (LinearLayout.LayoutParams) backgroundLayout.getLayoutParams();
        this.titleText = titleText;
        this.actionsLayout = actionsLayout;
        this.subtitleText = subtitleText;
        this.iconView = iconView;
        this.durationText = durationText;
        this.listView = listView;
        this.extraLayout = extraLayout;
        this.theme = theme;
        this.expanded = expanded;

        // Both heights are fixed resources; callCount does not change the expanded height.
        int expandedHeight = (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.conference_call_details_bg_height_expanded_two_calls);
        int collapsedHeight = (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.conference_call_details_bg_height_collapsed);

        int overScrollMode = View.OVER_SCROLL_NEVER;
        // More than two calls enables over-scroll on the list; two or fewer disable it, e.g. 3
        // calls gives OVER_SCROLL_ALWAYS.
        if (callCount > 2) {
            overScrollMode = View.OVER_SCROLL_ALWAYS;
        }

        listView.setOverScrollMode(overScrollMode);

        // Expanded styling is applied now, when the object is created, so the new colors show for
        // the whole animation.
        if (expanded) {
            backgroundLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.conference_call_details_expanded_bg));
            titleText.setTextColor(ContextCompat.getColor(context, R.color.call_history_blue));
            // The actions layout stays disabled while expanded and is enabled again only when a
            // collapse finishes.
            actionsLayout.setEnabled(false);
            subtitleText.setTextColor(ContextCompat.getColor(context, R.color.call_themes_contacts_select_actions_default_title));
            iconView.setVisibility(View.GONE);
            durationText.setTextColor(ContextCompat.getColor(context, R.color.conference_call_details_duration_expanded));
            listView.setVisibility(View.VISIBLE);
            extraLayout.setVisibility(View.VISIBLE);

            startHeight = collapsedHeight;
            endHeight = expandedHeight;
        }
        else {
            startHeight = expandedHeight;
            endHeight = collapsedHeight;
        }
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1f) {
            if (startHeight < endHeight) {
                // Growing: collapsed 80, expanded 240, time 0.5 gives 80 + 80 = 160.
                detailsParams.height = startHeight + (int)((endHeight - startHeight) * interpolatedTime);
            }
            else {
                // Shrinking reverses it: 240 - (int)(160 * 0.25) = 200 at time 0.25.
                detailsParams.height = startHeight - (int)((startHeight - endHeight) * interpolatedTime);
            }
            backgroundLayout.requestLayout();
        } else if (!done) {
            // The exact target on the last frame removes truncation error from earlier frames.
            detailsParams.height = endHeight;
            backgroundLayout.requestLayout();

            // Collapse restyles only after the height settles, so the expanded look stays during
            // the shrink.
            if (!expanded) {
                int backgroundId;
                int textColor;
                int labelColor;
                int timerColor;
                // isWhiteBackground returns a Boolean; a null theme or null result counts as
                // false, and the explicit checks keep a null from being unboxed.
                boolean whiteBackground = theme != null && theme.isWhiteBackground() != null && theme.isWhiteBackground();

                // The white-background theme uses the light drawable and text colors; otherwise
                // the dark second-call colors are used.
                if (whiteBackground) {
                    backgroundId = R.drawable.theme_light_second_call_details_bg;
                    textColor = ContextCompat.getColor(context, R.color.theme_light_text);
                    labelColor = ContextCompat.getColor(context, R.color.theme_light_call_log_type_label_and_date);
                    timerColor = ContextCompat.getColor(context, R.color.theme_light_graph_date);
                }
                else {
                    backgroundId = R.drawable.second_call_details_bg;
                    textColor = ContextCompat.getColor(context, R.color.white);
                    labelColor = ContextCompat.getColor(context, R.color.white_transparent_80);
                    timerColor = ContextCompat.getColor(context, R.color.theme_dark_graph_date);
                }

                backgroundLayout.setBackgroundResource(backgroundId);
                titleText.setTextColor(textColor);
                actionsLayout.setEnabled(true);
                subtitleText.setTextColor(labelColor);
                iconView.setVisibility(View.VISIBLE);
                durationText.setTextColor(timerColor);
                // List and extra layout are hidden last, once the height has reached the collapsed
                // value.
                listView.setVisibility(View.GONE);
                extraLayout.setVisibility(View.GONE);


            }

            // Marks the final step done so it is not repeated.
            done = true;
        }
    }
}
