package com.torletro.youcammakeup.template;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.util.LruCache;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSet;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetDao;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetItem;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetItemDao;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetSupportedPattern;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetSupportedPatternDao;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.gson.JsonObject;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.Palette;
import com.pf.ymk.template.TemplateConsts;
import com.pf.ymk.template.TemplateInfo;

import app.network.response.GsonBaseResponse;
import app.network.response.LookListResponse;
import app.palette.ColorInfoQuery;
import pattern.palette.db.PatternPaletteInfo;
import app.multilayer.DatabaseHelper;
import app.launcher3.CursorUtils;
import z8.ColorDao;
import sw.Functions;
import lw.Completable;
import lw.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;
import org.w3c.dom.Node;

public final class PanelDataCenter {
    /**
     * Holds up to 256 entries; the least recently used entry is evicted first.
     */
    public static final LruCache<String, String> lookNameCache = new LruCache<>(256);
    public static final YMKPrimitiveData.EyebrowMode defaultEyebrowMode = YMKPrimitiveData.EyebrowMode.ORIGINAL;

    public enum ImageType {
        THUMBNAIL,
        PREVIEW_IMAGE,
        INPLACE,
        ;

        public static ImageType[] all() {
            return new ImageType[]{THUMBNAIL, PREVIEW_IMAGE, INPLACE};
        }
    }


    public static final List<BeautyMode> beautyModes;
    public static final List<BeautyMode> beautyModes2;

    public static class MaskColorList {
        public final List<Pair<YMKPrimitiveData.Mask, List<YMKPrimitiveData.MakeupColor>>> entries = new ArrayList<>();

        public void add(YMKPrimitiveData.Mask mask, List<YMKPrimitiveData.MakeupColor> colorList) {
            entries.add(Pair.create(mask, colorList));
        }

        /**
         * An out-of-range layer index returns null instead of throwing.
         */
        public List<YMKPrimitiveData.MakeupColor> getColors(final int layerIndex) {
            return isValidIndex(layerIndex) ? entries.get(layerIndex).second : null;
        }

        public int size() {
            return entries.size();
        }

        public YMKPrimitiveData.Mask getMask(final int layerIndex) {
            return isValidIndex(layerIndex) ? entries.get(layerIndex).first : null;
        }

        /**
         * A valid index lies in [0, size). An empty list has no valid index.
         */
        public boolean isValidIndex(final int layerIndex) {
            return layerIndex >= 0 && layerIndex < size();
        }
    }

    /**
     * Mutable boolean that can be shared by reference, so a change made through one holder is seen
     * by every place holding it.
     */
    public static class FlagHolder {
        public boolean enabled;
        public FlagHolder(boolean enabled) {
            this.enabled = enabled;
        }
        public boolean getEnabled() {
            return enabled;
        }
    }

    public static final class SkuSetTasks {

        public static Single<Set<String>> loadSkuSetIds(final List<String> skuGuids) {
            return loadSkuSetIdsOn(skuGuids, ChannelUnit.getDefaultChannelId());
        }

        public static Single<Set<String>> loadSkuSetIdsOn(final List<String> skuGuids,
                                                          final ChannelUnit.ChannelId channelId) {
            // Items found for the given ids are reduced to their sku GUIDs. The set removes
            // duplicates, and an empty input yields an empty set.
            return Single.fromCallable(() -> findSkuSetItemsByIds(channelId, skuGuids))
                    .flattenAsObservable(Functions.identity())
                    .collect(new HashSet<>(), SkuSetTasks::addGuidToSet)
                    .subscribeOn(DatabaseHelper.scheduler);
        }

        public static Single<Map<String, SkuSet>> loadAllSkuSets() {
            return Single.fromCallable(SkuSetTasks::findAllSkuSetMap)
                    .subscribeOn(DatabaseHelper.scheduler);
        }

        public static Single<Optional<SkuSet>> loadSkuSet(final String skuSetId) {
            return loadSkuSetOn(skuSetId, ChannelUnit.getDefaultChannelId());
        }

