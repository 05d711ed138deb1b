package com.pf.makeupcam.camera;

import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.core.BaseVenusLive;
import com.torletro.youcammakeup.core.VenusLiveHolder;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import executor.ExecutorAdapter;
import validation.Preconditions2;

public final class ApplyEffectCtrl {
    public static final Set<BeautyMode> PRIMARY_MODES;
    public static final Set<BeautyMode> SECONDARY_MODES;
    public static final Set<BeautyMode> SUPPORTED_MODES;
    public static final Predicate<YMKPrimitiveData.Effect> EFFECT_FILTER;
    public static final List<BeautyMode> MODE_ORDER;
    public static final Object GLOBAL_LOCK;
    public static final TimeUnit TIMEOUT_UNIT;
    public static final Range<Float> INTENSITY_RANGE;
    public static final Range<Float> RATIO_RANGE;
    public String currentId;
    public VN_EyebrowMode eyebrowMode;
    public PointF[] facePoints;
    public final BaseVenusLive venusLive = VenusLiveHolder.get();
    public final ReentrantLock lock = venusLive.getLock();
    public final ApplyState applyState = new ApplyState();
    public final Object syncLock = new Object();
    public final CameraHost host;
    public final int settingCount;
    public final CLMakeupLiveFilter filter;
    public final Executor executor;
    public final ExecutorAdapter executorAdapter;

    public interface Applier {
        boolean isActive();

        @Nullable
        YMKPrimitiveData.EffectItem getResult();

        void apply();
    }

    public final class BackgroundEffect implements Applier {
        public BackgroundConfig model;

        public BackgroundEffect(EffectBuilder builder) {
            // A forced builder always leaves the model null, whatever payload it holds, so apply()
            // will clear the background rather than set one.
            if (EffectBuilder.isForced(builder)) {
                model = null;
            } else {
                // Only setting slot 0 is read here. A payload that is missing or is not a
                // BackgroundConfig leaves the model null, which makes isActive() false.
                Object payload = builder.getSetting(0).payload;
                if (payload instanceof BackgroundConfig) {
                    model = (BackgroundConfig) payload;
                }
            }
        }

        @Override
        public boolean isActive() {
            return model != null;
        }

        @Override
        @Nullable
        public YMKPrimitiveData.EffectItem getResult() {
            // The background is applied through the host and LiveSettingCtrl, so this applier
            // never produces an effect item.
            return null;
        }

        @Override
        public void apply() {
            // The host gets the config, null included, before LiveSettingCtrl records it. A null
            // model therefore reaches applyConfig as well as the mode payload.
            ApplyEffectCtrl.getHost(ApplyEffectCtrl.this).applyConfig(model);
            LiveSettingCtrl settingCtrl = LiveSettingCtrl.getCurrent();
            BeautyMode beautyMode = BeautyMode.BACKGROUND;
            // The payload is stored even when it is null, so a cleared background overwrites any
            // earlier one held for this mode.
            settingCtrl.putModePayload(beautyMode, model);
            // The activation state follows the model: a non-null model turns BACKGROUND on, and a
            // null one turns it off.
            if (model != null) {
                LiveSettingCtrl.getCurrent().activate(beautyMode);
            } else {
                LiveSettingCtrl.getCurrent().deactivate(beautyMode);
            }
        }
    }

    /**
     * Holds the per-slot values one EffectBuilder collects. The fields are public and mutable, so
     * whoever holds a slot can change it directly.
     */
    public static final class MakeupSetting {
        public String patternId;
        public String paletteId;
        public String auxPatternId;
        public List<YMKPrimitiveData.MakeupColor> colors;
        public Object payload;
        public List<String> extraValues;
        /**
         * The -1 defaults here mark a look version or hidden intensity that was never set; size
         * intensity starts at 0 instead.
         */
        public float lookVersion = -1.0F;
        public int hiddenIntensity = -1;
        public int sizeIntensity = 0;

        @Override
        public String toString() {
            // Only a subset of fields is printed: aux pattern, payload and extra values are left
            // out.
            return "Setting [patternId='" + patternId + '\'' +
                    ", paletteId='" + paletteId + '\'' +
                    ", colors=" + colors +
                    ", lookVersion=" + lookVersion +
                    ", hiddenIntensity=" + hiddenIntensity +
                    ", sizeIntensity="  + sizeIntensity +
                    ']';
        }
    }

