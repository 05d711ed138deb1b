/*
 * Lazily builds and caches one shared BaseVenusLive, preferring an instance made by VenusFactory
 * through reflection and falling back to a direct construction. The model config is attached
 * before the instance is published. releaseModel clears the cache and frees the model's internal
 * data under the same lock.
 */
package com.torletro.youcammakeup.core;

import com.pf.common.utility.Log;

public final class VenusLiveHolder {

    public static volatile BaseVenusLive instance;
    public static final Object lock = new Object();

    /**
     * Double-checked locking: the volatile read skips the lock once an instance exists, and the
     * second read under the lock stops two threads from both creating one.
     */
    public static BaseVenusLive getInstance() {
        BaseVenusLive result = instance;
        if (result == null) {
            synchronized (lock) {
                result = instance;
                if (result == null) {
                    result = createInstance();
                    // The config is attached before the volatile write, so no thread can get the
                    // instance without its config.
                    attachListener(result, VenusConfig.createModelConfig(result));
                    instance = result;
                }
            }
        }
        return result;
    }

    public static void attachListener(BaseVenusLive result, VenusConfig.ModelConfig config) {
        if (result instanceof ModelCallback) {
            ((ModelCallback) result).setModelConfig(config);
        }
    }

    /**
     * Any failure in the reflective call, such as a missing method or a thrown constructor, is
     * logged and replaced by a BaseVenusLive built on the shared photo loader.
     */
    public static BaseVenusLive createInstance() {
        try {
            return (BaseVenusLive) VenusFactory.class.getDeclaredMethod("newLiveInstance").invoke(null);
        } catch (Throwable t) {
            Log.warnWithThrowable("VenusLiveHolder", "newInstance", t);
            return new BaseVenusLive(VenusPhotoHolder.getInstance());
        }
    }

    /**
     * The cache is cleared only when it still holds this exact instance, but releaseInternalModel
     * runs on the given instance either way. Holding the lock keeps getInstance from creating a
     * new instance during the release.
     */
    public static void releaseModel(BaseVenusLive venusLive) {
        synchronized (lock) {
            if (instance == venusLive) {
                instance = null;
            }
            Log.debug("VenusLiveHolder", "venus ReleaseInternalModel start");
            venusLive.releaseInternalModel();
            Log.debug("VenusLiveHolder", "venus ReleaseInternalModel end");
        }
    }
}
