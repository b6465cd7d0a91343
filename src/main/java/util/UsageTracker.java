/*
 * Writes a start line and a stop line to the Crashlytics log for one shown item at a time, with
 * the elapsed milliseconds on stop. Both methods are synchronized on the class because they share
 * the static fields.
 */
package util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Records what the viewer shows, in the crash log, and how long it was shown.
 */
public final class UsageTracker {
    private static String current = null;
    private static long startTime = 0;

    private UsageTracker() {
    }

    public static synchronized void track(String kind, String extension, Long size) {
        current = kind + " " + extension + " " + size + " bytes";
        startTime = System.currentTimeMillis();
        FirebaseCrashlytics.getInstance().log("start " + current);
    }

    public static synchronized void stop() {
        // A stop without a prior track, or a second stop in a row, logs nothing. A second track
        // before stop replaces the entry and restarts the clock.
        if (current != null) {
            FirebaseCrashlytics.getInstance().log("stop " + current + " after "
                    + (System.currentTimeMillis() - startTime) + " ms");
            current = null;
        }
    }
}
