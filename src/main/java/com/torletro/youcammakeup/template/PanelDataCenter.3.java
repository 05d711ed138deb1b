package com.torletro.youcammakeup.template;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.state.BeautifierCommitHelper;
import pattern.palette.db.PeltaRelCatalog;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.database.ymk.background.BackgroundInfo;
import com.torletro.youcammakeup.database.ymk.background.BackgroundInfoDao;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.unit.pelnevel.PelneVelListingHelper;
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.EffectInfo;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.PaletteInfo;
import com.pf.ymk.template.TemplateConsts;
import app.launcher3.CursorUtils;
import errors.ErrorHandler;
import favoritelook.EffectInfoDao;
import favoritelook.FavoriteLook;
import favoritelook.FavoriteLookDao;
import futures.FutureSingles;
import futures.FutureUtils;
import peltarel.PeltaRelUtilsKt;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import lw.n_2;
import lw.u_2;
import makeupitem.MakeupItemDao;
import app.palette.ColorInfoQuery;
import pattern.palette.db.PatternPaletteInfo;
import pattern.palette.db.PatternPaletteInfoDao;
import patternpalette.PatternPaletteLookup;
import app.multilayer.DatabaseHelper;

public final class PanelDataCenter {
    /**
     * This cache holds up to 256 look names keyed by look id. It is shared by the blocking, async
     * and worker thread name lookups.
     */
    public static final LruCache<String, String> lookNameCache = new LruCache<>(256);
    public static final YMKPrimitiveData.EyebrowMode defaultEyebrowMode = YMKPrimitiveData.EyebrowMode.ORIGINAL;
    public static final List<BeautyMode> beautyModes2;

    public enum SupportMode {

        EDIT("Edit"),
        LIVE("Live"),
        ALL("All")
        ;

        private final String xml;

        SupportMode(String xml) {
            this.xml = xml;
        }

        public static SupportMode[] allModes() {
            return new SupportMode[]{EDIT, LIVE, ALL};
        }

        /**
         * Unknown, null or empty values fall back to EDIT rather than failing.
         */
        public static SupportMode fromXml(String xml) {
            for (SupportMode mode : SupportMode.values()) {
                if (mode.xml.equalsIgnoreCase(xml)) {
                    return mode;
                }
            }

            return EDIT;
        }

        public String getXml() {
            return xml;
        }
    }

    /**
     * Each entry pairs a mask with its colors. Both getters return null for an out of range index
     * instead of throwing.
     */
    public static class MaskColorList {

        public final List<Pair<YMKPrimitiveData.Mask, List<YMKPrimitiveData.MakeupColor>>> entries = new ArrayList<>();

        public void add(YMKPrimitiveData.Mask mask, List<YMKPrimitiveData.MakeupColor> textureImages) {
            entries.add(Pair.create(mask, textureImages));
        }

        public List<YMKPrimitiveData.MakeupColor> getColors(int index) {
            if (!isValidIndex(index)) {
                return null;
            }
            return entries.get(index).second;
        }

        public int size() {
            return entries.size();
        }

        public YMKPrimitiveData.Mask getMask(int index) {
            if (!isValidIndex(index)) {
                return null;
            }
            return entries.get(index).first;
        }

        public boolean isValidIndex(int index) {
            return index >= 0 && index < size();
        }
    }

    @Deprecated
    public static class LegacyLocalizedText extends LocalizedText {
    }

    public static lw.a_2 resetSupportMode(SQLiteDatabase database, String lookId, String originalMode) {
        SupportMode supportMode = SupportMode.fromXml(FavoriteLookDao.getSupportMode(database, lookId));
        // The look is promoted to ALL only when originalMode is empty and the stored mode is not
        // already ALL. The value is written as the enum name "ALL", while fromXml matches against
        // the xml text "All" ignoring case.
        if (!supportMode.equals(SupportMode.ALL) && TextUtils.isEmpty(originalMode)) {
            FavoriteLookDao.setSupportMode(database, lookId, SupportMode.ALL.name());
        }
        return lw.a_2.l();
    }

