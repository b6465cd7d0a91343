package app.serial;

/**
 * Where a ValueWriter writes to.
 */
public interface ValueSink {
}
