package com.torletro.youcammakeup.template;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import com.torletro.youcammakeup.database.ymk.background.BackgroundInfoDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSet;
import com.torletro.youcammakeup.debug.Tracer;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.unit.sku.SkuSetUnit;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.PerformanceHelper;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.ListenableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.FunStickerTemplate;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.TemplateConsts;
import app.launcher3.CursorUtils;
import favoritelook.FavoriteLookDao;
import data.favoritelook.FavoriteLookInfo;
import favoritelook.FavoriteLookRecord;
import futures.FutureUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import makeup.collection.db.CollectionInfo;
import makeup.collection.db.CollectionSubItem;
import makeup.collection.db.MakeupCollectionInfoDao;
import makeup.collection.db.MakeupCollectionSubItemDao;
import palette.FavoritePalette;
import app.palette.FavoritePaletteDao;
import palette.FavoritePaletteRepository;
import patternpalette.PatternCategoryDao;
import pattern.palette.db.PatternPaletteInfo;
import pattern.palette.db.PatternPaletteInfoDao;
import rx.Completable;
import rx.Observable;
import rx.Single;
import skuapply.SkuApplier;
import app.multilayer.DatabaseHelper;
import templatedata.TemplateData;
import threading.ThreadChecks;

public final class PanelDataCenter {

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
    public static FlagHolder prepareLookEffects(YMKPrimitiveData.Payload2 data, ChannelUnit.ChannelId channelId) {
        ThreadChecks.assertWorkerThread();

        final AtomicBoolean needNotifyLookChanged = new AtomicBoolean(false);
        Tracer.TraceScope traceScope = Tracer.begin("PanelDataCenter", "prepareEffectsOfLook");
        // Resources for the look are prepared before any effect is filtered or dropped, so they
        // are loaded for the full set of effects the look carried in.
        prepareLookResources(data, channelId);
        traceScope.close();

        // When only one of the two feature sets is enabled, effects of disabled beauty modes are
        // removed from the look itself, so callers see the trimmed payload.
        boolean isBothFeatureEnabled = PerformanceHelper.isBothFeatureEnabled();
        if (!isBothFeatureEnabled) {
            Set<BeautyMode> disabledBeautyModes = PerformanceHelper.getDisabledBeautyModes();
            Collection<YMKPrimitiveData.Effect> disabledEffects = filterEffectsByMode(data, disabledBeautyModes);
            if (!CollectionUtils.isCollectionEmpty(disabledEffects)) {
                removeEffects(data, disabledEffects);
                // The look counts as changed only when removing the disabled effects leaves no
                // primary-mode and no secondary-mode effect at all.
                if (!hasPrimaryModeEffect(data) && !hasSecondaryModeEffect(data)) {
                    needNotifyLookChanged.set(true);
                }
            }
        }

        Tracer.TraceScope prepareMakeupCamTraceScope = Tracer.begin("PanelDataCenter", "prepareMakeupCamXXX");

        // Filled by the mode groups as they run; it is read only after the future is awaited, and
        // its effects are then removed from the look.
        final List<YMKPrimitiveData.Effect> hdrCameraEffects = new ArrayList<>();

        // Effects are grouped by beauty mode and each group is prepared on its own
        Future future = Observable.fromIterable(data.getEffects())
                .filter(effect -> shouldPrepareEffect(isBothFeatureEnabled, effect))
                .groupBy(effect -> getEffectMode(effect))
                .flatMapSingle(Observable::toList)
                .map(list -> prepareModeGroup(channelId, isBothFeatureEnabled, hdrCameraEffects, needNotifyLookChanged, list))
                .toList()
                .toFuture();

        // A failure in any group is logged and swallowed; the HDR effects collected so far are
        // still removed, and the flag is still returned.
        try {
            FutureUtils.await(future);
        } catch (Throwable e) {
            Log.error("PanelDataCenter", "prepare failed" + e);
        }

        removeEffects(data, hdrCameraEffects);

        prepareMakeupCamTraceScope.close();
        return new FlagHolder(needNotifyLookChanged.get());
    }

    public static Completable loadPanelDataAsync(final String templateId) {
        // The removal runs on the database scheduler, not on the subscribing thread.
        return Completable.fromAction(() -> removeTemplateAndNotify(templateId)).subscribeOn(DatabaseHelper.scheduler);
    }

