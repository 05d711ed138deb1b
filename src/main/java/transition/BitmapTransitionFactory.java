package transition;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;

/**
 * A utility class to apply the given {@link Transition} {@link TransitionFactory} to the given
 * {@link Bitmap}.
 */
public abstract class BitmapTransitionFactory<R> implements TransitionFactory<R> {
    public final TransitionFactory<Drawable> transitionFactory;

    public BitmapTransitionFactory(TransitionFactory<Drawable> transitionFactory) {
        this.transitionFactory = transitionFactory;
    }

    @Override
    public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
        // Each build wraps a freshly built drawable transition, so the Bitmap conversion happens
        // only when the transition runs.
        Transition<Drawable> drawableTransition = transitionFactory.build(dataSource, isFirstResource);
        return new BitmapViewTransition(drawableTransition);
    }

    /**
     * Called on every transition, once per resource shown.
     */
    public abstract Bitmap transform(R data);

    public final class BitmapViewTransition implements Transition<R> {
        public final Transition<Drawable> drawableTransition;

        public BitmapViewTransition(Transition<Drawable> drawableTransition) {
            this.drawableTransition = drawableTransition;
        }

        @Override
        public boolean transition(R current, ViewAdapter adapter) {
            // The view's Resources give the BitmapDrawable the view's display density.
            Resources resources = adapter.getView().getResources();
            Drawable bitmapDrawable = new BitmapDrawable(resources, transform(current));
            return drawableTransition.transition(bitmapDrawable, adapter);
        }
    }
}
