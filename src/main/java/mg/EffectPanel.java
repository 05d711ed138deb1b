package mg;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.torletro.youcammakeup.widgetpool.toolbar.TopToolBar;

import event.PanelEvent;

/**
 * A photo-effect panel of the edit screen: its apply and cancel actions and the activity that
 * hosts it. The panels answer apply and cancel under several names; each default hands on to
 * the next, so a panel overrides any one of them.
 */
public interface EffectPanel {
    FragmentActivity getHostActivity();

    /** Applies the panel's effect (topToolBar: the toolbar that asked, or null). */
    default boolean apply(@Nullable TopToolBar topToolBar) {
        return onApplyClick(topToolBar);
    }

    default boolean onApplyClick(@Nullable TopToolBar topToolBar) {
        return onApplyPressed(topToolBar);
    }

    default boolean onApplyPressed(@Nullable TopToolBar topToolBar) {
        return onApplyClicked(null);
    }

    default boolean onApplyClicked(@Nullable PanelEvent event) {
        return onApplyRequest(event);
    }

    default boolean onApplyRequest(@Nullable PanelEvent event) {
        return false;
    }

    /** Leaves the panel without applying. */
    default boolean cancel() {
        return onBackPressed();
    }

    default boolean onBackPressed() {
        return onCancel();
    }

    default boolean onCancelPressed() {
        return onCancel();
    }

    default boolean onCancel() {
        return onBack();
    }

    default boolean onBack() {
        return false;
    }

    /** Another action of the host for the panel; false: not handled. */
    default boolean onPanelEvent(@Nullable PanelEvent event) {
        return false;
    }

    /** Asks the panel to refresh its editing state. */
    default void queryEditingState() {
    }
}
