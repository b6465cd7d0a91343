/*
 * Writes boolean, int, long or object values into a given ValueSink. Each call returns a
 * ValueWriter so calls can be chained, and failures surface as IOException.
 */
package app.serial;

import java.io.IOException;

public interface ValueWriter {
    ValueWriter writeBoolean(ValueSink sink, boolean val) throws IOException;
    ValueWriter writeInt(ValueSink sink, int val) throws IOException;
    ValueWriter writeLong(ValueSink sink, long val) throws IOException;
    ValueWriter writeObject(ValueSink sink, Object val) throws IOException;
}
