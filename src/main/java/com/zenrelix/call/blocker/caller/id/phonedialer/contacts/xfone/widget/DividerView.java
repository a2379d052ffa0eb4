/*
 * Draws a dashed straight line through the middle of the view, either horizontal or vertical.
 * Color, dash length, gap, thickness and orientation are read once from theme attributes in the
 * constructor, into the Paint and a final orientation. Only the color can be changed afterwards.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.calls.StyleableIds;

public class DividerView extends View {
    public final Paint paint;
    public final int orientation;
    /**
     * Orientation value 0; any other value read from the attributes draws a vertical line.
     */
    static public int HORIZONTAL = 0x00000000;

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.DIVIDER_VIEW, 0, 0);

        final int lineColor;
        final int dashLength;
        final int dashGap;
        final int dashWidth;

        try {
            // Defaults are raw pixels, not dp: 5 px dashes with 5 px gaps, 3 px thick, in black.
            dashGap = ta.getDimensionPixelSize(1, 5);
            dashLength = ta.getDimensionPixelSize(2, 5);
            dashWidth = ta.getDimensionPixelSize(3, 3);
            lineColor = ta.getColor(0, Color.BLACK);
            orientation = ta.getInt(4, HORIZONTAL);
        } finally {
            ta.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dashWidth);
        // The pattern alternates one dash of dashLength with one gap of dashGap, starting with a
        // dash.
        paint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashGap}, 0));
    }

    public void setDividerColor(int color) {
        paint.setColor(color);
        invalidate();
        requestLayout();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (orientation == HORIZONTAL) {
            // The line runs through the centre; for example, a height of 24 puts it at y = 12.
            final float center = getHeight() * 0.5f;
            canvas.drawLine(0, center, getWidth(), center, paint);
        } else {
            final float center = getWidth() * 0.5f;
            canvas.drawLine(center, 0, center, getHeight(), paint);
        }
    }
}
