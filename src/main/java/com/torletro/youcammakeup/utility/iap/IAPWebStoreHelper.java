/*
 * Every result path ends in notifyResult, which passes a status string, a kind (the deep link
 * host, "iap_state", "minerix" or the caller's download type) and an event made by event() to each
 * registered callback. handleDeepLink chooses purchase or restore by host. A purchase reads its
 * product id from the link's target and goes through IAPUtils; on success onPurchaseCompleted
 * records it in IAPInfo, with notifyPurchaseUpdated as the update callback, before the purchase
 * event is sent. Each store URL starts from store(), which joins the base address and a path and
 * always adds lang. Download and use requests take an item's guid to DownloadMakeupHelper,
 * CollectionDownloader or the editor and camera intents.
 */
package com.torletro.youcammakeup.utility.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.pf.common.AppContext;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.utility.Log;
import com.pf.common.utility.TraceWrapper;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;
import com.renvivel.model.Model;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.PurchaseFlowHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.multilayer.IntentLauncher;
import app.resources2.InventoryListener;
import app.resources2.PurchaseListener;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import makeup.collection.db.CollectionSubItem;

/**
 * The in-app web store: builds the store page URLs (each carries its trigger as utm_source), runs the
 * store page's deep links (purchase, restore, download and use of items) and tells the registered
 * callbacks the results. Purchases go through the billing stand-in, which answers unpaid; purchase and
 * subscription state stays with {@link IAPInfo}.
 */
public final class IAPWebStoreHelper {
    private static final String TAG = "IAPWebStoreHelper";

    /**
     * PURCHASE_STATUS_SUCCESS and STATUS_SUCCESS have the same value, so a listener can tell a
     * purchase result from other successes only by the deep link type.
     */
    public static final String PURCHASE_STATUS_SUCCESS = "success";
    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_FAIL = "fail";

    /** Deep link hosts of the store page. */
    public static final String HOST_PURCHASE = "iap_purchase";
    /**
     * The hosts are matched exactly and case-sensitively by the switch in handleDeepLink; any
     * other host is only logged.
     */
    public static final String HOST_RESTORE = "iap_restore";
    public static final String HOST_CONSUMABLE_PURCHASE = "iap_consumable_purchase";

    /** Set once the store page has loaded its content. */
    public static volatile boolean webContentReady;

    /** The store page's address; a setting points it at the server in use. */
    private static volatile String storeBaseUrl = "http://localhost:8080/webstore/";

    /**
     * A copy-on-write list lets notifyResult iterate over a snapshot, so a callback may unregister
     * itself from inside onWebStoreResult; each add or remove copies the list.
     */
    private static final List<IapWebStoreCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Only stored and read through its accessors here; nothing in this class changes it on its
     * own.
     */
    private static volatile boolean videoWatermarkMode;

    private IAPWebStoreHelper() {
    }

    // region Callbacks

    /** Gets the results of the store page's deep links. */
    public interface IapWebStoreCallback {
        /**
         * result is STATUS_SUCCESS or STATUS_FAIL; deepLinkType is the purchase or restore host,
         * "iap_state", "minerix" or the download type the caller gave; jsonResponse is the
         * BCEventAppRequest built by event().
         */
        void onWebStoreResult(@Nullable String result, @Nullable String deepLinkType, @Nullable Model jsonResponse);
    }

    /** A listener of the store results (same contract as IapWebStoreCallback). */
    public interface WebStoreCallback extends IapWebStoreCallback {
    }

    /** Gets the outcome of a restore. */
    public interface RestoreResultCallback {
        void onRestoreResult(@Nullable IAPStruct.PidList pidList, @NonNull IAPStruct.PayloadIapState iapState);
    }

    public static void registerCallback(IapWebStoreCallback callback) {
        // contains compares with equals, so registering the same callback twice leaves one entry
        // and it is told each result once; null is ignored.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void unregisterCallback(IapWebStoreCallback callback) {
        // Removing a callback that was never registered leaves the list as it was.
        callbacks.remove(callback);
    }

    public static void addListener(WebStoreCallback callback) {
        // WebStoreCallback listeners share the one callback list, so the same object added through
        // both methods is still held once.
        registerCallback(callback);
    }

    public static void removeListener(WebStoreCallback callback) {
        unregisterCallback(callback);
    }

    private static void notifyResult(String result, String deepLinkType, Model response) {
        // Callbacks run in registration order on the caller's thread; an exception thrown by one
        // leaves this loop, and the callbacks after it are not called.
        for (IapWebStoreCallback callback : callbacks) {
            callback.onWebStoreResult(result, deepLinkType, response);
        }
    }

    /**
     * A new request for every notification; eid names the event kind, such as "nf.iap.purchase" or
     * "nf.iap.restore", and payload carries its data.
     */
    private static IAPStruct.BCEventAppRequest event(String eid, Model payload) {
        IAPStruct.BCEventAppRequest request = new IAPStruct.BCEventAppRequest();
        request.eid = eid;
        request.payload = payload;
        return request;
    }

    // endregion
    // region Store URLs

    public static void setStoreBaseUrl(@NonNull String url) {
        // Ensures the base ends with a slash, since store() appends paths without one: "base" and
        // "base/" both become "base/".
        storeBaseUrl = url.endsWith("/") ? url : url + "/";
    }

