/*
 * Wraps the theme lookup for one phone number in a Callable, so it can run as a background task
 * and hand back the resolved theme.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex;

import android.content.Context;

import java.util.concurrent.Callable;

public class ContactThemeLoader implements Callable<LorbeRex> {
    public final String phoneNumber;
    public final Context context;

    public ContactThemeLoader (Context context, String phoneNumber) {
        this.phoneNumber = phoneNumber;
        this.context = context;
    }

    @Override
    public LorbeRex call() {
        // The lookup order is set by getThemeForPhone: first the per-number cache, then a contact
        // match, then the saved theme.
        return (ThemeManager.getInstance().getThemeForPhone(context, phoneNumber));
    }
}
