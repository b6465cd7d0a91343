/*
 * Declares no methods; Service holds one alongside its Storage and Clock.
 */
package helper;

public interface FileHelper {
}
