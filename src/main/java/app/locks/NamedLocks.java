/*
 * Binds one lock name to a read-write lock and a file lock. Both are looked up in maps the caller
 * passes in and are created on first use, so instances built with the same name and the same maps
 * share the same lock objects. readLock and writeLock come from the reentrant lock. The file lock
 * is a LockFile on the file name plus ".lock" in the storage directory.
 */
package app.locks;

import java.io.File;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.storage.StorageDirs;

public final class NamedLocks implements LockProvider {
    public final File lockDirectory;
    public final ReadWriteLock readWriteLock;
    public final Lock fileLock;

    public NamedLocks(String lockName,
                      StorageDirs dirs,
                      Map<String, ReadWriteLock> readWriteLocks,
                      Map<String, Lock> fileLocks) {
        final String name = lockName;
        this.lockDirectory = dirs.getDirectory();
        this.readWriteLock = readWriteLockFor(name, readWriteLocks);
        // lockDirectory must already be set here, because fileLockFor builds the lock file's path
        // from it.
        this.fileLock = fileLockFor(name, fileLocks);
    }

    public final ReadWriteLock readWriteLockFor(String name, Map<String, ReadWriteLock> readWriteLocks) {
        ReadWriteLock lock;
        if (readWriteLocks.containsKey(name)) {
            lock = readWriteLocks.get(name);
        } else {
            // Passing true selects the fair ordering policy, which grants the lock to waiting
            // threads roughly in arrival order.
            lock = new ReentrantReadWriteLock(true);
            readWriteLocks.put(name, lock);
        }
        return lock;
    }

    public final Lock fileLockFor(String name, Map<String, Lock> fileLocks) {
        Lock lock;
        if (fileLocks.containsKey(name)) {
            lock = fileLocks.get(name);
        } else {
            File file = new File(lockDirectory, name + ".lock");
            lock = new LockFile(file);
            fileLocks.put(name, lock);
        }
        return lock;
    }

    @Override
    public Lock readLock() {
        return readWriteLock.readLock();
    }

    @Override
    public Lock getFileLock() {
        return fileLock;
    }

    @Override
    public Lock writeLock() {
        return readWriteLock.writeLock();
    }
}
