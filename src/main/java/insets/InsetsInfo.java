package insets;

/**
 * The insets, in pixels, that the system bars and the display cutout take on each side of a view.
 */
public final class InsetsInfo {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public InsetsInfo(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
