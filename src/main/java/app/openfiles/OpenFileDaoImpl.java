/*
 * Implements the open-file DAO with Room over the open_files table. The constructor prepares
 * reusable insert, delete and update adapters and a cached reset statement. Each write method
 * begins a transaction, runs one of these, marks success and ends the transaction, so a thrown
 * exception rolls the write back. The two recent methods return LiveData that re-runs its query
 * whenever open_files is invalidated, while findByPath and the list-based reset build one-shot
 * statements on each call. Both recent queries skip rows whose last_open is 0, and the reset
 * methods drop rows from those results by zeroing their times.
 */
package app.openfiles;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.entities.OpenFileRecord;

public final class OpenFileDaoImpl implements OpenFileDao {
    /**
     * Supplies transactions, compiled statements and the invalidation tracker to every method and
     * adapter in this class.
     */
    private final RoomDatabase database;
    /**
     * Each adapter compiles its SQL from createQuery once and binds a record's fields on each use;
     * the delete and update adapters return affected row counts from handle.
     */
    private final EntityInsertionAdapter insertAdapter;
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Parameterless cached statement used by resetAllOpenTimes through an acquire and release
     * pair.
     */
    private final SharedSQLiteStatement resetOpenTimesStatement;

    public OpenFileDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter(database) {
            @Override
            public String createQuery() {
                // The column order here fixes bind indexes 1 to 8 below. With OR ABORT, a
                // constraint conflict aborts the statement and throws, and insert then rolls back
                // its transaction.
                return "INSERT OR ABORT INTO `open_files` (`absolute_path`,`storage_type`,`storage_index`,`storage_root_dir`,`filepath_in_storage`,`first_open`,`last_open`,`open_count`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindRecord(statement, (OpenFileRecord) value);
            }

            // Null strings are bound as SQL NULL. The numeric fields are always bound through
            // bindLong, so int values such as storage_index and open_count widen to long.
            public void bindRecord(SupportSQLiteStatement statement, OpenFileRecord ofr) {
                if (ofr.getAbsolutePath() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, ofr.getAbsolutePath());
                }
                if (ofr.getStorageType() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, ofr.getStorageType());
                }
                statement.bindLong(3, ofr.getStorageIndex());
                if (ofr.getStorageRootDir() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, ofr.getStorageRootDir());
                }
                if (ofr.getFilepathInStorage() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, ofr.getFilepathInStorage());
                }
                statement.bindLong(6, ofr.getFirstOpen());
                statement.bindLong(7, ofr.getLastOpen());
                statement.bindLong(8, ofr.getOpenCount());
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public String createQuery() {
                // Only the key at index 1 is bound. A null path binds NULL, and absolute_path =
                // NULL is never true in SQL, so such a record deletes nothing.
                return "DELETE FROM `open_files` WHERE `absolute_path` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindRecord(statement, (OpenFileRecord) value);
            }

            public void bindRecord(SupportSQLiteStatement statement, OpenFileRecord ofr) {
                if (ofr.getAbsolutePath() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, ofr.getAbsolutePath());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public String createQuery() {
                // Both the SET value and the WHERE key come from the same getAbsolutePath, so this
                // statement cannot move a row to a new path. A record with no matching row changes
                // nothing, and a conflict aborts just as the insert does.
                return "UPDATE OR ABORT `open_files` SET `absolute_path` = ?,`storage_type` = ?,`storage_index` = ?,`storage_root_dir` = ?,`filepath_in_storage` = ?,`first_open` = ?,`last_open` = ?,`open_count` = ? WHERE `absolute_path` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindRecord(statement, (OpenFileRecord) value);
            }

            public void bindRecord(SupportSQLiteStatement statement, OpenFileRecord ofr) {
                if (ofr.getAbsolutePath() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, ofr.getAbsolutePath());
                }
                if (ofr.getStorageType() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, ofr.getStorageType());
                }
                statement.bindLong(3, ofr.getStorageIndex());
                if (ofr.getStorageRootDir() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, ofr.getStorageRootDir());
                }
                if (ofr.getFilepathInStorage() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, ofr.getFilepathInStorage());
                }
                statement.bindLong(6, ofr.getFirstOpen());
                statement.bindLong(7, ofr.getLastOpen());
                statement.bindLong(8, ofr.getOpenCount());
                // The WHERE clause matches on the original absolute path.
                if (ofr.getAbsolutePath() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, ofr.getAbsolutePath());
                }
            }
        };
        this.resetOpenTimesStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // open_count is left unchanged. Rows already at 0 are excluded, so the update
                // counts only rows that were recent.
                return "UPDATE open_files SET first_open = 0, last_open = 0 WHERE last_open > 0";
            }
        };
    }

    /**
     * No type converters are needed because every column maps directly to String, int or long.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public LiveData countRecents() {
        // The query takes no arguments. It is reused on every LiveData recompute, so it is
        // released in finalize rather than after each call.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) AS count_recents FROM open_files WHERE last_open > 0", 0);
        // Listing open_files makes any write to that table trigger a recompute; false means the
        // callable is not wrapped in a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"open_files"}, false, new Callable<Integer>() {
            @Override
            public Integer call() {
                Integer value = null;
                Cursor cursor = DBUtil.query(OpenFileDaoImpl.this.database, query, false, null);
                try {
                    // COUNT(*) always yields exactly one row, so the result is normally the count,
                    // 0 when nothing is recent. It stays null only if no row or a NULL comes back.
                    if (cursor.moveToFirst()) {
                        if (!cursor.isNull(0)) {
                            value = cursor.getInt(0);
                        }
                    }
                    return value;
                } finally {
                    cursor.close();
                }
            }

            // Releases the query once the callable is collected.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public int update(OpenFileRecord ofr) {
        int total = 0;
        // Room requires this check before the blocking transaction calls below, and it fails if
        // the caller is inside a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns the number of rows changed, 0 when no row holds the record's path.
            total = this.updateAdapter.handle(ofr);
            // Success must be marked before endTransaction commits. An exception from handle skips
            // this line, so the finally block rolls back.
            this.database.setTransactionSuccessful();
            return total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public LiveData recentFiles(int limit) {
        // Rows are ordered newest last_open first, with first_open breaking ties. For example,
        // A(last 200, first 50), B(last 200, first 80) and C(last 100) come out as B, A, C, and a
        // limit of 2 gives B, A.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM open_files WHERE last_open > 0 ORDER BY last_open DESC, first_open DESC LIMIT ?", 1);
        // The limit is bound once, so every recompute of this LiveData uses the same value. SQLite
        // treats a negative LIMIT as no upper bound.
        query.bindLong(1, limit);
        return this.database.getInvalidationTracker().createLiveData(new String[]{"open_files"}, false, new Callable<List<OpenFileRecord>>() {
            // Releases the query once the callable is collected.
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<OpenFileRecord> call() {
                Cursor cursor = DBUtil.query(OpenFileDaoImpl.this.database, query, false, null);
                try {
                    // Column positions are resolved by name once per run; a missing column throws
                    // instead of reading the wrong field.
                    int _cursorIndexOfAbsolutePath = CursorUtil.getColumnIndexOrThrow(cursor, "absolute_path");
                    int _cursorIndexOfStorageType = CursorUtil.getColumnIndexOrThrow(cursor, "storage_type");
                    int _cursorIndexOfStorageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "storage_index");
                    int _cursorIndexOfStorageRootDir = CursorUtil.getColumnIndexOrThrow(cursor, "storage_root_dir");
                    int _cursorIndexOfFilepathInStorage = CursorUtil.getColumnIndexOrThrow(cursor, "filepath_in_storage");
                    int _cursorIndexOfFirstOpen = CursorUtil.getColumnIndexOrThrow(cursor, "first_open");
                    int _cursorIndexOfLastOpen = CursorUtil.getColumnIndexOrThrow(cursor, "last_open");
                    int _cursorIndexOfOpenCount = CursorUtil.getColumnIndexOrThrow(cursor, "open_count");
                    // Presized to the row count, so filling it never needs to grow the list.
                    List<OpenFileRecord> _result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String _tmpAbsolutePath = cursor.isNull(_cursorIndexOfAbsolutePath) ? null : cursor.getString(_cursorIndexOfAbsolutePath);
                        String _tmpStorageType = cursor.isNull(_cursorIndexOfStorageType) ? null : cursor.getString(_cursorIndexOfStorageType);
                        int _tmpStorageIndex = cursor.getInt(_cursorIndexOfStorageIndex);
                        String _tmpRootDir = cursor.isNull(_cursorIndexOfStorageRootDir) ? null : cursor.getString(_cursorIndexOfStorageRootDir);
                        String _tmpFilePathInStorage = cursor.isNull(_cursorIndexOfFilepathInStorage) ? null : cursor.getString(_cursorIndexOfFilepathInStorage);
                        // The constructor takes only the identity and storage fields, so the two
                        // times and the count are set afterwards from their own columns.
                        OpenFileRecord _item = new OpenFileRecord(_tmpAbsolutePath, _tmpStorageType, _tmpStorageIndex, _tmpRootDir, _tmpFilePathInStorage);
                        _item.setFirstOpen(cursor.getLong(_cursorIndexOfFirstOpen));
                        _item.setLastOpen(cursor.getLong(_cursorIndexOfLastOpen));
                        _item.setOpenCount(cursor.getInt(_cursorIndexOfOpenCount));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    cursor.close();
                }
            }
        });
    }

    @Override
    public OpenFileRecord findByPath(String path) {
        String _tmpAbsolutePath;
        String _tmpStorageType;
        String _tmpRootDir;
        String _tmpFilePathInStorage;
        OpenFileRecord _result;
        // This one-shot query is acquired per call and released in the finally block below.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM open_files WHERE absolute_path = ?", 1);
        // A null path binds NULL, which equality never matches, so findByPath(null) returns null.
        if (path == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, path);
        }
        // Reads run directly on the database without opening a transaction.
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int _cursorIndexOfAbsolutePath = CursorUtil.getColumnIndexOrThrow(cursor, "absolute_path");
            int _cursorIndexOfStorageType = CursorUtil.getColumnIndexOrThrow(cursor, "storage_type");
            int _cursorIndexOfStorageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "storage_index");
            int _cursorIndexOfStorageRootDir = CursorUtil.getColumnIndexOrThrow(cursor, "storage_root_dir");
            int _cursorIndexOfFilepathInStorage = CursorUtil.getColumnIndexOrThrow(cursor, "filepath_in_storage");
            int _cursorIndexOfFirstOpen = CursorUtil.getColumnIndexOrThrow(cursor, "first_open");
            int _cursorIndexOfLastOpen = CursorUtil.getColumnIndexOrThrow(cursor, "last_open");
            int _cursorIndexOfOpenCount = CursorUtil.getColumnIndexOrThrow(cursor, "open_count");
            // Only the first matching row is read. When no row matches, the method returns null.
            if (cursor.moveToFirst()) {
                if (cursor.isNull(_cursorIndexOfAbsolutePath)) {
                    _tmpAbsolutePath = null;
                } else {
                    _tmpAbsolutePath = cursor.getString(_cursorIndexOfAbsolutePath);
                }
                if (cursor.isNull(_cursorIndexOfStorageType)) {
                    _tmpStorageType = null;
                } else {
                    _tmpStorageType = cursor.getString(_cursorIndexOfStorageType);
                }
                int _tmpStorageIndex = cursor.getInt(_cursorIndexOfStorageIndex);
                if (cursor.isNull(_cursorIndexOfStorageRootDir)) {
                    _tmpRootDir = null;
                } else {
                    _tmpRootDir = cursor.getString(_cursorIndexOfStorageRootDir);
                }
                if (cursor.isNull(_cursorIndexOfFilepathInStorage)) {
                    _tmpFilePathInStorage = null;
                } else {
                    _tmpFilePathInStorage = cursor.getString(_cursorIndexOfFilepathInStorage);
                }
                _result = new OpenFileRecord(_tmpAbsolutePath, _tmpStorageType, _tmpStorageIndex, _tmpRootDir, _tmpFilePathInStorage);
                _result.setFirstOpen(cursor.getLong(_cursorIndexOfFirstOpen));
                _result.setLastOpen(cursor.getLong(_cursorIndexOfLastOpen));
                _result.setOpenCount(cursor.getInt(_cursorIndexOfOpenCount));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            cursor.close();
            // The query is released after the cursor closes, on success and on failure alike.
            query.release();
        }
    }

    @Override
    public void resetOpenTimes(List paths) {
        this.database.assertNotSuspendingTransaction();
        // Builds one placeholder per path. For three paths the SQL ends in IN (?,?,?); an empty
        // list gives IN (), which SQLite accepts and which matches nothing.
        StringBuilder stringBuilder = StringUtil.newStringBuilder();
        stringBuilder.append("UPDATE open_files SET first_open = 0, last_open = 0 WHERE absolute_path IN (");
        StringUtil.appendPlaceholders(stringBuilder, paths.size());
        stringBuilder.append(")");
        // Compiled fresh on each call because the placeholder count changes with the list size, so
        // this statement cannot be cached the way resetOpenTimesStatement is.
        SupportSQLiteStatement statement = this.database.compileStatement(stringBuilder.toString());
        int _argIndex = 1;
        // Each element must be a String or null: null binds NULL and matches no row, and duplicate
        // paths only repeat a value in the IN set. Indexes run from 1 in list order.
        for (String _item : (Iterable<String>) paths) {
            if (_item == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // Binding happens before the transaction; only the execution runs inside it, so a failure
        // there leaves nothing applied.
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void resetAllOpenTimes() {
        this.database.assertNotSuspendingTransaction();
        // acquire hands back the cached compiled statement. It must be returned through release,
        // which the finally block does even when execution throws.
        SupportSQLiteStatement statement = this.resetOpenTimesStatement.acquire();
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Release comes after endTransaction so the statement goes back to the cache only once
            // the transaction is over.
            this.resetOpenTimesStatement.release(statement);
        }
    }

    @Override
    public void insert(OpenFileRecord ofr) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // On a constraint conflict the OR ABORT insert throws here, which skips
            // setTransactionSuccessful and rolls the transaction back.
            this.insertAdapter.insert(ofr);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
