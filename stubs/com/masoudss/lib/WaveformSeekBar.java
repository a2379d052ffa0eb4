package com.masoudss.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the waveform seek bar library view (not served by any registry): one bar per
 * sample, scaled to the largest, the bars before the progress (0 to 100 percent) in the played
 * colour, the others faint.
 */
public class WaveformSeekBar extends View {
    private final Paint playedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] sample;
    private int progress;

    public WaveformSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        playedPaint.setColor(Color.rgb(0x2F, 0x80, 0xED));
        restPaint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
    }

    public int[] getSample() {
        return sample;
    }

    public void setSample(int[] sample) {
        this.sample = sample;
        invalidate();
    }

    /** Percent of the waveform played; a negative value puts the highlight back at the start. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sample == null || sample.length == 0 || getWidth() == 0) {
            return;
        }
        int max = 1;
        for (int value : sample) {
            max = Math.max(max, Math.abs(value));
        }
        float barWidth = (float) getWidth() / sample.length;
        float middle = getHeight() / 2f;
        for (int i = 0; i < sample.length; i++) {
            float half = Math.max(1f, middle * Math.abs(sample[i]) / max);
            float left = i * barWidth;
            Paint paint = (i * 100f / sample.length) < progress ? playedPaint : restPaint;
            canvas.drawRect(left, middle - half, left + Math.max(1f, barWidth * 0.7f), middle + half, paint);
        }
    }
}
