package transition;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;

/**
 * A factory that produces {@link DrawableCrossFadeTransition Transitions} that animate in loaded
 * resources.
 */
public class DrawableCrossFadeFactory implements TransitionFactory<Drawable> {
    public final int duration;
    public final boolean isCrossFadeEnabled;
    public DrawableCrossFadeTransition resourceTransition;

    public DrawableCrossFadeFactory(int duration, boolean isCrossFadeEnabled) {
        this.duration = duration;
        this.isCrossFadeEnabled = isCrossFadeEnabled;
    }

    @Override
    public Transition<Drawable> build(DataSource dataSource, boolean isFirstResource) {
        // Resources from the memory cache appear with no animation; isFirstResource has no effect
        // here.
        return dataSource == DataSource.MEMORY_CACHE ? NoTransition.get() : getResourceTransition();
    }

    /**
     * One DrawableCrossFadeTransition is created lazily and reused for every later build. Creation
     * is not synchronized.
     */
    public final Transition<Drawable> getResourceTransition() {
        if (resourceTransition == null) {
            resourceTransition = new DrawableCrossFadeTransition(duration, isCrossFadeEnabled);
        }
        return resourceTransition;
    }

    /**
     * A factory class that produces  {@link DrawableCrossFadeFactory} with a configurable animation
     * duration.
     */
    public static class Builder {
        public final int durationMillis;
        public boolean isCrossFadeEnabled;

        /**
         * Defaults are 300 ms and isCrossFadeEnabled false.
         */
        public Builder() {
            this(300);
        }

        public Builder(int durationMillis) {
            this.durationMillis = durationMillis;
        }

        public DrawableCrossFadeFactory build() {
            return new DrawableCrossFadeFactory(durationMillis, isCrossFadeEnabled);
        }
    }
}