        public static Single<Optional<SkuSet>> loadSkuSetOn(final String skuSetId,
                                                            final ChannelUnit.ChannelId channelId) {
            return Single.fromCallable(() -> findSkuSetOptional(channelId, skuSetId))
                    .subscribeOn(DatabaseHelper.scheduler);
        }

        public static Single<List<SkuSet>> loadSkuSetsByType(final String type) {
            return Single.fromCallable(() -> findSkuSetsByType(type))
                    .subscribeOn(DatabaseHelper.scheduler);
        }

        public static Single<Collection<SkuSetItem>> loadSkuSetItems(final String skuSetId) {
            return Single.fromCallable(() -> findItemsBySkuSetId(skuSetId))
                    .subscribeOn(DatabaseHelper.scheduler);
        }

        public static Single<Collection<SkuSetSupportedPattern>> loadSupportedPatterns(final String skuSetId) {
            return Single.fromCallable(() -> findPatternsBySkuSetId(skuSetId))
                    .subscribeOn(DatabaseHelper.scheduler);
        }

        /**
         * A shimmer color of -1 is stored as index 0; any other value passes through unchanged.
         */
        public static Integer toColorIndex(final YMKPrimitiveData.MakeupColor c) {
            return c.getShimmerColor() == -1 ? 0 : c.getShimmerColor();
        }

        /**
         * Writes the colors, the palette and its pattern palette info of a palette template.
         * Runs inside the caller's transaction.
         */
        public static void writePaletteTemplate(List<TemplateInfo> allTemplateInfos, SQLiteDatabase helper,
                                                String paletteGuid, String templateTagGuid,
                                                YMKPrimitiveData.PaletteData paletteData,
                                                List<YMKPrimitiveData.Effect> effects,
                                                Collection<Integer> paletteShimmerIntensities) {
            // Colors are written before the palette row that refers to them. All writes share the
            // caller's transaction, so a failure rolls back the whole template.
            for (TemplateInfo ti : allTemplateInfos) {
                ColorDao.insertColor(helper, ti);
            }
            Palette palette = new Palette(
                    paletteGuid,
                    templateTagGuid,
                    allTemplateInfos.size(),
                    "",
                    paletteData.getSource(),
                    paletteData.getMode().name(),
                    paletteData.getPriority(),
                    0,
                    false,
                    "",
                    TemplateConsts.toTagName(paletteData.getType()),
                    "",
                    "",
                    true);
            // Indices run from 0 to count - 1, one per inserted color. Three colors give "0, 1,
            // 2".
            Collection<Integer> paletteIndices = new ArrayList<>();
            for (int i = 0; i < allTemplateInfos.size(); i++) {
                paletteIndices.add(i);
            }

            // Only the first effect's colors feed the shimmer list, so it lines up index by index
            // with the template infos built from the same colors. For example, shimmer colors -1,
            // 3 and 5 become "0, 3, 5".
            List<Integer> paletteShimmerColors = Lists.transform(effects.get(0).colors, SkuSetTasks::toColorIndex);
            PatternPaletteInfo.Options ppOptions;
            {
                JsonObject optionsJson = new JsonObject();
                // The intensities are joined in the order the colors were read, for example "10,
                // 20, 30", so position i belongs to palette index i.
                optionsJson.addProperty("shimmer_intensities", Joiner.on(", ").join(paletteShimmerIntensities));
                ppOptions = new PatternPaletteInfo.Options(optionsJson, false);
            }
            PatternPaletteInfo ppi = new PatternPaletteInfo.Builder()
                    .setPatternGuid(effects.get(0).externalPatternGUID)
                    .setTitle(paletteGuid)
                    .setIndices(Joiner.on(", ").join(paletteIndices))
                    .setMode(paletteData.getMode().name())
                    .setCount(allTemplateInfos.size())
                    .setShimmerColors(Joiner.on(", ").join(paletteShimmerColors))
                    .setVersion("" + effects.get(0).getVersion())
                    .setOptions(ppOptions)
                    .build();

            ColorInfoQuery.insertPalette(helper, palette, Collections.singletonList(ppi));
        }

