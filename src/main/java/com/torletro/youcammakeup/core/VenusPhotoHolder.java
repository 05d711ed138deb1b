/*
 * Lazily creates and caches one shared VenusPhotoModelLoader, preferring a VenusFactory instance
 * made through reflection and falling back to direct construction.
 */
package com.torletro.youcammakeup.core;

import com.pf.common.utility.Log;

public final class VenusPhotoHolder {

    public static volatile VenusPhotoModelLoader instance;
    public static final Object lock = new Object();

    /**
     * Double-checked locking on a volatile field, so creation happens at most once and later reads
     * take no lock.
     */
    public static VenusPhotoModelLoader getInstance() {
        VenusPhotoModelLoader result = instance;
        if (result == null) {
            synchronized (lock) {
                result = instance;
                if (result == null) {
                    result = createPhotoInstance();
                    instance = result;
                }
            }
        }
        return result;
    }

    /**
     * Any reflective failure is logged and replaced by a plain VenusPhotoModelLoader, so the
     * result is never null unless the factory method itself returns null.
     */
    public static VenusPhotoModelLoader createPhotoInstance() {
        try {
            return (VenusPhotoModelLoader) VenusFactory.class.getDeclaredMethod("newPhotoInstance").invoke(null);
        } catch (Throwable t) {
            Log.warnWithThrowable("VenusPhotoHolder", "newInstance", t);
            return new VenusPhotoModelLoader();
        }
    }
}
