package com.torletro.youcammakeup.template;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import com.torletro.youcammakeup.camera.panel.EffectDataConverter;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackInfoDao;
import com.torletro.youcammakeup.debug.Tracer;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.HighlightContourSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.SourceType;
import com.pf.ymk.template.EffectInfo;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.Palette;
import com.pf.ymk.template.PatternInfo;
import com.pf.ymk.template.SkuMeta;
import com.pf.ymk.template.TemplateConsts;
import com.pf.ymk.template.TemplateInfo;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import makeup.collection.db.CollectionInfo;
import makeup.collection.db.CollectionSubItem;
import makeup.collection.db.MakeupCollectionInfoDao;
import makeup.collection.db.MakeupCollectionSubItemDao;
import compat.CompatDao;
import compat.Compatibility;
import app.multilayer.DatabaseHelper;
import lipstick.LipstickStyleDao;
import lipstick.LipstickStyleInfo;
import data.favoritelook.FavoriteLookDao;
import data.favoritelook.FavoriteLookInfo;
import look.LookDao;
import look.LookEffectDao;
import look.LookInfo;
import data.favoritelook.LookQueries;
import data.favoritelook.LookRecord;
import lw.Completable;
import lw.Observable;
import lw.ObservableSource;
import lw.Single;
import org.json.JSONObject;
import app.palette.ColorInfoQuery;
import palette.PaletteConstraint;
import palette.PaletteConstraintDao;
import pattern.palette.db.PeltaRelCatalog;
import pattern.PatternPalette;
import pattern.palette.db.PatternPaletteInfoDao;
import skuitem.SkuSubItem;
import skuitem.SkuSubItemDao;
import skumeta.SkuMetaDao;
import templatedata.ColorDao;
import threading.ThreadChecks;
import transactions.TransactionUtils;
import updates.TemplateUpdate;

/**
 * Database data read/write for panels in subviews/functional panels.
 */
public final class PanelDataCenter {

    public static final List<BeautyMode> faceShapeModes;

    public static final List<BeautyMode> makeupModes;

    public enum SupportMode {
        EDIT("Edit"),
        LIVE("Live"),
        ALL("All");

        private final String xml;

        SupportMode(String xml) {
            this.xml = xml;
        }

        public static SupportMode[] allModes() {
            return new SupportMode[]{EDIT, LIVE, ALL};
        }

        public static SupportMode fromXml(String xml) {
            for (SupportMode mode : values()) {
                if (mode.xml.equalsIgnoreCase(xml)) {
                    return mode;
                }
            }
            return SupportMode.EDIT;
        }

        public String getXml() {
            return xml;
        }
    }

    public static class FlagHolder {
        public boolean enabled;

        public FlagHolder(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }

    @WorkerThread
    public static void saveColorIndexes(YMKPrimitiveData.PaletteData paletteData, YMKPrimitiveData.ItemInfo patternInfo, List<Integer> intensityList, ChannelUnit.ChannelId channelId) {
        String defaultOrder = Joiner.on(',').join(Lists.transform(intensityList, integer -> passThroughInteger(integer)));
        // A new row stores only the default order. The palette's own color indexes are written
        // only when the row already exists.
        if (PatternPaletteInfoDao.getPatternPalette(DatabaseHelper.getWritableDatabase(channelId), patternInfo.getPatternGuid(), paletteData.getPaletteGuid()) != null) {
            if (CollectionUtils.isCollectionEmpty(paletteData.getColorIndexes())) {
                // With no color indexes of its own, only the default order is updated, and the
                // custom order already stored is left as it is.
                PatternPaletteInfoDao.updateDefaultColorIntensities(DatabaseHelper.getWritableDatabase(channelId), patternInfo.getPatternGuid(), paletteData.getPaletteGuid(), defaultOrder);
            } else {
                // The palette has its own color order: store it as a ", "-separated list next to the default order.
                String orderString = "";
                for (int id : paletteData.getColorIndexes()) {
                    // The first id is written bare and later ones get a ", " prefix, so indexes
                    // [2, 0, 1] become "2, 0, 1", a different separator from the default order's
                    // ",".
                    orderString = orderString + (TextUtils.isEmpty(orderString) ? id : ", " + id);
                }
                PatternPaletteInfoDao.updateColorIntensities(DatabaseHelper.getWritableDatabase(channelId), patternInfo.getPatternGuid(), paletteData.getPaletteGuid(), orderString, defaultOrder);
            }
        } else {
            PatternPalette newPatternPalette =
                new PatternPalette.Builder()
                    .patternGuid(patternInfo.getPatternGuid())
                    .paletteGuid(paletteData.getPaletteGuid())
                    .sourceType(paletteData.getSourceType().name())
                    .colorNumber(paletteData.getColorNumber())
                    .colorIntensities(defaultOrder)
                    .build();
            PatternPaletteInfoDao.insertPatternPalette(DatabaseHelper.getWritableDatabase(channelId), newPatternPalette);
        }
    }

