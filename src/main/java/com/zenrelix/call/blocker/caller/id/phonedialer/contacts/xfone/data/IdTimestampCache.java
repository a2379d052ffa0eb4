/*
 * Keeps one shared, thread-synchronized map from integer ids to long timestamps, reached through
 * getInstance. put stops storing at 500 entries, and clearIfStale empties the map only when it
 * holds 500 and more than a day has passed since the last clear.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.text.format.DateUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class IdTimestampCache {
    public final Map<Integer, Long> entries;
    public static IdTimestampCache instance;
    public long lastClearTime;

    public IdTimestampCache() {
        entries = Collections.synchronizedMap(new HashMap<>());
        lastClearTime = System.currentTimeMillis();
    }

    public static IdTimestampCache getInstance() {
        if (instance == null) {
            instance = new IdTimestampCache();
        }
        return instance;
    }

    /**
     * Clear cache entries if they reach the max size and the time since last clear is greater than 24 hours.
     */
    public void clearIfStale() {
        // With 500 entries but a clear 10 hours ago, nothing is removed and put keeps dropping
        // writes.
        if (entries != null && entries.size() >= 500) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClearTime > DateUtils.DAY_IN_MILLIS) {
                entries.clear();
                lastClearTime = currentTime;
            }
        }
    }

    /**
     * Returns null for an id never stored or removed by a clear.
     */
    public Long get(Integer id) {
        if (entries != null) {
            return entries.get(id);
        }
        return null;
    }

    /**
     * At 500 entries the write is dropped, including updates to an id already present.
     */
    public void put(Integer id, long smsTimestamp) {
        if (entries != null
                && entries.size() < 500) {
            entries.put(id, smsTimestamp);
        }
    }

    public void remove(Integer id) {
        if (entries != null) {
            entries.remove(id);
        }
    }

}
