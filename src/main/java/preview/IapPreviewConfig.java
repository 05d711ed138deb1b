package preview;

/**
 * Whether the camera panels open the purchase preview when the selected item is tapped again (the
 * camera eyelash panel's palette filter).
 */
public final class IapPreviewConfig {
    private IapPreviewConfig() {
    }

    /** Value given nowhere in the tree: false, so a second tap opens no preview. */
    public static boolean isEnabled() {
        return false;
    }
}