    @WorkerThread
    public static void deleteAllDefault(SQLiteDatabase db) {
        try {
            final Iterable<String> lookIds = LookDao.getLookIdsBySource(db, new String[]{SourceType.DEFAULT.name()});
            final Iterable<String> patternIds = PeltaRelCatalog.getPatternIdsBySource(db, SourceType.DEFAULT.name());
            final Iterable<String> paletteIds = ColorInfoQuery.getPaletteIdsBySource(db, SourceType.DEFAULT.name());
            for (String lookId : lookIds) {
                // A null id is logged and skipped so the rest of the ids are still deleted.
                if (lookId == null) {
                    Log.wtfFromThrowable("PanelDataCenter", new NullPointerException("deleteAllDefault: lookId == null"));
                    continue;
                }
                LookDao.delete(db, lookId);
            }
            for (String patternId : patternIds) {
                if (patternId == null) {
                    Log.wtfFromThrowable("PanelDataCenter", new NullPointerException("deleteAllDefault: patternId == null"));
                    continue;
                }
                PeltaRelCatalog.delete(db, patternId);
            }
            for (String paletteId : paletteIds) {
                if (paletteId == null) {
                    Log.wtfFromThrowable("PanelDataCenter", new NullPointerException("deleteAllDefault: paletteId == null"));
                    continue;
                }
                ColorInfoQuery.delete(db, paletteId);
            }
            // Color templates are removed by source in one call after the palettes, not per
            // palette id.
            ColorDao.deleteBySource(db, SourceType.DEFAULT.name());
        } catch (Throwable e) {
            Log.wtfWithThrowable("PanelDataCenter", "deleteAllDefault", e);
        }
    }

    @WorkerThread
    public static String getTemplateId(BeautyMode beautyMode, SourceType sourceType, int position) {
        // The sub-item index is fixed at 0, so this returns the id for the first sub-item at the
        // given position.
        return getTemplateIdWithIndex(beautyMode, sourceType, position, 0);
    }

    @WorkerThread
    public static List<String> listTemplateIds(BeautyMode beautyMode, SourceType sourceType) {
        return listTemplateIdsFiltered(beautyMode, sourceType, false);
    }

    public static Single<Boolean> hasAnyTemplate() {
        // Resolves true when the supported-mode list is non-empty, and runs on the database
        // scheduler.
        return observeSupportedModes()
                .I(list -> hasNonEmptyList(list))
                .W(DatabaseHelper.SCHEDULER);
    }

