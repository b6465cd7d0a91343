/*
 * Reads a whole file into memory, guesses its charset with ICU's CharsetDetector and decodes it.
 * The guessed charset is kept in encoding so a later write() encodes the text the same way. A
 * write() before any read(), or after a weak or unsupported detection, uses the platform default
 * charset. I/O failures are rethrown as RuntimeExceptions.
 */
package app.file;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import logging.Logger;

/**
 * Reads or writes a text file given by its path, keeping the detected encoding.
 *
 */
public class FileTextStorage implements TextStorage
{
	private final String path;
	/**
	 * Set only by read(); null means the platform default charset.
	 */
	private String encoding;

	public FileTextStorage(String path)
	{
		this.path = path;
		this.encoding = null;
	}

	/**
	 * A 100% match is returned at once. Otherwise the highest confidence wins and a tie goes to
	 * UTF-8, so a logged list "ISO-8859-1 (60%), UTF-8 (60%)" yields UTF-8.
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
		Logger.log(Log.DEBUG, "PathFileHelper", path + ": detected encoding " + matchedCharsets.toString());
		return bestMatch;
	}

	@Override
	public String read()
	{
		File file = new File(path);
		try (DataInputStream stream = new DataInputStream(new FileInputStream(file)))
		{
			long fileSize = file.length();
			// The array is indexed by int, so sizes past Integer.MAX_VALUE are capped; readFully
			// throws EOFException if the file holds fewer bytes, which lands in the IOException
			// branch.
			if (fileSize > Integer.MAX_VALUE)
			{
				fileSize = Integer.MAX_VALUE;
			}
			byte[] buffer = new byte[(int) fileSize];
			stream.readFully(buffer);
			CharsetMatch bestMatch = detectEncoding(buffer);
			if (bestMatch != null && bestMatch.getConfidence() >= 52)
			{
				try
				{
					// encoding is assigned before decoding; an unsupported name falls through to
					// the reset to null below.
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
			throw new RuntimeException("File " + file.getName() + " does not exist");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Error reading file " + file.getName());
		}
	}

	@Override
	public void write(String content)
	{
		File file = new File(path);
		OutputStreamWriter stream = null;
		try
		{
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			if (encoding != null)
			{
				try
				{
					stream = new OutputStreamWriter(fileOutputStream, encoding);
				}
				catch (UnsupportedEncodingException e)
				{
					stream = new OutputStreamWriter(fileOutputStream);
				}
			}
			else
			{
				stream = new OutputStreamWriter(fileOutputStream);
			}
			stream.write(content);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Can't write to file " + file.getName() + ".", e);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Error writing to file " + file.getName());
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					// Closing flushes the writer, so the text reaches the file only here; an
					// IOException from close is printed, not rethrown.
					stream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
