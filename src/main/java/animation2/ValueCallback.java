package animation2;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.airbnb.lottie.value.LottieFrameInfo;

/**
 * Supplies a value for an animation. Subclasses can override {@link #getValue(LottieFrameInfo)} to
 * provide different values per frame; by default the fixed {@link #value} is returned.
 */
public class ValueCallback<T> {
    @Nullable
    public com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation<?, ?> animation;
    /**
     * One LottieFrameInfo is created per callback and handed to every getValue call instead of a
     * new one per frame.
     */
    public final LottieFrameInfo<T> frameInfo = new LottieFrameInfo<>();

    @Nullable
    public T value;

    public ValueCallback(
            @Nullable T value) {
        this.value = value;
    }

    @Nullable
    public T getValue(LottieFrameInfo<T> frameInfo) {
        return value;
    }

    /**
     * Final, so subclasses change the result only through getValue; by default the interpolation
     * inputs are ignored.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Nullable
    public final T getInterpolatedValue(
            float startFrame,
            float endFrame,
            T startValue,
            T endValue,
            float linearKeyframeProgress,
            float interpolatedKeyframeProgress,
            float overallProgress) {
        return getValue(
                frameInfo.set(
                        startFrame,
                        endFrame,
                        startValue,
                        endValue,
                        linearKeyframeProgress,
                        interpolatedKeyframeProgress,
                        overallProgress));
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public final void setAnimation(@Nullable com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation<?, ?> animation) {
        this.animation = animation;
    }
}
