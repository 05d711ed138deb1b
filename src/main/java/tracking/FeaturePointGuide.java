package tracking;

/**
 * The editor's feature-point guide state: whether the shown image has makeup applied (EditViewActivity.updateFeaturePoints
 * sets it each time the feature points are shown).
 */
public class FeaturePointGuide {
    private boolean makeupApplied;

    public void setMakeupApplied(boolean makeupApplied) {
        this.makeupApplied = makeupApplied;
    }

    public boolean isMakeupApplied() {
        return makeupApplied;
    }
}
