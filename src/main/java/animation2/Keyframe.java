/*
 * Holds one keyframe segment of an animated value: a start and end value, the frame span between
 * them and an optional interpolator. The progress getters turn frames into a fraction of the
 * composition's duration and cache it on first call. The value getters unbox the start or end
 * value to a float or int and cache that too. A keyframe built from a single value has no
 * composition, so its progress range is fixed at 0 to 1 and it counts as static.
 */
package animation2;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

public class Keyframe<T> {
    @Nullable
    public final com.airbnb.lottie.LottieComposition composition;
    /**
     * Float.MIN_VALUE is the smallest positive float, not the most negative one; here it marks a
     * progress that the getters have not computed yet.
     */
    public float startProgress = Float.MIN_VALUE;
    public float endProgress = Float.MIN_VALUE;
    public PointF pathCp1 = null;
    public PointF pathCp2 = null;

    @Nullable
    public final T startValue;
    @Nullable
    public T endValue;
    public final float startFrame;
    @Nullable
    public Float endFrame;
    @Nullable
    public final Interpolator interpolator;

    // Sentinel values mark a cached value that has not been read yet.
    public float startValueFloat = -3987645.8f;
    public float endValueFloat = -3987645.8f;

    public int startValueInt = 784923401;
    public int endValueInt = 784923401;

    /**
     * A null endFrame makes getEndProgress end this keyframe at progress 1.
     */
    public Keyframe(
            com.airbnb.lottie.LottieComposition composition, @Nullable T startValue, @Nullable T endValue,
            @Nullable Interpolator interpolator, float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Used for values that aren't animated.
     */
    public Keyframe(final T value) {
        composition = null;
        startFrame = Float.MIN_VALUE;
        endFrame = Float.MAX_VALUE;
        startValue = value;
        endValue = value;
        interpolator = null;
    }

    /**
     * The range is half-open, so a progress equal to the end progress lies outside this keyframe.
     * A keyframe without a composition covers 0 inclusive to 1 exclusive.
     */
    public boolean containsProgress(@FloatRange float progress) {
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    /**
     * The start progress is read through getStartProgress, so it is computed and cached first.
     * Without a composition this returns 1 on every call and caches nothing.
     */
    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        } else if (endProgress == Float.MIN_VALUE) {
            if (endFrame == null) {
                endProgress = 1f;
            } else {
                // Example: startFrame 30, endFrame 45 and getDurationFrames() 60 add 0.25 to the
                // start progress.
                float durationFrames = composition.getDurationFrames();
                float endValueProgress = (endFrame - startFrame) / durationFrames;
                endProgress = getStartProgress() + endValueProgress;
            }
        }
        return endProgress;
    }

    /**
     * A non-Float endValue throws ClassCastException, and a null one throws NullPointerException
     * while unboxing.
     */
    public float getEndValueFloat() {
        if (endValueFloat == -3987645.8f) {
            endValueFloat = (Float) endValue;
        }
        return endValueFloat;
    }

    public int getEndValueInt() {
        if (endValueInt == 784923401) {
            endValueInt = (Integer) endValue;
        }
        return endValueInt;
    }

    /**
     * The progress is measured from the composition's start frame, not from frame 0. Without a
     * composition this returns 0 on every call.
     */
    public float getStartProgress() {
        if (composition == null) {
            return 0f;
        } else if (startProgress == Float.MIN_VALUE) {
            // Example: startFrame 30, getStartFrame() 0 and getDurationFrames() 60 give 0.5.
            startProgress = (startFrame - composition.getStartFrame())
                    / composition.getDurationFrames();
        }
        return startProgress;
    }

    public float getStartValueFloat() {
        if (startValueFloat == -3987645.8f) {
            startValueFloat = (Float) startValue;
        }
        return startValueFloat;
    }

    public int getStartValueInt() {
        if (startValueInt == 784923401) {
            startValueInt = (Integer) startValue;
        }
        return startValueInt;
    }

    /**
     * Only the interpolator decides this. The single-value constructor leaves it null, so such
     * keyframes are always static.
     */
    public boolean isStatic() {
        return interpolator == null;
    }

    @Override
    public String toString() {
        return "Keyframe{" +
                "startValue=" + startValue +
                ", endValue=" + endValue +
                ", startFrame=" + startFrame +
                ", endFrame=" + endFrame +
                ", interpolator=" + interpolator +
                '}';
    }
}
