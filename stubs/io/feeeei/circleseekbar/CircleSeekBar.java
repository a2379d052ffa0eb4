package io.feeeei.circleseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the circular seek bar library view (not served by any registry): a ring whose
 * arc shows the current step of four, with a round thumb at its end. Touching the ring moves the
 * thumb to the nearest step (a full turn is step 4) and tells the listener.
 */
public class CircleSeekBar extends View {
    private static final int MAX_PROCESS = 4;

    public interface OnSeekBarChangeListener {
        void onChanged(CircleSeekBar seekBar, int curProcess);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private OnSeekBarChangeListener listener;
    private int curProcess;

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 6 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.argb(0x40, 0xFF, 0xFF, 0xFF));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(Color.rgb(0x2F, 0x80, 0xED));
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** Moves the thumb without telling the listener. */
    public void setCurProcess(int process) {
        curProcess = Math.max(0, Math.min(MAX_PROCESS, process));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f,
                    getHeight() / 2f - event.getY()));
            int process = (int) Math.round((angle + 360) % 360 / 360 * MAX_PROCESS);
            setCurProcess(process);
            if (listener != null) {
                listener.onChanged(this, curProcess);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float thumb = ringPaint.getStrokeWidth() * 1.5f;
        float size = Math.min(getWidth(), getHeight()) - 2 * thumb;
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        bounds.set(left, top, left + size, top + size);
        canvas.drawOval(bounds, ringPaint);
        float sweep = 360f * curProcess / MAX_PROCESS;
        canvas.drawArc(bounds, -90, sweep, false, arcPaint);
        double end = Math.toRadians(sweep - 90);
        canvas.drawCircle(bounds.centerX() + (float) Math.cos(end) * size / 2,
                bounds.centerY() + (float) Math.sin(end) * size / 2, thumb, thumbPaint);
    }
}
