/*
 * Chainable writer for string and boolean flag values; each write may throw IOException.
 */
package app.serial;

import java.io.IOException;

public interface FieldWriter {
    public FieldWriter writeString(String str) throws IOException;

    public FieldWriter writeFlag(boolean b) throws IOException;
}
