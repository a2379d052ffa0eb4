/*
 * Supplies a read lock, a write lock and a file-based lock to callers.
 */
package app.locks;

import java.util.concurrent.locks.Lock;

public interface LockProvider {

    Lock readLock();
    Lock getFileLock();
    Lock writeLock();
}
