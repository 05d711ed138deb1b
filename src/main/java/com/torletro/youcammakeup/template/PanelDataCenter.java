package com.torletro.youcammakeup.template;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import quavirio.QuaviRioDao;
import app.palette.ColorInfoQuery;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.database.ymk.background.BackgroundInfo;
import com.torletro.youcammakeup.database.ymk.background.BackgroundInfoDao;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackInfoDao;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemInfoDao;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.jniproxy.UIEyebrowMode;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit.ChannelId;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.utility.iap.CheckPurchaseTask;
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.EffectInfo;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.PatternInfo;
import app.launcher3.CursorUtils;
import favoritelook.FavoriteLookCatalog;
import favoritelook.FavoriteLookDao;
import favoritelook.FavoriteLookInfo;
import data.favoritelook.LookQueries;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import lw.n_2;
import lw.u_2;
import makeupitem.MakeupItemDao;
import pattern.palette.db.PeltaRelCatalog;
import pattern.palette.db.PatternPaletteInfo;
import pattern.palette.db.PatternPaletteInfoDao;
import app.multilayer.DatabaseHelper;
import threading.ThreadChecks;

public final class PanelDataCenter {

    public enum SupportMode {
        EDIT("Edit"),
        LIVE("Live"),
        ALL("All");

        private final String xml;

        SupportMode(String value) {
            this.xml = value;
        }

        public String getXml() {
            return xml;
        }

        public static SupportMode fromXml(String xml) {
            for (SupportMode mode : values()) {
                if (mode.xml.equalsIgnoreCase(xml)) {
                    return mode;
                }
            }

            // Unknown, null or empty input falls back to EDIT rather than failing, so a missing
            // attribute reads as edit-only. Matching ignores case, so "live" and "LIVE" both give
            // LIVE.
            return SupportMode.EDIT;
        }

        /**
         * Returns a new array on each call, so callers may change it without touching the enum.
         */
        public static SupportMode[] allModes() {
            return new SupportMode[] {
                EDIT, LIVE, ALL
            };
        }
    }

    public static final YMKPrimitiveData.EyebrowMode defaultEyebrowMode =
        YMKPrimitiveData.EyebrowMode.ORIGINAL;

    /**
     * Holds at most 256 entries; the least recently used entry is dropped first, and LruCache is
     * thread-safe for single calls.
     */
    public static final LruCache<String, String> nameCache = new LruCache<>(256);

    /**
     * Each mode here is also listed in beautyModes.
     */
    public static final Set<BeautyMode> hdrBeautyModes =
        ImmutableSet.of(BeautyMode.EYE_WEAR,
                        BeautyMode.HAIR_BAND,
                        BeautyMode.HAT);

    public static final List<BeautyMode> beautyModes =
        ImmutableList.of(BeautyMode.EYE_SHADOW,
                         BeautyMode.EYE_LINES,
                         BeautyMode.EYE_LASHES,
                         BeautyMode.EYE_BROW,
                         BeautyMode.EYE_CONTACT,
                         BeautyMode.LIP_STICK,
                         BeautyMode.BLUSH,
                         BeautyMode.SKIN_TONER,
                         BeautyMode.FACE_CONTOUR,
                         BeautyMode.WIG,
                         BeautyMode.HAIR_DYE,
                         BeautyMode.DOUBLE_EYELID,
                         BeautyMode.FACE_ART,
                         BeautyMode.EYE_WEAR,
                         BeautyMode.HAIR_BAND,
                         BeautyMode.NECKLACE,
                         BeautyMode.EARRINGS,
                         BeautyMode.HAT);

