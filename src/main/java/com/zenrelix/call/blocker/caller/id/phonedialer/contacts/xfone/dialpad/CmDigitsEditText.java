/*
 * A dialpad digit field that keeps the on-screen keyboard from appearing. The constructor turns
 * off suggestions and the keyboard that focus would bring up, and later focus changes and touches
 * both hide the keyboard whenever the input method is active for this view.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

public class CmDigitsEditText extends AppCompatEditText {
    public CmDigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The OR keeps the input type set from XML attributes and only adds the no-suggestions
        // flag.
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setShowSoftInputOnFocus(false);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isActive(this)) {
                imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The super call runs first so cursor placement and click handling still happen before the
        // keyboard is dismissed, and its result is returned unchanged.
        boolean response = super.onTouchEvent(event);
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isActive(this)) {
                imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
            }
        }
        return response;
    }
}
