/*
 * Hosts a plain-text editor for one document, opened in one of three modes: an existing file path,
 * a content URI, or a new file to be created in a folder. onCreate reads the mode and target from
 * the arguments on first start, or from saved state after recreation, stores them in an
 * activity-scoped EditViewModel and picks a TextStorage. onViewCreated then loads the text into
 * the EditText. A text watcher sets the view model's change flag, and the save paths and the
 * file-name dialog write the text back and clear it. Cursor positions are stored per file path or
 * URI string and restored in onStart.
 */
package app.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.ParcelableSpan;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.wellarix.jnotepad.R;
import com.wellarix.jnotepad.app.MainApplication;
import com.wellarix.jnotepad.widget.view.FindInTextToolbarView;

import java.io.File;

import dialog.InputDialog;
import logging.LogFormatter;
import logging.Logger;
import app.entities.OpenFileRecord;
import preference.CursorPositionStore;
import app.file.FileTextStorage;
import app.file.StringUtils;
import app.file.TextStorage;
import app.file.UriTextStorage;
import prefs.SharedPreferenceListener;
import task.ClearRecentsTask;
import viewmodel.EditViewModel;

public class EditFragment extends Fragment {
	/**
	 * Callback the host activity must implement, or onAttach throws; onFileCreated receives the
	 * bare name typed into the name dialog after a new file is written.
	 */
	public interface EditFragmentListener {
		void onFileCreated(String fileName);
	}

	/**
	 * Set in onAttach and cleared in onDetach, so it is only usable while attached.
	 */
	private EditFragmentListener listener = null;
	private FirebaseAnalytics analytics;
	private EditViewModel viewModel;
	/**
	 * Kept from onCreateOptionsMenu so the name dialog can replace the create-mode menu with the
	 * edit-file menu in place after the first save.
	 */
	private Menu menu = null;
	private FindInTextToolbarView findToolbar = null;
	private ScrollView scrollView = null;
	private EditText editText = null;
	/**
	 * Built lazily and reused; saveToFile sets it back to null so that the next close rebuilds it
	 * and its message shows the new file name.
	 */
	private AlertDialog unsavedChangesDialog = null;
	private InputDialog fileNameDialog = null;
	// Whether the name dialog, built once, closes the editor after this request's create
	private boolean closeAfterCreate = false;
	// Set after recreation so that restoring the text is not counted as a change
	private boolean skipNextChange = false;
	/**
	 * Source and target of read and write; null in create mode until a name is chosen, and
	 * repointed by saveToFile.
	 */
	private TextStorage openFile = null;

