/*
 * Holds the app-wide state for two ways of entering a restricted makeup mode: by an entry code
 * whose item list comes from the server, or by a scanned barcode naming one SKU.
 * enterExclusiveMode requests the items, parses them into items, fetches SKU sets and metadata,
 * then opens the action URL on the main thread. enterFromBarcode builds barcodeConfig, fetches
 * metadata for that one SKU, then starts the live camera. The getters read barcodeConfig when
 * fromBarcode is set and items otherwise, and clearState resets everything, including the
 * analytics attribution.
 */
package com.torletro.youcammakeup.unit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.clflurry.FlurryBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.GetSkuSetList;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.ApiRequests;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuDownloadOptions;
import com.torletro.youcammakeup.kernelctrl.sku.TaskResult;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.google.common.collect.Lists;
import com.google.gson.GsonBuilder;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveSettingCtrl;

import app.multilayer.IntentLauncher;
import app.network.response.BaseResponse;
import app.network.response.BarcodeResponse;
import app.network.response.LookListResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.CompletableSource;

/**
 * Every member is static, so one mode's state is shared by every screen in the process until
 * clearState or the next entry replaces it.
 */
public class ExclusiveModeUnit {
    private static final String TAG = "ExclusiveModeUnit";
    // Exclusive Mode Configuration
    @Nullable
    public static ExclusiveModeData items = null;
    /**
     * Filled by fetchExclusiveSkuSets and collectSkuGuids and emptied only in clearState, so
     * entering exclusive mode again adds to the GUIDs already held rather than replacing them.
     */
    public static final Set<String> exclusiveSkuGuids = new HashSet<>();

    // Barcode Configuration
    @Nullable
    public static BarcodeModeConfiguration barcodeConfig = null;

    /**
     * Null after clearState, the typed code after enterExclusiveMode, and an empty string after
     * prepareBarcodeMode.
     */
    @Nullable
    public static String entryCode = null;

    /**
     * Decides which configuration the getters read. It is set only in prepareBarcodeMode and
     * cleared on barcode error, on entering exclusive mode, or in clearState.
     */
    public static boolean fromBarcode = false;

    /**
     * True when either configuration is held, whatever fromBarcode says.
     */
    public static boolean isActive() {
        return items != null || barcodeConfig != null;
    }

    // The same check under the names other callers use.
    public static boolean isEnabled() {
        return isActive();
    }

    public static boolean isBarcodeMode() {
        return fromBarcode;
    }

    /**
     * In barcode mode this dereferences barcodeConfig without a check; every place that sets or
     * clears fromBarcode does the same to barcodeConfig, which keeps the two in step. parseItems
     * relies on the non-barcode branch to reject an empty or missing item list.
     */
    public static boolean isItemListEmpty() {
        if (isBarcodeMode()) {
            return TextUtils.isEmpty(barcodeConfig.getSkuGuid());
        }

        return items == null || CollectionUtils.isCollectionEmpty(items.itemList);
    }

    @NonNull
    public static Uri getActionUri() {
        // With no configuration this gives Uri.EMPTY, whose string is empty, and launchActionUrl
        // then starts nothing.
        return isBarcodeMode() ?
                (barcodeConfig != null ? Uri.parse(barcodeConfig.getMakeupCamUrl()) : Uri.EMPTY) :
                (items != null ? Uri.parse(items.actionURL) : Uri.EMPTY);
    }

    public static String getEntryCode() {
        return entryCode;
    }

    public static Set<String> getExclusiveSkuGuids(){
        return Collections.unmodifiableSet(exclusiveSkuGuids);
    }

    /**
     * Reads only the exclusive items, so in barcode mode, where prepareBarcodeMode nulls items,
     * this always returns Uri.EMPTY. The first item whose guid equals skuGuid wins.
     */
    @NonNull
    public static Uri getWaterMarkUri(final String skuGuid) {
        if (items == null) {
            return Uri.EMPTY;
        }
        for (ExclusiveItem item : items.itemList) {
            if (item.guid.equals(skuGuid)) {
                return Uri.parse(item.waterMarkURL);
            }
        }

        return Uri.EMPTY;
    }

