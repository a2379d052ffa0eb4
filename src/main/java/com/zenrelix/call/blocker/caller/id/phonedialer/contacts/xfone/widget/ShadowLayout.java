package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that draws a soft coloured shadow, a rounded rectangle slightly below its
 * content, behind its children. The colour is set by the screens' themes.
 */
public class ShadowLayout extends FrameLayout {
    public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF shadowRect = new RectF();
    public final float shadowRadius;
    public final float cornerRadius;
    public final float shadowDy;
    public int shadowColor = 0x40000000;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        shadowRadius = 4 * density;
        cornerRadius = 8 * density;
        shadowDy = 1 * density;
        // Blurred shadow layers are drawn in software only.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        invalidateShadow();
    }

    public void setShadowColor(int color) {
        shadowColor = color;
    }

    /**
     * Redraws the shadow with the current colour.
     */
    public void invalidateShadow() {
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setShadowLayer(shadowRadius, 0, shadowDy, shadowColor);
        invalidate();
    }

    public void refreshShadow() {
        invalidateShadow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        shadowRect.set(shadowRadius, shadowRadius, getWidth() - shadowRadius, getHeight() - shadowRadius - shadowDy);
        if (shadowRect.width() > 0 && shadowRect.height() > 0) {
            canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);
        }
        super.dispatchDraw(canvas);
    }
}
