package app.resources;

public abstract class ResourceIds {
    /**
     * Set once when the class loads and never changed afterwards.
     */
    public static final int resourceId;

    static {
        resourceId = 2131755068;
    }
}
