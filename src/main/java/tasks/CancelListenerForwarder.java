/*
 * Adapts an OnCanceledListener to TaskCallback. When a finished task reports itself canceled, the
 * listener is run on the given executor, and every other outcome is ignored. cancel() clears the
 * listener under the same lock that the posted runnable takes, so clearing it before the runnable
 * runs stops the call.
 */
package tasks;

import java.util.concurrent.Executor;

import task.OnCanceledListener;
import task.Task;
import task.TaskCallback;

/**
 * Forwards cancellation events from a completed {@code Task<TResult>} to an
 * {@link OnCanceledListener}.
 */
public final class CancelListenerForwarder<TResult> implements TaskCallback<TResult> {
    private final Object lock = new Object();
    private Executor executor;
    private OnCanceledListener listener;

    CancelListenerForwarder(
            Executor executor,
            OnCanceledListener listener) {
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
        if (task.isCanceled()) {
            executor.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Reading listener inside the runnable, rather than before posting,
                            // lets cancel() take effect even after onComplete has already queued
                            // the work.
                            synchronized (lock) {
                                if (listener != null) {
                                    listener.onCanceled();
                                }
                            }
                        }
                    });
        }
    }
}
