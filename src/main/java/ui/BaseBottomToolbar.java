package ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pf.ymk.model.MakeupMode;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.widgetpool.toolbar.TopToolBar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the edit screen's bottom toolbars (the makeup menu and the looks bar): a fragment whose
 * view comes from getLayoutResId and that slides in and out of sight; listeners hear when such a
 * slide ends.
 */
public abstract class BaseBottomToolbar extends Fragment {

    /** Told when the toolbar's show/hide animation has ended. */
    public interface AnimationListener {
        void onAnimationEnd();
    }

    private static final long ANIMATION_DURATION_MS = 200L;

    private final List<AnimationListener> animationListeners = new CopyOnWriteArrayList<>();
    private boolean animating;

    @LayoutRes
    protected abstract int getLayoutResId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    /** The makeup mode the user picked on this toolbar; subclasses react to it. */
    protected void onMakeupModeSelected(MakeupMode mode) {
    }

    @Nullable
    public final EditViewActivity getEditViewActivity() {
        final Activity activity = getActivity();
        return activity instanceof EditViewActivity ? (EditViewActivity) activity : null;
    }

    /**
     * The edit screen's top toolbar. Throws once the toolbar is no longer attached to the edit
     * screen (the menu toolbar catches that and reads it as no toolbar).
     */
    public final TopToolBar getTopToolBar() {
        final EditViewActivity activity = getEditViewActivity();
        if (activity == null) {
            throw new IllegalStateException("Not attached to the edit screen");
        }
        return activity.getTopToolBar();
    }

    public final void addAnimationListener(@NonNull AnimationListener listener) {
        animationListeners.add(listener);
    }

    public final void removeAnimationListener(AnimationListener listener) {
        animationListeners.remove(listener);
    }

    public final boolean isAnimating() {
        return animating;
    }

    /**
     * Whether the screen moves to another feature room instead of opening a panel: the edit
     * screen's template names an AI room, which then opens (EditViewActivity.switchFeatureRoom).
     */
    public static boolean needSwitchFeatureRoom(androidx.fragment.app.FragmentActivity activity) {
        return activity instanceof EditViewActivity && ((EditViewActivity) activity).switchFeatureRoom();
    }

    /**
     * Slides the toolbar in (View.VISIBLE) or down out of sight (INVISIBLE or GONE), then tells the
     * animation listeners. Without a view only the state is kept.
     */
    public void setBarVisibility(int visibility) {
        final View view = getView();
        if (view == null) {
            return;
        }
        final boolean show = visibility == View.VISIBLE;
        if (show) {
            view.setVisibility(View.VISIBLE);
        }
        animating = true;
        view.animate().cancel();
        view.animate()
                .translationY(show ? 0f : view.getHeight())
                .setDuration(ANIMATION_DURATION_MS)
                .withEndAction(() -> {
                    if (!show) {
                        view.setVisibility(visibility);
                    }
                    onBarAnimationEnd();
                })
                .start();
    }

    private void onBarAnimationEnd() {
        animating = false;
        for (AnimationListener listener : animationListeners) {
            listener.onAnimationEnd();
        }
    }
}
