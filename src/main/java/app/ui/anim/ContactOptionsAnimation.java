/*
 * Opens or closes a contact row's options strip while growing or shrinking its container and list
 * by the options height. The constructor records current sizes, picks the direction from the
 * strip's visibility and at once tells the holder the new options state. applyTransformation then
 * moves the strip's bottom margin and both heights together each frame, pins exact targets on the
 * last frame and hides the strip when it was closing.
 */
package app.ui.anim;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import app.call.AppUtils;

import app.contacts.NumberAdapter;

public class ContactOptionsAnimation extends Animation {
    public final LinearLayout.LayoutParams headerParams;
    public final LinearLayout headerLayout;
    public final int headerMargin;
    public final int targetMargin;
    /**
     * Strip visibility at construction; false means this instance opens it.
     */
    public final boolean wasVisible;
    public boolean done = false;
    public final LinearLayout contentLayout;
    public final int contentStartHeight;
    public final int contentEndHeight;
    public final LinearLayout.LayoutParams contentParams;
    public final RecyclerView listView;
    public final int listStartHeight;
    public final int listEndHeight;
    public final LinearLayout.LayoutParams listParams;

    public ContactOptionsAnimation(Context context, NumberAdapter.ViewHolder holder,
                                   LinearLayout containerLayout, RecyclerView listView,
                                   int duration) {
        setDuration(duration);

        headerLayout = holder.options;
        headerParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();

        wasVisible = headerLayout.getVisibility() == View.VISIBLE;

        headerMargin = headerParams.bottomMargin;
        // Margin 0 means shown, so the target is minus the strip height; otherwise the target is
        // 0. A 56 px strip at margin 0 slides to -56.
        targetMargin = headerMargin == 0 ? -headerLayout.getHeight() : 0;
        // Shown now so an opening slide is visible; closing hides it again after the last frame.
        headerLayout.setVisibility(View.VISIBLE);

        // Fixed options height used for both container and list; it can differ from the strip's
        // measured height used for the margin.
        int optionsHeight = (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.contact_list_item_options_height);

        contentLayout = containerLayout;
        contentParams = (LinearLayout.LayoutParams) containerLayout.getLayoutParams();
        // Heights come from getHeight, so both views must already be laid out; an unmeasured view
        // reports 0.
        contentStartHeight = contentLayout.getHeight();
        if (!wasVisible) {
            // Opening grows by the options height, e.g. 400 + 56 = 456; closing shrinks by the
            // same amount.
            contentEndHeight = contentStartHeight + optionsHeight;
        }
        else {
            contentEndHeight = contentStartHeight - optionsHeight;
        }

        this.listView = listView;
        listParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        listStartHeight = listView.getHeight();
        if (!wasVisible) {
            listEndHeight = listStartHeight + optionsHeight;
        }
        else {
            listEndHeight = listStartHeight - optionsHeight;
        }

        // The holder is updated at construction, before any frame runs.
        holder.setOptionsVisible(context, !wasVisible);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1f) {
            // Margin, container and list all use the same interpolatedTime so they move in step.
            headerParams.bottomMargin = headerMargin + (int)((targetMargin - headerMargin) * interpolatedTime);
            if (contentStartHeight < contentEndHeight) {
                contentParams.height = contentStartHeight + (int)((contentEndHeight - contentStartHeight) * interpolatedTime);
            }
            else {
                contentParams.height = contentStartHeight - (int)((contentStartHeight - contentEndHeight) * interpolatedTime);
            }

            if (listStartHeight < listEndHeight) {
                listParams.height = listStartHeight + (int)((listEndHeight - listStartHeight) * interpolatedTime);
            }
            else {
                listParams.height = listStartHeight - (int)((listStartHeight - listEndHeight) * interpolatedTime);
            }

            headerLayout.requestLayout();
            contentLayout.requestLayout();
            listView.requestLayout();
        } else if (!done) {
            // Exact targets on the last frame undo truncation error from earlier frames.
            headerParams.bottomMargin = targetMargin;
            contentParams.height = contentEndHeight;
            listParams.height = listEndHeight;

            headerLayout.requestLayout();
            contentLayout.requestLayout();
            listView.requestLayout();

            if (wasVisible) {
                headerLayout.setVisibility(View.GONE);
            }

            done = true;
        }
    }
}
