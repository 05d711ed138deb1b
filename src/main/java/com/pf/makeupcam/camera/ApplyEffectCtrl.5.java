package com.pf.makeupcam.camera;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.core.BaseVenusLive;
import com.torletro.youcammakeup.core.VenusLiveHolder;
import com.torletro.youcammakeup.jniproxy.CUIVenusLive;
import com.torletro.youcammakeup.jniproxy.UIPeltaRelMode;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import executor.ExecutorAdapter;
import validation.Preconditions2;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * Use to setup all makeup effect parameters
 */
public final class ApplyEffectCtrl {
    public static final Set<BeautyMode> supportedModes;
    public static final Predicate<YMKPrimitiveData.Effect> effectFilter;
    public static final Object sharedLock;

    public final LiveMakeupRenderer owner;
    public final CLMakeupLiveFilter liveFilter;
    public final int faceCount;
    public final ExecutorAdapter bitmapLoader;

    // Lock taken from the shared core instance
    public final BaseVenusLive coreInstance = VenusLiveHolder.getInstance();
    /**
     * Shares the core instance's lock, so holding it also blocks other users of that core.
     */
    public final ReentrantLock lock = coreInstance.getLock();
    public final Encoder buffers = new Encoder();

    public final Object monitor = new Object();

    public final class IndexedApplier implements Applier {
        public final int index;

        public IndexedApplier(int index) {
            this.index = index;
        }

        @Override
        public boolean isActive() {
            return true;
        }

        @Nullable
        @Override
        public YMKPrimitiveData.Payload2 getResult() {
            return null;
        }

        @Override
        public void apply3() {
            // The index is passed as the display rotation.
            ApplyEffectCtrl.getHost(ApplyEffectCtrl.this).setDisplayRotation(index);
        }
    }

    public final class FentaRixConfiguration extends FentaRixBaseConfiguration {

        public FentaRixConfiguration(EffectBuilder builder) {
            super(builder, EffectBuilder.getBeautyMode(builder), CLMakeupLiveFilter.MakeupLiveFeatures.FENTARIX);
        }

