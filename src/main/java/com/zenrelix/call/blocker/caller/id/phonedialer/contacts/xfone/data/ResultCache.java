/*
 * Keeps a shared, thread-synchronized map from number strings to ContactData with no size limit;
 * entries remain until clear is called.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ResultCache {

    /**
     * Static, and set by each constructor call, so building another ResultCache replaces the map
     * the singleton was using.
     */
    public static Map<String, ContactData> entries;

    public static ResultCache instance;

    public ResultCache() {
        entries = Collections.synchronizedMap(new HashMap<String, ContactData>());
    }

    public static ResultCache getInstance() {

        if (instance == null) {
            instance = new ResultCache();
        }

        return instance;
    }

    public void clear() {
        if (entries != null) {
            entries.clear();
        }
    }

    public ContactData get(String number) {
        if (entries != null) {
            return entries.get(number);
        }
        return null;
    }

    /**
     * An existing entry for the same number is overwritten.
     */
    public void put(String number, ContactData data) {
        if (entries != null) {
            entries.put(number, data);
        }

    }
}
