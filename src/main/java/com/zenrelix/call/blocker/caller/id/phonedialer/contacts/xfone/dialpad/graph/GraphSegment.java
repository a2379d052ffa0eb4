/*
 * Holds one day's DayCallStats for the graph with its index, span, pressed and selected flags and
 * a RectF of bounds.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph;

import android.graphics.RectF;

public class GraphSegment {
    public DayCallStats data;
    public int index;
    public int span;
    public boolean pressed = false;
    public boolean selected = false;
    public RectF bounds;

    public DayCallStats getData() {
        return this.data;
    }

    public int getIndex() {
        return this.index;
    }

    public int getSpan() {
        return this.span;
    }
}