        @Override
        public void applyFaces(List<Integer> r3, List<Integer> g3) {
            // The timer wraps only the filter configuration call.
            spendTimer = ApplyEffectCtrl.loadFeature("----- FACE_ART configure spend time:: ").start();
            ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).configureFentaRix(template);
            spendTimer.stop();
        }

    }

    public static final TimeUnit timeUnit;

    public interface Applier {
        boolean isActive();

        @Nullable
        YMKPrimitiveData.Payload2 getResult();

        void apply3();
    }

    public abstract static class CompositeEffect implements Applier {
        public final List<Applier> effects;

        public CompositeEffect(Collection<Applier> effects) {
            // Takes an immutable copy, so later changes to the source collection do not affect it,
            // and null elements are rejected.
            this.effects = ImmutableList.copyOf(effects);
        }

        @Override
        public void apply3() {
            for (Applier effect : effects) {
                effect.apply3();
            }
        }
    }

    public static class CompositeApplier extends CompositeEffect {
        public CompositeApplier(Collection<Applier> effects) {
            super(effects);
        }

        @Override
        public boolean isActive() {
            // Active when any child is active; an empty composite is inactive.
            for (Applier effect : effects) {
                if (effect.isActive()) {
                    return true;
                }
            }
            return false;
        }

        @Nullable
        @Override
        public YMKPrimitiveData.Payload2 getResult() {
            return null;
        }
    }

    public static class ColorMerger {
        public static YMKPrimitiveData.MakeupColor withPeltaRelMode(final YMKPrimitiveData.MakeupColor object, UIPeltaRelMode peltaRelMode) {
            // Only salon mode carries an extra tag; every other mode, including null, gets an
            // empty string.
            String extra = UIPeltaRelMode.HAIR_DYE_SALON_MODE == peltaRelMode ? "salon" : "";
            return new YMKPrimitiveData.MakeupColor(object.getId(), object.getRed(), object.getGreen(), object.getBlue(), object.getAlpha(), object.getHue(),
                    object.getSaturation(), object.getBrightness(), object.getShade(), extra);
        }

        public static List<YMKPrimitiveData.MakeupColor> mergeColors(final List<YMKPrimitiveData.MakeupColor> current, final List<YMKPrimitiveData.MakeupColor> toApply) {
            // Merging needs two non-empty lists of equal length; in every other case the incoming
            // list is returned as given, and that may be null or empty.
            if (!CollectionUtils.isCollectionEmpty(current) && !CollectionUtils.isCollectionEmpty(toApply) && current.size() == toApply.size()) {
                Function<YMKPrimitiveData.MakeupColor, String> makeupColorStringFuntion = new Function<YMKPrimitiveData.MakeupColor, String>() {
                    @NonNull
                    @Override
                    public String apply(@NullableDecl YMKPrimitiveData.MakeupColor input) {
                        // A null entry maps to an empty name, so a null slot never throws here and
                        // can match another null slot.
                        return (input != null) ? input.getName() : "";
                    }
                };
                final List<String> currentNames = Lists.transform(current, makeupColorStringFuntion);
                final List<String> toApplyNames = Lists.transform(toApply, makeupColorStringFuntion);
                List<YMKPrimitiveData.MakeupColor> list = new ArrayList<>();
                // Remaps only when every incoming name already appears in the current list and the
                // first names match, ignoring case; otherwise the incoming colors are used
                // unchanged. For example, current [A, B] and incoming [a, B] are remapped, while
                // current [A, B] and incoming [B, A] pass through, because the first names differ.
                if (currentNames.containsAll(toApplyNames) && currentNames.get(0).equalsIgnoreCase(toApplyNames.get(0))) {
                    for (int i = 0; i < toApply.size(); ++i) {
                        // Pairs by position, so incoming color i takes the hair dye mode of
                        // current color i, even when the names at that index differ.
                        list.add(withPeltaRelMode(toApply.get(i), current.get(i).getPeltaRelMode()));
                    }
                } else {
                    list.addAll(toApply);
                }
                return list;
            }
            return toApply;
        }
    }

    public static final class FeatureQueue {
        public final Collection<Runnable> tasks = new ArrayList<>();
        public final BeautyMode mode;

        public FeatureQueue(BeautyMode mode) {
            this.mode = mode;
        }

        public void add(Runnable task) {
            tasks.add(task);
        }

        public void storeColors(@NonNull EffectBuilder builder, int i) {
            storeNames(builder, i);
            LiveSettingCtrl.getCurrent().putColors(mode, builder.getSetting(i).colors);
        }

        public void storeColorOption(@NonNull EffectBuilder builder, int i, YMKPrimitiveData.MakeupColor colorOption) {
            storeNames(builder, i);
            LiveSettingCtrl.getCurrent().putColor(mode, colorOption);
        }

        public final void storeNames(@NonNull EffectBuilder builder, int i) {
            LiveSettingCtrl.getCurrent().putModeName(mode, builder.getSetting(i).patternId);
            LiveSettingCtrl.getCurrent().putColorName(mode, builder.getSetting(i).paletteId);
            LiveSettingCtrl.getCurrent().putModeGroup(mode, builder.getSetting(i).auxPatternId);
            LiveSettingCtrl.getCurrent().putModePayload(mode, builder.getSetting(i).payload);
        }

        /**
         * Runs tasks in the order they were added. Tasks are not removed, so a second call runs
         * them all again.
         */
        public void runAll() {
            for (Runnable task : tasks) {
                task.run();
            }
        }
    }

    public static class BaseFeatureHandler {
        public final FeatureQueue handler;

        public BaseFeatureHandler(BeautyMode mode) {
            this.handler = new FeatureQueue(mode);
        }

        /**
         * Capture the builder and index; nothing is written to the settings until release runs the
         * queue.
         */
        public final void enqueue(final EffectBuilder builder, final int i) {
            handler.add(new Runnable() {
                @Override
                public void run() {
                    handler.storeColors(builder, i);
                }
            });
        }

        public final void enqueueWithColor(final EffectBuilder builder, final int i, final YMKPrimitiveData.MakeupColor colorOption) {
            handler.add(new Runnable() {
                @Override
                public void run() {
                    handler.storeColorOption(builder, i, colorOption);
                }
            });
        }

        public void prepare(EffectBuilder builder, int i) {
            enqueue(builder, i);
        }

        public void validate(EffectBuilder builder, int i) {
            // The base check defers to the shared configuration check; subclasses that override
            // without calling super skip it.
            FeatureConfiguration.safeApply(builder, i);
        }

        public final void release() {
            handler.runAll();
        }
    }

    public static final class HighlightValidator extends BaseFeatureHandler {
        public HighlightValidator(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void validate(EffectBuilder builder, int i) {
            super.validate(builder, i);
            ContourHighlightSetting setting = (ContourHighlightSetting) builder.getSetting(i).payload;
            if (setting == null) {
                return;
            }
            // The highlight and contour parts are each optional, but any part that is present must
            // be a 3D sticker.
            if (setting.getHighlight() != null &&
                    !LiveSettingCtrl.getCurrent().getStickerInfo(setting.getHighlight().getItemId()).getSpec().isThreeDimensional()) {
                Log.debug("ApplyEffectCtrl", "HighlightSetting is not 3D");
                FeatureConfiguration.throwInvalidConfig(builder, i, null);
            }
            if (setting.getContour() != null &&
                    !LiveSettingCtrl.getCurrent().getStickerInfo(setting.getContour().getItemId()).getSpec().isThreeDimensional()) {
                Log.debug("ApplyEffectCtrl", "ContourSetting is not 3D");
                FeatureConfiguration.throwInvalidConfig(builder, i, null);
            }
        }
    }

    public static final class SingleColorConfig extends BaseFeatureHandler {
        public SingleColorConfig(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void prepare(EffectBuilder builder, int i) {
            List<YMKPrimitiveData.MakeupColor> colors = builder.getSetting(i).colors;
            // An empty color list stores a null color option rather than throwing.
            enqueueWithColor(builder, i, !colors.isEmpty() ? colors.get(0) : null);
        }
    }

    public static class PaletteOnlyValidator extends BaseFeatureHandler {
        public PaletteOnlyValidator(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void prepare(EffectBuilder builder, int i) {
            // Always reads setting 0 and its first color, whatever i is. An empty color list
            // throws here, since prepare does not run the validation check.
            enqueueWithColor(builder, i, builder.getSetting(0).colors.get(0));
        }

        @Override
        public void validate(EffectBuilder builder, int i) {
            // Checks setting 0 only, and rejects a missing palette id or a null or empty color
            // list.
            if (builder.getSetting(0).paletteId == null || builder.getSetting(0).colors == null || builder.getSetting(0).colors.isEmpty()) {
                throw new IllegalArgumentException("PaletteOnlySetting");
            }
        }
    }

    public static final class AlmeZaApplier extends BaseFeatureHandler {
        public AlmeZaApplier(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void prepare(final EffectBuilder builder, final int i) {
            handler.add(new Runnable() {
                @Override
                public void run() {
                    handler.storeColors(builder, i);
                    LiveSettingCtrl.getCurrent().setSequence(builder.getSetting(i).sizeIntensity);
                }
            });
        }
    }

    public static final class EyebrowHandler extends BaseFeatureHandler {
        public EyebrowHandler(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void prepare(final EffectBuilder builder, final int i) {
            final List<YMKPrimitiveData.MakeupColor> colors = builder.getSetting(i).colors;
            // Copies the first color, or uses a zero color when the list is empty. Only its red
            // channel is passed into the eyebrow parameters.
            final YMKPrimitiveData.MakeupColor color = !colors.isEmpty() ? new YMKPrimitiveData.MakeupColor(colors.get(0)) : new YMKPrimitiveData.MakeupColor(0);
            Object payload = builder.getSetting(i).payload;
            if ((payload instanceof ImageFilterConfig)) {
                final ImageFilterConfig configuration = (ImageFilterConfig) payload;
                // Mode, source alpha and masks are resolved now, while the builder is read; the
                // runnable only uses these captured values.
                final VN_EyebrowMode mode = CUIVenusLive.eyebrowModeOf(LiveSettingCtrl.getCurrent().getStickerInfo(builder.getSetting(i).patternId).getAttributes().getVenusCode());
                final float sourceAlpha = builder.getSetting(i).lookVersion;
                List<YMKPrimitiveData.Mask> masks = LiveSettingCtrl.getCurrent().getMasks(builder.getSetting(i).patternId);
                //check mask
                if (masks.isEmpty()) {
                    throw new IllegalArgumentException("Eyebrow's mask is not valid!");
                }
                final YMKPrimitiveData.Mask mask = masks.get(0);
                handler.add(new Runnable() {
                    @Override
                    public void run() {
                        LiveEffectParams.EyebrowParams.CameraPresetHolder params = new LiveEffectParams.EyebrowParams.CameraPresetHolder(mode, color.getRed(), configuration.getRadius(),
                                configuration.getOffsetX(), configuration.getOffsetY(), configuration.getStrength(), configuration.getSmoothness(), mask.getWidth(), configuration.getSharpness(), configuration.getContrast(), mask.getOriginX(), mask.getOriginY(),
                                LiveSettingCtrl.getCurrent().getStickerInfo(builder.getSetting(i).patternId).getSpec().isThreeDimensional());
                        // The color option is stored before the align mode and source alpha are
                        // set.
                        handler.storeColorOption(builder, i, color);
                        LiveSettingCtrl.getCurrent().setAlignMode(params);
                        LiveSettingCtrl.getCurrent().setSourceAlpha(sourceAlpha);
                    }
                });
            } else {
                throw new IllegalArgumentException("Eyebrow's payload is not valid!");
            }
        }

        @Override
        public void validate(EffectBuilder builder, int i) {
            super.validate(builder, i);
            // Rejects a sticker that is not 3D after the shared check; the Throwable is passed
            // through as the cause.
            if (!LiveSettingCtrl.getCurrent().getStickerInfo(builder.getSetting(i).patternId).getSpec().isThreeDimensional()) {
                Log.debug("ApplyEffectCtrl", "EyebrowSetting, not 3D");
                FeatureConfiguration.throwInvalidConfig(builder, i, new Throwable("EyebrowSetting, not 3D"));
            }
        }
    }

    public static final class ReshapeValidator extends BaseFeatureHandler {
        public final BeautyMode mode;

        public ReshapeValidator(BeautyMode mode) {
            super(mode);
            this.mode = mode;
        }

        @Override
        public void validate(EffectBuilder builder, int i) {
            // Only payloads of this type are checked; an intensity of zero, or of -1000 or lower,
            // is rejected. Any other payload type passes.
            Object payload = builder.getSetting(0).payload;
            if ((payload instanceof UnsetIntensity)) {
                IntensityHolder settings = (UnsetIntensity) payload;
                if (settings.getIntensity() <= -1000 || settings.getIntensity() == 0) {
                    throw new IllegalArgumentException("Reshape Configuration: " + mode);
                }
            }
        }
    }

    public static final class TeethWhitenValidator extends BaseFeatureHandler {
        public TeethWhitenValidator() {
            super(BeautyMode.TEETH_WHITENER);
        }

        @Override
        public void validate(EffectBuilder builder, int i) {
            Object payload = builder.getSetting(0).payload;
            // The payload must be this type with a value above zero, so zero and negative values
            // are both rejected.
            if (!(payload instanceof ZeroIntensity)) {
                throw new IllegalArgumentException("Teeth whiten Configuration");
            } else if (((ZeroIntensity) payload).getValue() <= 0) {
                throw new IllegalArgumentException("Teeth whiten Configuration");
            }
        }
    }

    public static final class Object3dMaskValidation extends BaseFeatureHandler {

        public Object3dMaskValidation(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void validate(EffectBuilder builder, int i) {
            if (TextUtils.isEmpty(builder.getSetting(i).patternId)) {
                throw new IllegalArgumentException("Object3dConfiguration pattern is empty");
            }
            List<YMKPrimitiveData.Mask> masks = LiveSettingCtrl.getCurrent().getMasks(builder.getSetting(i).patternId);
            //check mask
            if (CollectionUtils.isCollectionEmpty(masks) || TextUtils.isEmpty(masks.get(0).getTexturePath())) {
                throw new IllegalArgumentException("Object3dConfiguration mask is empty");
            }
        }
    }

    public static final class EarringValidation extends BaseFeatureHandler {

        public EarringValidation(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void validate(EffectBuilder builder, int i) {
            if (TextUtils.isEmpty(builder.getSetting(i).patternId)) {
                throw new IllegalArgumentException("Object3dConfiguration pattern is empty");
            }

            List<YMKPrimitiveData.Mask> masks = LiveSettingCtrl.getCurrent().getMasks(builder.getSetting(i).patternId);
            //check mask
            if (CollectionUtils.isCollectionEmpty(masks) || TextUtils.isEmpty(masks.get(0).getMaskPath()) || TextUtils.isEmpty(masks.get(0).getAlphaPath())) {
                throw new IllegalArgumentException("Object3dConfiguration mask is empty");
            }
        }
    }

    public static final class FentaRixValidation extends BaseFeatureHandler {
        public FentaRixValidation(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void prepare(final EffectBuilder builder, final int i) {
            final MakeupSetting setting = builder.getSetting(i);
            final BeautyMode mode = EffectBuilder.getBeautyMode(builder);
            handler.add(new Runnable() {
                @Override
                public void run() {
                    if (!CollectionUtils.isCollectionEmpty(setting.extraValues)) {
                        List<String> fentaRixIds = new ArrayList<>();
                        List<String> fentaRixLayer2Ids = new ArrayList<>();
                        // Sorts sticker ids by their mode. Face art and layer 2 ids are stored as
                        // lists, and any other mode stores the id as its mode name; a later id of
                        // the same mode replaces an earlier one.
                        for (String id : setting.extraValues) {
                            YMKPrimitiveData.ItemInfo itemInfo = LiveSettingCtrl.getCurrent().getStickerInfo(id);
                            if (itemInfo.getBeautyMode() == BeautyMode.FACE_ART) {
                                fentaRixIds.add(id);
                            } else if (itemInfo.getBeautyMode() == BeautyMode.FACE_ART_LAYER_2) {
                                fentaRixLayer2Ids.add(id);
                            } else {
                                LiveSettingCtrl.getCurrent().putModeName(itemInfo.getBeautyMode(), id);
                            }
                        }
                        if (!CollectionUtils.isCollectionEmpty(fentaRixIds)) {
                            LiveSettingCtrl.getCurrent().putModeStrings(BeautyMode.FACE_ART, fentaRixIds);
                        }
                        if (!CollectionUtils.isCollectionEmpty(fentaRixLayer2Ids)) {
                            LiveSettingCtrl.getCurrent().putModeStrings(BeautyMode.FACE_ART_LAYER_2, fentaRixLayer2Ids);
                        }
                    } else {
                        // With no extra values, choosing one of lip art or face art clears the
                        // other's stored name, and for lip art also its color and payload.
                        if (mode == BeautyMode.LIP_ART) {
                            LiveSettingCtrl.getCurrent().putModeName(BeautyMode.FACE_ART, null);
                        } else if (mode == BeautyMode.FACE_ART) {
                            LiveSettingCtrl.getCurrent().putModeName(BeautyMode.LIP_ART, null);
                            LiveSettingCtrl.getCurrent().putColorName(BeautyMode.LIP_ART, null);
                            LiveSettingCtrl.getCurrent().putModePayload(BeautyMode.LIP_ART, null);
                        }
                    }
                }
            });
            // The clear and sort runnable is queued before the default color storing, so it runs
            // first in release.
            super.prepare(builder, i);
        }

        @Override
        public void validate(EffectBuilder builder, int i) {

            if (!CollectionUtils.isCollectionEmpty(builder.getSetting(i).extraValues)) {
                for (String stickerId : builder.getSetting(i).extraValues) {
                    checkPattern(stickerId, EffectBuilder.getBeautyMode(builder));
                }
            } else {
                checkPattern(builder.getSetting(i).patternId, EffectBuilder.getBeautyMode(builder));
            }
        }

        public final void checkPattern(String stickerId, BeautyMode mode) {
            if (TextUtils.isEmpty(stickerId)) {
                throw new IllegalArgumentException("FentaRixConfiguration pattern is empty");
            }
            // Lip art accepts 2D stickers; every other mode requires 3D.
            if (!LiveSettingCtrl.getCurrent().getStickerInfo(stickerId).getSpec().isThreeDimensional() && mode != BeautyMode.LIP_ART) {
                throw new IllegalArgumentException("FentaRixConfiguration pattern is 2D. Skip it.");
            }
        }
    }

    public static final class LipstickModeHandler extends BaseFeatureHandler {
        public LipstickModeHandler(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void prepare(EffectBuilder builder, int i) {
            BeautyMode mode = EffectBuilder.getBeautyMode(builder);
            if (mode == BeautyMode.LIP_ART) {
                // Lip art and lipstick exclude each other, so choosing one clears the other's
                // stored state. This runs right away in prepare, not when the queue is released.
                LiveSettingCtrl.getCurrent().putModeName(BeautyMode.LIP_STICK, null);
                LiveSettingCtrl.getCurrent().putColorName(BeautyMode.LIP_STICK, null);
                LiveSettingCtrl.getCurrent().putModePayload(BeautyMode.LIP_STICK, null);
            } else if (EffectBuilder.getBeautyMode(builder) == BeautyMode.LIP_STICK) {
                LiveSettingCtrl.getCurrent().putModeName(BeautyMode.LIP_ART, null);
                LiveSettingCtrl.getCurrent().putColorName(BeautyMode.LIP_ART, null);
                LiveSettingCtrl.getCurrent().putModePayload(BeautyMode.LIP_ART, null);
            }
            super.prepare(builder, i);
        }
    }

    public static class EffectGroup {
        public final BeautyMode mode;
        public final List<YMKPrimitiveData.Effect> effects;

        public EffectGroup(EffectGroupBuilder builder) {
            this.mode = builder.mode;
            this.effects = builder.effects;
        }

        public BeautyMode getMode() {
            return mode;
        }

        public List<YMKPrimitiveData.Effect> getEffects() {
            return effects;
        }

        public static class EffectGroupBuilder {
            public BeautyMode mode = BeautyMode.UNDEFINED;
            public List<YMKPrimitiveData.Effect> effects = Collections.emptyList();

            public EffectGroup build() {
                return new EffectGroup(this);
            }

            public EffectGroupBuilder setMode(BeautyMode ___mode) {
                this.mode = ___mode;
                return this;
            }

            public EffectGroupBuilder setEffects(List<YMKPrimitiveData.Effect> ___effects) {
                // A null or empty list is ignored, so the effects stay at the empty default and
                // are never null.
                if (!CollectionUtils.isCollectionEmpty(___effects)) {
                    this.effects = ___effects;
                }
                return this;
            }
        }
    }

    public static final class PeltaRelBaseFeature extends BaseFeatureHandler {

        public PeltaRelBaseFeature() {
            super(BeautyMode.HAIR_DYE);
        }

        @Override
        public void prepare(final EffectBuilder builder, final int i) {
            handler.add(new Runnable() {
                @Override
                public void run() {
                    handler.storeColors(builder, i);
                }
            });
        }

        @Override
        public void validate(EffectBuilder builder, int i) {
            super.validate(builder, i);
            // Colors may be empty but not null.
            Preconditions2.checkNotNull(builder.getSetting(i).colors, "colors == null");
        }
    }

    public static final class MakeupSetting {
        public String patternId;
        public String paletteId;
        public String auxPatternId;
        public List<YMKPrimitiveData.MakeupColor> colors;
        public Object payload;
        public List<String> extraValues;
        /**
         * Defaults of -1 mark the value as not set.
         */
        public float lookVersion = -1.0F;
        public int hiddenIntensity = -1;
        public int sizeIntensity = 0;

        @Override
        public String toString() {
            return "Setting [patternId='" + patternId + "', paletteId='" + paletteId + "', colors=" + colors + ", lookVersion=" + lookVersion
                    + ", hiddenIntensity=" + hiddenIntensity + ", sizeIntensity=" + sizeIntensity + "]";
        }
    }

    public final class BackgroundApplier implements Applier {
        public BackgroundSetting setting;

        public BackgroundApplier(EffectBuilder builder) {
            // A reset builder leaves the setting null, so apply3 clears the background and
            // disables the mode.
            if (EffectBuilder.isReset(builder)) {
                setting = null;
            } else {
                Object payload = builder.getSetting(0).payload;
                // A payload of any other type also leaves the setting null, and that is treated
                // the same as a reset.
                if (payload instanceof BackgroundSetting) {
                    setting = (BackgroundSetting) payload;
                }
            }
        }

        @Override
        public boolean isActive() {
            return setting != null;
        }

        @Nullable
        @Override
        public YMKPrimitiveData.Payload2 getResult() {
            return null;
        }

        @Override
        public void apply3() {
            // The host is updated before the stored payload, and null is passed through to it on
            // reset.
            ApplyEffectCtrl.getHost(ApplyEffectCtrl.this).setBackground(setting);
            LiveSettingCtrl settingCtrl = LiveSettingCtrl.getCurrent();
            BeautyMode mode = BeautyMode.BACKGROUND;
            settingCtrl.putModePayload(mode, setting);
            if (setting != null) {
                LiveSettingCtrl.getCurrent().enableMode(mode);
            } else {
                LiveSettingCtrl.getCurrent().disableMode(mode);
            }
        }
    }

    public final class FenveBexConfiguration implements Applier {
        public final EffectBuilder builder;
        public final LipstickConfiguration lipstick;
        public final FentaRixConfiguration fentaRix;

        public FenveBexConfiguration(EffectBuilder builder) {
            this.builder = builder;
            lipstick = new LipstickConfiguration(builder);
            fentaRix = new FentaRixConfiguration(builder);
        }

        @Override
        public boolean isActive() {
            return lipstick.isActive() || fentaRix.isActive();
        }

        @Nullable
        @Override
        public YMKPrimitiveData.Payload2 getResult() {
            return null;
        }

        @Override
        public void apply3() {
            boolean lipstickActive = lipstick.isActive();
            boolean fentaRixActive = fentaRix.isActive();
            // An inactive face art is applied before an active lipstick
            if (lipstickActive != fentaRixActive && !fentaRixActive) {
                fentaRix.apply3();
                lipstick.apply3();
            } else {
                lipstick.apply3();
                fentaRix.apply3();
            }
            // Reads the active flags again after applying, so the stored state reflects any change
            // that apply3 made to either part.
            LiveSettingCtrl.getCurrent().putModeState(BeautyMode.LIP_ART, new FenveBexComponents(lipstick.isActive(), fentaRix.isActive()));
            List<String> extraValues = builder.getSetting(0).extraValues;
            if (!CollectionUtils.isCollectionEmpty(extraValues)) {
                for (String id : extraValues) {
                    YMKPrimitiveData.ItemInfo itemInfo = LiveSettingCtrl.getCurrent().getStickerInfo(id);
                    if (itemInfo != null) {
                        BeautyMode mode = itemInfo.getBeautyMode();
                        BeautyMode fentaRixMode = BeautyMode.FACE_ART;
                        // Enables face art only when an extra value is a face art sticker and face
                        // art is still active. Stickers of other modes are not enabled here.
                        if (mode == fentaRixMode && fentaRix.isActive()) {
                            LiveSettingCtrl.getCurrent().enableMode(fentaRixMode);
                        }
                    }
                }
            }
        }

        public void prepare() {
            // Each part is prepared inside its own try block, so a failure in lipstick still lets
            // face art prepare. Errors are only logged and never rethrown.
            try {
                lipstick.prepare(builder);
            } catch (Throwable e) {
                Log.warn("ApplyEffectCtrl", "prepare lipstick in FenveBexConfiguration failed", e);
            }
            try {
                fentaRix.prepare(builder);
            } catch (Throwable e) {
                Log.warn("ApplyEffectCtrl", "prepare face art in FenveBexConfiguration failed", e);
            }
        }
    }

}
