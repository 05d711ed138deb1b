/*
 * Builds the live-camera MakeupState from whatever the current LiveSettingCtrl holds, and keeps a
 * per-controller cache of SKU metadata for each beauty mode and item sub-type. createMakeupState
 * walks every BeautyMode, keeps the active ones that have content, hands each to a create* helper
 * that reads that mode's color list or payload, and then writes reshape values. Most helpers start
 * from createColorState, which gathers metadata, names, colors and an intensity into one
 * MakeupLayer. The static skuCache and the controller returned by LiveSettingCtrl.getCurrent() are
 * the shared state behind every method here.
 */
package live.fragment;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.camera.panel.paging.LiveLookEffectPanel;
import com.torletro.youcammakeup.database.ymk.background.BackgroundInfo;
import com.torletro.youcammakeup.utility.networkcache.JsonConverter;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.jniproxy.UIShimmer;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.google.common.collect.Lists;
import com.pf.common.utility.CollectionUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.BackgroundConfig;
import com.pf.makeupcam.camera.PeltaRelPayload;
import com.pf.makeupcam.camera.HighlightContourSettings;
import com.pf.makeupcam.camera.LipstickConfig2;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.makeupcam.camera.MakeupSettingsList;
import com.pf.makeupcam.camera.UnsetIntensity;
import com.pf.makeupcam.camera.ZeroIntensity;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import validation.Preconditions2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MakeupStateFactory {

    /**
     * Keyed by controller instance, so each LiveSettingCtrl gets its own mode → sub-type →
     * metadata table; entries are added lazily by getSkuMap and never removed here, and clearCache
     * only empties the inner map of the current controller.
     */
    public static final Map<LiveSettingCtrl, Map<BeautyMode, Map<ItemSubType, SkuMetadata>>> skuCache = new HashMap<>();

    /**
     * Builds the generic layer most non-lip modes start from; lip modes are rejected because their
     * payload needs the LipstickConfig2 path in createLipState.
     */
    public static AbstractMakeupState.MakeupLayer createColorState(BeautyMode mode) {
        if (BeautyMode.LIP_STICK == mode || BeautyMode.LIP_ART == mode) {
            throw new IllegalArgumentException("Beauty mode " + mode + " is not acceptable!!");
        }
        // Copies into a fresh list so the layer does not share the controller's own list object; a
        // null or empty list leaves it empty.
        final List<YMKPrimitiveData.MakeupColor> expectedColors = new ArrayList<>();
        final List<YMKPrimitiveData.MakeupColor> colors = LiveSettingCtrl.getCurrent().getColorList(mode);
        if (!CollectionUtils.isCollectionEmpty(colors)) {
            expectedColors.addAll(colors);
        }

        // Intensity comes from the first color only, e.g. colors with intensities 70 and 40 give
        // 70; with no colors the mode default is used, truncated to int.
        int intensity;

        if (!CollectionUtils.isCollectionEmpty(colors)) {
            intensity = colors.get(0).getIntensity();
        } else {
            intensity = (int) LiveSettingCtrl.defaultIntensity(mode);
        }

        // A first color reporting -1 is replaced here by the untruncated mode default, so -1 never
        // reaches the layer; palette id is always null for this layer.
        return new AbstractMakeupState.MakeupLayer(getSkuMetadata(mode), LiveSettingCtrl.getCurrent().getModeName(mode), LiveSettingCtrl.getCurrent().getFileFor(mode),
                LiveSettingCtrl.getCurrent().getModeGroup(mode), null,
                expectedColors, intensity == -1 ? LiveSettingCtrl.defaultIntensity(mode) : intensity);
    }


    /**
     * Shorthand for the NONE sub-type, the slot used by modes that store a single SKU.
     */
    public static SkuMetadata getSkuMetadata(BeautyMode mode) {
        return getSkuMetadata(mode, ItemSubType.NONE);
    }

    /**
     * Returns null when the mode has no entry yet or when the sub-type slot is empty, so callers
     * must handle a missing SKU.
     */
    public static SkuMetadata getSkuMetadata(BeautyMode mode, ItemSubType subType) {
        Map<ItemSubType, SkuMetadata> map = getSkuMap().get(mode);
        if (map == null) {
            return null;
        }
        return map.get(subType);
    }

    /**
     * Creates and registers an empty EnumMap the first time a controller is seen, so the result is
     * never null and writes to it land in skuCache.
     */
    public static Map<BeautyMode, Map<ItemSubType, SkuMetadata>> getSkuMap() {
        Map<BeautyMode, Map<ItemSubType, SkuMetadata>> map = skuCache.get(LiveSettingCtrl.getCurrent());
        if (map == null) {
            map = new EnumMap<>(BeautyMode.class);
            skuCache.put(LiveSettingCtrl.getCurrent(), map);
        }
        return map;
    }

    /**
     * True when either face art layer has at least one string, even if only one of the two layers
     * is set.
     */
    public static boolean hasFentaRix() {
        return !CollectionUtils.isCollectionEmpty(LiveSettingCtrl.getCurrent().getModeStrings(BeautyMode.FACE_ART)) ||
                !CollectionUtils.isCollectionEmpty(LiveSettingCtrl.getCurrent().getModeStrings(BeautyMode.FACE_ART_LAYER_2));
    }

    /**
     * Face art modes count as available only with a non-empty string list; every other mode only
     * needs a non-null mode name.
     */
    public static boolean hasAvailableItems(BeautyMode mode) {
        if (mode == BeautyMode.FACE_ART || mode == BeautyMode.FACE_ART_LAYER_2) {
            return !CollectionUtils.isCollectionEmpty(LiveSettingCtrl.getCurrent().getModeStrings(mode));
        }
        return LiveSettingCtrl.getCurrent().getModeName(mode) != null;
    }

    /**
     * Membership in ApplyEffectCtrl.faceModes lets a mode pass createMakeupState's filter even
     * without a mode name.
     */
    public static boolean isApplyEffectMode(BeautyMode beautyMode) {
        if (ApplyEffectCtrl.faceModes.contains(beautyMode)) {
            return true;
        }
        return false;
    }

    /**
     * Guards against a null setting before copying its name, key, intensity, blend mode and colors
     * into a ColorUnit.
     */
    public static AbstractMakeupState.ColorUnitsState.ColorUnit toEyeShadowColor(MakeupSettingsList.MakeupColorSetting setting) {
        Preconditions2.checkNotNull(setting);
        return new AbstractMakeupState.ColorUnitsState.ColorUnit(
                setting.getItemName(),
                setting.getItemKey(),
                setting.getIntensity(),
                setting.getBlendMode(),
                setting.getColors());
    }

    /**
     * Only SKIN_TONER and HAIR_DYE return true; these two pass createMakeupState's filter without
     * needing a mode name.
     */
    public static boolean isSkinTonerOrPeltaRel(BeautyMode beautyMode) {
        switch (beautyMode) {
            case SKIN_TONER:
            case HAIR_DYE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Writes into the NONE sub-type slot, the same slot the one-argument getSkuMetadata reads.
     */
    public static void setSkuMetadata(BeautyMode mode, SkuMetadata skuMetadata) {
        setSkuMetadata(mode, skuMetadata, ItemSubType.NONE);
    }

    /**
     * Adds a sub-type map for the mode when none exists; an existing entry for the same sub-type
     * is overwritten.
     */
    public static void setSkuMetadata(BeautyMode mode, SkuMetadata skuMetadata, ItemSubType subType) {
        Map<ItemSubType, SkuMetadata> map = getSkuMap().get(mode);
        if (map == null) {
            map = new EnumMap<>(ItemSubType.class);
        }
        map.put(subType, skuMetadata);
        // Needed when the inner map was just created; for an existing map it stores the same
        // object again.
        getSkuMap().put(mode, map);
    }

    /**
     * Copies each reshape mode's value from its payload into one MakeupState setter; modes with no
     * case here, including all makeup modes, leave the state untouched.
     */
    public static void applyReshapeParams(BeautyMode mode, MakeupState makeupState, boolean flipCamera) {
        switch (mode) {
            case FACE_RESHAPE:
                makeupState.setRotation(getReshapeValue(mode));
                break;
            case FACE_RESHAPE_LEFT:
                // Each _LEFT/_RIGHT pair swaps target setters when flipCamera is true, so a left
                // value lands in the right-hand field for a mirrored camera and vice versa.
                if (flipCamera)
                    makeupState.setBlendMode(getReshapeValue(mode));
                else
                    makeupState.setOpacity(getReshapeValue(mode));
                break;
            case FACE_RESHAPE_RIGHT:
                if (flipCamera)
                    makeupState.setOpacity(getReshapeValue(mode));
                else
                    makeupState.setBlendMode(getReshapeValue(mode));
                break;

            case HEAD_SIZE:
                makeupState.setHeadSize(getReshapeValue(mode));
                break;
            case CHIN_RESHAPE:
                makeupState.setMaskOffset(getReshapeValue(mode));
                break;
            case CHIN_RESHAPE_LEFT:
                if (flipCamera)
                    makeupState.setHueShift(getReshapeValue(mode));
                else
                    makeupState.setTintIndex(getReshapeValue(mode));
                break;
            case CHIN_RESHAPE_RIGHT:
                if (flipCamera)
                    makeupState.setTintIndex(getReshapeValue(mode));
                else
                    makeupState.setHueShift(getReshapeValue(mode));
                break;

            case FACE_MIDDLE:
                makeupState.setTintLevel(getReshapeValue(mode));
                break;

            case FACE_SHORTEN:
                makeupState.setFadeLevel(getReshapeValue(mode));
                break;

            case FACE_LESSEN:
                makeupState.setGrainLevel(getReshapeValue(mode));
                break;
            case FACE_LESSEN_LEFT:
                if (flipCamera)
                    makeupState.setCoolLevel(getReshapeValue(mode));
                else
                    makeupState.setWarmLevel(getReshapeValue(mode));
                break;
            case FACE_LESSEN_RIGHT:
                if (flipCamera)
                    makeupState.setWarmLevel(getReshapeValue(mode));
                else
                    makeupState.setCoolLevel(getReshapeValue(mode));
                break;


            case EYE_SIZE:
                makeupState.setEyeEnlarge(getReshapeValue(mode));
                break;
            case EYE_SIZE_LEFT:
                if (flipCamera)
                    makeupState.setEyeLeft(getReshapeValue(mode));
                else
                    makeupState.setEyeRight(getReshapeValue(mode));
                break;
            case EYE_SIZE_RIGHT:
                if (flipCamera)
                    makeupState.setEyeRight(getReshapeValue(mode));
                else
                    makeupState.setEyeLeft(getReshapeValue(mode));
                break;


            case LIP_HEIGHT:
                makeupState.setBrowLevel(getReshapeValue(mode));
                break;
            case LIP_HEIGHT_UPPER:
                makeupState.setEyelashLevel(getReshapeValue(mode));
                break;
            case LIP_HEIGHT_LOWER:
                makeupState.setLiftLevel(getReshapeValue(mode));
                break;
            case CHIN_LENGTH:
                makeupState.setSaturationRange(getReshapeValue(mode));
                break;
            case HEAD_TOP:
                makeupState.setHeadTop(getReshapeValue(mode));
                break;
            case FACE_WIDTH:
                makeupState.setFaceWidth(getReshapeValue(mode));
                break;
            case FACE_CHEEKBONE:
                makeupState.setLightness(getReshapeValue(mode));
                break;
            case FACE_JAW:
                makeupState.setShadowLevel(getReshapeValue(mode));
                break;
            case NOSE_SIZE:
                makeupState.setRenderWidth(getReshapeValue(mode));
                break;
            case NOSE_LENGTH:
                makeupState.setRenderHeight(getReshapeValue(mode));
                break;
            case NOSE_BRIDGE:
                makeupState.setOffsetX(getReshapeValue(mode));
                break;
            case NOSE_TIP:
                makeupState.setOffsetY(getReshapeValue(mode));
                break;
            case NOSE_WING:
                makeupState.setScaleX(getReshapeValue(mode));
                break;
            case NOSE_WIDTH:
                makeupState.setScaleY(getReshapeValue(mode));
                break;
            case NOSE_ROOT:
                makeupState.setEyeshadowLevel(getReshapeValue(mode));
                break;
            case EYE_WIDTH:
                makeupState.setStrength(getReshapeValue(mode));
                break;
            case EYE_HEIGHT:
                makeupState.setEyeHeight(getReshapeValue(mode));
                break;
            case EYE_DISTANCE:
                makeupState.setEyeDistance(getReshapeValue(mode));
                break;
            case EYE_SLANT:
                makeupState.setGlowLevel(getReshapeValue(mode));
                break;
            case EYE_POSITION:
                makeupState.setEyePositionLevel(getReshapeValue(mode));
                break;
            case EYE_POSITION_LEFT:
                if (flipCamera)
                    makeupState.setEyePositionLeft(getReshapeValue(mode));
                else
                    makeupState.setEyePositionRight(getReshapeValue(mode));
                break;
            case EYE_POSITION_RIGHT:
                if (flipCamera)
                    makeupState.setEyePositionRight(getReshapeValue(mode));
                else
                    makeupState.setEyePositionLeft(getReshapeValue(mode));
                break;
            case EYE_INNER:
                makeupState.setEyeInnerLevel(getReshapeValue(mode));
                break;
            case EYE_INNER_LEFT:
                if (flipCamera)
                    makeupState.setEyeInnerLeft(getReshapeValue(mode));
                else
                    makeupState.setEyeInnerRight(getReshapeValue(mode));
                break;
            case EYE_INNER_RIGHT:
                if (flipCamera)
                    makeupState.setEyeInnerRight(getReshapeValue(mode));
                else
                    makeupState.setEyeInnerLeft(getReshapeValue(mode));
                break;
            case EYE_OUTER:
                makeupState.setEyeOuterLevel(getReshapeValue(mode));
                break;
            case EYE_OUTER_LEFT:
                if (flipCamera)
                    makeupState.setEyeOuterLeft(getReshapeValue(mode));
                else
                    makeupState.setEyeOuterRight(getReshapeValue(mode));
                break;
            case EYE_OUTER_RIGHT:
                if (flipCamera)
                    makeupState.setEyeOuterRight(getReshapeValue(mode));
                else
                    makeupState.setEyeOuterLeft(getReshapeValue(mode));
                break;


            case EYE_UNDER:
                makeupState.setBronzerLevel(getReshapeValue(mode));
                break;
            case EYE_UNDER_LEFT:
                if (flipCamera)
                    makeupState.setCheekLevel(getReshapeValue(mode));
                else
                    makeupState.setEyeLinerLevel(getReshapeValue(mode));
                break;
            case EYE_UNDER_RIGHT:
                if (flipCamera)
                    makeupState.setEyeLinerLevel(getReshapeValue(mode));
                else
                    makeupState.setCheekLevel(getReshapeValue(mode));
                break;


            case EYE_TAIL:
                makeupState.setNoseLevel(getReshapeValue(mode));
                break;
            case EYE_TAIL_LEFT:
                if (flipCamera)
                    makeupState.setLipLevel(getReshapeValue(mode));
                else
                    makeupState.setHighlightLevel(getReshapeValue(mode));
                break;
            case EYE_TAIL_RIGHT:
                if (flipCamera)
                    makeupState.setHighlightLevel(getReshapeValue(mode));
                else
                    makeupState.setLipLevel(getReshapeValue(mode));
                break;

            case LIP_SIZE:
                makeupState.setShineLevel(getReshapeValue(mode));
                break;
            case LIP_WIDTH:
                makeupState.setBlushLevel(getReshapeValue(mode));
                break;
            case LIP_PEAK:
                makeupState.setContourLevel(getReshapeValue(mode));
                break;
            case FOREHEAD_LINES:
                makeupState.setForeheadLines(getReshapeValue(mode));
                break;
            case FACE_TEMPLE:
                makeupState.setFaceTemple(getReshapeValue(mode));
                break;
            case FACE_TEMPLE_LEFT:
                if (flipCamera)
                    makeupState.setFaceTempleLeft(getReshapeValue(mode));
                else
                    makeupState.setFaceTempleRight(getReshapeValue(mode));
                break;
            case FACE_TEMPLE_RIGHT:
                if (flipCamera)
                    makeupState.setFaceTempleRight(getReshapeValue(mode));
                else
                    makeupState.setFaceTempleLeft(getReshapeValue(mode));
                break;
            case EYE_WRINKLES:
                makeupState.setFoundationLevel(getReshapeValue(mode));
                break;
            case NASOLABIAL_FOLDS:
                makeupState.setPowderLevel(getReshapeValue(mode));
                break;
            case LIP_PLUMPER:
                makeupState.setLipPlumper(getReshapeValue(mode));
                break;
            case LIP_WRINKLE:
                makeupState.setLipWrinkle(getReshapeValue(mode));
                break;
        }
    }

    /**
     * Only the current controller's SKU map is emptied; maps cached for other controllers stay in
     * skuCache.
     */
    public static void clearCache() {
        getSkuMap().clear();
        LiveSettingCtrl.getCurrent().clearAll();
    }

    /**
     * Builds the state as for an unflipped camera.
     */
    public static MakeupState createMakeupState() {
        return createMakeupState(false);
    }

    /**
     * The returned state is never null, but when the controller is enabled it carries only the
     * camera flag and the optional skin smoother.
     */
    @NonNull
    public static MakeupState createMakeupState(boolean flipCamera) {
        MakeupState makeupState = new MakeupState();
        makeupState.setCameraState(true);
        // Skin smoothing comes from preferences, not the live setting, so it is set even on the
        // early-return path.
        if (PreferenceHelper.isCameraSettingFilterOn()) {
            makeupState.setSkinSmoother(PreferenceHelper.getCameraSkinSmoothValue());
        }

        // An enabled controller returns here, before any look data or mode layers are read.
        if (LiveSettingCtrl.getCurrent().enabled) {
            return makeupState;
        }

        // Label and the lip and eye intensities are copied only when a version string is present.
        if (!TextUtils.isEmpty(LiveSettingCtrl.getCurrent().getVersion())) {
            makeupState.setLabel(LiveSettingCtrl.getCurrent().getVersion());
            makeupState.setLipIntensity(LiveSettingCtrl.getCurrent().getLipIntensity());
            makeupState.setIntensity(LiveSettingCtrl.getCurrent().getEyeIntensity());
        }
        makeupState.setHasSticker(LiveSettingCtrl.getCurrent().hasSticker());
        makeupState.setStickerReady(LiveSettingCtrl.getCurrent().isStickerReady());
        makeupState.setAlignModeSet(LiveSettingCtrl.getCurrent().getAlignMode() != YMKPrimitiveData.Payload2.NONE);
        makeupState.setEnabled(LiveSettingCtrl.getCurrent().isReady());
        makeupState.setStyleId(LiveSettingCtrl.getCurrent().getFileName());

        // Face art layers are gathered here and merged after the loop into one secondary layer,
        // not built per mode.
        Collection<BeautyMode> fentaRixModes = new HashSet<>();
        for (BeautyMode beautyMode : BeautyMode.values()) {
            if (!LiveSettingCtrl.getCurrent().isActive(beautyMode)) {
                continue;
            }
            // A mode is kept if any one of these holds: skin toner or hair dye, has items, is an
            // apply-effect face mode, or is contour, color effect or background, whose data comes
            // from a payload rather than a mode name.
            if (!isSkinTonerOrPeltaRel(beautyMode) &&
                    !hasAvailableItems(beautyMode) &&
                    !isApplyEffectMode(beautyMode) &&
                    beautyMode != BeautyMode.FACE_CONTOUR &&
                    beautyMode != BeautyMode.COLOR_EFFECT &&
                    beautyMode != BeautyMode.BACKGROUND) {
                continue;
            }

            switch (beautyMode) {

                case SKIN_TONER:
                    makeupState.setFoundation(createSkinToner());
                    break;
                // createPeltaRel may return null, and null is still passed to setPeltaRel;
                // activation and min/max bounds are applied only when the pattern state exists and
                // its eye state is true.
                case HAIR_DYE:
                    AbstractMakeupState.PatternMakeupState patternMakeupState = createPeltaRel();
                    if (patternMakeupState != null && patternMakeupState.getEyeState()) {
                        patternMakeupState.setActive(true);
                        patternMakeupState.setMinValue(LiveSettingCtrl.getCurrent().getMinIntensity());
                        patternMakeupState.setMaxValue(LiveSettingCtrl.getCurrent().getMaxIntensity());
                    }
                    makeupState.setPeltaRel(patternMakeupState);
                    break;
                case EYE_SHADOW:
                    makeupState.setEyeShadow(createEyeShadow());
                    break;
                case EYE_LINES:
                    makeupState.setEyeLine(createEyeLines());
                    break;
                case EYE_LASHES:
                    makeupState.setEyeLash(createEyelashes());
                    break;
                case BLUSH:
                    makeupState.setBaseLayer(createBlush());
                    break;
                case LIP_STICK:
                    makeupState.setLipStick(createLipStick());
                    break;
                case LIP_ART:
                    makeupState.setFenveBex(createFenveBex());
                    break;
                case EYE_BROW:
                    makeupState.setEyeBrow(createEyebrow());
                    break;
                case EYE_CONTACT:
                    makeupState.setAlmeZa(createAlmeZa());
                    break;
                case FACE_ART:
                case FACE_ART_LAYER_2:
                    fentaRixModes.add(beautyMode);
                    break;
                case EYE_WEAR:
                    makeupState.setEyeWearMakeup(createEyeWear());
                    break;
                case HAIR_BAND:
                    makeupState.setHairBandAccessory(createHairBand());
                    break;
                case NECKLACE:
                    makeupState.setNecklaceMakeup(createNecklace());
                    break;
                case EARRINGS:
                    makeupState.setCropAccessory(createEarrings());
                    break;
                case HAT:
                    makeupState.setHatAccessory(createHat());
                    break;
                // Both the highlight and contour layers come from the one FACE_CONTOUR payload;
                // either may be null independently.
                case FACE_CONTOUR:
                    makeupState.setHighlight(createFaceContour(ItemSubType.HIGHLIGHT));
                    makeupState.setOverlayLayer(createFaceContour(ItemSubType.CONTOUR));
                    break;
                case COLOR_EFFECT:
                    makeupState.setEffect(createColorEffect());
                    break;
                case BACKGROUND:
                    makeupState.setSkinLayer(createBackground());
                    break;
                case TEETH_WHITENER:
                    makeupState.setTeethWhitener(getTeethWhitenerValue());
                    break;
                default:
                    break;
            }
            // Runs for every kept mode, after its layer is set; non-reshape modes match no case
            // there.
            applyReshapeParams(beautyMode, makeupState, flipCamera);
        }

        // Needs both a collected face art mode and non-empty face art strings, so an active layer
        // without strings adds nothing.
        if (!fentaRixModes.isEmpty() && hasFentaRix()) {
            makeupState.setSecondaryLayer(createFentaRix(fentaRixModes));
        }

        return makeupState;
    }

    /**
     * Returns null when the background payload is missing, of another type, or has no background
     * setting.
     */
    public static AbstractMakeupState.BackgroundState createBackground() {
        Object payload = LiveSettingCtrl.getCurrent().getModePayload(BeautyMode.BACKGROUND);
        if (!(payload instanceof BackgroundConfig)) {
            return null;
        }

        BackgroundConfig config = (BackgroundConfig) payload;
        if (config.getBackgroundSetting() == null) {
            return null;
        }
        // Id, folder and version come from the same background setting, and the info is marked as
        // coming from live to edit.
        BackgroundInfo backgroundInfo = BackgroundInfo.builder()
                .setGuid(config.getBackgroundSetting().id)
                .setRootFolder(config.getBackgroundSetting().directory)
                // The info's data is the JSON of its stickers (BackgroundUiData), made from the live setting's.
                .setData(JsonConverter.DEFAULT.toJson(new BackgroundInfo.BackgroundUiData(config.getBackgroundSetting().version,
                        config.getBackgroundSetting().id, "", config.getBackgroundSetting().overlayStickers,
                        config.getBackgroundSetting().backgroundStickers)))
                .setVersion(config.getBackgroundSetting().version)
                .setFromLiveToEdit()
                .build();
        return new AbstractMakeupState.BackgroundState(backgroundInfo);
    }

    @NonNull
    public static AbstractMakeupState.MakeupLayer createBlush() {
        return createColorState(BeautyMode.BLUSH);
    }

    /**
     * Only metadata and pattern id are taken from the color layer; the remaining arguments are
     * fixed values.
     */
    public static AbstractMakeupState.CropLayer createEarrings() {
        AbstractMakeupState.MakeupLayer makeupLayer = createColorState(BeautyMode.EARRINGS);
        return new AbstractMakeupState.CropLayer(
                makeupLayer.getMetadata(),
                makeupLayer.getPatternId(), null, null, false, false, true, true);
    }

    /**
     * Returns null unless the payload is an EffectSelection; pack, item and intensity are copied
     * as they are.
     */
    public static AbstractMakeupState.EffectState createColorEffect() {
        Object payload = LiveSettingCtrl.getCurrent().getModePayload(BeautyMode.COLOR_EFFECT);
        if (!(payload instanceof LiveLookEffectPanel.EffectSelection)) {
            return null;
        }

        LiveLookEffectPanel.EffectSelection effectSelection = (LiveLookEffectPanel.EffectSelection) payload;
        AbstractMakeupState.EffectState effectState = new AbstractMakeupState.EffectState(effectSelection.pack, effectSelection.item);
        effectState.setIntensity(effectSelection.intensity);
        return effectState;
    }


    /**
     * Color list is copied again from the controller rather than taken from the layer, and the
     * sequence comes from the controller.
     */
    public static AbstractMakeupState.SizeStrengthState createAlmeZa() {
        final BeautyMode mode = BeautyMode.EYE_CONTACT;
        final AbstractMakeupState.MakeupLayer makeupLayer = createColorState(mode);

        return new AbstractMakeupState.SizeStrengthState(
                makeupLayer.getMetadata(),
                makeupLayer.getPatternId(),
                makeupLayer.getPaletteId(),
                new ArrayList<>(LiveSettingCtrl.getCurrent().getColorList(mode)),
                makeupLayer.getStrength(),
                LiveSettingCtrl.getCurrent().getSequence());

    }


    @NonNull
    public static AbstractMakeupState.MakeupLayer createEyelashes() {
        return createColorState(BeautyMode.EYE_LASHES);
    }


    @NonNull
    public static AbstractMakeupState.MakeupLayer createEyeLines() {
        return createColorState(BeautyMode.EYE_LINES);
    }

    /**
     * Returns null when the eye shadow color list is null or the payload is not a
     * MakeupSettingsList.
     */
    public static AbstractMakeupState.ColorUnitsState createEyeShadow() {
        if (LiveSettingCtrl.getCurrent().getColorList(BeautyMode.EYE_SHADOW) == null) {
            return null;
        }

        if (!(LiveSettingCtrl.getCurrent().getModePayload(BeautyMode.EYE_SHADOW) instanceof MakeupSettingsList)) {
            return null;
        }

        // Guava's Lists.transform returns a lazy view, so each ColorUnit is built on access and
        // built again on every later access.
        List<AbstractMakeupState.ColorUnitsState.ColorUnit> colorUnits =
                Lists.transform(((MakeupSettingsList) LiveSettingCtrl.getCurrent().getModePayload(BeautyMode.EYE_SHADOW)).getSettings(),
                        setting -> toEyeShadowColor(setting)
                );

        return new AbstractMakeupState.ColorUnitsState(
                getSkuMetadata(BeautyMode.EYE_SHADOW),
                colorUnits);
    }

    /**
     * Keeps only metadata and pattern id from the color layer; the other two arguments are fixed.
     */
    public static AbstractMakeupState.EyeWearState createEyeWear() {
        AbstractMakeupState.MakeupLayer makeupLayer = createColorState(BeautyMode.EYE_WEAR);
        return new AbstractMakeupState.EyeWearState(
                makeupLayer.getMetadata(),
                makeupLayer.getPatternId(), null, false);
    }

    /**
     * Metadata, pattern, palette, colors and strength come from the color layer; the source mode
     * is read from the controller.
     */
    public static AbstractMakeupState.EyebrowState createEyebrow() {
        AbstractMakeupState.MakeupLayer makeupLayer = createColorState(BeautyMode.EYE_BROW);
        return new AbstractMakeupState.EyebrowState(
                makeupLayer.getMetadata(),
                makeupLayer.getPatternId(),
                makeupLayer.getPaletteId(),
                makeupLayer.getColors(),
                makeupLayer.getStrength(),
                LiveSettingCtrl.getCurrent().getSourceMode());
    }

    /**
     * Collects tag strings for one ColorLayer: face art modes add every string in their list, any
     * other mode adds its single mode name, e.g. LIP_ART adds one name.
     */
    public static AbstractMakeupState.ColorLayer createFentaRix(Iterable<BeautyMode> fentaRixBeautyModes) {
        AbstractMakeupState.ColorLayer makeupLayer = new AbstractMakeupState.ColorLayer();
        List<String> tags = new ArrayList<>();

        // Tags follow the iteration order of the argument; from createMakeupState that is a
        // HashSet, so the order of the two face art layers is not fixed.
        for (BeautyMode fentaRixMode : fentaRixBeautyModes) {
            if (fentaRixMode != BeautyMode.FACE_ART && fentaRixMode != BeautyMode.FACE_ART_LAYER_2) {
                tags.add(LiveSettingCtrl.getCurrent().getModeName(fentaRixMode));
            } else {
                List<String> strings = LiveSettingCtrl.getCurrent().getModeStrings(fentaRixMode);
                if (!CollectionUtils.isCollectionEmpty(strings)) {
                    tags.addAll(strings);
                }
            }
        }
        makeupLayer.setGuids(tags);
        return makeupLayer;
    }

    /**
     * Builds either the highlight layer (HIGHLIGHT) or the contour layer (any other sub-type) from
     * the shared FACE_CONTOUR payload.
     */
    public static AbstractMakeupState.OverlayLayer createFaceContour(ItemSubType subType) {
        final BeautyMode mode = BeautyMode.FACE_CONTOUR;
        // The color layer is built before the payload check, only to supply strength.
        AbstractMakeupState.MakeupLayer makeupLayer = createColorState(mode);
        Object payload = LiveSettingCtrl.getCurrent().getModePayload(BeautyMode.FACE_CONTOUR);
        if (!(payload instanceof HighlightContourSettings)) {
            return null;
        }

        HighlightContourSettings contourSettings = (HighlightContourSettings) payload;
        // Returns null below when the chosen item is missing, even if the other item exists.
        HighlightContourSettings.MakeupItemSetting contour = subType == ItemSubType.HIGHLIGHT ?
                contourSettings.getHighlight() :
                contourSettings.getContour();
        if (contour == null) {
            return null;
        }

        // Metadata falls back to SkuManager.perfectSkuMetadata when no SKU is stored for this
        // sub-type. A mask or color index of -1 becomes 0 for a highlight or a single-color item,
        // else 1; e.g. a contour with two colors and mask index -1 gets mask index 1.
        AbstractMakeupState.OverlayLayer makeupResult = new AbstractMakeupState.OverlayLayer(
                (getSkuMetadata(mode, subType) == null ? SkuManager.perfectSkuMetadata : getSkuMetadata(mode, subType)), contour.getItemId(), contour.getItemKey(),
                contour.getColors(),
                makeupLayer.getStrength(),
                contourSettings.getIntensity(),
                contour.getMaskIndex() == -1 ? (subType == ItemSubType.HIGHLIGHT || contour.getColors().size() == 1 ? 0 : 1) : contour.getMaskIndex(),
                contour.getColorIndex() == -1 ? (subType == ItemSubType.HIGHLIGHT || contour.getColors().size() == 1 ? 0 : 1) : contour.getColorIndex());

        return makeupResult;
    }

    /**
     * Wraps the color layer's metadata, palette, colors and strength, always with the NORMAL
     * foundation intensity mode.
     */
    public static AbstractMakeupState.FoundationState createSkinToner() {
        AbstractMakeupState.MakeupLayer makeupLayer = createColorState(BeautyMode.SKIN_TONER);
        return new AbstractMakeupState.FoundationState(makeupLayer.getMetadata(), makeupLayer.getPaletteId(), makeupLayer.getColors(), makeupLayer.getStrength(), YMKPrimitiveData.FoundationIntensityMode.NORMAL);
    }

    /**
     * Only metadata and pattern id come from the color layer; the last two arguments are fixed.
     */
    public static AbstractMakeupState.HairBandState createHairBand() {
        AbstractMakeupState.MakeupLayer makeupLayer = createColorState(BeautyMode.HAIR_BAND);
        return new AbstractMakeupState.HairBandState(
                makeupLayer.getMetadata(),
                makeupLayer.getPatternId(), null, false);
    }

    /**
     * Returns null when the hair dye payload is not a PeltaRelPayload.
     */
    @Nullable
    public static AbstractMakeupState.PatternMakeupState createPeltaRel() {
        BeautyMode mode = BeautyMode.HAIR_DYE;
        // The color layer is built before the payload check, so it is computed even when null is
        // returned.
        AbstractMakeupState.MakeupLayer makeupLayer = createColorState(mode);

        Object payload = LiveSettingCtrl.getCurrent().getModePayload(mode);
        if (!(payload instanceof PeltaRelPayload)) {
            return null;
        }

        PeltaRelPayload pattern = (PeltaRelPayload) payload;

        return new AbstractMakeupState.PatternMakeupState(makeupLayer, pattern);
    }


    /**
     * Same shape as the other accessories: metadata and pattern id, then fixed values.
     */
    public static AbstractMakeupState.HatSetting createHat() {
        AbstractMakeupState.MakeupLayer makeupLayer = createColorState(BeautyMode.HAT);

        return new AbstractMakeupState.HatSetting(
                makeupLayer.getMetadata(),
                makeupLayer.getPatternId(), null, false);
    }

    /**
     * The mode name serves both as the single tag of the attached ColorLayer and as the key for
     * the sticker info lookup.
     */
    public static AbstractMakeupState.ReshapeState createFenveBex() {
        String fenveBexId = LiveSettingCtrl.getCurrent().getModeName(BeautyMode.LIP_ART);

        return new AbstractMakeupState.ReshapeState(
                createLipState(BeautyMode.LIP_ART),
                createFentaRix(Collections.singletonList(BeautyMode.LIP_ART)),
                LiveSettingCtrl.getCurrent().getStickerInfo(fenveBexId));
    }

    public static AbstractMakeupState.FenveBexLayer createLipStick() {
        return createLipState(BeautyMode.LIP_STICK);
    }

    /**
     * Used for LIP_STICK and LIP_ART, the two modes createColorState rejects; colors and intensity
     * follow the same rules as there, first color first and -1 mapped to the default.
     */
    public static AbstractMakeupState.FenveBexLayer createLipState(BeautyMode beautyMode) {
        final List<YMKPrimitiveData.MakeupColor> expectedColors = new ArrayList<>();
        final List<YMKPrimitiveData.MakeupColor> colors = LiveSettingCtrl.getCurrent().getColorList(beautyMode);
        if (!CollectionUtils.isCollectionEmpty(colors)) {
            expectedColors.addAll(colors);
        }

        int intensity;
        if (!CollectionUtils.isCollectionEmpty(colors)) {
            intensity = colors.get(0).getIntensity();
        } else {
            intensity = (int) LiveSettingCtrl.defaultIntensity(beautyMode);
        }

        // Precondition: the mode's payload must be a LipstickConfig2 with a non-null shimmer,
        // since the cast and the shimmer reads are not checked.
        LipstickConfig2 config = (LipstickConfig2) LiveSettingCtrl.getCurrent().getModePayload(beautyMode);
        UIShimmer shimmer = config.getShimmer();
        return new AbstractMakeupState.FenveBexLayer(
                getSkuMetadata(beautyMode), config.getLabel(),
                LiveSettingCtrl.getCurrent().getFileFor(beautyMode),
                config.getStyle().getStyleName(),
                expectedColors,
                intensity == -1 ? LiveSettingCtrl.defaultIntensity(beautyMode) : intensity,
                config.getIndex(),
                new AbstractMakeupState.ShimmerParams(shimmer.getColor(), shimmer.getDensity(),
                        shimmer.getGranularity(), shimmer.getIntensity()));
    }

    /**
     * Necklace state built like the other accessories: metadata and pattern id, then fixed values.
     */
    public static AbstractMakeupState.NecklaceState createNecklace() {
        AbstractMakeupState.MakeupLayer makeupLayer = createColorState(BeautyMode.NECKLACE);

        return new AbstractMakeupState.NecklaceState(
                makeupLayer.getMetadata(),
                makeupLayer.getPatternId(), null, false);
    }

    /**
     * @return TeethWhitener intensity, if ineffective return -1
     */
    public static int getTeethWhitenerValue() {
        // Any payload that is not a ZeroIntensity, including null, counts as ineffective.
        Object payload = LiveSettingCtrl.getCurrent().getModePayload(BeautyMode.TEETH_WHITENER);
        if (!(payload instanceof ZeroIntensity)) {
            return -1;
        }

        ZeroIntensity intensity = (ZeroIntensity) payload;
        return intensity.getIntensity();
    }

    /**
     * Reads a reshape intensity from the mode's payload when it is an UnsetIntensity.
     */
    public static int getReshapeValue(BeautyMode mode) {
        Object payload = LiveSettingCtrl.getCurrent().getModePayload(mode);
        if (payload instanceof UnsetIntensity) {
            return ((UnsetIntensity) payload).getIntensity();
        }
        // Any other payload, including null, yields -1000, and applyReshapeParams writes that
        // value into the state unchanged.
        return -1000;
    }
}
