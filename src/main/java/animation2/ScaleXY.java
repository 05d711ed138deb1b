/*
 * Mutable pair of x and y scale factors that defaults to 1 for both. set changes them in place.
 */
package animation2;

public class ScaleXY {

    public float scaleX;
    public float scaleY;

    public ScaleXY(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public ScaleXY() {
        this(1f, 1f);
    }

    /**
     * This overload is not Object.equals. It compares with ==, so NaN never matches.
     */
    public boolean equals(float newScaleX, float newScaleY) {
        return this.scaleX == newScaleX
                && this.scaleY == newScaleY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void set(float newScaleX, float newScaleY) {
        scaleX = newScaleX;
        scaleY = newScaleY;
    }

    @Override
    public String toString() {
        return getScaleX() + "x" + getScaleY();
    }
}
