/*
 * A ContentObserver that only sets a flag when the observed content changes, which callers read
 * through getChanged. The one- and two-argument onChange overloads forward to the three-argument
 * one, so every notification sets changed, including the app's own changes, since
 * deliverSelfNotifications returns true. Nothing in this class resets the flag.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import logging.Logger;

public class CallLogObserver extends ContentObserver {
    public boolean changed = false;

    public CallLogObserver(Handler handler) {
        super(handler);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
        Logger.debug("onChange first method - selfChange: %s", selfChange);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        onChange(selfChange, uri, 0);
        Logger.debug("onChange second method - selfChange: %s, uri: %s", selfChange, uri);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri, int flag) {
        Logger.debug("onChange third method - selfChange: %s, uri: %s, flags: %d", selfChange, uri, flag);
        changed = true;
    }

    public boolean getChanged() {
        return changed;
    }
}