    /**
     * Only the first effect of the look whose tag matches beautyMode is updated, and its palette
     * colors are overwritten.
     */
    @WorkerThread
    public static void applyPaletteColors(BeautyMode beautyMode, String lookId, YMKPrimitiveData.Palette palette) {
        String tagName = TemplateConsts.toTagName(beautyMode);
        for (String effectId : EffectInfoDao.getEffectIds(DatabaseHelper.getDatabase(), lookId)) {
            EffectInfo effectInfo = EffectInfoDao.get(DatabaseHelper.getDatabase(), effectId);
            if (effectInfo != null && effectInfo.getTagName().equals(tagName)) {
                updateColorDatabase(effectInfo.getPaletteId(), palette.getColors(), true);
                break;
            }
        }
    }

    public static lw.a_2 loadBackgroundAsync(final BackgroundInfo backgroundInfo) {
        return lw.a_2.y(() -> loadBackgroundIntoCache(backgroundInfo)).P(DatabaseHelper.DB_SCHEDULER);
    }

    @WorkerThread
    public static List<YMKPrimitiveData.MakeupColor> getPaletteColors(YMKPrimitiveData.Palette palette) {
        return resolvePaletteColors(palette, ChannelUnit.getDefaultChannel());
    }

    @WorkerThread
    public static YMKPrimitiveData.Palette getPalette(String paletteId, Boolean isOriginal) {
        return resolvePalette(paletteId, isOriginal, ChannelUnit.getDefaultChannel());
    }

    @WorkerThread
    public static List<String> getLipstickPaletteNames(YMKPrimitiveData.LipstickStyle.Style style, int categoryIndex, ChannelUnit.ChannelId channelId) {
        return filterPaletteIds(ColorInfoQuery.getLipstickPaletteIds(DatabaseHelper.getChannelDatabase(channelId), style.getStyleName(), IAPInfo.getInstance().getPurchaseFilter(), categoryIndex));
    }

    public static n_2<Boolean> hasPaletteAsync(String paletteId) {
        return n_2.d0(() -> hasPalette(paletteId)).A0(DatabaseHelper.DB_SCHEDULER);
    }

    public static List getPaletteIdList(ChannelUnit.ChannelId channelId) {
        return PeltaRelCatalog.getPaletteIds(DatabaseHelper.getChannelDatabase(channelId));
    }

    public static void updatePaletteInfo(String originalId, String newId, String newDisplayName) {
        PatternPaletteInfoDao.updateInfo(DatabaseHelper.getWritableDatabase(), originalId, newId, newDisplayName);
    }

    public static ow.b_2 subscribeBackgroundEnabled(final YMKPrimitiveData.Payload2 payload, boolean isOriginal) {
        return getCustomBackgroundPathSubscribe(payload.getBaseLookId(), isOriginal)
                .w0(flag -> resetPendingFlag(payload, flag), throwable -> onLookLoadError(payload, throwable));
    }

    /**
     * The record is saved in one transaction. Any failure is logged and reported as null, so the
     * caller must check for it.
     */
    @Nullable
    @WorkerThread
    public static String saveTemplateAndGetId(YMKPrimitiveData.Palette palette, String paletteId, YMKPrimitiveData.PeltaRelPattern peltaRelPattern, List<YMKPrimitiveData.MakeupColor> colors) {
        try {
            SQLiteDatabase database = DatabaseHelper.getWritableDatabase();
            return CursorUtils.callInTransaction(database, () -> saveTemplateRecord(palette, colors, database, paletteId, peltaRelPattern));
        } catch (Throwable tr) {
            Log.error("PanelDataCenter", tr.getMessage(), tr);
            return null;
        }
    }

