package logging;

import android.net.Uri;

import java.io.File;

/**
 * Builds the editor's log lines that describe what was opened. The builder is shared between
 * calls and released by reset when the editor goes away.
 */
public final class LogFormatter {
    private static StringBuilder builder = null;

    private LogFormatter() {
    }

    private static StringBuilder start(String action) {
        if (builder == null) {
            builder = new StringBuilder();
        }
        builder.setLength(0);
        return builder.append(action).append(": ");
    }

    public static synchronized String describeUri(String action, String label, Long length, String uri) {
        return start(action).append(label).append(" (").append(length).append(" bytes) from ")
                .append(Uri.parse(uri).getScheme()).append(" uri ").append(uri).toString();
    }

    public static synchronized String describeFile(String action, File file, int createCount) {
        StringBuilder line = start(action);
        if (file != null) {
            line.append(file.getAbsolutePath()).append(" (").append(file.length()).append(" bytes)");
        }
        return line.append(", editor created ").append(createCount).append(" time(s)").toString();
    }

    public static synchronized void reset() {
        builder = null;
    }
}
