package app.colorpicker;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.ListenableFuture;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;

/**
 * A panel whose beautifier work the edit screen waits for: the top toolbar runs it before apply
 * and save, the menu toolbar before it switches to another feature room.
 */
public interface DeviceSource {
    /** Commits the panel's session edits; completes with the task applied (null: nothing to apply). */
    @NonNull
    ListenableFuture<BeautifierTaskInfo> prepareSession();

    /** The panel's pending task; by default the session commit. */
    @NonNull
    default ListenableFuture<BeautifierTaskInfo> getTaskFuture() {
        return prepareSession();
    }

    /** The skin care panels' name of {@link #prepareSession()}. */
    @NonNull
    default ListenableFuture<BeautifierTaskInfo> runDefaultApply() {
        return prepareSession();
    }
}
