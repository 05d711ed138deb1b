/*
 * Keeps one process-wide last known location in a lazily created singleton. updateLocation weighs
 * a new fix, the stored fix and the system's last known fixes through GpsUtils.pickBetterLocation,
 * then stores a copy of the winner. copyLastLocation hands out copies rather than the stored
 * object. The field is volatile, and copyLastLocation and updateLocation read it once into a
 * local, so a concurrent clearLastLocation cannot change the value they are working on.
 */
package com.torletro.youcammakeup.utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.Globals;
import com.pf.common.android.location.GpsUtils;

public final class CachedLocation {
    /**
     * The JVM initializes the holder class, and with it INSTANCE, only on the first getInstance
     * call, and does so once and thread-safely.
     */
    private final static class SingletonHolder {
        private final static CachedLocation INSTANCE = new CachedLocation();

        public static CachedLocation getInstance() {
            return INSTANCE;
        }
    }

    public static CachedLocation getInstance() {
        return SingletonHolder.getInstance();
    }

    @Nullable
    private volatile Location lastLocation;

    private CachedLocation() {
        // Do nothing
    }

    @Nullable
    private Location findLastKnownLocation(Context context) {
        // With no LocationManager, the lookup falls back to a copy of the stored location.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return copyLastLocation();
        }
        // Providers are asked in this order, each together with the stored location; the first
        // non-null answer wins, and null comes back when none gives one.
        final String[] providerList = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        Location tmp = null;
        for (String provider : providerList) {
            tmp = GpsUtils.getBestLastKnownLocation(locationManager, provider, lastLocation);
            if (tmp != null) {
                return tmp;
            }
        }
        return null;
    }

    @Nullable
    public Location copyLastLocation() {
        // Reading the volatile field once keeps a clear between the null check and the copy from
        // handing null to the Location copy constructor.
        final Location current = this.lastLocation;
        if (current == null) {
            return null;
        }
        return new Location(current);
    }

    /** Forgets the stored location, so the next read starts from a fresh fix. */
    public void clearLastLocation() {
        this.lastLocation = null;
    }

    public void updateLocation(@Nullable Location location) {
        // The branches cover each combination of new fix and stored fix; each stores a fresh copy
        // of the chosen location.
        final Location oldLocation = this.lastLocation;
        if (location == null) {
            if (oldLocation == null) {
                final Location lastLocal = findLastKnownLocation(Globals.getAppContext());
                // With neither a new fix nor a stored one, this stores a copy of the system's last
                // known fix, or leaves the field null.
                this.lastLocation = lastLocal != null ? new Location(lastLocal) : null;

            } else {
                // With only a stored fix, the stored fix competes with the system's last known
                // fix.
                this.lastLocation = new Location(GpsUtils.pickBetterLocation(oldLocation, findLastKnownLocation(Globals.getAppContext())));
            }
        } else if (oldLocation == null) {
            // With only a new fix, the new fix competes with the system's last known fix.
            this.lastLocation = new Location(GpsUtils.pickBetterLocation(location, findLastKnownLocation(Globals.getAppContext())));

        } else {
            // both locations are available
            final Location lastLocal = findLastKnownLocation(Globals.getAppContext());
            // The stored fix first competes with the system's fix, and the winner then competes
            // with the new fix.
            this.lastLocation = new Location(GpsUtils.pickBetterLocation(location, GpsUtils.pickBetterLocation(oldLocation, lastLocal)));
        }
    }
}
