/*
 * Submits Runnable or Callable work and returns a FutureResult for waiting on it.
 */
package app.concurrent;

import java.util.concurrent.Callable;

public interface TaskSubmitter {
    FutureResult<?> submit(Runnable runnable);
    <T> FutureResult<T> submit(Callable<T> callable);
}
