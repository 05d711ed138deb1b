package com.torletro.youcammakeup.template;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import com.torletro.youcammakeup.camera.panel.LookEffectItem;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.debug.Tracer;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.unit.sku.SkuItemInfo;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.IdProvider;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.FunStickerTemplate;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.TemplateItem;
import com.pf.ymk.template.TemplatePattern;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import app.multilayer.DatabaseHelper;

import lw.n_2;
import lw.q_2;
import lw.u_2;

import org.json.JSONObject;
import org.w3c.dom.Node;

import look.FavoriteLook;
import data.favoritelook.FavoriteLookDao;
import look.LookDao;
import data.favoritelook.LookQueries;
import makeup.collection.db.CollectionSubItem;
import makeup.collection.db.MakeupCollectionInfoDao;
import makeup.collection.db.MakeupCollectionSubItemDao;
import app.palette.ColorInfoQuery;
import app.palette.FavoritePaletteDao;
import pattern.palette.db.PeltaRelCatalog;
import pattern.palette.db.PatternPaletteInfoDao;
import eventtemplate.EventTemplate;
import eventtemplate.EventTemplateDao;
import makeupitem.MakeupMetadataDao;
import templateitem.PatternDao;
import templatesource.TemplateSource;
import color.ColorDao;
import app.launcher3.CursorUtils;
import threading.ThreadChecks;
import json.JsonConverter;

public final class PanelDataCenter {
    /**
     * Holds up to 256 entries; the least recently used entry is evicted first.
     */
    public static final LruCache<String, String> lookNameCache = new LruCache<>(256);

    public static final YMKPrimitiveData.EyebrowMode defaultEyebrowMode = YMKPrimitiveData.EyebrowMode.ORIGINAL;

    public static final List<BeautyMode> beautyModes;
    public static final List<BeautyMode> beautyModes2;

    public enum SupportMode {
        EDIT("Edit"),
        LIVE("Live"),
        ALL("All");

        private final String xml;

        SupportMode(String xml) {
            this.xml = xml;
        }

        /**
         * Matching ignores case, and any unknown or null value falls back to EDIT.
         */
        public static SupportMode fromXml(String s) {
            for (SupportMode m : values()) {
                if (m.xml.equalsIgnoreCase(s)) {
                    return m;
                }
            }
            return EDIT;
        }

        public String getXml() {
            return xml;
        }
    }

    public enum LookType {
        NATURAL("Natural"),
        COSTUME("Costume"),
        PREMIUM("Premium"),
        USERMADE("UserMade"),
        BC_DOWNLOAD("BCDownload"),
        NONE("None"),
        ;

        private final String key;

        LookType(String key) {
            this.key = key;
        }

        public static List<String> allKeys() {
            LookType[] values = LookType.values();
            ImmutableList.Builder<String> builder = new ImmutableList.Builder<>();
            for (LookType t : values) {
                builder.add(t.getKey());
            }
            return builder.build();
        }

        /**
         * This is every key except USERMADE, listed in declaration order.
         */
        public static List<String> getSelectableKeys() {
            LookType[] values = LookType.values();
            ImmutableList.Builder<String> builder = new ImmutableList.Builder<>();
            for (LookType t : values) {
                if (t != USERMADE) {
                    builder.add(t.getKey());
                }
            }
            return builder.build();
        }

