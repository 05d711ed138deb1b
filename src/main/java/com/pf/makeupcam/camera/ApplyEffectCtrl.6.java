package com.pf.makeupcam.camera;

import android.graphics.Bitmap;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.core.BaseVenusLive;
import com.torletro.youcammakeup.core.VenusLiveHolder;
import com.torletro.youcammakeup.jniproxy.CUIVenusLive;
import com.torletro.youcammakeup.jniproxy.UIPeltaRelMode;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import executor.ExecutorAdapter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import profiling.SpendTimer;
import validation.Preconditions2;

public final class ApplyEffectCtrl {

    public static final Set<BeautyMode> primaryModes;
    public static final Set<BeautyMode> secondaryModes;
    public static final Set<BeautyMode> tertiaryModes;
    public static final Predicate<YMKPrimitiveData.Effect> effectPredicate;
    public static final List<BeautyMode> orderedModes;
    public static final Object lock;
    public static final TimeUnit timeUnit;
    public static final Range<Float> saturationRange;
    public static final Range<Float> intensityRange;

    public String currentPatternId;
    public VN_EyebrowMode eyebrowMode;
    public PointF[] facePoints;
    public final BaseVenusLive venusLive = VenusLiveHolder.getInstance();
    public final ReentrantLock kernelLock = venusLive.getLock();
    public final ApplyState applyState = new ApplyState();
    public final Object syncLock = new Object();
    public final CameraController cameraController;
    public final int instanceId;
    public final CLMakeupLiveFilter liveFilter;
    public final Executor executor;
    public final ExecutorAdapter executorAdapter;

    public final class PeltaRelFeature extends FeatureConfiguration {

        public float saturation;
        public float intensity;
        public UIPeltaRelMode dyeMode;
        public int[] hueArray;
        public int[] saturationArray;
        public int[] valueArray;
        public int[] rArray;
        public int[] gArray;
        public int colorCount;
        public Bitmap patternBitmap;
        public int patternType = 0;

        public PeltaRelFeature(EffectBuilder builder) {
            super(ApplyEffectCtrl.this, BeautyMode.HAIR_DYE, new PeltaRelBaseFeature(), builder,
                    CLMakeupLiveFilter.MakeupLiveFeatures.HAIR_DYE);
        }

        /**
         * The payload's brightness feeds the saturation value. A valid payload value wins, then
         * the item info's, and otherwise the result is 0.4.
         */
        public final float pickSaturation(PeltaRelPayload payload, YMKPrimitiveData.ItemInfo itemInfo) {
            if (payload != null && isValidSaturation(payload.getBrightness())) {
                return payload.getBrightness();
            } else if (itemInfo != null && isValidSaturation(itemInfo.getBrightness())) {
                return itemInfo.getBrightness();
            }
            return 0.4f;
        }

        /**
         * The payload's saturation feeds the intensity value. A valid payload value wins, then the
         * item info's, and otherwise the result is 0.
         */
        public final float pickIntensity(PeltaRelPayload payload, YMKPrimitiveData.ItemInfo itemInfo) {
            if (payload != null && isValidIntensity(payload.getSaturation())) {
                return payload.getSaturation();
            } else if (itemInfo != null && isValidIntensity(itemInfo.getSaturation())) {
                return itemInfo.getSaturation();
            }
            return 0.f;
        }

        /**
         * A value counts as valid only when it lies inside the class-wide saturation range. A
         * value outside the range falls through to the next source.
         */
        public final boolean isValidSaturation(float saturation) {
            return ApplyEffectCtrl.getSaturationRange().contains(saturation);
        }

        public final boolean isValidIntensity(float intensity) {
            return ApplyEffectCtrl.getIntensityRange().contains(intensity);
        }

