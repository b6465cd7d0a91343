/*
 * Opens a text file passed by URI in the launching intent and shows its contents read-only.
 * onCreate builds the views and the UriTextStorage. Once storage access is known,
 * checkFileSupported validates the URI and type and sets the loaded flag. Storage access means the
 * runtime permission before Android 11 and all-files access from Android 11 on. The loaded flag
 * gates loadContent, the options menu and its actions. loadContent reads the file on a worker
 * thread and hands the text or an error back to the UI thread, and the find toolbar's visibility
 * is carried across recreation through the saved instance state.
 */
package com.wellarix.jnotepad.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.wellarix.jnotepad.R;
import com.wellarix.jnotepad.app.MainApplication;
import com.wellarix.jnotepad.widget.view.FindInTextToolbarView;

import java.io.File;

import base.BaseActivity;
import dialog.LoadingDialog;
import app.file.UriTextStorage;
import logging.Logger;
import util.UsageTracker;

public class ViewActivity extends BaseActivity {

    /**
     * Request code passed to ensurePermission and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE = 1;

    private FirebaseAnalytics analytics;

    /**
     * Created in onCreate only when the intent carries a URI; it stays null when there is none.
     */
    private UriTextStorage fileReader = null;
    /**
     * Set true only by checkFileSupported after the URI resolves and the type checks pass; it
     * gates loading, menu inflation and both menu actions.
     */
    private boolean loaded = false;

    private FindInTextToolbarView findToolbar = null;
    private TextView contentView = null;

    /**
     * Before Android 11 this holds the runtime permission outcome; from Android 11 on it is
     * refreshed on every resume from hasAllFilesAccess.
     */
    private boolean hasStoragePermission = false;

    /**
     * Kept so the menu can be filled in later, once loaded turns true after the first
     * onCreateOptionsMenu call has passed.
     */
    private Menu optionsMenu = null;