    /**
     * Colors are resolved in this order: the palette's own colors, then the color set from the
     * channel database, then a hair dye palette id, then a plain color code id. Whatever is found,
     * even an empty list, is stored back on the palette, so the lookup is not repeated for a
     * palette that already has colors.
     */
    @WorkerThread
    public static List<YMKPrimitiveData.MakeupColor> resolvePaletteColors(YMKPrimitiveData.Palette palette, ChannelUnit.ChannelId channelId) {
        // NONE is checked by identity and returns an immutable empty list without touching the
        // palette.
        if (palette == YMKPrimitiveData.Palette.NONE) {
            return Collections.emptyList();
        }
        List<YMKPrimitiveData.MakeupColor> colors = palette.getColors();
        if (CollectionUtils.isEmpty(colors)) {
            String collectionId = palette.getColorSetId();
            colors = getColorsForSet(collectionId, channelId);
            if (CollectionUtils.isEmpty(colors)) {
                String hexColor = palette.getPaletteId();
                if (PeltaRelUtilsKt.isPeltaRelPalette(hexColor)) {
                    colors = Collections.singletonList(PeltaRelUtilsKt.toMakeupColor(hexColor));
                }
            }
            if (CollectionUtils.isEmpty(colors)) {
                String hexColor = palette.getPaletteId();
                if (isColorCode(hexColor)) {
                    YMKPrimitiveData.MakeupColor makeupColor = parseMakeupColor(hexColor);
                    if (makeupColor != null) {
                        colors = Collections.singletonList(makeupColor);
                    }
                }
            }
            palette.setColors(colors);
        }
        return colors;
    }

    @WorkerThread
    public static YMKPrimitiveData.Palette resolvePalette(String paletteId, Boolean isOriginal, ChannelUnit.ChannelId channelId) {
        if (YMKPrimitiveData.Palette.NONE.getPaletteId().equals(paletteId)) {
            return YMKPrimitiveData.Palette.NONE;
        }
        if (TextUtils.isEmpty(paletteId)) {
            return YMKPrimitiveData.Palette.NONE;
        }
        if (YMKPrimitiveData.Palette.PREDEFINED.getPaletteId().equals(paletteId)) {
            return YMKPrimitiveData.Palette.PREDEFINED;
        }
        if (YMKPrimitiveData.Palette.PREDEFINED_ALT.getPaletteId().equals(paletteId)) {
            return YMKPrimitiveData.Palette.PREDEFINED_ALT;
        }
        SQLiteDatabase database = DatabaseHelper.getChannelDatabase(channelId);
        PaletteInfo paletteInfo = ColorInfoQuery.getPaletteInfo(database, paletteId);
        // An id missing from the channel database may still be a hair dye id or a raw color code.
        // Otherwise it falls back to NONE rather than null, so callers never receive null from
        // this method.
        if (paletteInfo == null) {
            if (PeltaRelUtilsKt.isPeltaRelPalette(paletteId)) {
                return PeltaRelUtilsKt.toPalette(paletteId);
            }
            if (isColorCode(paletteId)) {
                YMKPrimitiveData.Palette palette = createColorTemplate(paletteId);
                if (palette != null) {
                    return palette;
                }
            }
            Log.warn("PanelDataCenter", "getPalette: paletteInfo == null, paletteId: " + paletteId);
            return YMKPrimitiveData.Palette.NONE;
        }

        int paletteOrder = paletteInfo.getOrder();
        // valueOf throws if the stored source type does not match any SourceType constant.
        YMKPrimitiveData.SourceType paletteSource = YMKPrimitiveData.SourceType.valueOf(paletteInfo.getSourceType());
        Boolean isLocal = paletteInfo.isLocal();
        float opacity = paletteInfo.getOpacity();
        LocalizedString localizedName = new LocalizedString(paletteInfo.getName());
        String collectionId = paletteInfo.getCollectionId();
        String thumbnail = paletteInfo.getThumbnail();
        String deeplink = paletteInfo.getDeeplink();
        String paletteName = paletteInfo.getPaletteName();
        BeautyMode beautyMode = TemplateConsts.fromTagName(paletteInfo.getTagName());
        return new YMKPrimitiveData.Palette(paletteInfo.getId(), paletteInfo.getItemId(), paletteOrder, localizedName, collectionId, thumbnail, paletteSource, opacity, isLocal, deeplink, paletteName, beautyMode);
    }

