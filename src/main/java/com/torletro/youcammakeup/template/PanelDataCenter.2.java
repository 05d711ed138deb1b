package com.torletro.youcammakeup.template;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import makeup.collection.db.CollectionInfo;
import makeup.collection.db.CollectionSubItem;
import makeup.collection.db.MakeupCollectionInfoDao;
import makeup.collection.db.MakeupCollectionSubItemDao;
import color.ColorDao;
import colorset.ColorSetDao;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit.ChannelId;
import com.torletro.youcammakeup.utility.iap.CheckPurchaseTask;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData.ItemInfo;
import com.pf.ymk.model.YMKPrimitiveData.MakeupColor;
import com.pf.ymk.model.YMKPrimitiveData.Mask;
import com.pf.ymk.model.YMKPrimitiveData.PaletteData;
import com.pf.ymk.model.YMKPrimitiveData.Payload2;
import com.pf.ymk.model.YMKPrimitiveData.SourceType;
import com.pf.ymk.template.ColorSetTemplate;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.TemplateConsts;
import com.pf.ymk.template.TemplateInfo;
import disposable.Disposable;
import errorhandler.ErrorHandler;
import function.Consumer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import json.JsonConverter;
import look.FavoriteLook;
import look.FavoriteLookDao;
import data.favoritelook.LookQueries;
import palette.PaletteDao;
import pattern.PatternInfoDao;
import pattern.palette.db.PatternPaletteInfo;
import pattern.palette.db.PatternPaletteInfoDao;
import scheduler.AndroidSchedulers;
import app.multilayer.DatabaseHelper;
import app.launcher3.CursorUtils;

import reactive.Completable;
import reactive.CompletableSource;
import reactive.Single;
import reactive.SingleSource;

import org.json.JSONObject;
import org.w3c.dom.Node;

public final class PanelDataCenter {
    private static final String TAG = "PanelDataCenter";

    @Deprecated
    public static class LocalizedText {
        public final LocalizedString localizedString;

        public LocalizedText() {
            localizedString = new LocalizedString();
        }

        public LocalizedText(Node node) {
            localizedString = new LocalizedString(node);
        }

        public LocalizedText(String defaultText) {
            localizedString = new LocalizedString(defaultText);
        }

        public String getText() {
            return localizedString.getLocalizedValue();
        }

        public final void setText(String defaultText) {
            localizedString.setDefaultValue(defaultText);
        }

        public JSONObject toJson() {
            return localizedString.toJson();
        }
    }

    @Deprecated
    public static class DeprecatedLocalizedText extends LocalizedText {
        public DeprecatedLocalizedText() {
        }

        public DeprecatedLocalizedText(Node node) {
            super(node);
        }

        public DeprecatedLocalizedText(String defaultText) {
            super(defaultText);
        }
    }

    /**
     * Each entry pairs a mask with its own colors. Both getters return null for an out-of-range
     * index instead of throwing.
     */
    public static class MaskColorList {
        public final List<Pair<Mask, List<MakeupColor>>> list = new ArrayList<>();

        public void add(Mask mask, List<MakeupColor> colorList) {
            list.add(Pair.create(mask, colorList));
        }

        @Nullable
        public List<MakeupColor> getColors(int index) {
            if (!isValidIndex(index)) {
                return null;
            }
            return list.get(index).second;
        }

        public int size() {
            return list.size();
        }

        @Nullable
        public Mask getMask(int index) {
            if (!isValidIndex(index)) {
                return null;
            }
            return list.get(index).first;
        }

        public boolean isValidIndex(int index) {
            return 0 <= index && index < size();
        }
    }

    public enum SupportMode {
        EDIT("Edit"),
        LIVE("Live"),
        ALL("All");

        private final String xmlString;

        SupportMode(String xmlString) {
            this.xmlString = xmlString;
        }

        /**
         * The match ignores case. Unknown text, and null, map to EDIT rather than failing.
         */
        public static SupportMode fromXml(String str) {
            for (SupportMode mode : values()) {
                if (mode.xmlString.equalsIgnoreCase(str)) {
                    return mode;
                }
            }

            return EDIT;
        }