    private static Uri.Builder store(@Nullable String path, @Nullable String source) {
        // A null path counts as empty, so the start page is the base itself; lang is always the
        // first query parameter, before utm_source.
        Uri.Builder builder = Uri.parse(storeBaseUrl + (path != null ? path : "")).buildUpon();
        builder.appendQueryParameter("lang", getLanguageCode());
        // An empty or null source adds no utm_source at all; UtmParams.appendTo later relies on
        // this to decide whether its own source is used.
        if (!TextUtils.isEmpty(source)) {
            builder.appendQueryParameter("utm_source", source);
        }
        return builder;
    }

    /** The store's start page, opened from the given trigger. */
    public static String getStoreUrl(@Nullable String source) {
        return store("", source).build().toString();
    }

    public static String getStoreUrl(boolean isWebStore) {
        // The premium page opened this way has no trigger, so its URL carries only lang.
        return store(isWebStore ? "" : "premium", null).build().toString();
    }

    /** The store page of a category, opened from the given trigger. */
    public static String getStoreUrl(String category, @Nullable String source) {
        return buildCategoryUrl(category, source);
    }

    public static String getWebStoreUrl(@Nullable String source) {
        return getStoreUrl(source);
    }

    public static String getIapStoreUrl(@Nullable String source) {
        return getStoreUrl(source);
    }

    public static String buildWebStoreUrl(@Nullable String source) {
        return getStoreUrl(source);
    }

    /** The store's start page for an ad placement, tagged with the no-ad offer. */
    public static String buildWebStoreUrl(@Nullable String placement, @Nullable String tag) {
        // The placement becomes utm_source, and the tag follows it only when non-empty.
        Uri.Builder builder = store("", placement);
        if (!TextUtils.isEmpty(tag)) {
            builder.appendQueryParameter("tag", tag);
        }
        return builder.build().toString();
    }

    public static String buildUrl(@Nullable String source) {
        return getStoreUrl(source);
    }

    public static String buildStoreUrl(@Nullable String source) {
        return getStoreUrl(source);
    }

    public static String buildStoreUrl(String category, @Nullable String source) {
        return buildCategoryUrl(category, source);
    }

    public static String buildCategoryUrl(String category, @Nullable String source) {
        // The category is encoded as one path segment, so "lip color" becomes "lip%20color" and a
        // slash in it does not add a level; null gives an empty segment after "category/".
        return store("category/" + Uri.encode(category != null ? category : ""), source).build().toString();
    }

    public static String buildSubcategoryUrl(String category, String subcategoryId, @Nullable String source) {
        return store("category/" + Uri.encode(category != null ? category : ""), source)
                .appendQueryParameter("subcategory", subcategoryId).build().toString();
    }

    public static String getCategoryStoreUrl(String category, String categoryId, @Nullable String source) {
        return buildSubcategoryUrl(category, categoryId, source);
    }

    /** The user's own products of a category (a product group of it). */
    public static String buildMyProductUrl(String category, @Nullable String groupNo) {
        // My-product pages carry no utm_source; group is added only when a group number is given.
        Uri.Builder builder = store("myproduct/" + Uri.encode(category != null ? category : ""), null);
        if (!TextUtils.isEmpty(groupNo)) {
            builder.appendQueryParameter("group", groupNo);
        }
        return builder.build().toString();
    }

    public static String getPremiumStoreUrl(@Nullable String source, boolean showCollections) {
        // collections is always present, as the literal "true" or "false".
        return store("premium", source).appendQueryParameter("collections", String.valueOf(showCollections)).build().toString();
    }

    public static String getMakeupCollectionStoreUrl(@Nullable String source, boolean showAll) {
        return store("collection", source).appendQueryParameter("all", String.valueOf(showAll)).build().toString();
    }

    public static String getMakeupCollectionUrlByGuid(String guid) {
        return store("collection/" + Uri.encode(guid != null ? guid : ""), null).build().toString();
    }

    /** The subscription page with its store parameters. */
    @Nullable
    public static String buildStoreUrl(@Nullable String source, @NonNull StoreParams params) {
        // Only the set fields of params are added, after lang and utm_source; see
        // StoreParams.appendTo for their order.
        Uri.Builder builder = store("subscription", source);
        params.appendTo(builder);
        return builder.build().toString();
    }

    @Nullable
    public static String buildCreditStoreUrl(@Nullable String source, @NonNull CreditStoreOptions options) {
        // premium is always written; feature is added only for a non-empty feature type.
        Uri.Builder builder = store("credit", source).appendQueryParameter("premium", String.valueOf(options.showPremium));
        if (!TextUtils.isEmpty(options.featureType)) {
            builder.appendQueryParameter("feature", options.featureType);
        }
        return builder.build().toString();
    }

    public static String getCreditPageUrl(@Nullable String source, @Nullable UtmParams utm) {
        // store() has already written utm_source when source is non-empty, and UtmParams.appendTo
        // then skips its own source.
        Uri.Builder builder = store("credit", source);
        if (utm != null) {
            utm.appendTo(builder);
        }
        return builder.build().toString();
    }

    public static String getIapPageUrl(@Nullable String pageType, @Nullable String source, @Nullable String utmSource) {
        // An empty pageType opens the subscription page; a non-empty utmSource replaces source as
        // utm_source, while source is still sent as SourceType. Example: source "banner" with
        // utmSource "push" gives utm_source=push&SourceType=banner, and with an empty utmSource
        // gives utm_source=banner&SourceType=banner.
        Uri.Builder builder = store(TextUtils.isEmpty(pageType) ? "subscription" : pageType, TextUtils.isEmpty(utmSource) ? source : utmSource);
        if (!TextUtils.isEmpty(source)) {
            builder.appendQueryParameter("SourceType", source);
        }
        return builder.build().toString();
    }

