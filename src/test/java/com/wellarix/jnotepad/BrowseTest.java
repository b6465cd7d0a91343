/*
 * Drives BrowseActivity through Robolectric over a small tree made at the storage root before each
 * test: Sub with inner.md, plus b.txt, A.json, README, photo.png and .hidden.txt. Each test opens
 * the activity with open, which answers the first-run sort dialog. It then reads the list rows and
 * the path label, and acts through taps, menu items, context-menu items and input dialogs. rows
 * and contextAction are static and take the activity, so they can work on any BrowseActivity,
 * including from other tests in the package.
 */
package com.wellarix.jnotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellarix.jnotepad.activity.BrowseActivity;
import com.wellarix.jnotepad.activity.EditActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.browser.BrowseFragment;

public class BrowseTest extends AppTest {
    private File root;
    private ActivityController<BrowseActivity> controller;
    private BrowseActivity activity;

    @Before
    public void makeFolder() throws Exception {
        root = startedStorage();
        // Sub must exist before Sub/inner.md can be written into it.
        new File(root, "Sub").mkdirs();
        // Each file's content is its own name; only the names and types matter to these tests.
        for (String name : new String[]{"b.txt", "A.json", "README", "photo.png", ".hidden.txt", "Sub/inner.md"}) {
            Files.write(new File(root, name).toPath(), name.getBytes());
        }
    }

    /** Opens the browser and answers its first-run sort dialog with the mode at that row. */
    private void open(int sortRow) {
        // setup takes the activity through create, start and resume, which leaves the sort dialog
        // showing for this method to answer.
        controller = Robolectric.buildActivity(BrowseActivity.class).setup();
        activity = controller.get();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(sortRow);
    }

