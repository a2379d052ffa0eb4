/*
 * Looks up a key that must be present, deferring to getOrImplicitDefault for MapWithDefault maps
 * and otherwise throwing NoSuchElementException when the key is absent.
 */
package app.collections;

import java.util.Map;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;

public class MapsKt {

    public static final <K, V> V getOrFail(Map<K, ? extends V> map, K key) {
        Intrinsics.checkNotNullParameter(map, "<this>");
        if (map instanceof MapWithDefault) {
            return (V) ((MapWithDefault) map).getOrImplicitDefault(key);
        }
        V value = map.get(key);
        // containsKey tells a key mapped to null, which returns null, apart from a missing key.
        if (value == null && !map.containsKey(key)) {
            throw new NoSuchElementException("Key " + key + " is missing in the map.");
        }
        return value;
    }
}
