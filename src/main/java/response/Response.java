/*
 * An empty marker interface: implementing it adds no methods.
 */
package response;

public interface Response {
}
