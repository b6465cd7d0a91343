package data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The app's own launch data: install id, whether the first launch was handled, install time and
 * the version code last launched.
 */
public class DataStore {
    private final Context context;
    private final SharedPreferences preferences;

    private DataStore(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences("data_store", Context.MODE_PRIVATE);
    }

    public static DataStore get(Context context) {
        return new DataStore(context);
    }

    public String getInstallId() {
        return preferences.getString("install_id", null);
    }

    public void setInstallId(String installId) {
        preferences.edit().putString("install_id", installId).apply();
    }

    public boolean isFirstLaunch() {
        return !preferences.getBoolean("first_launch_handled", false);
    }

    public void markFirstLaunchHandled() {
        preferences.edit().putBoolean("first_launch_handled", true).apply();
    }

    /**
     * The stored install time, or the package manager's first install time when none was stored.
     */
    public long getInstallTime() {
        long installTime = preferences.getLong("install_time", 0);
        if (installTime == 0) {
            try {
                installTime = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return installTime;
    }

    public int getVersionCode() {
        return preferences.getInt("version_code", 0);
    }

    public void setVersionCode(int versionCode) {
        preferences.edit().putInt("version_code", versionCode).apply();
    }
}
