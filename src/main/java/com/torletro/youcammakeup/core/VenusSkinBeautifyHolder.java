/*
 * Lazily creates and caches one shared VenusSkinBeautifier, from VenusFactory through reflection
 * or else from a direct construction built on the shared photo loader. releaseInstance drops the
 * cached reference.
 */
package com.torletro.youcammakeup.core;

import com.pf.common.utility.Log;

public final class VenusSkinBeautifyHolder {

    public static volatile VenusSkinBeautifier instance;
    public static final Object lock = new Object();

    /**
     * Double-checked locking: the volatile read avoids the lock once set, and the recheck under
     * the lock prevents a second creation.
     */
    public static VenusSkinBeautifier getInstance() {
        VenusSkinBeautifier result = instance;
        if (result == null) {
            synchronized (lock) {
                result = instance;
                if (result == null) {
                    result = createInstance();
                    instance = result;
                }
            }
        }
        return result;
    }

    /**
     * Reflective failures are logged and answered with a beautifier built on the shared photo
     * loader.
     */
    public static VenusSkinBeautifier createInstance() {
        try {
            return (VenusSkinBeautifier) VenusFactory.class.getDeclaredMethod("newSkinBeautifyInstance").invoke(null);
        } catch (Throwable t) {
            Log.warnWithThrowable("VenusSkinBeautifyHolder", "newInstance", t);
            return new VenusSkinBeautifier(VenusPhotoHolder.getInstance());
        }
    }

    /**
     * Only clears the cached reference, and only when it still holds this instance, so a newer
     * instance is not dropped; it frees no model resources itself.
     */
    public static void releaseInstance(VenusSkinBeautifier venusSkinBeautifier) {
        synchronized (lock) {
            if (instance == venusSkinBeautifier) {
                instance = null;
            }
        }
    }
}
