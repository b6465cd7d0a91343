/*
 * Holds one app-wide listener, built by init from an Application. It caches the three file-list
 * switches from the default preferences and refreshes them in onSharedPreferenceChanged. The
 * storage-notice flag is not cached: it is read from and written to those preferences on each
 * call. Until init has run, getInstance returns null and getContext throws a NullPointerException.
 * A later init replaces the instance and rereads every switch.
 */
package prefs;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.wellarix.jnotepad.R;

/**
 * Keeps the values of the settings screen's switches, read once from the default shared
 * preferences and updated while this listener is registered (the settings screen registers it
 * while it is resumed).
 */
public class SharedPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String KEY_STORAGE_NOTICE_SHOWN = "storage_notice_shown";
    private static SharedPreferenceListener instance = null;

    private final Application application;
    private final SharedPreferences preferences;
    /**
     * Keys are resolved from resources once here, so the change handler only compares strings.
     */
    private final String showHiddenFilesKey;
    private final String dotNameKey;
    private final String noExtensionKey;
    private boolean showHiddenFiles;
    private boolean dotNameAllowed;
    private boolean noExtensionAllowed;

    private SharedPreferenceListener(Application application) {
        this.application = application;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(application);
        this.showHiddenFilesKey = application.getString(R.string.preference_show_hidden_files_key);
        this.dotNameKey = application.getString(R.string.preference_dot_name_key);
        this.noExtensionKey = application.getString(R.string.preference_no_extension_key);
        // An unset switch reads as false, the same default the change handler uses.
        this.showHiddenFiles = preferences.getBoolean(showHiddenFilesKey, false);
        this.dotNameAllowed = preferences.getBoolean(dotNameKey, false);
        this.noExtensionAllowed = preferences.getBoolean(noExtensionKey, false);
    }

    public static synchronized void init(Application application) {
        instance = new SharedPreferenceListener(application);
    }

    public static SharedPreferenceListener getInstance() {
        return instance;
    }

    /**
     * The application the listener was set up with, for the stores that are reached without a
     * context.
     */
    static Context getContext() {
        return instance.application;
    }

    /**
     * Only the three cached keys are handled. Any other key, including a null one, fails every
     * equals check and changes nothing. Changes made while the listener is not registered never
     * arrive here, so the cached values stay as they were.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (showHiddenFilesKey.equals(key)) {
            showHiddenFiles = sharedPreferences.getBoolean(key, false);
        } else if (dotNameKey.equals(key)) {
            dotNameAllowed = sharedPreferences.getBoolean(key, false);
        } else if (noExtensionKey.equals(key)) {
            noExtensionAllowed = sharedPreferences.getBoolean(key, false);
        }
    }

    public boolean isShowHiddenFiles() {
        return showHiddenFiles;
    }

    public boolean isDotNameAllowed() {
        return dotNameAllowed;
    }

    public boolean isNoExtensionAllowed() {
        return noExtensionAllowed;
    }

    /**
     * Read from the preferences on each call, so it reflects setStorageNoticeShown at once. It
     * stays true until that method has run.
     */
    public boolean shouldShowStorageNotice() {
        return !preferences.getBoolean(KEY_STORAGE_NOTICE_SHOWN, false);
    }

    public void setStorageNoticeShown() {
        preferences.edit().putBoolean(KEY_STORAGE_NOTICE_SHOWN, true).apply();
    }
}
