/*
 * Looks up the first ContactSettings record stored for a phone number and returns its blocked flag
 * and getLorbeRexId value in a ContactLookupResult, as a Callable that can be submitted to an
 * executor. It returns null both when no record matches and when the query throws, so callers must
 * handle null.
 */
package app.contacts;

import com.orm.SugarRecord;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.ContactSettings;

import logging.Logger;

import java.util.List;
import java.util.concurrent.Callable;

public class ContactBlockCallable implements Callable<ContactLookupResult> {
    public final String phoneNumber;

    public ContactBlockCallable(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public ContactLookupResult call() {
        try {
            // Exact string match on the stored phone_number, so the number must be in the same
            // form it was saved in.
            List<ContactSettings> contactSettingsList = SugarRecord.find(ContactSettings.class, "phone_number = ?", phoneNumber);
            ContactSettings contactSettings = (contactSettingsList != null && contactSettingsList.size() != 0)
                    ? contactSettingsList.get(0) : null;

            if (contactSettings != null) {
                ContactLookupResult contactLookupResult = new ContactLookupResult(contactSettings.isBlocked(), contactSettings.getLorbeRexId());
                return contactLookupResult;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Shared exit for the no-record and error paths.
        return null;
    }
}
