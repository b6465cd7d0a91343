package com.wellarix.jnotepad.db.room;

import android.content.Context;

import app.openfiles.OpenFileDao;

import k0.t_2;
import k0.u_2;

/**
 * FileManager database
 */
public abstract class FileManagerDatabase extends u_2 {

    public abstract OpenFileDao openFileDao();

    private static volatile FileManagerDatabase instance;

    /**
     * Double-checked locking on the volatile field builds one instance per process. The
     * application context keeps it from holding an activity.
     */
    public static FileManagerDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (FileManagerDatabase.class) {
                if (instance == null) {
                    instance = t_2
                            .a(context.getApplicationContext(), FileManagerDatabase.class, "fm_db")
                            .a();
                }
            }
        }
        return instance;
    }
}
