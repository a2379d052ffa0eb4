/*
 * A RecyclerView that, when its listener asks, hides the vertical shift a nested-scrolling parent
 * reports during pre-scroll, so callers see no move of the view in the window.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;

public class CustomRecyclerView extends RecyclerView {
    public OnClampPrescrollOffsetListener clampPrescrollOffsetListener;

    public interface OnClampPrescrollOffsetListener {
        boolean shouldClampPrescroll();
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        boolean result = super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
        Logger.d("<<<<dispatchNestedPreScroll: %d", offsetInWindow[1]);
        // The listener and the offset array must both be non-null here, since both are used
        // unconditionally. Only the y entry is reset, after the parent has filled it.
        if (clampPrescrollOffsetListener.shouldClampPrescroll() && offsetInWindow[1] != 0) {
            Logger.d("<<<<dispatchNestedPreScroll: %d -> 0", offsetInWindow[1]);
            offsetInWindow[1] = 0;
        }
        return result;
    }


    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClampPrescrollOffsetListener(OnClampPrescrollOffsetListener clampPrescrollOffsetListener) {
        this.clampPrescrollOffsetListener = clampPrescrollOffsetListener;
    }
}
