/*
 * Wraps an Android file or content URI as a TextStorage. resolve() fills the name, path and size:
 * for file URIs from the file system, for content URIs from the provider's cursor. When the
 * provider gives no path, it maps the URI onto external storage paths instead. Failures leave a
 * user-facing message in errorMessage. read() and write() use the ContentResolver without needing
 * resolve(), and write() reuses the charset that read() detected.
 */
package app.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.wellarix.jnotepad.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import logging.Logger;

/**
 *
 * Reads and writes text through a URI and resolves the file's name, path and size.
 *
 * 1. Only the "file" and "content" schemes can be resolved.
 * 2. The name, path and size are known only after resolve() has succeeded.
 * 3. canWrite() runs file.canWrite() on the resolved file path.
 *
 */
public class UriTextStorage implements TextStorage
{
	private final Context context;
	private final Uri uri;
	/**
	 * Result of the last resolve(); canWrite() stays false until it is true.
	 */
	private boolean resolved;
	/**
	 * Set on failure by resolve() and its helpers, and never cleared on success.
	 */
	private String errorMessage;
	private String displayName;
	private String filePath;
	/**
	 * Charset name from the last read(); null makes write() use the platform default.
	 */
	private String encoding;
	/**
	 * Boxed so that null can mean unknown, as when the cursor has no size column.
	 */
	private Long fileSize;

	public UriTextStorage(Context context, Uri uri)
	{
		this.context = context;
		this.uri = uri;
		this.resolved = false;
		this.errorMessage = null;
		this.displayName = null;
		this.filePath = null;
		this.encoding = null;
		this.fileSize = null;
	}

	/**
	 * Same rule as FileTextStorage: a 100% match wins at once, otherwise the highest confidence,
	 * with ties going to UTF-8.
	 */
	private CharsetMatch detectEncoding(byte[] buffer)
	{
		CharsetDetector detector = new CharsetDetector();
		CharsetMatch[] matches = detector.setText(buffer).detectAll();
		if (matches == null || matches.length == 0)
		{
			return null;
		}
		CharsetMatch bestMatch = matches[0];
		if (bestMatch.getConfidence() == 100)
		{
			return bestMatch;
		}
		StringBuilder matchedCharsets = new StringBuilder(matches.length * 13 - 2);
		matchedCharsets.append(bestMatch.getName() + " (" + bestMatch.getConfidence() + "%)");
		for (int i = 1; i < matches.length; i++)
		{
			matchedCharsets.append(", ");
			matchedCharsets.append(matches[i].getName() + " (" + matches[i].getConfidence() + "%)");
			if (matches[i].getConfidence() > bestMatch.getConfidence())
			{
				bestMatch = matches[i];
			}
			else if (matches[i].getConfidence() == bestMatch.getConfidence())
			{
				if ("UTF-8".equals(matches[i].getName()))
				{
					bestMatch = matches[i];
				}
			}
		}
		Logger.log(Log.DEBUG, "UriFileHelper", uri + ": detected encoding " + matchedCharsets.toString());
		return bestMatch;
	}

	private String extractFilePath(Uri uri)
	{
		// Non-document URI: map the path after its first segment onto external storage.
		if (!DocumentsContract.isDocumentUri(context, uri))
		{
			String path = uri.getPath();
			if (path != null && path.startsWith("/"))
			{
				// For "/external/Documents/a.txt" the second slash is at index 9, so
				// "/Documents/a.txt" is appended to the external storage directory; a path with no
				// second slash is skipped.
				int index = path.indexOf("/", 1);
				if (index >= 0)
				{
					final File file = new File(Environment.getExternalStorageDirectory() + path.substring(index));
					// Check the file path is valid.
					if (file.exists())
					{
						return file.getAbsolutePath();
					}
				}
			}
		}
		// Document URI: the document id has the form "<volume>:<relative path>".
		String documentFilepath = null;
		// Any exception in this block is swallowed and null is returned.
		try
		{
			String documentId = DocumentsContract.getDocumentId(uri);
			String[] split = documentId.split(":");
			// An id with no colon or several colons splits to another length and gives null;
			// "primary:Download/x.txt" maps under the external storage directory, and any other
			// volume to /storage/<volume>/<path>.
			if (split.length == 2)
			{
				switch (split[0])
				{
					case "primary":
						final File file = new File(Environment.getExternalStorageDirectory() + File.separator + split[1]);
						// Check the file path is valid.
						if (file.exists())
						{
							documentFilepath = file.getAbsolutePath();
						}
						break;
					default:
						final File sdcardFile = new File("/storage/" + split[0] + "/" + split[1]);
						if (sdcardFile.exists())
						{
							documentFilepath = sdcardFile.getAbsolutePath();
						}
						break;
				}
			}
			Logger.log(Log.DEBUG, "UriFileHelper", "documentId: " + documentId);
			Logger.log(Log.DEBUG, "UriFileHelper", "documentFilepath: " + documentFilepath);
		}
		catch (Exception e)
		{
			// Do nothing.
		}
		return documentFilepath;
	}