        /**
         * Creates an All palette template for transferring payload in {@code effects}
         * to channel {@code channelId}. Returns the template GUID.
         */
        public static String createPaletteTemplate(final List<YMKPrimitiveData.Effect> effects, ChannelUnit.ChannelId channelId) {

            YMKPrimitiveData.PaletteData paletteData = PanelDataCenter.resolvePalette(effects.get(0).getPaletteGuid(), Boolean.FALSE, channelId);
            final String paletteType = TemplateConsts.toTagName(paletteData.getType());
            List<TemplateInfo> allTemplateInfos = new ArrayList<>();
            Collection<Integer> paletteShimmerIntensities = new ArrayList<>();
            final String paletteGuid = TemplateUtils.generateGuid();
            final String templateTagGuid = TemplateUtils.generateGuid();
            for (YMKPrimitiveData.MakeupColor tc : effects.get(0).colors) {
                paletteShimmerIntensities.add(tc.getShimmerIntensity());
                JSONObject jExtraData = YMKPrimitiveData.MakeupColor.ExtraData.create(0, 0,
                        tc.getGlossiness(), tc.getTransparency(), "", tc.getShimmerIntensity(), "");
                allTemplateInfos.add(new TemplateInfo(
                        templateTagGuid,
                        paletteType,
                        TemplateUtils.toHexColor(tc.getColor()),
                        "0",
                        paletteData.getMode().name(),
                        jExtraData.toString(), "", ""));
            }
            SQLiteDatabase helper = DatabaseHelper.getDatabase(channelId);
            // A missing database for the channel fails here, before any row is written.
            Objects.requireNonNull(helper);

            // The colors, the palette and the pattern info are committed together or not at all.
            CursorUtils.runInTransaction(helper, () -> writePaletteTemplate(allTemplateInfos, helper, paletteGuid,
                    templateTagGuid, paletteData, effects, paletteShimmerIntensities));

            // The palette GUID is returned, not the tag GUID, because callers look the template up
            // by palette.
            return paletteGuid;
        }

        @WorkerThread
        public static void insertSkuSet(SQLiteDatabase db, LookListResponse.Look look, boolean keepDeleteFlag) {
            // The set row, then one row per item and one per supported pattern, are inserted under
            // the same sku set id. The caller is expected to have removed any earlier rows for
            // that id.
            SkuSetDao.insert(db, new SkuSet.Builder(look.skuSetId)
                    .setType(look.type)
                    .setVendor(look.vendor)
                    .setCustomerId(look.customerId)
                    .setLastModified(look.lastModified)
                    .setMakeupVersion(look.makeupVersion)
                    .setMetadata(buildSkuSetDetailsJson(look))
                    .setDeleted(keepDeleteFlag)
                    .build());
            for (LookListResponse.LookItem item : look.getItems()) {
                SkuSetItemDao.insert(db, new SkuSetItem.Builder(look.skuSetId)
                        .setSkuGuid(item.skuGuid)
                        .setItemGuid(item.itemGuid)
                        .setMetadata(GsonBaseResponse.GSON.toJson(Collections.emptyMap()))
                        .build());
            }
            for (LookListResponse.LookPattern pattern : look.getSupportedPatterns()) {
                SkuSetSupportedPatternDao.insert(db, new SkuSetSupportedPattern.Builder(look.skuSetId)
                        .setPatternGuid(pattern.patternGuid)
                        .setMetadata(buildPatternDetailsJson(pattern))
                        .build());
            }
        }

        public static String buildSkuSetDetailsJson(final LookListResponse.Look look) {
            return GsonBaseResponse.GSON.toJson(new SkuSet.SkuSetDetails(look.name, look.thumbnail, look.shoppingUrl), SkuSet.SkuSetDetails.class);
        }

        public static String buildPatternDetailsJson(final LookListResponse.LookPattern pattern) {
            return GsonBaseResponse.GSON.toJson(new SkuSetSupportedPattern.PatternDetails(pattern.thumbnail, GsonBaseResponse.GSON.toJson(pattern.getColorReferences(), ArrayList.class), pattern.ombreRange, pattern.ombreLineOffset), SkuSetSupportedPattern.PatternDetails.class);
        }

