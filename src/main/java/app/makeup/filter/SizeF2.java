/*
 * Mutable float width and height, both starting at zero.
 */
package app.makeup.filter;

public class SizeF2 {
    public float width = 0;
    public float height = 0;
}
