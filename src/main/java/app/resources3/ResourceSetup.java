package app.resources3;

/**
 * The resource tables the library reads (DrawableIds, StringResources, ViewIds ...) hold aapt's ids as constants,
 * so there is nothing to fill in at start.
 */
public final class ResourceSetup {
    private ResourceSetup() {
    }

    public static void init() {
    }
}
