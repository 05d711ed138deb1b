/*
 * Turns the lock state of a non-default look into its share deeplink, reading the look, source,
 * ids and activity from the DeeplinkCallable that created it. Looks whose type counts as user-made
 * go to ShareLookInfo.createLookDeeplink, which first builds a look zip. All others get a URL
 * built here, then pack and background query parameters, and the result is wrapped in an
 * already-completed Single.
 */
package com.torletro.youcammakeup.kernelctrl;

import android.net.Uri;
import android.util.Log;

import com.torletro.youcammakeup.utility.iap.IAPUtils;

import io.reactivex.Single;
import io.reactivex.functions.Function;

public class PremiumDeeplinkFunction implements Function<IAPUtils.ModeLockState, Single<String>> {

    public final DeeplinkCallable callable;

    public PremiumDeeplinkFunction(DeeplinkCallable callable) {
        this.callable = callable;
    }

    @Override
    public Single<String> apply(IAPUtils.ModeLockState modeLockState) {
        Log.d("ShareActionProvider", "getDeeplink CheckPremiumResult isPremium: "
                + modeLockState.allowed
                + ", collectionGuid: " + modeLockState.message);
        // isUserMadeLook accepts the BC_DOWNLOAD and NONE look types as well as USERMADE, so those
        // looks also take the zipped-look path.
        if (ShareActionProvider.ShareLookInfo.isUserMadeLook(callable.info.makeupState.getGuid())) {
            Log.d("ShareActionProvider", "Look is user-made, LookGuid: " + callable.info.makeupState.getGuid());
            return ShareActionProvider.ShareLookInfo.createLookDeeplink(callable.activity, callable.info, callable.lookId, callable.sourceId, modeLockState);
        }
        String url;
        // Allowed looks get the store URL with an empty content URL. Locked ones get the source's
        // non-home base URL plus SourceType, an optional SourceId and a capitalised "Guid"
        // parameter, while buildDeeplink uses a lowercase "guid".
        if (modeLockState.allowed) {
            url = ShareActionProvider.ShareLookInfo.buildShareUrl(modeLockState, callable.info, "", callable.lookId, callable.sourceId);
        } else {
            url = Uri.parse(
                    ShareActionProvider.ShareLookInfo.ShareSource.appendSourceId(
                            (callable.info.source.getBaseUrl(false) + callable.lookId), callable.sourceId)
            )
                    .buildUpon()
                    .appendQueryParameter("Guid", callable.info.makeupState.getGuid())
                    .build()
                    .toString();
        }

        // Pack parameters go on first and background ones second, the same order buildDeeplink
        // uses, so both paths produce links in the same shape.
        String deeplink = ShareActionProvider.ShareLookInfo.appendBackgroundQuery(
                ShareActionProvider.ShareLookInfo.appendPackQuery(url, callable.info),
                callable.info);

        Log.d("ShareActionProvider", "Look share deeplink: " + deeplink);
        return Single.just(deeplink);
    }
}
