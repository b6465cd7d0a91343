/*
 * Room entity for the open_files table. The five location fields are set once in the constructor
 * and form the key and the lookup column. first_open, last_open and open_count start at 0 and
 * change only through their setters, which Room also uses to fill them when it reads rows.
 */
package app.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A row of open_files: a file that was opened in the editor, when, and how often. Open times of
 * 0 mean the file is not among the recents.
 */
@Entity(tableName = "open_files", indices = {@Index("filepath_in_storage")})
public class OpenFileRecord {
    // Because the absolute path is the primary key, the table holds at most one row per path.
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "absolute_path")
    private final String absolutePath;

    @NonNull
    @ColumnInfo(name = "storage_type")
    private final String storageType;

    @ColumnInfo(name = "storage_index")
    private final int storageIndex;

    @NonNull
    @ColumnInfo(name = "storage_root_dir")
    private final String storageRootDir;

    // This column is indexed through the entity's indices, so lookups by path within a storage
    // need not scan the whole table.
    @NonNull
    @ColumnInfo(name = "filepath_in_storage")
    private final String filepathInStorage;

    // Stays 0 until a setter is called. A freshly built record therefore counts as not among the
    // recents until its open times are set.
    @ColumnInfo(name = "first_open")
    private long firstOpen;

    @ColumnInfo(name = "last_open")
    private long lastOpen;

    @ColumnInfo(name = "open_count")
    private int openCount;

    public OpenFileRecord(@NonNull String absolutePath, @NonNull String storageType, int storageIndex,
                          @NonNull String storageRootDir, @NonNull String filepathInStorage) {
        this.absolutePath = absolutePath;
        this.storageType = storageType;
        this.storageIndex = storageIndex;
        this.storageRootDir = storageRootDir;
        this.filepathInStorage = filepathInStorage;
    }

    @NonNull
    public String getAbsolutePath() {
        return absolutePath;
    }

    @NonNull
    public String getStorageType() {
        return storageType;
    }

    public int getStorageIndex() {
        return storageIndex;
    }

    @NonNull
    public String getStorageRootDir() {
        return storageRootDir;
    }

    @NonNull
    public String getFilepathInStorage() {
        return filepathInStorage;
    }

    public long getFirstOpen() {
        return firstOpen;
    }

    public void setFirstOpen(long firstOpen) {
        this.firstOpen = firstOpen;
    }

    public long getLastOpen() {
        return lastOpen;
    }

    public void setLastOpen(long lastOpen) {
        this.lastOpen = lastOpen;
    }

    public int getOpenCount() {
        return openCount;
    }

    public void setOpenCount(int openCount) {
        this.openCount = openCount;
    }
}
