/*
 * Draws a single string along an arc. The constructor reads the arc bounds, angles, text, color,
 * size and offset from XML attributes, then builds the arc Path and the bold sans-serif Paint
 * once. onDraw only renders the text on that path, so changing the public fields later does not
 * reshape or restyle it.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.calls.StyleableIds;

public class CircularTextView extends View {
    public float left;
    public float top;
    public float right;
    public float bottom;
    public float startAngle;
    public float sweepAngle;
    public String text;
    public int textColor;
    public float textSize;
    public float textOffset;
    public Path path;
    public Paint paint;


    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    // readAttributes is used to read xml attributes and initialize the respective variables
    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = getStyledAttributes(context, attrs, StyleableIds.CIRCULAR_TEXT_VIEW);
        // With no attributes to read, every field keeps its default of 0 or null.
        if (ta == null) {
            return;
        }
        try {
            // Values are read by their index in the styleable array, so these numbers must follow
            // that array's order.
            left = ta.getDimension(4, 0f);
            top = ta.getDimension(6, 0f);
            right = ta.getDimension(5, 0f);
            bottom = ta.getDimension(3, 0f);
            startAngle = ta.getFloat(0, 0f);
            sweepAngle = ta.getFloat(1, 0f);
            text = ta.getString(7);
            textColor = ta.getColor(8, Color.BLACK);
            textSize = ta.getFloat(9, 0f);
            textOffset = ta.getDimension(2, 0f);
        } finally {
            ta.recycle();
        }
    }

    public final void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);

        path = new Path();
        RectF rectF = new RectF(left, top, right, bottom);
        // Angles are in degrees, clockwise from the positive x axis; for example, start 180 and
        // sweep 180 trace the top half of the oval.
        path.addArc(rectF, startAngle, sweepAngle);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(textColor);
        // The size is taken in sp: 14 at a scaledDensity of 2 becomes 28 px.
        paint.setTextSize(textSize * getResources().getDisplayMetrics().scaledDensity);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
    }

    public final TypedArray getStyledAttributes(Context context, AttributeSet attrs, int[] attrIds) {
        return context.obtainStyledAttributes(attrs, attrIds, 0, 0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // textOffset moves the text perpendicular to the path, with positive values placing it
        // below.
        canvas.drawTextOnPath(text, path, 0, textOffset, paint);
    }
}