    /**
     * Stores a one-color custom hair dye palette built from the first color of the list.
     * Returns null if the palette already exists or its template could not be stored.
     */
    public static Palette createCustomPeltaRelPalette(String paletteGuid, List colors, SQLiteDatabase db) {
        // A guid is generated before the existence check, so it is simply unused when the palette
        // already exists.
        String templateGuid = TemplateUtils.generateGuid();
        String sourceType = SourceType.CUSTOM.name();
        if (paletteExists(paletteGuid)) {
            return null;
        }
        // Only the first entry is used and it is cast to MakeupColor, so an empty list throws and
        // a list of another element type throws ClassCastException.
        YMKPrimitiveData.MakeupColor color = (YMKPrimitiveData.MakeupColor) colors.get(0);
        JSONObject extraData = YMKPrimitiveData.MakeupColor.ExtraData.build(0, 0, color.getShineIntensity(), color.getColorRange(), "", color.getColorRatio(), "");
        // A null result from the template insert stops the method before any palette is written.
        if (ColorDao.insert(db,
                new TemplateInfo(templateGuid, "hair_dye", TemplateUtils.colorToString(color.getColor()), String.valueOf(color.getIntensity()), sourceType,
                extraData.toString(), "", "")) == null) {
            return null;
        }
        // The palette is stored with a color count of 1, a default intensity of 45, an empty
        // localized name and no pattern links.
        return ColorInfoQuery.insertPalette(db,
                new Palette(paletteGuid, templateGuid, 1, new LocalizedString().toJson().toString(), "", sourceType, 45.0F, 0, false, "",
                "hair_dye", "", ""), Collections.emptyList());
    }

    public static ObservableSource observeLookEffects(YMKPrimitiveData.Payload2 look) {
        return Observable.k0(EffectDataConverter.convert(look));
    }

    @WorkerThread
    public static void applyMakeupPatterns(BeautyMode mode, ApplyEffectCtrl.MakeupSetting makeupSetting, ChannelUnit.ChannelId channelId) {
        ThreadChecks.assertWorkerThread();
        // A non-empty id list takes priority over the single item id. Each listed item is prepared
        // under its own beauty mode, and ids with no item info are skipped.
        if (!CollectionUtils.isCollectionEmpty(makeupSetting.itemIds)) {
            for (String itemId : makeupSetting.itemIds) {
                YMKPrimitiveData.ItemInfo itemInfo = getItemInfo(itemId, channelId);
                if (itemInfo != null) {
                    prepareMakeupCamData(itemInfo.getBeautyMode(), itemId, channelId);
                }
            }
        } else {
            prepareMakeupCamData(mode, makeupSetting.itemId, channelId);
        }
        // The SKU item is applied for the passed mode even when the list was used, keyed by item
        // id or item key depending on the mode.
        applySkuItem(mode, SkuTemplateUtils.isItemIdBased(mode) ? makeupSetting.itemId : makeupSetting.itemKey, channelId);
    }

