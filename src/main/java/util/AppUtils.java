/*
 * Supplies file comparators that getComparator picks by a numeric mode. It returns shared
 * instances, and null for any unknown mode. Name order ignores case. The type order falls back on
 * name order when extensions tie, and it takes its extensions from the private helper.
 */
package util;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;

public final class AppUtils {
    private AppUtils() {
    }

    private static final Comparator<File> NAME = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            return a.getName().compareToIgnoreCase(b.getName());
        }
    };

    private static final Comparator<File> TYPE = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            // Folders first, then files by extension, then by name.
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            // Example: README gives an empty extension, which sorts before json and txt. Two .txt
            // files then fall back to name order.
            int byExtension = extension(a).compareToIgnoreCase(extension(b));
            return byExtension != 0 ? byExtension : NAME.compare(a, b);
        }
    };

    private static final Comparator<File> LAST_MODIFIED = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            // The arguments are swapped so newer files come first. Long.compare avoids the
            // overflow that a subtraction cast to int could hit.
            return Long.compare(b.lastModified(), a.lastModified());
        }
    };

    private static String extension(File file) {
        String name = file.getName();
        // Because dot must be greater than 0, names that start with a dot, such as .bashrc, get no
        // extension. A trailing dot, as in a., gives an empty one. Only the last dot counts, so
        // a.tar.gz gives gz.
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot + 1) : "";
    }

    /**
     * 11 name A-Z, 12 name Z-A, 21 type, 32 last modified (newest first); null for any other mode.
     */
    public static Comparator<File> getComparator(int mode) {
        switch (mode) {
            case 11:
                return NAME;
            case 12:
                return Collections.reverseOrder(NAME);
            case 21:
                return TYPE;
            case 32:
                return LAST_MODIFIED;
            default:
                return null;
        }
    }
}
