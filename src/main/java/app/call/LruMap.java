/*
 * Map with a size cap that evicts the least recently accessed entry once the cap is passed.
 */
package app.call;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruMap<K, V> extends LinkedHashMap<K, V> {
    public int maxEntries;

    public LruMap(final int maxEntries) {
        // The third argument makes iteration follow access order, so both get and put mark an
        // entry as recent.
        super(maxEntries, 0.75f, true);
        this.maxEntries = maxEntries;
    }

    /**
     * Refer to
     * {@link LinkedHashMap#removeEldestEntry(Map.Entry)}
     */
    @Override
    public boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
        return super.size() > maxEntries;
    }
}