    /**
     * Does nothing until loaded is set. The read runs off the UI thread while a LoadingDialog is
     * shown, and the text is set back on the UI thread. A RuntimeException or OutOfMemoryError,
     * from reading or from setting a very large text, is logged and recorded to Crashlytics. It is
     * then shown as a toast and ends the activity, and the dialog is dismissed in each of these
     * paths.
     */
    private void loadContent() {
        if (!loaded) {
            return;
        }
        UsageTracker.track("view", fileReader.getFileExtension(), fileReader.getFileSize());
        final LoadingDialog progress = new LoadingDialog(this);
        progress.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String content = fileReader.read();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                contentView.setText(content);
                                progress.dismiss();
                            } catch (RuntimeException | OutOfMemoryError e) {
                                Logger.log(Log.ERROR, "ViewActivity", e.getMessage());
                                FirebaseCrashlytics.getInstance().recordException(e);
                                // An OutOfMemoryError shows the fixed too-large-file string; any
                                // other exception shows its own message.
                                String message = e instanceof OutOfMemoryError
                                        ? getString(R.string.out_of_memory_file_size_is_too_large)
                                        : e.getMessage();
                                progress.dismiss();
                                Toast.makeText(ViewActivity.this, message, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    });
                } catch (RuntimeException | OutOfMemoryError e) {
                    Logger.log(Log.ERROR, "ViewActivity", e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    final String message = e instanceof OutOfMemoryError
                            ? getString(R.string.out_of_memory_file_size_is_too_large)
                            : e.getMessage();
                    // This catch runs on the worker thread, so dismissing, toasting and finishing
                    // are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                            Toast.makeText(ViewActivity.this, message, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns false and finishes when the URI can't be resolved. If the intent declares a MIME
     * type, that alone decides: a non-text type writes an error into the content view and returns
     * false without finishing. Without a MIME type, a display name for which hasExtension is true
     * must also pass isSupportedFileName. A name for which hasExtension is false is accepted as it
     * is.
     */
    private boolean checkFileSupported() {
        if (!fileReader.resolve()) {
            Toast.makeText(this, fileReader.getErrorMessage(), Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }

        // The title is set before the type checks, so a rejected file still shows its name.
        setTitle(fileReader.getDisplayName());

        boolean probablySupported = false;
        Intent intent = getIntent();
        String mimeType = intent.getType();
        if (mimeType != null && !mimeType.isEmpty()) {
            if (!MainApplication.isTextMimeType(mimeType)) {
                contentView.setText(R.string.oops_file_type_not_supported);
                return false;
            } else {
                probablySupported = true;
            }
        }
        // Without a MIME type, fall back to checking the file name's extension
        if (!probablySupported && MainApplication.hasExtension(fileReader.getDisplayName())) {
            if (!MainApplication.isSupportedFileName(fileReader.getDisplayName())) {
                contentView.setText(R.string.oops_file_ext_not_supported);
                return false;
            }
        }
        loaded = true;
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyTheme();

        setContentView(R.layout.activity_view);

        analytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        findToolbar = findViewById(R.id.toolbar_find);
        contentView = findViewById(R.id.text_content);
        // The find toolbar searches within contentView.
        findToolbar.setTargetView(contentView);

        Uri uri = getIntent().getData();
        // With no URI there is nothing to show; the early return leaves fileReader null.
        if (uri == null) {
            Toast.makeText(this, getString(R.string.no_selected_file), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        fileReader = new UriTextStorage(this, uri);

        // Before Android 11 the permission is checked or requested here. When ensurePermission
        // returns true the file is checked at once, so the following onResume can load it;
        // otherwise onRequestPermissionsResult continues the flow. From Android 11 on, the check
        // happens in onResume instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            hasStoragePermission = ensurePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_STORAGE);
            if (hasStoragePermission) {
                checkFileSupported();
            }
        }

        // Analytics are logged only on first creation; on recreation the find toolbar visibility
        // saved in onSaveInstanceState is restored instead.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("has_data", getIntent().getData() != null);
            analytics.logEvent("reader_open", bundle);
        } else {
            findToolbar.setVisibility(savedInstanceState.getInt("mToolbarFindVisibility"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
        // The menu stays empty until the file is accepted; onResume and onRequestPermissionsResult
        // call this again once loaded is true.
        if (loaded) {
            getMenuInflater().inflate(R.menu.menu_view_file, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UsageTracker.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_find:
                if (loaded) {
                    findToolbar.show();
                }
                return true;
            case R.id.action_edit:
                if (loaded) {
                    // A writable file is opened for editing by its path. Otherwise the URI itself
                    // is handed on if the launching intent granted write access to it, and if
                    // neither applies a toast explains that editing isn't possible.
                    if (fileReader.canWrite()) {
                        startActivity(EditActivity.newEditFileIntent(this, new File(fileReader.getFilePath())));
                    } else if ((getIntent().getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0) {
                        startActivity(EditActivity.newEditUriIntent(this, getIntent().getData()));
                    } else {
                        Toast.makeText(this, getString(R.string.cant_edit_this_file), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            case R.id.button_home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE:
                // An empty result array, as on a cancelled request, counts as a denial and closes
                // the activity.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                } else {
                    hasStoragePermission = true;
                    // On rejection the message set by checkFileSupported stays in the content
                    // view, or the activity is already finishing.
                    if (!checkFileSupported()) {
                        break;
                    }
                    loadContent();
                    onCreateOptionsMenu(optionsMenu);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (redirectIfNeeded()) {
            return;
        }
        // From Android 11 on, access is rechecked on every resume, so coming back after
        // requestAllFilesAccess picks up newly granted access and re-runs the file checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            hasStoragePermission = hasAllFilesAccess();
            if (!hasStoragePermission) {
                requestAllFilesAccess();
                return;
            }
            checkFileSupported();
        }
        // Reloads the content on each resume while loaded, and clears the menu before re-inflating
        // so its items aren't added twice.
        if (hasStoragePermission && loaded) {
            loadContent();
            if (optionsMenu != null) {
                optionsMenu.clear();
                onCreateOptionsMenu(optionsMenu);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the activity is recreated.
        outState.putInt("mToolbarFindVisibility", findToolbar.getVisibility());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
