package transition;

import com.bumptech.glide.load.DataSource;

/**
 * A factory class that produces {@link Transition Transitions} for particular
 * {@link DataSource DataSources}.
 *
 * @param <R> The type of resource the contents of which this factory will transition to.
 */
public interface TransitionFactory<R> {
    /**
     * Returns a transition to use for a resource loaded from the given {@link DataSource}.
     *
     * @param dataSource      The source of the transitioning resource.
     * @param isFirstResource True if this is the first resource that will be set on a view for
     *                        a given request.
     */
    Transition<R> build(DataSource dataSource, boolean isFirstResource);
}
