package viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.lifecycle.AndroidViewModel;

/**
 * The browser's current folder, and what is stored for it: the home folder and the sort modes.
 */
public class BrowseViewModel extends AndroidViewModel {
    private final SharedPreferences preferences;
    private String currentDir;

    public BrowseViewModel(Application application) {
        super(application);
        preferences = application.getSharedPreferences("browse", Context.MODE_PRIVATE);
        currentDir = getHomeDir();
    }

    public String getCurrentDir() {
        return currentDir;
    }

    public void setCurrentDir(String currentDir) {
        this.currentDir = currentDir;
    }

    /**
     * The stored home folder, by default the root of the external storage.
     */
    public String getHomeDir() {
        return preferences.getString("home_dir", Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public boolean setHomeDir(String homeDir) {
        return preferences.edit().putString("home_dir", homeDir).commit();
    }

    /**
     * The mode stored for this folder, or 0 when none is.
     */
    public int getSortMode(String path) {
        return preferences.getInt("sort_mode:" + path, 0);
    }

    public void setSortMode(String path, int mode) {
        preferences.edit().putInt("sort_mode:" + path, mode).apply();
    }

    /**
     * 0 until a default was chosen.
     */
    public int getDefaultSortMode() {
        return preferences.getInt("default_sort_mode", 0);
    }

    public void setDefaultSortMode(int mode) {
        preferences.edit().putInt("default_sort_mode", mode).apply();
    }
}
