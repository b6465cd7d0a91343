/*
 * An interface with no methods; Service keeps one as a field.
 */
package codec;

public interface Codec {
}
