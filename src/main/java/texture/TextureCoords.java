package texture;

import com.torletro.clgpuimage.Rotation;

/**
 * Texture coordinates of a quad's four corners, in the order the vertex arrays give them,
 * for each rotation, with optional flips.
 */
public final class TextureCoords {
    public static final float[] DEFAULT_COORDS = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };
    /** Same as {@link #DEFAULT_COORDS}. */
    public static final float[] NORMAL_COORDINATES = DEFAULT_COORDS;
    public static final float[] ROTATED_90_COORDS = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };
    public static final float[] ROTATED_180_COORDS = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };
    public static final float[] ROTATED_270_COORDS = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    private TextureCoords() {
    }

    /** Same as {@link #getRotation}. */
    public static float[] getRotatedCoordinates(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        return getRotation(rotation, flipHorizontal, flipVertical);
    }

    /**
     * Returns a new array: the coordinates for the rotation, then x mirrored when flipHorizontal
     * and y mirrored when flipVertical.
     */
    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords;
        switch (rotation) {
            case ROTATION_90:
                coords = ROTATED_90_COORDS.clone();
                break;
            case ROTATION_180:
                coords = ROTATED_180_COORDS.clone();
                break;
            case ROTATION_270:
                coords = ROTATED_270_COORDS.clone();
                break;
            default:
                coords = DEFAULT_COORDS.clone();
                break;
        }
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) {
                coords[i] = 1.0f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1.0f - coords[i + 1];
            }
        }
        return coords;
    }

}
