/*
 * A list view that can host an optional index scroller, which toggleScroller creates and releases.
 * While a scroller exists, the view passes drawing, size changes, touches and adapter changes on
 * to it. The scroller also gets first claim on touches inside its area, before the list handles
 * them. Out-of-memory errors during draw and exceptions during child layout are logged rather than
 * thrown.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.indexablelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import logging.Logger;

import indexscroller.IndexScroller;
import indexscroller.SectionIndexStyle;

public class IndexableListView extends ListView {
    /**
     * isFastScrollEnabled reports this flag, which follows the last toggleScroller call rather
     * than the base class fast-scroll setting.
     */
    public boolean fastScroll = false;
    public IndexScroller scroller = null;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggleScroller(boolean on, int primaryColor, SectionIndexStyle style) {
        this.fastScroll = on;
        if (on) {
            // Turning the scroller on again keeps the existing instance, so colour and style from
            // a later call are ignored.
            if (this.scroller == null) {
                this.scroller = new IndexScroller(this.getContext(), this, primaryColor, style);
            }
        }
        else if (this.scroller != null) {
            // Released and then cleared, so the forwarding methods below skip it until it is
            // turned on again.
            this.scroller.release();
            this.scroller = null;
        }

    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
            if (this.scroller != null) {
                // Drawn after the list so the overlay sits above the rows.
                this.scroller.drawOverlay(canvas);
            }
        } catch (OutOfMemoryError e) {
            Logger.logError(e);
        }

    }

    @Override
    public void layoutChildren() {
        try {
            super.layoutChildren();
        }
        catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting takes the gesture from the child rows, so the rest of it arrives through
        // onTouchEvent, where the scroller handles it.
        if (this.scroller != null && this.scroller.isTouchInside(ev.getX(), ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.scroller != null) {
            this.scroller.updateSize(w, h, oldw, oldh);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events the scroller does not consume fall through to normal list scrolling and clicks.
        if (this.scroller != null && this.scroller.onTouch(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (this.scroller != null) {
            this.scroller.setAdapter(adapter);
        }

    }

    public IndexScroller getScroller() {
        return this.scroller;
    }

    @Override
    public boolean isFastScrollEnabled() {
        return this.fastScroll;
    }
}
