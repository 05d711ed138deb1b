package com.torletro.youcammakeup.kernelctrl;

/**
 * The kernel's memory held for the current photo. Released after a face scan resets the stylist,
 * as the editor's own release path frees the stylist's cache after its reset.
 */
public final class KernelResources {

    private KernelResources() {
    }

    public static void release() {
        Stylist.releaseCache();
    }
}