        /**
         * The thumbnail is kept from the stored pattern, while the color references, range and
         * line offset are replaced by the arguments.
         */
        public static String buildPatternJsonWith(SkuSetSupportedPattern skuSetPattern, float lineOffset, float range, String colorRefs) {
            return GsonBaseResponse.GSON.toJson(new SkuSetSupportedPattern.PatternDetails(skuSetPattern.getDetails().thumbnail, colorRefs, range, lineOffset), SkuSetSupportedPattern.PatternDetails.class);
        }

        @WorkerThread
        public static void deleteSkuSetData(SQLiteDatabase db, String skuSetId) {
            // All three tables are keyed by the sku set id, so deleting by that id clears the set
            // row, its items and its supported patterns together.
            SkuSetDao.deleteById(db, skuSetId);
            SkuSetItemDao.deleteById(db, skuSetId);
            SkuSetSupportedPatternDao.deleteById(db, skuSetId);
        }

        @WorkerThread
        public static void syncSkuSetsFromLooks(Iterable<LookListResponse.Look> looks,
                                                SQLiteDatabase db,
                                                final boolean keepDeleteFlag) {
            for (LookListResponse.Look look : looks) {
                SkuSet skuSet = SkuSetDao.findById(db, look.skuSetId);
                if (skuSet == null) {
                    insertSkuSet(db, look, keepDeleteFlag);
                } else {
                    // Only update when the incoming look is newer than the stored sku set
                    if (skuSet.getLastModified() < look.lastModified) {
                        // Old rows are removed first so the inserts below do not collide with, or
                        // add to, the previous items and patterns of the same sku set id.
                        deleteSkuSetDataAsync(db, look.skuSetId);
                        // The deleted flag survives a refresh only when the caller asks to keep it
                        // and the stored row was already deleted; otherwise the refreshed row is
                        // stored as not deleted.
                        insertSkuSet(db, look, keepDeleteFlag && skuSet.isDeleted());
                    }
                }
            }
        }

        public static Completable syncLooksAsync(final Iterable<LookListResponse.Look> looks, final boolean keepDeleteFlag) {
            return syncLooksWith(looks, keepDeleteFlag, ChannelUnit.getDefaultChannelId());
        }

        public static Completable syncLooksWith(final Iterable<LookListResponse.Look> looks, final boolean keepDeleteFlag,
                                                final ChannelUnit.ChannelId channelId) {
            return Completable.fromAction(() -> syncSkuSetsFromLooksOn(channelId, looks, keepDeleteFlag))
                    .subscribeOn(DatabaseHelper.scheduler);
        }

        @WorkerThread
        public static void syncSkuSetsFromLooksOn(final ChannelUnit.ChannelId channelId, final Iterable<LookListResponse.Look> looks,
                                                  final boolean keepDeleteFlag) {
            SQLiteDatabase db = DatabaseHelper.getDatabase(channelId);
            // The whole sync runs in one transaction, so a failure part way through leaves no look
            // half written.
            CursorUtils.runInTransaction(db, () -> PanelDataCenter.SkuSetTasks.syncSkuSetsFromLooks(looks, db, keepDeleteFlag));
        }

        @WorkerThread
        public static void deleteSkuSetDataAsync(final SQLiteDatabase db, final String skuSetId) {
            // This runs the delete in its own transaction block, even when it is called from
            // inside an outer one.
            CursorUtils.runInTransaction(db, () -> deleteSkuSetData(db, skuSetId));
        }

        @WorkerThread
        public static void reconcileSkuSets(SQLiteDatabase db, Iterable<LookListResponse.Look> looks) {
            Map<String, SkuSet> skuSetMap = SkuSetDao.findAllSyncStates(db);
            // Removing from the key set also removes from the map; what stays is absent from the looks
            Set<String> deletedSkuSetIds = skuSetMap.keySet();
            for (LookListResponse.Look look : looks) {
                SkuSet skuSet = skuSetMap.get(look.skuSetId);
                if (skuSet == null) {
                    insertSkuSet(db, look, false);
                } else {
                    // Strictly newer only: an equal lastModified keeps the stored row, so
                    // re-running a sync with the same looks writes nothing.
                    if (skuSet.getLastModified() < look.lastModified) {
                        deleteSkuSetDataAsync(db, look.skuSetId);
                        insertSkuSet(db, look, false);
                        deletedSkuSetIds.remove(look.skuSetId);
                    } else if (skuSet.isDeleted()) {
                        SkuSetDao.resetDeletedFlag(db, Collections.singletonList(look.skuSetId));
                        deletedSkuSetIds.remove(look.skuSetId);
                    } else {
                        deletedSkuSetIds.remove(look.skuSetId);
                    }
                }
            }
            // Rows already marked deleted are left alone; only live rows whose look disappeared
            // have their data removed.
            for (String skuSetId : deletedSkuSetIds) {
                final SkuSet skuSet = skuSetMap.get(skuSetId);
                if (!skuSet.isDeleted()) {
                    deleteSkuSetDataAsync(db, skuSetId);
                }
            }
        }

