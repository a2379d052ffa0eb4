/*
 * Extends the waveform seek bar so that any exception thrown while drawing is logged through
 * Logger instead of leaving onDraw, and that frame is skipped.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.audioplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import logging.Logger;
import com.masoudss.lib.WaveformSeekBar;

public class CustomWaveformSeekBar extends WaveformSeekBar {
    public CustomWaveformSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
