package app.openfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteConstraintException;

import androidx.lifecycle.LiveData;

import com.wellarix.jnotepad.AppTest;
import com.wellarix.jnotepad.db.room.FileManagerDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;

import app.entities.OpenFileRecord;

public class OpenFileDaoTest extends AppTest {
    private OpenFileDao dao;

    @Before
    public void openDatabase() throws Exception {
        dao = FileManagerDatabase.getInstance(app).openFileDao();
        for (int i = 1; i <= 3; i++) {
            OpenFileRecord record = record("/s/" + i + ".txt");
            record.setFirstOpen(i);
            record.setLastOpen(i * 10);
            record.setOpenCount(1);
            onWorker(() -> {
                dao.insert(record);
                return null;
            });
        }
    }

    private static OpenFileRecord record(String path) {
        return new OpenFileRecord(path, "primary", 0, "/s", path.substring(2));
    }

    /** Room refuses blocking queries on the main thread, which is the test's thread. */
    private static <T> T onWorker(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static <T> T valueOf(LiveData<T> data) {
        data.observeForever(value -> { });
        waitUntil(() -> data.getValue() != null);
        return data.getValue();
    }

    @SuppressWarnings("unchecked")
    private List<String> recentPaths(int limit) {
        List<String> paths = new ArrayList<>();
        for (OpenFileRecord record : (List<OpenFileRecord>) valueOf(dao.recentFiles(limit))) {
            paths.add(record.getAbsolutePath());
        }
        return paths;
    }

    @Test
    public void insertOfAKnownPathIsRefused() throws Exception {
        try {
            onWorker(() -> {
                dao.insert(record("/s/1.txt"));
                return null;
            });
            fail("inserted twice");
        } catch (ExecutionException e) {
            assertEquals(SQLiteConstraintException.class, e.getCause().getClass());
        }
        assertEquals(1, onWorker(() -> dao.findByPath("/s/1.txt")).getOpenCount());
    }

    @Test
    public void updateRewritesTheRowOfItsPath() throws Exception {
        OpenFileRecord known = onWorker(() -> dao.findByPath("/s/2.txt"));
        known.setLastOpen(99);
        known.setOpenCount(2);
        assertEquals(Integer.valueOf(1), onWorker(() -> dao.update(known)));
        OpenFileRecord read = onWorker(() -> dao.findByPath("/s/2.txt"));
        assertEquals(99, read.getLastOpen());
        assertEquals(2, read.getOpenCount());
        assertEquals(Integer.valueOf(0), onWorker(() -> dao.update(record("/s/none.txt"))));
        assertNull(onWorker(() -> dao.findByPath("/s/none.txt")));
    }

    @Test
    public void recentsComeNewestFirstUpToTheLimit() {
        assertEquals(Arrays.asList("/s/3.txt", "/s/2.txt"), recentPaths(2));
        assertEquals(Arrays.asList("/s/3.txt", "/s/2.txt", "/s/1.txt"), recentPaths(-1));
    }

    @Test
    public void resetRemovesSomeOrAllFromTheRecents() throws Exception {
        onWorker(() -> {
            dao.resetOpenTimes(Arrays.asList("/s/3.txt", "/s/1.txt"));
            return null;
        });
        assertEquals(Arrays.asList("/s/2.txt"), recentPaths(-1));
        assertEquals(Integer.valueOf(1), valueOf(dao.countRecents()));
        assertEquals(0, onWorker(() -> dao.findByPath("/s/3.txt")).getLastOpen());

        onWorker(() -> {
            dao.resetAllOpenTimes();
            return null;
        });
        assertEquals(Integer.valueOf(0), valueOf(dao.countRecents()));
    }
}
