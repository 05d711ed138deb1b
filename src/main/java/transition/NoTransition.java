package transition;

import com.bumptech.glide.load.DataSource;

/**
 * A {@link Transition} and {@link TransitionFactory} that does nothing.
 *
 * @param <R> The type of data this factory produces a transition for.
 */
public class NoTransition<R> implements Transition<R> {
    /**
     * Used to indicate no {@link Transition Transitions} should be applied.
     */
    public static final NoTransition<?> NO_ANIMATION = new NoTransition<>();

    /**
     * One instance serves every resource type. The unchecked casts below hold because transition
     * never touches its arguments.
     */
    public static final TransitionFactory<?> NO_ANIMATION_FACTORY = new NoAnimationFactory<>();

    /**
     * A simple {@link TransitionFactory} that always returns the {@link #NO_ANIMATION}.
     */
    public static class NoAnimationFactory<R> implements TransitionFactory<R> {
        @SuppressWarnings("unchecked")
        @Override
        public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
            return (Transition<R>) NO_ANIMATION;
        }
    }

    /**
     * Returns a cast of the singleton {@link #NO_ANIMATION}.
     */
    @SuppressWarnings("unchecked")
    public static <R> Transition<R> get() {
        return (Transition<R>) NO_ANIMATION;
    }

    @SuppressWarnings({"unchecked"})
    public static <R> TransitionFactory<R> getFactory() {
        return (TransitionFactory<R>) NO_ANIMATION_FACTORY;
    }

    /**
     * False tells the caller the drawable was not set here and must be set directly.
     */
    @Override
    public boolean transition(R current, ViewAdapter adapter) {
        // Nothing is animated.
        return false;
    }
}
