/*
 * Adapts property-style getters to java.util.Map: entrySet, keySet, size and values are final and
 * return getEntries, getKeys, getSize and getValues unchanged.
 */
package app.collections;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.markers.KMutableMap;

public abstract class AbstractSizedMap<K, V> extends AbstractMap<K, V> implements Map<K, V>, KMutableMap {
    public abstract Set getEntries();

    public abstract Set<Object> getKeys();

    public abstract int getSize();

    public abstract Collection<Object> getValues();

    @Override
    public final Set<Map.Entry<K, V>> entrySet() {
        return getEntries();
    }

    @Override
    public final Set<K> keySet() {
        // The cast is unchecked, so getKeys must hold only values of type K.
        return (Set<K>) getKeys();
    }

    @Override
    public final int size() {
        return getSize();
    }

    @Override
    public final Collection<V> values() {
        return (Collection<V>) getValues();
    }
}
