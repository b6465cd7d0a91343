/*
 * Drives the information screens under Robolectric and checks what each shows and where it leads.
 * It covers the about screen's text fields and its two columns of extensions, the help list's rows
 * and the intents they start, the up action of four screens, and the web page screen's title and
 * loaded address. Help rows are clicked through clickHelpRow, which hands back the started intent,
 * so the assertions read each destination without opening it. One test changes remote config
 * partway through, and only the help screen built after that change shows the shorter list.
 */
package com.wellarix.jnotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellarix.jnotepad.activity.AboutActivity;
import com.wellarix.jnotepad.activity.BrowseActivity;
import com.wellarix.jnotepad.activity.HelpActivity;
import com.wellarix.jnotepad.activity.SettingsActivity;
import com.wellarix.jnotepad.activity.ViewActivity;
import com.wellarix.jnotepad.activity.WebViewActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class InfoScreensTest extends AppTest {

    /**
     * Casts the view found by id to TextView and returns its text as a String. An id naming
     * another kind of view ends in ClassCastException, and an id not found ends in
     * NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsNameVersionContactAndExtensionsInTwoColumns() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Text Editor", text(about, R.id.text_app_name));
        assertEquals("Version 1.4.1", text(about, R.id.text_app_version));
        assertEquals("Wellarix (support@example.com)", text(about, R.id.text_developer));
        // Each column is one string with one extension per line, so splitting on newlines counts
        // them. The first column holds 19 and the second 18, 37 in all, with .txt at the top of
        // the first column and .zsh last in the second, at index 17.
        String[] first = text(about, R.id.text_supported_exts_1).split("\n");
        String[] second = text(about, R.id.text_supported_exts_2).split("\n");
        assertEquals(19, first.length);
        assertEquals(18, second.length);
        assertEquals(".txt", first[0]);
        assertEquals(".zsh", second[17]);
    }

    /**
     * Passes the position as both position and id. It returns the intent that Robolectric's
     * getNextStartedActivity takes off the activity's queue, so each call sees only the intent its
     * own click started.
     */
    private Intent clickHelpRow(HelpActivity help, int position) {
        ListView list = help.findViewById(R.id.list);
        list.performItemClick(null, position, position);
        return shadowOf(help).getNextStartedActivity();
    }

    @Test
    public void helpRowsOpenTheirScreens() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView list = help.findViewById(R.id.list);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(AboutActivity.class.getName(), clickHelpRow(help, 0).getComponent().getClassName());
        // The second row's intent carries the mail intent as EXTRA_INTENT, as a chooser does, so
        // the mailto address is read from that inner intent.
        Intent mail = clickHelpRow(help, 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@example.com", mail.getDataString());
        Intent web = clickHelpRow(help, 2);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(clickHelpRow(help, 3).getDataString().contains("id=com.wellarix.jnotepad"));

        // A new help screen is built after show_contact is turned off. The list drops from 4 rows
        // to 3, and the item at position 1 becomes Privacy Policy.
        activateRemoteConfig(Collections.singletonMap("show_contact", "false"));
        help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        list = help.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Privacy Policy", list.getAdapter().getItem(1).toString());
    }

    @Test
    public void upReturnsToTheBrowser() throws Exception {
        File file = new File(startedStorage(), "up.txt");
        Files.write(file.toPath(), "up".getBytes());
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
        ViewActivity viewer = Robolectric.buildActivity(ViewActivity.class, view).setup().get();
        // The viewer's text is awaited before its menu is used, so the up check does not run ahead
        // of the file load.
        waitUntil(() -> text(viewer, R.id.text_content).equals("up"));
        // Each of the four screens must report the home item as handled and name the browse screen
        // as its parent, so up from any of them lands in the browser.
        for (AppCompatActivity activity : new AppCompatActivity[]{viewer,
                Robolectric.buildActivity(AboutActivity.class).setup().get(),
                Robolectric.buildActivity(SettingsActivity.class).setup().get(),
                Robolectric.buildActivity(WebViewActivity.class, WebViewActivity.createIntent(app, "Help", "https://www.example.com/")).setup().get()}) {
            assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
            assertEquals(BrowseActivity.class.getName(), activity.getSupportParentActivityIntent().getComponent().getClassName());
        }
    }

    @Test
    public void webPageShowsTitleAndLoadsUrl() {
        Intent intent = WebViewActivity.createIntent(app, "Privacy Policy", "https://www.example.com/privacy-policy");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Privacy Policy", activity.getTitle().toString());
        WebView webView = activity.findViewById(R.id.webview);
        // Robolectric's WebView shadow records the URL passed to loadUrl instead of fetching it,
        // so this check needs no network.
        assertEquals("https://www.example.com/privacy-policy", shadowOf(webView).getLastLoadedUrl());
    }
}
