/*
 * Keeps bitmaps in memory up to a byte limit and evicts the least recently used ones when a put
 * pushes the total over it. The map is kept in access order, so each get or put moves its key to
 * the end, and trimToSize always evicts the first entry in iteration. size is the running sum of
 * the stored bitmaps' byte counts. It is changed only under the instance lock, together with the
 * map.
 */
package app.cache;

import android.graphics.Bitmap;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

public class LruBitmapCache implements MemoryCache {
    public final LinkedHashMap<String, Bitmap> map;

    public final int maxSize;
    public int size;

    public LruBitmapCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // The third argument true makes iteration follow access order instead of insertion order.
        this.map = new LinkedHashMap<String, Bitmap>(0, 0.75f, true);
    }

    @Override
    public final Bitmap get(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        Bitmap mapValue;
        synchronized (this) {
            mapValue = map.get(key);
            if (mapValue != null) {

                return mapValue;
            } else {

                return null;
            }
        }
    }

    @Override
    public Collection<String> keys() {
        synchronized (this) {
            return new HashSet<String>(map.keySet());
        }
    }

    @Override
    public final boolean put(String key, Bitmap value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }

        Bitmap previous;
        synchronized (this) {

            // The new bitmap's bytes are added before the put, and a replaced bitmap under the
            // same key is subtracted after it. Replacing a 120,000-byte entry with a 200,000-byte
            // one therefore raises size by 80,000.
            size += sizeOf2(key, value);
            previous = map.put(key, value);
            if (previous != null) {
                size -= sizeOf2(key, previous);
            }
        }


        // Trimming runs after the lock is released and takes it again for each eviction, so the
        // total can briefly exceed maxSize.
        trimToSize(maxSize);
        return true;
    }

    // Evicts least recently used entries until the total size fits maxSize
    public final void trimToSize(int maxSize) {
        while (true) {
            String key;
            Bitmap value;
            synchronized (this) {

                // A negative total, or a nonzero total with no entries, means the byte counts
                // added and removed did not match.
                if (size < 0 || (map.isEmpty() && size != 0)) {
                    throw new IllegalStateException(getClass().getName()
                            + ".sizeOf() is reporting inconsistent results!");
                }

                if (size <= maxSize || map.isEmpty()) {
                    break;
                }

                // In access order the first entry is the one used longest ago.
                Map.Entry<String, Bitmap> toEvict = map.entrySet().iterator().next();
                if (toEvict == null) {
                    break;
                }
                key = toEvict.getKey();
                value = toEvict.getValue();
                map.remove(key);
                size -= sizeOf2(key, value);

            }

        }
    }

    @Override
    public final Bitmap remove(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        Bitmap previous;
        synchronized (this) {
            previous = map.remove(key);
            if (previous != null) {
                size -= sizeOf2(key, previous);
            }
        }
        return previous;
    }

    /** Evicts every entry: no total fits a limit of -1. */
    @Override
    public final void clear() {
        trimToSize(-1);
    }

    @Override
    public final synchronized String toString() {
        return String.format("LruCache[maxSize=%d]", maxSize);
    }


    /**
     * Byte count is row stride times rows: a bitmap with 400-byte rows and 300 rows counts
     * 120,000.
     */
    public final int sizeOf2(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }
}
