/*
 * Serves as the launch step. It makes sure storage access is granted, sets up the install id,
 * diagnostics and first-launch analytics, then starts BrowseActivity and finishes. Below API 30 it
 * waits on the WRITE_EXTERNAL_STORAGE permission (request code 1), from onCreate or
 * onRequestPermissionsResult. From API 30, onResume checks all-files access and either launches or
 * requests it. Remote config is fetched on each creation and activated when the fetch succeeds.
 */
package com.wellarix.jnotepad.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Date;
import java.util.UUID;

import ad.AdManager;
import base.BaseActivity;
import data.DataStore;
import data.ReviewStore;
import prefs.FirstInstallInfo;
import prefs.InstallIdStore;
import util.Diagnostics;

public class MainActivity extends BaseActivity {

    private DataStore dataStore = null;
    private FirebaseAnalytics analytics;

    private void fetchRemoteConfig() {
        final FirebaseRemoteConfig config = getRemoteConfig();

        // Fetched values younger than 12 hours (43200 seconds) are reused instead of being fetched
        // again.
        final long twelveHoursInSeconds = 60*60*12;
        config.fetch(twelveHoursInSeconds)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Fetched values take effect only after activate; until then, readers
                            // of getRemoteConfig see the previously active values.
                            config.activate();
                        }
                    }
                });
    }

    /**
     * Keeps the install id the same in DataStore and InstallIdStore. An id already in DataStore
     * wins and is copied over when it differs. Otherwise the InstallIdStore id is copied into
     * DataStore, and a random UUID is created and saved to both only when neither store has one.
     */
    private String ensureInstallId() {
        String id = dataStore.getInstallId();
        if (id == null || id.isEmpty()) {
            InstallIdStore store = InstallIdStore.get();
            id = store.getId();
            if (id == null || id.isEmpty()) {
                id = UUID.randomUUID().toString();
                store.putId(id).apply();
            }
            dataStore.setInstallId(id);
        } else {
            InstallIdStore store = InstallIdStore.get();
            if (!id.equals(store.getId())) {
                store
                    .putId(id)
                    .apply();
            }
        }
        return id;
    }

    private void initializeAndLaunch() {
        // dataStore must be assigned before ensureInstallId, which reads it.
        dataStore = DataStore.get(this);
        String installId = ensureInstallId();

        String reminder = ReviewStore.get(this).getReminder();

        Diagnostics.init();
        Diagnostics.setInstallId(installId);
        Diagnostics.setReviewReminder(reminder);

        // On first launch, install info and analytics user properties are recorded once, then the
        // launch is marked as handled.
        if (dataStore.isFirstLaunch()) {
            FirstInstallInfo firstInstall = FirstInstallInfo.get();
            long firstInstallTimestamp = firstInstall.getTimestamp();
            int firstInstallVersionCode = firstInstall.getVersionCode();
            String firstInstallVersionName = firstInstall.getVersionName();

            // A timestamp of 0 means no install info was stored, so the current time, version code
            // 19 and name "1.4.1" become the first-install values.
            if (firstInstallTimestamp == 0) {
                firstInstallTimestamp = System.currentTimeMillis();
                firstInstallVersionName = "1.4.1";
                firstInstall.set(
                        firstInstallTimestamp,
                        19,
                        "1.4.1").apply();
                firstInstallVersionCode = 19;
            }
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setUserProperty("app_flavor", "liteGoogle");
            firebaseAnalytics.setUserProperty("store", "google");
            firebaseAnalytics.setUserProperty("first_install_timestamp",
                    String.valueOf(firstInstallTimestamp)
            );
            firebaseAnalytics.setUserProperty("first_install_datetime",
                    new Date(firstInstallTimestamp).toString()
            );
            firebaseAnalytics.setUserProperty("first_install_vercode",
                    String.valueOf(firstInstallVersionCode)
            );
            firebaseAnalytics.setUserProperty("first_install_vername", firstInstallVersionName);
            firebaseAnalytics.setUserProperty("rate_n_review_reminder", reminder);
            dataStore.markFirstLaunchHandled();
        } else {
            // On later launches with no install info, it is rebuilt from DataStore's install time
            // and last version code, with a derived name. For example, code 4 gives "1.0.3" and
            // code 8 gives "1.1.2".
            FirstInstallInfo firstInstall = FirstInstallInfo.get();
            if (firstInstall.getTimestamp() == 0) {
                long storeInstallTime = dataStore.getInstallTime();
                int storeInstallVersionCode = dataStore.getVersionCode();
                String storeInstallVersionName = "1.0." + (storeInstallVersionCode - 1);
                if (storeInstallVersionCode >= 6) {
                    storeInstallVersionName = "1.1." + (storeInstallVersionCode - 6);
                }
                firstInstall.set(
                        storeInstallTime,
                        storeInstallVersionCode,
                        storeInstallVersionName).apply();
            }
        }

        // The stored version code is set to 19 when it differs; both branches then open
        // BrowseActivity.
        int lastVersionCode = dataStore.getVersionCode();
        if (lastVersionCode == 19) {
            startActivity(new Intent(this, BrowseActivity.class));
        } else {
            dataStore.setVersionCode(19);
            startActivity(new Intent(this, BrowseActivity.class));
        }

        AdManager.initialize(this);

        // Finishing removes this activity, so Back from the browser does not return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        analytics = FirebaseAnalytics.getInstance(this);

        // Below API 30, launching happens here only when ensurePermission returns true; otherwise
        // it continues from onRequestPermissionsResult with request code 1.
        if (Build.VERSION.SDK_INT < 30) {
            if (ensurePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                1)) {
                initializeAndLaunch();
            }
        }

        fetchRemoteConfig();
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1 : {
                // An empty result array, as from a cancelled request, counts as a denial and
                // closes the activity.
                if (grantResults.length == 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                } else {
                    initializeAndLaunch();
                }
                break;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs after onCreate and again on each later resume, so launching happens once
        // access has been granted.
        if (Build.VERSION.SDK_INT >= 30) {
            if (hasAllFilesAccess()) {
                initializeAndLaunch();
            } else {
                requestAllFilesAccess();
            }
        }
    }
}
