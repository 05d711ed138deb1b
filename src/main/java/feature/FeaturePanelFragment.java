package feature;

/**
 * A fragment in the editor's feature panel container that closes itself: EditViewActivity's
 * closeFeaturePanel asks it to close and removes it in the close callback; other fragments there
 * are removed directly.
 */
public interface FeaturePanelFragment {

    /**
     * Closes the panel; {@code onClosed} runs once the close has finished.
     *
     * @param animate whether the close is animated
     * @param notify  whether the panel tells its listeners about the close
     */
    void closePanel(boolean animate, boolean notify, Runnable onClosed);
}
