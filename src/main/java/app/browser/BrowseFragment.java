/*
 * Shows a browsable list of folders and openable files under external storage, with per-folder
 * sorting, creating, renaming, deleting and sharing. Listing runs from navigateTo or refresh into
 * populateList, which calls loadEntries to filter, sort and wrap the directory's children before
 * handing them to the list adapter. The view model holds the current folder, home folder and
 * per-folder sort modes, while the sortMode and entryComparator fields cache the order in use.
 * onCreateView must run before any refresh, because populateList writes to pathView and listView.
 * Button and list taps, folder creation, renames, deletes and set-home requests log analytics
 * events with their outcome.
 */
package app.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.wellarix.jnotepad.R;
import com.wellarix.jnotepad.activity.EditActivity;
import com.wellarix.jnotepad.app.MainApplication;

import java.io.File;
import java.io.FileFilter;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import adapter.FileListAdapter;
import dialog.InputDialog;
import dialog.OptionDialog;
import dialog.SortDialog;
import dialog.StorageDialog;
import fragment.BaseFragment;
import model.FileEntry;
import prefs.SharedPreferenceListener;
import storage.FileUtils;
import util.AppUtils;
import viewmodel.BrowseViewModel;

public class BrowseFragment extends BaseFragment {
    private FirebaseAnalytics analytics;
    /**
     * Top of the browsable tree: navigateUp stops here, and populateList shows paths relative to
     * it.
     */
    private final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private BrowseViewModel viewModel;
    private TextView pathView = null;
    private ListView listView = null;
    private OptionDialog newItemDialog = null;
    private InputDialog newFolderDialog = null;
    private SortDialog sortDialog = null;
    private StorageDialog storageDialog = null;
    private ItemActions itemActions = null;
    /**
     * Stays -1 until onResume reads it from the view model; updateComparator falls back to it for
     * folders with no sort mode of their own.
     */
    private int defaultSortMode = -1;
    /**
     * Sort mode the current comparator was built for; -1 means none is built yet, so the first
     * real mode always builds one.
     */
    private int sortMode = -1;
    /**
     * Built from sortMode by AppUtils.getComparator and only rebuilt when the mode changes, so
     * repeated refreshes of one folder reuse it.
     */
    private Comparator entryComparator = null;

