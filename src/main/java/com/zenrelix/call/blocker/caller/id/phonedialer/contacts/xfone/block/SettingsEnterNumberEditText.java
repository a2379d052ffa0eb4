/*
 * EditText that performs the system paste as usual and then tells its PasteListener, so the owner
 * can react to text that was pasted rather than typed.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public final class SettingsEnterNumberEditText extends AppCompatEditText {
    public PasteListener pasteListener;

    public SettingsEnterNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPasteListener(PasteListener pasteListener) {
        this.pasteListener = pasteListener;
    }

    public interface PasteListener {

        void onPaste();
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The superclass runs first so the listener sees the text already pasted; its result is
        // returned unchanged.
        boolean consumed = super.onTextContextMenuItem(id);

        switch (id) {
            case android.R.id.paste:
                if(pasteListener != null) pasteListener.onPaste();
        }
        return consumed;
    }
}
