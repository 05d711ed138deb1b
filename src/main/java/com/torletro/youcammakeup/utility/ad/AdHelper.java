package com.torletro.youcammakeup.utility.ad;

/**
 * Holds AdHelper.LoadListener, told when a loaded ad is ready to show (EditViewActivity implements it).
 */
public final class AdHelper {

    private AdHelper() {
    }

    public interface LoadListener {
        void onAdReady();
    }
}
