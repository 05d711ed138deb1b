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
public abstract class BitmapContainerTransitionFactory<R> implements TransitionFactory<R> {
    public final TransitionFactory<Drawable> realFactory;

    public BitmapContainerTransitionFactory(TransitionFactory<Drawable> realFactory) {
        this.realFactory = realFactory;
    }

    @Override
    public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
        // Each build wraps a freshly built drawable transition, so the Bitmap conversion happens
        // only when the transition runs.
        Transition<Drawable> drawableTransition = realFactory.build(dataSource, isFirstResource);
        return new BitmapGlideAnimation(drawableTransition);
    }

    /**
     * Called on every transition, once per resource shown.
     */
    public abstract Bitmap getBitmap(R data);

    public final class BitmapGlideAnimation implements Transition<R> {
        public final Transition<Drawable> transition;

        public BitmapGlideAnimation(Transition<Drawable> transition) {
            this.transition = transition;
        }

        @Override
        public boolean transition(R current, ViewAdapter adapter) {
            // The view's Resources give the BitmapDrawable the view's display density.
            Resources resources = adapter.getView().getResources();
            Drawable bitmapDrawable = new BitmapDrawable(resources, getBitmap(current));
            return transition.transition(bitmapDrawable, adapter);
        }
    }
}
