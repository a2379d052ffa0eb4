/*
 * Implements the Lock interface over an operating-system file lock. lock opens the file, takes an
 * exclusive lock on its channel and keeps the file, channel and lock in fields. unlock then
 * releases that lock and closes both handles. Only lock and unlock work; the other Lock methods
 * throw UnsupportedOperationException.
 */
package app.locks;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import app.errors.WrappedException;

public final class LockFile implements Lock {

    public final File file;
    public RandomAccessFile raf;
    public FileChannel channel;
    public FileLock heldLock;
    public LockFile(File file) {
        this.file = file;
    }

    @Override
    public void lock() {
        try {
            // Mode "rwd" opens the file for reading and writing and creates it when absent. The
            // no-argument channel lock blocks until the lock is granted.
            raf = new RandomAccessFile(file, "rwd");
            channel = raf.getChannel();
            heldLock = channel.lock();
        } catch (Exception e) {
            // On failure, the handles opened so far are closed and any error from closing is
            // ignored. The original exception is then rethrown wrapped.
            try {
                if (raf != null) {
                    raf.close();
                }
                if (channel != null) {
                    channel.close();
                }
            } catch (Exception ex) {
                // no dramas
            }
            throw new WrappedException(e);
        }
    }

    @Override
    public boolean tryLock() {
        throw new UnsupportedOperationException("Not implemented!");
    }

    /**
     * Releases the lock.
     */
    @Override
    public void unlock() {
        try {
            // The check skips release when no lock was taken or it is no longer valid. The finally
            // block closes the handles even when release throws.
            if (heldLock != null && heldLock.isValid()) {
                heldLock.release();
            }
        } catch (Exception e) {
            throw new WrappedException(e);
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
                if (channel != null) {
                    channel.close();
                }
            } catch (Exception ex) {
                // no dramas
            }
        }
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
        throw new UnsupportedOperationException("Not implemented!");
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        throw new UnsupportedOperationException("Not implemented!");
    }

    @Override
    public Condition newCondition() {
        throw new UnsupportedOperationException("Not implemented!");
    }
}
