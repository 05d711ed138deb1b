/*
 * An immutable pair of int width and height, with value equality, a matching hash code and a "WxH"
 * string form.
 */
package w;

public final class Size2 {
    public final int width, height;

    public Size2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }

        if (obj instanceof Size2) {
            final Size2 other = (Size2) obj;
            return width == other.width && height == other.height;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Rotates width by 16 bits and XORs in height: for 2×3, width gives 0x20000, and XOR 3
        // gives 0x20003.
        return height ^ ((width << 16) | (width >>> 16));
    }

    @Override
    public String toString() {
        // For example 1920×1080 becomes "1920x1080".
        return width + "x" + height;
    }
}
