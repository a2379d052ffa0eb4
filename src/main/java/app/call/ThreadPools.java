/*
 * Shared executors for background work: a three-thread pool for general tasks, a single-thread
 * executor for caller block checks, and a one-thread scheduler for delayed tasks. All are created
 * when the class loads and live in static fields for the rest of the process.
 */
package app.call;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.callblock.BlockCheckRunnable;

public class ThreadPools {
    public static Executor threadPool = Executors.newFixedThreadPool(3);
    /**
     * One thread, so block checks run one at a time in submission order.
     */
    public static Executor backgroundExecutor = Executors.newFixedThreadPool(1);
    /**
     * One thread, so delayed tasks run one after another.
     */
    public static ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(1);

    public static void execute(Runnable command) {
        threadPool.execute(command);
    }

    /**
     * The delay is in milliseconds.
     */
    public static void scheduleDelayed(Runnable command, int delaytimeMs) {
        scheduledExecutor.schedule(command, delaytimeMs, TimeUnit.MILLISECONDS);
    }


    /**
     * Queues a BlockCheckRunnable for the given caller id on the single background thread.
     */
    public static void startBackgroundTask(Context context, String callerId) {
        BlockCheckRunnable blockCheckRunnable = new BlockCheckRunnable(context, callerId);
        backgroundExecutor.execute(blockCheckRunnable);
    }
}