    @WorkerThread
    public static YMKPrimitiveData.LipstickStyle getLipstickStyle2(String guid) {
        return findLipstickStyle(guid, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static List<String> getTemplateNames(String templateID, String category, List<Integer> versions, @Nullable YMKPrimitiveData.SourceType sourceType) {
        return queryTemplateNames(templateID, category, versions, sourceType, ChannelUnit.getDefaultChannelId());
    }

    public static Single<FavoriteLookInfo> loadTemplateAsync(final String lookId) {
        return Single.fromCallable(() -> loadFavoriteLook(lookId)).subscribeOn(DatabaseHelper.scheduler);
    }

    public static void saveIapPayload(IAPWebStoreHelper.PayloadWrapper wrapper) {
        final SQLiteDatabase database = DatabaseHelper.getWritableDatabase();
        CursorUtils.inTransaction(database, () -> writeIapPayload(wrapper, database));
    }

    public static Boolean isLookAvailable2(String lookID) {
        final SQLiteDatabase database = DatabaseHelper.getReadableDatabase();
        return FavoritePaletteDao.existsByGuid(database, lookID);
    }

    @WorkerThread
    public static void cachePatternMasks(BeautyMode beautyMode, String fileGuid, ChannelUnit.ChannelId channelId) {
        Tracer.TraceScope scope = Tracer.begin("PanelDataCenter", "TemplateUtils::getPatternMasks");
        List<YMKPrimitiveData.Mask> masks = getMasksForMode(beautyMode, fileGuid, channelId);
        scope.close();

        // An empty or null mask list leaves any masks already cached for this guid in place.
        if (CollectionUtils.isCollectionEmpty(masks)) { return; }
        LiveSettingCtrl.getCurrent().putMasks(fileGuid, masks);
    }

    @WorkerThread
    public static void saveSkuItems(final Iterable<CollectionSubItem> subItems) {
        final IAPWebStoreHelper.ImportResult result = IAPWebStoreHelper.createImportResult(subItems);
        // ImmutableSet keeps the first occurrence of each collection guid, so a guid shared by
        // several sub items is listed once, in first-seen order.
        final List<String> inactiveCollectionGuids = ImmutableSet.copyOf(Iterables.transform(subItems, CollectionSubItem::getCollectionGuid)).asList();

        final SQLiteDatabase database = DatabaseHelper.getWritableDatabase();
        // The import result and the collection guid list are applied in one transaction, so either
        // all of them are written or none.
        CursorUtils.inTransaction(database, () -> applyImportResult(result, database, inactiveCollectionGuids));
    }

    @WorkerThread
    public static YMKPrimitiveData.LipstickStyle findLipstickStyle(String lipstickGuid, ChannelUnit.ChannelId channelId) {
        final FavoritePalette info = FavoritePaletteRepository.findByGuid(DatabaseHelper.getDatabase(channelId), lipstickGuid);
        // Returns null when no palette with this guid is stored on the given channel.
        return info != null ? new YMKPrimitiveData.LipstickStyle(info.getName(), info.getColorIntensity(), info.getRadius()) : null;
    }

    @WorkerThread
    public static List<String> queryTemplateNames(String category, String name, List<Integer> versions,
                                                  @Nullable YMKPrimitiveData.SourceType sourceType, ChannelUnit.ChannelId channelId) {
        // An empty or null category never reaches the database and yields a new empty list.
        if (!TextUtils.isEmpty(category)) {
            return PatternPaletteInfoDao.queryPatternIds(DatabaseHelper.getDatabase(channelId), category, name, sourceType, versions, null);
        } else {
            return new ArrayList<>();
        }
    }

    public static Single<Boolean> checkSkuTemplateAsync(final String guid, final String originCategory) {
        return Single.fromCallable(() -> isTemplateSkuReady(guid, originCategory)).subscribeOn(DatabaseHelper.scheduler);
    }

    public static void savePayloadForLook(IAPWebStoreHelper.PayloadWrapper payloadWrapper,
                                          String lookGuid, SQLiteDatabase database) {
        final IAPWebStoreHelper.Payload payload = payloadWrapper.payload;
        final String collectionGuid = payload.collectionGUID;
        final IAPWebStoreHelper.SubItemInfo subItem = payload.findSubItem(lookGuid);
        // A look guid that is not in the payload aborts the method before anything is written;
        // inside importLookPayload this also ends the transaction with no change.
        if (subItem == null) {
            throw new NullPointerException("Can't find subitem in playload using look guid=" + lookGuid);
        }

        // Update collection information
        if (MakeupCollectionInfoDao.getById(database, collectionGuid) != null) {
            // The stored payload and summary are their string forms; a null payload is kept as the
            // text "null", not as an empty string.
            MakeupCollectionInfoDao.update(database,
                    new CollectionInfo(
                            collectionGuid,
                            "" + payloadWrapper.payload,
                            true,
                            "" + payloadWrapper.summaryPayload
                    ));
        } else {
            MakeupCollectionInfoDao.insert(database,
                    new CollectionInfo(
                            collectionGuid,
                            "" + payloadWrapper.payload,
                            true,
                            "" + payloadWrapper.summaryPayload
                    ));
        }

        // Remove the old subitem of this look in the collection
        if (MakeupCollectionSubItemDao.getByCollectionAndGuid(database, collectionGuid, lookGuid) != null) {
            MakeupCollectionSubItemDao.deleteByCollectionAndGuid(database, collectionGuid, lookGuid);
        }
        // Insert the new subitem in the collection
        MakeupCollectionSubItemDao.insert(
                database,
                new CollectionSubItem(
                        payloadWrapper.payload.collectionGUID,
                        subItem.apiType, subItem.type,
                        subItem.guid != null ? subItem.guid : "",
                        subItem.skuGUID != null ? subItem.skuGUID : "",
                        subItem.skuItemGUID != null ? subItem.skuItemGUID : "",
                        "" + subItem
                ));
    }

    public static Boolean checkLookReady(String guid, ChannelUnit.ChannelId channelId) {
        return isDefaultSourceOrLook(guid, channelId);
    }

    @WorkerThread
    public static void cacheSkuData(BeautyMode beautyMode, String fileGuid, ChannelUnit.ChannelId channelId) {
        YMKPrimitiveData.PeltaRelPattern info = findPatternInfo(fileGuid, channelId);
        if (info == null) { return; }

        // Only the listed modes cache the sticker info; every other mode ignores the pattern that
        // was found.
        switch (beautyMode) {
            case EYE_BROW:
            case FACE_ART:
            case FACE_ART_LAYER_2:
            case FACE_CONTOUR:
            case HAIR_DYE:
            case LIP_ART:
            case HAIR_BAND:
            case EARRINGS:
            case EYE_WEAR:
            case NECKLACE:
            case HAT:
                LiveSettingCtrl.getCurrent().putStickerInfo(fileGuid, info);
                break;
            default:
                // do nothing
                break;
        }
    }

    @WorkerThread
    public static void refreshTemplate(String guid, boolean reloadEvenNull) {
        refreshTemplateItems(guid, reloadEvenNull, ChannelUnit.getDefaultChannelId());
    }

    public static YMKPrimitiveData.LipstickStyle createLipstickStyle(PatternPaletteInfo.Options lipstickStyleOption) {
        return resolveLipstickStyle(lipstickStyleOption, ChannelUnit.getDefaultChannelId());
    }

    public static Single<List<String>> getTemplateNamesAsync(final String category, @Nullable final YMKPrimitiveData.SourceType sourceType) {
        return loadTemplateNamesAsync(category, sourceType, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static void saveTemplateData(TemplateData templateData) {
        final SQLiteDatabase database = DatabaseHelper.getWritableDatabase();
        Objects.requireNonNull(database);
        CursorUtils.inTransaction(database, () -> writeTemplateData(templateData, database));
    }

    public static void importLookPayload(IAPWebStoreHelper.PayloadWrapper payloadWrapper, String lookGuid) {
        final SQLiteDatabase database = DatabaseHelper.getWritableDatabase();
        CursorUtils.inTransaction(database, () -> savePayloadForLook(payloadWrapper, lookGuid, database));
    }

    public static Boolean checkLookDownloaded(String guid) {
        return isLookDownloaded(guid);
    }

    public static void selectSku(BeautyMode beautyMode, SkuMetadata skuMetadata) {
        SkuApplier.setSku(beautyMode, skuMetadata);
    }

    @WorkerThread
    public static void refreshTemplateItems(String guid, boolean reloadEvenNull, ChannelUnit.ChannelId channelId) {
        // The look guids are read before the template is deleted, because they cannot be looked up
        // after the delete.
        List<String> lookGuids = getLookGuids(guid, channelId);
        deleteTemplate(guid, channelId);
        if (reloadEvenNull) {
            // Looks that are not of the default source are deleted one by one
            for (String lookGuid : lookGuids) {
                if (!isDefaultLook(findLook(lookGuid, channelId))) {
                    deleteLooks(Collections.singletonList(lookGuid), channelId);
                }
            }
        }
    }

    /**
     * Values left empty in the option fall back to the stored style of the same name, and then to
     * 50. Example: intensity empty with a stored style of intensity 70 gives 70; intensity "30"
     * gives 30 whatever is stored; both empty and no stored style give 50 and 50.
     */
    public static YMKPrimitiveData.LipstickStyle resolveLipstickStyle(PatternPaletteInfo.Options lipstickStyleOption,
                                                                      ChannelUnit.ChannelId channelId) {
        YMKPrimitiveData.LipstickStyle lipstickStyle = YMKPrimitiveData.LipstickStyle.DEFAULT;
        // An option with no style name returns LipstickStyle.DEFAULT without any lookup.
        if (!StringUtils.isEmpty(lipstickStyleOption.getStyleName())) {
            YMKPrimitiveData.LipstickStyle storedStyle = lookupLipstickStyle(lipstickStyleOption.getStyleName(), channelId);
            boolean noColorIntensity = TextUtils.isEmpty(lipstickStyleOption.getColorIntensity());
            int radius = 50;
            int colorIntensity = noColorIntensity && storedStyle != null ? storedStyle.getColorIntensity()
                    : !TextUtils.isEmpty(lipstickStyleOption.getColorIntensity())
                    ? Integer.parseInt(lipstickStyleOption.getColorIntensity()) : 50;
            if (TextUtils.isEmpty(lipstickStyleOption.getRadius()) && storedStyle != null) {
                radius = storedStyle.getRadius();
            } else if (!TextUtils.isEmpty(lipstickStyleOption.getRadius())) {
                radius = Integer.parseInt(lipstickStyleOption.getRadius());
            }
            lipstickStyle = new YMKPrimitiveData.LipstickStyle(lipstickStyleOption.getStyleName(), colorIntensity, radius);
        }
        return lipstickStyle;
    }

    public static Single<List<String>> loadTemplateNamesAsync(final String category, @Nullable final YMKPrimitiveData.SourceType sourceType,
                                                              ChannelUnit.ChannelId channelId) {
        return Single.fromCallable(() -> getTemplateNamesByType(category, sourceType, channelId)).subscribeOn(DatabaseHelper.scheduler);
    }

    public static Completable prepareTemplateAsync(final TemplateData templateData) {
        return Completable.fromCallable(() -> prepareTemplateRecord(templateData)).subscribeOn(DatabaseHelper.scheduler);
    }

    public static ApplyEffectCtrl.ConfigFactory.Configuration2 buildApplyEffectParams(
            ChannelUnit.ChannelId channelId, ApplyEffectCtrl.EffectGroup effectGroup) {
        ApplyEffectCtrl.ConfigFactory.Configuration2.ConfigurationBuilder builder =
                new ApplyEffectCtrl.ConfigFactory.Configuration2.ConfigurationBuilder();
        // With no effects the default configuration is built and the mode is not checked.
        if (CollectionUtils.isCollectionEmpty(effectGroup.getEffects())) {
            return builder.build9();
        }

        switch (effectGroup.getMode()) {
            case HAIR_DYE:
                // A hair dye effect whose sku set is not stored locally gets a label
                String skuSetGuid = ((YMKPrimitiveData.Effect) effectGroup.getEffects().get(0)).getSkuSet().getGuid();
                if (!TextUtils.isEmpty(skuSetGuid)
                        && !((Optional) SkuSetTasks.findSkuSetAsync(skuSetGuid, channelId).blockingGet()).isPresent()) {
                    builder.setEnabled(true);
                    builder.setLabel((String) SkuSetTasks.findSkuSetsAsync(effectGroup.getEffects(), channelId).blockingGet());
                }
                break;
            default:
                // Do nothing
                break;
        }

        return builder.build9();
    }

    public static boolean shouldPrepareEffect(boolean isBothFeatureEnabled, YMKPrimitiveData.Effect effect) {
        // HAIR_DYE effects are prepared only when both feature sets are enabled; every other mode
        // is always prepared.
        return isBothFeatureEnabled || BeautyMode.HAIR_DYE != effect.getBeautyMode();
    }

    @WorkerThread
    public static void selectSkuByGuid(BeautyMode beautyMode, String skuGuid, ChannelUnit.ChannelId channelId) {
        ThreadChecks.assertWorkerThread();
        SkuApplier.setSku(beautyMode, SkuManager.forChannel(channelId).getSkuMetadata(skuGuid, SkuUnit.getSelectedSkus()));
    }

    public static Observable<Boolean> removeItemAsync(String guid, boolean isLook) {
        return Observable.fromCallable(() -> removeItemOnDefaultChannel(guid, isLook)).subscribeOn(DatabaseHelper.scheduler);
    }

    public static int getLipstickPatternNameRes(YMKPrimitiveData.LipstickType lipstickType) {
        switch (lipstickType) {
            case THICK:
                return R.string.lipstick_pattern_matte;
            case BRIGHT:
                return R.string.lipstick_pattern_satin;
            case GLOSS:
                return R.string.lipstick_pattern_sheer;
            case ESTEE_HIGH_GLOSS:
                return R.string.lipstick_pattern_gloss;
            case ESTEE_WET_PEARL:
                return R.string.lipstick_pattern_shimmer;
            case TOM_FORD_METALLIC:
                return R.string.lipstick_pattern_metallic;
            case HOLOGRAPHIC:
                return R.string.lipstick_pattern_holographic;
            default:
                // 0 is returned for any other type, and it does not name a string resource.
                return 0;
        }
    }

    public static Single<List<String>> queryTemplateNamesAsync(String category, String name, List<Integer> versions,
                                                               @Nullable YMKPrimitiveData.SourceType sourceType) {
        return Single.fromCallable(() -> fetchTemplateNames(category, name, versions, sourceType)).subscribeOn(DatabaseHelper.scheduler);
    }

    @WorkerThread
    public static boolean updateBackgroundState(String guid, boolean state) {
        final SQLiteDatabase database = DatabaseHelper.getWritableDatabase();
        Objects.requireNonNull(database);
        // An empty or null guid returns false without writing, but the database is still opened
        // and checked for null first.
        return !TextUtils.isEmpty(guid) && BackgroundInfoDao.INSTANCE.updateState(database, guid, state);
    }

    public static Boolean removeItem(boolean isLook, String guid, ChannelUnit.ChannelId channelId) {
        if (isLook) {
            removeLookFromChannel(guid, true, channelId);
        } else {
            refreshTemplateItems(guid, true, channelId);
        }
        // Always returns true; the removal itself gives no result to check.
        return Boolean.TRUE;
    }

    public static BeautyMode getEffectMode(YMKPrimitiveData.Effect effect) {
        return effect.getBeautyMode();
    }

    @WorkerThread
    public static void selectSkuWithSubType(BeautyMode beautyMode, String skuGuid, ItemSubType subType,
                                            ChannelUnit.ChannelId channelId) {
        ThreadChecks.assertWorkerThread();
        SkuApplier.setSku(beautyMode, SkuManager.forChannel(channelId).getSkuMetadata(skuGuid, SkuUnit.getSelectedSkus()), subType);
    }

    @WorkerThread
    public static void removeLook(String guid, boolean deleteFiles) {
        removeLookFromChannel(guid, deleteFiles, ChannelUnit.getDefaultChannelId());
    }

    @Deprecated
    @NonNull
    @WorkerThread
    public static YMKPrimitiveData.Payload2 loadLookLegacy(String guid, ChannelUnit.ChannelId channelId) {
        // Checks run in this order: empty guid, the original look, the switcher guid, and then the
        // database. A guid with no stored record also falls back to the original look.
        if (TextUtils.isEmpty(guid)) {
            return YMKPrimitiveData.Payload2.EMPTY;
        }
        if (isOriginalLook(guid)) {
            return TemplateUtils.createOriginalLook();
        }
        if (guid.equals("default_switcher_looks")) {
            return TemplateUtils.createSwitcherLook();
        }
        FavoriteLookRecord record = FavoriteLookDao.findByGuid(DatabaseHelper.getDatabase(channelId), guid);
        if (record == null) {
            return TemplateUtils.createOriginalLook();
        }
        // valueOf throws IllegalArgumentException when the stored source type names no constant.
        YMKPrimitiveData.SourceType sourceType = YMKPrimitiveData.SourceType.valueOf(record.getSourceType());
        Boolean editable = record.isEditable();
        LocalizedString name = new LocalizedString(record.getName());
        LocalizedString description = new LocalizedString(record.getDescription());
        float version = record.getVersion();
        YMKPrimitiveData.Payload2 look = new YMKPrimitiveData.Payload2(guid, record.getThumbnail(), record.getPreview(),
                version, name, description, sourceType, editable);
        // Only collection and premium looks can be locked. They are unlocked only when the stored
        // purchased text is exactly "true".
        if (sourceType == YMKPrimitiveData.SourceType.MAKEUP_COLLECTION || sourceType == YMKPrimitiveData.SourceType.MAKEUP_PREMIUM) {
            look.setLocked(!TextUtils.equals(record.getPurchased(), "true"));
        }
        return look;
    }

    @WorkerThread
    public static List<String> getPatternGuidsByMode(BeautyMode beautyMode, YMKPrimitiveData.SourceType sourceType) {
        String category = TemplateConsts.getCategory(beautyMode);
        return (List) PatternCategoryDao.queryGuids(DatabaseHelper.getReadableDatabase(), category,
                sourceType != null ? sourceType.name() : null);
    }

    public static Single<Boolean> updateBackgroundStateAsync(String guid, boolean state) {
        return Single.fromCallable(() -> applyBackgroundState(guid, state)).subscribeOn(DatabaseHelper.scheduler);
    }

    public static void setTemplateFlag(String guid, boolean flag) {
        storeTemplateFlag(guid, flag);
    }

    /**
     * The list is expected to hold effects of a single beauty mode. The same list is returned, and
     * HDR camera effects are only collected into hdrCameraEffects here, not removed.
     */
    public static List prepareMakeupCamEffects(List effects, ChannelUnit.ChannelId channelId, boolean isBothFeatureEnabled,
                                               Collection hdrCameraEffects, AtomicBoolean needNotifyLookChanged) {
        boolean eyeShadowSkuSelected = false;
        for (YMKPrimitiveData.Effect effect : (List<YMKPrimitiveData.Effect>) effects) {
            if (effect.getPatternGuid() != null) {
                Tracer.TraceScope effectTraceScope = Tracer.begin("PanelDataCenter", "prepareMakeupCamEffectData");
                prepareMakeupCamData(effect.getBeautyMode(), effect.getPatternGuid(), channelId);
                effectTraceScope.close();
                // Setting the flag needs both a partial feature set and an effect that
                // checkAndCollectEffect reports; it is never cleared here.
                if (!isBothFeatureEnabled && checkAndCollectEffect(effect, hdrCameraEffects)) {
                    needNotifyLookChanged.set(true);
                }
            }
            Tracer.TraceScope skuTraceScope = Tracer.begin("PanelDataCenter", "prepareMakeupCamSkuData");
            BeautyMode beautyMode = effect.getBeautyMode();
            BeautyMode contourMode = BeautyMode.FACE_CONTOUR;
            if (beautyMode == contourMode) {
                ArrayList colors = new ArrayList<>((Collection) loadPaletteColorsAsync(
                        getPalette(effect.getPaletteGuid(), Boolean.FALSE, channelId), channelId).blockingGet());
                LiveSettingCtrl.getCurrent().putColors(effect.getPaletteGuid(), colors);
                // A mask index of -1 means no single mask, so the palette is selected as both
                // highlight and contour.
                if (effect.getMaskIndex() != -1) {
                    // The index is used against the masks cached for this pattern, so the masks
                    // have to be cached before this point.
                    YMKPrimitiveData.Mask.Position position = ((YMKPrimitiveData.Mask) LiveSettingCtrl.getCurrent()
                            .getMasks(effect.getPatternGuid()).get(effect.getMaskIndex())).getPosition();
                    switch (position) {
                        case HIGHLIGHT:
                            selectSkuWithSubType(effect.getBeautyMode(), effect.getPaletteGuid(), ItemSubType.HIGHLIGHT, channelId);
                            break;
                        case CONTOUR:
                            selectSkuWithSubType(effect.getBeautyMode(), effect.getPaletteGuid(), ItemSubType.CONTOUR, channelId);
                            break;
                        default:
                            break;
                    }
                } else {
                    selectSkuWithSubType(effect.getBeautyMode(), effect.getPaletteGuid(), ItemSubType.HIGHLIGHT, channelId);
                    selectSkuWithSubType(effect.getBeautyMode(), effect.getPaletteGuid(), ItemSubType.CONTOUR, channelId);
                }
            } else if (effect.getBeautyMode() == BeautyMode.EYE_SHADOW) {
                ArrayList colors = new ArrayList<>((Collection) loadPaletteColorsAsync(
                        getPalette(effect.getPaletteGuid(), Boolean.FALSE, channelId), channelId).blockingGet());
                LiveSettingCtrl.getCurrent().putColors(effect.getPaletteGuid(), colors);
                // The sku is selected only once for all eye shadow effects
                if (!eyeShadowSkuSelected) {
                    selectSkuByGuid(effect.getBeautyMode(),
                            SkuTemplateUtils.isPatternBasedMode(effect.getBeautyMode()) ? effect.getPatternGuid() : effect.getPaletteGuid(),
                            channelId);
                    eyeShadowSkuSelected = true;
                }
            } else if (effect.getBeautyMode() == BeautyMode.HAIR_DYE) {
                ArrayList colors = new ArrayList<>((Collection) loadPaletteColorsAsync(
                        getPalette(effect.getPaletteGuid(), Boolean.FALSE, channelId), channelId).blockingGet());
                LiveSettingCtrl.getCurrent().putColors(effect.getPaletteGuid(), colors);
                // A hair dye effect with a sku set guid selects the set's metadata, or the default
                // metadata when the set is not stored; it never falls back to a selection by guid.
                if (effect.getSkuSet() != null && !TextUtils.isEmpty(effect.getSkuSet().getGuid())) {
                    Optional<SkuSet> skuSet = (Optional) SkuSetTasks.findSkuSetAsync(effect.getSkuSet().getGuid(), channelId).blockingGet();
                    SkuMetadata skuMetadata = skuSet.isPresent() ? SkuSetUnit.toSkuMetadata(skuSet.get()) : SkuManager.DEFAULT_METADATA;
                    LiveSettingCtrl.getCurrent().setSkuSetGuid(effect.getBeautyMode(), effect.getSkuSet().getGuid());
                    selectSku(effect.getBeautyMode(), skuMetadata);
                } else {
                    selectSkuByGuid(effect.getBeautyMode(),
                            SkuTemplateUtils.isPatternBasedMode(effect.getBeautyMode()) ? effect.getPatternGuid() : effect.getPaletteGuid(),
                            channelId);
                }
            } else {
                selectSkuByGuid(effect.getBeautyMode(),
                        SkuTemplateUtils.isPatternBasedMode(effect.getBeautyMode()) ? effect.getPatternGuid() : effect.getPaletteGuid(),
                        channelId);
            }
            skuTraceScope.close();
            // Only these modes go on past their first effect
            if (effect.getBeautyMode() != BeautyMode.FACE_ART && effect.getBeautyMode() != contourMode
                    && effect.getBeautyMode() != BeautyMode.EYE_SHADOW && effect.getBeautyMode() != BeautyMode.HAIR_DYE) {
                break;
            }
        }
        return effects;
    }

    public static ListenableFuture<FunStickerTemplate> loadFunSticker(String guid, int version) {
        return loadFunStickerFromChannel(guid, version, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static void removeLookFromChannel(String guid, boolean deleteFiles, ChannelUnit.ChannelId channelId) {
        // The record is removed first, so the files are deleted only after the look is gone from
        // the database.
        deleteLookRecord(guid, channelId);
        if (deleteFiles) {
            deleteLookFiles(guid);
        }
    }

    @NonNull
    @WorkerThread
    public static YMKPrimitiveData.Payload2 getLook(String guid) {
        return findLook(guid, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static List<String> queryPatternIdsByType(String guid, YMKPrimitiveData.SourceType sourceType) {
        return (List) PatternPaletteInfoDao.queryPatternIdsByType(DatabaseHelper.getReadableDatabase(), guid,
                sourceType != null ? sourceType.name() : null);
    }

    public static boolean isDefaultLook(@NonNull YMKPrimitiveData.Payload2 look) {
        return look.getSourceType() == YMKPrimitiveData.SourceType.DEFAULT;
    }
}
