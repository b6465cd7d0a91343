package logging;

import android.util.Log;

/**
 * The app's one logging entry point, written to the Android log.
 */
public final class Logger {
    private Logger() {
    }

    /**
     * @param priority a {@link Log} priority such as {@link Log#DEBUG}
     */
    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, String.valueOf(message));
    }
}