    public static final List<BeautyMode> beautyModes2 =
        ImmutableList.of(BeautyMode.LIP_SIZE,
                         BeautyMode.LIP_WIDTH,
                         BeautyMode.LIP_HEIGHT,
                         BeautyMode.LIP_HEIGHT_UPPER,
                         BeautyMode.LIP_HEIGHT_LOWER,
                         BeautyMode.LIP_PEAK,
                         BeautyMode.LIP_PLUMPER,
                         BeautyMode.LIP_WRINKLE,
                         BeautyMode.FACE_RESHAPE,
                         BeautyMode.FACE_RESHAPE_LEFT,
                         BeautyMode.FACE_RESHAPE_RIGHT,
                         BeautyMode.HEAD_SIZE,
                         BeautyMode.V_SHAPE_FACE,
                         BeautyMode.V_SHAPE_FACE_LEFT,
                         BeautyMode.V_SHAPE_FACE_RIGHT,
                         BeautyMode.CHIN_RESHAPE,
                         BeautyMode.CHIN_RESHAPE_LEFT,
                         BeautyMode.CHIN_RESHAPE_RIGHT,
                         BeautyMode.POINTY_CHIN,
                         BeautyMode.POINTY_CHIN_LEFT,
                         BeautyMode.POINTY_CHIN_RIGHT,
                         BeautyMode.CHIN_LENGTH,
                         BeautyMode.FACE_MIDDLE,
                         BeautyMode.FACE_SHORTEN,
                         BeautyMode.FACE_LESSEN,
                         BeautyMode.FACE_LESSEN_LEFT,
                         BeautyMode.FACE_LESSEN_RIGHT,
                         BeautyMode.FACE_WIDTH,
                         BeautyMode.APPLE_CHEEK,
                         BeautyMode.FACE_CHEEKBONE,
                         BeautyMode.FACE_JAW,
                         BeautyMode.FACE_FOREHEAD,
                         BeautyMode.FACE_TEMPLE,
                         BeautyMode.FACE_TEMPLE_LEFT,
                         BeautyMode.FACE_TEMPLE_RIGHT,
                         BeautyMode.CONTOUR_NOSE,
                         BeautyMode.NOSE_SIZE,
                         BeautyMode.NOSE_LENGTH,
                         BeautyMode.NOSE_BRIDGE,
                         BeautyMode.NOSE_TIP,
                         BeautyMode.NOSE_WING,
                         BeautyMode.NOSE_WIDTH,
                         BeautyMode.NOSE_ROOT,
                         BeautyMode.EYE_SIZE,
                         BeautyMode.EYE_SIZE_LEFT,
                         BeautyMode.EYE_SIZE_RIGHT,
                         BeautyMode.EYE_WIDTH,
                         BeautyMode.EYE_HEIGHT,
                         BeautyMode.EYE_DISTANCE,
                         BeautyMode.EYE_SLANT,
                         BeautyMode.EYE_POSITION,
                         BeautyMode.EYE_POSITION_LEFT,
                         BeautyMode.EYE_POSITION_RIGHT,
                         BeautyMode.EYE_INNER,
                         BeautyMode.EYE_INNER_LEFT,
                         BeautyMode.EYE_INNER_RIGHT,
                         BeautyMode.EYE_OUTER,
                         BeautyMode.EYE_OUTER_LEFT,
                         BeautyMode.EYE_OUTER_RIGHT,
                         BeautyMode.EYE_UNDER,
                         BeautyMode.EYE_UNDER_LEFT,
                         BeautyMode.EYE_UNDER_RIGHT,
                         BeautyMode.EYE_TAIL,
                         BeautyMode.EYE_TAIL_LEFT,
                         BeautyMode.EYE_TAIL_RIGHT);

    public static boolean isNotInWinbackList(String guid) {
        return !CheckPurchaseTask.INSTANCE
            .getResult()
            .winbackGuids
            .contains(guid);
    }

    public static List<String> filterNonWinbackItems(List<String> guids) {

        // Without an account hold and no subscription, the caller's own list is returned as is,
        // not a copy. Only in the hold case does a new mutable list come back.
        if (!IAPPrefHelper.hasAccountHoldWithoutSubscription()) {
            return guids;
        }

        // Collections2.filter gives a lazy view, so it is copied into a new list here. The
        // predicate reads the current purchase-check result once per guid during the copy.
        return Lists.newArrayList(Collections2.filter(guids, PanelDataCenter::isNotInWinbackList));
    }

    public static boolean isNotInCheckedPurchases(String guid) {
        return !CheckPurchaseTask.INSTANCE
            .getResult()
            .accountHoldGuids
            .contains(guid);
    }

