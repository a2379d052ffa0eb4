/*
 * A ListView that catches any Exception or OutOfMemoryError thrown while laying out its children.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import logging.Logger;

public class CustomListView extends ListView {
    @Override
    public void layoutChildren() {
        try {
            super.layoutChildren();
        } catch (OutOfMemoryError ex) {
            Logger.error(ex);
        } catch (Exception ex2) {
            Logger.error(ex2);
        }
    }


    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


}
