/*
 * Counts the contact settings assigned to one theme. It reads IdTimestampCache first and queries
 * the database only on a miss, then stores the result in the cache. The returned ContactCount
 * carries the caller's position so the result can be matched to its row. Any exception is logged
 * and gives a count of 0.
 */
package app.lorberex;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.IdTimestampCache;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.ContactSettings;

import com.orm.SugarRecord;

import java.util.concurrent.Callable;

import logging.Logger;

public class ContactCountTask implements Callable<ContactCount> {
    public final int position;
    public final int themeId;

    public ContactCountTask(int position, int themeId) {
        this.position = position;
        this.themeId = themeId;
    }

    @Override
    public ContactCount call() {
        long count = 0;

        try {
            Long cachedCount = IdTimestampCache.getInstance().get(
                    themeId);
            if (cachedCount != null) {
                count = cachedCount;
            } else {
                long dbCount = SugarRecord.count(ContactSettings.class,
                    "call_theme_id = ?",
                    new String[]{String.valueOf(themeId)});
                // A negative result from count leaves count at 0.
                if (dbCount > -1) {
                    count = dbCount;
                }
                // A count of 0 is cached as well, so later calls for this theme skip the query
                // until the cache entry changes.
                IdTimestampCache.getInstance().put(themeId, count);
            }
        } catch(Exception e) {
            Logger.log(e);
        }
        return new ContactCount(position, count);
    }
}
