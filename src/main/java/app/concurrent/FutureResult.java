/*
 * Wraps a Future with two failure styles. waitFor and getResult block and rethrow any failure,
 * interruption included, as StorageException. getOr and waitSuccess block, pass the failure to the
 * ErrorHandler and return the fallback or false.
 */
package app.concurrent;

import java.util.concurrent.Future;

import app.errors.ErrorHandler;
import app.exceptions.StorageException;

public final class FutureResult<T> {
    public final Future<T> future;
    public final ErrorHandler errorHandler;

    public FutureResult(Future<T> future, ErrorHandler errorHandler) {
        this.future = future;
        this.errorHandler = errorHandler;
    }

    public void waitFor() {
        try {
            future.get();
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * A task that threw yields the fallback after the handler runs. A task that returned null
     * yields null, not the fallback.
     */
    public T getOr(T fallback) {
        try {
            return future.get();
        } catch (Exception e) {
            errorHandler.handle(e);
            return fallback;
        }
    }

    public T getResult() {
        try {
            return future.get();
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    public boolean waitSuccess() {
        try {
            future.get();
            return true;
        } catch (Exception e) {
            errorHandler.handle(e);
            return false;
        }
    }
}
