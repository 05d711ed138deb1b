package com.torletro.youcammakeup.template;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.database.ymk.background.BackgroundInfo;
import com.torletro.youcammakeup.database.ymk.background.BackgroundInfoDao;
import com.torletro.youcammakeup.database.ymk.background.BackgroundUsageType;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.debug.Tracer;
import com.torletro.youcammakeup.jniproxy.UIShimmer;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.utility.BackgroundColors;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.widgetpool.collageBasicView.CollageTemplateSource;
import com.torletro.youcammakeup.widgetpool.panel.ng.peltarel.ColoringSection;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import com.google.common.io.Files;
import com.pf.common.io.IO;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.BackgroundSetting;
import com.pf.makeupcam.camera.ContourSetting;
import com.pf.makeupcam.camera.FilterSetting;
import com.pf.makeupcam.camera.PeltaRelSetting;
import com.pf.makeupcam.camera.HighlightSetting;
import com.pf.makeupcam.camera.IntensityConfig;
import com.pf.makeupcam.camera.IntensitySettings;
import com.pf.makeupcam.camera.LipstickSetting;
import com.pf.makeupcam.camera.SideSetting;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.Palette;
import com.pf.ymk.template.TemplateConsts;
import com.pf.ymk.template.TemplateInfo;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import color.ColorDao;

import app.multilayer.DatabaseHelper;

import app.eventtemplate.EventTemplateDao;
import eventtemplate.TemplateModel;
import eventtemplate.TemplateModelDao;

import peltarel.PeltaRelUtilsKt;

import image.ImageFiles;

import look.EffectInfoDao;
import data.favoritelook.FavoriteLookDao;
import data.favoritelook.FavoriteLookInfo;

import lw.u_2;

import org.json.JSONObject;

import app.palette.ColorInfoQuery;
import app.palette.FavoritePaletteDao;

import pattern.palette.db.PatternPaletteInfo;
import pattern.palette.db.PatternPaletteInfoDao;

import sharedlook.SharedLookInfo;
import sharedlook.SharedLookInfoDao;

import app.launcher3.CursorUtils;

public final class PanelDataCenter {
    // Beauty modes whose effects can be applied without a palette guid
    public static final List<BeautyMode> PALETTE_FREE_MODES;

    public static final class EffectFunctions {
        // The function object returned may be the same object
        public static Function<YMKPrimitiveData.Effect, String> getIdFunction() {
            return GetIdFunction.INSTANCE;
        }

        public enum GetIdFunction implements Function<YMKPrimitiveData.Effect, String> {
            INSTANCE;

            @NonNull
            @Override
            public String apply(@NonNull final YMKPrimitiveData.Effect effect) {
                return effect.getGuid();
            }
        }
    }

    public static FavoriteLookInfo addFavoriteLook(@NonNull final String pilot) {
        // When the look is already a favorite, this returns null and inserts nothing.
        return FavoriteLookDao.exists(DatabaseHelper.getWritableDatabase(), pilot)
                ? null
                : FavoriteLookDao.insertGuid(DatabaseHelper.getWritableDatabase(), pilot);
    }

    @WorkerThread
    public static void removeLook(@NonNull final String pilot) {
        removeLook(pilot, ChannelUnit.getDefaultChannelId());
    }

    public static lw.a_2 savePatternOptionsAsync(@NonNull final String pilot, @NonNull final String name, @Nullable final PatternPaletteInfo.Options extra) {
        return lw.a_2
                .B(() -> savePatternOptions(pilot, name, extra))
                .P(DatabaseHelper.SCHEDULER);
    }

    @Nullable
    @WorkerThread
    public static Object createEffectSetting(
            @NonNull final ApplyEffectCtrl.EffectConfig effectConfig,
            @NonNull final ChannelUnit.ChannelId channelId) {
        return createEffectSetting(effectConfig, channelId, "");
    }

