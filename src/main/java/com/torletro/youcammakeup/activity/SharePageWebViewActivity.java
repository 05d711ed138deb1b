/*
 * Hosts a share web page for a finished makeup look and answers the page's commands with collage
 * images, a rendered look-detail image and product data. onCreate builds a collage pager adapter
 * and starts two cached loaders in parallel: one fills the adapter with collage images, the other
 * renders the look-detail bitmap to a JPEG and collects product entries from the last makeup
 * state. The page calls WebJsBridge.action with a command name and JSON parameters. Most handlers
 * wait on those loaders, or on the lookDetailReady subject, before posting a JavaScript event
 * back, exporting, printing, sharing or mailing a collage image. Exports are cached per collage
 * position, and onDestroy deletes the temporary and exported files. handleBack picks the exit
 * route from intent flags and from requests the bridge sets.
 */
package com.torletro.youcammakeup.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.state.BeautifierCommitHelper;
import futures.FutureConverter;
import app.look.LookPostMaker;
import app.context.PfCommon;

import com.torletro.beautycircle.utility.js.JsEventHandler;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.clflurry.YMKGetPhotoEvent;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.ApiRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.BrandMailRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.pages.editview.savemylook.DetailAdapter;
import com.torletro.youcammakeup.pages.editview.savemylook.collage.CollagePagerAdapter;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.torletro.youcammakeup.utility.brandcampaign.ShareUtils;
import com.torletro.youcammakeup.widgetpool.collageBasicView.CollageTemplateSource;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.ImageUtils2;
import com.pf.common.utility.IterableUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.subjects.CompletableSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import w.dialogs.AlertDialog;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.functions.Function;
import androidx.print.PrintHelper;

public class SharePageWebViewActivity extends WebViewerExActivity {

    /**
     * Static, so it is shared by every instance. handleBack calls it with a null dialog and then
     * clears it, so each assigned listener fires at most once.
     */
    public static DialogInterface.OnDismissListener dismissListener;
    /**
     * Read from intent extras in onCreate, defaulting to false. handleBack uses it to decide
     * whether leaving restarts the camera screen.
     */
    public boolean fromCamera;
    public boolean finishAllWhenBack;
    /**
     * The bridge's backToCamera and backToLauncher commands set these just before calling
     * handleBack. While either is set, handleBack skips the web history and leaves the activity
     * instead of going back a page.
     */
    public boolean backToCameraRequested;
    /**
     * Besides its intent meaning, a true value makes shouldOverrideUrl return true for every URL
     * without consulting the superclass.
     */
    public boolean hideTopBar;
    public boolean backToLauncherRequested;
    public boolean finishOnBack;
    public boolean hairCamMode;
    /**
     * Null when the intent has no EVENT_PREFIX extra. handleGetEventPrefix only posts its event
     * when this is non-empty.
     */
    public String eventPrefix;

    /**
     * Passed to the adapter's addTemplates, so new collage templates are added at the front.
     */
    public final CollagePagerAdapter.AddDirection addDirection = CollagePagerAdapter.AddDirection.Front;
    @Nullable public CollagePagerAdapter collageAdapter;
    /**
     * Both loaders are created in initExportLoaders and are cached. Every handler that subscribes
     * shares one run and gets its replayed result. They stay null until onCreate has run.
     */
    @Nullable public Completable collageLoader;
    @Nullable public Completable lookDetailExporter;
    /**
     * Volatile because these are written from RxJava worker threads and read in onDestroy on the
     * main thread. tempImageFile holds the look-detail JPEG; exportedFile holds the last exported
     * collage image.
     */
    @Nullable public volatile File tempImageFile;
    @Nullable public volatile File exportedFile;
    /**
     * Completes when the adapter reports at least one collage and fails when it reports none. As a
     * subject it keeps its end state, so late subscribers see the same outcome.
     */
    @NonNull public final CompletableSubject collageReady = CompletableSubject.create();
    /**
     * Completes as soon as products are collected, before the look-detail bitmap is rendered. It
     * fails only if collection fails. handleSetProductInfo waits on it.
     */
    @NonNull public final CompletableSubject lookDetailReady = CompletableSubject.create();
    /**
     * Filled by collectProducts while the look-detail renderer runs. It is read later by
     * sendProductInfo on an io thread, after lookDetailReady has completed.
     */
    @NonNull public final List<ProductInfo> productList = Lists.newArrayList();
    @NonNull public final PendingFileHolder pendingFileHolder = new PendingFileHolder();
    /**
     * onDestroy deletes exportedFile only if exportPending is false or exportCompleted is true.
     * This keeps a file whose export is still running from being removed.
     */
    public volatile boolean exportPending;
    public volatile boolean exportCompleted;

    @Override
    public WebViewerExActivity.JsBridge createJsBridge(@NonNull final WebView webView) {
        return new WebJsBridge(this, webView);
    }

    @Override
    public String getLogTag() {
        return "SharePageWebViewActivity";
    }

    @Override
    public boolean shouldOverrideUrl(final Uri url) {
        // With hideTopBar set, every URL counts as overridden whatever the superclass would
        // decide.
        return hideTopBar || super.shouldOverrideUrl(url);
    }

    /**
     * Holds at most one path. getAndSet(null) hands the path to exactly one deletePendingFile
     * call, so a path is scheduled for deletion only once. deleteOnExit defers the actual removal
     * until the VM exits.
     */
    public static final class PendingFileHolder {
        public final AtomicReference<String> pendingPath = new AtomicReference<>();

        public void deletePendingFile() {
            String path = pendingPath.getAndSet(null);
            if (!TextUtils.isEmpty(path)) {
                new File(path).deleteOnExit();
            }
        }
    }

    /**
     * Gson uses the field names products and photoURL as JSON keys. With a default Gson, a null
     * field is left out of the output.
     */
    @Gsonlizable
    public static final class ProductListPayload {
        private final List<ProductInfo> products;
        private final List<String> photoURL;

        public ProductListPayload(final List<ProductInfo> products, final List<String> photoURL) {
            this.products = products;
            this.photoURL = photoURL;
        }

        public String toJson() {
            return new Gson().toJson(this);
        }
    }

    /** The collage photo a mail sends: its uploaded URL and the products shown on it (null for none). */
    @Gsonlizable
    public static final class PhotoInfo {
        /**
         * Serialized under the field names products and collageUrl. A null product list is left
         * out by a default Gson.
         */
        private final List<ProductInfo> products;
        private final String collageUrl;

        public PhotoInfo(@Nullable final List<ProductInfo> products, final String collageUrl) {
            this.products = products;
            this.collageUrl = collageUrl;
        }

        public String getCollageUrl() {
            return collageUrl;
        }
    }

    /**
     * Has two shapes. A leaf product fills every field except subProducts. A group, used when a
     * hair dye has several palettes, fills only skuType and subProducts. With a default Gson, a
     * group's JSON holds just those two keys.
     */
    @Gsonlizable
    public static final class ProductInfo {
        private final String skuType;
        private final String shadeId;
        /**
         * Not final, unlike its siblings, because setImageUrl replaces the icon URL after
         * construction.
         */
        private String productIcon;
        private final String brandName;
        private final String productName;
        private final String shadeName;
        private final String skuGUID;
        private final String skuItemGUID;
        private final String featureType;
        private final String shopURL;
        private final String cropRule;
        /**
         * Set only for hair-color sub-products, as a one-element list of a six-digit upper-case
         * hex colour. Leaf products from addProduct pass null.
         */
        private final List<String> hexColorCodes;
        private final List<ProductInfo> subProducts;

