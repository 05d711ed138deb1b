// Plain stand-in for the native engine's common Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

/** Runtime facts of the native side; without it, the pointer size is that of the Java VM. */
public final class CommonJNI {
    private CommonJNI() {
    }

    public static int RuntimeHelper_GetNativePointerSizeInBits() {
        return "64".equals(System.getProperty("sun.arch.data.model")) ? 64 : 32;
    }
}