        @WorkerThread
        public static void reconcileSkuSetsAsync(Iterable<LookListResponse.Look> looks) {
            // Reconciling always targets the writable default database, whatever channel the looks
            // came from.
            SQLiteDatabase db = DatabaseHelper.getWritableDatabase();
            CursorUtils.runInTransaction(db, () -> reconcileSkuSets(db, looks));
        }

        @WorkerThread
        public static void replacePatternRow(SQLiteDatabase db, SkuSetSupportedPattern skuSetPatterns) {
            SkuSetSupportedPatternDao.replace(db, skuSetPatterns);
        }

        @WorkerThread
        public static void replacePatternAsync(SkuSetSupportedPattern skuSetPatterns) {
            SQLiteDatabase db = DatabaseHelper.getWritableDatabase();
            CursorUtils.runInTransaction(db, () -> replacePatternRow(db, skuSetPatterns));
        }

        public static Completable reconcileSkuSetsCompletable(Iterable<LookListResponse.Look> looks) {
            return Completable.fromAction(() -> reconcileSkuSetsAsync(looks))
                    .subscribeOn(DatabaseHelper.scheduler);
        }

        public static Completable replacePatternCompletable(SkuSetSupportedPattern skuSetPatterns) {
            return Completable.fromAction(() -> replacePatternAsync(skuSetPatterns))
                    .subscribeOn(DatabaseHelper.scheduler);
        }

        @WorkerThread
        public static Collection<SkuSetItem> findSkuSetItemsByIds(final ChannelUnit.ChannelId channelId, final List<String> skuGuids) {
            return SkuSetItemDao.findBySkuSetIds(DatabaseHelper.getReadableDatabaseFor(channelId), skuGuids);
        }

        public static void addGuidToSet(final Set<String> ids, final SkuSetItem item) {
            ids.add(item.getSkuGuid());
        }

        public static Map<String, SkuSet> findAllSkuSetMap() {
            return SkuSetDao.findAllSyncStates(DatabaseHelper.getReadableDatabase());
        }

        public static Optional<SkuSet> findSkuSetOptional(final ChannelUnit.ChannelId channelId, final String skuSetId) {
            SkuSet skuSet = SkuSetDao.findById(DatabaseHelper.getReadableDatabaseFor(channelId), skuSetId);
            // A missing row becomes an absent Optional, so subscribers never receive null.
            return skuSet != null ? Optional.of(skuSet) : Optional.absent();
        }

        public static List<SkuSet> findSkuSetsByType(final String type) {
            return SkuSetDao.findByType(DatabaseHelper.getReadableDatabase(), type, null);
        }

        public static Collection<SkuSetItem> findItemsBySkuSetId(final String skuSetId) {
            return SkuSetItemDao.findBySkuSetId(DatabaseHelper.getReadableDatabase(), skuSetId);
        }

        public static Collection<SkuSetSupportedPattern> findPatternsBySkuSetId(final String skuSetId) {
            return SkuSetSupportedPatternDao.findBySkuSetId(DatabaseHelper.getReadableDatabase(), skuSetId);
        }

        /**
         * Creates a palette template for {@code effects} on the default channel and emits its GUID.
         */
        @WorkerThread
        public static Single<String> generatePaletteTemplate(@NonNull List<YMKPrimitiveData.Effect> effects) {
            return generatePaletteTemplateWith(effects, ChannelUnit.getDefaultChannelId());
        }

