/*
 * An empty interface: implementing types inherit no methods from it.
 */
package storage;

public interface Storage {
}