    /**
     * Rounds to the nearest pixel: at density 2.75, 56 dp gives 154.0 + 0.5 = 154.5, and the cast
     * truncates it to 154.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private FileEntry[] loadEntries(String path) {
        // Picks the comparator before listing, because each folder may have its own sort mode.
        updateComparator(viewModel.getSortMode(path));
        final boolean showHidden = SharedPreferenceListener.getInstance().isShowHiddenFiles();
        // Keeps directories, files without an extension, files with a supported extension and, on
        // API 26 and later, files whose probed MIME type counts as text; hidden items stay out
        // unless the preference shows them.
        File[] files = new File(path).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (!showHidden && file.isHidden())
                    return false;
                if (file.isDirectory())
                    return true;
                if (!MainApplication.hasExtension(file))
                    return true;

                if (MainApplication.isSupportedFile(file))
                    return true;

                // Files.probeContentType needs java.nio.file, which only API 26 (O) and later
                // provide, so older devices reject these files outright.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        String mimeType = Files.probeContentType(file.toPath());
                        if (MainApplication.isTextMimeType(mimeType))
                            return true;
                    } catch (Exception e) {}
                }
                return false;
            }
        });

        // listFiles returns null when the path is not a readable directory, so an empty list is
        // shown instead.
        if (files == null) {
            return new FileEntry[0];
        }
        Arrays.sort(files, entryComparator);
        FileEntry[] entries = new FileEntry[files.length];
        for (int i = 0; i < files.length; ++i) {
            // The thumbnail type is worked out once per file here, so the adapter gets ready-made
            // entries.
            int type = MainApplication.getFileThumbnail(files[i]);
            entries[i] = new FileEntry(getContext(), files[i], type);
        }

        return entries;
    }

    private void populateList(String path, boolean updateOldAdapter) {
        FileEntry[] entries = loadEntries(path);

        // Shows the path relative to rootPath: with root "/r", the path "/r/Docs" displays as
        // "/Docs", and the root itself displays as the bare separator. The path is expected to
        // start with rootPath.
        pathView.setText(rootPath.equals(path) ? File.separator : path.substring(rootPath.length()));
        FileListAdapter listViewAdapter = (FileListAdapter) listView.getAdapter();
        // refresh passes true to swap the entries into the existing adapter; navigateTo passes
        // false so a new adapter is set for the new folder.
        if (updateOldAdapter && listViewAdapter != null) {
            listViewAdapter.setEntries(entries);
        } else {
            FileListAdapter adapter = new FileListAdapter(getContext(), entries);
            listView.setAdapter(adapter);
        }
    }

    private void applySortMode(int mode) {
        // Picking the mode already in use does nothing, which skips a needless save and reload.
        if (mode == sortMode)
            return;
        sortMode = mode;
        entryComparator = AppUtils.getComparator(sortMode);
        // The choice is saved for the current folder only, so other folders keep their own order.
        viewModel.setSortMode(viewModel.getCurrentDir(), sortMode);
        // The reload calls updateComparator, which now reads back this same mode and keeps the
        // comparator just built.
        refresh();
    }

    private void showCreateFolderDialog() {
        // The dialog is built once and reused, so its listener and position are set up only on the
        // first call.
        if (newFolderDialog == null) {
            newFolderDialog = new InputDialog(getContext(), new InputDialog.OnSubmitListener() {
                @Override
                public void onSubmit(DialogInterface dlg, String folderName) {
                    String success = "false", reason;
                    // Each rejected name keeps the dialog open and refocuses the input so it can
                    // be corrected; only a successful create dismisses it.
                    if (folderName.isEmpty()) {
                        Toast.makeText(getContext(), "Folder name cannot be empty", Toast.LENGTH_SHORT).show();
                        newFolderDialog.focusInput();
                        reason = "name_empty";
                    } else if (folderName.startsWith(".")) {
                        Toast.makeText(getContext(), "Folder name cannot start with dot", Toast.LENGTH_SHORT).show();
                        newFolderDialog.focusInput();
                        reason = "name_starts_with_dot";
                    } else if (folderName.contains(File.separator)) {
                        Toast.makeText(getContext(), "Folder name cannot contain slash", Toast.LENGTH_SHORT).show();
                        newFolderDialog.focusInput();
                        reason = "name_contains_separator";
                    } else {
                        String parentFolder = viewModel.getCurrentDir();
                        // The new folder is always created in the folder on screen when the user
                        // submits.
                        File file = new File(parentFolder + File.separator + folderName);
                        if (file.exists()) {
                            Toast.makeText(getContext(), "Folder already exists", Toast.LENGTH_SHORT).show();
                            newFolderDialog.focusInput();
                            reason = "name_exists";
                        } else {
                            // Counting an existing directory as success covers a folder that
                            // appears between the exists check and mkdir.
                            boolean createOk = file.mkdir() || file.isDirectory();
                            if (createOk) {
                                dlg.dismiss();
                                // Reloads the parent with a new adapter so the new folder shows
                                // up.
                                navigateTo(parentFolder);
                                success = "true";
                                reason = "success";
                            } else {
                                Toast.makeText(getContext(), "Failed to create folder", Toast.LENGTH_SHORT).show();
                                reason = "create_failed";
                            }
                        }
                    }

                    // Every submit is logged, with reason naming the one check that failed, or
                    // "success".
                    Bundle bundle = new Bundle();
                    bundle.putString("success", success);
                    bundle.putString("reason", reason);
                    analytics.logEvent("create_folder", bundle);
                }
            });

            newFolderDialog.setTitle("Create New Folder");
            newFolderDialog.setHint("Enter folder name");
            // On translucent windows the dialog is pinned to the top and pushed down by twice the
            // action bar height, so the bar does not cover it.
            boolean translucent = getResources().getBoolean(R.bool.window_translucent);
            if (translucent) {
                try {
                    newFolderDialog.setGravity(Gravity.TOP);
                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    int h = 2 * activity.getSupportActionBar().getHeight();
                    newFolderDialog.setYOffset(h);
                } catch (RuntimeException e) {}
            }
        }
        newFolderDialog.show();
    }

    private void updateComparator(int sortMode) {
        // Folders with no stored mode (zero or less) use the default: if a folder's mode is 0 and
        // the default is 12, mode 12 is used, and an existing comparator for 12 is kept.
        if (sortMode <= 0)
            sortMode = defaultSortMode;

        if (sortMode != this.sortMode) {
            this.sortMode = sortMode;
            entryComparator =  AppUtils.getComparator(sortMode);
        }
    }

    /* override Fragment methods */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add the browse menu handled in onCreateOptionsMenu.
        setHasOptionsMenu(true);

