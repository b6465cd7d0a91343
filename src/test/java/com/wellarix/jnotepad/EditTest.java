/*
 * Robolectric tests for EditActivity. They cover opening by path, file Uri and content Uri, saving
 * in the file's own encoding, Save As and the create-file name checks, unsaved-change prompts,
 * cursor restore, and find-in-text. Fixtures are written into the storage folder that makeFolder()
 * starts before each test. open() keeps the controller and activity in fields so that later
 * lifecycle or recreate calls act on the same editor. menuItem() and press() idle the main looper
 * after each click, so posted dialogs, toasts and saves finish before the asserts. recorded()
 * reads open-file history from the Room database on a background thread.
 */
package com.wellarix.jnotepad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.wellarix.jnotepad.activity.EditActivity;
import com.wellarix.jnotepad.db.room.FileManagerDatabase;
import com.wellarix.jnotepad.widget.view.FindInTextToolbarView;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.entities.OpenFileRecord;

public class EditTest extends AppTest {
    /**
     * Folder for this test's files, taken fresh from startedStorage() before each test.
     */
    private File root;
    /**
     * The latest editor opened; each open() replaces both this and activity, and after
     * controller.recreate() the activity field has to be read again.
     */
    private ActivityController<EditActivity> controller;
    private EditActivity activity;

    @Before
    public void makeFolder() {
        root = startedStorage();
    }

    /**
     * Writes the text in the given charset with no byte order mark added, so a test that wants one
     * puts U+FEFF into the text; an existing file is overwritten.
     */
    private File file(String name, String text, Charset charset) throws Exception {
        File file = new File(root, name);
        Files.write(file.toPath(), text.getBytes(charset));
        return file;
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        activity = controller.get();
    }

