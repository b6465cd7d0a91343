/*
 * Reads and writes the first-install record in its own private preferences file, which it opens
 * through the application context held by SharedPreferenceListener, so
 * SharedPreferenceListener.init must have run before get. Missing values read as 0 or null. set
 * only fills an editor with all three values, and nothing is stored until the caller applies or
 * commits that editor.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When the app was first installed and at which version. A timestamp of 0 means none was
 * recorded.
 */
public class FirstInstallInfo {
    private final SharedPreferences preferences;

    private FirstInstallInfo(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static FirstInstallInfo get() {
        return new FirstInstallInfo(SharedPreferenceListener.getContext()
                .getSharedPreferences("first_install", Context.MODE_PRIVATE));
    }

    public long getTimestamp() {
        return preferences.getLong("timestamp", 0);
    }

    public int getVersionCode() {
        return preferences.getInt("version_code", 0);
    }

    public String getVersionName() {
        return preferences.getString("version_name", null);
    }

    public SharedPreferences.Editor set(long timestamp, int versionCode, String versionName) {
        return preferences.edit()
                .putLong("timestamp", timestamp)
                .putInt("version_code", versionCode)
                .putString("version_name", versionName);
    }
}
