/*
 * Pairs a File with a drawable that is resolved once, at construction, from the icon resource.
 * toString returns the bare file name, which ArrayAdapter shows as the row text.
 */
package model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * A row of the file list: the file and its icon.
 */
public class FileEntry {
    private final File file;
    private final Drawable icon;

    public FileEntry(Context context, File file, int iconRes) {
        this.file = file;
        this.icon = ContextCompat.getDrawable(context, iconRes);
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public String getName() {
        return file.getName();
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return getName();
    }
}