    @WorkerThread
    public static List<String> getFeatureSpecifiedPaletteIDs(BeautyMode mode, int limit) {
        return getFeatureSpecifiedPaletteIDs(mode, limit, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static YMKPrimitiveData.PeltaRelPattern getPatternByPalette(@NonNull final String palId) {
        return getPatternByPalette(palId, ChannelUnit.getDefaultChannelId());
    }

    @NonNull
    @WorkerThread
    public static Collection<CollageTemplateSource.Type> searchCollageTemplateSources(@Nullable final String searchTerm) {
        // A null or empty search term returns an empty set without touching the database.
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
            final TemplateModel templateModel = TemplateModelDao.getByGuid(db, templateGuid);
            final CollageTemplateSource.Type source = CollageTemplateSource.getInstance().getType(templateModel);
            // Templates that map to NONE are skipped, and the set removes repeated source types.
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
        // True means the DAO returned an inserted row, and false means the insert produced
        // nothing.
        return FavoritePaletteDao.createAndInsert(
                DatabaseHelper.getWritableDatabase(),
                filePath,
                name)
                != null;
    }

    @WorkerThread
    public static void removeLook(@NonNull final String pilot, @NonNull final ChannelUnit.ChannelId channelId) {
        // Effect rows for the look are removed from the channel database, the ids it returns are
        // saved as the template list, and templates are reloaded so the removal shows up.
        final Iterable<String> favoriteIds = EffectInfoDao.removeByLookId(DatabaseHelper.getDatabase(channelId), pilot);
        saveTemplateList(ImmutableList.copyOf(favoriteIds));
        TemplateUtils.reloadTemplates();
    }

    public static lw.a_2 updatePaletteColorsAsync(@NonNull final String guid, @NonNull final String title, @NonNull final List<Integer> indexes) {
        return updatePaletteColorsAsync(guid, title, indexes, ChannelUnit.getDefaultChannelId());
    }

    // Builds the camera setting matching the effect's beauty mode
    @WorkerThread
    public static Object createEffectSetting(ApplyEffectCtrl.EffectConfig effectConfig,
            ChannelUnit.ChannelId channelId, String folderName) {
        // Effects outside PALETTE_FREE_MODES need a palette guid, and without one no setting is
        // built and null is returned.
        boolean contains = PALETTE_FREE_MODES.contains(effectConfig.getBeautyMode());
        if (!contains && effectConfig.getPaletteGuid() == null) {
            return null;
        }
        // The switch keys on the BeautyMode ordinal, so each case number depends on the enum's
        // declaration order, and reordering or inserting constants silently remaps every branch.
        int ordinal = effectConfig.getBeautyMode().ordinal();
        switch (ordinal) {
            case 19:
                return new ContourSetting.Builder()
                        .setColors(effectConfig.getContourColors())
                        .setPattern(effectConfig.getContourPattern())
                        .setIntensity(effectConfig.getContourIntensity())
                        .setRatio(effectConfig.getContourRatio())
                        .setColorGuids(effectConfig.getContourColorGuids())
                        .setMode(effectConfig.getContourMode())
                        .setMode(effectConfig.getContourSecondMode())
                        .build();
            case 6:
                return new HighlightSetting.Builder()
                        .setColor(effectConfig.getHighlightColor())
                        .setIntensity(effectConfig.getHighlightIntensity())
                        .setSize(effectConfig.getHighlightSize())
                        .build();
            case 95:
                return new PeltaRelSetting.Builder()
                        .setColors(PeltaRelSetting.createColors(effectConfig.getHairColors(),
                                effectConfig.getHairColorWeights(), effectConfig.getHairColorPresets()))
                        .setIntensity(effectConfig.getHairIntensity())
                        .setShine(effectConfig.getHairShine())
                        .setCoverage(effectConfig.getHairCoverage())
                        .setTopOnly(!TextUtils.isEmpty(effectConfig.getColoringSection())
                                && TextUtils.equals(effectConfig.getColoringSection(), ColoringSection.TOP.getValue()))
                        .setBlendStart(effectConfig.getBlendStart())
                        .setBlendEnd(effectConfig.getBlendEnd())
                        .setStyle(PeltaRelUtilsKt.toStyle(effectConfig.getHairStyle()))
                        .build();
            case 26: {
                // The options come from the pattern and palette pair, and getTextureType is then
                // called on them directly, so this branch expects a row to exist for that pair.
                PatternPaletteInfo.Options options = PatternPaletteInfoDao.getOptions(DatabaseHelper.getDatabase(channelId),
                        effectConfig.getPatternGuid(), effectConfig.getPaletteGuid());
                YMKPrimitiveData.LipstickStyle lipstickStyle = getLipstickStyleFromOptions(options, channelId);
                // The shimmer is built from the four shimmer fields of the stored options, and the
                // pattern guid comes from those options rather than from the effect config.
                return new LipstickSetting(lipstickStyle, options.getTextureType(),
                        new UIShimmer(options.getShimmerColor(), options.getShimmerIntensity(),
                                options.getShimmerGranularity(), options.getShimmerDensity()),
                        options.getPatternGuid());
            }
            case 99:
                return new SideSetting(effectConfig.getLeftEnabled(), effectConfig.getRightEnabled());
            case 25: {
                YMKPrimitiveData.LipstickStyle style = null;
                if (!TextUtils.isEmpty(effectConfig.getStyleGuid())) {
                    style = getLipstickStyle(effectConfig.getStyleGuid(), channelId);
                }
                YMKPrimitiveData.LipstickStyle paletteStyle = getPaletteLipstickStyle(effectConfig.getPaletteGuid(), channelId);
                // A style looked up by its own guid only overrides gloss and shine, while the
                // texture always comes from the palette style, and when either lookup is missing
                // the palette style is kept as it is.
                if (style != null && paletteStyle != null) {
                    paletteStyle = new YMKPrimitiveData.LipstickStyle(paletteStyle.getTexture(), style.getGloss(),
                            style.getShine());
                }
                PatternPaletteInfo.Options options = PatternPaletteInfoDao.getOptions(DatabaseHelper.getDatabase(channelId),
                        effectConfig.getPatternGuid(), effectConfig.getPaletteGuid());
                // If the palette has no lipstick style, the default style is used so a setting is
                // still returned.
                return new LipstickSetting(paletteStyle == null ? YMKPrimitiveData.LipstickStyle.DEFAULT : paletteStyle,
                        options.getTextureType(),
                        new UIShimmer(options.getShimmerColor(), options.getShimmerIntensity(),
                                options.getShimmerGranularity(), options.getShimmerDensity()),
                        effectConfig.getPatternGuid());
            }
            case 16:
                return new FilterSetting.Builder().setStrength(effectConfig.getFilterStrength()).build();
            case 110: {
                String backgroundGuid = effectConfig.getBackgroundGuid();
                String purchasedGuid = effectConfig.getPurchasedBackgroundGuid();
                String backgroundFile = effectConfig.getBackgroundFile();
                // An expired purchased background yields no setting at all, with no fallback to
                // the free background guid.
                if (!TextUtils.isEmpty(purchasedGuid) && BackgroundColors.isExpired(purchasedGuid)) {
                    return null;
                }
                BackgroundInfo info;
                // The sources are checked in a fixed order: a purchased guid wins, then the custom
                // image guid, then a database lookup for guids that are not built in, and finally
                // a built-in preset.
                if (!TextUtils.isEmpty(purchasedGuid)) {
                    info = new BackgroundInfo.Builder()
                            .setGuid(purchasedGuid)
                            .setUsageType(BackgroundUsageType.PURCHASE)
                            .setData(BackgroundColors.getData(purchasedGuid))
                            .setVersion(3)
                            .build();
                } else if (TextUtils.equals(backgroundGuid, "Background_custom_image")) {
                    String fileName;
                    if (backgroundFile != null) {
                        // Removing the "background/" prefix keeps only the file name, because the
                        // root folder built below already ends in "/background".
                        fileName = backgroundFile.replace("background/", "");
                    } else {
                        // When there is no background file, the fixed name custom_image.jpg is
                        // used.
                        fileName = "custom_image.jpg";
                    }
                    info = new BackgroundInfo.Builder()
                            .setGuid("Background_custom_image")
                            .setRootFolder(DownloadFolderHelper.getRootFolder() + "/" + folderName + "/background")
                            .setUsageType(BackgroundUsageType.FREE)
                            .setData("{\"version\":2,\"guid\":\"Background_custom_image\",\"thumbnail\":\"" + fileName
                                    + "\",\"background_sticker\":[{\"file_name\":\"" + fileName
                                    + "\",\"align_mode\":\"align_center\",\"sticker_type\":\"static\"}]}")
                            .setVersion(2)
                            .build();
                } else if (!BackgroundColors.BuiltIn.COLOR_GUIDS.contains(backgroundGuid)
                        && !BackgroundColors.BuiltIn.IMAGE_GUIDS.contains(backgroundGuid)) {
                    List<BackgroundInfo> infos = BackgroundInfoDao.INSTANCE.getByGuids(DatabaseHelper.getDatabase(channelId),
                            Collections.singletonList(backgroundGuid));
                    // A guid that is neither built in nor found in the database leaves info null,
                    // so the method returns null.
                    if (!CollectionUtils.isCollectionEmpty(infos)) {
                        info = infos.get(0);
                    } else {
                        info = null;
                    }
                } else {
                    info = BackgroundColors.createPreset(backgroundGuid);
                }
                if (info != null) {
                    return new BackgroundSetting.Builder()
                            .setInfo(new BackgroundSetting.Info(info.guid, info.rootFolder, info.data,
                                    info.version, info.getExtra(), info.getUsageType()))
                            .build();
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
            case 49: {
                // All of these modes only carry an intensity value, so a simple intensity config
                // is all they get.
                IntensityConfig intensityConfig = new IntensitySettings.Simple();
                intensityConfig.setIntensity(effectConfig.getIntensity());
                return intensityConfig;
            }
            default:
                // Any mode without a case produces no setting.
                return null;
        }
    }

    @WorkerThread
    public static List<String> getFeatureSpecifiedPaletteIDs(BeautyMode mode, int limit,
            ChannelUnit.ChannelId channelId) {
        return getFeatureSpecifiedPaletteIDs(mode,
                new ColorInfoQuery.Query.Builder(TemplateConsts.getCategory(mode))
                        .setLimit(limit)
                        .setOffset(0)
                        .setIapState(IAPInfo.getInstance().getPurchaseStatus())
                        .build(),
                channelId);
    }

    @WorkerThread
    @Nullable
    public static YMKPrimitiveData.PeltaRelPattern getPatternByPalette(@NonNull final String palId, @NonNull final ChannelUnit.ChannelId channelId) {
        final List<PatternPaletteInfo> list = PatternPaletteInfoDao.getPatternPalettesByPalette(DatabaseHelper.getDatabase(channelId), palId);

        if (!CollectionUtils.isCollectionEmpty(list)) {
            final PatternPaletteInfo pal = list.get(0);
            // Only the first pattern linked to the palette is used, and a palette with no link
            // gets the EMPTY pattern instead of null.
            return getPattern(pal.getPatternGuid());
        } else {
            return YMKPrimitiveData.PeltaRelPattern.EMPTY;
        }
    }

    public static void copyCustomBackground(String name, MakeupState makeupState) {
        String sourcePath = PreferenceHelper.getCustomBackgroundPath();
        boolean isPng = ImageFiles.isPng(sourcePath);
        // A millisecond timestamp in the name keeps repeated copies from overwriting each other.
        // For example, "favorite_1700000000000_look_custom_image.png".
        String suffix = System.currentTimeMillis() + "_" + name;
        String fileName = "favorite_" + suffix + "_" + (isPng ? "custom_image.png" : "custom_image.jpg");
        // The file name is set on the makeup state before the copy, so it stays set even if the
        // copy then fails, and that failure is only logged.
        makeupState.getBackgroundState().setFileName(fileName);
        String targetPath = DownloadFolderHelper.getBackgroundFolder(ChannelUnit.getDefaultChannelId()) + "/" + fileName;
        try {
            Files.copy(new File(sourcePath), new File(targetPath));
        } catch (Throwable e) {
            Log.error("PanelDataCenter", "Copy custom background failed", e);
        }
    }

    public static void insertOrReplaceBackground(@NonNull final BackgroundInfo info) {
        final SQLiteDatabase db = DatabaseHelper.getWritableDatabase();
        // The write runs inside one transaction on the writable database.
        CursorUtils.runInTransaction(db, () -> PanelDataCenter.insertOrReplaceBackground(db, info));
    }

    public static void insertSharedLook(SharedLookInfo info, SQLiteDatabase db) {
        // Invalid shared looks are logged and not inserted.
        if (info.isValid()) {
            SharedLookInfoDao.INSTANCE.insert(db, info);
        } else {
            Log.error("PanelDataCenter", "sharedUserCreatedLookInfo isn't valid" + info.toString());
        }
    }

    // Returns the color code as "#RRGGBB" or "#AARRGGBB", or null if it isn't a valid hex color
    @Nullable
    public static String normalizeColorCode(@NonNull String colorCode) {
        // Everything up to and including the "_fakePalette_" marker is dropped. The 13 is the
        // marker's length, so "x_fakePalette_FF0000" becomes "FF0000".
        if (colorCode.contains("_fakePalette_")) {
            colorCode = colorCode.substring(colorCode.indexOf("_fakePalette_") + 13);
        }
        if (TextUtils.isEmpty(colorCode)) {
            return null;
        }
        // The trim runs after the empty check, so input made only of spaces gets through that
        // check and is then rejected by the length check.
        String result = colorCode.trim();
        if (!result.startsWith("#")) {
            // A missing "#" is added, so "FF0000" becomes "#FF0000", which is 7 characters long.
            result = "#" + result;
        }
        // Only 6 or 8 hex digits are accepted once the "#" is counted, giving a length of 7 or 9.
        if (result.length() != 7 && result.length() != 9) {
            return null;
        }
        if (!isHexString(result.substring(1))) {
            return null;
        }
        return result;
    }

    public static lw.a_2 updatePaletteColorsAsync(@NonNull final String guid, @NonNull final String title, @NonNull final List<Integer> indexes, @NonNull final ChannelUnit.ChannelId channelId) {
        return lw.a_2
                .B(() -> updatePaletteColors(guid, channelId, title, indexes))
                .P(DatabaseHelper.SCHEDULER);
    }

    @WorkerThread
    @NonNull
    public static ApplyEffectCtrl.ConfigFactory getConfigFactory() {
        return getConfigFactory(ChannelUnit.getDefaultChannelId());
    }

    public static List<String> getFeatureSpecifiedPaletteIDs(BeautyMode mode, ColorInfoQuery.Query query,
            ChannelUnit.ChannelId channelId) {
        List<String> paletteIds = filterPaletteIds(ColorInfoQuery.queryPaletteIds(DatabaseHelper.getDatabase(channelId), query));
        // When no palettes are found for a mode, this only logs diagnostics and checks that the
        // template asset can be opened, and the empty list is still returned.
        if (mode != null && paletteIds.isEmpty()) {
            YMKPrimitiveData.SourceType[] types = new YMKPrimitiveData.SourceType[1];
            YMKPrimitiveData.SourceType type = YMKPrimitiveData.SourceType.DEFAULT;
            types[0] = type;
            Log.debug("PanelDataCenter", "getFeatureSpecifiedPaletteIDs paletteIDs=" + getPaletteIds(mode, type, 1, channelId));
            Log.debug("PanelDataCenter", "getFeatureSpecifiedPaletteIDs paletteColorSetIDs=" + getPaletteColorSetIds(mode, type, 1, channelId));
            Log.debug("PanelDataCenter", "getFeatureSpecifiedPaletteIDs colorSetIds=" + getColorSetIds(mode, channelId, types));
            // Check that the preloaded template asset can be opened
            InputStream stream = null;
            try {
                // Any failure to open the asset is logged as a warning and not rethrown, and the
                // stream is closed whether or not the open succeeded.
                stream = Globals.getInstance().getAssets().open("makeup/makeup_template.xml");
            } catch (Throwable e) {
                Log.warn("PanelDataCenter", "getFeatureSpecifiedPaletteIDs: open preload template exception", e);
            } finally {
                IO.closeQuietly(stream);
            }
        }
        return paletteIds;
    }

    public static u_2<YMKPrimitiveData.PeltaRelPattern> loadPatternByPaletteAsync(@NonNull final String palId) {
        return loadPatternByPaletteAsync(palId, ChannelUnit.getDefaultChannelId());
    }

    public static u_2<Boolean> checkGuidListAsync() {
        // The guid list is loaded, checked, and then run on the database scheduler.
        return loadGuidList().I(list -> checkGuidList(list)).W(DatabaseHelper.SCHEDULER);
    }

    public static Integer intensityOf(YMKPrimitiveData.MakeupColor color) {
        return color.getIntensity();
    }

    public static Object saveSharedLookAndComplete(SharedLookInfo info) {
        saveSharedLook(info);
        return lw.a_2.l();
    }

    @WorkerThread
    public static void loadLookEffects(@NonNull final YMKPrimitiveData.Payload2 payload, @NonNull final ChannelUnit.ChannelId channelId) {
        // Effects are loaded only once for each payload, and later calls do nothing once
        // effectsLoaded is set.
        if (!payload.effectsLoaded) {
            final Tracer.TraceScope traceScope = Tracer.begin("PanelDataCenter", "EffectInfoDao::getIdsByLookId");
            final List<String> effectIds = new ArrayList<>();
            // The ids are copied into a list because Ordering.explicit needs them in a fixed
            // order, and it throws on duplicate ids or on effects whose guid is not in the list.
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

    @WorkerThread
    public static ApplyEffectCtrl.ConfigFactory getConfigFactory(@NonNull final ChannelUnit.ChannelId channelId) {
        return request -> createConfig(channelId, request);
    }

    public static u_2<String> getNameByGuidAsync(@NonNull final String guid) {
        return u_2.D(() -> getNameByGuid(guid)).W(DatabaseHelper.SCHEDULER);
    }

    public static u_2<YMKPrimitiveData.PeltaRelPattern> loadPatternByPaletteAsync(@NonNull final String palId, @NonNull final ChannelUnit.ChannelId channelId) {
        return u_2
                .D(() -> loadPatternByPalette(palId, channelId))
                .W(DatabaseHelper.SCHEDULER);
    }

    public static boolean containsPeltaRel(YMKPrimitiveData.Payload2 item) {
        List<YMKPrimitiveData.Effect> pilots = item.getEffects();
        // A null or empty effect list counts as having no hair dye.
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
     * This returns the new palette guid, or null if any color insert or the palette insert fails,
     * and colors already inserted are not removed.
     */
    public static String addCustomEyeshadowPalette(@NonNull final YMKPrimitiveData.Palette palette, @NonNull final List<YMKPrimitiveData.MakeupColor> intensities, @NonNull final SQLiteDatabase db, @NonNull final String groupId, @NonNull final YMKPrimitiveData.PeltaRelPattern pattern) {
        String paletteGuid = TemplateUtils.generateGuid();
        String patternGuid = TemplateUtils.generateGuid();
        String source = YMKPrimitiveData.SourceType.CUSTOM.name();
        String tagName = "eye_shadow";
        String result = null;

        // Add colors
        int size = palette.getColorCount();
        // The intensities list must hold at least palette.getColorCount() entries, because entry i
        // supplies color i.
        for (int i = 0; i < size; i++) {
            JSONObject extraJSONObj = YMKPrimitiveData.MakeupColor.ExtraData.create(0, 0, intensities.get(i).getShimmerIntensity(), intensities.get(i).getShimmerGranularity(), "", intensities.get(i).getShimmerDensity(), "");
            final TemplateInfo colorTemplate = new TemplateInfo(patternGuid, tagName, TemplateUtils.toHexColor(intensities.get(i).getColor()), "0", source, extraJSONObj.toString(), "", "");
            if (ColorDao.insert(db, colorTemplate) == null) {
                return result;
            }
        }

        // Add Palette
        float intensity = palette.getIntensity();
        boolean isDefault = false;
        final Palette p = new Palette(paletteGuid, patternGuid, size, "", palette.getName(), source,
                intensity, 0, isDefault, "", tagName, "", "");

        final List<String> patternIds = listPatternIdsByType(palette.getGuid(), groupId, null);
        // The joined values are the colors' intensity values, not color codes. For example,
        // intensities 40, 60 and 80 give "40, 60, 80".
        String iteratorColorCode = FluentIterable.from(intensities).transform((color) -> intensityOf(color)).join(Joiner.on(", "));
        List<PatternPaletteInfo> infos = new ArrayList<>();
        if (!iteratorColorCode.isEmpty()) {
            String patternIdInput = pattern.getGuid();
            String patternidTable;
            String colorCodes;

            for (String patternId : patternIds) {
                PatternPaletteInfo.Options options = getPatternPaletteOptions(patternId, palette.getGuid());
                // The selected pattern takes the new intensities, and every other pattern keeps
                // its existing color indexes from the source palette.
                if (TextUtils.equals(patternIdInput, patternId)) {
                    patternidTable = patternId;
                    colorCodes = iteratorColorCode;
                } else {
                    List<Integer> colorIndexes = getColorIndexes(patternId, palette.getGuid(), groupId);
                    colorCodes = Joiner.on(", ").join(colorIndexes);
                    patternidTable = patternId;
                }
                PatternPaletteInfo patternPaletteInfo = new PatternPaletteInfo(patternidTable, paletteGuid, groupId, source, size, colorCodes, "", "", options);
                infos.add(patternPaletteInfo);
            }

            Palette insertedPalette = ColorInfoQuery.insertPalette(db, p, infos);
            result = insertedPalette != null ? insertedPalette.getGuid() : null;
        } else {
            Log.error("PanelDataCenter", "addCustomEyeshadowPalette: null intensities.");
        }
        return result;
    }

    public static Boolean isAvailableBoxed(String guid, boolean defaultValue) {
        return isAvailable(guid, defaultValue);
    }

    @WorkerThread
    public static void setSku(BeautyMode mode, ApplyEffectCtrl.SkuSelection selection, SkuMetadata metadata,
            ChannelUnit.ChannelId channelId) {
        // The guid is stored before the metadata, so each one is written on its own and not as a
        // single combined write.
        setSkuGuid(mode, selection.guid, channelId);
        setSkuMetadata(mode, metadata);
    }
}
