/*
 * Implements FileManagerDatabase with a single open_files table, keyed by absolute_path and
 * indexed on filepath_in_storage. createOpenHelper builds a RoomOpenHelper whose version-1
 * delegate creates, drops, opens and validates that schema, and passes each lifecycle event on to
 * any registered callbacks. The invalidation tracker watches open_files, clearAllTables empties it
 * inside a transaction, and openFileDao lazily creates a single OpenFileDaoImpl that every later
 * call reuses.
 */
package com.wellarix.jnotepad.db.room;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.openfiles.OpenFileDao;
import app.openfiles.OpenFileDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FileManagerDatabase_Impl extends FileManagerDatabase {
    private volatile OpenFileDao openFileDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // 1 is the schema version, which RoomOpenHelper compares with the stored version to decide
        // whether to create, migrate or only open.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // All columns are NOT NULL and absolute_path is the primary key. This statement
                // must stay in step with the expected columns checked in onValidateSchema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `open_files` (`absolute_path` TEXT NOT NULL, `storage_type` TEXT NOT NULL, `storage_index` INTEGER NOT NULL, `storage_root_dir` TEXT NOT NULL, `filepath_in_storage` TEXT NOT NULL, `first_open` INTEGER NOT NULL, `last_open` INTEGER NOT NULL, `open_count` INTEGER NOT NULL, PRIMARY KEY(`absolute_path`))");
                // The name, column and order of this index must match the expected index entry in
                // onValidateSchema.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_open_files_filepath_in_storage` ON `open_files` (`filepath_in_storage`)");
                // The hash stored here must equal the first hash passed to RoomOpenHelper below;
                // Room compares them on open to detect schema changes.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '263ae061dd81519512677ac86d6e60c0')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `open_files`");
                // Registered callbacks are told after the table is dropped, so they see the
                // destructive migration.
                if (FileManagerDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = FileManagerDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        FileManagerDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (FileManagerDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = FileManagerDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        FileManagerDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored before the invalidation tracker starts and before
                // callbacks run, because both may use it.
                FileManagerDatabase_Impl.this.mDatabase = _db;
                FileManagerDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (FileManagerDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = FileManagerDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        FileManagerDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Runs before any migration so that triggers tied to the old schema do not get in
                // the way of table changes.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Compares the expected open_files schema with the one found in the database
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsOpenFiles = new HashMap<String, TableInfo.Column>(8);
                // In TableInfo.Column, the fourth argument is the primary-key position: 1 for
                // absolute_path and 0 for every column outside the key. The third argument, true,
                // marks each column NOT NULL.
                _columnsOpenFiles.put("absolute_path", new TableInfo.Column("absolute_path", "TEXT", true, 1, null, 1));
                _columnsOpenFiles.put("storage_type", new TableInfo.Column("storage_type", "TEXT", true, 0, null, 1));
                _columnsOpenFiles.put("storage_index", new TableInfo.Column("storage_index", "INTEGER", true, 0, null, 1));
                _columnsOpenFiles.put("storage_root_dir", new TableInfo.Column("storage_root_dir", "TEXT", true, 0, null, 1));
                _columnsOpenFiles.put("filepath_in_storage", new TableInfo.Column("filepath_in_storage", "TEXT", true, 0, null, 1));
                _columnsOpenFiles.put("first_open", new TableInfo.Column("first_open", "INTEGER", true, 0, null, 1));
                _columnsOpenFiles.put("last_open", new TableInfo.Column("last_open", "INTEGER", true, 0, null, 1));
                _columnsOpenFiles.put("open_count", new TableInfo.Column("open_count", "INTEGER", true, 0, null, 1));
                final HashSet _foreignKeysOpenFiles = new HashSet(0);
                final HashSet<TableInfo.Index> _indicesOpenFiles = new HashSet<TableInfo.Index>(1);
                _indicesOpenFiles.add(new TableInfo.Index("index_open_files_filepath_in_storage", false, Arrays.asList("filepath_in_storage"), Arrays.asList("ASC")));
                final TableInfo _infoOpenFiles = new TableInfo("open_files", _columnsOpenFiles, _foreignKeysOpenFiles, _indicesOpenFiles);
                final TableInfo _existingOpenFiles = TableInfo.read(_db, "open_files");
                // TableInfo equality compares columns, foreign keys and indices. Any difference
                // yields a failing result whose message prints the expected and found schemas side
                // by side.
                if (!_infoOpenFiles.equals(_existingOpenFiles)) {
                    return new RoomOpenHelper.ValidationResult(false, "open_files(com.wellarix.jnotepad.db.room.entity.OpenFileEntity).\n"
                            + " Expected:\n" + _infoOpenFiles + "\n"
                            + " Found:\n" + _existingOpenFiles);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "263ae061dd81519512677ac86d6e60c0", "4f24ea3b433a3f3b44307eec912cb843");
        // The helper opens the database under the configured name ("fm_db" from
        // FileManagerDatabase) with the callback above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public void clearAllTables() {
        // The call fails on the main thread; the delete commits only if setTransactionSuccessful
        // is reached before endTransaction.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `open_files`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // There are no shadow or view tables, so only direct writes to open_files trigger
        // invalidation.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "open_files");
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // The converter list for the DAO comes from OpenFileDaoImpl itself.
        _typeConvertersMap.put(OpenFileDao.class, OpenFileDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set getRequiredAutoMigrationSpecs() {
        final HashSet _autoMigrationSpecsSet = new HashSet();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(Map autoMigrationSpecs) {
        // An empty list: this database declares no automatic migrations.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public OpenFileDao openFileDao() {
        // Double-checked locking on the volatile field means concurrent first calls still create
        // only one DAO.
        if (openFileDao != null) {
            return openFileDao;
        } else {
            synchronized (this) {
                if (openFileDao == null) {
                    openFileDao = new OpenFileDaoImpl(this);
                }
                return openFileDao;
            }
        }
    }
}