        /**
         * Matching is exact and case-sensitive; unknown or null keys map to NONE.
         */
        public static LookType fromKey(String key) {
            for (LookType t : LookType.values()) {
                if (t.getKey().equals(key)) {
                    return t;
                }
            }
            return NONE;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * This is an ordered list of masks, each paired with its colors. Both getters return null for
     * an index out of range rather than throwing.
     */
    public static class MaskColorList {
        public final List<Pair<YMKPrimitiveData.Mask, List<YMKPrimitiveData.MakeupColor>>> entries = new ArrayList<>();

        public void add(YMKPrimitiveData.Mask mask, List<YMKPrimitiveData.MakeupColor> colors) {
            entries.add(Pair.create(mask, colors));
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

    /**
     * Deletes the favorite-look row for the SKU, then checks whether any LIVE or ALL look is still
     * a favorite. The second value is true only when none is.
     */
    public static Pair<Boolean, Boolean> checkSkuSupport(String skuGuid) {
        boolean deleteResult = FavoriteLookDao.delete(DatabaseHelper.getWriteDatabase(), skuGuid);

        Collection<String> allIds = FavoriteLookDao.queryGuids(DatabaseHelper.getWriteDatabase(),
                ImmutableList.of(SupportMode.ALL, SupportMode.LIVE));

        Collection<String> favoriteIds = new ArrayList<>();
        for (String id : allIds) {
            if (FavoriteLookDao.isFavorite(DatabaseHelper.getWriteDatabase(), id, false)) {
                favoriteIds.add(id);
            }
        }
        boolean effectOkay = CollectionUtils.isCollectionEmpty(favoriteIds);
        return Pair.create(deleteResult, effectOkay);
    }

    @Deprecated
    public static class DeprecatedLocalizedText extends LocalizedText {
        public DeprecatedLocalizedText() {
            super();
        }

        public DeprecatedLocalizedText(String defaultVal) {
            super(defaultVal);
        }

        public DeprecatedLocalizedText(Node node) {
            super(node);
        }
    }

    @Deprecated
    public static class LocalizedText {
        public LocalizedText() {
            localizedString = new LocalizedString();
        }

        public LocalizedText(String defaultVal) {
            localizedString = new LocalizedString(defaultVal);
        }

        public LocalizedText(Node node) {
            localizedString = new LocalizedString(node);
        }

        public String getText() {
            return localizedString.getLocalizedValue();
        }

        public final void setText(String val) {
            localizedString.setDefaultValue(val);
        }

        public final LocalizedString localizedString;

        public JSONObject toJson() {
            return localizedString.toJson();
        }
    }

    public static q_2 loadTemplatesAsync(final ChannelUnit.ChannelId channel, final boolean remove, final Collection cache, final AtomicBoolean tracking, List list) {
        return n_2
                .d0(() -> prepareMakeupCamEffects(list, channel, remove, cache, tracking))
                .A0(DatabaseHelper.scheduler);
    }

    /**
     * The task runs on the database executor, and the returned future completes with the parsed
     * template. A missing look or event template gives FunStickerTemplate.EMPTY, not an exception.
     */
    public static ListenableFuture<FunStickerTemplate> loadStickerTemplateAsync(final String lookId, final int loadTemplateFlags, final ChannelUnit.ChannelId id) {
        ListenableFutureTask<FunStickerTemplate> stickerLoadTask = ListenableFutureTask.create(() -> buildStickerTemplate(id, lookId, loadTemplateFlags));
        DatabaseHelper.executor.submit(stickerLoadTask);
        return stickerLoadTask;
    }

    public static n_2<Boolean> setItemEnabledAsync(final String id, final boolean enable) {
        return n_2.d0(() -> applyFlagValue(id, enable))
                .A0(DatabaseHelper.scheduler);
    }

    @NonNull
    @WorkerThread
    public static YMKPrimitiveData.Payload2 getLookData(String lookGuid, ChannelUnit.ChannelId channelId) {
        // This throws if called on the main thread.
        ThreadChecks.checkNotMainThread();
        return queryLookData(lookGuid, channelId);
    }

    @Nullable
    @WorkerThread
    public static TemplatePattern getPattern(String patternGuid) {
        return PeltaRelCatalog.getByGuid(DatabaseHelper.getReadDatabase(), patternGuid);
    }

    public static n_2<Boolean> loadLookEffectAsync(LookEffectItem data) {
        return data.getDataObservable()
                .A0(DatabaseHelper.scheduler)
                .T(PanelDataCenter::loadEffectsObservable);
    }

    public static void deleteSingleTemplate(SQLiteDatabase db, String key) {
        List<String> templateIds = Collections.singletonList(key);
        MakeupCollectionInfoDao.deleteByIds(db, templateIds);
    }

    /**
     * The template is parsed from sticker_template.json inside the event template's source folder.
     */
    public static FunStickerTemplate buildStickerTemplate(ChannelUnit.ChannelId channelId, String templateGuid, int loadTemplateFlags) {
        FavoriteLook look = LookDao.getByGuid(DatabaseHelper.getDatabase(channelId), templateGuid);
        if (look == null || TextUtils.isEmpty(look.getTemplateGuid())) {
            return FunStickerTemplate.EMPTY;
        }
        EventTemplate eventTemplate = EventTemplateDao.getByGuid(DatabaseHelper.getDatabase(channelId), look.getTemplateGuid());
        if (eventTemplate == null) {
            return FunStickerTemplate.EMPTY;
        }

        String eventTemplateFolder = eventTemplate.getSource().getFile().getAbsolutePath();
        String templateName = "sticker_template.json";
        return FunStickerTemplate.parseTemplate(eventTemplateFolder, templateName, loadTemplateFlags, Collections.emptyList());
    }

    public static n_2<Boolean> loadPagingLookEffectAsync(com.torletro.youcammakeup.camera.panel.paging.LookEffectItem model) {
        return model.loadPayload()
                .A0(DatabaseHelper.scheduler)
                .T(PanelDataCenter::loadEffectsSingle);
    }

    public static ListenableFuture<FavoriteLook> loadTemplateInfoAsync(final String id) {
        ListenableFutureTask loadTask = ListenableFutureTask.create(() -> getTemplateInfo(id));
        DatabaseHelper.executor.submit(loadTask);
        return loadTask;
    }

    /**
     * If the collection has no sub-items, its template row is deleted in a transaction.
     * saveSkuItems is called with the sub-item list either way, including when it is empty.
     */
    public static void removeTemplateAndNotify(String guid) {
        List<CollectionSubItem> subItems = MakeupCollectionSubItemDao.getByCollectionGuid(DatabaseHelper.getReadDatabase(), guid);
        if (CollectionUtils.isCollectionEmpty(subItems)) {
            final SQLiteDatabase db = DatabaseHelper.getWriteDatabase();
            CursorUtils.runInTransaction(db, () -> deleteSingleTemplate(db, guid));
        }
        saveSkuItems(subItems);
    }

    public static Boolean applyFlag(String guid, boolean flag) {
        refreshTemplate(guid, flag);
        return Boolean.TRUE;
    }

    public static Boolean applyFlagValue(String guid, boolean flag) {
        refreshSkuData(guid, flag);
        return Boolean.TRUE;
    }

    @WorkerThread
    public static boolean removeCustomTemplate(SQLiteDatabase db, String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        return CursorUtils.callInTransaction(db, () -> removeIfCustom(id, db));
    }

    @WorkerThread
    public static void deleteEffectsFromDatabase(@NonNull SQLiteDatabase db, final Collection<String> effectGuids) {
        com.torletro.youcammakeup.database.ymk.effect.EffectPackInfoDao.INSTANCE.deleteByGuids(db, effectGuids);
        com.torletro.youcammakeup.database.ymk.effect.EffectPackItemInfoDao.INSTANCE.deleteByPackGuids(db, effectGuids);
        com.torletro.youcammakeup.database.ymk.effect.EffectPackI18nInfoDao.INSTANCE.deleteByPackGuids(db, effectGuids);
        com.torletro.youcammakeup.database.ymk.effect.EffectPackItemI18nInfoDao.INSTANCE.deleteByPackGuids(db, effectGuids);
    }

    public static u_2<List<Pair<String, String>>> loadPrimitiveDataAsync(final Collection<String> guids,
                                                                         final List<String> categories,
                                                                         final YMKPrimitiveData.SourceType... sourceTypes) {
        return u_2.m(() -> observeFilteredByIap(guids, categories, sourceTypes))
                .W(DatabaseHelper.scheduler);
    }

    @WorkerThread
    public static List<YMKPrimitiveData.Mask> getMasks2(String templateId) {
        return getMasksByTemplate(templateId, ChannelUnit.getDefaultChannelId());
    }

    /**
     * Returns masks for the template's patterns that have no colors of their own. Patterns with
     * colors are left out.
     */
    @WorkerThread
    public static List<YMKPrimitiveData.Mask> getMasksByTemplate(String templateId, ChannelUnit.ChannelId channelId) {
        Collection<TemplateItem> templateItems = new ArrayList<>();
        for (TemplateItem pattern : PatternDao.getByTemplateGuid(DatabaseHelper.getDatabase(channelId), templateId)) {
            // keep only patterns that have no colors of their own
            if (ColorDao.getByPatternGuid(DatabaseHelper.getDatabase(channelId), pattern.getGuid()).isEmpty()) {
                templateItems.add(pattern);
            }
        }
        return toMasks(templateItems);
    }

    @WorkerThread
    public static List<Pair<String, String>> getFilteredPairs(final Collection<String> files, final List<String> types, YMKPrimitiveData.SourceType... sources) {
        Collection<String> sourceTypes = new ArrayList<>();
        for (YMKPrimitiveData.SourceType type : sources) {
            sourceTypes.add(type.name());
        }
        List<Pair<String, String>> itemPairs = LookDao.queryPairs(DatabaseHelper.getReadDatabase(),
                files,
                types,
                sourceTypes);
        List<String> guids = sanitizeIds(Lists.transform(itemPairs, (Pair<String, String> input) -> getPairFirst(input)));
        List<Pair<String, String>> filteredItems = new ArrayList<>();
        for (Pair<String, String> item : itemPairs) {
            if (guids.contains(item.first)) {
                filteredItems.add(item);
            }
        }
        return filteredItems;
    }

    @WorkerThread
    public static boolean isEditSupported(String templateId, ChannelUnit.ChannelId channelId) {
        MakeupItemMetadata metadata = MakeupMetadataDao.getByGuid(DatabaseHelper.getDatabase(channelId), templateId);
        if (metadata != null && metadata.isEditable()) {
            return true;
        }
        FavoriteLook look = LookDao.getByGuid(DatabaseHelper.getDatabase(channelId), templateId);
        if (look == null) {
            return false;
        }
        // The stored mode is compared with the enum name, for example "EDIT", not with the xml
        // value "Edit", and the match is case-sensitive.
        return look.getSupportMode().equals(SupportMode.EDIT.name()) ||
                look.getSupportMode().equals(SupportMode.ALL.name());
    }

    /**
     * Removes expired SKUs, looks, patterns and palettes, then drops the collections given in list
     * together with their sub-items. The pattern and palette id collections are iterated directly,
     * so they must not be null.
     */
    public static void removeExpiredItems(IAPWebStoreHelper.ExpiredItems items, SQLiteDatabase db, List list) {
        if (!CollectionUtils.isCollectionEmpty(items.skuGuids)) {
            SkuManager.removeSkus(items.skuGuids, IdProvider.newId());
        }
        if (!CollectionUtils.isCollectionEmpty(items.lookGuids)) {
            LookDao.deleteByGuids(db, items.lookGuids);
        }
        for (String patternGuid : items.patternGuids) {
            PeltaRelCatalog.deleteById(db, patternGuid);
        }
        for (String paletteGuid : items.paletteGuids) {
            ColorInfoQuery.deleteById(db, paletteGuid);
        }
        MakeupCollectionInfoDao.deleteByIds(db, list);
        MakeupCollectionSubItemDao.deleteByCollectionGuids(db, list);
    }

    /**
     * Deletes the palette only when its stored source type is CUSTOM, compared without regard to
     * case. Invalid ids and other source types give false and are left as they are.
     */
    public static Boolean removeIfCustom(String paletteGuid, SQLiteDatabase db) {
        if (!isValidPaletteGuid(paletteGuid)) {
            return Boolean.FALSE;
        }
        String sourceType = ColorInfoQuery.getSourceType(db, paletteGuid, true);
        if (YMKPrimitiveData.SourceType.CUSTOM.toString().equalsIgnoreCase(sourceType)) {
            return ColorInfoQuery.deleteById(db, paletteGuid);
        }
        return Boolean.FALSE;
    }

    @WorkerThread
    public static boolean deleteSkuTemplates(SQLiteDatabase db, final List<String> guids, final Collection<String> skipGuids) {
        try {
            return CursorUtils.callInTransaction(db, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    final List<String> ids1 = new ArrayList<>();
                    final List<String> ids2 = new ArrayList<>();
                    Tracer.TraceScope scope = Tracer.begin("PanelDataCenter", "deleteSkuTemplates::PatternInfoDao.getIdsBySkuId");
                    addIfNotExcluded(ids1, PeltaRelCatalog.getIdsBySkuIds(db, guids));
                    scope.close();
                    scope = Tracer.begin("PanelDataCenter", "deleteSkuTemplates::PaletteInfoDao.getIdsBySkuId");
                    addIfNotExcluded(ids2, ColorInfoQuery.getPaletteIdsBySkuIds(db, guids));
                    scope.close();
                    scope = Tracer.begin("PanelDataCenter", "deleteSkuTemplates::PatternPaletteInfoDao.getRelativePatternIds");
                    // This must run after palette ids are collected, because it looks up patterns
                    // from ids2.
                    addIfNotExcluded(ids1, PatternPaletteInfoDao.getPatternIdsMatchingAllPalettes(db, ids2));
                    scope.close();
                    scope = Tracer.begin("PanelDataCenter", "deleteSkuTemplates::PatternPaletteInfoDao.getRelativePaletteIds");
                    // This runs after the widening step above, so palettes linked to both the SKU
                    // patterns and the newly related patterns are included.
                    addIfNotExcluded(ids2, PatternPaletteInfoDao.getPaletteIdsMatchingAllPatterns(db, ids1));
                    scope.close();
                    scope = Tracer.begin("PanelDataCenter", "deleteSkuTemplates::PatternInfoDao.delete");
                    // Deletion comes last, after every lookup, so each query above still sees the
                    // rows it relies on.
                    PeltaRelCatalog.deleteByIds(db, ids1);
                    scope.close();
                    scope = Tracer.begin("PanelDataCenter", "deleteSkuTemplates::PaletteInfoDao.delete");
                    ColorInfoQuery.deleteByIds(db, ids2);
                    scope.close();
                    return Boolean.TRUE;
                }

                public void addIfNotExcluded(Collection<String> dest, Iterable<String> src) {
                    for (String item : src) {
                        if (!skipGuids.contains(item)) {
                            dest.add(item);
                        }
                    }
                }
            });
        } catch (Throwable ex) {
            Log.wtfFromThrowable("PanelDataCenter", ex);
        }
        return false;
    }

    public static FavoriteLook getTemplateInfo(String id) {
        return LookDao.getByGuid(DatabaseHelper.getReadDatabase(), id);
    }

    public static u_2<List<YMKPrimitiveData.Mask>> loadMasksAsync(final String guid) {
        return u_2
                .D(() -> getMasks(guid))
                .W(DatabaseHelper.scheduler);
    }

    public static u_2<Boolean> loadFlagAsync(final String id, final boolean enable) {
        return u_2.D(() -> setEffectFlag(id, enable))
                .W(DatabaseHelper.scheduler);
    }

    /**
     * This deletes the favorite palette row with this guid and returns the result of that delete.
     */
    public static Boolean checkDownloaded(String guid) {
        return FavoritePaletteDao.deleteByGuid(DatabaseHelper.getWriteDatabase(), guid);
    }

    public static u_2<Boolean> checkDownloadedAsync(final String guid) {
        return u_2.D(() -> checkDownloaded(guid))
                .W(DatabaseHelper.scheduler);
    }

    @WorkerThread
    public static List<String> getValidSkuIds(List<String> lookGuids, List<String> categories, YMKPrimitiveData.SourceType... sourceTypes) {
        String[] list = new String[sourceTypes.length];
        for (int i = 0; i < sourceTypes.length; i++) {
            list[i] = sourceTypes[i].name();
        }

        List<String> results = new ArrayList<>();
        List<String> trimmedGuids = sanitizeIds((List) LookQueries.queryValidGuids(DatabaseHelper.getReadDatabase(),
                lookGuids,
                categories,
                list));
        for (String item : trimmedGuids) {
            if (isUsableGuid(item)) {
                results.add(item);
            }
        }
        return results;
    }

    @WorkerThread
    public static List<String> getSkuIdsByType(List<YMKPrimitiveData.SourceType> sourceTypes, List<SupportMode> supportModes) {
        List ids = LookDao.queryGuidsByTypes(DatabaseHelper.getReadDatabase(),
                Lists.transform(sourceTypes, Enum::name),
                Lists.transform(supportModes, Enum::name));
        return sanitizeIds(ids);
    }

    @WorkerThread
    public static String getPatternIdByName(String patternId, String eventTemplateId, ChannelUnit.ChannelId channelId) {
        return PatternPaletteInfoDao.getExtra(DatabaseHelper.getDatabase(channelId), patternId, eventTemplateId);
    }

    /**
     * Removes the given effects from the look's own effect list, changing data in place. Nothing
     * happens if either collection is empty.
     */
    public static void removeEffects(YMKPrimitiveData.Payload2 data, Collection<YMKPrimitiveData.Effect> effectsToRemove) {
        List<YMKPrimitiveData.Effect> effectsInLook = data.getEffects();
        if (CollectionUtils.isCollectionEmpty(effectsInLook) || CollectionUtils.isCollectionEmpty(effectsToRemove)) {
            return;
        }
        effectsInLook.removeAll(effectsToRemove);
    }

    /**
     * @param colorStr color string
     * @return null if the color string is not a valid color, else the parsed MakeupColor
     */
    @Nullable
    public static YMKPrimitiveData.MakeupColor parseMakeupColor(@NonNull String colorStr) {
        try {
            String color = parseColorString(colorStr);
            if (color == null) {
                return null;
            }
            int colorInt = Color.parseColor(color);
            return new YMKPrimitiveData.MakeupColor(colorInt, 100, "", 100, 80, false, -1, null, -1, null);
        } catch (Throwable t) {
            return null;
        }
    }

    @Nullable
    public static YMKPrimitiveData.ColorPalette createColorPalette(@NonNull String colorStr) {
        YMKPrimitiveData.MakeupColor color = parseMakeupColor(colorStr);
        if (color == null) {
            return null;
        }
        YMKPrimitiveData.ColorPalette palette = new YMKPrimitiveData.ColorPalette(colorStr, "", 1, new LocalizedString(), "", "",
                YMKPrimitiveData.SourceType.DEFAULT, 1.0F, Boolean.FALSE, null, "", BeautyMode.UNDEFINED);
        palette.setColors(Collections.singletonList(color));
        return palette;
    }

    // Accepts fake palette ids and hex color codes (6 or 8 digits, optional leading '#').
    public static boolean isColorPaletteGuid(@Nullable String guid) {
        if (TextUtils.isEmpty(guid)) {
            return false;
        }
        if (guid.contains("_fakePalette_")) {
            return true;
        }
        String hex = guid.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (hex.length() != 6 && hex.length() != 8) {
            return false;
        }
        return isHexString(hex);
    }

    /**
     * Imports the template XML from the folder as a DOWNLOAD source, then records an EventTemplate
     * built from the metadata JSON and category id. If the parse result carries an error, it is
     * rethrown, which skips the insert. A non-numeric category id also throws. Both cases are only
     * logged.
     */
    public static void restoreDownloadTemplate(String metadataJson, SQLiteDatabase db, File folder, String categoryId) {
        try {
            MakeupItemMetadata metadata = new MakeupItemMetadata(new JSONObject(metadataJson));
            TemplateUtils.ParseResult result = importTemplate(db, folder.getAbsolutePath() + "/", "makeup_template.xml",
                    YMKPrimitiveData.SourceType.DOWNLOAD);
            if (result.getError() != null) {
                throw ExceptionUtils.propagate(result.getError());
            }
            TemplateSource source = new TemplateSource(folder.getAbsoluteFile(), 0);
            CategoryType type = CategoryType.fromId(Long.valueOf(categoryId));
            // The current wall-clock time is stored as the template's time value.
            long time = new Date().getTime();
            EventTemplateDao.insert(db,
                    new EventTemplate(metadata.getGuid(), metadata.getName(), time, source, type, metadata.getThumbnail(),
                            metadata.getDescription(), false, SkuItemInfo.EMPTY.getGuid(), ""));
        } catch (Throwable t) {
            Log.error("PanelDataCenter", "restoreDownloadTemplates(String folder)", t);
        }
    }

    /**
     * Restores one downloaded template from the folder that holds the given file. It reads three
     * sibling files: makeup_metadata.json, makeup_category_id and data_backup.json. Any read or
     * parse failure is logged as a warning and nothing is written. The database work runs only
     * after all three files are read and checked.
     */
    public static void restoreDownloadTemplates(SQLiteDatabase db, File file) {
        File folder = new File(file.getParent() + "/");
        BufferedReader reader = null;
        String metadataJson;
        String categoryId;
        try {
            reader = new BufferedReader(new FileReader(folder + "/makeup_metadata.json"));
            StringBuilder metadataBuilder = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Line breaks are put back here so the metadata text reaches the JSON parser with
                // its lines intact. The category id and backup text below are joined without
                // separators.
                metadataBuilder.append(line);
                metadataBuilder.append("\n");
            }
            IO.closeQuietly(reader);
            metadataJson = metadataBuilder.toString();
            reader = new BufferedReader(new FileReader(folder + "/makeup_category_id"));
            StringBuilder categoryBuilder = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                categoryBuilder.append(line);
            }
            IO.closeQuietly(reader);
            categoryId = categoryBuilder.toString();
            reader = new BufferedReader(new FileReader(folder + "/data_backup.json"));
            StringBuilder backupBuilder = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                backupBuilder.append(line);
            }
            // Only backups whose recorded source type is DOWNLOAD are restored. An unknown name
            // makes valueOf throw, and that ends in the same logged, early return as any other
            // read error.
            if (YMKPrimitiveData.SourceType.valueOf(JsonConverter.GSON.l(backupBuilder.toString(), DownloadMakeupHelper.BackupData.class).sourceType)
                    != YMKPrimitiveData.SourceType.DOWNLOAD) {
                throw new UnsupportedOperationException("Only support for restoring programs downloaded in the store");
            }
        } catch (Throwable t) {
            try {
                Log.warn("PanelDataCenter", t.getMessage(), t);
            } finally {
                // The catch path closes whichever reader was open when the failure happened. On
                // the success path the third reader is closed just below.
                IO.closeQuietly(reader);
            }
            return;
        }
        IO.closeQuietly(reader);
        // The import and the event-template insert run in one transaction. Errors inside
        // restoreDownloadTemplate are logged there and not rethrown.
        CursorUtils.runInTransaction(db, () -> restoreDownloadTemplate(metadataJson, db, folder, categoryId));
    }

    public static final class EffectFunctions {
        public enum GetIdFunction implements Function<YMKPrimitiveData.Effect, String> {
            INSTANCE;

            @Override
            public String apply(YMKPrimitiveData.Effect input) {
                return input.getId();
            }
        }

        public static Function<YMKPrimitiveData.Effect, String> getIdFunction() {
            return GetIdFunction.INSTANCE;
        }

    }

}
