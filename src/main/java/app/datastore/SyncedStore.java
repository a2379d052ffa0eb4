/*
 * Copies every entry of an EntrySource into a ValueCache up front, then answers all reads from
 * that cache alone. The constructor submits a sync task and awaits it under the read lock; the
 * task decodes each stored entry, caches it and records its key in the index. Reads hold the same
 * lock and pass values through codec.unwrap.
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
import java.util.concurrent.locks.Lock;

public final class SyncedStore implements Store {

    public final Lock lock;
    public final TaskSubmitter executor;
    public final KeyIndex index;
    public final ValueCache cache;
    public final EntrySource remote;
    public final ValueCodec codec;

    public SyncedStore(LockProvider lockProvider, TaskSubmitter executor, KeyIndex index, ValueCache cache, EntrySource remote, ValueCodec codec) {
        this.lock = lockProvider.readLock();
        this.executor = executor;
        this.index = index;
        this.cache = cache;
        this.remote = remote;
        this.codec = codec;

        // Running the first sync during construction lets get, contains and getAll see the
        // source's entries without any remote call.
        scheduleSync();
    }

    @Override
    public Object get(final String key, final Object defValue) {
        lock.lock();
        try {
            Object rawValue = cache.get(key);
            // A key missing from the cache gives defValue; this method never goes to the source.
            return rawValue == null ? defValue : codec.unwrap(rawValue);
        } finally {
            lock.unlock();
        }
    }

    public final void scheduleSync() {
        lock.lock();
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    syncFromRemote();
                }
            }).await();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean contains(final String key) {
        lock.lock();
        try {
            return cache.contains(key);
        } finally {
            lock.unlock();
        }
    }

    public final void syncFromRemote() {
        remote.lock();
        try {
            if (!needsSync()) {
                return;
            }

            // When any key is missing, every entry is decoded and cached again, not only the
            // missing ones.
            for (StoredEntry entry : remote.entries()) {
                String key = entry.getKey();
                byte[] data = entry.getData();

                Object value = codec.decode(key, data);

                cache.put(key, value);
                index.add(key);
            }
        } finally {
            remote.unlock();
        }
    }

    /**
     * Here the local index holds the source's keys, not the KeyIndex field. With source keys {a,b}
     * and cached {a} it returns true; with cached {a,b,c} it returns false.
     */
    public final boolean needsSync() {
        Set<String> index = remote.keys();
        Set<String> cache = this.cache.keys();
        return !cache.containsAll(index);
    }

    @Override
    public Map<String, Object> getAll() {
        lock.lock();
        try {
            Map<String, Object> raw = cache.getAll();
            Map<String, Object> clean = new HashMap<>(raw.size());

            for (String key: raw.keySet()) {
                Object value = raw.get(key);
                value = codec.unwrap(value);

                clean.put(key, value);
            }

            return Collections.unmodifiableMap(clean);
        } finally {
            lock.unlock();
        }
    }
}
