/*
 * Serves key-value reads by loading values from an EntrySource only when needed. The constructor
 * fills a KeyIndex with the source's keys; reads check the ValueCache first, then run a task on
 * the TaskSubmitter that decodes the stored bytes with the codec and caches them, and return
 * values passed through codec.unwrap. Reads hold the provider's read lock, while remote fetches
 * hold the source's own lock.
 */
package app.datastore;

import app.cache.ValueCache;
import app.codec.ValueCodec;
import app.concurrent.TaskSubmitter;
import app.index.KeyIndex;
import app.locks.LockProvider;
import app.source.EntrySource;
import app.source.StoredEntry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;

public final class LazyStore implements Store {

    public final Lock lock;
    public final TaskSubmitter executor;
    public final KeyIndex index;
    public final ValueCache cache;
    public final EntrySource remote;
    public final ValueCodec codec;

    public LazyStore(LockProvider lockProvider, TaskSubmitter executor, KeyIndex index, ValueCache cache, EntrySource remote, ValueCodec codec) {
        this.lock = lockProvider.readLock();
        this.executor = executor;
        this.index = index;
        this.cache = cache;
        this.remote = remote;
        this.codec = codec;

        // Runs last so the index holds the source's keys before any read; containsKey and
        // getOrLoad judge key existence by the index alone.
        preload();
    }

    public final boolean containsKey(String key) {
        lock.lock();
        try {
            return index.keys().contains(key);
        } finally {
            lock.unlock();
        }
    }

    public final void preload() {
        lock.lock();
        try {
            for (String key : remote.keys()) {
                index.add(key);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Takes the source lock itself. Keys in skip are left out, so with keys {a,b,c} and skip {b}
     * it decodes and caches a and c and returns a map of those two.
     */
    public final Map<String, Object> fetchRemote(Set<String> keys, Set<String> skip) {
        remote.lock();
        try {
            Map<String, Object> missing = new HashMap<>();

            for (final String key : keys) {
                if (skip.contains(key)) {
                    continue;
                }

                Object value = fetchAndCache(key);
                missing.put(key, value);
            }

            return missing;
        } finally {
            remote.unlock();
        }
    }

    public final Map<String, Object> fetchRemoteAsync(final Set<String> keys, final Set<String> skip) {
        // noinspection unchecked
        return (Map<String, Object>) executor.submit(new Callable<Map<String, Object>>() {
            @Override
            public Map<String, Object> call() throws Exception {
                return fetchRemote(keys, skip);
            }
        }).get();
    }

    /**
     * Both callers hold the source lock around this call. The decoded value goes into the cache,
     * so later getOrLoad calls for the key return it without touching the source.
     */
    public final Object fetchAndCache(String key) {
        StoredEntry entry = remote.entry(key);
        Object value = codec.decode(key, entry.getData());

        cache.put(key, value);

        return value;
    }

    public final Object loadLocked(final String key) {
        remote.lock();
        try {
            return fetchAndCache(key);
        } finally {
            remote.unlock();
        }
    }

    public final Map<String, Object> snapshot() {
        lock.lock();
        try {
            Set<String> keys = index.keys();

            Set<String> localKeys = cache.keys();
            Map<String, Object> local = cache.getAll();

            // When the cache holds every indexed key, the cached values are returned without touching
            // the remote source.
            if (localKeys.containsAll(keys)) {
                // This path reads nothing from the source; values are unwrapped into a new map and
                // wrapped read-only.
                return Collections.unmodifiableMap(unwrapAll(local));
            }

            Map<String, Object> remote = fetchRemoteAsync(keys, localKeys);
            // Local values are put last, so they win over fetched ones for any shared key.
            local = merge(remote, local);

            return Collections.unmodifiableMap(unwrapAll(local));
        } finally {
            lock.unlock();
        }
    }

    private Map<String, Object> unwrapAll(Map<String, Object> values) {
        Map<String, Object> unwrapped = new HashMap<>(values.size());
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            unwrapped.put(entry.getKey(), codec.unwrap(entry.getValue()));
        }
        return unwrapped;
    }

    /**
     * Returns a cached value first, then defValue for keys absent from the index, so unknown keys
     * never reach the source; otherwise loads the key on the executor with defValue as the
     * fallback.
     */
    public final Object getOrLoad(final String key, final Object defValue) {
        Object cached = cache.get(key);
        if (cached != null) {
            return cached;
        }

        if (!index.keys().contains(key)) {
            return defValue;
        }

        return executor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return loadLocked(key);
            }
        }).getOrDefault(defValue);
    }

    public final Object getValue(final String key, final Object defValue) {
        lock.lock();
        try {
            Object rawValue = getOrLoad(key, defValue);
            return codec.unwrap(rawValue);
        } finally {
            lock.unlock();
        }
    }

    /**
     * For remote {a:1,b:2} and local {b:3} the result is {a:1,b:3}.
     */
    public final Map<String, Object> merge(Map<String, Object> remote, Map<String, Object> local) {
        Map<String, Object> merged =
                new HashMap<>(remote.size() + local.size());

        merged.putAll(remote);
        merged.putAll(local);

        return merged;
    }

    @Override
    public Object get(String key, Object defValue) {
        return getValue(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return containsKey(key);
    }

    @Override
    public Map<String, Object> getAll() {
        return snapshot();
    }
}
