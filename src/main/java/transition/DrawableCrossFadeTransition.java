/*
 * Fades from the drawable the view adapter currently shows to the newly loaded one. It wraps both
 * in a two-layer TransitionDrawable, starts it for the configured duration and hands it to the
 * adapter.
 */
package transition;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * A transition that animates in loaded resources.
 */
public class DrawableCrossFadeTransition implements Transition<Drawable> {
    public final int duration;
    public final boolean isCrossFadeEnabled;

    public DrawableCrossFadeTransition(int duration, boolean isCrossFadeEnabled) {
        this.duration = duration;
        this.isCrossFadeEnabled = isCrossFadeEnabled;
    }

    @Override
    public boolean transition(Drawable currentDrawable, ViewAdapter adapter) {
        Drawable previous = adapter.getCurrentDrawable();
        // We might get null here, in which case we want a transparent drawable.
        if (previous == null) {
            previous = new ColorDrawable(Color.TRANSPARENT);
        }

        // Layer order matters, because startTransition fades from layer 0 to layer 1.
        TransitionDrawable result = new TransitionDrawable(new Drawable[]{previous, currentDrawable});

        // When cross-fade is off, the old layer stays fully drawn under the fading-in new one.
        // When it is on, the old layer also fades out.
        result.setCrossFadeEnabled(isCrossFadeEnabled);

        result.startTransition(duration);
        adapter.setDrawable(result);

        // Returns true because the adapter now holds the drawable.
        return true;
    }
}