    public static List<String> filterAccountHoldItems(List<String> guids) {

        // As with the winback filter, the original list is returned unchanged unless the account
        // is on hold without a subscription.
        if (!IAPPrefHelper.hasAccountHoldWithoutSubscription()) {
            return guids;
        }

        return Lists.newArrayList(Collections2.filter(guids, PanelDataCenter::isNotInCheckedPurchases));
    }

    @WorkerThread
    public static void deleteLooks(final List<String> setGuids) {
        SQLiteDatabase db = DatabaseHelper.getWritableDatabase();
        FavoriteLookDao.delete(db, setGuids);

        // Listeners are notified only after the delete call returns. An exception from the delete
        // skips the notification.
        TemplateUtils.notifyTemplatesChanged();
    }

    @WorkerThread
    public static void clearQuaviRioData() {
        final SQLiteDatabase db = DatabaseHelper.getWritableDatabase();

        // The delete runs inside a transaction on the writable database.
        CursorUtils.runInTransaction(db, () -> deleteAnimatedTemplates(db));
    }

    public static String getLookDisplayName(YMKPrimitiveData.LookInfo lookInfo) {
        // The default original look always shows the localized "original" string, whatever name is
        // stored for it.
        return isDefaultOriginalLook(lookInfo.getGuid())
                ? Globals.getApplication().getResources().getString(R.string.common_original)
                : lookInfo.getName().getLocalizedValue();
    }

