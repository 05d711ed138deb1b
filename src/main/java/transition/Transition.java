package transition;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Encapsulates an animation to be run when a resource is shown in a view.
 *
 * @param <R> The type of resource being transitioned to.
 */
public interface Transition<R> {
    /**
     * @return True if the transition set the drawable on the view itself, false otherwise.
     */
    boolean transition(R currentResource, ViewAdapter adapter);

    /**
     * An interface for interfacing with the view. Allows Transitions to be agnostic to the view type
     * they're transitioning.
     */
    interface ViewAdapter {
        @Nullable
        Drawable getCurrentDrawable();

        /**
         * A transition that calls this should return true from transition, so the caller does not
         * set the resource again.
         */
        void setDrawable(Drawable drawable);

        View getView();
    }
}
