/*
 * Provides the executors the task code runs on: a new thread pool from each call for background
 * work, and one shared executor that posts to the Android main looper. The main-thread executor
 * belongs to a single instance created when the class loads, so getMainThreadExecutor always
 * returns the same object.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutors {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * For example, 4 processors give a core size of 5 and a maximum of 9.
     */
    static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    static final int MAX_POOL_SIZE = (2 * CPU_COUNT) + 1;

    private static final TaskExecutors INSTANCE = new TaskExecutors();
    private final Executor mainThreadExecutor = new MainThreadExecutor();

    /**
     * Creates a pool sized from the processor count whose core threads time out when idle.
     */
    public static ExecutorService newBackgroundExecutor() {
        // The queue is unbounded, so tasks that arrive while all core threads are busy wait in the
        // queue rather than adding threads beyond the core size.
        ThreadPoolExecutor executor =
                new ThreadPoolExecutor(
                        CORE_POOL_SIZE,
                        MAX_POOL_SIZE,
                        1L,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<>());

        // Core threads also end after one idle second, so an unused pool holds no threads.
        executor.allowCoreThreadTimeOut(true);

        return executor;
    }

    /**
     * Returns an executor that runs on the main thread.
     */
    public static Executor getMainThreadExecutor() {
        return INSTANCE.mainThreadExecutor;
    }

    static final class MainThreadExecutor implements Executor {
        @Override
        public final void execute(Runnable command) {
            // Each call creates a new Handler. post queues the command on the main looper, so it
            // runs later even when execute is called from the main thread.
            new Handler(Looper.getMainLooper()).post(command);
        }
    }
}
