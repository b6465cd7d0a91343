/*
 * Starts the launcher activity under Robolectric and checks what first and later launches leave
 * behind: the browse screen as the next activity, an install id kept in two stores, and the
 * first-install records. launch() handles an optional detour. When the app first asks for
 * all-files access, launch() checks the request, grants access and resumes the same activity,
 * which must then finish after starting the next screen.
 */
package com.wellarix.jnotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.wellarix.jnotepad.activity.BrowseActivity;
import com.wellarix.jnotepad.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import data.DataStore;
import prefs.FirstInstallInfo;
import prefs.InstallIdStore;

public class LaunchTest extends AppTest {

    private Intent launch() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // The access request must name this package, and the main activity must stay open while it
        // waits. The pause and resume that follow reproduce the user coming back from the settings
        // screen.
        if (next != null && Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(next.getAction())) {
            assertEquals("package:" + app.getPackageName(), next.getDataString());
            assertFalse(main.get().isFinishing());
            Host.grantAllFilesAccess();
            main.pause().resume();
            next = shadowOf(main.get()).getNextStartedActivity();
        }
        // The main activity must finish after handing off, with or without the detour, so a launch
        // that leaves it open fails here.
        assertTrue(main.get().isFinishing());
        return next;
    }

    @Test
    public void freshInstallWaitsForAllFilesAccessThenOpensBrowserAndSecondLaunchKeepsItsRecords() {
        Intent next = launch();
        assertEquals(BrowseActivity.class.getName(), next.getComponent().getClassName());
        String installId = DataStore.get(app).getInstallId();
        assertNotNull(installId);
        assertEquals(installId, InstallIdStore.get().getId());
        FirstInstallInfo first = FirstInstallInfo.get();
        long installedAt = first.getTimestamp();
        assertTrue(installedAt > 0);
        assertEquals(19, first.getVersionCode());
        assertEquals("1.4.1", first.getVersionName());
        assertEquals(19, DataStore.get(app).getVersionCode());

        // A second launch must keep the install id and the first-install timestamp unchanged.
        launch();
        assertEquals(installId, DataStore.get(app).getInstallId());
        assertEquals(installedAt, FirstInstallInfo.get().getTimestamp());
    }

    @Test
    public void installIdIsKeptInBothStores() {
        // The id is copied from whichever store holds it. First it goes from the data store to the
        // id store; then, with the data store's id blanked, it comes back from the id store.
        DataStore.get(app).setInstallId("from-data-store");
        launch();
        assertEquals("from-data-store", InstallIdStore.get().getId());

        DataStore.get(app).setInstallId("");
        InstallIdStore.get().putId("from-id-store").apply();
        launch();
        assertEquals("from-id-store", DataStore.get(app).getInstallId());
    }

    @Test
    public void versionNameOfAnOldInstallIsDerivedFromItsStoredCode() {
        DataStore store = DataStore.get(app);
        // Marking the first launch as handled, with a stored version code, makes the launch look
        // like an upgrade. The first-install version name then follows that code: 4 gives 1.0.3,
        // and after the first_install preferences are cleared, 8 gives 1.1.2.
        store.markFirstLaunchHandled();
        store.setVersionCode(4);
        launch();
        assertEquals("1.0.3", FirstInstallInfo.get().getVersionName());

        app.getSharedPreferences("first_install", Context.MODE_PRIVATE).edit().clear().commit();
        store.setVersionCode(8);
        launch();
        assertEquals(8, FirstInstallInfo.get().getVersionCode());
        assertEquals("1.1.2", FirstInstallInfo.get().getVersionName());
    }
}
