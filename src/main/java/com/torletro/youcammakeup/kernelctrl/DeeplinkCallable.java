/*
 * Produces the share deeplink for a look as a Single; ShareLookInfo.createDeeplinkObservable wraps
 * it in Single.defer, so call runs only on subscription, on the provider's one-thread scheduler.
 * The default look gets a fixed makeup-cam link at once. Any other look first gets its lock state
 * from IAPUtils, and that state goes with this object's fields to PremiumDeeplinkFunction.
 */
package com.torletro.youcammakeup.kernelctrl;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.torletro.youcammakeup.utility.iap.IAPUtils;

import java.util.concurrent.Callable;

import io.reactivex.Single;

public class DeeplinkCallable implements Callable<Single<String>> {
    public final ShareActionProvider.ShareLookInfo info;
    public final String lookId;
    public final String sourceId;
    public final Activity activity;

    public DeeplinkCallable(ShareActionProvider.ShareLookInfo info, String lookId, String sourceId, Activity activity) {
        this.info = info;
        this.lookId = lookId;
        this.sourceId = sourceId;
        this.activity = activity;
    }

    @Override
    public Single<String> call() {
        Log.d("ShareActionProvider", "getDeeplink");
        // A null, empty or "default_original_looks" guid (any case) takes this branch. Example:
        // lookId "FB" and sourceId "ymkfbstory" give the makeup-cam base URL followed by
        // "FB&SourceId=ymkfbstory&category=looks".
        if (ShareActionProvider.ShareLookInfo.isDefaultLook(info.makeupState.getGuid())) {
            Log.d("ShareActionProvider", "Look is original");
            return Single.just(
                    Uri.parse(
                            ShareActionProvider.ShareLookInfo.ShareSource.appendSourceId(
                                    (info.source.getMakeupCamUrl() + lookId), sourceId)
                    )
                            .buildUpon()
                            .appendQueryParameter("category", "looks")
                            .build()
                            .toString()
            );
        }
        return IAPUtils.getLockedModeStateAsync(info.makeupState)
                .flatMap(new PremiumDeeplinkFunction(this))
                ;
    }
}