        @Override
        public void onPrepareFace(EffectBuilder builder, final int faceIndex) {
            // The timing session is kept in enableEffect and finished at the end of this method. A
            // throw before the end leaves it unfinished.
            enableEffect = loadFeature("----- HAIR DYE prepare spend time:: ").start();
            // Apply hair dye setting
            Object obj = builder.getSetting(faceIndex).payload;
            // A missing or wrong payload throws here. prepareFace catches it and records the face
            // as failed.
            if (!(obj instanceof PeltaRelPayload)) {
                throw new IllegalArgumentException("PeltaRel's payload is not valid!");
            }
            PeltaRelPayload payload = (PeltaRelPayload) obj;

            // Colors always come from face 0's setting, whatever faceIndex is being prepared,
            // while the payload and pattern id come from the given face.
            List<YMKPrimitiveData.MakeupColor> makeupColors = builder.getSetting(0).colors;
            List<PeltaRelPayload.ColorEntry> colorEntries = payload.getColors();
            if (CollectionUtils.isCollectionEmpty(makeupColors) || CollectionUtils.isCollectionEmpty(colorEntries)) {
                throw new IllegalArgumentException("PeltaRel color count or intensities are empty");
            }
            // ONE_COLOR_OMBRE gets one slot more than there are makeup colors; the extra slot
            // carries the payload's first color entry. Example: 1 makeup color gives colorCount 2.
            colorCount = payload.getPatternType() == YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE ?
                    makeupColors.size() + 1 : makeupColors.size();
            // The count check is skipped for ombre because its payload entries are not matched one
            // to one with slots; only entry 0 is read there.
            if (colorEntries.size() != colorCount && payload.getPatternType() != YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE) {
                throw new IllegalArgumentException("PeltaRel color count and payload color count are not the same. color size: " + colorCount +
                        ", payloadColors size: " + colorEntries.size());
            }

            int fadePriority = payload.getPriority();
            hueArray = new int[colorCount];
            saturationArray = new int[colorCount];
            valueArray = new int[colorCount];
            rArray = new int[colorCount];
            gArray = new int[colorCount];
            if (payload.isFadeEnabled()) {
                // With fade enabled the slots are filled in reverse: source index i runs from
                // colorCount-1 down to 0 while target slot j runs up. Example: colorCount 3 gives
                // pairs (2,0), (1,1), (0,2).
                for (int i = colorCount - 1, j = 0; i >= 0; --i, ++j) {
                    fillColorArrays(makeupColors, colorEntries, hueArray, saturationArray, valueArray,
                            rArray, gArray, i, j, payload.getPatternType(), fadePriority);
                }
            } else {
                for (int i = 0, j = 0; i < colorCount; ++i, ++j) {
                    fillColorArrays(makeupColors, colorEntries, hueArray, saturationArray, valueArray,
                            rArray, gArray, i, j, payload.getPatternType(), fadePriority);
                }
            }
            YMKPrimitiveData.ItemInfo itemInfo = LiveSettingCtrl.getCurrent().getStickerInfo(builder.getSetting(faceIndex).patternId);
            saturation = pickSaturation(payload, itemInfo);
            intensity = pickIntensity(payload, itemInfo);

            // The dye mode is taken from the first makeup color only. This is safe because the
            // list was checked to be non-empty above.
            dyeMode = makeupColors.get(0).getPeltaRelMode();

            switch (payload.getPatternType()) {
                case TWO_COLOR_PIGMENT:
                    patternType = 1;
                    break;
                case FULL_COLORS:
                    patternType = 2;
                    if (!StringUtils.isEmpty(payload.getName())) {
                        // The bitmap is only loaded for FULL_COLORS with a non-empty name.
                        // Otherwise any earlier patternBitmap stays, and applyFaces uses it only
                        // when patternType is 2.
                        patternBitmap = AssetUtils.loadBitmapFromAssets(payload.getName());
                    }
                    break;
                default:
                    patternType = 0;
                    break;
            }
            enableEffect.finish();
        }

