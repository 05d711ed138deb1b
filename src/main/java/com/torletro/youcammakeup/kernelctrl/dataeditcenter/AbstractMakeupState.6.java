package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import android.text.TextUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.jniproxy.UISmileMode;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.LookApplyHelper;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import threading.ThreadChecks;

public abstract class AbstractMakeupState {
    public static final Iterable<BeautyMode> makeupModes;
    public static final List<BeautyMode> faceShapeModes;
    public Boolean pendingFlag;
    public boolean enabled;
    public boolean isVisible;
    /**
     * Computed once per instance from the current look-apply config, and the same value is also
     * stored into latestDefaultStrength.
     */
    public int defaultStrength = latestDefaultStrength = LookApplyHelper.getStrength(LookApplyHelper.Config.get());
    public EyebrowState browsState;
    public PaletteLayer paletteLayer;
    public SizeStrengthState colorState;
    public MakeupLayer baseState;
    public MakeupLayer secondaryState;
    public MakeupLayer thirdState;
    public FenveBexLayer blendState;
    public ReshapeState overlayState;
    public PatternLayer patternState;
    public OverlayLayer glossState;
    public OverlayLayer overlayLayer;
    public int firstIntensity;
    public int secondIntensity;
    public int thirdIntensity;
    public int hairLevel;
    public float scale;
    public int firstAlpha;
    public int secondAlpha;
    public int smoothLevel;
    public int whiteLevel;
    public int radiant;
    public int eyeWidth;
    public int thirdAlpha;
    public int fourthAlpha;
    public int brightness;
    public int liftLevel;
    public int contrast;
    public int faceWidth;
    public int eyeDistanceLevel;
    public int glowLevel;
    public int bronzerLevel;
    public int eyelashLevel;
    public int contourLevel;
    public int shineLevel;
    public int eyeLinerLevel;
    public int tintLevel;
    public int blushSize;
    public int midtoneLevel;
    public int coolLevel;
    public int warmLevel;
    public int eyeBag;
    public int blemish;
    public int noseLevel;
    public int lipLevel;
    public int eyeLevel;
    public int saturation;
    public BackgroundLayer backgroundLayer;
    public int eyeHeight;
    public int chinLength;
    public int headSize;
    public int secondDensity;
    public int tonerLevel;
    public int vignetteLevel;
    public NamedColorState gradientState;
    public FaceShapeLayer faceShapeLayer;
    public MaskState maskState;
    public HairBandState hairBandState;
    public PeltaRelState peltaRelState;
    public EarringsState earringsState;
    public HatSetting hatSetting;
    public MakeupLayer hairMask;
    public EffectState concealerState;
    public BackgroundState backgroundState;
    public DetailLayer detailLayer;
    public AiHairStyleSetting aiHairStyle;
    public AiPhotoRepairSetting aiPhotoRepair;
    public AiTransferSetting aiTransfer;
    public AiRetakeSetting aiRetake;
    public AiAgingSetting agingSetting;

    public static class SizeStrengthState extends MakeupLayer {
        public int sizeStrength;

        public SizeStrengthState(SkuMetadata sku, String itemName, String itemGuid, List<YMKPrimitiveData.MakeupColor> data, float blending, int sizeStrength) {
            super(sku, itemName, itemGuid, null, data, blending);
            this.sizeStrength = sizeStrength;

        }

        public SizeStrengthState(SizeStrengthState sizeStrengthState) {
            super(sizeStrengthState);
            // Copying from null gives sizeStrength -1, which sets it apart from any strength
            // passed in explicitly.
            this.sizeStrength = sizeStrengthState == null ? -1 : sizeStrengthState.getSizeStrength();
        }

        public int getSizeStrength() {
            return this.sizeStrength;
        }

        public void setSizeStrength(int sizeStrength) {
            this.sizeStrength = sizeStrength;
        }

        @Override
        public String toString() {
            return super.toString() + ", getSizeStrength=" + getSizeStrength();
        }
    }

