package w.dialogs;

/**
 * Told of the back key while a busy view shows (LookSharingActivity's share progress).
 */
public interface OnBackPressedListener {
    /** True when the press was consumed; false lets the busy view handle it as usual. */
    boolean onBackPressed();
}
