/*
 * A LinearLayoutManager whose smooth scrolls land the target item at the start of the list, and
 * whose horizontal scrolling can be turned off through a public flag. smoothScrollToPosition
 * builds the inner scroller, which asks the enclosing manager for the scroll direction and snaps
 * to the start on both axes.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.utils;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    /**
     * Only horizontal scrolling checks this flag, so a vertical list still scrolls when it is
     * false.
     */
    public boolean isScrollEnabled = true;

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverse) {
        super(context, orientation, reverse);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        RecyclerView.SmoothScroller smoothScroller = new PositionSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }


    @Override
    public boolean canScrollHorizontally() {
        return isScrollEnabled && super.canScrollHorizontally();
    }

    public class PositionSmoothScroller extends LinearSmoothScroller {
        public PositionSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return CustomLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        public int getHorizontalSnapPreference() {
            // -1 is LinearSmoothScroller.SNAP_TO_START: the target's start edge is aligned with
            // the list's start.
            return -1;
        }

        @Override
        public int getVerticalSnapPreference() {
            return -1;
        }
    }
}
