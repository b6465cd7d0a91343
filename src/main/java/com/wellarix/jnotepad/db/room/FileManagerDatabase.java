/*
 * Provides one process-wide Room database, named "fm_db", that exposes the open-files DAO.
 * Double-checked locking on the volatile instance builds it only once, and it uses the application
 * context so that no activity is retained.
 */
package com.wellarix.jnotepad.db.room;

import android.content.Context;

import app.openfiles.OpenFileDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * FileManager database
 */
public abstract class FileManagerDatabase extends RoomDatabase {

    public abstract OpenFileDao openFileDao();

    private static volatile FileManagerDatabase instance;

    public static FileManagerDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (FileManagerDatabase.class) {
                if (instance == null) {
                    instance = Room
                            .databaseBuilder(context.getApplicationContext(), FileManagerDatabase.class, "fm_db")
                            .build();
                }
            }
        }
        return instance;
    }
}
