/*
 * Holds a single compile-time integer constant, resourceId, for other code to use.
 */
package app.resources;

public abstract class ResourceIds {
    public static final int resourceId = 2131755068;
}
