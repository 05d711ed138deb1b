/*
 * Pairs a source rectangle and a target rectangle with a label and a resource key. All four are
 * public mutable fields set by the constructor. RegionBounds stores the four float edges of a
 * rectangle.
 */
package app.galtara;

public class MakeupRegionPair {
    public RegionBounds sourceBounds;
    public RegionBounds targetBounds;
    public String label;
    public String resourceKey;

    public MakeupRegionPair(RegionBounds sourceRegion, RegionBounds targetRegion, String labelText, String key) {
        sourceBounds = sourceRegion;
        targetBounds = targetRegion;
        label = labelText;
        resourceKey = key;
    }

    public RegionBounds getSourceBounds() {
        return sourceBounds;
    }

    public RegionBounds getTargetBounds() {
        return targetBounds;
    }

    public String getResourceKey() {
        return resourceKey;
    }

    public static class RegionBounds {
        public float left;
        public float top;
        public float right;
        public float bottom;

        /**
         * Edges are stored as given, with no check that left is below right or top below bottom.
         */
        public RegionBounds(float l, float t, float r, float b) {
            left = l;
            top = t;
            right = r;
            bottom = b;
        }

        /**
         * Leaves all four edges at 0.
         */
        public RegionBounds() {

        }
    }
}