    /**
     * Barcode mode goes back to the launcher URL; exclusive mode uses the backURL from the parsed
     * response.
     */
    public static Uri getBackUri() {
       return isBarcodeMode() ?
               (barcodeConfig != null ? Uri.parse(barcodeConfig.getLauncherUrl()) : Uri.EMPTY) :
               (items != null ? Uri.parse(items.backURL) : Uri.EMPTY);
    }

    /**
     * Requests the metadata at HIGH priority, unwraps it, starts the downloads through fetchSkus
     * at LOW priority, and turns each TaskResult the downloads emit into metadata. A result
     * without a value becomes SkuManager.noSkuMetadata, so a failed SKU still yields an entry in
     * the final list.
     */
    public static Single<List<SkuMetadata>> fetchSkuMetadata(@NonNull Collection<String> guids) {
        return SkuManager.getInstance()
                .requestSkuMetadataByGuids(guids, new SkuDownloadOptions.Builder()
                        .setAllowWifi(true)
                        .setPriorityValue(NetworkTaskManager.TaskPriority.HIGH).build())
                .map(TaskResult::getValue)
                .flatMapObservable(skuMetadataList -> fetchSkus(skuMetadataList))
                .map(ExclusiveModeUnit::getSkuMetadata).toList();
    }

    /**
     * The cast is needed because the parameter is a raw TaskResult.
     */
    @NonNull
    public static SkuMetadata getSkuMetadata(@NonNull TaskResult taskResult) {
        return taskResult.hasValue() ? (SkuMetadata) taskResult.getValue() : SkuManager.noSkuMetadata;
    }

    @NonNull
    public static ObservableSource<TaskResult<SkuMetadata>> fetchSkus(@NonNull Collection<SkuMetadata> skuMDS) {
        return SkuManager.getInstance()
                .downloadSkuByMetadata(skuMDS, new SkuDownloadOptions.Builder()
                        .setAllowWifi(true)
                        .setPriorityValue(NetworkTaskManager.TaskPriority.LOW).build());
    }

    /**
     * Barcode mode ignores itemType and returns the one barcode SKU GUID. Otherwise the whole type
     * string is compared without case, so an item typed "SkuSet" matches SKU_SET but not SKU.
     */
    public static List<String> getItemGuids(@NonNull ItemType itemType) {
        if (isBarcodeMode()) {
            return Collections.singletonList(barcodeConfig.getSkuGuid());
        }
        if (items == null) {
            return Collections.emptyList();
        }
        final List<String> guids = new ArrayList<>();
        for (ExclusiveItem item : items.itemList) {
            if (itemType.getType().equalsIgnoreCase(item.type)) {
                guids.add(item.guid);
            }
        }
        return guids;
    }

    /**
     * Nothing runs until subscription; subscribeOn makes prepareBarcodeMode and the fetch run on
     * an io thread, while observeOn puts the error and completion callbacks on the main thread.
     * The fetched list is dropped; only success or failure matters.
     */
    public static Completable enterFromBarcode(final Activity activity, @NonNull final BarcodeResponse.Barcode barcode) {
        return Completable.fromRunnable(() -> prepareBarcodeMode(barcode))
                .andThen(fetchSkuMetadata(Collections.singletonList(barcode.skuGUID)))
                .toCompletable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(ExclusiveModeUnit::onBarcodeEnterError)
                .doOnComplete(() -> onBarcodeModeEntered(activity));
    }