    private EditText content() {
        return activity.findViewById(R.id.text_content);
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Idles the main looper so that work posted by the menu handler, such as a dialog or toast,
     * has run before the test asserts.
     */
    private void menuItem(int id) {
        shadowOf(activity).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks a button on the latest dialog, which has to be an AlertDialog or the cast fails.
     */
    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }



    @Test
    public void editsAFileAndSavesItInItsOwnEncoding() throws Exception {
        // The leading U+FEFF, encoded as UTF-16LE, gives the file a byte order mark; the editor
        // shows it as a character, and each save must write the whole text back byte for byte in
        // UTF-16LE.
        File utf16 = file("utf16.txt", "\uFEFFZürich und Genf", StandardCharsets.UTF_16LE);
        open(EditActivity.newEditFileIntent(app, utf16));
        assertEquals("utf16.txt", activity.getTitle().toString());
        assertEquals("\uFEFFZürich und Genf", content().getText().toString());
        assertNotNull(menu().findItem(R.id.action_save_as));
        content().append(" und Bern");
        menuItem(R.id.action_save);
        assertEquals("Saved to utf16.txt", ShadowToast.getTextOfLatestToast());
        assertArrayEquals("\uFEFFZürich und Genf und Bern".getBytes(StandardCharsets.UTF_16LE), Files.readAllBytes(utf16.toPath()));
        // The recreated instance replaces the old one, and a second save checks that the encoding
        // survived recreation.
        controller.recreate();
        activity = controller.get();
        content().append(" und Basel");
        menuItem(R.id.action_save);
        assertArrayEquals("\uFEFFZürich und Genf und Bern und Basel".getBytes(StandardCharsets.UTF_16LE), Files.readAllBytes(utf16.toPath()));

        // The open record is written asynchronously, so the test polls for it; a first open counts
        // once, with equal first and last times.
        waitUntil(() -> recorded(utf16) != null);
        OpenFileRecord first = recorded(utf16);
        assertEquals(1, first.getOpenCount());
        assertEquals(first.getFirstOpen(), first.getLastOpen());
        // The two-millisecond sleep lets the second open's last-open time be strictly greater than
        // the first one's.
        Thread.sleep(2);
        open(EditActivity.newEditFileIntent(app, utf16));
        waitUntil(() -> recorded(utf16).getOpenCount() == 2);
        assertEquals(first.getFirstOpen(), recorded(utf16).getFirstOpen());
        assertTrue(recorded(utf16).getLastOpen() > first.getLastOpen());
    }

    /**
     * Runs the DAO query on a new thread and joins it, since Room rejects main-thread queries by
     * default; a one-element array carries the result out of the lambda, null means no record, and
     * an interrupt fails the test.
     */
    private OpenFileRecord recorded(File file) {
        OpenFileRecord[] found = new OpenFileRecord[1];
        Thread reader = new Thread(() -> found[0] = FileManagerDatabase.getInstance(app).openFileDao().findByPath(file.getAbsolutePath()));
        reader.start();
        try {
            reader.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return found[0];
    }

    @Test
    public void aRecreatedEditorSavesThroughAUriInTheFilesEncoding() throws Exception {
        // Written in ISO-8859-1, the umlauts become single bytes that aren't valid UTF-8, and the
        // save through the Uri must keep that encoding after recreation.
        String text = "Grüße aus Köln, schöne Straße, Äpfel und Öl für alle Mädchen und Jungen.";
        File latin1 = file("latin1.txt", text, StandardCharsets.ISO_8859_1);
        open(EditActivity.newEditUriIntent(app, Uri.fromFile(latin1)));
        controller.recreate();
        activity = controller.get();
        assertEquals(text, content().getText().toString());
        content().append("!");
        menuItem(R.id.action_save);
        assertArrayEquals((text + "!").getBytes(StandardCharsets.ISO_8859_1), Files.readAllBytes(latin1.toPath()));
    }

    @Test
    public void saveAsWritesANewFileAndCloseWithoutSavingLeavesTheOldOne() throws Exception {
        File file = file("a.txt", "first", StandardCharsets.UTF_8);
        open(EditActivity.newEditFileIntent(app, file));
        content().setText("second");
        menuItem(R.id.action_save_as);
        assertEquals("Create New File", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // Save As opens the create-file dialog; once the name is submitted, the editor writes
        // there and takes the new name as its title.
        submit("b.txt");
        assertEquals("second", new String(Files.readAllBytes(new File(root, "b.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("b.txt", activity.getTitle().toString());

        content().setText("third");
        // Close without saving finishes at once, leaving b.txt as last saved and a.txt untouched.
        menuItem(R.id.action_close_without_saving);
        assertTrue(activity.isFinishing());
        assertEquals("second", new String(Files.readAllBytes(new File(root, "b.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("first", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void editsThroughFileAndContentUris() throws Exception {
        // Cutting the long text down to "short" checks that the save truncates the file instead of
        // leaving old trailing bytes.
        File file = file("uri.txt", "written by the editor, long line\nvia uri", StandardCharsets.UTF_8);
        open(EditActivity.newEditUriIntent(app, Uri.fromFile(file)));
        assertEquals("uri.txt", activity.getTitle().toString());
        assertEquals("written by the editor, long line\nvia uri", content().getText().toString());
        content().setText("short");
        menuItem(R.id.action_save);
        assertArrayEquals("short".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file.toPath()));

        // The same file, reached through the app's FileProvider authority, is still titled by its
        // file name and saved back in place.
        Uri content = FileProvider.getUriForFile(app, "com.wellarix.jnotepad.fileprovider", file);
        open(EditActivity.newEditUriIntent(app, content));
        assertEquals("uri.txt", activity.getTitle().toString());
        content().setText("changed");
        menuItem(R.id.action_save);
        assertEquals("changed", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // A missing file Uri produces a toast naming the file, and the editor finishes.
        open(EditActivity.newEditUriIntent(app, Uri.fromFile(new File(root, "gone.txt"))));
        assertEquals("File gone.txt does not exist", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // An unresolvable content Uri has no name to show, so the toast is generic and the editor
        // finishes.
        open(EditActivity.newEditUriIntent(app, Uri.parse("content://no.such.app/x.txt")));
        assertEquals("File does not exist", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void createsAFileAfterTheNameChecks() throws Exception {
        // An existing empty file makes the duplicate-name check below fire.
        file("taken.txt", "", StandardCharsets.UTF_8);
        open(EditActivity.newCreateIntent(app, root.getAbsolutePath()));
        assertEquals("New file", activity.getTitle().toString());
        content().setText("new text");
        menuItem(R.id.action_save_as);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each bad name returns its error and keeps the dialog open; "notes" is refused but
        // rewritten to notes.txt in the field, and "a.xyz" becomes a.xyz.txt, which turns the
        // dialog into a confirm step.
        assertEquals("File name can't be empty", submit(""));
        assertEquals("File name cannot start with dot", submit(".notes.txt"));
        assertEquals("File name cannot contain slash", submit("a/b.txt"));
        assertEquals("To save without file extension, go to settings", submit("notes"));
        assertEquals("notes.txt", inputOf(dialog).getText().toString());
        submit("a.xyz");
        assertEquals("a.xyz.txt", inputOf(dialog).getText().toString());
        assertEquals("Confirm File Name", shadowOf(dialog).getTitle().toString());
        assertEquals("File name already exists", submit("taken.txt"));
        assertTrue(dialog.isShowing());

        // A valid name closes the dialog, writes the text and retitles the editor; Save now
        // appears, so later saves go straight to notes.txt.
        submit("notes.txt");
        assertFalse(dialog.isShowing());
        assertEquals("new text", new String(Files.readAllBytes(new File(root, "notes.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("notes.txt", activity.getTitle().toString());
        assertNotNull(menu().findItem(R.id.action_save));
        content().append(" more");
        menuItem(R.id.action_save);
        assertEquals("new text more", new String(Files.readAllBytes(new File(root, "notes.txt").toPath()), StandardCharsets.UTF_8));

        // Cancelling the first dialog doesn't stop save-and-close from asking for a name again;
        // submitting one saves the file and finishes.
        open(EditActivity.newCreateIntent(app, root.getAbsolutePath()));
        menuItem(R.id.action_save_as);
        ShadowDialog.getLatestDialog().cancel();
        menuItem(R.id.action_save_and_close);
        submit("closed.txt");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unsavedChangesAreAskedAboutOnBackAndHome() throws Exception {
        File file = file("c.txt", "text", StandardCharsets.UTF_8);
        open(EditActivity.newEditFileIntent(app, file));
        content().append(" 1");
        activity.onBackPressed();
        assertEquals("Save changes to c.txt?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Neutral keeps editing, while home asks again and negative discards, leaving the file as
        // it was.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(activity.isFinishing());
        menuItem(android.R.id.home);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertEquals("text", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        open(EditActivity.newEditFileIntent(app, file));
        content().append(" 2");
        activity.onBackPressed();
        // Positive saves " 2" and then finishes.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals("text 2", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        open(EditActivity.newEditFileIntent(app, file));
        // With no edits, back finishes at once without a prompt.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        open(EditActivity.newCreateIntent(app, root.getAbsolutePath()));
        content().setText("unsaved");
        activity.onBackPressed();
        // A file that was never named uses the "New file" title in the prompt.
        assertEquals("Save changes to New file?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void cursorPositionIsRestoredAndClampedToTheText() throws Exception {
        File file = file("d.txt", "0123456789", StandardCharsets.UTF_8);
        open(EditActivity.newEditFileIntent(app, file));
        content().setSelection(7);
        // The cursor at 7 is stored when the editor is destroyed and restored on the next open.
        controller.pause().stop().destroy();
        open(EditActivity.newEditFileIntent(app, file));
        assertEquals(7, content().getSelectionStart());

        controller.pause().stop().destroy();
        // The file shrinks to 3 characters, so the stored 7 is clamped to the text end, 3.
        Files.write(file.toPath(), "012".getBytes(StandardCharsets.UTF_8));
        open(EditActivity.newEditFileIntent(app, file));
        assertEquals(3, content().getSelectionStart());
    }

    private String count() {
        return ((TextView) activity.findViewById(R.id.text_count)).getText().toString();
    }

    private int highlights() {
        return content().getText().getSpans(0, content().length(), BackgroundColorSpan.class).length;
    }

    @Test
    public void findHighlightsMatchesAndWrapsAround() throws Exception {
        // Matching ignores case, so "ab" finds all three words at offsets 0, 3 and 6; the first is
        // selected and counted as 1/3.
        File file = file("e.txt", "Ab ab aB", StandardCharsets.UTF_8);
        open(EditActivity.newEditFileIntent(app, file));
        menuItem(R.id.action_find);
        FindInTextToolbarView find = activity.findViewById(R.id.toolbar_find);
        assertEquals(View.VISIBLE, find.getVisibility());
        ((EditText) activity.findViewById(R.id.text_find)).setText("ab");
        assertEquals("1/3", count());
        assertEquals(3, highlights());
        assertEquals(0, content().getSelectionStart());
        // Prev from the first match wraps to the last one, at 6, and next wraps back to the first.
        activity.findViewById(R.id.button_prev).performClick();
        assertEquals("3/3", count());
        assertEquals(6, content().getSelectionStart());
        activity.findViewById(R.id.button_next).performClick();
        assertEquals("1/3", count());

        // Editing the text reruns the search, giving four matches with the first one current.
        content().getText().insert(0, "ab ");
        assertEquals("1/4", count());

        ((EditText) activity.findViewById(R.id.text_find)).setText("zz");
        // With no match the counter reads 0/0 and carries styling spans.
        assertEquals("0/0", count());
        assertTrue(((Spanned) ((TextView) activity.findViewById(R.id.text_count)).getText()).getSpans(0, 3, Object.class).length > 0);

        ((EditText) activity.findViewById(R.id.text_find)).setText("ab");
        // Closing hides the find bar and removes every highlight, even though the query still
        // matches.
        activity.findViewById(R.id.button_close).performClick();
        assertEquals(View.GONE, find.getVisibility());
        assertEquals(0, highlights());
    }
}