    public static final class ReshapeState extends MakeupLayer {
        public final FenveBexLayer primaryState;
        @Nullable public final ColorLayer secondaryState;
        @Nullable public final YMKPrimitiveData.ItemInfo primitiveData;

        public ReshapeState(@NonNull FenveBexLayer primaryState,
                @Nullable ColorLayer secondaryState,
                @Nullable YMKPrimitiveData.ItemInfo primitiveData) {
            // The pattern GUID is the first pattern of the secondary layer, or null when it has
            // none. The palette GUID, extra data, colors and intensity all come from the primary
            // layer.
            super(SkuManager.defaultSkuMetadata,
                    CollectionUtils.isCollectionEmpty(ColorLayer.getPatternGuids(secondaryState)) ? null : (String) ColorLayer.getPatternGuids(secondaryState).get(0),
                    primaryState.getPaletteGuid(),
                    primaryState.getExtraData(),
                    primaryState.getColors(),
                    primaryState.getIntensity());
            this.primaryState = primaryState;
            this.secondaryState = secondaryState;
            this.primitiveData = primitiveData;
        }

        /**
         * The primary and secondary layers are copied into new objects, but primitiveData is the
         * same object as in the source.
         */
        public ReshapeState(ReshapeState that) {
            super(that);
            this.primaryState = new FenveBexLayer(that.getPrimaryState());
            this.secondaryState = new ColorLayer(that.getSecondaryState());
            this.primitiveData = that.getPrimitiveData();
        }

        @NonNull
        public FenveBexLayer getPrimaryState() {
            return primaryState;
        }

        @Nullable
        public ColorLayer getSecondaryState() {
            return secondaryState;
        }

        @Nullable
        public YMKPrimitiveData.ItemInfo getPrimitiveData() {
            return primitiveData;
        }

    }

    public static class NamedColorState extends MakeupLayer {
        public NamedColorState(String name,
                               float alpha,
                               YMKPrimitiveData.MakeupColor primaryColor) {
            super(SkuManager.defaultSkuMetadata, name, primaryColor, alpha);
        }

        public NamedColorState(NamedColorState state) {
            super(state);
        }

        @Override
        public boolean isValid() {
            // A gradient is valid only when it has a non-empty pattern GUID. isSupported also
            // requires validity, so an empty GUID is never supported on any channel.
            return !TextUtils.isEmpty(getPatternGuid());
        }

        @Override
        public boolean isSupported(ChannelUnit.ChannelId channelId) {
            return isValid() && PanelDataCenter.isPatternSupported(getPatternGuid(), channelId);
        }
    }

    public static class FaceShapeLayer extends MakeupLayer {
        public int smileLevel;
        @NonNull public UISmileMode smileMode;
        public boolean enabled;

        public FaceShapeLayer(int smileLevel,
                              @NonNull UISmileMode smileMode) {
            // A face shape built without the flag is enabled.
            this(smileLevel, smileMode, true);
        }

        public FaceShapeLayer(int smileLevel,
                              @NonNull UISmileMode smileMode,
                              boolean enabled) {
            this.smileLevel = smileLevel;
            this.smileMode = smileMode;
            this.enabled = enabled;
        }
    }

