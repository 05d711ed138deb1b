package com.torletro.youcammakeup.clflurry;

/**
 * The uninstall tracking of the app; its state is kept by PreferenceHelper.
 */
public final class UInstallTrackEvent {

    private UInstallTrackEvent() {
    }

    /** The state of the uninstall tracking. */
    public enum STATUS {
    }
}
