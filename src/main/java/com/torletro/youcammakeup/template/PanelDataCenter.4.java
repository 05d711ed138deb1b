package com.torletro.youcammakeup.template;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackInfoDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.EffectInfo;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.PatternInfo;
import com.pf.ymk.template.TemplateConsts;
import com.pf.ymk.template.TemplateInfo;
import color.ColorDao;
import app.launcher3.CursorUtils;
import app.multilayer.DatabaseHelper;
import data.favoritelook.FavoriteLookDao;
import favoritelook.FavoriteLookInfoDao;
import favoritelook.FavoriteLookStore;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import lookrecord.LookRecord;
import lookrecord.LookRecordDao;
import lw.n_2;
import lw.u_2;
import org.json.JSONObject;
import app.palette.ColorInfoQuery;
import palette.PaletteSkuDao;
import pattern.PatternDao;
import pattern.palette.db.PatternPaletteInfo;
import pattern.palette.db.PatternPaletteInfoDao;
import templatelayer.TemplateLayer;
import templatelayer.TemplateLayerDao;
import threading.ThreadChecks;

public final class PanelDataCenter {
    public static final YMKPrimitiveData.EyebrowMode defaultEyebrowMode = YMKPrimitiveData.EyebrowMode.ORIGINAL;

    public static final Set<BeautyMode> hdrBeautyModes;

    public enum SupportMode {
        EDIT("Edit"),
        LIVE("Live"),
        ALL("All");

        private final String xml;

        SupportMode(String xml) {
            this.xml = xml;
        }

        /**
         * Matching ignores case, and any unknown or null value falls back to EDIT instead of
         * failing.
         */
        public static SupportMode fromXml(String value) {
            for (SupportMode mode : values()) {
                if (mode.xml.equalsIgnoreCase(value)) {
                    return mode;
                }
            }
            return EDIT;
        }

        public String getXml() {
            return xml;
        }
    }

    @WorkerThread
    public static void saveTemplateList(List<String> templateGuids) {
        saveTemplateList(templateGuids, ChannelUnit.getDefaultChannelId());
    }

