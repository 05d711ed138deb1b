/*
 * Process-wide singleton that serializes all access to one native CUIAthena object behind a single
 * lock. initAthena creates and initializes the object from an image buffer and records the
 * caller's timestamp. release frees it and resets the timestamp to -1. Every query and action
 * method returns false or null while no object exists, so callers may invoke them before init or
 * after release. initAthena throws if an object is already live, so release must run before
 * initializing again.
 */
package com.torletro.youcammakeup.kernelctrl;

import androidx.annotation.GuardedBy;

import com.torletro.youcammakeup.jniproxy.AthenaStrokeType;
import com.torletro.youcammakeup.jniproxy.CUIAthena;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;

import java.nio.ByteBuffer;

/**
 * Wrapper class of athena module
 */
public class AthenaHelper {
    /**
     * Guards both athena and initTime; every accessor synchronizes on it, so a touch or stroke
     * cannot overlap with release nulling the object.
     */
    public final Object lock = new Object();
    @GuardedBy("lock")
    public CUIAthena athena;
    /**
     * -1 while no object is live; it takes the caller's timestamp only after initialize succeeds.
     */
    @GuardedBy("lock")
    public long initTime = -1L;

    /**
     * Holder idiom: the singleton is built on the first getInstance call, when the JVM loads this
     * nested class.
     */
    public static class InstanceHolder {
        public static final AthenaHelper instance = new AthenaHelper();

        public static AthenaHelper getInstance() {
            return instance;
        }
    }

    public static AthenaHelper getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Returns false instead of throwing when nothing is initialized, so touches arriving before
     * init or after release are simply ignored.
     */
    public boolean handleTouch(float x, float y) {
        synchronized (lock) {
            if (athena == null) {
                return false;
            }
            return athena.touch(x, y);
        }

    }

    public boolean applyStroke(AthenaStrokeType type, int size) {
        synchronized (lock) {
            if (athena == null) {
                return false;
            }
            return athena.setStroke(type, size);
        }
    }

    public boolean isEffectReady() {
        synchronized (lock) {
            if (athena == null) {
                return false;
            }
            return athena.isEffectReady();
        }
    }

    public boolean canUndo() {
        synchronized (lock) {
            if (athena == null) {
                return false;
            }
            return athena.canUndo();
        }
    }

    public long getInitTime() {
        synchronized (lock) {
            return initTime;
        }
    }

    public ByteBuffer getBuffer(boolean isBlurred) {
        synchronized (lock) {
            if (athena == null) {
                return null;
            }
            // Returns null when not initialized; the cast assumes the native wrapper hands back a
            // ByteBuffer.
            return (ByteBuffer) athena.getBuffer(isBlurred);
        }
    }

    /**
     * Precondition: no live object. A second call without release throws. If initialize returns
     * false this throws and initTime keeps its previous value.
     */
    public void initAthena(long timeStamp, ImageBufferWrapper srcImage) {
        synchronized (lock) {
            if (athena != null) {
                throw new IllegalStateException("Could not reinitialize.");
            }

            athena = new CUIAthena();
            boolean success = athena.initialize(srcImage.getImageBuffer());
            if (!success) {
                throw new IllegalStateException("initialize() failed. Check the log.");
            }

            initTime = timeStamp;
        }
    }

    public boolean hasChanges() {
        synchronized (lock) {
            if (athena == null) {
                return false;
            }
            return athena.hasChanges();
        }
    }

    /**
     * Can be called repeatedly; with no object it only resets initTime to -1, and afterwards
     * initAthena may run again.
     */
    public void release() {
        synchronized (lock) {
            if (athena != null) {
                athena.release();
                athena = null;
            }
            initTime = -1L;
        }
    }
}
