/*
 * Passes every task completion, whatever its outcome, to an OnCompleteListener on the given
 * executor. The listener is read under a lock only when the posted runnable runs, so calling
 * cancel() before then stops delivery.
 */
package tasks;

import java.util.concurrent.Executor;

import task.OnCompleteListener;
import task.Task;
import task.TaskCallback;

public final class CompleteListenerForwarder<TResult> implements TaskCallback<TResult> {
    private final Object lock = new Object();
    Executor executor;
    private OnCompleteListener<TResult> listener;

    CompleteListenerForwarder(
            Executor executor,
            OnCompleteListener<TResult> listener) {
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
        // There is no outcome check, so success, failure and cancellation all post a runnable.
        executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (listener != null) {
                                listener.onComplete(task);
                            }
                        }
                    }
                });
    }
}