    private BrowseFragment fragment() {
        // Used where a test needs a fragment method's own return value, such as navigateUp.
        return (BrowseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private ListView list() {
        return activity.findViewById(R.id.list);
    }

    private List<String> rows() {
        return rows(activity);
    }

    static List<String> rows(BrowseActivity activity) {
        ListView list = activity.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The assertions treat each adapter item's toString as the name shown in that row.
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    private String path() {
        return ((TextView) activity.findViewById(R.id.text_path)).getText().toString();
    }

    private void tap(String name) {
        // The position is looked up by row text, so a tap works whatever the sort order.
        // performItemClick is passed no view.
        int position = rows().indexOf(name);
        list().performItemClick(null, position, position);
    }

    private void contextAction(String name, int itemId) {
        contextAction(activity, name, itemId);
    }

    /** Picks the item of the row's context menu (2 delete, 3 rename, 4 send). */
    static void contextAction(BrowseActivity activity, String name, int itemId) {
        // getMenuInfo below gives this position, as a long-press on the row would. The value is
        // final so that the anonymous class can capture it.
        final int position = rows(activity).indexOf(name);
        ((BrowseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                .onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        });
    }



    @Test
    public void listsFoldersAndSupportedFilesOfTheStorageRoot() {
        open(0);
        // The path label is relative to the storage root, which shows as a slash.
        assertEquals("/", path());
        // Row 0 is name A-Z ignoring case, with the folder sorted among the files. photo.png and
        // .hidden.txt are expected to be left out.
        assertEquals(Arrays.asList("A.json", "b.txt", "README", "Sub"), rows());
    }

    @Test
    public void navigatesIntoFoldersUpToTheRootAndHome() throws Exception {
        open(0);
        tap("Sub");
        assertEquals("/Sub", path());
        assertEquals(Arrays.asList("inner.md"), rows());
        tap("inner.md");
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // Opening a file starts EditActivity with mode editFile, in an extra named after the
        // EditActivity class.
        assertEquals("editFile", edit.getStringExtra(EditActivity.class.getCanonicalName() + ".extra.MODE"));

        activity.findViewById(R.id.button_navigate_up).performClick();
        assertEquals("/", path());
        // At the root, navigateUp returns false and the folder stays the same.
        assertFalse(fragment().navigateUp());
        assertEquals("/", path());

        tap("Sub");
        activity.findViewById(R.id.button_home).performClick();
        assertEquals("/", path());

        // The file is removed behind the list, so its row stays until the tap finds it gone, shows
        // the error and drops the row.
        new File(root, "b.txt").delete();
        tap("b.txt");
        assertEquals("File b.txt does not exist", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertFalse(rows().contains("b.txt"));
    }

    @Test
    public void sortModeIsChosenOnFirstRunAndKeptPerFolder() throws Exception {
        // zeta.txt is written before open, so Sub holds two files whose order reveals which mode
        // Sub uses.
        Files.write(new File(root, "Sub/zeta.txt").toPath(), new byte[1]);
        open(1);
        // Row 1 is name Z-A.
        assertEquals(Arrays.asList("Sub", "README", "b.txt", "A.json"), rows());
        tap("Sub");
        // Sub lists inner.md before zeta.txt although Z-A was chosen at the root, so that choice
        // does not carry into Sub. Back at the root, the Z-A order still holds.
        assertEquals(Arrays.asList("inner.md", "zeta.txt"), rows());
        activity.findViewById(R.id.button_navigate_up).performClick();
        assertEquals(Arrays.asList("Sub", "README", "b.txt", "A.json"), rows());

        shadowOf(activity).clickMenuItem(R.id.action_sort_by);
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        // The sort dialog marks the root's current mode, row 1.
        assertEquals(1, sort.getListView().getCheckedItemPosition());
        shadowOf(sort).clickOnItem(2);
        // Row 2 sorts by type: folders first, then README with no extension, then json before txt.
        assertEquals(Arrays.asList("Sub", "README", "A.json", "b.txt"), rows());

        // This pause and resume brings up the storage notice. A second pause and resume shows no
        // new dialog while the notice is still up.
        controller.pause().resume();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.storage_notice), shadowOf(notice).getMessage().toString());
        controller.pause().resume();
        assertSame(notice, ShadowDialog.getLatestDialog());
        // After the notice is dismissed with back and the looper has run, a later resume leaves no
        // dialog showing.
        notice.onBackPressed();
        ShadowLooper.idleMainLooper();
        controller.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void createsAFileOrAFolderWithTheNameChecks() {
        open(0);
        shadowOf(activity).clickMenuItem(R.id.action_create);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent create = shadowOf(activity).getNextStartedActivity();
        // Create row 0 starts EditActivity in create mode, with the current folder as DIRPATH.
        assertEquals("create", create.getStringExtra(EditActivity.class.getCanonicalName() + ".extra.MODE"));
        assertEquals(root.getAbsolutePath(), create.getStringExtra(EditActivity.class.getCanonicalName() + ".extra.DIRPATH"));

        shadowOf(activity).clickMenuItem(R.id.action_create);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each invalid name returns its toast and keeps the dialog open. Sub fails only because it
        // already exists.
        assertEquals("Folder name cannot be empty", submit(""));
        assertEquals("Folder name cannot start with dot", submit(".git"));
        assertEquals("Folder name cannot contain slash", submit("a/b"));
        assertEquals("Folder already exists", submit("Sub"));
        assertTrue(dialog.isShowing());
        // A valid name closes the dialog, creates the folder and adds it to the list.
        submit("Notes");
        assertFalse(dialog.isShowing());
        assertTrue(new File(root, "Notes").isDirectory());
        assertTrue(rows().contains("Notes"));
    }

    @Test
    public void renamesWithTheNameChecks() {
        open(0);
        contextAction("b.txt", 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The rename dialog starts filled with the current name.
        assertEquals("b.txt", inputOf(dialog).getText().toString());
        assertEquals("File name cannot be empty", submit(""));
        assertEquals("File name cannot start with dot", submit(".b.txt"));
        assertEquals("File name cannot contain slash", submit("x/b.txt"));
        // With the no-extension setting off, a bare name is refused and the input becomes
        // notes.txt for the next try.
        assertEquals("To save without file extension, go to settings", submit("notes"));
        assertEquals("notes.txt", inputOf(dialog).getText().toString());
        submit("a.xyz");
        // An unsupported extension keeps the dialog open and appends .txt to the input.
        assertEquals("a.xyz.txt", inputOf(dialog).getText().toString());
        assertEquals("File with the same name already exists", submit("A.json"));
        assertTrue(dialog.isShowing());
        // Renaming b.txt to B.TXT, which differs only in case, is accepted, and the list shows the
        // new name.
        submit("B.TXT");
        assertFalse(dialog.isShowing());
        assertTrue(new File(root, "B.TXT").exists());
        assertEquals(Arrays.asList("A.json", "B.TXT", "README", "Sub"), rows());

        contextAction("Sub", 3);
        submit("Folder");
        // Renaming a folder keeps its contents under the new name.
        assertTrue(new File(root, "Folder/inner.md").exists());
    }

    @Test
    public void deletesFilesAndEmptyFoldersOnly() {
        open(0);
        contextAction("Sub", 2);
        // Sub still holds inner.md, so delete is refused with a dialog and the folder stays.
        assertEquals("Can't Delete Folder", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(new File(root, "Sub").exists());

        contextAction("README", 2);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this file?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so that the deletion's toast and list update are in place
        // before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(new File(root, "README").exists());
        assertEquals("File README has been deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(rows().contains("README"));
    }

    @Test
    public void sendsAFileThroughTheFileProvider() {
        open(0);
        contextAction("b.txt", 4);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sending wraps an ACTION_SEND intent for text/plain in a chooser. The stream is a
        // FileProvider content uri with a read grant, not a file path.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.wellarix.jnotepad.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/b.txt"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void setAsHomeIsUsedByHomeAndTheNextStart() {
        open(0);
        tap("Sub");
        shadowOf(activity).clickMenuItem(R.id.action_set_as_home);
        assertEquals("Home folder changed", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.button_navigate_up).performClick();
        // Home now goes to the stored folder, Sub, rather than the storage root.
        activity.findViewById(R.id.button_home).performClick();
        assertEquals("/Sub", path());

        // A new activity instance starts in the home folder, so the choice outlives the activity
        // that made it.
        activity = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        assertEquals("/Sub", path());
    }
}
