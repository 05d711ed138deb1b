// Stand-in for an outside push SDK's message filter (not served by a registry): no such SDK runs here, so it handles no message itself.
package pushfilter;

import android.content.Context;

import java.util.Map;

public final class PushFilterHelper {

    private PushFilterHelper() {
    }

    /** Whether the outside push SDK takes this message over: never, as no such SDK is present. */
    public static boolean isHandledExternally(Context context, Map<String, String> data) {
        return false;
    }
}
