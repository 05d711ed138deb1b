// Stand-in for the Minerix analytics SDK's entry class (not served by a registry): events are queued in the SDK's local MinerixStore; nothing is uploaded.
package minerix;

import app.context.PfCommon;

import java.util.Map;

public final class EventTracker {

    /** Told when the SDK starts or renews its session, with the session's ids. */
    public interface SessionListener {
        void onSessionStart(String sessionId, String sessionIdIdx);

        void onSessionUpdate(String sessionId, String sessionIdIdx);
    }

    private static MinerixStore store;

    private EventTracker() {
    }

    public static synchronized MinerixStore getStore() {
        if (store == null) {
            store = new MinerixStore(PfCommon.getContext());
        }
        return store;
    }

    /** Queues one event with its segmentation, counted count times. */
    public static void recordEvent(String key, Map<String, String> segmentation, int count) {
        getStore().addEvent(key, segmentation, count, 0, new TimeInfo());
    }
}
