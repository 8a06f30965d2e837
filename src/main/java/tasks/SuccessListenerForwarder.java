/*
 * Passes a successful task's result to an OnSuccessListener on the given executor, and skips
 * failed and canceled tasks. cancel() clears the listener under the lock that the posted runnable
 * also takes, so clearing it before the runnable runs stops delivery.
 */
package tasks;

import java.util.concurrent.Executor;

import task.OnSuccessListener;
import task.Task;
import task.TaskCallback;

public final class SuccessListenerForwarder<TResult> implements TaskCallback<TResult> {
    private final Object lock = new Object();
    private Executor executor;
    private OnSuccessListener<TResult> listener;

    SuccessListenerForwarder(
            Executor executor,
            OnSuccessListener<TResult> listener) {
        this.listener = listener;
        this.executor = executor;
    }

    @Override
    public final void cancel() {
        synchronized (lock) {
            listener = null;
        }
    }

    @Override
    public final void onComplete(final Task<TResult> task) {
        // A task that reports both success and cancellation is skipped as well, because isCanceled
        // is checked too.
        if (!task.isSuccessful() || task.isCanceled()) {
            // Don't invoke the callback on cancel or failure.
            return;
        }

        executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (listener != null) {
                                // getResult is read when the runnable runs on the executor, not
                                // when onComplete is called.
                                listener.onSuccess(task.getResult());
                            }
                        }
                    }
                });
    }
}