        public final void fillColorArrays(List<YMKPrimitiveData.MakeupColor> makeupColors,
                                     List<PeltaRelPayload.ColorEntry> colorEntries, int[] hueArray,
                                     int[] saturationArray, int[] valueArray,
                                     int[] rArray, int[] gArray,
                                     int index, int shiftedIndex,
                                     YMKPrimitiveData.PeltaRelPatternType type, int priority) {
            // For FULL_COLORS the HSV slots all carry the fade priority, and the g slot is a fixed
            // 50. The payload entry's name goes into the r slot.
            if (type == YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS) {
                hueArray[shiftedIndex] = priority;
                saturationArray[shiftedIndex] = priority;
                valueArray[shiftedIndex] = priority;
                rArray[shiftedIndex] =  colorEntries.get(index).name;
                gArray[shiftedIndex] = 50;
            }
            else if (type == YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE) {
                hueArray[shiftedIndex] = makeupColors.get(0).getHue();
                saturationArray[shiftedIndex] = makeupColors.get(0).getSaturation();
                valueArray[shiftedIndex] = makeupColors.get(0).getValue();
                // In ombre mode only the slot past the last makeup color receives the payload
                // entry. The slots before it get zero in r and g.
                if (index > makeupColors.size() - 1) {
                    rArray[shiftedIndex] = colorEntries.get(0).name;
                    gArray[shiftedIndex] = colorEntries.get(0).weight;
                } else {
                    rArray[shiftedIndex] = 0;
                    gArray[shiftedIndex] = 0;
                }
            }
            else {
                // For other patterns both lists are read at the same index. The caller guarantees
                // their sizes match colorCount.
                hueArray[shiftedIndex] = makeupColors.get(index).getHue();
                saturationArray[shiftedIndex] = makeupColors.get(index).getSaturation();
                valueArray[shiftedIndex] = makeupColors.get(index).getValue();
                rArray[shiftedIndex] =  colorEntries.get(index).name;
                gArray[shiftedIndex] = colorEntries.get(index).weight;
            }
        }

        @Override
        public void onDisableEffect() {
            enableEffect = loadFeature("----- HAIR DYE onDisableEffect spend time:: ").start();
            // Kernel calls run on the controller's executor under the shared kernel lock, so they
            // do not race other users of the core. The timing session only measures the enqueue,
            // not the work.
            getExecutor(ApplyEffectCtrl.this).execute(new Runnable() {
                @Override
                public void run() {
                    ReentrantLock kernelLock = getFeatureLock(ApplyEffectCtrl.this);
                    kernelLock.lock();
                    try {
                        // A one-element zero array with colorCount 1 and zero strengths resets the
                        // core's hair dye state.
                        int[] tempArray = new int[] { 0 };
                        CUIVenusLive core = getCore(ApplyEffectCtrl.this);
                        core.setPeltaRelParameters(tempArray, tempArray, tempArray, tempArray, tempArray, UIPeltaRelMode.HAIR_DYE_GENERIC_MODE.swigValue(), 1,0f, 0f, 0f, 0f, 0);
                    } finally {
                        kernelLock.unlock();
                    }
                }
            });
            enableEffect.finish();
        }

        @Override
        public void applyFaces(List<Integer> successFaces, List<Integer> failedFaces) {
            enableEffect = loadFeature("----- HAIR DYE configure spend time:: ").start();
            getExecutor(ApplyEffectCtrl.this).execute(new Runnable() {
                @Override
                public void run() {
                    ReentrantLock kernelLock = getFeatureLock(ApplyEffectCtrl.this);
                    kernelLock.lock();
                    try {
                        // The pattern bitmap is only pushed to the filter for the full-colors
                        // pattern, before the parameters that select it.
                        if (patternBitmap != null && patternType == 2) {
                            getFilter(ApplyEffectCtrl.this).setPeltaRelPattern(patternBitmap);
                        }
                        CUIVenusLive core = getCore(ApplyEffectCtrl.this);
                        core.setPeltaRelParameters(hueArray, saturationArray, valueArray, rArray, gArray, dyeMode.swigValue(), colorCount,saturation, intensity, 0.7f, 0.75f, patternType);
                    } finally {
                        kernelLock.unlock();
                    }
                }
            });
            enableEffect.finish();
        }
    }

    public final class NecklaceFeature extends Object3dFeature {

        public NecklaceFeature(EffectBuilder builder) {
            super(BeautyMode.NECKLACE, builder);
        }
    }