	/**
	 * The action must be "editFile", "editUri" or "create", or onCreate throws; the other three
	 * values may be null and are checked only by the action that needs them.
	 */
	public static EditFragment newInstance(@NonNull String action, @Nullable String dirpath,
										   @Nullable String filepath, @Nullable String uri) {
		Bundle args = new Bundle();
		args.putString("action", action);
		args.putString("dirpath", dirpath);
		args.putString("filepath", filepath);
		args.putString("uri", uri);

		EditFragment fragment = new EditFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (!(context instanceof EditFragmentListener)) {
			throw new ClassCastException(context.toString()
					+ " must implement EditFragment.EditFragmentListener");
		}
		listener = (EditFragmentListener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String action, dirpath, filepath, uri;
		setHasOptionsMenu(true);

		analytics = FirebaseAnalytics.getInstance(getContext());
		// Scoped to the activity, so action, paths and the change flag outlive this fragment
		// instance.
		viewModel = new ViewModelProvider(getActivity()).get(EditViewModel.class);

		// Arguments are read and "editor_open" is logged only on a first start; after recreation
		// the keys written by onSaveInstanceState are used. Because the action is restored from
		// the view model, a created file that was already saved reopens as "editFile" with its
		// path.
		if (savedInstanceState == null) {
			Bundle extra = getArguments();
			action = extra.getString("action");
			dirpath = extra.getString("dirpath");
			filepath = extra.getString("filepath");
			uri = extra.getString("uri");

			Bundle analyticsParams = new Bundle();
			analyticsParams.putString("open_mode", action);
			analytics.logEvent("editor_open", analyticsParams);
		} else {
			action = savedInstanceState.getString("vmAction");
			dirpath = savedInstanceState.getString("vmDirpath");
			filepath = savedInstanceState.getString("vmFilepath");
			uri = savedInstanceState.getString("vmUri");
			viewModel.setHasChanges(savedInstanceState.getBoolean("vmHasChanges"));
			viewModel.setFragmentOnCreateCount(savedInstanceState.getInt("vmFragmentOnCreateCount"));
			skipNextChange = true;
		}

		viewModel.onFragmentCreated();
		if (action == null || action.isEmpty()) {
			throw new IllegalArgumentException("Action is empty");
		}

		viewModel.setAction(action);
		String uriDisplayName = null;
		Long uriFileSize = null;
		File f = null;
		// Each rejected case shows a toast, finishes the activity and returns, leaving openFile
		// null and skipping the debug log below.
		switch (action) {
			case "editFile":
				if (StringUtils.isNullOrEmpty(filepath)) {
					Toast.makeText(getContext(), getString(R.string.no_selected_file), Toast.LENGTH_SHORT).show();
					getActivity().finish();
					return;
				}

				f = new File(filepath);
				if (!f.exists()) {
					Toast.makeText(getContext(), "File " + f.getName() + " does not exist",
							Toast.LENGTH_SHORT).show();
					getActivity().finish();
					return;
				}

				viewModel.setFile(f);
				openFile = new FileTextStorage(filepath);
				break;
			case "editUri":
				if (StringUtils.isNullOrEmpty(uri)) {
					Toast.makeText(getContext(), getString(R.string.no_selected_file), Toast.LENGTH_SHORT).show();
					getActivity().finish();
					return;
				}

				UriTextStorage uriFile = new UriTextStorage(getContext(), Uri.parse(uri));
				// resolve must succeed before the display name and size are read for the view
				// model and the log.
				if (!uriFile.resolve()) {
					Toast.makeText(getContext(), uriFile.getErrorMessage(), Toast.LENGTH_SHORT).show();
					getActivity().finish();
					return;
				}

				viewModel.setUri(uri, uriFile.getDisplayName());
				openFile = uriFile;
				uriDisplayName = uriFile.getDisplayName();
				uriFileSize = uriFile.getFileSize();
				break;
			case "create":
				if (StringUtils.isNullOrEmpty(dirpath)) {
					Toast.makeText(getContext(), "Folder is not specified", Toast.LENGTH_SHORT).show();
					getActivity().finish();
					return;
				}
				viewModel.setDirpath(dirpath);
				openFile = null;
				break;
			default:
				throw new IllegalArgumentException("Invalid action \"" + action + "\"");
		}

		// In create mode f stays null and is passed to describeFile as is.
		if (viewModel.getUri() != null) {
			Logger.log(Log.DEBUG, "fragment.EditFragment",
					LogFormatter.describeUri(action, uriDisplayName, uriFileSize, viewModel.getUri()));
		} else {
			Logger.log(Log.DEBUG, "fragment.EditFragment",
					LogFormatter.describeFile(action, f, viewModel.getFragmentOnCreateCount()));
		}
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		String action = viewModel.getAction();
		if (action == null || action.isEmpty()) {
			super.onCreateOptionsMenu(menu, inflater);
			return;
		}

		// The action changes to "editFile" after a created file is saved, so a later rebuild of
		// the menu inflates the edit-file menu.
		switch (viewModel.getAction()) {
			case "editFile":
				inflater.inflate(R.menu.menu_edit_file, menu);
				break;
			case "editUri":
				inflater.inflate(R.menu.menu_edit_uri, menu);
				break;
			case "create":
				inflater.inflate(R.menu.menu_create_file, menu);
				break;
		}

		this.menu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Reuse the view if it already exists
		if (getView() != null) {
			return getView();
		}

		View rootView = inflater.inflate(R.layout.fragment_edit, container, false);

		findToolbar = rootView.findViewById(R.id.toolbar_find);
		scrollView = rootView.findViewById(R.id.scroll_view);
		editText = rootView.findViewById(R.id.text_content);
		editText.addTextChangedListener(new TextWatcher() {
			private String previousText = "";

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The first callback after recreation is consumed without marking a change or
				// clearing spans.
				if (skipNextChange) {
					skipNextChange = false;
					return;
				}
				// Runs before the comparison on every edit, so formatting spans never stay in the
				// buffer.
				clearSpans(s);

				String text = s.toString();

				// previousText starts empty, so loading a non-empty file in onViewCreated sets the
				// flag; onViewCreated clears it right after setText. An empty file produces no
				// change.
				if (!text.equals(previousText)) {
					viewModel.setHasChanges(true);
					previousText = text;
				}
			}
		});
		editText.requestFocus();

		findToolbar.setTargetView(editText);
		// Restores whether the find bar was open, using the key written in onSaveInstanceState.
		if (savedInstanceState != null) {
			findToolbar.setVisibility(savedInstanceState.getInt("mToolbarFindVisibility"));
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dialogs still showing are closed here so they do not outlive the fragment's window.
		if (unsavedChangesDialog != null) {
			unsavedChangesDialog.dismiss();
		}
		if (fileNameDialog != null) {
			fileNameDialog.cancel();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
		LogFormatter.reset();
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_save:
				save();
				return true;
			// In create mode there is no path yet, so save-and-close goes through the name dialog
			// with closing enabled.
			case R.id.action_save_and_close:
				if ("create".equals(viewModel.getAction())) {
					createFile(true);
				} else {
					saveAndClose();
				}
				return true;
			case R.id.action_save_as:
				// Save as always asks for a new name in the view model's folder.
				createFile(false);
				return true;
			case R.id.action_find:
				findToolbar.show();
				return true;
			case R.id.action_close_without_saving:
				getActivity().finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("mToolbarFindVisibility", findToolbar.getVisibility());
		// Keys read back by onCreate after recreation; they must stay in step with it.
		outState.putString("vmAction", viewModel.getAction());
		outState.putString("vmDirpath", viewModel.getDirpath());
		outState.putString("vmFilepath", viewModel.getFilepath());
		outState.putString("vmFilename", viewModel.getFilename());
		outState.putString("vmUri", viewModel.getUri());
		outState.putBoolean("vmHasChanges", viewModel.hasChanges());
		outState.putInt("vmFragmentOnCreateCount", viewModel.getFragmentOnCreateCount());
		// The file path takes precedence over the URI as the cursor key, matching onStop, save and
		// onStart.
		if (viewModel.getFilepath() != null) {
			saveCursorPosition(viewModel.getFilepath());
		} else if (viewModel.getUri() != null) {
			saveCursorPosition(viewModel.getUri());
		}

		Logger.log(Log.DEBUG, "fragment.EditFragment", "onSaveInstanceState(outState) called");
	}

	@Override
	public void onStart() {
		super.onStart();

		int[] cursorPosition;
		if (viewModel.getFilepath() != null) {
			cursorPosition = CursorPositionStore.getInstance(getActivity()).getPosition(viewModel.getFilepath());
		} else {
			cursorPosition = CursorPositionStore.getInstance(getActivity()).getPosition(viewModel.getUri());
		}
		// A first element of -1 means no stored position. The stored offset is clamped to the
		// current text length, e.g. a stored 500 with 120 characters of text places the cursor at
		// 120. Only the start offset is applied.
		if (cursorPosition[0] != -1) {
			final int length = editText.getText().length();
			if (cursorPosition[0] > length) {
				cursorPosition[0] = length;
			}
			editText.setSelection(cursorPosition[0]);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Storing on every stop lets onStart restore the cursor after the app returns.
		if (viewModel.getFilepath() != null) {
			saveCursorPosition(viewModel.getFilepath());
		} else if (viewModel.getUri() != null) {
			saveCursorPosition(viewModel.getUri());
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Only on a fresh start with an opened file; after recreation the EditText restores its
		// own text, and the file is read again only to detect the encoding that save writes in.
		if (savedInstanceState == null && openFile != null) {
			// Recents are updated before reading, so the entry is added even if the read then
			// fails.
			addToRecents();
			try {
				// OutOfMemoryError is caught as well, since the whole file is read into one
				// string.
				String text = openFile.read();
				editText.setText(text);
				// Cleared after setText because the watcher has just flagged the loaded text as a
				// change.
				viewModel.setHasChanges(false);
			} catch (RuntimeException | OutOfMemoryError e) {
				Logger.log(Log.ERROR, "fragment.EditFragment", e.getMessage());
				FirebaseCrashlytics.getInstance().recordException(e);

				final String message = e instanceof OutOfMemoryError ? "Out of memory, file size is too large"
						: e.getMessage();

				// The error toast is shown and the activity finished through the UI thread,
				// leaving the editor unusable after a failed load.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}
				});
			}
		} else if (openFile != null) {
			try {
				openFile.read();
			} catch (RuntimeException | OutOfMemoryError e) {
				Logger.log(Log.ERROR, "fragment.EditFragment", e.getMessage());
			}
		}
	}

	/**
	 * Asks whether to save unsaved changes before closing the editor
	 *
	 * @return true if there are no unsaved changes and the editor can be closed
	 */
	public boolean closeWithConfirmation() {
		// With no unsaved changes the caller may close at once; otherwise the dialog is shown,
		// false is returned, and any closing is done by the dialog's buttons.
		if (!viewModel.hasChanges()) {
			Bundle analyticsParams = new Bundle();
			analyticsParams.putString("close_mode", "no_unsaved_changes");
			analytics.logEvent("editor_close", analyticsParams);

			return true;
		}

		if (unsavedChangesDialog == null) {
			// Save creates the file in create mode or otherwise saves and closes, logging
			// "editor_close" only when the save succeeds; Don't Save finishes the activity; Cancel
			// only dismisses.
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							if ("create".equals(viewModel.getAction())) {
								createFile(true);
							} else if (saveAndClose()) {
								Bundle analyticsParams = new Bundle();
								analyticsParams.putString("close_mode", "save_and_close");
								analytics.logEvent("editor_close", analyticsParams);
							}
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							Bundle analyticsParams = new Bundle();
							analyticsParams.putString("close_mode", "close_without_saving");
							analytics.logEvent("editor_close", analyticsParams);

							getActivity().finish();
							break;
						case DialogInterface.BUTTON_NEUTRAL:
							break;
					}
				}
			};

			unsavedChangesDialog = new AlertDialog.Builder(getContext())
					.setMessage("Save changes to " + (viewModel.getFilename() != null ? viewModel.getFilename() : "New file") + "?")
					.setPositiveButton("Save", dialogClickListener)
					.setNegativeButton("Don't Save", dialogClickListener)
					.setNeutralButton("Cancel", dialogClickListener).create();
		}

