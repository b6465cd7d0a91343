package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The time of the last ad click, and the device id reported with ad events.
 */
public class ClickStore {
    private final SharedPreferences preferences;

    private ClickStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static ClickStore getInstance(Context context) {
        return new ClickStore(context.getSharedPreferences("click_store", Context.MODE_PRIVATE));
    }

    /**
     * 0 when no click was recorded.
     */
    public long getLastClickTime() {
        return preferences.getLong("last_click_time", 0);
    }

    public void setLastClickTime(long time) {
        preferences.edit().putLong("last_click_time", time).apply();
    }

    /**
     * Made on first use and kept.
     */
    public String getDeviceUuid() {
        String uuid = preferences.getString("device_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("device_uuid", uuid).apply();
        }
        return uuid;
    }
}
