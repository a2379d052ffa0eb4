package app.cache;

import android.graphics.Bitmap;

import java.util.Collection;
import java.util.Comparator;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

/**
 * Wraps another MemoryCache so that keys the comparator treats as equal share one slot. A put
 * first removes an equivalent stored key, then stores under the new key.
 */
public class ComparatorKeyCache implements MemoryCache {

    public final MemoryCache cache;
    public final Comparator<String> comparator;

    public ComparatorKeyCache(MemoryCache cache, Comparator<String> cmp) {
        this.cache = cache;
        this.comparator = cmp;
    }

    @Override
    public boolean put(String key, Bitmap value) {
        // Only the scan and removal hold the lock on the wrapped cache. The put below runs after
        // the lock is released.
        synchronized (cache) {
            // Drop the first cached key that the comparator treats as equal to the new one
            String keyToRemove = null;
            for (String cachedKey : cache.keys()) {
                // Only the first match is removed. Other stored keys that also compare equal stay.
                if (comparator.compare(key, cachedKey) == 0) {
                    keyToRemove = cachedKey;
                    break;
                }
            }
            if (keyToRemove != null) {
                cache.remove(keyToRemove);
            }
        }


        return cache.put(key, value);
    }
    @Override
    public Bitmap get(String key) {
        return cache.get(key);
    }

    @Override
    public Collection<String> keys() {
        return cache.keys();
    }

    @Override
    public Bitmap remove(String key) {
        return cache.remove(key);
    }

    @Override
    public void clear() {
        cache.clear();
    }
}
