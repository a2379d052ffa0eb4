/*
 * Callable that finds the SIM setting for one phone number, first in SimCache and then in the
 * first ContactSettings row with that number, and returns it paired with the subscriptIndex it was
 * created with so the caller can match each result back to its request. A result of 0 means no
 * setting was found or the lookup failed.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.ContactSettings;

import java.util.List;
import java.util.concurrent.Callable;

import logging.Logger;
import com.orm.SugarRecord;

public class LookupRequest implements Callable<LookupPositionResult> {

    public final int subscriptIndex;
    public final String phoneNumber;

    public LookupRequest(String phoneNumber, int subscriptIndex){
        this.phoneNumber = phoneNumber;
        this.subscriptIndex = subscriptIndex;
    }

    @Override
    public LookupPositionResult call() {

        int result = 0;
        try {
            Integer cachedSim = SimCache.getInstance().getCachedSim(phoneNumber);

            if (cachedSim != null) {
                result = cachedSim;
            } else {

                List<ContactSettings> results = SugarRecord.find(ContactSettings.class, "phone_number = ?", phoneNumber);
                ContactSettings contactSettings = null;
                if (results != null && results.size() != 0) {
                    contactSettings = results.get(0);
                }
                if (contactSettings != null) {
                    result = contactSettings.getSimForCalls();
                }

                // cache the result even when no settings were found
                SimCache.getInstance().putCachedSim(phoneNumber, result);
            }
        } catch(Exception ex) {
            // A failed database read returns 0 without caching it, so the next call for that
            // number tries the database again.
            Logger.error(ex);
        }

        return new LookupPositionResult(result, subscriptIndex);
    }
}
