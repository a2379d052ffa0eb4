/*
 * Process-wide map from phone number to SIM value, created lazily by the first getInstance call
 * and wrapped with Collections.synchronizedMap so single get, put and remove calls can come from
 * several threads.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.text.format.DateUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

//This class is a cache for sim information
public class SimCache {

    public static SimCache instance;

    public final Map<String, Integer> cache;

    public long lastTrimTime;

    public SimCache(){
        cache = Collections.synchronizedMap(new HashMap<>());
        lastTrimTime = System.currentTimeMillis();
    }

    public static SimCache getInstance(){

        if(instance == null){
            instance = new SimCache();
        }

        return instance;
    }

    public void trimCache(){
        // Clears everything only when the map has reached 2000 entries and more than a day has
        // passed since construction or the last clear.
        if (cache != null && cache.size() >= 2000 && System.currentTimeMillis() - lastTrimTime > DateUtils.DAY_IN_MILLIS) {

            cache.clear();
            lastTrimTime = System.currentTimeMillis();
        }
    }

    public Integer getCachedSim(String phoneNumber){

        if (cache != null) {
            return cache.get(phoneNumber);
        }
        return null;
    }

    public void putCachedSim(String phoneNumber, int sim){

        // At 2000 entries further puts are dropped, updates to numbers already present included,
        // until trimCache empties the map.
        if (cache != null && cache.size() < 2000) {
            cache.put(phoneNumber, sim);
        }

    }

    public void removeCachedSim(String phoneNumber){
        if (cache != null) {
            cache.remove(phoneNumber);
        }
    }
}
