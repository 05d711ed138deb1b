package bubble;

/**
 * Told when the foundation bubble appears at a touch point and when it hides again.
 */
public interface FoundationBubbleListener {
    void onBubbleShown();

    void onBubbleHidden();
}
