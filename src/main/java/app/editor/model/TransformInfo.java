package app.editor.model;

/**
 * The transform factors of a layer: rotation in degrees, a uniform scale with its x and y parts, the mirror
 * multipliers (1 or -1) and the offset of the content. A new instance is the identity transform.
 */
public class TransformInfo {
    public float rotation;
    public float scale = 1f;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float mirrorX = 1f;
    public float mirrorY = 1f;
    public float offsetX;
    public float offsetY;

    public void copyFrom(TransformInfo other) {
        rotation = other.rotation;
        scale = other.scale;
        scaleX = other.scaleX;
        scaleY = other.scaleY;
        mirrorX = other.mirrorX;
        mirrorY = other.mirrorY;
        offsetX = other.offsetX;
        offsetY = other.offsetY;
    }

    public void set(TransformInfo other) {
        copyFrom(other);
    }
}
