package device;

import android.content.Context;

import com.torletro.uma.UMAUniqueID;

import app.context.PfCommon;

/** The id of this app install on this device, sent to the app's servers (see UMAUniqueID). */
public final class DeviceIdProvider {
    private DeviceIdProvider() {
    }

    public static String getDeviceId(Context context) {
        return UMAUniqueID.getId(context);
    }

    public static String getUmaId(Context context) {
        return getDeviceId(context);
    }

    public static String getID(Context context) {
        return getDeviceId(context);
    }

    /** Removes the install id's file of the older format; the id stays (see UMAUniqueID). */
    public static void cleanUp() {
        UMAUniqueID.removeOldIdFile(PfCommon.getContext());
    }
}
