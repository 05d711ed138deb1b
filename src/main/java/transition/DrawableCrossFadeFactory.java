package transition;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;

/**
 * A factory that produces {@link DrawableCrossFade Transitions} that animate in loaded resources.
 */
public class DrawableCrossFadeFactory implements TransitionFactory<Drawable> {
    public final int duration;
    public final boolean crossFade;
    public DrawableCrossFade drawableTransition;

    public DrawableCrossFadeFactory(int duration, boolean crossFade) {
        this.duration = duration;
        this.crossFade = crossFade;
    }

    @Override
    public Transition<Drawable> build(DataSource dataSource, boolean isFirstResource) {
        // Resources from the memory cache appear with no animation; isFirstResource has no effect
        // here.
        return dataSource == DataSource.MEMORY_CACHE ? NoTransition.getNoTransition() : getDrawableTransition();
    }

    /**
     * One DrawableCrossFade is created lazily and reused for every later build. Creation is not
     * synchronized.
     */
    public final Transition<Drawable> getDrawableTransition() {
        if (drawableTransition == null) {
            drawableTransition = new DrawableCrossFade(duration, crossFade);
        }
        return drawableTransition;
    }

    /**
     * A factory class that produces  {@link DrawableCrossFadeFactory} with a configurable animation
     * duration.
     */
    public static class Builder {
        public final int duration;
        public boolean crossFade;

        /**
         * Defaults are 300 ms and crossFade false.
         */
        public Builder() {
            this(300);
        }

        public Builder(int durationMillis) {
            this.duration = durationMillis;
        }

        public DrawableCrossFadeFactory build() {
            return new DrawableCrossFadeFactory(duration, crossFade);
        }
    }
}
