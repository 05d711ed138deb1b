/*
 * Turns an SKU item's shopping, free-sample and more-info links into view intents limited to the
 * app's own package, then starts them with a click-event JSON extra attached. A link goes from the
 * holder through isValidUri, then buildIntent, buildViewIntent and encodeUrl, which wraps any
 * scheme ActionUrlHelper rejects in its redirect prefix. Next, buildUriWithParams adds the
 * SourceType, SkuId and SkuItemGuid parameters, and ActionUrlHelper.replaceBusinessScheme rewrites
 * the result. Builtin items with shopping, and openWeb, skip this path and hand the raw link to
 * Intents.openUrl. The class keeps no state, so any instance behaves the same.
 */
package com.torletro.youcammakeup.unit.sku;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.clflurry.YMKClickFeatureRoomPromotionButtonEvent;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.UrlDecoder;

import java.net.URI;

import com.torletro.beautycircle.Intents;

public class GenericItemAction implements ItemAction {
    /**
     * Used only by the debug log in openShoppingCart.
     */
    private static final String TAG = "FABRIC_173212_TAG";

    // useStashedUrl chose the consult page for a missing or unsupported URL; the app has
    // no such page, so an unsupported URL goes through encodeUrl's redirect prefix.
    public static Intent buildIntent(Activity activity, SkuUnit.ItemHolder<?> holder, URI url, boolean useStashedUrl) {
        Intent intent;

        // A null url reaches buildViewIntent and url.toString() there throws, so callers call
        // this only after isValidUri has passed.
        intent = buildViewIntent(holder, url);
        // Setting the package to the app's own package limits resolution to activities inside this
        // app, so the intent is not offered to outside apps.
        return intent.setPackage(activity.getPackageName());
    }

    @NonNull
    public static Intent buildViewIntent(SkuUnit.ItemHolder<?> holder, URI url) {
        // encodeUrl runs first, so the query parameters are added to the redirect-wrapped URL
        // rather than to the original link.
        Uri uri = buildFeatureRoomUri(holder, encodeUrl(url));
        return new Intent(Intent.ACTION_VIEW, ActionUrlHelper.replaceBusinessScheme(uri));
    }

    @NonNull
    public static Uri buildFeatureRoomUri(SkuUnit.ItemHolder<?> holder, String url) {
        // "feature_room" becomes the value of the SourceType query parameter.
        return buildUriWithParams(holder, url, "feature_room");
    }

    @NonNull
    public static Uri buildUriWithParams(SkuUnit.ItemHolder<?> holder, String url, String sourceType) {
        // The button holder's name is what is sent as SkuItemGuid.
        String itemGuid = holder.getButtonHolder().getName();
        if (PackageUtils.isYmk() && url.contains("youcamshop.com") && url.contains("product")) {
            url += "&openby=shop";
        }
        // HttpRequest collects the three parameters, and buildUrlWithParams renders them onto the
        // URL before Uri.parse turns it into an Android Uri.
        HttpRequest request = new HttpRequest(url);
        request.addParam("SourceType", sourceType);
        request.addParam("SkuId", holder.getSkuGuid());
        request.addParam("SkuItemGuid", itemGuid);
        return Uri.parse(request.buildUrlWithParams());
    }

    public static String encodeUrl(URI url) {
        String encoded = url.toString();
        // A scheme that isSupportedScheme accepts passes through unchanged; otherwise the whole
        // original URL is percent-encoded and appended to the redirect prefix, so it travels as a
        // single value.
        if (!ActionUrlHelper.isSupportedScheme(url.getScheme())) {
            encoded = ActionUrlHelper.redirectUrlPrefix + UrlDecoder.encode(encoded);
        }
        return encoded;
    }

    public final boolean isValidUri(URI uri) {
        // Null and empty URIs fail; openShoppingCart, openFreeSample and openMoreInfo return
        // without doing anything when the check fails.
        return uri != null && !uri.toString().isEmpty();
    }

