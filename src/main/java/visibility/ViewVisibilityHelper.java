package visibility;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Runs an action each time a view turns shown (it and its ancestors visible), as the no-face
 * panels use it to log that the hint appeared. The watch ends when the owner is destroyed.
 */
public final class ViewVisibilityHelper {

    private ViewVisibilityHelper() {
    }

    public static void onShown(final View view, final LifecycleOwner owner, final Runnable action) {
        final boolean[] shown = {false};
        final ViewTreeObserver.OnGlobalLayoutListener listener = () -> {
            final boolean nowShown = view.isShown();
            if (nowShown && !shown[0]) {
                action.run();
            }
            shown[0] = nowShown;
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
    }
}