    @WorkerThread
    public static String getDefaultEyeShadowId(ChannelUnit.ChannelId channelId) {
        SQLiteDatabase db = DatabaseHelper.getChannelDatabase(channelId);
        int targetPaletteId = ColorInfoQuery.getLatestPaletteIndex(db, TemplateConsts.toTagName(BeautyMode.EYE_SHADOW), YMKPrimitiveData.SourceType.CUSTOM.name());
        // The newest custom eye shadow palette is preferred when the index is positive. Otherwise
        // the default eye shadow template with index 3 is used.
        if (targetPaletteId > 0) {
            return getTemplateId(BeautyMode.EYE_SHADOW, YMKPrimitiveData.SourceType.CUSTOM, targetPaletteId);
        } else {
            return getTemplateId(BeautyMode.EYE_SHADOW, YMKPrimitiveData.SourceType.DEFAULT, 3);
        }
    }

    @WorkerThread
    public static boolean checkPaletteAvailable(String palette) {
        return isPaletteAvailable(palette, ChannelUnit.getDefaultChannel());
    }

    /**
     * The colors are stored on the palette itself, but callers get a read-only view of the same
     * list.
     */
    public static List getUnmodifiablePaletteColors(YMKPrimitiveData.Palette palette) {
        List<YMKPrimitiveData.MakeupColor> colors = getMakeupColors(palette.getColorSetId());
        palette.setColors(colors);
        return Collections.unmodifiableList(colors);
    }

    public static void loadPaletteWithCallback(String originalId, String newId, PatternPaletteInfo.Options options) {
        PatternPaletteInfoDao.updateOptions(DatabaseHelper.getDatabase(), originalId, newId, options);
    }

    @WorkerThread
    public static boolean setPaletteFlag(String paletteId, boolean flag) {
        SQLiteDatabase database = DatabaseHelper.getWritableDatabase();
        return FavoriteLookDao.setFlag(database, paletteId, String.valueOf(flag));
    }

    @WorkerThread
    public static PaletteInfo addFakePalette(SQLiteDatabase db, String paletteId, @NonNull List<YMKPrimitiveData.MakeupColor> colors) {
        try {
            if (!TextUtils.isEmpty(paletteId) && !colors.isEmpty()) {
                return CursorUtils.callInTransaction(db, () -> createPeltaRelTemplate(paletteId, colors, db));
            }
            return null;
        } catch (Throwable th) {
            Log.error("PanelDataCenter", "addFakePalette", th);
            return null;
        }
    }

    public static u_2<List<YMKPrimitiveData.MakeupColor>> getPaletteColorsAsync(final YMKPrimitiveData.Palette palette) {
        return loadPaletteColorsAsync(palette, ChannelUnit.getDefaultChannel());
    }

    @WorkerThread
    public static List<String> getTemplateIds(BeautyMode mode, YMKPrimitiveData.SourceType sourceType, int categoryId, ChannelUnit.ChannelId channelId) {
        SQLiteDatabase database = DatabaseHelper.getChannelDatabase(channelId);
        return ColorInfoQuery.getPaletteIds(database, TemplateConsts.toTagName(mode), sourceType.name(), categoryId);
    }

    public static String getPreferredLookNameBlocking(String lookId) {
        if (TextUtils.isEmpty(lookId)) {
            return "";
        }
        String name = lookNameCache.get(lookId);
        if (name != null) {
            return name;
        }

        // This warns because a cache miss falls through to database and listing lookups on the
        // calling thread.
        Log.warn("PanelDataCenter", "Blocking call to getPreferredLookName on main thread.");
        return getPreferredLookName(lookId);
    }

