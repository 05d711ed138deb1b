package listener;

/**
 * Told when animated layers were added to or removed from the layer editor.
 */
public interface PhotoAnimationListener {

    void onAnimationsChanged();
}