    /**
     * Unlike the barcode path, entryCode and the barcode reset take effect at call time, before
     * any subscription. doOnError sits before observeOn, so onEnterError may run off the main
     * thread, while launchActionUrl runs on it.
     */
    public static Completable enterExclusiveMode(final Activity activity, String code) {
        entryCode = code;
        // Drops any barcode state, so the two modes do not mix.
        fromBarcode = false;
        barcodeConfig = null;
        return ApiRequests.exclusiveTask(code)
                .toSingle(NetworkTaskManagerProvider.getNetworkTaskManager(), Schedulers.io())
                .map(ExclusiveModeUnit::parseItems)
                .flatMap(ExclusiveModeUnit::loadExclusiveSkus)
                .toCompletable()
                .doOnError(ExclusiveModeUnit::onEnterError)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> launchActionUrl(activity));
    }

    /**
     * The live-setting key is set even when no URL is opened. Any failure to start the URL is
     * logged and passed to ActionUrlHelper.handleDeeplinkError instead of propagating.
     */
    public static void launchActionUrl(final Activity activity) {
        LiveSettingCtrl.setKey("EXCLUSIVE_MODE_LIVE_SETTING_CTRL_KEY");
        final String actionURL = ExclusiveModeUnit.getActionUri().toString();

        try {
            if (TextUtils.isEmpty(actionURL) == false) {
                ActionUrlHelper.startActivityByActionUrl(actionURL, activity, activity.getIntent(), false);
            }
        } catch (Throwable e) {
            Log.debugWithThrowable(TAG, "ActionUrlHelper.startActivityByActionUrl failed", e);
            ActionUrlHelper.handleDeeplinkError(activity, e, null);
        }
    }

    /**
     * Reached only after enterFromBarcode completes, so barcodeConfig is set. The camera opens
     * only when the barcode carried a SKU type; before that, false is stored for the back-facing
     * camera preference.
     */
    public static void onBarcodeModeEntered(final Activity activity) {
        Log.debug(TAG, "ExclusiveModeUnit#enterFromBarcode complete");
        Log.debug(TAG, "ExclusiveModeUnit(): sBarcodeModeConfiguration.skuType = " + barcodeConfig.getSkuType());
        LiveSettingCtrl.setKey("EXCLUSIVE_MODE_LIVE_SETTING_CTRL_KEY");
        if (!TextUtils.isEmpty(barcodeConfig.getSkuType())) {
            PreferenceHelper.setCameraSettingCameraFacingBack(false);
            launchLiveCamFromBarcode(activity, activity.getIntent());
        }
    }

    /**
     * Resets only the barcode fields; entryCode stays empty and items stays null, as
     * prepareBarcodeMode left them.
     */
    public static void onBarcodeEnterError(@NonNull Throwable throwable) {
        Log.errorWithThrowable(TAG, "ExclusiveModeUnit#enterFromBarcode", throwable);
        fromBarcode = false;
        barcodeConfig = null;
    }

    /**
     * Nulling items keeps the item-based getters from returning data from an earlier exclusive
     * entry.
     */
    public static void prepareBarcodeMode(@NonNull BarcodeResponse.Barcode barcode) {
        entryCode = "";
        fromBarcode = true;
        items = null;
        barcodeConfig = new BarcodeModeConfiguration(barcode);
    }

    /**
     * Unlike getActionUri, this does not check fromBarcode, only whether a configuration exists.
     */
    @NonNull
    public static Uri getBarcodeActionUri() {
        return barcodeConfig != null ? Uri.parse(barcodeConfig.getBarcodeActionUrl()) : Uri.EMPTY;
    }

    /**
     * Returns an empty string, never null, when not in barcode mode or when no configuration is
     * held.
     */
    public static String getBarcode(){
        return isBarcodeMode() ? (barcodeConfig != null ? barcodeConfig.getBarcode() : "") : "";
    }

    /**
     * The set of GUIDs from fetchExclusiveSkuSets becomes the collection whose metadata is fetched
     * and downloaded.
     */
    public static SingleSource<List<SkuMetadata>> fetchSkuMetadataForItems() {
        return fetchExclusiveSkuSets().flatMap(ExclusiveModeUnit::fetchSkuMetadata);
    }

    /**
     * Picks the single barcode SKU or the exclusive item list according to fromBarcode; the
     * response passed in is not read.
     */
    public static SingleSource loadExclusiveSkus(BaseResponse items) {
        return isBarcodeMode() ? fetchSkuMetadata(Collections.singletonList(barcodeConfig.getSkuGuid())) : fetchSkuMetadataForItems();
    }

    /**
     * A non-OK status throws, which ends the chain in onEnterError. items is replaced before the
     * emptiness check, so an empty list is first stored, then rejected, and then nulled by
     * onEnterError. The response is returned unchanged for the next step.
     */
    public static BaseResponse parseItems(final BaseResponse items) {
        if (items.getStatus() != YMKNetworkAPI.ResponseStatus.OK) {
            throw new IllegalStateException("GetExclusiveModeItemsTask status: " + items.getStatus().name());
        }
        ExclusiveModeUnit.items = new GsonBuilder().create().fromJson(items.getJson().toString(), ExclusiveModeData.class);
        if (isItemListEmpty()) {
            throw new IllegalArgumentException("Items is empty");
        }
        return items;
    }

    /**
     * Leaves entryCode set to the code that failed.
     */
    public static void onEnterError(final Throwable throwable) {
        Log.errorWithThrowable(TAG, "ExclusiveModeUnit#enter", throwable);
        items = null;
    }

    /**
     * Query remote data to
     *  - collect exclusive skus
     *  - download skus from server
     */
    public static Single<Set<String>> fetchExclusiveSkuSets() {
        // With no SKU-set items, the plain SKU GUIDs are recorded and returned at once without any
        // network request.
        if (CollectionUtils.isCollectionEmpty(getItemGuids(ItemType.SKU_SET))) {
            exclusiveSkuGuids.addAll(getItemGuids(ItemType.SKU));
            return Single.just(new HashSet<>(getItemGuids(ItemType.SKU)));
        }

        // SKU-set GUIDs are sent in batches of 30, so 65 ids give requests of 30, 30 and 5. All
        // returned looks are merged and synced before the SKU-set ids are loaded, and
        // collectSkuGuids then adds the plain SKUs.
        return Observable
                .fromIterable(Lists.partition(getItemGuids(ItemType.SKU_SET), 30))
                .flatMapSingle(list -> fetchSkuSetBatch(list))
                .flatMapIterable(LookListResponse::getLooks)
                .toList()
                .flatMapCompletable(ExclusiveModeUnit::fetchSkuSets)
                .andThen(PanelDataCenter.SkuSetTasks.loadSkuSetIds(getItemGuids(ItemType.SKU_SET)))
                .map(ExclusiveModeUnit::collectSkuGuids);
    }

    /**
     * The looks are only logged here; syncLooksAsync does the work, with true as its second
     * argument.
     */
    @NonNull
    public static CompletableSource fetchSkuSets(List<LookListResponse.Look> looks) {
        for (final LookListResponse.Look look : looks) {
            Log.debug(TAG, "getSkuSetList, skuSetId: " + look.skuSetId);
        }
        return PanelDataCenter.SkuSetTasks.syncLooksAsync(looks, true);
    }

    /**
     * Builds one look-list request for a batch, in EXCLUSIVE mode.
     */
    public static SingleSource<LookListResponse> fetchSkuSetBatch(@NonNull List<String> skuSetList) {
        return new Factory.LookListTask(skuSetList).withMode(GetSkuSetList.Mode.EXCLUSIVE).build();
    }

    /**
     * Mutates and returns the given set; because it is a set, a GUID listed both as a plain SKU
     * and inside a SKU set appears once.
     */
    public static Set<String> collectSkuGuids(@NonNull Set<String> skuMDS){
        skuMDS.addAll(getItemGuids(ItemType.SKU));
        exclusiveSkuGuids.addAll(skuMDS);
        return skuMDS;
    }

    /**
     * Besides the mode fields, this clears the analytics source, campaign, customer and store ids
     * and resets the live-setting key. It is the only place exclusiveSkuGuids is emptied.
     */
    public static void clearState() {
        entryCode = null;
        items = null;
        barcodeConfig = null;
        fromBarcode = false;
        FlurryBaseEvent.setDeeplinkSource("", "");
        FlurryBaseEvent.setCampaignId("");
        FlurryBaseEvent.setCustomerId("");
        FlurryBaseEvent.setStoreId("");
        exclusiveSkuGuids.clear();
        LiveSettingCtrl.resetKey();
    }

    /**
     * The SKU is marked as selected before the camera starts. The incoming intent's extras are
     * copied first, so the SKU and attribution extras put after them override any of the same
     * name.
     */
    public static void launchLiveCamFromBarcode(final Activity activity, final Intent intent) {
        SkuUnit.addSelectedSku(barcodeConfig.getSkuGuid());

        final Intent camIntent = new Intent()
                .putExtras(intent)
                .putExtra("SkuType", barcodeConfig.getSkuType())
                .putExtra("SkuGuid", barcodeConfig.getSkuGuid())
                .putExtra("SkuItemGuid", barcodeConfig.getSkuItemGuid())
                .putExtra("format", activity.getIntent().getStringExtra("format"))
                .putExtra("CampaignID", activity.getIntent().getStringExtra("CampaignID"))
                .putExtra("StoreID", activity.getIntent().getStringExtra("StoreID"))
                .putExtra("CustomerID", activity.getIntent().getStringExtra("CustomerID"));
        YMKLiveCamEvent.Source.BARCODE_SCAN.putToIntent(camIntent);
        IntentLauncher.startCamera(activity, camIntent);
    }

    /**
     * Gson fills these fields by matching JSON keys to the field names; the defaults leave empty
     * strings and an empty list where nothing replaces them.
     */
    @Gsonlizable
    public static class ExclusiveModeData {
        String actionURL = "";
        String backURL = "";
        List<ExclusiveItem> itemList = new ArrayList<>();
    }

    @Gsonlizable
    public static class ExclusiveItem {
        String type = "";
        String guid = "";
        String waterMarkURL = "";
    }

    /**
     * Built once per scanned barcode; the three URLs are computed in the constructor and then
     * never change.
     */
    public static class BarcodeModeConfiguration {
        public final String barcodeActionUrl;
        public final String barcode;
        public final String type;
        public final String skuGuid;
        public final String skuItemGuid;
        public final String makeupCamUrl;
        public final String launcherUrl;

        public BarcodeModeConfiguration(@NonNull BarcodeResponse.Barcode barcode) {
            this.barcode = barcode.barcode;
            this.skuGuid = barcode.skuGUID;
            this.skuItemGuid = barcode.skuItemGUID;
            this.type = barcode.type;
            // Must come after type, skuGuid and skuItemGuid are assigned, because
            // buildMakeupCamUrl reads those fields and would otherwise see null.
            this.makeupCamUrl = buildMakeupCamUrl();
            this.barcodeActionUrl = buildBarcodeActionUrl();
            this.launcherUrl = buildLauncherUrl();
        }

        @NonNull
        String getMakeupCamUrl() {
            return makeupCamUrl;
        }

        @NonNull
        String getBarcodeActionUrl() {
            return barcodeActionUrl;
        }

        @NonNull
        String getLauncherUrl() {
            return launcherUrl;
        }

        String getBarcode(){
            return barcode;
        }

        @NonNull
        String getSkuGuid() {
            return skuGuid;
        }

        @NonNull
        String getSkuItemGuid() {
            return skuItemGuid;
        }

        @NonNull
        String getSkuType() {
            return type;
        }

        @NonNull
        public final String buildMakeupCamUrl() {
            // With type "lipstick", skuGuid "a" and skuItemGuid "b", this yields the app scheme,
            // the makeup-camera host, the path /lipstick and the query SkuGuid=a&SkuItemGuid=b.
            final Uri uri = new Uri.Builder()
                    .scheme(ActionUrlHelper.APP_SCHEME)
                    .authority(Globals.getAppContext().getString(R.string.host_makeupcam))
                    .appendPath(type)
                    .appendQueryParameter("SkuGuid", skuGuid)
                    .appendQueryParameter("SkuItemGuid", skuItemGuid)
                    .build();
            return uri.toString();
        }

        @NonNull
        public static String buildBarcodeActionUrl() {
            // Static and independent of the barcode, so every configuration holds the same URL,
            // built from app resources.
            final Uri uri = new Uri.Builder()
                    .scheme(ActionUrlHelper.APP_SCHEME)
                    .authority(Globals.getAppContext().getString(R.string.action))
                    .appendPath(Globals.getAppContext().getString(R.string.barcode_v2))
                    .build();
            return uri.toString();
        }

        @NonNull
        public static String buildLauncherUrl() {
            // Only the scheme and the launcher host, with no path or query.
            final Uri uri = new Uri.Builder()
                    .scheme(ActionUrlHelper.APP_SCHEME)
                    .authority(Globals.getAppContext().getString(R.string.host_launcher))
                    .build();
            return uri.toString();
        }
    }

    /**
     * The string values are matched against ExclusiveItem.type without case in getItemGuids.
     */
    public enum ItemType {
        SKU("sku"),
        SKU_SET("skuset");

        @NonNull
        private final String type;

        ItemType(@NonNull String type) {
            this.type = type;
        }

        @NonNull
        public String getType() {
            return type;
        }
    }
}
