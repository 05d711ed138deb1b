package app.launcher3;

/**
 * A media store file as the photo pickers and share pages read it: its path on the device.
 */
public final class ImageInfo {
    private final String path;

    public ImageInfo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
