package app.colorpicker;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.ListenableFuture;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;

/**
 * What the edit screen's top toolbar runs before apply/save: the pending beautifier task of the
 * panel or fragment that is shown. A screen with no beautifier work hands over a provider whose
 * future completes at once with null (AnimationFragment.NullTaskProvider).
 */
public interface TaskProvider {
    /** The task to wait for; completes with null when there is nothing to apply. */
    @NonNull
    ListenableFuture<BeautifierTaskInfo> provideTask();
}