    public static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        // Read from the default locale at each call: English in the United States gives "en_US",
        // and a locale without a country gives just "en".
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }

    // endregion
    // region Texts

    /** The app's text under a key the store uses (a string resource of that name); null when none. */
    @Nullable
    public static String getStringByKey(@Nullable String key) {
        Context context = AppContext.getContext();
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        // getIdentifier returns 0 when the package has no string of that name, which is reported
        // as null instead of throwing.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }

    @Nullable
    public static String getFreeTryMessage(@Nullable String key) {
        // The same lookup as getStringByKey, as are getText, getString and X0 below.
        return getStringByKey(key);
    }

    @Nullable
    public static String getText(@Nullable String key) {
        return getStringByKey(key);
    }

    @Nullable
    public static String getString(@Nullable String key) {
        return getStringByKey(key);
    }

    @Nullable
    public static String X0(@Nullable String key) {
        return getStringByKey(key);
    }

    // endregion
    // region App info for the store page

    /** The functions this app version supports, announced to the store page. */
    public static List<String> getSupportFunctions() {
        // A new list on every call, with the same seven names in the same order, so callers may
        // change it.
        List<String> functions = new ArrayList<>();
        functions.add("subscription");
        functions.add("restore");
        functions.add("credit");
        functions.add("makeup_collection");
        functions.add("effects_pack");
        functions.add("background");
        functions.add("free_try");
        return functions;
    }

    public static Map<String, Object> buildAppInfo(boolean includeCredit) {
        // A LinkedHashMap keeps the keys in insertion order, and user_credits comes last only when
        // includeCredit is set.
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("lang", getLanguageCode());
        info.put("support_func", getSupportFunctions());
        info.put("is_subscribed", IAPInfo.getInstance().isSubscribed());
        info.put("has_purchased", IAPInfo.getInstance().hasPurchased());
        if (includeCredit) {
            info.put("user_credits", getCreditInfo().user_credits);
        }
        return info;
    }

    /** The user's credits as last stored (none without a purchase record). */
    public static IAPStruct.CreditInfo getCreditInfo() {
        // A new object on every call with 0 credits and an empty renew list, so buildAppInfo sends
        // user_credits 0.
        IAPStruct.CreditInfo info = new IAPStruct.CreditInfo();
        info.user_credits = 0;
        info.renew_config = Collections.emptyList();
        return info;
    }

    public static boolean isVideoWatermarkMode() {
        return videoWatermarkMode;
    }

    public static void setVideoWatermarkMode(boolean enabled) {
        videoWatermarkMode = enabled;
    }

    // endregion
    // region Thumbnails sent to the store page

    /** The bitmap as a data URL (PNG keeps transparency, else JPEG). */
    @Nullable
    public static String encodeThumbnail(@Nullable Bitmap bitmap, boolean keepAlpha) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality value, so 90 only matters for JPEG.
        bitmap.compress(keepAlpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP keeps the Base64 text on one line, so the data URL has no line breaks.
        return (keepAlpha ? "data:image/png;base64," : "data:image/jpeg;base64,")
                + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Nullable
    public static String toThumbnailUrl(@Nullable String path, boolean keepAlpha) {
        if (TextUtils.isEmpty(path)) {
            // Null or empty input is returned as it is.
            return path;
        }
        Uri uri = Uri.parse(path);
        if (uri.getScheme() != null) {
            return path;
        }
        return Uri.fromFile(new java.io.File(path)).toString();
    }

    // endregion
    // region Purchases

    /** Runs a deep link of the store page (purchase, restore, consumable purchase). */
    public static void handleDeepLink(Activity activity, @Nullable String host, Uri uri, IAPUtils iapUtils,
                                      PurchaseFlowHelper flowHelper, @Nullable TraceWrapper trace) {
        // The shorter overload treats the link as not coming from the web store.
        handleDeepLink(activity, host, uri, iapUtils, flowHelper, trace, false);
    }

    public static void handleDeepLink(Activity activity, @Nullable String host, Uri uri, IAPUtils iapUtils,
                                      PurchaseFlowHelper flowHelper, @Nullable TraceWrapper trace, boolean isWebStore) {
        Log.debug(TAG, "handleDeepLink " + host + " webStore=" + isWebStore);
        // A missing host, activity or IAPUtils ends the call without telling any callback.
        if (host == null || activity == null || iapUtils == null) {
            return;
        }
        switch (host) {
            case HOST_PURCHASE:
                purchase(activity, uri, iapUtils, true);
                break;
            case HOST_CONSUMABLE_PURCHASE:
                purchase(activity, uri, iapUtils, false);
                break;
            case HOST_RESTORE:
                restore(activity, iapUtils, flowHelper);
                break;
            default:
                Log.debug(TAG, "unhandled deep link " + uri);
        }
    }

    public static void launchInAppPurchaseFlow(Activity activity, @Nullable String host, Uri uri, IAPUtils iapUtils,
                                               PurchaseFlowHelper flowHelper, @Nullable TraceWrapper trace) {
        // The same dispatch as handleDeepLink, with isWebStore false.
        handleDeepLink(activity, host, uri, iapUtils, flowHelper, trace, false);
    }

    /** The product id of a purchase deep link ("target" is {"pid": ...} or the id itself). */
    @Nullable
    private static String targetPid(Uri uri) {
        // target={"pid":"abc"} gives abc; target=abc fails to parse as JSON and is used as the id
        // itself; a JSON object without pid gives null, and the purchase then fails.
        String target = uri != null ? uri.getQueryParameter("target") : null;
        if (TextUtils.isEmpty(target)) {
            return null;
        }
        try {
            return new org.json.JSONObject(target).optString("pid", null);
        } catch (org.json.JSONException e) {
            return target;
        }
    }

    private static void purchase(final Activity activity, Uri uri, IAPUtils iapUtils, final boolean subscription) {
        final String pid = targetPid(uri);
        // The reported host follows the kind of purchase, so listeners get the same host the deep
        // link used.
        final String host = subscription ? HOST_PURCHASE : HOST_CONSUMABLE_PURCHASE;
        // Without a product id the failure is reported at once and billing is never started.
        if (TextUtils.isEmpty(pid)) {
            notifyPurchase(host, pid, STATUS_FAIL, subscription);
            return;
        }
        iapUtils.launchPurchase(activity, pid, subscription, new PurchaseListener() {
            @Override
            public void onPurchase(Purchase purchase) {
                // The purchase is recorded first; IAPInfo.updatePurchase is given
                // notifyPurchaseUpdated, so listeners may also get an iap_state event alongside
                // this purchase event.
                onPurchaseCompleted(purchase.getSku(), purchase.getOrderId(), purchase.getToken());
                notifyPurchase(host, pid, PURCHASE_STATUS_SUCCESS, subscription);
            }

            @Override
            public void onFailure(int state) {
                // The error toast shows before the failure is reported.
                IAPUtils.showPurchaseErrorToast(state);
                notifyPurchase(host, pid, STATUS_FAIL, subscription);
            }
        });
    }

    private static void notifyPurchase(String host, String pid, String status, boolean subscription) {
        // The state is read when the result is reported, not when the purchase started.
        IAPStruct.PayloadIapState state = currentState();
        // Subscriptions send the product and status with the current state; consumables send only
        // an empty first field, the product and the status. Both go out under the eid
        // "nf.iap.purchase".
        Model payload = subscription
                ? new IAPStruct.PayloadIapPurchase(new IAPStruct.IapPurchase(pid, status), null, state)
                : new IAPStruct.PayloadPurchase("", pid, status);
        notifyResult(status, host, event("nf.iap.purchase", payload));
    }

    /** A monthly subscriber moving to another plan: the billing upgrade flow. */
    public static void launchUpgradeFlow(final Activity activity, IAPUtils iapUtils, final String currentPid, final String pid) {
        // The result is reported under HOST_PURCHASE with the new plan's id, never the current
        // one.
        iapUtils.launchSubscriptionPurchase(activity, currentPid, pid, true, new PurchaseListener() {
            @Override
            public void onPurchase(Purchase purchase) {
                onPurchaseCompleted(purchase.getSku(), purchase.getOrderId(), purchase.getToken());
                notifyPurchase(HOST_PURCHASE, pid, PURCHASE_STATUS_SUCCESS, true);
            }

            @Override
            public void onFailure(int state) {
                IAPUtils.showPurchaseErrorToast(state);
                notifyPurchase(HOST_PURCHASE, pid, STATUS_FAIL, true);
            }
        });
    }

    /** Stores a purchase the billing service confirmed. */
    public static void onPurchaseCompleted(String sku, String orderId, @Nullable String token) {
        Log.debug(TAG, "purchase completed " + sku);
        // The method reference is the update callback IAPInfo gets for this purchase.
        IAPInfo.getInstance().updatePurchase(sku, orderId, IAPWebStoreHelper::notifyPurchaseUpdated);
    }

    public static void recordPurchase(String sku, String orderId, @Nullable String token) {
        onPurchaseCompleted(sku, orderId, token);
    }

    /** The current purchase state as the store page knows it. */
    private static IAPStruct.PayloadIapState currentState() {
        // A new state each call: the subscribed and purchased flags from IAPInfo and a copy of the
        // subscription items.
        return new IAPStruct.PayloadIapState(IAPInfo.getInstance().isSubscribed(), IAPInfo.getInstance().hasPurchased(),
                IAPUtils.copySubscriptionItems());
    }

    public static void onSubscribed() {
        notifyPurchaseUpdated();
    }

    /** Tells the listeners that the purchase state changed. */
    public static void notifyPurchaseUpdated() {
        // onSubscribed, onPurchasesRestored, onRestoreDone and refreshStore all come down to this
        // one "iap_state" broadcast.
        notifyResult(STATUS_SUCCESS, "iap_state", event("nf.iap.state.update", currentState()));
    }

    public static void onPurchasesRestored() {
        notifyPurchaseUpdated();
    }

    public static void onRestoreDone() {
        notifyPurchaseUpdated();
    }

    /**
     * At the end of the purchase-state load (IapInitCallback.onInventory, free tier): the store's
     * listeners hear the state just loaded. It loads nothing again, as that would run this again.
     */
    public static void refreshStore() {
        notifyPurchaseUpdated();
    }

    /** Refreshes the purchase state from the billing service; the state listeners hear of it. */
    public static void refreshPurchaseState() {
        // The broadcast runs on the main thread once initialisation completes; an error goes to
        // the default handler and nothing is broadcast.
        IAPUtils.initializeAsync(true).observeOn(AndroidSchedulers.mainThread())
                .subscribe(IAPWebStoreHelper::notifyPurchaseUpdated, ErrorHandler.DEFAULT);
    }

    public static void refreshStatus() {
        refreshPurchaseState();
    }

    /** The store items the user bought, synced into the purchase state. */
    public static Completable queryPurchasedItems() {
        // Nothing runs until the Completable is subscribed; the broadcast runs on the thread where
        // completion arrives, and an error passes downstream without one.
        return IAPUtils.initializeAsync(false).doOnComplete(IAPWebStoreHelper::notifyPurchaseUpdated);
    }

    private static void restore(final Activity activity, final IAPUtils iapUtils, final PurchaseFlowHelper flowHelper) {
        // The purchased flag is read before the inventory query and handed to the listener as the
        // state before the restore.
        final boolean wasPro = IAPInfo.getInstance().hasPurchased();
        final RestoreResultCallback callback = (pidList, iapState) -> {
            IAPStruct.PayloadIapRestore payload = new IAPStruct.PayloadIapRestore(
                    pidList != null ? pidList.pids : new ArrayList<>(), iapState);
            // The restore reports success only when the restored state says pro; a null pid list
            // is sent as an empty list.
            notifyResult(iapState.pro ? STATUS_SUCCESS : STATUS_FAIL, HOST_RESTORE, event("nf.iap.restore", payload));
        };
        // The restore starts with an empty purchase list, so the inventory query gets no SKUs.
        refreshInventory(callback, new ArrayList<String>(), iapUtils, activity, wasPro, flowHelper);
    }

    /** Queries the inventory; the listener sorts out restore, mismatch and purchase. */
    public static void refreshInventory(RestoreResultCallback callback, ArrayList purchaseList, IAPUtils iapUtils,
                                        Activity activity, boolean pro, PurchaseFlowHelper flowHelper) {
        @SuppressWarnings("unchecked")
        ArrayList<String> skus = new ArrayList<String>(purchaseList);
        // The listener gets the old pro flag, the flow helper, the callback and the activity to
        // decide between restore, mismatch and purchase once the inventory answers.
        InventoryListener listener = new InventoryRestoreListener(pro, false, flowHelper, purchaseList, callback, iapUtils, activity);
        iapUtils.queryInventory(skus, IapMonitor.Category.IAP_SUBS, listener);
    }

    /** Restores the purchases of the state, then reports it. */
    public static void restorePurchases(RestoreResultCallback callback, IAPUtils iapUtils, Activity activity, RestoreState restoreState) {
        // On success a new RestoreState reads the state again after initialisation; on error the
        // state captured in restoreState is reported. Both report restoreState's pid list.
        IAPUtils.initializeAsync(true).observeOn(AndroidSchedulers.mainThread()).subscribe(
                () -> finishRestoreState(null, restoreState.pidList, new RestoreState().iapState, callback, activity),
                error -> finishRestoreState(null, restoreState.pidList, restoreState.iapState, callback, activity));
    }

    public static void finishRestoreState(@Nullable Inventory inventory, @Nullable IAPStruct.PidList pidList,
                                          IAPStruct.PayloadIapState iapState, RestoreResultCallback callback, Activity activity) {
        // With a null callback the outcome goes nowhere.
        if (callback != null) {
            callback.onRestoreResult(pidList, iapState);
        }
    }

    public static void finishRestorePids(IAPStruct.PayloadIapState iapState, @Nullable ArrayList<IAPStruct.IapItem> pids,
                                         RestoreResultCallback callback, Activity activity) {
        // A null pid list is reported as an empty one.
        finishRestoreState(null, new IAPStruct.PidList(pids != null ? pids : new ArrayList<>()), iapState, callback, activity);
    }

    /** The purchase state at the time of a restore. */
    public static final class RestoreState {
        public final boolean pro;
        public final boolean subscribed;
        /** Purchases the billing service holds that the app had not recorded. */
        public final boolean restore;
        public final IAPStruct.PidList pidList;
        public final IAPStruct.PayloadIapState iapState;

        /**
         * Every field is a snapshot taken at construction; later purchases do not change an
         * existing RestoreState.
         */
        public RestoreState() {
            pro = IAPInfo.getInstance().hasPurchased();
            subscribed = IAPInfo.getInstance().isSubscribed();
            pidList = new IAPStruct.PidList();
            String pid = IAPPrefHelper.getPurchaseSubscribedId();
            // The subscribed product id goes into the list only for a purchased user with a stored
            // id, so a non-pro state always has an empty list.
            if (pro && !TextUtils.isEmpty(pid)) {
                pidList.pids.add(new IAPStruct.IapItem(pid));
            }
            // true when IAPInfo reports a purchase that IAPPrefHelper has not stored as pro.
            restore = pro && !IAPPrefHelper.isPurchasePro();
            iapState = new IAPStruct.PayloadIapState(subscribed, pro, IAPUtils.copySubscriptionItems());
        }
    }

    /** Holds the purchase check's store state. */
    public static final class StoreHelper {
        /**
         * Holds no state: each call reads IAPInfo again.
         */
        public boolean hasPurchased() {
            return IAPInfo.getInstance().hasPurchased();
        }

        public boolean isSubscribed() {
            return IAPInfo.getInstance().isSubscribed();
        }
    }

    // endregion
    // region Items of the store page

    /** Whether the item is on the device: "downloaded" or "none". */
    public static Single<String> getItemInfo(@NonNull ItemMetaData item) {
        // Boolean.TRUE.equals treats a null answer as not downloaded; the check runs on the io
        // scheduler when the Single is subscribed.
        return Single.fromCallable(() -> Boolean.TRUE.equals(PanelDataCenter.checkTemplateDownloaded(item.guid)) ? "downloaded" : "none")
                .subscribeOn(Schedulers.io());
    }

    /** The template list of a store version: the ids of the templates the app holds. */
    public static Single<List<String>> fetchTemplateList(String version) {
        Log.debug(TAG, "fetchTemplateList " + version);
        // The version is only logged; the ids come from every template the app holds.
        return PanelDataCenter.getAllTemplateIdsAsync();
    }

    private static void downloadItems(final String eid, final String guid, final String type) {
        // An empty guid reports failure at once under the caller's eid and type, with no download
        // started.
        if (TextUtils.isEmpty(guid)) {
            notifyResult(STATUS_FAIL, type, event(eid, new IAPStruct.PayloadDownload(guid, STATUS_FAIL)));
            return;
        }
        // One guid at HIGH priority on the default channel; both outcomes are reported on the main
        // thread, and the download result itself is not read.
        DownloadMakeupHelper.downloadMakeups(Collections.singletonList(guid), false,
                        NetworkTaskManager.TaskPriority.HIGH, ChannelUnit.getDefaultChannelId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> notifyResult(STATUS_SUCCESS, type, event(eid, new IAPStruct.PayloadDownload(guid, STATUS_SUCCESS))),
                        error -> {
                            Log.warnWithThrowable(TAG, "download " + guid, error);
                            notifyResult(STATUS_FAIL, type, event(eid, new IAPStruct.PayloadDownload(guid, STATUS_FAIL)));
                        });
    }

    @Nullable
    private static String guidOf(@Nullable String itemJson) {
        if (TextUtils.isEmpty(itemJson)) {
            return null;
        }
        // A JSON that does not parse to an item gives a null guid, which downloadItems reports as
        // a failure.
        ItemMetaData item = Model.parseModel(ItemMetaData.class, itemJson);
        return item != null ? item.guid : null;
    }

    public static void downloadMakeupItem(String eid, String itemJson, String type) {
        downloadItems(eid, guidOf(itemJson), type);
    }

    public static void downloadEffectsPack(String eid, String itemJson, String type) {
        downloadItems(eid, guidOf(itemJson), type);
    }

    public static void downloadBackground(String eid, String itemJson, String type) {
        downloadItems(eid, guidOf(itemJson), type);
    }

    public static void downloadMakeupCollection(final ItemMetaData item, final String eid, final String type, final String itemGuid) {
        // A non-empty itemGuid wins over the item's own guid and is the guid reported back;
        // without a payload the plain single-item download is used.
        final String guid = !TextUtils.isEmpty(itemGuid) ? itemGuid : item.guid;
        if (item.payload == null) {
            downloadItems(eid, guid, type);
            return;
        }
        // The collection download yields a flag: false reports failure just like an error does.
        Single.wrap(CollectionDownloader.downloadCollection(new PayloadWrapper(item.payload, null), null, null))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> notifyResult(ok ? STATUS_SUCCESS : STATUS_FAIL, type,
                                event(eid, new IAPStruct.PayloadDownload(guid, ok ? STATUS_SUCCESS : STATUS_FAIL))),
                        error -> notifyResult(STATUS_FAIL, type, event(eid, new IAPStruct.PayloadDownload(guid, STATUS_FAIL))));
    }

    /** Opens the editor (or the camera, for mode "live") with the template to apply. */
    private static void startWithTemplate(Activity activity, @Nullable String mode, DownloadUseUtils.UseTemplate template) {
        // The applied flag is reset before the intent starts, so the next screen starts with the
        // template not yet applied.
        DownloadUseUtils.setTemplateApplied(false);
        // The mode is compared ignoring case; anything other than "live" or "camera", null
        // included, opens the editor.
        if ("live".equalsIgnoreCase(mode) || "camera".equalsIgnoreCase(mode)) {
            Intent intent = new Intent().putExtra(DownloadUseUtils.EXTRA_TEMPLATE, template);
            DownloadUseUtils.markIntentTemplate(intent, true);
            IntentLauncher.startCamera(activity, intent);
        } else {
            Intent intent = IntentLauncher.buildEditViewIntent(activity).putExtra(DownloadUseUtils.EXTRA_TEMPLATE, template);
            DownloadUseUtils.markIntentTemplate(intent, true);
            activity.startActivity(intent);
        }
    }

    public static void useMakeupItem(Activity activity, IAPStruct.UseItemResponse response) {
        // A type that names no makeup mode falls back to UNDEFINED instead of failing.
        MakeupMode makeupMode = MakeupMode.findByItemTypeName(response.type);
        startWithTemplate(activity, response.mode, new DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                .setGuid(response.guid)
                .setMakeupMode(makeupMode != null ? makeupMode : MakeupMode.UNDEFINED)
                .setBeautyMode(BeautyMode.UNDEFINED)
                .build());
    }

    public static void useMakeupCollection(Activity activity, IAPStruct.UseItemResponse response) {
        // A sub-item with a non-empty guid is opened instead of the collection's own guid.
        String lookGuid = response.subItem != null && !TextUtils.isEmpty(response.subItem.guid) ? response.subItem.guid : response.guid;
        startWithTemplate(activity, response.mode, new DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                .setGuid(lookGuid)
                .setMakeupMode(MakeupMode.LOOKS)
                .setBeautyMode(BeautyMode.UNDEFINED)
                .build());
    }

    public static void useEffectsPack(Activity activity, IAPStruct.UseItemResponse response) {
        // Packs are opened by pack guid plus item guid, with an empty item guid when there is no
        // sub-item, and with no download asked for.
        startWithTemplate(activity, response.mode, new DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                .setPackGuid(response.guid)
                .setItemGuid(response.subItem != null ? response.subItem.itemGUID : "")
                .setMakeupMode(BeautyMode.COLOR_EFFECT.getMakeupMode())
                .setBeautyMode(BeautyMode.COLOR_EFFECT)
                .setDownloadNeeded(false)
                .build());
    }

    public static void useBackground(Activity activity, String guid, @Nullable String mode) {
        startWithTemplate(activity, mode, new DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                .setBackgroundGuid(guid)
                .setMakeupMode(BeautyMode.BACKGROUND.getMakeupMode())
                .setBeautyMode(BeautyMode.BACKGROUND)
                .setDownloadNeeded(false)
                .build());
    }

    /** A free try opens the item like a bought one; its lock stays with the item's purchase check. */
    public static void freeTryMakeupItem(Activity activity, IAPStruct.FreeTryResponse response) {
        // A response without an item opens nothing.
        if (response.item == null) {
            return;
        }
        useMakeupItem(activity, response.toUseItemResponse());
    }

    /** An analytics event the store page asked the app to send. */
    public static void sendMinerixEvent(String json) {
        Log.debug(TAG, "minerix event " + json);
        // The JSON is only logged; success is reported back without reading it.
        notifyResult(STATUS_SUCCESS, "minerix", event("nf.minerix.event", new IAPStruct.EventSendMinerix(STATUS_SUCCESS)));
    }

    /** The collection's sub-items, grouped by kind. */
    public static SkuPartition partitionBySku(Iterable<CollectionSubItem> records) {
        SkuPartition partition = new SkuPartition();
        for (CollectionSubItem record : records) {
            // SKU records always add their set id, even a null or empty one, and add a palette id
            // only when non-empty; LOOKS records go to lookNames and all others to templateIds.
            // Example: a SKU record with an empty item GUID adds its set id and no palette.
            if (ApiType.SKU.getValue().equalsIgnoreCase(record.getApiType())) {
                if (!TextUtils.isEmpty(record.getSkuItemGUID())) {
                    partition.paletteIds.add(record.getSkuItemGUID());
                }
                partition.setIds.add(record.getSkuGUID());
            } else if (MakeupMode.findByItemTypeName(record.getType()) == MakeupMode.LOOKS) {
                partition.lookNames.add(record.getGUID());
            } else {
                partition.templateIds.add(record.getGUID());
            }
        }
        return partition;
    }

    public static ImportResult createImportResult(Iterable<CollectionSubItem> records) {
        ImportResult result = new ImportResult();
        for (CollectionSubItem record : records) {
            // Unlike partitionBySku, SKU records give only their SKU GUID here, with no palette
            // split.
            if (ApiType.SKU.getValue().equalsIgnoreCase(record.getApiType())) {
                result.skuGuids.add(record.getSkuGUID());
            } else if (MakeupMode.findByItemTypeName(record.getType()) == MakeupMode.LOOKS) {
                result.lookGuids.add(record.getGUID());
            } else {
                result.itemGuids.add(record.getGUID());
            }
        }
        return result;
    }

    /** The kinds of a collection's sub-items. */
    public enum ApiType {
        /**
         * partitionBySku and createImportResult compare these values ignoring case, so "SKU" also
         * counts as a SKU record.
         */
        SKU("sku"),
        MAKEUP_ITEM("makeupitem");

        private final String value;

        ApiType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** One item of a collection. */
    public static class SubItemInfo extends Model {
        public String apiType;
        public String type;
        public String guid;
        public String itemGUID;
        public String skuGUID;
        public String skuItemGUID;
    }

    /** A makeup collection as the store describes it. */
    public static class Payload extends Model {
        public String collectionGUID;
        public List<SubItemInfo> subItems = new ArrayList<>();

        @Nullable
        public SubItemInfo findSubItem(String guid) {
            // Returns the first match; a null guid matches the first sub-item whose guid is also
            // null.
            if (subItems != null) {
                for (SubItemInfo item : subItems) {
                    if (item != null && TextUtils.equals(item.guid, guid)) {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    /** A collection with its summary, as stored with the collection. */
    public static class PayloadWrapper {
        public final Payload payload;
        @Nullable
        public final Object summaryPayload;

        public PayloadWrapper(Payload payload, @Nullable Object summaryPayload) {
            this.payload = payload;
            this.summaryPayload = summaryPayload;
        }

        public Payload getPayload() {
            return payload;
        }
    }

    /** An item of the store page. */
    public static class ItemMetaData extends Model {
        public String guid;
        public String type;
        public String name;
        @Nullable
        public Payload payload;
    }

    /** A collection's sub-items by kind. */
    public static final class SkuPartition {
        public final List<String> templateIds = new ArrayList<>();
        public final List<String> setIds = new ArrayList<>();
        public final List<String> paletteIds = new ArrayList<>();
        public final List<String> lookNames = new ArrayList<>();
    }

    /** What importing collection sub-items brings in. */
    public static final class ImportResult {
        public final List<String> skuGuids = new ArrayList<>();
        public final List<String> lookGuids = new ArrayList<>();
        public final List<String> itemGuids = new ArrayList<>();
    }

    /** Items of expired collections to remove. */
    public static final class ExpiredItems {
        public final List<String> skuGuids = new ArrayList<>();
        public final List<String> lookGuids = new ArrayList<>();
        public final List<String> patternGuids = new ArrayList<>();
        public final List<String> paletteGuids = new ArrayList<>();
    }

    // endregion
    // region Parameters

    /** Parameters of the subscription page. */
    public static final class StoreParams {
        @Nullable public final String model;
        @Nullable public final Integer procUnit;
        @Nullable public final Integer token;
        @Nullable public final Integer defaultPack;
        public final boolean isSale;
        @Nullable public final String campaign;

        public StoreParams(@Nullable String model, @Nullable Integer procUnit, @Nullable Integer token,
                           @Nullable Integer defaultPack, boolean isSale, @Nullable String campaign) {
            this.model = model;
            this.procUnit = procUnit;
            this.token = token;
            this.defaultPack = defaultPack;
            this.isSale = isSale;
            this.campaign = campaign;
        }

        /**
         * Parameters go in this order, each only when set and non-empty; isSale is written only as
         * "true", never as "false".
         */
        void appendTo(Uri.Builder builder) {
            putIfSet(builder, "model", model);
            putIfSet(builder, "procUnit", procUnit);
            putIfSet(builder, "token", token);
            putIfSet(builder, "defaultPack", defaultPack);
            if (isSale) {
                builder.appendQueryParameter("isSale", "true");
            }
            putIfSet(builder, "campaign", campaign);
        }
    }

    /** Options of the credit store page. */
    public static final class CreditStoreOptions {
        public final boolean showPremium;
        @Nullable public final String featureType;

        public CreditStoreOptions(boolean showPremium, @Nullable String featureType) {
            this.showPremium = showPremium;
            this.featureType = featureType;
        }
    }

    /** Campaign (utm) parameters of a store link. */
    public static final class UtmParams {
        @Nullable public final String source;
        @Nullable public final String medium;
        @Nullable public final String campaign;
        @Nullable public final String content;
        public final boolean isSale;
        @Nullable public final String saleCampaign;

        public UtmParams(@Nullable String source, @Nullable String medium, @Nullable String campaign, @Nullable String content,
                         boolean isSale, @Nullable String saleCampaign) {
            this.source = source;
            this.medium = medium;
            this.campaign = campaign;
            this.content = content;
            this.isSale = isSale;
            this.saleCampaign = saleCampaign;
        }

        void appendTo(Uri.Builder builder) {
            // Building a Uri is the way to read the parameters added so far; if store() already
            // wrote utm_source, this source is dropped, so a store source "banner" and a utm
            // source "mail" give utm_source=banner.
            if (builder.build().getQueryParameter("utm_source") == null) {
                putIfSet(builder, "utm_source", source);
            }
            putIfSet(builder, "utm_medium", medium);
            putIfSet(builder, "utm_campaign", campaign);
            putIfSet(builder, "utm_content", content);
            if (isSale) {
                builder.appendQueryParameter("isSale", "true");
            }
            putIfSet(builder, "campaign", saleCampaign);
        }
    }

    private static void putIfSet(Uri.Builder builder, String key, @Nullable Object value) {
        // The value is checked as text, so an Integer 0 is still written as "0" while null and ""
        // are skipped.
        if (value != null && !TextUtils.isEmpty(String.valueOf(value))) {
            builder.appendQueryParameter(key, String.valueOf(value));
        }
    }

    /** Extra query parameters of a shared store link. */
    public static final class UrlParams {
        /**
         * A HashMap, so the extra parameters have no fixed order in the link.
         */
        public final Map<String, String> params = new HashMap<>();

        public UrlParams put(String key, String value) {
            // A later put with the same key replaces the earlier value; returning this lets calls
            // be chained.
            params.put(key, value);
            return this;
        }
    }

    /** The store link a shared look carries: the look's lock message, guid and content. */
    public static class StoreUrlBuilder {
        @Nullable public final String message;
        @Nullable public final String lookGuid;
        @Nullable public final String contentUrl;
        public final boolean fromCamera;

        public StoreUrlBuilder(@Nullable String message, @Nullable String lookGuid, @Nullable String contentUrl, boolean fromCamera) {
            this.message = message;
            this.lookGuid = lookGuid;
            this.contentUrl = contentUrl;
            this.fromCamera = fromCamera;
        }

        /** The link, always with a query. */
        public String build(UrlParams params) {
            // fromCamera decides the utm_source; extra params are appended after guid, content and
            // message, and an extra param with one of those names appends a second value rather
            // than replacing the first.
            Uri.Builder builder = store("look", fromCamera ? "livecam_share" : "photoedit_share");
            putIfSet(builder, "guid", lookGuid);
            putIfSet(builder, "content", contentUrl);
            putIfSet(builder, "message", message);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.params.entrySet()) {
                    putIfSet(builder, entry.getKey(), entry.getValue());
                }
            }
            return builder.build().toString();
        }
    }

    /** Store link builders of the other store pages (see IAPWebStoreUrlProvider). */
    public static class StoreUrlBuilderP extends StoreUrlBuilder {
        public StoreUrlBuilderP(@Nullable String message, @Nullable String lookGuid, @Nullable String contentUrl, boolean fromCamera) {
            super(message, lookGuid, contentUrl, fromCamera);
        }
    }

    public static class StoreUrlBuilderU extends StoreUrlBuilder {
        public StoreUrlBuilderU(@Nullable String message, @Nullable String lookGuid, @Nullable String contentUrl, boolean fromCamera) {
            super(message, lookGuid, contentUrl, fromCamera);
        }
    }

    public static class StoreUrlBuilderR extends StoreUrlBuilder {
        public StoreUrlBuilderR(@Nullable String message, @Nullable String lookGuid, @Nullable String contentUrl, boolean fromCamera) {
            super(message, lookGuid, contentUrl, fromCamera);
        }
    }

    // endregion
}
