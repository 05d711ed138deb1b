/*
 * Builds and applies the live camera makeup effects, from whole looks or from single beauty modes.
 * A caller fills an EffectBuilder: one made from a list of looks turns into a LookApplier, and one
 * made from a single BeautyMode goes through newApplier to one FeatureConfiguration subclass or a
 * small Applier. For a look, collectConfigs groups the look's effects per mode with
 * generateBuilders, builds each mode on the worker pool, and adds default appliers for supported
 * modes the look leaves out. A FeatureConfiguration must go through doPrepare before apply;
 * otherwise hasFaces stays false and apply takes the disable path. Native calls on the shared
 * engine are serialised by the engine's ReentrantLock, and each mode's settings are written to
 * LiveSettingCtrl through queued tasks that run during apply.
 */
package com.pf.makeupcam.camera;

import android.graphics.PointF;
import android.text.TextUtils;
import androidx.fragment.app.FragmentManager;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.camera.CameraConstants;
import com.torletro.youcammakeup.core.BaseVenusLive;
import com.torletro.youcammakeup.core.VenusLiveHolder;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;
import com.torletro.youcammakeup.clflurry.EventHelper;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Range;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import app.timing.SpendTimer;
import threading.NamedThreadFactory;
import threading.ThreadPool;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pf.common.utility.Log;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.template.TemplateConsts;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import validation.Checks;
import android.graphics.Bitmap;
import com.google.common.collect.Collections2;
import com.google.common.collect.Ordering;
import com.pf.common.utility.ImageUtils2;
import app.context.PfCommon;
import futures.FutureUtils;
import imaging.BitmapUtils;
import validation.Preconditions2;
import java.util.Collection;
import java.util.HashSet;
import io.reactivex.Single;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.torletro.youcammakeup.jniproxy.CUIVenusLive;
import com.torletro.youcammakeup.jniproxy.UIPeltaRelMode;
import com.google.common.collect.Lists;
import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.StringUtils;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Pair;
import com.torletro.clgpuimage.CLMakeupLive3DFilter;
import com.torletro.youcammakeup.core.Object3dModelHelper;
import face.data.FloatHolder;
import face.data.IntHolder;
import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import android.graphics.Point;
import java.nio.ByteBuffer;
import com.torletro.clgpuimage.CLMakeupLiveLipStickFilter;
import com.torletro.youcammakeup.jniproxy.UIShimmer;
import com.torletro.youcammakeup.jniproxy.UIVenusJNI;
import com.pf.pfcamera.PfCamera;
import java.util.Iterator;

public final class ApplyEffectCtrl {

    /**
     * Scratch arrays of 135000 entries, the same length as the eyeliner, eyelash and eye shadow
     * intermediates. EyeLinerConfiguration and EyeShadowConfiguration pass the intData of the
     * controller's buffers to the filter for faces whose prepare failed, and EyelashFeature passes
     * the mask of pendingState. Those faces therefore get an array of the expected size in place
     * of their own prepared data.
     */
    public static final class Buffers {
        public final int[] intData = new int[135000];
        public final byte[] byteData = new byte[135000];

        public Buffers() {}
        public final int[] argbPixels = new int[135000];
        public final byte[] mask = new byte[135000];
    }

    public static final class ImageBuffers {
        public byte[][] primary;
        public byte[][] secondary;
        public boolean updated;
    }

    /**
     * Face shape modes plus the teeth whitener, all of which supportedModes takes in. newApplier
     * maps every one of them except TEETH_WHITENER to a ModeEffect carrying that mode, and maps
     * TEETH_WHITENER to TeethWhitenConfiguration.
     */
    public static final Set<BeautyMode> faceModes = ImmutableSet.of(
            BeautyMode.TEETH_WHITENER,
            BeautyMode.FACE_RESHAPE,
            BeautyMode.FACE_RESHAPE_LEFT,
            BeautyMode.FACE_RESHAPE_RIGHT,
            BeautyMode.HEAD_SIZE,
            BeautyMode.CHIN_RESHAPE,
            BeautyMode.CHIN_RESHAPE_LEFT,
            BeautyMode.CHIN_RESHAPE_RIGHT,
            BeautyMode.FACE_SHORTEN,
            BeautyMode.FACE_LESSEN,
            BeautyMode.FACE_LESSEN_LEFT,
            BeautyMode.FACE_LESSEN_RIGHT,
            BeautyMode.FACE_MIDDLE,
            BeautyMode.CHIN_LENGTH,
            BeautyMode.HEAD_TOP,
            BeautyMode.FACE_WIDTH,
            BeautyMode.FACE_CHEEKBONE,
            BeautyMode.FACE_JAW,
            BeautyMode.NOSE_SIZE,
            BeautyMode.NOSE_LENGTH,
            BeautyMode.NOSE_BRIDGE,
            BeautyMode.NOSE_TIP,
            BeautyMode.NOSE_WING,
            BeautyMode.NOSE_WIDTH,
            BeautyMode.EYE_SIZE,
            BeautyMode.EYE_SIZE_LEFT,
            BeautyMode.EYE_SIZE_RIGHT,
            BeautyMode.EYE_WIDTH,
            BeautyMode.EYE_HEIGHT,
            BeautyMode.EYE_DISTANCE,
            BeautyMode.EYE_SLANT,
            BeautyMode.LIP_SIZE,
            BeautyMode.LIP_WIDTH,
            BeautyMode.LIP_HEIGHT,
            BeautyMode.LIP_HEIGHT_UPPER,
            BeautyMode.LIP_HEIGHT_LOWER,
            BeautyMode.LIP_PEAK,
            BeautyMode.FACE_TEMPLE,
            BeautyMode.FACE_TEMPLE_LEFT,
            BeautyMode.FACE_TEMPLE_RIGHT
    );
    /**
     * LIP_STICK and FACE_ART, the modes that exclude LIP_ART. In collectConfigs a built LIP_ART
     * removes both from the list of modes still owed a default applier, and a built LIP_STICK or
     * FACE_ART removes LIP_ART from it.
     */
    public static final Set<BeautyMode> beautyModesA = ImmutableSet.of(
            BeautyMode.LIP_STICK,
            BeautyMode.FACE_ART
    );
    /**
     * 3D accessory modes. filterEffects drops an accessory effect whose first mask has no image
     * path, and collectConfigs builds all accessories, together with EARRINGS, in one shared
     * batch, so they load one after another.
     */
    public static final Set<BeautyMode> accessoryModes = ImmutableSet.of(
            BeautyMode.EYE_WEAR,
            BeautyMode.HAIR_BAND,
            BeautyMode.NECKLACE,
            BeautyMode.HAT
    );
    /**
     * The modes an applier can be made for. createSingleApplier rejects any other mode,
     * effectFilter drops a look's effects of other modes, and collectConfigs starts its list of
     * modes still owed a default applier from this set. EARRINGS is added here although
     * accessoryModes leaves it out.
     */
    public static final Set<BeautyMode> supportedModes = ImmutableSet
            .<BeautyMode>builder()
            .add(
                    BeautyMode.EYE_SHADOW,
                    BeautyMode.EYE_LINES,
                    BeautyMode.EYE_LASHES,
                    BeautyMode.LIP_STICK,
                    BeautyMode.BLUSH,
                    BeautyMode.EYE_CONTACT,
                    BeautyMode.SKIN_TONER,
                    BeautyMode.FACE_ART,
                    BeautyMode.FACE_ART_LAYER_2,
                    BeautyMode.HAIR_DYE,
                    BeautyMode.FACE_CONTOUR,
                    BeautyMode.EYE_BROW,
                    BeautyMode.LIP_ART,
                    BeautyMode.BACKGROUND
            )
            .addAll(faceModes)
            .addAll(accessoryModes)
            .add(
                    BeautyMode.EARRINGS
            )
            .build();

    /**
     * Keeps a look effect only when its beauty mode is in supportedModes; collectConfigs filters
     * with it before filterEffects sorts and checks the assets.
     */
    public static final Predicate<YMKPrimitiveData.Effect> effectFilter = Predicates.compose(Predicates.in(supportedModes), new Function<YMKPrimitiveData.Effect, BeautyMode>() {
        @Override
        public BeautyMode apply(YMKPrimitiveData.Effect effect) {
            return effect.getBeautyMode();
        }
    });
    /**
     * Explicit order for sortByModes, with the accessory modes first. An effect whose mode isn't
     * listed is mapped to UNDEFINED and so sorts after HAT; the sort is stable, so those effects
     * keep their relative order at the end.
     */
    public static final List<BeautyMode> orderedModes = ImmutableList.of(
            BeautyMode.HAIR_BAND,
            BeautyMode.EYE_WEAR,
            BeautyMode.NECKLACE,
            BeautyMode.EARRINGS,
            BeautyMode.HAT,
            BeautyMode.UNDEFINED
    );
    public static final Object sharedMonitor = new Object();
    /**
     * Keep-alive unit of the single effect thread in createExecutor; together with the value 10
     * there, that thread ends after ten idle seconds.
     */
    public static final TimeUnit timeUnit = TimeUnit.SECONDS;
    /**
     * The closed range 0 to 1. It is also reached as saturationRange, against which
     * PeltaRelFeature checks a brightness value.
     */
    public static final Range<Float> unitRange = Range.closed(0.0F, 1.0F);
    /**
     * The closed range -1 to 1. getIntensityRange returns it, and PeltaRelFeature checks a
     * saturation value against it.
     */
    public static final Range<Float> signedUnitRange = Range.closed(-1.0F, 1.0F);
    /**
     * The shared live engine from VenusLiveHolder; collectConfigs passes it to
     * LiveLookApplyHelper.applyLookParameters together with the per-mode builders.
     */
    public final BaseVenusLive engine;
    /**
     * The engine's lock, returned by getFeatureLock. The eyeliner, eye shadow and hair dye
     * appliers hold it around their native calls.
     */
    public final ReentrantLock kernelLock;
    public final LiveMakeupRenderer owner;
    /**
     * Number of face slots. It sizes the per-face arrays of the feature classes and bounds the
     * slot index EffectBuilder accepts, and every bulk setter on EffectBuilder writes slots 0 to
     * faceCount - 1.
     */
    public final int faceCount;
    /**
     * Rx scheduler over a worker pool; buildFeature and the per-mode builds inside collectConfigs
     * run on it.
     */
    public final Scheduler bitmapLoader;
    public final ApplyEffectCtrl.Buffers buffers;
    /**
     * Single worker thread from createExecutor. PeltaRelFeature posts its native hair dye calls
     * here, so they run one at a time in posting order.
     */
    public final Executor executor;
    public final CLMakeupLiveFilter liveFilter;
    /**
     * Guards cacheKey, eyebrowMode and facePoints. EyebrowFeature writes them after applying and
     * reads them in prepare to decide whether its 3D template build can be skipped.
     */
    public final Object monitor;
    /**
     * Eyebrow cache: facePoints holds the nine model points, cacheKey the mask image path and
     * eyebrowMode the mode of the eyebrow last applied.
     */
    public PointF[] facePoints;
    public String cacheKey;
    public VN_EyebrowMode eyebrowMode;