    public final class HatEffect extends Object3dFeature {

        public HatEffect(EffectBuilder builder) {
            super(BeautyMode.HAT, builder);
        }
    }

    public static final class SingleColorConfig extends BaseFeatureHandler {

        public SingleColorConfig(BeautyMode branch) {
            super(branch);
        }


        @Override
        public void prepare(final EffectBuilder builder, final int faceIndex) {
            List<YMKPrimitiveData.MakeupColor> colors = builder.getSetting(faceIndex).colors;
            // An empty color list passes a null color to the handler instead of failing here.
            YMKPrimitiveData.MakeupColor first = !colors.isEmpty() ? colors.get(0) : null;
            enqueueWithColor(builder, faceIndex, first);
        }
    }

    public static final class PeltaRelBaseFeature extends BaseFeatureHandler {

        public PeltaRelBaseFeature() {
            super(BeautyMode.HAIR_DYE);
        }

        @Override
        public void prepare(final EffectBuilder builder, final int faceIndex) {
            super.prepare(builder, faceIndex);
        }

        @Override
        public void validate(EffectBuilder builder, int faceIndex) {
            super.validate(builder, faceIndex);
            // Hair dye also requires a non-null color list, checked after the base builder
            // validation.
            Preconditions2.checkNotNull(builder.getSetting(faceIndex).colors, "colors == null");
        }
    }

    public static class BaseFeatureHandler {

        public final FeatureStepHolder handler;

        public BaseFeatureHandler(BeautyMode branch) {
            this.handler = new FeatureStepHolder(branch);
        }

