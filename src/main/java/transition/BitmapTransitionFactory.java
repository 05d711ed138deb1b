package transition;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * Simply applies the given {@link Transition Transitions} to the loaded bitmap as is.
 */
public class BitmapTransitionFactory extends BitmapContainerTransitionFactory<Bitmap> {
    public BitmapTransitionFactory(@NonNull TransitionFactory<Drawable> transitionFactory) {
        super(transitionFactory);
    }

    /**
     * The loaded Bitmap itself is wrapped, so the drawable and the caller share one Bitmap.
     */
    @NonNull
    @Override
    public Bitmap getBitmap(@NonNull Bitmap data) {
        return data;
    }
}
