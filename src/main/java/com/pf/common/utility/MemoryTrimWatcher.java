/*
 * The constructor registers at once on the PfCommon context, so a watcher is live from creation
 * until unregister runs. That happens either when its owner calls it or when the first callback
 * finds the listener collected. Trim levels pass through unchanged, and low-memory events reach
 * only listeners that also implement LowMemoryListener.
 */
package com.pf.common.utility;

import android.content.ComponentCallbacks;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import java.lang.ref.WeakReference;

import app.context.PfCommon;

/**
 * Forwards memory callbacks to a weakly held listener and unregisters itself once the
 * listener is gone.
 */
public final class MemoryTrimWatcher {
    /**
     * Created once per watcher, so register and unregister pass the same instance.
     */
    public final ComponentCallbacksImpl callbacks = new ComponentCallbacksImpl();
    public final WeakReference<TrimMemoryListener> listenerRef;


    public MemoryTrimWatcher(TrimMemoryListener listener) {
        listenerRef = new WeakReference<>(listener);
        PfCommon.getContext().registerComponentCallbacks(callbacks);
    }

    public interface TrimMemoryListener {
        void onTrimMemory(int level);
    }

    public interface LowMemoryListener extends TrimMemoryListener {
        void onLowMemory();
    }

    /**
     * Scales the memory class down as the trim level rises; -1 at the highest levels.
     */
    public static int scaledTrimLevel(int memoryClass, int level) {
        // Example with memoryClass 192: level 80 gives -1, 60 gives 48, 20 gives 96, and 15 gives
        // 144 by integer division.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE) { // 80
            return -1;
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) { // 40
            return memoryClass / 4;
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) { // 20
            return memoryClass / 2;
        } else {
            return memoryClass * 3 / 4;
        }
    }

    public void unregister() {
        PfCommon.getContext().unregisterComponentCallbacks(callbacks);
    }

    /**
     * Also implements ComponentCallbacks2, since onTrimMemory belongs to that interface.
     */
    public class ComponentCallbacksImpl implements ComponentCallbacks, ComponentCallbacks2 {
        public final TrimMemoryListener currentListener() {
            TrimMemoryListener listener = listenerRef.get();
            if (listener == null) {
                unregister();
            }
            return listener;
        }

        @Override
        public void onTrimMemory(int level) {
            TrimMemoryListener listener = currentListener();
            if (listener != null) {
                listener.onTrimMemory(level);
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // Nothing is forwarded; the call only gives the collected-listener check a chance to
            // unregister.
            currentListener();
        }
        @Override
        public void onLowMemory() {
            TrimMemoryListener listener = currentListener();
            if (listener == null) {
                return;
            }
            if (listener instanceof LowMemoryListener) {
                ((LowMemoryListener) listener).onLowMemory();
            }
        }
    }
}
