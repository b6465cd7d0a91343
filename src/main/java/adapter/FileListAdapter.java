/*
 * Shows FileEntry rows in a plain one-line list. The constructor copies the given array into a
 * growable list, setEntries swaps the whole contents, and getView puts each entry's icon before
 * the row text.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import model.FileEntry;

/**
 * The browser's list rows: each entry's icon beside its name.
 */
public class FileListAdapter extends ArrayAdapter<FileEntry> {
    public FileListAdapter(Context context, FileEntry[] entries) {
        // The list is an ArrayList because one from Arrays.asList alone is fixed-size, and clear
        // or addAll on it would throw.
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(entries)));
    }

    public void setEntries(FileEntry[] entries) {
        // Automatic notification is off, so clear and addAll do not each redraw the list; the
        // single notifyDataSetChanged below redraws it once.
        setNotifyOnChange(false);
        clear();
        addAll(entries);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getIcon(), null, null, null);
        view.setCompoundDrawablePadding(view.getPaddingLeft());
        return view;
    }
}
