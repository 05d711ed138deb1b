package panel;

/**
 * A feature panel fragment that is told when the user leaves it (the editing activity calls it on
 * the fragment in its feature panel container).
 */
public interface PanelLifecycle {
    void onLeavePanel();
}
