/*
 * Checks that switches on the settings screen change how other screens behave. It covers hidden
 * files in the browser, names starting with a dot or lacking an extension in the editor's save-as
 * and the browser's rename, the portrait lock, and the pro-only dark theme. Each test taps rows on
 * the settings activity built before it, then checks browse or editor screens built after the tap.
 */
package com.wellarix.jnotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellarix.jnotepad.activity.BrowseActivity;
import com.wellarix.jnotepad.activity.EditActivity;
import com.wellarix.jnotepad.activity.SettingsActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.browser.SettingsFragment;

public class SettingsTest extends AppTest {
    private File root;
    private ActivityController<SettingsActivity> settings;

    @Before
    public void openSettings() throws Exception {
        root = startedStorage();
        // One hidden file and one ordinary file, each one byte long, for the browser and rename
        // checks.
        Files.write(new File(root, ".hidden.txt").toPath(), new byte[1]);
        Files.write(new File(root, "seen.txt").toPath(), new byte[1]);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    /** Taps the switch row with this title on the settings screen. */
    private void tap(int titleRes) {
        // Idles the main looper first so the preference rows are laid out. Rows are matched by
        // title text against the string resource, and only attached children are searched, so a
        // row not on screen ends in the AssertionError.
        ShadowLooper.idleMainLooper();
        SettingsFragment fragment = (SettingsFragment) settings.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        RecyclerView list = fragment.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(android.R.id.title);
            if (title.getText().toString().equals(app.getString(titleRes))) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + app.getString(titleRes));
    }

    private boolean stored(int keyRes) {
        // Reads the key as a boolean from the default shared preferences; a key never written
        // reads as false.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(keyRes), false);
    }

    private List<String> browserRows() {
        // Builds a new browse screen on each call, so its rows reflect the preferences as stored
        // at that moment.
        return BrowseTest.rows(Robolectric.buildActivity(BrowseActivity.class).setup().get());
    }

    @Test
    public void showHiddenFilesReachesTheBrowser() {
        assertFalse(browserRows().contains(".hidden.txt"));
        tap(R.string.preference_show_hidden_files_title);
        assertTrue(stored(R.string.preference_show_hidden_files_key));
        assertTrue(browserRows().contains(".hidden.txt"));
    }

    /**
     * Opens a new-file editor in root, chooses save-as and submits the name. It returns what
     * submit returns, which the tests compare with the refusal message.
     */
    private String createInEditor(String name) {
        EditActivity editor = Robolectric.buildActivity(EditActivity.class,
                EditActivity.newCreateIntent(app, root.getAbsolutePath())).setup().get();
        shadowOf(editor).clickMenuItem(R.id.action_save_as);
        return submit(name);
    }

    @Test
    public void dotNamesPassTheNameChecksOnlyWhenAllowed() {
        // A name starting with a dot is refused until the setting is on, and then the file is
        // written. The context action on seen.txt, followed by submitting .seen.txt, must then
        // produce that file, so the setting also reaches the browser's name check.
        assertEquals("File name cannot start with dot", createInEditor(".notes.txt"));
        tap(R.string.preference_dot_name_title);
        createInEditor(".notes.txt");
        assertTrue(new File(root, ".notes.txt").exists());

        BrowseTest.contextAction(Robolectric.buildActivity(BrowseActivity.class).setup().get(), "seen.txt", 3);
        submit(".seen.txt");
        assertTrue(new File(root, ".seen.txt").exists());
    }

    @Test
    public void namesWithoutExtensionSaveOnlyWhenAllowed() {
        // While the setting is off, a name without an extension is refused with a pointer to
        // settings, and no file is written.
        assertEquals("To save without file extension, go to settings", createInEditor("notes"));
        assertFalse(new File(root, "notes").exists());
        tap(R.string.preference_no_extension_title);
        createInEditor("notes");
        assertTrue(new File(root, "notes").exists());
    }

    @Test
    public void landscapeOffLocksPortrait() {
        // After one tap the stored value is false, and the settings screen itself then requests
        // portrait orientation.
        tap(R.string.preference_landscape_title);
        assertFalse(stored(R.string.preference_landscape_key));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, settings.get().getRequestedOrientation());
    }

    @Test
    public void darkThemeIsRefusedWithOneToast() {
        // The row's summary marks dark theme as pro only. The first tap shows exactly one toast, a
        // second tap adds none, and the stored value stays false.
        assertEquals("Pro version only", ((SettingsFragment) settings.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).findPreference(app.getString(R.string.preference_dark_theme_key))
                .getSummary().toString());
        tap(R.string.preference_dark_theme_title);
        assertEquals("This feature is only available in pro version", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        tap(R.string.preference_dark_theme_title);
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(stored(R.string.preference_dark_theme_key));
    }
}