    public final class HatEffect extends BasicFeature {
        public HatEffect(EffectBuilder builder) {
            super(BeautyMode.HAT, builder);
        }
    }

    public final class NecklaceFeature extends BasicFeature {
        public NecklaceFeature(EffectBuilder builder) {
            super(BeautyMode.NECKLACE, builder);
        }
    }

    public final class HairBandEffect extends BasicFeature {
        public HairBandEffect(EffectBuilder builder) {
            super(BeautyMode.HAIR_BAND, builder);
        }
    }

    public final class EyeWearEffect extends BasicFeature {
        public EyeWearEffect(EffectBuilder builder) {
            super(BeautyMode.EYE_WEAR, builder);
        }
    }

    public final class FentaRixLayer2Configuration extends FentaRixBaseConfiguration {
        public FentaRixLayer2Configuration(EffectBuilder builder) {
            super(builder, BeautyMode.FACE_ART_LAYER_2, CLMakeupLiveFilter.MakeupLiveFeatures.FENTARIX_LAYER2);
        }

        @Override
        public void applyFaces(List<Integer> files, List<Integer> blurLevels) {
            // The profiler times only the layer-2 configure call, and a new profiler replaces the
            // field on every call.
            profiler = ApplyEffectCtrl.createProfiler("----- FACE_ART_LAYER_2 configure spend time:: ").start();
            ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).configureFentaRixLayer2(configuration);
            profiler.stop();
        }
    }

    public final class ModeEffect extends StatelessConfiguration {
        public ModeEffect(BeautyMode beautyMode, EffectBuilder builder) {
            // Reshape modes carry no per-mode state of their own; the validator keeps values for
            // this mode in check.
            super(beautyMode, builder, new ReshapeValidator(beautyMode));
        }
    }

    /**
     * Collects settings for one effect, either from an item list or for a single mode, and turns
     * them into an Applier. Slot indexes range over the owning controller's setting count.
     */
    public final class EffectBuilder {
        public boolean enabled;
        public boolean forced;
        public int primaryIndex;
        public int secondaryIndex;
        // One setting per slot, created lazily; the index must stay within the setting count.
        public final LoadingCache<Integer, MakeupSetting> settings = CacheBuilder.newBuilder().build(new CacheLoader<Integer, MakeupSetting>() {
            @Override
            public MakeupSetting load(@NonNull Integer index) {
                // Loading a slot checks its index against the setting count first. Because it runs
                // inside the cache loader, getUnchecked reports a failure as an
                // UncheckedExecutionException wrapping the IndexOutOfBoundsException.
                Preconditions.checkPositionIndex(index.intValue(), ApplyEffectCtrl.getSettingCount(ApplyEffectCtrl.this));
                return new MakeupSetting();
            }
        });
        @Nullable
        public final List<YMKPrimitiveData.EffectItem> items;
        @Nullable
        public final BeautyMode beautyMode;
        public final boolean active;
        public final int index;
        public final BufferBuilder bufferBuilder;
        public final ConfigFactory configFactory;

        public EffectBuilder(List<YMKPrimitiveData.EffectItem> list, int index, BufferBuilder bufferBuilder, ConfigFactory configFactory) {
            // A list builder has no mode, which is why build() sends it to EffectListApplier
            // instead of the mode switch.
            items = Preconditions2.checkNotNull(list);
            beautyMode = null;
            // A list builder counts as active only when hasItems accepts the list. The mode
            // constructors take their activity flag directly.
            active = ApplyEffectCtrl.hasItems(list);
            this.bufferBuilder = bufferBuilder;
            this.configFactory = configFactory;
            this.index = index;
        }

        public EffectBuilder(BeautyMode beautyMode) {
            this(beautyMode, true);
        }

        public EffectBuilder(BeautyMode beautyMode, boolean active) {
            items = null;
            this.beautyMode = Preconditions2.checkNotNull(beautyMode);
            this.active = active;
            // A mode builder carries no buffer builder or config factory, so code that reads them
            // must expect null for this kind of builder.
            index = 0;
            bufferBuilder = null;
            configFactory = null;
        }

        public static List getItems(EffectBuilder builder) {
            return builder.items;
        }

        public static int getPrimaryIndex(EffectBuilder builder) {
            return builder.primaryIndex;
        }

        public static BeautyMode getBeautyMode(EffectBuilder builder) {
            return builder.beautyMode;
        }

        public static int getSecondaryIndex(EffectBuilder builder) {
            return builder.secondaryIndex;
        }

        public static boolean isActive(EffectBuilder builder) {
            return builder.active;
        }

        public static boolean isEnabled(EffectBuilder builder) {
            return builder.enabled;
        }

        public static boolean isForced(EffectBuilder builder) {
            return builder.forced;
        }

        public static BufferBuilder getBufferBuilder(EffectBuilder builder) {
            return builder.bufferBuilder;
        }

        public static ConfigFactory getConfigFactory(EffectBuilder builder) {
            return builder.configFactory;
        }

        /**
         * Bulk setters like this one write to every slot from 0 up to one below the setting count.
         * Each slot is created as a side effect, and the same value object is shared by all of
         * them.
         */
        public EffectBuilder setPatternId(String patternId) {
            for (int i = 0; i < ApplyEffectCtrl.getSettingCount(ApplyEffectCtrl.this); i++) {
                setPatternId(i, patternId);
            }
            return this;
        }

        public EffectBuilder setExtraValues(int i, List<String> extraValues) {
            getSetting(i).extraValues = extraValues;
            return this;
        }

        public EffectBuilder setExtraValues(List<String> extraValues) {
            for (int i = 0; i < ApplyEffectCtrl.getSettingCount(ApplyEffectCtrl.this); i++) {
                setExtraValues(i, extraValues);
            }
            return this;
        }

        public EffectBuilder setPayload(int i, Object payload) {
            getSetting(i).payload = payload;
            return this;
        }

        public EffectBuilder setPayload(Object payload) {
            for (int i = 0; i < ApplyEffectCtrl.getSettingCount(ApplyEffectCtrl.this); i++) {
                setPayload(i, payload);
            }
            return this;
        }

        @Deprecated
        public EffectBuilder setSizeIntensity(int sizeIntensity) {
            for (int i = 0; i < ApplyEffectCtrl.getSettingCount(ApplyEffectCtrl.this); i++) {
                setSizeIntensity(i, sizeIntensity);
            }
            return this;
        }

        @Deprecated
        public EffectBuilder setSizeIntensity(int i, int sizeIntensity) {
            getSetting(i).sizeIntensity = sizeIntensity;
            return this;
        }

        public EffectBuilder setAuxPatternId(int i, String auxPatternId) {
            getSetting(i).auxPatternId = auxPatternId;
            return this;
        }

        public EffectBuilder setAuxPatternId(String auxPatternId) {
            for (int i = 0; i < ApplyEffectCtrl.getSettingCount(ApplyEffectCtrl.this); i++) {
                setAuxPatternId(i, auxPatternId);
            }
            return this;
        }

        /**
         * The rules depend on the mode, and a null mode throws first. FACE_CONTOUR and HAIR_DYE
         * only prepare a PreparablePayload. EYE_SHADOW prepares the payload and also needs colors.
         * Every other mode needs a pattern id, a palette id and colors in slot i.
         */
        public void validate(int i) {
            Preconditions2.requireNonNull(beautyMode, "beautyMode == null");
            switch (beautyMode) {
                case FACE_CONTOUR:
                case HAIR_DYE:
                    {
                        Object payload = getSetting(i).payload;
                        if (payload instanceof PreparablePayload) {
                            ((PreparablePayload) payload).prepare();
                        }
                        break;
                    }
                case EYE_SHADOW:
                    {
                        Object payload = getSetting(i).payload;
                        if (payload instanceof PreparablePayload) {
                            ((PreparablePayload) payload).prepare();
                        }
                        // For eye shadow the payload is prepared before colors are checked, so
                        // preparation has already happened even when this check then throws.
                        Preconditions2.requireNonNull(getSetting(i).colors, "colors == null");
                        break;
                    }
                default:
                    {
                        Preconditions2.requireNonNull(getSetting(i).patternId, "patternId == null");
                        Preconditions2.requireNonNull(getSetting(i).paletteId, "paletteId == null");
                        Preconditions2.requireNonNull(getSetting(i).colors, "colors == null");
                        break;
                    }
            }
        }

        public Applier build() {
            // A builder made from an item list always yields an EffectListApplier. One made from a
            // single mode goes through the supported-mode check and its preparation step.
            return items != null ? new EffectListApplier(this) : createSingleApplier();
        }

        public Applier createApplier() {
            BeautyMode mode = beautyMode;
            // A null mode is mapped to UNDEFINED, which newApplier rejects with
            // IllegalArgumentException.
            return newApplier(mode == null ? BeautyMode.UNDEFINED : mode);
        }

        public EffectBuilder setColors(int i, Collection<YMKPrimitiveData.MakeupColor> collection) {
            // The list is stored as a snapshot, so later changes to the caller's collection do not
            // reach the setting. ImmutableList.copyOf throws on null elements, and a null
            // collection clears the colors.
            getSetting(i).colors = collection == null ? null : ImmutableList.copyOf(collection);
            return this;
        }

        public EffectBuilder setColors(Collection<YMKPrimitiveData.MakeupColor> collection) {
            for (int i = 0; i < ApplyEffectCtrl.getSettingCount(ApplyEffectCtrl.this); i++) {
                setColors(i, collection);
            }
            return this;
        }

        public final Applier createSingleApplier() {
            // This check runs before any applier is constructed, so an unsupported mode throws
            // here and never reaches the switch.
            if (!ApplyEffectCtrl.SUPPORTED_MODES.contains(beautyMode)) {
                throw new IllegalArgumentException("UnsupportedEffect=" + beautyMode);
            }
            Applier applier = createApplier();
            // Only FeatureConfiguration appliers are prepared from this builder, and only
            // FenveBexFeature gets its defaults. Every other applier is returned exactly as
            // constructed.
            if (applier instanceof FeatureConfiguration) {
                ((FeatureConfiguration) applier).doPrepare(this);
            } else if (applier instanceof FenveBexFeature) {
                ((FenveBexFeature) applier).applyDefaults();
            }
            return applier;
        }

        /**
         * Forcing is one-way: nothing on this builder clears the flag again.
         */
        public EffectBuilder force() {
            forced = true;
            return this;
        }

        public final Applier newApplier(BeautyMode mode) {
            // A null mode falls through to the default branch and throws, the same as any mode not
            // listed below.
            switch (mode != null ? mode : BeautyMode.UNDEFINED) {
                case EYE_BROW:
                    return new EyebrowFeature(this);
                case FACE_CONTOUR:
                    return new FaceContourConfiguration(this);
                case BACKGROUND:
                    return new BackgroundEffect(this);
                case EARRINGS:
                    return new EarringFeature(this);
                case LIP_SIZE:
                case LIP_WIDTH:
                case LIP_HEIGHT:
                case LIP_HEIGHT_UPPER:
                case LIP_HEIGHT_LOWER:
                case LIP_PEAK:
                case FACE_RESHAPE:
                case FACE_RESHAPE_LEFT:
                case FACE_RESHAPE_RIGHT:
                case CHIN_RESHAPE:
                case CHIN_RESHAPE_LEFT:
                case CHIN_RESHAPE_RIGHT:
                case CHIN_LENGTH:
                case HEAD_TOP:
                case FACE_SHORTEN:
                case FACE_LESSEN:
                case FACE_LESSEN_LEFT:
                case FACE_LESSEN_RIGHT:
                case FACE_MIDDLE:
                case FACE_WIDTH:
                case FACE_CHEEKBONE:
                case FACE_JAW:
                case NOSE_SIZE:
                case NOSE_LENGTH:
                case NOSE_BRIDGE:
                case NOSE_TIP:
                case NOSE_WING:
                case NOSE_WIDTH:
                case EYE_SIZE:
                case EYE_SIZE_LEFT:
                case EYE_SIZE_RIGHT:
                case EYE_WIDTH:
                case EYE_HEIGHT:
                case EYE_DISTANCE:
                case EYE_SLANT:
                case FACE_TEMPLE:
                case FACE_TEMPLE_LEFT:
                case FACE_TEMPLE_RIGHT:
                case HEAD_SIZE:
                    // All of these shape-adjusting modes share one applier type, and each gets a
                    // ReshapeValidator bound to its own mode.
                    return new ModeEffect(mode, this);
                case EYE_SHADOW:
                    return new EyeshadowFeature(this);
                case HAIR_DYE:
                    return new PeltaRelFeature(this);
                case EYE_LINES:
                    return new EyelinerEffect(this);
                case EYE_LASHES:
                    return new EyelashFeature(this);
                case LIP_STICK:
                    return new LipstickFeature(this);
                case LIP_ART:
                    return new FenveBexFeature(this);
                case BLUSH:
                    return new BlushFeature(this);
                case EYE_CONTACT:
                    return new AlmeZaConfiguration(this);
                case TEETH_WHITENER:
                    return new TeethWhitenConfiguration(this);
                case SKIN_TONER:
                    return new FoundationConfiguration(this);
                case FACE_ART:
                    return new FentaRixConfiguration(this);
                case FACE_ART_LAYER_2:
                    return new FentaRixLayer2Configuration(this);
                case EYE_WEAR:
                    return new EyeWearEffect(this);
                case HAIR_BAND:
                    return new HairBandEffect(this);
                case NECKLACE:
                    return new NecklaceFeature(this);
                case HAT:
                    return new HatEffect(this);
                default:
                    throw new IllegalArgumentException("UnsupportedEffect=" + mode);
            }
        }

        public MakeupSetting getSetting(int i) {
            // The cache hands back the same MakeupSetting for an index on every call. Setters
            // aimed at one slot therefore add to each other, and a slot is created the first time
            // it is touched.
            return settings.getUnchecked(i);
        }

        @Deprecated
        public EffectBuilder setHiddenIntensity(int hiddenIntensity) {
            for (int i = 0; i < ApplyEffectCtrl.getSettingCount(ApplyEffectCtrl.this); i++) {
                setHiddenIntensity(i, hiddenIntensity);
            }
            return this;
        }

        @Deprecated
        public EffectBuilder setHiddenIntensity(int i, int hiddenIntensity) {
            getSetting(i).hiddenIntensity = hiddenIntensity;
            return this;
        }

        /**
         * Both indices are stored as given, with no range check here.
         */
        public EffectBuilder setIndices(int primaryIndex, int secondaryIndex) {
            this.primaryIndex = primaryIndex;
            this.secondaryIndex = secondaryIndex;
            return this;
        }

        @Deprecated
        public EffectBuilder setLookVersion(float lookVersion) {
            for (int i = 0; i < ApplyEffectCtrl.getSettingCount(ApplyEffectCtrl.this); i++) {
                setLookVersion(i, lookVersion);
            }
            return this;
        }

        @Deprecated
        public EffectBuilder setLookVersion(int i, float lookVersion) {
            getSetting(i).lookVersion = lookVersion;
            return this;
        }

        public EffectBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public EffectBuilder setPaletteId(int i, String paletteId) {
            getSetting(i).paletteId = paletteId;
            return this;
        }

        public EffectBuilder setPaletteId(String paletteId) {
            for (int i = 0; i < ApplyEffectCtrl.getSettingCount(ApplyEffectCtrl.this); i++) {
                setPaletteId(i, paletteId);
            }
            return this;
        }

        public EffectBuilder setPatternId(int i, String patternId) {
            getSetting(i).patternId = patternId;
            return this;
        }
    }

    /**
     * An insertion-ordered map that can fill in missing values on demand, either from a function
     * passed per call or from a stored default.
     */
    public static final class DefaultingMap<K, V> extends LinkedHashMap<K, V> {
        private Function<? super K, ? extends V> defaultMappingFunction;

        // Returns the stored value, computing and storing it when absent; a null result is not stored.
        @Nullable
        public V getOrCompute(K key, @NonNull Function<? super K, ? extends V> mappingFunction) {
            Preconditions2.checkNotNull(mappingFunction);
            V value = get(key);
            if (value == null) {
                V computed = mappingFunction.apply(key);
                if (computed != null) {
                    put(key, computed);
                    return computed;
                }
            }
            return value;
        }

        @Nullable
        public V getOrComputeDefault(K key) {
            // This uses whatever default function was last set. Until one is set, the function
            // passed on is null.
            return getOrCompute(key, defaultMappingFunction);
        }

        /**
         * Passing null removes the default function, and the map is returned so calls can be
         * chained.
         */
        public DefaultingMap<K, V> setDefaultMappingFunction(@Nullable Function<? super K, ? extends V> defaultMappingFunction) {
            this.defaultMappingFunction = defaultMappingFunction;
            return this;
        }
    }

    @FunctionalInterface
    public interface BufferBuilder {
        /**
         * Builds the buffer object for a single effect config.
         */
        Object create(EffectConfig config);
    }

    @FunctionalInterface
    public interface ConfigFactory {
        /**
         * Sets up one effect group and reports whether it worked, with a message, instead of
         * throwing.
         */
        Result createConfiguration(EffectGroup group);

        /**
         * An immutable result copied from its builder when built. A builder left untouched gives
         * success false and a null message.
         */
        final class Result {
            public final boolean success;
            public final String message;

            public Result(Builder builder) {
                success = Builder.isSuccess(builder);
                message = Builder.getMessage(builder);
            }

            public static final class Builder {
                public boolean success;
                public String message;

                public static boolean isSuccess(Builder builder) {
                    return builder.success;
                }

                public static String getMessage(Builder builder) {
                    return builder.message;
                }

                public Result build() {
                    return new Result(this);
                }

                public Builder setMessage(String message) {
                    this.message = message;
                    return this;
                }

                public Builder setSuccess(boolean success) {
                    this.success = success;
                    return this;
                }
            }
        }
    }

    /**
     * An immutable snapshot of its builder's fields. The lists are held by reference, so changes
     * the builder's owner makes to them afterwards still show here.
     */
    public static class EffectConfig {
        public final BeautyMode beautyMode;
        public final String patternId;
        public final String paletteId;
        public final String patternName;
        public final int hiddenIntensity;
        public final int sizeIntensity;
        public final int lipIntensity;
        public final int faceIntensity;
        public final int eyeIntensity;
        public final int noseIntensity;
        public final int chinIntensity;
        public final int headIntensity;
        public final boolean blendEnabled;
        public final boolean maskEnabled;
        public final HighlightContourSettings.MakeupItemSetting leftPattern;
        public final HighlightContourSettings.MakeupItemSetting rightPattern;
        public final int lookIndex;
        public final List<MakeupLayers.MakeupColorSetting> layers;
        public final List<String> colorNames;
        public final List<Integer> colorIds;
        public final List<Integer> colorIndexes;
        public final float width;
        public final float height;
        public final YMKPrimitiveData.PeltaRelPatternType dyePattern;
        public final String patternTag;
        public final String paletteTag;
        public final int level;
        public final String title;
        public final String subtitle;
        public final String code;
        public final String label;
        public final boolean flagA;
        public final boolean flagB;
        public final int sortOrder;

        public EffectConfig(EffectConfigBuilder builder) {
            beautyMode      = builder.beautyMode;
            patternId       = builder.patternId;
            paletteId       = builder.paletteId;
            patternName     = builder.patternName;
            hiddenIntensity = builder.hiddenIntensity;
            sizeIntensity   = builder.sizeIntensity;
            lipIntensity    = builder.lipIntensity;
            faceIntensity   = builder.faceIntensity;
            eyeIntensity    = builder.eyeIntensity;
            noseIntensity   = builder.noseIntensity;
            chinIntensity   = builder.chinIntensity;
            headIntensity   = builder.headIntensity;
            blendEnabled    = builder.blendEnabled;
            maskEnabled     = builder.maskEnabled;
            leftPattern     = builder.leftPattern;
            rightPattern    = builder.rightPattern;
            lookIndex       = builder.lookIndex;
            layers          = builder.layers;
            colorNames      = builder.colorNames;
            colorIds        = builder.colorIds;
            colorIndexes    = builder.colorIndexes;
            width           = builder.width;
            height          = builder.height;
            dyePattern      = builder.dyePattern;
            patternTag      = builder.patternTag;
            paletteTag      = builder.paletteTag;
            level           = builder.level;
            title           = builder.title;
            subtitle        = builder.subtitle;
            code            = builder.code;
            label           = builder.label;
            flagA           = builder.flagA;
            flagB           = builder.flagB;
            sortOrder       = builder.sortOrder;
        }

        public String getPatternName() {
            return patternName;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public List<Integer> getColorIndexes() {
            // This gives a read-only view over the stored list rather than a copy, so later
            // changes to the underlying list show through it.
            return Collections.unmodifiableList(colorIndexes);
        }

        public boolean isFlagA() {
            return flagA;
        }

        public boolean isFlagB() {
            return flagB;
        }

        public String getCode() {
            return code;
        }

        public String getLabel() {
            return label;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public BeautyMode getBeautyMode() {
            return beautyMode;
        }

        public int getLevel() {
            return level;
        }

        public int getHiddenIntensity() {
            return hiddenIntensity;
        }

        public int getEyeIntensity() {
            return eyeIntensity;
        }

        public int getChinIntensity() {
            return chinIntensity;
        }

        public int getLipIntensity() {
            return lipIntensity;
        }

        public int getFaceIntensity() {
            return faceIntensity;
        }

        public int getHeadIntensity() {
            return headIntensity;
        }

        public int getSizeIntensity() {
            return sizeIntensity;
        }

        public List<Integer> getColorIds() {
            return Collections.unmodifiableList(colorIds);
        }

        public String getTitle() {
            return title;
        }

        public HighlightContourSettings.MakeupItemSetting getRightPattern() {
            return rightPattern;
        }

        public List<MakeupLayers.MakeupColorSetting> getLayers() {
            return layers;
        }

        public String getPatternTag() {
            return patternTag;
        }

        public String getPaletteTag() {
            return paletteTag;
        }

        public int getLookIndex() {
            return lookIndex;
        }

        public YMKPrimitiveData.PeltaRelPatternType getDyePattern() {
            return dyePattern;
        }

        public HighlightContourSettings.MakeupItemSetting getLeftPattern() {
            return leftPattern;
        }

        public String getPaletteId() {
            return paletteId;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public String getPatternId() {
            return patternId;
        }

        public List<String> getColorNames() {
            return Collections.unmodifiableList(colorNames);
        }

        public static class EffectConfigBuilder {
            public int level;
            public String title;
            public String subtitle;
            public String code;
            public String label;
            public boolean flagA;
            public boolean flagB;
            public BeautyMode beautyMode;
            public String patternId;
            public String paletteId;
            public String patternName;
            public int hiddenIntensity;
            public int sizeIntensity;
            public int lipIntensity;
            public int faceIntensity;
            public int eyeIntensity;
            public int noseIntensity;
            public int chinIntensity;
            public int headIntensity;
            public boolean blendEnabled;
            public boolean maskEnabled;
            public HighlightContourSettings.MakeupItemSetting leftPattern;
            public HighlightContourSettings.MakeupItemSetting rightPattern;
            public int lookIndex;
            public List<MakeupLayers.MakeupColorSetting> layers;
            public List<String> colorNames;
            public List<Integer> colorIds;
            public List<Integer> colorIndexes;
            public float width;
            public float height;
            public String patternTag;
            public String paletteTag;
            /**
             * The hair dye pattern defaults to NONE and the sort order to -1000, so configs built
             * without setting them still have these values instead of null and 0.
             */
            public YMKPrimitiveData.PeltaRelPatternType dyePattern = YMKPrimitiveData.PeltaRelPatternType.NONE;
            public int sortOrder = -1000;

            public EffectConfigBuilder setLeftPattern(HighlightContourSettings.MakeupItemSetting leftPattern) {
                this.leftPattern = leftPattern;
                return this;
            }

            public EffectConfigBuilder setPaletteId(String paletteId) {
                this.paletteId = paletteId;
                return this;
            }

            public EffectConfigBuilder setWidth(float width) {
                this.width = width;
                return this;
            }

            public EffectConfigBuilder setHeight(float height) {
                this.height = height;
                return this;
            }

            public EffectConfigBuilder setPatternId(String patternId) {
                this.patternId = patternId;
                return this;
            }

            public EffectConfigBuilder setColorNames(List<String> colorNames) {
                this.colorNames = colorNames;
                return this;
            }

            public EffectConfigBuilder setPatternName(String patternName) {
                this.patternName = patternName;
                return this;
            }

            public EffectConfigBuilder setSortOrder(int sortOrder) {
                this.sortOrder = sortOrder;
                return this;
            }

            public EffectConfigBuilder setColorIndexes(List<Integer> colorIndexes) {
                this.colorIndexes = colorIndexes;
                return this;
            }

            public EffectConfig build() {
                return new EffectConfig(this);
            }

            public EffectConfigBuilder setFlagA(boolean flagA) {
                this.flagA = flagA;
                return this;
            }

            public EffectConfigBuilder setFlagB(boolean flagB) {
                this.flagB = flagB;
                return this;
            }

            public EffectConfigBuilder setCode(String code) {
                this.code = code;
                return this;
            }

            public EffectConfigBuilder setLabel(String label) {
                this.label = label;
                return this;
            }

            public EffectConfigBuilder setSubtitle(String subtitle) {
                this.subtitle = subtitle;
                return this;
            }

            public EffectConfigBuilder setBeautyMode(BeautyMode beautyMode) {
                this.beautyMode = beautyMode;
                return this;
            }

            public EffectConfigBuilder setLevel(int level) {
                this.level = level;
                return this;
            }

            public EffectConfigBuilder setHiddenIntensity(int hiddenIntensity) {
                this.hiddenIntensity = hiddenIntensity;
                return this;
            }

            public EffectConfigBuilder setEyeIntensity(int eyeIntensity) {
                this.eyeIntensity = eyeIntensity;
                return this;
            }

            public EffectConfigBuilder setBlendEnabled(boolean blendEnabled) {
                this.blendEnabled = blendEnabled;
                return this;
            }

            public EffectConfigBuilder setChinIntensity(int chinIntensity) {
                this.chinIntensity = chinIntensity;
                return this;
            }

            public EffectConfigBuilder setMaskEnabled(boolean maskEnabled) {
                this.maskEnabled = maskEnabled;
                return this;
            }

            public EffectConfigBuilder setNoseIntensity(int noseIntensity) {
                this.noseIntensity = noseIntensity;
                return this;
            }

            public EffectConfigBuilder setLipIntensity(int lipIntensity) {
                this.lipIntensity = lipIntensity;
                return this;
            }

            public EffectConfigBuilder setFaceIntensity(int faceIntensity) {
                this.faceIntensity = faceIntensity;
                return this;
            }

            public EffectConfigBuilder setHeadIntensity(int headIntensity) {
                this.headIntensity = headIntensity;
                return this;
            }

            public EffectConfigBuilder setSizeIntensity(int sizeIntensity) {
                this.sizeIntensity = sizeIntensity;
                return this;
            }

            public EffectConfigBuilder setColorIds(List<Integer> colorIds) {
                this.colorIds = colorIds;
                return this;
            }

            public EffectConfigBuilder setTitle(String title) {
                this.title = title;
                return this;
            }

            public EffectConfigBuilder setRightPattern(HighlightContourSettings.MakeupItemSetting rightPattern) {
                this.rightPattern = rightPattern;
                return this;
            }

            public EffectConfigBuilder setLayers(List<MakeupLayers.MakeupColorSetting> layers) {
                this.layers = layers;
                return this;
            }

            public EffectConfigBuilder setPatternTag(String patternTag) {
                this.patternTag = patternTag;
                return this;
            }

            public EffectConfigBuilder setPaletteTag(String paletteTag) {
                this.paletteTag = paletteTag;
                return this;
            }

            public EffectConfigBuilder setLookIndex(int lookIndex) {
                this.lookIndex = lookIndex;
                return this;
            }

            public EffectConfigBuilder setDyePattern(YMKPrimitiveData.PeltaRelPatternType dyePattern) {
                this.dyePattern = dyePattern;
                return this;
            }
        }
    }
}
