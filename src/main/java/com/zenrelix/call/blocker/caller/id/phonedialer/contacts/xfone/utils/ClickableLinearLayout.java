/*
 * A LinearLayoutCompat that can cut its children off from touches for a set time. It also consumes
 * every touch event that reaches it, so none pass on to its parent.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.LinearLayoutCompat;

public class ClickableLinearLayout extends LinearLayoutCompat {
    public long blockClicksUntil = 0L;

    public ClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (System.currentTimeMillis() < blockClicksUntil) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Counts from now: setBlockClicks(500) blocks child touches for the next 500 ms, and zero or a
     * negative value ends any block.
     */
    public void setBlockClicks(long millies) {
        blockClicksUntil = System.currentTimeMillis() + millies;
    }
}