    /**
     * Lists the makeup modes that have a layer, then the face-shape modes whose level is set.
     * Left/right and upper/lower variants are reported once, under their combined mode. The list
     * keeps the iteration order and holds no duplicates from that folding.
     */
    public List<BeautyMode> getAvailableModes() {
        List<BeautyMode> result = new ArrayList<>();
        for (BeautyMode mode : makeupModes) {
            if (isModeAvailable(mode)) {
                result.add(mode);
            }
        }
        for (BeautyMode mode : faceShapeModes) {
            // These reshape modes are tested with isReshapeLevelSet. Every other face-shape mode
            // is tested with isLevelSet.
            if (mode == BeautyMode.APPLE_CHEEK
                || mode == BeautyMode.FACE_CHEEKBONE
                || mode == BeautyMode.FACE_JAW
                || mode == BeautyMode.CONTOUR_NOSE
                || mode == BeautyMode.FACE_SHORTEN
                || mode == BeautyMode.FACE_LESSEN
                || mode == BeautyMode.FACE_LESSEN_LEFT
                || mode == BeautyMode.FACE_LESSEN_RIGHT
                || mode == BeautyMode.V_SHAPE_FACE
                || mode == BeautyMode.V_SHAPE_FACE_LEFT
                || mode == BeautyMode.V_SHAPE_FACE_RIGHT
            ) {
                if (!isReshapeLevelSet(getLevel(mode))) {
                    continue;
                }
                // With both FACE_LESSEN_LEFT and FACE_LESSEN_RIGHT set, FACE_LESSEN is still added
                // only once.
                if (mode == BeautyMode.FACE_LESSEN_LEFT
                        || mode == BeautyMode.FACE_LESSEN_RIGHT) {
                    BeautyMode existed = BeautyMode.FACE_LESSEN;
                    if (!result.contains(existed)) {
                        result.add(existed);
                    }
                } else if (mode == BeautyMode.V_SHAPE_FACE_LEFT
                        || mode == BeautyMode.V_SHAPE_FACE_RIGHT) {
                    BeautyMode existed = BeautyMode.V_SHAPE_FACE;
                    if (!result.contains(existed)) {
                        result.add(existed);
                    }
                } else {
                    // A combined reshape mode that is itself set is added directly with no
                    // contains check. If a side variant has already added it, it can appear twice.
                    result.add(mode);
                }
            } else {
                if (!isLevelSet(getLevel(mode))) {
                    continue;
                }
                // Left and right variants are reported as their combined mode.
                switch(mode) {
                    case EYE_POSITION_LEFT:
                    case EYE_POSITION_RIGHT:
                        BeautyMode existed = BeautyMode.EYE_POSITION;
                        if (!result.contains(existed)) {
                            result.add(existed);
                        }
                        break;
                    case EYE_SIZE_LEFT:
                    case EYE_SIZE_RIGHT:
                        existed = BeautyMode.EYE_SIZE;
                        if (!result.contains(existed)) {
                            result.add(existed);
                        }
                        break;

                    case LIP_HEIGHT_UPPER:
                    case LIP_HEIGHT_LOWER:
                        existed = BeautyMode.LIP_HEIGHT;
                        if (!result.contains(existed)) {
                            result.add(existed);
                        }
                        break;
                    case EYE_UNDER_LEFT:
                    case EYE_UNDER_RIGHT:
                        existed = BeautyMode.EYE_UNDER;
                        if (!result.contains(existed)) {
                            result.add(existed);
                        }
                        break;
                    case EYE_TAIL_LEFT:
                    case EYE_TAIL_RIGHT:
                        existed = BeautyMode.EYE_TAIL;
                        if (!result.contains(existed)) {
                            result.add(existed);
                        }
                        break;
                    case EYE_INNER_LEFT:
                    case EYE_INNER_RIGHT:
                        existed = BeautyMode.EYE_INNER;
                        if (!result.contains(existed)) {
                            result.add(existed);
                        }
                        break;
                    case EYE_OUTER_LEFT:
                    case EYE_OUTER_RIGHT:
                        existed = BeautyMode.EYE_OUTER;
                        if (!result.contains(existed)) {
                            result.add(existed);
                        }
                        break;
                    case FACE_RESHAPE_LEFT:
                    case FACE_RESHAPE_RIGHT:
                        existed = BeautyMode.FACE_RESHAPE;
                        if (!result.contains(existed)) {
                            result.add(existed);
                        }
                        break;
                    case POINTY_CHIN_LEFT:
                    case POINTY_CHIN_RIGHT:
                        existed = BeautyMode.POINTY_CHIN;
                        if (!result.contains(existed)) {
                            result.add(existed);
                        }
                        break;
                    case CHIN_RESHAPE_LEFT:
                    case CHIN_RESHAPE_RIGHT:
                        existed = BeautyMode.CHIN_RESHAPE;
                        if (!result.contains(existed)) {
                            result.add(existed);
                        }
                        break;
                    case FACE_TEMPLE_LEFT:
                    case FACE_TEMPLE_RIGHT:
                        existed = BeautyMode.FACE_TEMPLE;
                        if (!result.contains(existed)) {
                            result.add(existed);
                        }
                        break;
                    default:
                        // A combined mode listed in faceShapeModes is added here with no contains
                        // check, so it can follow its own folded side variants.
                        result.add(mode);
                        break;
                }
            }
        }
        return result;
    }