        public ProductInfo(
                @Nullable final String skuType,
                final String shadeId,
                final String productIcon,
                final String brandName,
                final String productName,
                final String shadeName,
                final String skuGUID,
                final String skuItemGUID,
                final String featureType,
                final String shopURL,
                final String cropRule,
                @Nullable final List<String> hexColorCodes) {
            this.skuType = skuType;
            this.shadeId = shadeId;
            this.productIcon = productIcon;
            this.brandName = brandName;
            this.productName = productName;
            this.shadeName = shadeName;
            this.skuGUID = skuGUID;
            this.skuItemGUID = skuItemGUID;
            this.featureType = featureType;
            this.shopURL = shopURL;
            this.cropRule = cropRule;
            this.hexColorCodes = hexColorCodes;
            this.subProducts = null;
        }

        /**
         * Builds a group entry. All leaf fields are null, so only the type label and the nested
         * products carry data.
         */
        public ProductInfo(final String skuType, final List<ProductInfo> subProducts) {
            this.skuType = skuType;
            this.shadeId = null;
            this.productIcon = null;
            this.brandName = null;
            this.productName = null;
            this.shadeName = null;
            this.skuGUID = null;
            this.skuItemGUID = null;
            this.featureType = null;
            this.shopURL = null;
            this.cropRule = null;
            this.hexColorCodes = null;
            this.subProducts = subProducts;
        }

        public List<ProductInfo> getSubProducts() {
            return subProducts;
        }

        /** The product's image URL (productIcon); replaced by the uploaded copy's URL before a mail is sent. */
        public String getImageUrl() {
            return productIcon;
        }

        public void setImageUrl(String imageUrl) {
            productIcon = imageUrl;
        }

        /**
         * Formats crop bounds as two bracketed points joined by a colon. For example, points (0.1,
         * 0.2) and (0.3, 0.4) give "(0.1,0.2):(0.3,0.4)", using Float's default string form for
         * each coordinate.
         */
        public static String pointPairToString(final PointF first, final PointF second) {
            return pointPairToStringWithSeparator(first, second);
        }

        public static String pointPairToStringWithSeparator(final PointF first, final PointF second) {
            return pointToString(first) + ":" + pointToString(second);
        }

        public static String pointToString(PointF point) {
            return "(" + point.x + "," + point.y + ")";
        }
    }

    /**
     * Emits an empty template list at once. prepareCollage hands whatever list arrives to the
     * adapter unchanged.
     */
    public static SingleSource<List<CollageTemplateSource.Template>> loadCollageTemplates() {
        return Single.just(Collections.emptyList());
    }

    /**
     * The ready listener is registered before templates are added, so the adapter's callback
     * cannot be missed. The returned collageReady ends the collage chain only when
     * checkCollageReady completes or fails it. The face-slimming flag from the last makeup state
     * goes to the adapter along with the templates.
     */
    private CompletableSource prepareCollage(@NonNull final List<CollageTemplateSource.Template> templates) {
        collageAdapter.setOnCollageReadyListener(this::checkCollageReady);
        final boolean isFaceSlimmingApplied = BeautifierCommitHelper.getLastMakeupState().isFaceSlimmingApplied();
        collageAdapter.addTemplates(addDirection, templates, isFaceSlimmingApplied);
        return collageReady;
    }

    /**
     * If the activity is no longer active, the subject is left untouched and the collage loader
     * stays pending. Otherwise an empty adapter fails the subject, which makes
     * buildCollageLoader's error path show the no-collage dialog.
     */
    public final void checkCollageReady() {
        if (!ConditionalGuards.activityCondition(this).isActive()) {
            return;
        }

        if (collageAdapter.getCount() > 0) {
            collageReady.onComplete();
        } else {
            final RuntimeException exception = new RuntimeException("collagePagerAdapter return empty collage");
            collageReady.onError(exception);
        }
    }

    /**
     * Confirming the no-collage dialog runs the normal back handling, so the user leaves a page
     * that has nothing to share.
     */
    public final void onNoCollageDialogOk(final DialogInterface dialogInterface, final int which) {
        handleBack();
    }

    /**
     * Shown only while the activity is active. The OK listener is wrapped in the same activity
     * check, so a click after the activity stops being active is ignored.
     */
    public final void showNoCollageDialog(final Throwable e) {
        if (ConditionalGuards.activityCondition(this).isActive()) {
            new AlertDialog.ThemedBuilder(this)
                    .setNoTitleStyle()
                    .setMessage(R.string.consultation_no_collage)
                    .setPositiveButton(R.string.dialog_Ok, ConditionalGuards.guardDialogClickListener(
                            ConditionalGuards.activityCondition(this),
                            this::onNoCollageDialogOk))
                    .show4();
        }
    }