        @WorkerThread
        public static Single<String> generatePaletteTemplateWith(@NonNull List<YMKPrimitiveData.Effect> effects, ChannelUnit.ChannelId channelIdForTemplate) {
            return Single.fromCallable(() -> createPaletteTemplate(effects, channelIdForTemplate))
                          .subscribeOn(DatabaseHelper.scheduler);
        }

    }

    @Deprecated
    public static class LocalizedText {

        public final LocalizedString localizedString;

        public LocalizedText() {
            this.localizedString = new LocalizedString();
        }

        public LocalizedText(String defaultValue) {
            this.localizedString = new LocalizedString(defaultValue);
        }

        public LocalizedText(Node node) {
            this.localizedString = new LocalizedString(node);
        }

        public final void setText(String defaultValue) {
            localizedString.setDefaultValue(defaultValue);
        }

        public String getText() {
            return localizedString.getLocalizedValue();
        }

        public JSONObject toJson() {
            return this.localizedString.toJson();
        }
    }

    @Deprecated
    public static class LegacyLocalizedText extends LocalizedText {

    }

    public static class TattooMask {

        public final Point startPoint;
        public final Point endPoint;
        public final Point anchorPoint;
        public final Point controlPoint;
        public final TattooPosition position;
        public final TattooEyeShadowSide eyeShadowSideUnused;
        public final int sizeUnused;
        public final String maskPath;
        public final String maskGuid;
        public final TattooBlendMode blendMode;
        public final int opacity;
        public final Point topPoint;
        public final Point bottomPoint;
        public final Point centerPoint;
        public final TattooEyeShadowSide eyeShadowSide;

        public Point getTopPoint() {
            return topPoint;
        }

        public Point getCenterPoint() {
            return centerPoint;
        }

        public Point getBottomPoint() {
            return bottomPoint;
        }

        public enum TattooPosition {
            LEFT,
            RIGHT,
            UPPER,
            LOWER,
            NONE,
            ;

            public static TattooPosition[] all() {
                return new TattooPosition[]{LEFT, RIGHT, UPPER, LOWER, NONE};
            }

        }

        public enum TattooEyeShadowSide {
            BOTH,
            LEFT,
            RIGHT;

            public static TattooEyeShadowSide[] all() {
                return new TattooEyeShadowSide[]{BOTH, LEFT, RIGHT};
            }
        }

        public enum TattooBlendMode {
            NORMAL_ON_SKIN,
            NORMAL,
            MULTIPLY_ON_SKIN,
            MULTIPLY,
            NATURE_ON_SKIN,
            NATURE,
            ;

            public static TattooBlendMode[] all() {
                return new TattooBlendMode[]{NORMAL_ON_SKIN, NORMAL, MULTIPLY_ON_SKIN, MULTIPLY,
                        NATURE_ON_SKIN, NATURE};
            }
        }

        public TattooMask(
                final String maskGuid,
                final String maskPath,
                final TattooPosition position,
                final Point anchorPoint,
                final Point startPoint,
                final Point endPoint,
                final Point controlPoint,
                final TattooEyeShadowSide eyeShadowSide,
                final Point topPoint,
                final Point bottomPoint,
                final Point centerPoint,
                final int size,
                final TattooEyeShadowSide eyeShadowSideUnused,
                final TattooBlendMode blendMode,
                final int opacity) {
            this.maskGuid = maskGuid;
            this.maskPath = maskPath;
            this.position = position;
            this.anchorPoint = anchorPoint;
            this.startPoint = startPoint;
            this.endPoint = endPoint;
            this.controlPoint = controlPoint;
            this.eyeShadowSideUnused = eyeShadowSide;
            this.topPoint = topPoint;
            this.bottomPoint = bottomPoint;
            this.centerPoint = centerPoint;
            this.sizeUnused = size;
            this.eyeShadowSide = eyeShadowSideUnused;
            this.blendMode = blendMode;
            this.opacity = opacity;
        }

        public String getMaskPath() {
            return maskPath;
        }

