/*
 * Runs submitted tasks on a single-thread executor per name, reusing it from a shared map. Every
 * submitter built with the same name and map therefore queues its tasks on the same thread in
 * submission order. Each submit wraps the returned Future in a FutureResult that carries this
 * submitter's ErrorHandler.
 */
package app.concurrent;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import app.errors.ErrorHandler;

public final class ExecutorSubmitter implements TaskSubmitter {
    public final ErrorHandler errorHandler;
    public final ExecutorService executor;

    public ExecutorSubmitter(String name, ErrorHandler errorHandler, Map<String, ExecutorService> cache) {
        this.errorHandler = errorHandler;
        this.executor = getOrCreateExecutor(name, cache);
    }

    /**
     * Threads get maximum priority and a name built from the executor name, so the name "prefs"
     * gives "binaryprefs-pool-prefs".
     */
    public final Thread createThread(Runnable runnable, String name) {
        Thread thread = new Thread(runnable);
        thread.setName(String.format("binaryprefs-pool-%s", name));
        thread.setPriority(Thread.MAX_PRIORITY);
        return thread;
    }

    /**
     * The executor is created only on the first use of a name. Later calls with that name return
     * the cached one, even from another submitter.
     */
    public final ExecutorService getOrCreateExecutor(String name, Map<String, ExecutorService> cache) {
        if (cache.containsKey(name)) {
            return cache.get(name);
        } else {
            ExecutorService executor = Executors.newFixedThreadPool(1, threadFactory(name));
            cache.put(name, executor);
            return executor;
        }
    }

    @Override
    public FutureResult<?> submit(Runnable runnable) {
        Future<?> future = executor.submit(runnable);
        return new FutureResult<>(future, errorHandler);
    }

    @Override
    public <T> FutureResult<T> submit(Callable<T> callable) {
        Future<T> future = executor.submit(callable);
        return new FutureResult<>(future, errorHandler);
    }

    public final ThreadFactory threadFactory(String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return createThread(runnable, name);
            }
        };
    }
}
