/*
 * Creates an EventSubscriber poster per event and tells whether the caller runs on the main
 * thread; the Looper version binds each HandlerPoster to its Looper and compares that Looper with
 * the current thread's.
 */
package app.log;

import android.os.Looper;

public interface PosterFactory {
    EventSubscriber createPoster(Event event);

    boolean isMainThread();

    static class LooperPosterFactory implements PosterFactory {
        private final Looper looper;

        public LooperPosterFactory(Looper looper) {
            this.looper = looper;
        }

        @Override
        public EventSubscriber createPoster(Event event) {
            return new HandlerPoster(event, looper, 10);
        }

        @Override
        public boolean isMainThread() {
            return looper == Looper.myLooper();
        }
    }

}
