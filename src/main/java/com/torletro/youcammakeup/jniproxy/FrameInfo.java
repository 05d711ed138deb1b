/*
 * Wraps a native frame record by address with the same ownership handling as CUIVenusPhoto: the
 * no-argument constructor allocates and owns one, dispose deletes only owned records, and the two
 * getters read the delay values through APNGDecoderJNI.
 */
package com.torletro.youcammakeup.jniproxy;

public class FrameInfo {
    public transient boolean ownsNative;
    public transient long nativePointer;

    public FrameInfo(long pointer, boolean ownNative) {
        this.ownsNative = ownNative;
        this.nativePointer = pointer;
    }

    public FrameInfo() {
        this(APNGDecoderJNI.new_FrameInfo__SWIG_0(), true);
    }

    public static long nativePointerOf(FrameInfo obj) {
        if (obj == null) return 0;
        return obj.nativePointer;
    }

    @Override
    public void finalize() {
        this.dispose();
    }

    /**
     * Idempotent, because the address is zeroed and later calls skip the delete.
     */
    public synchronized void dispose() {
        if (this.nativePointer != 0) {
            if (this.ownsNative) {
                this.ownsNative = false;
                APNGDecoderJNI.delete_FrameInfo(this.nativePointer);
            }
            this.nativePointer = 0;
        }
    }

    /**
     * Returns the native short unchanged, so a caller's arithmetic must allow for a zero
     * denominator.
     */
    public short getDelayDen() {
        return APNGDecoderJNI.FrameInfo_delay_den_get(this.nativePointer, this);
    }

    public short getDelayNum() {
        return APNGDecoderJNI.FrameInfo_delay_num_get(this.nativePointer, this);
    }
}
