package task;

import android.app.Application;

import com.wellarix.jnotepad.db.room.FileManagerDatabase;

import app.entities.OpenFileRecord;
import app.openfiles.OpenFileDao;

/**
 * Writes to the recents on the database's own background executor: add records an open, run
 * clears the whole history.
 */
public class ClearRecentsTask implements Runnable {
    private final FileManagerDatabase database;

    public ClearRecentsTask(Application application) {
        this.database = FileManagerDatabase.getInstance(application);
    }

    /**
     * A new path is inserted as opened once, now; a known one gets its last open and count
     * updated.
     */
    public void add(final OpenFileRecord record) {
        database.getQueryExecutor().execute(new Runnable() {
            @Override
            public void run() {
                OpenFileDao dao = database.openFileDao();
                long now = System.currentTimeMillis();
                OpenFileRecord known = dao.findByPath(record.getAbsolutePath());
                if (known == null) {
                    record.setFirstOpen(now);
                    record.setLastOpen(now);
                    record.setOpenCount(1);
                    dao.insert(record);
                } else {
                    known.setLastOpen(now);
                    known.setOpenCount(known.getOpenCount() + 1);
                    dao.update(known);
                }
            }
        });
    }

    @Override
    public void run() {
        database.getQueryExecutor().execute(new Runnable() {
            @Override
            public void run() {
                database.openFileDao().resetAllOpenTimes();
            }
        });
    }
}
