package com.wellarix.jnotepad.db.room;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.openfiles.OpenFileDao;
import app.openfiles.OpenFileDaoImpl;

import k0.f_2;
import k0.o_2;
import k0.w_2;

import m0.e_2;

import o0.g_2;
import o0.h_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FileManagerDatabase_Impl extends FileManagerDatabase {
    // Volatile so the unsynchronized read in openFileDao sees a fully built DAO.
    private volatile OpenFileDao openFileDao;

    @Override
    protected h_2 h(f_2 config) {
        final w_2 _openCallback = new w_2(config, new w_2.b_2(1) {
            @Override
            public void a(g_2 _db) {
                // All columns are NOT NULL and absolute_path is the primary key. This statement
                // must stay in step with the expected columns checked in g.
                _db.p("CREATE TABLE IF NOT EXISTS `open_files` (`absolute_path` TEXT NOT NULL, `storage_type` TEXT NOT NULL, `storage_index` INTEGER NOT NULL, `storage_root_dir` TEXT NOT NULL, `filepath_in_storage` TEXT NOT NULL, `first_open` INTEGER NOT NULL, `last_open` INTEGER NOT NULL, `open_count` INTEGER NOT NULL, PRIMARY KEY(`absolute_path`))");
                // The name, column and order of this index must match the expected index entry in
                // g.
                _db.p("CREATE INDEX IF NOT EXISTS `index_open_files_filepath_in_storage` ON `open_files` (`filepath_in_storage`)");
                _db.p("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This identity hash must equal the first hash passed to the callback constructor
                // below.
                _db.p("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '263ae061dd81519512677ac86d6e60c0')");
            }

            @Override
            public void b(g_2 _db) {
                // Only open_files is dropped. The master table row is left in place.
                _db.p("DROP TABLE IF EXISTS `open_files`");
                if (FileManagerDatabase_Impl.this.h != null && FileManagerDatabase_Impl.this.h.size() > 0) {
                    android.support.v4.media.session.b_2.a(FileManagerDatabase_Impl.this.h.get(0));
                    throw null;
                }
            }

            @Override
            public void c(g_2 _db) {
                if (FileManagerDatabase_Impl.this.h != null && FileManagerDatabase_Impl.this.h.size() > 0) {
                    android.support.v4.media.session.b_2.a(FileManagerDatabase_Impl.this.h.get(0));
                    throw null;
                }
            }

            @Override
            public void d(g_2 _db) {
                FileManagerDatabase_Impl.this.a = _db;
                FileManagerDatabase_Impl.this.v(_db);
                if (FileManagerDatabase_Impl.this.h != null && FileManagerDatabase_Impl.this.h.size() > 0) {
                    android.support.v4.media.session.b_2.a(FileManagerDatabase_Impl.this.h.get(0));
                    throw null;
                }
            }

            @Override
            public void e(g_2 _db) {
            }

            @Override
            public void f(g_2 _db) {
                m0.b_2.a(_db);
            }

            // Compares the expected open_files schema with the one found in the database
            @Override
            public w_2.c_2 g(g_2 _db) {
                // Must list the same columns, types and NOT NULL constraints as the CREATE TABLE
                // above. absolute_path is the only entry with a nonzero fourth argument, matching
                // its role as the sole primary key column.
                final HashMap<String, e_2.a_2> _columnsOpenFiles = new HashMap<String, e_2.a_2>(8);
                _columnsOpenFiles.put("absolute_path", new e_2.a_2("absolute_path", "TEXT", true, 1, null, 1));
                _columnsOpenFiles.put("storage_type", new e_2.a_2("storage_type", "TEXT", true, 0, null, 1));
                _columnsOpenFiles.put("storage_index", new e_2.a_2("storage_index", "INTEGER", true, 0, null, 1));
                _columnsOpenFiles.put("storage_root_dir", new e_2.a_2("storage_root_dir", "TEXT", true, 0, null, 1));
                _columnsOpenFiles.put("filepath_in_storage", new e_2.a_2("filepath_in_storage", "TEXT", true, 0, null, 1));
                _columnsOpenFiles.put("first_open", new e_2.a_2("first_open", "INTEGER", true, 0, null, 1));
                _columnsOpenFiles.put("last_open", new e_2.a_2("last_open", "INTEGER", true, 0, null, 1));
                _columnsOpenFiles.put("open_count", new e_2.a_2("open_count", "INTEGER", true, 0, null, 1));
                final HashSet _foreignKeysOpenFiles = new HashSet(0);
                final HashSet<e_2.e_3> _indicesOpenFiles = new HashSet<e_2.e_3>(1);
                _indicesOpenFiles.add(new e_2.e_3("index_open_files_filepath_in_storage", false, Arrays.asList("filepath_in_storage"), Arrays.asList("ASC")));
                final e_2 _infoOpenFiles = new e_2("open_files", _columnsOpenFiles, _foreignKeysOpenFiles, _indicesOpenFiles);
                final e_2 _existingOpenFiles = e_2.a(_db, "open_files");
                // Any difference from the table on disk returns false, with the expected and found
                // schemas in the message.
                if (!_infoOpenFiles.equals(_existingOpenFiles)) {
                    return new w_2.c_2(false, "open_files(com.wellarix.jnotepad.db.room.entity.OpenFileEntity).\n"
                            + " Expected:\n" + _infoOpenFiles + "\n"
                            + " Found:\n" + _existingOpenFiles);
                }
                return new w_2.c_2(true, null);
            }
        }, "263ae061dd81519512677ac86d6e60c0", "4f24ea3b433a3f3b44307eec912cb843");
        final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.a).c(config.b).b(_openCallback).a();
        return config.c.a(_sqliteConfig);
    }

    @Override
    protected o_2 g() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // open_files is the only table registered here, with no shadow tables or views.
        return new o_2(this, _shadowTablesMap, _viewTables, "open_files");
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> p() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(OpenFileDao.class, OpenFileDaoImpl.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public Set o() {
        final HashSet _autoMigrationSpecsSet = new HashSet();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<l0.a_2> j(Map autoMigrationSpecs) {
        // No auto-migrations are defined.
        return Arrays.asList(new l0.a_2[0]);
    }

    @Override
    public OpenFileDao openFileDao() {
        // Lazily creates one DAO per database instance. The lock is taken only while it is still
        // unset.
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