    @Override
    public void openShoppingCart(Activity activity, SkuUnit.ItemHolder<?> holder) {
        if (!isValidUri(holder.getShoppingUri())) return;

        Intent sourceIntent = activity.getIntent();
        // Builtin items with shopping open in the in-app web viewer with no feature-room
        // parameters and no click event. Every other item goes through buildIntent.
        if (holder.isBuiltin() && holder.hasShopping()) {
            HttpRequest request = new HttpRequest(holder.getShoppingUri().toString());
            // Unlike openWeb, this passes a null title and false as the last argument.
            Intents.openUrl(
                    activity, request.buildUrlWithParams(), 0, 0L, null, false);
        } else {
            Intent intent = buildIntent(activity, holder, holder.getShoppingUri(), false);
            // The event records the SKU GUID, the item name and the label "purchase", plus the
            // feature of the beauty mode named by the metadata type; it is serialized to JSON so
            // the started screen receives it as an extra.
            YMKClickFeatureRoomPromotionButtonEvent.Builder eventBuilder = new YMKClickFeatureRoomPromotionButtonEvent
                    .Builder(holder.getSkuGuid(), holder.getButtonHolder().getName(), "purchase")
                    .setEventFeature(SkuTemplateUtils.beautyModeForName(holder.getMetadata().getType()).getEventFeature())
                    .setSourceType(holder.getMetadata().getSourceType());
            intent.putExtra("FEATURE_ROOM_PROMOTE_BUTTON_INFO", eventBuilder.build().toJson());
            // resolveActivity is only logged; startActivity runs whether or not an activity
            // resolves.
            Log.debug(TAG, "GenericItemAction openShoppingCart - intent.resolveActivity" + intent.resolveActivity(Globals.getAppContext().getPackageManager()));
            activity.startActivity(intent);
        }
    }

    @Override
    public void openFreeSample(Activity activity, SkuUnit.ItemHolder<?> holder) {
        if (!isValidUri(holder.getFreeSampleUri())) return;

        Intent intent = buildIntent(activity, holder, holder.getFreeSampleUri(), false);
        // Same event as the shopping path, except that the action label is "free_sample".
        YMKClickFeatureRoomPromotionButtonEvent.Builder eventBuilder = new YMKClickFeatureRoomPromotionButtonEvent
                .Builder(holder.getSkuGuid(), holder.getButtonHolder().getName(), "free_sample")
                .setEventFeature(SkuTemplateUtils.beautyModeForName(holder.getMetadata().getType()).getEventFeature())
                .setSourceType(holder.getMetadata().getSourceType());
        intent.putExtra("FEATURE_ROOM_PROMOTE_BUTTON_INFO", eventBuilder.build().toJson());
        activity.startActivity(intent);
    }

    @Override
    public void openWeb(Activity activity, SkuUnit.ItemHolder<?> holder) {
        // Callers open this when hasFreeSampleOrMore(): the free-sample link, else the more-info
        // link, in the in-app web viewer titled with the item's name.
        Intents.openUrl(activity,
                (holder.hasFreeSample() ? holder.getFreeSampleUri() : holder.getMoreInfoUri()).toString(), 0, 0L, holder.getButtonHolder().getName(), true);
    }

    @Override
    public void openMoreInfo(Activity activity, SkuUnit.ItemHolder<?> holder) {
        if (!isValidUri(holder.getMoreInfoUri())) return;

        // More-info alone passes useStashedUrl true; an unsupported scheme goes through the
        // redirect, as for the other links.
        Intent intent = buildIntent(activity, holder, holder.getMoreInfoUri(), true);
        YMKClickFeatureRoomPromotionButtonEvent.Builder eventBuilder = new YMKClickFeatureRoomPromotionButtonEvent
                .Builder(holder.getSkuGuid(), holder.getButtonHolder().getName(), "more_info")
                .setEventFeature(SkuTemplateUtils.beautyModeForName(holder.getMetadata().getType()).getEventFeature())
                .setSourceType(holder.getMetadata().getSourceType());
        intent.putExtra("FEATURE_ROOM_PROMOTE_BUTTON_INFO", eventBuilder.build().toJson());
        activity.startActivity(intent);
    }
}
