package app.pool;

import androidx.annotation.NonNull;

/**
 * A helper class for verifying state associated with a recyclable object.
 */
public abstract class StateVerifier {
    /** Performs a simple verification to see if the object has been recycled. */
    public abstract void throwIfRecycled();

    /**
     * @param isRecycled {@code true} to indicate the object has been recycled and {@code false} to
     *                               indicate we have not been recycled.
     */
    public abstract void setRecycled(boolean isRecycled);

    @NonNull
    public static StateVerifier newInstance() {
        return new StateVerifier.DefaultStateVerifier();
    }

    public StateVerifier() { }

    public static class DefaultStateVerifier extends StateVerifier {
        /**
         * This field is volatile, so a release on one thread is seen by throwIfRecycled on another
         * thread without locking.
         */
        public volatile boolean isReleased;

        public DefaultStateVerifier() { }

        @Override
        public void setRecycled(boolean isRecycled) {
            isReleased = isRecycled;
        }

        @Override
        public void throwIfRecycled() {
            if (isReleased) {
                // Thrown when an object is used after it was handed back to its pool.
                throw new IllegalStateException("Already released");
            }
        }
    }
}
