package app.colorpicker;

import com.google.common.util.concurrent.ListenableFuture;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;

/**
 * An effect panel that shows its effect as an overlay over the image (the wig panel) and commits
 * it into the image only when asked.
 */
public interface BaseEffectSubPanel {
    /** Commits the effect into the image without the overlay. */
    ListenableFuture<BeautifierTaskInfo> applyWithoutOverlay();

    /** Shows the effect on the overlay (forcePreview: render a preview pass too). */
    ListenableFuture<BeautifierTaskInfo> setStyleOnOverlay(boolean forcePreview);

    /** The task of the effect as it stands, without touching the overlay. */
    ListenableFuture<BeautifierTaskInfo> getApplyTask();

    /** Renders the panel's current state into the image when the edit screen has no buffer for it. */
    default ListenableFuture<?> renderCurrentState() {
        return applyWithoutOverlay();
    }
}
