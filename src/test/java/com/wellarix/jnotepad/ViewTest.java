/*
 * Checks the read-only viewer. It covers opening text by file and content URIs, which types and
 * extensions are shown, the messages and finishing when a URI is missing or unreadable, and the
 * menu's find, edit and home actions. Four files are written to storage before each test. open
 * builds a viewer from an ACTION_VIEW intent made by view and keeps its controller and activity,
 * which content and menu read. DocsProvider, registered under the authority docs, serves files
 * from its context's cache directory for URIs that do not point at shared storage.
 */
package com.wellarix.jnotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.wellarix.jnotepad.activity.EditActivity;
import com.wellarix.jnotepad.activity.ViewActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dialog.LoadingDialog;

public class ViewTest extends AppTest {
    private File root;
    private ActivityController<ViewActivity> controller;
    private ViewActivity activity;

    /** Another app's provider, serving a file that is not on the shared storage, with the columns asked for. */
    public static class DocsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        private File file(Uri uri) {
            return new File(getContext().getCacheDir(), uri.getLastPathSegment());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds a cursor with the requested columns, or with display name and size when no
            // projection is given. MatrixCursor drops values for columns not in the cursor. One
            // row is always returned, and a file that does not exist reports a size of 0.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                    : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.newRow().add(OpenableColumns.DISPLAY_NAME, uri.getLastPathSegment()).add(OpenableColumns.SIZE, file(uri).length());
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the mapped file with the caller's mode string. A missing file throws
            // FileNotFoundException, which is how unreadable.txt fails to load.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        /**
         * Writes through this provider do nothing: insert returns null, and delete and update both
         * report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void makeFiles() throws Exception {
        root = startedStorage();
        // Each file holds "text of <name>": a text file, a .bin file, a file with no extension and
        // a .png file, covering the type rules.
        for (String name : new String[]{"notes.txt", "data.bin", "LICENSE", "photo.png"}) {
            Files.write(new File(root, name).toPath(), ("text of " + name).getBytes());
        }
    }

    private Intent view(Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        return intent;
    }

    private void open(Intent intent) {
        // setup() runs the activity through create, start and resume, so the intent has been
        // handled when open returns.
        controller = Robolectric.buildActivity(ViewActivity.class, intent).setup();
        activity = controller.get();
    }

    private String content() {
        return ((TextView) activity.findViewById(R.id.text_content)).getText().toString();
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void showsATextFileByFileUri() {
        open(view(Uri.fromFile(new File(root, "notes.txt")), "text/plain"));
        // The loading dialog is up right after setup and is no longer showing once the text is in
        // place.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        waitUntil(() -> content().equals("text of notes.txt"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("notes.txt", activity.getTitle().toString());
        assertNotNull(menu().findItem(R.id.action_edit));
        // Tears the viewer down after the load, so stop and destroy run with the content already
        // shown.
        controller.pause().stop().destroy();
    }

    @Test
    public void showsATextFileByContentUriWithItsProvidedName() {
        // A FileProvider content URI for the same file must also give the plain file name as the
        // title.
        Uri uri = FileProvider.getUriForFile(app, "com.wellarix.jnotepad.fileprovider", new File(root, "notes.txt"));
        open(view(uri, "text/plain"));
        waitUntil(() -> content().equals("text of notes.txt"));
        assertEquals("notes.txt", activity.getTitle().toString());
    }

    @Test
    public void typeRules() {
        // The declared type decides first: octet-stream is refused with a message in place of the
        // text and no find item, yet the screen stays open. With no type the extension decides, so
        // photo.png is refused while LICENSE, which has none, is shown. A text/plain type shows
        // even photo.png.
        open(view(Uri.fromFile(new File(root, "data.bin")), "application/octet-stream"));
        assertEquals(app.getString(R.string.oops_file_type_not_supported), content());
        assertFalse(activity.isFinishing());
        assertNull(menu().findItem(R.id.action_find));

        open(view(Uri.fromFile(new File(root, "photo.png")), null));
        assertEquals(app.getString(R.string.oops_file_ext_not_supported), content());
        assertFalse(activity.isFinishing());

        open(view(Uri.fromFile(new File(root, "LICENSE")), null));
        waitUntil(() -> content().equals("text of LICENSE"));

        open(view(Uri.fromFile(new File(root, "photo.png")), "text/plain"));
        waitUntil(() -> content().equals("text of photo.png"));
    }

    @Test
    public void missingOrUnresolvableUriClosesWithItsMessage() {
        // Built with create only and an intent without data; the viewer toasts the no-file message
        // and finishes.
        activity = Robolectric.buildActivity(ViewActivity.class, new Intent(Intent.ACTION_VIEW)).create().get();
        assertEquals(app.getString(R.string.no_selected_file), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // A missing file behind a file URI is named in the message. An unknown content authority
        // and a provider that cannot open its file both give the message without a name. The
        // provider case fails after loading has begun, so the finish is awaited and the loading
        // dialog must be closed.
        open(view(Uri.fromFile(new File(root, "gone.txt")), "text/plain"));
        assertEquals("File gone.txt does not exist", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        open(view(Uri.parse("content://no.such.app/x.txt"), "text/plain"));
        assertEquals("File does not exist", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        Robolectric.setupContentProvider(DocsProvider.class, "docs");
        open(view(Uri.parse("content://docs/unreadable.txt"), "text/plain"));
        waitUntil(activity::isFinishing);
        assertEquals("File does not exist", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void menuFindsEditsAndGoesHome() throws Exception {
        open(view(Uri.fromFile(new File(root, "notes.txt")), "text/plain"));
        waitUntil(() -> content().equals("text of notes.txt"));
        shadowOf(activity).clickMenuItem(R.id.action_find);
        ((EditText) activity.findViewById(R.id.text_find)).setText("o");
        // Searching "o" in "text of notes.txt" finds two matches, in "of" and "notes". The count
        // reads 1/2, and there is one background span per match.
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.text_count)).getText().toString());
        TextView text = activity.findViewById(R.id.text_content);
        assertEquals(2, ((Spanned) text.getText()).getSpans(0, text.length(), BackgroundColorSpan.class).length);

        // For a file URI, edit starts the editor with the absolute path in the FILEPATH extra.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(new File(root, "notes.txt").getAbsolutePath(),
                edit.getStringExtra(EditActivity.class.getCanonicalName() + ".extra.FILEPATH"));

        shadowOf(activity).clickMenuItem(R.id.button_home);
        assertTrue(activity.isFinishing());

        Robolectric.setupContentProvider(DocsProvider.class, "docs");
        Files.write(new File(app.getCacheDir(), "shared.txt").toPath(), "shared".getBytes());
        Uri shared = Uri.parse("content://docs/shared.txt");
        open(view(shared, "text/plain"));
        waitUntil(() -> content().equals("shared"));
        assertEquals("shared.txt", activity.getTitle().toString());
        // A content URI opened without write permission makes edit refuse with a toast. The same
        // URI opened with FLAG_GRANT_WRITE_URI_PERMISSION starts the editor with the URI string in
        // its URI extra instead of a path.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        assertEquals(app.getString(R.string.cant_edit_this_file), ShadowToast.getTextOfLatestToast());

        open(view(shared, "text/plain").addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        waitUntil(() -> content().equals("shared"));
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(shared.toString(), edit.getStringExtra(EditActivity.class.getCanonicalName() + ".extra.URI"));
    }
}
