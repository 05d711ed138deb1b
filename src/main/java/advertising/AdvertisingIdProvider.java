package advertising;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.context.PfCommon;

/**
 * The device's advertising id, read from Google Play services.
 */
public final class AdvertisingIdProvider {

    private AdvertisingIdProvider() {
    }

    /**
     * Null when Play services can't answer. Blocks on Play services: call it off the main thread.
     */
    public static String getAdvertisingId() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(PfCommon.getContext());
            return info == null ? null : info.getId();
        } catch (Exception e) {
            return null;
        }
    }
}
