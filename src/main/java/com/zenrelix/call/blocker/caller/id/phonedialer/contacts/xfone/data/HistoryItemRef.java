/*
 * Mutable holder tying a LinearLayout to its label, position index, selection state and count,
 * with plain getters and setters and no logic of its own.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.widget.LinearLayout;

public class HistoryItemRef {
    public LinearLayout view;
    public String label;
    public int index;
    public boolean selected;
    /**
     * Boxed, so it can stay null when no count was set, unlike the primitive fields, which default
     * to 0 and false.
     */
    public Integer count;

    public LinearLayout getView() {
        return view;
    }

    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }

    public Integer getCount() {
        return count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setView(LinearLayout view) {
        this.view = view;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
