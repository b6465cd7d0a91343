/*
 * Checks the recent-files list of the browse screen. It covers order, removal of entries whose
 * files are gone, the limit bar with its rewarded-video and pro offers, and clearing the history.
 * Each test fills the history by opening files in the editor through openInEditor. It then builds
 * a fresh browse screen and picks the recents entry from its navigation menu with showRecents. The
 * helpers rows, row and limitBar read the screen most recently shown, so they are used only after
 * a showRecents call.
 */
package com.wellarix.jnotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.startapp.sdk.adsbase.StartAppAd;
import com.wellarix.jnotepad.activity.BrowseActivity;
import com.wellarix.jnotepad.activity.EditActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


public class RecentsTest extends AppTest {
    /**
     * Storage directory returned by startedStorage before each test; every file opened here is
     * written into it.
     */
    private File root;
    /**
     * Browse screen built by the latest showRecents; list, rows, row and limitBar all read from
     * it.
     */
    private BrowseActivity activity;

    @Before
    public void openFilesInTheEditor() throws Exception {
        root = startedStorage();
    }

    /**
     * Writes file1.txt up to file<count>.txt, each holding "text <i>", and runs an editor for each
     * file from setup through destroy. A 2 ms sleep separates one opening from the next. The tests
     * expect the file opened last at the top of the list.
     */
    private void openInEditor(int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            File file = new File(root, "file" + i + ".txt");
            Files.write(file.toPath(), ("text " + i).getBytes());
            Robolectric.buildActivity(EditActivity.class, EditActivity.newEditFileIntent(app, file)).setup()
                    .pause().stop().destroy();
            Thread.sleep(2);
        }
    }

    private void showRecents() {
        activity = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_files_recents, 0);
        ShadowLooper.idleMainLooper();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.list);
    }

    private int rows() {
        // Returns -1 while the list has no adapter, so no row-count check can pass until an
        // adapter is set.
        return list().getAdapter() == null ? -1 : list().getAdapter().getItemCount();
    }

    private String row(int position) {
        // Reads the first text line of the attached child at this position. getChildAt returns
        // null past the attached rows, so only rows already laid out can be read.
        return ((TextView) list().getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
    }

    private View limitBar() {
        return activity.findViewById(R.id.limit_container);
    }

    @Test
    public void showsRecentsNewestFirstAndRemovesMissingOnes() throws Exception {
        showRecents();
        // With nothing opened yet, the empty view is shown.
        waitUntil(() -> activity.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);

        openInEditor(3);
        showRecents();
        waitUntil(() -> rows() == 3 && list().getChildCount() == 3);
        assertEquals("file3.txt", row(0));
        assertEquals(new File(root, "file3.txt").getAbsolutePath(),
                ((TextView) list().getChildAt(0).findViewById(android.R.id.text2)).getText().toString());
        // Clicking the second row, file2.txt, starts the editor with that file's absolute path in
        // the FILEPATH extra.
        list().getChildAt(1).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(new File(root, "file2.txt").getAbsolutePath(),
                edit.getStringExtra(EditActivity.class.getCanonicalName() + ".extra.FILEPATH"));

        // file3.txt is deleted after it was listed. Clicking its row shows a dialog naming the
        // file and drops the row, leaving file2.txt on top with 2 rows.
        new File(root, "file3.txt").delete();
        list().getChildAt(0).performClick();
        assertEquals("File file3.txt does not exist",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        waitUntil(() -> rows() == 2 && list().getChildCount() == 2 && row(0).equals("file2.txt"));
    }

    @Test
    public void moreRecentsThanTheLimitShowTheBarAndAWatchedVideoRaisesIt() throws Exception {
        openInEditor(25);
        showRecents();
        // With 25 files opened and a limit of 20, only 20 rows are listed and the limit bar
        // appears.
        waitUntil(() -> rows() == 20 && limitBar().getVisibility() == View.VISIBLE);
        assertEquals("Showing the latest 20 recent files", ((TextView) activity.findViewById(R.id.info)).getText().toString());

        activity.findViewById(R.id.button_show_more).performClick();
        android.app.AlertDialog offer = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the offer leaves 20 rows. Only completing the video raises the limit, by 10,
        // and 20 + 10 = 30 covers all 25 files, so the bar hides.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(20, rows());
        StartAppAd.getLastShown().completeVideo();
        assertEquals("Showing 10 more recents", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> rows() == 25 && limitBar().getVisibility() == View.GONE);

        // The deleted newest file keeps its row until it is clicked; the click then removes it,
        // leaving 24 rows.
        new File(root, "file25.txt").delete();
        waitUntil(() -> list().getChildCount() > 0 && row(0).equals("file25.txt"));
        list().getChildAt(0).performClick();
        waitUntil(() -> rows() == 24);
    }

    @Test
    public void withTheLimitOffAndTheRewardOnTheListIsLimitedAsTheBarSays() throws Exception {
        // Sets remote config with the limit switch off and a limit of 2. The list is still capped
        // at 2, matching the bar's text, and completing the video shows all 4 files.
        Map<String, String> config = new HashMap<>();
        config.put("recents_limit_enabled", "false");
        config.put("recents_limit", "2");
        activateRemoteConfig(config);
        openInEditor(4);
        showRecents();
        waitUntil(() -> rows() == 2 && limitBar().getVisibility() == View.VISIBLE);
        assertEquals("Showing the latest 2 recent files", ((TextView) activity.findViewById(R.id.info)).getText().toString());
        activity.findViewById(R.id.button_show_more).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        StartAppAd.getLastShown().completeVideo();
        waitUntil(() -> rows() == 4 && limitBar().getVisibility() == View.GONE);
    }

    @Test
    public void withoutRewardsTheBarOffersTheProVersion() throws Exception {
        // With rewards off, 21 files are one more than the limit of 20, so the bar appears. Its
        // button starts an activity whose data names the pro package, with no video offer.
        activateRemoteConfig(Collections.singletonMap("recents_reward_enabled", "false"));
        openInEditor(21);
        showRecents();
        waitUntil(() -> limitBar().getVisibility() == View.VISIBLE);
        Button button = activity.findViewById(R.id.button_show_more);
        assertEquals("Get pro version", button.getText().toString());
        button.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("id=com.example.texteditor.pro"));
    }

    @Test
    public void clearHistoryEmptiesTheList() throws Exception {
        openInEditor(2);
        showRecents();
        waitUntil(() -> rows() == 2);
        // Clear-all asks for confirmation first; accepting hides the list and shows the empty
        // view.
        shadowOf(activity).clickMenuItem(R.id.action_clear_all);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> activity.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list().getVisibility());
    }
}
