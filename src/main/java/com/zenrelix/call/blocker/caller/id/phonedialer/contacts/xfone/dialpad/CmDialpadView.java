package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

/**
 * The dial pad: twelve keys (ids one … nine, zero, star, pound) in four rows. The hosting
 * fragment sets each key's click listener.
 */
public class CmDialpadView extends LinearLayout {
    public static final int[] KEY_IDS = {R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
            R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.zero, R.id.pound};

    public final View voicemailMark;

    public CmDialpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.dialpad_view_keys, this, true);
        voicemailMark = findViewById(R.id.dialpad_voicemail);
    }

    /**
     * Key one carries the voicemail mark only where a long press on it calls the voicemail.
     */
    public void setShowVoicemailButton(boolean show) {
        voicemailMark.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the pressed look a key keeps when a swipe takes the touch away from it.
     */
    public void resetKeyStates() {
        for (int id : KEY_IDS) {
            findViewById(id).setPressed(false);
        }
    }
}
