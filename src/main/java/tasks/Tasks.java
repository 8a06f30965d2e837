package tasks;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import task.OnCanceledListener;
import task.OnFailureListener;
import task.OnSuccessListener;
import task.Task;
import task.TaskCompletionSource;

public final class Tasks {

    /**
     * Blocks until the {@code Task<TResult>} completes, then returns its result if it succeeded.
     * Otherwise throws an {@link ExecutionException} wrapping the task's exception.
     *
     * @param task a task reference
     * @return the resulting value of the task
     * @throws ExecutionException if the task did not succeed.
     * @throws InterruptedException if the thread is interrupted while waiting.
     */
    public static <TResult> TResult await(Task<TResult> task)
            throws ExecutionException, InterruptedException {
        // An unfinished task is waited for: the first of its three outcomes releases the latch.
        if (!task.isComplete()) {
            Executor immediate = Runnable::run;
            BlockingTaskListener<TResult> listener = new BlockingTaskListener<>();
            task.addOnSuccessListener(immediate, listener);
            task.addOnFailureListener(immediate, listener);
            task.addOnCanceledListener(immediate, listener);
            listener.latch.await();
        }
        // Any task that is not successful, for whatever reason, ends in the throw below, with
        // getException as the cause.
        if (task.isSuccessful()) {
            return task.getResult();
        }

        throw new ExecutionException(task.getException());
    }

    /**
     * Throws an {@link IllegalStateException} with the given message when called on the main thread.
     */
    public static void assertNotMainThread(String errorMessage) {
        // Compares loopers, so a background thread without a looper (myLooper returns null)
        // passes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /*
     * Invokes a {@code Callable} on the given {@code executor} and immediately returns
     * a {@code Task<TResult>} that can then be used to monitor the result. If the
     * {@code executor} throws an exception when submitting the {@code Callable}, that exception is
     * the cause of the task.
     */
    public final <TResult> Task<TResult> callAsync(
            Executor executor, final Callable<TResult> callable) {
        // The source is completed once, either by the runnable or by the catch below when execute
        // itself throws.
        final TaskCompletionSource<TResult> task = new TaskCompletionSource<>();
        try {
            executor.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Exceptions from call() become the task's failure. Errors are not
                                // caught and propagate on the executor thread.
                                task.setResult(callable.call());
                            } catch (Exception ex) {
                                task.setException(ex);
                            }
                        }
                    });
        } catch (Exception ex) {
            task.setException(ex);
        }
        return task.getTask();
    }

    /**
     * Counts down a latch once the task is canceled, fails or succeeds.
     */
    public static final class BlockingTaskListener<TResult>
            implements OnSuccessListener<TResult>, OnFailureListener, OnCanceledListener {
        /**
         * Count of one: the first of the three events releases waiters, and later countDown calls
         * leave the count at zero.
         */
        public final CountDownLatch latch = new CountDownLatch(1);

        @Override
        public final void onCanceled() {
            latch.countDown();
        }

        @Override
        public final void onFailure(Exception e) {
            latch.countDown();
        }

        @Override
        public final void onSuccess(TResult t) {
            latch.countDown();
        }
    }
}
