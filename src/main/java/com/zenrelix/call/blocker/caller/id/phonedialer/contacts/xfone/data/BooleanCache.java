/*
 * Keeps one shared, thread-synchronized map from number strings to Boolean flags, reached through
 * getInstance. put stops storing once the map holds 2000 entries, and clearIfStale empties it only
 * when it is that full and more than a day has passed since the last clear, so clearIfStale must
 * be called to make room again.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.text.format.DateUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BooleanCache {
    public final Map<String, Boolean> entries;
    public static BooleanCache instance;
    public long lastClearTime;

    public BooleanCache() {
        entries = Collections.synchronizedMap(new HashMap<>());
        lastClearTime = System.currentTimeMillis();
    }

    public static BooleanCache getInstance() {
        if (instance == null) {
            instance = new BooleanCache();
        }
        return instance;
    }

    /**
     * Clear cache entries if they reach the max size and the time since last clear is greater than 24 hours.
     */
    public void clearIfStale() {
        if (entries != null && entries.size() >= 2000) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClearTime > DateUtils.DAY_IN_MILLIS) {
                entries.clear();
                lastClearTime = currentTime;
            }
        }
    }

    /**
     * Returns null both for a number never stored and for one lost to a clear.
     */
    public Boolean get(String number) {
        if (entries != null) {
            return entries.get(number);
        }
        return null;
    }

    public void put(String number, boolean value) {
        // At 2000 entries the write is dropped, even for a key already present: with 2000 entries,
        // put("x", false) leaves an existing "x" mapped to true.
        if (entries != null && entries.size() < 2000) {
            entries.put(number, value);
        }
    }

    public void remove(String number) {
        if (entries != null) {
            entries.remove(number);
        }
    }

}
