package app.collections;

import java.util.Map;

import tm.a_2;

public interface MapWithDefault<K, V> extends Map<K, V>, a_2 {
    /**
     * MapsKt.getOrFail returns this directly, so such maps never throw there.
     */
    V getOrImplicitDefault(K k);
}
