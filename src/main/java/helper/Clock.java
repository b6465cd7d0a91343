/*
 * Declares no methods; Service holds an instance among its parts.
 */
package helper;

public interface Clock {
}
