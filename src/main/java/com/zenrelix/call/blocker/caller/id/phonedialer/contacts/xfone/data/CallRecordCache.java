/*
 * Keeps one shared, thread-synchronized map from call timestamps to CachedCallInfo, reached
 * through getInstance. put stops storing at 2000 entries; room comes back either through clear,
 * which always empties the map, or through clearIfStale, which empties it only when full and more
 * than a day has passed since the last clear of either kind.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.text.format.DateUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CallRecordCache {
    public final Map<Long, CachedCallInfo> entries;
    public static CallRecordCache instance;
    public long lastClearTime;

    public CallRecordCache() {
        this.entries = Collections.synchronizedMap(new HashMap<>());
        this.lastClearTime = System.currentTimeMillis();
    }

    public static CallRecordCache getInstance() {
        if (instance == null) {
            instance = new CallRecordCache();
        }
        return instance;
    }

    /**
     * Resets lastClearTime too, so a following clearIfStale will not empty the map again until a
     * full day has passed.
     */
    public void clear() {
        if (entries != null) {
            entries.clear();
            lastClearTime = System.currentTimeMillis();
        }
    }

    /**
     * Clear cache entries if they reach the max size and the time since last clear is greater than 24 hours.
     */
    public void clearIfStale() {
        // Both conditions must hold: with 2000 entries but a clear 23 hours ago, nothing is
        // removed.
        if (entries != null && entries.size() >= 2000) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClearTime > DateUtils.DAY_IN_MILLIS) {
                entries.clear();
                lastClearTime = currentTime;
            }
        }
    }

    public CachedCallInfo get(long timestamp) {
        if (entries != null) {
            return entries.get(timestamp);
        }
        return null;
    }

    /**
     * At 2000 entries the write is dropped, including updates to a timestamp already stored.
     */
    public void put(long timestamp, CachedCallInfo callInfo) {
        if (entries != null && entries.size() < 2000) {
            entries.put(timestamp, callInfo);
        }
    }

    public void remove(long timestamp) {
        if (entries != null) {
            entries.remove(timestamp);
        }
    }

}