    public static Observable<Boolean> observeMakeupState(final boolean shouldUpdate, final String guid) {
        return observeBooleanResult(shouldUpdate, guid, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static String getTemplateIdWithIndex(final BeautyMode beautyMode,
                                                final SourceType sourceType,
                                                final int position,
                                                final int subItemIndex) {
        return queryTemplateId(beautyMode, sourceType, position, subItemIndex, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static List<String> listTemplateIdsFiltered(BeautyMode beautyMode,
                                                       SourceType sourceType,
                                                       boolean excludeEmpty) {
        final String tagName = TemplateConsts.toTagName(beautyMode);
        // A null source type is passed through as a null source name rather than being rejected.
        return (List<String>) PeltaRelCatalog.getPatternIds(DatabaseHelper.getReadableDatabase(), tagName, sourceType != null ? sourceType.name() : null, excludeEmpty);
    }

    public static boolean hasFaceShapeEffect(YMKPrimitiveData.Payload2 look) {
        List<YMKPrimitiveData.Effect> effects = look.getEffects();
        if (!CollectionUtils.isCollectionEmpty(effects)) {
            for (YMKPrimitiveData.Effect effect : effects) {
                if (faceShapeModes.contains(effect.getBeautyMode())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void saveUserMadeLook(String guid,
                                        Iterable patterns,
                                        SQLiteDatabase sqLiteDatabase,
                                        LocalizedString localizedString,
                                        String version,
                                        SupportMode supportMode,
                                        String tags) {
        SourceType sourceType = SourceType.CUSTOM;
        // The template is built with source CUSTOM, and that same source is written to the look
        // row below.
        TemplateBuilder.TemplateResult result = TemplateBuilder.buildTemplate(guid, patterns, sourceType);

        for (EffectInfo effect : result.effects) {
            LookEffectDao.insert(sqLiteDatabase, effect);
            // Every effect must have an entry in templatesByEffect. A missing entry makes the loop
            // throw NullPointerException after the effect row has been inserted.
            for (TemplateInfo templateInfo : result.templatesByEffect.get(effect.getGuid())) {
                ColorDao.insert(sqLiteDatabase, templateInfo);
            }
        }

        String emptyDescription = new LocalizedString().toJson().toString();
        LookInfo look = new LookInfo.Builder(guid)
                .templateVersion(TemplateUtils.TEMPLATE_VERSION)
                .name(localizedString.toJson().toString())
                .description(emptyDescription)
                .version(version)
                .thumbnail("")
                .sourceType(sourceType.name())
                .supportMode(supportMode.name())
                .favorite(false)
                .extraInfo("")
                .tags(tags)
                .build();
        // The look record uses the USERMADE value for both type columns, and its remaining fields
        // are null.
        LookQueries.insert(
                sqLiteDatabase,
                new LookRecord(guid, LookType.USERMADE.getValue(), LookType.USERMADE.getValue(), null, null, null, null));
        LookDao.insert(sqLiteDatabase, look);
        // Every user-made look also gets a favorite-look row, which isLookUsable checks for.
        FavoriteLookDao.insert(sqLiteDatabase, new FavoriteLookInfo.Builder(guid).build());
    }

    public static ObservableSource observeLookEffectsForCamera(YMKPrimitiveData.Payload2 look) {
        return Observable.k0(EffectDataConverter.convert(look));
    }

    @WorkerThread
    public static void applyMakeupFromSku(BeautyMode mode, HighlightContourSettings highlightContourSettings) {
        applyMakeupFromSku(mode, highlightContourSettings, ChannelUnit.getDefaultChannelId());
    }

    public static Observable<Boolean> observeBooleanResult(final boolean shouldUpdate, final String guid, final ChannelUnit.ChannelId channelId) {
        return Observable
                .d0(() -> refreshLookOrTemplate(shouldUpdate, guid, channelId))
                .A0(DatabaseHelper.SCHEDULER);
    }

    @WorkerThread
    public static String queryTemplateId(final BeautyMode beautyMode,
                                         final SourceType sourceType,
                                         final int position,
                                         final int subItemIndex,
                                         ChannelUnit.ChannelId channelId) {
        // sourceType must not be null here, unlike in the list methods.
        return ColorInfoQuery.getPaletteId(DatabaseHelper.getReadableDatabase(channelId), TemplateConsts.toTagName(beautyMode), sourceType.name(), position, subItemIndex);
    }

    @WorkerThread
    public static List<String> listTemplateIdsWithDb(final BeautyMode beautyMode,
                                                     final SourceType sourceType,
                                                     boolean excludeEmpty,
                                                     ChannelUnit.ChannelId channelId) {
        final String tagName = TemplateConsts.toTagName(beautyMode);
        return (List<String>) PeltaRelCatalog.getPatternIds(DatabaseHelper.getReadableDatabase(channelId), tagName, sourceType != null ? sourceType.name() : null, excludeEmpty);
    }

    @WorkerThread
    public static boolean hasTemplates(BeautyMode beautyMode, SourceType sourceType) {
        final int count = ColorInfoQuery.countPalettes(
                DatabaseHelper.getReadableDatabase(), TemplateConsts.toTagName(beautyMode), sourceType.name());
        return count > 0;
    }

    public static void ignoreResult(Boolean r) { }

    public static Boolean updateEffectPack(String guid, boolean flag) {
        SQLiteDatabase database = DatabaseHelper.getWritableDatabase();
        // Fails fast with NullPointerException when no writable database is available, before the
        // update is attempted.
        Objects.requireNonNull(database);
        return EffectPackInfoDao.INSTANCE.update(database, guid, flag);
    }

    @WorkerThread
    public static void applyMakeupFromSku(BeautyMode mode, HighlightContourSettings highlightContourSettings, ChannelUnit.ChannelId channelId) {
        ThreadChecks.assertWorkerThread();
        // Highlight and contour are handled independently, so either one may be absent. Each is
        // cached first, then applied under its own sub-type.
        if (highlightContourSettings.getHighlight() != null) {
            prepareMakeupCamData(mode, highlightContourSettings.getHighlight().getItemId(), channelId);
            applySkuSubType(mode, SkuTemplateUtils.isItemIdBased(mode) ? highlightContourSettings.getHighlight().getItemId() : highlightContourSettings.getHighlight().getItemKey(), ItemSubType.HIGHLIGHT, channelId);
        }
        if (highlightContourSettings.getContour() != null) {
            prepareMakeupCamData(mode, highlightContourSettings.getContour().getItemId(), channelId);
            applySkuSubType(mode, SkuTemplateUtils.isItemIdBased(mode) ? highlightContourSettings.getContour().getItemId() : highlightContourSettings.getContour().getItemKey(), ItemSubType.CONTOUR, channelId);
        }
    }

    @WorkerThread
    public static void deleteLook(String guid, boolean deleteFiles) {
        if (deleteFiles) {
            // Files are deleted before the database rows.
            deleteLookFiles(guid);
        }
        deleteLooks(Collections.singletonList(guid));
    }

    @WorkerThread
    public static List<String> listOneColorPeltaRelPatterns(ChannelUnit.ChannelId channelId) {
        BeautyMode mode = BeautyMode.HAIR_DYE;
        // Filters hair-dye palettes with exactly one color, starting at offset 0, taking the
        // current subscription state into account.
        ColorInfoQuery.Filter filter = new ColorInfoQuery.Filter.Builder(TemplateConsts.toTagName(mode))
                .colorCount(1)
                .offset(0)
                .subscribed(IAPInfo.getInstance().isSubscribed())
                .patternType(YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR.getValue())
                .build();
        List<String> patternIds = new ArrayList<>();
        for (String patternId : queryPatternIds(mode, filter, channelId)) {
            YMKPrimitiveData.ItemInfo itemInfo = loadItemInfo(patternId, channelId);
            // Query results are checked again against the loaded item info, and patterns with no
            // info or a different pattern type are dropped.
            if (itemInfo != null && itemInfo.getPeltaRelPatternType() == YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR) {
                patternIds.add(patternId);
            }
        }
        return patternIds;
    }

    @NonNull
    @WorkerThread
    public static List<String> listPatternIds(String paletteId, @Nullable SourceType sourceType) {
        return listPatternIdsWithDb(paletteId, sourceType, ChannelUnit.getDefaultChannelId());
    }

    public static boolean hasMakeupEffect(YMKPrimitiveData.Payload2 look) {
        List<YMKPrimitiveData.Effect> effects = look.getEffects();
        if (!CollectionUtils.isCollectionEmpty(effects)) {
            for (YMKPrimitiveData.Effect effect : effects) {
                if (makeupModes.contains(effect.getBeautyMode())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static ListenableFuture loadLookForState(MakeupState makeupState, Exporter.Listener listener) {
        return loadLookInfo(makeupState.getLookGuid());
    }

    public static Boolean isLookUsable(String guid) {
        return FavoriteLookDao.exists(DatabaseHelper.getReadableDatabase(), guid);
    }

    @WorkerThread
    public static void prepareMakeupCamData(BeautyMode beautyMode, String itemId, ChannelUnit.ChannelId channelId) {
        // A null item id makes this a no-op. The SKU data is cached before the pattern masks.
        if (itemId != null) {
            // The two trace scopes are closed without try/finally, so an exception in a cache step
            // leaves its scope open.
            Tracer.TraceScope patternScope = Tracer.begin("PanelDataCenter", "prepareMakeupCamPattern");
            cacheSkuData(beautyMode, itemId, channelId);
            patternScope.close();
            Tracer.TraceScope masksScope = Tracer.begin("PanelDataCenter", "prepareMakeupCamMasks");
            cachePatternMasks(beautyMode, itemId, channelId);
            masksScope.close();
        }
    }

    public static Single<Boolean> loadLookWithNet(final String skuGuid, final boolean includePeltaRel, boolean isEdit) {
        // The look refresh runs first. The result is true only when hair dye is included and a
        // template exists, and false otherwise.
        return Completable
                .B(() -> refreshLook(skuGuid, isEdit))
                .h(includePeltaRel ? hasAnyTemplate() : Single.H(Boolean.FALSE))
                .W(DatabaseHelper.SCHEDULER);
    }

    @WorkerThread
    public static YMKPrimitiveData.LipstickStyle getLipstickStyle(String guid) {
        return getLipstickStyle(guid, ChannelUnit.getDefaultChannelId());
    }

    @NonNull
    @WorkerThread
    public static List<String> listPatternIdsWithDb(String paletteId, @Nullable SourceType sourceType, ChannelUnit.ChannelId channelId) {
        // A null or empty palette id returns a new empty mutable list without a query.
        if (!TextUtils.isEmpty(paletteId)) {
            return PatternPaletteInfoDao.getPatternIdsBySource(DatabaseHelper.getReadableDatabase(channelId), paletteId, sourceType);
        } else {
            return new ArrayList<>();
        }
    }

    @WorkerThread
    public static void applyUpdateInTransaction(TemplateUpdate update) {
        SQLiteDatabase database = DatabaseHelper.getWritableDatabase();
        Objects.requireNonNull(database);
        // Runs the whole update inside one transaction on the writable database.
        TransactionUtils.runInTransaction(database, () -> applyUpdate(database, update));
    }

    public static void replaceEffectTemplates(SQLiteDatabase db, EffectInfo effect, Collection templates, EffectInfo.Extras extras) {
        // Deletes the effect's existing templates before inserting the new set, so the templates
        // are replaced rather than merged.
        ColorDao.delete(db, effect.getTemplateGuid());
        for (TemplateInfo templateInfo : (Collection<TemplateInfo>) templates) {
            ColorDao.insert(db, templateInfo);
        }
        ColorInfoQuery.insertPalette(db,
                new Palette(extras.getPaletteGuid(), effect.getTemplateGuid(), templates.size(),
                new LocalizedString().toJson().toString(), "", SourceType.DEFAULT.name(), extras.getDefaultIntensity(), 0,
                false, "", effect.getTagName(), "", ""), Collections.emptyList());
    }

    public static Boolean queryLookAvailable(String guid, ChannelUnit.ChannelId channelId) {
        return hasLook(guid, channelId);
    }

    @WorkerThread
    public static FlagHolder getLookSettingsInfo(YMKPrimitiveData.Payload2 payload) {
        return prepareLookEffects(payload, ChannelUnit.getDefaultChannelId());
    }

    public static Single<Pair<Boolean, Boolean>> observeNeedAutoPickPattern(String paletteId) {
        return Single.D(() -> needAutoPickPattern(paletteId)).W(DatabaseHelper.SCHEDULER);
    }

    @WorkerThread
    public static YMKPrimitiveData.LipstickStyle getLipstickStyle(String guid, ChannelUnit.ChannelId channelId) {
        LipstickStyleInfo style = LipstickStyleDao.get(DatabaseHelper.getReadableDatabase(channelId), guid);
        // Intensities are parsed as integers, so a non-numeric stored value throws
        // NumberFormatException. A missing style returns null.
        return style != null
                ? new YMKPrimitiveData.LipstickStyle(style.getStyle(), Integer.parseInt(style.getTextureIntensity()), Integer.parseInt(style.getGlossIntensity()))
                : null;
    }

    @WorkerThread
    public static List<String> listPatternsByType(String paletteId, String tagName, @Nullable SourceType patternType) {
        if (!TextUtils.isEmpty(paletteId)) {
            return PatternPaletteInfoDao.getPatternIdsByPaletteAndSource(DatabaseHelper.getReadableDatabase(), paletteId, tagName, patternType);
        } else {
            return new ArrayList<>();
        }
    }

    @WorkerThread
    public static void importTemplateBundle(SQLiteDatabase db, TemplateUtils.ParsedTemplate template) {
        for (PatternInfo pattern : template.content.patterns) {
            // A pattern with no palette links is inserted with an empty list instead of null.
            List<PatternPalette> patternPalettes = template.content.patternPalettesByPattern.get(pattern.getGuid());
            if (patternPalettes == null) {
                patternPalettes = Collections.emptyList();
            }
            PeltaRelCatalog.insertPattern(db, pattern, patternPalettes);
        }
        // Regular and extra palettes go through the same insert, each with its own pattern links
        // or an empty list.
        for (Palette palette : Iterables.concat(template.content.palettes, template.content.extraPalettes)) {
            final List<PatternPalette> patternPalettes = template.content.patternPalettesByPalette.get(palette.getGuid());
            ColorInfoQuery.insertPalette(db, palette, patternPalettes != null ? patternPalettes : Collections.<PatternPalette>emptyList());
        }
        for (SkuMeta skuMeta : template.content.skuMetas) {
            SkuMetaDao.insert(db, skuMeta);
        }
        for (SkuSubItem skuSubItem : template.content.skuSubItems) {
            SkuSubItemDao.insert(db, skuSubItem);
        }
        for (final TemplateInfo templateInfo : template.content.templates) {
            ColorDao.insert(db, templateInfo);
        }
        for (TemplateInfo templateInfo : template.content.extraTemplates) {
            ColorDao.insert(db, templateInfo);
        }
        for (LookInfo look : template.content.looks) {
            LookDao.insert(db, look);
        }
        for (LookRecord lookRecord : template.content.lookRecords) {
            LookQueries.insert(db, lookRecord);
        }
        for (EffectInfo effect : template.content.effects) {
            // Each effect's templates are inserted before the effect row, and a missing entry in
            // templatesByEffect throws NullPointerException.
            for (TemplateInfo templateInfo : template.content.templatesByEffect.get(effect.getGuid())) {
                ColorDao.insert(db, templateInfo);
            }
            LookEffectDao.insert(db, effect);
        }
        for (Compatibility compat : template.content.compatibilities) {
            CompatDao.insert(db, compat);
        }
        for (LipstickStyleInfo style : template.content.lipstickStyles) {
            LipstickStyleDao.insert(db, style);
        }
        for (PaletteConstraint paletteConstraint : template.content.paletteConstraints) {
            PaletteConstraintDao.insert(db, paletteConstraint);
        }
    }

    public static void saveCollection(IAPWebStoreHelper.PayloadWrapper wrapper, SQLiteDatabase db) {
        String collectionGUID = wrapper.payload.collectionGUID;
        CollectionInfo existing = MakeupCollectionInfoDao.get(db, collectionGUID);
        // An existing collection keeps its downloaded flag, and its sub-items are cleared so the
        // loop below rewrites the full set.
        if (existing != null) {
            MakeupCollectionInfoDao.update(db, new CollectionInfo(collectionGUID, "" + wrapper.payload, existing.isDownloaded(), "" + wrapper.summaryPayload));
            MakeupCollectionSubItemDao.deleteByCollection(db, Collections.singletonList(collectionGUID));
        } else {
            MakeupCollectionInfoDao.insert(db,
                    new CollectionInfo(collectionGUID, "" + wrapper.payload, existing != null && existing.isDownloaded(), "" + wrapper.summaryPayload));
        }
        for (IAPWebStoreHelper.SubItemInfo info : wrapper.payload.subItems) {
            // Null guids are stored as empty strings. The payloads are stored as their string
            // forms.
            MakeupCollectionSubItemDao.insert(db,
                    new CollectionSubItem(wrapper.payload.collectionGUID, info.apiType, info.type,
                    info.guid != null ? info.guid : "", info.skuGUID != null ? info.skuGUID : "",
                    info.skuItemGUID != null ? info.skuItemGUID : "", "" + info));
        }
    }

    public static Boolean checkTemplateDownloaded(String guid) {
        return isTemplateDownloaded(guid);
    }
}
