package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

/**
 * Told when the lobby's cross-promotion banner is clicked (EditViewActivity.onBannerClicked, after
 * its LobbyBannerEvent is sent). Nothing keeps a click record beside that event,
 * so the call does nothing more.
 */
public final class CrossPromoteTracker {
    private CrossPromoteTracker() {
    }

    public static void onClicked() {
    }
}
