package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellarix.jnotepad.app.MainApplication;
import com.wellarix.jnotepad.db.room.FileManagerDatabase;

import java.util.Collections;

import app.openfiles.OpenFileDao;
import prefs.ClickStore;

/**
 * The recents list and its limit. The limit and the reward come from the remote config; a
 * watched reward raises the limit for as long as this view model lives.
 */
public class RecentsViewModel extends AndroidViewModel {
    private final FileManagerDatabase database;
    private final OpenFileDao dao;
    private final FirebaseRemoteConfig remoteConfig;
    private int limit;

    public RecentsViewModel(Application application) {
        super(application);
        database = FileManagerDatabase.getInstance(application);
        dao = database.openFileDao();
        remoteConfig = MainApplication.createRemoteConfig();
        limit = (int) remoteConfig.getLong("recents_limit");
    }

    /**
     * Newest first, at most the limit while the limit or the reward is enabled, as the fragment's
     * limit bar says.
     */
    public LiveData getRecents() {
        return dao.recentFiles(isLimitEnabled() || isRewardEnabled() ? limit : -1);
    }

    public LiveData getRecentCount() {
        return dao.countRecents();
    }

    public int getLimit() {
        return limit;
    }

    public int getRewardLimit() {
        return (int) remoteConfig.getLong("recents_reward_limit");
    }

    public boolean isLimitEnabled() {
        return remoteConfig.getBoolean("recents_limit_enabled");
    }

    public boolean isRewardEnabled() {
        return remoteConfig.getBoolean("recents_reward_enabled");
    }

    /**
     * Raises the limit by the reward. False when there is no reward to add.
     */
    public boolean increaseLimit() {
        int reward = getRewardLimit();
        if (reward <= 0) {
            return false;
        }
        limit += reward;
        return true;
    }

    public void removeRecent(final String path) {
        database.getQueryExecutor().execute(new Runnable() {
            @Override
            public void run() {
                dao.resetOpenTimes(Collections.singletonList(path));
            }
        });
    }

    public String getDeviceUuid() {
        return ClickStore.getInstance(getApplication()).getDeviceUuid();
    }
}
