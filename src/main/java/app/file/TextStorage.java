/*
 * Contract for reading and writing a whole text document as one string.
 */
package app.file;

public interface TextStorage
{
	String read();
	void write(String content);
}