        public final void enqueue(final EffectBuilder builder, final int faceIndex) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handler.apply(builder, faceIndex);
                }
            });
        }

        public void prepare(final EffectBuilder builder, final int faceIndex) {
            enqueue(builder, faceIndex);
        }

        public void validate(EffectBuilder builder, int faceIndex) {
            FeatureConfiguration.safeApply(builder, faceIndex);
        }

        public final void enqueueWithColor(final EffectBuilder builder, final int faceIndex, final YMKPrimitiveData.MakeupColor color) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handler.applyColor(builder, faceIndex, color);
                }
            });
        }

        public final void release() {
            handler.release();
        }
    }

    public static final class Highlight3dValidator extends BaseFeatureHandler {
        public Highlight3dValidator(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void validate(EffectBuilder builder, int faceIndex) {
            super.validate(builder, faceIndex);
            // The payload is cast without a type check, so a payload of another type throws
            // ClassCastException. The caller records that face as failed. A null payload passes.
            HighlightContourSettings setting = (HighlightContourSettings) builder.getSetting(faceIndex).payload;
            if (setting == null) {
                return;
            }

            // Each present highlight or contour must use a pattern whose render type is 3D.
            // Otherwise the face setting is rejected.
            if (setting.getHighlight() != null && !LiveSettingCtrl.getCurrent().getStickerInfo(setting.getHighlight().getPatternId()).getRenderType().is3d()) {
                Log.debug("ApplyEffectCtrl", "HighlightSetting is not 3D");
                FeatureConfiguration.throwInvalidConfig(builder, faceIndex, null);
            }
            if (setting.getContour() != null && !LiveSettingCtrl.getCurrent().getStickerInfo(setting.getContour().getPatternId()).getRenderType().is3d()) {
                Log.debug("ApplyEffectCtrl", "ContourSetting is not 3D");
                FeatureConfiguration.throwInvalidConfig(builder, faceIndex, null);
            }
        }
    }

    public abstract static class FeatureConfiguration implements Applier {

        public static final int maxFaces = LiveMakeupCtrl.getMaxFaceCount();
        public final CLMakeupLiveFilter liveFilter;
        public final BeautyMode beautyMode;
        public final BaseFeatureHandler handler;
        public final List<Integer> successFaces = new ArrayList<>();
        public final List<Integer> failedFaces = new ArrayList<>();
        public final List<CLMakeupLiveFilter.MakeupLiveFeatures> liveFeatures;
        public final boolean singleFace;
        public final boolean skipLook;
        public boolean hasFaces;
        public boolean prepared;

        public SpendTimer.Session enableEffect;
        public SpendTimer.Session disableEffect;

        public FeatureConfiguration(ApplyEffectCtrl outer, BeautyMode beautyMode, BaseFeatureHandler handler, EffectBuilder builder, CLMakeupLiveFilter.MakeupLiveFeatures... extraFeatures) {
            this.liveFilter = ApplyEffectCtrl.getFilter(outer);
            this.beautyMode = beautyMode;
            this.handler = handler;

            // The singleFace flag is set from isMultiColor, and skipLook from isEnabled. Both
            // flags steer apply3 and prepareFace, so their meaning follows those builder calls.
            this.singleFace = EffectBuilder.isMultiColor(builder);
            this.skipLook = EffectBuilder.isEnabled(builder);

            this.liveFeatures = !CollectionUtils.isArrayEmpty(extraFeatures) ? ImmutableList.copyOf(extraFeatures) : Collections.emptyList();
        }

        public abstract void applyFaces(List<Integer> successFaces, List<Integer> failedFaces);
        public abstract void onPrepareFace(EffectBuilder builder, int faceIndex);

        public void onFaceEnabled(int faceIndex) {
        }

        public void onDisableEffect() {
        }
        public void onFacePrepared(int faceIndex) {}

        @Override
        public final boolean isActive() {
            return hasFaces;
        }

        @Nullable
        @Override
        public YMKPrimitiveData.Payload2 getResult() {
            return null;
        }

        @Override
        public final void apply3() {
            if (isActive()) {
                // The handler's posted steps are released before the faces are applied.
                handler.release();
                if (!skipLook) {
                    applyFaces(Collections.unmodifiableList(successFaces), Collections.unmodifiableList(failedFaces));
                    enableFeature();
                } else {
                    onDisableEffect();
                    disableFeature();
                }
            } else {
                if (!skipLook) {
                    onDisableEffect();
                }
                disableFeature();
            }
        }

        /**
         * Preparation runs at most once per instance; later calls do nothing even if the first one
         * failed.
         */
        public final void doPrepare(EffectBuilder builder) {
            if (prepared) {
                return;
            }
            prepared = true;
            try {
                // A mode mismatch or any other error is logged and swallowed, leaving hasFaces
                // false, so apply3 takes the disable path.
                checkBeautyMode(beautyMode, EffectBuilder.getBeautyMode(builder));
                prepareAllFaces(builder);
                if (!successFaces.isEmpty()) {
                    hasFaces = true;
                }
            } catch (UnsupportedBeautyModeException e) {
            	Log.error("FeatureConfiguration", "doPrepare UnsupportedBeautyModeException::" + e.getMessage());
            } catch (Throwable e) {
            	Log.errorWithThrowable("FeatureConfiguration", "doPrepare", e);
            }
        }

        /**
         * Any validation error is rethrown as IllegalArgumentException carrying the mode and
         * setting, with the original as its cause.
         */
        public static void safeApply(EffectBuilder builder, int faceIndex) {
            try {
                builder.validate(faceIndex);
            } catch (Throwable e) {
                throwInvalidConfig(builder, faceIndex, e);
            }
        }

        public static void checkBeautyMode(BeautyMode supported, BeautyMode current) {
            if (supported != current) {
                throw new UnsupportedBeautyModeException(supported, current);
            }
        }

        public static void throwInvalidConfig(@NonNull EffectBuilder builder, int faceIndex, @Nullable Throwable cause) {
            throw new IllegalArgumentException("Invalid ConfigurationBuilder" +
                    ". BeautyMode=" + EffectBuilder.getBeautyMode(builder) +
                    ", " + builder.getSetting(faceIndex), cause);
        }

        public final void enableFeature() {
            LiveSettingCtrl.getCurrent().activate(beautyMode);
            // Each extra live feature is switched on globally, then per face: on for faces that
            // succeeded, off for faces that failed.
            for (CLMakeupLiveFilter.MakeupLiveFeatures feature : liveFeatures) {
                liveFilter.setFeatureEnabled(feature, true);
                for (Integer faceIndex : successFaces) {
                    liveFilter.setFeatureEnabledForFace(feature, faceIndex, true);
                }
                for (Integer faceIndex : failedFaces) {
                    liveFilter.setFeatureEnabledForFace(feature, faceIndex, false);
                }
            }
            if (beautyMode.shouldBeSavedToLook()) {
                LiveSettingCtrl.getCurrent().markSavedToLook(YMKPrimitiveData.Payload2.EMPTY);
                LiveSettingCtrl.getCurrent().setReady(true);
            }
        }

        public final void disableFeature() {
            LiveSettingCtrl.getCurrent().deactivate(beautyMode);
            for (CLMakeupLiveFilter.MakeupLiveFeatures feature : liveFeatures) {
                liveFilter.setFeatureEnabled(feature, false);
                // Face index -1 is passed to turn the feature off for faces in general rather than
                // for one slot.
                liveFilter.setFeatureEnabledForFace(feature, -1, false);
            }
            if (beautyMode.shouldBeSavedToLook()) {
                LiveSettingCtrl.getCurrent().markSavedToLook(YMKPrimitiveData.Payload2.EMPTY);
                LiveSettingCtrl.getCurrent().setReady(true);
            }
        }

        /**
         * Validation runs before prepare, and any throw from either marks only this face as
         * failed; other faces still get prepared. The face-specific hooks are skipped when
         * skipLook is set.
         */
        public final boolean prepareFace(EffectBuilder builder, int faceIndex) {
            try {
                handler.validate(builder, faceIndex);
                handler.prepare(builder, faceIndex);
                if (!skipLook) {
                    onPrepareFace(builder, faceIndex);
                    onFacePrepared(faceIndex);
                    onFaceEnabled(faceIndex);
                }
                successFaces.add(faceIndex);
                return true;
            } catch (Throwable e) {
                Log.warn("FeatureConfiguration", "prepare faceIndex = " + faceIndex + ", " + e.getMessage());
                failedFaces.add(faceIndex);
                return false;
            }
        }

        public final void prepareAllFaces(EffectBuilder builder) {
            // In single-face mode only face 0 is prepared. Every remaining slot up to maxFaces is
            // copied into the same success or failed list. Example: maxFaces 3 and face 0
            // succeeding gives successFaces [0,1,2].
            if (singleFace) {
                // The first face's result is applied to every other face slot
                List<Integer> list = prepareFace(builder, 0) ? successFaces : failedFaces;
                for (int i = 1, size = maxFaces; i < size; ++i) {
                    list.add(i);
                }
            } else {
                for (int faceIndex = 0, size = maxFaces; faceIndex < size; ++faceIndex) {
                    prepareFace(builder, faceIndex);
                }
            }
        }



        public static final class UnsupportedBeautyModeException extends IllegalArgumentException {
            public UnsupportedBeautyModeException(BeautyMode supported, BeautyMode current) {
                super("Supported BeautyMode=" + supported +
                        ", Given BeautyMode=" + current);
            }
        }
    }

    public static final class EyeShadowData {
        public byte[][] leftMasks;
        public byte[][] intensityColors;
        public boolean hasEyeShadow;
    }

    public static final class MakeupSetting {
        public String patternId;
        public String paletteId;
        public String auxPatternId;
        public List<YMKPrimitiveData.MakeupColor> colors;
        public Object payload;
        public List<String> extraValues;
        public float lookVersion = -1;
        public int hiddenIntensity = -1;
        public int sizeIntensity = 0;

        @Override
        public String toString() {
            return "Setting [" +
                    "patternId='" + patternId +
                    "', paletteId='" + paletteId +
                    "', colors=" + colors +
                    ", lookVersion=" + lookVersion +
                    ", hiddenIntensity=" + hiddenIntensity +
                    ", sizeIntensity=" + sizeIntensity +
                    ']';
        }
    }

    public interface Applier {

        boolean isActive();

        @Nullable
        YMKPrimitiveData.Payload2 getResult();

        void apply3();
    }
}