        analytics = FirebaseAnalytics.getInstance(getContext());
        // The view model is scoped to this fragment and lives across configuration changes; the
        // saved bundle below restores the folder after the process is recreated.
        viewModel = new ViewModelProvider(this).get(BrowseViewModel.class);

        if (savedInstanceState != null) {
            // Reads the key written in onSaveInstanceState; a missing or empty value leaves the
            // view model's own folder in place.
            String path = savedInstanceState.getString("vmCurrentDir");

            if (path != null && !path.isEmpty())
                viewModel.setCurrentDir(path);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An existing view is returned as is, so listeners and fields are not set up twice.
        if (getView() != null) {
            return getView();
        }

        View root = inflater.inflate(R.layout.fragment_browse, container, false);

        View btnHome = root.findViewById(R.id.button_home);
        View btnUp = root.findViewById(R.id.button_navigate_up);
        pathView = root.findViewById(R.id.text_path);
        listView = root.findViewById(R.id.list);

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("item_type", "button");
                bundle.putString("item_id", "btn_nav_home");
                analytics.logEvent("browse_select", bundle);

                navigateTo(viewModel.getHomeDir());
            }
        });

        btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("item_type", "button");
                bundle.putString("item_id", "btn_nav_up");
                analytics.logEvent("browse_select", bundle);

                navigateUp();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The file is checked again at tap time, because it may have been removed since
                // the list was loaded.
                FileEntry entry = (FileEntry) parent.getAdapter().getItem(position);
                String path = entry.getPath();
                File file = new File(path);
                String itemId;
                if (!file.exists()) {
                    new AlertDialog.Builder(getContext())
                        .setMessage("File "+file.getName()+" does not exist")
                        .show();
                    // Reloads so the missing entry drops out of the list.
                    refresh();
                    itemId = "item_not_exist";
                } else if (file.isDirectory()) {
                    navigateTo(path);
                    itemId = "item_folder";
                } else {
                    // Plain files open in the editor; folders only change the listing.
                    startActivity(EditActivity.newEditFileIntent(getContext(), file));
                    itemId = "item_file";
                }

                Bundle bundle = new Bundle();
                bundle.putString("item_type", "browse_item");
                bundle.putString("item_id", itemId);
                analytics.logEvent("browse_select", bundle);
            }
        });

        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                ListView lv = (ListView) v;
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                FileEntry entry = (FileEntry) lv.getItemAtPosition(info.position);
                menu.setHeaderTitle(entry.getName());
                // These item ids are the ones onContextItemSelected switches on: 2 deletes, 3
                // renames, 4 sends.
                menu.add(Menu.NONE, 2, 1, "Delete");
                menu.add(Menu.NONE, 3, 2, "Rename");
                final int MENU_SEND = 4;

                String path = entry.getPath();
                File file = new File(path);
                // Sending is offered only for existing regular files, never for folders.
                if (file.exists() && file.isFile()) {
                    menu.add(Menu.NONE, MENU_SEND, 3, "Send File");
                }
            }
        });

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A default of zero or less means none has been saved yet; the first run stores name (A-Z)
        // and asks the user to pick.
        defaultSortMode = viewModel.getDefaultSortMode();
        if (defaultSortMode <= 0) {
            // no default yet: use name (A-Z) and let the user choose
            defaultSortMode = 11;
            viewModel.setDefaultSortMode(defaultSortMode);
            showSortDialog();
        } else {
            SharedPreferenceListener pref = SharedPreferenceListener.getInstance();
            // The storage notice is only considered when the sort prompt was not shown, so the two
            // dialogs never open on the same resume.
            if (pref.shouldShowStorageNotice()) {
                storageDialog = new StorageDialog(getContext());
                storageDialog.show();
            }
        }

        // Reloading on each resume picks up changes made while away, such as files saved in the
        // editor.
        refresh();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key onCreate reads back.
        outState.putString("vmCurrentDir", viewModel.getCurrentDir());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still open so none is left bound to a destroyed fragment.
        if (newItemDialog != null)
            newItemDialog.dismiss();
        if (newFolderDialog != null)
            newFolderDialog.dismiss();
        if (sortDialog != null)
            sortDialog.dismiss();
        if (storageDialog != null)
            storageDialog.dismiss();
        if (itemActions != null)
            itemActions.dismissDialogs();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_browse, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create) {
            // Built on first use and then reused; option 1 opens the editor to create a file in
            // the current folder and option 2 opens the folder dialog.
            if (newItemDialog == null) {
                OptionDialog.Option[] entries = {
                        new OptionDialog.Option(1, "Create new file"),
                        new OptionDialog.Option(2, "Create new folder"),
                };
                newItemDialog = new OptionDialog(getContext(), entries, new OptionDialog.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(DialogInterface dlg, OptionDialog.Option item) {
                        switch (item.getId()) {
                        case 1:
                            startActivity(EditActivity.newCreateIntent(getContext(), viewModel.getCurrentDir()));
                            break;
                        case 2:
                            showCreateFolderDialog();
                            break;
                        default:
                            break;
                        }
                    }
                });
            }
            newItemDialog.show();
            return true;
        }

        if (item.getItemId() == R.id.action_sort_by) {
            // If the sort dialog throws, the item falls through to the remaining checks and then
            // to super.
            try {
                showSortDialog();
                return true;
            } catch (RuntimeException e) {
            }
        }

        if (item.getItemId() == R.id.action_set_as_home) {
            // The view model reports whether the home folder was changed; this branch returns
            // super's result rather than true.
            boolean success = viewModel.setHomeDir(viewModel.getCurrentDir());
            String successValue;
            if (success) {
                successValue = "true";
                Toast.makeText(getContext(), "Home folder changed", Toast.LENGTH_SHORT).show();
            } else {
                successValue = "false";
                Toast.makeText(getContext(), "Failed to set as home", Toast.LENGTH_SHORT).show();
            }
            Bundle bundle = new Bundle();
            bundle.putString("success", successValue);
            analytics.logEvent("set_home_folder", bundle);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The entry is looked up again from the list at the time the menu item is picked.
        FileEntry entry = (FileEntry) listView.getItemAtPosition(info.position);
        String path = entry.getPath();
        File file = new File(path);
        // A file removed since the menu opened gets an alert and a reload instead of an action.
        if (!file.exists()) {
            new AlertDialog.Builder(getContext())
                .setMessage("File "+file.getName()+" does not exist")
                .show();
            refresh();
            return true;
        }

        // Replaces any earlier instance, so onDestroy only dismisses dialogs of the most recent
        // item.
        itemActions = new ItemActions(file);

        switch (item.getItemId()) {
        case 2:
            itemActions.confirmDelete();
            return true;
        case 3:
            itemActions.showRenameDialog();
            return true;
        case 4:
            if (file.isFile()) {
                try {
                    // The authority is the package name plus ".fileprovider", which has to match
                    // the FileProvider declared for the app, or getUriForFile throws.
                    Uri contentUri = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".fileprovider", file);
                    String mimeType = "application/octet-stream";
                    try {
                        // The URI is URL-encoded so getFileExtensionFromUrl can parse names with
                        // spaces or other symbols; URLEncoder turns spaces into "+", so those
                        // become "%20".
                        String extension = URLEncoder.encode(contentUri.toString(), "UTF-8").replace("+", "%20");
                        extension = MimeTypeMap.getFileExtensionFromUrl(extension);
                        extension = extension.toLowerCase();
                        // For a file "notes v2.txt" the extension is "txt" and the type is
                        // "text/plain"; an unknown extension or any failure keeps
                        // "application/octet-stream".
                        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        if (type != null && !type.isEmpty())
                            mimeType = type;
                    } catch (Exception ee) {}

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // Grants the receiving app read access to the content URI for this share.
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    sendIntent.setType(mimeType);
                    startActivity(Intent.createChooser(sendIntent, null));
                } catch (Exception e) {
                    // Any failure, such as a file outside the provider's paths, ends in a toast
                    // instead of a crash.
                    Toast.makeText(getContext(), "Failed to send file", Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /* end of override Fragment methods */

    public void navigateTo(String path) {
        // The folder is stored before listing, so refresh and save/restore see the new folder even
        // if its listing comes out empty.
        viewModel.setCurrentDir(path);
        populateList(path, false);
    }

    public boolean navigateUp() {
        String path = viewModel.getCurrentDir();
        // Moves up only while strictly inside rootPath: from "/r/a/b" it goes to "/r/a", but at
        // "/r" or outside it nothing happens and false is returned.
        if (!rootPath.equals(path) && path.startsWith(rootPath)) {
            File file = new File(path);
            file = file.getParentFile();
            if (file != null) {
                navigateTo(file.getAbsolutePath());
                return true;
            }
        }
        return false;
    }

    public void refresh() {
        // Reuses the current adapter, unlike navigateTo.
        populateList(viewModel.getCurrentDir(), true);
    }

    public void showSortDialog() {
        // Sort modes offered; the numbers are the modes handed to AppUtils.getComparator and
        // stored per folder.
        SortDialog.SortOption[] modes = {
            new SortDialog.SortOption(11, "Name (A-Z)"),
            new SortDialog.SortOption(12, "Name (Z-A)"),
            new SortDialog.SortOption(21, "Type"),
            new SortDialog.SortOption(32, "Last modified"),
        };
        SortDialog.OnSortSelectedListener listener = new SortDialog.OnSortSelectedListener() {
            @Override
            public void onSortSelected(DialogInterface dlg, SortDialog.SortOption item) {
                applySortMode(item.getMode());
            }
        };
        // A new dialog is made on each call with the current mode preselected, replacing the field
        // that onDestroy dismisses.
        sortDialog = new SortDialog(getContext(), modes, sortMode, listener).setTitle("Sort This Folder by");
        sortDialog.show();
    }

    /**
     * Holds the actions for one chosen file or folder, with labels fixed when it is built;
     * onContextItemSelected only builds it for paths that exist.
     */
    private class ItemActions {
        private final File file;
        private final String label; // Folder/File
        private final String typeName; // folder/file
        private final boolean isFolder;
        private final boolean isFile;
        /**
         * The delete confirmation, kept so dismissDialogs can close it.
         */
        private AlertDialog dialog;
        private InputDialog renameDialog = null;

        public ItemActions(File file) {
            this.file = file;
            if (file.isDirectory()) {
                this.label = "Folder";
                this.typeName = "folder";
                this.isFolder = true;
            } else {
                this.label = "File";
                this.typeName = "file";
                this.isFolder = false;
            }
            this.isFile = !this.isFolder;
            this.renameDialog = null;
        }

        /**
         * Refreshing is left to the caller; only the result message and the analytics event happen
         * here.
         */
        private void deleteItem() {
            boolean success = FileUtils.delete(file);
            String successValue;
            if (success) {
                successValue = "true";
                Toast.makeText(getContext(), label+" "+file.getName()+" has been deleted", Toast.LENGTH_SHORT).show();
            } else {
                successValue = "false";
                new AlertDialog.Builder(getContext())
                    .setMessage("Failed to delete the "+typeName+".")
                    .show();
            }

            Bundle bundle = new Bundle();
            bundle.putString("item_type", typeName);
            bundle.putString("success", successValue);
            analytics.logEvent("delete_file", bundle);
        }

        public void confirmDelete() {
            // Non-empty folders are refused before any confirmation is asked. A folder that can't be
            // listed is asked about like an empty one, and a failed delete says so.
            String[] names = file.list();
            if (file.isDirectory() && names != null && names.length != 0) {
                new AlertDialog.Builder(getContext())
                    .setTitle("Can't Delete Folder")
                    .setMessage("Folder "+file.getName()+" is not empty.")
                    .setPositiveButton("OK", null)
                    .show();
                return;
            }

            // Only the Delete button deletes and then reloads the list; Cancel has no listener and
            // just closes the dialog.
            AlertDialog.OnClickListener listener = new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    switch (which) {
                    case AlertDialog.BUTTON_POSITIVE:
                        deleteItem();
                        refresh();
                    default:
                        break;
                    }
                }
            };

            String question;
            if (file.isDirectory())
                question = names == null || names.length == 0 ? "Delete this folder?" : "Delete this folder and its contents?";
            else
                question = "Delete this file?";

            // Kept in a field so dismissDialogs can close it if the fragment is destroyed first.
            this.dialog = new AlertDialog.Builder(getContext())
                .setTitle(file.getName())
                .setMessage(question)
                .setPositiveButton("Delete", listener)
                .setNegativeButton("Cancel", null)
                .show();
        }

        public void showRenameDialog() {
            // A new dialog is built on each call, with this item's file captured by the listener.
            renameDialog = new InputDialog(getContext(), new InputDialog.OnSubmitListener() {
                @Override
                public void onSubmit(DialogInterface dlg, String newName) {
                    String success = "false", reason;
                    SharedPreferenceListener pref = SharedPreferenceListener.getInstance();
                    // Each rejected name keeps the dialog open for correction; it is dismissed
                    // only after a successful rename.
                    if (newName.isEmpty()) {
                        Toast.makeText(getContext(), label+" name cannot be empty", Toast.LENGTH_SHORT).show();
                        renameDialog.focusInput();
                        reason = "name_empty";
                    } else if (newName.startsWith(".") && !pref.isDotNameAllowed()) {
                        Toast.makeText(getContext(), label+" name cannot start with dot", Toast.LENGTH_SHORT).show();
                        renameDialog.focusInput();
                        reason = "name_starts_with_dot";
                    } else if (newName.contains(File.separator)) {
                        Toast.makeText(getContext(), label+" name cannot contain slash", Toast.LENGTH_SHORT).show();
                        renameDialog.focusInput();
                        reason = "name_contains_separator";
                    } else {
                        reason = "";
                        boolean proceed = true;
                        if (isFile) {
                            boolean hasExt = MainApplication.hasExtension(newName);
                            // A file name may go ahead if its extension is supported, or if it has
                            // none and the preference allows that; a name with an unsupported
                            // extension never goes ahead.
                            proceed = (hasExt || pref.isNoExtensionAllowed()) && !(hasExt && !MainApplication.isSupportedFileName(newName));
                            if (!proceed) {
                                if (hasExt) {
                                    reason = "ext_not_supported";
                                } else {
                                    reason = "ext_missing";
                                    Toast.makeText(getContext(), "To save without file extension, go to settings", Toast.LENGTH_SHORT).show();
                                }
                                // A rejected name gets ".txt" added and is shown again to confirm:
                                // "notes" becomes "notes.txt" and "data.xyz" becomes
                                // "data.xyz.txt"; the next submit checks it afresh.
                                newName += ".txt";
                                renameDialog.setTitle("Confirm File Name");
                                renameDialog.setText(newName);
                                renameDialog.focusInput();
                            }
                        }
                        if (proceed) {
                            // The new name stays in the same parent folder, so this call only
                            // renames and never moves.
                            File newFile = new File(file.getParent() + File.separator + newName);
                            // The comparison ignores case so a change that only differs in case,
                            // such as "a.txt" to "A.txt", still goes ahead where the file system
                            // matches names without regard to case.
                            if (newFile.exists() && !newFile.getAbsolutePath().toLowerCase().equals(file.getAbsolutePath().toLowerCase())) {
                                String type = newFile.isDirectory() ? "Folder" : "File";
                                Toast.makeText(getContext(), type+" with the same name already exists", Toast.LENGTH_SHORT).show();
                                renameDialog.focusInput();
                                reason = "name_exists";
                            } else {
                                // renameTo reports failure with false rather than an exception, so
                                // the dialog stays open with a toast.
                                boolean renamed = file.renameTo(newFile);
                                if (renamed) {
                                    dlg.dismiss();
                                    refresh();
                                    success = "true";
                                    reason = "success";
                                } else {
                                    Toast.makeText(getContext(), "Failed to rename", Toast.LENGTH_SHORT).show();
                                    reason = "rename_failed";
                                }
                            }
                        }
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("item_type", typeName);
                    bundle.putString("success", success);
                    bundle.putString("reason", reason);
                    analytics.logEvent("rename_file", bundle);
                }
            });
            renameDialog.setTitle("Rename "+label);
            renameDialog.setText(file.getName());
            renameDialog.setHint("Enter "+typeName+" name");

            // On translucent windows the dialog is pinned to the top and pushed down by twice the
            // action bar height.
            boolean translucent = getResources().getBoolean(R.bool.window_translucent);
            if (translucent) {
                renameDialog.setGravity(Gravity.TOP);
                int h;
                TypedValue tv = new TypedValue();
                // Prefers the theme's actionBarSize, then the real action bar height, then 56 dp;
                // at density 3 the fallback gives 168 px, so the offset is 336 px.
                if (getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
                    h = 2 * actionBarHeight;
                } else {
                    try {
                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    h = 2 * activity.getSupportActionBar().getHeight();
                    } catch (RuntimeException e) {
                        h = 2 * dpToPx(56);
                    }
                }
                renameDialog.setYOffset(h);
            }

            renameDialog.show();
        }

        /**
         * Closes whichever of the two dialogs were created; called from onDestroy.
         */
        public void dismissDialogs() {
            if (this.dialog != null)
                this.dialog.dismiss();
            if (this.renameDialog != null)
                this.renameDialog.dismiss();
        }
    }
}
