/*
 * Stores each selection as a "start,end" string under its key in the cursor_positions preferences,
 * and parses it back into a two-int array.
 */
package preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The editor's selection per file path or URI.
 */
public class CursorPositionStore {
    private final SharedPreferences preferences;

    private CursorPositionStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static CursorPositionStore getInstance(Context context) {
        return new CursorPositionStore(context.getSharedPreferences("cursor_positions", Context.MODE_PRIVATE));
    }

    /**
     * Selection start and end, or {-1, -1} when none is stored.
     */
    public int[] getPosition(String key) {
        String position = preferences.getString(key, null);
        if (position == null) {
            return new int[]{-1, -1};
        }
        // For a stored "12,40" this yields {12, 40}; only the first two parts are read.
        String[] parts = position.split(",");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    }

    public void savePosition(String key, int selectionStart, int selectionEnd) {
        // apply writes to disk in the background but updates memory at once, so a read right after
        // sees the new value.
        preferences.edit().putString(key, selectionStart + "," + selectionEnd).apply();
    }
}