        public String getXml() {
            return xmlString;
        }

        /**
         * Returns a new array on every call, so callers may modify it.
         */
        public static SupportMode[] allModes() {
            return new SupportMode[]{
                    EDIT, LIVE, ALL
            };
        }
    }

    public static boolean isDefaultOriginalLook(String lookId) {
        return "default_original_looks".equals(lookId);
    }

    public static void saveMakeupColors(PaletteData paletteData,
                                        ItemInfo itemInfo,
                                        String lookId,
                                        BeautyMode mode) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // The whole save runs in one transaction. Any error is only logged, so callers, including
        // the Completable wrappers, never see a failure.
        try {
            CursorUtils.runInTransaction(db, () -> saveMakeupColorsInternal(paletteData, itemInfo, lookId, mode));
        } catch (Throwable e) {
            Log.wtfFromThrowable(TAG, e);
        }
    }

    @WorkerThread
    public static List<MakeupColor> getMakeupColors(String lookId) {
        ChannelId channelId = ChannelUnit.getDefaultChannelId();
        return getColorsForSet(lookId, channelId);
    }

    @WorkerThread
    public static List<MakeupColor> getColorsForSet(String colorSetId, ChannelId channelId) {
        return TemplateUtils.toMakeupColors(ColorDao.queryBySetId(DatabaseHelper.getChannelDatabase(channelId), colorSetId));
    }

    @WorkerThread
    public static int getPatternIntensity(String tagId, String patternId, ChannelId channelId) {
        String intensity = PatternPaletteInfoDao.getRadius(DatabaseHelper.getChannelDatabase(channelId), tagId, patternId);
        // Returns -1 when no radius is stored. Text that is present but not numeric makes parseInt
        // throw.
        if (intensity == null || intensity.isEmpty()) {
            return -1;
        }
        return Integer.parseInt(intensity);
    }

    @WorkerThread
    public static List<Integer> getPatternPaletteIntensities(String tagId, String paletteId, String guid, ChannelId channelId) {
        String str = PatternPaletteInfoDao.getColorIntensitiesByIndex(DatabaseHelper.getChannelDatabase(channelId), tagId, paletteId, guid);

        if (TextUtils.isEmpty(str)) {
            return Collections.emptyList();
        }

        // Intensities are stored as a comma-separated list
        try {
            List<Integer> intensityList = new ArrayList<>();
            for (String s : str.split(",")) {
                intensityList.add(Integer.parseInt(s.trim()));
            }
            return intensityList;
        } catch (Throwable e) {
            Log.wtfWithThrowable(TAG, "getPatternPaletteIntensities", e);
        }
        return Collections.emptyList();
    }

    @WorkerThread
    public static List<String> getPatternPaletteGuids(String patternId) {
        return getPatternPaletteGuids(patternId, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static List<String> getPatternPaletteGuids(String patternId, ChannelId channelId) {
        List<PatternPaletteInfo> infoList = PatternPaletteInfoDao.getByPatternId(DatabaseHelper.getChannelDatabase(channelId), patternId);
        if (!CollectionUtils.isCollectionEmpty(infoList)) {
            return Collections.singletonList(infoList.get(0).getPaletteGuid());
        }
        return Collections.singletonList("");
    }

    @WorkerThread
    public static List<MakeupColor> getMakeupColorsForMode(BeautyMode mode) {
        SQLiteDatabase db = DatabaseHelper.getReadableDatabase();
        ImmutableList<SourceType> sourceTypes = ImmutableList.of(SourceType.DEFAULT, SourceType.DOWNLOAD, SourceType.MAKEUP_COLLECTION, SourceType.MAKEUP_PREMIUM);
        List<TemplateInfo> templateInfoList = ColorDao.queryTemplatesByTags(db, TemplateConsts.toTagName(mode), Lists.transform(sourceTypes, Enum::name).toArray(new String[0]));
        return TemplateUtils.toMakeupColors(templateInfoList);
    }

    @WorkerThread
    public static List<String> getColorGuids(BeautyMode mode, ChannelId channelId, SourceType... types) {
        String[] typeNames = Lists.transform(Arrays.asList(types), Enum::name).toArray(new String[0]);
        // Only templates whose source type is among the given ones are returned. With no types
        // passed, the name array is empty.
        List<TemplateInfo> templateInfoList = ColorDao.queryTemplatesByTags(DatabaseHelper.getChannelDatabase(channelId), TemplateConsts.toTagName(mode), typeNames);
        List<String> guidList = new ArrayList<>();
        for (TemplateInfo info : templateInfoList) {
            guidList.add(info.getGuid());
        }
        return guidList;
    }

    @WorkerThread
    public static List<Mask> getMasksForMode(BeautyMode mode, String lookGuid, ChannelId channelId) {
        // These modes fall back to the first default template's masks when no look is given
        if (TextUtils.isEmpty(lookGuid) && (mode == BeautyMode.WIG
                || mode == BeautyMode.DOUBLE_EYELID || mode == BeautyMode.EYE_CONTACT || mode == BeautyMode.EYE_WEAR || mode == BeautyMode.HAIR_BAND
                || mode == BeautyMode.NECKLACE || mode == BeautyMode.EARRINGS || mode == BeautyMode.HAT)) {
            List<String> templateIdList = listTemplateIds(mode, SourceType.DEFAULT);
            if (!CollectionUtils.isCollectionEmpty(templateIdList)) {
                return getMasksByTemplate(templateIdList.get(0), channelId);
            }
        }
        return getMasksByTemplate(lookGuid, channelId);
    }

    @WorkerThread
    public static List<Mask> toMasks(Iterable<ColorSetTemplate> templates) {
        List<Mask> maskList = new ArrayList<>();
        for (ColorSetTemplate template : templates) {
            maskList.add(TemplateUtils.toMask(template));
        }
        return maskList;
    }

    @WorkerThread
    public static List<String> getAvailableLookNames(BeautyMode mode) {
        return getAvailableLookNames(mode, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static List<String> getAvailableLookNames(BeautyMode mode, ChannelId channelId) {
        return collectLookNames(mode, false, channelId);
    }

    @WorkerThread
    public static List<String> getLookNamesWithFlag(BeautyMode mode, boolean flag) {
        return collectLookNames(mode, flag, ChannelUnit.getDefaultChannelId());
    }

    public static Single<List<String>> observeLookNames(@NonNull ChannelId channelId) {
        return Single.fromCallable(() ->
                getPaletteIdList(channelId)
        ).subscribeOn(DatabaseHelper.ioScheduler);
    }

    @WorkerThread
    public static List<String> collectLookNames(BeautyMode mode, boolean flag, ChannelId channelId) {
        List<String> nameList = new ArrayList<>();

        List<String> downloads = listTemplateIdsWithDb(mode, SourceType.DOWNLOAD, flag, channelId);
        List<String> defaultNames = listTemplateIdsWithDb(mode, SourceType.DEFAULT, flag, channelId);

        // Downloaded looks are added in reverse order
        for (int i = downloads.size() - 1; i > -1; i--) {
            nameList.add(downloads.get(i));
        }

        nameList.addAll(defaultNames);

        // The purchase state is read at call time, so the same query can return a longer list once
        // a purchase is recorded.
        if (IAPInfo.getInstance().hasPurchased()) {
            List<String> collectionNames = listTemplateIdsWithDb(mode, SourceType.MAKEUP_COLLECTION, flag, channelId);
            List<String> premiumNames = listTemplateIdsWithDb(mode, SourceType.MAKEUP_PREMIUM, flag, channelId);
            nameList.addAll(collectionNames);
            nameList.addAll(premiumNames);
        }

        return nameList;
    }

    @WorkerThread
    public static boolean isLookAvailable(String lookId) {
        return isLookValid(lookId, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static boolean isLookValid(@Nullable String lookId, ChannelId channelId) {
        if (TextUtils.isEmpty(lookId)) {
            return false;
        }
        if (isColorCode(lookId)) {
            return true;
        }
        SQLiteDatabase db = DatabaseHelper.getChannelDatabase(channelId);
        return PaletteDao.exists(db, lookId);
    }

    @WorkerThread
    public static boolean areAllLooksValid(Iterable<String> iterable, SQLiteDatabase db) {
        for (String lookId : iterable) {
            if (isColorCode(lookId) || PaletteDao.exists(db, lookId)) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * The template list is refreshed after the delete so that cached views stop showing the
     * removed entry.
     */
    @WorkerThread
    public static void removeTemplateEntry(String templateId) {
        PaletteDao.delete(DatabaseHelper.getDatabase(), templateId);
        TemplateUtils.refreshTemplates();
    }

    @WorkerThread
    public static void clearLookData(String lookId) {
        PatternInfoDao.deleteByGuid(DatabaseHelper.getDatabase(), lookId);
        TemplateUtils.refreshTemplates();
    }

    @WorkerThread
    public static boolean hasColorSets(String setId, ChannelId channelId) {
        List<ColorSetTemplate> templateList = ColorSetDao.queryColorSets(DatabaseHelper.getChannelDatabase(channelId), setId);
        return !templateList.isEmpty();
    }

    @WorkerThread
    public static boolean resetLookName(String lookId, String name) {
        LocalizedText localizedText = new DeprecatedLocalizedText();
        localizedText.setText(name);
        return renamePalette(lookId, localizedText.toJson().toString());
    }

    @WorkerThread
    public static List<Integer> resolveMakeupColors(PaletteData paletteData) {
        List<Integer> colorIndexList = paletteData.getIndices();
        if (!CollectionUtils.isCollectionEmpty(colorIndexList)) {
            return colorIndexList;
        }

        List<Integer> colors;

        if (paletteData.getColors() != null) {
            colors = toColorIntegers(paletteData.getColors());
        } else {
            colors = Collections.emptyList();
        }
        List<Integer> selectedColors = paletteData.getColorOrder();

        // Each color-order entry is a position in the intensity list. For example, with
        // intensities [10, 20, 30] and order [2, 0], the result is [30, 10]. An entry outside the
        // list throws.
        if (!CollectionUtils.isCollectionEmpty(selectedColors)) {
            List<Integer> selectedColorInts = new ArrayList<>();
            for (Integer index : selectedColors) {
                selectedColorInts.add(colors.get(index));
            }

            return selectedColorInts;
        }

        return colors;
    }

    /**
     * Collects each color's intensity, not its color value. A null input gives an empty list.
     */
    public static List<Integer> toColorIntegers(Iterable<MakeupColor> colorList) {
        if (colorList == null) {
            return Collections.emptyList();
        }
        List<Integer> intList = new ArrayList<>();
        for (MakeupColor color : colorList) {
            intList.add(color.getIntensity());
        }
        return intList;
    }

    public static Single<List<String>> observeSupportedModes() {
        return Single.fromCallable(PanelDataCenter::getEditAndLiveModes)
                .subscribeOn(DatabaseHelper.ioScheduler);
    }

    public static List getEditAndLiveModes() {
        return getSupportedTemplateIds(ImmutableList.of(SupportMode.ALL, SupportMode.LIVE));
    }

    public static List getEditAndLiveModeList() {
        return getSupportedTemplateIds(ImmutableList.of(SupportMode.ALL, SupportMode.LIVE));
    }

    public static Single<List<Integer>> observePatternIntensities(String tagId, String patternId) {
        return observeIntensities(tagId, patternId, ChannelUnit.getDefaultChannelId());
    }

    public static Single<List<Integer>> observeIntensities(String tagId, String style, ChannelId channelId) {
        return Single.fromCallable(() -> getTemplateIntIds(tagId, style, channelId))
                .subscribeOn(DatabaseHelper.ioScheduler);
    }

    public static Single<List<String>> observeFilteredSetNames(@NonNull List<String> skuList) {
        return Single.fromCallable(PanelDataCenter::getEditAndLiveModeList)
                .map(list -> filterByIapSupport(skuList, list))
                .subscribeOn(DatabaseHelper.ioScheduler);
    }

    /**
     * The supported ids are queried once per call, and the candidates keep their original order.
     */
    public static List filterByIapSupport(List skuList, List candidates) {
        return Lists.newArrayList(Collections2.filter(candidates,
                FavoriteLookDao.getSupportedLookIds(DatabaseHelper.getReadableDatabase(), skuList,
                        ImmutableList.of(SupportMode.ALL.name(), SupportMode.LIVE.name()))::contains));
    }

    public static String getPairFirst(Pair pair) {
        return (String) Objects.requireNonNull(pair).first;
    }

    @WorkerThread
    public static boolean hasUnavailableItems(String lookId) {
        List<String> itemIdList = getLookTags(lookId);
        for (String itemId : itemIdList) {
            if (!isDefaultSource(getTemplateData(itemId))) {
                return true;
            }
        }
        return false;
    }

    @WorkerThread
    public static Boolean checkIapCompleteness(String lookId) {
        SQLiteDatabase db = DatabaseHelper.getReadableDatabase();

        final CollectionInfo collectionInfo = MakeupCollectionInfoDao.getById(DatabaseHelper.getReadableDatabase(), lookId);
        final IAPWebStoreHelper.Payload webStorePayload = collectionInfo != null ? JsonConverter.DEFAULT.fromJson(collectionInfo.getCollectionMeta(), IAPWebStoreHelper.Payload.class) : null;
        List<CollectionSubItem> collectionRecords = MakeupCollectionSubItemDao.getByCollectionGuid(DatabaseHelper.getReadableDatabase(), lookId);

        if (CollectionUtils.isCollectionEmpty(collectionRecords) ||
                (webStorePayload == null) ||
                webStorePayload.subItems.size() != collectionRecords.size()) {
            return Boolean.FALSE;
        }
        IAPWebStoreHelper.SkuPartition skuPartition = IAPWebStoreHelper.partitionBySku(collectionRecords);
        // The checks run in this order and stop at the first false one, so later groups are not
        // queried.
        return removeTemplatesBatch(skuPartition.templateIds)
                && areAllSetsValid(skuPartition.setIds, db)
                && areAllPresent(skuPartition.paletteIds, db)
                && areAllLooksValid(skuPartition.lookNames, db);
    }

    public static SingleSource queryFilteredPairs(Collection validSkuList, List queryItems, SourceType[] typeList) {
        return CheckPurchaseTask.INSTANCE.getTask().check(getFilteredPairs(validSkuList, queryItems, typeList));
    }

    public static CollectionInfo getLookInfo(String lookId) {
        return MakeupCollectionInfoDao.getById(DatabaseHelper.getReadableDatabase(), lookId);
    }

    public static Single<CollectionInfo> observeLookInfo(String lookId) {
        return Single.fromCallable(() -> getLookInfo(lookId))
                .subscribeOn(DatabaseHelper.ioScheduler);
    }

    public static Completable saveDefaultMakeupColors(PaletteData paletteData,
                                                      String lookId,
                                                      BeautyMode category) {
        return saveMakeupColorsCompletable(paletteData, ItemInfo.DEFAULT, lookId, category);
    }

    public static Completable saveMakeupColorsCompletable(PaletteData paletteData,
                                                          ItemInfo itemInfo,
                                                          String lookId,
                                                          BeautyMode mode) {
        return Completable.fromAction(() -> saveMakeupColors(paletteData, itemInfo, lookId, mode))
                .subscribeOn(DatabaseHelper.ioScheduler);
    }

    public static SingleSource queryValidSkuIds(List queryItems,
                                                List periodicalItems,
                                                SourceType[] typeList) {
        return CheckPurchaseTask.INSTANCE.getTask().check(getValidSkuIds(queryItems, periodicalItems, typeList));
    }

    @WorkerThread
    public static PaletteData loadLookData(String lookId) {
        return getPalette(lookId, Boolean.FALSE);
    }

    public static Boolean setIapFilter(String lookId, boolean enabled) {
        return setPaletteFlag(lookId, enabled);
    }

    public static Completable removeLookCompletable(String lookId) {
        return Completable.fromAction(() -> removeLook(lookId)).subscribeOn(DatabaseHelper.ioScheduler);
    }

    /**
     * Any load error is logged as a warning and clears the pending flag, so the load is not left
     * marked as pending.
     */
    public static void onLookLoadError(Payload2 paletteData, Throwable e) {
        Log.warnWithThrowable(TAG, "", e);
        paletteData.setPending(Boolean.FALSE);
    }

    /**
     * Pending is cleared only when setFlag is false. A true flag leaves it unchanged.
     */
    public static void resetPendingFlag(Payload2 paletteData, Boolean setFlag) {
        if (!setFlag) {
            paletteData.setPending(Boolean.FALSE);
        }
    }

    public static Payload2 loadPrimitiveData(String lookId, ChannelId channelId) {
        return getPrimitiveData(lookId, channelId);
    }

    @WorkerThread
    public static boolean isSetInDatabase(String setId, ChannelId channelId) {
        return !TextUtils.isEmpty(setId) && FavoriteLookDao.contains(DatabaseHelper.getChannelDatabase(channelId), setId);
    }

    public static boolean isSpecialLookType(Payload2 paletteData) {
        return Payload2.EMPTY.equals(paletteData);
    }

    public static void markDownloadedLookAsBc(SQLiteDatabase db,
                                              String lookId) {
        FavoriteLook favoriteLook = FavoriteLookDao.getByGuid(db, lookId);
        // Only user-made looks whose favorite record has the DOWNLOAD source type are relabeled.
        // Missing records and other types are left untouched.
        if (favoriteLook != null && LookType.fromKey(LookQueries.getLookTypeKey(db, lookId)) == LookType.USERMADE
                && SourceType.valueOf(favoriteLook.getSourceType()) == SourceType.DOWNLOAD) {
            LookQueries.updateLookType(db, lookId, LookType.BC_DOWNLOAD.getKey());
        }
    }

    /**
     * Uses the writable database of the given channel, so the lookup and the update share one
     * transaction.
     */
    public static void markDownloadedLookInTransaction(ChannelId channelId, String lookId) {
        SQLiteDatabase db = DatabaseHelper.getWritableChannelDatabase(channelId);
        CursorUtils.runInTransaction(db, () -> markDownloadedLookAsBc(db, lookId));
    }

    public static Completable markDownloadedLookAsync(String lookId) {
        return markDownloadedLookAsync(lookId, ChannelUnit.getDefaultChannelId());
    }

    public static Completable markDownloadedLookAsync(String lookId, ChannelId channelId) {
        return Completable
                .fromAction(() -> markDownloadedLookInTransaction(channelId, lookId))
                .subscribeOn(DatabaseHelper.ioScheduler);
    }

    /**
     * The update happens synchronously when this is called, not on subscription. The returned
     * Completable is always already complete.
     */
    public static Completable upgradeCustomLookToPremium(SQLiteDatabase db, String lookId, IAPUtils.PremiumState premiumState) {
        // Only CUSTOM looks with a premium state are promoted to MAKEUP_PREMIUM.
        if (SourceType.valueOf(FavoriteLookDao.getByGuid(db, lookId).getSourceType()) == SourceType.CUSTOM && premiumState.premium) {
            FavoriteLookDao.updateSourceType(db, lookId, SourceType.MAKEUP_PREMIUM.name());
        }
        return Completable.complete();
    }

    public static CompletableSource upgradeCustomLookToPremiumInTransaction(SQLiteDatabase db, String lookId, IAPUtils.PremiumState premiumState) {
        return CursorUtils.runInTransactionAsync(db, () -> upgradeCustomLookToPremium(db, lookId, premiumState));
    }

    public static Single<LookType> loadLookType(String guid) {
        return Single.fromCallable(() -> getLookType(guid)).subscribeOn(DatabaseHelper.ioScheduler);
    }

    public static Disposable subscribeLookType(String guid, Consumer<LookType> consumer) {
        return loadLookType(guid).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer, ErrorHandler.DEFAULT);
    }

    public static LookType getLookType(String guid) {
        return parseLookType(guid);
    }

    public static MakeupState createMakeupState(String lookId) {
        return MakeupState.create(lookId, null);
    }

    @WorkerThread
    public static MaskColorList buildColoredMasks(String lookId) {
        return buildColoredMasks(lookId, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static MaskColorList buildColoredMasks(String lookId, ChannelId channelId) {
        MaskColorList maskColorList = new MaskColorList();
        List<ColorSetTemplate> colorSetTemplates = ColorSetDao.queryColorSets(DatabaseHelper.getChannelDatabase(channelId), lookId);

        // Templates with an empty color set id, or whose set has no colors, are skipped with a log
        // entry. As a result, mask and color lists stay paired but may be shorter than the
        // template list.
        for (ColorSetTemplate template : colorSetTemplates) {
            String colorSetId = template.getColorSetId();
            if (TextUtils.isEmpty(colorSetId)) {
                Log.error(TAG, "getColoredMask(String). colorSetID is invalid. colorSetID=" + colorSetId);
                continue;
            }

            List<TemplateInfo> templates = ColorDao.queryBySetId(DatabaseHelper.getChannelDatabase(channelId), colorSetId);
            if (templates.isEmpty()) {
                Log.error(TAG, "getColoredMask(String). colorList is empty. colorSetID=" + colorSetId);
                continue;
            }

            maskColorList.add(TemplateUtils.toMask(template), TemplateUtils.toMakeupColors(templates));
        }

        return maskColorList;
    }

    @WorkerThread
    public static void updateColorDatabase(String colorSetId, List<MakeupColor> colors, boolean keepIntensity) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        List templates = ColorDao.queryBySetId(db, colorSetId);
        // Stored rows and new colors are paired by position, so the counts must match. On a null
        // list or a size mismatch nothing is deleted and only an error is logged.
        if (colors != null && colors.size() == templates.size()) {
            // Replace the stored colors of the set one by one
            try {
                // All rows of the set are deleted before any new ones are inserted. If an insert
                // fails part way, the set is left with only the rows already written, and the
                // error is rethrown wrapped.
                ColorDao.deleteBySetId(db, colorSetId);
                for (int i = 0; i < colors.size(); i++) {
                    // The mask keeps only the low 24 bits, so alpha is dropped and the hex is
                    // zero-padded to six digits. For example, 0xFFAA3300 is stored as "AA3300" and
                    // 0x000A0B0C as "0A0B0C".
                    String colorHex = String.format("%06X", colors.get(i).color & 0xffffff);
                    TemplateInfo template = (TemplateInfo) templates.get(i);
                    // A shimmer intensity of -1 means the existing extra JSON is kept as is. Any
                    // other value rewrites "shimmer_intensity" and "is_shimmer" into a copy of
                    // that JSON.
                    String extra = colors.get(i).getShimmerIntensity() != -1
                            ? new JSONObject(template.getExtra()).put("shimmer_intensity", String.valueOf(colors.get(i).getShimmerIntensity()))
                            .put("is_shimmer", String.valueOf(colors.get(i).isShimmer())).toString() : template.getExtra();
                    ColorDao.insert(db,
                            new TemplateInfo.Builder(template).setColor(colorHex)
                            .setIntensity(keepIntensity ? ((TemplateInfo) templates.get(i)).getIntensity() : "" + colors.get(i).getIntensity())
                            .setExtra(extra).build());
                }
                return;
            } catch (Throwable e) {
                throw ExceptionUtils.wrap(e);
            }
        }
        Log.error(TAG, "updateColorDatabase failed");
    }
}
