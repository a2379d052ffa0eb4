package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import logging.Logger;

/**
 * Runs work on a shared background pool. A Callable's result is handed to its callback on the
 * main thread; a task that throws is logged and its callback gets null.
 */
public class TaskRunner {
    private static final Executor executor = Executors.newFixedThreadPool(4);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface Callback<R> {
        void onComplete(R result);
    }

    public <R> void execute(Callable<R> callable, Callback<R> callback) {
        executor.execute(() -> {
            R result = null;
            try {
                result = callable.call();
            } catch (Exception e) {
                Logger.logException(e);
            }
            final R delivered = result;
            handler.post(() -> callback.onComplete(delivered));
        });
    }

    public <R> void executeAsync(Callable<R> callable, Callback<R> callback) {
        execute(callable, callback);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
