package category;

import android.location.Location;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.utility.CachedLocation;

/**
 * The live camera's location source (CameraCtrl.categoryHolder, the type one CameraCtrl piece gives it):
 * the current location is the app's cached fix, which CachedLocation keeps from the device's providers.
 */
public final class CategoryHolder {

    /** A copy of the cached location; null when none is known yet. */
    @Nullable
    public Location getCurrent() {
        return CachedLocation.getInstance().copyLastLocation();
    }
}