    public static lw.a_2 savePatternForEffect(String effectGuid, String lipPatternId) {
        return updatePatternPalette(effectGuid, lipPatternId, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static void addFakePalette(SQLiteDatabase db, EffectInfo effectInfo, Collection<TemplateInfo> templates, EffectInfo.Extras extras) {
        try {
            // The effect and its template rows are written in one transaction, so a failure leaves
            // no partial palette behind; the error is logged and swallowed, and the caller
            // continues as if nothing was added.
            CursorUtils.runInTransaction(db, () -> saveEffectWithItems(db, effectInfo, templates, extras));
        } catch (Throwable e) {
            Log.wtfWithThrowable("PanelDataCenter", "addFakePalette", e);
        }
    }

    @WorkerThread
    public static YMKPrimitiveData.Effect createEffect(String effectGuid, ChannelUnit.ChannelId channelId) {
        final EffectInfo effectInfo = FavoriteLookInfoDao.getEffectInfo(DatabaseHelper.readDatabase(channelId), effectGuid);
        final BeautyMode beautyMode = TemplateConsts.fromTagName(effectInfo.getThumbnailPath());
        final String maskPath = effectInfo.getAssetPath();
        List<TemplateInfo> templates = ColorDao.getTemplatesByColorGuid(DatabaseHelper.readDatabase(channelId), effectInfo.getColorGuid());
        EffectInfo.Extras extras = EffectInfo.Extras.fromJson(effectInfo.getMaskPath());
        // LIP_ART looks resolve colors through the palette row rather than the color GUID, so a
        // missing palette is first backfilled with a fake one from the effect's own templates.
        EffectInfo.Intensities intensities = EffectInfo.Intensities.fromJson(effectInfo.getIntensityMode());
        String paletteID = extras.getPaletteID();
        // Add a fake palette when the palette is not in the database
        if (!TextUtils.isEmpty(paletteID) && !ColorInfoQuery.hasPalette(DatabaseHelper.readDatabase(channelId), paletteID)) {
            addFakePalette(DatabaseHelper.writeDatabase(channelId), effectInfo, templates, extras);
        }
        List<YMKPrimitiveData.MakeupColor> colorList;
        if (beautyMode == BeautyMode.LIP_ART) {
            // This lookup relies on the fake palette written just above when the palette was
            // absent; findPalette is dereferenced without a null check.
            colorList = getMakeupColors(ColorInfoQuery.findPalette(DatabaseHelper.readDatabase(channelId), paletteID).getGuid());
            List<PatternPaletteInfo> mPatternPaletteInfos = getPatternPaletteInfos(paletteID, channelId);
            if (!CollectionUtils.isCollectionEmpty(mPatternPaletteInfos) ) {
                // Only the first pattern-palette row for this palette supplies the color indices.
                PatternPaletteInfo pi = mPatternPaletteInfos.get(0);
                String mColorIndexList = pi.getColorIndexList();
                // The color index list is a comma-separated string, e.g. "2,0,1" gives indices 2,
                // 0 and 1 for the first three colors. Surrounding whitespace is trimmed once, but
                // each element is parsed as is, so a space after a comma or an empty list makes
                // Integer.parseInt throw.
                String[] strColorIndexList = mColorIndexList.trim().split(",");

                // Colors beyond the length of the index list keep their existing index; extra
                // indices beyond the color count are ignored.
                for (int i = 0; i < colorList.size(); ++i) {
                    if (i < strColorIndexList.length) {
                        int index = Integer.parseInt(strColorIndexList[i]);
                        YMKPrimitiveData.MakeupColor color = colorList.get(i);
                        color.setColorIndex(index);
                    }
                }
            } else {
                // A missing pattern-palette row is logged but not fatal; the colors keep the
                // indices they were loaded with.
                Log.wtfWithThrowable("PanelDataCenter", "PatternPaletteInfo can't find", new Throwable("PatternPaletteInfo can't find"));
            }

        } else {
            colorList = getColorsForSet(effectInfo.getColorGuid(), channelId);
        }
        return new YMKPrimitiveData.Effect(effectGuid, beautyMode, maskPath, colorList, intensities, effectInfo.getFallbackName(), extras);
    }

    @WorkerThread
    public static List<String> getPatternIds(BeautyMode beautyMode, YMKPrimitiveData.SourceType sourceType, int supportType, ChannelUnit.ChannelId channelId) {
        SQLiteDatabase db = DatabaseHelper.readDatabase(channelId);
        return ColorInfoQuery.queryIdsByMode(db, TemplateConsts.toTagName(beautyMode), sourceType.name(), supportType);
    }

    @WorkerThread
    public static List<String> getCachedList(String themeDescription, ChannelUnit.ChannelId channelId) {
        SQLiteDatabase db = DatabaseHelper.readDatabase(channelId);
        return (List) FavoriteLookInfoDao.getLookItems(db, themeDescription);
    }

    @WorkerThread
    public static boolean hasPattern(String patternGuid, ChannelUnit.ChannelId channelId) {
        return !TextUtils.isEmpty(patternGuid) && PatternDao.exists(DatabaseHelper.readDatabase(channelId), patternGuid);
    }

    public static List loadMasks(String patternGuid) {
        return queryMasks(patternGuid);
    }

    @WorkerThread
    public static void saveTemplateList(List<String> templateGuids, ChannelUnit.ChannelId channelId) {
        FavoriteLookStore.saveTemplates(DatabaseHelper.writeDatabase(channelId), templateGuids);
        TemplateUtils.refreshTemplates();
    }

    public static lw.a_2 updatePatternPalette(String effectGuid, String lipPatternId, ChannelUnit.ChannelId channelId) {
        SQLiteDatabase db = DatabaseHelper.writeDatabase(channelId);
        // The palette write runs inside a transaction, and the returned completable is subscribed
        // on the database scheduler.
        return ((lw.a_2) CursorUtils.callInTransaction(db, () -> writePatternPalette(db, effectGuid, lipPatternId))).P(DatabaseHelper.SCHEDULER);
    }

    public static lw.a_2 addPayload(@NonNull IAPWebStoreHelper.PayloadWrapper wrapper) {
        // Deferred: addPayloadBlocking runs only when the completable is subscribed, on the
        // database scheduler.
        return lw.a_2.B(() -> addPayloadBlocking(wrapper)).P(DatabaseHelper.SCHEDULER);
    }

    public static u_2<List<String>> getGuidListAsync(String key) {
        return u_2.D(() -> getGuidList(key)).W(DatabaseHelper.SCHEDULER);
    }

    @WorkerThread
    public static List<String> getEffectIds(String themeDescription) {
        return queryEffectIds(themeDescription, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static Map<String, List<String>> getPaletteGuidsByKey(SQLiteDatabase db, List<String> keys) {
        ThreadChecks.assertWorkerThread();
        return ColorInfoQuery.getPaletteGuidsByKey(db, keys);
    }

    @WorkerThread
    public static boolean hasSubItems(String themeGuid, ChannelUnit.ChannelId channelId) {
        SQLiteDatabase db = DatabaseHelper.readDatabase(channelId);
        return !FavoriteLookInfoDao.getLookEntries(db, themeGuid).isEmpty();
    }

    public static List queryTemplateIntIds(String themeDescription, String savedHairGuid, ChannelUnit.ChannelId channelId) {
        return getTemplateIntIds(themeDescription, savedHairGuid, channelId);
    }

    @WorkerThread
    public static void deletePatternsOfLook(String lookGuid) {
        // Patterns are deleted per effect of the look; effects whose info row is gone are skipped.
        // Templates are refreshed once after all deletions.
        for (String effectGuid : FavoriteLookInfoDao.getEffectGuids(DatabaseHelper.readDefaultDatabase(), lookGuid)) {
            EffectInfo effectInfo = FavoriteLookInfoDao.getEffectInfo(DatabaseHelper.readDefaultDatabase(), effectGuid);
            if (effectInfo != null) {
                deletePattern(effectInfo.getAssetPath());
            }
        }
        TemplateUtils.refreshTemplates();
    }

    @WorkerThread
    public static void savePaletteAndPattern(YMKPrimitiveData.Palette palette, YMKPrimitiveData.PeltaRelPattern pattern) {
        saveColors(palette.getGuid(), palette.getColors(), false);
        // The pattern-palette link is saved only when both the pattern GUID and the palette SKU
        // GUID are present; the colors are saved in every case.
        if (!TextUtils.isEmpty(pattern.getGuid()) && !TextUtils.isEmpty(palette.getSkuGuid())) {
            savePatternPalette(palette, pattern, getColorIndices(palette));
        }
    }

    public static lw.a_2 addPayload(IAPWebStoreHelper.PayloadWrapper wrapper, String value) {
        return lw.a_2.B(() -> addPayloadBlocking(wrapper, value)).P(DatabaseHelper.SCHEDULER);
    }

    public static Collection<YMKPrimitiveData.Effect> filterEffects(YMKPrimitiveData.Payload2 payload2, Set<BeautyMode> beautyModes) {
        List<YMKPrimitiveData.Effect> effects = payload2.getEffects();
        Collection<YMKPrimitiveData.Effect> filtered = new ArrayList<>();
        if (!CollectionUtils.isCollectionEmpty(effects)) {
            for (YMKPrimitiveData.Effect effect : effects) {
                if (beautyModes.contains(effect.getBeautyMode())) {
                    filtered.add(effect);
                }
            }
        }
        return filtered;
    }

    @WorkerThread
    public static List<String> queryEffectIds(String themeDescription, ChannelUnit.ChannelId channelId) {
        SQLiteDatabase db = DatabaseHelper.readDatabase(channelId);
        return PatternPaletteInfoDao.getPaletteGuids(db, themeDescription, null);
    }

    @WorkerThread
    public static Map<String, List<Pair<String, List<String>>>> groupPatternsByPalette(SQLiteDatabase db,
            Map<String, List<String>> paletteGuidsByKey) {
        ThreadChecks.assertWorkerThread();
        List<String> allPaletteGuids = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : paletteGuidsByKey.entrySet()) {
            allPaletteGuids.addAll(entry.getValue());
        }
        Map<String, List<String>> patternGuidsByPalette = PatternPaletteInfoDao.getPatternGuidsByPalette(db, allPaletteGuids);
        Map<String, List<Pair<String, List<String>>>> result = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : paletteGuidsByKey.entrySet()) {
            List<String> paletteGuids = entry.getValue();
            List<Pair<String, List<String>>> pairs = new ArrayList<>();
            for (String paletteGuid : paletteGuids) {
                List<String> patternGuids = patternGuidsByPalette.get(paletteGuid);
                // Palettes without patterns are dropped, and a key whose palettes all lack
                // patterns is left out of the result entirely, so callers see no empty lists.
                if (!CollectionUtils.isCollectionEmpty(patternGuids)) {
                    pairs.add(Pair.create(paletteGuid, patternGuids));
                }
            }
            if (!CollectionUtils.isCollectionEmpty(pairs)) {
                result.put(entry.getKey(), pairs);
            }
        }
        return result;
    }

    public static n_2<Boolean> isAvailableAsync(String guid) {
        return isAvailableAsync(guid, ChannelUnit.getDefaultChannelId());
    }

    public static String getTemplateName(String guid) {
        return getPreferredLookName(guid);
    }

    @WorkerThread
    public static void deleteEffectsAndTemplates(Collection<String> effectGuids, List<String> templateGuids) {
        // Effects are marked deleted rather than removed. The template list is rewritten only when
        // non-empty, and the refresh runs either way.
        EffectPackInfoDao.INSTANCE.setDeleted(Objects.requireNonNull(DatabaseHelper.writeDefaultDatabase()), effectGuids, true);
        if (!CollectionUtils.isCollectionEmpty(templateGuids)) {
            saveTemplateList(templateGuids);
        }
        TemplateUtils.refreshTemplates();
    }

    @WorkerThread
    public static boolean updateTemplateEnabled(String templateId, boolean isEnabled) {
        return updateTemplateEnabled(templateId, isEnabled, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static TemplateUtils.ImportResult addMakeupTemplate(SQLiteDatabase db, String folderPath, String templateGuid,
            YMKPrimitiveData.SourceType sourceType) {
        TemplateUtils.ImportRequest request = new TemplateUtils.ImportRequest();
        request.sourceType = sourceType;
        request.folderPath = folderPath;
        request.templateGuid = templateGuid;
        TemplateUtils.ImportResult result = new TemplateUtils.ImportResult();
        new TemplateImporter(db, request, result).execute();
        // On success the import is finalized against the same database; on failure the raw result,
        // including its error, is returned after logging.
        if (result.error == null) {
            return TemplateUtils.finishImport(db, result);
        }
        Log.errorWithThrowable("PanelDataCenter", "addMakeupTemplate, folderPath=" + folderPath + ", sourceType=" + sourceType, result.error);
        return result;
    }

    @WorkerThread
    public static List<YMKPrimitiveData.Effect> getPreparedEffects(YMKPrimitiveData.Payload2 payload2) {
        return prepareEffects(payload2, ChannelUnit.getDefaultChannelId());
    }

    @Deprecated
    @NonNull
    @WorkerThread
    public static List<String> filterSkuTemplateIds(SkuMetadata skuMetadata, Iterable<ItemSubType> itemSubTypes) {
        return getSkuTemplateIds(skuMetadata, itemSubTypes, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static List<String> getPatternGuids(BeautyMode beautyMode, ChannelUnit.ChannelId channelId) {
        String tagName = TemplateConsts.toTagName(beautyMode);
        return (List) PatternDao.getGuidsByType(DatabaseHelper.readDatabase(channelId), tagName);
    }

    public static n_2<Boolean> isAvailableAsync(String guid, ChannelUnit.ChannelId channelId) {
        return n_2.d0(() -> isAvailable(guid, channelId)).A0(DatabaseHelper.SCHEDULER);
    }

    public static Boolean isListNotEmpty(List list) {
        return !CollectionUtils.isCollectionEmpty(list);
    }

    @WorkerThread
    public static void removeTemplate(String id, ChannelUnit.ChannelId channelId) {
        SQLiteDatabase db = DatabaseHelper.writeDatabase(channelId);
        ColorInfoQuery.deleteById(db, id);
        TemplateUtils.refreshTemplates();
    }

    @WorkerThread
    public static boolean updateTemplateEnabled(String id, boolean isEnabled, ChannelUnit.ChannelId channelId) {
        SQLiteDatabase db = DatabaseHelper.writeDatabase(channelId);
        // The enabled flag is stored as the text "true" or "false".
        return ColorInfoQuery.updateEnabledFlag(db, id, String.valueOf(isEnabled));
    }

    public static boolean addIfHdrEffect(YMKPrimitiveData.Effect effect, Collection<YMKPrimitiveData.Effect> effects) {
        // Only beauty modes in hdrBeautyModes are considered; the first mask's image path locates
        // the folder to scan.
        if (hdrBeautyModes.contains(effect.getBeautyMode())) {
            List<YMKPrimitiveData.Mask> masks = LiveSettingCtrl.getInstance().getMasks(effect.getPatternGuid());
            if (!CollectionUtils.isCollectionEmpty(masks) && !TextUtils.isEmpty(masks.get(0).getImagePath())) {
                File file = new File(masks.get(0).getImagePath());
                // A missing mask file, missing parent or unreadable folder all mean "not HDR" and
                // leave effects unchanged.
                if (!file.exists()) {
                    return false;
                }
                File parentFile = file.getParentFile();
                if (parentFile == null) {
                    return false;
                }
                String[] fileNames = parentFile.list();
                if (fileNames == null) {
                    return false;
                }
                // The effect counts as HDR when the mask folder holds an .hdr file
                for (String fileName : fileNames) {
                    if (fileName != null && fileName.endsWith(".hdr")) {
                        // The effect is added at most once, on the first .hdr file found.
                        effects.add(effect);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @WorkerThread
    public static List<YMKPrimitiveData.Effect> prepareEffects(YMKPrimitiveData.Payload2 payload2, ChannelUnit.ChannelId channelId) {
        // loadEffects fills the payload in place; the returned list is the payload's own effect
        // list.
        loadEffects(payload2, channelId);
        return payload2.getEffects();
    }

    @NonNull
    @WorkerThread
    public static List<String> getSkuTemplateIds(SkuMetadata skuMetadata, Iterable<ItemSubType> itemSubTypes, ChannelUnit.ChannelId channelId) {
        final String guid = skuMetadata.getGuid();
        // All ids of every requested sub type are pooled before one query per SKU.
        List allGuid = new ArrayList<>();
        for (final ItemSubType subType : itemSubTypes) {
            allGuid.addAll(subType.getIds());
        }
        SQLiteDatabase db = DatabaseHelper.readDatabase(channelId);
        List<String> paletteNames = ColorInfoQuery.queryTemplateIdsForSku(db, guid, allGuid);

        // Names equal to the SKU GUID by isPaletteNameDifferent's test are filtered out; the copy
        // gives the caller a mutable list.
        return Lists.newArrayList(Collections2.filter(paletteNames, name -> isPaletteNameDifferent(guid, name)));
    }

    @WorkerThread
    public static List<String> getTemplateIdsByKey(String themeDescription, List<Integer> templateColorIds) {
        return queryTemplateIdsByKey(themeDescription, templateColorIds, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static boolean isPatternDownloaded(String patternGuid) {
        // The writable default database is used even for this read, and a null database fails fast
        // here.
        SQLiteDatabase db = DatabaseHelper.writeDefaultDatabase();
        Objects.requireNonNull(db);
        return !TextUtils.isEmpty(patternGuid) && PatternDao.isDownloaded(db, patternGuid);
    }

    public static Boolean hasAnyItem(List list) {
        return !CollectionUtils.isCollectionEmpty(list);
    }

    @WorkerThread
    public static void deletePattern(String patternGuid) {
        deletePattern(patternGuid, ChannelUnit.getDefaultChannelId());
    }

    public static lw.a_2 updateItemAsync(String first, String second, String third) {
        return lw.a_2.B(() -> updateItem(first, second, third)).P(DatabaseHelper.SCHEDULER);
    }

    public static YMKPrimitiveData.Payload2 copyEffects(YMKPrimitiveData.Payload2 payload2) {
        // Uses Payload2's copy constructor so callers can change the copy without touching the
        // original payload.
        return new YMKPrimitiveData.Payload2(payload2);
    }

    @WorkerThread
    public static List<String> getEnabledLookGuids(@NonNull Iterable<SupportMode> supportModes) {
        List<String> lookGuids = new ArrayList<>();
        for (String lookGuid : FavoriteLookDao.getGuids(DatabaseHelper.readDefaultDatabase(), supportModes)) {
            // Looks with no enabled record are treated as disabled, given the false default.
            if (FavoriteLookDao.isEnabled(DatabaseHelper.readDefaultDatabase(), lookGuid, false)) {
                lookGuids.add(lookGuid);
            }
        }
        return lookGuids;
    }

    @Nullable
    @WorkerThread
    public static YMKPrimitiveData.PeltaRelPattern findPattern(String id) {
        return findPatternInfo(id, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static List<String> queryTemplateIdsByKey(String themeDescription, List<Integer> templateColorIds, ChannelUnit.ChannelId channelId) {
        SQLiteDatabase db = DatabaseHelper.readDatabase(channelId);
        return PatternPaletteInfoDao.getPaletteColorIndices(db, themeDescription, templateColorIds);
    }

    public static u_2<Boolean> isReadyAsync(String guid) {
        return u_2.D(() -> isReady(guid)).W(DatabaseHelper.SCHEDULER);
    }

    public static void insertLookRecord(SQLiteDatabase db, LookRecord record) {
        LookRecordDao.INSTANCE.insert(db, record);
    }

    @WorkerThread
    public static void deletePattern(String patternGuid, ChannelUnit.ChannelId channelId) {
        PatternDao.delete(DatabaseHelper.writeDatabase(channelId), patternGuid);
        TemplateUtils.refreshTemplates();
    }

    @WorkerThread
    public static boolean updatePatternEnabled(String patternGuid, boolean isEnabled) {
        return PatternDao.updateEnabledFlag(DatabaseHelper.writeDefaultDatabase(), patternGuid, String.valueOf(isEnabled));
    }

    @WorkerThread
    public static Object resolveEffect(ApplyEffectCtrl.EffectRequest request) {
        return resolveEffect(request, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static List<String> getPaletteSkuGuids(String guid) {
        return PaletteSkuDao.getGuids(DatabaseHelper.writeDefaultDatabase(), guid);
    }

    @Nullable
    @WorkerThread
    public static YMKPrimitiveData.PeltaRelPattern findPatternInfo(String id, ChannelUnit.ChannelId channelId) {
        YMKPrimitiveData.PeltaRelPattern nonePattern = YMKPrimitiveData.PeltaRelPattern.NONE;
        if (nonePattern.getGuid().equals(id)) {
            return nonePattern;
        }
        YMKPrimitiveData.PeltaRelPattern defaultPattern = YMKPrimitiveData.PeltaRelPattern.DEFAULT;
        if (defaultPattern.getGuid().equals(id)) {
            return defaultPattern;
        }
        YMKPrimitiveData.PeltaRelPattern originalPattern = YMKPrimitiveData.PeltaRelPattern.ORIGINAL;
        if (originalPattern.getGuid().equals(id)) {
            return originalPattern;
        }
        PatternInfo patternInfo = PatternDao.getPatternInfo(DatabaseHelper.readDatabase(channelId), id);
        // An unknown id is logged with a stack trace and yields null rather than a partially
        // filled pattern.
        if (patternInfo == null) {
            Log.errorWithThrowable("PanelDataCenter", "getPattern, patternInfo == null, id=" + id, new Throwable());
            return null;
        }
        BeautyMode beautyMode = TemplateConsts.fromTagName(patternInfo.getTypeTag());
        String thumbnail = patternInfo.getThumbnail();
        // valueOf throws IllegalArgumentException if the stored source type does not name a
        // SourceType constant.
        YMKPrimitiveData.SourceType sourceType = YMKPrimitiveData.SourceType.valueOf(patternInfo.getSourceType());
        boolean isDefault = patternInfo.isDefault();
        String extraJson = patternInfo.getExtraJson();
        LocalizedString name = new LocalizedString(patternInfo.getNameJson());
        float version = patternInfo.getVersion();
        String patternPath = patternInfo.getPatternPath();
        String skuGuid = patternInfo.getSkuGuid();
        YMKPrimitiveData.TextureSupportedMode textureSupportedMode = YMKPrimitiveData.TextureSupportedMode.fromString(patternInfo.getTextureSupportedMode());
        YMKPrimitiveData.HiddenInRoom hiddenInRoom = YMKPrimitiveData.HiddenInRoom.fromString(patternInfo.getHiddenInRoom());
        boolean isCustom = patternInfo.isCustom();
        // Defaults used when the extra JSON is missing keys or cannot be parsed.
        YMKPrimitiveData.LipstickType lipstickType = YMKPrimitiveData.LipstickType.NONE;
        YMKPrimitiveData.EyebrowMode eyebrowMode = defaultEyebrowMode;
        YMKPrimitiveData.EyebrowMode eyebrowMode3d = defaultEyebrowMode;
        YMKPrimitiveData.WigColoringMode wigColoringMode = YMKPrimitiveData.WigColoringMode.NONE;
        YMKPrimitiveData.FentaRixLayer2 fentaRixLayer2 = YMKPrimitiveData.FentaRixLayer2.NO;
        YMKPrimitiveData.WigModelMode wigModelMode = YMKPrimitiveData.WigModelMode.NONE;
        YMKPrimitiveData.PeltaRelPatternType peltaRelPatternType = YMKPrimitiveData.PeltaRelPatternType.NONE;
        float ombreRange = -1.0F;
        float ombreLineOffset;
        // Values parsed before a failure are kept; the line offset falls back to -1 on any failure
        try {
            JSONObject json = new JSONObject(extraJson);
            lipstickType = YMKPrimitiveData.LipstickType.fromString(json.optString("lipstick_type"));
            eyebrowMode = YMKPrimitiveData.EyebrowMode.fromString(json.optString("eyebrow_mode"));
            eyebrowMode3d = YMKPrimitiveData.EyebrowMode.fromString(json.optString("eyebrow_mode_3d"));
            wigColoringMode = YMKPrimitiveData.WigColoringMode.fromString(json.optString("wig_coloring_mode"));
            fentaRixLayer2 = YMKPrimitiveData.FentaRixLayer2.fromString(json.optString("face_art_layer2"));
            wigModelMode = YMKPrimitiveData.WigModelMode.fromString(json.optString("wig_model_mode"));
            peltaRelPatternType = YMKPrimitiveData.PeltaRelPatternType.fromString(json.optString("type"));
            // A missing ombre_range reads as -1, while a missing ombre_line_offset reads as -2;
            // only a parse failure yields -1 for the offset, so -2 and -1 tell apart "key absent"
            // from "JSON broken".
            ombreRange = (float) json.optDouble("ombre_range", -1.0);
            ombreLineOffset = (float) json.optDouble("ombre_line_offset", -2.0);
        } catch (Throwable e) {
            Log.wtfWithThrowable("PanelDataCenter", e.getMessage(), e);
            // ombreLineOffset has no initial value, so the compiler requires this assignment on
            // the failure path.
            ombreLineOffset = -1.0F;
        }
        return new YMKPrimitiveData.PeltaRelPattern(id, version, beautyMode, sourceType, isDefault, thumbnail, patternPath,
                new YMKPrimitiveData.LipstickStyle(lipstickType), name, eyebrowMode, skuGuid, textureSupportedMode, hiddenInRoom,
                Boolean.FALSE, wigColoringMode, fentaRixLayer2, wigModelMode, eyebrowMode3d, peltaRelPatternType, ombreRange,
                ombreLineOffset, isCustom);
    }

    @WorkerThread
    public static List<TemplateLayer> getTemplateLayers(String templateGuid, ChannelUnit.ChannelId channelId) {
        return TemplateLayerDao.getLayers(DatabaseHelper.readDatabase(channelId), templateGuid);
    }

    @WorkerThread
    public static boolean removeTemplatesBatch(Collection<String> skuGuids) {
        ThreadChecks.assertWorkerThread();
        // The batch is removed through a fresh default SKU flow; the second argument is passed as
        // false.
        return SkuManager.createDefaultSkuFlow().removeSkus(skuGuids, false);
    }
}