	private byte[] readAllBytes(InputStream stream) throws IOException
	{
		try (ByteArrayOutputStream buffer = new ByteArrayOutputStream())
		{
			// Reads 8192-byte chunks until read() returns -1, so no length has to be known
			// beforehand.
			int bufferSize = 8192;
			byte[] data = new byte[bufferSize];
			int nRead;
			while ((nRead = stream.read(data, 0, data.length)) != -1)
			{
				buffer.write(data, 0, nRead);
			}
			return buffer.toByteArray();
		}
	}

	private boolean resolveContentUri()
	{
		// A null projection asks the provider for all its columns, so each column below is looked
		// up separately and may be missing.
		String[] projection = null;
		try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null))
		{
			if (cursor == null || !cursor.moveToFirst())
			{
				errorMessage = context.getString(R.string.file_does_not_exist);
				return false;
			}
			// Each column has its own try: getColumnIndexOrThrow throws for a missing column,
			// which is logged and reported to Crashlytics without stopping the rest.
			try
			{
				int index = cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
				displayName = cursor.getString(index);
				Logger.log(Log.DEBUG, "UriFileHelper", "_display_name: " + displayName);
			}
			catch (RuntimeException e)
			{
				Logger.log(Log.ERROR, "UriFileHelper", "Failed to get _display_name");
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			try
			{
				int index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
				filePath = cursor.getString(index);
				Logger.log(Log.DEBUG, "UriFileHelper", "_data: " + filePath);
			}
			catch (RuntimeException e)
			{
				filePath = null;
				Logger.log(Log.ERROR, "UriFileHelper", "Failed to get _data");
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			// A null or empty _data value falls back to mapping the URI itself onto a storage
			// path.
			if (filePath == null || filePath.isEmpty())
			{
				// Try to find True File Path
				filePath = extractFilePath(uri);
				Logger.log(Log.DEBUG, "UriFileHelper", "extractFilepathFromUri(uri): " + filePath);
			}
			try
			{
				int index = cursor.getColumnIndexOrThrow(OpenableColumns.SIZE);
				fileSize = cursor.getLong(index);
			}
			catch (RuntimeException e)
			{
				fileSize = null;
				Logger.log(Log.ERROR, "UriFileHelper", "Failed to get _size");
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			// Without a display name, the name comes from the file path if one was found; true is
			// returned whenever the cursor had a row, even if every column was missing.
			if (displayName == null || displayName.isEmpty())
			{
				if (StringUtils.isNullOrEmpty(filePath))
				{
					Logger.log(Log.DEBUG, "UriFileHelper", "mFilepath: " + filePath);
					Logger.log(Log.DEBUG, "UriFileHelper", "mFilename: " + displayName);
				}
				else
				{
					displayName = new File(filePath).getName();
					Logger.log(Log.DEBUG, "UriFileHelper", "mFilename: " + displayName + " (from filepath)");
				}
			}
			else
			{
				Logger.log(Log.DEBUG, "UriFileHelper", "mFilepath: " + filePath);
				Logger.log(Log.DEBUG, "UriFileHelper", "mFilename: " + displayName);
			}
			return true;
		}
		catch (SecurityException e)
		{
			// Reached when the provider refuses access; other exceptions from the query are not
			// caught here.
			e.printStackTrace();
			errorMessage = "Permission denied by file provider";
			return false;
		}
	}

	private boolean resolveFileUri()
	{
		String path = uri.getPath();
		if (path == null || path.isEmpty())
		{
			errorMessage = context.getString(R.string.filepath_cant_be_retrieved);
			return false;
		}
		// For a path such as "/", getName() is empty, which selects the generic message below.
		File file = new File(uri.getPath());
		displayName = file.getName();
		if (!file.exists())
		{
			if (displayName != null && !displayName.isEmpty())
			{
				errorMessage = context.getString(R.string.file_name_does_not_exist, displayName);
			}
			else
			{
				errorMessage = context.getString(R.string.file_does_not_exist);
			}
			return false;
		}
		// Path and size are filled only for an existing file, so getFileSize() stays null after a
		// failed resolve.
		filePath = file.getAbsolutePath();
		fileSize = file.length();
		return true;
	}

	@Override
	public String read()
	{
		// Works without resolve(), since the ContentResolver opens file and content URIs alike;
		// detection follows FileTextStorage.read(), including the 52% confidence floor.
		try (InputStream stream = context.getContentResolver().openInputStream(uri))
		{
			byte[] buffer = readAllBytes(stream);
			CharsetMatch bestMatch = detectEncoding(buffer);
			if (bestMatch != null && bestMatch.getConfidence() >= 52)
			{
				try
				{
					encoding = bestMatch.getName();
					return new String(buffer, encoding);
				}
				catch (UnsupportedEncodingException ignored)
				{
				}
			}
			encoding = null;
			return new String(buffer);
		}
		catch (FileNotFoundException e)
		{
			throw new RuntimeException("File does not exist");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Error reading file");
		}
	}

	@Override
	public void write(String content)
	{
		OutputStreamWriter stream = null;
		try
		{
			// Mode "wt" truncates, so shorter new text leaves no tail of the old content.
			OutputStream outputStream = context.getContentResolver().openOutputStream(uri, "wt");
			if (encoding != null)
			{
				try
				{
					stream = new OutputStreamWriter(outputStream, encoding);
				}
				catch (UnsupportedEncodingException e)
				{
					stream = new OutputStreamWriter(outputStream);
				}
			}
			else
			{
				stream = new OutputStreamWriter(outputStream);
			}
			stream.write(content);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Can't write to file", e);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Error writing to file");
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					// Closing flushes the writer, so the text is committed only here; a failure to
					// close is printed, not rethrown.
					stream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public boolean canWrite()
	{
		// A content URI whose path could not be found reports false, even if its provider would
		// accept writes.
		return (resolved && filePath != null && new File(filePath).canWrite());
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public String getFileExtension()
	{
		String extension = "";
		if (displayName != null && !displayName.isEmpty())
		{
			// Requiring i > 0 skips a leading dot: "a.txt" gives ".txt" including the dot, while
			// ".bashrc" and "notes" give "".
			int i = displayName.lastIndexOf(".");
			if (i > 0)
			{
				extension = displayName.substring(i);
			}
		}
		return extension;
	}

	public String getDisplayName()
	{
		return this.displayName;
	}

	public String getFilePath()
	{
		return this.filePath;
	}

	public Long getFileSize()
	{
		return this.fileSize;
	}

	public boolean resolve()
	{
		Logger.log(Log.DEBUG, "UriFileHelper", "Resolving URI: " + uri);
		String scheme = uri.getScheme();
		// A URI without a scheme fails at once with the path-not-retrievable message.
		if (scheme == null || scheme.isEmpty())
		{
			errorMessage = context.getString(R.string.filepath_cant_be_retrieved);
			return false;
		}
		resolved = false;
		if (scheme.equals("file"))
		{
			resolved = resolveFileUri();
		}
		else if (scheme.equals("content"))
		{
			resolved = resolveContentUri();
		}
		else
		{
			// Any other scheme sets the unsupported-scheme message and leaves resolved false.
			errorMessage = context.getString(R.string.scheme_not_supported);
		}
		return resolved;
	}
}