    public void setGradientState(NamedColorState state) {
        this.gradientState = state;
    }

    public void setFaceWidth(int faceWidth) {
        this.faceWidth = faceWidth;
    }

    public void setFaceShapeLayer(FaceShapeLayer faceShapeLayer) {
        this.faceShapeLayer = faceShapeLayer;
    }

    /**
     * Only the levels listed here are zeroed. Levels such as hairLevel, eyeWidth, eyeHeight,
     * tonerLevel and the intensity and alpha fields keep their values.
     */
    public void resetLevels() {
        smoothLevel = 0;
        whiteLevel = 0;
        radiant = 0;
        saturation = 0;
        brightness = 0;
        liftLevel = 0;
        contrast = 0;
        eyeBag = 0;
        blemish = 0;
        noseLevel = 0;
        lipLevel = 0;
        eyeLevel = 0;
        faceWidth = 0;
        eyeDistanceLevel = 0;
        glowLevel = 0;
        bronzerLevel = 0;
        eyelashLevel = 0;
        contourLevel = 0;
        shineLevel = 0;
        eyeLinerLevel = 0;
        tintLevel = 0;
        blushSize = 0;
    }

    public SizeStrengthState getSizeStrengthState() {
        return colorState;
    }

    public int getSecondDensity() {
        return secondDensity;
    }

    /**
     * Copies the layers of this state that the channel supports into {@code that}.
     *
     * @return {@code that}
     */
    public AbstractMakeupState copyStateTo(ChannelUnit.ChannelId channel, AbstractMakeupState that) {
        // Common settings are copied first and without conditions. Each layer is copied only when
        // the channel supports it. A layer that is not copied keeps whatever value it already had
        // in that.
        that.setCommonSetting(getCommonSetting());
        if (isLayerSupported(getEyeShadow(), channel)) {
            that.setEyeShadow(getEyeShadow());
        }
        if (isLayerSupported(getEyeLiner(), channel)) {
            that.setEyeLiner(getEyeLiner());
        }
        if (isLayerSupported(getEyelash(), channel)) {
            that.setEyelash(getEyelash());
        }
        // The eyebrow is also copied when shouldCopyEyebrow allows it, even if the channel does
        // not support the layer.
        if (isLayerSupported(getEyebrow(), channel) || shouldCopyEyebrow()) {
            that.setEyebrow(getEyebrow());
        }

        if (isLayerSupported(getSizeStrengthState(), channel)) {
            that.setSizeStrengthState(getSizeStrengthState());
        }
        if (isLayerSupported(getLipstick(), channel)) {
            that.setLipstick(getLipstick());
        }
        if (isLayerSupported(getFenveBex(), channel)) {
            that.setFenveBex(getFenveBex());
        }
        if (isLayerSupported(getBlush(), channel)) {
            that.setBlush(getBlush());
        }
        if (isLayerSupported(getSkinToner(), channel)) {
            that.setSkinToner(getSkinToner());
        }
        if (isLayerSupported(getWig(), channel)) {
            that.setWig(getWig());
        }
        if (isLayerSupported(getGradientState(), channel)) {
            that.setGradientState(getGradientState());
        }
        if (isLayerSupported(getFentaRix(), channel)) {
            that.setFentaRix(getFentaRix());
        }
        if (isLayerSupported(getContour(), channel)) {
            that.setContour(getContour());
        }
        if (isLayerSupported(getHighlight(), channel)) {
            that.setHighlight(getHighlight());
        }
        if (isLayerSupported(getPeltaRel(), channel)) {
            that.setPeltaRel(getPeltaRel());
        }
        if (isLayerSupported(getEyeWear(), channel)) {
            that.setEyeWear(getEyeWear());
        }
        if (isLayerSupported(getHairBand(), channel)) {
            that.setHairBand(getHairBand());
        }
        if (isLayerSupported(getNecklace(), channel)) {
            that.setNecklace(getNecklace());
        }
        if (isLayerSupported(getEarringsState(), channel)) {
            that.setEarringsState(getEarringsState());
        }
        if(isLayerSupported(getHat(), channel)) {
            that.setHat(getHat());
        }
        if (isLayerSupported(getEffectState(), channel)) {
            that.setEffectState(getEffectState());
        }
        if (isLayerSupported(getBackground(), channel)) {
            that.setBackground(getBackground());
        }

        // Reshape, beautify, smile and AI settings are copied whatever the channel.
        copyReshapeSettingsTo(that);
        copyBeautifySettingsTo(that);
        copySmileSettingsTo(that);
        copyAiSettingsTo(that);

        return that;
    }

