/*
 * Compiles regular expressions on demand and keeps them in a size-limited LRU map, so a repeated
 * regex is compiled only once while it stays cached. get and put each take the lock separately, so
 * two threads can both compile the same regex, and the later put wins.
 */
package app.regex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PatternCache {
    public LruCache<String, Pattern> cache;

    public PatternCache(int maxSize) {
        this.cache = new LruCache<>(maxSize);
    }

    public Pattern getPattern(String regex) {
        Pattern pattern = cache.get(regex);
        if (pattern == null) {
            pattern = Pattern.compile(regex);
            cache.put(regex, pattern);
        }
        return pattern;
    }

    public static class LruCache<K, V> {
        public LinkedHashMap<K, V> map;
        public int maxSize;

        public LruCache(int maxSize) {
            this.maxSize = maxSize;
            // Example: maxSize 100 gives 100*4/3+1 = 134, and 134*0.75 = 100.5, so the map holds
            // 100 entries without resizing.
            int initialCapacity = (maxSize * 4 / 3) + 1;
            // Access-ordered map that drops the least recently used entry once full
            this.map = new LinkedHashMap<K, V>(initialCapacity, 0.75f, true) {
                @Override
                public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                    return size() > LruCache.this.maxSize;
                }
            };
        }

        public synchronized V get(K key) {
            return map.get(key);
        }

        public synchronized void put(K key, V value) {
            map.put(key, value);
        }
    }
}
