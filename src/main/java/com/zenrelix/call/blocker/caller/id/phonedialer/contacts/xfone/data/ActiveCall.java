package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.widget.LinearLayout;

/**
 * The one expanded row of a call or contact list. Its state is HistoryItemRef's; the lists read
 * and write the same facts under other names, each of which backs the one field:
 * position = index, number = label, blocked = selected, theme id (lorbeRex) = count, and the
 * row's options panel (itemOptions, data) = view.
 */
public class ActiveCall extends HistoryItemRef {

    public int getPosition() {
        return index;
    }

    public void setPosition(int position) {
        this.index = position;
    }

    public String getNumber() {
        return label;
    }

    public void setNumber(String number) {
        this.label = number;
    }

    public boolean isBlocked() {
        return selected;
    }

    public void setBlocked(boolean blocked) {
        this.selected = blocked;
    }

    public Integer getLorbeRex() {
        return count;
    }

    public void setLorbeRex(Integer lorbeRex) {
        this.count = lorbeRex;
    }

    public Integer getLorbeRexId() {
        return count;
    }

    public void setLorbeRexId(Integer lorbeRexId) {
        this.count = lorbeRexId;
    }

    public Integer getThemeId() {
        return count;
    }

    public LinearLayout getOptionsView() {
        return view;
    }

    public void setItemOptions(LinearLayout itemOptions) {
        this.view = itemOptions;
    }

    public LinearLayout getData() {
        return view;
    }

    public void setData(LinearLayout data) {
        this.view = data;
    }
}
