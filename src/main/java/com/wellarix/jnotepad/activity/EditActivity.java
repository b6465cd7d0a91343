/*
 * Opens the text editor in one of three modes: "create" for a new file in a folder, "editFile" for
 * a path on disk, or "editUri" for a content Uri. The static factories put the mode and its target
 * into intent extras. On first creation, onCreate checks these extras, stores them in the
 * EditViewModel and adds an EditFragment. On recreation it reuses the restored fragment and the
 * view model's state. Back presses and the toolbar up button both pass through the fragment's
 * closeWithConfirmation before the activity closes.
 */
package com.wellarix.jnotepad.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.wellarix.jnotepad.R;

import java.io.File;

import base.BaseActivity;
import app.browser.EditFragment;
import app.file.StringUtils;
import app.file.UriTextStorage;
import logging.Logger;
import viewmodel.EditViewModel;

/**
 * Intent actions:
 * - "create"
 * - "editFile"
 * - "editUri"
 */
public class EditActivity extends BaseActivity implements EditFragment.EditFragmentListener {

    /**
     * Keys are prefixed with the class's canonical name so they do not clash with other extras in
     * the same intent.
     */
    private static final String EXTRA_FILE_PATH =
        EditActivity.class.getCanonicalName() + ".extra.FILEPATH";
    private static final String EXTRA_DIR_PATH =
        EditActivity.class.getCanonicalName() + ".extra.DIRPATH";
    private static final String EXTRA_URI =
        EditActivity.class.getCanonicalName() + ".extra.URI";
    private static final String EXTRA_MODE =
        EditActivity.class.getCanonicalName() + ".extra.MODE";

    /**
     * Obtained through ViewModelProvider, so it outlives configuration changes and keeps the title
     * data when onCreate skips intent parsing.
     */
    private EditViewModel viewModel;
    /**
     * Assigned in both branches of onCreate, from the new instance or from the restored fragment.
     */
    private EditFragment editFragment = null;

    public static Intent newCreateIntent(@NonNull Context context, @NonNull String dirPath) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra(EXTRA_MODE, "create");
        intent.putExtra(EXTRA_DIR_PATH, dirPath);
        return intent;
    }

    public static Intent newEditUriIntent(@NonNull Context context, @NonNull Uri uri) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra(EXTRA_MODE, "editUri");
        // The Uri travels as a string and is parsed again in onCreate.
        intent.putExtra(EXTRA_URI, uri.toString());
        return intent;
    }

    public static Intent newEditFileIntent(@NonNull Context context, @NonNull File file) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra(EXTRA_MODE, "editFile");
        intent.putExtra(EXTRA_FILE_PATH, file.getAbsolutePath());
        return intent;
    }

    @Override
    public void onFileCreated(String filePath) {
        // Called by EditFragment once a file is created, replacing "New file" with the path.
        setTitle(filePath);
    }

    @Override
    public void onBackPressed() {
        // closeWithConfirmation decides whether the activity may close; when it returns false, the
        // editor stays open.
        if (editFragment.closeWithConfirmation()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        setContentView(R.layout.activity_edit);

        viewModel = new ViewModelProvider(this).get(EditViewModel.class);

        Toolbar topToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(topToolBar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String folderPath = intent.getStringExtra(EXTRA_DIR_PATH);
            String filePath = intent.getStringExtra(EXTRA_FILE_PATH);
            String uriString = intent.getStringExtra(EXTRA_URI);

            String mode = intent.getStringExtra(EXTRA_MODE);
            // A missing mode is inferred in the order file path, folder, Uri. For example, an
            // intent with both a file path and a folder opens the file for editing. With none of
            // them, the activity shows a toast and closes.
            if (mode == null || mode.isEmpty()) {
                Logger.log(Log.WARN, ".activity.EditActivity",
                    "EXTRA_ACTION returns null");

                // Infer the mode from whichever extra is present
                if (filePath != null && !filePath.isEmpty()) {
                    mode = "editFile";
                } else if (folderPath != null && !folderPath.isEmpty()) {
                    mode = "create";
                } else if (uriString != null && !uriString.isEmpty()) {
                    mode = "editUri";
                } else {
                    Toast.makeText(this,
                        "Path is not specified",
                        Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            }

            // Any other mode throws IllegalArgumentException. setAction runs before the checks
            // below, so a mode can be recorded even if its target then fails and the activity
            // finishes.
            if ("create".equals(mode) || "editFile".equals(mode) || "editUri".equals(mode)) {
                viewModel.setAction(mode);
            } else {
                throw new IllegalArgumentException("Invalid action \"" + mode + "\"");
            }

            // Each case checks its own target and finishes with a toast on failure, before any
            // fragment is added.
            switch (mode) {
                case "create":
                    if (StringUtils.isNullOrEmpty(folderPath)) {
                        Toast.makeText(this,
                            "Folder is not specified",
                            Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    viewModel.setDirpath(folderPath);
                    break;
                case "editFile":
                    if (StringUtils.isNullOrEmpty(filePath)) {
                        Toast.makeText(this,
                            getString(R.string.no_selected_file),
                            Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    File file = new File(filePath);
                    // Only existence is checked here.
                    if (!file.exists()) {
                        Toast.makeText(this,
                            "File " + file.getName() + " does not exist",
                            Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    viewModel.setFile(file);
                    break;
                case "editUri":
                    if (StringUtils.isNullOrEmpty(uriString)) {
                        Toast.makeText(this,
                            getString(R.string.no_selected_file),
                            Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    UriTextStorage storage = new UriTextStorage(this, Uri.parse(uriString));
                    // If resolve returns false, the activity finishes with the storage's error
                    // message; on success, its display name goes into the view model for the
                    // title.
                    if (!storage.resolve()) {
                        Toast.makeText(this,
                            storage.getErrorMessage(),
                            Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    viewModel.setUri(uriString, storage.getDisplayName());
                    break;
            }
            // The fragment receives all raw extras, but only the one matching the mode was checked
            // above.
            editFragment = EditFragment.newInstance(mode, folderPath, filePath, uriString);
            getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, editFragment)
                .commit();
        } else {
            // After recreation the fragment manager has already restored the fragment, so the
            // existing instance is looked up instead of adding a second one.
            editFragment = (EditFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
        }

        // The title falls back to "New file" when the view model has neither a file path nor a
        // Uri.
        String title = "New file";
        if (viewModel.getFilepath() != null || viewModel.getUri() != null) {
            title = viewModel.getFilename();
        }
        setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up goes through the same confirmation path as the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The result is ignored because nothing else in this method runs after it.
        redirectIfNeeded();
    }
}
