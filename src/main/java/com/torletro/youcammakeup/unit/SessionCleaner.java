package com.torletro.youcammakeup.unit;

import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The editor's session clean-up when EditViewActivity goes away (beside BackgroundPanel's
 * clean-up task): the fine-tune session folder that the closed editor wrote is deleted on io.
 * The other session folders stay (StatusManager.clearSessionFiles is the editor's own reset).
 */
public final class SessionCleaner {
    public static final SessionCleaner INSTANCE = new SessionCleaner();

    private SessionCleaner() {
    }

    public Single<Boolean> cleanUp() {
        return Single.fromCallable(() -> {
            StatusManager.clearFineTuneSession();
            return true;
        }).subscribeOn(Schedulers.io());
    }
}
