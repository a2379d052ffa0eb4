/*
 * Adds to the number/name pair a selection flag and the row holder last bound to it, letting the
 * contact-select adapter keep it in the shared selection list and restyle that row.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block;

import app.callblock.StringPair;

public class SelectableContact extends StringPair {

    public boolean selected;
    public SettingsContactsSelectAdapter.ViewHolder viewHolder;

    public SettingsContactsSelectAdapter.ViewHolder getViewHolder() {
        return viewHolder;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setViewHolder(SettingsContactsSelectAdapter.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }
}
