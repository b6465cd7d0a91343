package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A second copy of the install id, kept apart from the app's data store.
 */
public class InstallIdStore {
    private final SharedPreferences preferences;

    private InstallIdStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static InstallIdStore get() {
        return new InstallIdStore(SharedPreferenceListener.getContext()
                .getSharedPreferences("install_id_store", Context.MODE_PRIVATE));
    }

    public String getId() {
        return preferences.getString("id", null);
    }

    public SharedPreferences.Editor putId(String id) {
        return preferences.edit().putString("id", id);
    }
}
