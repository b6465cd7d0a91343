package storage;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Deletes a file or an empty folder. True when it was deleted.
     */
    public static boolean delete(File file) {
        return file.delete();
    }
}
