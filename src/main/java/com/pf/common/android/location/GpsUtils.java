package com.pf.common.android.location;

import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

import java.util.concurrent.TimeUnit;

/**
 * To judge which location is better and to get current last known location.
 *
 */
public enum GpsUtils {
    /**
     * An enum with no constants cannot be instantiated, so this type only holds static helpers.
     */
    ;
    /**
     * Fixes further apart than this window are judged by age alone; inside it, accuracy and
     * provider decide.
     */
    public static final long TIME_WINDOW_MILLIS = TimeUnit.MINUTES.toMillis(2);



    /**
     * Picks the better of a new Location reading and the current Location fix
     *
     * @param location            new location fix
     * @param currentBestLocation current best location fix
     * @return the new location if it is better than the current location fix, otherwise the current location fix
     */
    public static Location pickBetterLocation(@NonNull Location location, @Nullable Location currentBestLocation) {
        // With a null current fix the new location always wins.
        if (isBetterLocation(location, currentBestLocation)) {
            return location;
        }
        return currentBestLocation;
    }

    /**
     * get the current last known location.
     *
     * @param locationManager    LocationManager.
     * @param provider           LocationProvider.
     * @param fallbackLocation   If cannot create last known location, return this.
     * @return current last known location.
     */
    @Nullable
    public static Location getBestLastKnownLocation(LocationManager locationManager, String provider, Location fallbackLocation) {

        // Any exception from the lookup, such as a disabled or unknown provider, is logged and
        // treated as no fix.
        Location lastKnown;
        try {
            lastKnown = locationManager.getLastKnownLocation(provider);
        }
        catch (Exception e) {
            Log.warnWithThrowable("GpsUtils", provider, e);
            lastKnown = null;
        }

        // The fallback is returned unchanged when no last known fix exists or it is not better; it
        // may be null.
        if (lastKnown != null && isBetterLocation(lastKnown, fallbackLocation)) {
            fallbackLocation = lastKnown;
        }
        return fallbackLocation;
    }

    /**
     * Returns true when currentLocation is null. Example: a new fix 3 minutes newer wins even if
     * far less accurate, while one 3 minutes older always loses.
     */
    public static boolean isBetterLocation(Location location, Location currentLocation) {
        if (null == currentLocation) {
            return true;
        }

        // Check whether the new location fix is newer or older
        final long timeDeltaMillis = location.getTime() - currentLocation.getTime();
        boolean isSignificantlyNewer = timeDeltaMillis > TIME_WINDOW_MILLIS;
        boolean isSignificantlyOlder = timeDeltaMillis < -TIME_WINDOW_MILLIS;
        boolean isNewer = timeDeltaMillis > 0;

        if (isSignificantlyNewer) {
            // If it's been more than two minutes since the current location, use the new location
            return true;
        }
        else if (isSignificantlyOlder) {
            // If the new location is more than two minutes older, it must be worse
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentLocation.getAccuracy());
        boolean isLessAccurateMore = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // A newer fix up to 200 metres less accurate can still win when it comes from the same
        // provider.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        return isMoreAccurate || isNewer && !isLessAccurateMore || isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    /**
     * Checks whether two providers are the same
     */
    public static boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }




}
