/*
 * Expands or collapses a details panel by animating its height between two dimension resources.
 * Expanding swaps the buttons for the expanded layout and list when the object is created.
 * Collapsing reverses that swap once, after the height reaches the collapsed value, and also shows
 * the header text and arrow.
 */
package app.ui.anim;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import app.call.AppUtils;

public class ExpandCollapseAnimation extends Animation {
    public final LinearLayout detailsLayout;
    public final LinearLayout buttonsLayout;
    public final LinearLayout expandedLayout;
    public final TextView headerText;
    public final RecyclerView listView;
    public final ImageView arrowView;
    public final boolean expanded;
    public final int startHeight;
    public final int endHeight;
    public boolean done = false;
    public final LinearLayout.LayoutParams detailsParams;

    public ExpandCollapseAnimation(Context context,
                                   LinearLayout detailsLayout,
                                   LinearLayout buttonsLayout,
                                   LinearLayout expandedLayout,
                                   TextView headerText, RecyclerView listView,
                                   ImageView arrowView, int duration, boolean expanded) {
        setDuration(duration);

        this.detailsLayout = detailsLayout;
        // The height is written into these params each frame and applied by requestLayout.
        detailsParams  = (LinearLayout.LayoutParams) detailsLayout.getLayoutParams();

        this.buttonsLayout = buttonsLayout;
        this.expandedLayout = expandedLayout;
        this.headerText = headerText;
        this.listView = listView;
        this.arrowView = arrowView;
        this.expanded = expanded;

        int expandedHeight = (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.call_themes_details_assign_info_height_expanded);
        int collapsedHeight = (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.call_themes_details_assign_info_height_collapsed);

        // Visibility changes for expanding happen at construction, so they hold for the whole
        // animation.
        if (expanded) {
            buttonsLayout.setVisibility(View.GONE);
            expandedLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);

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
                // Growing: 100 to 300 at time 0.5 gives 100 + 100 = 200.
                detailsParams.height = startHeight + (int)((endHeight - startHeight) * interpolatedTime);
            }
            else {
                // Shrinking: 300 to 100 at time 0.25 gives 300 - 50 = 250.
                detailsParams.height = startHeight - (int)((startHeight - endHeight) * interpolatedTime);
            }
            detailsLayout.requestLayout();
        } else if (!done) {
            // The exact target on the last frame removes truncation error.
            detailsParams.height = endHeight;
            detailsLayout.requestLayout();

            // Collapsed content returns only after the height settles, so the expanded views stay
            // visible during the shrink; headerText and arrowView are only ever made visible here.
            if (!expanded) {
                expandedLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);

                headerText.setVisibility(View.VISIBLE);
                arrowView.setVisibility(View.VISIBLE);
                buttonsLayout.setVisibility(View.VISIBLE);
            }


            // The final step runs once per instance.
            done = true;
        }
    }

}
