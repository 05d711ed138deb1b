/*
 * Static data layer between the makeup panels and the template database. It reads and writes
 * looks, palettes, colour sets, patterns and their pattern-palette links, masks, backgrounds,
 * effect packs, collections and SKU sets, and its overloads fill in the default channel where none
 * is given. The synchronous @WorkerThread methods run the queries; the Single, Observable and
 * Completable wrappers run the same methods on DatabaseHelper's schedulers, and writes that span
 * several tables go through CursorUtils transactions. Many deletions end with
 * TemplateUtils.refreshTemplates, whose listener empties nameCache and lookNameCache so cached
 * names follow the tables. A look is loaded by loadLookLegacy, its effects by loadLookEffects, and
 * prepareLookEffects and createEffectSetting turn those effects into live camera data and SKU
 * selections.
 */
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
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemInfo;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemInfoDao;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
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
import data.favoritelook.FavoriteLookDao;
import data.favoritelook.FavoriteLookInfo;
import data.favoritelook.LookQueries;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import io.reactivex.Observable;
import io.reactivex.Single;
import pattern.palette.db.PeltaRelCatalog;
import pattern.palette.db.PatternPaletteInfo;
import pattern.palette.db.PatternPaletteInfoDao;
import app.multilayer.DatabaseHelper;
import threading.ThreadChecks;
import io.reactivex.Completable;
import androidx.annotation.Nullable;
import makeup.collection.db.CollectionInfo;
import makeup.collection.db.CollectionSubItem;
import makeup.collection.db.MakeupCollectionInfoDao;
import makeup.collection.db.MakeupCollectionSubItemDao;
import color.ColorDao;
import colorset.ColorSetDao;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.pf.common.utility.ExceptionUtils;
import com.pf.ymk.model.YMKPrimitiveData.ItemInfo;
import com.pf.ymk.model.YMKPrimitiveData.MakeupColor;
import com.pf.ymk.model.YMKPrimitiveData.Mask;
import com.pf.ymk.model.YMKPrimitiveData.PaletteData;
import com.pf.ymk.model.YMKPrimitiveData.Payload2;
import com.pf.ymk.model.YMKPrimitiveData.SourceType;
import com.pf.ymk.template.MaskItem;
import maskitem.ItemDao;
import com.pf.ymk.template.TemplateConsts;
import com.pf.ymk.template.TemplateInfo;
import io.reactivex.disposables.Disposable;
import com.pf.common.rx.ErrorHandler;
import io.reactivex.functions.Consumer;
import java.util.Arrays;
import java.util.Objects;
import com.torletro.youcammakeup.utility.networkcache.JsonConverter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.CompletableSource;
import io.reactivex.SingleSource;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;
import android.graphics.Bitmap;
import app.state.BeautifierCommitHelper;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import favoritelook.FavoriteLook;
import futures.FutureChain;
import futures.FutureUtils;
import peltarel.PeltaRelUtilsKt;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.ItemSubType;
import favoritelook.FavoriteLookStore;
import java.util.HashMap;
import java.util.Map;
import com.torletro.youcammakeup.database.ymk.background.BackgroundUsageType;
import com.torletro.youcammakeup.debug.Tracer;
import com.torletro.youcammakeup.jniproxy.UIShimmer;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.utility.BackgroundColors;
import com.torletro.youcammakeup.widgetpool.collageBasicView.CollageTemplateSource;
import com.torletro.youcammakeup.widgetpool.panel.ng.peltarel.ColoringSection;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Ordering;
import com.google.common.io.Files;
import com.pf.common.io.IO;
import app.makeup.edit.BackgroundSetting;
import com.pf.makeupcam.camera.ImageFilterConfig;
import com.pf.makeupcam.camera.MakeupSettingsList;
import com.pf.makeupcam.camera.PeltaRelPayload;
import com.pf.makeupcam.camera.IntensityState;
import com.pf.makeupcam.camera.LipstickConfig2;
import com.pf.makeupcam.camera.EnableSides;
import com.pf.ymk.template.Palette;
import java.io.InputStream;
import java.util.HashSet;
import app.eventtemplate.EventTemplateDao;
import image.ImageFiles;
import look.EffectInfoDao;
import app.palette.FavoritePaletteDao;
import app.look.share.SharedUserCreatedLookInfo;
import app.look.share.SharedUserCreatedLookInfoTable;
import com.torletro.youcammakeup.camera.panel.EffectDataConverter;
import com.google.common.collect.Iterables;
import com.pf.makeupcam.camera.HighlightContourSettings;
import style.StyleDao;
import style.StyleInfo;
import look.LookDao;
import app.look.LookInfo;
import data.favoritelook.LookRecord;
import io.reactivex.ObservableSource;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSet;
import com.torletro.youcammakeup.unit.sku.SkuSetUnit;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.PerformanceHelper;
import com.google.common.base.Optional;
import com.pf.common.utility.StringUtils;
import com.pf.ymk.template.FunStickerTemplate;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import app.palette.FavoritePalette;
import live.fragment.MakeupStateFactory;
import android.graphics.Color;
import com.torletro.youcammakeup.camera.panel.LookEffectItem;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import com.torletro.youcammakeup.unit.sku.SkuItemInfo;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.utility.IdProvider;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Date;
import java.util.concurrent.Callable;
import app.eventtemplate.EventTemplate;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupMetadataDao;
import filelocation.FileLocation;
import eventtemplate.EventTemplateEntry;
import android.graphics.Point;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetDao;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetItem;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetItemDao;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetSupportedPattern;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetSupportedPatternDao;
import com.google.gson.JsonObject;
import app.network.response.GsonBaseResponse;
import app.network.response.LookListResponse;
import io.reactivex.internal.functions.Functions;

public final class PanelDataCenter {

    /**
     * Where a look may be used. fromXml matches the xml text ignoring case, so it accepts both the
     * xml spelling ("Live") and the enum name ("LIVE"). Several queries below compare stored text
     * with name() using exact equals instead, and those accept only the upper-case name.
     */
    public enum SupportMode {
        EDIT("Edit"),
        LIVE("Live"),
        ALL("All");

        private final String xml;

        SupportMode(String value) {
            this.xml = value;
            this.xmlString = value;
        }

        public String getXml() {
            return xml;
        }

        /**
         * Unknown, empty or null text falls back to EDIT, because equalsIgnoreCase(null) is false
         * for every mode. Example: "ALL", "All" and "all" all give ALL, while "Both" gives EDIT.
         */
        public static SupportMode fromXml(String xml) {
            for (SupportMode mode : values()) {
                if (mode.xml.equalsIgnoreCase(xml)) {
                    return mode;
                }
            }

            return SupportMode.EDIT;
        }

        /**
         * Builds a fresh array on each call, in declaration order, with the same content as
         * values(), so a caller may change its copy without affecting other callers.
         */
        public static SupportMode[] allModes() {
            return new SupportMode[] {
                EDIT, LIVE, ALL
            };
        }

        /**
         * Set to the same text as xml by the constructor.
         */
        private final String xmlString;
    }

    /**
     * The eyebrow mode findPatternInfo starts from, for both the 2D and the 3D mode, before it
     * reads the pattern's extra JSON; a pattern whose JSON fails to parse keeps this value.
     */
    public static final YMKPrimitiveData.EyebrowMode defaultEyebrowMode =
        YMKPrimitiveData.EyebrowMode.ORIGINAL;

    /**
     * Cache of up to 256 guid-to-name entries; LruCache drops the least recently used entry first.
     * The static block below clears it together with lookNameCache whenever the template tables
     * change.
     */
    public static final LruCache<String, String> nameCache = new LruCache<>(256);

    /**
     * The modes addIfHdrEffect inspects for an .hdr file beside the first mask; an effect of any
     * other mode makes addIfHdrEffect return false at once.
     */
    public static final Set<BeautyMode> hdrBeautyModes =
        ImmutableSet.of(BeautyMode.EYE_WEAR,
                        BeautyMode.HAIR_BAND,
                        BeautyMode.HAT);

    /**
     * Makeup and accessory modes in a fixed order, held as an ImmutableList so the order can't
     * change at runtime.
     */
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

    /**
     * The lip, face, chin, nose and eye shape modes, with their left and right variants where they
     * exist, held as an immutable list.
     */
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

    /**
     * Reads CheckPurchaseTask.INSTANCE.getResult() on every call, so the answer follows whatever
     * result the task holds at that moment; true when the guid is not among its winback guids.
     */
    public static boolean isNotInWinbackList(String guid) {
        return !CheckPurchaseTask.INSTANCE
            .getResult()
            .winbackGuids
            .contains(guid);
    }

    /**
     * Returns the very list it was given unless the account is on hold without a subscription;
     * only in that case does it build a new ArrayList without the winback guids.
     * Collections2.filter gives a live view, so it is copied. Example: on hold, [a, b] with
     * winback guids {b} gives [a].
     */
    public static List<String> filterNonWinbackItems(List<String> guids) {

        if (!IAPPrefHelper.hasAccountHoldWithoutSubscription()) {
            return guids;
        }

        return Lists.newArrayList(Collections2.filter(guids, PanelDataCenter::isNotInWinbackList));
    }

    /**
     * True when the guid is not among the account-hold guids of CheckPurchaseTask's current
     * result; the result is read again on each call.
     */
    public static boolean isNotInCheckedPurchases(String guid) {
        return !CheckPurchaseTask.INSTANCE
            .getResult()
            .accountHoldGuids
            .contains(guid);
    }

    /**
     * Same gate as filterNonWinbackItems: without an account hold the input list comes back
     * unchanged; with one, a new list without the account-hold guids is returned.
     */
    public static List<String> filterAccountHoldItems(List<String> guids) {

        if (!IAPPrefHelper.hasAccountHoldWithoutSubscription()) {
            return guids;
        }

        return Lists.newArrayList(Collections2.filter(guids, PanelDataCenter::isNotInCheckedPurchases));
    }

    /** As deleteLooks(setGuids), on the channel's database. */
    @WorkerThread
    public static void deleteLooks(final List<String> setGuids, ChannelId channelId) {
        // Unlike the one-argument form, this uses DatabaseHelper.getDatabase(channelId) instead of
        // the writable handle. The refresh comes after the delete so that template listeners,
        // including the name cache listener, see the rows already gone.
        LookDao.deleteByGuids(DatabaseHelper.getDatabase(channelId), setGuids);
        TemplateUtils.refreshTemplates();
    }

    /**
     * Deletes the look rows for the guids in the writable database, then calls refreshTemplates so
     * listeners drop names cached for those looks.
     */
    @WorkerThread
    public static void deleteLooks(final List<String> setGuids) {
        SQLiteDatabase db = DatabaseHelper.getWritableDatabase();
        LookDao.deleteByGuids(db, setGuids);

        TemplateUtils.refreshTemplates();
    }

    /**
     * Removes every row QuaviRioDao.effectDao holds, inside one transaction on the writable
     * database; no template refresh follows, so cached names are left as they are.
     */
    @WorkerThread
    public static void clearQuaviRioData() {
        final SQLiteDatabase db = DatabaseHelper.getWritableDatabase();

        CursorUtils.runInTransaction(db, () -> deleteAnimatedTemplates(db));
    }

    /**
     * The default original look always shows the localized common_original string, whatever name
     * is stored for it; any other look shows the localized value of its own name.
     */
    public static String getLookDisplayName(YMKPrimitiveData.Payload2 lookInfo) {
        return isDefaultOriginalLook(lookInfo.getGuid())
                ? Globals.getInstance().getResources().getString(R.string.common_original)
                : lookInfo.getName().getLocalizedValue();
    }

