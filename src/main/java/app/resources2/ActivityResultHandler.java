package app.resources2;

import android.content.Intent;

/**
 * On Activity Result Handler.
 */
public class ActivityResultHandler {
    /**
     * @deprecated Always returns false.
     */
    @Deprecated
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles no result, so callers must process the activity result themselves.
        return false;
    }
}