		unsavedChangesDialog.show();

		return false;
	}

	/**
	 * Without storage, falls back to the view model's file path and throws if there is none. On
	 * success clears the change flag and stores the cursor; on failure logs, reports to
	 * Crashlytics, shows the error and returns false with the flag unchanged.
	 */
	public boolean save() {
		if (openFile == null) {
			String filepath = viewModel.getFilepath();
			if (filepath == null || filepath.isEmpty()) {
				throw new IllegalStateException("No filepath to save to");
			}

			openFile = new FileTextStorage(filepath);
		}

		try {
			openFile.write(editText.getText().toString());
			viewModel.setHasChanges(false);

			Toast.makeText(getActivity(), "Saved to " + viewModel.getFilename(), Toast.LENGTH_SHORT).show();
			if (viewModel.getFilepath() != null) {
				saveCursorPosition(viewModel.getFilepath());
			} else if (viewModel.getUri() != null) {
				saveCursorPosition(viewModel.getUri());
			}

			return true;
		} catch (RuntimeException e) {
			Logger.log(Log.ERROR, "fragment.EditFragment", e.getMessage());
			FirebaseCrashlytics.getInstance().recordException(e);

			new AlertDialog.Builder(getActivity())
					.setMessage(e.getMessage())
					.show();

			return false;
		}
	}

	public boolean saveAndClose() {
		// Finishes only after a successful save, so a failed write keeps the editor open with its
		// text.
		if (save()) {
			getActivity().finish();
			return true;
		}
		return false;
	}

	/**
	 * Writes to a new FileTextStorage and adopts the path only if the write succeeds and a regular
	 * file then exists there. If the write succeeds but no regular file is found, false is
	 * returned with no error shown.
	 */
	public boolean saveToFile(String filepath) {
		if (filepath == null || filepath.isEmpty()) {
			throw new IllegalArgumentException("No filepath specified");
		}

		File f = new File(filepath);
		String filename = f.getName();

		FileTextStorage textStorage = new FileTextStorage(filepath);

		try {
			textStorage.write(editText.getText().toString());
			if (f.exists() && f.isFile()) {
				viewModel.setFile(f);
				viewModel.setHasChanges(false);
				openFile = textStorage;

				// Forces the unsaved-changes dialog to be rebuilt with the new file name.
				unsavedChangesDialog = null;

				Toast.makeText(getActivity(), "Saved to " + filename, Toast.LENGTH_SHORT).show();
				saveCursorPosition(filepath);
				addToRecents();

				return true;
			}
		} catch (RuntimeException e) {
			Logger.log(Log.ERROR, "fragment.EditFragment", e.getMessage());
			FirebaseCrashlytics.getInstance().recordException(e);

			new AlertDialog.Builder(getActivity())
					.setMessage(e.getMessage())
					.show();
		}

		return false;
	}

	private void createFile(final boolean closeAfter) {
		if (StringUtils.isNullOrEmpty(viewModel.getDirpath())) {
			Toast.makeText(getContext(), "Folder is not specified", Toast.LENGTH_SHORT).show();
			return;
		}

		// The dialog and its listener are built once, so the close choice of each request is
		// passed through this field and read at submit time.
		closeAfterCreate = closeAfter;
		if (fileNameDialog == null) {
			fileNameDialog = new InputDialog(getContext(), new InputDialog.OnSubmitListener() {
				@Override
				public void onSubmit(final DialogInterface dialog, String input) {
					String reason;
					String success = "false";

					final SharedPreferenceListener prefs = SharedPreferenceListener.getInstance();
					// Checks run in order: empty, leading dot unless allowed, path separator,
					// extension rules, existing file. Each failure refocuses the input and keeps
					// the dialog open.
					if (input.isEmpty()) {
						reason = "name_empty";
						Toast.makeText(getContext(), "File name can't be empty", Toast.LENGTH_SHORT).show();
						fileNameDialog.focusInput();
					} else if (input.startsWith(".") && !prefs.isDotNameAllowed()) {
						reason = "name_starts_with_dot";
						Toast.makeText(getContext(), "File name cannot start with dot", Toast.LENGTH_SHORT).show();
						fileNameDialog.focusInput();
					} else if (input.contains(File.separator)) {
						reason = "name_contains_separator";

						Toast.makeText(getContext(), "File name cannot contain slash", Toast.LENGTH_SHORT).show();
						fileNameDialog.focusInput();
					} else {
						boolean hasExtension = MainApplication.hasExtension(input);

						// A name passes when it has an extension accepted by isSupportedFileName,
						// or has none and the setting allows that. For example "notes" with the
						// setting off is rejected as "ext_missing" and offered back as
						// "notes.txt".
						if ((hasExtension || prefs.isNoExtensionAllowed())
								&& (!hasExtension || MainApplication.isSupportedFileName(input))) {
							File f = new File(viewModel.getDirpath() + File.separator + input);
							// An existing file is never overwritten; the user must pick another
							// name.
							if (f.exists()) {
								reason = "name_exists";

								Toast.makeText(getContext(), "File name already exists", Toast.LENGTH_SHORT).show();
								fileNameDialog.focusInput();
							} else if (saveToFile(f.getAbsolutePath())) {
								reason = "success";
								success = "true";

								dialog.dismiss();

								viewModel.setFile(f);
								listener.onFileCreated(input);

								// The menu is swapped only when leaving create mode; Save as from
								// "editFile" keeps the current menu.
								if ("create".equals(viewModel.getAction())) {
									menu.clear();
									MenuInflater inflater = getActivity().getMenuInflater();
									inflater.inflate(R.menu.menu_edit_file, menu);
								}

								viewModel.setAction("editFile");

								if (closeAfterCreate) {
									getActivity().finish();
								}
							} else {
								reason = "create_failed";
								Toast.makeText(getContext(), "Failed to create file", Toast.LENGTH_SHORT).show();
							}
						} else {
							if (hasExtension) {
								reason = "ext_not_supported";
							} else {
								reason = "ext_missing";
								Toast.makeText(getContext(), "To save without file extension, go to settings", Toast.LENGTH_SHORT).show();
							}

							String confirmFilename = input + ".txt";

							fileNameDialog.setTitle("Confirm File Name");
							fileNameDialog.setText(confirmFilename);
							fileNameDialog.focusInput();
						}
					}

					// Each submit logs one "create_file" event with its reason; a successful
					// create that closes the editor also logs "editor_close".
					Bundle analyticsParams = new Bundle();
					analyticsParams.putString("success", success);
					analyticsParams.putString("reason", reason);
					analytics.logEvent("create_file", analyticsParams);

					if (closeAfterCreate && "true".equals(success)) {
						analyticsParams = new Bundle();
						analyticsParams.putString("close_mode", "create_file_and_close");
						analytics.logEvent("editor_close", analyticsParams);
					}
				}
			});
			fileNameDialog.setHint("Enter file name");
		}

		// The title is reset on each show because a rejected extension changes it to "Confirm File
		// Name".
		fileNameDialog.setTitle("Create New File");
		fileNameDialog.show();
	}

	private void clearSpans(Editable s) {
		int start = 0;
		int end = s.length();

		// Collects every ParcelableSpan over the whole text first, then removes each one.
		Object spans[] = s.getSpans(start, end, ParcelableSpan.class);
		int n = spans.length;
		for (int i = 0; i < n; i++) {
			s.removeSpan(spans[i]);
		}
	}

	private void saveCursorPosition(String filepath) {
		// Both selection ends are stored, keyed by the given path or URI string.
		int selectionStart = editText.getSelectionStart();
		int selectionEnd = editText.getSelectionEnd();

		CursorPositionStore.getInstance(getActivity()).savePosition(filepath, selectionStart, selectionEnd);
	}

	private void addToRecents() {
		String filepath = viewModel.getFilepath();
		// Only path-based files are recorded; URI documents and unsaved new files have no file
		// path and are skipped.
		if (filepath == null || filepath.isEmpty()) {
			return;
		}

		File file = new File(filepath);
		if (file.isHidden()) {
			return;
		}

		String fullPath = file.getAbsolutePath();
		String primaryDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();

		// Files outside primary external storage, and hidden files above, are left out of recents.
		if (!fullPath.startsWith(primaryDirPath)) {
			return;
		}

		// The part after the storage root, e.g. root /storage/emulated/0 and file
		// /storage/emulated/0/Docs/a.txt give /Docs/a.txt.
		String internalPath = fullPath.substring(primaryDirPath.length());

		OpenFileRecord fileRecord = new OpenFileRecord(fullPath, "primary", 0, primaryDirPath,
				internalPath);

		new ClearRecentsTask(getActivity().getApplication()).add(fileRecord);
	}
}
