/*
 * Stores the last seen What's New version in its own private preferences file, which each
 * getInstance call opens from the given context. The default of 0 means none was seen. The setter
 * stores the value with apply, which writes to disk in the background.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App state that is not on the settings screen.
 */
public class AppSettings {
    private final SharedPreferences preferences;

    private AppSettings(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static AppSettings getInstance(Context context) {
        return new AppSettings(context.getSharedPreferences("app_settings", Context.MODE_PRIVATE));
    }

    public int getSeenWhatsNewVersion() {
        return preferences.getInt("seen_whats_new_version", 0);
    }

    public void setSeenWhatsNewVersion(int versionCode) {
        preferences.edit().putInt("seen_whats_new_version", versionCode).apply();
    }
}