    /**
     * Builds the controller around one owner renderer. The engine and its lock are taken first,
     * then the single effect executor and the worker pool; both pools get the fragment manager,
     * and the Rx schedulers wrap them so later work can be scheduled on them.
     */
    public ApplyEffectCtrl(LiveMakeupRenderer owner, int faceCount, FragmentManager fragmentManager) {
        this.engine = VenusLiveHolder.getInstance();
        this.kernelLock = engine.getLock();
        this.buffers = new Buffers();
        this.monitor = new Object();
        this.owner = owner;
        this.faceCount = faceCount;
        // host/cameraController, settingCount/slotCount/instanceId, filter, executorAdapter and
        // previewManager repeat the owner, the face count, the live filter, the executor (as a
        // Scheduler) and the bitmap loader; as final fields they are set here.
        this.host = owner;
        this.settingCount = faceCount;
        this.liveFilter = owner.getFilter();
        this.filter = liveFilter;
        this.executor = createExecutor(fragmentManager);
        this.executorAdapter = Schedulers.from(executor);
        // One worker per processor minus one, but never fewer than one: 8 processors give 7
        // workers, and 1 processor gives max(1, 0) = 1.
        int availableProcessors = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);
        // DiscardPolicy drops a rejected task without throwing, so a submission the pool refuses
        // is lost without notice.
        final RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();
        // Core and maximum sizes are equal, the keep-alive is 0 seconds and the queue unbounded,
        // so the pool keeps a fixed number of workers and queues all further work.
        this.bitmapLoader = Schedulers.from(new ThreadPool(
                availableProcessors,
                availableProcessors,
                0L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                NamedThreadFactory.namedCounting("Look_Effect_Prepare_Thread_Pool"),
                handler,
                fragmentManager
        ));
        this.previewManager = bitmapLoader;
        this.slotCount = faceCount;
        this.cameraController = owner;
        this.instanceId = faceCount;
    }

    /** The single-threaded executor that effect builds and applies run on. */
    public Executor getExecutor() {
        return executor;
    }

    /**
     * Static accessor used from the anonymous Rx functions in collectConfigs to reach this
     * controller's worker pool.
     */
    public static Scheduler getBitmapLoader(ApplyEffectCtrl ctrl) {
        return ctrl.bitmapLoader;
    }

    /** Static accessors of the given controller's fields, under the names the nested classes call. */
    public static int getSettingCount(ApplyEffectCtrl ctrl) {
        return ctrl.faceCount;
    }

    public static int getSlotCount(ApplyEffectCtrl ctrl) {
        return ctrl.faceCount;
    }

    public static LiveMakeupRenderer getHost(ApplyEffectCtrl ctrl) {
        return ctrl.owner;
    }

    public static CLMakeupLiveFilter getFilter(ApplyEffectCtrl ctrl) {
        return ctrl.liveFilter;
    }

    public static ReentrantLock getFeatureLock(ApplyEffectCtrl ctrl) {
        return ctrl.kernelLock;
    }

    /**
     * Returns coreInstance, the engine field the feature classes call into while holding
     * getFeatureLock or lock.
     */
    public static BaseVenusLive getCore(ApplyEffectCtrl ctrl) {
        return ctrl.coreInstance;
    }

    public static Buffers getBuffers(ApplyEffectCtrl ctrl) {
        return ctrl.buffers;
    }

    /**
     * One thread with an unbounded FIFO queue, so tasks run one at a time in submission order.
     * allowCoreThreadTimeOut lets even that core thread end after 10 idle seconds; the next task
     * then starts a new one.
     */
    public static Executor createExecutor(FragmentManager fragmentManager) {
        ThreadPool poolExecutor = new ThreadPool(
                1,
                1,
                10,
                timeUnit,
                new LinkedBlockingQueue<Runnable>(),
                NamedThreadFactory.named("ApplyEffectCtrl"),
                new ThreadPoolExecutor.DiscardPolicy(),
                fragmentManager
        );
        poolExecutor.allowCoreThreadTimeOut(true);
        return poolExecutor;
    }

    /**
     * Every timing section in this file comes from here. The timer is made by
     * SpendTimer.createIfEnabledMillis with false as the enabled flag and the fixed name Profiler;
     * callers pass a label naming their step.
     */
    public static SpendTimer createProfiler(String tag) {
        return SpendTimer.createIfEnabledMillis(false, "Profiler");
    }

    /** The feature timers' other names for createProfiler. */
    public static SpendTimer loadFeature(String tag) {
        return createProfiler(tag);
    }

    public static SpendTimer newTimer(String tag) {
        return createProfiler(tag);
    }

    /** The hair dye's brightness (0 to 1) and saturation (-1 to 1) ranges. */
    public static Range<Float> getSaturationRange() {
        return saturationRange;
    }

    public static Range<Float> getIntensityRange() {
        return signedUnitRange;
    }

    /** A look list builder is active when it holds at least one look. */
    public static boolean hasItems(List<YMKPrimitiveData.Payload2> list) {
        return !CollectionUtils.isCollectionEmpty(list);
    }

    /**
     * Orders a look's effects by orderedModes and drops 3D items whose asset is missing. An
     * accessory effect needs its first mask to have an image path, and an earring effect needs
     * both obb paths on its first mask; effects of other modes always pass. Example: [LIP_STICK,
     * HAT, EYE_WEAR] sorts to [EYE_WEAR, HAT, LIP_STICK], and if HAT's first mask has an empty
     * image path the result is [EYE_WEAR, LIP_STICK].
     */
    public static List<YMKPrimitiveData.Effect> filterEffects(Iterable<YMKPrimitiveData.Effect> effects) {
        List<YMKPrimitiveData.Effect> orderedEffects = sortByModes(orderedModes, effects);
        List<YMKPrimitiveData.Effect> result = new ArrayList<>();
        for (YMKPrimitiveData.Effect ordered : orderedEffects) {
            if (accessoryModes.contains(ordered.getBeautyMode())) {
                List<YMKPrimitiveData.Mask> masks = LiveSettingCtrl.getCurrent().getMasks(ordered.getPatternId());
                if (CollectionUtils.isCollectionEmpty(masks) || TextUtils.isEmpty(masks.get(0).getImagePath())) {
                    continue;
                }
            } else if (ordered.getBeautyMode() == BeautyMode.EARRINGS) {
                List<YMKPrimitiveData.Mask> masks = LiveSettingCtrl.getCurrent().getMasks(ordered.getPatternId());
                if (CollectionUtils.isCollectionEmpty(masks) || TextUtils.isEmpty(masks.get(0).getLeftObbPath()) || TextUtils.isEmpty(masks.get(0).getRightObbPath())) {
                    continue;
                }
            }
            result.add(ordered);
        }
        return result;
    }

    /**
     * Writes one look's effects into slot stageId of the per-mode builders. Effects are grouped by
     * mode in first-seen order, and face art may be folded into lip art. Each mode then fills an
     * EffectConfigBuilder and its EffectBuilder, which builders creates with its default function
     * when missing, and bufferBuilder turns the finished config into the slot payload. A throw
     * inside one mode is logged and the loop goes on, leaving what that mode had already written
     * in its builder.
     */
    public static void generateBuilders(ComputingLinkedHashMap<BeautyMode, EffectBuilder> builders, Iterable<YMKPrimitiveData.Effect> primitiveEffects, float lookVersion, int stageId, ApplyEffectCtrl.BufferBuilder bufferBuilder, ApplyEffectCtrl.ConfigFactory configFactory) {
        // Insertion order matters: builders is filled in this order, and collectConfigs later
        // batches the modes in the builders' order.
        Map<BeautyMode, List<YMKPrimitiveData.Effect>> effects = new LinkedHashMap<>();
        for (YMKPrimitiveData.Effect effect: primitiveEffects) {
            List<YMKPrimitiveData.Effect> effectsFiltered = effects.get(effect.getBeautyMode());
            if (null == effectsFiltered){
                effects.put(effect.getBeautyMode(), effectsFiltered = new ArrayList<>());
            }
            effectsFiltered.add(effect);
        }

        // When lip art and face art are both present, qualifying face art patterns are applied with the lip art
        List<String> fenveBexPatternIds = new ArrayList<>();
        // Lip art pattern names come first, then the names of face art effects whose item info
        // exists and is enabled. Example: lip art L1 with face art F1 (enabled) and F2 (disabled)
        // gives [L1, F1].
        List<YMKPrimitiveData.Effect> fenveBexEffects = effects.get(BeautyMode.LIP_ART);
        List<YMKPrimitiveData.Effect> fentaRixEffects = effects.get(BeautyMode.FACE_ART);
        if(null != fenveBexEffects && null != fentaRixEffects) {
            for (YMKPrimitiveData.Effect effect : fenveBexEffects) {
                fenveBexPatternIds.add(effect.getPatternName());
            }
            for (YMKPrimitiveData.Effect effect : fentaRixEffects) {
                YMKPrimitiveData.ItemInfo itemInfo = LiveSettingCtrl.getCurrent().getStickerInfo(effect.getPatternName());
                if (null != itemInfo && itemInfo.getAttributes().isEnabled()) {
                    fenveBexPatternIds.add(effect.getPatternName());
                }
            }
            // Once its entry is gone, FACE_ART gets no builder of its own from this look; its
            // names reach the LIP_ART builder through setExtraValues after the switch.
            effects.remove(BeautyMode.FACE_ART);
        }

        for (BeautyMode mode: effects.keySet()) {
            try {
                List<YMKPrimitiveData.Effect> effectList = effects.get(mode);
                EffectConfig.EffectConfigBuilder configBuilder = new EffectConfig.EffectConfigBuilder();

                if (!CollectionUtils.isCollectionEmpty(effectList)) {
                    EffectBuilder effectBuilder = null;
                    switch (mode) {
                        // Eye shadow turns the group into layers, one MakeupColorSetting per color
                        // in pick mode or per effect otherwise. The layers go into the config
                        // payload, and the chosen color list goes into the builder slot.
                        case EYE_SHADOW: {
                            configBuilder .setBeautyMode(effectList.get(0).getBeautyMode()) .setPatternId(effectList.get(0).getPatternId()) .setPatternName(effectList.get(0).getPatternName());
                            List<MakeupSettingsList.MakeupColorSetting> layers = new ArrayList<>();
                            // Pick mode is a single effect with color index -1: the pattern's own
                            // colors become the layers, layer i using color i and mask i. Example:
                            // 3 colors give layers (0, 0), (1, 1) and (2, 2) over the same color
                            // list.
                            boolean pick = effectList.size() == 1 && effectList.get(0).getColorIndex() == -1;
                            List<YMKPrimitiveData.MakeupColor> pickedColorList;
                            if(pick) {
                                List<YMKPrimitiveData.MakeupColor> patternColors = effectList.get(0).getColors();
                                TemplateConsts.ColorListUtils.fillUnsetColors(patternColors, 0);
                                for (int i =0 ; i < patternColors.size();  ++i) {
                                    layers.add(new MakeupSettingsList.MakeupColorSetting(effectList.get(0).getPatternName(), effectList.get(0).getPatternId(), i, i, patternColors));
                                }
                                pickedColorList = patternColors;
                            } else {
                                // Otherwise each effect adds one layer: a copy of its palette with
                                // one slot replaced by the effect's i-th color. The slot is the
                                // effect's color index when it fits the palette, else i. An effect
                                // for which neither fits, or which has fewer than i + 1 colors, is
                                // skipped. Example: a palette of 4 and the second effect (i = 1)
                                // with color index 2 and colors [a, b]: slot 2 becomes b, and the
                                // layer's mask is the effect's mask index, or 1 when that is -1.
                                List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
                                for (int i = 0; i < effectList.size(); ++i) {
                                    YMKPrimitiveData.Effect effect  = effectList.get(i);
                                    List<YMKPrimitiveData.MakeupColor> pattenColorList = effect.getColors();
                                    List<YMKPrimitiveData.MakeupColor> patternColors = new ArrayList<>();
                                    for (YMKPrimitiveData.MakeupColor color : LiveSettingCtrl.getCurrent().getColors(effect.getPaletteGuid()))
                                        patternColors.add(new YMKPrimitiveData.MakeupColor(color));
                                    int colorIndex;
                                    if (effect.getColorIndex() != -1 && effect.getColorIndex() < patternColors.size() && i < pattenColorList.size()) {
                                        colorIndex = effect.getColorIndex();
                                    } else if (i < patternColors.size() && i < pattenColorList.size()) {
                                        colorIndex = i;
                                    } else {
                                        continue;
                                    }
                                    patternColors.set(colorIndex, pattenColorList.get(i));
                                    colors.add(pattenColorList.get(i));
                                    layers.add(new MakeupSettingsList.MakeupColorSetting(effectList.get(0).getPatternName(), effectList.get(0).getPatternId(), colorIndex, effect.getMaskIndex() != -1 ? effect.getMaskIndex() : i, patternColors));
                                    TemplateConsts.ColorListUtils.fillUnsetColors(colors, 0);
                                }
                                pickedColorList = colors;
                            }
                            configBuilder .setLayers(layers);
                            // The builder gets the picked color list (the pattern colors in pick
                            // mode, else the colors collected from the effects), while the layers
                            // travel in the config payload.
                            effectBuilder = builders.getOrComputeDefault(effectList.get(0).getBeautyMode())
                                    .setPatternName(stageId, effectList.get(0).getPatternName())
                                    .setPatternId(stageId, effectList.get(0).getPatternId())
                                    .setColors(stageId, pickedColorList)
                                    .setLookVersion(stageId, lookVersion);
                            break;
                        }
                        // Hair dye builds one config for the whole group. Colors come from the
                        // first effect, possibly merged with palette colors, and size, title,
                        // reference id and pattern data come from the first effect's extra info
                        // and item info.
                        case HAIR_DYE: {
                            configBuilder .setBeautyMode(effectList.get(0).getBeautyMode()) .setPatternId(effectList.get(0).getPatternId()) .setPatternName(effectList.get(0).getPatternName());
                            // Color ids and indexes always come from the first effect's own
                            // colors, before any merge below changes the list.
                            List<Integer> colorIds = new ArrayList<>();
                            List<Integer> colorIndexes = new ArrayList<>();
                            List<YMKPrimitiveData.MakeupColor> colorList = effectList.get(0).getColors();
                            for (YMKPrimitiveData.MakeupColor color: colorList) {
                                colorIds.add( color.getColorId() );
                                colorIndexes.add( color.getColorIndex() );
                            }
                            List<String> colorNames = new ArrayList<>();
                            // A single hair dye effect keeps its own colors and only takes
                            // intensity from the pattern colors. Several effects merge the colors
                            // of all their palettes, and each palette id becomes a color name.
                            if(1 == effectList.size()) {
                                String patternId = effectList.get(0).getPaletteGuid();
                                List<YMKPrimitiveData.MakeupColor> patternColors = LiveSettingCtrl.getCurrent().getColors(patternId);
                                // The merge only runs when the first effect's colors and the
                                // palette are both non-empty and of equal length. One color
                                // becomes a copy carrying the palette's intensity, and more colors
                                // go through ColorMerger.mergeColors.
                                if (!CollectionUtils.isCollectionEmpty(colorList) && !CollectionUtils.isCollectionEmpty(patternColors) && colorList.size() ==patternColors.size()) {
                                    if (colorList.size() == 1) {
                                        YMKPrimitiveData.MakeupColor color = ColorMerger.applyIntensity(colorList.get(0), patternColors.get(0).getIntensity());
                                        colorList.clear();
                                        colorList.add(color);
                                    } else {
                                        colorList = ColorMerger.mergeColors(patternColors, colorList);
                                    }
                                }
                                colorNames.add(effectList.get(0).getPaletteGuid());
                            } else {
                                // Several effects: every palette's colors are concatenated and
                                // merged against the first effect's colors. mergeColors returns
                                // the first effect's list unchanged when the lengths differ, for
                                // example two palettes of 2 colors (4 in total) against 2 effect
                                // colors.
                                List<YMKPrimitiveData.MakeupColor> finalColorList = new ArrayList<>();
                                for (int i = 0; i < effectList.size(); ++i) {
                                    String patternId =  effectList.get(i).getPaletteGuid();
                                    List<YMKPrimitiveData.MakeupColor> pattenColorList = LiveSettingCtrl.getCurrent().getColors(patternId);
                                    if (!CollectionUtils.isCollectionEmpty(pattenColorList)) {
                                        finalColorList.addAll(pattenColorList);
                                    }
                                    colorNames.add(patternId);
                                }
                                colorList = ColorMerger.mergeColors(finalColorList, colorList);
                            }
                            configBuilder .setColorNames(colorNames) .setColorIds(colorIds) .setColorIndexes(colorIndexes);

                            float height = effectList.get(0).getExtraInfo().getHeight();
                            // -1 marks an unset height. The width is only stored when
                            // TemplateConsts.UNIT_RANGE contains it.
                            if (-1.0f != height) {
                                configBuilder.setHeight(height);
                            }
                            float width = effectList.get(0).getExtraInfo().getWidth();
                            if (TemplateConsts.UNIT_RANGE.contains(width)) {
                                configBuilder.setWidth(width);
                            }
                            configBuilder.setTitle(effectList.get(0).getExtraInfo().getTitle());
                            YMKPrimitiveData.ItemInfo itemInfo = LiveSettingCtrl.getCurrent().getStickerInfo(effectList.get(0).getPatternName());
                            configBuilder.setDyePattern(itemInfo.getPatternType());
                            // Only a FULL_COLORS item with at least one mask carries the pattern
                            // tag, palette tag and level into the config; a level of -1 is left
                            // unset.
                            if (itemInfo.getPatternType() == YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS) {
                                List<YMKPrimitiveData.Mask> masks = LiveSettingCtrl.getCurrent().getMasks(itemInfo.getGuid());
                                if (!CollectionUtils.isCollectionEmpty(masks)) {
                                    configBuilder.setPatternTag(masks.get(0).getPatternTag());
                                    configBuilder.setPaletteTag(itemInfo.getPaletteTag());
                                    int level = effectList.get(0).getExtraInfo().getLevel();
                                    if (-1 != level) {
                                        configBuilder.setLevel(level);
                                    }
                                }
                            }
                            // The config factory sees the whole hair dye group. When its
                            // configuration is enabled and has a non-empty label, that label
                            // replaces the pattern id in the slot.
                            ApplyEffectCtrl.ConfigFactory.Configuration configuration = configFactory.createConfiguration(new ApplyEffectCtrl.EffectGroup.EffectGroupBuilder().setMode(effectList.get(0).getBeautyMode()).setEffects(effectList).build());
                            effectBuilder = builders.getOrComputeDefault(effectList.get(0).getBeautyMode())
                                    .setPatternName(stageId, effectList.get(0).getPatternName()).setPatternId(stageId, configuration.enabled && !TextUtils.isEmpty(configuration.label) ? configuration.label : effectList.get(0).getPatternId())
                                    .setColors(stageId, colorList)
                                    .setLookVersion(stageId, lookVersion);
                            String referenceId = effectList.get(0).getExtraInfo().getReferenceId();
                            if (!TextUtils.isEmpty(referenceId)) {
                                effectBuilder .setReferenceId( stageId, referenceId );
                            }
                            break;
                        }
                        default: {
                            // Every effect of the group writes into the same config builder and
                            // the same EffectBuilder slot, so for single-value fields the last
                            // effect wins. FACE_CONTOUR relies on this: a highlight effect fills
                            // the left pattern and a contour effect the right, so two effects
                            // together fill both sides.
                            for (YMKPrimitiveData.Effect effect : effectList) {
                                configBuilder .setBeautyMode(effect.getBeautyMode()) .setPatternId(effect.getPatternId()) .setPaletteId(effect.getPaletteGuid()) .setPatternName(effect.getPatternName());
                                switch (effect.getBeautyMode()) {
                                    case EYE_BROW: {
                                        // The first mask of the eyebrow pattern supplies every
                                        // value the effect leaves unset, and nose intensity,
                                        // blending and masking always come from that mask.
                                        YMKPrimitiveData.Mask mask = LiveSettingCtrl.getCurrent().getMasks(effect.getPatternName()).get(0);
                                        // -1000 (or -1) marks a value the effect leaves unset; the mask's value is used instead
                                        configBuilder .setHiddenIntensity( effect.getHiddenIntensity() != -1000 ? effect.getHiddenIntensity() : mask.getHiddenIntensity() ) .setSizeIntensity( effect.getSizeIntensity() != -1000 ? effect.getSizeIntensity() : mask.getSizeIntensity() ) .setLipIntensity( effect.getLipIntensity() != -1000 ? effect.getLipIntensity() : mask.getLipIntensity() ) .setFaceIntensity( effect.getFaceIntensity() != -1000 ? effect.getFaceIntensity() : mask.getFaceIntensity() ) .setEyeIntensity( effect.getEyeIntensity() != -1 ? effect.getEyeIntensity() : effect.getIntensity() != -1? effect.getIntensity() : mask.getEyeIntensity() ) .setChinIntensity( effect.getChinIntensity() != -1000 ? effect.getChinIntensity() : mask.getChinIntensity() ) .setHeadIntensity( effect.getHeadIntensity() != -1000 ? effect.getHeadIntensity() : mask.getHeadIntensity() ) .setNoseIntensity(mask.getNoseIntensity()) .setBlendEnabled(mask.isBlendEnabled()) .setMaskEnabled(mask.isMaskEnabled());
                                        break;
                                    }
                                    case FACE_CONTOUR: {
                                        List<YMKPrimitiveData.Mask> masks = LiveSettingCtrl.getCurrent().getMasks(effect.getPatternName());
                                        // A mask index of -1 yields NONE, which takes the default
                                        // branch below and fills both sides from one effect.
                                        YMKPrimitiveData.Mask.Position Pos = effect.getMaskIndex() != -1 ? masks.get(effect.getMaskIndex()).getPosition() : YMKPrimitiveData.Mask.Position.NONE;
                                        YMKPrimitiveData.ItemInfo itemInfo = LiveSettingCtrl.getCurrent().getStickerInfo(effect.getPatternName());
                                        List<YMKPrimitiveData.MakeupColor> colorList = LiveSettingCtrl.getCurrent().getColors(effect.getPaletteGuid());
                                        switch (Pos) {
                                            case HIGHLIGHT:
                                                // The palette color at the effect's color index is
                                                // replaced by the effect's color at the effect's own
                                                // position in the group; the second effect of the
                                                // group uses its colors.get(1).
                                                colorList.set(effect.getColorIndex(), effect.getColors().get(effectList.indexOf(effect) ));
                                                configBuilder .setLeftPattern( new HighlightContourSettings.MakeupItemSetting(effect.getPatternName(), effect.getPatternId(), colorList, ItemSubType.HIGHLIGHT, effect.getMaskIndex(), effect.getColorIndex(),  itemInfo.getAttributes().isEnabled()) ) .setLookIndex( effect.getLookIndex() );
                                                break;
                                            case CONTOUR:
                                                colorList.set(effect.getColorIndex(), effect.getColors().get(effectList.indexOf(effect) ));
                                                configBuilder .setRightPattern( new HighlightContourSettings.MakeupItemSetting(effect.getPatternName(), effect.getPatternId(), colorList, ItemSubType.CONTOUR, effect.getMaskIndex(), effect.getColorIndex(), itemInfo.getAttributes().isEnabled())) .setLookIndex( effect.getLookIndex() );
                                                break;
                                            default:
                                                // Without a mask or color index, the left side falls
                                                // back to mask and color 0 and the right side to 1;
                                                // given indexes are used for both sides.
                                                configBuilder .setLeftPattern( new HighlightContourSettings.MakeupItemSetting(effect.getPatternName(), effect.getPatternId(), effect.getColors(), ItemSubType.HIGHLIGHT_CONTOUR, effect.getMaskIndex() < 0 ? 0 : effect.getMaskIndex(), effect.getColorIndex() < 0 ? 0 : effect.getColorIndex(), itemInfo.getAttributes().isEnabled()) ) .setLookIndex( effect.getLookIndex() );
                                                configBuilder .setRightPattern( new HighlightContourSettings.MakeupItemSetting(effect.getPatternName(), effect.getPatternId(), effect.getColors(), ItemSubType.HIGHLIGHT_CONTOUR, effect.getMaskIndex() < 0 ? 1 : effect.getMaskIndex(), effect.getColorIndex() < 0 ?1 : effect.getColorIndex(), itemInfo.getAttributes().isEnabled()) ) .setLookIndex(effect.getLookIndex());
                                                break;
                                        }
                                        break;
                                    }
                                    // Background settings come only from the effect's extra info:
                                    // subtitle, code and label.
                                    case BACKGROUND: {
                                        configBuilder.setSubtitle(effect.getExtraInfo().getSubtitle());
                                        configBuilder.setCode(effect.getExtraInfo().getCode());
                                        configBuilder.setLabel(effect.getExtraInfo().getLabel());
                                        break;
                                    }
                                    case EARRINGS: {
                                        YMKPrimitiveData.Effect.Position side = effect.getPosition();
                                        // flagA marks the left ear and flagB the right: BOTH sets
                                        // both, LEFT only flagA and RIGHT only flagB.
                                        configBuilder .setFlagA( side == YMKPrimitiveData.Effect.Position.BOTH || side == YMKPrimitiveData.Effect.Position.LEFT) .setFlagB( side == YMKPrimitiveData.Effect.Position.BOTH || side == YMKPrimitiveData.Effect.Position.RIGHT );
                                        break;
                                    }
                                    case LIP_SIZE:
                                    case LIP_WIDTH:
                                    case LIP_HEIGHT:
                                    case LIP_HEIGHT_UPPER:
                                    case LIP_HEIGHT_LOWER:
                                    case LIP_PEAK:
                                    case LIP_PLUMPER:
                                    case LIP_WRINKLE:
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
                                    case APPLE_CHEEK:
                                    case FACE_CHEEKBONE:
                                    case FACE_JAW:
                                    case FACE_FOREHEAD:
                                    case CONTOUR_NOSE:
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
                                    case FACE_TEMPLE_RIGHT: {
                                        // Reshape modes carry the look's sort order. Modes that
                                        // reach neither this branch nor HEAD_SIZE keep the
                                        // builder's default of -1000.
                                        configBuilder.setSortOrder(effect.getSortOrder());
                                        break;
                                    }
                                    case HEAD_SIZE: {
                                        // HEAD_SIZE stores the negated order, so 3 becomes -3.
                                        configBuilder .setSortOrder( effect.getSortOrder() * -1 );
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                // Mode builders get the effect's pattern, palette, colors, look
                                // version, intensity and weight in slot stageId. The EYE_SHADOW
                                // and HAIR_DYE branches above set no intensity or weight.
                                effectBuilder = builders.getOrComputeDefault(effect.getBeautyMode())
                                        .setPatternName(stageId, effect.getPatternName()).setPatternId(stageId, effect.getPatternId())
                                        .setPaletteId(stageId, effect.getPaletteGuid())
                                        .setColors(stageId, effect.getColors())
                                        .setLookVersion(stageId, lookVersion)
                                        .setIntensity(stageId, effect.getIntensity()).setWeight(stageId, effect.getWeight());
                            }
                            break;
                        }
                    }
                    if (null != effectBuilder) {
                        // The payload is whatever bufferBuilder makes of the config. The appliers
                        // later test or cast it to their own types, so bufferBuilder has to
                        // produce the type each mode's applier expects.
                        Object configuration = bufferBuilder.create( configBuilder.build() );
                        effectBuilder.setPayload(stageId, configuration);
                        // LIP_ART gets the combined names only when face art was present too;
                        // without face art the list is empty and no extra values are set. Face art
                        // layers instead carry the pattern names of all their own effects.
                        if (mode == BeautyMode.LIP_ART && !CollectionUtils.isCollectionEmpty( fenveBexPatternIds )) {
                            effectBuilder.setExtraValues(stageId, fenveBexPatternIds);
                        } else if(mode == BeautyMode.FACE_ART || mode == BeautyMode.FACE_ART_LAYER_2 ) {
                            List<String> patternIds = new ArrayList<>();
                            for (YMKPrimitiveData.Effect effect : effectList) {
                                patternIds.add(effect.getPatternName());
                            }
                            effectBuilder.setExtraValues(stageId, patternIds);
                        }
                    }
                }
            } catch (Throwable e) {
                Log.errorWithThrowable("ApplyEffectCtrl", "generateBuilders::mode=" + mode, e);
            }
        }
    }

    /**
     * Supplies the enabled flag and label for one mode's effect group; generateBuilders asks it
     * only for HAIR_DYE.
     */
    @FunctionalInterface
    public interface ConfigFactory {

        Configuration createConfiguration(EffectGroup settings);

        /**
         * Immutable copy of a ConfigurationBuilder's flag and label, read through the builder's
         * static getters.
         */
        final class Configuration {

            public final boolean enabled;

            public final String label;

            public Configuration(ApplyEffectCtrl.ConfigFactory.Configuration.ConfigurationBuilder builder) {
                enabled = ApplyEffectCtrl.ConfigFactory.Configuration.ConfigurationBuilder.getFlag(builder);
                label = ConfigurationBuilder.getLabel(builder);
            }

            public static final class ConfigurationBuilder {

                public boolean enabled;

                public String label;

                public Configuration build() {
                    return new Configuration(this);
                }

                public ApplyEffectCtrl.ConfigFactory.Configuration.ConfigurationBuilder setLabel(String label) {
                    this.label = label;
                    return this;
                }

                public ApplyEffectCtrl.ConfigFactory.Configuration.ConfigurationBuilder setEnabled(boolean enabled) {
                    this.enabled = enabled;
                    return this;
                }

                public static boolean getFlag(ApplyEffectCtrl.ConfigFactory.Configuration.ConfigurationBuilder builder) {
                    return builder.enabled;
                }

                public static String getLabel(ApplyEffectCtrl.ConfigFactory.Configuration.ConfigurationBuilder builder) {
                    return builder.label;
                }
            }
        }

        /**
         * Same shape as Configuration, copied directly from the fields of its own builder.
         */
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

        /**
         * Outcome holder: a success flag and a message copied from its builder when build is
         * called.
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
     * Converts a finished EffectConfig into the slot payload that the mode's applier reads back
     * from MakeupSetting.payload.
     */
    @FunctionalInterface
    public interface BufferBuilder {
        Object create(EffectConfig config);
    }

    /**
     * One mode together with its effects, built for ConfigFactory.createConfiguration.
     */
    public static class EffectGroup {
        public final BeautyMode mode;
        public final List<YMKPrimitiveData.Effect> effects;

        public EffectGroup(ApplyEffectCtrl.EffectGroup.EffectGroupBuilder builder) {
            mode = builder.mode;
            effects = builder.effects;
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

            public EffectGroupBuilder() {
                mode = BeautyMode.UNDEFINED;
                effects = Collections.emptyList();
            }

            public ApplyEffectCtrl.EffectGroup build() {
                return new ApplyEffectCtrl.EffectGroup(this);
            }

            public ApplyEffectCtrl.EffectGroup.EffectGroupBuilder setMode(BeautyMode mode) {
                this.mode = mode;
                return this;
            }

            /**
             * An empty list is ignored, so the group keeps the builder's empty default.
             */
            public ApplyEffectCtrl.EffectGroup.EffectGroupBuilder setEffects(List<YMKPrimitiveData.Effect> effects) {
                if (!CollectionUtils.isCollectionEmpty( effects )) {
                    this.effects = effects;
                }
                return this;
            }
        }
    }

    /**
     * Insertion-ordered map that creates missing values on demand. collectConfigs uses it to
     * create one EffectBuilder per mode the first time generateBuilders asks for that mode, so the
     * map's order is the order in which modes were first met.
     */
    public static final class ComputingLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

        private Function<? super K, ? extends V> defaultMappingFunction;

        @Nullable
        public V getOrCompute(K key, @NonNull Function<? super K, ? extends V> mappingFunction) {
            Checks.checkNotNull(mappingFunction);

            V current = get(key);

            // A key mapped to null counts as missing and is recomputed. A null result is returned
            // but not stored, so the next call computes again.
            if (current == null) {
                current = mappingFunction.apply(key);
                if (current != null) {
                    put(key, current);
                }
            }

            return current;
        }

        @Nullable
        public V getOrComputeDefault(K key) {
            // Without a default function set, this fails the not-null check in getOrCompute.
            return getOrCompute(key, defaultMappingFunction);
        }

        public ApplyEffectCtrl.ComputingLinkedHashMap<K, V> setDefaultMappingFunction(@Nullable Function<? super K, ? extends V> mappingFunction) {
            defaultMappingFunction = mappingFunction;
            return this;
        }
    }
    public static final Set<BeautyMode> fenveBexExclusiveModes = beautyModesA;
    public static final Range<Float> intensityRange = unitRange;
    public static final Range<Float> intensityRange2 = signedUnitRange;

    /**
     * Behaves like ComputingLinkedHashMap: a missing or null value is computed, and only a
     * non-null result is stored.
     */
    public static final class LinkedHashMap24<K, V>
            extends LinkedHashMap<K, V> {

        private Function<? super K, ? extends V> defaultMappingFunction;

        @Nullable
        public V getOrCompute(K key, @NonNull Function<? super K, ? extends V> defaultMappingFunction) {
            Preconditions2.checkNotNull(defaultMappingFunction);
            V entry = get(key);
            if (entry == null) {
                V ret = defaultMappingFunction.apply(key);
                if (ret != null) {
                    put(key, ret);
                    return ret;
                }
            }
            return entry;
        }

        @Nullable
        public V getOrComputeDefault(K key) {
            return getOrCompute(key, defaultMappingFunction);
        }

        public LinkedHashMap24<K, V> setDefaultMappingFunction(@Nullable Function<? super K, ? extends V> function) {
            defaultMappingFunction = function;
            return LinkedHashMap24.this;
        }
    }

    /** The SKU a mode is set to; PanelDataCenter.setSku stores its guid for the mode. */
    public static final class SkuSelection {
        public final String guid;

        public SkuSelection(String guid) {
            this.guid = guid;
        }
    }

    /**
     * An applied effect as the camera host is told of it (BaseCameraCtrl.onApplyEffect). No file
     * reads a field of it, so it carries none.
     */
    public static final class EffectData {
    }

    /**
     * Interface of every object EffectBuilder.build returns. isActive tells whether the applier
     * has prepared data to show, and apply pushes that data or clears the mode. getResult and
     * getLook expose a look payload, which LookApplier returns from getLook.
     */
    public interface Applier {

        boolean isActive();

        @Nullable
        YMKPrimitiveData.Payload2 getResult();

        /** The source type of the look it applies; null while there is none. */
        @Nullable
        default YMKPrimitiveData.SourceType getSourceType() {
            YMKPrimitiveData.Payload2 result = getResult();
            return result != null ? result.getSourceType() : null;
        }

        void apply();

        /** Another piece's name of apply(). */
        default void apply3() {
            apply();
        }
        /** Another piece's name of isActive(). */
        default boolean isApplicable() {
            return isActive();
        }

        @Nullable
        default YMKPrimitiveData.Payload2 getLook() {
            return null;
        }
    }

    /**
     * Applies several appliers as one. The collection is copied twice, into effects by
     * CompositeEffect and into appliers here; apply and LookApplier's isApplicable go through
     * appliers, and isActive through effects. Both copies hold the same appliers in the same
     * order.
     */
    public static class CompositeApplier
            extends CompositeEffect {

        public CompositeApplier(Collection<Applier> collection) {
            super(collection);
            this.appliers = ImmutableList.copyOf(collection);
        }

        @Override
        public boolean isActive() {
            // Active as soon as one child is; an empty composite is inactive.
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
            return null;
        }
        public final List<Applier> appliers;

        @Override
        public void apply() {
            // Children apply one after another in the collection's order, so a later child's
            // writes to LiveSettingCtrl can overwrite an earlier child's.
            final Iterator<Applier> iterator = this.appliers.iterator();
            while (iterator.hasNext()) {
                iterator.next().apply();
            }
        }
    }

    /**
     * EYE_WEAR as a 3D object; loading and applying come from Object3dFeature.
     */
    public final class EyeWearEffect
            extends Object3dFeature {

        public EyeWearEffect(EffectBuilder clEffectBuilder) {
            super(BeautyMode.EYE_WEAR, clEffectBuilder);
        }
    }

    /**
     * Takes its mode from the builder, so doPrepare's mode check always passes. FACE_ART builders
     * reach it through newApplier. LIP_ART builders reach it through FenveBexConfiguration, where
     * it loads the face art named in the slot's extra values.
     */
    public final class FentaRixConfiguration
            extends FentaRixBaseConfiguration {

        public FentaRixConfiguration(EffectBuilder clBuilder) {
            super(clBuilder, EffectBuilder.getBeautyMode(clBuilder), CLMakeupLiveFilter.MakeupLiveFeatures.FENTARIX);
        }

        @Override
        public void applyFaces(List<Integer> successFaces, List<Integer> failedFaces) {
            // The timer measures only the face-art configure call. Both list arguments are not read.
            SpendTimer.TimerSection k = loadFeature("----- FACE_ART configure spend time:: ").start();
            // Uploads the template built by the latest onPrepareFace; with singleFace that is slot
            // 0's template.
            liveFilter.configureFentaRix(template);
            k.stop();
        }
    }

    /**
     * Face shape modes. StatelessConfiguration sends nothing to the filter and has no live
     * features, so applying only runs the handler's queued settings writes and switches the mode's
     * activation in LiveSettingCtrl. That happens once ReshapeValidator has accepted the payload.
     */
    public final class ModeEffect
            extends StatelessConfiguration {

        public ModeEffect(
                BeautyMode mode,
                EffectBuilder clEffect) {
            super(mode, clEffect, new ReshapeValidator(mode));
        }
    }

    /**
     * Returns the [left, right] mask bitmaps of a style. A mask with another position or a failed
     * decode leaves its side null, and a later mask for the same side replaces an earlier one.
     * Example: masks LEFT and RIGHT fill both entries, while a single LEFT mask gives [bitmap,
     * null], which BlushFeature then rejects.
     */
    public static Bitmap[] loadMaskBitmaps(String styleName) {
        Bitmap[] masks = new Bitmap[2];
        List<YMKPrimitiveData.Mask> modeMasks = LiveSettingCtrl.getCurrent().getMasks(styleName);
        for (int i = 0; i < modeMasks.size(); i++) {
            Bitmap maskBitmap = BitmapUtils.decodeBitmap(PfCommon.getContext(), modeMasks.get(i).getImagePath());
            if (maskBitmap != null) {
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

    /**
     * One alpha byte array per mask, in mask order. Each mask is decoded, its alpha extracted and
     * the decoded bitmap recycled; a mask that fails to decode fails the not-null check and
     * throws.
     */
    public static byte[][] loadMaskAlphaBytes(@NonNull String effectId) {
        List<YMKPrimitiveData.Mask> masks = LiveSettingCtrl.getCurrent().getMasks(effectId);
        byte[][] aa = new byte[masks.size()][];
        for (int i = 0; i < masks.size(); i++) {
            Bitmap stripe = BitmapUtils.decodeFile(PfCommon.getContext(), masks.get(i).getImagePath(), EyeModel.DECODE_OPTIONS);
            Bitmap mask = Preconditions2.checkNotNull(stripe).extractAlpha();
            ImageUtils2.recycleBitmap(stripe);
            aa[i] = EyeModel.bitmapToAlphaBytes(mask);
        }
        return aa;
    }

    /**
     * One ARGB color per mask: index j takes color j when it exists and 0 otherwise. Example: 3
     * masks and 2 colors give [c0, c1, 0].
     */
    public static int[] buildColorIndices(String styleName, List<YMKPrimitiveData.MakeupColor> colors) {
        int i = countMasks(styleName);
        int[] indices = new int[i];
        for (int j = 0; j < i; j++) {
            indices[j] = (colors.size() > j) ? colors.get(j).getColor() : 0;
        }
        return indices;
    }

    /**
     * Bytes of the first mask's second source; a pattern without masks gives an empty array.
     */
    public static byte[] loadFirstMaskBytes(@NonNull String effectId) {
        List<YMKPrimitiveData.Mask> maskList = LiveSettingCtrl.getCurrent().getMasks(effectId);
        byte[] mask = new byte[0];
        if (!maskList.isEmpty())
            mask = LiveMakeupCtrl.bitmapToBytes(BitmapUtils.decodeBitmap(PfCommon.getContext(), maskList.get(0).getSecondSrc()));
        return mask;
    }

    /**
     * Collects eye shadow masks into left and right lists. Each layer's blend mode is used as an
     * index into its item's masks, and a layer whose index lies beyond the masks, or whose bitmap
     * fails to load, is skipped. A LEFT mask goes only to the left list, a RIGHT mask only to the
     * right list, and any other mask to both. hasEyeShadow becomes true only when some mask is
     * side-specific. Example: two masks without a side fill both lists with the same two arrays
     * and leave hasEyeShadow false.
     */
    public static EyeShadowData buildEyeShadowData(MakeupSettingsList settings) {

        EyeShadowData eyeShadow = new EyeShadowData();

        List<byte[]> segmentLeftMask = new ArrayList<>();
        List<byte[]> segmentRightMask = new ArrayList<>();

        for (MakeupSettingsList.MakeupColorSetting makeupColorSetting : settings.getSettings()) {
            List<YMKPrimitiveData.Mask> shadowMask = LiveSettingCtrl.getCurrent().getMasks(makeupColorSetting.getItemName());
            if (makeupColorSetting.getBlendMode() < shadowMask.size()) {
                YMKPrimitiveData.Mask mask = shadowMask.get(makeupColorSetting.getBlendMode());
                Bitmap stripeBitmap = EyeModel.loadMaskBitmap(PfCommon.getContext(), mask);
                if (stripeBitmap != null) {
                    Bitmap alphaBitmap = stripeBitmap.extractAlpha();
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

        // The right list ends up in intensityColors; leftPatterns, rightPatterns and hasRight are
        // not filled here.
        eyeShadow.leftMasks = new byte[segmentLeftMask.size()][];
        for (byte i = 0; i < segmentLeftMask.size(); i++) {
            eyeShadow.leftMasks[i] = segmentLeftMask.get(i);
        }

        eyeShadow.intensityColors = new byte[segmentRightMask.size()][];
        for (int i = 0; i < segmentRightMask.size(); i++) {
            eyeShadow.intensityColors[i] = segmentRightMask.get(i);
        }

        return eyeShadow;
    }

    /**
     * True only when there is at least one payload and all share the same default name; an empty
     * collection gives a set of size 0 and so false.
     */
    public static boolean allSameName(@NonNull Collection<YMKPrimitiveData.Payload2> effectInfoList) {
        Collection<String> results = Collections2.transform(effectInfoList, new Function<YMKPrimitiveData.Payload2, String>() {
            @Override
            @Nullable
            public String apply(YMKPrimitiveData.Payload2 makeupColor) {
                return makeupColor.getName().getDefaultValue();
            }
        });
        return new HashSet<>(results).size() == 1;
    }

    /**
     * Stable sort by the position of each effect's mode in desiredOrder, with a mode that isn't
     * listed mapped to UNDEFINED. Ordering.explicit throws for a value it doesn't list, so
     * desiredOrder must include UNDEFINED whenever the source can hold other modes, as
     * orderedModes does. immutableSortedCopy also rejects null elements.
     */
    public static List<YMKPrimitiveData.Effect> sortByModes(final List<BeautyMode> desiredOrder, Iterable<YMKPrimitiveData.Effect> source) {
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

    /**
     * Mode builder with active set to true, so its FeatureConfiguration prepares slot 0 and copies
     * the outcome to every face.
     */
    public EffectBuilder createEffect(@NonNull BeautyMode mode) {
        return new EffectBuilder(mode);
    }

    /**
     * The flag becomes the builder's active field, which FeatureConfiguration reads as singleFace.
     */
    public EffectBuilder createEffectWithFlag(@NonNull BeautyMode mode, boolean multiColor) {
        return new EffectBuilder(mode, multiColor);
    }

    /**
     * A list builder for one look; build() turns it into a LookApplier.
     */
    public EffectBuilder createEffectForPayload(@NonNull YMKPrimitiveData.Payload2 payload, BufferBuilder bufferBuilder, ConfigFactory configFactory) {
        return new EffectBuilder(Collections.singletonList(payload), 1, bufferBuilder, configFactory);
    }

    /**
     * Rebuilds the given modes from what the current LiveSettingCtrl holds.
     */
    public Applier buildFeatureWithCurrentSettings(Iterable<BeautyMode> modes) {
        return buildFeatureWith(modes, LiveSettingCtrl.getCurrent());
    }

    // Builds one applier per mode that the settings have enabled.
    public Applier buildFeatureWith(@NonNull Iterable<BeautyMode> modes, @NonNull LiveSettingCtrl settings) {
        List<Applier> effectList = new ArrayList<>();
        for (BeautyMode mode : modes) {
            if (!settings.isActive(mode)) {
                continue;
            }
            // Each active mode is rebuilt from what settings hold for it: pattern id, mode
            // strings, palette, group, colors and payload. setLookVersion takes the stored source
            // alpha and setSizeIntensity the stored sequence, the values EyebrowHandler and
            // AlmeZaApplier store when they apply. The bulk setters give every slot the same
            // values.
            effectList.add(
                    createEffect(mode)
                            .setPatternId(settings.getModeName(mode))
                            .setExtraValues(settings.getModeStrings(mode))
                            .setPaletteId(settings.getFileFor(mode))
                            .setAuxPatternId(settings.getModeGroup(mode))
                            .setColors(settings.getColorList(mode))
                            .setLookVersion(settings.getSourceAlpha())
                            .setSizeIntensity(settings.getSequence())
                            .setPayload(settings.getModePayload(mode))
                            .build()
            );
        }
        // Modes apply in the order the iterable gave them.
        return new CompositeApplier(effectList);
    }

    /**
     * Nothing is built until the Single is subscribed; the build then runs on the worker pool.
     */
    public Single<Applier> buildFeature(final Iterable<BeautyMode> iterable) {
        return Single.fromCallable(() -> buildFeatureSync(iterable)).subscribeOn(bitmapLoader);
    }

    @SuppressWarnings("unchecked")
    public final Collection<Applier> collectConfigs(@NonNull final EffectBuilder builder) {
        // The look builder's active flag (a non-empty list) and its enabled flag are copied to
        // every per-mode builder, so all modes of one look share singleFace and skipLook.
        final boolean multiColor = EffectBuilder.isActive(builder);
        final boolean enabledFlag = EffectBuilder.isEnabled(builder);

        ComputingLinkedHashMap<BeautyMode, EffectBuilder> builders = new ComputingLinkedHashMap<BeautyMode, EffectBuilder>()
            .setDefaultMappingFunction(new Function<BeautyMode, EffectBuilder>() {
                @Override
                public EffectBuilder apply(BeautyMode mode) {
                    EffectBuilder effect = ApplyEffectCtrl.this.createEffectWithFlag(mode, multiColor).setEnabled(enabledFlag);
                    // A forced look builder forces every per-mode builder, which makes the
                    // background applier ignore its payload.
                    if (EffectBuilder.isForced(builder)) {
                        effect.force();
                    }
                    return effect;
                }
            });

        // Only the first look is used, in slot 0. When the list is empty the loop below runs no
        // times and builders stays empty, so only default appliers result.
        if (EffectBuilder.isActive(builder)) {
            YMKPrimitiveData.Payload2 first = (YMKPrimitiveData.Payload2) EffectBuilder.getItems(builder).get(0);

            generateBuilders(builders,
                    filterEffects(Collections2.filter(first.getEffects(), effectFilter)),
                    first.getVersion(),
                    0,
                    EffectBuilder.getBufferBuilder(builder),
                    EffectBuilder.getConfigFactory(builder));

        } else {

            List<YMKPrimitiveData.Payload2> payloadList = (List<YMKPrimitiveData.Payload2>) EffectBuilder.getItems(builder);
            for (int i = 0; i < payloadList.size(); i++) {
                YMKPrimitiveData.Payload2 v = payloadList.get(i);
                generateBuilders(builders,
                        filterEffects(Collections2.filter(v.getEffects(), effectFilter)),
                        v.getVersion(),
                        i,
                        EffectBuilder.getBufferBuilder(builder),
                        EffectBuilder.getConfigFactory(builder));
            }

        }

        // The look builder's primary index is passed on together with all per-mode builders, after
        // their settings have been written.
        LiveLookApplyHelper.applyLookParameters(engine, builders, EffectBuilder.getPrimaryIndex(builder));

        // Blocking queues, because the batch workers add to and remove from them on several pool
        // threads at once.
        final LinkedBlockingQueue<Applier> configs = new LinkedBlockingQueue<>();
        // Starts as every supported mode; each successfully built mode is removed.
        final LinkedBlockingQueue<BeautyMode> remaining = new LinkedBlockingQueue<>(supportedModes);

        List<List<Map.Entry<BeautyMode, EffectBuilder>>> batches = new ArrayList<>();
        List<Map.Entry<BeautyMode, EffectBuilder>> accessoryEntries = new ArrayList<>();

        for (Map.Entry<BeautyMode, EffectBuilder> entry : builders.entrySet()) {
            // Example: builders in the order LIP_STICK, HAT, EARRINGS, BLUSH give the batches
            // [LIP_STICK], [BLUSH] and [HAT, EARRINGS]. The accessory batch is always added last,
            // even when empty.
            if (!(accessoryModes.contains(entry.getKey()) || entry.getKey() == BeautyMode.EARRINGS)) {
                List<Map.Entry<BeautyMode, EffectBuilder>> single = new ArrayList<>();
                single.add(entry);
                batches.add(single);
                continue;
            }
            accessoryEntries.add(entry);
        }

        // Accessories and earrings share one batch; every other mode gets its own.
        batches.add(accessoryEntries);

        // Each batch is its own Observable subscribed on the worker pool, so different batches can
        // build at the same time while the entries of one batch build one after another; the 3D
        // accessories therefore load one at a time. The future of the merged list completes only
        // after every batch has finished.
        FutureUtils.await(Observable
            .fromIterable(batches)
            .flatMap(new io.reactivex.functions.Function<List<Map.Entry<BeautyMode, EffectBuilder>>, ObservableSource<?>>() {
                @Override
                public ObservableSource<List<Map.Entry<BeautyMode, EffectBuilder>>> apply(@NonNull List<Map.Entry<BeautyMode, EffectBuilder>> entryList) {
                    return Observable.fromIterable(entryList)
                            .map(new io.reactivex.functions.Function<Map.Entry<BeautyMode, EffectBuilder>, Map.Entry<BeautyMode, EffectBuilder>>() {
                                @Override
                                public Map.Entry<BeautyMode, EffectBuilder> apply(@NonNull Map.Entry<BeautyMode, EffectBuilder> e) {
                                    try {
                                        // build() runs the applier's preparation, where the assets
                                        // load. If it throws, the mode is never removed from
                                        // remaining and gets a default applier below.
                                        configs.add(e.getValue().build());
                                        remaining.remove(e.getKey());
                                        if (e.getKey() == BeautyMode.LIP_ART) {
                                            // A built LIP_ART removes the LIP_STICK and FACE_ART
                                            // defaults, and a built LIP_STICK or FACE_ART removes
                                            // the LIP_ART default, so no default for the other lip
                                            // side is applied after the built one.
                                            remaining.removeAll(fenveBexExclusiveModes);
                                        } else if (ApplyEffectCtrl.fenveBexExclusiveModes.contains(e.getKey())) {
                                            remaining.remove(BeautyMode.LIP_ART);
                                        }
                                    } catch (Throwable t) {
                                        Log.warnWithThrowable("ApplyEffectCtrl", "generateConfigurations", t);
                                    }
                                    return e;
                                }
                            }).subscribeOn(ApplyEffectCtrl.getBitmapLoader(ApplyEffectCtrl.this)).toList().toObservable();
                }
            }).toList().toFuture());

        // The teeth whitener gets no default configuration.
        remaining.remove(BeautyMode.TEETH_WHITENER);

        // Default builders carry only the mode and the shared enabled flag, with empty slots.
        // Where validation rejects the empty slot, hasFaces stays false and apply takes the
        // disable path; a default BACKGROUND has no payload, so its apply clears the background.
        configs.addAll(collectExtraConfigs(remaining, enabledFlag));

        return configs;
    }

    /**
     * One default applier per mode, built with active true and no slot data.
     */
    public final Collection<Applier> collectExtraConfigs(@NonNull Iterable<BeautyMode> mode, boolean enabled) {
        Collection<Applier> holder = new ArrayList<>();
        for (BeautyMode beautyMode : mode) {
            holder.add(new EffectBuilder(beautyMode).setEnabled(enabled).build());
        }
        return holder;
    }

    public final Applier buildFeatureSync(Iterable<BeautyMode> iterable) {
        return buildFeatureWithCurrentSettings(iterable);
    }

    // Left and right eye patterns; the right side is only used when hasRight is set.
    public static final class EyeShadowData {
        /**
         * Masks for the left eye; EyeShadowConfiguration also uses them for the right eye when no
         * mask is side-specific.
         */
        public byte[][] leftMasks;
        /**
         * Masks for the right eye; EyeShadowConfiguration reads them as its right patterns only
         * when hasEyeShadow is set.
         */
        public byte[][] intensityColors;
        /**
         * Set when any mask is side-specific; EyeShadowConfiguration copies it into hasRight.
         */
        public boolean hasEyeShadow;
        public byte[][] leftPatterns;
        public byte[][] rightPatterns;
        public boolean hasRight;
    }
    /**
     * Further names for the mode sets, predicate, monitor, unit and ranges above; each refers to
     * the same object as its original.
     */
    public static final Set<BeautyMode> PRIMARY_MODES = beautyModesA;
    public static final Set<BeautyMode> SECONDARY_MODES = accessoryModes;
    public static final Set<BeautyMode> SUPPORTED_MODES = supportedModes;
    public static final Predicate<YMKPrimitiveData.Effect> EFFECT_FILTER = effectFilter;
    public static final List<BeautyMode> MODE_ORDER = orderedModes;
    public static final Object GLOBAL_LOCK = sharedMonitor;
    public static final TimeUnit TIMEOUT_UNIT = timeUnit;
    public static final Range<Float> INTENSITY_RANGE = unitRange;
    public static final Range<Float> RATIO_RANGE = signedUnitRange;
    public String currentId;
    public final BaseVenusLive venusLive = VenusLiveHolder.getInstance();
    public final ApplyState applyState = new ApplyState();
    /**
     * loadEarringModels holds this monitor as well as the core lock around the native earring
     * load.
     */
    public final Object syncLock = new Object();
    public final LiveMakeupRenderer host;
    public final int settingCount;
    public final CLMakeupLiveFilter filter;
    public final Scheduler executorAdapter;

    /**
     * BACKGROUND applier. A forced builder, or a slot-0 payload that isn't a BackgroundConfig,
     * leaves model null; the applier is then inactive and apply clears the background.
     */
    public final class BackgroundEffect implements Applier {
        public BackgroundConfig model;

        public BackgroundEffect(EffectBuilder builder) {
            if (EffectBuilder.isForced(builder)) {
                model = null;
            } else {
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
        public YMKPrimitiveData.Payload2 getResult() {
            return null;
        }

        @Override
        public void apply() {
            // The host gets the model even when it is null. The same model is then stored as the
            // mode payload, and the mode is activated or deactivated depending on whether it is
            // null.
            ApplyEffectCtrl.getHost(ApplyEffectCtrl.this).applyConfig(model);
            LiveSettingCtrl settingCtrl = LiveSettingCtrl.getCurrent();
            BeautyMode beautyMode = BeautyMode.BACKGROUND;
            settingCtrl.putModePayload(beautyMode, model);
            if (model != null) {
                LiveSettingCtrl.getCurrent().activate(beautyMode);
            } else {
                LiveSettingCtrl.getCurrent().deactivate(beautyMode);
            }
        }
    }

    /**
     * Data for one face slot of an EffectBuilder, created on first use by the slot cache. Mode
     * appliers read it in prepare, and FeatureQueue copies pattern id, palette id, aux pattern id,
     * payload and colors into LiveSettingCtrl when apply runs. toString feeds the message of
     * throwInvalidConfig.
     */
    public static final class MakeupSetting {
        public String patternId;
        public String paletteId;
        public String auxPatternId;
        public List<YMKPrimitiveData.MakeupColor> colors;
        public Object payload;
        public List<String> extraValues;
        /**
         * -1 until a look sets it; EyebrowHandler stores it as the source alpha.
         */
        public float lookVersion = -1.0F;
        public int hiddenIntensity = -1;
        /**
         * AlmeZaConfiguration passes it to setAlmeZaSize, and AlmeZaApplier stores it as the
         * sequence.
         */
        public int sizeIntensity = 0;
        /** The effect's own intensity (-1: not set) and the template item it refers to, as a look gives them. */
        public int intensity = -1;
        /** The effect's weight in the look (-1: not set). */
        public int weight = -1;
        /**
         * Set only for hair dye, when the look gives a non-empty reference id.
         */
        public String referenceId;
        /** The pattern name a look gives beside its patternId (setPatternName); the appliers load masks by patternId. */
        public String modelName;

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

    /**
     * HAT as a 3D object; loading and applying come from Object3dFeature.
     */
    public final class HatEffect extends Object3dFeature {
        public HatEffect(EffectBuilder builder) {
            super(BeautyMode.HAT, builder);
        }
    }

    /**
     * NECKLACE as a 3D object, built the same way as HatEffect.
     */
    public final class NecklaceFeature extends Object3dFeature {
        public NecklaceFeature(EffectBuilder builder) {
            super(BeautyMode.NECKLACE, builder);
        }
    }

    /**
     * HAIR_BAND as a 3D object, built the same way as HatEffect.
     */
    public final class HairBandEffect extends Object3dFeature {
        public HairBandEffect(EffectBuilder builder) {
            super(BeautyMode.HAIR_BAND, builder);
        }
    }

    /**
     * Second face art layer, with the fixed mode FACE_ART_LAYER_2 and its own live feature. It
     * shares its preparation with FentaRixConfiguration through FentaRixBaseConfiguration.
     */
    public final class FentaRixLayer2Configuration extends FentaRixBaseConfiguration {
        public FentaRixLayer2Configuration(EffectBuilder builder) {
            super(builder, BeautyMode.FACE_ART_LAYER_2, CLMakeupLiveFilter.MakeupLiveFeatures.FENTARIX_LAYER2);
        }

        @Override
        public void applyFaces(List<Integer> files, List<Integer> blurLevels) {
            profiler = ApplyEffectCtrl.createProfiler("----- FACE_ART_LAYER_2 configure spend time:: ").start();
            // Uploads the template of the latest prepared slot, timed with profiler.
            ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).configureFentaRixLayer2(template);
            profiler.stop();
        }
    }

    /**
     * Collects settings per face slot and turns them into an Applier. There are two kinds: a list
     * builder holds looks and no mode, and a mode builder holds one mode and no looks. Slots are
     * created lazily on first access. In a FeatureConfiguration, enabled becomes skipLook and
     * active becomes singleFace; forced makes the background appliers ignore their payload.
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
                // checkPositionIndex accepts 0 up to the size inclusive, so with 3 slots the
                // indexes 0 to 3 load and 4 throws; getUnchecked rethrows that as an
                // UncheckedExecutionException.
                Preconditions.checkPositionIndex(index.intValue(), ApplyEffectCtrl.getSettingCount(ApplyEffectCtrl.this));
                return new MakeupSetting();
            }
        });
        @Nullable
        public final List<YMKPrimitiveData.Payload2> items;
        @Nullable
        public final BeautyMode beautyMode;
        /**
         * For a list builder, whether the list is non-empty; for a mode builder, the flag given at
         * construction, true by default.
         */
        public final boolean active;
        public final int index;
        public final BufferBuilder bufferBuilder;
        public final ConfigFactory configFactory;

        public EffectBuilder(List<YMKPrimitiveData.Payload2> list, int index, BufferBuilder bufferBuilder, ConfigFactory configFactory) {
            // A list builder has no mode, which is why build() sends it to LookApplier
            // instead of the mode switch.
            items = Preconditions2.checkNotNull(list);
            beautyMode = null;
            active = ApplyEffectCtrl.hasItems(list);
            this.bufferBuilder = bufferBuilder;
            this.configFactory = configFactory;
            this.index = index;
        }

        public EffectBuilder(BeautyMode beautyMode) {
            this(beautyMode, true);
        }

        /**
         * Mode builders have no buffer builder or config factory; collectConfigs reads those only
         * from the list builder.
         */
        public EffectBuilder(BeautyMode beautyMode, boolean active) {
            items = null;
            this.beautyMode = Preconditions2.checkNotNull(beautyMode);
            this.active = active;
            index = 0;
            bufferBuilder = null;
            configFactory = null;
        }

        /**
         * Raw list of the builder's looks, null for a mode builder; callers cast the elements to
         * Payload2.
         */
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
         * Bulk setters write the same value into slots 0 to faceCount - 1; the indexed overloads
         * write a single slot.
         */
        public EffectBuilder setPatternId(String patternId) {
            for (int i = 0; i < ApplyEffectCtrl.getSettingCount(ApplyEffectCtrl.this); i++) {
                setPatternId(i, patternId);
            }
            return this;
        }

        public EffectBuilder setPatternName(int i, String patternName) {
            getSetting(i).modelName = patternName;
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

        public EffectBuilder setIntensity(int i, int intensity) {
            getSetting(i).intensity = intensity;
            return this;
        }

        public EffectBuilder setWeight(int i, int weight) {
            getSetting(i).weight = weight;
            return this;
        }

        public EffectBuilder setReferenceId(int i, String referenceId) {
            getSetting(i).referenceId = referenceId;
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
         * only validate a Validatable payload. EYE_SHADOW validates the payload and also needs colors.
         * Every other mode needs a pattern id, a palette id and colors in slot i.
         */
        public void validate(int i) {
            Preconditions2.requireNonNull(beautyMode, "beautyMode == null");
            switch (beautyMode) {
                case FACE_CONTOUR:
                case HAIR_DYE:
                    {
                        Object payload = getSetting(i).payload;
                        if (payload instanceof Validatable) {
                            ((Validatable) payload).validate();
                        }
                        break;
                    }
                case EYE_SHADOW:
                    {
                        Object payload = getSetting(i).payload;
                        if (payload instanceof Validatable) {
                            ((Validatable) payload).validate();
                        }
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
            // A builder made from an item list always yields a LookApplier. One made from a
            // single mode goes through the supported-mode check and its preparation step.
            return items != null ? new LookApplier(this) : createSingleApplier();
        }

        /**
         * A list builder has no mode, which maps to UNDEFINED and makes newApplier throw.
         */
        public Applier createApplier() {
            BeautyMode mode = beautyMode;
            return newApplier(mode == null ? BeautyMode.UNDEFINED : mode);
        }

        /**
         * Stores an immutable copy, so later changes to the caller's list don't reach the slot. A
         * null list stays null, and a null element makes the copy throw.
         */
        public EffectBuilder setColors(int i, Collection<YMKPrimitiveData.MakeupColor> collection) {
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
            // The supported check comes before newApplier, so a mode outside supportedModes, such
            // as APPLE_CHEEK, fails here with the same message newApplier would give.
            if (!ApplyEffectCtrl.SUPPORTED_MODES.contains(beautyMode)) {
                throw new IllegalArgumentException("UnsupportedEffect=" + beautyMode);
            }
            Applier applier = createApplier();
            // Only FeatureConfiguration appliers are prepared from this builder, and only
            // FenveBexConfiguration prepares its two parts. Every other applier is returned exactly as
            // constructed.
            if (applier instanceof FeatureConfiguration) {
                ((FeatureConfiguration) applier).doPrepare(this);
            } else if (applier instanceof FenveBexConfiguration) {
                ((FenveBexConfiguration) applier).prepare();
            }
            return applier;
        }

        /**
         * Marks the builder forced; collectConfigs passes the mark on to each per-mode builder.
         */
        public EffectBuilder force() {
            forced = true;
            return this;
        }

        /**
         * Maps a mode to its applier class. Face shape modes share ModeEffect with the mode passed
         * in, and LIP_ART gets FenveBexConfiguration (a lipstick half plus a face art half). A
         * mode without a case, including UNDEFINED and null, throws.
         */
        public final Applier newApplier(BeautyMode mode) {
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
                    return new ModeEffect(mode, this);
                case EYE_SHADOW:
                    return new EyeShadowConfiguration(this);
                case HAIR_DYE:
                    return new PeltaRelFeature(this);
                case EYE_LINES:
                    return new EyeLinerConfiguration(this);
                case EYE_LASHES:
                    return new EyelashFeature(this);
                case LIP_STICK:
                    return new LipstickFeature(this);
                case LIP_ART:
                    return new FenveBexConfiguration(this);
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

        /**
         * The first access of a slot creates an empty MakeupSetting, and later accesses return the
         * same instance, so setters and appliers share it.
         */
        public MakeupSetting getSetting(int i) {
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
         * The primary index reaches LiveLookApplyHelper.applyLookParameters, and LookApplier
         * stores both indexes as the primary and secondary levels.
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

        /**
         * In a FeatureConfiguration, a true value makes prepare skip the per-face loading and
         * makes apply take the disable path.
         */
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
            return getOrCompute(key, defaultMappingFunction);
        }

        public DefaultingMap<K, V> setDefaultMappingFunction(@Nullable Function<? super K, ? extends V> defaultMappingFunction) {
            this.defaultMappingFunction = defaultMappingFunction;
            return this;
        }
    }

    /**
     * Immutable snapshot of an EffectConfigBuilder. The list getters wrap the stored list with
     * Collections.unmodifiableList, which throws a NullPointerException for a list never set;
     * within generateBuilders only the hair dye branch sets colorIds, colorIndexes and colorNames.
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
        public final List<MakeupSettingsList.MakeupColorSetting> layers;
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
        // The values of the lipstick style, filter, background and intensity-only modes
        // (PanelDataCenter.createEffectSetting builds their settings from them).
        public final String styleGuid;
        public final int filterStrength;
        public final String backgroundGuid;
        public final String purchasedBackgroundGuid;
        public final String backgroundFile;
        public final int intensity;
        // The eyebrow's shape values (the live eyebrow panel; PanelDataCenter.toFilterConfig reads them).
        public final int curvature;
        public final int thickness;
        public final int positionX;
        public final int positionY;
        public final int definition;
        public final int headLocation;
        public final int tailLocation;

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
            styleGuid = builder.styleGuid;
            filterStrength = builder.filterStrength;
            backgroundGuid = builder.backgroundGuid;
            purchasedBackgroundGuid = builder.purchasedBackgroundGuid;
            backgroundFile = builder.backgroundFile;
            intensity = builder.intensity;
            curvature = builder.curvature;
            thickness = builder.thickness;
            positionX = builder.positionX;
            positionY = builder.positionY;
            definition = builder.definition;
            headLocation = builder.headLocation;
            tailLocation = builder.tailLocation;
        }

        public int getCurvature() {
            return curvature;
        }

        public int getThickness() {
            return thickness;
        }

        public int getPositionX() {
            return positionX;
        }

        public int getPositionY() {
            return positionY;
        }

        public int getDefinition() {
            return definition;
        }

        public int getHeadLocation() {
            return headLocation;
        }

        public int getTailLocation() {
            return tailLocation;
        }

        public String getStyleGuid() {
            return styleGuid;
        }

        public int getFilterStrength() {
            return filterStrength;
        }

        public String getBackgroundGuid() {
            return backgroundGuid;
        }

        public String getPurchasedBackgroundGuid() {
            return purchasedBackgroundGuid;
        }

        public String getBackgroundFile() {
            return backgroundFile;
        }

        public int getIntensity() {
            return intensity;
        }

        public String getPatternName() {
            return patternName;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public List<Integer> getColorIndexes() {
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

        public List<MakeupSettingsList.MakeupColorSetting> getLayers() {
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

        /**
         * Mutable builder whose unset fields keep Java's defaults (0, false, null), except the dye
         * pattern and sort order below.
         */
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
            public List<MakeupSettingsList.MakeupColorSetting> layers;
            public List<String> colorNames;
            public List<Integer> colorIds;
            public List<Integer> colorIndexes;
            public float width;
            public float height;
            public String patternTag;
            public String paletteTag;
            /**
             * Defaults that mark unset values: NONE for the dye pattern and -1000 for the sort
             * order, which the reshape branches of generateBuilders replace.
             */
            public YMKPrimitiveData.PeltaRelPatternType dyePattern = YMKPrimitiveData.PeltaRelPatternType.NONE;
            public int sortOrder = -1000;
            public String styleGuid;
            public int filterStrength;
            public String backgroundGuid;
            public String purchasedBackgroundGuid;
            public String backgroundFile;
            public int intensity;
            public int curvature;
            public int thickness;
            public int positionX;
            public int positionY;
            public int definition;
            public int headLocation;
            public int tailLocation;

            public EffectConfigBuilder setCurvature(int curvature) {
                this.curvature = curvature;
                return this;
            }

            public EffectConfigBuilder setThickness(int thickness) {
                this.thickness = thickness;
                return this;
            }

            public EffectConfigBuilder setPositionX(int positionX) {
                this.positionX = positionX;
                return this;
            }

            public EffectConfigBuilder setPositionY(int positionY) {
                this.positionY = positionY;
                return this;
            }

            public EffectConfigBuilder setDefinition(int definition) {
                this.definition = definition;
                return this;
            }

            public EffectConfigBuilder setHeadLocation(int headLocation) {
                this.headLocation = headLocation;
                return this;
            }

            public EffectConfigBuilder setTailLocation(int tailLocation) {
                this.tailLocation = tailLocation;
                return this;
            }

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

            public EffectConfigBuilder setLayers(List<MakeupSettingsList.MakeupColorSetting> layers) {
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
    public static final Object sharedLock = sharedMonitor;

    // Lock taken from the shared core instance
    public final BaseVenusLive coreInstance = VenusLiveHolder.getInstance();

    /**
     * The lock the feature classes hold around their native calls on coreInstance.
     */
    public final ReentrantLock lock = coreInstance.getLock();

    /**
     * Applier that only sets the host's display rotation to its index; it is always active.
     */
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
        public void apply() {
            ApplyEffectCtrl.getHost(ApplyEffectCtrl.this).setDisplayRotation(index);
        }
    }

    /**
     * Base of the composite appliers. It keeps an immutable copy of the children, so a null child
     * makes the copy throw, and applies them in order.
     */
    public abstract static class CompositeEffect implements Applier {
        public final List<Applier> effects;

        public CompositeEffect(Collection<Applier> effects) {
            this.effects = ImmutableList.copyOf(effects);
        }

        @Override
        public void apply() {
            for (Applier effect : effects) {
                effect.apply();
            }
        }
    }

    public static class ColorMerger {
        /** A copy of the colour that carries the given intensity. */
        public static YMKPrimitiveData.MakeupColor applyIntensity(final YMKPrimitiveData.MakeupColor object, int intensity) {
            YMKPrimitiveData.MakeupColor color = new YMKPrimitiveData.MakeupColor(object);
            color.setIntensity(intensity);
            return color;
        }

        /**
         * Copy of the color tagged "salon" for the salon hair dye mode, and with an empty tag for
         * any other mode.
         */
        public static YMKPrimitiveData.MakeupColor withPeltaRelMode(final YMKPrimitiveData.MakeupColor object, UIPeltaRelMode peltaRelMode) {
            String extra = UIPeltaRelMode.HAIR_DYE_SALON_MODE == peltaRelMode ? "salon" : "";
            return new YMKPrimitiveData.MakeupColor(object, extra);
        }

        /**
         * When both lists are non-empty and equally long, current's names contain all of toApply's
         * names, and the first names match ignoring case, the result is toApply re-tagged with
         * current's dye modes by position. Non-empty, equally long lists whose names don't match
         * give a plain copy of toApply; anything else gives toApply itself. Example: names [A, B]
         * against [A, B] give toApply's colors with current's modes, while [A, B] against [a, B]
         * give a copy, because containsAll is case-sensitive.
         */
        public static List<YMKPrimitiveData.MakeupColor> mergeColors(final List<YMKPrimitiveData.MakeupColor> current, final List<YMKPrimitiveData.MakeupColor> toApply) {
            if (!CollectionUtils.isCollectionEmpty(current) && !CollectionUtils.isCollectionEmpty(toApply) && current.size() == toApply.size()) {
                Function<YMKPrimitiveData.MakeupColor, String> makeupColorStringFuntion = new Function<YMKPrimitiveData.MakeupColor, String>() {
                    @NonNull
                    @Override
                    public String apply(@NullableDecl YMKPrimitiveData.MakeupColor input) {
                        return (input != null) ? input.getName() : "";
                    }
                };
                final List<String> currentNames = Lists.transform(current, makeupColorStringFuntion);
                final List<String> toApplyNames = Lists.transform(toApply, makeupColorStringFuntion);
                List<YMKPrimitiveData.MakeupColor> list = new ArrayList<>();
                if (currentNames.containsAll(toApplyNames) && currentNames.get(0).equalsIgnoreCase(toApplyNames.get(0))) {
                    for (int i = 0; i < toApply.size(); ++i) {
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

    /**
     * Deferred writes to LiveSettingCtrl for one mode. Handlers queue them during prepare, and
     * FeatureConfiguration.apply runs them through release, but only when the applier is active.
     * runAll keeps the tasks, so a second apply writes the same values again.
     */
    public static final class FeatureQueue {
        public final Collection<Runnable> tasks = new ArrayList<>();
        public final BeautyMode mode;

        public FeatureQueue(BeautyMode mode) {
            this.mode = mode;
        }

        public void add(Runnable task) {
            tasks.add(task);
        }

        /**
         * Records the slot's names, then its whole color list.
         */
        public void storeColors(@NonNull EffectBuilder builder, int i) {
            storeNames(builder, i);
            LiveSettingCtrl.getCurrent().putColors(mode, builder.getSetting(i).colors);
        }

        /**
         * Records the slot's names, then the single color passed in, which may be null.
         */
        public void storeColorOption(@NonNull EffectBuilder builder, int i, YMKPrimitiveData.MakeupColor colorOption) {
            storeNames(builder, i);
            LiveSettingCtrl.getCurrent().putColor(mode, colorOption);
        }

        /**
         * Records slot i's pattern id as the mode name, its palette id as the color name, its aux
         * pattern id as the mode group and its payload as the mode payload.
         */
        public final void storeNames(@NonNull EffectBuilder builder, int i) {
            LiveSettingCtrl.getCurrent().putModeName(mode, builder.getSetting(i).patternId);
            LiveSettingCtrl.getCurrent().putColorName(mode, builder.getSetting(i).paletteId);
            LiveSettingCtrl.getCurrent().putModeGroup(mode, builder.getSetting(i).auxPatternId);
            LiveSettingCtrl.getCurrent().putModePayload(mode, builder.getSetting(i).payload);
        }

        /**
         * Runs the queued tasks in the order they were added.
         */
        public void runAll() {
            for (Runnable task : tasks) {
                task.run();
            }
        }
    }

    /**
     * Per-mode validation and preparation used by FeatureConfiguration.prepareFace. validate may
     * throw to fail a face, and prepare queues the settings writes. The default validation is
     * EffectBuilder.validate, and the default prepare queues the slot's colors and names.
     */
    public static class BaseFeatureHandler {
        public final FeatureQueue handler;

        public BaseFeatureHandler(BeautyMode mode) {
            this.handler = new FeatureQueue(mode);
        }

        /**
         * The builder and slot index are captured, so the values are read when the task runs, not
         * when it is queued.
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
            FeatureConfiguration.safeApply(builder, i);
        }

        /**
         * Called by FeatureConfiguration.apply for an active applier, before applyFaces or
         * onDisableEffect.
         */
        public final void release() {
            handler.runAll();
        }
    }

    public static final class HighlightValidator extends BaseFeatureHandler {
        public HighlightValidator(BeautyMode mode) {
            super(mode);
        }

        /**
         * A highlight or contour item that isn't 3D fails the face. A payload of another type
         * fails the cast, which prepareFace also treats as a failed face.
         */
        @Override
        public void validate(EffectBuilder builder, int i) {
            super.validate(builder, i);
            HighlightContourSettings setting = (HighlightContourSettings) builder.getSetting(i).payload;
            if (setting == null) {
                return;
            }
            if (setting.getHighlight() != null &&
                    !LiveSettingCtrl.getCurrent().getStickerInfo(setting.getHighlight().getItemId()).getTextureSupportedMode().is3D()) {
                Log.debug("ApplyEffectCtrl", "HighlightSetting is not 3D");
                FeatureConfiguration.throwInvalidConfig(builder, i, null);
            }
            if (setting.getContour() != null &&
                    !LiveSettingCtrl.getCurrent().getStickerInfo(setting.getContour().getItemId()).getTextureSupportedMode().is3D()) {
                Log.debug("ApplyEffectCtrl", "ContourSetting is not 3D");
                FeatureConfiguration.throwInvalidConfig(builder, i, null);
            }
        }
    }

    public static final class SingleColorConfig extends BaseFeatureHandler {
        public SingleColorConfig(BeautyMode mode) {
            super(mode);
        }


        /**
         * Queues the slot's first color as the mode's color, or null when the slot has no colors;
         * a null color list throws.
         */
        @Override
        public void prepare(final EffectBuilder builder, final int faceIndex) {
            List<YMKPrimitiveData.MakeupColor> colors = builder.getSetting(faceIndex).colors;
            YMKPrimitiveData.MakeupColor first = !colors.isEmpty() ? colors.get(0) : null;
            enqueueWithColor(builder, faceIndex, first);
        }
    }

    /**
     * Checks and stores slot 0 whatever slot is asked for, so every face is judged by slot 0.
     */
    public static class PaletteOnlyValidator extends BaseFeatureHandler {
        public PaletteOnlyValidator(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void prepare(EffectBuilder builder, int i) {
            enqueueWithColor(builder, i, builder.getSetting(0).colors.get(0));
        }

        @Override
        public void validate(EffectBuilder builder, int pos) {
            if (builder.getSetting(0).paletteId == null
                    || builder.getSetting(0).colors == null
                    || builder.getSetting(0).colors.isEmpty()) {
                throw new IllegalArgumentException("PaletteOnlySetting");
            }
        }
    }

    public static final class AlmeZaApplier extends BaseFeatureHandler {
        public AlmeZaApplier(BeautyMode mode) {
            super(mode);
        }

        /**
         * Besides the colors and names, stores the slot's size intensity as the sequence;
         * buildFeatureWith reads it back with getSequence.
         */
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

        /**
         * Everything the preset needs is read now, except the item's 3D flag, which is read again
         * when the task runs. A payload that isn't an ImageFilterConfig, or a pattern without
         * masks, throws here and fails the face. The preset gets only the red channel of the first
         * color, or 0 when there are no colors.
         */
        @Override
        public void prepare(final EffectBuilder builder, final int i) {
            final List<YMKPrimitiveData.MakeupColor> colors = builder.getSetting(i).colors;
            final YMKPrimitiveData.MakeupColor color = !colors.isEmpty() ? new YMKPrimitiveData.MakeupColor(colors.get(0)) : new YMKPrimitiveData.MakeupColor(0);
            Object payload = builder.getSetting(i).payload;
            if ((payload instanceof ImageFilterConfig)) {
                final ImageFilterConfig configuration = (ImageFilterConfig) payload;
                final VN_EyebrowMode mode = CUIVenusLive.toEyebrowMode(LiveSettingCtrl.getCurrent().getStickerInfo(builder.getSetting(i).patternId).getEyebrowMode3d());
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
                        CameraConstants.EyebrowPresets.CameraPresetHolder params = new CameraConstants.EyebrowPresets.CameraPresetHolder(mode, color.getRed(), configuration.getRadius(),
                                configuration.getOffsetX(), configuration.getOffsetY(), configuration.getStrength(), configuration.getSmoothness(), mask.getWidth(), configuration.getSharpness(), configuration.getContrast(), mask.getOriginX(), mask.getOriginY(),
                                LiveSettingCtrl.getCurrent().getStickerInfo(builder.getSetting(i).patternId).getTextureSupportedMode().is3D());
                        // The color option is stored before the eyebrow preset and source alpha are
                        // set.
                        handler.storeColorOption(builder, i, color);
                        LiveSettingCtrl.getCurrent().setSourceMode(params);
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
            if (!LiveSettingCtrl.getCurrent().getStickerInfo(builder.getSetting(i).patternId).getTextureSupportedMode().is3D()) {
                Log.debug("ApplyEffectCtrl", "EyebrowSetting, not 3D");
                FeatureConfiguration.throwInvalidConfig(builder, i, new Throwable("EyebrowSetting, not 3D"));
            }
        }
    }

    /**
     * Only payloads of type UnsetIntensity are checked, and always slot 0's: an intensity of -1000
     * or below, or exactly 0, is rejected. Example: -1000 and 0 fail, -3 and 5 pass, and a payload
     * of another type passes.
     */
    public static final class ReshapeValidator extends BaseFeatureHandler {
        public final BeautyMode mode;

        public ReshapeValidator(BeautyMode mode) {
            super(mode);
            this.mode = mode;
        }

        @Override
        public void validate(EffectBuilder builder, int i) {
            Object payload = builder.getSetting(0).payload;
            if ((payload instanceof UnsetIntensity)) {
                UnsetIntensity settings = (UnsetIntensity) payload;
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

        /**
         * Requires slot 0 to carry a ZeroIntensity payload with a positive intensity; an intensity
         * of 0 or a missing payload fails.
         */
        @Override
        public void validate(EffectBuilder builder, int i) {
            Object payload = builder.getSetting(0).payload;
            if (!(payload instanceof ZeroIntensity)) {
                throw new IllegalArgumentException("Teeth whiten Configuration");
            } else if (((ZeroIntensity) payload).getIntensity() <= 0) {
                throw new IllegalArgumentException("Teeth whiten Configuration");
            }
        }
    }

    public static final class Object3dMaskValidation extends BaseFeatureHandler {

        public Object3dMaskValidation(BeautyMode mode) {
            super(mode);
        }

        /**
         * A 3D accessory needs a pattern id whose first mask has an obb path.
         */
        @Override
        public void validate(EffectBuilder builder, int faceIndex) {
            final String patternId = builder.getSetting(faceIndex).patternId;
            if (TextUtils.isEmpty(patternId)) {
                throw new IllegalArgumentException("Object3dConfiguration pattern is empty");
            }
            List<YMKPrimitiveData.Mask> maskList = LiveSettingCtrl.getInstance().getMasks(patternId);
            if (CollectionUtils.isCollectionEmpty(maskList) || TextUtils.isEmpty(maskList.get(0).getObbPath())) {
                throw new IllegalArgumentException("Object3dConfiguration mask is empty");
            }
        }
    }

    public static final class EarringValidation extends BaseFeatureHandler {

        public EarringValidation(BeautyMode mode) {
            super(mode);
        }

        /**
         * An earring needs a pattern id whose first mask has both the left and the right obb path.
         */
        @Override
        public void validate(EffectBuilder builder, int faceIndex) {
            final String patternId = builder.getSetting(faceIndex).patternId;
            if (TextUtils.isEmpty(patternId)) {
                throw new IllegalArgumentException("Object3dConfiguration pattern is empty");
            }
            List<YMKPrimitiveData.Mask> maskList = LiveSettingCtrl.getInstance().getMasks(patternId);
            if (CollectionUtils.isCollectionEmpty(maskList) || TextUtils.isEmpty(maskList.get(0).getLeftObbPath()) || TextUtils.isEmpty(maskList.get(0).getRightObbPath())) {
                throw new IllegalArgumentException("Object3dConfiguration mask is empty");
            }
        }
    }

    public static final class FentaRixValidation extends BaseFeatureHandler {
        public FentaRixValidation(BeautyMode mode) {
            super(mode);
        }

        /**
         * The queued task sorts the extra ids by their item's mode: face art and layer-2 ids are
         * stored as mode strings, and any other id becomes its own mode's name. Without extra ids,
         * a LIP_ART apply clears FACE_ART's name, and a FACE_ART apply clears LIP_ART's name,
         * color name and payload. super.prepare then queues the colors, which run after this task.
         */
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
            super.prepare(builder, i);
        }

        /**
         * With extra ids each id is checked, otherwise the pattern id. An empty id fails, and a 2D
         * item fails unless the builder's mode is LIP_ART.
         */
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
            if (!LiveSettingCtrl.getCurrent().getStickerInfo(stickerId).getTextureSupportedMode().is3D() && mode != BeautyMode.LIP_ART) {
                throw new IllegalArgumentException("FentaRixConfiguration pattern is 2D. Skip it.");
            }
        }
    }

    public static final class LipstickModeHandler extends BaseFeatureHandler {
        public LipstickModeHandler(BeautyMode mode) {
            super(mode);
        }

        /**
         * The other lip mode is cleared right away, during prepare, not when the queue runs; the
         * slot's own values are queued as usual.
         */
        @Override
        public void prepare(EffectBuilder builder, int i) {
            BeautyMode mode = EffectBuilder.getBeautyMode(builder);
            if (mode == BeautyMode.LIP_ART) {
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
            // Validates through EffectBuilder.validate, then requires colors.
            super.validate(builder, i);
            Preconditions2.checkNotNull(builder.getSetting(i).colors, "colors == null");
        }
    }

    /**
     * Applies a background setting taken from the first builder entry. It is applicable only when
     * that entry's payload is a BackgroundConfig.
     */
    public final class BackgroundApplier implements Applier {
        public BackgroundConfig setting;

        public BackgroundApplier(final EffectBuilder builder) {
            if (EffectBuilder.isForced(builder)) {
                this.background = null;
            }
            else {
                final Object payload = builder.getSetting(0).payload;
                if (payload instanceof BackgroundConfig) {
                    this.background = (BackgroundConfig)payload;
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
            ApplyEffectCtrl.getHost(ApplyEffectCtrl.this).applyConfig(setting);
            LiveSettingCtrl settingCtrl = LiveSettingCtrl.getCurrent();
            BeautyMode mode = BeautyMode.BACKGROUND;
            settingCtrl.putModePayload(mode, setting);
            if (setting != null) {
                LiveSettingCtrl.getCurrent().activate(mode);
            } else {
                LiveSettingCtrl.getCurrent().deactivate(mode);
            }
        }
        public BackgroundConfig background;

        @Override
        public boolean isApplicable() {
            return this.background != null;
        }

        @Nullable
        @Override
        public YMKPrimitiveData.Payload2 getLook() {
            return null;
        }

        /**
         * Applies the background kept by the constructor. The host gets it even when it is null,
         * then it is stored as the mode payload and the mode is activated or deactivated.
         */
        @Override
        public void apply() {
            ApplyEffectCtrl.getHost(ApplyEffectCtrl.this).applyConfig(this.background);
            final LiveSettingCtrl state = LiveSettingCtrl.getCurrent();
            final BeautyMode mode = BeautyMode.BACKGROUND;
            state.putModePayload(mode, this.background);
            if (this.background != null) {
                LiveSettingCtrl.getCurrent().activate(mode);
            }
            else {
                LiveSettingCtrl.getCurrent().deactivate(mode);
            }
        }
    }

    /**
     * LIP_ART applier made of a LipstickFeature and a FentaRixConfiguration over the same builder,
     * both with mode LIP_ART. The two halves are prepared separately, and the pair is active when
     * either half is.
     */
    public final class FenveBexConfiguration implements Applier {
        public final EffectBuilder builder;
        public final LipstickFeature lipstick;
        public final FentaRixConfiguration fentaRix;

        public FenveBexConfiguration(EffectBuilder builder) {
            this.builder = builder;
            lipstick = new LipstickFeature(builder);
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
        public void apply() {
            // When both halves are active, both are inactive, or only the face art is active, the
            // lipstick applies first and the face art after it.
            boolean lipstickActive = lipstick.isActive();
            boolean fentaRixActive = fentaRix.isActive();
            // An inactive face art is applied before an active lipstick
            if (lipstickActive != fentaRixActive && !fentaRixActive) {
                fentaRix.apply();
                lipstick.apply();
            } else {
                lipstick.apply();
                fentaRix.apply();
            }
            // Reads the active flags again after applying, so the stored state reflects any change
            // that apply made to either part.
            LiveSettingCtrl.getCurrent().putModeExtra(BeautyMode.LIP_ART, new FlagPair(lipstick.isActive(), fentaRix.isActive()));
            // After applying, FACE_ART is marked active for each extra id whose item is face art,
            // as long as the face art half is active.
            List<String> extraValues = builder.getSetting(0).extraValues;
            if (!CollectionUtils.isCollectionEmpty(extraValues)) {
                for (String id : extraValues) {
                    YMKPrimitiveData.ItemInfo itemInfo = LiveSettingCtrl.getCurrent().getStickerInfo(id);
                    if (itemInfo != null) {
                        BeautyMode mode = itemInfo.getBeautyMode();
                        BeautyMode fentaRixMode = BeautyMode.FACE_ART;
                        if (mode == fentaRixMode && fentaRix.isActive()) {
                            LiveSettingCtrl.getCurrent().activate(fentaRixMode);
                        }
                    }
                }
            }
        }

        public void prepare() {
            try {
                lipstick.doPrepare(builder);
            } catch (Throwable e) {
                Log.warn("ApplyEffectCtrl", "prepare lipstick in FenveBexConfiguration failed", e);
            }
            try {
                fentaRix.doPrepare(builder);
            } catch (Throwable e) {
                Log.warn("ApplyEffectCtrl", "prepare face art in FenveBexConfiguration failed", e);
            }
        }
    }

    public static final Set<BeautyMode> primaryModes = beautyModesA;
    public static final Set<BeautyMode> secondaryModes = accessoryModes;
    public static final Set<BeautyMode> tertiaryModes = supportedModes;
    public static final Predicate<YMKPrimitiveData.Effect> effectPredicate = effectFilter;
    public static final Range<Float> saturationRange = unitRange;

    public String currentPatternId;
    public final LiveMakeupRenderer cameraController;
    public final int instanceId;

    /**
     * HAIR_DYE applier. Prepare turns the slot colors and the PeltaRelPayload color entries into
     * parallel int arrays, plus brightness, saturation, dye mode and pattern type. Apply posts one
     * native call with them to the single effect thread, under the feature lock.
     */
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
         * A payload brightness within 0 to 1 wins, then the item's brightness, then 0.4. Example:
         * payload 1.5 and item 0.3 give 0.3.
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
         * A payload saturation within -1 to 1 wins, then the item's saturation, then 0.
         */
        public final float pickIntensity(PeltaRelPayload payload, YMKPrimitiveData.ItemInfo itemInfo) {
            if (payload != null && isValidIntensity(payload.getSaturation())) {
                return payload.getSaturation();
            } else if (itemInfo != null && isValidIntensity(itemInfo.getSaturation())) {
                return itemInfo.getSaturation();
            }
            return 0.f;
        }

        public final boolean isValidSaturation(float saturation) {
            return ApplyEffectCtrl.getSaturationRange().contains(saturation);
        }

        public final boolean isValidIntensity(float intensity) {
            return ApplyEffectCtrl.getIntensityRange().contains(intensity);
        }

        @Override
        public void onPrepareFace(EffectBuilder builder, final int faceIndex) {
            enableEffect = loadFeature("----- HAIR DYE prepare spend time:: ").start();
            // Apply hair dye setting
            Object rawPayload = builder.getSetting(faceIndex).payload;
            if (!(rawPayload instanceof PeltaRelPayload)) {
                throw new IllegalArgumentException("PeltaRel's payload is not valid!");
            }
            PeltaRelPayload payload = (PeltaRelPayload) rawPayload;

            // Colors always come from slot 0, while the payload comes from the slot being
            // prepared.
            List<YMKPrimitiveData.MakeupColor> makeupColors = builder.getSetting(0).colors;
            List<PeltaRelPayload.ColorEntry> colorEntries = payload.getColors();
            if (CollectionUtils.isCollectionEmpty(makeupColors) || CollectionUtils.isCollectionEmpty(colorEntries)) {
                throw new IllegalArgumentException("PeltaRel color count or intensities are empty");
            }
            // ONE_COLOR_OMBRE takes one entry more than there are colors, so one color gives a
            // count of 2. For that type the payload's entry count isn't compared.
            colorCount = payload.getPatternType() == YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE ?
                    makeupColors.size() + 1 : makeupColors.size();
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
            // With fade the arrays fill in reverse: for 3 colors, color index 2 goes to position
            // 0, index 1 to position 1 and index 0 to position 2.
            if (payload.isFadeEnabled()) {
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

            dyeMode = makeupColors.get(0).getPeltaRelMode();

            // Pattern type codes sent to the core: 1 for TWO_COLOR_PIGMENT, 2 for FULL_COLORS
            // (with an optional pattern bitmap loaded from the assets the payload names), 0 for
            // everything else.
            switch (payload.getPatternType()) {
                case TWO_COLOR_PIGMENT:
                    patternType = 1;
                    break;
                case FULL_COLORS:
                    patternType = 2;
                    if (!StringUtils.isEmpty(payload.getName())) {
                        patternBitmap = AssetUtils.loadBitmapFromAssets(payload.getName());
                    }
                    break;
                default:
                    patternType = 0;
                    break;
            }
            enableEffect.finish();
        }

        /**
         * Fills position shiftedIndex from source position index. FULL_COLORS puts the priority
         * into the three HSV arrays, the entry's name into r and 50 into g. ONE_COLOR_OMBRE always
         * uses the first color's HSV; the extra index past the colors takes entry 0's name and
         * weight, the others 0 and 0. Other types take color and entry at the same index. Example:
         * ombre with one color and fade puts index 1 at position 0 with entry 0, and index 0 at
         * position 1 with zeros.
         */
        public final void fillColorArrays(List<YMKPrimitiveData.MakeupColor> makeupColors,
                                     List<PeltaRelPayload.ColorEntry> colorEntries, int[] hueArray,
                                     int[] saturationArray, int[] valueArray,
                                     int[] rArray, int[] gArray,
                                     int index, int shiftedIndex,
                                     YMKPrimitiveData.PeltaRelPatternType type, int priority) {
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
                if (index > makeupColors.size() - 1) {
                    rArray[shiftedIndex] = colorEntries.get(0).name;
                    gArray[shiftedIndex] = colorEntries.get(0).weight;
                } else {
                    rArray[shiftedIndex] = 0;
                    gArray[shiftedIndex] = 0;
                }
            }
            else {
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
            // The reset runs later on the effect thread; the timer around it only measures the
            // posting.
            ApplyEffectCtrl.this.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    ReentrantLock kernelLock = getFeatureLock(ApplyEffectCtrl.this);
                    kernelLock.lock();
                    try {
                        // A one-element zero array for all five channels, the generic mode, a
                        // count of 1 and zero values make up the reset call.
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
            // The task reads the feature's fields when it runs on the effect thread, not when it
            // is posted.
            ApplyEffectCtrl.this.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    ReentrantLock kernelLock = getFeatureLock(ApplyEffectCtrl.this);
                    kernelLock.lock();
                    try {
                        // The pattern bitmap reaches the filter before the parameters, and only
                        // for FULL_COLORS with a loaded bitmap.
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

    /**
     * Same rule as HighlightValidator: a highlight or contour item that isn't 3D fails the face,
     * and a null payload passes.
     */
    public static final class Highlight3dValidator extends BaseFeatureHandler {
        public Highlight3dValidator(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void validate(EffectBuilder builder, int faceIndex) {
            super.validate(builder, faceIndex);
            HighlightContourSettings setting = (HighlightContourSettings) builder.getSetting(faceIndex).payload;
            if (setting == null) {
                return;
            }

            if (setting.getHighlight() != null && !LiveSettingCtrl.getCurrent().getStickerInfo(setting.getHighlight().getItemId()).getTextureSupportedMode().is3D()) {
                Log.debug("ApplyEffectCtrl", "HighlightSetting is not 3D");
                FeatureConfiguration.throwInvalidConfig(builder, faceIndex, null);
            }
            if (setting.getContour() != null && !LiveSettingCtrl.getCurrent().getStickerInfo(setting.getContour().getItemId()).getTextureSupportedMode().is3D()) {
                Log.debug("ApplyEffectCtrl", "ContourSetting is not 3D");
                FeatureConfiguration.throwInvalidConfig(builder, faceIndex, null);
            }
        }
    }

    /**
     * Shared lifecycle of the per-mode appliers. doPrepare runs once: it validates and prepares
     * every face slot, sorts them into successFaces and failedFaces, and sets hasFaces when at
     * least one face prepared. apply then releases the handler's queued settings writes and pushes
     * data through applyFaces and the live feature switches, or takes the disable path. Subclasses
     * load per-face data in onPrepareFace, run native preprocessing in onFacePrepared and drop
     * inputs in onFaceEnabled.
     */
    public abstract static class FeatureConfiguration implements Applier {

        /**
         * Read once when the class loads. prepareAllFaces walks slots 0 to maxFaces - 1, so
         * per-face arrays sized by faceCount must have room for that many slots.
         */
        public static final int maxFaces = LiveMakeupCtrl.getMaxFaceCount();
        public final CLMakeupLiveFilter liveFilter;
        public final BeautyMode beautyMode;
        public final BaseFeatureHandler handler;
        public final List<Integer> successFaces = new ArrayList<>();
        public final List<Integer> failedFaces = new ArrayList<>();
        /**
         * Live filter features switched together with the mode; empty for the 3D objects, the
         * earrings and the face shape modes.
         */
        public final List<CLMakeupLiveFilter.MakeupLiveFeatures> liveFeatures;
        public final boolean singleFace;
        public final boolean skipLook;
        public boolean hasFaces;
        /**
         * Makes doPrepare run at most once per applier.
         */
        public boolean prepared;

        public SpendTimer.TimerSection enableEffect;
        public SpendTimer.TimerSection disableEffect;
        public SpendTimer.TimerSection totalTimer, stepTimer, timingSection, spendTimer, profiler;

        public FeatureConfiguration(ApplyEffectCtrl outer, BeautyMode beautyMode, BaseFeatureHandler handler, EffectBuilder builder, CLMakeupLiveFilter.MakeupLiveFeatures... extraFeatures) {
            this.liveFilter = ApplyEffectCtrl.getFilter(outer);
            this.beautyMode = beautyMode;
            this.handler = handler;

            // The singleFace flag is set from isActive, and skipLook from isEnabled. Both
            // flags steer apply and prepareFace, so their meaning follows those builder calls.
            this.singleFace = EffectBuilder.isActive(builder);
            this.skipLook = EffectBuilder.isEnabled(builder);

            this.liveFeatures = !CollectionUtils.isArrayEmpty(extraFeatures) ? ImmutableList.copyOf(extraFeatures) : Collections.emptyList();
        }

        /**
         * Called from apply only for an active applier that isn't skipping; both lists arrive as
         * read-only views.
         */
        public abstract void applyFaces(List<Integer> successFaces, List<Integer> failedFaces);
        /**
         * Loads one slot's data. It runs inside prepareFace after validation and only when
         * skipLook is false, and any throw fails that face.
         */
        public abstract void onPrepareFace(EffectBuilder builder, int faceIndex);

        /**
         * Hooks called right after onPrepareFace for the same face, onFacePrepared first and then
         * onFaceEnabled; both do nothing by default.
         */
        public void onFaceEnabled(int faceIndex) {
        }

        /**
         * Called by apply on every disable path except an inactive applier with skipLook;
         * subclasses clear their native or filter state here.
         */
        public void onDisableEffect() {
        }
        public void onFacePrepared(int faceIndex) {}

        @Override
        public final boolean isActive() {
            // True only after doPrepare found at least one prepared face.
            return hasFaces;
        }

        @Nullable
        @Override
        public YMKPrimitiveData.Payload2 getResult() {
            return null;
        }

        @Override
        public final void apply() {
            // Four cases. Active and loading: queued writes, applyFaces, enableFeature. Active
            // with skipLook: queued writes, onDisableEffect, disableFeature. Inactive and loading:
            // onDisableEffect, disableFeature. Inactive with skipLook: disableFeature only.
            if (isActive()) {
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

        public final void doPrepare(EffectBuilder builder) {
            if (prepared) {
                return;
            }
            prepared = true;
            try {
                // A mode mismatch or any other error is logged and swallowed, leaving hasFaces
                // false, so apply takes the disable path.
                checkBeautyMode(beautyMode, EffectBuilder.getBeautyMode(builder));
                // prepareAllFaces catches per-face failures itself, so the catches below only see
                // the mode check and errors thrown outside the per-face steps.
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
         * Any failure of EffectBuilder.validate is rethrown as an IllegalArgumentException that
         * names the mode and prints the slot.
         */
        public static void safeApply(EffectBuilder builder, int faceIndex) {
            try {
                builder.validate(faceIndex);
            } catch (Throwable e) {
                throwInvalidConfig(builder, faceIndex, e);
            }
        }

        /**
         * Throws UnsupportedBeautyModeException, which doPrepare logs separately, when the
         * applier's mode differs from the builder's.
         */
        public static void checkBeautyMode(BeautyMode supported, BeautyMode current) {
            if (supported != current) {
                throw new UnsupportedBeautyModeException(supported, current);
            }
        }

        /**
         * Always throws; the message carries the mode and the slot's toString.
         */
        public static void throwInvalidConfig(@NonNull EffectBuilder builder, int faceIndex, @Nullable Throwable cause) {
            throw new IllegalArgumentException("Invalid ConfigurationBuilder" +
                    ". BeautyMode=" + EffectBuilder.getBeautyMode(builder) +
                    ", " + builder.getSetting(faceIndex), cause);
        }

        /**
         * For each live feature: switch it on, then on for each prepared face and off for each
         * failed face. With singleFace every slot is in one of the two lists, decided by slot 0. A
         * mode that is saved to looks then records an empty look and marks the settings ready.
         */
        public final void enableFeature() {
            LiveSettingCtrl.getCurrent().activate(beautyMode);
            for (CLMakeupLiveFilter.MakeupLiveFeatures feature : liveFeatures) {
                liveFilter.setFeatureEnabled(feature, true);
                for (Integer faceIndex : successFaces) {
                    liveFilter.setLiveFeature(feature, faceIndex, true);
                }
                for (Integer faceIndex : failedFaces) {
                    liveFilter.setLiveFeature(feature, faceIndex, false);
                }
            }
            if (beautyMode.shouldBeSavedToLook()) {
                LiveSettingCtrl.getCurrent().markSavedToLook(YMKPrimitiveData.Payload2.EMPTY);
                LiveSettingCtrl.getCurrent().setReady(true);
            }
        }

        /**
         * A face index of -1 addresses every face, the same index the singleFace calls use in
         * applyFaces.
         */
        public final void disableFeature() {
            LiveSettingCtrl.getCurrent().deactivate(beautyMode);
            for (CLMakeupLiveFilter.MakeupLiveFeatures feature : liveFeatures) {
                liveFilter.setFeatureEnabled(feature, false);
                liveFilter.setLiveFeature(feature, -1, false);
            }
            if (beautyMode.shouldBeSavedToLook()) {
                LiveSettingCtrl.getCurrent().markSavedToLook(YMKPrimitiveData.Payload2.EMPTY);
                LiveSettingCtrl.getCurrent().setReady(true);
            }
        }

        public final boolean prepareFace(EffectBuilder builder, int faceIndex) {
            try {
                // Order per face: validate, queue the settings writes, then, unless skipLook,
                // load, preprocess and drop inputs. A throw at any step marks the face failed, but
                // a write already queued by prepare stays in the queue and runs on apply.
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
            if (singleFace) {
                // The first face's result is applied to every other face slot
                List<Integer> list = prepareFace(builder, 0) ? successFaces : failedFaces;
                for (int i = 1, size = maxFaces; i < size; ++i) {
                    list.add(i);
                }
            } else {
                // Example: maxFaces 3 without singleFace prepares slots 0, 1 and 2 one by one,
                // each landing in successFaces or failedFaces.
                for (int faceIndex = 0, size = maxFaces; faceIndex < size; ++faceIndex) {
                    prepareFace(builder, faceIndex);
                }
            }
        }



        /**
         * Signals that an applier was handed a builder of another mode.
         */
        public static final class UnsupportedBeautyModeException extends IllegalArgumentException {
            public UnsupportedBeautyModeException(BeautyMode supported, BeautyMode current) {
                super("Supported BeautyMode=" + supported +
                        ", Given BeautyMode=" + current);
            }
        }
    }
    public final Scheduler previewManager;

    /**
     * Scratch buffers whose mask array EyelashFeature uploads for failed faces.
     */
    public final Buffers pendingState = new Buffers();

    /**
     * Unlike HighlightValidator, a highlight or contour item that isn't 3D clears the slot's
     * payload instead of failing the face; what prepare sees afterwards is a null payload.
     */
    public static final class HighlightConfigValidation extends BaseFeatureHandler {
        public HighlightConfigValidation(BeautyMode beautyMode) {
            super(beautyMode);
        }

        @Override
        public void validate(EffectBuilder builder, int faceIndex) {
            super.validate(builder, faceIndex);
            HighlightContourSettings payload = (HighlightContourSettings) builder.getSetting(faceIndex).payload;
            if (payload == null) {
                return;
            }
            if (payload.getHighlight() != null
                    && !LiveSettingCtrl.getCurrent().getStickerInfo(payload.getHighlight().getItemId()).getTextureSupportedMode().is3D()) {
                Log.debug("ApplyEffectCtrl", "HighlightSetting is not 3D");
                builder.setPayload(faceIndex, null);
            }
            if (payload.getContour() != null
                    && !LiveSettingCtrl.getCurrent().getStickerInfo(payload.getContour().getItemId()).getTextureSupportedMode().is3D()) {
                Log.debug("ApplyEffectCtrl", "ContourSetting is not 3D");
                builder.setPayload(faceIndex, null);
            }
        }
    }

    /**
     * EARRINGS applier. Each loaded earring file appends one entry to every parallel list, so
     * index k of all lists belongs to the k-th file loaded. A failed native load throws before
     * anything is appended.
     */
    public final class EarringFeature extends FeatureConfiguration {
        public final List<CameraConstants.FaceDetectionResult> leftModels = new ArrayList<>();
        public final List<CameraConstants.FaceDetectionResult> rightModels = new ArrayList<>();
        public final List<Integer> leftTextureIds = new ArrayList<>();
        public final List<Integer> rightTextureIds = new ArrayList<>();
        public final List<Float> leftScales = new ArrayList<>();
        public final List<List<EarringObjectSettings>> objectSettings = new ArrayList<>();
        public final List<Integer> chainIds = new ArrayList<>();
        public final List<List<EarringChainSettings>> chainSettings = new ArrayList<>();
        public final List<List<EarringJointSettings>> jointSettings = new ArrayList<>();
        public final List<Float> chainStiffness = new ArrayList<>();
        public final List<Float> chainDamping = new ArrayList<>();
        public final List<List<EarringConvexColliders>> colliderSettings = new ArrayList<>();
        public final List<CLMakeupLiveFilter.Object3DModelSet> modelSets = new ArrayList<>();

        public EarringFeature(EffectBuilder builder) {
            super(ApplyEffectCtrl.this, BeautyMode.EARRINGS, new EarringValidation(BeautyMode.EARRINGS), builder);
        }

        /**
         * The lists go to the renderer; the Runnable sets the model sets on the filter when the
         * renderer runs it.
         */
        @Override
        public void applyFaces(List<Integer> faceArray, List<Integer> graphArray) {
            spendTimer = loadFeature("----- EARRINGS configure spend time:: ").start();
            owner.renderWithEarrings(leftModels, rightModels, leftTextureIds, rightTextureIds, leftScales, objectSettings, chainIds, chainSettings, jointSettings, chainStiffness, chainDamping, colliderSettings, new Runnable() {
                @Override
                public void run() {
                    liveFilter.setEarringModelSets(modelSets);
                }
            });
            spendTimer.finish();
        }

        /**
         * The EnableSides payload picks the sides: a side loads only when it is enabled and its
         * obb file exists. Example: left enabled and right disabled gives one entry in each list.
         */
        @Override
        public void onPrepareFace(EffectBuilder builder, int faceIndex) {
            final Object payload = builder.getSetting(faceIndex).payload;
            if (!(payload instanceof EnableSides)) {
                throw new IllegalArgumentException("Earring's payload is not valid!");
            }

            YMKPrimitiveData.Mask mask = LiveSettingCtrl.getInstance().getMasks(builder.getSetting(faceIndex).patternId).get(0);
            EnableSides enableSides = (EnableSides)payload;

            spendTimer = loadFeature("----- EARRINGS prepare spend time:: ").start();
            File leftFile = new File(mask.getLeftObbPath());
            if (leftFile.exists() && enableSides.getEnableLeft()) {
                loadEarringFile(leftFile);
            }
            File rightFile = new File(mask.getRightObbPath());
            if (rightFile.exists() && enableSides.getEnableRight()) {
                loadEarringFile(rightFile);
            }

            spendTimer.close();
        }

        /**
         * Ignoring case, "obb" gives (true, false) and "obc" gives (true, true); any other or
         * empty extension gives (false, false).
         */
        public final Pair<Boolean, Boolean> parseLoadFlags(String ext) {
            Boolean loadFlag = false, orm = false;
            if (TextUtils.isEmpty(ext)) {
                return Pair.create(loadFlag, orm);
            } else if (ext.equalsIgnoreCase("obb")) {
                loadFlag = true;
            } else if (ext.equalsIgnoreCase("obc")) {
                loadFlag = true;
                orm = true;
            }
            return Pair.create(loadFlag, orm);
        }

        public final List<CLMakeupLiveFilter.LiveObject3DModel> loadEarringModels(String path, String fileName, boolean loadFlag, boolean orm) {
            List<CLMakeupLiveFilter.LiveObject3DModel> modelList = new ArrayList<>();
            List<EarringObjectSettings> objectSettings = new ArrayList<>();
            CameraConstants.FaceDetectionResult leftDetectResult = new CameraConstants.FaceDetectionResult();
            CameraConstants.FaceDetectionResult rightDetectResult = new CameraConstants.FaceDetectionResult();
            IntHolder leftTextureID = new IntHolder();
            IntHolder rightTextureID = new IntHolder();
            IntHolder chainEnd = new IntHolder();
            FloatHolder scale = new FloatHolder();
            List<EarringChainSettings> chainSettings = new ArrayList<>();
            List<EarringJointSettings> jointSettings = new ArrayList<>();
            FloatHolder stiffness = new FloatHolder();
            FloatHolder damping = new FloatHolder();
            List<EarringConvexColliders> colliderSettings = new ArrayList<>();
            boolean result = false;

            // syncLock and the core lock are taken in that order, and both are released before the
            // result is checked.
            synchronized (syncLock) {
                lock.lock();
                try {
                    result = coreInstance.loadEarringModel(path, fileName, modelList, objectSettings, leftDetectResult, rightDetectResult,
                            leftTextureID, rightTextureID, chainEnd, scale, chainSettings, jointSettings, stiffness, damping, colliderSettings, loadFlag, orm);
                } finally {
                    lock.unlock();
                }
            }

            // A failed load throws before anything is appended, which fails the face.
            if (!result) {
                throw new IllegalStateException("Load earrings model failed.");
            }
            leftModels.add(leftDetectResult);
            rightModels.add(rightDetectResult);
            leftTextureIds.add(leftTextureID.value);
            rightTextureIds.add(rightTextureID.value);
            leftScales.add(scale.value);
            chainIds.add(chainEnd.value);
            this.objectSettings.add(objectSettings);
            this.chainSettings.add(chainSettings);
            this.jointSettings.add(jointSettings);
            chainStiffness.add(stiffness.value);
            chainDamping.add(damping.value);
            this.colliderSettings.add(colliderSettings);

            return modelList;
        }

        /**
         * The file name is split on dots into a base name and an extension: "ring.obc" gives
         * "ring" and "obc". A name without a dot has no second part, so the index throws and the
         * face fails.
         */
        public final void loadEarringFile(File file) {
            String[] nameSplit = file.getName().split("\\.");
            String fileName = nameSplit[0];
            String fileExtension = nameSplit[1];
            Pair<Boolean, Boolean> loadParams = parseLoadFlags(fileExtension);
            List<CLMakeupLiveFilter.LiveObject3DModel> modelList;

            timingSection = loadFeature("----- EARRINGS loadEarringModels spend time:: ").start();
            modelList = loadEarringModels(file.getParent(), fileName, loadParams.first, loadParams.second);
            timingSection.close();

            timingSection = loadFeature("----- EARRINGS loadTextureBitmaps, modelList size: " + modelList.size() + ", spend time:: ").start();
            Map<String, Bitmap> textureBitmaps = new HashMap<>();
            Object3dLoader.loadTextureBitmaps(file.getParent(), modelList, textureBitmaps);
            timingSection.close();

            timingSection = loadFeature("----- EARRINGS loadHDRData spend time:: ").start();
            Map<String, CLMakeupLive3DFilter.Live3DHDRTextureData> hdrTextures = new HashMap<>();
            Object3dLoader.loadHdrTextures(coreInstance, file.getParent(), modelList, hdrTextures);
            timingSection.close();

            // Models, their textures and their HDR data go into one set per file, in the same
            // order as the other lists.
            CLMakeupLiveFilter.Object3DModelSet modelSet = new CLMakeupLiveFilter.Object3DModelSet();
            modelSet.models = modelList;
            modelSet.textureBitmaps = textureBitmaps;
            modelSet.hdrTextures = hdrTextures;
            modelSets.add(modelSet);
        }
    }

    /**
     * 3D accessory applier. Prepare loads the model named by the first mask's obb file, then its
     * textures, HDR maps and occluder; apply replaces the filter's models stored under the mode's
     * name. One instance holds one model set, shared by every face.
     */
    public abstract class Object3dFeature extends FeatureConfiguration {
        public final List<CLMakeupLiveFilter.LiveObject3DModel> models = new ArrayList<>();
        public final List<CLMakeupLiveFilter.LiveObject3DModel> occluderModels = new ArrayList<>();
        public final Map<String, Bitmap> textureBitmaps = new HashMap<>();
        public final Map<String, CLMakeupLive3DFilter.Live3DHDRTextureData> hdrTextures = new HashMap<>();
        public final IntHolder maskValue = new IntHolder();
        public final boolean loadAlbedo = true;
        public final boolean loadNormal = true;
        public final boolean loadOrm = true;
        public final int defaultAlpha = 70;
        public YMKPrimitiveData.Mask mask;
        public boolean needsReload = false;

        public Object3dFeature(@NonNull BeautyMode beautyMode, @NonNull EffectBuilder builder) {
            super(ApplyEffectCtrl.this, beautyMode, new Object3dMaskValidation(beautyMode), builder);
        }

        @Override
        public void applyFaces(@NonNull List<Integer> faceArray, @NonNull List<Integer> graphArray) {
            spendTimer = loadFeature("----- " + beautyMode + " OBJECT_3D configure spend time:: ").start();
            // A pattern that differs from the one LiveSettingCtrl holds for this mode makes apply
            // remove the old models first.
            if (needsReload) {
                liveFilter.removeObject3dModels(beautyMode.name());
            }

            liveFilter.setObject3dModels(beautyMode.name(), models, textureBitmaps, occluderModels, maskValue.value, getAlpha(), hdrTextures);
            spendTimer.finish();
        }

        /**
         * Disabling removes this mode's models from the filter.
         */
        @Override
        public void onDisableEffect() {
            liveFilter.removeObject3dModels(beautyMode.name());
        }

        @Override
        public void onPrepareFace(@NonNull EffectBuilder builder, int faceIndex) {
            final List<YMKPrimitiveData.Mask> maskList = LiveSettingCtrl.getInstance().getMasks(builder.getSetting(faceIndex).patternId);
            mask = maskList.get(0);
            // Compared before the queued writes store the new pattern id, so the setting still
            // holds the previously applied pattern.
            needsReload = !TextUtils.equals(builder.getSetting(faceIndex).patternId, LiveSettingCtrl.getInstance().getModeName(beautyMode));

            spendTimer = loadFeature("----- " + beautyMode + " OBJECT_3D prepare spend time:: ").start();
            Log.debug("ApplyEffectCtrl", "object 3d prepare pattern id: " + builder.getSetting(faceIndex).patternId);
            File file = new File(mask.getObbPath());

            if (file.exists()) {
                String[] nameSplit = file.getName().split("\\.");
                String fileName = nameSplit[0];
                // Loads as a non-occluder with ORM; maskValue receives the model type, which
                // getAlpha checks.
                loadObjectModel(file.getParent(), fileName, models, false, true, maskValue);
                // Textures, HDR data and the occluder load only when the model load produced at
                // least one model.
                if (!models.isEmpty()) {
                    timingSection = loadFeature("----- " + beautyMode + " OBJECT_3D loadTextureBitmaps spend time:: ").start();
                    Object3dLoader.loadTextureBitmaps(file.getParent(), models, textureBitmaps);
                    timingSection.close();

                    timingSection = loadFeature("----- " + beautyMode + " OBJECT_3D loadHDRData spend time:: ").start();
                    Object3dLoader.loadHdrTextures(coreInstance, file.getParent(), models, hdrTextures);
                    timingSection.close();

                    timingSection= loadFeature("----- " + beautyMode + " OBJECT_3D loadOccluder spend time:: ").start();
                    loadOccluder(maskList);
                    timingSection.close();
                }
            }
            spendTimer.finish();
        }

        /**
         * Only model type 2 gets an alpha: the mask's alpha when it is 0 or more, otherwise 70,
         * which also covers a missing mask. Any other type gives 0. Example: type 2 with a mask
         * alpha of -1 gives 70.
         */
        public final int getAlpha() {
            if (maskValue.value == 2) {
                return mask == null ? defaultAlpha : mask.getAlphaValue() < 0 ? defaultAlpha : mask.getAlphaValue();
            }
            return 0;
        }

        public final void loadMeanFaceOccluder() {
            loadObjectModel(Object3dModelHelper.ensureOccluderFile(), "mean_face_occluder", occluderModels, true, true, new IntHolder());
        }

        /**
         * The native load runs under the core lock, and its results land in modelList and
         * modelType.
         */
        public final void loadObjectModel(@NonNull String path, @NonNull String fileName, @NonNull List<CLMakeupLiveFilter.LiveObject3DModel> modelList, boolean isOccluder,
                             boolean loadORM, @NonNull IntHolder modelType) {
            SpendTimer.TimerSection section = loadFeature("----- " + beautyMode + " OBJECT_3D kernel.LoadObject3DModel spend time:: ").start();
            lock.lock();
            try {
                coreInstance.loadObject3DModel(path, fileName, modelList, isOccluder, loadORM, modelType);
            } finally {
                lock.unlock();
            }
            section.close();
        }

        /**
         * No masks means no occluder. An empty occluder path, or a path whose file is missing,
         * loads the bundled mean face occluder instead.
         */
        public final void loadOccluder(@NonNull List<YMKPrimitiveData.Mask> maskList) {
            if (CollectionUtils.isCollectionEmpty(maskList)) {
                return;
            }
            String occluderPath = maskList.get(0).getOccluderPath();
            if (TextUtils.isEmpty(occluderPath)) {
                loadMeanFaceOccluder();
                return;
            }

            File occluderFile = new File(occluderPath);
            if (!occluderFile.exists()) {
                loadMeanFaceOccluder();
            } else {
                String[] nameSplit = occluderFile.getName().split("\\.");
                String occluderFileName = nameSplit[0];
                loadObjectModel(occluderFile.getParent(), occluderFileName, occluderModels, true, true, new IntHolder());
            }
        }
    }

    public static final class Object3dLoader {
        public enum DataType {
            AMBIENT, DIFFUSE, SPECULAR, NORMAL_MAP, ENVIRONMENT, ORM, TRANS
        }

        /**
         * Decodes one material texture into texture_bitmaps, keyed by file name, so a texture
         * shared by several models is decoded once. Empty names and .hdr files are skipped. ORM
         * textures are decoded mutable and not premultiplied so loadTransTexture can rewrite their
         * alpha, and a newly decoded ORM is marked 0. A failed decode clears the material's
         * texture name, so later steps skip it.
         */
        public static void loadTextureBitmap(DataType dataType, String path, CLMakeupLiveFilter.LiveObject3DMaterialData map_data,
                                              Map<String, Bitmap> texture_bitmaps, boolean is_opaque,
                                              boolean is_premult, Map<String, Integer> gyphImageLine) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 1;
            opt.inJustDecodeBounds = false;
            opt.inPremultiplied = is_premult;
            if (is_opaque) {
                opt.inMutable = true;
            }

            if (!map_data.texture_image.isEmpty() && !map_data.texture_image.endsWith(".hdr")) {
                String imagePath = resolveTexturePath(path, map_data);
                if (texture_bitmaps.get(map_data.texture_image) == null) {
                    final Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opt);

                    if (bitmap != null) {
                        texture_bitmaps.put(map_data.texture_image, bitmap);
                        if (dataType == DataType.ORM) {
                            // Marks the ORM texture as not yet having its alpha channel reset
                            gyphImageLine.put(map_data.texture_image, 0);
                        }
                    } else {
                        Log.debug("ApplyEffectCtrl", "loadMaterialData bitmap is null, texture_image: " + map_data.texture_image);
                        map_data.texture_image = "";
                    }
                }
            }
        }

        /**
         * Puts transmission into the ORM texture's alpha. With a transmission map not yet loaded
         * and an ORM name set, a decoded map of the ORM's size writes its red channel into the ORM
         * alpha, and a failed decode clears the name and zeroes the ORM alpha. With no
         * transmission map (an empty or .hdr name), an ORM still marked 0 gets its alpha zeroed
         * once and is marked 1.
         */
        public static void loadTransTexture(String path, CLMakeupLiveFilter.LiveObject3DMaterialData trans_data,
                                             CLMakeupLiveFilter.LiveObject3DMaterialData orm_data, Map<String, Bitmap> texture_bitmaps, Map<String, Integer> gyphImageLine) {
            if (!trans_data.texture_image.isEmpty() && !trans_data.texture_image.endsWith(".hdr")) {
                String texturePath = resolveTexturePath(path, trans_data);
                if (texture_bitmaps.get(trans_data.texture_image) == null) {
                    if (!orm_data.texture_image.isEmpty()) {
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inSampleSize = 1;
                        opt.inJustDecodeBounds = false;
                        final Bitmap trans_texture_bitmap = BitmapFactory.decodeFile(texturePath, opt);
                        if (trans_texture_bitmap != null) {
                            texture_bitmaps.put(trans_data.texture_image, trans_texture_bitmap);
                            Bitmap orm_texture_bitmap = texture_bitmaps.get(orm_data.texture_image);
                            if (orm_data.texture_image.isEmpty()) {
                                Log.error("LoadTextureBitmaps", "error: transmission map exists, but ORM map does not!");
                            } else if (orm_texture_bitmap == null) {
                                Log.error("LoadTextureBitmaps", "error: orm_texture_bitmap is null!");
                            } else if (trans_texture_bitmap.getWidth() == orm_texture_bitmap.getWidth() && trans_texture_bitmap.getHeight() == orm_texture_bitmap.getHeight()) {
                                // Stores the transmission map's red channel in the ORM map's alpha channel
                                for (int y = 0; y < trans_texture_bitmap.getHeight(); y++) {
                                    for (int x = 0; x < trans_texture_bitmap.getWidth(); x++) {
                                        int pixel_trans_bitmap = trans_texture_bitmap.getPixel(x, y);
                                        int a_trans_bitmap = Color.alpha(pixel_trans_bitmap);
                                        int pixel_orm_bitmap = orm_texture_bitmap.getPixel(x, y);
                                        // Example: transmission red 200 over ORM (10, 20, 30)
                                        // gives ARGB (200, 10, 20, 30).
                                        int new_pixel = Color.argb(Color.red(pixel_trans_bitmap), Color.red(pixel_orm_bitmap), Color.green(pixel_orm_bitmap), Color.blue(pixel_orm_bitmap));
                                        orm_texture_bitmap.setPixel(x, y, new_pixel);
                                    }
                                }
                            } else {
                                Log.error("LoadTextureBitmaps", "error: ORM and transmission maps have different resolutions!");
                            }
                        } else {
                            Log.debug("ApplyEffectCtrl", "loadMaterialDataForTrans, trans.texture_image is null, texture_image: " + trans_data.texture_image);
                            trans_data.texture_image = "";
                            Bitmap orm_texture_bitmap = texture_bitmaps.get(orm_data.texture_image);
                            if (orm_data.texture_image.isEmpty() || orm_texture_bitmap == null) {
                                Log.error("LoadTextureBitmaps", "No Orm texture, texture_image: " + orm_data.texture_image);
                            } else {
                                for (int y = 0; y < orm_texture_bitmap.getHeight(); y++) {
                                    for (int x = 0; x < orm_texture_bitmap.getWidth(); x++) {
                                        int pixel_orm_bitmap = orm_texture_bitmap.getPixel(x, y);
                                        int new_pixel = Color.argb(0, Color.red(pixel_orm_bitmap), Color.green(pixel_orm_bitmap), Color.blue(pixel_orm_bitmap));
                                        orm_texture_bitmap.setPixel(x, y, new_pixel);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                Bitmap orm_texture_bitmap = texture_bitmaps.get(orm_data.texture_image);
                if (orm_data.texture_image.isEmpty() || orm_texture_bitmap == null) {
                } else {
                    Integer whichLine = gyphImageLine.get(orm_data.texture_image);
                    if (whichLine != null && whichLine == 0) {
                        for (int y = 0; y < orm_texture_bitmap.getHeight(); y++) {
                            for (int x = 0; x < orm_texture_bitmap.getWidth(); x++) {
                                int pixel_orm_bitmap = orm_texture_bitmap.getPixel(x, y);
                                int new_pixel = Color.argb(0, Color.red(pixel_orm_bitmap), Color.green(pixel_orm_bitmap), Color.blue(pixel_orm_bitmap));
                                orm_texture_bitmap.setPixel(x, y, new_pixel);
                            }
                        }
                        whichLine = 1;
                        gyphImageLine.put(orm_data.texture_image, whichLine);
                    }
                }
            }
        }

        /**
         * Per model the ORM texture is loaded before loadTransTexture runs, which needs it
         * decoded. The marker map lives only for this call.
         */
        public static void loadTextureBitmaps(String path, List<CLMakeupLiveFilter.LiveObject3DModel> modelList, Map<String, Bitmap> textureBitmaps) {
            Map<String, Integer> grayImageLine = new HashMap<>();
            for (int i = 0; i < modelList.size(); ++i) {
                CLMakeupLiveFilter.LiveObject3DModel model = modelList.get(i);
                loadTextureBitmap(DataType.AMBIENT, path, model.ambient_data, textureBitmaps, false, true, grayImageLine);
                loadTextureBitmap(DataType.DIFFUSE, path, model.diffuse_data, textureBitmaps, false, true, grayImageLine);
                loadTextureBitmap(DataType.SPECULAR, path, model.specular_data, textureBitmaps, false, true, grayImageLine);
                loadTextureBitmap(DataType.NORMAL_MAP, path, model.normal_map_data, textureBitmaps, false, true, grayImageLine);
                loadTextureBitmap(DataType.ENVIRONMENT, path, model.environment_data, textureBitmaps, false, true, grayImageLine);
                loadTextureBitmap(DataType.ORM, path, model.orm_data, textureBitmaps, true, false, grayImageLine);
                loadTransTexture(path, model.trans_data, model.orm_data, textureBitmaps, grayImageLine);
            }
        }

        /**
         * Each environment map ending in hdr is loaded through the core under the core's lock, and
         * stored under its texture name.
         */
        public static void loadHdrTextures(BaseVenusLive core, String path, List<CLMakeupLiveFilter.LiveObject3DModel> modelList, Map<String, CLMakeupLive3DFilter.Live3DHDRTextureData> hdrTextures) {
            for (int i = 0; i < modelList.size(); ++i) {
                CLMakeupLiveFilter.LiveObject3DModel model = modelList.get(i);
                CLMakeupLiveFilter.LiveObject3DMaterialData env_data = model.environment_data;
                if (env_data.texture_image.endsWith("hdr")) {
                    String hdrPath = path + "/" + env_data.texture_image;
                    CLMakeupLive3DFilter.Live3DHDRTextureData hdr_texture_data = hdrTextures.get(hdrPath);
                    if (hdr_texture_data == null) {
                        hdr_texture_data = new CLMakeupLive3DFilter.Live3DHDRTextureData();
                        ReentrantLock coreLock = core.getLock();
                        coreLock.lock();
                        try {
                            core.loadHdrTexture(hdrPath, hdr_texture_data);
                        } finally {
                            coreLock.unlock();
                        }
                        hdrTextures.put(env_data.texture_image, hdr_texture_data);
                    }
                }
            }
        }

        // Falls back to a case-insensitive file name match when the exact path does not exist
        @NonNull
        public static String resolveTexturePath(String path, final CLMakeupLiveFilter.LiveObject3DMaterialData map_data) {
            // With several case-insensitive matches, the first name the listing returns is used.
            // With none, the exact path is returned, so the decode later fails and clears the
            // texture name.
            String imagePath = path + "/" + map_data.texture_image;
            File file = new File(imagePath);
            if (!file.exists()) {
                File dir = new File(path);
                String[] files = dir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.equalsIgnoreCase(map_data.texture_image);
                    }
                });
                if (files != null && files.length > 0) {
                    imagePath = path + "/" + files[0];
                    Log.warn("ApplyEffectCtrl", "loadMaterialData path name case not matched!, obb: " + map_data.texture_image + ", real file:" + files[0]);
                }
            }
            return imagePath;
        }
    }

    public static final Set<BeautyMode> basicModes = beautyModesA;

    public static final Set<BeautyMode> beautyModes = beautyModesA;
    public static final Set<BeautyMode> extraBeautyModes = accessoryModes;
    public static final List<BeautyMode> beautyModeOrder = orderedModes;
    public static final Object staticLock = sharedMonitor;

    /**
     * Applier with nothing to upload: applyFaces and onPrepareFace do nothing, so apply only runs
     * the queued settings writes and switches the mode's activation.
     */
    public abstract class StatelessConfiguration extends FeatureConfiguration {

        public StatelessConfiguration(BeautyMode beautyMode, EffectBuilder builder, BaseFeatureHandler defaultImpl) {
            super(ApplyEffectCtrl.this, beautyMode, defaultImpl, builder);
        }

        @Override
        public void applyFaces(List<Integer> enableFaces, List<Integer> disableFaces) {

        }

        @Override
        public void onPrepareFace(EffectBuilder builder, int index) {

        }
    }

    /**
     * TEETH_WHITENER applier; prepare keeps the ZeroIntensity level and apply sends it for all
     * faces.
     */
    public final class TeethWhitenConfiguration extends FeatureConfiguration {
        public volatile int whitenLevel = -1;

        public TeethWhitenConfiguration(EffectBuilder complete) {
            super(ApplyEffectCtrl.this, BeautyMode.TEETH_WHITENER, new TeethWhitenValidator(), complete,
                    CLMakeupLiveFilter.MakeupLiveFeatures.TEETH_WHITEN);
        }

        @Override
        public void applyFaces(List<Integer> enableFaces, List<Integer> disableFaces) {
            // -1 means no level was prepared, and 0 is sent then; the face index -1 addresses
            // every face.
            liveFilter.setTeethWhitenIntensity(whitenLevel > -1 ? whitenLevel : 0.0f, -1);
        }

        @Override
        public void onPrepareFace(EffectBuilder builder, int index) {
            final Object object = builder.getSetting(index).payload;
            if (object instanceof ZeroIntensity) {
                whitenLevel = ((ZeroIntensity) object).getIntensity();
            }
        }
    }

    /**
     * Base of the face art appliers. Prepare builds a template through the core from the masks of
     * the related ids, and subclasses upload it to the filter. One template field serves all faces
     * and holds the latest prepared slot's template.
     */
    public abstract class FentaRixBaseConfiguration extends FeatureConfiguration {
        public CLMakeupLiveFilter.LiveFentaRixTemplate template;

        public FentaRixBaseConfiguration(EffectBuilder builder, BeautyMode beautyMode, CLMakeupLiveFilter.MakeupLiveFeatures feature) {
            super(ApplyEffectCtrl.this, beautyMode, new FentaRixValidation(beautyMode), builder, feature);
        }

        @Override
        public void onPrepareFace(EffectBuilder builder, int index) {
            enableEffect = loadFeature("----- FACE_ART prepare spend time:: ").start();
            disableEffect = loadFeature("----- FACE_ART setupFentaRixTattooProfile spend time:: ").start();
            // The related ids are the slot's extra values, or its pattern id alone when there are
            // none.
            List<String> relatedIds = builder.getSetting(index).extraValues;
            if (CollectionUtils.isCollectionEmpty(relatedIds)) {
                relatedIds = Collections.singletonList(builder.getSetting(index).patternId);
            }
            final FentaRixParams[] fentaRixProfiles = buildFentaRixProfiles(relatedIds);
            disableEffect.close();
            disableEffect = loadFeature("----- FACE_ART setupLiveFentaRixTemplate spend time:: ").start();
            template = createLiveFentaRixTemplate(fentaRixProfiles);
            disableEffect.close();
            enableEffect.finish();
        }

        /**
         * One profile per mask across all related ids, in id order. Each gets intensity 100, the
         * bitmap's size, a stride of 4 bytes per pixel (200 pixels wide gives 800), the pixel
         * bytes and the mask's position as the ROI start.
         */
        @Nullable
        public final FentaRixParams[] buildFentaRixProfiles(List<String> relatedIds) {
            List<YMKPrimitiveData.Mask> masks = new ArrayList<>();
            for (String relatedId : relatedIds) {
                masks.addAll(LiveSettingCtrl.getCurrent().getMasks(relatedId));
            }
            if (masks.isEmpty()) {
                // Returning null here makes createLiveFentaRixTemplate throw, so a pattern without
                // masks fails the prepare.
                return null;
            }

            FentaRixParams[] fentaRixProfiles = new FentaRixParams[masks.size()];
            for (int i = 0; i < masks.size(); ++i) {
                fentaRixProfiles[i] = new FentaRixParams();
            }

            Bitmap bitmap;
            FentaRixParams tmpProfile;
            for (int i = 0; i < masks.size(); ++i) {
                // fill in FentaRixParams
                bitmap = BitmapUtils.loadBitmap(PfCommon.getContext(), masks.get(i).getImagePath());
                tmpProfile = fentaRixProfiles[i];
                tmpProfile.intensity = 100;
                tmpProfile.width = bitmap.getWidth();
                fentaRixProfiles[i].height = bitmap.getHeight();
                fentaRixProfiles[i].stride = fentaRixProfiles[i].width * 4;
                fentaRixProfiles[i].data = LiveMakeupCtrl.bitmapToBytes(bitmap);
                fentaRixProfiles[i].face_art_roi.x = masks.get(i).getPositionPoint().x;
                fentaRixProfiles[i].face_art_roi.y = masks.get(i).getPositionPoint().y;
            }

            return fentaRixProfiles;
        }

        /**
         * The core fills nine metadata blocks from the profiles, and only the background block
         * becomes the template bitmap. A false from the core throws, and a background without data
         * leaves the template without a bitmap.
         */
        public final CLMakeupLiveFilter.LiveFentaRixTemplate createLiveFentaRixTemplate(FentaRixParams[] fentaRixProfile) {
            CLMakeupLiveFilter.LiveFentaRixTemplate fentaRixTemplate = new CLMakeupLiveFilter.LiveFentaRixTemplate();

            if (fentaRixProfile == null || fentaRixProfile.length == 0) {
                throw new IllegalArgumentException("face art profile is invalid!");
            }

            FentaRixParams modelMeta = new FentaRixParams();
            FentaRixParams mouthMeta = new FentaRixParams();

            FentaRixParams leftEyeMeta = new FentaRixParams();
            FentaRixParams rightEyeMeta = new FentaRixParams();
            FentaRixParams leftEyeShadowMeta = new FentaRixParams();
            FentaRixParams rightEyeShadowMeta = new FentaRixParams();

            FentaRixParams leftBrowTemplateMeta = new FentaRixParams();
            FentaRixParams rightBrowTemplateMeta = new FentaRixParams();
            FentaRixParams bgDataMeta = new FentaRixParams();

            SpendTimer.TimerSection t = loadFeature("applyEffect FACE_ART kernel.UpdateFentaRixAndTattooTexture time:: ").start();
            ApplyEffectCtrl.this.lock.lock();
            try {
                if (!ApplyEffectCtrl.this.coreInstance.updateFentaRixAndTattooTexture(
                        fentaRixProfile,
                        mouthMeta,
                        modelMeta,
                        leftEyeMeta,
                        rightEyeMeta,
                        leftEyeShadowMeta,
                        rightEyeShadowMeta,
                        leftBrowTemplateMeta,
                        rightBrowTemplateMeta,
                        bgDataMeta
                )) {
                    throw new IllegalArgumentException("face art profile is invalid!");
                }
            } finally {
                ApplyEffectCtrl.this.lock.unlock();
            }
            t.close();

            //set up bitmap
            if (bgDataMeta.data != null) {
                ByteBuffer byteBuffer = ByteBuffer.wrap(bgDataMeta.data);
                // ARGB_8888 bitmap of the background block's size, filled from its bytes.
                fentaRixTemplate.fentarix_template = Bitmap.createBitmap(bgDataMeta.width, bgDataMeta.height, Bitmap.Config.ARGB_8888);
                fentaRixTemplate.fentarix_template.copyPixelsFromBuffer(byteBuffer);
                fentaRixTemplate.texture_width = bgDataMeta.width;
                fentaRixTemplate.texture_height = bgDataMeta.height;
            }

            return fentaRixTemplate;
        }
    }

    /**
     * SKIN_TONER applier. The first color of slot 0 gives RGB and intensity, and apply sends them
     * once without a face index, with a gloss of 0.
     */
    public final class FoundationConfiguration extends FeatureConfiguration {
        public int colorIntensity;
        public final int[] colorChannels = new int[3];

        public FoundationConfiguration(EffectBuilder complete) {
            super(ApplyEffectCtrl.this, BeautyMode.SKIN_TONER, new PaletteOnlyValidator(BeautyMode.SKIN_TONER), complete, CLMakeupLiveFilter.MakeupLiveFeatures.FOUNDATION);
        }

        @Override
        public void applyFaces(List<Integer> enableFaces, List<Integer> disableFaces) {
            enableEffect = loadFeature("----- FOUNDATION configure spend time:: ").start();
            liveFilter.setFoundationColor(colorChannels);
            liveFilter.setFoundationIntensity(colorIntensity);
            liveFilter.setFoundationGloss(0.0f);
            enableEffect.finish();
        }

        @Override
        public void onPrepareFace(EffectBuilder builder, int index) {
            enableEffect = loadFeature("----- FOUNDATION prepare spend time:: ").start();
            YMKPrimitiveData.MakeupColor color = builder.getSetting(0).colors.get(0);
            colorChannels[0] = color.getRed();
            colorChannels[1] = color.getGreen();
            colorChannels[2] = color.getBlue();
            colorIntensity = color.getIntensity();
            enableEffect.finish();
        }
    }

    /**
     * FACE_CONTOUR applier. Prepare derives values and mask bitmaps for highlight and contour,
     * then lets the core combine them: the output profile becomes resultBitmap, and the temporary
     * profile replaces the contour bitmap and its ROI start. Apply sends both sides to the filter.
     */
    public class FaceContourConfiguration extends FeatureConfiguration {
        public int contourIntensity;
        public int primaryWidth;
        public int primaryHeight;
        public int primaryStride;
        public Bitmap primaryBitmap;
        public Point primaryRoiStart;
        public int secondaryWidth;
        public int secondaryHeight;
        public Bitmap secondaryBitmap;
        public Point secondaryRoiStart;
        public Bitmap resultBitmap;

        public FaceContourConfiguration(EffectBuilder builder) {
            super(ApplyEffectCtrl.this, BeautyMode.FACE_CONTOUR, new Highlight3dValidator(BeautyMode.FACE_CONTOUR), builder, CLMakeupLiveFilter.MakeupLiveFeatures.FACE_CONTOUR);
        }

        @Override
        public void applyFaces(List<Integer> enableFaces, List<Integer> disableFaces) {
            enableEffect = loadFeature("----- FACE CONTOUR configure spend time:: ").start();
            liveFilter.setFaceContourParams(
                    contourIntensity,
                    primaryWidth,
                    primaryHeight,
                    primaryRoiStart.x,
                    primaryRoiStart.y,
                    0,
                    resultBitmap,
                    primaryBitmap,
                    secondaryWidth,
                    secondaryHeight,
                    secondaryRoiStart.x,
                    secondaryRoiStart.y,
                    secondaryBitmap
            );
            enableEffect.finish();
        }

        @Override
        public void onPrepareFace(EffectBuilder builder, int index) {
            // Validation runs again here through safeApply. A null payload fails at getHighlight,
            // and the face fails.
            FeatureConfiguration.safeApply(builder, index);
            enableEffect = loadFeature("----- FACE CONTOUR prepare spend time:: ").start();
            final HighlightContourSettings bundle = (HighlightContourSettings) builder.getSetting(index).payload;
            final HighlightContourSettings.MakeupItemSetting highlight = bundle.getHighlight();
            final HighlightContourSettings.MakeupItemSetting contour = bundle.getContour();
            contourIntensity = bundle.getIntensity();
            // The fields hold MakeupBitmapUtils' color level, hue and lightness under the names
            // width, height and stride.
            primaryWidth = MakeupBitmapUtils.getColorLevel(highlight);
            primaryHeight = MakeupBitmapUtils.getColorHue(highlight);
            primaryStride = MakeupBitmapUtils.getColorLightness(highlight);
            primaryBitmap = MakeupBitmapUtils.loadMaskBitmap(highlight);
            primaryRoiStart = MakeupBitmapUtils.getMaskOrigin(highlight);
            secondaryWidth = MakeupBitmapUtils.getColorLevel(contour);
            secondaryHeight = MakeupBitmapUtils.getColorHue(contour);
            secondaryBitmap = MakeupBitmapUtils.loadMaskBitmap(contour);
            secondaryRoiStart = MakeupBitmapUtils.getMaskOrigin(contour);
            final FaceContourProfile highBuffer = MakeupBitmapUtils.buildContourProfile(primaryBitmap, primaryRoiStart);
            final FaceContourProfile conBuffer = MakeupBitmapUtils.buildContourProfile(secondaryBitmap, secondaryRoiStart);
            FaceContourProfile outputProfile = new FaceContourProfile();
            FaceContourProfile tmpBuffer = new FaceContourProfile();
            ApplyEffectCtrl.this.lock.lock();
            try {
                ApplyEffectCtrl.this.coreInstance.prepareFaceContourProfiles(
                        highBuffer, conBuffer, outputProfile, tmpBuffer);
            } finally {
                ApplyEffectCtrl.this.lock.unlock();
            }
            if (outputProfile.m_data != null) {
                ByteBuffer byteBuffer = ByteBuffer.wrap(outputProfile.m_data);
                // ALPHA_8 bitmap, one byte per pixel, sized stride by height.
                resultBitmap = Bitmap.createBitmap(outputProfile.m_stride, outputProfile.m_height, Bitmap.Config.ALPHA_8);
                resultBitmap.copyPixelsFromBuffer(byteBuffer);
            }
            ByteBuffer byteBuffer = ByteBuffer.wrap(tmpBuffer.m_data);
            secondaryBitmap = Bitmap.createBitmap(tmpBuffer.m_width, tmpBuffer.m_height, Bitmap.Config.ALPHA_8);
            secondaryBitmap.copyPixelsFromBuffer(byteBuffer);
            secondaryRoiStart.x = tmpBuffer.m_roi_start.x;
            secondaryRoiStart.y = tmpBuffer.m_roi_start.y;
            enableEffect.finish();
        }
    }

    /**
     * EYE_CONTACT applier. Per slot, onPrepareFace loads the mask bytes and allocates the output
     * buffer, onFacePrepared sets the size and preprocesses the model into that buffer, and
     * onFaceEnabled drops the inputs; applyFaces uploads the buffers. prepareFace calls the three
     * in that order, so the inputs are gone only after preprocessing.
     */
    public final class AlmeZaConfiguration extends FeatureConfiguration {
        public int almeZaWidth;
        public int almeZaHeight;
        public final int[][] layerBuffers = new int[faceCount][];
        public final int[] layerIntensities = new int[faceCount];

        public final byte[][] layerModelBytes = new byte[faceCount][];
        public final byte[][][] layerModelByteSets = new byte[faceCount][][];
        public final int[][] layerMaskData = new int[faceCount][];

        public final int[] layerSizes = new int[faceCount];
        public final int[] layerPriorities = new int[faceCount];

        public AlmeZaConfiguration(EffectBuilder complete) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_CONTACT, new AlmeZaApplier(BeautyMode.EYE_CONTACT), complete, CLMakeupLiveFilter.MakeupLiveFeatures.EYECONTACTS);
        }

        @Override
        public void applyFaces(List<Integer> enableFaces, List<Integer> disableFaces) {
            enableEffect = loadFeature("----- EYE_CONTACT configure spend time:: ").start();
            disableEffect = loadFeature("applyEffect EYE_CONTACT makeupLiveFilter.SetAlmeZaIntermediate time:: ").start();
            // singleFace uploads slot 0 once with face -1; otherwise each prepared face uploads
            // its own buffer, and failed faces get no upload here.
            if (singleFace) {
                liveFilter.setAlmeZaIntermediate(layerBuffers[0], almeZaWidth, almeZaHeight, layerIntensities[0], -1);
            } else {
                for (int faceId : enableFaces) {
                    liveFilter.setAlmeZaIntermediate(layerBuffers[faceId], almeZaWidth, almeZaHeight, layerIntensities[faceId], faceId);
                }
            }
            disableEffect.finish();
            enableEffect.finish();
        }

        /**
         * Drops the mask inputs once onFacePrepared has preprocessed them; the output buffer, size
         * and intensity stay for applyFaces.
         */
        @Override
        public void onFaceEnabled(int faceId) {
            layerModelBytes[faceId] = null;
            layerModelByteSets[faceId] = null;
            layerMaskData[faceId] = null;
        }

        @Override
        public void onPrepareFace(EffectBuilder builder, int index) {
            enableEffect = loadFeature("----- EYE_CONTACT prepare spend time:: ").start();
            final String patternId = builder.getSetting(index).patternId;
            final List<YMKPrimitiveData.MakeupColor> levels = builder.getSetting(index).colors;
            disableEffect = loadFeature("applyEffect EYE_CONTACT get layer model(s) time:: ").start();
            byte[] layerModelBytes = loadFirstMaskBytes(patternId);
            byte[][] layerModelByteSets = loadMaskAlphaBytes(patternId);
            disableEffect.finish();
            int[] layerMaskData = buildColorIndices(patternId, levels);
            final int layerSize = countMasks(patternId);
            owner.release();

            // Width, height and buffer length come from the settings' mask set, texture set and
            // effect set values.
            almeZaWidth = LiveSettingCtrl.getCurrent().getMaskSet().value;
            almeZaHeight = LiveSettingCtrl.getCurrent().getTextureSet().value;
            final int layerTypes = LiveSettingCtrl.getCurrent().getEffectSet().value;

            // A fresh output buffer is allocated on each prepare, sized by the effect set value.
            // preprocessAlmeZaModel fills it later in onFacePrepared.
            layerBuffers[index] = new int[layerTypes];
            this.layerModelBytes[index] = layerModelBytes;
            this.layerModelByteSets[index] = layerModelByteSets;
            this.layerMaskData[index] = layerMaskData;
            this.layerSizes[index] = layerSize;
            // The first color's intensity, or the mode's default intensity when the slot has no
            // colors.
            this.layerIntensities[index] = (levels != null && !levels.isEmpty()) ? levels.get(0).getIntensity() : (int) LiveSettingCtrl.defaultIntensity(beautyMode);
            // sizeIntensity is stored as the layer priority, and onFacePrepared passes it to
            // setAlmeZaSize.
            this.layerPriorities[index] = builder.getSetting(index).sizeIntensity;
            enableEffect.finish();
        }

        /**
         * Two native steps, each in its own hold of the core lock: the slot's size first, then the
         * preprocessing that fills layerBuffers for that slot.
         */
        @Override
        public void onFacePrepared(int faceId) {
            disableEffect = loadFeature("applyEffect EYE_CONTACT kernel.SetAlmeZaSize time:: ").start();
            ApplyEffectCtrl.this.lock.lock();
            try {
                ApplyEffectCtrl.this.coreInstance.setAlmeZaSize(layerPriorities[faceId], faceId);
            } finally {
                ApplyEffectCtrl.this.lock.unlock();
            }
            disableEffect.finish();

            disableEffect = loadFeature("applyEffect EYE_CONTACT kernel.PreprocessAlmeZaModel time:: ").start();
            ApplyEffectCtrl.this.lock.lock();
            try {
                ApplyEffectCtrl.this.coreInstance.preprocessAlmeZaModel(
                        layerBuffers[faceId],
                        layerModelBytes[faceId],
                        layerModelByteSets[faceId],
                        layerMaskData[faceId],
                        layerSizes[faceId],
                        layerIntensities[faceId],
                        200,
                        200,
                        almeZaWidth,
                        almeZaHeight);
            } finally {
                ApplyEffectCtrl.this.lock.unlock();
            }
            disableEffect.finish();
        }
    }
    public static final Set<BeautyMode> beautyModeSet = supportedModes;

    /**
     * EYE_BROW applier. Prepare reads the color, mask path, mode and points, and builds a 3D
     * template through the core unless the cache matches. Apply sends the template and color to
     * the filter and records the cache key under monitor. A cache hit in prepare returns before
     * the template is built, and apply sends the template only when it holds data.
     */
    public final class EyebrowFeature extends FeatureConfiguration {
        public volatile PointF[] eyebrowPoints;
        public volatile int eyebrowColor;
        public volatile String eyebrowPath;
        public volatile VN_EyebrowMode eyebrowModeValue;
        public final CLMakeupLiveFilter.LiveEyebrow3DTemplate eyebrow3dTemplate = new CLMakeupLiveFilter.LiveEyebrow3DTemplate();

        public EyebrowFeature(EffectBuilder effect) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_BROW, new EyebrowHandler(BeautyMode.EYE_BROW), effect, CLMakeupLiveFilter.MakeupLiveFeatures.EYEBROW, CLMakeupLiveFilter.MakeupLiveFeatures.EYEBROW_WARP);
        }

        @Override
        public void applyFaces(List<Integer> enabled, List<Integer> disabled) {
            totalTimer = loadFeature("----- EYE BROW configure spend time:: ").start();
            {
                if (eyebrow3dTemplate.eyebrow3d_template != null) {
                    liveFilter.setEyebrow3DTemplate(eyebrow3dTemplate);
                }
                liveFilter.setEyebrowColor(eyebrowColor);

                synchronized (monitor) {
                    ApplyEffectCtrl.this.cacheKey = eyebrowPath;
                    ApplyEffectCtrl.this.eyebrowMode = eyebrowModeValue;
                    ApplyEffectCtrl.this.facePoints = eyebrowPoints;
                }
            }
            totalTimer.stop();
        }

        /**
         * safeApply repeats the handler's validation, so a slot that fails EffectBuilder.validate
         * fails here too.
         */
        @Override
        public void onPrepareFace(EffectBuilder effect, int face) {
            FeatureConfiguration.safeApply(effect, face);
            totalTimer = loadFeature("----- EYE BROW prepare spend time:: ").start();
            final String pattern = effect.getSetting(face).patternId;
            final List<YMKPrimitiveData.MakeupColor> colorList = effect.getSetting(face).colors;

            // Black when there are no colors; the color is used as one ARGB int.
            eyebrowColor = (colorList.isEmpty() ? new YMKPrimitiveData.MakeupColor(Color.BLACK) : new YMKPrimitiveData.MakeupColor(colorList.get(0))).getColor();
            eyebrowPath = getEyebrowMaskPath(pattern);
            eyebrowModeValue = CUIVenusLive.toEyebrowMode(LiveSettingCtrl.getCurrent().getStickerInfo(effect.getSetting(face).patternId).getEyebrowMode3d());
            eyebrowPoints = getEyebrowModelPoints(pattern);
            // the 3D template built for the same mask, mode and points is still in use
            if (isEyebrowCacheValid(eyebrowPath, eyebrowModeValue, eyebrowPoints)) {
                totalTimer.stop();
                return;
            }

            Bitmap eyebrow = getEyebrowBitmap(pattern);
            assert eyebrow != null;

            final EyebrowRenderState out_eyebrow = new EyebrowRenderState();
            final Bitmap eyebrow_a = eyebrow.extractAlpha();
            ImageUtils2.recycleBitmap(eyebrow);
            final byte[] eyebrow_data = EyeModel.bitmapToAlphaBytes(eyebrow_a);
            ImageUtils2.recycleBitmap(eyebrow_a);
            out_eyebrow.width = eyebrow.getWidth();
            out_eyebrow.height = eyebrow.getHeight();
            // The alpha data has one byte per pixel, so the stride equals the width.
            out_eyebrow.stride = eyebrow.getWidth();
            out_eyebrow.data = eyebrow_data;
            // Point order: head, top, tail, three upper points and three lower points, matching
            // getEyebrowModelPoints.
            out_eyebrow.model_eyebrow_head = eyebrowPoints[0];
            out_eyebrow.model_eyebrow_top = eyebrowPoints[1];
            out_eyebrow.model_eyebrow_tail = eyebrowPoints[2];
            out_eyebrow.model_eyebrow_upper1 = eyebrowPoints[3];
            out_eyebrow.model_eyebrow_upper2 = eyebrowPoints[4];
            out_eyebrow.model_eyebrow_upper3 = eyebrowPoints[5];
            out_eyebrow.model_eyebrow_lower1 = eyebrowPoints[6];
            out_eyebrow.model_eyebrow_lower2 = eyebrowPoints[7];
            out_eyebrow.model_eyebrow_lower3 = eyebrowPoints[8];
            out_eyebrow.mode = eyebrowModeValue.swigValue();
            final Bitmap featherBitmap = getEyebrowFeatherBitmap(pattern);
            // The feather is optional; without a feather path no feather data is set.
            if (null != featherBitmap){
                final Bitmap featherBitmap_a = featherBitmap.extractAlpha();
                ImageUtils2.recycleBitmap(featherBitmap);
                out_eyebrow.feather_data = EyeModel.bitmapToAlphaBytes(featherBitmap_a);
                ImageUtils2.recycleBitmap(featherBitmap_a);
            }

            final EyebrowRenderState eyebrowState = new EyebrowRenderState();
            lock.lock();
            try {
                coreInstance.createEyebrow3DTemplate(out_eyebrow, eyebrowState);
            } finally {
                lock.unlock();
            }

            // The template wraps the core's output bytes at the size the core reported.
            eyebrow3dTemplate.eyebrow3d_template = ByteBuffer.wrap(eyebrowState.data);
            eyebrow3dTemplate.texture_width = eyebrowState.width;
            eyebrow3dTemplate.texture_height = eyebrowState.height;
            totalTimer.stop();
        }

        /**
         * Null when the pattern has no masks or no feather path.
         */
        public final Bitmap getEyebrowFeatherBitmap(String pattern){
            final String path = getEyebrowFeatherPath(pattern);
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            return BitmapUtils.loadBitmap(PfCommon.getContext(), path);
        }

        public final String getEyebrowFeatherPath(String pattern){
            final List<YMKPrimitiveData.Mask> itemList = LiveSettingCtrl.getCurrent().getMasks(pattern);
            return itemList.isEmpty() ? null : itemList.get(0).getFeatherSrc3d();
        }

        public final Bitmap getEyebrowBitmap(String pattern) {
            final String path = getEyebrowMaskPath(pattern);
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            return BitmapUtils.loadBitmap(PfCommon.getContext(), path);
        }

        public final String getEyebrowMaskPath(String pattern) {
            final List<YMKPrimitiveData.Mask> itemList = LiveSettingCtrl.getCurrent().getMasks(pattern);
            return itemList.isEmpty() ? null : itemList.get(0).getImagePath();
        }

        /**
         * Nine points, all zero when the pattern has no masks.
         */
        public final PointF[] getEyebrowModelPoints(String pattern) {
            final PointF[] models = new PointF[9];
            for (int i = 0; i < models.length; ++i) {
                models[i] = new PointF();
            }
            final List<YMKPrimitiveData.Mask> itemList = LiveSettingCtrl.getCurrent().getMasks(pattern);
            if (!itemList.isEmpty()) {
                final YMKPrimitiveData.Mask item = itemList.get(0);
                models[0].x = item.getBrowHead3d().x;
                models[0].y = item.getBrowHead3d().y;
                models[1].x = item.getBrowTop3d().x;
                models[1].y = item.getBrowTop3d().y;
                models[2].x = item.getBrowTail3d().x;
                models[2].y = item.getBrowTail3d().y;
                models[3].x = item.getUpperHead3d().x;
                models[3].y = item.getUpperHead3d().y;
                models[4].x = item.getUpperMiddle3d().x;
                models[4].y = item.getUpperMiddle3d().y;
                models[5].x = item.getUpperTail3d().x;
                models[5].y = item.getUpperTail3d().y;
                models[6].x = item.getLowerHead3d().x;
                models[6].y = item.getLowerHead3d().y;
                models[7].x = item.getLowerMiddle3d().x;
                models[7].y = item.getLowerMiddle3d().y;
                models[8].x = item.getLowerTail3d().x;
                models[8].y = item.getLowerTail3d().y;
            }
            return models;
        }

        /**
         * The template can be reused only when the path, the mode and all nine points equal the
         * last applied ones.
         */
        public final boolean isEyebrowCacheValid(String eyebrowPath, VN_EyebrowMode eyebrowMode, PointF[] eyebrowPoints) {
            // check if we have cache
            final boolean cacheValid;
            synchronized (monitor) {
                cacheValid = Preconditions2.equal(ApplyEffectCtrl.this.cacheKey, eyebrowPath) && ApplyEffectCtrl.this.eyebrowMode == eyebrowMode && Preconditions2.arraysEqual(ApplyEffectCtrl.this.facePoints, eyebrowPoints);
            }
            if (cacheValid) {
                return true;
            }
            return false;
        }
    }

    /**
     * BLUSH applier. Prepare loads the left and right masks and the first color per slot. Apply
     * merges the two masks through the core into one sample-sized model and sends model, intensity
     * and color per face.
     */
    public final class BlushFeature extends FeatureConfiguration {
        public final int sampleWidth;
        public final int sampleHeight;
        public final Bitmap[][] blushBitmaps;
        public final float[] blushIntensity;
        public final int[] blushColor;

        public BlushFeature(EffectBuilder effect) {
            super(ApplyEffectCtrl.this, BeautyMode.BLUSH, new SingleColorConfig(BeautyMode.BLUSH), effect, CLMakeupLiveFilter.MakeupLiveFeatures.BLUSH);
            // Sample size from the native constants; applyBlushModel's output holds width × height
            // bytes.
            sampleWidth = UIVenusJNI.SAMPLE_MODEL_IMAGE_WIDTH_get();
            sampleHeight = UIVenusJNI.SAMPLE_MODEL_IMAGE_HEIGHT_get();
            blushBitmaps = new Bitmap[faceCount][];
            blushIntensity = new float[faceCount];
            blushColor = new int[faceCount];
        }

        @Override
        public void applyFaces(List<Integer> enabled, List<Integer> disabled) {
            totalTimer = loadFeature("----- BLUSH configure spend time:: ").start();
            {
                stepTimer = loadFeature("applyEffect BLUSH makeupLiveFilter.SetBlushXXX time:: ").start();
                // singleFace sends slot 0 once with face -1; otherwise prepared faces get their
                // own slot and failed faces get intensity 0.
                if (singleFace) {
                    applyBlushModel(blushBitmaps[0], -1);
                    liveFilter.setBlushIntensity(blushIntensity[0], -1);
                    liveFilter.setBlushColor(blushColor[0], -1);
                }
                else {
                    for (int i : enabled) {
                        applyBlushModel(blushBitmaps[i], i);
                        liveFilter.setBlushIntensity(blushIntensity[i], i);
                        liveFilter.setBlushColor(blushColor[i], i);
                    }
                    for (int i : disabled) {
                        liveFilter.setBlushIntensity(0f, i);
                    }
                }
                stepTimer.stop();
            }
            totalTimer.stop();
        }

        /**
         * Per slot: both mask bitmaps, plus the first color's intensity and color, or 0 and 0
         * without colors.
         */
        @Override
        public void onPrepareFace(EffectBuilder effect, int face) {
            totalTimer = loadFeature("----- BLUSH prepare spend time:: ").start();
            final String pattern = effect.getSetting(face).patternId;
            final List<YMKPrimitiveData.MakeupColor> colorList = effect.getSetting(face).colors;

            stepTimer = loadFeature("applyEffect BLUSH getBlushModelImages time:: ").start();
            final Bitmap[] images = loadMaskBitmaps(pattern);
            stepTimer.stop();
            // Both sides must exist; a missing side fails the face.
            for (Bitmap image : images) {
                Preconditions2.checkNotNull(image, "bitmap == null");
            }
            int intensity = 0;
            final YMKPrimitiveData.MakeupColor color = colorList.isEmpty() ? null : colorList.get(0);
            int colorIdx = 0;
            if (color != null) {
                intensity = color.getIntensity();
                colorIdx = color.getColor();
            }
            blushBitmaps[face] = images;
            blushIntensity[face] = intensity;
            blushColor[face] = colorIdx;
            totalTimer.stop();
        }

        /**
         * Merges at the left bitmap's size, and the merged bytes go to the filter for that face.
         */
        public final void applyBlushModel(Bitmap[] modelImages, int face) {
            final byte[] leftBuf = EyeModel.bitmapToAlphaBytes(modelImages[0].extractAlpha());
            final byte[] rightBuf = EyeModel.bitmapToAlphaBytes(modelImages[1].extractAlpha());
            final byte[] outBuf = new byte[sampleWidth * sampleHeight];
            lock.lock();
            try {
                coreInstance.mergeBlushModels(modelImages[0].getWidth(), modelImages[0].getHeight(), leftBuf, rightBuf, outBuf);
            } finally {
                lock.unlock();
            }

            liveFilter.setBlushModel(outBuf, face);
        }
    }

    /**
     * Lipstick applier, for LIP_STICK or as the lipstick half of LIP_ART. Prepare turns each slot
     * color into a profile. Apply sets the classic lipstick for each prepared face under the core
     * lock, and resets failed faces with one empty profile.
     */
    public final class LipstickFeature extends FeatureConfiguration {
        public CLMakeupLiveLipStickFilter.BlendMode lipBlendMode;
        public int lipLayerCount;
        public boolean lipGlossEnabled;
        public final CLMakeupLiveLipStickFilter.LipStickProfile[][] lipProfiles;
        public final int[] lipIntensity;
        public final int[] lipColor;
        public final UIShimmer[] lipShimmer;

        public LipstickFeature(EffectBuilder effect) {
            super(ApplyEffectCtrl.this, EffectBuilder.getBeautyMode(effect), new LipstickModeHandler(EffectBuilder.getBeautyMode(effect)), effect, CLMakeupLiveFilter.MakeupLiveFeatures.LIPSTICK);
            lipProfiles = new CLMakeupLiveLipStickFilter.LipStickProfile[faceCount][];
            lipIntensity = new int[faceCount];
            lipColor = new int[faceCount];
            lipShimmer = new UIShimmer[faceCount];
        }

        @Override
        public void applyFaces(List<Integer> enabled, List<Integer> disabled) {
            totalTimer = loadFeature("----- LIP_STICK configure spend time:: ").start();
            // The core lock is held across all faces, including the resets of failed faces.
            lock.lock();
            try {
                for (int i : enabled) {
                    // With singleFace every face takes slot 0's data, so faces [0, 1, 2] all use
                    // index 0.
                    int effectIndex = singleFace ? 0 : i;
                    stepTimer = loadFeature("applyEffect LIPSTICK kernel.SetClassicLipstick time:: ").start();
                    coreInstance.setClassicLipstick(lipBlendMode, lipIntensity[effectIndex], lipLayerCount, lipProfiles[effectIndex], lipGlossEnabled, i, 50, lipShimmer[effectIndex]);
                    stepTimer.stop();
                }
                // create empty profiles
                final CLMakeupLiveLipStickFilter.LipStickProfile[] profiles = createEmptyProfiles();
                for (int i : disabled) {
                    stepTimer = loadFeature("applyEffect LIPSTICK kernel.SetClassicLipstick time:: ").start();
                    applyLipstickDefault(profiles, i);
                    stepTimer.stop();
                }
            } finally {
                lock.unlock();
            }
            totalTimer.stop();
        }

        /**
         * Resets every face up to LiveMakeupCtrl's maximum count with the empty profile.
         */
        @Override
        public void onDisableEffect() {
            // set empty profile
            final CLMakeupLiveLipStickFilter.LipStickProfile[] profiles = createEmptyProfiles();

            lock.lock();
            try {
                for (int i = 0; i < LiveMakeupCtrl.getMaxFaceCount(); ++i) {
                    applyLipstickDefault(profiles, i);
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onPrepareFace(EffectBuilder effect, int face) {
            final Object payload = effect.getSetting(face).payload;
            // A payload that isn't a LipstickConfig2 fails the face.
            if (!(payload instanceof LipstickConfig2)) {
                throw new IllegalArgumentException("LipStick's payload is not valid!");
            }
            final LipstickConfig2 lipstickConfig2 = (LipstickConfig2) payload;

            totalTimer = loadFeature("----- LIP_STICK prepare spend time:: ").start();
            final String labelName = lipstickConfig2.getLabel();
            final List<YMKPrimitiveData.MakeupColor> colorList = effect.getSetting(face).colors;
            // One layer per slot color, each built from the color's RGB, its level maximum and
            // default, and the style's primary and secondary levels.
            lipLayerCount = colorList.size();
            // The blend mode comes from the payload's label through LipstickType.fromString and
            // the gloss from the style's finish. Blend mode, layer count and gloss are single
            // fields, so the last prepared slot sets them for all faces.
            lipBlendMode = YMKPrimitiveData.LipstickType.fromString(labelName).getBlendMode();

            final CLMakeupLiveLipStickFilter.LipStickProfile[] profiles = new CLMakeupLiveLipStickFilter.LipStickProfile[lipLayerCount];
            final YMKPrimitiveData.LipstickStyle lipstickStyle = lipstickConfig2.getStyle();
            lipGlossEnabled = lipstickStyle.getFinish().isGloss();
            for (int layerIdx = 0; layerIdx < lipLayerCount; layerIdx++) {
                final YMKPrimitiveData.MakeupColor color = colorList.isEmpty() || colorList.size() <= layerIdx ? new YMKPrimitiveData.MakeupColor(Color.TRANSPARENT) : colorList.get(layerIdx);
                profiles[layerIdx] = new CLMakeupLiveLipStickFilter.LipStickProfile(Color.red(color.getColor()), Color.green(color.getColor()), Color.blue(color.getColor()), color.getLevelMax(), color.getLevelDefault(), lipstickStyle.getPrimaryLevel(), lipstickStyle.getSecondaryLevel());
            }
            lipProfiles[face] = profiles;
            lipIntensity[face] = (!colorList.isEmpty() && colorList.get(0) != null) ? colorList.get(0).getIntensity() : (int) LiveSettingCtrl.defaultIntensity(beautyMode);
            // lipColor keeps the payload's index, and the shimmer also comes from the payload.
            lipColor[face] = lipstickConfig2.getIndex();
            lipShimmer[face] = lipstickConfig2.getShimmer();
            totalTimer.stop();
        }

        public final CLMakeupLiveLipStickFilter.LipStickProfile[] createEmptyProfiles() {
            return new CLMakeupLiveLipStickFilter.LipStickProfile[]{new CLMakeupLiveLipStickFilter.LipStickProfile(0, 0, 0, 0, 0, 0, 0)};
        }

        /**
         * Empty lipstick for one face: BRIGHT blend, intensity 0, one layer, no gloss and the
         * empty shimmer. Callers hold the core lock.
         */
        public final void applyLipstickDefault(CLMakeupLiveLipStickFilter.LipStickProfile[] profiles, int i) {
            coreInstance.setClassicLipstick(CLMakeupLiveLipStickFilter.BlendMode.BRIGHT, 0, 1, profiles, false, i, 50, YMKPrimitiveData.EMPTY_SHIMMER);
        }
    }

    /**
     * EYE_LASHES applier. Prepare loads the pattern's masks and allocates a 135000-byte output;
     * onFacePrepared preprocesses the masks into it under the core lock, and onFaceEnabled drops
     * the masks. Apply uploads each model twice, first with the flag true, then with false.
     */
    @SuppressWarnings("FieldCanBeLocal")
    public final class EyelashFeature extends FeatureConfiguration {
        public final byte[][] lashModels;
        public final int[] lashColors;
        public final byte[][][] lashIntermediates;
        public final int[] lashIntensity;
        public final int[] lashCount;

        public EyelashFeature(EffectBuilder config) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_LASHES, new SingleColorConfig(BeautyMode.EYE_LASHES), config, CLMakeupLiveFilter.MakeupLiveFeatures.EYELASH);
            lashModels = new byte[faceCount][];
            lashColors = new int[faceCount];
            lashIntermediates = new byte[faceCount][][];
            lashIntensity = new int[faceCount];
            lashCount = new int[faceCount];
        }

        @Override
        public void applyFaces(List<Integer> enabled, List<Integer> disabled) {
            totalTimer = loadFeature("----- EYE_LASHES configure spend time:: ").start();
            {
                stepTimer = loadFeature("applyEffect EYE_LASHES makeupLiveFilter.SetEyelashModelIntermediateAndColor(true) time:: ").start();
                if (singleFace) {
                    liveFilter.setEyelashModelIntermediateAndColor(true, lashModels[0], lashColors[0], -1);
                }
                else {
                    for (int i : enabled) {
                        liveFilter.setEyelashModelIntermediateAndColor(true, lashModels[i], lashColors[i], i);
                    }
                    // Failed faces get pendingState.mask with color 0.
                    for (int i : disabled) {
                        liveFilter.setEyelashModelIntermediateAndColor(true, pendingState.mask, 0, i);
                    }
                }
                stepTimer.stop();
            }
            stepTimer = loadFeature("applyEffect EYE_LASHES makeupLiveFilter.SetEyelashModelIntermediateAndColor(false) time:: ").start();
            if (singleFace) {
                liveFilter.setEyelashModelIntermediateAndColor(false, lashModels[0], lashColors[0], -1);
            }
            else {
                for (int i : enabled) {
                    liveFilter.setEyelashModelIntermediateAndColor(false, lashModels[i], lashColors[i], i);
                }
                for (int i : disabled) {
                    liveFilter.setEyelashModelIntermediateAndColor(false, pendingState.mask, 0, i);
                }
            }
            stepTimer.stop();
            totalTimer.stop();
        }

        /**
         * Drops the loaded masks after preprocessing; the model and color stay for applyFaces.
         */
        @Override
        public void onFaceEnabled(int face) {
            lashIntermediates[face] = null;
        }

        @Override
        public void onPrepareFace(EffectBuilder effect, int face) {
            totalTimer = loadFeature("----- EYE_LASHES prepare spend time:: ").start();
            final String pattern = effect.getSetting(face).patternId;
            final List<YMKPrimitiveData.MakeupColor> colorList = effect.getSetting(face).colors;
            stepTimer = loadFeature("applyEffect EYE_LASHES getEyelashesModel time:: ").start();
            final EyeModel eyeModel = new EyeModel(pattern);
            stepTimer.stop();
            final byte[][] intermediates = eyeModel.masks;
            final int intermediateCount = intermediates.length;
            final byte[] lashModel = new byte[135000];
            int intensity = 0;
            final int lashColor;
            final YMKPrimitiveData.MakeupColor firstColor = colorList.isEmpty() ? null : colorList.get(0);
            // Color and intensity come from the first color; without colors both are 0.
            if (firstColor != null) {
                lashColor = colorList.get(0).getColor();
                intensity = colorList.get(0).getIntensity();
            } else {
                lashColor = 0;
            }
            lashModels[face] = lashModel;
            lashIntermediates[face] = intermediates;
            lashIntensity[face] = intensity;
            lashCount[face] = intermediateCount;
            lashColors[face] = lashColor;
            totalTimer.stop();
        }

        /**
         * Runs right after onPrepareFace for the same slot: it releases the owner, then
         * preprocesses the masks into the slot's model under the core lock.
         */
        @Override
        public void onFacePrepared(int i) {
            totalTimer = loadFeature("----- EYE_LASHES preprocess spend time:: ").start();
            owner.release();
            stepTimer = loadFeature("applyEffect EYE_LASHES kernel.PreprocessEyelashModel time:: ").start();
            lock.lock();
            try {
                coreInstance.preprocessEyelashModel(lashModels[i], lashIntermediates[i], lashIntensity[i], lashCount[i], 450, 300);
            } finally {
                lock.unlock();
            }
            stepTimer.stop();
            totalTimer.stop();
        }
    }
    public static final Set<BeautyMode> EXTRA_MODES = supportedModes;
    public static final Object STATIC_LOCK = sharedMonitor;
    public static final TimeUnit TIME_UNIT = timeUnit;
    public static final Range<Float> VALUE_RANGE = unitRange;
    public static final Range<Float> SECONDARY_VALUE_RANGE = signedUnitRange;
    public PointF[] points;
    public final BaseVenusLive core = VenusLiveHolder.getInstance();
    public final ReentrantLock featureLock = core.getLock();
    public final int slotCount;

    /**
     * BaseFeatureHandler whose prepare goes through the overridable apply; worker is the same
     * queue as handler. FirstColorHandler changes what apply queues.
     */
    public static class ModeHandler extends BaseFeatureHandler {
        public final FeatureQueue worker;

        public ModeHandler(final BeautyMode beautyMode) {
            super(beautyMode);
            this.worker = handler;
        }

        public final void postApply(final EffectBuilder builder, final int index) {
            this.worker.add(new Runnable() {
                @Override
                public void run() {
                    ModeHandler.this.worker.storeColors(builder, index);
                }
            });
        }

        public final void postApplyColor(final EffectBuilder builder, final int index, final YMKPrimitiveData.MakeupColor color) {
            this.worker.add(new Runnable() {
                @Override
                public void run() {
                    ModeHandler.this.worker.storeColorOption(builder, index, color);
                }
            });
        }

        /**
         * Runs every queued write, as release does.
         */
        public final void reset() {
            worker.runAll();
        }

        /** The base handler's prepare step, under this handler's name apply. */
        @Override
        public void prepare(EffectBuilder builder, int index) {
            apply(builder, index);
        }

        public void apply(final EffectBuilder builder, final int index) {
            this.postApply(builder, index);
        }

        public void validate(final EffectBuilder builder, final int index) {
            FeatureConfiguration.safeApply(builder, index);
        }
    }

    /**
     * EYE_LINES applier. Per slot, prepare loads the pattern's masks and repeats the first color
     * and intensity for each mask. onFacePrepared preprocesses them into a 135000-int intermediate
     * under the feature lock, and apply uploads the intermediates with the flag true, then false.
     */
    public final class EyeLinerConfiguration extends FeatureConfiguration
    {
        public final int[][] intermediates = new int[ApplyEffectCtrl.getSlotCount(ApplyEffectCtrl.this)][];
        public final int[][] colors = new int[ApplyEffectCtrl.getSlotCount(ApplyEffectCtrl.this)][];
        public final byte[][][] patterns = new byte[ApplyEffectCtrl.getSlotCount(ApplyEffectCtrl.this)][][];
        public final int[][] intensities = new int[ApplyEffectCtrl.getSlotCount(ApplyEffectCtrl.this)][];
        public final int[] patternCounts = new int[ApplyEffectCtrl.getSlotCount(ApplyEffectCtrl.this)];

        public EyeLinerConfiguration(final EffectBuilder builder) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_LINES, new FirstColorHandler(BeautyMode.EYE_LINES), builder, CLMakeupLiveFilter.MakeupLiveFeatures.EYELINER);
        }

        @Override
        public void applyFaces(final List<Integer> successFaces, final List<Integer> failedFaces) {
            this.totalTimer = ApplyEffectCtrl.newTimer("----- EYE_LINES configure spend time:: ").start();
            this.stepTimer = ApplyEffectCtrl.newTimer("applyEffect EYE_LINES makeupLiveFilter.SetEyelinerModelIntermediateAndColor(true) time:: ").start();
            // In all-faces mode slot 0 is set once with face index -1. Otherwise each face in successFaces
            // gets its own slot, and each face in failedFaces is cleared with the shared empty
            // intermediate.
            if (this.singleFace) {
                ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyelinerModelIntermediateAndColor(true, this.intermediates[0], -1);
            }
            else {
                for (final Integer n : successFaces) {
                    ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyelinerModelIntermediateAndColor(true, this.intermediates[n], n);
                }
                final Iterator<Integer> failedFaceIterator = failedFaces.iterator();
                while (failedFaceIterator.hasNext()) {
                    ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyelinerModelIntermediateAndColor(true, ApplyEffectCtrl.getBuffers(ApplyEffectCtrl.this).intData, failedFaceIterator.next());
                }
            }
            this.stepTimer.stop();
            this.stepTimer = ApplyEffectCtrl.newTimer("applyEffect EYE_LINES makeupLiveFilter.SetEyelinerModelIntermediateAndColor(false) time:: ").start();
            if (this.singleFace) {
                ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyelinerModelIntermediateAndColor(false, this.intermediates[0], -1);
            }
            else {
                for (final Integer n : successFaces) {
                    ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyelinerModelIntermediateAndColor(false, this.intermediates[n], n);
                }
                final Iterator<Integer> failedFaceIterator = failedFaces.iterator();
                while (failedFaceIterator.hasNext()) {
                    ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyelinerModelIntermediateAndColor(false, ApplyEffectCtrl.getBuffers(ApplyEffectCtrl.this).intData, failedFaceIterator.next());
                }
            }
            this.stepTimer.stop();
            this.totalTimer.stop();
        }

        /**
         * Only the per-slot inputs are dropped. Intermediates and patternCounts stay in place,
         * because applyFaces still uploads the intermediates after onFaceEnabled.
         */
        @Override
        public void onFaceEnabled(final int n) {
            this.patterns[n] = null;
            this.intensities[n] = null;
            this.colors[n] = null;
        }

        @Override
        public void onPrepareFace(final EffectBuilder builder, final int n) {
            this.totalTimer = ApplyEffectCtrl.newTimer("----- EYE_LINES prepare spend time:: ").start();
            final String pattern = builder.getSetting(n).patternId;
            final List<YMKPrimitiveData.MakeupColor> colorList = builder.getSetting(n).colors;
            this.stepTimer = ApplyEffectCtrl.newTimer("applyEffect EYE_LINES getEyeLinerModel time:: ").start();
            final EyeModel eyeModel = new EyeModel(pattern);
            this.stepTimer.stop();
            final byte[][] modelPatterns = eyeModel.masks;
            final int length = modelPatterns.length;
            final int[] intermediate = new int[135000];
            final int[] intensityArray = new int[length];
            final int[] colorArray = new int[length];
            int color;
            int intensity;
            if ((!colorList.isEmpty() ? colorList.get(0) : null) != null) {
                color = colorList.get(0).getColor();
                intensity = colorList.get(0).getIntensity();
            }
            else {
                intensity = 0;
                color = 0;
            }
            // Every pattern gets the same values: 3 masks with color C and intensity 60 give [C,
            // C, C] and [60, 60, 60].
            for (int i = 0; i < length; ++i) {
                intensityArray[i] = intensity;
                colorArray[i] = color;
            }
            this.intermediates[n] = intermediate;
            this.patterns[n] = modelPatterns;
            this.intensities[n] = intensityArray;
            this.colors[n] = colorArray;
            this.patternCounts[n] = length;
            this.totalTimer.stop();
        }

        @Override
        public void onFacePrepared(final int n) {
            this.totalTimer = ApplyEffectCtrl.newTimer("----- EYE_LINES preprocess spend time:: ").start();
            // The host is released before the native preprocess. The feature lock, taken from the
            // core, serialises access to the native engine and is always released in finally.
            ApplyEffectCtrl.getHost(ApplyEffectCtrl.this).release();
            this.stepTimer = ApplyEffectCtrl.newTimer("applyEffect EYE_LINES kernel.PreprocessEyelinerModel time:: ").start();
            ApplyEffectCtrl.getFeatureLock(ApplyEffectCtrl.this).lock();
            try {
                ApplyEffectCtrl.getCore(ApplyEffectCtrl.this).preprocessEyelinerModel(this.intermediates[n], this.patterns[n], this.colors[n], this.intensities[n], this.patternCounts[n], 450, 300);
            }
            finally {
                ApplyEffectCtrl.getFeatureLock(ApplyEffectCtrl.this).unlock();
            }
            this.stepTimer.stop();
            this.totalTimer.stop();
        }
    }

    /**
     * EYE_SHADOW applier. Prepare builds left and right masks from the MakeupSettingsList payload,
     * plus per-pattern colors, intensities and shine. onFacePrepared preprocesses each side into
     * an intermediate and two pyramids. Apply uploads the left side with true and the right side
     * with false, using the left side again when no mask was side-specific.
     */
    public final class EyeShadowConfiguration extends FeatureConfiguration
    {
        public final int width;
        public final int height;
        public final int pyramidSize;
        public boolean hasRight;
        public final int[][] leftIntermediates = new int[ApplyEffectCtrl.getSlotCount(ApplyEffectCtrl.this)][];
        public final byte[][] leftPyramids = new byte[ApplyEffectCtrl.getSlotCount(ApplyEffectCtrl.this)][];
        public final byte[][] leftAuxPyramids = new byte[ApplyEffectCtrl.getSlotCount(ApplyEffectCtrl.this)][];
        public final int[][] rightIntermediates = new int[ApplyEffectCtrl.getSlotCount(ApplyEffectCtrl.this)][];
        public final byte[][] rightPyramids = new byte[ApplyEffectCtrl.getSlotCount(ApplyEffectCtrl.this)][];
        public final byte[][] rightAuxPyramids = new byte[ApplyEffectCtrl.getSlotCount(ApplyEffectCtrl.this)][];
        public final byte[][][] leftPatterns = new byte[ApplyEffectCtrl.getSlotCount(ApplyEffectCtrl.this)][][];
        public final int[][] leftColors = new int[ApplyEffectCtrl.getSlotCount(ApplyEffectCtrl.this)][];
        public final int[][] leftIntensities = new int[ApplyEffectCtrl.getSlotCount(ApplyEffectCtrl.this)][];
        public final int[] leftPatternCounts = new int[ApplyEffectCtrl.getSlotCount(ApplyEffectCtrl.this)];
        public final int[][] leftShines = new int[ApplyEffectCtrl.getSlotCount(ApplyEffectCtrl.this)][];
        public final byte[][][] rightPatterns = new byte[ApplyEffectCtrl.getSlotCount(ApplyEffectCtrl.this)][][];
        public final int[][] rightColors = new int[ApplyEffectCtrl.getSlotCount(ApplyEffectCtrl.this)][];
        public final int[][] rightIntensities = new int[ApplyEffectCtrl.getSlotCount(ApplyEffectCtrl.this)][];
        public final int[] rightPatternCounts = new int[ApplyEffectCtrl.getSlotCount(ApplyEffectCtrl.this)];
        public final int[][] rightShines = new int[ApplyEffectCtrl.getSlotCount(ApplyEffectCtrl.this)][];

        public EyeShadowConfiguration(final EffectBuilder builder) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_SHADOW, new ModeHandler(BeautyMode.EYE_SHADOW), builder, CLMakeupLiveFilter.MakeupLiveFeatures.EYESHADOW);
            final PfCamera.CameraSize size = ApplyEffectCtrl.getHost(ApplyEffectCtrl.this).getPreviewSize();
            // Half the shorter preview side, or 640 without a size; the height is two thirds of
            // that. Example: 1920×1080 gives 540 by 360.
            this.width = ((size != null) ? Math.min(size.getWidth(), size.getHeight()) : 1280) / 2;
            this.height = this.width * 2 / 3;
            // Total size of a two-level pyramid, each level halving both sides.
            int total = 0;
            for (int level = 0; level < 2; ++level) {
                total += (this.width >> level) * (this.height >> level);
            }
            // Example: 640 by 426 gives 640·426 + 320·213 = 272640 + 68160 = 340800 bytes.
            this.pyramidSize = total;
        }

        @Override
        public void applyFaces(final List<Integer> successFaces, final List<Integer> failedFaces) {
            this.totalTimer = ApplyEffectCtrl.newTimer("----- EYE_SHADOW configure spend time:: ").start();
            this.stepTimer = ApplyEffectCtrl.newTimer("applyEffect EYE_SHADOW makeupLiveFilter.SetEyeshadowIntermediate(true) time:: ").start();
            if (this.singleFace) {
                ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(true, this.leftIntermediates[0], this.leftPyramids[0], this.leftAuxPyramids[0], this.width, this.height, 2, -1);
            }
            else {
                for (final Integer n : successFaces) {
                    ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(true, this.leftIntermediates[n], this.leftPyramids[n], this.leftAuxPyramids[n], this.width, this.height, 2, n);
                }
            }
            this.stepTimer.stop();
            this.stepTimer = ApplyEffectCtrl.newTimer("applyEffect EYE_SHADOW makeupLiveFilter.SetEyeshadowIntermediate(false) time:: ").start();
            // hasRight is one field for all faces, so the last prepared face decides which data
            // the false pass uploads.
            if (this.hasRight) {
                if (this.singleFace) {
                    ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(false, this.rightIntermediates[0], this.rightPyramids[0], this.rightAuxPyramids[0], this.width, this.height, 2, -1);
                }
                else {
                    for (final Integer n : successFaces) {
                        ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(false, this.rightIntermediates[n], this.rightPyramids[n], this.rightAuxPyramids[n], this.width, this.height, 2, n);
                    }
                }
            }
            else if (this.singleFace) {
                ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(false, this.leftIntermediates[0], this.leftPyramids[0], this.leftAuxPyramids[0], this.width, this.height, 2, -1);
            }
            else {
                for (final Integer n : successFaces) {
                    ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(false, this.leftIntermediates[n], this.leftPyramids[n], this.leftAuxPyramids[n], this.width, this.height, 2, n);
                }
            }
            this.stepTimer.stop();
            // Faces in failedFaces get zero-filled pyramid buffers sized from the first face in successFaces.
            // This reads successFaces.get(0), so when failedFaces is non-empty successFaces must hold at least one
            // prepared face or the call throws.
            if (!this.singleFace && !failedFaces.isEmpty()) {
                final byte[] emptyPyramid = new byte[this.leftPyramids[successFaces.get(0)].length];
                final byte[] emptyAuxPyramid = new byte[this.leftAuxPyramids[successFaces.get(0)].length];
                for (final Integer failedFace : failedFaces) {
                    ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(true, ApplyEffectCtrl.getBuffers(ApplyEffectCtrl.this).intData, emptyPyramid, emptyAuxPyramid, this.width, this.height, 2, failedFace);
                    ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(false, ApplyEffectCtrl.getBuffers(ApplyEffectCtrl.this).intData, emptyPyramid, emptyAuxPyramid, this.width, this.height, 2, failedFace);
                }
            }
            this.totalTimer.stop();
        }

        /**
         * Drops the inputs after preprocessing; the intermediates and pyramids stay for
         * applyFaces.
         */
        @Override
        public void onFaceEnabled(final int n) {
            this.leftPatterns[n] = null;
            this.leftColors[n] = null;
            this.leftIntensities[n] = null;
            this.leftShines[n] = null;
            this.rightPatterns[n] = null;
            this.rightColors[n] = null;
            this.rightIntensities[n] = null;
            this.rightShines[n] = null;
        }

        @Override
        public void onPrepareFace(final EffectBuilder builder, final int n) {
            this.totalTimer = ApplyEffectCtrl.newTimer("----- EYE_SHADOW prepare spend time:: ").start();
            // The payload must be a MakeupSettingsList; another type fails the cast and so the
            // face.
            final MakeupSettingsList setting = (MakeupSettingsList) builder.getSetting(n).payload;
            final List<YMKPrimitiveData.MakeupColor> d = builder.getSetting(n).colors;
            // The color count is taken before the unset colors are filled.
            final int size = d.size();
            TemplateConsts.ColorListUtils.fillUnsetColors(d, 0);
            this.stepTimer = ApplyEffectCtrl.newTimer("applyEffect EYE_SHADOW getEyeShadowModel time:: ").start();
            final EyeShadowData f = ApplyEffectCtrl.buildEyeShadowData(setting);
            this.stepTimer.stop();
            final byte[][] a = f.leftMasks;
            final int length = a.length;
            if (size < length) {
                final StringBuilder sb = new StringBuilder();
                sb.append("[Eye Shadow left] Color count is less than pattern count. color=");
                sb.append(size);
                sb.append(", pattern=");
                sb.append(length);
                Log.warn("ApplyEffectCtrl", sb.toString());
            }
            final int[] array = new int[length];
            final int[] array2 = new int[length];
            // Fewer colors than patterns leaves the missing colors, intensities and shines at 0: 2
            // colors over 3 patterns give [c0, c1, 0].
            for (int i = 0; i < Math.min(size, length); ++i) {
                array[i] = d.get(i).getColor();
                array2[i] = d.get(i).getIntensity();
            }
            final int[] array3 = new int[length];
            for (int j = 0; j < Math.min(size, length); ++j) {
                array3[j] = d.get(j).getShineIntensity();
            }
            final boolean q = f.hasEyeShadow;
            this.hasRight = q;
            this.leftPyramids[n] = new byte[this.pyramidSize];
            this.leftAuxPyramids[n] = new byte[this.pyramidSize];
            this.leftIntermediates[n] = new int[135000];
            this.leftPatterns[n] = a;
            this.leftColors[n] = array;
            this.leftIntensities[n] = array2;
            this.leftPatternCounts[n] = length;
            this.leftShines[n] = array3;
            // The right side shares the left side's color, intensity and shine arrays, which are
            // indexed by left pattern position.
            if (q) {
                final byte[][] b = f.intensityColors;
                final int length2 = b.length;
                if (size < length2) {
                    final StringBuilder sb2 = new StringBuilder();
                    sb2.append("[Eye Shadow right] Color count is less than pattern count. color=");
                    sb2.append(size);
                    sb2.append(", pattern=");
                    sb2.append(length2);
                    Log.warn("ApplyEffectCtrl", sb2.toString());
                }
                this.rightPyramids[n] = new byte[this.pyramidSize];
                this.rightAuxPyramids[n] = new byte[this.pyramidSize];
                this.rightIntermediates[n] = new int[135000];
                this.rightPatterns[n] = b;
                this.rightColors[n] = array;
                this.rightIntensities[n] = array2;
                this.rightPatternCounts[n] = length2;
                this.rightShines[n] = array3;
            }
            this.totalTimer.stop();
        }

        @Override
        public void onFacePrepared(final int n) {
            this.totalTimer = ApplyEffectCtrl.newTimer("----- EYE_SHADOW preprocess spend time:: ").start();
            ApplyEffectCtrl.getHost(ApplyEffectCtrl.this).release();
            this.stepTimer = ApplyEffectCtrl.newTimer("applyEffect EYE_SHADOW kernel.PreprocessEyeshadowModel time:: ").start();
            ApplyEffectCtrl.getFeatureLock(ApplyEffectCtrl.this).lock();
            try {
                ApplyEffectCtrl.getCore(ApplyEffectCtrl.this).preprocessEyeshadowModel(this.leftIntermediates[n], this.leftPatterns[n], this.leftColors[n], this.leftIntensities[n], this.leftPatternCounts[n], 450, 300, this.width, this.height, this.leftShines[n], 2, this.leftPyramids[n], this.leftAuxPyramids[n]);
            }
            finally {
                ApplyEffectCtrl.getFeatureLock(ApplyEffectCtrl.this).unlock();
            }
            this.stepTimer.stop();
            // The right side is preprocessed only when side-specific masks exist, in its own lock
            // hold after the left side.
            if (this.hasRight) {
                ApplyEffectCtrl.getFeatureLock(ApplyEffectCtrl.this).lock();
                try {
                    ApplyEffectCtrl.getCore(ApplyEffectCtrl.this).preprocessEyeshadowModel(this.rightIntermediates[n], this.rightPatterns[n], this.rightColors[n], this.rightIntensities[n], this.rightPatternCounts[n], 450, 300, this.width, this.height, this.rightShines[n], 2, this.rightPyramids[n], this.rightAuxPyramids[n]);
                }
                finally {
                    ApplyEffectCtrl.getFeatureLock(ApplyEffectCtrl.this).unlock();
                }
            }
            this.totalTimer.stop();
        }
    }

    /**
     * Applier for one look: its children are the per-mode appliers from collectConfigs, built and
     * prepared in the constructor.
     */
    public final class LookApplier extends CompositeApplier {
        public final YMKPrimitiveData.Payload2 look;
        public final int primaryLevel;
        public final int secondaryLevel;

        public LookApplier(final EffectBuilder builder) {
            super(ApplyEffectCtrl.this.collectConfigs(builder));
            // Only the builder's first look is used, and this throws if the builder holds none.
            this.look = (YMKPrimitiveData.Payload2) EffectBuilder.getItems(builder).get(0);
            this.primaryLevel = EffectBuilder.getPrimaryIndex(builder);
            this.secondaryLevel = EffectBuilder.getSecondaryIndex(builder);
        }

        /**
         * Applicable when every child is and there is at least one child; `^ true` negates
         * isEmpty.
         */
        @Override
        public boolean isApplicable() {
            final Iterator<Applier> iterator = this.appliers.iterator();
            while (iterator.hasNext()) {
                if (!iterator.next().isApplicable()) {
                    return false;
                }
            }
            return this.appliers.isEmpty() ^ true;
        }

        @Nullable
        @Override
        public YMKPrimitiveData.Payload2 getLook() {
            return this.look;
        }

        @Override
        public void apply() {
            // A new look guid records the look's name and guid, passes the guid to
            // EventHelper.setPelneVel, and removes LIP_ART and FACE_ART from the settings before
            // the children apply. Applying the same look again skips this block.
            if (!TextUtils.equals(LiveSettingCtrl.getCurrent().getLookGuid(), this.look.getGuid())) {
                LiveSettingCtrl.getCurrent().setLookName(this.look.getName());
                LiveSettingCtrl.getCurrent().setLookGuid(this.look.getGuid());
                EventHelper.setPelneVel(this.look.getGuid());
                LiveSettingCtrl.getCurrent().removeMode(BeautyMode.LIP_ART);
                LiveSettingCtrl.getCurrent().removeMode(BeautyMode.FACE_ART);
            }
            super.apply();
            // After the children have applied, the look and its levels are stored and the modified
            // flag is cleared.
            LiveSettingCtrl.getCurrent().setLook(this.look);
            LiveSettingCtrl.getCurrent().setPrimaryLevel(this.primaryLevel);
            LiveSettingCtrl.getCurrent().setSecondaryLevel(this.secondaryLevel);
            LiveSettingCtrl.getCurrent().setModified(false);
        }
    }

    /**
     * Like HighlightConfigValidation: after EffectBuilder.validate passes, a highlight or contour
     * item that isn't 3D clears the slot's payload instead of failing the face.
     */
    public static final class ShadingHandler extends ModeHandler {
        public ShadingHandler(final BeautyMode beautyMode) {
            super(beautyMode);
        }

        @Override
        public void validate(final EffectBuilder builder, final int n) {
            super.validate(builder, n);
            final HighlightContourSettings highlightShading = (HighlightContourSettings) builder.getSetting(n).payload;
            if (highlightShading == null) {
                return;
            }
            if (highlightShading.getHighlight() != null && !LiveSettingCtrl.getCurrent().getStickerInfo(highlightShading.getHighlight().getItemId()).getTextureSupportedMode().is3D()) {
                Log.debug("ApplyEffectCtrl", "HighlightSetting is not 3D");
                builder.setPayload(n, null);
            }
            if (highlightShading.getContour() != null && !LiveSettingCtrl.getCurrent().getStickerInfo(highlightShading.getContour().getItemId()).getTextureSupportedMode().is3D()) {
                Log.debug("ApplyEffectCtrl", "ContourSetting is not 3D");
                builder.setPayload(n, null);
            }
        }
    }

    /**
     * Queues the first slot color, or null when there are none; a null color list throws.
     */
    public static final class FirstColorHandler extends ModeHandler {
        public FirstColorHandler(final BeautyMode beautyMode) {
            super(beautyMode);
        }

        @Override
        public void apply(final EffectBuilder builder, final int n) {
            final List<YMKPrimitiveData.MakeupColor> d = builder.getSetting(n).colors;
            YMKPrimitiveData.MakeupColor makeupColor;
            if (!d.isEmpty()) {
                makeupColor = d.get(0);
            }
            else {
                makeupColor = null;
            }
            this.postApplyColor(builder, n, makeupColor);
        }
    }

    private final EffectState effectState = new EffectState();

    /** The flags the camera panels set on the live effects (CameraHairPanel locks the hair dye effect). */
    public EffectState getEffectState() {
        return effectState;
    }

    /** Flags on the live effects; the renderer stand-in runs no effect, so it only keeps them. */
    public static final class EffectState {
        private volatile boolean peltaRelLocked;

        /** Locks the hair dye effect while the device can't run both live features (CameraHairPanel). */
        public void setPeltaRelLocked(boolean locked) {
            peltaRelLocked = locked;
        }
    }
}
