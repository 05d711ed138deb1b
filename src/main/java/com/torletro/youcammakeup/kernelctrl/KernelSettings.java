package com.torletro.youcammakeup.kernelctrl;

/**
 * Kernel-wide switches. PeltaRelPanel sets the one below when it is hidden: true while the session
 * holds a hair-dye detail, false otherwise (VenusHelper's flag takes the opposite value).
 */
public final class KernelSettings {
    private static volatile boolean peltaRelApplied;

    private KernelSettings() {
    }

    /** Whether the session holds a hair-dye detail (set by PeltaRelPanel.onHidden). */
    public static void a(boolean applied) {
        peltaRelApplied = applied;
    }
}
