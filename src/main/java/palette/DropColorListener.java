package palette;

import androidx.annotation.Nullable;

/**
 * Told the colour the dropper picked (-1 when the pick found none); the runnable, when given, runs
 * once the colour has been applied.
 */
public interface DropColorListener {
    void onDropColor(int color, @Nullable Runnable afterApplied);
}
