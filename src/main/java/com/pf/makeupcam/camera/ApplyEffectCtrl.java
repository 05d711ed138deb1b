package com.pf.makeupcam.camera;

import android.graphics.PointF;
import android.text.TextUtils;
import androidx.fragment.app.FragmentManager;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.core.BaseVenusLive;
import com.torletro.youcammakeup.core.VenusLiveHolder;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;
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
import profiling.SpendTimer;
import threading.NamedThreadFactory;
import threading.ThreadPool;

public final class ApplyEffectCtrl {

    public static final class Buffers {
        /**
         * Both arrays hold 135000 elements and are allocated once per controller for reuse.
         */
        public final int[] intData = new int[135000];
        public final byte[] byteData = new byte[135000];

        public Buffers() {}
    }

    public static final class ImageBuffers {
        public byte[][] primary;
        public byte[][] secondary;
        public boolean updated;
    }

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
    public static final Set<BeautyMode> beautyModesA = ImmutableSet.of(
            BeautyMode.LIP_STICK,
            BeautyMode.FACE_ART
    );
    public static final Set<BeautyMode> accessoryModes = ImmutableSet.of(
            BeautyMode.EYE_WEAR,
            BeautyMode.HAIR_BAND,
            BeautyMode.NECKLACE,
            BeautyMode.HAT
    );
    /**
     * Includes every face mode and accessory mode plus earrings, so extending those sets also
     * extends this one.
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
     * Matches an effect when its beauty mode is in supportedModes; effects of any other mode fail
     * the predicate.
     */
    public static final Predicate<YMKPrimitiveData.Effect> effectFilter = Predicates.compose(Predicates.in(supportedModes), new Function<YMKPrimitiveData.Effect, BeautyMode>() {
        @Override
        public BeautyMode apply(YMKPrimitiveData.Effect effect) {
            return effect.getBeautyMode();
        }
    });
    /**
     * Accessory modes listed in the order used by filterEffects; UNDEFINED is the last entry.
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
    public static final TimeUnit timeUnit = TimeUnit.SECONDS;
    /**
     * Closed range from 0 to 1, both ends included.
     */
    public static final Range<Float> unitRange = Range.closed(0.0F, 1.0F);
    /**
     * Closed range from -1 to 1, both ends included.
     */
    public static final Range<Float> signedUnitRange = Range.closed(-1.0F, 1.0F);
    public final BaseVenusLive engine;
    public final ReentrantLock kernelLock;
    public final LiveMakeupRenderer owner;
    public final int faceCount;
    public final lw.t_2 bitmapLoader;
    public final ApplyEffectCtrl.Buffers buffers;
    public final Executor executor;
    public final CLMakeupLiveFilter liveFilter;
    public final Object monitor;
    public PointF[] facePoints;
    public String cacheKey;
    public VN_EyebrowMode eyebrowMode;

    public ApplyEffectCtrl(LiveMakeupRenderer owner, int faceCount, FragmentManager fragmentManager) {
        this.engine = VenusLiveHolder.getInstance();
        // The kernel lock is the engine's shared lock, so every holder of the same engine instance
        // contends on it.
        this.kernelLock = engine.getLock();
        this.buffers = new Buffers();
        this.monitor = new Object();
        this.owner = owner;
        this.faceCount = faceCount;
        this.liveFilter = owner.getFilter();
        this.executor = createExecutor(fragmentManager);
        // One core is left for other work, with a floor of one thread, so a single-core device
        // still gets one worker; on 8 cores the pool has 7 threads.
        int availableProcessors = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);
        // The unbounded queue means rejection only happens after shutdown; then tasks are silently
        // discarded instead of throwing.
        final RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();
        this.bitmapLoader = xw.a_2.b(new ThreadPool(
                availableProcessors,
                availableProcessors,
                0L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                NamedThreadFactory.namedCounting("Look_Effect_Prepare_Thread_Pool"),
                handler,
                fragmentManager
        ));
    }

    /**
     * Static accessor for the bitmap loader of the given controller.
     */
    public static lw.t_2 getBitmapLoader(ApplyEffectCtrl ctrl) {
        return ctrl.bitmapLoader;
    }

    public static Executor createExecutor(FragmentManager fragmentManager) {
        // A single thread with an unbounded queue runs submitted tasks one at a time in submission
        // order.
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
        // With a 10 second keep-alive and core timeout allowed, the single worker thread exits
        // when idle and is recreated on the next task.
        poolExecutor.allowCoreThreadTimeOut(true);
        return poolExecutor;
    }

    public static SpendTimer createProfiler(String tag) {
        // The tag argument is ignored; every profiler is created disabled under the same fixed
        // name.
        return SpendTimer.create(false, "Profiler");
    }

    public static List<YMKPrimitiveData.Effect> filterEffects(Iterable<YMKPrimitiveData.Effect> effects) {
        // Effects are ordered by orderedModes before filtering, so the result keeps that order;
        // filtering only drops entries and never reorders them.
        List<YMKPrimitiveData.Effect> orderedEffects = sortByModes(orderedModes, effects);
        List<YMKPrimitiveData.Effect> result = new ArrayList<>();
        for (YMKPrimitiveData.Effect ordered : orderedEffects) {
            if (accessoryModes.contains(ordered.getBeautyMode())) {
                // Masks are looked up per pattern id in the current live settings, so the outcome
                // depends on that state at call time.
                List<YMKPrimitiveData.Mask> masks = LiveSettingCtrl.getCurrent().getMasks(ordered.getPatternId());
                // An accessory effect is dropped when its pattern has no masks or the first mask
                // has an empty image path, since there would be nothing to draw.
                if (CollectionUtils.isCollectionEmpty(masks) || TextUtils.isEmpty(masks.get(0).getImagePath())) {
                    continue;
                }
            } else if (ordered.getBeautyMode() == BeautyMode.EARRINGS) {
                List<YMKPrimitiveData.Mask> masks = LiveSettingCtrl.getCurrent().getMasks(ordered.getPatternId());
                // Earrings need both a left and a right image on the first mask; if either path is
                // empty the effect is dropped.
                if (CollectionUtils.isCollectionEmpty(masks) || TextUtils.isEmpty(masks.get(0).getLeftImagePath()) || TextUtils.isEmpty(masks.get(0).getRightImagePath())) {
                    continue;
                }
            }
            result.add(ordered);
        }
        return result;
    }

}