    public static boolean isHexString(@NonNull String string) {
        // An empty string counts as hex, since there are no characters to reject.
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            boolean valid = ((c >= '0' && c <= '9') ||
                    (c >= 'a' && c <= 'f') ||
                    (c >= 'A' && c <= 'F'));
            if (!valid) {
                return false;
            }
        }
        return true;
    }

    @WorkerThread
    public static boolean isOriginalEyebrowAtIntensity(float intensity, @NonNull String lookName) {
        // Intensities above 17 never count as the original eyebrow, and the pattern lookup is
        // skipped for them; 17 itself still goes on to the lookup.
        if (intensity > 17) {
            return false;
        }

        // A look with no pattern found is treated as not using the original eyebrow mode.
        YMKPrimitiveData.ItemInfo itemInfo = findPattern(lookName);
        if (itemInfo == null) {
            return false;
        }

        return itemInfo.getPattern().getEyebrowMode() == UIEyebrowMode.EYEBROW_ORIGINAL_MODE;
    }

    /** Checks that every given look is in the database. */
    @WorkerThread
    public static boolean areLooksInDatabase(Iterable<String> lookGuids, SQLiteDatabase db) {
        // An empty iterable returns true. The check stops at the first look that is missing.
        for (String lookGuid : lookGuids) {
            if (!FavoriteLookDao.exists(db, lookGuid)) {
                return false;
            }
        }
        return true;
    }

    /** Gets lipstick palette names of every style. */
    @WorkerThread
    public static List<String> getAllLipstickPaletteNames(int finish) {
        return getLipstickPaletteNamesForStyles(finish, ChannelUnit.getDefaultChannelId());
    }

    /** Gets lipstick palette names of every style. */
    @WorkerThread
    public static List<String> getLipstickPaletteNamesForStyles(int finish, ChannelId channelId) {
        List<String> names = new ArrayList<>();
        // NONE is skipped; every other style contributes its palette names in enum declaration
        // order.
        for (YMKPrimitiveData.LipstickStyle.Style style : YMKPrimitiveData.LipstickStyle.Style.values()) {
            if (style != YMKPrimitiveData.LipstickStyle.Style.NONE) {
                List<String> styleNames = getLipstickPaletteNames(style, finish, channelId);
                names.addAll(styleNames);
                // The reversal runs on the whole accumulated list after each style's names are
                // appended, so names already added by earlier styles are reordered as well.
                if (!style.isAscendingOrder()) {
                    Collections.reverse(names);
                }
            }
        }
        return names;
    }

    /** Gets localized names of the looks of the given source type. */
    @WorkerThread
    public static List<String> getLocalizedNamesBySource(YMKPrimitiveData.SourceType sourceType) {
        return getLocalizedNamesForSource(sourceType, ChannelUnit.getDefaultChannelId());
    }

    /** Gets localized names of the looks of the given source type. */
    @WorkerThread
    public static List<String> getLocalizedNamesForSource(YMKPrimitiveData.SourceType sourceType, ChannelId channelId) {
        List<String> names = new ArrayList<>();
        // Reads from the given channel's database, and each stored name is turned into its
        // localized value.
        for (String name : FavoriteLookDao.getNamesBySourceType(DatabaseHelper.getChannelDatabase(channelId), sourceType.name())) {
            names.add(new LocalizedString(name).getLocalizedValue());
        }
        return names;
    }

    // Database
    public static void restoreFromDirectory(SQLiteDatabase db, String rootDir) {
        File rootDirFile = new File(rootDir);
        File[] childFiles = rootDirFile.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read.
        if (childFiles == null) {
            return;
        }

        // Recurses into every subdirectory, and any file named makeup_template.xml at any depth is
        // restored. An unreadable directory yields null from listFiles and is skipped silently.
        for (File childFile : childFiles) {
            if (childFile.isDirectory()) {
                restoreFromDirectory(db, childFile.getAbsolutePath());
            } else if ("makeup_template.xml".equals(childFile.getName())) {
                restoreFromBackup(db, childFile);
            }
        }
    }

    public static lw.a_2 setBackgroundsDeletedAsync(final Collection<String> backgroundGuidList) {
        // Deferred: nothing is written until the returned task is subscribed, and then the work
        // runs on the database scheduler.
        return lw.a_2.B(() -> setBackgroundDeleted(backgroundGuidList))
                .P(DatabaseHelper.SCHEDULER);
    }

    public static void setBackgroundDeleted(final Collection<String> backgroundGuidList) {
        // Passes false as the flag for every guid in the collection.
        BackgroundInfoDao.INSTANCE
            .setDeleted(DatabaseHelper.getDatabase(), backgroundGuidList, false);
    }

    public static void setEffectDeleted(Collection<String> effectGuidList) {
        EffectPackInfoDao.INSTANCE
            .setDeleted(DatabaseHelper.getDatabase(), effectGuidList, false);
    }

    public static lw.a_2 setEffectsDeletedAsync(Collection<String> effectGuidList) {
        return lw.a_2.B(() -> setEffectDeleted(effectGuidList))
                .P(DatabaseHelper.SCHEDULER);
    }

    public static void applyDeletionBatch(List<String> looks,
                                          List<String> effects,
                                          List<String> backgrounds,
                                          List<String> donts,
                                          ChannelId channelId) {
        // Order matters: looks are deleted first, then per-effect look data is cleared, then
        // background entries are removed, and only then are SKUs unmarked.
        deleteLooks(looks);
        // A null effects or backgrounds list throws here; only "donts" is allowed to be null.
        for (String id : effects) {
            clearLookData(id);
        }
        for (String id : backgrounds) {
            removeTemplateEntry(id);
        }
        // Null or empty "donts" ends the batch early. The looks, effects and backgrounds above
        // have already been processed by that point.
        if (CollectionUtils.isEmpty(donts)) {
            return;
        }
        SkuManager.unmarkSkusDeleted(donts, channelId);
    }

    public static lw.a_2 applyDeletionBatchAsync(final List<String> looks,
                                                 final List<String> effects,
                                                 final List<String> backgrounds,
                                                 final List<String> donts,
                                                 final ChannelId channelId) {
        return lw.a_2.B(() -> applyDeletionBatchSafely(looks, effects, backgrounds, donts, channelId))
                .P(DatabaseHelper.SCHEDULER);
    }

    public static void applyDeletionBatchSafely(
        List<String> looks,
        List<String> effects,
        List<String> backgrounds,
        List<String> donts,
        ChannelId channelId) {

        SQLiteDatabase db = DatabaseHelper.getWritableDatabase();

        try {
            // The whole batch runs in one transaction, so a failure in any step rolls back every
            // deletion in it. The exception is logged and swallowed, so callers of the async form
            // see success even when nothing was applied.
            CursorUtils.runInTransaction(db, () -> applyDeletionBatch(looks, effects, backgrounds, donts, channelId));
        } catch (Throwable e) {
            Log.wtfFromThrowable("PanelDataCenter", e);
        }
    }

    public static void deleteAnimatedTemplates(SQLiteDatabase db) {
        QuaviRioDao.effectDao.deleteAll(db);
    }

    public static u_2<Boolean> isLookUsableAsync(final String lookGuid) {
        return u_2
                .D(() -> isLookUsable(lookGuid))
                .W(DatabaseHelper.SCHEDULER);
    }

    public static u_2<List<String>> filteredByIapTypesAsync(final List<String> guids,
                                                            final List<String> subGuids,
                                                            final YMKPrimitiveData.SourceType... sourceTypes) {
        return u_2
                .m(() -> observeFilteredByIapTypes(guids, subGuids, sourceTypes))
                .W(DatabaseHelper.SCHEDULER);
    }

    public static n_2<YMKPrimitiveData.LookInfo> observeLookInfo(final String lookGuid) {
        return observeLookInfoForChannel(lookGuid, ChannelUnit.getDefaultChannelId());
    }

    public static n_2<YMKPrimitiveData.LookInfo> observeLookInfoForChannel(final String lookGuid, final ChannelId channelId) {
        return n_2
                .d0(() -> loadLookInfo(lookGuid, channelId))
                .A0(DatabaseHelper.SCHEDULER);
    }

    public static n_2<BackgroundInfo> observeBackgroundInfo(final String bgGuid, final ChannelId channelId) {
        return n_2
                .d0(() -> getBackgroundInfo(channelId, bgGuid))
                .A0(DatabaseHelper.SCHEDULER);
    }

    public static BackgroundInfo getBackgroundInfo(ChannelId channelId, String bgGuid) {
        SQLiteDatabase db = DatabaseHelper.getChannelDatabase(channelId);
        // Assumes the query returns at least one row; an unknown guid throws
        // IndexOutOfBoundsException instead of returning null.
        return BackgroundInfoDao.INSTANCE
            .query(db, Collections.singletonList(bgGuid))
            .get(0);
    }

    public static u_2<List<String>> getBackgroundNamesByFilterAsync(final String filterGuid) {
        return u_2
                .D(() -> getBackgroundNamesByFilter(filterGuid))
                .W(DatabaseHelper.SCHEDULER);
    }

    public static List<String> getBackgroundNamesByFilter(String filterGuid) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        final Collection<Pair<String, String>> pairs =
            FavoriteLookCatalog.queryExtras(db, "background_filter");

        final List<String> names = new ArrayList<>();
        for (Pair<String, String> pair : pairs) {
            final EffectInfo.Extras extras = EffectInfo.Extras.fromJson(pair.second);
            // Rows whose extras are not valid JSON, or whose item guid differs, are skipped.
            // TextUtils.equals treats two nulls as equal.
            if (extras != null && TextUtils.equals(filterGuid, extras.getItemGuid())) {
                names.add(pair.first);
            }
        }

        return names;
    }

    public static List<String> getEffectNamesByFilter(String filterGuid) {
        SQLiteDatabase database = DatabaseHelper.getDatabase();
        final Collection<Pair<String, String>> pairs =
            FavoriteLookCatalog.queryExtras(database, "effect_filter");
        final List<String> names = new ArrayList<>();
        for (Pair<String, String> pair : pairs) {
            final EffectInfo.Extras extras = EffectInfo.Extras.fromJson(pair.second);
            // Here the match is on the pack guid, not the item guid used for backgrounds.
            if (extras != null && TextUtils.equals(filterGuid, extras.getPackGuid())) {
                names.add(pair.first);
            }
        }

        return names;
    }

    public static String getItemGuidOfEffect(String effectGuid) {
        SQLiteDatabase database = DatabaseHelper.getDatabase();

        // Same precondition as the background lookup: the effect guid must exist, or get(0)
        // throws.
        return EffectPackItemInfoDao.INSTANCE
            .query(database, Collections.singleton(effectGuid))
            .get(0).guid;
    }

    /** Loads the colors of the palette's color set into the palette. */
    public static List<YMKPrimitiveData.MakeupColor> loadPaletteColors(YMKPrimitiveData.Palette palette, ChannelId channelId) {
        List<YMKPrimitiveData.MakeupColor> colors = getColorsForSet(palette.getColorSetGuid(), channelId);
        palette.setColors(colors);
        // The palette keeps the mutable list it was given, while the caller gets a read-only view
        // of that same list. Later changes through the palette show up in the view.
        return Collections.unmodifiableList(colors);
    }

    public static void saveColorsAndApplyPalette(YMKPrimitiveData.Palette palette, YMKPrimitiveData.ItemInfo itemInfo, String setGuidWithPalette, BeautyMode mode) {
        saveMakeupColorsAndPattern(palette, itemInfo);
        // Colors and pattern are always saved; the palette is applied to a set only when a set
        // guid is given.
        if (!TextUtils.isEmpty(setGuidWithPalette)) {
            applyPaletteColors(mode, setGuidWithPalette, palette);
        }
    }

    @WorkerThread
    public static String getLookNameForDefaultChannel(String setOrItemGuid) {
        return getLookNameForChannel(setOrItemGuid, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static String getLookNameForChannel(String setOrItemGuid, ChannelId channelId) {
        SQLiteDatabase db = DatabaseHelper.getChannelDatabase(channelId);
        // Every path that finds no better name falls back to the default palette's name, so this
        // method never returns null or empty because a lookup came up empty.
        String DEFAULT = YMKPrimitiveData.Palette.DEFAULT.getName();

        final PatternInfo ptn = PeltaRelCatalog.getPattern(db, setOrItemGuid);

        if (ptn == null) {
            return DEFAULT;
        }

        // Lookup order is the pattern's own palette name, then the palette name for this guid,
        // then the palette name for the pattern. The first non-empty one wins.
        if (!ptn.getPaletteName().isEmpty()) {
            return ptn.getPaletteName();
        }

        String name = ColorInfoQuery
            .getPaletteName(db, setOrItemGuid, ptn.getPaletteGuid());

        if (!TextUtils.isEmpty(name)) {
            return name;
        }

        name = ColorInfoQuery
            .getPaletteNameByPattern(db, ptn.getPatternGuid(), ptn.getPaletteGuid());

        if (!TextUtils.isEmpty(name)) {
            return name;
        }

        return DEFAULT;
    }

    /** Gets the look type for a given guid. */
    @WorkerThread
    public static LookType getLookType(String guid) {
        // Fails fast when called on the main thread, before any database access.
        ThreadChecks.assertWorkerThread();

        return getLookTypeLegacy(guid);
    }

    @Deprecated
    @WorkerThread
    /** Gets the look type for a given guid. */
    public static LookType getLookTypeLegacy(String guid) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // The stored template type key is mapped to a LookType by LookType.fromKey.
        return LookType.fromKey(LookQueries.getTemplateType(db, guid));
    }

    /** Checks if the look guid is available for editing. */
    @WorkerThread
    public static boolean isLookAvailableForEdit(String lookGuid) {
        return isSetInDatabase(lookGuid, ChannelUnit.getDefaultChannelId());
    }

    /** Checks if the look supports live mode. */
    @WorkerThread
    public static boolean isLiveOrEditLook(String lookGuid) {
        return isLiveOrEditLookAvailable(lookGuid, ChannelUnit.getDefaultChannelId());
    }

    /** Checks if the look supports live mode. */
    @WorkerThread
    public static boolean isLiveOrEditLookAvailable(String lookGuid, ChannelId channelId) {
        MakeupItemMetadata item =
            MakeupItemDao.getMetadata(
                DatabaseHelper.getChannelDatabase(channelId),
                lookGuid);
        // An available downloaded item comes first, then the look's supported mode.

        if (item != null) {
            boolean isAvailable = item.isAvailable();
            if (isAvailable) {
                return true;
            }
        }

        final FavoriteLookInfo favorite =
            FavoriteLookDao.getLookInfo(
                DatabaseHelper.getChannelDatabase(channelId),
                lookGuid);

        if (favorite == null) {
            return false;
        }

        String t = favorite.getSupportMode();

        // The mode is compared by enum name, such as "LIVE" or "ALL", not by the xml value, such
        // as "Live", and the comparison is case-sensitive. An EDIT-only look returns false here.
        return t.equals(SupportMode.LIVE.name()) || t.equals(SupportMode.ALL.name());
    }

    /** Checks if the look is downloaded and ready to use. */
    public static u_2<Boolean> isLookDownloadedAsync(final String lookGuid) {
        return isLookDownloadedForChannelAsync(lookGuid, ChannelUnit.getDefaultChannelId());
    }

    /** Checks if the look is downloaded and ready to use. */
    public static u_2<Boolean> isLookDownloadedForChannelAsync(final String lookGuid, final ChannelId channelId) {
        return u_2
                .D(() -> checkLookDownloaded(lookGuid, channelId))
                .W(DatabaseHelper.SCHEDULER);
    }

    /**
     * Returns the ids of templates that support editing.
     */
    public static List<String> getEditSupportedTemplateIds() {
        // Looks with either ALL or EDIT support count as editable; LIVE-only looks are left out.
        return getSupportedTemplateIds(ImmutableList.of(SupportMode.ALL, SupportMode.EDIT));
    }

    /**
     * Same as removeTemplateEntry; it only removes the entry for this id.
     */
    public static void removeLookTemplate(String templateId) {
        removeTemplateEntry(templateId);
    }

    // Pattern palette
    @WorkerThread
    public static PatternPaletteInfo.Options
    getPatternPaletteOptions(String lookGuid, String patternGuid) {
        return getPatternPaletteOptionsForChannel(lookGuid, patternGuid, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static PatternPaletteInfo.Options
    getPatternPaletteOptionsForChannel(final String lookGuid, final String patternGuid, final ChannelId channelId) {
        // Options are read from the channel's own database.
        return PatternPaletteInfoDao.getOptions(
            DatabaseHelper.getChannelDatabase(channelId), lookGuid, patternGuid);
    }

    @WorkerThread
    public static int getPatternPaletteNumber(String lookGuid, String patternGuid, ChannelId channelId) {
        String number = PatternPaletteInfoDao.getNumber(
            DatabaseHelper.getChannelDatabase(channelId), lookGuid, patternGuid);

        if (number != null && !number.isEmpty()) {
            // A non-numeric stored value throws NumberFormatException to the caller. Unlike the
            // intensity parser below, nothing catches it.
            return Integer.parseInt(number);
        }

        // -1 means no number is stored for this look and pattern.
        return -1;
    }

    @WorkerThread
    public static List<PatternPaletteInfo> getPatternPalettes(String patternGuid) {
        return getPatternPalettesForChannel(patternGuid, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static List<PatternPaletteInfo> getPatternPalettesForChannel(final String patternGuid, final ChannelId channelId) {
        return PatternPaletteInfoDao.getPalettes(
            DatabaseHelper.getChannelDatabase(channelId), patternGuid);
    }

    @WorkerThread
    public static List<Integer> getPatternPaletteIntensities(String category, String subCategory, String paletteGuid) {
        return getPatternPaletteIntensities(category, subCategory, paletteGuid, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static List<Integer> getPatternPaletteIntensitiesDefault(String lookGuid, String patternGuid) {
        return getPatternPaletteIntensitiesForChannel(lookGuid, patternGuid, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static List<Integer> getPatternPaletteIntensitiesForChannel(String lookGuid, String patternGuid, ChannelId channelId) {
        String intensities = PatternPaletteInfoDao.getIntensities(
            DatabaseHelper.getChannelDatabase(channelId), lookGuid, patternGuid);

        // Null or empty stored intensities give an immutable empty list, and so does a parse
        // failure below. Callers must not add to the result.
        if (TextUtils.isEmpty(intensities)) {
            return Collections.emptyList();
        }

        try {
            List<Integer> numbers = new ArrayList<>();

            // The stored value is comma separated, for example "40, 60,80" gives [40, 60, 80]. Any
            // part that is not a number discards the whole list, and an empty list comes back
            // after logging.
            for (String s : intensities.split(",")) {
                numbers.add(Integer.parseInt(s.trim()));
            }

            return numbers;
        } catch (Throwable e) {
            Log.wtfWithThrowable("PanelDataCenter", "getPatternPaletteIntensities", e);
            return Collections.emptyList();
        }
    }
}