    void setEarringsState(EarringsState earringsState) {
        this.earringsState = earringsState;
    }

    public void setTonerLevel(int toners) {
        this.tonerLevel = toners;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isModeAvailable(BeautyMode mode) {
        // Contour counts as available when either its contour or its highlight layer exists.
        if (mode == BeautyMode.FACE_CONTOUR) {
            return getContour() != null || getHighlight() != null;
        } else {
            return getLayerForMode(mode) != null;
        }
    }

    public int getHairLevel() {
        return hairLevel;
    }

    public int getCoolLevel() {
        return coolLevel;
    }

    public int getEyeWidth() {
        return eyeWidth;
    }

    public void setEffectState(@Nullable EffectState effectState) {
        // The effect state is stored in concealerState, which is the field that getEffectState is
        // expected to read.
        this.concealerState = effectState;
    }

    public void setVignetteLevel(int vignetteLevel) {
        this.vignetteLevel = vignetteLevel;
    }

    public void setPendingFlag(Boolean flag) {
        this.pendingFlag = flag;
    }

    /**
     * Fills this state from a look's effects. Only modes present in data are touched; layers and
     * levels for modes missing from data keep their current values.
     */
    @WorkerThread
    public final void applyPrimitiveData(YMKPrimitiveData.Payload2 data,
                                    @Nullable AbstractMakeupState fallbackState) {
        // Must not run on the main thread. The check fails otherwise.
        ThreadChecks.assertWorkerThread();
        List<YMKPrimitiveData.Effect> imageEffects = PanelDataCenter.getEffects(data);
        // Eye shadow, face art, mustache and hair dye can each have several effects. They are
        // collected here and built into one layer per mode after the loop. For every other mode, a
        // later effect of the same mode overwrites an earlier one.
        List<YMKPrimitiveData.Effect> eyeShadowList = new ArrayList<>();
        List<YMKPrimitiveData.Effect> fentaRixList = new ArrayList<>();
        List<YMKPrimitiveData.Effect> mustacheList = new ArrayList<>();
        List<YMKPrimitiveData.Effect> peltaRelList = new ArrayList<>();

        // Counts only the contour effects that were placed by position. It picks the mask offset
        // for the next such effect.
        int index = 0;
        for (YMKPrimitiveData.Effect effect : imageEffects) {
            switch (effect.getBeautyMode()) {
                case FACE_CONTOUR:
                    // When either intensity is -1 and the effect does not have exactly one mask,
                    // mask 0 becomes the highlight and mask 1 the contour. This branch does not
                    // advance index.
                    if ((effect.getHighlightIntensity() == -1.0 || effect.getContourIntensity() == -1.0) && effect.getMasks().size() != 1) {
                        setHighlight(createContourLayer(effect, 0));
                        setContour(createContourLayer(effect, 1));
                        break;
                    }
                    // Each mask goes to the highlight or the contour by its position.
                    int offsetIndex = index;
                    OverlayLayer overlayLayer = createContourLayer(effect, offsetIndex);
                    YMKPrimitiveData.Mask.Position positionValue = overlayLayer.getPosition();
                    // A contour with no position is logged and dropped. index is not advanced, so
                    // the next contour effect reuses the same offset.
                    if (positionValue == null) {
                        Log.error("AbstractMakeupState", "fromLook. position is null. pattern:" + effect.getPatternGuid());
                        break;
                    }
                    if (positionValue == YMKPrimitiveData.Mask.Position.HIGHLIGHT) {
                        setHighlight(overlayLayer);
                    } else {
                        setContour(overlayLayer);
                    }
                    // Example: two single-mask contour effects use offsets 0 and then 1.
                    ++index;
                    break;

                case MUSTACHE:
                    mustacheList.add(effect);
                    break;

                case LIP_STICK:
                    setLipstick(createLipstickState(effect));
                    break;

                case SKIN_TONER:
                    setSkinToner(createSkinTonerState(effect));
                    break;

                case BLUSH:
                    setBlush(createBlushState(effect));
                    break;

                case LIP_ART:
                    // The lip art combines a lipstick layer and a one-effect color layer from the
                    // same effect, together with the item info for its pattern.
                    YMKPrimitiveData.ItemInfo lipItem = PanelDataCenter.getItemInfo(effect.getPatternGuid());
                    ColorLayer colorLayer = createColorLayer(Collections.singletonList(effect));
                    ReshapeState fenveBexState = new ReshapeState(createLipstickState(effect), colorLayer, lipItem);
                    setFenveBex(fenveBexState);
                    break;

                case WIG:
                    // The wig from fallbackState, if there is one, is passed along to the wig
                    // builder.
                    setWig(createWigState(effect, fallbackState != null ? fallbackState.getWig() : null));
                    break;

                case HAT:
                    setHat(createHatState(effect));
                    break;

                case DOUBLE_EYELID:
                    setGradientState(createDoubleEyelidState(effect));
                    break;

                case COLOR_EFFECT:
                    setEffectState(createColorEffectState(effect));
                    break;

                case HAIR_BAND:
                    setHairBand(createHairBandState(effect));
                    break;

                case EYE_WEAR:
                    setEyeWear(createEyeWearState(effect));
                    break;

                case EYE_LINES:
                    setEyeLiner(createEyeLinerState(effect));
                    break;

                case EYE_LASHES:
                    setEyelash(createEyelashState(effect));
                    break;

                case EYE_CONTACT:
                    setSizeStrengthState(createAlmeZaState(effect));
                    break;

                case HAIR_DYE:
                    peltaRelList.add(effect);
                    break;

                case NECKLACE:
                    setNecklace(createNecklaceState(effect));
                    break;

                case EARRINGS:
                    setEarringsState(createEarringsState(effect));
                    break;

                case BACKGROUND:
                    setBackground(createBackgroundState(effect, data.getType(), data.getColorLists()));
                    break;

                case FACE_ART:
                    fentaRixList.add(effect);
                    break;

                case EYE_SHADOW:
                    eyeShadowList.add(effect);
                    break;

                case CONTOUR_NOSE:
                    setContourNoseLevel(effect.getIntensity());
                    break;

                case EYE_BROW:
                    setEyebrow(createEyebrowState(effect, data.getColorLists()));
                    break;

                case FACE_RESHAPE:
                    setFaceReshapeLevel(effect.getIntensity());
                    break;

                case FACE_RESHAPE_LEFT:
                    setFaceReshapeLeftLevel(effect.getIntensity());
                    break;

                case FACE_RESHAPE_RIGHT:
                    setFaceReshapeRightLevel(effect.getIntensity());
                    break;

                case CHIN_RESHAPE:
                    setChinReshapeLevel(effect.getIntensity());
                    break;

                case CHIN_RESHAPE_LEFT:
                    setChinReshapeLeftLevel(effect.getIntensity());
                    break;

                case CHIN_RESHAPE_RIGHT:
                    setChinReshapeRightLevel(effect.getIntensity());
                    break;

                case HEAD_SIZE:
                    // The sign is inverted for head size. For example, an effect intensity of 30
                    // is stored as -30.
                    setHeadSizeLevel(effect.getIntensity() * -1);
                    break;

                case CHIN_LENGTH:
                    setChinLengthLevel(effect.getIntensity());
                    break;

                case HEAD_TOP:
                    setHeadTopLevel(effect.getIntensity());
                    break;

                case FACE_SHORTEN:
                    setFaceShortenLevel(effect.getIntensity());
                    break;

                case FACE_LESSEN:
                    setFaceLessenLevel(effect.getIntensity());
                    break;

                case FACE_LESSEN_LEFT:
                    setFaceLessenLeftLevel(effect.getIntensity());
                    break;

                case FACE_LESSEN_RIGHT:
                    setFaceLessenRightLevel(effect.getIntensity());
                    break;

                case FACE_MIDDLE:
                    setFaceMiddleLevel(effect.getIntensity());
                    break;

                case FACE_WIDTH:
                    setFaceWidth(effect.getIntensity());
                    break;

                case APPLE_CHEEK:
                    setAppleCheekLevel(effect.getIntensity());
                    break;

                case FACE_CHEEKBONE:
                    setFaceCheekboneLevel(effect.getIntensity());
                    break;

                case FACE_JAW:
                    setFaceJawLevel(effect.getIntensity());
                    break;

                case FACE_FOREHEAD:
                    setFaceForeheadLevel(effect.getIntensity());
                    break;

                case FACE_TEMPLE:
                    setFaceTempleLevel(effect.getIntensity());
                    break;

                case FACE_TEMPLE_LEFT:
                    setFaceTempleLeftLevel(effect.getIntensity());
                    break;

                case FACE_TEMPLE_RIGHT:
                    setFaceTempleRightLevel(effect.getIntensity());
                    break;

                case V_SHAPE_FACE:
                    setVShapeFaceLevel(effect.getIntensity());
                    break;

                case V_SHAPE_FACE_LEFT:
                    setVShapeFaceLeftLevel(effect.getIntensity());
                    break;

                case V_SHAPE_FACE_RIGHT:
                    setVShapeFaceRightLevel(effect.getIntensity());
                    break;

                case POINTY_CHIN:
                    setPointyChinLevel(effect.getIntensity());
                    break;

                case POINTY_CHIN_LEFT:
                    setPointyChinLeftLevel(effect.getIntensity());
                    break;

                case POINTY_CHIN_RIGHT:
                    setPointyChinRightLevel(effect.getIntensity());
                    break;

                case LIP_SIZE:
                    setLipSizeLevel(effect.getIntensity());
                    break;

                case LIP_WIDTH:
                    setLipWidthLevel(effect.getIntensity());
                    break;

                case LIP_HEIGHT:
                    setLipHeightLevel(effect.getIntensity());
                    break;

                case LIP_HEIGHT_UPPER:
                    int lipHeightUpper = effect.getIntensity();
                    setLipHeightUpperLevel(lipHeightUpper);
                    break;

                case LIP_HEIGHT_LOWER:
                    int lipHeightLower = effect.getIntensity();
                    setLipHeightLowerLevel(lipHeightLower);
                    break;

                case LIP_PEAK:
                    setLipPeakLevel(effect.getIntensity());
                    break;

                case NOSE_SIZE:
                    setNoseSizeLevel(effect.getIntensity());
                    break;

                case NOSE_LENGTH:
                    setNoseLengthLevel(effect.getIntensity());
                    break;

                case NOSE_BRIDGE:
                    setNoseBridgeLevel(effect.getIntensity());
                    break;

                case NOSE_TIP:
                    setNoseTipLevel(effect.getIntensity());
                    break;

                case NOSE_WING:
                    setNoseWingLevel(effect.getIntensity());
                    break;

                case NOSE_WIDTH:
                    setNoseWidthLevel(effect.getIntensity());
                    break;

                case NOSE_ROOT:
                    setNoseRootLevel(effect.getIntensity());
                    break;

                case EYE_SIZE:
                    setEyeSizeLevel(effect.getIntensity());
                    break;

                case EYE_SIZE_LEFT:
                    setEyeSizeLeftLevel(effect.getIntensity());
                    break;

                case EYE_SIZE_RIGHT:
                    setEyeSizeRightLevel(effect.getIntensity());
                    break;

                case EYE_WIDTH:
                    setEyeWidthLevel(effect.getIntensity());
                    break;

                case EYE_HEIGHT:
                    setEyeHeightLevel(effect.getIntensity());
                    break;

                case EYE_DISTANCE:
                    setEyeDistanceLevel(effect.getIntensity());
                    break;

                case EYE_SLANT:
                    setEyeSlantLevel(effect.getIntensity());
                    break;

                case EYE_POSITION:
                    setEyePositionLevel(effect.getIntensity());
                    break;

                case EYE_POSITION_LEFT:
                    setEyePositionLeftLevel(effect.getIntensity());
                    break;

                case EYE_POSITION_RIGHT:
                    setEyePositionRightLevel(effect.getIntensity());
                    break;

                case EYE_INNER:
                    setEyeInnerLevel(effect.getIntensity());
                    break;

                case EYE_INNER_LEFT:
                    setEyeInnerLeftLevel(effect.getIntensity());
                    break;

                case EYE_INNER_RIGHT:
                    setEyeInnerRightLevel(effect.getIntensity());
                    break;

                case EYE_OUTER:
                    setEyeOuterLevel(effect.getIntensity());
                    break;

                case EYE_OUTER_LEFT:
                    setEyeOuterLeftLevel(effect.getIntensity());
                    break;

                case EYE_OUTER_RIGHT:
                    setEyeOuterRightLevel(effect.getIntensity());
                    break;

                case EYE_UNDER:
                    setEyeUnderLevel(effect.getIntensity());
                    break;

                case EYE_UNDER_LEFT:
                    setEyeUnderLeftLevel(effect.getIntensity());
                    break;

                case EYE_UNDER_RIGHT:
                    setEyeUnderRightLevel(effect.getIntensity());
                    break;

                case EYE_TAIL:
                    setEyeTailLevel(effect.getIntensity());
                    break;

                case EYE_TAIL_LEFT:
                    setEyeTailLeftLevel(effect.getIntensity());
                    break;

                case EYE_TAIL_RIGHT:
                    setEyeTailRightLevel(effect.getIntensity());
                    break;

                case SKIN_SMOOTHER:
                    setSkinSmootherLevel(effect.getIntensity());
                    break;
                case LIP_WRINKLE:
                    setLipWrinkleLevel(effect.getIntensity());
                    break;
                case LIP_PLUMPER:
                    setLipPlumperLevel(effect.getIntensity());
                    break;
                // Modes not listed here are skipped without any error.
                default: // Ignore others
                    break;
            }
        }

        // Set only when the look had eye shadow effects, so an existing eye shadow layer is not
        // cleared by a look that has none.
        if (!eyeShadowList.isEmpty()) {
            setEyeShadow(createEyeShadowState(eyeShadowList));
        }

        // All face art effects are merged into a single color layer.
        if (!fentaRixList.isEmpty()) {
            ColorLayer fentaRixState = createColorLayer(fentaRixList);
            setFentaRix(fentaRixState);
        }

        // All mustache effects are merged into a single color layer.
        if (!mustacheList.isEmpty()) {
            ColorLayer mustacheState = createColorLayer(mustacheList);
            setMustache(mustacheState);
        }

        // All hair dye effects are built into a single hair dye state.
        if (!peltaRelList.isEmpty()) {
            setPeltaRel(createPeltaRelState(peltaRelList));
        }
    }
}