    /**
     * True when every character is 0-9, a-f or A-F. An empty string has no bad character and so
     * counts as hex, which is why normalizeColorCode and isColorPaletteGuid check the length
     * before calling this.
     */
    public static boolean isHexString(@NonNull String string) {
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

    /**
     * Above 17 the answer is false without a database read. At 17 or below it is true only when
     * the pattern named lookName exists on the default channel and its eyebrow mode is ORIGINAL.
     * Example: 17.0 reads the pattern, 17.5 does not.
     */
    @WorkerThread
    public static boolean isOriginalEyebrowAtIntensity(float intensity, @NonNull String lookName) {
        if (intensity > 17) {
            return false;
        }

        YMKPrimitiveData.ItemInfo itemInfo = findPattern(lookName);
        if (itemInfo == null) {
            return false;
        }

        return itemInfo.getEyebrowMode() == YMKPrimitiveData.EyebrowMode.ORIGINAL;
    }

    /** Checks that every given look is in the database. */
    @WorkerThread
    public static boolean areLooksInDatabase(Iterable<String> lookGuids, SQLiteDatabase db) {
        // Stops at the first guid FavoriteLookDao.exists rejects; an empty iterable gives true.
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
        // Delegates to the default channel; the finish value is passed on as the category index of
        // getLipstickPaletteNames.
        return getLipstickPaletteNamesForStyles(finish, ChannelUnit.getDefaultChannelId());
    }

    /** The GUIDs of the feature's palettes that hold colorCount colours (the shade group finder's lists). */
    @WorkerThread
    public static List<String> getFeaturePaletteIDs(BeautyMode mode, int colorCount) {
        // The mode becomes its tag name through TemplateConsts.toTagName before the colour count
        // query runs on the readable database.
        return ColorInfoQuery.getPaletteIdsByColorCount(DatabaseHelper.getReadableDatabase(), TemplateConsts.toTagName(mode), colorCount);
    }

    /** The pattern row (PatternInfo) of the guid; null when it isn't stored. */
    @Nullable
    @WorkerThread
    public static PatternInfo getTemplate(String patternGuid) {
        return PeltaRelCatalog.getPatternInfo(DatabaseHelper.getReadableDatabase(), patternGuid);
    }

    /** The GUIDs of the mode's palettes, of every source. */
    @WorkerThread
    public static List<String> getPaletteIds(BeautyMode mode) {
        return ColorInfoQuery.getPaletteIdsByTag(DatabaseHelper.getReadableDatabase(), TemplateConsts.toTagName(mode));
    }

    /** The pattern's item metadata (its lock state is the stored item's); null when the item isn't stored. */
    @Nullable
    @WorkerThread
    public static MakeupItemMetadata getPatternInfo(String patternGuid) {
        return MakeupMetadataDao.getByGuid(DatabaseHelper.getReadableDatabase(), patternGuid);
    }

    /** The two-colour lipstick palettes (the ombre / upper-lower ones). */
    @WorkerThread
    public static List<String> getAllTwoColorLipstickPalettes() {
        return getFeaturePaletteIDs(BeautyMode.LIP_STICK, 2);
    }

    /** Gets lipstick palette names of every style. */
    @WorkerThread
    public static List<String> getLipstickPaletteNamesForStyles(int finish, ChannelId channelId) {
        // Every style except NONE contributes its palette ids in the declaration order of the
        // Style enum. getLipstickPaletteNames removes repeats only within one style, so a guid
        // listed under two styles appears twice here.
        List<String> names = new ArrayList<>();
        for (YMKPrimitiveData.LipstickStyle.Style style : YMKPrimitiveData.LipstickStyle.Style.values()) {
            if (style != YMKPrimitiveData.LipstickStyle.Style.NONE) {
                List<String> styleNames = getLipstickPaletteNames(style, finish, channelId);
                // The reversal runs on this style's names only, before they are appended, so names
                // already added by earlier styles keep their order.
                if (!style.isAscendingOrder()) {
                    Collections.reverse(styleNames);
                }
                names.addAll(styleNames);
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
        // Each stored name is localized JSON; LocalizedString turns it into the value for the
        // current locale. The source type is matched by its enum name.
        List<String> names = new ArrayList<>();
        for (String name : LookDao.getNamesBySourceType(DatabaseHelper.getDatabase(channelId), sourceType.name())) {
            names.add(new LocalizedString(name).getLocalizedValue());
        }
        return names;
    }

    // Database
    public static void restoreFromDirectory(SQLiteDatabase db, String rootDir) {
        // Walks rootDir depth first; each file named makeup_template.xml hands itself to
        // restoreDownloadTemplates, which reads its folder, and any other file is ignored.
        File rootDirFile = new File(rootDir);
        File[] childFiles = rootDirFile.listFiles();
        // listFiles returns null for a path that is not a directory or can't be listed; such a
        // branch ends quietly instead of throwing.
        if (childFiles == null) {
            return;
        }

        for (File childFile : childFiles) {
            if (childFile.isDirectory()) {
                // Each subfolder is searched in turn, to whatever depth the tree has.
                restoreFromDirectory(db, childFile.getAbsolutePath());
            } else if ("makeup_template.xml".equals(childFile.getName())) {
                restoreDownloadTemplates(db, childFile);
            }
        }
    }

    /**
     * Nothing runs until subscription; then setBackgroundDeleted runs on DatabaseHelper.SCHEDULER
     * and the Completable completes or carries its error.
     */
    public static Completable setBackgroundsDeletedAsync(final Collection<String> backgroundGuidList) {
        return Completable.fromRunnable(() -> setBackgroundDeleted(backgroundGuidList))
                .subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /**
     * Calls setDeleted with false for the guids on DatabaseHelper.getDatabase(); deleteBackgrounds
     * is the counterpart that passes true. No template refresh follows.
     */
    public static void setBackgroundDeleted(final Collection<String> backgroundGuidList) {
        BackgroundInfoDao.INSTANCE
            .setDeleted(DatabaseHelper.getDatabase(), backgroundGuidList, false);
    }

    /**
     * The effect pack twin of setBackgroundDeleted: setDeleted with false on the default database;
     * deleteEffectsAndTemplates passes true.
     */
    public static void setEffectDeleted(Collection<String> effectGuidList) {
        EffectPackInfoDao.INSTANCE
            .setDeleted(DatabaseHelper.getDatabase(), effectGuidList, false);
    }

    public static Completable setEffectsDeletedAsync(Collection<String> effectGuidList) {
        return Completable.fromRunnable(() -> setEffectDeleted(effectGuidList))
                .subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /**
     * Applies one batch in a fixed order: the look rows, then each id of the second list through
     * clearLookData (its PeltaRelCatalog row), then each id of the third list through
     * removeTemplateEntry (its ColorInfoQuery row), then SkuManager.unmarkSkusDeleted for the last
     * list. Every database step refreshes templates by itself, so listeners may fire several times
     * for one batch.
     */
    public static void applyDeletionBatch(List<String> looks,
                                          List<String> effects,
                                          List<String> backgrounds,
                                          List<String> donts,
                                          ChannelId channelId) {
        deleteLooks(looks);
        for (String id : effects) {
            clearLookData(id);
        }
        for (String id : backgrounds) {
            removeTemplateEntry(id);
        }
        // An empty list of SKU guids skips only the SKU call; the database steps above have
        // already run.
        if (CollectionUtils.isCollectionEmpty(donts)) {
            return;
        }
        SkuManager.unmarkSkusDeleted(donts, channelId);
    }

    /**
     * Deferred: applyDeletionBatchSafely runs on DatabaseHelper.SCHEDULER once subscribed. It logs
     * and swallows its own failures, so this Completable completes normally even when a step
     * fails.
     */
    public static Completable applyDeletionBatchAsync(final List<String> looks,
                                                 final List<String> effects,
                                                 final List<String> backgrounds,
                                                 final List<String> donts,
                                                 final ChannelId channelId) {
        return Completable.fromRunnable(() -> applyDeletionBatchSafely(looks, effects, backgrounds, donts, channelId))
                .subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /**
     * Runs the whole batch inside CursorUtils.runInTransaction on the writable database. Any
     * Throwable is logged with wtf and not rethrown, so the caller can't tell success from
     * failure.
     */
    public static void applyDeletionBatchSafely(
        List<String> looks,
        List<String> effects,
        List<String> backgrounds,
        List<String> donts,
        ChannelId channelId) {

        SQLiteDatabase db = DatabaseHelper.getWritableDatabase();

        try {
            CursorUtils.runInTransaction(db, () -> applyDeletionBatch(looks, effects, backgrounds, donts, channelId));
        } catch (Throwable e) {
            Log.wtfFromThrowable(TAG, e);
        }
    }

    public static void deleteAnimatedTemplates(SQLiteDatabase db) {
        QuaviRioDao.effectDao.deleteAll(db);
    }

    /**
     * Deferred favourite check on DatabaseHelper.SCHEDULER; emits true when FavoriteLookDao has a
     * row for the guid.
     */
    public static Single<Boolean> isLookUsableAsync(final String lookGuid) {
        return Single
                .fromCallable(() -> isLookUsable(lookGuid))
                .subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /**
     * Single.defer builds queryValidSkuIds's source only at subscription, so the database query
     * inside getValidSkuIds also runs then, on SCHEDULER, and its result is passed through
     * CheckPurchaseTask.check.
     */
    public static Single<List<String>> filteredByIapTypesAsync(final List<String> guids,
                                                            final List<String> subGuids,
                                                            final YMKPrimitiveData.SourceType... sourceTypes) {
        return Single
                .defer(() -> queryValidSkuIds(guids, subGuids, sourceTypes))
                .subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /**
     * Default-channel form; the look is loaded each time the Observable is subscribed.
     */
    public static Observable<YMKPrimitiveData.Payload2> observeLookInfo(final String lookGuid) {
        return observeLookInfoForChannel(lookGuid, ChannelUnit.getDefaultChannelId());
    }

    /**
     * fromCallable runs loadLookLegacy once per subscription on SCHEDULER and emits its one
     * payload; a missing guid still emits a payload (EMPTY or an original look), not an error.
     */
    public static Observable<YMKPrimitiveData.Payload2> observeLookInfoForChannel(final String lookGuid, final ChannelId channelId) {
        return Observable
                .fromCallable(() -> loadLookLegacy(lookGuid, channelId))
                .subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /**
     * Emits the stored background of the guid; when none is stored, getBackgroundInfo throws and
     * the error reaches onError.
     */
    public static Observable<BackgroundInfo> observeBackgroundInfo(final String bgGuid, final ChannelId channelId) {
        return Observable
                .fromCallable(() -> getBackgroundInfo(channelId, bgGuid))
                .subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /**
     * Expects the guid to be stored: getByGuids runs on a one-element list and get(0) throws
     * IndexOutOfBoundsException on an empty result.
     */
    public static BackgroundInfo getBackgroundInfo(ChannelId channelId, String bgGuid) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(channelId);
        return BackgroundInfoDao.INSTANCE
            .getByGuids(db, Collections.singletonList(bgGuid))
            .get(0);
    }

    /**
     * getBackgroundNamesByFilter on SCHEDULER, once per subscription.
     */
    public static Single<List<String>> getBackgroundNamesByFilterAsync(final String filterGuid) {
        return Single
                .fromCallable(() -> getBackgroundNamesByFilter(filterGuid))
                .subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /**
     * Scans every extras row of the background_filter kind and keeps the names whose extras item
     * guid equals filterGuid. Extras that don't parse (fromJson gives null) are skipped, and
     * TextUtils.equals treats two nulls as equal, so a null filter matches extras without an item
     * guid.
     */
    public static List<String> getBackgroundNamesByFilter(String filterGuid) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        final Collection<Pair<String, String>> pairs =
            FavoriteLookCatalog.queryExtras(db, "background_filter");

        final List<String> names = new ArrayList<>();
        for (Pair<String, String> pair : pairs) {
            final EffectInfo.Extras extras = EffectInfo.Extras.fromJson(pair.second);
            if (extras != null && TextUtils.equals(filterGuid, extras.getItemGuid())) {
                names.add(pair.first);
            }
        }

        return names;
    }

    /**
     * Like getBackgroundNamesByFilter, but over effect_filter extras and matched on the extras'
     * pack guid rather than the item guid.
     */
    public static List<String> getEffectNamesByFilter(String filterGuid) {
        SQLiteDatabase database = DatabaseHelper.getDatabase();
        final Collection<Pair<String, String>> pairs =
            FavoriteLookCatalog.queryExtras(database, "effect_filter");
        final List<String> names = new ArrayList<>();
        for (Pair<String, String> pair : pairs) {
            final EffectInfo.Extras extras = EffectInfo.Extras.fromJson(pair.second);
            if (extras != null && TextUtils.equals(filterGuid, extras.getPackGuid())) {
                names.add(pair.first);
            }
        }

        return names;
    }

    /**
     * The guid of the first item row of the effect pack; a pack with no item rows makes get(0)
     * throw IndexOutOfBoundsException.
     */
    public static String getItemGuidOfEffect(String effectGuid) {
        SQLiteDatabase database = DatabaseHelper.getDatabase();

        return EffectPackItemInfoDao.INSTANCE
            .getByPackGuids(database, Collections.singleton(effectGuid))
            .get(0).guid;
    }

    /** Loads the colors of the palette's color set into the palette. */
    public static List<YMKPrimitiveData.MakeupColor> loadPaletteColors(YMKPrimitiveData.Palette palette, ChannelId channelId) {
        // Fills the palette with the colours of its colour set on that channel. setColors receives
        // the list itself, and the return value is Collections.unmodifiableList over the same
        // list, so callers can read but not change it.
        List<YMKPrimitiveData.MakeupColor> colors = getColorsForSet(palette.getColorSetGuid(), channelId);
        palette.setColors(colors);
        return Collections.unmodifiableList(colors);
    }

    /**
     * Writes the palette's colours into the colour set keyed by the palette guid, and its colour
     * order for the item's pattern when it has one. Only a non-empty set guid then copies the
     * colours into the matching effect of that look through applyPaletteColors.
     */
    public static void saveColorsAndApplyPalette(YMKPrimitiveData.Palette palette, YMKPrimitiveData.ItemInfo itemInfo, String setGuidWithPalette, BeautyMode mode) {
        saveMakeupColorsAndPattern(palette, itemInfo);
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
        SQLiteDatabase db = DatabaseHelper.getDatabase(channelId);
        // DEFAULT is the DEFAULT palette's name; it is returned when the pattern is unknown and
        // when none of the three lookups below gives a non-empty name.
        String DEFAULT = YMKPrimitiveData.Palette.DEFAULT.getName();

        final PatternInfo ptn = PeltaRelCatalog.getPatternInfo(db, setOrItemGuid);

        if (ptn == null) {
            return DEFAULT;
        }

        // Lookup order is the pattern's own palette name, then the palette name for this guid,
        // then the palette name for the pattern. The first non-empty one wins.
        // The pattern's own name is its Name column (localized JSON); its palette is the default colour's GUID.
        final String ownName = TextUtils.isEmpty(ptn.getNameJson()) ? "" : new LocalizedString(ptn.getNameJson()).getLocalizedValue();
        if (!TextUtils.isEmpty(ownName)) {
            return ownName;
        }

        String name = ColorInfoQuery
            .getPaletteName(db, setOrItemGuid, ptn.getDefaultColorGuid());

        if (!TextUtils.isEmpty(name)) {
            return name;
        }

        name = ColorInfoQuery
            .getPaletteNameByPattern(db, ptn.getGuid(), ptn.getDefaultColorGuid());

        if (!TextUtils.isEmpty(name)) {
            return name;
        }

        return DEFAULT;
    }

    /** Gets the look type for a given guid. */
    @WorkerThread
    public static LookType getLookType(String guid) {
        // ThreadChecks flags a call made on the main thread before the query runs; the lookup
        // itself is getLookTypeLegacy on the default database.
        ThreadChecks.assertWorkerThread();

        return getLookTypeLegacy(guid);
    }

    @Deprecated
    @WorkerThread
    /** Gets the look type for a given guid. */
    public static LookType getLookTypeLegacy(String guid) {
        // The stored type key is mapped through LookType.fromKey, so a missing or unknown key
        // yields NONE rather than null.
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        return LookType.fromKey(LookQueries.getTemplateType(db, guid));
    }

    /** Checks if the look guid is available for editing. */
    @WorkerThread
    public static boolean isLookAvailableForEdit(String lookGuid) {
        // Available for edit here means only that the look row exists on the default channel
        // (isSetInDatabase); the look's support mode is not checked.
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
            MakeupMetadataDao.getByGuid(
                DatabaseHelper.getDatabase(channelId),
                lookGuid);
        // An available downloaded item comes first, then the look's supported mode.

        if (item != null) {
            boolean isAvailable = item.isAvailable();
            if (isAvailable) {
                return true;
            }
        }

        final FavoriteLook favorite =
            LookDao.getByGuid(
                DatabaseHelper.getDatabase(channelId),
                lookGuid);

        if (favorite == null) {
            return false;
        }

        // Compared with SupportMode.name() by exact, case-sensitive equals: stored "LIVE" or "ALL"
        // passes, "Live" does not, and every other mode gives false.
        String t = favorite.getSupportMode();

        return t.equals(SupportMode.LIVE.name()) || t.equals(SupportMode.ALL.name());
    }

    /** Checks if the look is downloaded and ready to use. */
    public static Single<Boolean> isLookDownloadedAsync(final String lookGuid) {
        // Downloaded means the look row exists on the default channel; the check runs on SCHEDULER
        // once subscribed.
        return isLookDownloadedForChannelAsync(lookGuid, ChannelUnit.getDefaultChannelId());
    }

    /** Checks if the look is downloaded and ready to use. */
    public static Single<Boolean> isLookDownloadedForChannelAsync(final String lookGuid, final ChannelId channelId) {
        // checkLookDownloaded, and so isSetInDatabase, on SCHEDULER; an empty guid emits false
        // without a query.
        return Single
                .fromCallable(() -> checkLookDownloaded(lookGuid, channelId))
                .subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /**
     * Looks whose support mode is ALL or EDIT and that FavoriteLookDao.isFavorite accepts, read
     * from the default database through getEnabledLookGuids.
     */
    public static List<String> getEditSupportedTemplateIds() {
        return getEnabledLookGuids(ImmutableList.of(SupportMode.ALL, SupportMode.EDIT));
    }

    public static void removeLookTemplate(String templateId) {
        removeTemplateEntry(templateId);
    }

    // Pattern palette
    @WorkerThread
    public static PatternPaletteInfo.Options
    getPatternPaletteOptions(String lookGuid, String patternGuid) {
        // Default-channel form of the options lookup for the look and pattern pair.
        return getPatternPaletteOptionsForChannel(lookGuid, patternGuid, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static PatternPaletteInfo.Options
    getPatternPaletteOptionsForChannel(final String lookGuid, final String patternGuid, final ChannelId channelId) {
        // The extra options stored on the pattern-palette row of the look and pattern on that
        // channel.
        return PatternPaletteInfoDao.getPatternPaletteExtra(
            DatabaseHelper.getDatabase(channelId), lookGuid, patternGuid);
    }

    /**
     * Parses the stored number text as an int. Null or empty text gives -1, and text that isn't a
     * number throws NumberFormatException to the caller. Example: "3" gives 3.
     */
    @WorkerThread
    public static int getPatternPaletteNumber(String lookGuid, String patternGuid, ChannelId channelId) {
        String number = PatternPaletteInfoDao.getNumber(
            DatabaseHelper.getDatabase(channelId), lookGuid, patternGuid);

        if (number != null && !number.isEmpty()) {
            return Integer.parseInt(number);
        }

        return -1;
    }

    /** The palette's pattern-palette rows (its themes: pattern GUID, colour intensities ...); null when it has none. */
    @WorkerThread
    public static List<PatternPaletteInfo> getPaletteInfos(String paletteGuid) {
        // Read from the readable database of the default channel.
        return PatternPaletteInfoDao.getPatternPalettesByPalette(DatabaseHelper.getReadableDatabase(), paletteGuid);
    }

    @WorkerThread
    public static List<PatternPaletteInfo> getPatternPalettes(String patternGuid) {
        return getPatternPalettesForChannel(patternGuid, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static List<PatternPaletteInfo> getPatternPalettesForChannel(final String patternGuid, final ChannelId channelId) {
        return PatternPaletteInfoDao.getPatternPalettesByPattern(
            DatabaseHelper.getDatabase(channelId), patternGuid);
    }

    /**
     * Default-channel form of the four-argument getPatternPaletteIntensities; the three strings
     * are handed on in order as tag id, palette id and guid.
     */
    @WorkerThread
    public static List<Integer> getPatternPaletteIntensities(String category, String subCategory, String paletteGuid) {
        return getPatternPaletteIntensities(category, subCategory, paletteGuid, ChannelUnit.getDefaultChannelId());
    }

    /**
     * Default-channel form of getPatternPaletteIntensitiesForChannel.
     */
    @WorkerThread
    public static List<Integer> getPatternPaletteIntensitiesDefault(String lookGuid, String patternGuid) {
        return getPatternPaletteIntensitiesForChannel(lookGuid, patternGuid, ChannelUnit.getDefaultChannelId());
    }

    /**
     * Parses the stored comma list of ints for the look and pattern. Example: "30, 45,60" gives
     * [30, 45, 60]. Empty or missing text gives an empty list, and one bad entry makes the whole
     * result empty after a wtf log, never a partial list.
     */
    @WorkerThread
    public static List<Integer> getPatternPaletteIntensitiesForChannel(String lookGuid, String patternGuid, ChannelId channelId) {
        String intensities = PatternPaletteInfoDao.getColorIntensities(
            DatabaseHelper.getDatabase(channelId), lookGuid, patternGuid);

        if (TextUtils.isEmpty(intensities)) {
            return Collections.emptyList();
        }

        try {
            List<Integer> numbers = new ArrayList<>();

            for (String s : intensities.split(",")) {
                numbers.add(Integer.parseInt(s.trim()));
            }

            return numbers;
        } catch (Throwable e) {
            Log.wtfWithThrowable(TAG, "getPatternPaletteIntensities", e);
            return Collections.emptyList();
        }
    }
    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "PanelDataCenter";

    /**
     * Wrapper over one LocalizedString: getText gives its localized value, setText sets its
     * default value and toJson gives its JSON form, as resetLookName stores it.
     */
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

    /**
     * Same behaviour as LocalizedText; resetLookName creates this subclass.
     */
    @Deprecated
    public static class DeprecatedLocalizedText extends LocalizedText {
        public DeprecatedLocalizedText() {
            super();
        }

        public DeprecatedLocalizedText(Node node) {
            super(node);
        }

        public DeprecatedLocalizedText(String defaultText) {
            super(defaultText);
        }
    }

    /**
     * Masks paired with their colours in the order they were added; index lookups give null for an
     * out-of-range index instead of throwing.
     */
    public static class MaskColorList {
        public final List<Pair<Mask, List<MakeupColor>>> list = new ArrayList<>();

        public void add(Mask mask, List<MakeupColor> colorList) {
            list.add(Pair.create(mask, colorList));
        }

        /**
         * Null for any index outside 0..size()-1; otherwise the colour list stored with that mask.
         */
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

        /** Position of the mask in the list (equals), -1 when it is not there. */
        public int indexOf(Mask mask) {
            for (int i = 0; i < list.size(); i++) {
                if (Objects.equals(list.get(i).first, mask)) {
                    return i;
                }
            }
            return -1;
        }

        @Nullable
        public Mask getMask(int index) {
            if (!isValidIndex(index)) {
                return null;
            }
            return list.get(index).first;
        }

        /**
         * The range check getColors and getMask share; negative indexes and size() itself fail it.
         */
        public boolean isValidIndex(int index) {
            return 0 <= index && index < size();
        }

        public final List<Pair<YMKPrimitiveData.Mask, List<YMKPrimitiveData.MakeupColor>>> entries = new ArrayList<>();
    }

    /**
     * Only the exact, case-sensitive id default_original_looks counts; null gives false.
     */
    public static boolean isDefaultOriginalLook(String lookId) {
        return "default_original_looks".equals(lookId);
    }

    /**
     * Runs saveMakeupColorsInternal inside a transaction on DatabaseHelper.getDatabase(); any
     * failure is logged with wtf and swallowed, so the caller gets no signal either way.
     */
    public static void saveMakeupColors(PaletteData paletteData,
                                        ItemInfo itemInfo,
                                        String lookId,
                                        BeautyMode mode) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        try {
            CursorUtils.runInTransaction(db, () -> saveMakeupColorsInternal(paletteData, itemInfo, lookId, mode));
        } catch (Throwable e) {
            Log.wtfFromThrowable(TAG, e);
        }
    }

    /**
     * The edited palette's colours go into the look's colour set of that beauty mode, as
     * applyPaletteColors writes them; the pattern keeps its stored row.
     */
    @WorkerThread
    private static void saveMakeupColorsInternal(PaletteData paletteData, ItemInfo itemInfo, String lookId, BeautyMode mode) {
        // Palette data that isn't already a full Palette is reloaded by its guid through
        // getPalette on the default channel before the colours are written.
        YMKPrimitiveData.Palette palette = paletteData instanceof YMKPrimitiveData.Palette
                ? (YMKPrimitiveData.Palette) paletteData
                : getPalette(paletteData.getGuid());
        applyPaletteColors(mode, lookId, palette);
    }

    @WorkerThread
    public static List<MakeupColor> getMakeupColors(String lookId) {
        // The colours of the colour set whose id is lookId, on the default channel.
        ChannelId channelId = ChannelUnit.getDefaultChannelId();
        return getColorsForSet(lookId, channelId);
    }

    @WorkerThread
    public static List<MakeupColor> getColorsForSet(String colorSetId, ChannelId channelId) {
        // The colour rows of the set become MakeupColor objects through
        // TemplateUtils.toMakeupColors, in query order.
        return TemplateUtils.toMakeupColors(ColorDao.queryBySetId(DatabaseHelper.getDatabase(channelId), colorSetId));
    }

    /**
     * Parses the stored radius text for the tag and pattern as an int; null or empty gives -1, and
     * non-numeric text throws NumberFormatException.
     */
    @WorkerThread
    public static int getPatternIntensity(String tagId, String patternId, ChannelId channelId) {
        String intensity = PatternPaletteInfoDao.getRadius(DatabaseHelper.getDatabase(channelId), tagId, patternId);
        if (intensity == null || intensity.isEmpty()) {
            return -1;
        }
        return Integer.parseInt(intensity);
    }

    @WorkerThread
    public static List<Integer> getPatternPaletteIntensities(String tagId, String paletteId, String guid, ChannelId channelId) {
        String intensities = PatternPaletteInfoDao.getColorIntensitiesByIndex(DatabaseHelper.getDatabase(channelId), tagId, paletteId, guid);

        // Empty or missing text ends early with an empty list; a bad entry below also gives an
        // empty list after the wtf log, never a partial one.
        if (TextUtils.isEmpty(intensities)) {
            return Collections.emptyList();
        }

        // Intensities are stored as a comma-separated list
        try {
            List<Integer> intensityList = new ArrayList<>();
            for (String s : intensities.split(",")) {
                intensityList.add(Integer.parseInt(s.trim()));
            }
            return intensityList;
        } catch (Throwable e) {
            Log.wtfWithThrowable(TAG, "getPatternPaletteIntensities", e);
        }
        return Collections.emptyList();
    }

    /** The first palette linked to the pattern (EditViewActivity infers a missing palette so), or "" when none is. */
    @WorkerThread
    public static String getPaletteGuidForPattern(String patternGuid) {
        // Passing null as the last argument leaves out any extra filter on the link rows.
        final List<String> paletteGuids = PatternPaletteInfoDao.getPaletteGuids(DatabaseHelper.getReadableDatabase(), patternGuid, null);
        return paletteGuids.isEmpty() ? "" : paletteGuids.get(0);
    }

    @WorkerThread
    public static List<String> getPatternPaletteGuids(String patternId) {
        return getPatternPaletteGuids(patternId, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static List<String> getPatternPaletteGuids(String patternId, ChannelId channelId) {
        // With no link rows the result is a one-element list holding "", not an empty list, so
        // callers get at least one palette guid to try. Otherwise Lists.transform gives a live
        // view that maps each row to its palette guid.
        List<PatternPaletteInfo> infoList = PatternPaletteInfoDao.getPatternPalettesByPattern(DatabaseHelper.getDatabase(channelId), patternId);
        if (!CollectionUtils.isCollectionEmpty(infoList)) {
            return Lists.transform(infoList, PatternPaletteInfo::getPaletteGuid);
        }
        return Collections.singletonList("");
    }

    @WorkerThread
    public static List<MakeupColor> getMakeupColorsForMode(BeautyMode mode) {
        // Colours of the mode's tag from the four listed sources only; CUSTOM and any other source
        // are left out. Sources are passed by enum name.
        SQLiteDatabase db = DatabaseHelper.getReadableDatabase();
        ImmutableList<SourceType> sourceTypes = ImmutableList.of(SourceType.DEFAULT, SourceType.DOWNLOAD, SourceType.MAKEUP_COLLECTION, SourceType.MAKEUP_PREMIUM);
        List<TemplateInfo> templateInfoList = ColorDao.queryTemplatesByTags(db, TemplateConsts.toTagName(mode), Lists.transform(sourceTypes, Enum::name).toArray(new String[0]));
        return TemplateUtils.toMakeupColors(templateInfoList);
    }

    @WorkerThread
    public static List<String> getColorGuids(BeautyMode mode, ChannelId channelId, SourceType... types) {
        // The same query for the given sources on the channel, keeping only each template's guid
        // in query order; no sources means an empty array is passed to the query.
        String[] typeNames = Lists.transform(Arrays.asList(types), Enum::name).toArray(new String[0]);
        List<TemplateInfo> templateInfoList = ColorDao.queryTemplatesByTags(DatabaseHelper.getDatabase(channelId), TemplateConsts.toTagName(mode), typeNames);
        List<String> guidList = new ArrayList<>();
        for (TemplateInfo info : templateInfoList) {
            guidList.add(info.getGuid());
        }
        return guidList;
    }

    /**
     * Masks of the look on the channel; getMasksByTemplate keeps only masks without a colour set
     * of their own.
     */
    @WorkerThread
    public static List<Mask> getMasksForMode(BeautyMode mode, String lookGuid, ChannelId channelId) {
        // These modes fall back to the first default template's masks when no look is given
        if (TextUtils.isEmpty(lookGuid) && (mode == BeautyMode.WIG
                || mode == BeautyMode.DOUBLE_EYELID || mode == BeautyMode.EYE_CONTACT || mode == BeautyMode.EYE_WEAR || mode == BeautyMode.HAIR_BAND
                || mode == BeautyMode.NECKLACE || mode == BeautyMode.EARRINGS || mode == BeautyMode.HAT)) {
            // Only the first default template of the mode is used; with no default templates the
            // code falls through to the empty look guid.
            List<String> templateIdList = listTemplateIds(mode, SourceType.DEFAULT);
            if (!CollectionUtils.isCollectionEmpty(templateIdList)) {
                return getMasksByTemplate(templateIdList.get(0), channelId);
            }
        }
        return getMasksByTemplate(lookGuid, channelId);
    }

    /**
     * Converts each mask row through TemplateUtils.toMask, keeping the input order.
     */
    @WorkerThread
    public static List<Mask> toMasks(Iterable<MaskItem> templates) {
        List<Mask> maskList = new ArrayList<>();
        for (MaskItem template : templates) {
            maskList.add(TemplateUtils.toMask(template));
        }
        return maskList;
    }

    @WorkerThread
    public static List<String> getAvailableLookNames(BeautyMode mode) {
        return getAvailableLookNames(mode, ChannelUnit.getDefaultChannelId());
    }

    /**
     * Same list as collectLookNames with excludeEmpty false.
     */
    @WorkerThread
    public static List<String> getAvailableLookNames(BeautyMode mode, ChannelId channelId) {
        return collectLookNames(mode, false, channelId);
    }

    /**
     * The flag is passed on as collectLookNames's excludeEmpty, on the default channel.
     */
    @WorkerThread
    public static List<String> getLookNamesWithFlag(BeautyMode mode, boolean flag) {
        return collectLookNames(mode, flag, ChannelUnit.getDefaultChannelId());
    }

    /**
     * Emits the channel's palette ids (getPaletteIdList) on DatabaseHelper.ioScheduler, once per
     * subscription.
     */
    public static Single<List<String>> observeLookNames(@NonNull ChannelId channelId) {
        return Single.fromCallable(() ->
                getPaletteIdList(channelId)
        ).subscribeOn(DatabaseHelper.ioScheduler);
    }

    /**
     * Pattern ids of the mode in display order: downloaded ones in reverse of query order, then
     * default ones, then collection and premium ones only after a purchase. Example: downloads [a,
     * b, c] and defaults [d] give [c, b, a, d]. The flag is passed as excludeEmpty to every query.
     */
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

        // IAPInfo is read at call time, so a purchase made later is reflected only by a new call.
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

    /**
     * Empty or null id is false. Any colour code (isColorCode) is true without a query, since
     * resolvePalette builds such palettes from the code itself; otherwise the palette row must
     * exist on the channel. Example: "FF00AA" gives true on any channel.
     */
    @WorkerThread
    public static boolean isLookValid(@Nullable String lookId, ChannelId channelId) {
        if (TextUtils.isEmpty(lookId)) {
            return false;
        }
        if (isColorCode(lookId)) {
            return true;
        }
        SQLiteDatabase db = DatabaseHelper.getDatabase(channelId);
        return ColorInfoQuery.exists(db, lookId);
    }

    /** Each set (a look) of the collection has its row in the look table; an empty list yields true. */
    @WorkerThread
    public static boolean areAllSetsValid(Iterable<String> setIds, SQLiteDatabase db) {
        for (String setId : setIds) {
            if (!LookDao.contains(db, setId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule as isLookValid over several ids on one database: each must be a colour code or an
     * existing palette row. Stops at the first failure; an empty iterable gives true.
     */
    @WorkerThread
    public static boolean areAllLooksValid(Iterable<String> iterable, SQLiteDatabase db) {
        for (String lookId : iterable) {
            if (isColorCode(lookId) || ColorInfoQuery.exists(db, lookId)) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Deletes the ColorInfoQuery row of the id on the default database, then refreshes templates
     * so cached names are dropped.
     */
    @WorkerThread
    public static void removeTemplateEntry(String templateId) {
        ColorInfoQuery.delete(DatabaseHelper.getDatabase(), templateId);
        TemplateUtils.refreshTemplates();
    }

    /**
     * Deletes the PeltaRelCatalog row of the id on the default database, then refreshes templates.
     */
    @WorkerThread
    public static void clearLookData(String lookId) {
        PeltaRelCatalog.delete(DatabaseHelper.getDatabase(), lookId);
        TemplateUtils.refreshTemplates();
    }

    /**
     * True when the set id has at least one colour-set template on that channel.
     */
    @WorkerThread
    public static boolean hasColorSets(String setId, ChannelId channelId) {
        List<MaskItem> templateList = ColorSetDao.queryColorSets(DatabaseHelper.getDatabase(channelId), setId);
        return !templateList.isEmpty();
    }

    /**
     * Wraps the plain name as the default value of a fresh localized text and stores its JSON as
     * the look's name through renamePalette; false when the look row is missing or the update
     * fails.
     */
    @WorkerThread
    public static boolean resetLookName(String lookId, String name) {
        LocalizedText localizedText = new DeprecatedLocalizedText();
        localizedText.setText(name);
        return renamePalette(lookId, localizedText.toJson().toString());
    }

    /**
     * Resolution order: the palette's own colour indexes when it has any; otherwise its colours'
     * intensities (toColorIntegers), picked by getColorOrder when that is non-empty. Example:
     * intensities [10, 20, 30] with order [2, 0] give [30, 10]. Each order entry must be a valid
     * position in the colour list, or get throws IndexOutOfBoundsException.
     */
    @WorkerThread
    public static List<Integer> resolveMakeupColors(PaletteData paletteData) {
        List<Integer> colorIndexList = paletteData.getColorIndexes();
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
     * Each colour contributes getIntensity(), in iteration order; null input gives an empty list.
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

    /**
     * getEditAndLiveModes on ioScheduler, once per subscription.
     */
    public static Single<List<String>> observeSupportedModes() {
        return Single.<List<String>>fromCallable(PanelDataCenter::getEditAndLiveModes)
                .subscribeOn(DatabaseHelper.ioScheduler);
    }

    /**
     * Looks of support mode ALL or LIVE that pass isFavorite; the same result as
     * getEditAndLiveModeList, typed as a raw List.
     */
    public static List getEditAndLiveModes() {
        return getEnabledLookGuids(ImmutableList.of(SupportMode.ALL, SupportMode.LIVE));
    }

    public static List<String> getEditAndLiveModeList() {
        return getEnabledLookGuids(ImmutableList.of(SupportMode.ALL, SupportMode.LIVE));
    }

    /**
     * Default-channel form; the ids are handed on unchanged.
     */
    public static Single<List<Integer>> observePatternIntensities(String tagId, String patternId) {
        return observeIntensities(tagId, patternId, ChannelUnit.getDefaultChannelId());
    }

    /**
     * The tag id is passed as getPatternPaletteIntensitiesForChannel's look guid and the style as
     * its pattern guid.
     */
    public static Single<List<Integer>> observeIntensities(String tagId, String style, ChannelId channelId) {
        return Single.fromCallable(() -> getPatternPaletteIntensitiesForChannel(tagId, style, channelId))
                .subscribeOn(DatabaseHelper.ioScheduler);
    }

    /**
     * Reads the ALL and LIVE favourite looks, then keeps only those filterByIapSupport allows for
     * skuList, all on ioScheduler.
     */
    public static Single<List<String>> observeFilteredSetNames(@NonNull List<String> skuList) {
        return Single.fromCallable(PanelDataCenter::getEditAndLiveModeList)
                .map(list -> filterByIapSupport(skuList, list))
                .subscribeOn(DatabaseHelper.ioScheduler);
    }

    /**
     * The method reference's receiver, LookDao.queryGuidsByTypes(...), is evaluated once when the
     * reference is created, so the query runs once per call rather than once per candidate;
     * candidates keep their order.
     */
    public static List<String> filterByIapSupport(List<String> skuList, List<String> candidates) {
        return Lists.newArrayList(Collections2.filter(candidates,
                LookDao.queryGuidsByTypes(DatabaseHelper.getReadableDatabase(), skuList,
                        ImmutableList.of(SupportMode.ALL.name(), SupportMode.LIVE.name()))::contains));
    }

    /**
     * Casts the pair's first value to String; a null pair throws NullPointerException from
     * requireNonNull.
     */
    public static String getPairFirst(Pair pair) {
        return (String) Objects.requireNonNull(pair).first;
    }

    /**
     * True as soon as one sub item of the collection lookId loads as a look whose source is not
     * DEFAULT; a collection with no sub items gives false.
     */
    @WorkerThread
    public static boolean hasUnavailableItems(String lookId) {
        List<String> itemIdList = getLookTags(lookId);
        for (String itemId : itemIdList) {
            if (!isDefaultLook(getLook(itemId))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Complete means: sub item rows exist, the collection meta parses as a payload, and the
     * payload lists as many sub items as are stored. Then the SKUs must be present, the sets must
     * be look rows, the palettes must have pattern-palette rows and the templates must be palettes
     * or colour codes; the && chain stops at the first failure.
     */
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
        return SkuManager.createDefaultSkuFlow().hasSkus(skuPartition.setIds, false)
                && areAllSetsValid(skuPartition.lookNames, db)
                && areAllPresent(skuPartition.paletteIds, db)
                && areAllLooksValid(skuPartition.templateIds, db);
    }

    public static SingleSource queryFilteredPairs(Collection validSkuList, List queryItems, SourceType[] typeList) {
        return CheckPurchaseTask.INSTANCE.check(getFilteredPairs(validSkuList, queryItems, typeList));
    }

    public static CollectionInfo getLookInfo(String lookId) {
        return MakeupCollectionInfoDao.getById(DatabaseHelper.getReadableDatabase(), lookId);
    }

    /**
     * saveMakeupColorsCompletable with ItemInfo.DEFAULT as the item.
     */
    public static Completable saveDefaultMakeupColors(PaletteData paletteData,
                                                      String lookId,
                                                      BeautyMode category) {
        return saveMakeupColorsCompletable(paletteData, ItemInfo.DEFAULT, lookId, category);
    }

    /**
     * Deferred saveMakeupColors on ioScheduler; its errors are logged inside it, so the
     * Completable completes even when the save failed.
     */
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
        return CheckPurchaseTask.INSTANCE.check(getValidSkuIds(queryItems, periodicalItems, typeList));
    }

    /**
     * Returns the palette of the id through getPalette with isOriginal false, on the default
     * channel.
     */
    @WorkerThread
    public static YMKPrimitiveData.Palette loadLookData(String lookId) {
        return getPalette(lookId, Boolean.FALSE);
    }

    /**
     * Stores the flag as the palette row's enabled text ("true" or "false") through
     * setPaletteFlag.
     */
    public static Boolean setIapFilter(String lookId, boolean enabled) {
        return setPaletteFlag(lookId, enabled);
    }

    /**
     * removeLook on ioScheduler once subscribed.
     */
    public static Completable removeLookCompletable(String lookId) {
        return Completable.fromAction(() -> removeLook(lookId)).subscribeOn(DatabaseHelper.ioScheduler);
    }

    /**
     * Logs the failure and clears the payload's pending flag, so the item stops waiting after a
     * failed load.
     */
    public static void onLookLoadError(Payload2 paletteData, Throwable e) {
        Log.warnWithThrowable(TAG, "", e);
        paletteData.setPending(Boolean.FALSE);
    }

    /**
     * Only a false result clears the pending flag; true leaves it as it was.
     */
    public static void resetPendingFlag(Payload2 paletteData, Boolean setFlag) {
        if (!setFlag) {
            paletteData.setPending(Boolean.FALSE);
        }
    }

    public static Payload2 loadPrimitiveData(String lookId, ChannelId channelId) {
        return loadLookLegacy(lookId, channelId);
    }

    /**
     * An empty or null guid is false without a query; otherwise the look row must exist on the
     * channel.
     */
    @WorkerThread
    public static boolean isSetInDatabase(String setId, ChannelId channelId) {
        return !TextUtils.isEmpty(setId) && LookDao.contains(DatabaseHelper.getDatabase(channelId), setId);
    }

    /**
     * True only for a payload equal to Payload2.EMPTY, which loadLookLegacy returns for an empty
     * guid.
     */
    public static boolean isSpecialLookType(Payload2 paletteData) {
        return Payload2.EMPTY.equals(paletteData);
    }

    /**
     * Changes the type record of a downloaded user-made look: only when the look row exists, its
     * type key is USERMADE and its source is DOWNLOAD does the key become BC_DOWNLOAD; any other
     * look is left alone.
     */
    public static void markDownloadedLookAsBc(SQLiteDatabase db,
                                              String lookId) {
        FavoriteLook favoriteLook = LookDao.getByGuid(db, lookId);
        if (favoriteLook != null && LookType.fromKey(LookQueries.getLookTypeKey(db, lookId)) == LookType.USERMADE
                && SourceType.valueOf(favoriteLook.getSourceType()) == SourceType.DOWNLOAD) {
            LookQueries.updateLookType(db, lookId, LookType.BC_DOWNLOAD.getKey());
        }
    }

    /**
     * Runs the type change inside one transaction on the channel's database.
     */
    public static void markDownloadedLookInTransaction(ChannelId channelId, String lookId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(channelId);
        CursorUtils.runInTransaction(db, () -> markDownloadedLookAsBc(db, lookId));
    }

    public static Completable markDownloadedLookAsync(String lookId) {
        return markDownloadedLookAsync(lookId, ChannelUnit.getDefaultChannelId());
    }

    /**
     * The transactional mark runs on ioScheduler once subscribed.
     */
    public static Completable markDownloadedLookAsync(String lookId, ChannelId channelId) {
        return Completable
                .fromAction(() -> markDownloadedLookInTransaction(channelId, lookId))
                .subscribeOn(DatabaseHelper.ioScheduler);
    }


    /**
     * Records what a makeup collection download brought in on the channel: each look is marked downloaded
     * (markDownloadedLookAsync). The palette, pattern and SKU rows the download stored carry no downloaded
     * mark, so nothing more is written for them.
     */
    public static Completable addDownloadedItems(List<String> lookGuids, List<String> paletteGuids, List<String> patternGuids,
                                                 List<String> skuGuids, ChannelId channelId) {
        // Completable.concat subscribes to the marks one after another, so looks are marked in
        // list order; the palette, pattern and SKU lists are not read.
        List<Completable> marks = new ArrayList<>();
        for (String lookGuid : lookGuids) {
            marks.add(markDownloadedLookAsync(lookGuid, channelId));
        }
        return Completable.concat(marks);
    }

    /**
     * The look row must exist, or getByGuid's null result throws here. CUSTOM looks with a premium
     * purchase state become MAKEUP_PREMIUM, others are unchanged. The write happens while this
     * method runs, and the returned Completable is already complete.
     */
    public static Completable upgradeCustomLookToPremium(SQLiteDatabase db, String lookId, IAPUtils.PremiumState premiumState) {
        if (SourceType.valueOf(LookDao.getByGuid(db, lookId).getSourceType()) == SourceType.CUSTOM && premiumState.premium) {
            LookDao.updateSourceType(db, lookId, SourceType.MAKEUP_PREMIUM.name());
        }
        return Completable.complete();
    }

    /**
     * Hands the upgrade to CursorUtils.runInTransactionAsync on the given database.
     */
    public static CompletableSource upgradeCustomLookToPremiumInTransaction(SQLiteDatabase db, String lookId, IAPUtils.PremiumState premiumState) {
        return CursorUtils.runInTransactionAsync(db, () -> upgradeCustomLookToPremium(db, lookId, premiumState));
    }

    /**
     * getLookType on ioScheduler, once per subscription.
     */
    public static Single<LookType> loadLookType(String guid) {
        return Single.fromCallable(() -> getLookType(guid)).subscribeOn(DatabaseHelper.ioScheduler);
    }

    /**
     * The type is read on ioScheduler and handed to the consumer on the main thread; errors go to
     * ErrorHandler.DEFAULT.
     */
    public static Disposable subscribeLookType(String guid, Consumer<LookType> consumer) {
        return loadLookType(guid).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer, ErrorHandler.DEFAULT);
    }

    /**
     * A makeup state for the look, with null as the second argument of createFromLookGuid.
     */
    public static MakeupState createMakeupState(String lookId) {
        return MakeupState.createFromLookGuid(lookId, null);
    }

    @WorkerThread
    public static MaskColorList buildColoredMasks(String lookId) {
        return buildColoredMasks(lookId, ChannelUnit.getDefaultChannelId());
    }

    /**
     * One entry per colour-set template of the look that has both a colour set id and stored
     * colours. Templates missing either are logged and skipped, so size() can be smaller than the
     * number of templates.
     */
    @WorkerThread
    public static MaskColorList buildColoredMasks(String lookId, ChannelId channelId) {
        MaskColorList maskColorList = new MaskColorList();
        List<MaskItem> colorSetTemplates = ColorSetDao.queryColorSets(DatabaseHelper.getDatabase(channelId), lookId);

        for (MaskItem template : colorSetTemplates) {
            String colorSetId = template.getColorSetId();
            if (TextUtils.isEmpty(colorSetId)) {
                Log.error(TAG, "getColoredMask(String). colorSetID is invalid. colorSetID=" + colorSetId);
                continue;
            }

            List<TemplateInfo> templates = ColorDao.queryBySetId(DatabaseHelper.getDatabase(channelId), colorSetId);
            if (templates.isEmpty()) {
                Log.error(TAG, "getColoredMask(String). colorList is empty. colorSetID=" + colorSetId);
                continue;
            }

            maskColorList.add(TemplateUtils.toMask(template), TemplateUtils.toMakeupColors(templates));
        }

        return maskColorList;
    }

    /**
     * Rewrites a colour set in place only when the new list has as many colours as are stored;
     * otherwise nothing changes and an error is logged. Position i of colors replaces stored row
     * i, keeping its other fields.
     */
    @WorkerThread
    public static void updateColorDatabase(String colorSetId, List<MakeupColor> colors, boolean keepIntensity) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        List templates = ColorDao.queryBySetId(db, colorSetId);
        if (colors != null && colors.size() == templates.size()) {
            // Replace the stored colors of the set one by one
            try {
                // The delete comes before the inserts and no transaction is opened here;
                // saveMakeupColors, for one, reaches this inside its own transaction.
                ColorDao.deleteBySetId(db, colorSetId);
                for (int i = 0; i < colors.size(); i++) {
                    // Written as six upper-case hex digits with the alpha dropped: 0xFF12AB34
                    // gives "12AB34".
                    String colorHex = String.format("%06X", colors.get(i).getColor() & 0xffffff);
                    TemplateInfo template = (TemplateInfo) templates.get(i);
                    // A colour whose shimmer intensity is not -1 adds shimmer_intensity and
                    // is_shimmer to the stored row's extra JSON; -1 keeps the stored extra
                    // unchanged. Invalid stored JSON throws and is wrapped below.
                    String extra = colors.get(i).getShimmerIntensity() != -1
                            ? new JSONObject(template.getExtra()).put("shimmer_intensity", String.valueOf(colors.get(i).getShimmerIntensity()))
                            .put("is_shimmer", String.valueOf(colors.get(i).isShimmer())).toString() : template.getExtra();
                    // keepIntensity keeps the stored row's intensity text; otherwise the new
                    // colour's intensity is written as a decimal string.
                    ColorDao.insert(db,
                            new TemplateInfo.Builder(template).setColor(colorHex)
                            .setIntensity(keepIntensity ? ((TemplateInfo) templates.get(i)).getIntensity() : "" + colors.get(i).getIntensity())
                            .setExtra(extra).build());
                }
                return;
            } catch (Throwable e) {
                // Any failure is rethrown wrapped; the log below is reached only for a size
                // mismatch or a null colour list.
                throw ExceptionUtils.wrap(e);
            }
        }
        Log.error(TAG, "updateColorDatabase failed");
    }
    /**
     * Look-name cache shared by getPreferredLookName and its blocking and async forms; 256
     * entries, the least recently used dropped first.
     */
    public static final LruCache<String, String> lookNameCache = new LruCache<>(256);

    static {
        // A change of the template tables drops the cached names, so views read them again.
        TemplateUtils.addTemplatesChangedListener(() -> {
            nameCache.evictAll();
            lookNameCache.evictAll();
        });
    }

    @Deprecated
    public static class LegacyLocalizedText extends LocalizedText {
    }

    /**
     * Sets the look's support mode to ALL when the stored mode is not ALL and no original mode was
     * given; a non-empty originalMode leaves the row alone. Stored text is read through fromXml,
     * so an unknown value counts as EDIT. The write happens at call time.
     */
    public static Completable resetSupportMode(SQLiteDatabase database, String lookId, String originalMode) {
        SupportMode supportMode = SupportMode.fromXml(LookDao.getSupportMode(database, lookId));
        if (!supportMode.equals(SupportMode.ALL) && TextUtils.isEmpty(originalMode)) {
            LookDao.setSupportMode(database, lookId, SupportMode.ALL.name());
        }
        return Completable.complete();
    }

    /**
     * Finds the first effect of the look whose tag is the mode's tag and overwrites the colour set
     * named by its palette id with the palette's colours, keeping the stored intensities; later
     * matching effects are not touched.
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

    /**
     * The transactional insert-or-replace of the background runs on DB_SCHEDULER once subscribed.
     */
    public static Completable loadBackgroundAsync(final BackgroundInfo backgroundInfo) {
        return Completable.fromAction(() -> insertOrReplaceBackground(backgroundInfo)).subscribeOn(DatabaseHelper.DB_SCHEDULER);
    }

    @WorkerThread
    public static List<YMKPrimitiveData.MakeupColor> getPaletteColors(YMKPrimitiveData.Palette palette) {
        return resolvePaletteColors(palette, ChannelUnit.getDefaultChannel());
    }

    /**
     * The colours of a palette; palette data that is not a loaded palette is loaded by its guid first. The "none"
     * row's holder holds no palette data (EyebrowsPanel loads the colours of its first row, "none", and takes an
     * empty list as no colours): it reads as Palette.NONE, which has none.
     */
    @WorkerThread
    public static List<YMKPrimitiveData.MakeupColor> getColors(@Nullable YMKPrimitiveData.PaletteData palette) {
        return getPaletteColors(palette instanceof YMKPrimitiveData.Palette
                ? (YMKPrimitiveData.Palette) palette
                : palette == null ? YMKPrimitiveData.Palette.NONE : getPalette(palette.getGuid()));
    }

    /**
     * The PaletteData overload goes through getColors, whose argument has the static type Palette,
     * so the Palette overload is chosen and the two overloads don't call each other in a loop.
     */
    @WorkerThread
    public static List<YMKPrimitiveData.MakeupColor> getPaletteColors(YMKPrimitiveData.PaletteData palette) {
        return getColors(palette);
    }

    /**
     * No scheduler is set, so the lookup runs on whichever thread subscribes.
     */
    public static Single<List<YMKPrimitiveData.MakeupColor>> getPaletteColorsAsync(final YMKPrimitiveData.PaletteData palette) {
        return Single.fromCallable(() -> getColors(palette));
    }

    @WorkerThread
    public static YMKPrimitiveData.Palette getPalette(String paletteId) {
        return getPalette(paletteId, false);
    }

    @WorkerThread
    public static YMKPrimitiveData.Palette findPalette(String paletteId) {
        return getPalette(paletteId);
    }

    @WorkerThread
    public static YMKPrimitiveData.Palette getPalette(String paletteId, Boolean isOriginal) {
        return resolvePalette(paletteId, isOriginal, ChannelUnit.getDefaultChannel());
    }

    /**
     * Palette ids of the lipstick style for the category, with the current subscription state
     * passed to the query; null, empty and repeated ids are removed by sanitizeIds.
     */
    @WorkerThread
    public static List<String> getLipstickPaletteNames(YMKPrimitiveData.LipstickStyle.Style style, int categoryIndex, ChannelUnit.ChannelId channelId) {
        return sanitizeIds(ColorInfoQuery.getLipstickPaletteIds(DatabaseHelper.getDatabase(channelId), style.getValue(), IAPInfo.getInstance().isSubscribed(), categoryIndex));
    }

    /** Whether the pattern is stored, read on the database scheduler (hasPaletteAsync's pattern twin). */
    public static Observable<Boolean> checkPatternAsync(String patternGuid) {
        return Observable.fromCallable(() -> isPatternDownloaded(patternGuid)).subscribeOn(DatabaseHelper.DB_SCHEDULER);
    }

    public static Observable<Boolean> hasPaletteAsync(String paletteId) {
        return Observable.fromCallable(() -> hasPalette(paletteId)).subscribeOn(DatabaseHelper.DB_SCHEDULER);
    }

    public static List<String> getPaletteIdList(ChannelUnit.ChannelId channelId) {
        return ColorInfoQuery.getPaletteIds(DatabaseHelper.getDatabase(channelId));
    }

    public static void updatePaletteInfo(String originalId, String newId, String newDisplayName) {
        PatternPaletteInfoDao.updateInfo(DatabaseHelper.getWritableDatabase(), originalId, newId, newDisplayName);
    }

    /**
     * Runs updateTemplateEnabled for the payload's base look, with the boolean as the enabled
     * value; a false result clears the pending flag, and an error also clears it after logging.
     */
    public static Disposable subscribeBackgroundEnabled(final YMKPrimitiveData.Payload2 payload, boolean isOriginal) {
        return getCustomBackgroundPathSubscribe(payload.getBaseLookId(), isOriginal)
                .subscribe(flag -> resetPendingFlag(payload, flag), throwable -> onLookLoadError(payload, throwable));
    }

    /**
     * Stores a custom eye-shadow palette in one transaction and returns its new guid; a failed
     * insert gives null from addCustomEyeshadowPalette, and any thrown error is logged and also
     * gives null.
     */
    @Nullable
    @WorkerThread
    public static String saveTemplateAndGetId(YMKPrimitiveData.Palette palette, String paletteId, YMKPrimitiveData.PeltaRelPattern peltaRelPattern, List<YMKPrimitiveData.MakeupColor> colors) {
        try {
            SQLiteDatabase database = DatabaseHelper.getWritableDatabase();
            return CursorUtils.callInTransaction(database, () -> addCustomEyeshadowPalette(palette, colors, database, paletteId, peltaRelPattern));
        } catch (Throwable tr) {
            Log.error(TAG, tr.getMessage(), tr);
            return null;
        }
    }

    /** As below, for palette data that is not a loaded palette: it is loaded by its guid from the channel first. */
    @WorkerThread
    public static List<YMKPrimitiveData.MakeupColor> resolvePaletteColors(YMKPrimitiveData.PaletteData palette, ChannelUnit.ChannelId channelId) {
        return resolvePaletteColors(palette instanceof YMKPrimitiveData.Palette
                ? (YMKPrimitiveData.Palette) palette
                : resolvePalette(palette.getGuid(), false, channelId), channelId);
    }

    /**
     * When the palette has no colours yet the lookup order is: its colour set on the channel, then
     * a PeltaRel palette id turned into one colour, then a plain colour code parsed into one
     * colour. The result is stored back with setColors, so a non-empty result is returned directly
     * next time. NONE gives an empty list.
     */
    @WorkerThread
    public static List<YMKPrimitiveData.MakeupColor> resolvePaletteColors(YMKPrimitiveData.Palette palette, ChannelUnit.ChannelId channelId) {
        if (palette == YMKPrimitiveData.Palette.NONE) {
            return Collections.emptyList();
        }
        List<YMKPrimitiveData.MakeupColor> colors = palette.getColors();
        if (CollectionUtils.isCollectionEmpty(colors)) {
            String collectionId = palette.getColorSetGuid();
            colors = getColorsForSet(collectionId, channelId);
            if (CollectionUtils.isCollectionEmpty(colors)) {
                String hexColor = palette.getGuid();
                if (PeltaRelUtilsKt.isPeltaRelPalette(hexColor)) {
                    colors = Collections.singletonList(PeltaRelUtilsKt.toMakeupColor(hexColor));
                }
            }
            if (CollectionUtils.isCollectionEmpty(colors)) {
                String hexColor = palette.getGuid();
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

    /**
     * Special guids come first: NONE (also for an empty id), PREDEFINED and PREDEFINED_ALT return
     * their shared constants without a query. A missing row is tried as a PeltaRel id, then as a
     * colour code; anything else is logged and gives NONE.
     */
    @WorkerThread
    public static YMKPrimitiveData.Palette resolvePalette(String paletteId, Boolean isOriginal, ChannelUnit.ChannelId channelId) {
        if (YMKPrimitiveData.Palette.NONE.getGuid().equals(paletteId)) {
            return YMKPrimitiveData.Palette.NONE;
        }
        if (TextUtils.isEmpty(paletteId)) {
            return YMKPrimitiveData.Palette.NONE;
        }
        if (YMKPrimitiveData.Palette.PREDEFINED.getGuid().equals(paletteId)) {
            return YMKPrimitiveData.Palette.PREDEFINED;
        }
        if (YMKPrimitiveData.Palette.PREDEFINED_ALT.getGuid().equals(paletteId)) {
            return YMKPrimitiveData.Palette.PREDEFINED_ALT;
        }
        SQLiteDatabase database = DatabaseHelper.getDatabase(channelId);
        Palette paletteInfo = ColorInfoQuery.getPalette(database, paletteId);
        if (paletteInfo == null) {
            if (PeltaRelUtilsKt.isPeltaRelPalette(paletteId)) {
                return PeltaRelUtilsKt.toPalette(paletteId);
            }
            if (isColorCode(paletteId)) {
                YMKPrimitiveData.Palette palette = createColorPalette(paletteId);
                if (palette != null) {
                    return palette;
                }
            }
            Log.warn(TAG, "getPalette: paletteInfo == null, paletteId: " + paletteId);
            return YMKPrimitiveData.Palette.NONE;
        }

        int paletteOrder = paletteInfo.getOrder();
        YMKPrimitiveData.SourceType paletteSource = YMKPrimitiveData.SourceType.valueOf(paletteInfo.getSourceType());
        Boolean isLocal = paletteInfo.isLocal();
        float opacity = paletteInfo.getOpacity();
        LocalizedString localizedName = new LocalizedString(paletteInfo.getName());
        String collectionId = paletteInfo.getCollectionId();
        String thumbnail = paletteInfo.getThumbnail();
        String deeplink = paletteInfo.getDeeplink();
        String paletteName = paletteInfo.getPaletteName();
        BeautyMode beautyMode = TemplateConsts.fromTagName(paletteInfo.getTagName());
        return new YMKPrimitiveData.Palette(paletteInfo.getId(), paletteInfo.getItemId(), paletteOrder, localizedName, collectionId, thumbnail, paletteSource, opacity, isLocal, deeplink, paletteName, beautyMode,
                paletteInfo.getSkuGuid(), paletteInfo.getColorCount(), paletteInfo.getColorNumber(), paletteInfo.getSubtype());
    }

    /**
     * The newest custom eye-shadow palette when the latest index is above 0; otherwise the default
     * eye-shadow template at position 3. An index of 0 or below counts as no custom palette.
     */
    @WorkerThread
    public static String getDefaultEyeShadowId(ChannelUnit.ChannelId channelId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(channelId);
        int targetPaletteId = ColorInfoQuery.getLatestPaletteIndex(db, TemplateConsts.toTagName(BeautyMode.EYE_SHADOW), YMKPrimitiveData.SourceType.CUSTOM.name());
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
     * Loads the colours of the palette's colour set on the default channel, stores them in the
     * palette and returns a read-only view of the same list.
     */
    public static List getUnmodifiablePaletteColors(YMKPrimitiveData.Palette palette) {
        List<YMKPrimitiveData.MakeupColor> colors = getMakeupColors(palette.getColorSetGuid());
        palette.setColors(colors);
        return Collections.unmodifiableList(colors);
    }

    /**
     * Writes the options as the extra of the pattern-palette row identified by the two ids, on the
     * default database.
     */
    public static void loadPaletteWithCallback(String originalId, String newId, PatternPaletteInfo.Options options) {
        PatternPaletteInfoDao.updateExtra(DatabaseHelper.getDatabase(), originalId, newId, options);
    }

    @WorkerThread
    public static boolean setPaletteFlag(String paletteId, boolean flag) {
        SQLiteDatabase database = DatabaseHelper.getWritableDatabase();
        return ColorInfoQuery.updateEnabledFlag(database, paletteId, String.valueOf(flag));
    }

    /**
     * Creates the one-colour custom palette in a transaction only for a non-empty id and colour
     * list; otherwise, or on any failure (logged), the result is null. createCustomPeltaRelPalette
     * also gives null when the palette already exists.
     */
    @WorkerThread
    public static Palette addFakePalette(SQLiteDatabase db, String paletteId, @NonNull List<YMKPrimitiveData.MakeupColor> colors) {
        try {
            if (!TextUtils.isEmpty(paletteId) && !colors.isEmpty()) {
                return CursorUtils.callInTransaction(db, () -> createCustomPeltaRelPalette(paletteId, colors, db));
            }
            return null;
        } catch (Throwable th) {
            Log.error(TAG, "addFakePalette", th);
            return null;
        }
    }

    /**
     * Default-channel form; colours already on the palette come back at once without a query.
     */
    public static Single<List<YMKPrimitiveData.MakeupColor>> getPaletteColorsAsync(final YMKPrimitiveData.Palette palette) {
        return loadPaletteColorsAsync(palette, ChannelUnit.getDefaultChannel());
    }

    /** The GUIDs of the mode's patterns from one source (DoubleEyelidPatternAdapter's name for listTemplateIdsFiltered). */
    @WorkerThread
    public static List<String> getTemplateIds(BeautyMode mode, YMKPrimitiveData.SourceType sourceType) {
        return listTemplateIdsFiltered(mode, sourceType, false);
    }

    /**
     * Palette ids of the mode and source at categoryId, read from the channel's database.
     */
    @WorkerThread
    public static List<String> getTemplateIds(BeautyMode mode, YMKPrimitiveData.SourceType sourceType, int categoryId, ChannelUnit.ChannelId channelId) {
        SQLiteDatabase database = DatabaseHelper.getDatabase(channelId);
        return ColorInfoQuery.getPaletteIds(database, TemplateConsts.toTagName(mode), sourceType.name(), categoryId);
    }

    /**
     * Returns a cached name without touching the database; a miss logs a warning and runs the full
     * lookup on the calling thread. An empty or null id gives "".
     */
    public static String getPreferredLookNameBlocking(String lookId) {
        if (TextUtils.isEmpty(lookId)) {
            return "";
        }
        String name = lookNameCache.get(lookId);
        if (name != null) {
            return name;
        }

        Log.warn(TAG, "Blocking call to getPreferredLookName on main thread.");
        return getPreferredLookName(lookId);
    }

    /**
     * Same rule as isLookValid: empty is false, a colour code is true without a query, otherwise
     * the palette row must exist on the channel.
     */
    @WorkerThread
    public static boolean isPaletteAvailable(String palette, ChannelUnit.ChannelId channelId) {
        if (TextUtils.isEmpty(palette)) {
            return false;
        }

        if (isColorCode(palette)) { // color code
            return true;
        }

        SQLiteDatabase database = DatabaseHelper.getDatabase(channelId);
        return ColorInfoQuery.exists(database, palette);
    }

    /**
     * True when a non-null item id is not found under the group in SkuManager; a null id counts as
     * not missing.
     */
    public static boolean isMissingFromSku(String group, String itemId) {
        return itemId != null && !SkuManager.getInstance().hasItem(group, itemId);
    }

    public static Integer passThrough(Integer value) {
        return value;
    }

    /**
     * Emits updateTemplateEnabled(lookId, isOriginal) on DB_SCHEDULER; the boolean is stored as
     * the enabled flag.
     */
    public static Observable<Boolean> getCustomBackgroundPathSubscribe(String lookId, boolean isOriginal) {
        return Observable.fromCallable(() -> updateTemplateEnabled(lookId, isOriginal)).subscribeOn(DatabaseHelper.DB_SCHEDULER);
    }

    /**
     * Saves a user look in two stages: the thumbnail is exported from a scaled copy of icon, and
     * once the export succeeds persistTemplate writes the look from the effects of the state. The
     * returned future gets the look guid, or an exception when either stage fails.
     */
    public static ListenableFuture<String> saveThumbnail(final String thumbnailName,
                                                         final String title,
                                                         final Bitmap icon,
                                                         final SupportMode supportMode,
                                                         MakeupState state,
                                                         UIImageOrientation imageOrientation,
                                                         final boolean shouldUpdateLookState) {
        final MakeupState stateCopy = new MakeupState(state);
        // Only a state whose background is the custom image, and only when the look state will be
        // stored, has that image copied by copyCustomBackground, which gives it a new file name
        // and records the name in stateCopy.
        if (stateCopy.getBackgroundState() != null) {
            String bgId = stateCopy.getBackgroundState().getBackground().guid;
            if (TextUtils.equals(bgId, "Background_custom_image") && shouldUpdateLookState) {
                copyCustomBackground(bgId, stateCopy);
            }
        }

        if (stateCopy.getPeltaRelState() != null) {
            String peltaRelPaletteId = stateCopy.getPeltaRelState().getPaletteId();
            if (!TextUtils.isEmpty(peltaRelPaletteId) && PeltaRelUtilsKt.isPeltaRelPalette(peltaRelPaletteId)) {
                // The colour-picker palette's colour is kept as its custom template (addPeltaRelSettingTemplateAsync's steps).
                PeltaRelUtilsKt.addCustomTemplateAsync(peltaRelPaletteId, Collections.singletonList(stateCopy.getPeltaRelState().getFirstColor()))
                        .subscribe(guid -> ignoreResult(guid), ErrorHandler.DEFAULT);
            }
        }

        // Effects are read from the state now, before the export starts; persistTemplate later
        // stores exactly these.
        final List effects = ShareLookHelper.getEffectsFromState(stateCopy);

        final LocalizedString localizedText = new LocalizedString();
        localizedText.setDefaultValue(title);

        // Scale down bitmap for thumbnail
        final int thumbnailWidth = 172;
        final int thumbnailHeight = 211;

        // The larger of the two ratios keeps the aspect ratio and makes both sides at least 172 by
        // 211. Example: an 860 x 1290 icon gives max(0.2, 0.1636) = 0.2, so 172 x 258; a 1000 x
        // 1000 icon gives 0.211, so 211 x 211.
        final double scale = Math.max((double) thumbnailWidth / icon.getWidth(), (double) thumbnailHeight / icon.getHeight());

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(icon,
                (int) (icon.getWidth() * scale),
                (int) (icon.getHeight() * scale),
                false);

        ImageStateInfo imageStateInfo = BeautifierCommitHelper.getImageStateInfo();
        // The preview's format follows whether the current image is lossless; with no image state
        // the non-lossless format is chosen.
        final String previewPath = Exporter.buildPreviewPath(Exporter.getExportFormat(imageStateInfo != null && imageStateInfo.isLossless()));
        final ImageBufferWrapper imageBufferWrapper = new ImageBufferWrapper();
        imageBufferWrapper.initFromBitmap(scaledBitmap);
        // The scaled bitmap is recycled once the wrapper has been built from it; the wrapper
        // itself is released in both callbacks below.
        scaledBitmap.recycle();

        Exporter.ExportOptions options = ViewEngine.getInstance().getExportOptions(BeautifierCommitHelper.INSTANCE.getImageId());

        final SettableFuture<String> settableFuture = SettableFuture.create();

        FutureCallback<FavoriteLook> persistCallback = new FutureCallback<FavoriteLook>() {
            @Override
            public void onSuccess(FavoriteLook result) {
                try {
                    String fileName;

                    // A null result stores an empty exported path.
                    if (result != null) {
                        fileName = result.getThumbnail();
                    } else {
                        fileName = "";
                    }

                    // Runs on whatever thread completes the export future (CallingThread.ANY), so
                    // the database write may not be on the caller's thread.
                    String id = persistTemplate(thumbnailName, localizedText,
                            previewPath, supportMode, effects, fileName, shouldUpdateLookState);

                    settableFuture.set(id);
                } catch (Throwable th) {
                    settableFuture.setException(th);
                } finally {
                    imageBufferWrapper.release();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // The export's own error is replaced by a fixed message, so callers see only that
                // the thumbnail was not saved.
                settableFuture.setException(new Exception("Failed to save thumbnail."));
                imageBufferWrapper.release();
            }
        };

        // The export result becomes a FavoriteLook whose thumbnail is the export path; the
        // callback then persists the look.
        FutureUtils.addCallback(
                FutureChain.from(Exporter.getInstance().exportThumbnail(imageOrientation, imageBufferWrapper, previewPath, options))
                        .transform(exportResult -> loadExportFuture(stateCopy, exportResult)),
                persistCallback, CallingThread.ANY);
        return settableFuture;
    }

    /**
     * The look that the exported thumbnail belongs to: the export's file is its thumbnail; the rest of the look is
     * written by persistTemplate from the same state.
     */
    private static FavoriteLook loadExportFuture(MakeupState state, Exporter.ExportResult exportResult) {
        return new FavoriteLook.Builder(state.getLookGuid()).thumbnail(exportResult.getPath()).build();
    }

    /**
     * Colours already on the palette are returned at once; otherwise the Single loads them from
     * the colour set when subscribed, on the subscribing thread since no scheduler is set.
     */
    public static Single<List<YMKPrimitiveData.MakeupColor>> loadPaletteColorsAsync(final YMKPrimitiveData.Palette palette, ChannelUnit.ChannelId channelId) {
        List<YMKPrimitiveData.MakeupColor> paletteColors = palette.getColors();
        if (!CollectionUtils.isCollectionEmpty(paletteColors)) {
            return Single.just(paletteColors);
        }
        return Single.fromCallable(() -> loadPaletteColors(palette, channelId));
    }

    public static Single<List<YMKPrimitiveData.MakeupColor>> loadPaletteColorsCopy(final YMKPrimitiveData.Palette palette) {
        return Single.fromCallable(() -> getUnmodifiablePaletteColors(palette));
    }

    /**
     * An empty id gives "" and a cache hit is returned at once; only a miss queries, on
     * DB_SCHEDULER, through getTemplateName, which also fills the cache.
     */
    public static Single<String> getPreferredLookNameAsync(String lookId) {
        if (TextUtils.isEmpty(lookId)) {
            return Single.just("");
        }
        String name = lookNameCache.get(lookId);
        if (name != null) {
            return Single.just(name);
        }
        return Single.fromCallable(() -> getTemplateName(lookId)).subscribeOn(DatabaseHelper.DB_SCHEDULER);
    }

    /**
     * Whether the palette has a favourite palette row (isLookAvailable2), read on DB_SCHEDULER.
     */
    public static Single<Boolean> hasTemplateAsync(String paletteId) {
        return Single.fromCallable(() -> isLookAvailable2(paletteId)).subscribeOn(DatabaseHelper.DB_SCHEDULER);
    }

    public static YMKPrimitiveData.PeltaRelPattern getPaletteData(String paletteId, ChannelUnit.ChannelId channelId) {
        return findPatternInfo(paletteId, channelId);
    }

    /**
     * The first string is read as a palette guid and the third as a pattern guid;
     * updatePaletteColorsAsync passes guid and title in those places. customColors are then stored
     * as that pair's colour indexes, and nothing is written when the pattern is not found.
     */
    public static void updatePaletteColors(String mode, ChannelUnit.ChannelId channelId, String paletteId, List customColors) {
        YMKPrimitiveData.Palette p = resolvePalette(mode, Boolean.FALSE, channelId);
        YMKPrimitiveData.PeltaRelPattern patternInfo = findPatternInfo(paletteId, channelId);
        if (p != null && patternInfo != null) {
            saveColorIndexes(p, patternInfo, customColors, channelId);
        }
    }

    /**
     * Replaces only the name of the look row, since the builder starts from the stored row; false
     * when the row doesn't exist. The read uses getDatabase, the write the writable database.
     */
    @WorkerThread
    public static boolean renamePalette(String id, String newTitle) {
        FavoriteLook favoriteLook = LookDao.getByGuid(DatabaseHelper.getDatabase(), id);
        if (favoriteLook == null) {
            return false;
        }

        FavoriteLook newPl = new FavoriteLook.Builder(favoriteLook).setName(newTitle).build();
        return LookDao.update(DatabaseHelper.getWritableDatabase(), id, newPl);
    }

    /**
     * Takes the orientation of the current image from StatusManager, or ImageRotate0 when it holds
     * no state for that image.
     */
    public static ListenableFuture<String> saveThumbnailWithOrientation(String thumbnailName,
                                                                        String title,
                                                                        Bitmap icon,
                                                                        SupportMode supportMode,
                                                                        MakeupState state,
                                                                        boolean shouldUpdateLookState) {
        UIImageOrientation imageOri = UIImageOrientation.ImageRotate0;
        long resourceId = StatusManager.getInstance().getImageId();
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

    /**
     * The image path of the first BACKGROUND effect that uses the custom image, after loading the
     * payload's effects; "" when there is none.
     */
    @WorkerThread
    public static String getCustomBackgroundPath(YMKPrimitiveData.Payload2 payload) {
        for (YMKPrimitiveData.Effect effect : getPreparedEffects(payload)) {
            if (effect.getBeautyMode() == BeautyMode.BACKGROUND
                    && TextUtils.equals(effect.getBackground().getGuid(), "Background_custom_image")) {
                return effect.getBackground().getImagePath();
            }
        }
        return "";
    }

    @WorkerThread
    public static List<String> getTemplateIdsForMode(BeautyMode beautyMode) {
        return getIapTemplateIds(beautyMode, ChannelUnit.getDefaultChannel());
    }

    /**
     * Lookup order: the cache, the metadata row's name, the PelneVel look tree metadata, then the
     * look's display name. The first two sources put their name in the cache; a failure in the
     * tree lookup is logged and falls through.
     */
    @WorkerThread
    public static String getPreferredLookName(String lookId) {
        if (TextUtils.isEmpty(lookId)) {
            return "";
        }

        String name = lookNameCache.get(lookId);
        if (name != null) {
            return name;
        }

        SQLiteDatabase database = DatabaseHelper.getDatabase(ChannelUnit.getDefaultChannel());
        MakeupItemMetadata metadata = MakeupMetadataDao.getByGuid(database, lookId);
        if (metadata != null && !TextUtils.isEmpty(metadata.getName())) {
            String metadataName = metadata.getName();

            lookNameCache.put(lookId, metadataName);

            return metadataName;
        }

        try {
            PelneVelUnit.LookItem lookItem = new PelneVelUnit.LookItem(lookId, PelneVelUnit.LookType.TREE);

            metadata = PelneVelUnit.getMetadata(lookItem);

            if (metadata != null && !TextUtils.isEmpty(metadata.getName())) {
                String derivatedLookJsonName = metadata.getName();

                lookNameCache.put(lookId, derivatedLookJsonName);

                return derivatedLookJsonName;
            }
        } catch (Exception e) {
            Log.logException(TAG, "Error getting name from PelneVelListingHelper", e);
        }

        YMKPrimitiveData.Payload2 lookState = getLook(lookId);
        String derivatedLookJsonName = getLookDisplayName(lookState);

        // Skip caching when only the base look is a default original look
        if (PanelDataCenter.isDefaultOriginalLook(lookId) || !PanelDataCenter.isDefaultOriginalLook(lookState.getBaseLookId())) {
            lookNameCache.put(lookId, derivatedLookJsonName);
        }

        return derivatedLookJsonName;
    }

    /**
     * True when every id has a non-null list of pattern-palette rows; stops at the first miss, and
     * an empty iterable gives true.
     */
    @WorkerThread
    public static boolean areAllPresent(Iterable<String> patternPaletteIds, SQLiteDatabase database) {
        for (String id : patternPaletteIds) {
            boolean exists = PatternPaletteInfoDao.getPatternPalettesByPalette(database, id) != null;
            if (!exists) {
                return false;
            }
        }
        return true;
    }

    /**
     * The palette id is passed as the template id and the category id as the category of
     * getTemplateNames; the third list is passed as its versions.
     */
    public static List getPaletteEntries(String paletteId, String categoryId, List excludeModes, YMKPrimitiveData.SourceType source) {
        return getTemplateNames(paletteId, categoryId, excludeModes, source);
    }

    /**
     * Calls setDeleted with true for the backgrounds, re-saves the affected looks through
     * saveTemplateList when there are any, then refreshes templates once more.
     */
    @WorkerThread
    public static void deleteBackgrounds(Collection<String> backgroundIds, List<String> affectedLookIds) {
        SQLiteDatabase database = DatabaseHelper.getWritableDatabase();
        BackgroundInfoDao.INSTANCE.setDeleted(database, backgroundIds, true);

        if (!CollectionUtils.isCollectionEmpty(affectedLookIds)) {
            saveTemplateList(affectedLookIds);
        }
        TemplateUtils.refreshTemplates();
    }

    /**
     * The database handle is taken when this method runs, on the calling thread. The makeup state
     * is built on DB_SCHEDULER, the purchase state comes from IAPUtils, and the upgrade runs back
     * on DB_SCHEDULER in a transaction on that handle.
     */
    public static Completable refreshPaletteIap(String cacheKey, ChannelUnit.ChannelId channelId) {
        final SQLiteDatabase transactionDatabase = DatabaseHelper.getDatabase(channelId);
        return Single.fromCallable(() -> createMakeupState(cacheKey))
                .subscribeOn(DatabaseHelper.DB_SCHEDULER)
                .flatMap(IAPUtils::getPurchaseState)
                .observeOn(DatabaseHelper.DB_SCHEDULER)
                .flatMapCompletable(state -> upgradeCustomLookToPremiumInTransaction(transactionDatabase, cacheKey, state));
    }

    /**
     * Returns the template id whether or not anything is stored: a null name gets a new guid, and
     * with shouldUpdateLookState false the id comes back without a write. Otherwise the look, its
     * effects and colours are written in one transaction.
     */
    @WorkerThread
    public static String persistTemplate(final String templateName,
                                         final LocalizedString localizedText,
                                         final String previewPath,
                                         final SupportMode supportMode,
                                         final Iterable<YMKPrimitiveData.Effect> effects,
                                         final String exportedPath,
                                         final boolean shouldUpdateLookState) {

        String templateId = templateName != null ? templateName : TemplateUtils.newGuid();
        if (!shouldUpdateLookState) {
            return templateId;
        }

        final SQLiteDatabase database = DatabaseHelper.getWritableDatabase();
        CursorUtils.runInTransaction(database, () -> saveUserMadeLook(templateId, effects, database, localizedText, previewPath, supportMode, exportedPath));

        return templateId;
    }

    /**
     * Every support mode, so every favourite look that isFavorite accepts, on DB_SCHEDULER.
     */
    public static Single<List<String>> getAllTemplateIdsAsync() {
        return Single.fromCallable(() -> getEnabledLookGuids(Arrays.asList(SupportMode.values())))
                .subscribeOn(DatabaseHelper.DB_SCHEDULER);
    }

    /**
     * Template ids of the mode's tag, filtered by the current subscription state.
     */
    @WorkerThread
    public static List<String> getIapTemplateIds(BeautyMode mode, ChannelUnit.ChannelId channelId) {
        SQLiteDatabase database = DatabaseHelper.getDatabase(channelId);
        return ColorInfoQuery.getTemplateIdsForTag(database, TemplateConsts.toTagName(mode), IAPInfo.getInstance().isSubscribed());
    }

    /**
     * The sub item guids of the collection lookId on the default channel.
     */
    @WorkerThread
    public static List<String> getLookTags(String lookId) {
        return getCachedList(lookId, ChannelUnit.getDefaultChannel());
    }

    /**
     * True when a pattern row with this guid exists on the default channel (hasPattern); an empty
     * guid gives false.
     */
    @WorkerThread
    public static boolean hasLookTag(String lookId) {
        return hasPattern(lookId, ChannelUnit.getDefaultChannel());
    }

    public static List getPaletteByType(String paletteId, YMKPrimitiveData.SourceType sourceType, ChannelUnit.ChannelId channelId) {
        return listPatternIdsWithDb(paletteId, sourceType, channelId);
    }

    @WorkerThread
    public static void saveTemplateList(List<String> templateGuids) {
        saveTemplateList(templateGuids, ChannelUnit.getDefaultChannelId());
    }

    public static Completable savePatternForEffect(String effectGuid, String lipPatternId) {
        return updatePatternPalette(effectGuid, lipPatternId, ChannelUnit.getDefaultChannelId());
    }

    /**
     * Stores the effect row and replaces its colour rows and palette in one transaction; a failure
     * is logged with wtf and dropped.
     */
    @WorkerThread
    public static void addFakePalette(SQLiteDatabase db, EffectInfo effectInfo, Collection<TemplateInfo> templates, EffectInfo.Extras extras) {
        try {
            CursorUtils.runInTransaction(db, () -> saveEffectWithItems(db, effectInfo, templates, extras));
        } catch (Throwable e) {
            Log.wtfWithThrowable(TAG, "addFakePalette", e);
        }
    }

    /**
     * Builds an effect from its EffectInfo row: the mode is read from getThumbnailPath's tag text,
     * the extras from getMaskPath's JSON, the intensities from getIntensityMode's JSON and the
     * mask path from getAssetPath. The row must exist, or the first getter throws
     * NullPointerException.
     */
    @WorkerThread
    public static YMKPrimitiveData.Effect createEffect(String effectGuid, ChannelUnit.ChannelId channelId) {
        final EffectInfo effectInfo = EffectInfoDao.get(DatabaseHelper.getDatabase(channelId), effectGuid);
        final BeautyMode beautyMode = TemplateConsts.fromTagName(effectInfo.getThumbnailPath());
        final String maskPath = effectInfo.getAssetPath();
        List<TemplateInfo> templates = ColorDao.getTemplatesByColorGuid(DatabaseHelper.getDatabase(channelId), effectInfo.getColorGuid());
        EffectInfo.Extras extras = EffectInfo.Extras.fromJson(effectInfo.getMaskPath());
        EffectInfo.Intensities intensities = EffectInfo.Intensities.fromJson(effectInfo.getIntensityMode());
        String paletteID = extras.getPaletteID();
        // Add a fake palette when the palette is not in the database
        if (!TextUtils.isEmpty(paletteID) && !ColorInfoQuery.hasPalette(DatabaseHelper.getDatabase(channelId), paletteID)) {
            addFakePalette(DatabaseHelper.getDatabase(channelId), effectInfo, templates, extras);
        }
        List<YMKPrimitiveData.MakeupColor> colorList;
        // Lip art takes the colours of the set whose id is the palette's guid, then numbers them
        // from the first pattern-palette row's colour index list.
        if (beautyMode == BeautyMode.LIP_ART) {
            colorList = getMakeupColors(ColorInfoQuery.findPalette(DatabaseHelper.getDatabase(channelId), paletteID).getGuid());
            List<PatternPaletteInfo> mPatternPaletteInfos = PatternPaletteInfoDao.getPatternPalettesByPalette(DatabaseHelper.getDatabase(channelId), paletteID);
            if (!CollectionUtils.isCollectionEmpty(mPatternPaletteInfos) ) {
                PatternPaletteInfo pi = mPatternPaletteInfos.get(0);
                String mColorIndexList = pi.getColorIndexList();
                String[] strColorIndexList = mColorIndexList.trim().split(",");

                // Colour i gets entry i of the index list. Example: "2,0,1" gives colours 0, 1 and
                // 2 the indexes 2, 0 and 1; colours past the end of the list keep theirs.
                for (int i = 0; i < colorList.size(); ++i) {
                    if (i < strColorIndexList.length) {
                        int index = Integer.parseInt(strColorIndexList[i]);
                        YMKPrimitiveData.MakeupColor color = colorList.get(i);
                        color.setColorIndex(index);
                    }
                }
            } else {
                Log.wtfWithThrowable(TAG, "PatternPaletteInfo can't find", new Throwable("PatternPaletteInfo can't find"));
            }

        } else {
            // Every other mode reads the colours of the effect's colour guid set on the channel.
            colorList = getColorsForSet(effectInfo.getColorGuid(), channelId);
        }
        return new YMKPrimitiveData.Effect(effectGuid, beautyMode, maskPath, colorList, intensities, effectInfo.getFallbackName(), extras);
    }

    @WorkerThread
    public static List<String> getPatternIds(BeautyMode beautyMode, YMKPrimitiveData.SourceType sourceType, int supportType, ChannelUnit.ChannelId channelId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(channelId);
        return ColorInfoQuery.getPaletteIds(db, TemplateConsts.toTagName(beautyMode), sourceType.name(), supportType);
    }

    /**
     * A transformed view over the sub items of the collection, each mapped to its GUID.
     */
    @WorkerThread
    public static List<String> getCachedList(String themeDescription, ChannelUnit.ChannelId channelId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(channelId);
        return Lists.transform(MakeupCollectionSubItemDao.getByCollectionGuid(db, themeDescription), CollectionSubItem::getGUID);
    }

    @WorkerThread
    public static boolean hasPattern(String patternGuid, ChannelUnit.ChannelId channelId) {
        return !TextUtils.isEmpty(patternGuid) && PeltaRelCatalog.exists(DatabaseHelper.getDatabase(channelId), patternGuid);
    }

    public static List loadMasks(String patternGuid) {
        return getMasks(patternGuid);
    }

    /**
     * Saves the guids through FavoriteLookStore on the channel's database, then refreshes
     * templates so cached names are dropped.
     */
    @WorkerThread
    public static void saveTemplateList(List<String> templateGuids, ChannelUnit.ChannelId channelId) {
        FavoriteLookStore.saveTemplates(DatabaseHelper.getDatabase(channelId), templateGuids);
        TemplateUtils.refreshTemplates();
    }

    /**
     * callInTransaction returns writePatternPalette's result, so the update is made during this
     * call on the calling thread; subscribeOn only moves the already completed Completable.
     */
    public static Completable updatePatternPalette(String effectGuid, String lipPatternId, ChannelUnit.ChannelId channelId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(channelId);
        return CursorUtils.callInTransaction(db, () -> writePatternPalette(db, effectGuid, lipPatternId)).subscribeOn(DatabaseHelper.SCHEDULER);
    }

    public static Completable addPayload(@NonNull IAPWebStoreHelper.PayloadWrapper wrapper) {
        return Completable.fromRunnable(() -> saveIapPayload(wrapper)).subscribeOn(DatabaseHelper.SCHEDULER);
    }

    public static Single<List<String>> getGuidListAsync(String key) {
        return Single.fromCallable(() -> getGuidList(key)).subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /**
     * The palette guids linked to the theme on the default channel, with no extra filter (null).
     */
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
        SQLiteDatabase db = DatabaseHelper.getDatabase(channelId);
        return !MakeupCollectionSubItemDao.getByCollectionGuid(db, themeGuid).isEmpty();
    }

    public static List queryTemplateIntIds(String themeDescription, String savedHairGuid, ChannelUnit.ChannelId channelId) {
        return getPatternPaletteIntensitiesForChannel(themeDescription, savedHairGuid, channelId);
    }

    /**
     * Deletes the pattern named by each effect's asset path; effects whose row has gone are
     * skipped. Each deletePattern refreshes templates, and one more refresh follows.
     */
    @WorkerThread
    public static void deletePatternsOfLook(String lookGuid) {
        for (String effectGuid : EffectInfoDao.getIdsByLookId(DatabaseHelper.getDatabase(), lookGuid)) {
            EffectInfo effectInfo = EffectInfoDao.get(DatabaseHelper.getDatabase(), effectGuid);
            if (effectInfo != null) {
                deletePattern(effectInfo.getAssetPath());
            }
        }
        TemplateUtils.refreshTemplates();
    }

    /**
     * Rewrites the palette's colour set with the new intensities (keepIntensity false), then saves
     * its colour order for the pattern only when the pattern has a guid and the palette has a SKU
     * guid.
     */
    @WorkerThread
    public static void savePaletteAndPattern(YMKPrimitiveData.Palette palette, YMKPrimitiveData.PeltaRelPattern pattern) {
        updateColorDatabase(palette.getGuid(), palette.getColors(), false);
        if (!TextUtils.isEmpty(pattern.getGuid()) && !TextUtils.isEmpty(palette.getSkuGuid())) {
            saveColorIndexes(palette, pattern, palette.getColorIndexes());
        }
    }

    public static Completable addPayload(IAPWebStoreHelper.PayloadWrapper wrapper, String value) {
        return Completable.fromRunnable(() -> importLookPayload(wrapper, value)).subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /**
     * Effects of the payload whose mode is in the set, in payload order; an empty or null effect
     * list gives an empty collection.
     */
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
        SQLiteDatabase db = DatabaseHelper.getDatabase(channelId);
        return PatternPaletteInfoDao.getPaletteGuids(db, themeDescription, null);
    }

    /**
     * Groups each key's palettes with their linked patterns using one batched map query. Palettes
     * with no patterns are dropped, and so are keys left with none. Example: {k: [p1, p2]} with p1
     * linked to [t1] and p2 to nothing gives {k: [(p1, [t1])]}.
     */
    @WorkerThread
    public static Map<String, List<Pair<String, List<String>>>> groupPatternsByPalette(SQLiteDatabase db,
            Map<String, List<String>> paletteGuidsByKey) {
        ThreadChecks.assertWorkerThread();
        List<String> allPaletteGuids = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : paletteGuidsByKey.entrySet()) {
            allPaletteGuids.addAll(entry.getValue());
        }
        Map<String, List<String>> patternGuidsByPalette = PatternPaletteInfoDao.getPalettePatternIdMap(db, allPaletteGuids);
        Map<String, List<Pair<String, List<String>>>> result = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : paletteGuidsByKey.entrySet()) {
            List<String> paletteGuids = entry.getValue();
            List<Pair<String, List<String>>> pairs = new ArrayList<>();
            for (String paletteGuid : paletteGuids) {
                List<String> patternGuids = patternGuidsByPalette.get(paletteGuid);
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

    public static Observable<Boolean> isAvailableAsync(String guid) {
        return isAvailableAsync(guid, ChannelUnit.getDefaultChannelId());
    }

    public static String getTemplateName(String guid) {
        return getPreferredLookName(guid);
    }

    @WorkerThread
    public static void deleteEffectsAndTemplates(Collection<String> effectGuids, List<String> templateGuids) {
        EffectPackInfoDao.INSTANCE.setDeleted(Objects.requireNonNull(DatabaseHelper.getDatabase()), effectGuids, true);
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
    public static TemplateUtils.ParseContext addMakeupTemplate(SQLiteDatabase db, String folderPath, String templateGuid,
            YMKPrimitiveData.SourceType sourceType) {
        TemplateUtils.ParseContext result = new TemplateUtils.ParseContext();
        new TemplateParser(db, new TemplateUtils.ParseParams(folderPath, templateGuid, sourceType, false, null,
                Collections.<String>emptyList()), result).parse2();
        // On success the import is stored in the same database; on failure the raw result,
        // including its error, is returned after logging.
        if (result.error == null) {
            saveParsedTemplate(db, result);
            return result;
        }
        Log.errorWithThrowable(TAG, "addMakeupTemplate, folderPath=" + folderPath + ", sourceType=" + sourceType, result.error);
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
        return (List) PeltaRelCatalog.getPatternIds(DatabaseHelper.getDatabase(channelId), tagName, null, false);
    }

    public static Observable<Boolean> isAvailableAsync(String guid, ChannelUnit.ChannelId channelId) {
        return Observable.fromCallable(() -> isSetInDatabase(guid, channelId)).subscribeOn(DatabaseHelper.SCHEDULER);
    }

    public static Boolean isListNotEmpty(List list) {
        return !CollectionUtils.isCollectionEmpty(list);
    }

    @WorkerThread
    public static void removeTemplate(String id, ChannelUnit.ChannelId channelId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(channelId);
        ColorInfoQuery.delete(db, id);
        TemplateUtils.refreshTemplates();
    }

    @WorkerThread
    public static boolean updateTemplateEnabled(String id, boolean isEnabled, ChannelUnit.ChannelId channelId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(channelId);
        return ColorInfoQuery.updateEnabledFlag(db, id, String.valueOf(isEnabled));
    }

    /**
     * Only modes in hdrBeautyModes qualify, and only through the first mask LiveSettingCtrl holds
     * for the pattern: its file must exist and some file in the same folder must end in .hdr. A
     * qualifying effect is appended to effects and true is returned.
     */
    public static boolean addIfHdrEffect(YMKPrimitiveData.Effect effect, Collection<YMKPrimitiveData.Effect> effects) {
        if (hdrBeautyModes.contains(effect.getBeautyMode())) {
            List<YMKPrimitiveData.Mask> masks = LiveSettingCtrl.getInstance().getMasks(effect.getPatternId());
            if (!CollectionUtils.isCollectionEmpty(masks) && !TextUtils.isEmpty(masks.get(0).getImagePath())) {
                File file = new File(masks.get(0).getImagePath());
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
        loadLookEffects(payload2, channelId);
        return payload2.getEffects();
    }

    /**
     * The SKU's template ids among the ids of all given sub types, minus any template whose name
     * equals the SKU guid itself.
     */
    @NonNull
    @WorkerThread
    public static List<String> getSkuTemplateIds(SkuMetadata skuMetadata, Iterable<ItemSubType> itemSubTypes, ChannelUnit.ChannelId channelId) {
        final String guid = skuMetadata.getGuid();
        List allGuid = new ArrayList<>();
        for (final ItemSubType subType : itemSubTypes) {
            allGuid.addAll(subType.getIds());
        }
        SQLiteDatabase db = DatabaseHelper.getDatabase(channelId);
        List<String> paletteNames = ColorInfoQuery.queryTemplateIdsForSku(db, guid, allGuid);

        return Lists.newArrayList(Collections2.filter(paletteNames, name -> isPaletteNameDifferent(guid, name)));
    }

    @WorkerThread
    public static List<String> getTemplateIdsByKey(String themeDescription, List<Integer> templateColorIds) {
        return queryTemplateIdsByKey(themeDescription, templateColorIds, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static boolean isPatternDownloaded(String patternGuid) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        Objects.requireNonNull(db);
        return !TextUtils.isEmpty(patternGuid) && PeltaRelCatalog.exists(db, patternGuid);
    }

    public static Boolean hasAnyItem(List list) {
        return !CollectionUtils.isCollectionEmpty(list);
    }

    @WorkerThread
    public static void deletePattern(String patternGuid) {
        deletePattern(patternGuid, ChannelUnit.getDefaultChannelId());
    }

    /**
     * Renames the pattern-palette info on SCHEDULER: the three strings go to updatePaletteInfo as
     * original id, new id and display name.
     */
    public static Completable updateItemAsync(String first, String second, String third) {
        return Completable.fromRunnable(() -> updatePaletteInfo(first, second, third)).subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /**
     * A new Payload2 built by its copy constructor from the given one.
     */
    public static YMKPrimitiveData.Payload2 copyEffects(YMKPrimitiveData.Payload2 payload2) {
        return new YMKPrimitiveData.Payload2(payload2);
    }

    /** The favourite looks the live camera can apply (live or all modes), oldest favourite first. */
    public static Single<List<String>> getMakeupCamFavoriteLookGuids() {
        return queryFavoriteLookGuids(ImmutableList.of(SupportMode.LIVE, SupportMode.ALL));
    }

    /** Every favourite look, oldest favourite first. */
    public static Single<List<String>> getFavoriteLookGuids() {
        return queryFavoriteLookGuids(Arrays.asList(SupportMode.values()));
    }

    /** Whether the live camera has favourite looks to show. */
    public static Single<Boolean> hasFavoriteLooks() {
        return getMakeupCamFavoriteLookGuids().map(guids -> !guids.isEmpty());
    }

    /** Looks of the type keys, supported modes (by name) and source, in insertion order. */
    public static Single<List<String>> getLooks(final List<String> typeKeys, final List<String> supportModeNames,
                                                final SourceType sourceType) {
        return Single
                .fromCallable(() -> LookQueries.getLooksByTypes(DatabaseHelper.getDatabase(), typeKeys,
                        supportModeNames, sourceType.name()))
                .subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /** getLooks under the name the looks toolbar's modes call (they give the supported modes by name). */
    public static Single<List<String>> queryLookGuids(final List<String> typeKeys, final List<String> supportModeNames,
                                                      final SourceType sourceType) {
        return getLooks(typeKeys, supportModeNames, sourceType);
    }

    /** GUIDs of the looks whose source type is one of the names given, in insertion order. */
    public static Single<List<String>> getLookKeysBySource(final List<String> sourceTypeNames) {
        return Single
                .fromCallable(() -> LookDao.getLookIdsBySource(DatabaseHelper.getDatabase(),
                        sourceTypeNames.toArray(new String[0])))
                .subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /**
     * Copies the DAO's guids into a new ArrayList on SCHEDULER; unlike getEnabledLookGuids, no
     * isFavorite check is made here.
     */
    private static Single<List<String>> queryFavoriteLookGuids(final List<SupportMode> supportModes) {
        return Single
                .fromCallable(() -> (List<String>) new ArrayList<>(FavoriteLookDao.queryGuids(DatabaseHelper.getDatabase(), supportModes)))
                .subscribeOn(DatabaseHelper.SCHEDULER);
    }

    @WorkerThread
    public static YMKPrimitiveData.Payload2 getLookAssertWorkerThread(String guid) {
        ThreadChecks.assertWorkerThread();
        return getLook(guid);
    }

    /**
     * Guids of the given support modes, kept only when FavoriteLookDao.isFavorite(..., false)
     * holds for each, in query order. One extra query runs per guid.
     */
    @WorkerThread
    public static List<String> getEnabledLookGuids(@NonNull Iterable<SupportMode> supportModes) {
        List<String> lookGuids = new ArrayList<>();
        for (String lookGuid : FavoriteLookDao.queryGuids(DatabaseHelper.getDatabase(), supportModes)) {
            if (FavoriteLookDao.isFavorite(DatabaseHelper.getDatabase(), lookGuid, false)) {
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
        SQLiteDatabase db = DatabaseHelper.getDatabase(channelId);
        return PatternPaletteInfoDao.getPaletteColorIndices(db, themeDescription, templateColorIds);
    }

    public static Single<Boolean> isReadyAsync(String guid) {
        return Single.fromCallable(() -> isLookDownloaded(guid)).subscribeOn(DatabaseHelper.SCHEDULER);
    }

    public static void insertLookRecord(SQLiteDatabase db, LookRecord record) {
        LookQueries.insert(db, record);
    }

    @WorkerThread
    public static void deletePattern(String patternGuid, ChannelUnit.ChannelId channelId) {
        PeltaRelCatalog.delete(DatabaseHelper.getDatabase(channelId), patternGuid);
        TemplateUtils.refreshTemplates();
    }

    @WorkerThread
    public static boolean updatePatternEnabled(String patternGuid, boolean isEnabled) {
        return PeltaRelCatalog.updateEnabledFlag(DatabaseHelper.getDatabase(), patternGuid, String.valueOf(isEnabled));
    }

    /**
     * Whether a saved look still has room on the device (CameraCtrl otherwise shows its "save my
     * look: not enough space" warning): the data directory keeps the app's minimum free space,
     * SplashActivity's 50 MB. The look and channel choose no other storage.
     */
    @WorkerThread
    public static boolean hasLookQuota(String lookGuid, ChannelUnit.ChannelId channelId) {
        return com.torletro.youcammakeup.unit.SpaceLimit.hasFreeSpace(50L, com.pf.common.utility.CapacityUnit.MBS);
    }

    @WorkerThread
    public static Object resolveEffect(ApplyEffectCtrl.EffectConfig request) {
        return createEffectSetting(request, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static List<String> getPaletteSkuGuids(String guid) {
        // The palette row keeps one SKU guid; none when the palette is not stored or has no SKU.
        Palette palette = ColorInfoQuery.getPalette(DatabaseHelper.getDatabase(), guid);
        return palette != null && !TextUtils.isEmpty(palette.getSkuGuid())
                ? Collections.singletonList(palette.getSkuGuid()) : Collections.<String>emptyList();
    }

    /**
     * NONE, DEFAULT and ORIGINAL guids return their constants without a query; a missing row is
     * logged with a stack trace and gives null. Otherwise the row's columns and its extra JSON
     * become a PeltaRelPattern.
     */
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
        PatternInfo patternInfo = PeltaRelCatalog.getPatternInfo(DatabaseHelper.getDatabase(channelId), id);
        if (patternInfo == null) {
            Log.errorWithThrowable(TAG, "getPattern, patternInfo == null, id=" + id, new Throwable());
            return null;
        }
        BeautyMode beautyMode = TemplateConsts.fromTagName(patternInfo.getTypeTag());
        String thumbnail = patternInfo.getThumbnail();
        YMKPrimitiveData.SourceType sourceType = YMKPrimitiveData.SourceType.valueOf(patternInfo.getSourceType());
        boolean isDefault = patternInfo.isDefault();
        String extraJson = patternInfo.getExtraJson();
        LocalizedString name = new LocalizedString(patternInfo.getNameJson());
        float version = patternInfo.getVersion();
        String patternPath = patternInfo.getFooter();
        String skuGuid = patternInfo.getSkuGuid();
        YMKPrimitiveData.TextureSupportedMode textureSupportedMode = YMKPrimitiveData.TextureSupportedMode.fromString(patternInfo.getTextureSupportedMode());
        YMKPrimitiveData.HiddenInRoom hiddenInRoom = YMKPrimitiveData.HiddenInRoom.fromString(patternInfo.getHiddenInRoom());
        boolean isCustom = patternInfo.isCustom();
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
            // Empty text makes the JSONObject constructor throw, which takes the catch path with
            // the defaults set above.
            JSONObject json = new JSONObject(extraJson);
            lipstickType = YMKPrimitiveData.LipstickType.fromString(json.optString("lipstick_type"));
            eyebrowMode = YMKPrimitiveData.EyebrowMode.fromString(json.optString("eyebrow_mode"));
            eyebrowMode3d = YMKPrimitiveData.EyebrowMode.fromString(json.optString("eyebrow_mode_3d"));
            wigColoringMode = YMKPrimitiveData.WigColoringMode.fromString(json.optString("wig_coloring_mode"));
            fentaRixLayer2 = YMKPrimitiveData.FentaRixLayer2.fromString(json.optString("face_art_layer2"));
            wigModelMode = YMKPrimitiveData.WigModelMode.fromString(json.optString("wig_model_mode"));
            peltaRelPatternType = YMKPrimitiveData.PeltaRelPatternType.fromString(json.optString("type"));
            // optDouble gives the fallback for a missing or non-numeric key, so "{}" yields an
            // ombre range of -1 and a line offset of -2.
            ombreRange = (float) json.optDouble("ombre_range", -1.0);
            ombreLineOffset = (float) json.optDouble("ombre_line_offset", -2.0);
        } catch (Throwable e) {
            Log.wtfWithThrowable(TAG, e.getMessage(), e);
            ombreLineOffset = -1.0F;
        }
        return new YMKPrimitiveData.PeltaRelPattern(id, version, beautyMode, sourceType, isDefault, thumbnail, patternPath,
                new YMKPrimitiveData.LipstickStyle(lipstickType), name, eyebrowMode, skuGuid, textureSupportedMode, hiddenInRoom,
                Boolean.FALSE, wigColoringMode, fentaRixLayer2, wigModelMode, eyebrowMode3d, peltaRelPatternType, ombreRange,
                ombreLineOffset, isCustom);
    }

    @WorkerThread
    public static List<MaskItem> getTemplateLayers(String templateGuid, ChannelUnit.ChannelId channelId) {
        return ItemDao.listByGuid(DatabaseHelper.getDatabase(channelId), templateGuid);
    }

    @WorkerThread
    public static boolean removeTemplatesBatch(Collection<String> skuGuids) {
        ThreadChecks.assertWorkerThread();
        return SkuManager.createDefaultSkuFlow().removeSkus(skuGuids, false);
    }
    // Beauty modes whose effects can be applied without a palette guid
    public static final List<BeautyMode> PALETTE_FREE_MODES;

    static {
        // createEffectSetting's branches that read no palette guid, keyed on the same BeautyMode ordinals as its switch.
        final int[] paletteFreeOrdinals = {19, 6, 95, 16, 110, 86, 87, 88, 89, 90, 91, 92, 93, 29, 30, 31, 56, 32, 33, 34,
                35, 36, 41, 37, 38, 39, 40, 42, 43, 44, 45, 46, 5, 57, 58, 59, 60, 61, 62, 64, 65, 66, 67, 68, 69, 70, 47, 48, 49};
        // Ordinals past the end of BeautyMode.values() are skipped, and the list keeps the array's
        // order. Ordinals 25, 26 and 99 of createEffectSetting's switch are not in the array, so
        // those branches are reached only with a palette id.
        final ImmutableList.Builder<BeautyMode> paletteFreeModes = ImmutableList.builder();
        for (int ordinal : paletteFreeOrdinals) {
            if (ordinal < BeautyMode.values().length) {
                paletteFreeModes.add(BeautyMode.values()[ordinal]);
            }
        }
        PALETTE_FREE_MODES = paletteFreeModes.build();
    }

    public static final class EffectFunctions {
        // The function object returned may be the same object
        public static Function<YMKPrimitiveData.Effect, String> getIdFunction() {
            return GetIdFunction.INSTANCE;
        }

        /**
         * An enum with one constant, so every call to getIdFunction yields the same function;
         * loadLookEffects uses it to order effects by guid.
         */
        public enum GetIdFunction implements Function<YMKPrimitiveData.Effect, String> {
            INSTANCE;

            @NonNull
            @Override
            public String apply(@NonNull final YMKPrimitiveData.Effect effect) {
                return effect.getGuid();
            }
        }
    }

    /**
     * Returns null when the guid is already a favourite; otherwise the inserted info. The check
     * and the insert are two separate statements, not one transaction.
     */
    public static FavoriteLookInfo addFavoriteLook(@NonNull final String pilot) {
        return FavoriteLookDao.exists(DatabaseHelper.getWritableDatabase(), pilot)
                ? null
                : FavoriteLookDao.insertGuid(DatabaseHelper.getWritableDatabase(), pilot);
    }

    @WorkerThread
    public static void removeLook(@NonNull final String pilot) {
        removeLook(pilot, ChannelUnit.getDefaultChannelId());
    }

    /**
     * Saves the options as the pattern-palette row's extra through loadPaletteWithCallback, with
     * the two strings as the original and new ids, on SCHEDULER.
     */
    public static Completable savePatternOptionsAsync(@NonNull final String pilot, @NonNull final String name, @Nullable final PatternPaletteInfo.Options extra) {
        return Completable
                .fromRunnable(() -> loadPaletteWithCallback(pilot, name, extra))
                .subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /** The lipstick colour picker's pattern change: the pattern/palette pair's row moves to the new pattern GUID. */
    public static Completable updatePattern(@NonNull final String oldPatternGuid, @NonNull final String paletteGuid, @NonNull final String newPatternGuid) {
        return Completable
                .fromAction(() -> PatternPaletteInfoDao.updatePatternGuid(DatabaseHelper.getWritableDatabase(), oldPatternGuid, paletteGuid, newPatternGuid))
                .subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /**
     * True when the makeup version the look tree listed for the look (MakeupVersionTable) is newer than the stored
     * look's; a look not stored has no update.
     */
    @WorkerThread
    public static boolean hasLookUpdate(String lookGuid) {
        FavoriteLook look = LookDao.getByGuid(DatabaseHelper.getReadableDatabase(), lookGuid);
        return look != null && look.getVersion() < MakeupVersionTable.getMakeupVersionForLook(lookGuid);
    }

    /**
     * The IAP store's update check before a free-try download: whether the look tree lists a newer
     * version of the stored template (hasLookUpdate); a template that isn't stored has none. The
     * flag (true at its one caller) changes nothing here.
     */
    public static Single<Boolean> checkTemplateUpdateAsync(String guid, boolean checkStored) {
        return Single.fromCallable(() -> hasLookUpdate(guid)).subscribeOn(DatabaseHelper.DB_SCHEDULER);
    }

    /** Downloads the templates again, replacing the stored copies (the download helper with forceRefresh). */
    public static Completable downloadTemplates(List<String> guids) {
        return DownloadMakeupHelper.downloadMakeups(guids, true, com.pf.common.network.NetworkTaskManager.TaskPriority.HIGH,
                ChannelUnit.getDefaultChannelId()).ignoreElement();
    }

    /** The look is premium content (its payload's premium flag); no purchase state is read. */
    public static boolean isPremiumPayload(@Nullable Payload2 payload) {
        return payload != null && payload.isPremium();
    }

    /** The stored look of the guid is a premium look (source MAKEUP_PREMIUM); no purchase state is read. */
    @WorkerThread
    public static boolean isPremiumGuid(String lookGuid) {
        FavoriteLook look = LookDao.getByGuid(DatabaseHelper.getReadableDatabase(), lookGuid);
        return look != null && SourceType.MAKEUP_PREMIUM.name().equals(look.getSourceType());
    }

    @WorkerThread
    public static PatternPaletteInfo.Options getOptions(String lookGuid, String patternGuid) {
        return getPatternPaletteOptionsForChannel(lookGuid, patternGuid, ChannelUnit.getDefaultChannelId());
    }

    public static Completable changePatternType(String oldPatternGuid, String paletteGuid, String newPatternGuid) {
        return updatePattern(oldPatternGuid, paletteGuid, newPatternGuid);
    }

    /** Reads each pending panel template's name once, so it stands in the name cache. */
    @WorkerThread
    public static void prefetchPanels(List<String> guids) {
        for (String guid : guids) {
            getTemplateName(guid);
        }
    }

    /** The eyebrow's filter configuration (the live eyebrow panel's payload): the config's eyebrow shape values. */
    public static ImageFilterConfig toFilterConfig(@NonNull ApplyEffectCtrl.EffectConfig effectConfig) {
        return new ImageFilterConfig.ImageFilterConfigBuilder()
                .setCurvature(effectConfig.getCurvature())
                .setThickness(effectConfig.getThickness())
                .setPositionX(effectConfig.getPositionX())
                .setPositionY(effectConfig.getPositionY())
                .setDefinition(effectConfig.getDefinition())
                .setHeadLocation(effectConfig.getHeadLocation())
                .setTailLocation(effectConfig.getTailLocation())
                .build();
    }

    @Nullable
    @WorkerThread
    public static Object createEffectSetting(
            @NonNull final ApplyEffectCtrl.EffectConfig effectConfig,
            @NonNull final ChannelUnit.ChannelId channelId) {
        return createEffectSetting(effectConfig, channelId, "");
    }

    /** The colour sets (ColorSetGUID) of the mode's palettes from the source that hold colorCount colours. */
    @WorkerThread
    private static List<String> getPaletteColorSetIds(BeautyMode mode, SourceType type, int colorCount, ChannelUnit.ChannelId channelId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(channelId);
        List<String> ids = new ArrayList<>();
        // Palette ids whose row has since gone are skipped, so the list can be shorter than the id
        // list.
        for (String paletteId : getTemplateIds(mode, type, colorCount, channelId)) {
            Palette palette = ColorInfoQuery.getPalette(db, paletteId);
            if (palette != null) {
                ids.add(palette.getColorSetGuid());
            }
        }
        return ids;
    }

    /** The colour sets of the mode's palettes from any of the sources. */
    @WorkerThread
    private static List<String> getColorSetIds(BeautyMode mode, ChannelUnit.ChannelId channelId, SourceType... types) {
        // Scans every palette of the mode's tag and keeps the colour set of each one whose source
        // matches any of the types; the break stops a palette from being added twice.
        SQLiteDatabase db = DatabaseHelper.getDatabase(channelId);
        List<String> ids = new ArrayList<>();
        for (String paletteId : ColorInfoQuery.getPaletteIdsByTag(db, TemplateConsts.toTagName(mode))) {
            Palette palette = ColorInfoQuery.getPalette(db, paletteId);
            if (palette == null) {
                continue;
            }
            for (SourceType type : types) {
                if (type.name().equals(palette.getSourceType())) {
                    ids.add(palette.getColorSetGuid());
                    break;
                }
            }
        }
        return ids;
    }

    @WorkerThread
    public static List<String> getFeatureSpecifiedPaletteIDs(BeautyMode mode, int limit) {
        return getFeatureSpecifiedPaletteIDs(mode, limit, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static YMKPrimitiveData.PeltaRelPattern getPatternByPalette(@NonNull final String palId) {
        return getPatternByPalette(palId, ChannelUnit.getDefaultChannelId());
    }

    /**
     * Collage sources of the event templates that match searchTerm, without repeats (HashSet) and
     * without NONE; an empty or null term gives an empty set without a query.
     */
    @NonNull
    @WorkerThread
    public static Collection<CollageTemplateSource.Type> searchCollageTemplateSources(@Nullable final String searchTerm) {
        if (TextUtils.isEmpty(searchTerm)) {
            return Collections.emptySet();
        }
        final SQLiteDatabase db = DatabaseHelper.getReadableDatabase();
        final Collection<String> validTemplateGuids = EventTemplateDao.getTemplateGuids(db, searchTerm);
        if (validTemplateGuids.isEmpty()) {
            return Collections.emptySet();
        }
        final Collection<CollageTemplateSource.Type> collageTemplateSources = new HashSet<>();
        for (final String templateGuid : validTemplateGuids) {
            final CollageTemplateSource.Type source = CollageTemplateSource.getInstance().getType(templateGuid);
            if (source != CollageTemplateSource.Type.NONE) {
                collageTemplateSources.add(source);
            }
        }
        return collageTemplateSources;
    }

    public static void insertOrReplaceBackground(@NonNull final SQLiteDatabase db, BackgroundInfo info) {
        BackgroundInfoDao.INSTANCE.insertOrReplace(db, info);
    }

    public static Boolean addFavoritePalette(
            @NonNull final String filePath,
            @NonNull final String name) {
        return FavoritePaletteDao.createAndInsert(
                DatabaseHelper.getWritableDatabase(),
                filePath,
                name)
                != null;
    }

    /**
     * Removes the look's effect rows on the channel and re-saves the ids removeByLookId returns
     * through saveTemplateList, which uses the default channel; both steps refresh templates.
     */
    @WorkerThread
    public static void removeLook(@NonNull final String pilot, @NonNull final ChannelUnit.ChannelId channelId) {
        final Iterable<String> favoriteIds = EffectInfoDao.removeByLookId(DatabaseHelper.getDatabase(channelId), pilot);
        saveTemplateList(ImmutableList.copyOf(favoriteIds));
        TemplateUtils.refreshTemplates();
    }

    public static Completable updatePaletteColorsAsync(@NonNull final String guid, @NonNull final String title, @NonNull final List<Integer> indexes) {
        return updatePaletteColorsAsync(guid, title, indexes, ChannelUnit.getDefaultChannelId());
    }

    // Builds the camera setting matching the effect's beauty mode
    @WorkerThread
    public static Object createEffectSetting(ApplyEffectCtrl.EffectConfig effectConfig,
            ChannelUnit.ChannelId channelId, String folderName) {
        // Modes outside PALETTE_FREE_MODES need a palette id, or null is returned before the
        // switch. The switch keys on the mode's ordinal, and an ordinal with no case also gives
        // null.
        boolean contains = PALETTE_FREE_MODES.contains(effectConfig.getBeautyMode());
        if (!contains && effectConfig.getPaletteId() == null) {
            return null;
        }
        int ordinal = effectConfig.getBeautyMode().ordinal();
        switch (ordinal) {
            case 19:
            case 6:
                // Contour and highlight are one payload here: the config's highlight item (left
                // pattern) and contour item (right pattern), as generateBuilders sets them.
                return new HighlightContourSettings.HighlightContourBuilder()
                        .setHighlight(effectConfig.getLeftPattern())
                        .setContour(effectConfig.getRightPattern())
                        .build();
            case 95:
                // The hair dye values as generateBuilders sets them: palette guids, colour ids and
                // indexes, the pattern type, height = ombre range, width = ombre line offset.
                return new PeltaRelPayload.Builder()
                        .colors(PeltaRelPayload.buildColorsWithIds(effectConfig.getColorNames(),
                                effectConfig.getColorIds(), effectConfig.getColorIndexes()))
                        .patternType(effectConfig.getDyePattern())
                        .setOmbreRange(effectConfig.getHeight())
                        .setOmbreLineOffset(effectConfig.getWidth())
                        .build();
            // The lipstick style and shimmer come from the options row of the config's pattern and
            // palette; the pattern guid given to the config is the options' own.
            case 26: {
                PatternPaletteInfo.Options options = PatternPaletteInfoDao.getPatternPaletteExtra(DatabaseHelper.getDatabase(channelId),
                        effectConfig.getPatternId(), effectConfig.getPaletteId());
                YMKPrimitiveData.LipstickStyle lipstickStyle = resolveLipstickStyle(options, channelId);
                return new LipstickConfig2(lipstickStyle, options.getTextureTypeInt(),
                        new UIShimmer(options.getShimmerColorInt(), options.getShimmerIntensity(),
                                options.getShimmerGranularity(), options.getShimmerDensity()),
                        options.getPatternGuid());
            }
            case 99:
                return new EnableSides(effectConfig.isFlagA(), effectConfig.isFlagB());
            // A style guid overrides the palette's stored style in gloss and shine while the
            // texture stays the palette's; with no palette style DEFAULT is used. Shimmer and
            // texture type come from the options row, and the pattern guid from the config.
            case 25: {
                YMKPrimitiveData.LipstickStyle style = null;
                if (!TextUtils.isEmpty(effectConfig.getStyleGuid())) {
                    style = getLipstickStyle(effectConfig.getStyleGuid(), channelId);
                }
                YMKPrimitiveData.LipstickStyle paletteStyle = getPaletteLipstickStyle(effectConfig.getPaletteId(), channelId);
                if (style != null && paletteStyle != null) {
                    paletteStyle = new YMKPrimitiveData.LipstickStyle(paletteStyle.getTexture(), style.getGloss(),
                            style.getShine());
                }
                PatternPaletteInfo.Options options = PatternPaletteInfoDao.getPatternPaletteExtra(DatabaseHelper.getDatabase(channelId),
                        effectConfig.getPatternId(), effectConfig.getPaletteId());
                return new LipstickConfig2(paletteStyle == null ? YMKPrimitiveData.LipstickStyle.DEFAULT : paletteStyle,
                        options.getTextureTypeInt(),
                        new UIShimmer(options.getShimmerColorInt(), options.getShimmerIntensity(),
                                options.getShimmerGranularity(), options.getShimmerDensity()),
                        effectConfig.getPatternId());
            }
            case 16:
                // The eye shadow's layers (the live panel's buildEyeShadowApplyTask and the look's builders set them;
                // the panel and the eye shadow handler read the setting as a MakeupSettingsList).
                return new MakeupSettingsList.SettingsListBuilder().setSettings(effectConfig.getLayers()).build();
            // Order: an expired purchased background gives null; a purchased one is built from its
            // colour sticker JSON; the custom image gets a generated JSON under folderName's
            // background folder; a guid that isn't built in is read from the channel's table;
            // otherwise the built-in info is used. No info at all gives null.
            case 110: {
                String backgroundGuid = effectConfig.getBackgroundGuid();
                String purchasedGuid = effectConfig.getPurchasedBackgroundGuid();
                String backgroundFile = effectConfig.getBackgroundFile();
                if (!TextUtils.isEmpty(purchasedGuid) && BackgroundColors.isExpired(purchasedGuid)) {
                    return null;
                }
                BackgroundInfo info;
                if (!TextUtils.isEmpty(purchasedGuid)) {
                    info = new BackgroundInfo.BackgroundInfoBuilder()
                            .setGuid(purchasedGuid)
                            .setUsageType(BackgroundUsageType.PURCHASE)
                            .setData(BackgroundColors.buildColorStickerJson(purchasedGuid))
                            .setVersion(3)
                            .build();
                } else if (TextUtils.equals(backgroundGuid, "Background_custom_image")) {
                    String fileName;
                    // Every "background/" part is removed from the stored file name:
                    // "background/pic.jpg" becomes "pic.jpg". With no file the name is
                    // custom_image.jpg.
                    if (backgroundFile != null) {
                        fileName = backgroundFile.replace("background/", "");
                    } else {
                        fileName = "custom_image.jpg";
                    }
                    info = new BackgroundInfo.BackgroundInfoBuilder()
                            .setGuid("Background_custom_image")
                            .setRootFolder(DownloadFolderHelper.getRootFolder() + "/" + folderName + "/background")
                            .setUsageType(BackgroundUsageType.FREE)
                            .setData("{\"version\":2,\"guid\":\"Background_custom_image\",\"thumbnail\":\"" + fileName
                                    + "\",\"background_sticker\":[{\"file_name\":\"" + fileName
                                    + "\",\"align_mode\":\"align_center\",\"sticker_type\":\"static\"}]}")
                            .setVersion(2)
                            .build();
                } else if (BackgroundColors.findBuiltInBackground(backgroundGuid) == null) {
                    List<BackgroundInfo> infos = BackgroundInfoDao.INSTANCE.getByGuids(DatabaseHelper.getDatabase(channelId),
                            Collections.singletonList(backgroundGuid));
                    if (!CollectionUtils.isCollectionEmpty(infos)) {
                        info = infos.get(0);
                    } else {
                        info = null;
                    }
                } else {
                    info = BackgroundColors.findBuiltInBackground(backgroundGuid);
                }
                if (info != null) {
                    BackgroundSetting setting = new BackgroundSetting();
                    setting.setBackgroundInfo(info);
                    return setting;
                }
                return null;
            }
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 29:
            case 30:
            case 31:
            case 56:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 41:
            case 37:
            case 38:
            case 39:
            case 40:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 5:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 47:
            case 48:
            // These modes carry only the config's intensity.
            case 49: {
                IntensityState intensityConfig = new IntensityState();
                intensityConfig.setIntensity(effectConfig.getIntensity());
                return intensityConfig;
            }
            default:
                return null;
        }
    }

    @WorkerThread
    public static List<String> getFeatureSpecifiedPaletteIDs(BeautyMode mode, int limit,
            ChannelUnit.ChannelId channelId) {
        return getFeatureSpecifiedPaletteIDs(mode,
                new ColorInfoQuery.Query.Builder(TemplateConsts.toTagName(mode))
                        .setLimit(limit)
                        .setOffset(0)
                        .setIapState(IAPInfo.getInstance().isSubscribed())
                        .build(),
                channelId);
    }

    /**
     * The first linked pattern of the palette, looked up with findPattern, which reads the default
     * channel whatever channelId is. No links gives EMPTY, and a missing pattern row gives null.
     */
    @WorkerThread
    @Nullable
    public static YMKPrimitiveData.PeltaRelPattern getPatternByPalette(@NonNull final String palId, @NonNull final ChannelUnit.ChannelId channelId) {
        final List<PatternPaletteInfo> list = PatternPaletteInfoDao.getPatternPalettesByPalette(DatabaseHelper.getDatabase(channelId), palId);

        if (!CollectionUtils.isCollectionEmpty(list)) {
            final PatternPaletteInfo pal = list.get(0);
            return findPattern(pal.getPatternGuid());
        } else {
            return YMKPrimitiveData.PeltaRelPattern.EMPTY;
        }
    }

    /**
     * Copies the latest custom background image into the default channel's background folder and
     * records the new file name in the state first. The name is "favorite_", the current time in
     * ms, "_", name, "_", then custom_image.png or custom_image.jpg after the source's type. A
     * failed copy is only logged, and the state keeps the new name.
     */
    public static void copyCustomBackground(String name, MakeupState makeupState) {
        String sourcePath = PreferenceHelper.getLatestBackgroundCustomImagePath();
        boolean isPng = ImageFiles.isPng(sourcePath);
        String suffix = System.currentTimeMillis() + "_" + name;
        String fileName = "favorite_" + suffix + "_" + (isPng ? "custom_image.png" : "custom_image.jpg");
        makeupState.getBackgroundState().setFileName(fileName);
        String targetPath = DownloadFolderHelper.getBackgroundFolder(ChannelUnit.getDefaultChannelId()) + "/" + fileName;
        try {
            Files.copy(new File(sourcePath), new File(targetPath));
        } catch (Throwable e) {
            Log.error(TAG, "Copy custom background failed", e);
        }
    }

    /**
     * Wraps the insert-or-replace in a transaction on the writable database.
     */
    public static void insertOrReplaceBackground(@NonNull final BackgroundInfo info) {
        final SQLiteDatabase db = DatabaseHelper.getWritableDatabase();
        CursorUtils.runInTransaction(db, () -> PanelDataCenter.insertOrReplaceBackground(db, info));
    }

    /**
     * Only complete shared looks are stored, by insert-or-replace; an incomplete one is logged
     * instead.
     */
    public static void insertSharedLook(SharedUserCreatedLookInfo info, SQLiteDatabase db) {
        if (info.isComplete()) {
            SharedUserCreatedLookInfoTable.instance.insertOrReplace(db, info);
        } else {
            Log.error(TAG, "sharedUserCreatedLookInfo isn't valid" + info.toString());
        }
    }

    // Returns the color code as "#RRGGBB" or "#AARRGGBB", or null if it isn't a valid hex color
    @Nullable
    public static String normalizeColorCode(@NonNull String colorCode) {
        // Text after the _fakePalette_ marker (13 characters) is the colour:
        // "x_fakePalette_ff00aa" becomes "ff00aa" and then "#ff00aa". A code of another length,
        // such as "abc" (4 characters with "#"), gives null.
        if (colorCode.contains("_fakePalette_")) {
            colorCode = colorCode.substring(colorCode.indexOf("_fakePalette_") + 13);
        }
        if (TextUtils.isEmpty(colorCode)) {
            return null;
        }
        String result = colorCode.trim();
        if (!result.startsWith("#")) {
            result = "#" + result;
        }
        if (result.length() != 7 && result.length() != 9) {
            return null;
        }
        if (!isHexString(result.substring(1))) {
            return null;
        }
        return result;
    }

    public static Completable updatePaletteColorsAsync(@NonNull final String guid, @NonNull final String title, @NonNull final List<Integer> indexes, @NonNull final ChannelUnit.ChannelId channelId) {
        return Completable
                .fromRunnable(() -> updatePaletteColors(guid, channelId, title, indexes))
                .subscribeOn(DatabaseHelper.SCHEDULER);
    }

    @WorkerThread
    @NonNull
    public static ApplyEffectCtrl.ConfigFactory getConfigFactory() {
        return getConfigFactory(ChannelUnit.getDefaultChannelId());
    }

    public static List<String> getFeatureSpecifiedPaletteIDs(BeautyMode mode, ColorInfoQuery.Query query,
            ChannelUnit.ChannelId channelId) {
        List<String> paletteIds = sanitizeIds(ColorInfoQuery.queryPaletteIds(DatabaseHelper.getDatabase(channelId), query));
        // With a mode and no ids, debug logs list the default one-colour ids and colour sets, and
        // the asset file is opened once as a check; the empty list is returned either way.
        if (mode != null && paletteIds.isEmpty()) {
            YMKPrimitiveData.SourceType[] types = new YMKPrimitiveData.SourceType[1];
            YMKPrimitiveData.SourceType type = YMKPrimitiveData.SourceType.DEFAULT;
            types[0] = type;
            Log.debug(TAG, "getFeatureSpecifiedPaletteIDs paletteIDs=" + getTemplateIds(mode, type, 1, channelId));
            Log.debug(TAG, "getFeatureSpecifiedPaletteIDs paletteColorSetIDs=" + getPaletteColorSetIds(mode, type, 1, channelId));
            Log.debug(TAG, "getFeatureSpecifiedPaletteIDs colorSetIds=" + getColorSetIds(mode, channelId, types));
            // Check that the preloaded template asset can be opened
            InputStream stream = null;
            try {
                stream = Globals.getInstance().getAssets().open("makeup/makeup_template.xml");
            } catch (Throwable e) {
                Log.warn(TAG, "getFeatureSpecifiedPaletteIDs: open preload template exception", e);
            } finally {
                IO.closeQuietly(stream);
            }
        }
        return paletteIds;
    }

    public static Single<YMKPrimitiveData.PeltaRelPattern> loadPatternByPaletteAsync(@NonNull final String palId) {
        return loadPatternByPaletteAsync(palId, ChannelUnit.getDefaultChannelId());
    }

    /**
     * Maps the list of all enabled looks to whether every one of them still stands on the default
     * channel.
     */
    public static Single<Boolean> checkGuidListAsync() {
        return getAllTemplateIdsAsync().map(list -> checkGuidList(list)).subscribeOn(DatabaseHelper.SCHEDULER);
    }

    public static Integer intensityOf(YMKPrimitiveData.MakeupColor color) {
        return color.getIntensity();
    }

    /** Stores the shared look (insertSharedLook) in one transaction on the writable database. */
    public static void saveSharedLook(SharedUserCreatedLookInfo info) {
        final SQLiteDatabase db = DatabaseHelper.getWritableDatabase();
        CursorUtils.runInTransaction(db, () -> insertSharedLook(info, db));
    }

    /**
     * Stores the shared look and returns an already complete Completable, typed as Object for
     * fromCallable.
     */
    public static Object saveSharedLookAndComplete(SharedUserCreatedLookInfo info) {
        saveSharedLook(info);
        return Completable.complete();
    }

    /**
     * Loads the effects only while payload.effectsLoaded is false; each effect id becomes an
     * effect through createEffect on that channel.
     */
    @WorkerThread
    public static void loadLookEffects(@NonNull final YMKPrimitiveData.Payload2 payload, @NonNull final ChannelUnit.ChannelId channelId) {
        if (!payload.effectsLoaded) {
            final Tracer.TraceScope traceScope = Tracer.begin("PanelDataCenter", "EffectInfoDao::getIdsByLookId");
            final List<String> effectIds = new ArrayList<>();
            // Ordering.explicit below rejects a list in which an id repeats, and it can only order
            // effects whose guid is in that list.
            effectIds.addAll(EffectInfoDao.getIdsByLookId(DatabaseHelper.getDatabase(channelId), payload.getGuid()));
            traceScope.close();

            final Collection<YMKPrimitiveData.Effect> effects = new ArrayList<>();
            for (String effectId : effectIds) {
                YMKPrimitiveData.Effect effect = createEffect(effectId, channelId);
                effects.add(effect);
            }
            // Keep the effects in the order of their ids
            payload.setEffects(Ordering.explicit(effectIds)
                    .onResultOf(EffectFunctions.getIdFunction())
                    .immutableSortedCopy(effects));
        }
    }

    @WorkerThread
    public static void saveColorIndexes(
            @NonNull final YMKPrimitiveData.Palette palette,
            @NonNull final YMKPrimitiveData.PeltaRelPattern pattern,
            @NonNull final List<Integer> colorIndexes) {
        saveColorIndexes(palette, pattern, colorIndexes, ChannelUnit.getDefaultChannelId());
    }

    /**
     * Returns a factory that builds each group's configuration through createConfig on the given
     * channel.
     */
    @WorkerThread
    public static ApplyEffectCtrl.ConfigFactory getConfigFactory(@NonNull final ChannelUnit.ChannelId channelId) {
        return request -> createConfig(channelId, request);
    }

    public static Single<String> getNameByGuidAsync(@NonNull final String guid) {
        return Single.fromCallable(() -> getTemplateName(guid)).subscribeOn(DatabaseHelper.SCHEDULER);
    }

    public static Single<YMKPrimitiveData.PeltaRelPattern> loadPatternByPaletteAsync(@NonNull final String palId, @NonNull final ChannelUnit.ChannelId channelId) {
        return Single
                .fromCallable(() -> getPatternByPalette(palId, channelId))
                .subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /**
     * True when any effect is HAIR_DYE; an empty or null effect list gives false.
     */
    public static boolean containsPeltaRel(YMKPrimitiveData.Payload2 item) {
        List<YMKPrimitiveData.Effect> pilots = item.getEffects();
        if (!CollectionUtils.isCollectionEmpty(pilots)) {
            for (YMKPrimitiveData.Effect effect : pilots) {
                if (BeautyMode.HAIR_DYE == effect.getBeautyMode()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes a CUSTOM eye-shadow palette with new guids: one colour row per palette colour into a
     * new colour set, then a palette row with one pattern-palette row for each pattern linked to
     * the source palette under groupId. The row for the given pattern gets the new intensities,
     * the others copy their stored ones. Returns the new palette's guid, or null when an insert
     * fails.
     */
    public static String addCustomEyeshadowPalette(@NonNull final YMKPrimitiveData.Palette palette, @NonNull final List<YMKPrimitiveData.MakeupColor> intensities, @NonNull final SQLiteDatabase db, @NonNull final String groupId, @NonNull final YMKPrimitiveData.PeltaRelPattern pattern) {
        String paletteGuid = TemplateUtils.newGuid();
        // This guid serves as the colour set id, both for the colour rows and for the palette
        // row's set column.
        String patternGuid = TemplateUtils.newGuid();
        String source = YMKPrimitiveData.SourceType.CUSTOM.name();
        String tagName = "eye_shadow";
        String result = null;

        // Add colors
        int size = palette.getColorCount();
        // intensities must hold at least getColorCount() colours, since colour i reads entry i.
        for (int i = 0; i < size; i++) {
            JSONObject extraJSONObj = YMKPrimitiveData.MakeupColor.ExtraData.create(0, 0, intensities.get(i).getShimmerIntensity(), intensities.get(i).getShimmerGranularity(), "", intensities.get(i).getShimmerDensity(), "");
            final TemplateInfo colorTemplate = new TemplateInfo(patternGuid, tagName, TemplateUtils.toHexColor(intensities.get(i).getColor()), "0", source, extraJSONObj.toString(), "", "");
            if (ColorDao.insert(db, colorTemplate) == null) {
                return result;
            }
        }

        // Add Palette
        float intensity = palette.getOpacity();
        boolean isDefault = false;
        final Palette p = new Palette(paletteGuid, patternGuid, size, "", palette.getName(), source,
                intensity, 0, isDefault, "", tagName, "", "");

        final List<String> patternIds = listPatternsByType(palette.getGuid(), groupId, null);
        // The intensities are joined with ", ": intensities 60 and 40 give "60, 40". An empty list
        // makes the text empty, and then no palette is written.
        String iteratorColorCode = FluentIterable.from(intensities).transform((color) -> intensityOf(color)).join(Joiner.on(", "));
        List<PatternPaletteInfo> infos = new ArrayList<>();
        if (!iteratorColorCode.isEmpty()) {
            String patternIdInput = pattern.getGuid();
            String patternidTable;
            String colorCodes;

            for (String patternId : patternIds) {
                PatternPaletteInfo.Options options = getPatternPaletteOptions(patternId, palette.getGuid());
                if (TextUtils.equals(patternIdInput, patternId)) {
                    patternidTable = patternId;
                    colorCodes = iteratorColorCode;
                } else {
                    List<Integer> colorIndexes = getPatternPaletteIntensities(patternId, palette.getGuid(), groupId);
                    colorCodes = Joiner.on(", ").join(colorIndexes);
                    patternidTable = patternId;
                }
                PatternPaletteInfo patternPaletteInfo = new PatternPaletteInfo(patternidTable, paletteGuid, groupId, source, size, colorCodes, "", "", options);
                infos.add(patternPaletteInfo);
            }

            Palette insertedPalette = ColorInfoQuery.insertPalette(db, p, infos);
            result = insertedPalette != null ? insertedPalette.getGuid() : null;
        } else {
            Log.error(TAG, "addCustomEyeshadowPalette: null intensities.");
        }
        return result;
    }

    /**
     * Stores the hair colour picker's colours as a CUSTOM palette under the given palette guid (its
     * colours in a new colour set); returns the palette guid, or null if an insert fails.
     * removeCustomTemplate is its inverse.
     */
    @WorkerThread
    public static String addCustomTemplate(@NonNull SQLiteDatabase db, @NonNull String paletteGuid, @NonNull List<YMKPrimitiveData.MakeupColor> colors) {
        String colorSetGuid = TemplateUtils.newGuid();
        String source = YMKPrimitiveData.SourceType.CUSTOM.name();
        String tagName = TemplateConsts.toTagName(BeautyMode.HAIR_DYE);
        for (YMKPrimitiveData.MakeupColor color : colors) {
            JSONObject extraJSONObj = YMKPrimitiveData.MakeupColor.ExtraData.create(0, 0, color.getShimmerIntensity(), color.getShimmerGranularity(), "", color.getShimmerDensity(), "");
            if (ColorDao.insert(db, new TemplateInfo(colorSetGuid, tagName, TemplateUtils.toHexColor(color.getColor()), "0", source, extraJSONObj.toString(), "", "")) == null) {
                return null;
            }
        }
        // The palette's opacity slot takes the first colour's intensity, or 0 when there are no
        // colours.
        float intensity = colors.isEmpty() ? 0 : colors.get(0).getIntensity();
        final Palette p = new Palette(paletteGuid, colorSetGuid, colors.size(), "", "", source,
                intensity, 0, false, "", tagName, "", "");
        Palette insertedPalette = ColorInfoQuery.insertPalette(db, p, Collections.<PatternPaletteInfo>emptyList());
        return insertedPalette != null ? insertedPalette.getGuid() : null;
    }

    public static Boolean isAvailableBoxed(String guid, boolean defaultValue) {
        return isAvailable(guid, defaultValue);
    }

    /** A look is available once its row stands (default channel); an empty guid gives defaultValue. */
    @WorkerThread
    public static boolean isAvailable(String guid, boolean defaultValue) {
        return TextUtils.isEmpty(guid) ? defaultValue : isSetInDatabase(guid, ChannelUnit.getDefaultChannelId());
    }

    /**
     * Records the selection's guid for the mode in pickedSkuGuids and sets the metadata on the
     * makeup state factory.
     */
    @WorkerThread
    public static void setSku(BeautyMode mode, ApplyEffectCtrl.SkuSelection selection, SkuMetadata metadata,
            ChannelUnit.ChannelId channelId) {
        setSkuGuid(mode, selection.guid, channelId);
        MakeupStateFactory.setSkuMetadata(mode, metadata);
    }

    public static final List<BeautyMode> faceShapeModes;

    public static final List<BeautyMode> makeupModes;

    static {
        // The two lists are the state's lists of the same names.
        faceShapeModes = com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState.faceShapeModes;
        makeupModes = ImmutableList.copyOf(com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState.makeupModes);
    }

    /**
     * A mutable boolean result; prepareLookEffects returns it to say whether the look changed.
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

    /**
     * With a stored pair row: a palette without colour indexes updates only the default
     * intensities, otherwise both the palette's order and the default text. Without a row a new
     * one is inserted. The default text joins with "," and no space, so [10, 20] gives "10,20",
     * while the order text uses ", ", so [2, 0] gives "2, 0".
     */
    @WorkerThread
    public static void saveColorIndexes(YMKPrimitiveData.PaletteData paletteData, YMKPrimitiveData.ItemInfo patternInfo, List<Integer> intensityList, ChannelUnit.ChannelId channelId) {
        String defaultOrder = Joiner.on(',').join(Lists.transform(intensityList, integer -> passThrough(integer)));
        if (PatternPaletteInfoDao.getPatternPalette(DatabaseHelper.getWritableDatabase(channelId), patternInfo.getGuid(), paletteData.getGuid()) != null) {
            if (CollectionUtils.isCollectionEmpty(paletteData.getColorIndexes())) {
                PatternPaletteInfoDao.updateDefaultColorIntensities(DatabaseHelper.getWritableDatabase(channelId), patternInfo.getGuid(), paletteData.getGuid(), defaultOrder);
            } else {
                // The palette has its own color order: store it as a ", "-separated list next to the default order.
                String orderString = "";
                for (int id : paletteData.getColorIndexes()) {
                    orderString = orderString + (TextUtils.isEmpty(orderString) ? id : ", " + id);
                }
                PatternPaletteInfoDao.updateColorIntensities(DatabaseHelper.getWritableDatabase(channelId), patternInfo.getGuid(), paletteData.getGuid(), orderString, defaultOrder);
            }
        } else {
            PatternPaletteInfo newPatternPalette =
                new PatternPaletteInfo.Builder()
                    .setPatternGuid(patternInfo.getGuid())
                    .paletteGuid(paletteData.getGuid())
                    .setMode(paletteData.getSourceType().name())
                    .colorNumber(paletteData.getColorNumber())
                    .colorIntensities(defaultOrder)
                    .build();
            PatternPaletteInfoDao.insertPatternPalette(DatabaseHelper.getWritableDatabase(channelId), newPatternPalette);
        }
    }

    /**
     * Deletes every DEFAULT-source look, pattern and palette on db, then the DEFAULT colour rows.
     * A null id is logged and skipped; any other failure stops the rest and is logged, not thrown.
     * No transaction is opened and no refresh follows.
     */
    @WorkerThread
    public static void deleteAllDefault(SQLiteDatabase db) {
        try {
            final Iterable<String> lookIds = LookDao.getLookIdsBySource(db, new String[]{SourceType.DEFAULT.name()});
            final Iterable<String> patternIds = PeltaRelCatalog.getPatternIdsBySource(db, SourceType.DEFAULT.name());
            final Iterable<String> paletteIds = ColorInfoQuery.getPaletteIdsBySource(db, SourceType.DEFAULT.name());
            for (String lookId : lookIds) {
                if (lookId == null) {
                    Log.wtfFromThrowable(TAG, new NullPointerException("deleteAllDefault: lookId == null"));
                    continue;
                }
                LookDao.delete(db, lookId);
            }
            for (String patternId : patternIds) {
                if (patternId == null) {
                    Log.wtfFromThrowable(TAG, new NullPointerException("deleteAllDefault: patternId == null"));
                    continue;
                }
                PeltaRelCatalog.delete(db, patternId);
            }
            for (String paletteId : paletteIds) {
                if (paletteId == null) {
                    Log.wtfFromThrowable(TAG, new NullPointerException("deleteAllDefault: paletteId == null"));
                    continue;
                }
                ColorInfoQuery.delete(db, paletteId);
            }
            ColorDao.deleteBySource(db, SourceType.DEFAULT.name());
        } catch (Throwable e) {
            Log.wtfWithThrowable(TAG, "deleteAllDefault", e);
        }
    }

    @WorkerThread
    public static String getTemplateId(BeautyMode beautyMode, SourceType sourceType, int position) {
        return getTemplateIdWithIndex(beautyMode, sourceType, position, 0);
    }

    @WorkerThread
    public static List<String> listTemplateIds(BeautyMode beautyMode, SourceType sourceType) {
        return listTemplateIdsFiltered(beautyMode, sourceType, false);
    }

    private static boolean hasNonEmptyList(List<?> list) {
        return !list.isEmpty();
    }

    /** A template name that is not the SKU's own guid. */
    private static boolean isPaletteNameDifferent(String skuGuid, String name) {
        return !TextUtils.equals(skuGuid, name);
    }

    @WorkerThread
    public static boolean hasPalette(String paletteId) {
        return ColorInfoQuery.hasPalette(DatabaseHelper.getDatabase(ChannelUnit.getDefaultChannelId()), paletteId);
    }

    public static Single<Boolean> hasAnyTemplate() {
        return observeSupportedModes()
                .map(list -> hasNonEmptyList(list))
                .subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /**
     * Stores a one-color custom hair dye palette built from the first color of the list.
     * Returns null if the palette already exists or its template could not be stored.
     */
    public static Palette createCustomPeltaRelPalette(String paletteGuid, List colors, SQLiteDatabase db) {
        String templateGuid = TemplateUtils.newGuid();
        String sourceType = SourceType.CUSTOM.name();
        // The existence check reads the default channel's database, not db.
        if (hasPalette(paletteGuid)) {
            return null;
        }
        // Only the first colour is used; addFakePalette calls this only with a non-empty list.
        YMKPrimitiveData.MakeupColor color = (YMKPrimitiveData.MakeupColor) colors.get(0);
        JSONObject extraData = YMKPrimitiveData.MakeupColor.ExtraData.create(0, 0, color.getShineIntensity(), color.getShimmerGranularity(), "", color.getShimmerDensity(), "");
        if (ColorDao.insert(db,
                new TemplateInfo(templateGuid, "hair_dye", TemplateUtils.toHexColor(color.getColor()), String.valueOf(color.getIntensity()), sourceType,
                extraData.toString(), "", "")) == null) {
            return null;
        }
        // The palette gets opacity 45, a colour count of 1 and an empty localized name.
        return ColorInfoQuery.insertPalette(db,
                new Palette(paletteGuid, templateGuid, 1, new LocalizedString().toJson().toString(), "", sourceType, 45.0F, 0, false, "",
                "hair_dye", "", ""), Collections.emptyList());
    }

    /**
     * Observable.just evaluates its argument at once, so the look is converted when this method
     * runs, not when subscribed.
     */
    public static ObservableSource observeLookEffects(YMKPrimitiveData.Payload2 look) {
        return Observable.just(EffectDataConverter.convert(look));
    }

    /** The SKU a template belongs to: the pattern's or (palette-based modes) the palette's SkuGUID; "" when none. */
    @WorkerThread
    private static String getTemplateSkuGuid(BeautyMode mode, String templateId, ChannelUnit.ChannelId channelId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(channelId);
        if (SkuTemplateUtils.isAccessoryMode(mode)) {
            PatternInfo pattern = PeltaRelCatalog.getPatternInfo(db, templateId);
            return pattern == null ? "" : pattern.getSkuGuid();
        }
        return ColorInfoQuery.getSkuName(db, templateId);
    }

    /** Selects for the mode the SKU of the applied template; a template of no SKU selects nothing. */
    @WorkerThread
    private static void applySkuItem(BeautyMode mode, String templateId, ChannelUnit.ChannelId channelId) {
        String skuGuid = getTemplateSkuGuid(mode, templateId, channelId);
        if (!TextUtils.isEmpty(skuGuid)) {
            selectSkuByGuid(mode, skuGuid, channelId);
        }
    }

    /** As applySkuItem, for one sub type of the mode (highlight or contour). */
    @WorkerThread
    private static void applySkuSubType(BeautyMode mode, String templateId, ItemSubType subType, ChannelUnit.ChannelId channelId) {
        String skuGuid = getTemplateSkuGuid(mode, templateId, channelId);
        if (!TextUtils.isEmpty(skuGuid)) {
            selectSkuWithSubType(mode, skuGuid, subType, channelId);
        }
    }

    @WorkerThread
    public static void applyMakeupPatterns(BeautyMode mode, ApplyEffectCtrl.MakeupSetting makeupSetting, ChannelUnit.ChannelId channelId) {
        ThreadChecks.assertWorkerThread();
        // With extra values, each one's pattern is prepared under that pattern's own mode; ids
        // that don't resolve are skipped.
        if (!CollectionUtils.isCollectionEmpty(makeupSetting.extraValues)) {
            for (String itemId : makeupSetting.extraValues) {
                YMKPrimitiveData.ItemInfo itemInfo = findPatternInfo(itemId, channelId);
                if (itemInfo != null) {
                    prepareMakeupCamData(itemInfo.getBeautyMode(), itemId, channelId);
                }
            }
        } else {
            prepareMakeupCamData(mode, makeupSetting.patternId, channelId);
        }
        // The SKU item is applied for the passed mode even when the list was used, keyed by pattern
        // id or palette id depending on the mode.
        applySkuItem(mode, SkuTemplateUtils.isAccessoryMode(mode) ? makeupSetting.patternId : makeupSetting.paletteId, channelId);
    }

    /**
     * As applyMakeupPatterns for a SKU set: the setting's pattern is prepared and the set's SKU
     * (its metadata) is selected for the mode.
     */
    @WorkerThread
    public static void applySkuSetPattern(BeautyMode mode, ApplyEffectCtrl.MakeupSetting makeupSetting, SkuMetadata skuSetMetadata, ChannelUnit.ChannelId channelId) {
        ThreadChecks.assertWorkerThread();
        prepareMakeupCamData(mode, makeupSetting.patternId, channelId);
        selectSku(mode, skuSetMetadata);
    }

    /**
     * The per-colour values of a two-colour palette that the colour entries carry: the pattern and
     * palette options' colour indexes (a comma list of ints, "0, 1" gives [0, 1]); the palette's
     * own intensities when the options give none.
     */
    @WorkerThread
    public static List<Integer> getHiddenIntensities(String patternGuid, String paletteGuid, List<Integer> intensities, ChannelUnit.ChannelId channelId) {
        final PatternPaletteInfo.Options options = getPatternPaletteOptionsForChannel(patternGuid, paletteGuid, channelId);
        final String indexes = options != null ? options.getColorIndexes() : null;
        if (TextUtils.isEmpty(indexes)) {
            return intensities;
        }
        final List<Integer> values = new ArrayList<>();
        for (String index : indexes.split(",")) {
            // A non-numeric entry throws NumberFormatException to the caller.
            values.add(Integer.parseInt(index.trim()));
        }
        return values;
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

    /**
     * Pattern ids of the mode's tag; a null source type lists every source.
     */
    @WorkerThread
    public static List<String> listTemplateIdsFiltered(BeautyMode beautyMode,
                                                       SourceType sourceType,
                                                       boolean excludeEmpty) {
        final String tagName = TemplateConsts.toTagName(beautyMode);
        return PeltaRelCatalog.getPatternIds(DatabaseHelper.getReadableDatabase(), tagName, sourceType != null ? sourceType.name() : null, excludeEmpty);
    }

    /**
     * True when any effect's mode is in faceShapeModes; an empty or null list gives false.
     */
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

    /**
     * Writes a CUSTOM look in one pass: each effect row with its colour rows, the look record of
     * type USERMADE, the look row and a favourite row. persistTemplate calls it inside a
     * transaction.
     */
    public static void saveUserMadeLook(String guid,
                                        Iterable patterns,
                                        SQLiteDatabase sqLiteDatabase,
                                        LocalizedString localizedString,
                                        String version,
                                        SupportMode supportMode,
                                        String tags) {
        SourceType sourceType = SourceType.CUSTOM;
        ShareLookHelper.TemplateResult result = ShareLookHelper.buildTemplate(guid, (Iterable<YMKPrimitiveData.Effect>) patterns, sourceType);

        for (EffectInfo effect : result.effects) {
            EffectInfoDao.insert(sqLiteDatabase, effect);
            // Every effect has its entry in colorsByKey (ShareLookHelper.buildTemplate puts one per
            // effect, under the effect's guid).
            for (TemplateInfo templateInfo : result.colorsByKey.get(effect.getAssetGuid())) {
                ColorDao.insert(sqLiteDatabase, templateInfo);
            }
        }

        String emptyDescription = new LocalizedString().toJson().toString();
        // The look's LookInfo row: version is the preview image path persistTemplate hands in, and
        // tags (its exported image path) has no column in the row.
        FavoriteLook look = new FavoriteLook.Builder(guid)
                .version(TemplateUtils.TEMPLATE_VERSION)
                .name(localizedString.toJson().toString())
                .description(emptyDescription)
                .previewImage(version)
                .thumbnail("")
                .sourceType(sourceType.name())
                .supportMode(supportMode.name())
                .extraData("")
                .build();
        LookQueries.insert(
                sqLiteDatabase,
                new LookRecord(guid, LookType.USERMADE.getKey(), LookType.USERMADE.getKey(), null, null, null, null));
        LookDao.insert(sqLiteDatabase, look);
        FavoriteLookDao.insert(sqLiteDatabase, new FavoriteLookInfo.Builder(guid).build());
    }

    public static ObservableSource observeLookEffectsForCamera(YMKPrimitiveData.Payload2 look) {
        return Observable.just(EffectDataConverter.convert(look));
    }

    @WorkerThread
    public static void applyMakeupFromSku(BeautyMode mode, HighlightContourSettings highlightContourSettings) {
        applyMakeupFromSku(mode, highlightContourSettings, ChannelUnit.getDefaultChannelId());
    }

    /** Refreshes the template's items on the channel (refreshTemplateItems), reloading even an empty one when shouldUpdate; true once done. */
    @WorkerThread
    public static Boolean refreshLookOrTemplate(boolean shouldUpdate, String guid, ChannelUnit.ChannelId channelId) {
        refreshTemplateItems(guid, shouldUpdate, channelId);
        return Boolean.TRUE;
    }

    public static Observable<Boolean> observeBooleanResult(final boolean shouldUpdate, final String guid, final ChannelUnit.ChannelId channelId) {
        return Observable
                .fromCallable(() -> refreshLookOrTemplate(shouldUpdate, guid, channelId))
                .subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /**
     * The palette id at the given position and sub item index among the mode's palettes of that
     * source, on the channel's readable database.
     */
    @WorkerThread
    public static String queryTemplateId(final BeautyMode beautyMode,
                                         final SourceType sourceType,
                                         final int position,
                                         final int subItemIndex,
                                         ChannelUnit.ChannelId channelId) {
        return ColorInfoQuery.getPaletteId(DatabaseHelper.getReadableDatabase(channelId), TemplateConsts.toTagName(beautyMode), sourceType.name(), position, subItemIndex);
    }

    @WorkerThread
    public static List<String> listTemplateIdsWithDb(final BeautyMode beautyMode,
                                                     final SourceType sourceType,
                                                     boolean excludeEmpty,
                                                     ChannelUnit.ChannelId channelId) {
        final String tagName = TemplateConsts.toTagName(beautyMode);
        return PeltaRelCatalog.getPatternIds(DatabaseHelper.getReadableDatabase(channelId), tagName, sourceType != null ? sourceType.name() : null, excludeEmpty);
    }

    /**
     * True when at least one palette of the mode and source exists on the default channel.
     */
    @WorkerThread
    public static boolean hasTemplates(BeautyMode beautyMode, SourceType sourceType) {
        final int count = ColorInfoQuery.countPalettes(
                DatabaseHelper.getReadableDatabase(), TemplateConsts.toTagName(beautyMode), sourceType.name());
        return count > 0;
    }

    /**
     * Drops the result of the async template add in saveThumbnail.
     */
    public static void ignoreResult(Boolean r) { }

    /**
     * Sets the effect pack's deleted flag to the given value on the writable database and returns
     * setDeleted's result.
     */
    public static Boolean updateEffectPack(String guid, boolean flag) {
        SQLiteDatabase database = DatabaseHelper.getWritableDatabase();
        Objects.requireNonNull(database);
        return EffectPackInfoDao.INSTANCE.setDeleted(database, Collections.singletonList(guid), flag);
    }

    /**
     * Prepares highlight and contour separately when present and selects the SKU of each under its
     * sub type; accessory modes key the SKU by item id, other modes by item key.
     */
    @WorkerThread
    public static void applyMakeupFromSku(BeautyMode mode, HighlightContourSettings highlightContourSettings, ChannelUnit.ChannelId channelId) {
        ThreadChecks.assertWorkerThread();
        if (highlightContourSettings.getHighlight() != null) {
            prepareMakeupCamData(mode, highlightContourSettings.getHighlight().getItemId(), channelId);
            applySkuSubType(mode, SkuTemplateUtils.isAccessoryMode(mode) ? highlightContourSettings.getHighlight().getItemId() : highlightContourSettings.getHighlight().getItemKey(), ItemSubType.HIGHLIGHT, channelId);
        }
        if (highlightContourSettings.getContour() != null) {
            prepareMakeupCamData(mode, highlightContourSettings.getContour().getItemId(), channelId);
            applySkuSubType(mode, SkuTemplateUtils.isAccessoryMode(mode) ? highlightContourSettings.getContour().getItemId() : highlightContourSettings.getContour().getItemKey(), ItemSubType.CONTOUR, channelId);
        }
    }

    /** Deletes the look's own image files (its stored thumbnail and preview image). */
    @WorkerThread
    public static void deleteLookFiles(String guid) {
        FavoriteLook look = LookDao.getByGuid(DatabaseHelper.getReadableDatabase(), guid);
        if (look == null) {
            return;
        }
        for (String path : new String[]{look.getThumbnail(), look.getPreviewImage()}) {
            // A file that can't be deleted is only logged at debug level; the look row is not
            // touched here.
            if (!TextUtils.isEmpty(path) && !new File(path).delete()) {
                Log.debug(TAG, "deleteLookFiles: cannot delete " + path);
            }
        }
    }

    /**
     * Deletes the files first, while the look row still names them, then the row on the default
     * channel.
     */
    @WorkerThread
    public static void deleteLook(String guid, boolean deleteFiles) {
        if (deleteFiles) {
            deleteLookFiles(guid);
        }
        deleteLooks(Collections.singletonList(guid));
    }

    /**
     * Hair-dye patterns of one-colour palettes under the subscription filter; each is checked
     * again to be of ONE_COLOR type from its own row, so a linked pattern of another type drops
     * out.
     */
    @WorkerThread
    public static List<String> listOneColorPeltaRelPatterns(ChannelUnit.ChannelId channelId) {
        BeautyMode mode = BeautyMode.HAIR_DYE;
        ColorInfoQuery.Filter filter = new ColorInfoQuery.Filter.Builder(TemplateConsts.toTagName(mode))
                .colorCount(1)
                .offset(0)
                .subscribed(IAPInfo.getInstance().isSubscribed())
                .patternType(YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR.getValue())
                .build();
        List<String> patternIds = new ArrayList<>();
        for (String patternId : queryPatternIds(mode, filter, channelId)) {
            YMKPrimitiveData.ItemInfo itemInfo = findPatternInfo(patternId, channelId);
            if (itemInfo != null && itemInfo.getPatternType() == YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR) {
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

    /**
     * Loads the look row of the state's look guid on DatabaseHelper.executor.
     */
    public static ListenableFuture loadLookForState(MakeupState makeupState, Exporter.Listener listener) {
        return loadTemplateInfoAsync(makeupState.getLookGuid());
    }

    public static Boolean isLookUsable(String guid) {
        return FavoriteLookDao.exists(DatabaseHelper.getReadableDatabase(), guid);
    }

    /** Whether the look is among the favourites (isLookUsable), read on the database scheduler. */
    public static Single<Boolean> queryFavorite(String lookId) {
        return Single.fromCallable(() -> isLookUsable(lookId)).subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /**
     * Null item ids are ignored; otherwise the pattern's sticker info and masks go into
     * LiveSettingCtrl's current settings, each step timed by Tracer.
     */
    @WorkerThread
    public static void prepareMakeupCamData(BeautyMode beautyMode, String itemId, ChannelUnit.ChannelId channelId) {
        if (itemId != null) {
            Tracer.TraceScope patternScope = Tracer.begin("PanelDataCenter", "prepareMakeupCamPattern");
            cacheSkuData(beautyMode, itemId, channelId);
            patternScope.close();
            Tracer.TraceScope masksScope = Tracer.begin("PanelDataCenter", "prepareMakeupCamMasks");
            cachePatternMasks(beautyMode, itemId, channelId);
            masksScope.close();
        }
    }

    /**
     * Deletes the look (its files too when isEdit) and then, when includePeltaRel, emits whether
     * any ALL or LIVE favourite look remains; otherwise it emits false.
     */
    public static Single<Boolean> loadLookWithNet(final String skuGuid, final boolean includePeltaRel, boolean isEdit) {
        return Completable
                .fromRunnable(() -> deleteLook(skuGuid, isEdit))
                .andThen(includePeltaRel ? hasAnyTemplate() : Single.just(Boolean.FALSE))
                .subscribeOn(DatabaseHelper.SCHEDULER);
    }

    @WorkerThread
    public static YMKPrimitiveData.LipstickStyle getLipstickStyle(String guid) {
        return getLipstickStyle(guid, ChannelUnit.getDefaultChannelId());
    }

    /**
     * Pattern ids linked to the palette, of the given source or any source for null; an empty
     * palette id gives a new empty list.
     */
    @NonNull
    @WorkerThread
    public static List<String> listPatternIdsWithDb(String paletteId, @Nullable SourceType sourceType, ChannelUnit.ChannelId channelId) {
        if (!TextUtils.isEmpty(paletteId)) {
            return PatternPaletteInfoDao.getPatternIdsBySource(DatabaseHelper.getReadableDatabase(channelId), paletteId, sourceType);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Replaces the effect's colour set: the old rows are deleted, the given templates inserted,
     * then a DEFAULT palette row for the extras' palette id points at the set, with the extras'
     * intensity as opacity. The collection must hold TemplateInfo objects.
     */
    public static void replaceEffectTemplates(SQLiteDatabase db, EffectInfo effect, Collection templates, EffectInfo.Extras extras) {
        ColorDao.deleteBySetId(db, effect.getTemplateGuid());
        for (TemplateInfo templateInfo : (Collection<TemplateInfo>) templates) {
            ColorDao.insert(db, templateInfo);
        }
        ColorInfoQuery.insertPalette(db,
                new Palette(extras.getPaletteID(), effect.getTemplateGuid(), templates.size(),
                new LocalizedString().toJson().toString(), "", SourceType.DEFAULT.name(), extras.getIntensity(), 0,
                false, "", effect.getTagName(), "", ""), Collections.emptyList());
    }

    public static Boolean queryLookAvailable(String guid, ChannelUnit.ChannelId channelId) {
        return isSetInDatabase(guid, channelId);
    }

    @WorkerThread
    public static FlagHolder getLookSettingsInfo(YMKPrimitiveData.Payload2 payload) {
        return prepareLookEffects(payload, ChannelUnit.getDefaultChannelId());
    }

    public static Single<Pair<Boolean, Boolean>> observeNeedAutoPickPattern(String paletteId) {
        return Single.fromCallable(() -> needAutoPickPattern(paletteId)).subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /**
     * Builds a style from the stored row's extra data and its inner ratio and feather strength
     * parsed as ints; null when no row is stored, and NumberFormatException for non-numeric text.
     */
    @WorkerThread
    public static YMKPrimitiveData.LipstickStyle getLipstickStyle(String guid, ChannelUnit.ChannelId channelId) {
        StyleInfo style = StyleDao.getStyle(DatabaseHelper.getReadableDatabase(channelId), guid);
        return style != null
                ? new YMKPrimitiveData.LipstickStyle(style.getExtraData(), Integer.parseInt(style.getInnerRatio()), Integer.parseInt(style.getFeatherStrength()))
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

    /**
     * Replaces the collection's stored payload and sub items with the wrapper's: an existing row
     * keeps its read flag and loses its old sub items, a new row starts unread. Null sub item
     * fields are stored as "".
     */
    public static void saveCollection(IAPWebStoreHelper.PayloadWrapper wrapper, SQLiteDatabase db) {
        String collectionGUID = wrapper.payload.collectionGUID;
        CollectionInfo existing = MakeupCollectionInfoDao.get(db, collectionGUID);
        if (existing != null) {
            MakeupCollectionInfoDao.update(db, new CollectionInfo(collectionGUID, "" + wrapper.payload, existing.isRead(), "" + wrapper.summaryPayload));
            MakeupCollectionSubItemDao.deleteByCollection(db, Collections.singletonList(collectionGUID));
        } else {
            MakeupCollectionInfoDao.insert(db,
                    new CollectionInfo(collectionGUID, "" + wrapper.payload, existing != null && existing.isRead(), "" + wrapper.summaryPayload));
        }
        for (IAPWebStoreHelper.SubItemInfo info : wrapper.payload.subItems) {
            MakeupCollectionSubItemDao.insert(db,
                    new CollectionSubItem(wrapper.payload.collectionGUID, info.apiType, info.type,
                    info.guid != null ? info.guid : "", info.skuGUID != null ? info.skuGUID : "",
                    info.skuItemGUID != null ? info.skuItemGUID : "", "" + info));
        }
    }

    public static Boolean checkTemplateDownloaded(String guid) {
        return isLookDownloaded(guid);
    }

    /**
     * Loads the look's effects, then readies the live camera for them. Without both features,
     * effects of disabled modes are removed first, and the flag is set when that leaves no makeup
     * or face-shape effect. Effects are grouped by mode and each group is prepared; HDR effects
     * found then are removed and also set the flag.
     */
    @WorkerThread
    public static FlagHolder prepareLookEffects(YMKPrimitiveData.Payload2 data, ChannelUnit.ChannelId channelId) {
        ThreadChecks.assertWorkerThread();

        final AtomicBoolean needNotifyLookChanged = new AtomicBoolean(false);
        Tracer.TraceScope traceScope = Tracer.begin("PanelDataCenter", "prepareEffectsOfLook");
        loadLookEffects(data, channelId);
        traceScope.close();

        boolean isBothFeatureEnabled = PerformanceHelper.isBothFeatureEnabled();
        if (!isBothFeatureEnabled) {
            Set<BeautyMode> disabledBeautyModes = PerformanceHelper.getDisabledBeautyModes();
            Collection<YMKPrimitiveData.Effect> disabledEffects = filterEffects(data, disabledBeautyModes);
            if (!CollectionUtils.isCollectionEmpty(disabledEffects)) {
                removeEffects(data, disabledEffects);
                if (!hasMakeupEffect(data) && !hasFaceShapeEffect(data)) {
                    needNotifyLookChanged.set(true);
                }
            }
        }

        Tracer.TraceScope prepareMakeupCamTraceScope = Tracer.begin("PanelDataCenter", "prepareMakeupCamXXX");

        final List<YMKPrimitiveData.Effect> hdrCameraEffects = new ArrayList<>();

        // Effects are grouped by beauty mode and each group is prepared on its own
        Future future = Observable.fromIterable(data.getEffects())
                .filter(effect -> shouldPrepareEffect(isBothFeatureEnabled, effect))
                .groupBy(effect -> getEffectMode(effect))
                .flatMapSingle(Observable::toList)
                .map(list -> prepareMakeupCamEffects(list, channelId, isBothFeatureEnabled, hdrCameraEffects, needNotifyLookChanged))
                .toList()
                .toFuture();

        try {
            // Blocks until every group is prepared; a failure is logged and the HDR removal below
            // still runs.
            FutureUtils.await(future);
        } catch (Throwable e) {
            Log.error(TAG, "prepare failed" + e);
        }

        removeEffects(data, hdrCameraEffects);

        prepareMakeupCamTraceScope.close();
        return new FlagHolder(needNotifyLookChanged.get());
    }

    /**
     * removeTemplateAndNotify on DatabaseHelper.scheduler once subscribed.
     */
    public static Completable loadPanelDataAsync(final String templateId) {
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
        return Single.fromCallable(() -> addFavoriteLook(lookId)).subscribeOn(DatabaseHelper.scheduler);
    }

    /**
     * Saves the collection payload inside one transaction on the writable database.
     */
    public static void saveIapPayload(IAPWebStoreHelper.PayloadWrapper wrapper) {
        final SQLiteDatabase database = DatabaseHelper.getWritableDatabase();
        CursorUtils.runInTransaction(database, () -> saveCollection(wrapper, database));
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

        if (CollectionUtils.isCollectionEmpty(masks)) { return; }
        LiveSettingCtrl.getCurrent().putMasks(fileGuid, masks);
    }

    /**
     * Works out the items to drop from the sub items, gathers their collection guids once each in
     * first-seen order, and removes both in one transaction.
     */
    @WorkerThread
    public static void saveSkuItems(final Iterable<CollectionSubItem> subItems) {
        final IAPWebStoreHelper.ImportResult result = IAPWebStoreHelper.createImportResult(subItems);
        final List<String> inactiveCollectionGuids = ImmutableSet.copyOf(Iterables.transform(subItems, CollectionSubItem::getCollectionGUID)).asList();

        final SQLiteDatabase database = DatabaseHelper.getWritableDatabase();
        CursorUtils.inTransaction(database, () -> applyImportResult(result, database, inactiveCollectionGuids));
    }

    @WorkerThread
    public static YMKPrimitiveData.LipstickStyle findLipstickStyle(String lipstickGuid, ChannelUnit.ChannelId channelId) {
        // The stored lipstick style of that guid (getLipstickStyle); null when none is stored on the given channel.
        return getLipstickStyle(lipstickGuid, channelId);
    }

    /**
     * Pattern ids of the category for the name, source and versions; an empty category gives a new
     * empty list.
     */
    @WorkerThread
    public static List<String> queryTemplateNames(String category, String name, List<Integer> versions,
                                                  @Nullable YMKPrimitiveData.SourceType sourceType, ChannelUnit.ChannelId channelId) {
        if (!TextUtils.isEmpty(category)) {
            return PatternPaletteInfoDao.queryPatternIds(DatabaseHelper.getDatabase(channelId), category, name, sourceType, versions, null);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * The hair-dye arc menu's add: the palette gets its favourite palette row under the effect type
     * (the remove is checkDownloaded); true when the row was inserted.
     */
    @WorkerThread
    public static boolean isTemplateSkuReady(String guid, String originCategory) {
        return addFavoritePalette(guid, originCategory);
    }

    public static Single<Boolean> checkSkuTemplateAsync(final String guid, final String originCategory) {
        return Single.fromCallable(() -> isTemplateSkuReady(guid, originCategory)).subscribeOn(DatabaseHelper.scheduler);
    }

    /**
     * Updates or creates the collection row, marked read, and replaces only this look's sub item.
     * The payload must list the look, or NullPointerException is thrown before any write.
     */
    public static void savePayloadForLook(IAPWebStoreHelper.PayloadWrapper payloadWrapper,
                                          String lookGuid, SQLiteDatabase database) {
        final IAPWebStoreHelper.Payload payload = payloadWrapper.payload;
        final String collectionGuid = payload.collectionGUID;
        final IAPWebStoreHelper.SubItemInfo subItem = payload.findSubItem(lookGuid);
        if (subItem == null) {
            throw new NullPointerException("Can't find subitem in playload using look guid=" + lookGuid);
        }

        // Update collection information
        if (MakeupCollectionInfoDao.getById(database, collectionGuid) != null) {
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

    /** Ready: the default original look, or a look whose row stands on the channel. */
    @WorkerThread
    public static boolean isDefaultSourceOrLook(String guid, ChannelUnit.ChannelId channelId) {
        return isDefaultOriginalLook(guid) || isSetInDatabase(guid, channelId);
    }

    /**
     * Stores the pattern as sticker info only for the listed modes; a missing pattern or any other
     * mode stores nothing.
     */
    @WorkerThread
    public static void cacheSkuData(BeautyMode beautyMode, String fileGuid, ChannelUnit.ChannelId channelId) {
        YMKPrimitiveData.PeltaRelPattern info = findPatternInfo(fileGuid, channelId);
        if (info == null) { return; }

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

    /** The template's items are refreshed (refreshTemplate, applyFlag's twin step). */
    @WorkerThread
    private static void refreshSkuData(String guid, boolean reloadEvenNull) {
        refreshTemplate(guid, reloadEvenNull);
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
    public static void saveTemplateData(SharedUserCreatedLookInfo templateData) {
        final SQLiteDatabase database = DatabaseHelper.getWritableDatabase();
        Objects.requireNonNull(database);
        CursorUtils.runInTransaction(database, () -> insertSharedLook(templateData, database));
    }

    public static void importLookPayload(IAPWebStoreHelper.PayloadWrapper payloadWrapper, String lookGuid) {
        final SQLiteDatabase database = DatabaseHelper.getWritableDatabase();
        CursorUtils.runInTransaction(database, () -> savePayloadForLook(payloadWrapper, lookGuid, database));
    }

    public static Boolean checkLookDownloaded(String guid) {
        return isLookDownloaded(guid);
    }

    /** A look counts as downloaded once its row stands in the channel's look table. */
    @WorkerThread
    public static Boolean checkLookDownloaded(String guid, ChannelId channelId) {
        return isSetInDatabase(guid, channelId);
    }

    @WorkerThread
    public static Boolean isLookDownloaded(String guid) {
        return checkLookDownloaded(guid, ChannelUnit.getDefaultChannelId());
    }

    public static void selectSku(BeautyMode beautyMode, SkuMetadata skuMetadata) {
        MakeupStateFactory.setSkuMetadata(beautyMode, skuMetadata);
    }

    /**
     * Finds the looks whose effects use the template's colour set, removes the template row and,
     * with reloadEvenNull, deletes each of those looks whose source is not DEFAULT. The looks are
     * gathered before the removal.
     */
    @WorkerThread
    public static void refreshTemplateItems(String guid, boolean reloadEvenNull, ChannelUnit.ChannelId channelId) {
        List<String> lookGuids = getLookGuids(guid, channelId);
        removeTemplate(guid, channelId);
        if (reloadEvenNull) {
            // Looks that are not of the default source are deleted one by one
            for (String lookGuid : lookGuids) {
                if (!isDefaultLook(loadLookLegacy(lookGuid, channelId))) {
                    deleteLooks(Collections.singletonList(lookGuid), channelId);
                }
            }
        }
    }

    /**
     * An empty style gives DEFAULT. Otherwise the option text wins, then the stored style, then
     * 50, for both colour intensity and radius. Example: options with colour intensity "" and a
     * stored style of 70 give 70; "30" gives 30; neither gives 50.
     */
    public static YMKPrimitiveData.LipstickStyle resolveLipstickStyle(PatternPaletteInfo.Options lipstickStyleOption,
                                                                      ChannelUnit.ChannelId channelId) {
        YMKPrimitiveData.LipstickStyle lipstickStyle = YMKPrimitiveData.LipstickStyle.DEFAULT;
        if (!StringUtils.isEmpty(lipstickStyleOption.getLipstickStyle())) {
            YMKPrimitiveData.LipstickStyle storedStyle = getLipstickStyle(lipstickStyleOption.getLipstickStyle(), channelId);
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
            lipstickStyle = new YMKPrimitiveData.LipstickStyle(lipstickStyleOption.getLipstickStyle(), colorIntensity, radius);
        }
        return lipstickStyle;
    }

    public static Single<List<String>> loadTemplateNamesAsync(final String category, @Nullable final YMKPrimitiveData.SourceType sourceType,
                                                              ChannelUnit.ChannelId channelId) {
        return Single.fromCallable(() -> listPatternIdsWithDb(category, sourceType, channelId)).subscribeOn(DatabaseHelper.scheduler);
    }

    public static Completable prepareTemplateAsync(final SharedUserCreatedLookInfo templateData) {
        return Completable.fromCallable(() -> saveSharedLookAndComplete(templateData)).subscribeOn(DatabaseHelper.scheduler);
    }

    /**
     * Only a HAIR_DYE group whose first effect names a SKU set not stored on the channel gets an
     * enabled configuration, labelled with a newly generated palette template. Both lookups block
     * the calling thread with blockingGet.
     */
    public static ApplyEffectCtrl.ConfigFactory.Configuration2 buildApplyEffectParams(
            ChannelUnit.ChannelId channelId, ApplyEffectCtrl.EffectGroup effectGroup) {
        ApplyEffectCtrl.ConfigFactory.Configuration2.ConfigurationBuilder builder =
                new ApplyEffectCtrl.ConfigFactory.Configuration2.ConfigurationBuilder();
        if (CollectionUtils.isCollectionEmpty(effectGroup.getEffects())) {
            return builder.build();
        }

        switch (effectGroup.getMode()) {
            case HAIR_DYE:
                // A hair dye effect whose sku set is not stored locally gets a label
                String skuSetGuid = effectGroup.getEffects().get(0).getExtras().getSkuSetId();
                if (!TextUtils.isEmpty(skuSetGuid)
                        && !((Optional) SkuSetTasks.loadSkuSetOn(skuSetGuid, channelId).blockingGet()).isPresent()) {
                    builder.setEnabled(true);
                    builder.setLabel(SkuSetTasks.generatePaletteTemplateWith(effectGroup.getEffects(), channelId).blockingGet());
                }
                break;
            default:
                // Do nothing
                break;
        }

        return builder.build();
    }

    /**
     * HAIR_DYE effects are prepared only when both features are enabled; effects of every other
     * mode pass.
     */
    public static boolean shouldPrepareEffect(boolean isBothFeatureEnabled, YMKPrimitiveData.Effect effect) {
        return isBothFeatureEnabled || BeautyMode.HAIR_DYE != effect.getBeautyMode();
    }

    @WorkerThread
    public static void selectSkuByGuid(BeautyMode beautyMode, String skuGuid, ChannelUnit.ChannelId channelId) {
        ThreadChecks.assertWorkerThread();
        MakeupStateFactory.setSkuMetadata(beautyMode, SkuManager.newSkuTaskFromAccount(channelId).getMetadata(skuGuid, false));
    }

    public static Observable<Boolean> removeItemAsync(String guid, boolean isLook) {
        return Observable.fromCallable(() -> removeItem(isLook, guid, ChannelUnit.getDefaultChannelId())).subscribeOn(DatabaseHelper.scheduler);
    }

    /**
     * String resource of the lipstick type's finish name; any other type gives 0, which is no
     * resource.
     */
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
                return 0;
        }
    }

    public static Single<List<String>> queryTemplateNamesAsync(String category, String name, List<Integer> versions,
                                                               @Nullable YMKPrimitiveData.SourceType sourceType) {
        return Single.fromCallable(() -> getTemplateNames(category, name, versions, sourceType)).subscribeOn(DatabaseHelper.scheduler);
    }

    /**
     * An empty guid gives false without a write; otherwise setDeleted's result for that one guid
     * with state as the value.
     */
    @WorkerThread
    public static boolean updateBackgroundState(String guid, boolean state) {
        final SQLiteDatabase database = DatabaseHelper.getWritableDatabase();
        Objects.requireNonNull(database);
        return !TextUtils.isEmpty(guid) && BackgroundInfoDao.INSTANCE.setDeleted(database, Collections.singletonList(guid), state);
    }

    public static Boolean removeItem(boolean isLook, String guid, ChannelUnit.ChannelId channelId) {
        if (isLook) {
            removeLookFromChannel(guid, true, channelId);
        } else {
            refreshTemplateItems(guid, true, channelId);
        }
        return Boolean.TRUE;
    }

    public static BeautyMode getEffectMode(YMKPrimitiveData.Effect effect) {
        return effect.getBeautyMode();
    }

    @WorkerThread
    public static void selectSkuWithSubType(BeautyMode beautyMode, String skuGuid, ItemSubType subType,
                                            ChannelUnit.ChannelId channelId) {
        ThreadChecks.assertWorkerThread();
        MakeupStateFactory.setSkuMetadata(beautyMode, SkuManager.newSkuTaskFromAccount(channelId).getMetadata(skuGuid, false), subType);
    }

    @WorkerThread
    public static void removeLook(String guid, boolean deleteFiles) {
        removeLookFromChannel(guid, deleteFiles, ChannelUnit.getDefaultChannelId());
    }

    /**
     * An empty guid gives EMPTY, the original guid or a missing row an original look, and the
     * switcher guid a switcher look. Collection and premium looks are locked unless the purchased
     * column holds the text true.
     */
    @Deprecated
    @NonNull
    @WorkerThread
    public static YMKPrimitiveData.Payload2 loadLookLegacy(String guid, ChannelUnit.ChannelId channelId) {
        if (TextUtils.isEmpty(guid)) {
            return YMKPrimitiveData.Payload2.EMPTY;
        }
        if (isDefaultOriginalLook(guid)) {
            return TemplateUtils.createOriginalLook();
        }
        if (guid.equals("default_switcher_looks")) {
            return TemplateUtils.createSwitcherLook();
        }
        FavoriteLook record = LookDao.getByGuid(DatabaseHelper.getDatabase(channelId), guid);
        if (record == null) {
            return TemplateUtils.createOriginalLook();
        }
        YMKPrimitiveData.SourceType sourceType = YMKPrimitiveData.SourceType.valueOf(record.getSourceType());
        Boolean editable = record.isEditable();
        LocalizedString name = new LocalizedString(record.getName());
        LocalizedString description = new LocalizedString(record.getDescription());
        float version = record.getVersion();
        YMKPrimitiveData.Payload2 look = new YMKPrimitiveData.Payload2(guid, record.getThumbnail(), record.getPreviewImage(),
                version, name, description, sourceType, editable);
        if (sourceType == YMKPrimitiveData.SourceType.MAKEUP_COLLECTION || sourceType == YMKPrimitiveData.SourceType.MAKEUP_PREMIUM) {
            look.setLocked(!TextUtils.equals(record.getPurchased(), "true"));
        }
        return look;
    }

    @WorkerThread
    public static List<String> getPatternGuidsByMode(BeautyMode beautyMode, YMKPrimitiveData.SourceType sourceType) {
        String category = TemplateConsts.toTagName(beautyMode);
        return (List) PeltaRelCatalog.getPatternIds(DatabaseHelper.getReadableDatabase(), category,
                sourceType != null ? sourceType.name() : null, false);
    }

    public static Single<Boolean> updateBackgroundStateAsync(String guid, boolean state) {
        return Single.fromCallable(() -> updateBackgroundState(guid, state)).subscribeOn(DatabaseHelper.scheduler);
    }

    public static void setTemplateFlag(String guid, boolean flag) {
        updateTemplateEnabled(guid, flag);
    }

    /**
     * Prepares one group of effects of the same mode: pattern data, the HDR check, palette colours
     * into LiveSettingCtrl and the SKU selection. FACE_CONTOUR picks the sub type from the mask
     * position, or selects both for mask index -1; EYE_SHADOW selects its SKU once; HAIR_DYE uses
     * its SKU set's metadata when it names one.
     */
    public static List prepareMakeupCamEffects(List effects, ChannelUnit.ChannelId channelId, boolean isBothFeatureEnabled,
                                               Collection hdrCameraEffects, AtomicBoolean needNotifyLookChanged) {
        boolean eyeShadowSkuSelected = false;
        for (YMKPrimitiveData.Effect effect : (List<YMKPrimitiveData.Effect>) effects) {
            if (effect.getPatternId() != null) {
                Tracer.TraceScope effectTraceScope = Tracer.begin("PanelDataCenter", "prepareMakeupCamEffectData");
                prepareMakeupCamData(effect.getBeautyMode(), effect.getPatternId(), channelId);
                effectTraceScope.close();
                if (!isBothFeatureEnabled && addIfHdrEffect(effect, hdrCameraEffects)) {
                    needNotifyLookChanged.set(true);
                }
            }
            Tracer.TraceScope skuTraceScope = Tracer.begin("PanelDataCenter", "prepareMakeupCamSkuData");
            BeautyMode beautyMode = effect.getBeautyMode();
            BeautyMode contourMode = BeautyMode.FACE_CONTOUR;
            if (beautyMode == contourMode) {
                // blockingGet waits for the colours on this thread.
                ArrayList colors = new ArrayList<>((Collection) loadPaletteColorsAsync(
                        resolvePalette(effect.getPaletteGuid(), Boolean.FALSE, channelId), channelId).blockingGet());
                LiveSettingCtrl.getCurrent().putNamedColors(effect.getPaletteGuid(), colors);
                if (effect.getMaskIndex() != -1) {
                    YMKPrimitiveData.Mask.Position position = LiveSettingCtrl.getCurrent()
                            .getMasks(effect.getPatternId()).get(effect.getMaskIndex()).getPosition();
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
                        resolvePalette(effect.getPaletteGuid(), Boolean.FALSE, channelId), channelId).blockingGet());
                LiveSettingCtrl.getCurrent().putNamedColors(effect.getPaletteGuid(), colors);
                // The sku is selected only once for all eye shadow effects
                if (!eyeShadowSkuSelected) {
                    selectSkuByGuid(effect.getBeautyMode(),
                            SkuTemplateUtils.isAccessoryMode(effect.getBeautyMode()) ? effect.getPatternId() : effect.getPaletteGuid(),
                            channelId);
                    eyeShadowSkuSelected = true;
                }
            } else if (effect.getBeautyMode() == BeautyMode.HAIR_DYE) {
                ArrayList colors = new ArrayList<>((Collection) loadPaletteColorsAsync(
                        resolvePalette(effect.getPaletteGuid(), Boolean.FALSE, channelId), channelId).blockingGet());
                LiveSettingCtrl.getCurrent().putNamedColors(effect.getPaletteGuid(), colors);
                if (effect.getExtras() != null && !TextUtils.isEmpty(effect.getExtras().getSkuSetId())) {
                    // A SKU set that isn't stored gives SkuManager.noSkuMetadata.
                    Optional<SkuSet> skuSet = (Optional) SkuSetTasks.loadSkuSetOn(effect.getExtras().getSkuSetId(), channelId).blockingGet();
                    SkuMetadata skuMetadata = skuSet.isPresent() ? SkuSetUnit.convertToMetadata(skuSet.get()) : SkuManager.noSkuMetadata;
                    LiveSettingCtrl.getCurrent().setSkuSetGuid(effect.getBeautyMode(), effect.getExtras().getSkuSetId());
                    selectSku(effect.getBeautyMode(), skuMetadata);
                } else {
                    selectSkuByGuid(effect.getBeautyMode(),
                            SkuTemplateUtils.isAccessoryMode(effect.getBeautyMode()) ? effect.getPatternId() : effect.getPaletteGuid(),
                            channelId);
                }
            } else {
                selectSkuByGuid(effect.getBeautyMode(),
                        SkuTemplateUtils.isAccessoryMode(effect.getBeautyMode()) ? effect.getPatternId() : effect.getPaletteGuid(),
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
        return loadStickerTemplateAsync(guid, version, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static void removeLookFromChannel(String guid, boolean deleteFiles, ChannelUnit.ChannelId channelId) {
        // The files are deleted first, while the look's record still names them, and the record
        // is removed afterwards.
        if (deleteFiles) {
            deleteLookFiles(guid);
        }
        deleteLooks(Collections.singletonList(guid), channelId);
    }

    @NonNull
    @WorkerThread
    public static YMKPrimitiveData.Payload2 getLook(String guid) {
        return loadLookLegacy(guid, ChannelUnit.getDefaultChannelId());
    }

    /** The masks of a pattern (its MaskInfo rows), in their stored order. */
    @WorkerThread
    public static List<YMKPrimitiveData.Mask> getMasks(String patternGuid) {
        return toMasks(ItemDao.listByGuid(DatabaseHelper.getDatabase(), patternGuid));
    }

    /** The masks of a pattern in the channel's database. */
    @WorkerThread
    public static List<YMKPrimitiveData.Mask> getMasks(String patternGuid, ChannelUnit.ChannelId channelId) {
        return toMasks(ItemDao.listByGuid(DatabaseHelper.getDatabase(channelId), patternGuid));
    }

    @WorkerThread
    public static List<String> queryPatternIdsByType(String guid, YMKPrimitiveData.SourceType sourceType) {
        return (List) PatternPaletteInfoDao.getPatternIdsBySource(DatabaseHelper.getReadableDatabase(), guid, sourceType);
    }

    public static boolean isDefaultLook(@NonNull YMKPrimitiveData.Payload2 look) {
        return look.getSourceType() == YMKPrimitiveData.SourceType.DEFAULT;
    }

    /**
     * Look types with the key text stored in the database; fromKey matches the key and fromName
     * the enum name, both case-sensitively and both giving NONE on no match.
     */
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
         * Every key except UserMade, in declaration order.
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
         * Example: "UserMade" gives USERMADE, while "usermade" or null gives NONE.
         */
        public static LookType fromKey(String key) {
            for (LookType t : LookType.values()) {
                if (t.getKey().equals(key)) {
                    return t;
                }
            }
            return NONE;
        }

        /** The constant of that enum name (as EventNavigator hands it on); unknown or null names map to NONE. */
        public static LookType fromName(String name) {
            for (LookType t : LookType.values()) {
                if (t.name().equals(name)) {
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
     * Removes the guid from the favourites, then reports whether that worked and whether no ALL or
     * LIVE favourite passes isFavorite any more.
     */
    public static Pair<Boolean, Boolean> checkSkuSupport(String skuGuid) {
        boolean deleteResult = FavoriteLookDao.delete(DatabaseHelper.getDatabase(), skuGuid);

        Collection<String> allIds = FavoriteLookDao.queryGuids(DatabaseHelper.getDatabase(),
                ImmutableList.of(SupportMode.ALL, SupportMode.LIVE));

        Collection<String> favoriteIds = new ArrayList<>();
        for (String id : allIds) {
            if (FavoriteLookDao.isFavorite(DatabaseHelper.getDatabase(), id, false)) {
                favoriteIds.add(id);
            }
        }
        boolean effectOkay = CollectionUtils.isCollectionEmpty(favoriteIds);
        return Pair.create(deleteResult, effectOkay);
    }

    /** The looks bar's removal from favourites: {@link #checkSkuSupport(String)} on the database scheduler. */
    public static Single<Pair<Boolean, Boolean>> checkLookBothEnabled(String lookId) {
        return Single.fromCallable(() -> checkSkuSupport(lookId)).subscribeOn(DatabaseHelper.scheduler);
    }

    /**
     * Prepares a group of effects on the scheduler: the boolean goes in as isBothFeatureEnabled,
     * the collection gathers HDR effects and the flag is set when the look changes.
     */
    public static ObservableSource loadTemplatesAsync(final ChannelUnit.ChannelId channel, final boolean remove, final Collection cache, final AtomicBoolean tracking, List list) {
        return Observable
                .fromCallable(() -> prepareMakeupCamEffects(list, channel, remove, cache, tracking))
                .subscribeOn(DatabaseHelper.scheduler);
    }

    /**
     * The task runs on DatabaseHelper.executor; the returned future completes with the template,
     * or FunStickerTemplate.EMPTY when the look, event template or folder is missing.
     */
    public static ListenableFuture<FunStickerTemplate> loadStickerTemplateAsync(final String lookId, final int loadTemplateFlags, final ChannelUnit.ChannelId id) {
        ListenableFutureTask<FunStickerTemplate> stickerLoadTask = ListenableFutureTask.create(() -> buildStickerTemplate(id, lookId, loadTemplateFlags));
        DatabaseHelper.executor.submit(stickerLoadTask);
        return stickerLoadTask;
    }

    public static Observable<Boolean> setItemEnabledAsync(final String id, final boolean enable) {
        return Observable.fromCallable(() -> applyFlagValue(id, enable))
                .subscribeOn(DatabaseHelper.scheduler);
    }

    @NonNull
    @WorkerThread
    public static YMKPrimitiveData.Payload2 getLookData(String lookGuid) {
        return getLookData(lookGuid, ChannelUnit.getDefaultChannelId());
    }

    @NonNull
    @WorkerThread
    public static YMKPrimitiveData.Payload2 getLookData(String lookGuid, ChannelUnit.ChannelId channelId) {
        // A call on the main thread is logged as a failure.
        ThreadChecks.assertWorkerThread();
        return loadLookLegacy(lookGuid, channelId);
    }

    @Nullable
    @WorkerThread
    public static YMKPrimitiveData.PeltaRelPattern getPattern(String patternGuid) {
        return findPattern(patternGuid);
    }

    /** Loads the look's effects into its payload (loadLookEffects, default channel); true once they stand. */
    @WorkerThread
    private static Observable<Boolean> loadEffectsObservable(YMKPrimitiveData.Payload2 payload) {
        return Observable.fromCallable(() -> {
            loadLookEffects(payload, ChannelUnit.getDefaultChannelId());
            return payload.effectsLoaded;
        });
    }

    /**
     * The item's data Observable is subscribed on the scheduler, and each emitted payload gets its
     * effects loaded; each emission is the payload's effectsLoaded flag.
     */
    public static Observable<Boolean> loadLookEffectAsync(LookEffectItem data) {
        return data.getDataObservable()
                .subscribeOn(DatabaseHelper.scheduler)
                .flatMap(PanelDataCenter::loadEffectsObservable);
    }

    /**
     * Deletes the collection info row of the key.
     */
    public static void deleteSingleTemplate(SQLiteDatabase db, String key) {
        List<String> templateIds = Collections.singletonList(key);
        MakeupCollectionInfoDao.deleteByIds(db, templateIds);
    }

    public static FunStickerTemplate buildStickerTemplate(ChannelUnit.ChannelId channelId, String templateGuid, int loadTemplateFlags) {
        FavoriteLook look = LookDao.getByGuid(DatabaseHelper.getDatabase(channelId), templateGuid);
        if (look == null || TextUtils.isEmpty(look.getGuid())) {
            return FunStickerTemplate.EMPTY;
        }
        // The look's event template row (EventId = the look) names its template; the template's file record keeps its folder.
        EventTemplate eventTemplate = EventTemplateDao.findByName(DatabaseHelper.getDatabase(channelId), look.getGuid());
        if (eventTemplate == null) {
            return FunStickerTemplate.EMPTY;
        }

        String eventTemplateFolder = EventTemplateDao.getFolderPath(DatabaseHelper.getDatabase(channelId), eventTemplate.templateGuid);
        if (eventTemplateFolder == null) {
            return FunStickerTemplate.EMPTY;
        }
        String templateName = "sticker_template.json";
        return FunStickerTemplate.parseTemplate(eventTemplateFolder, templateName, loadTemplateFlags, Collections.emptyList());
    }

    public static Observable<Boolean> loadPagingLookEffectAsync(com.torletro.youcammakeup.camera.panel.paging.LookEffectItem model) {
        return model.loadPayload()
                .subscribeOn(DatabaseHelper.scheduler)
                .flatMap(PanelDataCenter::loadEffectsObservable);
    }

    public static ListenableFuture<FavoriteLook> loadTemplateInfoAsync(final String id) {
        ListenableFutureTask loadTask = ListenableFutureTask.create(() -> getTemplateInfo(id));
        DatabaseHelper.executor.submit(loadTask);
        return loadTask;
    }

    /**
     * A collection with no sub items loses its info row in a transaction; saveSkuItems then runs
     * with the sub items, an empty list when there were none.
     */
    public static void removeTemplateAndNotify(String guid) {
        List<CollectionSubItem> subItems = MakeupCollectionSubItemDao.getByCollectionGuid(DatabaseHelper.getDatabase(), guid);
        if (CollectionUtils.isCollectionEmpty(subItems)) {
            final SQLiteDatabase db = DatabaseHelper.getDatabase();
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

    /**
     * An empty id gives false; otherwise removeIfCustom runs inside a transaction and its result
     * is returned.
     */
    @WorkerThread
    public static boolean removeCustomTemplate(SQLiteDatabase db, String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        return CursorUtils.callInTransaction(db, () -> removeIfCustom(id, db));
    }

    /**
     * Deletes the packs, their items and the localized rows of both, all keyed by pack guid.
     */
    @WorkerThread
    public static void deleteEffectsFromDatabase(@NonNull SQLiteDatabase db, final Collection<String> effectGuids) {
        com.torletro.youcammakeup.database.ymk.effect.EffectPackInfoDao.INSTANCE.deleteByGuids(db, effectGuids);
        com.torletro.youcammakeup.database.ymk.effect.EffectPackItemInfoDao.INSTANCE.deleteByPackGuids(db, effectGuids);
        com.torletro.youcammakeup.database.ymk.effect.EffectPackI18nInfoDao.INSTANCE.deleteByPackGuids(db, effectGuids);
        com.torletro.youcammakeup.database.ymk.effect.EffectPackItemI18nInfoDao.INSTANCE.deleteByPackGuids(db, effectGuids);
    }

    public static Single<List<Pair<String, String>>> loadPrimitiveDataAsync(final Collection<String> guids,
                                                                         final List<String> categories,
                                                                         final YMKPrimitiveData.SourceType... sourceTypes) {
        return Single.defer(() -> queryFilteredPairs(guids, categories, sourceTypes))
                .subscribeOn(DatabaseHelper.scheduler);
    }

    @WorkerThread
    public static List<YMKPrimitiveData.Mask> getMasks2(String templateId) {
        return getMasksByTemplate(templateId, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static List<YMKPrimitiveData.Mask> getMasksByTemplate(String templateId, ChannelUnit.ChannelId channelId) {
        Collection<MaskItem> templateItems = new ArrayList<>();
        for (MaskItem pattern : ItemDao.listByGuid(DatabaseHelper.getDatabase(channelId), templateId)) {
            // keep only masks that have no colors of their own (a coloured mask names a colour set)
            if (TextUtils.isEmpty(pattern.getColorSetId())) {
                templateItems.add(pattern);
            }
        }
        return toMasks(templateItems);
    }

    /**
     * Keeps the pairs whose first value is a non-empty guid; repeats are kept, since sanitizeIds
     * only builds the set of allowed guids. Example: (a, x), (a, y), ("", z) give (a, x), (a, y).
     */
    @WorkerThread
    public static List<Pair<String, String>> getFilteredPairs(final Collection<String> files, final List<String> types, YMKPrimitiveData.SourceType... sources) {
        Collection<String> sourceTypes = new ArrayList<>();
        for (YMKPrimitiveData.SourceType type : sources) {
            sourceTypes.add(type.name());
        }
        List<Pair<String, String>> itemPairs = LookDao.queryPairs(DatabaseHelper.getDatabase(),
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

    /**
     * An editable metadata row wins; otherwise the look row's support mode must be EDIT or ALL by
     * exact, upper-case text. No row gives false.
     */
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
        return look.getSupportMode().equals(SupportMode.EDIT.name()) ||
                look.getSupportMode().equals(SupportMode.ALL.name());
    }

    /**
     * Order: SKUs marked deleted under the current id, looks, patterns, palettes, then the
     * collections of list with their sub items. Empty SKU and look lists skip their calls.
     */
    public static void removeExpiredItems(IAPWebStoreHelper.ExpiredItems items, SQLiteDatabase db, List list) {
        if (!CollectionUtils.isCollectionEmpty(items.skuGuids)) {
            SkuManager.markSkusDeleted(items.skuGuids, IdProvider.getId());
        }
        if (!CollectionUtils.isCollectionEmpty(items.lookGuids)) {
            LookDao.deleteByGuids(db, items.lookGuids);
        }
        for (String patternGuid : items.patternGuids) {
            PeltaRelCatalog.delete(db, patternGuid);
        }
        for (String paletteGuid : items.paletteGuids) {
            ColorInfoQuery.delete(db, paletteGuid);
        }
        MakeupCollectionInfoDao.deleteByIds(db, list);
        MakeupCollectionSubItemDao.deleteByCollectionGuids(db, list);
    }

    /** A palette id that can name a stored palette: not empty and not the NONE palette's. */
    public static boolean isValidPaletteGuid(String paletteGuid) {
        return !TextUtils.isEmpty(paletteGuid) && !YMKPrimitiveData.Palette.NONE.getGuid().equals(paletteGuid);
    }

    /** The collage templates of the event (its template guids, EventTemplateDao). */
    @WorkerThread
    public static Collection<CollageTemplateSource.CollageTemplateItem> getTemplatesByEvent(String eventId) {
        return new ArrayList<CollageTemplateSource.CollageTemplateItem>(
                CollageTemplateSource.getInstance().getTemplates(EventTemplateDao.getTemplateGuids(DatabaseHelper.getReadableDatabase(), eventId)));
    }

    /** The look is stored (its row is in the look table of the default channel). */
    @WorkerThread
    public static boolean hasPanelData(String lookGuid) {
        return isSetInDatabase(lookGuid, ChannelUnit.getDefaultChannelId());
    }

    /** Reads the look's type on the database scheduler and hands it to the consumer on the main thread. */
    public static Disposable observeLookType(String lookGuid, Consumer<LookType> consumer) {
        return Single.fromCallable(() -> getLookType(lookGuid))
                .subscribeOn(DatabaseHelper.SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, ErrorHandler.DEFAULT);
    }

    /** A palette that ships with a template or SKU: stored, with a source other than CUSTOM. */
    @WorkerThread
    public static boolean isPresetPalette(String paletteGuid) {
        if (!isValidPaletteGuid(paletteGuid)) {
            return false;
        }
        String sourceType = ColorInfoQuery.getSourceType(DatabaseHelper.getReadableDatabase(), paletteGuid, false);
        return !TextUtils.isEmpty(sourceType) && !YMKPrimitiveData.SourceType.CUSTOM.toString().equalsIgnoreCase(sourceType);
    }

    /**
     * Deletes the palette on the database scheduler; with customOnly only a CUSTOM palette is deleted
     * (removeCustomTemplate). Gives whether a row was deleted.
     */
    public static Observable<Boolean> deletePalette(String paletteGuid, boolean customOnly) {
        return Observable.fromCallable(() -> {
            SQLiteDatabase db = DatabaseHelper.getWritableDatabase();
            return customOnly ? removeCustomTemplate(db, paletteGuid) : ColorInfoQuery.delete(db, paletteGuid);
        }).subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /**
     * Deletes only a CUSTOM palette; an empty or NONE guid, or another source, gives false.
     */
    public static Boolean removeIfCustom(String paletteGuid, SQLiteDatabase db) {
        if (!isValidPaletteGuid(paletteGuid)) {
            return Boolean.FALSE;
        }
        String sourceType = ColorInfoQuery.getSourceType(db, paletteGuid, true);
        if (YMKPrimitiveData.SourceType.CUSTOM.toString().equalsIgnoreCase(sourceType)) {
            return ColorInfoQuery.delete(db, paletteGuid);
        }
        return Boolean.FALSE;
    }

    /**
     * Collects the pattern and palette ids of the SKUs, widens them with the patterns linked to
     * all the palettes and then the palettes linked to all the patterns, skipping skipGuids at
     * every step, and deletes both sets in one transaction. True on success; a failure is logged
     * and gives false.
     */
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
                    addIfNotExcluded(ids1, PatternPaletteInfoDao.getPatternIdsMatchingAllPalettes(db, ids2));
                    scope.close();
                    scope = Tracer.begin("PanelDataCenter", "deleteSkuTemplates::PatternPaletteInfoDao.getRelativePaletteIds");
                    addIfNotExcluded(ids2, PatternPaletteInfoDao.getPaletteIdsMatchingAllPatterns(db, ids1));
                    scope.close();
                    scope = Tracer.begin("PanelDataCenter", "deleteSkuTemplates::PatternInfoDao.delete");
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
            Log.wtfFromThrowable(TAG, ex);
        }
        return false;
    }

    public static FavoriteLook getTemplateInfo(String id) {
        return LookDao.getByGuid(DatabaseHelper.getDatabase(), id);
    }

    public static Single<List<YMKPrimitiveData.Mask>> loadMasksAsync(final String guid) {
        return Single
                .fromCallable(() -> getMasks(guid))
                .subscribeOn(DatabaseHelper.scheduler);
    }

    public static Single<Boolean> loadFlagAsync(final String id, final boolean enable) {
        return Single.fromCallable(() -> EffectPackInfoDao.INSTANCE.existsByGuid(DatabaseHelper.getDatabase(), id, enable))
                .subscribeOn(DatabaseHelper.scheduler);
    }

    /**
     * The item that selecting an effect pack ends on (the live looks bar selects the pack's items in
     * turn, the last one stays): the pack's last item guid, "" for a pack with no items; read on the
     * database scheduler.
     */
    public static Single<String> getLookTemplate(final String packGuid) {
        return loadListAsync(packGuid).map(guids -> guids.isEmpty() ? "" : guids.get(guids.size() - 1));
    }

    /** The guids of an effect pack's items (the looks bar's delete prompt), read on the database scheduler. */
    public static Single<List<String>> loadListAsync(final String packGuid) {
        return Single.fromCallable(() -> {
            final List<String> guids = new ArrayList<>();
            for (EffectPackItemInfo item : EffectPackItemInfoDao.INSTANCE.getByPackGuids(DatabaseHelper.getDatabase(), Collections.singletonList(packGuid))) {
                guids.add(item.guid);
            }
            return guids;
        }).subscribeOn(DatabaseHelper.scheduler);
    }

    /**
     * Deletes the favourite palette row of the guid and returns the DAO's result.
     */
    public static Boolean checkDownloaded(String guid) {
        return FavoritePaletteDao.deleteByGuid(DatabaseHelper.getDatabase(), guid);
    }

    public static Single<Boolean> checkDownloadedAsync(final String guid) {
        return Single.fromCallable(() -> checkDownloaded(guid))
                .subscribeOn(DatabaseHelper.scheduler);
    }

    /**
     * Look guids that match the given guids, categories and sources, cleaned by sanitizeIds and
     * kept only when they are favourites (isLookUsable).
     */
    @WorkerThread
    public static List<String> getValidSkuIds(List<String> lookGuids, List<String> categories, YMKPrimitiveData.SourceType... sourceTypes) {
        String[] list = new String[sourceTypes.length];
        for (int i = 0; i < sourceTypes.length; i++) {
            list[i] = sourceTypes[i].name();
        }

        List<String> results = new ArrayList<>();
        List<String> trimmedGuids = sanitizeIds((List) LookQueries.queryValidGuids(DatabaseHelper.getDatabase(),
                lookGuids,
                categories,
                list));
        for (String item : trimmedGuids) {
            if (isLookUsable(item)) {
                results.add(item);
            }
        }
        return results;
    }

    /**
     * The ids as strings, without null or empty entries and without repeats; the first occurrence
     * keeps its place.
     */
    static List<String> sanitizeIds(List<?> ids) {
        List<String> result = new ArrayList<>();
        if (ids == null) {
            return result;
        }
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (Object id : ids) {
            // Example: [null, "a", "", "b", "a"] gives ["a", "b"]; non-string ids are added by
            // toString().
            String value = id == null ? null : id.toString();
            if (!TextUtils.isEmpty(value) && seen.add(value)) {
                result.add(value);
            }
        }
        return result;
    }

    @WorkerThread
    public static List<String> getSkuIdsByType(List<YMKPrimitiveData.SourceType> sourceTypes, List<SupportMode> supportModes) {
        List ids = LookDao.queryGuidsByTypes(DatabaseHelper.getDatabase(),
                Lists.transform(sourceTypes, Enum::name),
                Lists.transform(supportModes, Enum::name));
        return sanitizeIds(ids);
    }

    @WorkerThread
    public static String getPatternIdByName(String patternId, String eventTemplateId, ChannelUnit.ChannelId channelId) {
        return PatternPaletteInfoDao.getExtra(DatabaseHelper.getDatabase(channelId), patternId, eventTemplateId);
    }

    public static void removeEffects(YMKPrimitiveData.Payload2 data, Collection<YMKPrimitiveData.Effect> effectsToRemove) {
        List<YMKPrimitiveData.Effect> effectsInLook = data.getEffects();
        if (CollectionUtils.isCollectionEmpty(effectsInLook) || CollectionUtils.isCollectionEmpty(effectsToRemove)) {
            return;
        }
        effectsInLook.removeAll(effectsToRemove);
    }

    /** A palette id that is a raw colour: six (RRGGBB) or eight (AARRGGBB) hex digits, "#" optional. */
    public static boolean isColorCode(@Nullable String id) {
        // Example: "#FF00AA" and "ff00aa80" match; "#FFF" and "GG00AA" do not.
        return id != null && id.matches("#?([0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})");
    }

    /** The colour code in the "#..." form Color.parseColor reads, or null when it is none. */
    @Nullable
    public static String parseColorString(@NonNull String colorStr) {
        if (!isColorCode(colorStr)) {
            return null;
        }
        return colorStr.startsWith("#") ? colorStr : "#" + colorStr;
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
            // Color.parseColor gives a six-digit code full alpha and keeps the alpha of an
            // eight-digit one.
            return new YMKPrimitiveData.MakeupColor(colorInt, 100, "", 100, 80, false, -1, null, -1, null);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * A one-colour palette named by the code itself, with DEFAULT source, opacity 1 and mode
     * UNDEFINED; null when the code doesn't parse.
     */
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
        // Example: "#ff00aa" passes, "ff00a" fails on length.
        if (hex.length() != 6 && hex.length() != 8) {
            return false;
        }
        return isHexString(hex);
    }

    /**
     * Imports the template XML from the folder as a DOWNLOAD source, then records its file record
     * built from the metadata JSON and category id. If the parse result carries an error, it is
     * rethrown, which skips the insert. A non-numeric category id also throws. Both cases are only
     * logged.
     */
    public static void restoreDownloadTemplate(String metadataJson, SQLiteDatabase db, File folder, String categoryId) {
        try {
            MakeupItemMetadata metadata = new MakeupItemMetadata(new JSONObject(metadataJson));
            TemplateUtils.ParseContext result = addMakeupTemplate(db, folder.getAbsolutePath() + "/", "makeup_template.xml",
                    YMKPrimitiveData.SourceType.DOWNLOAD);
            if (result.getError() != null) {
                throw ExceptionUtils.wrap(result.getError());
            }
            FileLocation source = new FileLocation(folder.getAbsoluteFile(), 0);
            // Long.valueOf throws for a non-numeric category id; the catch below logs it.
            CategoryType type = CategoryType.fromId(Long.valueOf(categoryId));
            long time = new Date().getTime();
            // The template's file record, as the download's install step writes it (DownloadMakeupHelper).
            EventTemplateDao.insert(db,
                    new EventTemplateEntry(metadata.getDisplayName(), metadata.getId(), time, source, type, metadata.getPublishDate(),
                            metadata.getThumbnailUrl(), false, SkuItemInfo.DEFAULT.getId(), ""));
        } catch (Throwable t) {
            Log.error(TAG, "restoreDownloadTemplates(String folder)", t);
        }
    }

    /**
     * Reads makeup_metadata.json (lines kept with newlines), makeup_category_id and
     * data_backup.json (lines joined with no separator) from the file's folder. Only a backup
     * whose source type is DOWNLOAD goes on; any read or parse failure logs a warning and returns.
     * The import then runs in a transaction.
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
                metadataBuilder.append(line);
                metadataBuilder.append("\n");
            }
            // Each reader is closed before the next one is opened; the last one is closed after
            // the try or in the catch.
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
            if (YMKPrimitiveData.SourceType.valueOf(JsonConverter.GSON.fromJson(backupBuilder.toString(), DownloadMakeupHelper.DownloadSourceInfo.class).sourceType)
                    != YMKPrimitiveData.SourceType.DOWNLOAD) {
                throw new UnsupportedOperationException("Only support for restoring programs downloaded in the store");
            }
        } catch (Throwable t) {
            try {
                Log.warn(TAG, t.getMessage(), t);
            } finally {
                IO.closeQuietly(reader);
            }
            return;
        }
        IO.closeQuietly(reader);
        CursorUtils.runInTransaction(db, () -> restoreDownloadTemplate(metadataJson, db, folder, categoryId));
    }

    public enum ImageType {
        THUMBNAIL,
        PREVIEW_IMAGE,
        INPLACE,
        ;

        public static ImageType[] all() {
            return new ImageType[]{THUMBNAIL, PREVIEW_IMAGE, INPLACE};
        }
    }

    /**
     * An item of a SKU menu as SkuPanel.SkuEventListener hands it on (the items before and after a
     * change). Its only listener reads nothing of it, so it holds nothing yet.
     */
    public static final class SkuPanelDataItem {
    }

    /** The SKU-set pattern rows as PeltaRelPanel rebuilds them after the hair-dye detail was adjusted. */
    public static final class SkuSetPatternDao {
        private SkuSetPatternDao() {
        }

        /**
         * The pattern's metadata JSON with the adjusted ombre range, ombre line offset and colour
         * references (a JSON array string); its thumbnail stays. Keys as PatternDetails reads them.
         */
        public static String buildMetadata(SkuSetSupportedPattern pattern, String ombreRange, String ombreLineOffset, String colorReferences) {
            final SkuSetSupportedPattern.PatternDetails details = pattern.getDetails();
            // Float.parseFloat throws for a non-numeric range or offset; a pattern with no details
            // gets an empty thumbnail.
            return JsonConverter.GSON.toJson(new SkuSetSupportedPattern.PatternDetails(
                    details != null ? details.thumbnail : "", colorReferences,
                    Float.parseFloat(ombreRange), Float.parseFloat(ombreLineOffset)));
        }

        /** Stores the row in place of the stored one (SkuSetTasks.replacePatternAsync), off the main thread. */
        public static Completable replacePattern(SkuSetSupportedPattern pattern) {
            return Completable.fromAction(() -> SkuSetTasks.replacePatternAsync(pattern)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
        }
    }

    /**
     * The texture index of each colour of the palette used with the pattern (the eye-shadow perfect
     * style). No table stores texture indices: an empty
     * list.
     */
    public static List<Integer> getTextureIndices(String patternId, String paletteId) {
        return Collections.emptyList();
    }

    /** getTextureIndices for the colours of one colour set of the palette: also empty. */
    public static List<Integer> getColorSetTextureIndices(String patternId, String paletteId, String colorSetId) {
        return Collections.emptyList();
    }

    /**
     * Whether the user marked the palette as loved (the hair-dye palette rows' heart): its row in
     * the favourite palettes, as the panel's long press reads it (hasTemplateAsync).
     */
    public static Single<Boolean> isLovedSku(String skuGuid) {
        return hasTemplateAsync(skuGuid);
    }

    /**
     * SKU set queries and writes; the async forms run their finders on DatabaseHelper.scheduler.
     */
    public static final class SkuSetTasks {

        public static Single<Set<String>> loadSkuSetIds(final List<String> skuGuids) {
            return loadSkuSetIdsOn(skuGuids, ChannelUnit.getDefaultChannelId());
        }

        /**
         * Collects the SKU guid of every item of the given sets into a HashSet, so repeats
         * collapse and order is lost.
         */
        public static Single<Set<String>> loadSkuSetIdsOn(final List<String> skuGuids,
                                                          final ChannelUnit.ChannelId channelId) {
            return Single.fromCallable(() -> findSkuSetItemsByIds(channelId, skuGuids))
                    .flattenAsObservable(Functions.identity())
                    .collect(() -> (Set<String>) new HashSet<String>(), SkuSetTasks::addGuidToSet)
                    .subscribeOn(DatabaseHelper.scheduler);
        }

        public static Single<Map<String, SkuSet>> loadAllSkuSets() {
            return Single.fromCallable(SkuSetTasks::findAllSkuSetMap)
                    .subscribeOn(DatabaseHelper.scheduler);
        }

        public static Single<Optional<SkuSet>> loadSkuSet(final String skuSetId) {
            return loadSkuSetOn(skuSetId, ChannelUnit.getDefaultChannelId());
        }

        /**
         * Optional.absent() when the set isn't stored on the channel.
         */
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
         * A shimmer colour of -1 maps to 0; any other value passes through.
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
            for (TemplateInfo ti : allTemplateInfos) {
                ColorDao.insert(helper, ti);
            }
            Palette palette = new Palette(
                    paletteGuid,
                    templateTagGuid,
                    allTemplateInfos.size(),
                    "",
                    paletteData.getThumbnail(),
                    paletteData.getSourceType().name(),
                    paletteData.getOpacity(),
                    0,
                    false,
                    "",
                    TemplateConsts.toTagName(paletteData.getBeautyMode()),
                    "",
                    "",
                    true);
            // Palette indices are 0..n-1 joined with ", ", so three colours give "0, 1, 2". Only
            // the first effect supplies the pattern, the shimmer colours and the version.
            Collection<Integer> paletteIndices = new ArrayList<>();
            for (int i = 0; i < allTemplateInfos.size(); i++) {
                paletteIndices.add(i);
            }

            List<Integer> paletteShimmerColors = Lists.transform(effects.get(0).getColors(), SkuSetTasks::toColorIndex);
            PatternPaletteInfo.Options ppOptions;
            {
                JsonObject optionsJson = new JsonObject();
                optionsJson.addProperty("shimmer_intensities", Joiner.on(", ").join(paletteShimmerIntensities));
                ppOptions = new PatternPaletteInfo.Options(optionsJson, false);
            }
            PatternPaletteInfo ppi = new PatternPaletteInfo.Builder()
                    .setPatternGuid(effects.get(0).getPatternId())
                    .setTitle(paletteGuid)
                    .setIndices(Joiner.on(", ").join(paletteIndices))
                    .setMode(paletteData.getSourceType().name())
                    .setCount(allTemplateInfos.size())
                    .setShimmerColors(Joiner.on(", ").join(paletteShimmerColors))
                    .setVersion("" + effects.get(0).getExtras().getVersion())
                    .setOptions(ppOptions)
                    .build();

            ColorInfoQuery.insertPalette(helper, palette, Collections.singletonList(ppi));
        }

        /**
         * Creates an All palette template for transferring payload in {@code effects}
         * to channel {@code channelId}. Returns the template GUID.
         */
        public static String createPaletteTemplate(final List<YMKPrimitiveData.Effect> effects, ChannelUnit.ChannelId channelId) {

            // The first effect's palette supplies mode, source and opacity, so effects must not be
            // empty.
            YMKPrimitiveData.PaletteData paletteData = PanelDataCenter.resolvePalette(effects.get(0).getPaletteGuid(), Boolean.FALSE, channelId);
            final String paletteType = TemplateConsts.toTagName(paletteData.getBeautyMode());
            List<TemplateInfo> allTemplateInfos = new ArrayList<>();
            Collection<Integer> paletteShimmerIntensities = new ArrayList<>();
            final String paletteGuid = TemplateUtils.newGuid();
            final String templateTagGuid = TemplateUtils.newGuid();
            // One colour row per colour of the first effect, all in the new colour set and tagged
            // with the palette's mode; the shimmer intensities are collected for the
            // pattern-palette options.
            for (YMKPrimitiveData.MakeupColor tc : effects.get(0).getColors()) {
                paletteShimmerIntensities.add(tc.getShimmerIntensity());
                JSONObject jExtraData = YMKPrimitiveData.MakeupColor.ExtraData.create(0, 0,
                        tc.isShimmer() ? 1 : 0, tc.getShimmerIntensity(), "", tc.getShimmerIntensity(), "");
                allTemplateInfos.add(new TemplateInfo(
                        templateTagGuid,
                        paletteType,
                        TemplateUtils.toHexColor(tc.getColor()),
                        "0",
                        paletteData.getSourceType().name(),
                        jExtraData.toString(), "", ""));
            }
            SQLiteDatabase helper = DatabaseHelper.getDatabase(channelId);
            Objects.requireNonNull(helper);

            CursorUtils.runInTransaction(helper, () -> writePaletteTemplate(allTemplateInfos, helper, paletteGuid,
                    templateTagGuid, paletteData, effects, paletteShimmerIntensities));

            return paletteGuid;
        }

        /**
         * Writes the set row, then one item row per look item with "{}" as metadata, then one row
         * per supported pattern; the deleted flag is taken from keepDeleteFlag.
         */
        @WorkerThread
        public static void insertSkuSet(SQLiteDatabase db, LookListResponse.Look look, boolean keepDeleteFlag) {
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

        public static String buildPatternJsonWith(SkuSetSupportedPattern skuSetPattern, float lineOffset, float range, String colorRefs) {
            return GsonBaseResponse.GSON.toJson(new SkuSetSupportedPattern.PatternDetails(skuSetPattern.getDetails().thumbnail, colorRefs, range, lineOffset), SkuSetSupportedPattern.PatternDetails.class);
        }

        @WorkerThread
        public static void deleteSkuSetData(SQLiteDatabase db, String skuSetId) {
            SkuSetDao.deleteById(db, skuSetId);
            SkuSetItemDao.deleteById(db, skuSetId);
            SkuSetSupportedPatternDao.deleteById(db, skuSetId);
        }

        /**
         * New sets are inserted with keepDeleteFlag; stored sets are replaced only when the look
         * is newer, and keep the deleted flag only when keepDeleteFlag is set and the stored set
         * was deleted. Example: keepDeleteFlag true, a stored set not deleted and a newer look
         * give a set not marked deleted.
         */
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
                        deleteSkuSetDataAsync(db, look.skuSetId);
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
            CursorUtils.runInTransaction(db, () -> PanelDataCenter.SkuSetTasks.syncSkuSetsFromLooks(looks, db, keepDeleteFlag));
        }

        @WorkerThread
        public static void deleteSkuSetDataAsync(final SQLiteDatabase db, final String skuSetId) {
            CursorUtils.runInTransaction(db, () -> deleteSkuSetData(db, skuSetId));
        }

        /**
         * Aligns stored sets with the listed looks: new ones are inserted, newer ones replaced,
         * deleted ones revived. Stored sets the looks no longer list are deleted unless they are
         * already marked deleted.
         */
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
            for (String skuSetId : deletedSkuSetIds) {
                final SkuSet skuSet = skuSetMap.get(skuSetId);
                if (!skuSet.isDeleted()) {
                    deleteSkuSetDataAsync(db, skuSetId);
                }
            }
        }

        @WorkerThread
        public static void reconcileSkuSetsAsync(Iterable<LookListResponse.Look> looks) {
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
            return SkuSetItemDao.findBySkuSetIds(DatabaseHelper.getDatabase(channelId), skuGuids);
        }

        public static void addGuidToSet(final Set<String> ids, final SkuSetItem item) {
            ids.add(item.getSkuGuid());
        }

        public static Map<String, SkuSet> findAllSkuSetMap() {
            return SkuSetDao.findAllSyncStates(DatabaseHelper.getReadableDatabase());
        }

        public static Optional<SkuSet> findSkuSetOptional(final ChannelUnit.ChannelId channelId, final String skuSetId) {
            SkuSet skuSet = SkuSetDao.findById(DatabaseHelper.getDatabase(channelId), skuSetId);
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

    /**
     * One tattoo mask read from a TattooMaskInfo row: its guid, image path, eye and brow points,
     * side, blend mode and intensity.
     */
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

        // The template's side, intensity and src attributes of the mask.
        public TattooEyeShadowSide getSide() {
            return eyeShadowSide;
        }

        /**
         * The intensity is the stored opacity.
         */
        public int getIntensity() {
            return opacity;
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
            // The eighth argument is stored in eyeShadowSideUnused and the thirteenth in
            // eyeShadowSide; fromRow passes the same side in both places, so the two fields agree.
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
         * The numbers follow declaration order and so equal ordinal(); null gives 0.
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
         * Case-insensitive; any other text, including "", gives NONE. fromRow passes optString
         * results, which are never null.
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
         * Unknown text falls back to NORMAL_ON_SKIN.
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
         * Unknown text falls back to BOTH.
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

        // The template's eye points are the four points before the side in the constructor, its brow
        // points the three after it, each group in the template's attribute order (see fromRow).
        public Point getEyeLeft() {
            return anchorPoint;
        }

        public Point getEyeTop() {
            return startPoint;
        }

        public Point getEyeRight() {
            return endPoint;
        }

        public Point getEyeBottom() {
            return controlPoint;
        }

        public Point getBrowHead() {
            return topPoint;
        }

        public Point getBrowTop() {
            return bottomPoint;
        }

        public Point getBrowTail() {
            return centerPoint;
        }

        /**
         * A TattooMaskInfo row: its path and the attributes TemplateParser keeps in ExtraData (points as
         * "x,y"; side, position, blend_mode and intensity as the template writes them).
         */
        static TattooMask fromRow(String maskGuid, String maskPath, String extraData) throws JSONException {
            // Missing or empty extra data reads as an empty object, so every field takes its
            // default; the size argument is 0 here.
            final JSONObject extra = new JSONObject(TextUtils.isEmpty(extraData) ? "{}" : extraData);
            final TattooEyeShadowSide side = parseEyeShadowSide(extra.optString("side"));
            return new TattooMask(maskGuid, maskPath, parsePosition(extra.optString("position")),
                    point(extra, "eyeleft"), point(extra, "eyetop"), point(extra, "eyeright"), point(extra, "eyebottom"),
                    side, point(extra, "browhead"), point(extra, "browtop"), point(extra, "browtail"), 0, side,
                    parseBlendMode(extra.optString("blend_mode")), extra.optInt("intensity", 0));
        }

        /**
         * An "x,y" text gives that point, so "12, 34" gives (12, 34); a missing key, another
         * number of parts or non-numbers give a copy of UNSET_POINT.
         */
        private static Point point(JSONObject extra, String key) {
            final String[] xy = extra.optString(key).split(",");
            if (xy.length == 2) {
                try {
                    return new Point(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
                } catch (NumberFormatException ignored) {
                    // an unset point
                }
            }
            return new Point(TemplateConsts.UNSET_POINT);
        }
    }

    /** The tattoo masks of a pattern (TattooMaskInfo rows, in their order); an unreadable row is skipped. */
    @WorkerThread
    public static List<TattooMask> getTattooMasks(String patternGuid, ChannelId channelId) {
        final List<TattooMask> masks = new ArrayList<>();
        android.database.Cursor cursor = null;
        try {
            final SQLiteDatabase db = DatabaseHelper.getDatabase(channelId);
            // Rows of the pattern in _id order; each mask guid is the pattern guid, "_" and the
            // mask's order value.
            cursor = db.query(DatabaseHelper.getTableName(db, "TattooMaskInfo"),
                    new String[]{"TattooMaskOrder", "TattoMaskPath", "ExtraData"}, "PatternId=?",
                    new String[]{patternGuid}, null, null, "_id");
            while (cursor.moveToNext()) {
                try {
                    masks.add(TattooMask.fromRow(patternGuid + "_" + cursor.getString(0), cursor.getString(1), cursor.getString(2)));
                } catch (JSONException e) {
                    Log.errorWithThrowable(TAG, "getTattooMasks " + patternGuid, e);
                }
            }
        } finally {
            // The cursor is closed even when the query or a row fails.
            IO.closeQuietly(cursor);
        }
        return masks;
    }

    @WorkerThread
    public static List<TattooMask> getTattooMasks(String patternGuid) {
        return getTattooMasks(patternGuid, ChannelUnit.getDefaultChannelId());
    }

    /**
     * Stores the rows TemplateParser read from a downloaded template, in one transaction: palettes,
     * colours, effects, patterns and their palette links, masks and tattoo masks, styles, localized
     * names and the looks. The rows are added as read; an older copy of a guid is not removed here.
     */
    @WorkerThread
    public static void saveParsedTemplate(SQLiteDatabase db, TemplateUtils.ParseContext template) {
        final TemplateUtils.ParseResult rows = template.result;
        CursorUtils.runInTransaction(db, () -> {
            // Palettes go in before colours, effects and patterns, and the looks last, all inside
            // this one transaction.
            for (Palette palette : Iterables.concat(rows.palettes, rows.colorPalettes)) {
                ColorInfoQuery.insert(db, palette);
            }
            for (TemplateInfo color : Iterables.concat(rows.items, rows.derivedItems)) {
                ColorDao.insert(db, color);
            }
            for (EffectInfo effect : rows.effects) {
                EffectInfoDao.insert(db, effect);
            }
            for (PatternInfo pattern : rows.patternInfos) {
                PeltaRelCatalog.insert(db, pattern);
            }
            for (List links : Iterables.concat(rows.patternsByGuid.values(), rows.patternPalettes.values())) {
                for (Object link : links) {
                    PatternPaletteInfoDao.insertPatternPalette(db, (PatternPaletteInfo) link);
                }
            }
            for (MaskItem mask : rows.masks) {
                db.insert(DatabaseHelper.getTableName(db, "MaskInfo"), null, mask.toContentValues());
            }
            for (tattoo.MaskEntry mask : rows.maskEntries) {
                db.insert(DatabaseHelper.getTableName(db, "TattooMaskInfo"), null, mask.toContentValues());
            }
            for (style.StyleInfo style : rows.styleEntries) {
                db.insert(DatabaseHelper.getTableName(db, "StyleInfo"), null, style.toContentValues());
            }
            for (palette.PaletteStyle style : rows.styleRecords) {
                db.insert(DatabaseHelper.getTableName(db, "PaletteStyleInfo"), null, style.toContentValues());
            }
            for (isEditorBusy.LocalizedName name : rows.localizedNames) {
                db.insert(DatabaseHelper.getTableName(db, "LocalizationInfo"), null, name.toContentValues());
            }
            for (FavoriteLook look : rows.lookDetails) {
                LookDao.insert(db, look);
            }
            for (LookRecord record : rows.looks) {
                LookQueries.insert(db, record);
            }
        });
    }

    /** The palette's colours go into its colour set; its colour order is kept for the pattern when one is given. */
    @WorkerThread
    private static void saveMakeupColorsAndPattern(YMKPrimitiveData.Palette palette, YMKPrimitiveData.ItemInfo itemInfo) {
        updateColorDatabase(palette.getGuid(), palette.getColors(), false);
        // The colour order is kept only when there is an item with a guid and the palette has
        // colour indexes.
        if (itemInfo != null && !TextUtils.isEmpty(itemInfo.getGuid()) && palette.getColorIndexes() != null) {
            saveColorIndexes(palette, itemInfo, palette.getColorIndexes(), ChannelUnit.getDefaultChannelId());
        }
    }

    /** The effect row and its template rows (addFakePalette's transaction). */
    @WorkerThread
    private static void saveEffectWithItems(SQLiteDatabase db, EffectInfo effectInfo, Collection<TemplateInfo> templates, EffectInfo.Extras extras) {
        EffectInfoDao.insert(db, effectInfo);
        replaceEffectTemplates(db, effectInfo, templates, extras);
    }

    /** Stores the lip pattern of the effect row (its PatternGUID column). */
    @WorkerThread
    private static Completable writePatternPalette(SQLiteDatabase db, String effectGuid, String lipPatternId) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("PatternGUID", lipPatternId);
        db.update(DatabaseHelper.getTableName(db, "EffectInfo"), values, "GUID=?", new String[]{effectGuid});
        return Completable.complete();
    }

    /** The hair dye group's configuration, as buildApplyEffectParams works it out. */
    @WorkerThread
    private static ApplyEffectCtrl.ConfigFactory.Configuration createConfig(ChannelUnit.ChannelId channelId, ApplyEffectCtrl.EffectGroup effectGroup) {
        ApplyEffectCtrl.ConfigFactory.Configuration2 params = buildApplyEffectParams(channelId, effectGroup);
        return new ApplyEffectCtrl.ConfigFactory.Configuration.ConfigurationBuilder()
                .setEnabled(params.enabled)
                .setLabel(params.label)
                .build();
    }

    /** The imported collections' SKUs, looks and items leave the database with the collections (removeExpiredItems). */
    @WorkerThread
    private static Boolean applyImportResult(IAPWebStoreHelper.ImportResult result, SQLiteDatabase db, List<String> collectionGuids) {
        IAPWebStoreHelper.ExpiredItems items = new IAPWebStoreHelper.ExpiredItems();
        items.skuGuids.addAll(result.skuGuids);
        items.lookGuids.addAll(result.lookGuids);
        items.patternGuids.addAll(result.itemGuids);
        items.paletteGuids.addAll(result.itemGuids);
        removeExpiredItems(items, db, collectionGuids);
        return Boolean.TRUE;
    }

    /** The lipstick style the palette is drawn with (its PaletteStyleInfo row's style guid); null when none is stored. */
    @WorkerThread
    private static YMKPrimitiveData.LipstickStyle getPaletteLipstickStyle(String paletteGuid, ChannelUnit.ChannelId channelId) {
        palette.PaletteStyle paletteStyle = palette.PaletteStyleDao.getStyle(DatabaseHelper.getReadableDatabase(channelId), paletteGuid);
        return paletteStyle != null ? getLipstickStyle(paletteStyle.getStyleGuid(), channelId) : null;
    }

    /** The patterns linked to the filter's palettes (each once, in the palettes' order). */
    @WorkerThread
    private static List<String> queryPatternIds(BeautyMode mode, ColorInfoQuery.Filter filter, ChannelUnit.ChannelId channelId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(channelId);
        // LinkedHashSet drops repeated patterns and keeps first-seen order; palettes with no links
        // are skipped.
        Set<String> patternIds = new java.util.LinkedHashSet<>();
        for (String paletteId : ColorInfoQuery.queryPaletteIds(db, filter)) {
            List<PatternPaletteInfo> links = PatternPaletteInfoDao.getPatternPalettesByPalette(db, paletteId);
            if (links == null) {
                continue;
            }
            for (PatternPaletteInfo link : links) {
                patternIds.add(link.getPatternGuid());
            }
        }
        return new ArrayList<>(patternIds);
    }

    /** The looks listed under the category key, of any source (default channel). */
    @WorkerThread
    private static List<String> getGuidList(String key) {
        List<String> sources = new ArrayList<>();
        for (SourceType type : SourceType.values()) {
            sources.add(type.name());
        }
        return LookQueries.queryValidGuids(DatabaseHelper.getDatabase(ChannelUnit.getDefaultChannelId()),
                Collections.<String>emptyList(), Collections.singletonList(key), sources.toArray(new String[0]));
    }

    /** True when every listed look still stands in the default channel's database. */
    @WorkerThread
    private static Boolean checkGuidList(List<String> guids) {
        for (String guid : guids) {
            if (!isSetInDatabase(guid, ChannelUnit.getDefaultChannelId())) {
                return false;
            }
        }
        return true;
    }

    /** The SKU guid last picked for each mode (setSku). */
    private static final Map<BeautyMode, String> pickedSkuGuids = new java.util.concurrent.ConcurrentHashMap<>();

    private static void setSkuGuid(BeautyMode mode, String skuGuid, ChannelUnit.ChannelId channelId) {
        // ConcurrentHashMap rejects null values, so a null guid removes the entry instead of
        // storing it; channelId plays no part.
        if (skuGuid == null) {
            pickedSkuGuids.remove(mode);
        } else {
            pickedSkuGuids.put(mode, skuGuid);
        }
    }

    /**
     * Whether a pattern can be picked for the palette (first: it has linked patterns) and whether
     * the pick is automatic (second: it has exactly one).
     */
    @WorkerThread
    private static Pair<Boolean, Boolean> needAutoPickPattern(String paletteId) {
        List<PatternPaletteInfo> links = PatternPaletteInfoDao.getPatternPalettesByPalette(DatabaseHelper.getDatabase(), paletteId);
        int count = links != null ? links.size() : 0;
        return Pair.create(count > 0, count == 1);
    }

    /** The looks whose effects use the template's colour set (EffectInfo.ColorSetGUID). */
    @WorkerThread
    private static List<String> getLookGuids(String templateGuid, ChannelUnit.ChannelId channelId) {
        List<String> lookGuids = new ArrayList<>();
        android.database.Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase(channelId);
            // The distinct query returns each look once even when several of its effects use the
            // set; an error is logged and leaves the looks read so far.
            c = db.query(true, DatabaseHelper.getTableName(db, "EffectInfo"), new String[]{"PresetGUID"}, "ColorSetGUID=?",
                    new String[]{templateGuid}, null, null, null, null);
            while (c != null && c.moveToNext()) {
                lookGuids.add(c.getString(0));
            }
        } catch (Throwable e) {
            Log.error(TAG, "getLookGuids", e);
        } finally {
            IO.closeQuietly(c);
        }
        return lookGuids;
    }

    /**
     * Pairs an applier with the FlagHolder that says whether its look changed.
     */
    public static class EffectFlagPair extends Pair<ApplyEffectCtrl.Applier, FlagHolder> {
        public EffectFlagPair(ApplyEffectCtrl.Applier applier, FlagHolder flagHolder) {
            super(applier, flagHolder);
        }
    }

    /**
     * The ids of a palette's colours, in order (CameraHairPanel.loadPaletteSelection): the colours carry no GUID of
     * their own, so their colour codes, the key PeltaRelCache files them under.
     */
    @WorkerThread
    public static List<String> queryPaletteColorGuids(String paletteGuid) {
        List<String> ids = new ArrayList<>();
        // An unknown palette resolves to NONE and so gives no ids.
        for (YMKPrimitiveData.MakeupColor color : getColors(getPalette(paletteGuid))) {
            ids.add(color.getColorCode());
        }
        return ids;
    }
}
