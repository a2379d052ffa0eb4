/*
 * A text view that shrinks to the tight pixel bounds of its glyphs and draws the text flush
 * against its top-left corner. onMeasure stores the text and its bounds, and draw reuses them, so
 * draw relies on a measure pass having run first.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.dialer.dialpadview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class DialpadTextView extends AppCompatTextView {
    public String text;
    public Rect textBounds;

    public DialpadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textBounds = new Rect();
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = this.getPaint();
        paint.setColor(this.getCurrentTextColor());
        // Shifting by the negated bounds origin moves the glyphs' top-left corner to (0,0); for
        // example, a bounds top of -30 puts the baseline at y=30.
        canvas.drawText(this.text, (float)(-this.textBounds.left), (float)(-this.textBounds.top), paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.text = this.getText().toString();
        Paint paint = this.getPaint();
        paint.getTextBounds(this.text, 0, this.text.length(), this.textBounds);
        // Sizes the view to the glyph bounds rather than the padded line height, with resolveSize
        // clamping the result to each spec.
        this.setMeasuredDimension(View.resolveSize(this.textBounds.width(), widthMeasureSpec), View.resolveSize(this.textBounds.height(), heightMeasureSpec));
    }
}
