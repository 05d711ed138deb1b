package adsetup;

import com.torletro.youcammakeup.Globals;

import app.ads.AdInitializeUtil;
import io.reactivex.Completable;

/** The ad SDK's start as a Completable: AdInitializeUtil.initializeAds, done when it reports complete. */
public final class AdInitializer {

    private AdInitializer() {
    }

    public static Completable initialize() {
        return Completable.create(emitter -> AdInitializeUtil.initializeAds(Globals.getAppContext(), emitter::onComplete));
    }
}
