package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackInfo;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackInfoDao;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemInfo;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemInfoDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSet;
import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.sku.SkuDataSource2;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.selfie.SelfieEffectLookup;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.unit.sku.SkuSetUnit;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.peltarel.ColoringSection;
import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.pf.common.utility.CollectionUtils;
import com.pf.makeupcam.camera.MakeupCamUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.ItemInfo;
import com.pf.ymk.model.YMKPrimitiveData.MakeupColor;
import com.pf.ymk.model.YMKPrimitiveData.Mask;
import com.pf.ymk.template.EffectInfo;
import com.pf.ymk.template.TemplateConsts;
import app.multilayer.DatabaseHelper;
import peltarel.PeltaRelUtilsKt;
import threading.ThreadChecks;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class AbstractMakeupState
{
    public static final Iterable<BeautyMode> makeupModes;
    public static final List<BeautyMode> faceShapeModes;

    public MakeupLayer baseLayer;
    public MakeupLayer secondaryLayer;
    public MakeupLayer tertiaryLayer;
    public ReshapeState reshapeState;
    public BlendLayer blendLayer;
    public PatternState patternState;
    public OverlayLayer primaryOverlayLayer;
    public OverlayLayer secondaryOverlayLayer;
    public int layerIndex;
    public int paletteIndex;
    public BackgroundState backgroundState;
    public NamedColorState namedColorState;
    public EyeWearState eyeWearState;
    public HairBandState hairBandState;
    public NecklaceState necklaceState;
    public CropLayer cropLayer;
    public HatSetting hatState;
    public int stateVersion;

    /**
     * A makeup layer whose SKU metadata is always the perfect SKU metadata. Its name and
     * availability come only from the item GUID.
     */
    public static class NamedColorState extends MakeupLayer
    {
        public NamedColorState(NamedColorState src)
        {
            super(src);
        }

        public NamedColorState(String skuGuid, float intensity, MakeupColor color)
        {
            super(SkuManager.perfectSkuMetadata, skuGuid, color, intensity);
        }

        @Override
        public boolean hasName()
        {
            return !TextUtils.isEmpty(getItemGuid());
        }

        @Override
        public boolean isAvailableFor(ChannelUnit.ChannelId channelId)
        {
            return hasName() && PanelDataCenter.hasValidEntry(getItemGuid(), channelId);
        }
    }

    /**
     * A makeup layer that also carries an integer size strength. It has no subpattern, because
     * null is always passed for it.
     */
    public static class SizeStrengthState extends MakeupLayer {
        public int sizeStrength;
        public SizeStrengthState(SkuMetadata skuData, String itemGuid, String packName, List<MakeupColor> colors, float colorIntensity, int sizeStrength) {
            super(skuData, itemGuid, packName, null, colors, colorIntensity);
            this.sizeStrength = sizeStrength;
        }

        public SizeStrengthState(SizeStrengthState src)
        {
            super(src);
            this.sizeStrength = (src == null) ? -1 : src.getSizeStrength();
        }

        public int getSizeStrength() {
            return sizeStrength;
        }

        public void setSizeStrength(int _sizeStrength) {
            sizeStrength = _sizeStrength;
        }

        @Override
        public String toString()
        {
            return super.toString() + ", getSizeStrength=" + getSizeStrength();
        }
    }

    @WorkerThread
    public static EffectState createEffectState(YMKPrimitiveData.Effect effect)
    {
        ThreadChecks.assertWorkerThread();
        EffectState effectState = null;
        final SQLiteDatabase database = DatabaseHelper.getDatabase();
        if (database != null) {
            final List<EffectPackInfo> effectPackInfoList = EffectPackInfoDao.INSTANCE.getByGuids(database, Collections.singleton(effect.getExtras().getPackGuid()));
            final List<EffectPackItemInfo> effectPackItemInfoList = EffectPackItemInfoDao.INSTANCE.getByItemGuids(DatabaseHelper.getDatabase(), Collections.singleton(effect.getExtras().getItemGuid()));
            if(!CollectionUtils.isCollectionEmpty(effectPackInfoList) && !CollectionUtils.isCollectionEmpty(effectPackItemInfoList)) {
                effectState = new EffectState(effectPackInfoList.get(0), effectPackItemInfoList.get(0));
                // An intensity of -1 or lower means unset, so the EffectState keeps its own
                // default intensity.
                if (effect.getExtras().getIntensity() > -1) {
                    effectState.setIntensity(effect.getExtras().getIntensity());
                }
            } else {
                Pair<EffectPackInfo, EffectPackItemInfo> pair = SelfieEffectLookup.findEffectByGuid(effect.getExtras().getPackGuid(), effect.getExtras().getItemGuid());
                if(pair.first != null && pair.second != null) {
                    effectState = new EffectState(pair.first, pair.second);
                    if (effect.getExtras().getIntensity() > -1) {
                        effectState.setIntensity(effect.getExtras().getIntensity());
                    }
                }
            }
        }

        return effectState;
    }

    @WorkerThread
    public static EyebrowState createEyebrowState(@NonNull YMKPrimitiveData.Effect effect, float lieBrowState) {
        ThreadChecks.assertWorkerThread();
        List<MakeupColor> colorList = !CollectionUtils.isCollectionEmpty(effect.getColors()) ? effect.getColors() : Collections.<MakeupColor>emptyList();
        String itemGuid = SkuTemplateUtils.resolveSkuName(effect.getPaletteGuid());
        String packName = itemGuid;
        SkuMetadata skuData = SkuManager.createDefaultSkuFlow().getMetadata(packName, SkuUnit.isSelectedSku(packName));
        int settingMode = 0;
        ItemInfo itemInfo = PanelDataCenter.findPattern(effect.getPatternGuid());
        // This path reads the first mask of the pattern, so a shape-supported pattern is expected
        // to have at least one mask.
        if(itemInfo != null && itemInfo.getEyebrowInfo().isShapeSupported()) {
            Mask mask = PanelDataCenter.getMasks2(itemInfo.getGuid()).get(0);
            // The mode is ORIGINAL when the brow counts as original for this pattern. Otherwise it
            // is derived from the first color. It stays 0 when there are no colors.
            if (PanelDataCenter.isOriginalEyebrow(lieBrowState, effect.getPatternGuid())) {
                settingMode = YMKPrimitiveData.EyebrowMode.ORIGINAL.getValue();
            } else if(!CollectionUtils.isCollectionEmpty(colorList)) {
                MakeupColor c = colorList.get(0);
                settingMode = MakeupCamUtils.getEyebrowMode(c);
            }
            return new EyebrowState(skuData, effect.getPatternGuid(), effect.getPaletteGuid(), colorList, settingMode, effect.getBrowPositionX() != -1000 ? effect.getBrowPositionX() : mask.getBrowPositionX(), effect.getBrowPositionY() != -1000 ? effect.getBrowPositionY() : mask.getBrowPositionY(),
                    effect.getBrowThickness() != -1000 ? effect.getBrowThickness() : mask.getBrowThickness(), effect.getBrowCurvature() != -1000 ? effect.getBrowCurvature() : mask.getBrowCurvature(),
                    effect.getBrowIntensity() != -1.0F ? effect.getBrowIntensity() : (effect.getIntensity() != -1.0F ? effect.getIntensity() : mask.getIntensity()), mask.getArchPosition(), mask.getArchHeight(),
                    mask.getTailPosition(), mask.getHeadOffset(), mask.getTailOffset(),
                    itemInfo.getEyebrowMode());
        }
        if(!CollectionUtils.isCollectionEmpty(colorList)) {

            if (PanelDataCenter.isOriginalEyebrow(lieBrowState, effect.getPatternGuid())) {
                settingMode = YMKPrimitiveData.EyebrowMode.ORIGINAL.getValue();
            } else {
                MakeupColor c = colorList.get(0);
                settingMode = MakeupCamUtils.getEyebrowMode(c);
            }
        }
        // An original brow always uses ORIGINAL's default intensity, whatever intensity the effect
        // holds. The mode becomes NONE when the pattern is unknown.
        return new EyebrowState(skuData, effect.getPatternGuid(), effect.getPaletteGuid(), colorList, settingMode, PanelDataCenter.isOriginalEyebrow(lieBrowState,effect.getPatternGuid())?YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultIntensity(): effect.getIntensity(), (itemInfo != null)?itemInfo.getEyebrowMode(): YMKPrimitiveData.EyebrowMode.NONE);

    }

    @WorkerThread
    public static SizeStrengthState createSizeStrengthState(YMKPrimitiveData.Effect effect)
    {
        ThreadChecks.assertWorkerThread();
        List<MakeupColor> colorList = colorsOf(effect);
        String itemGuid = SkuTemplateUtils.resolveSkuImage(effect.getPatternGuid());
        String packName = itemGuid;
        SkuMetadata skuData = SkuManager.createDefaultSkuFlow().getMetadata(packName, SkuUnit.isSelectedSku(packName));
        return new SizeStrengthState(skuData, effect.getPatternGuid(), effect.getPaletteGuid(), colorList, (colorList == null || colorList.isEmpty()) ? 40.0F : colorList.get(0).getIntensity(), effect.getSizeStrength());
    }

    @WorkerThread
    public static MakeupLayer createMakeupLayer(YMKPrimitiveData.Effect effect) {
        ThreadChecks.assertWorkerThread();
        final List<MakeupColor> colorList = colorsOf(effect);
        String itemGuid = SkuTemplateUtils.resolveSkuName(effect.getPaletteGuid());
        String packName = itemGuid;
        SkuMetadata skuData = SkuManager.createDefaultSkuFlow().getMetadata(packName, SkuUnit.isSelectedSku(packName));
        return new MakeupLayer(skuData, effect.getPatternGuid(), effect.getPaletteGuid(), effect.getSubPattern(), colorList, colorList.get(0).getIntensity());
    }

    /**
     * A null layer counts as having no name.
     */
    public static boolean hasLayerName(final MakeupLayer makeupLayer)
    {
        return makeupLayer != null && makeupLayer.hasName();
    }

    /**
     * A null layer is never available.
     */
    public static boolean isLayerAvailable(final MakeupLayer makeupLayer, final ChannelUnit.ChannelId channelId)
    {
        return makeupLayer != null && makeupLayer.isAvailableFor(channelId);
    }

    @WorkerThread
    public static MakeupLayer createPlainLayer(YMKPrimitiveData.Effect effect) {
        ThreadChecks.assertWorkerThread();
        final List<MakeupColor> colorList = colorsOf(effect);
        String itemGuid = SkuTemplateUtils.resolveSkuName(effect.getPaletteGuid());
        String packName = itemGuid;
        SkuMetadata skuData = SkuManager.createDefaultSkuFlow().getMetadata(packName, SkuUnit.isSelectedSku(packName));
        return new MakeupLayer(skuData, effect.getPatternGuid(), effect.getPaletteGuid(), effect.getSubPattern(), colorList, colorList.get(0).getIntensity());
    }

    @WorkerThread
    public static ColorUnitsState createColorUnitsState(List<YMKPrimitiveData.Effect> effectList)
    {
        ThreadChecks.assertWorkerThread();
        final String itemGuid = SkuTemplateUtils.resolveSkuName(effectList.get(0).getPaletteGuid());
        final String packName = itemGuid;
        final SkuMetadata skuData = SkuManager.createDefaultSkuFlow().getMetadata(packName, SkuUnit.isSelectedSku(packName));
        List<ColorUnitsState.ColorUnit> colorUnitList = new ArrayList<>();
        if (effectList.size() == 1 && effectList.get(0).getColorIndex() == -1.0F)
        {
            final List<MakeupColor> colorList = colorsOf(effectList.get(0));
            TemplateConsts.ColorListUtils.fillUnsetColors(colorList, 0);
            return new ColorUnitsState(skuData, effectList.get(0).getPatternGuid(), effectList.get(0).getPaletteGuid(), colorList);
        }
        // The cache lives only for this call. Effects that share a palette GUID load its colors
        // once.
        LoadingCache<String, List<YMKPrimitiveData.MakeupColor>> mLoadingPaletteColors = CacheBuilder.newBuilder().build(
                new CacheLoader<String, List<YMKPrimitiveData.MakeupColor>>() {
                    @Override
                    public List<YMKPrimitiveData.MakeupColor> load(@NonNull String key) {
                        YMKPrimitiveData.PaletteData paletteData = PanelDataCenter.loadLookData(key);
                        return new ArrayList<>((Collection) PanelDataCenter.getPaletteColorsAsync(paletteData).getResult());
                    }
                });
        for (int ii = 0; ii < effectList.size(); ++ii) {
            YMKPrimitiveData.Effect effect = effectList.get(ii);
            List<MakeupColor> colorList = colorsOf(effect);
            List<MakeupColor> colorPalette = new ArrayList<>();
            // Each color is copied before it goes into the palette, so overwriting a slot below
            // leaves the cached list untouched.
            for (YMKPrimitiveData.MakeupColor color : mLoadingPaletteColors.getUnchecked(effectList.get(ii).getPaletteGuid())) {
                colorPalette.add(new YMKPrimitiveData.MakeupColor(color));
            }
            // A palette with no colors falls back to the effect's own colors, so the index checks
            // below still have a list to write into.
            if (colorPalette.isEmpty()) {
                colorPalette.addAll(colorList);
            }
            // An explicit colorIndex selects the slot. Example: colorIndex 2 with a 5-color
            // palette replaces slot 2 with the effect's color at position ii. An effect whose
            // position ii lies beyond its own color list adds no unit.
            if (effect.getColorIndex() != -1.0F && effect.getColorIndex() < colorPalette.size()) {
                if (ii >= colorList.size()) {
                    continue;
                }
                colorPalette.set(effect.getColorIndex(), colorAt(effect, ii));
            } else if(ii < colorPalette.size() && ii < colorList.size()){
                colorPalette.set(ii, colorAt(effect, ii));
            } else {
                continue;
            }
            TemplateConsts.ColorListUtils.fillUnsetColors(colorList, 0);
            // A colorIndex or slotIndex of -1 falls back to the effect's position ii in the list.
            colorUnitList.add(new ColorUnitsState.ColorUnit(effect.getPatternGuid(), effect.getPaletteGuid(), effect.getColorIndex() != -1.0F ? effect.getColorIndex() : ii, effect.getSlotIndex() != -1.0F ? effect.getSlotIndex() : ii, colorPalette));
        }
        return new ColorUnitsState(skuData, colorUnitList);
    }

    @WorkerThread
    public static OverlayLayer createOverlayLayer(YMKPrimitiveData.Effect effect, int index)
    {
        ThreadChecks.assertWorkerThread();
        List<MakeupColor> colorList = colorsOf(effect);
        List paletteColors = new ArrayList<>((Collection) PanelDataCenter.getPaletteColorsAsync(PanelDataCenter.loadLookData(effect.getPaletteGuid())).getResult());
        String itemGuid = SkuTemplateUtils.resolveSkuName(effect.getPaletteGuid());
        String packName = itemGuid;
        SkuMetadata skuData = SkuManager.createDefaultSkuFlow().getMetadata(packName, SkuUnit.isSelectedSku(packName));
        if (effect.getColorIndex() != -1.0F && effect.getColorIndex() < paletteColors.size()) {
            // If index is past the effect's color list, the first color is used.
            paletteColors.set(effect.getColorIndex(), colorList.get(index < colorList.size() ? index : 0));
        }
        return new OverlayLayer(skuData, effect.getPatternGuid(), effect.getPaletteGuid(), effect.getColorIndex() != -1.0F ? paletteColors : colorList, colorAt(effect, index).getIntensity(),
                effect.getBlendExtra(), effect.getSlotIndex() != -1.0F ? effect.getSlotIndex() : index, effect.getColorIndex() != -1.0F ? effect.getColorIndex() : index);
    }

    public static ColorLayer createColorLayer(final Iterable<YMKPrimitiveData.Effect> effects)
    {
        ColorLayer colorLayer = new ColorLayer();
        for (final YMKPrimitiveData.Effect e : effects) {
            final List<MakeupColor> colors = e.getColors();
            final MakeupColor makeupColor = !colors.isEmpty() ? colors.get(0) : null;
            colorLayer.putColor(e.getPatternGuid(), makeupColor);
        }
        return colorLayer;
    }

    /**
     * A mode is supported when it is listed in makeupModes or faceShapeModes. EYE_BROW_SHAPE
     * counts through EYE_BROW.
     */
    public static boolean isSupportedMode(BeautyMode mode)
    {
        for (BeautyMode makeupMode : makeupModes) {
            // the eyebrow entry also covers the eyebrow shape mode
            if (makeupMode == mode || (makeupMode == BeautyMode.EYE_BROW && mode == BeautyMode.EYE_BROW_SHAPE)) {
                return true;
            }
        }
        for (BeautyMode faceShapeMode : faceShapeModes) {
            if (faceShapeMode == mode) {
                return true;
            }
        }
        return false;
    }

    @WorkerThread
    public static PatternState createPatternState(YMKPrimitiveData.Effect effect)
    {
        ThreadChecks.assertWorkerThread();
        MakeupColor color = colorAt(effect, 0);
        SkuDataSource2 skuService = SkuManager.createDefaultSkuFlow();
        String itemGuid = SkuTemplateUtils.resolveSkuName(effect.getPaletteGuid());
        SkuMetadata skuData = (!TextUtils.isEmpty(itemGuid))?
                skuService.getMetadata(itemGuid, SkuUnit.isSelectedSku(itemGuid)):
                skuService.getMetadataForTypes(effect.getPaletteGuid(), SkuUnit.getSelectedSkus());
        return new PatternState(skuData, effect.getPaletteGuid(), Collections.singletonList(color), color.getIntensity(), effect.getPatternExtra());
    }

    @WorkerThread
    public static PatternMakeupState createPatternMakeupState(List<YMKPrimitiveData.Effect> effectList) {
        ThreadChecks.assertWorkerThread();

        List<MakeupColor> colorList = colorsOf(effectList.get(0));
        EffectInfo.Extras effectItemInfo = effectList.get(0).getExtras();
        String skuGuid = effectItemInfo.getSkuSetId();
        List<String> itemGuidList = new ArrayList<>();

        // Intensities and mask colors are captured from the effect colors before any merge, so
        // they record the template's values.
        List<Integer> oriColorList = new ArrayList<>();
        List<Integer> maskColorList = new ArrayList<>();
        for (MakeupColor color : colorList) {
            oriColorList.add(color.getIntensity());
            maskColorList.add(color.getMaskColor());
        }
        if (effectList.size() == 1) {
            String itemGuid = effectList.get(0).getPaletteGuid();
            List<YMKPrimitiveData.MakeupColor> originalColorData = new ArrayList<>();
            YMKPrimitiveData.PaletteData paletteData = PanelDataCenter.loadLookData(itemGuid);
            if (YMKPrimitiveData.PaletteData.EMPTY != paletteData) {
                originalColorData = PanelDataCenter.getPaletteColors(paletteData);
            }
            // A single palette is merged only when its color count equals the effect's. With
            // exactly one color, only the palette color's hair-dye mode is applied to the effect
            // color.
            if (!CollectionUtils.isCollectionEmpty(colorList) && !CollectionUtils.isCollectionEmpty(originalColorData) && colorList.size() == originalColorData.size()) {
                if (colorList.size() == 1) {
                    MakeupColor newColor = PeltaRelColorUtil.applyPeltaRelMode(colorList.get(0), originalColorData.get(0).getColorMode());
                    colorList.clear();
                    colorList.add(newColor);
                } else {
                    colorList = PeltaRelColorUtil.mergeColors(originalColorData, colorList);
                }
            }
            itemGuidList.add(itemGuid);
        } else {
            List<YMKPrimitiveData.MakeupColor> mixColorData = new ArrayList<>();
            // Palette colors from all effects are joined in first-seen order. Equal colors are
            // kept once.
            for (int i = 0; i < effectList.size(); i++) {
                String itemGuid = effectList.get(i).getPaletteGuid();
                List<YMKPrimitiveData.MakeupColor> originalColorData = new ArrayList<>();
                YMKPrimitiveData.PaletteData paletteData = PanelDataCenter.loadLookData(itemGuid);
                if (YMKPrimitiveData.PaletteData.EMPTY != paletteData) {
                    originalColorData = PanelDataCenter.getPaletteColors(paletteData);
                }
                for (MakeupColor makeupColor : originalColorData) {
                    if (!mixColorData.contains(makeupColor)) {
                        mixColorData.add(makeupColor);
                    }
                }
                itemGuidList.add(itemGuid);
            }
            colorList = PeltaRelColorUtil.mergeColors(mixColorData, colorList);
        }
        SkuMetadata skuData;
        String packName;
        // An SKU set ID takes priority. If the set is found, its metadata is used. If it is not,
        // the perfect SKU metadata is used with a palette GUID found from the effect list.
        if (!TextUtils.isEmpty(skuGuid)) {
            Optional<SkuSet> optional = (Optional) PanelDataCenter.SkuSetTasks.querySkuSet(skuGuid).getResult();
            if (optional.isPresent()) {
                SkuSet skuSet = optional.get();
                skuData = SkuSetUnit.convertToMetadata(skuSet);
                packName = effectList.get(0).getPaletteGuid();
            } else {
                skuData = SkuManager.perfectSkuMetadata;
                packName = (String) PanelDataCenter.SkuSetTasks.findPaletteGuid(effectList).getResult();
            }
        } else {
            String itemGuid = SkuTemplateUtils.resolveSkuName(effectList.get(0).getPaletteGuid());
            packName = itemGuid;
            skuData = SkuManager.createDefaultSkuFlow().getMetadata(itemGuid, SkuUnit.isSelectedSku(itemGuid));
            packName = effectList.get(0).getPaletteGuid();
        }
        // The layer intensity is the first merged color's intensity, so the merged list must not
        // be empty.
        MakeupLayer makeupLayer = new MakeupLayer(skuData, effectList.get(0).getPatternGuid(), packName, effectList.get(0).getSubPattern(), colorList, colorList.get(0).getIntensity());
        makeupLayer.setSkuSetGuid(skuGuid);
        PatternMakeupState patternMakeupState = new PatternMakeupState(makeupLayer, effectList.get(0).getIntensity());
        patternMakeupState.setOmbreRange(effectItemInfo.getOmbreRange());
        patternMakeupState.setOmbreLineOffset(effectItemInfo.getOmbreLineOffset());
        // Ombre top holds only when the coloring section equals the TOP key. An empty or other
        // section means false.
        boolean isOmbreTop = !TextUtils.isEmpty(effectItemInfo.getColoringSection()) && TextUtils.equals(effectItemInfo.getColoringSection(), ColoringSection.TOP.getKey());
        patternMakeupState.setOmbreTop(isOmbreTop);
        patternMakeupState.setBrightnessColor(PeltaRelUtilsKt.brightnessToRgb(effectItemInfo.getBrightness()));
        if (!CollectionUtils.isCollectionEmpty(itemGuidList)) {
            patternMakeupState.setPaletteGuids(itemGuidList);
        }
        if (!CollectionUtils.isCollectionEmpty(oriColorList)) {
            patternMakeupState.setOriginalIntensities(oriColorList);
        }
        if (!CollectionUtils.isCollectionEmpty(maskColorList)) {
            patternMakeupState.setMaskColors(maskColorList);
        }
        ItemInfo itemInfo = PanelDataCenter.findPattern(effectList.get(0).getPatternGuid());
        if (itemInfo != null && itemInfo.getPeltaRelPatternType() != null) {
            patternMakeupState.setPeltaRelPatternType(itemInfo.getPeltaRelPatternType());
            // Only FULL_COLORS patterns carry mask color data, taken from the first mask, and full
            // color data.
            if (itemInfo.getPeltaRelPatternType() == YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS) {
                List<Mask> maskList = PanelDataCenter.getMasks2(effectList.get(0).getPatternGuid());
                if (!CollectionUtils.isCollectionEmpty(maskList)) {
                    patternMakeupState.setMaskColorData(maskList.get(0).getColorData());
                }
                patternMakeupState.setFullColorData(itemInfo.getFullColorData());
            }
        }
        return patternMakeupState;
    }

    @WorkerThread
    public static EyeWearState createEyeWearState(YMKPrimitiveData.Effect effect) {
        ThreadChecks.assertWorkerThread();
        final String itemGuid = SkuTemplateUtils.resolveSkuImage(effect.getPatternGuid());
        final String packName = itemGuid;
        final SkuMetadata skuMetadata = SkuManager.createDefaultSkuFlow().getMetadata(packName, SkuUnit.isSelectedSku(packName));
        EyeWearState eyeWearState = new EyeWearState(skuMetadata, effect.getPatternGuid(), null, Stylist.getInstance().isEyeWearVisible(effect.getPatternGuid()));
        applyIndex(eyeWearState, effect.getIndex());
        return eyeWearState;
    }

    @WorkerThread
    public static HairBandState createHairBandState(YMKPrimitiveData.Effect effect) {
        ThreadChecks.assertWorkerThread();
        final String itemGuid = SkuTemplateUtils.resolveSkuImage(effect.getPatternGuid());
        final String packName = itemGuid;
        final SkuMetadata skuMetadata = SkuManager.createDefaultSkuFlow().getMetadata(packName, SkuUnit.isSelectedSku(packName));
        HairBandState hairBandState = new HairBandState(skuMetadata, effect.getPatternGuid(), null, false);
        applyIndex(hairBandState, effect.getIndex());
        return hairBandState;
    }

    @WorkerThread
    public static HatSetting createHatState(YMKPrimitiveData.Effect effect) {
        ThreadChecks.assertWorkerThread();
        final String itemGuid = SkuTemplateUtils.resolveSkuImage(effect.getPatternGuid());
        final String packName = itemGuid;
        final SkuMetadata skuMetadata = SkuManager.createDefaultSkuFlow().getMetadata(packName, SkuUnit.isSelectedSku(packName));
        HatSetting hatSetting = new HatSetting(skuMetadata, effect.getPatternGuid(), null, false);
        applyIndex(hatSetting, effect.getIndex());
        return hatSetting;
    }

    public static boolean isValidValue(int value)
    {
        return value > -1.0F && value != 0;
    }

    @WorkerThread
    public static CropLayer createCropLayer(YMKPrimitiveData.Effect effect)
    {
        ThreadChecks.assertWorkerThread();
        final String itemGuid = SkuTemplateUtils.resolveSkuImage(effect.getPatternGuid());
        final String packName = itemGuid;
        final SkuMetadata skuMetadata = SkuManager.createDefaultSkuFlow().getMetadata(packName, SkuUnit.isSelectedSku(packName));
        CropLayer cropLayer = new CropLayer(skuMetadata, effect.getPatternGuid(), null, null, false, false, true, true);
        applyIndex(cropLayer, effect.getIndex());
        YMKPrimitiveData.Effect.Position position = effect.getPosition();
        cropLayer.setLeft(position == YMKPrimitiveData.Effect.Position.BOTH || position == YMKPrimitiveData.Effect.Position.LEFT);
        cropLayer.setRight(position == YMKPrimitiveData.Effect.Position.BOTH || position == YMKPrimitiveData.Effect.Position.RIGHT);
        return cropLayer;
    }

    public static NamedColorState createNamedColorState(YMKPrimitiveData.Effect effect)
    {
        MakeupColor color = colorAt(effect, 0);
        return new NamedColorState(effect.getPatternGuid(), color.getIntensity(), color);
    }

    /**
     * An accessory state tied to the HairBand feature, with an on-screen transform and a
     * visibility flag.
     */
    public static class HairBandState extends BaseEffect {
        public boolean visible;
        public UITransform transform;

        public HairBandState(SkuMetadata skuMetadata, String itemGuid, UITransform transform, boolean visible) {
            super(YMKFeatures.EventFeature.HairBand, skuMetadata, itemGuid, null);
            this.transform = UITransform.copyOf(transform);
            this.visible = visible;
        }

        /**
         * The copy keeps the source's SKU, item GUID and extra info, and runs its transform
         * through UITransform.copyOf.
         */
        public HairBandState(HairBandState src) {
            super(YMKFeatures.EventFeature.HairBand, src.getSkuMetadata(), src.getItemGuid(), src.getExtraInfo());
            this.transform = UITransform.copyOf(src.getTransform());
            this.visible = src.isVisible();
        }

        public UITransform getTransform() {
            return transform;
        }

        public void setTransform(UITransform _transform) {
            transform = _transform;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    /**
     * An accessory state tied to the Hat feature, with a transform and an enabled flag.
     */
    public static class HatSetting extends BaseEffect {
        public boolean enabled;
        public UITransform transform;

        public HatSetting(SkuMetadata skuMetadata, String itemGuid, UITransform transform, boolean enabled) {
            super(YMKFeatures.EventFeature.Hat, skuMetadata, itemGuid, null);
            this.transform = UITransform.copyOf(transform);
            this.enabled = enabled;
        }

        public HatSetting(HatSetting src) {
            super(YMKFeatures.EventFeature.Hat, src.getSkuMetadata(), src.getItemGuid(), src.getExtraInfo());
            this.transform = UITransform.copyOf(src.getTransform());
            this.enabled = src.isEnabled();
        }

        public UITransform getTransform() {
            return transform;
        }

        public void setTransform(UITransform _transform) {
            transform = _transform;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * An accessory state tied to the EyeWear feature, with a transform and a visibility flag.
     */
    public static class EyeWearState extends BaseEffect {
        public boolean visible;
        public UITransform transform;

        public EyeWearState(SkuMetadata skuMetadata, String itemGuid, UITransform transform, boolean visible) {
            super(YMKFeatures.EventFeature.EyeWear, skuMetadata, itemGuid, null);
            this.transform = UITransform.copyOf(transform);
            this.visible = visible;
        }

        public EyeWearState(EyeWearState src) {
            super(YMKFeatures.EventFeature.EyeWear, src.getSkuMetadata(), src.getItemGuid(), src.getExtraInfo());
            this.transform = UITransform.copyOf(src.getTransform());
            this.visible = src.isVisible();
        }

        public UITransform getTransform() {
            return transform;
        }

        public void setTransform(UITransform _transform) {
            transform = _transform;
        }

        public boolean isVisible() {
            return visible;
        }
    }
}