        /**
         * The integer codes follow declaration order, 0 to 5. Any other value, including null,
         * maps to 0, the same as NORMAL_ON_SKIN.
         */
        public static int blendModeToInt(final TattooBlendMode mode) {
            if (mode == TattooBlendMode.NORMAL_ON_SKIN) return 0;
            if (mode == TattooBlendMode.NORMAL) return 1;
            if (mode == TattooBlendMode.MULTIPLY_ON_SKIN) return 2;
            if (mode == TattooBlendMode.MULTIPLY) return 3;
            if (mode == TattooBlendMode.NATURE_ON_SKIN) return 4;
            if (mode == TattooBlendMode.NATURE) return 5;
            return 0;
        }

        public TattooBlendMode getBlendMode() {
            return this.blendMode;
        }

        public int getOpacity() {
            return this.opacity;
        }

        public Point getControlPoint() {
            return controlPoint;
        }

        public Point getAnchorPoint() {
            return anchorPoint;
        }

        public Point getEndPoint() {
            return endPoint;
        }

        public Point getStartPoint() {
            return startPoint;
        }

        public TattooPosition getPosition() {
            return position;
        }

        /**
         * Matching ignores case, so "left" and "LEFT" both match. Any other text gives NONE. A
         * null argument throws.
         */
        public static TattooPosition parsePosition(String pos) {
            if (pos.equalsIgnoreCase(TattooPosition.LEFT.name())) {
                return TattooPosition.LEFT;
            }
            if (pos.equalsIgnoreCase(TattooPosition.RIGHT.name())) {
                return TattooPosition.RIGHT;
            }
            if (pos.equalsIgnoreCase(TattooPosition.UPPER.name())) {
                return TattooPosition.UPPER;
            }
            if (pos.equalsIgnoreCase(TattooPosition.LOWER.name())) {
                return TattooPosition.LOWER;
            }
            return TattooPosition.NONE;
        }

        /**
         * Unrecognised text falls back to NORMAL_ON_SKIN, which matches the fallback code 0 in
         * blendModeToInt.
         */
        public static TattooBlendMode parseBlendMode(String mode) {
            if (mode.equalsIgnoreCase(TattooBlendMode.NORMAL_ON_SKIN.name())) {
                return TattooBlendMode.NORMAL_ON_SKIN;
            }
            if (mode.equalsIgnoreCase(TattooBlendMode.NORMAL.name())) {
                return TattooBlendMode.NORMAL;
            }
            if (mode.equalsIgnoreCase(TattooBlendMode.MULTIPLY_ON_SKIN.name())) {
                return TattooBlendMode.MULTIPLY_ON_SKIN;
            }
            if (mode.equalsIgnoreCase(TattooBlendMode.MULTIPLY.name())) {
                return TattooBlendMode.MULTIPLY;
            }
            if (mode.equalsIgnoreCase(TattooBlendMode.NATURE_ON_SKIN.name())) {
                return TattooBlendMode.NATURE_ON_SKIN;
            }
            if (mode.equalsIgnoreCase(TattooBlendMode.NATURE.name())) {
                return TattooBlendMode.NATURE;
            }
            return TattooBlendMode.NORMAL_ON_SKIN;
        }

        /**
         * Unrecognised text falls back to BOTH.
         */
        public static TattooEyeShadowSide parseEyeShadowSide(String side) {
            if (side.equalsIgnoreCase(TattooEyeShadowSide.BOTH.name())) {
                return TattooEyeShadowSide.BOTH;
            }
            if (side.equalsIgnoreCase(TattooEyeShadowSide.LEFT.name())) {
                return TattooEyeShadowSide.LEFT;
            }
            if (side.equalsIgnoreCase(TattooEyeShadowSide.RIGHT.name())) {
                return TattooEyeShadowSide.RIGHT;
            }
            return TattooEyeShadowSide.BOTH;
        }

        public TattooEyeShadowSide getEyeShadowSide() {
            return this.eyeShadowSide;
        }
    }

    /**
     * Pairs an applier with a shared flag holder, so the flag can be toggled after the pair is
     * created.
     */
    public static class EffectFlagPair extends Pair<ApplyEffectCtrl.Applier, FlagHolder> {
        public EffectFlagPair(ApplyEffectCtrl.Applier applier, FlagHolder flagHolder) {
            super(applier, flagHolder);
        }
    }
}
