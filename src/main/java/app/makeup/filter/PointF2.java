/*
 * Mutable pair of float coordinates, both starting at zero.
 */
package app.makeup.filter;

public class PointF2 {
    public float x = 0;
    public float y = 0;
}
