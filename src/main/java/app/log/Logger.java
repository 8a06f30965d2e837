/*
 * Defines a two-method logging contract over java.util.logging levels, with two implementations.
 * ConsoleLogger writes "[LEVEL] message" lines to standard output. AndroidLogger sends each
 * message to android.util.Log under a fixed tag, translating the level into an Android priority
 * and dropping Level.OFF. Its availability flag is computed once, when the class initialises, by
 * probing for the Log class.
 */
package app.log;

import android.util.Log;

import java.util.logging.Level;

public interface Logger {
    void log(Level level, String message);

    void logWithThrowable(Level level, String message, Throwable throwable);


    public static class ConsoleLogger implements Logger {

        @Override
        public void log(Level level, String message) {
            System.out.println("[" + level + "] " + message);
        }

        @Override
        public void logWithThrowable(Level level, String message, Throwable throwable) {
            System.out.println("[" + level + "] " + message);
            // The stack trace follows the message line on the same standard output stream.
            throwable.printStackTrace(System.out);
        }
    }

    /**
     * A {@link Logger} for Android, using the OS-wide shared
     * {@link android.util.Log}.
     */
    public static class AndroidLogger implements Logger {

        static final boolean available;

        static {
            boolean android = false;
            try {
                // Class.forName either returns the loaded class, which is never null, or throws,
                // so the flag ends up true exactly when android.util.Log can be loaded.
                android = Class.forName("android.util.Log") != null;
            } catch (ClassNotFoundException e) {
                // OK
            }
            available = android;
        }

        /**
         * @return true if this platform supports Android's native
         * {@link android.util.Log}.
         */
        public static boolean isAvailable() {
            return available;
        }

        private final String tag;

        /**
         * Creates a new {@link AndroidLogger} using the specified
         * {@code tag} for all messages logged via
         * {@link android.util.Log}.
         */
        public AndroidLogger(String tag) {
            this.tag = tag;
        }

        @Override
        public void log(Level level, String message) {
            // Level.OFF has the largest int value, so without this check it would be logged at
            // ERROR priority.
            if (level != Level.OFF) {
                Log.println(toAndroidPriority(level), tag, message);
            }
        }

        @Override
        public void logWithThrowable(Level level, String message, Throwable throwable) {
            if (level != Level.OFF) {
                Log.println(toAndroidPriority(level), tag, message + "\n" + Log.getStackTraceString(throwable));
            }
        }

        /**
         * Thresholds follow the standard level values: below 500 (FINER, FINEST) is VERBOSE,
         * 500–799 (FINE, CONFIG) is DEBUG, 800–899 (INFO) is INFO, 900–999 (WARNING) is WARN, and
         * 1000 and up (SEVERE) is ERROR. For example, CONFIG is 700 and maps to DEBUG.
         */
        protected int toAndroidPriority(Level level) {
            int priority;
            int lvlInt = level.intValue();
            if (lvlInt < 800) {
                if (lvlInt < 500) {
                    priority = Log.VERBOSE;
                } else {
                    priority = Log.DEBUG;
                }
            } else if (lvlInt < 900) {
                priority = Log.INFO;
            } else if (lvlInt < 1000) {
                priority = Log.WARN;
            } else {
                priority = Log.ERROR;
            }
            return priority;
        }

    }


}
