/*
 * Passes a failed task's exception to an OnFailureListener on the given executor. A task counts as
 * failed only if it is neither successful nor canceled. cancel() clears the listener under the
 * lock that the posted runnable also holds, so clearing it before the runnable runs stops the
 * call.
 */
package tasks;

import java.util.concurrent.Executor;

import task.OnFailureListener;
import task.Task;
import task.TaskCallback;

public final class FailureListenerForwarder<TResult> implements TaskCallback<TResult> {
    private final Object lock = new Object();
    private Executor executor;
    private OnFailureListener listener;

    FailureListenerForwarder(
            Executor executor,
            OnFailureListener listener) {
        this.listener = listener;
        this.executor = executor;
    }

    @Override
    public final void cancel() {
        synchronized (lock) {
            this.listener = null;
        }
    }

    @Override
    public final void onComplete(final Task<TResult> task) {
        if (task.isSuccessful() || task.isCanceled()) {
            // Don't invoke the callback on cancel or success.
            return;
        }

        executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (listener != null) {
                                // getException is read on the executor's thread when the runnable
                                // runs, not at the moment onComplete is called.
                                listener.onFailure(task.getException());
                            }
                        }
                    }
                });
    }
}
