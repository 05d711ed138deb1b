package com.pf.makeupcam.camera;

import android.graphics.Bitmap;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.core.BaseVenusLive;
import com.torletro.youcammakeup.core.VenusLiveHolder;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Ordering;
import com.google.common.collect.Range;
import com.pf.common.utility.ImageUtils2;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import app.context.PfCommon;
import futures.FutureUtils;
import imaging.BitmapUtils;
import timing.SpendTimer;
import validation.Preconditions2;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class ApplyEffectCtrl {
    public static final Set<BeautyMode> fenveBexExclusiveModes;
    public static final Set<BeautyMode> accessoryModes;
    public static final Set<BeautyMode> supportedModes;
    public static final Predicate<YMKPrimitiveData.Effect> effectFilter;
    public static final List<BeautyMode> orderedModes;
    public static final Object lock;
    public static final TimeUnit timeUnit;
    public static final Range<Float> intensityRange;
    public static final Range<Float> intensityRange2;
    public String cacheKey;
    public VN_EyebrowMode eyebrowMode;
    public PointF[] facePoints;
    public final BaseVenusLive engine = VenusLiveHolder.getInstance();
    public final ReentrantLock kernelLock = engine.getLock();
    public final Buffers buffers = new Buffers();
    public final Object monitor = new Object();
    public final LiveMakeupRenderer owner;
    public final int faceCount;
    public final CLMakeupLiveFilter liveFilter;
    public final Executor executor;
    public final lw.t_2 bitmapLoader;

    public static final class LinkedHashMap24<K, V>
            extends LinkedHashMap<K, V> {

        private Function<? super K, ? extends V> defaultMappingFunction;

        @Nullable
        public V getOrCompute(K key, @NonNull Function<? super K, ? extends V> defaultMappingFunction) {
            // A key whose value is null is treated as absent and computed again. A computed null
            // is not stored, so the next call computes again.
            Preconditions2.checkNotNull(defaultMappingFunction);
            V entry = get(key);
            if (entry == null) {
                V ret = defaultMappingFunction.apply(key);
                if (ret != null) {
                    put(key, ret);
                    return ret;
                }
            }
            // This is null when the function returned null, and the stored value when one was
            // found.
            return entry;
        }

        @Nullable
        public V getOrComputeDefault(K key) {
            // This has the same contract as getOrCompute, but uses the function set through
            // setDefaultMappingFunction.
            return getOrCompute(key, defaultMappingFunction);
        }

        public LinkedHashMap24<K, V> setDefaultMappingFunction(@Nullable Function<? super K, ? extends V> function) {
            defaultMappingFunction = function;
            return LinkedHashMap24.this;
        }
    }

    @FunctionalInterface
    public interface BufferBuilder {

        Object create(EffectConfig effectConfig);
    }

    @FunctionalInterface
    public interface ConfigFactory {

        ConfigFactory.Configuration2 createConfiguration(EffectGroup effectGroup);

        final class Configuration2 {

            public final boolean enabled;
            public final String label;

            public Configuration2(ConfigurationBuilder clBuilder) {
                enabled = clBuilder.enabled;
                label = clBuilder.label;
            }

            public static final class ConfigurationBuilder {

                public boolean enabled;
                public String label;

                public ConfigFactory.Configuration2 build() {
                    return new ConfigFactory.Configuration2(this);
                }

                public ConfigFactory.Configuration2.ConfigurationBuilder setLabel(String s) {
                    label = s;
                    return ConfigFactory.Configuration2.ConfigurationBuilder.this;
                }

                public ConfigFactory.Configuration2.ConfigurationBuilder setEnabled(boolean v) {
                    enabled = v;
                    return ConfigFactory.Configuration2.ConfigurationBuilder.this;
                }
            }
        }
    }

    public interface Applier {

        boolean isActive();

        @Nullable
        YMKPrimitiveData.Payload2 getResult();

        void apply();
    }

    public static class CompositeApplier
            extends CompositeEffect {

        public CompositeApplier(Collection<Applier> collection) {
            super(collection);
        }

        /**
         * The composite is active if any child is active. With no children it is inactive.
         */
        @Override
        public boolean isActive() {
            for (Applier v : effects) {
                if (v.isActive()) {
                    return true;
                }
            }
            return false;
        }

        @Nullable
        @Override
        public YMKPrimitiveData.Payload2 getResult() {
            // A composite has no single result of its own.
            return null;
        }
    }

    public final class EyeWearEffect
            extends Object3dFeature {

        public EyeWearEffect(EffectBuilder clEffectBuilder) {
            super(BeautyMode.EYE_WEAR, clEffectBuilder);
        }
    }

    public final class FentaRixConfiguration
            extends FentaRixBaseConfiguration {

        public FentaRixConfiguration(EffectBuilder clBuilder) {
            super(clBuilder, EffectBuilder.getBeautyMode(clBuilder), CLMakeupLiveFilter.MakeupLiveFeatures.FENTARIX);
        }

        @Override
        public void applyFaces(List<Integer> list, List<Integer> list2) {
            // The timer measures only the face-art mode update. Both list arguments are not read.
            SpendTimer k = loadFeature("----- FACE_ART configure spend time:: ").start();
            liveFilter.updateFentaRixModes(fenveBexExclusiveModes);
            k.stop();
        }
    }

    public final class ModeEffect
            extends StatelessConfiguration {

        public ModeEffect(
                BeautyMode mode,
                EffectBuilder clEffect) {
            // The validator is created for the same mode, with no second argument.
            super(mode, clEffect, new ReshapeValidator(mode, null));
        }
    }

    public static Bitmap[] loadMaskBitmaps(String styleName) {
        Bitmap[] masks = new Bitmap[2];
        List<YMKPrimitiveData.Mask> modeMasks = LiveSettingCtrl.getCurrent().getMasks(styleName);
        for (int i = 0; i < modeMasks.size(); i++) {
            Bitmap maskBitmap = BitmapUtils.decodeBitmap(PfCommon.getContext(), modeMasks.get(i).getMaskPath());
            if (maskBitmap != null) {
                // Slot 0 holds the left mask and slot 1 the right. A later mask for the same side
                // replaces an earlier one. Masks that fail to decode, or that have any other
                // position, leave their slot null.
                if (modeMasks.get(i).getPosition() == YMKPrimitiveData.Mask.Position.LEFT) {
                    masks[0] = maskBitmap;
                }

                if (modeMasks.get(i).getPosition() == YMKPrimitiveData.Mask.Position.RIGHT) {
                    masks[1] = maskBitmap;
                }
            }
        }
        return masks;
    }

    public static int countMasks(@NonNull String effectId) {
        return LiveSettingCtrl.getCurrent().getMasks(effectId).size();
    }

    public static byte[][] loadMaskAlphaBytes(@NonNull String effectId) {
        List<YMKPrimitiveData.Mask> masks = LiveSettingCtrl.getCurrent().getMasks(effectId);
        byte[][] aa = new byte[masks.size()][];
        for (int i = 0; i < masks.size(); i++) {
            Bitmap stripe = BitmapUtils.decodeBitmapWithOptions(PfCommon.getContext(), masks.get(i).getMaskPath(), EyeModel.DECODE_OPTIONS);
            // A mask that fails to decode stops the whole load here instead of leaving a gap in
            // the array.
            Bitmap mask = Preconditions2.checkNotNull(stripe).extractAlpha();
            ImageUtils2.recycleBitmap(stripe);
            aa[i] = EyeModel.bitmapToAlphaBytes(mask);
        }
        return aa;
    }

    public static int[] buildColorIndices(String styleName, List<YMKPrimitiveData.MakeupColor> colors) {
        int i = countMasks(styleName);
        int[] indices = new int[i];
        for (int j = 0; j < i; j++) {
            // There is one entry per mask. Missing colors are padded with 0 and extra colors are
            // ignored. For example, 3 masks and 2 colors give {c0, c1, 0}.
            indices[j] = (colors.size() > j) ? colors.get(j).getColor() : 0;
        }
        return indices;
    }

    public static byte[] loadFirstMaskBytes(@NonNull String effectId) {
        List<YMKPrimitiveData.Mask> maskList = LiveSettingCtrl.getCurrent().getMasks(effectId);
        byte[] mask = new byte[0];
        // With no masks the result is a zero-length array. Otherwise the first mask's auxiliary
        // image is used, not its mask path.
        if (!maskList.isEmpty())
            mask = LiveMakeupCtrl.bitmapToBytes(BitmapUtils.decodeBitmap(PfCommon.getContext(), maskList.get(0).getAuxiliaryImagePath()));
        return mask;
    }

    public static EyeShadowData buildEyeShadowData(MakeupSettingsList settings) {

        EyeShadowData eyeShadow = new EyeShadowData();

        List<byte[]> segmentLeftMask = new ArrayList<>();
        List<byte[]> segmentRightMask = new ArrayList<>();

        for (MakeupSettingsList.MakeupColorSetting makeupColorSetting : settings.getSettings()) {
            List<YMKPrimitiveData.Mask> shadowMask = LiveSettingCtrl.getCurrent().getMasks(makeupColorSetting.getItemName());
            // The blend mode is used as an index into the item's mask list. Settings whose index
            // is past the end are skipped.
            if (makeupColorSetting.getBlendMode() < shadowMask.size()) {
                YMKPrimitiveData.Mask mask = shadowMask.get(makeupColorSetting.getBlendMode());
                Bitmap stripeBitmap = EyeModel.loadMaskBitmap(PfCommon.getContext(), mask);
                if (stripeBitmap != null) {
                    Bitmap alphaBitmap = stripeBitmap.extractAlpha();
                    // The decoded stripe is recycled once its alpha has been extracted. Only the
                    // alpha copy is read after this point.
                    ImageUtils2.recycleBitmap(stripeBitmap);

                    byte[] leftMask = EyeModel.bitmapToAlphaBytes(alphaBitmap);

                    YMKPrimitiveData.Mask.EyeShadowSide side = mask.getEyeShadowSide();
                    if (side == YMKPrimitiveData.Mask.EyeShadowSide.LEFT) {
                        segmentLeftMask.add(leftMask);
                        eyeShadow.hasEyeShadow = true;
                    } else if (side == YMKPrimitiveData.Mask.EyeShadowSide.RIGHT) {
                        segmentRightMask.add(leftMask);
                        eyeShadow.hasEyeShadow = true;
                    } else {
                        segmentLeftMask.add(leftMask);
                        segmentRightMask.add(leftMask);
                    }
                }
            }
        }

        eyeShadow.leftMasks = new byte[segmentLeftMask.size()][];
        for (byte i = 0; i < segmentLeftMask.size(); i++) {
            eyeShadow.leftMasks[i] = segmentLeftMask.get(i);
        }

        // intensityColors holds the right-side masks collected above, in order.
        eyeShadow.intensityColors = new byte[segmentRightMask.size()][];
        for (int i = 0; i < segmentRightMask.size(); i++) {
            eyeShadow.intensityColors[i] = segmentRightMask.get(i);
        }

        return eyeShadow;
    }

    public static boolean allSameName(@NonNull Collection<YMKPrimitiveData.Payload2> effectInfoList) {
        Collection<String> results = Collections2.transform(effectInfoList, new Function<YMKPrimitiveData.Payload2, String>() {
            @Override
            @Nullable
            public String apply(YMKPrimitiveData.Payload2 makeupColor) {
                return makeupColor.getName();
            }
        });
        // An empty collection gives false. Null names count as one shared value.
        return new HashSet<>(results).size() == 1;
    }

    public static List<YMKPrimitiveData.Effect> sortByModes(final List<BeautyMode> desiredOrder, Iterable<YMKPrimitiveData.Effect> source) {
        // Guava's explicit ordering throws for any value missing from desiredOrder. Effects whose
        // mode is not listed, and null effects, are mapped to UNDEFINED, so UNDEFINED must itself
        // be in desiredOrder whenever such effects can occur.
        return Ordering
                .explicit(desiredOrder)
                .onResultOf(new Function<YMKPrimitiveData.Effect, BeautyMode>() {
                    @Override
                    public BeautyMode apply(@Nullable YMKPrimitiveData.Effect effect) {
                        if (effect != null) {
                            return desiredOrder.contains(effect.getBeautyMode()) ? effect.getBeautyMode() : BeautyMode.UNDEFINED;
                        }
                        return BeautyMode.UNDEFINED;
                    }
                }).immutableSortedCopy(source);
    }

    public EffectBuilder createEffect(@NonNull BeautyMode mode) {
        return new EffectBuilder(mode);
    }

    public EffectBuilder createEffectWithFlag(@NonNull BeautyMode mode, boolean multiColor) {
        return new EffectBuilder(mode, multiColor);
    }

    public EffectBuilder createEffectForPayload(@NonNull YMKPrimitiveData.Payload2 payload, BufferBuilder bufferBuilder, ConfigFactory configFactory) {
        return new EffectBuilder(Collections.singletonList(payload), 1, bufferBuilder, configFactory);
    }

    public Applier buildFeatureWithCurrentSettings(Iterable<BeautyMode> modes) {
        return buildFeatureWith(modes, LiveSettingCtrl.getCurrent());
    }

    // Builds one applier per mode that the settings have enabled.
    public Applier buildFeatureWith(@NonNull Iterable<BeautyMode> modes, @NonNull LiveSettingCtrl settings) {
        List<Applier> effectList = new ArrayList<>();
        for (BeautyMode v0 : modes) {
            if (!settings.hasMode(v0)) {
                continue;
            }
            effectList.add(
                    createEffect(v0)
                            .setAllPatternIds(settings.getModeName(v0))
                            .setAllLookIds(settings.getModeStrings(v0))
                            .setAllPaletteIds(settings.getFileFor(v0))
                            .setAllAuxPatternIds(settings.getModeGroup(v0))
                            .setAllColors(settings.getColorList(v0))
                            .setAllLookVersions(settings.getSourceAlpha())
                            .setAllSizeIntensities(settings.getSequence())
                            .setAllTags(settings.getModePayload(v0))
                            .build()
            );
        }
        return new CompositeApplier(effectList);
    }

    public lw.u_2<Applier> buildFeature(final Iterable<BeautyMode> iterable) {
        return lw.u_2.D(() -> buildFeatureSync(iterable)).W(bitmapLoader);
    }

    @SuppressWarnings("unchecked")
    public final Collection<Applier> collectConfigs(@NonNull final EffectBuilder builder) {
        final boolean multiColor = EffectBuilder.isMultiColor(builder);
        final boolean enabledFlag = EffectBuilder.isEnabled(builder);

        LinkedHashMap24<BeautyMode, EffectBuilder> builders = new LinkedHashMap24<BeautyMode, EffectBuilder>()
            .setDefaultMappingFunction(new Function<BeautyMode, EffectBuilder>() {
                @Override
                public EffectBuilder apply(BeautyMode v1) {
                    EffectBuilder effect = ApplyEffectCtrl.this.createEffectWithFlag(v1, multiColor).setEnabled(enabledFlag);
                    if (EffectBuilder.isForced(builder)) {
                        effect.forceApply();
                    }
                    return effect;
                }
            });

        // In multi-color mode only the first payload is read, and its effects get index 0.
        // Otherwise each payload passes its list position as the index.
        if (EffectBuilder.isMultiColor(builder)) {
            YMKPrimitiveData.Payload2 first = (YMKPrimitiveData.Payload2) EffectBuilder.getSourceColors(builder).get(0);

            generateBuilders(builders,
                    filterEffects(Collections2.filter(first.getEffects(), effectFilter)),
                    first.getIntensity(),
                    0,
                    EffectBuilder.getFactory(builder),
                    EffectBuilder.getProvider(builder));

        } else {

            List<YMKPrimitiveData.Payload2> payloadList = (List<YMKPrimitiveData.Payload2>) EffectBuilder.getSourceColors(builder);
            for (int i = 0; i < payloadList.size(); i++) {
                YMKPrimitiveData.Payload2 v = payloadList.get(i);
                generateBuilders(builders,
                        filterEffects(Collections2.filter(v.getEffects(), effectFilter)),
                        v.getIntensity(),
                        i,
                        EffectBuilder.getFactory(builder),
                        EffectBuilder.getProvider(builder));
            }

        }

        // Look parameters are applied after all builders exist and before any is built, so they
        // can reach each builder in the map.
        LiveLookApplyHelper.applyLookParameters(engine, builders, EffectBuilder.getHeight2(builder));

        final LinkedBlockingQueue<Applier> configs = new LinkedBlockingQueue<>();
        // This starts as every supported mode and shrinks as modes are built. Whatever is left
        // afterwards gets a default configuration.
        final LinkedBlockingQueue<BeautyMode> remaining = new LinkedBlockingQueue<>(supportedModes);

        List<List<Map.Entry<BeautyMode, EffectBuilder>>> batches = new ArrayList<>();
        List<Map.Entry<BeautyMode, EffectBuilder>> accessoryEntries = new ArrayList<>();

        for (Map.Entry<BeautyMode, EffectBuilder> v4 : builders.entrySet()) {
            // Accessory modes and earrings are collected into the shared final batch. Every other
            // mode forms a batch of one.
            if (!(accessoryModes.contains(v4.getKey()) || v4.getKey() == BeautyMode.EARRINGS)) {
                List<Map.Entry<BeautyMode, EffectBuilder>> single = new ArrayList<>();
                single.add(v4);
                batches.add(single);
                continue;
            }
            accessoryEntries.add(v4);
        }

        // Accessories and earrings share one batch; every other mode gets its own.
        batches.add(accessoryEntries);

        // Each batch is built as its own unit. A build that throws is only logged, so its mode
        // stays in remaining and later gets a default configuration. The call blocks until every
        // batch has finished.
        FutureUtils.consume(lw.n_2
            .f0(batches)
            .T(new qw.h_2<List<Map.Entry<BeautyMode, EffectBuilder>>, lw.q_2<?>>() {
                @Override
                public lw.q_2<List<Map.Entry<BeautyMode, EffectBuilder>>> apply(@NonNull List<Map.Entry<BeautyMode, EffectBuilder>> entryList) {
                    return lw.n_2.f0(entryList)
                            .l0(new qw.h_2<Map.Entry<BeautyMode, EffectBuilder>, Map.Entry<BeautyMode, EffectBuilder>>() {
                                @Override
                                public Map.Entry<BeautyMode, EffectBuilder> apply(@NonNull Map.Entry<BeautyMode, EffectBuilder> e) {
                                    try {
                                        configs.add(e.getValue().build());
                                        // A mode that was built successfully is removed from
                                        // remaining, so it never also gets a default
                                        // configuration.
                                        remaining.remove(e.getKey());
                                        // Lip art and the lip-art-exclusive modes cancel each
                                        // other's defaults. Building either side removes the other
                                        // side from remaining.
                                        if (e.getKey() == BeautyMode.LIP_ART) {
                                            remaining.removeAll(fenveBexExclusiveModes);
                                        } else if (ApplyEffectCtrl.fenveBexExclusiveModes.contains(e.getKey())) {
                                            remaining.remove(BeautyMode.LIP_ART);
                                        }
                                    } catch (Throwable t) {
                                        Log.warnWithThrowable("ApplyEffectCtrl", "generateConfigurations", t);
                                    }
                                    return e;
                                }
                            }).A0(ApplyEffectCtrl.getPrepareTask(ApplyEffectCtrl.this)).I0().d0();
                }
            }).I0().c0());

        // The teeth whitener gets no default configuration.
        remaining.remove(BeautyMode.TEETH_WHITENER);

        // Leftover modes get a plain configuration with the same enabled flag, so each supported
        // mode ends up with exactly one entry.
        configs.addAll(collectExtraConfigs(remaining, enabledFlag));

        return configs;
    }

    public final Collection<Applier> collectExtraConfigs(@NonNull Iterable<BeautyMode> mode, boolean enabled) {
        Collection<Applier> holder = new ArrayList<>();
        for (BeautyMode v0 : mode) {
            holder.add(new EffectBuilder(v0).setEnabled(enabled).createEffect());
        }
        return holder;
    }

    public final Applier buildFeatureSync(Iterable<BeautyMode> iterable) {
        return buildFeatureWithCurrentSettings(iterable);
    }

    public static final class Buffers {
        /**
         * Both buffers have a fixed length of 135000 elements. Callers must not write more pixels
         * or mask bytes than that.
         */
        public final int[] argbPixels = new int[135000];
        public final byte[] mask = new byte[135000];

        public Buffers() {}
    }

    public static final class EyeShadowData {
        public byte[][] leftMasks;
        public byte[][] intensityColors;
        public boolean hasEyeShadow;
    }
}