    /**
     * Both loaders run together on io threads. mergeArrayDelayError waits for both to finish even
     * if one fails, so the busy indicator stays up until both have ended. A failure is only logged
     * here; the collage chain shows its own dialog.
     */
    private void initExportLoaders() {
        final BusySession busySession = support.showBusyIndicator();
        collageLoader = createCollageLoader();
        lookDetailExporter = createLookDetailExporter();

        support.addDisposable(Completable.mergeArrayDelayError(collageLoader, lookDetailExporter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> closeUnit(busySession))
                .subscribe(Functions.EMPTY_ACTION, e -> logPrepareFailure(e)));
        // lookDetailExporter is cached, so this second subscription shares the same run instead of
        // rendering again. Its errors are dropped here.
        addDisposable(lookDetailExporter.subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }

    public static void closeUnit(final BusySession busySession) {
        busySession.close();
    }

    /**
     * Only writes a debug log entry; nothing is shown to the user.
     */
    public static void logPrepareFailure(final Throwable e) {
        Log.debugWithThrowable("SharePageWebViewActivity", "prepare image failed", e);
    }

    /**
     * Each call builds a new cached chain. The bridge's handlers use the collageLoader field
     * created once in initExportLoaders instead.
     */
    public final Completable createCollageLoader() {
        return buildCollageLoader();
    }

    /**
     * Steps run in order: refresh the status manager's image ids, load templates, then add them to
     * the adapter and wait for collageReady. Errors move to the main thread before the dialog is
     * shown. cache() makes every later subscriber share this single run and replay its end result.
     */
    private Completable buildCollageLoader() {
        return Completable.fromRunnable(SharePageWebViewActivity::refreshCollageStatus)
                .andThen(loadCollageTemplates())
                .flatMapCompletable(this::prepareCollage)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(this::showNoCollageDialog)
                .cache();
    }

    public static void refreshCollageStatus() {
        // Replaces the status manager's image-id list with this fixed two-element list before the
        // collage templates are loaded.
        StatusManager.getSharedInstance().setImageIds(ImmutableList.<Long>of(-10L, -11L));
    }

    /**
     * The detail adapter is built from the last makeup state and loads its data first. The bitmap
     * is then rendered on the main thread, collecting products on the way, and encoded to a JPEG
     * on an io thread. The saved file is recorded for deletion in onDestroy. Only completion is
     * exposed, and the whole chain is cached.
     */
    public final Completable createLookDetailExporter() {
        final DetailAdapter adapter = new DetailAdapter(this, BeautifierCommitHelper.getLastMakeupState());
        final Completable renderer = Single.fromCallable(() -> renderLookDetailBitmap(adapter))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(new Function<Bitmap, File>() {
                    @Override
                    public File apply(@io.reactivex.annotations.NonNull final Bitmap bitmap) {
                        final File outputImage = new File(outputPath());
                        // The output path is fixed, so any previous look-detail image is removed
                        // first. A failed delete is only logged, and the write below then goes to
                        // the same path.
                        if (outputImage.exists() && !outputImage.delete()) {
                            Log.error(getLogTag(), "outputImage exists but delete failed. path: " + outputImage.getAbsolutePath());
                        }
                        // Creates the consultation_look_detail folder when it is missing; the
                        // boolean result is not checked.
                        outputImage.getParentFile().mkdirs();
                        Bitmaps.Encoder.DEFAULT.write(bitmap, outputImage);
                        return outputImage;
                    }

                    // Always the same file under the download folder, for example <download
                    // folder>/consultation_look_detail/look_detail.jpg.
                    public final String outputPath() {
                        final String directory = DownloadFolderHelper.getDownloadFolder();
                        return directory + "/consultation_look_detail/look_detail.jpg";
                    }
                })
                .doOnSuccess(SharePageWebViewActivity.this::setTempImageFile)
                .ignoreElement();

        return adapter.createLoadTask()
                .andThen(renderer)
                .cache();
    }

    /**
     * Products are collected and lookDetailReady is completed before rendering starts, so product
     * info can be sent even if rendering later fails. The failure branch signals the subject only
     * if it has not completed yet, because a subject can end only once. The error is then rethrown
     * wrapped, which fails the renderer's Single.
     */
    public final Bitmap renderLookDetailBitmap(DetailAdapter adapter) {
        try {
            collectProducts(adapter);
            lookDetailReady.onComplete();
            return LookPostMaker.renderDetailBitmap(this, adapter);
        } catch (Throwable e) {
            if (!lookDetailReady.hasComplete()) {
                lookDetailReady.onError(e);
            }
            throw ExceptionUtils.wrap(e);
        }
    }

    public final void setTempImageFile(File tempImageFile) {
        this.tempImageFile = tempImageFile;
    }

    /**
     * Walks every adapter item and only looks at PRODUCT and PRODUCTS rows. A hair dye with more
     * than one palette guid becomes one group entry. Any other mode, and a hair dye with zero or
     * one palette, falls through to default and becomes a single product. The break inside the if
     * ends the inner switch, so a grouped hair dye is not also added by addProduct.
     */
    public final void collectProducts(DetailAdapter adapter) {
        for (int i = 0; i < adapter.getItemCount(); ++i) {
            DetailAdapter.DetailItem item = adapter.getItem(i);
            switch (item.viewType) {
            case PRODUCT:
            case PRODUCTS: {
                BeautyMode apiBeautyMode = item.data.getBeautyMode();
                switch (apiBeautyMode) {
                case HAIR_DYE: {
                    // A hair-dye item's makeup state is cast to a pattern state so its palette
                    // guids and colours can be read. Any other state type here would throw
                    // ClassCastException.
                    AbstractMakeupState.PatternMakeupState state = (AbstractMakeupState.PatternMakeupState) item.data.getMakeupState();
                    if (state.getPaletteGuids().size() > 1) {
                        addHairColorProducts(state, item);
                        break;
                    }
                }
                default:
                    addProduct(apiBeautyMode, item);
                    break;
                }
            }
            break;
            default:
                break;
            }
        }
    }

    /**
     * Adds one sub-product per palette guid, pairing guid i with colour i, so the colour list must
     * have at least as many entries as the guid list. Every sub-product gets the item's crop
     * bounds. The group's label is the localized hair-colour string upper-cased with Locale.US.
     * Shade id and item guid fall back to "" when the SKU has no metadata item for the guid.
     */
    public final void addHairColorProducts(AbstractMakeupState.PatternMakeupState state, DetailAdapter.DetailItem item) {
        List<ProductInfo> subProducts = new ArrayList<>();
        for (int i = 0; i < state.getPaletteGuids().size(); i++) {
            String id = state.getPaletteGuids().get(i);
            SkuInfo skuInfo = item.data.getSkuInfo(id);
            SkuMetadata.Item metadataItem = skuInfo.findItem(id);
            Pair<PointF, PointF> points = item.data.getCropBounds();
            // The product name prefers the metadata title and falls back to the metadata name when
            // the title is empty.
            subProducts.add(new ProductInfo(
                    null,
                    metadataItem != null ? metadataItem.getShadeId() : "",
                    skuInfo.getThumbnailPath(),
                    skuInfo.getMetadata().getVendor(),
                    !TextUtils.isEmpty(skuInfo.getMetadataTitle()) ? skuInfo.getMetadataTitle() : skuInfo.getMetadataName(),
                    getShadeName(id, BeautyMode.HAIR_DYE, skuInfo),
                    skuInfo.getGuid(),
                    metadataItem != null ? metadataItem.getGuid() : "",
                    BeautyMode.HAIR_DYE.getEventFeature().getFeatureName(),
                    getShopUrl(skuInfo.getGuid(), metadataItem),
                    ProductInfo.pointPairToString(points.first, points.second),
                    Collections.singletonList(String.format("%06X",
                            (0xFFFFFF & state.getColors().get(i).getColor())))));
        }

        ProductInfo productInfo = new ProductInfo(getString(R.string.beautifier_hair_color).toUpperCase(Locale.US), subProducts);
        productList.add(productInfo);
    }

    /**
     * Returns "" when no palette exists for the id. Otherwise it uses the SKU's template id for
     * the palette guid. When that is empty, an eye shadow falls back to the SKU's thumbnail for
     * that guid and any other mode to the palette's name.
     */
    public static String getShadeName(String id, BeautyMode mode, SkuInfo skuInfo) {
        YMKPrimitiveData.PaletteData paletteData = PanelDataCenter.getPalette(id);
        if (paletteData == null) {
            return "";
        }
        String name = skuInfo.getTemplateId(paletteData.getGuid());
        if (TextUtils.isEmpty(name)) {
            switch (mode) {
            case EYE_SHADOW:
                name = skuInfo.getThumbnail(paletteData.getGuid());
                break;
            default:
                name = paletteData.getName();
                break;
            }
        }
        return name;
    }

    /**
     * Without a metadata item, or with an empty shopping URI, the result is "". When the URI
     * carries a RedirectUrl query parameter, its decoded value goes through
     * ActionUrlHelper.passThrough. For example, a URI ending in ?RedirectUrl=abc yields
     * passThrough("abc"). Otherwise the full URI string is returned.
     */
    public static String getShopUrl(String guid, SkuMetadata.Item metadataItem) {
        String url = "";
        if (metadataItem != null) {
            url = metadataItem.getShoppingUri(guid).toString();
        }
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        String redirectUrl = uri.getQueryParameter("RedirectUrl");

        return TextUtils.isEmpty(redirectUrl) ? url : ActionUrlHelper.passThrough(redirectUrl);
    }

    /**
     * Builds one leaf entry from the item's data. The item name fills skuType, the description
     * fills shadeName and the long product name fills productName. Shade id and item guid become
     * "" without metadata, and no hex colours are attached.
     */
    public final void addProduct(final BeautyMode beautyMode, final DetailAdapter.DetailItem item) {
        final SkuMetadata skuMetadata = item.data.getSkuMetadata();
        final SkuMetadata.Item metadataItem = item.data.getItemMetadata();
        final Pair<PointF, PointF> points = item.data.getCropBounds();
        ProductInfo productInfo = new ProductInfo(
                item.data.getName(),
                metadataItem != null ? metadataItem.getShadeId() : "",
                item.data.getProductIcon(),
                item.data.getBrandName(),
                item.data.getProductLongName(),
                item.data.getDescription(),
                skuMetadata.getGuid(),
                metadataItem != null ? metadataItem.getGuid() : "",
                beautyMode.getEventFeature().getFeatureName(),
                getShopUrl(skuMetadata.getGuid(), metadataItem),
                ProductInfo.pointPairToString(points.first, points.second),
                null
        );
        productList.add(productInfo);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there is no intent, every flag keeps its default of false and eventPrefix stays
        // null.
        final Intent intent = getIntent();
        if (intent != null) {
            fromCamera = intent.getBooleanExtra("INTENT_FROM_CAMERA", false);
            finishAllWhenBack = intent.getBooleanExtra("FINISH_ALL_WHEN_BACK", false);
            hideTopBar = intent.getBooleanExtra("HideTopBar", false);
            finishOnBack = intent.getBooleanExtra(getString(R.string.BACK_TARGET_FINISH), false);
            hairCamMode = intent.getBooleanExtra("HairCamMode", false);
            eventPrefix = intent.getStringExtra("EVENT_PREFIX");
        }
        // The adapter has to exist before initExportLoaders, because prepareCollage and
        // checkCollageReady use it as soon as the collage chain runs.
        collageAdapter = new CollagePagerAdapter(this);

        initExportLoaders();
    }

    /**
     * Releases the collage adapter and deletes the look-detail JPEG. The exported image is deleted
     * only when no export is pending or the pending one has completed. Its media store entry is
     * removed only when that deletion succeeds. Finally the held pending file is scheduled for
     * deletion, and super runs last.
     */
    @Override
    public void onDestroy() {
        collageAdapter.release();
        if (tempImageFile != null) {
            FileUtils.deleteRecursively(tempImageFile);
        }
        if (exportedFile != null) {
            if (!exportPending || exportCompleted) {
                if (FileUtils.deleteRecursively(exportedFile)) {
                    Exporter.removeFromMediaStore(Globals.getInstance().getContentResolver(), exportedFile);
                }
            }
        }
        pendingFileHolder.deletePendingFile();

        super.onDestroy();
    }


    /**
     * Checks run in a fixed order. First the one-shot dismiss listener is called. Then the web
     * view goes back one page if it can and no leave was requested. Otherwise the web view is
     * cleared and blanked. Then finishing all activities, if asked, is followed by the first
     * matching exit: launcher, then plain finish, then camera. Anything else goes to the
     * superclass.
     */
    @Override
    public boolean handleBack() {
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
            dismissListener = null;
        }
        if (webView != null) {
            // Going back inside the page consumes the back press, so nothing below runs. The
            // bridge's leave requests skip this so that the activity itself exits.
            if (webView.canGoBack() && !backToCameraRequested && !backToLauncherRequested) {
                webView.goBack();
                return true;
            } else {
                // Clears cache, history and the current view, then loads a blank page, so no old
                // share page stays in the web view while the activity leaves.
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearView();
                webView.loadUrl("about:blank");
            }
        }

        // Runs before the exit checks below and does not return, so one of them, or the
        // superclass, still handles the back press.
        if (finishAllWhenBack) {
            Globals.finishAllActivity();
        }
        if (backToLauncherRequested) {
            // New-task and clear-task flags make the launcher the only activity left in the task.
            startActivity(new Intent(getApplicationContext(), LauncherActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            return true;
        } else if (finishOnBack) {
            finish();
            return true;
        } else if (fromCamera) {
            // Restarts the camera screen as a fresh task. The hair-camera mode is passed on only
            // when this page was opened in it.
            Intent intent = new Intent(getApplicationContext(), CameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (hairCamMode) {
                intent.putExtra("HairCamMode", true);
            }
            startActivity(intent);
            finish();
            return true;
        }
        return super.handleBack();
    }

    /**
     * Builds a new cached collage chain on each call rather than returning the collageLoader
     * field.
     */
    public final Completable getCollageLoaderForProducts() {
        return createCollageLoader();
    }

    /**
     * JSON keys are photonumber, targetid and pageindex. Gson runs the private no-argument
     * constructor, so a missing key leaves 0 or "" in place.
     */
    @Gsonlizable
    public static final class PhotoRequest {

        @SerializedName("photonumber")
        private int photoNumber;
        @SerializedName("targetid")
        private String targetId = "";
        @SerializedName("pageindex")
        private String pageIndex = "";

        private PhotoRequest() {}

        public static int getPhotoNumber(final PhotoRequest request) {
            return request.photoNumber;
        }

        public static String getPageIndex(final PhotoRequest request) {
            return request.pageIndex;
        }
    }

    @Gsonlizable
    public static final class TargetIdRequest {
        @SerializedName("targetid")
        private String targetId = "";

        private TargetIdRequest() {}
    }

    @Gsonlizable
    public static final class ShareRequest {
        /**
         * Keys are upper-case. resolveTarget upper-cases the page's targetmedia with Locale.US
         * before looking it up, so "ig" and "IG" both give INSTAGRAM. A name not in the map gives
         * null.
         */
        public static final Map<String, ShareUtils.Target> targetMap;
        static {
            targetMap = ImmutableMap.<String, ShareUtils.Target>builder()
                    .put("FB", ShareUtils.Target.FACEBOOK_ME)
                    .put("IG", ShareUtils.Target.INSTAGRAM)
                    .put("U", ShareUtils.Target.U)
                    .put("WECHAT", ShareUtils.Target.WECHAT)
                    .put("WECHATMOMENTS", ShareUtils.Target.WECHAT_MOMENT)
                    .put("TWITTER", ShareUtils.Target.TWITTER)
                    .put("WEIBO", ShareUtils.Target.WEIBO)
                    .put("EMAIL", ShareUtils.Target.EMAIL)
                    .build();
        }

        @SerializedName("photonumber")
        private int photoNumber;
        @SerializedName("targetmedia")
        private String targetMedia = "";
        @SerializedName("pageindex")
        private String pageIndex = "";

        private ShareRequest() {}

        @Nullable
        public final ShareUtils.Target resolveTarget() {
            String targetName = targetMedia.toUpperCase(Locale.US);

            return targetMap.get(targetName);
        }

        public static ShareUtils.Target getTarget(final ShareRequest shareRequest) {
            return shareRequest.resolveTarget();
        }

        public static int getPhotoNumber(final ShareRequest shareRequest) {
            return shareRequest.photoNumber;
        }
    }

    /**
     * Only receiveFlag is renamed, to receiveflag; the other JSON keys match the field names,
     * including getPhotoURL. Missing keys leave the empty-string defaults.
     */
    @Gsonlizable
    public static final class EmailRequest {
        @SerializedName("receiveflag")
        boolean receiveFlag;
        String getPhotoURL = "";
        String email = "";
        String smtpServer = "";
    }

    @Gsonlizable
    public static final class CollageUrls {

        private List<UrlItem> urls = new ArrayList<>();

        private CollageUrls() {}

        public static List collectUrlStrings(CollagePagerAdapter adapter) {
            return collectFileUrls(adapter);
        }

        public static String urlsJson(Iterable urls, Gson gson) {
            return toUrlsJson(urls, gson);
        }

        public static String adapterJson(CollagePagerAdapter adapter, Gson gson) {
            return toAdapterJson(adapter, gson);
        }

        /**
         * Empty or null strings are skipped. For example, inputs "a", "" and "b" give
         * [{"url":"a"},{"url":"b"}], and input with no usable strings gives [].
         */
        @NonNull
        public static String toUrlsJson(@NonNull final Iterable<String> urls, @NonNull final Gson gson) {
            final List<UrlItem> items = new ArrayList<>();
            for (final String url : urls) {
                if (!TextUtils.isEmpty(url)) {
                    final UrlItem item = new UrlItem();
                    item.url = url;
                    items.add(item);
                }
            }

            final CollageUrls collage = new CollageUrls();
            collage.urls = items;
            return gson.toJsonTree(collage)
                    .getAsJsonObject()
                    .get("urls")
                    .toString();
        }

        @NonNull
        public static List<UrlItem> collectUrlItems(@NonNull final CollagePagerAdapter adapter) {
            final List<UrlItem> items = new ArrayList<>();
            for (int index = 0; index < adapter.getCount(); ++index) {
                final String path = adapter.getImagePath(index);
                if (!TextUtils.isEmpty(path)) {
                    final UrlItem item = new UrlItem();
                    item.url = "file://" + path;
                    items.add(item);
                }
            }
            return items;
        }

        @NonNull
        public static List<String> collectFileUrls(@NonNull final CollagePagerAdapter adapter) {
            final List<String> urls = new ArrayList<>();
            for (int index = 0; index < adapter.getCount(); ++index) {
                final String path = adapter.getImagePath(index);
                if (!TextUtils.isEmpty(path)) {
                    urls.add("file://" + path);
                }
            }
            return urls;
        }

        /**
         * Unlike toUrlsJson, an adapter with no usable image path gives the empty string rather
         * than an empty JSON array. notifyCollageNotReady relies on this to decide whether to
         * post.
         */
        @NonNull
        public static String toAdapterJson(@NonNull final CollagePagerAdapter adapter, @NonNull final Gson gson) {
            final List<UrlItem> items = collectUrlItems(adapter);
            if (CollectionUtils.isCollectionEmpty(items)) {
                return "";
            }

            final CollageUrls collage = new CollageUrls();
            collage.urls = items;
            return gson.toJsonTree(collage)
                    .getAsJsonObject()
                    .get("urls")
                    .toString();
        }

        @Gsonlizable
        public static final class UrlItem {
            private String url = "";

            private UrlItem() {}

            /**
             * Sets the URL on the item and returns the same URL back.
             */
            public static String setUrl(UrlItem item, String url) {
                item.url = url;
                return url;
            }
        }
    }

    public class WebJsBridge extends WebViewerExActivity.BaseJsBridge {

        public WebJsBridge(@NonNull final Activity activity, WebView web) {
            super(activity, web);
        }

        /**
         * Maps a collage position to its cached export Single. It is only read or changed inside
         * the synchronized getExportSingle and removeCached.
         */
        public final SparseArray<Single<File>> loaderCache = new SparseArray<>();

        /**
         * The command names this bridge adds. getJsCommands returns them after the base bridge's
         * commands.
         */
        public final List<WebViewerExActivity.JsCommand> jsCommands = Lists.newArrayList(
                new WebViewerExActivity.JsCommand("setCollage"),
                new WebViewerExActivity.JsCommand("setAllCollage"),
                new WebViewerExActivity.JsCommand("setLookDetail"),
                new WebViewerExActivity.JsCommand("backToCamera"),
                new WebViewerExActivity.JsCommand("backToLauncher"),
                new WebViewerExActivity.JsCommand("shareTo"),
                new WebViewerExActivity.JsCommand("uploadCollage"),
                new WebViewerExActivity.JsCommand("sendMail"),
                new WebViewerExActivity.JsCommand("print"),
                new WebViewerExActivity.JsCommand("isEU"),
                new WebViewerExActivity.JsCommand("setLookDetailWithJSON"),
                new WebViewerExActivity.JsCommand("setProductInfo"),
                new WebViewerExActivity.JsCommand("sendMailForWebGetPhoto"),
                new WebViewerExActivity.JsCommand("showWebPageQRCode"),
                new WebViewerExActivity.JsCommand("returnAIPage"),
                new WebViewerExActivity.JsCommand("getEventPrefix"),
                new WebViewerExActivity.JsCommand("genericSendMail"),
                new WebViewerExActivity.JsCommand("setLookDetailWithJSONOnline"),
                new WebViewerExActivity.JsCommand("setAllCollageOnline")
        );

        public static JsEventHandler.JsEvent productInfoEvent() {
            return SharePageWebViewActivity.WebJsBridge::productInfoJson;
        }

        public static String productInfoJson() {
            return "";
        }

        public static JsEventHandler.JsEvent collageNotReadyEvent() {
            return SharePageWebViewActivity.WebJsBridge::collageNotReadyJson;
        }

        public static String collageNotReadyJson() {
            return "";
        }

        public static JsEventHandler.JsEvent collageUrlsSavedEvent() {
            return SharePageWebViewActivity.WebJsBridge::collageUrlsSavedJson;
        }

        public static String collageUrlsSavedJson() {
            return "";
        }

        public static JsEventHandler.JsEvent collageUrlsErrorEvent() {
            return SharePageWebViewActivity.WebJsBridge::collageUrlsErrorJson;
        }

        public static String collageUrlsErrorJson() {
            return "";
        }

        public static JsEventHandler.JsEvent qrCodeEvent() {
            return SharePageWebViewActivity.WebJsBridge::qrCodeJson;
        }

        public static String qrCodeJson() {
            return "";
        }

        public static JsEventHandler.JsEvent uploadCollageEvent() {
            return SharePageWebViewActivity.WebJsBridge::uploadCollageJson;
        }

        public static String uploadCollageJson() {
            return "";
        }

        public static JsEventHandler.JsEvent eventPrefixEvent() {
            return SharePageWebViewActivity.WebJsBridge::eventPrefixJson;
        }

        public static String eventPrefixJson() {
            return "";
        }

        public static JsEventHandler.JsEvent isEuEvent() {
            return SharePageWebViewActivity.WebJsBridge::isEuJson;
        }

        public static String isEuJson() {
            return "";
        }

        public static JsEventHandler.JsEvent lookDetailReadyEvent() {
            return SharePageWebViewActivity.WebJsBridge::lookDetailReadyJson;
        }

        public static String lookDetailReadyJson() {
            return "";
        }

        public static String collageCardJson() {
            return "";
        }

        @Override
        public List<WebViewerExActivity.JsCommand> getJsCommands() {
            return Lists.newArrayList(
                    IterableUtils.concat(super.getJsCommands(), jsCommands)
            );
        }

        @Override
        @JavascriptInterface
        public void action(String command, String params) {
            Log.debug(getLogTag(), "action command " + command + " params " + params);
            if ("setCollage".equalsIgnoreCase(command)) {
                handleSetCollage(params);
            } else if ("setAllCollage".equalsIgnoreCase(command)) {
                handleSetAllCollage(params);
            } else if ("setLookDetailWithJSONOnline".equalsIgnoreCase(command))
            {
                handleSetLookDetailWithJsonOnline();
            }
            else if ("setLookDetailWithJSON".equalsIgnoreCase(command)) {
                handleSetLookDetailWithJson();
            }
            else if ("setLookDetail".equalsIgnoreCase(command)) {
                handleSetLookDetail(params);
            }
            else if ("backToCamera".equalsIgnoreCase(command)) {
                backToCamera();
            }
            else if ("shareTo".equalsIgnoreCase(command)) {
                handleShareTo(params);
            }
            else if ("uploadCollage".equalsIgnoreCase(command)) {
                handleUploadCollage(params);
            }
            else if ("sendMail".equalsIgnoreCase(command)) {
                handleSendMail(params);
            }
            else if ("genericSendMail".equalsIgnoreCase(command))
            {
                handleGenericSendMail(params);
            }
            else if ("sendMailForWebGetPhoto".equalsIgnoreCase(command)) {
                sendPhotoByEmail(params);
            }
            else if ("print".equalsIgnoreCase(command)) {
                handlePrint(params);
            }
            else if ("backToLauncher".equalsIgnoreCase(command)) {
                backToLauncher();
            }
            else if ("isEU".equalsIgnoreCase(command)) {
                handleIsEu(params);
            }
            else if ("returnAIPage".equalsIgnoreCase(command)) {
                returnToAiPage();
            }
            else if ("getEventPrefix".equalsIgnoreCase(command)) {
                handleGetEventPrefix();
            }
            else if ("setProductInfo".equalsIgnoreCase(command)) {
                handleSetProductInfo();
            }
            else if ("showWebPageQRCode".equalsIgnoreCase(command)) {
                handleShowWebPageQrCode(params);
            }
            else if ("setAllCollageOnline".equalsIgnoreCase(command)) {
                handleSetAllCollageOnline(params);
            }
            else {
                super.action(command, params);
            }
        }

        public final void handleSetLookDetailWithJsonOnline() {
        }

        public final void handleGenericSendMail(String params) {
        }

        /**
         * The prefix event is posted only when the intent supplied a non-empty EVENT_PREFIX.
         */
        public final void handleGetEventPrefix() {
            if (!TextUtils.isEmpty(SharePageWebViewActivity.getEventPrefix(SharePageWebViewActivity.this))) {
                postJsEvent(SharePageWebViewActivity.WebJsBridge::eventPrefixEvent);
            }
        }

        public final void handleShowWebPageQrCode(String params) {
            postJsEvent(SharePageWebViewActivity.WebJsBridge::qrCodeEvent);
        }

        public final void handleIsEu(String params) {
            postJsEvent(SharePageWebViewActivity.WebJsBridge::isEuEvent);
        }

        public final void handleSetLookDetailWithJson() {
        }

        public final void handleUploadCollage(String params) {
            postJsEvent(SharePageWebViewActivity.WebJsBridge::uploadCollageEvent);
        }

        public final void handleSendMail(String params) {
        }

        /**
         * Parses the page's mail request and builds mail info from its address, photo URL, receive
         * flag and SMTP server. The request is sent through the network task manager on an io
         * thread. Success and failure are only logged, and nothing is posted back to the page.
         */
        private void sendPhotoByEmail(String params) {
            final EmailRequest emailRequest = gson.fromJson(params, EmailRequest.class);
            final BrandMailRequests.MailInfo request = new BrandMailRequests.MailInfoBuilder(emailRequest.email, "", emailRequest.getPhotoURL)
                    .setReceiveFlag(emailRequest.receiveFlag)
                    .setSmtpServer(emailRequest.smtpServer)
                    .build();
            SharePageWebViewActivity.this.addDisposable(ApiRequests.sendMailTask(request)
                    .submit(NetworkTaskManagerProvider.getNetworkTaskManager(), Schedulers.io())
                    .subscribe(result -> onPhotoMailSent(result), e -> onPhotoMailFailed(e)));
        }

        public static void onPhotoMailSent(String result) {
            Log.debug("SharePageWebViewActivity", "Sent photo by email success");
        }

        public static void onPhotoMailFailed(Throwable error) {
            Log.debug("SharePageWebViewActivity", "Something wrong when sent photo");
        }

        /**
         * Logs a print analytics event only when the card path is non-empty. The collage bitmap
         * for the requested photo number is decoded on an io thread and printed on the main
         * thread. Any failure is logged and shown as an error dialog.
         */
        public final void handlePrint(String params) {
            final PhotoRequest photoRequest = gson.fromJson(params, PhotoRequest.class);

            final String cardPath = getCollageCardPath(PhotoRequest.getPhotoNumber(photoRequest));
            if (!TextUtils.isEmpty(cardPath)) {
                new YMKGetPhotoEvent.Builder(YMKGetPhotoEvent.Type.CARD_USED)
                        .setValue(cardPath)
                        .setOperation(YMKGetPhotoEvent.Operation.PRINT)
                        .setPageIndex(PhotoRequest.getPageIndex(photoRequest))
                        .submit();
            }
            SharePageWebViewActivity.this.addDisposable(loadBitmapSingle(PhotoRequest.getPhotoNumber(photoRequest))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapCompletable(this::shareBitmapCompletable)
                    .subscribe(Functions.EMPTY_ACTION, this::logExportFailure));
        }

        public final String getCollageCardPath(final int position) {
            return "";
        }

        /**
         * Deferred, so the adapter's image path is read when the chain is subscribed rather than
         * when it is built.
         */
        public final Single<Bitmap> loadBitmapSingle(final int position) {
            return Single.defer(() -> createBitmapSource(position));
        }

        /**
         * An empty path fails at once. A file that BitmapFactory cannot decode returns null, and
         * RxJava 2's fromCallable turns a null result into an error, so print never gets a null
         * bitmap from here.
         */
        public final SingleSource<Bitmap> createBitmapSource(final int position) {
            final String inputImage = SharePageWebViewActivity.getCollageAdapter(SharePageWebViewActivity.this).getImagePath(position);
            if (TextUtils.isEmpty(inputImage)) {
                return Single.error(new RuntimeException("collage image path is empty"));
            }
            return Single.fromCallable(() -> decodeCollageBitmap(inputImage));
        }

        // Prints the collage bitmap through the print helper.
        public final void shareBitmap(final Bitmap bitmap) {
            final PrintHelper imageShare = new PrintHelper(SharePageWebViewActivity.this);
            // 1 is PrintHelper's fit mode, so the whole image is scaled to fit on the page without
            // cropping.
            imageShare.setScaleMode(1);
            // A bitmap that is not usable is skipped and nothing is printed, with no error
            // reported.
            if (ImageUtils2.isUsable(bitmap)) {
                imageShare.printBitmap("YouCam Makeup Collage", bitmap);
            }
        }

        public final CompletableSource shareBitmapCompletable(final Bitmap bitmap) {
            return Completable.fromRunnable(() -> shareBitmap(bitmap));
        }

        public static Bitmap decodeCollageBitmap(String fileName) {
            return BitmapFactory.decodeFile(fileName);
        }

        /**
         * Waits for the shared collage loader. If the loader fails, nothing is posted, because its
         * error is dropped here.
         */
        public final void handleSetCollage(String params) {
            final PhotoRequest request = gson.fromJson(params, PhotoRequest.class);
            support.addDisposable(SharePageWebViewActivity.getCollageLoader(SharePageWebViewActivity.this)
                    .subscribe(() -> handleCollageCard(request), Functions.emptyConsumer()));
        }

        public final void handleCollageCard(final PhotoRequest request) {
            // The photo number is used directly as an adapter position. An empty path at that
            // position means no event is posted.
            final String url = SharePageWebViewActivity.getCollageAdapter(SharePageWebViewActivity.this).getImagePath(PhotoRequest.getPhotoNumber(request));
            if (!TextUtils.isEmpty(url)) {
                postJsEvent(() -> collageCardEvent(request));
            }
        }

        /**
         * Logs a card-shown analytics event when a card path exists, then returns the event the
         * page will receive.
         */
        public final JsEventHandler.JsEvent collageCardEvent(final PhotoRequest request) {
            final String cardPath = getCollageCardPath(PhotoRequest.getPhotoNumber(request));
            if (!TextUtils.isEmpty(cardPath)) {
                new YMKGetPhotoEvent.Builder(YMKGetPhotoEvent.Type.CARD_SHOW)
                        .setValue(cardPath)
                        .submit();
            }
            return SharePageWebViewActivity.WebJsBridge::collageCardJson;
        }

        /**
         * Waits for the shared collage loader and then tries to post. If the loader fails, the
         * error is dropped and the page gets no reply.
         */
        public final void handleSetAllCollage(String params) {
            final TargetIdRequest targetIdRequest = gson.fromJson(params, TargetIdRequest.class);

            support.addDisposable(SharePageWebViewActivity.getCollageLoader(SharePageWebViewActivity.this)
                    .subscribe(this::notifyCollageNotReady, Functions.emptyConsumer()));
        }

        /**
         * Posts only when the adapter has at least one non-empty image path, which is when
         * toAdapterJson returns a non-empty array string.
         */
        public final void notifyCollageNotReady() {
            final String payload = CollageUrls.adapterJson(SharePageWebViewActivity.getCollageAdapter(SharePageWebViewActivity.this), gson);
            if (!StringUtils.isEmpty(payload)) {
                postJsEvent(SharePageWebViewActivity.WebJsBridge::collageNotReadyEvent);
            }
        }

        /**
         * Subscribes to the collage loader on an io thread and then collects URLs. Success posts
         * the saved event. Any failure, including a failed collage loader, posts the error event.
         */
        public final void handleSetAllCollageOnline(String params)
        {
            final TargetIdRequest targetIdRequest = gson.fromJson(params, TargetIdRequest.class);

            support.addDisposable(SharePageWebViewActivity.getCollageLoader(SharePageWebViewActivity.this)
                    .subscribeOn(Schedulers.io())
                    .andThen(Single.defer(this::collectCollageUrls))
                    .doOnSuccess(this::onCollageUrlsSaved)
                    .subscribe(Functions.emptyConsumer(), e -> onCollageUrlsError(e)));
        }

        /**
         * Reads every adapter position, including ones with empty paths, at the moment the
         * deferred Single is subscribed. The resulting future is then turned into a Single.
         */
        public final SingleSource<List<String>> collectCollageUrls() {
            final Collection<String> paths = new ArrayList<>();
            for (int i = 0; i < SharePageWebViewActivity.getCollageAdapter(SharePageWebViewActivity.this).getCount(); i++) {
                paths.add(SharePageWebViewActivity.getCollageAdapter(SharePageWebViewActivity.this).getImagePath(i));
            }
            return FutureConverter.toSingle(toCollageUrlsFuture(paths), CallingThread.ANY);
        }

        public final ListenableFuture<List<String>> toCollageUrlsFuture(Iterable<String> collageImages) {
            return Futures.immediateFuture(Collections.emptyList());
        }

        public final void onCollageUrlsSaved(final List<String> urls) {
            CollageUrls.urlsJson(urls, gson);
            postJsEvent(SharePageWebViewActivity.WebJsBridge::collageUrlsSavedEvent);
        }

        public final void onCollageUrlsError(final Throwable error) {
            postJsEvent(SharePageWebViewActivity.WebJsBridge::collageUrlsErrorEvent);
        }

        /**
         * Waits first for the collage loader and then for lookDetailReady, so the payload has both
         * collage URLs and collected products. The send runs on an io thread, and a failure in
         * either wait is dropped, so nothing is sent.
         */
        public final void handleSetProductInfo() {
            support.addDisposable(SharePageWebViewActivity.getCollageLoader(SharePageWebViewActivity.this)
                    .andThen(lookDetailReady)
                    .observeOn(Schedulers.io())
                    .subscribe(this::sendProductInfo, Functions.emptyConsumer()));
        }

        public final void sendProductInfo() {
            List list = CollageUrls.collectUrlStrings(SharePageWebViewActivity.getCollageAdapter(SharePageWebViewActivity.this));
            String payload = new ProductListPayload(SharePageWebViewActivity.getProductList(SharePageWebViewActivity.this), list).toJson();
            Log.debug(getLogTag(), payload);
            postJsEvent(SharePageWebViewActivity.WebJsBridge::productInfoEvent);
        }

        /**
         * Moves to the main thread because handleBack starts and finishes activities and touches
         * the web view.
         */
        public final void backToCamera() {
            PfCommon.runOnMainThread(this::finishToCamera);
        }

        public final void finishToCamera() {
            // The flag must be set before handleBack, or the web view would just go back one page
            // instead of leaving to the camera.
            SharePageWebViewActivity.setBackToCameraRequested(SharePageWebViewActivity.this, true);
            SharePageWebViewActivity.this.handleBack();
        }

        public final void backToLauncher() {
            PfCommon.runOnMainThread(this::finishToLauncher);
        }

        public final void finishToLauncher() {
            SharePageWebViewActivity.setBackToLauncherRequested(SharePageWebViewActivity.this, true);
            SharePageWebViewActivity.this.handleBack();
        }

        /**
         * Opens the promotion viewer with its return-to-QR-code flag and finishes this page.
         */
        public final void returnToAiPage() {
            Log.debug(getLogTag(), "returnToQRCode");
            Intent intent = new Intent(SharePageWebViewActivity.this, PromotionWebViewerActivity.class)
                    .putExtra("AI_RECOMMEND_RETURN_TO_QR_CODE", true);
            SharePageWebViewActivity.this.startActivity(intent);
            SharePageWebViewActivity.this.finish();
        }

        /**
         * Waits on the cached look-detail exporter, which completes only after the JPEG has been
         * written. A failed export is dropped, so the page gets no event.
         */
        public final void handleSetLookDetail(String params) {
            final TargetIdRequest targetIdRequest = gson.fromJson(params, TargetIdRequest.class);
            SharePageWebViewActivity.this.addDisposable(SharePageWebViewActivity.getLookDetailExporter(SharePageWebViewActivity.this)
                    .subscribe(this::onLookDetailReady, Functions.emptyConsumer()));
        }

        public final void onLookDetailReady() {
            postJsEvent(SharePageWebViewActivity.WebJsBridge::lookDetailReadyEvent);
        }

        /**
         * A target name that is not in ShareRequest's map resolves to null, and the request is
         * then ignored. A known target is exported and shared from the main thread.
         */
        public final void handleShareTo(String params) {
            final ShareRequest shareRequest = gson.fromJson(params, ShareRequest.class);

            final ShareUtils.Target shareTarget = ShareRequest.getTarget(shareRequest);
            getCollageCardPath(ShareRequest.getPhotoNumber(shareRequest));
            if (shareTarget != null) {
                PfCommon.runOnMainThread(() -> exportAndShare(shareRequest, shareTarget));
            }
        }

        /**
         * Shows the busy indicator, then gets the export for this photo number with the default
         * output location. The indicator closes after success or failure. On success the file is
         * shared on the main thread; on failure an error dialog is shown.
         */
        public final void exportAndShare(final ShareRequest shareRequest, final ShareUtils.Target shareTarget) {
            final BusySession busySession = support.showBusyIndicator();
            support.addDisposable(getExportSingle(
                    ShareRequest.getPhotoNumber(shareRequest),
                    null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doAfterTerminate(busySession::close)
                    .subscribe(file -> shareExportedFile(shareTarget, file), this::logExportFailure));
        }

        /**
         * Shares the file by its file URI. An email share also gets an empty subject and body set.
         */
        public final void shareExportedFile(final ShareUtils.Target shareTarget, final File file) {
            final ShareUtils.ShareContent.ShareContentBuilder shareContentBuilder = new ShareUtils.ShareContent.ShareContentBuilder()
                    .setUri(Uri.fromFile(file))
                    .setTarget(shareTarget);
            if (ShareUtils.Target.EMAIL == shareTarget) {
                shareContentBuilder.setSubject("")
                        .setContent("");
            }
            final ShareUtils.ShareContent shareContent = shareContentBuilder.build();
            ShareUtils.share(SharePageWebViewActivity.this, shareContent);
        }

        /**
         * Runs on the main thread in both callers, because their chains observe there before
         * reaching this error handler. That lets it show the error dialog directly.
         */
        public final void logExportFailure(final Throwable e) {
            Log.debugWithThrowable(getLogTag(), "export image failed", e);
            new AlertDialog.ThemedBuilder(SharePageWebViewActivity.this)
                    .setMessage(R.string.more_error)
                    .show4();
        }

        // Caches one export per collage position so repeated requests reuse the same result.
        public final synchronized Single<File> getExportSingle(int position, @Nullable File outputFile) {
            Single<File> loader = loaderCache.get(position);
            if (loader == null) {
                loader = createExportSingle(position, outputFile);
                loaderCache.append(position, loader);
            }
            return loader;
        }

        /**
         * Deferred, so the image path is read only when the chain is subscribed. A success is
         * stored as the activity's exportedFile. A failure removes this position from the cache so
         * the next request tries again. cache() replays a success to every later subscriber
         * without re-encoding.
         */
        public final Single<File> createExportSingle(int position, @Nullable File outputFile) {
            return Single.defer(() -> createExportSource(position, outputFile))
                    .doOnSuccess(this::storeExportedFile)
                    .doOnError(e -> onExportError(position, e))
                    .cache();
        }

        public final void storeExportedFile(File file) {
            SharePageWebViewActivity.setExportedFile(SharePageWebViewActivity.this, file);
        }

        public final void onExportError(int position, Throwable error) {
            removeCached(position);
        }

        public final synchronized void removeCached(int position) {
            loaderCache.remove(position);
        }

        /**
         * An empty adapter path fails immediately. Otherwise the bitmap is decoded and then
         * written out, both on the subscribing thread.
         */
        public final SingleSource<File> createExportSource(int position, File outputFile) {
            final String inputImage = SharePageWebViewActivity.getCollageAdapter(SharePageWebViewActivity.this).getImagePath(position);
            if (TextUtils.isEmpty(inputImage)) {
                return Single.error(new RuntimeException("collage image path is empty"));
            }

            return Single.fromCallable(() -> decodeBitmap(inputImage))
                    .map(bitmap -> saveUploadImage(outputFile, bitmap));
        }

        public static Bitmap decodeBitmap(String fileName) {
            return BitmapFactory.decodeFile(fileName);
        }

        /**
         * A null outputFile gets a new .jpg path in the exporter's output folder. The folder is
         * created first if it is not ready, and the method throws if that fails, which fails the
         * export and removes it from the cache. A file that is passed in is written as given.
         */
        public static File saveUploadImage(File outputFile, Bitmap bitmap) {
            if (outputFile == null) {
                final String outputFolderPath = Exporter.getOutputFolderPath();
                File outputFolder = new File(outputFolderPath);
                if (Exporter.isOutputFolderReady() || Exporter.createFolder(null, outputFolder)) {
                    outputFile = new File(Exporter.createOutputPath(".jpg"));
                } else {
                    throw new RuntimeException("Create out put folder failed");
                }
            }
            Log.debug("SharePageWebViewActivity", "save upload image at: " + outputFile);
            Bitmaps.Encoder.DEFAULT.write(bitmap, outputFile);
            return outputFile;
        }

    }

    /**
     * Static accessors that let the inner bridge read and set the activity's fields. The setters
     * return the value they store.
     */
    public static String getEventPrefix(SharePageWebViewActivity activity) {
        return activity.eventPrefix;
    }

    public static CollagePagerAdapter getCollageAdapter(SharePageWebViewActivity activity) {
        return activity.collageAdapter;
    }

    public static List getProductList(SharePageWebViewActivity activity) {
        return activity.productList;
    }

    public static File setExportedFile(SharePageWebViewActivity activity, File file) {
        activity.exportedFile = file;
        return file;
    }

    public static boolean setBackToLauncherRequested(SharePageWebViewActivity activity, boolean requested) {
        activity.backToLauncherRequested = requested;
        return requested;
    }

    public static boolean setBackToCameraRequested(SharePageWebViewActivity activity, boolean requested) {
        activity.backToCameraRequested = requested;
        return requested;
    }

    /**
     * Returns null if read before onCreate has run initExportLoaders.
     */
    public static Completable getCollageLoader(SharePageWebViewActivity activity) {
        return activity.collageLoader;
    }

    public static Completable getLookDetailExporter(SharePageWebViewActivity activity) {
        return activity.lookDetailExporter;
    }

}
