/*
 * Declares the storage operations for OpenFileRecord rows: an observable recent count and recent
 * list, lookup by path, insert, update, and clearing open times.
 */
package app.openfiles;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.entities.OpenFileRecord;

public interface OpenFileDao {
    LiveData countRecents();

    int update(OpenFileRecord ofr);

    LiveData recentFiles(int limit);

    OpenFileRecord findByPath(String path);

    void resetOpenTimes(List paths);

    void resetAllOpenTimes();

    void insert(OpenFileRecord ofr);
}