    @WorkerThread
    public static boolean isPaletteAvailable(String palette, ChannelUnit.ChannelId channelId) {
        if (TextUtils.isEmpty(palette)) {
            return false;
        }

        // A raw color code counts as available without a database check, matching the color code
        // fallback in resolvePalette.
        if (isColorCode(palette)) { // color code
            return true;
        }

        SQLiteDatabase database = DatabaseHelper.getChannelDatabase(channelId);
        return ColorInfoQuery.exists(database, palette);
    }

    public static boolean isMissingFromSku(String group, String itemId) {
        return itemId != null && !SkuManager.getInstance().hasItem(group, itemId);
    }

    public static Integer passThrough(Integer value) {
        return value;
    }

    public static n_2<Boolean> getCustomBackgroundPathSubscribe(String lookId, boolean isOriginal) {
        return n_2.d0(() -> updateLookFlag(lookId, isOriginal)).A0(DatabaseHelper.DB_SCHEDULER);
    }

    public static ListenableFuture<String> saveThumbnail(final String thumbnailName,
                                                         final String title,
                                                         final Bitmap icon,
                                                         final SupportMode supportMode,
                                                         MakeupState state,
                                                         UIImageOrientation imageOrientation,
                                                         final boolean shouldUpdateLookState) {
        // This copy is edited in place below by the custom background and hair dye steps, and the
        // export callback reads it again. Working on a copy leaves the caller's state untouched by
        // those edits.
        final MakeupState state2 = new MakeupState(state);
        if (state2.getBackgroundState() != null) {
            String bgId = state2.getBackgroundState().getTemplate().guid;
            // The custom background image is copied only when the look state will actually be
            // persisted. When shouldUpdateLookState is false, persistTemplate returns an id
            // without writing anything.
            if (TextUtils.equals(bgId, "Background_custom_image") && shouldUpdateLookState) {
                copyCustomBackground(bgId, state2);
            }
        }

        if (state2.getPeltaRelState() != null) {
            String peltaRelPaletteId = state2.getPeltaRelState().getPaletteId();
            if (!TextUtils.isEmpty(peltaRelPaletteId) && PeltaRelUtilsKt.isPeltaRelPalette(peltaRelPaletteId)) {
                PeltaRelUtilsKt.applyPeltaRel(state2.getPeltaRelState())
                        .U(guid -> ignoreResult(guid), ErrorHandler.DEFAULT);
            }
        }

        final List effects = EffectListHelper.fromState(state2);

        final LocalizedString localizedText = new LocalizedString();
        localizedText.setText(title);

        // Scale down bitmap for thumbnail
        final int thumbnailWidth = 172;
        final int thumbnailHeight = 211;

        // The larger of the two ratios makes the scaled bitmap cover the whole 172x211 box, so one
        // side may come out larger than its target. A 344x844 icon gives ratios 0.5 and 0.25, so
        // scale is 0.5 and the result is 172x422.
        final double scale = Math.max((double) thumbnailWidth / icon.getWidth(), (double) thumbnailHeight / icon.getHeight());

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(icon,
                (int) (icon.getWidth() * scale),
                (int) (icon.getHeight() * scale),
                false);

        ImageStateInfo imageStateInfo = BeautifierCommitHelper.getImageStateInfo();
        final String previewPath = Exporter.buildPreviewPath(Exporter.getExportFormat(imageStateInfo != null && imageStateInfo.isLossless()));
        final ImageBufferWrapper imageBufferWrapper = new ImageBufferWrapper();
        imageBufferWrapper.copyFrom(scaledBitmap);
        // The bitmap can be recycled here because its pixels have already been copied into
        // imageBufferWrapper. The wrapper itself is released later by persistCallback, on either
        // the success path or the failure path.
        scaledBitmap.recycle();

        Exporter.ExportOptions options = ViewEngine.getInstance().getExportOptions(BeautifierCommitHelper.INSTANCE.getImageId());

        final SettableFuture<String> settableFuture = SettableFuture.create();

        FutureCallback<FavoriteLook> persistCallback = new FutureCallback<FavoriteLook>() {
            @Override
            public void onSuccess(FavoriteLook result) {
                try {
                    String fileName;

                    if (result != null) {
                        fileName = result.getThumbnailPath();
                    } else {
                        fileName = "";
                    }

                    // A null export result still persists the look, using an empty thumbnail path.
                    String id = persistTemplate(thumbnailName, localizedText,
                            previewPath, supportMode, effects, fileName, shouldUpdateLookState);

                    // The returned future completes only from this callback. Any exception from
                    // persisting is routed into it instead of being thrown on the exporter's
                    // callback thread.
                    settableFuture.set(id);
                } catch (Throwable th) {
                    settableFuture.setException(th);
                } finally {
                    imageBufferWrapper.release();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // The original cause is not passed on, so callers see only this generic message.
                settableFuture.setException(new Exception("Failed to save thumbnail."));
                imageBufferWrapper.release();
            }
        };

        // CallingThread.ANY lets the callback run on whatever thread completes the export.
        // persistTemplate writes to the database, so that thread must be able to block.
        FutureUtils.addCallback(
                FutureSingles.from(Globals.getInstance().getExporter().exportThumbnail(imageOrientation, imageBufferWrapper, previewPath, options))
                        .transform(exportResult -> loadExportFuture(state2, exportResult)),
                persistCallback, CallingThread.ANY);
        return settableFuture;
    }

    /**
     * Colors already on the palette are emitted immediately. Only an empty or null list defers to
     * a fetch when subscribed.
     */
    public static u_2<List<YMKPrimitiveData.MakeupColor>> loadPaletteColorsAsync(final YMKPrimitiveData.Palette palette, ChannelUnit.ChannelId channelId) {
        List<YMKPrimitiveData.MakeupColor> paletteColors = palette.getColors();
        if (!CollectionUtils.isEmpty(paletteColors)) {
            return u_2.H(paletteColors);
        }
        return u_2.D(() -> fetchPaletteColors(palette, channelId));
    }

    public static u_2<List<YMKPrimitiveData.MakeupColor>> loadPaletteColorsCopy(final YMKPrimitiveData.Palette palette) {
        return u_2.D(() -> getUnmodifiablePaletteColors(palette));
    }

    /**
     * A cache hit or an empty id completes synchronously, and only a miss is scheduled on the
     * database scheduler.
     */
    public static u_2<String> getPreferredLookNameAsync(String lookId) {
        if (TextUtils.isEmpty(lookId)) {
            return u_2.H("");
        }
        String name = lookNameCache.get(lookId);
        if (name != null) {
            return u_2.H(name);
        }
        return u_2.D(() -> getTemplateName(lookId)).W(DatabaseHelper.DB_SCHEDULER);
    }

    public static u_2<Boolean> hasTemplateAsync(String paletteId) {
        return u_2.D(() -> isLookAvailable2(paletteId)).W(DatabaseHelper.DB_SCHEDULER);
    }

    public static YMKPrimitiveData.PeltaRelPattern getPaletteData(String paletteId, ChannelUnit.ChannelId channelId) {
        return findPaletteData(paletteId, channelId);
    }

    public static void updatePaletteColors(String mode, ChannelUnit.ChannelId channelId, String paletteId, List customColors) {
        // The mode argument is resolved as a palette id. Nothing is applied unless the pattern
        // info is also found.
        YMKPrimitiveData.Palette p = resolvePalette(mode, Boolean.FALSE, channelId);
        YMKPrimitiveData.PeltaRelPattern patternInfo = findPatternInfo(paletteId, channelId);
        if (p != null && patternInfo != null) {
            applyPaletteToList(p, patternInfo, customColors);
        }
    }

    @WorkerThread
    public static boolean renamePalette(String id, String newTitle) {
        FavoriteLook favoriteLook = FavoriteLookDao.get(DatabaseHelper.getDatabase(), id);
        if (favoriteLook == null) {
            return false;
        }

        // The stored look is rebuilt with only its name changed. The method returns false when no
        // look has this id.
        FavoriteLook newPl = new FavoriteLook.Builder(favoriteLook).setName(newTitle).build();
        return FavoriteLookDao.update(DatabaseHelper.getWritableDatabase(), id, newPl);
    }

    public static ListenableFuture<String> saveThumbnailWithOrientation(String thumbnailName,
                                                                        String title,
                                                                        Bitmap icon,
                                                                        SupportMode supportMode,
                                                                        MakeupState state,
                                                                        boolean shouldUpdateLookState) {
        // The orientation falls back to ImageRotate0 when the current image has no state info.
        UIImageOrientation imageOri = UIImageOrientation.ImageRotate0;
        long resourceId = StatusManager.getInstance().getCurrentImageId();
        ImageStateInfo ori = StatusManager.getInstance().getImageStateInfo(resourceId);
        if (ori != null) {
            imageOri = ori.orientation;
        }
        return saveThumbnail(thumbnailName,
                title,
                icon,
                supportMode,
                state,
                imageOri,
                shouldUpdateLookState);
    }

    @WorkerThread
    public static String getCustomBackgroundPath(YMKPrimitiveData.Payload2 payload) {
        for (YMKPrimitiveData.Effect effect : getPreparedEffects(payload)) {
            if (effect.getBeautyMode() == BeautyMode.BACKGROUND
                    && TextUtils.equals(effect.getPattern().getCategory(), "Background_custom_image")) {
                return effect.getPattern().getImagePath();
            }
        }
        return "";
    }

    @WorkerThread
    public static List<String> getTemplateIdsForMode(BeautyMode beautyMode) {
        return getIapTemplateIds(beautyMode, ChannelUnit.getDefaultChannel());
    }

    @WorkerThread
    public static String getPreferredLookName(String lookId) {
        if (TextUtils.isEmpty(lookId)) {
            return "";
        }

        String name = lookNameCache.get(lookId);
        if (name != null) {
            return name;
        }

        SQLiteDatabase database = DatabaseHelper.getChannelDatabase(ChannelUnit.getDefaultChannel());
        MakeupItemMetadata metadata = MakeupItemDao.getMetadata(database, lookId);
        if (metadata != null && !TextUtils.isEmpty(metadata.getName())) {
            String metadataName = metadata.getName();

            lookNameCache.put(lookId, metadataName);

            return metadataName;
        }

        // Failures in the category listing are logged and swallowed so that the template data
        // fallback below still runs.
        try {
            PelneVelUnit.LookItem lookItem = new PelneVelUnit.LookItem(lookId, PelneVelUnit.LookType.TREE);

            metadata = PelneVelListingHelper.INSTANCE.getMetadata(lookItem);

            if (metadata != null && !TextUtils.isEmpty(metadata.getName())) {
                String derivatedLookJsonName = metadata.getName();

                lookNameCache.put(lookId, derivatedLookJsonName);

                return derivatedLookJsonName;
            }
        } catch (Exception e) {
            Log.logException("PanelDataCenter", "Error getting name from PelneVelListingHelper", e);
        }

        // This is the last fallback, after the metadata table and the look category listing both
        // give no name.
        YMKPrimitiveData.Payload2 lookState = getTemplateData(lookId);
        String derivatedLookJsonName = getLookName(lookState);

        // Skip caching when only the base look is a default original look
        if (PanelDataCenter.isDefaultOriginalLook(lookId) || !PanelDataCenter.isDefaultOriginalLook(lookState.getBaseLookId())) {
            lookNameCache.put(lookId, derivatedLookJsonName);
        }

        return derivatedLookJsonName;
    }

    /**
     * The check stops at the first missing id. An empty iterable yields true.
     */
    @WorkerThread
    public static boolean areAllPresent(Iterable<String> patternPaletteIds, SQLiteDatabase database) {
        for (String id : patternPaletteIds) {
            boolean exists = PatternPaletteLookup.exists(database, id);
            if (!exists) {
                return false;
            }
        }
        return true;
    }

    public static List getPaletteEntries(String paletteId, String categoryId, List excludeModes, YMKPrimitiveData.SourceType source) {
        return getTemplateNames(paletteId, categoryId, excludeModes, source);
    }

    @WorkerThread
    public static void deleteBackgrounds(Collection<String> backgroundIds, List<String> affectedLookIds) {
        SQLiteDatabase database = DatabaseHelper.getWritableDatabase();
        // Backgrounds are deleted before the looks that referenced them are saved again. The
        // change notification is sent even when no looks are affected.
        BackgroundInfoDao.INSTANCE.delete(database, backgroundIds, true);

        if (!CollectionUtils.isEmpty(affectedLookIds)) {
            saveTemplateList(affectedLookIds);
        }
        TemplateUtils.notifyTemplatesChanged();
    }

    public static lw.a_2 refreshPaletteIap(String cacheKey, ChannelUnit.ChannelId channelId) {
        // The writable channel database is obtained eagerly, when the chain is built, rather than
        // when it runs.
        final SQLiteDatabase transactionDatabase = DatabaseHelper.getWritableChannelDatabase(channelId);
        return u_2.D(() -> createEditCenter(cacheKey))
                .W(DatabaseHelper.DB_SCHEDULER)
                .y(IAPUtils::getPurchaseState)
                .L(DatabaseHelper.DB_SCHEDULER)
                .z(state -> upgradeCustomLookTransaction(transactionDatabase, cacheKey, state));
    }

    @WorkerThread
    public static String persistTemplate(final String templateName,
                                         final LocalizedString localizedText,
                                         final String previewPath,
                                         final SupportMode supportMode,
                                         final Iterable<YMKPrimitiveData.Effect> effects,
                                         final String exportedPath,
                                         final boolean shouldUpdateLookState) {

        // When no name is given, a new id is generated. The id is returned even when nothing is
        // saved.
        String templateId = templateName != null ? templateName : TemplateUtils.generateTemplateId();
        if (!shouldUpdateLookState) {
            return templateId;
        }

        final SQLiteDatabase database = DatabaseHelper.getWritableDatabase();
        CursorUtils.runInTransaction(database, () -> saveUserMadeLook(templateId, effects, database, localizedText, previewPath, supportMode, exportedPath));

        return templateId;
    }

    public static u_2<List<String>> getAllTemplateIdsAsync() {
        return u_2.D(() -> getAllTemplateIds())
                .W(DatabaseHelper.DB_SCHEDULER);
    }

    @WorkerThread
    public static List<String> getIapTemplateIds(BeautyMode mode, ChannelUnit.ChannelId channelId) {
        SQLiteDatabase database = DatabaseHelper.getChannelDatabase(channelId);
        return ColorInfoQuery.getTemplateIdsForTag(database, TemplateConsts.toTagName(mode), IAPInfo.getInstance().getPurchaseFilter());
    }

    @WorkerThread
    public static List<String> getLookTags(String lookId) {
        return getCachedList(lookId, ChannelUnit.getDefaultChannel());
    }

    @WorkerThread
    public static boolean hasLookTag(String lookId) {
        return hasValidEntry(lookId, ChannelUnit.getDefaultChannel());
    }

    public static List getPaletteByType(String paletteId, YMKPrimitiveData.SourceType sourceType, ChannelUnit.ChannelId channelId) {
        return listPatternIdsWithDb(paletteId, sourceType, channelId);
    }
}
