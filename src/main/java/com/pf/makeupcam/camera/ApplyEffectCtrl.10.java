package com.pf.makeupcam.camera;

import android.graphics.PointF;
import android.text.TextUtils;
import androidx.annotation.Nullable;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.core.BaseVenusLive;
import com.torletro.youcammakeup.core.VenusLiveHolder;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;
import com.pf.common.utility.Log;
import com.pf.pfcamera.PfCamera;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import executor.ExecutorAdapter;
import parser.LookParser;

public final class ApplyEffectCtrl {
    public static final Set<BeautyMode> PRIMARY_MODES;
    public static final Set<BeautyMode> SECONDARY_MODES;
    public static final Set<BeautyMode> EXTRA_MODES;
    public static final Predicate<YMKPrimitiveData.Effect> EFFECT_FILTER;
    public static final List<BeautyMode> MODE_ORDER;
    public static final Object STATIC_LOCK;
    public static final TimeUnit TIME_UNIT;
    public static final Range<Float> VALUE_RANGE;
    public static final Range<Float> SECONDARY_VALUE_RANGE;
    public String currentId;
    public VN_EyebrowMode eyebrowMode;
    public PointF[] points;
    public final BaseVenusLive core = VenusLiveHolder.get();
    public final ReentrantLock featureLock = core.getLock();
    public final Buffers buffers = new Buffers();
    public final Object syncLock = new Object();
    public final LiveMakeupRenderer host;
    public final int slotCount;
    public final CLMakeupLiveFilter filter;
    public final ExecutorAdapter executor;

    // Left and right eye patterns; the right side is only used when hasRight is set.
    public static final class EyeShadowData {
        public byte[][] leftPatterns;
        public byte[][] rightPatterns;
        public boolean hasRight;
    }

    public interface Applier {
        boolean isApplicable();

        @Nullable
        YMKPrimitiveData.Look getLook();

        void apply();
    }

    public static class ModeHandler {
        public final ModeWorker worker;

        public ModeHandler(final BeautyMode beautyMode) {
            this.worker = new ModeWorker(beautyMode);
        }

        /**
         * The work is queued on the mode worker and runs later, off the caller's thread. The
         * builder must stay unchanged until the worker runs.
         */
        public final void postApply(final EffectBuilder builder, final int index) {
            this.worker.post(new Runnable() {
                @Override
                public void run() {
                    ModeHandler.this.worker.apply(builder, index);
                }
            });
        }

        public final void postApplyColor(final EffectBuilder builder, final int index, final YMKPrimitiveData.MakeupColor color) {
            this.worker.post(new Runnable() {
                @Override
                public void run() {
                    ModeHandler.this.worker.applyColor(builder, index, color);
                }
            });
        }

        public final void reset() {
            worker.reset();
        }

        public void apply(final EffectBuilder builder, final int index) {
            this.postApply(builder, index);
        }

        public void validate(final EffectBuilder builder, final int index) {
            FeatureConfiguration.validateSetting(builder, index);
        }
    }

    /**
     * Applies a background setting taken from the first builder entry. It is applicable only when
     * that entry's payload is a BackgroundSetting.
     */
    public final class BackgroundApplier implements Applier
    {
        public BackgroundSetting background;

        public BackgroundApplier(final EffectBuilder builder) {
            if (EffectBuilder.isEmpty(builder)) {
                this.background = null;
            }
            else {
                final Object payload = builder.getEntry(0).payload;
                if (payload instanceof BackgroundSetting) {
                    this.background = (BackgroundSetting)payload;
                }
            }
        }

        @Override
        public boolean isApplicable() {
            return this.background != null;
        }

        @Nullable
        @Override
        public YMKPrimitiveData.Look getLook() {
            return null;
        }

        @Override
        public void apply() {
            // A null background still gets pushed to the host and stored, and it disables the
            // mode.
            ApplyEffectCtrl.getHost(ApplyEffectCtrl.this).setBackground(this.background);
            final MakeupState state = MakeupState.getInstance();
            final BeautyMode mode = BeautyMode.BACKGROUND;
            state.setModeSetting(mode, this.background);
            if (this.background != null) {
                MakeupState.getInstance().enableMode(mode);
            }
            else {
                MakeupState.getInstance().disableMode(mode);
            }
        }
    }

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
        public void configure(final List<Integer> list, final List<Integer> list2) {
            this.totalTimer = ApplyEffectCtrl.newTimer("----- EYE_LINES configure spend time:: ").start();
            this.stepTimer = ApplyEffectCtrl.newTimer("applyEffect EYE_LINES makeupLiveFilter.SetEyelinerModelIntermediateAndColor(true) time:: ").start();
            // In all-faces mode slot 0 is set once with face index -1. Otherwise each face in list
            // gets its own slot, and each face in list2 is cleared with the shared empty
            // intermediate.
            if (this.allFaces) {
                ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyelinerModelIntermediateAndColor(true, this.intermediates[0], -1);
            }
            else {
                for (final Integer n : list) {
                    ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyelinerModelIntermediateAndColor(true, this.intermediates[n], n);
                }
                final Iterator<Integer> iterator2 = list2.iterator();
                while (iterator2.hasNext()) {
                    ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyelinerModelIntermediateAndColor(true, ApplyEffectCtrl.getBuffers(ApplyEffectCtrl.this).emptyIntermediate, iterator2.next());
                }
            }
            this.stepTimer.stop();
            // The same upload is repeated with false for the second eye side. Both sides use the
            // single intermediate for the slot.
            this.stepTimer = ApplyEffectCtrl.newTimer("applyEffect EYE_LINES makeupLiveFilter.SetEyelinerModelIntermediateAndColor(false) time:: ").start();
            if (this.allFaces) {
                ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyelinerModelIntermediateAndColor(false, this.intermediates[0], -1);
            }
            else {
                for (final Integer n2 : list) {
                    ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyelinerModelIntermediateAndColor(false, this.intermediates[n2], n2);
                }
                final Iterator<Integer> iterator4 = list2.iterator();
                while (iterator4.hasNext()) {
                    ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyelinerModelIntermediateAndColor(false, ApplyEffectCtrl.getBuffers(ApplyEffectCtrl.this).emptyIntermediate, iterator4.next());
                }
            }
            this.stepTimer.stop();
            this.totalTimer.stop();
        }

        /**
         * Only the per-slot inputs are dropped. Intermediates and patternCounts stay in place,
         * because configure still uploads the intermediates after release.
         */
        @Override
        public void release(final int n) {
            this.patterns[n] = null;
            this.intensities[n] = null;
            this.colors[n] = null;
        }

        @Override
        public void prepare(final EffectBuilder builder, final int n) {
            this.totalTimer = ApplyEffectCtrl.newTimer("----- EYE_LINES prepare spend time:: ").start();
            final String modelName = builder.getEntry(n).modelName;
            final List<YMKPrimitiveData.MakeupColor> colorList = builder.getEntry(n).colors;
            this.stepTimer = ApplyEffectCtrl.newTimer("applyEffect EYE_LINES getEyeLinerModel time:: ").start();
            final EyeModel eyeModel = new EyeModel(modelName);
            this.stepTimer.stop();
            final byte[][] modelPatterns = eyeModel.patterns;
            final int length = modelPatterns.length;
            // This is a fixed-size buffer that preprocessEyelinerModel fills for the 450x300 model
            // size passed there.
            final int[] intermediate = new int[135000];
            final int[] intensityArray = new int[length];
            final int[] colorArray = new int[length];
            int color;
            int intensity;
            // An empty color list or a null first color leaves color and intensity at 0 for every
            // pattern.
            if ((!colorList.isEmpty() ? colorList.get(0) : null) != null) {
                color = colorList.get(0).getColor();
                intensity = colorList.get(0).getIntensity();
            }
            else {
                intensity = 0;
                color = 0;
            }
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
        public void preprocess(final int n) {
            this.totalTimer = ApplyEffectCtrl.newTimer("----- EYE_LINES preprocess spend time:: ").start();
            // The host sync runs before the native preprocess. The feature lock, taken from the
            // core, serialises access to the native engine and is always released in finally.
            ApplyEffectCtrl.getHost(ApplyEffectCtrl.this).sync();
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
            final PfCamera.Size size = ApplyEffectCtrl.getHost(ApplyEffectCtrl.this).getPreviewSize();
            // The width is half the shorter preview side, or 1280 / 2 = 640 when no preview size
            // is known yet. The height is two thirds of that, e.g. 640 * 2 / 3 = 426 with integer
            // division.
            this.width = ((size != null) ? Math.min(size.getWidth(), size.getHeight()) : 1280) / 2;
            this.height = this.width * 2 / 3;
            // Total size of a two-level pyramid, each level halving both sides.
            int total = 0;
            for (int level = 0; level < 2; ++level) {
                total += (this.width >> level) * (this.height >> level);
            }
            // For example 640x426 gives 640*426 + 320*213 = 272640 + 68160 = 340800 bytes. This
            // must match the level count of 2 that is passed to setEyeshadowIntermediate and
            // preprocessEyeshadowModel.
            this.pyramidSize = total;
        }

        @Override
        public void configure(final List<Integer> list, final List<Integer> list2) {
            this.totalTimer = ApplyEffectCtrl.newTimer("----- EYE_SHADOW configure spend time:: ").start();
            this.stepTimer = ApplyEffectCtrl.newTimer("applyEffect EYE_SHADOW makeupLiveFilter.SetEyeshadowIntermediate(true) time:: ").start();
            if (this.allFaces) {
                ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(true, this.leftIntermediates[0], this.leftPyramids[0], this.leftAuxPyramids[0], this.width, this.height, 2, -1);
            }
            else {
                for (final Integer n : list) {
                    ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(true, this.leftIntermediates[n], this.leftPyramids[n], this.leftAuxPyramids[n], this.width, this.height, 2, n);
                }
            }
            this.stepTimer.stop();
            this.stepTimer = ApplyEffectCtrl.newTimer("applyEffect EYE_SHADOW makeupLiveFilter.SetEyeshadowIntermediate(false) time:: ").start();
            // Without a separate right-eye model, the right side (false) is fed the left-eye
            // buffers, so both eyes render from the same data.
            if (this.hasRight) {
                if (this.allFaces) {
                    ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(false, this.rightIntermediates[0], this.rightPyramids[0], this.rightAuxPyramids[0], this.width, this.height, 2, -1);
                }
                else {
                    for (final Integer n2 : list) {
                        ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(false, this.rightIntermediates[n2], this.rightPyramids[n2], this.rightAuxPyramids[n2], this.width, this.height, 2, n2);
                    }
                }
            }
            else if (this.allFaces) {
                ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(false, this.leftIntermediates[0], this.leftPyramids[0], this.leftAuxPyramids[0], this.width, this.height, 2, -1);
            }
            else {
                for (final Integer n3 : list) {
                    ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(false, this.leftIntermediates[n3], this.leftPyramids[n3], this.leftAuxPyramids[n3], this.width, this.height, 2, n3);
                }
            }
            this.stepTimer.stop();
            // Faces in list2 get zero-filled pyramid buffers sized from the first face in list.
            // This reads list.get(0), so when list2 is non-empty list must hold at least one
            // prepared face or the call throws.
            if (!this.allFaces && !list2.isEmpty()) {
                final byte[] array = new byte[this.leftPyramids[list.get(0)].length];
                final byte[] array2 = new byte[this.leftAuxPyramids[list.get(0)].length];
                for (final Integer n4 : list2) {
                    ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(true, ApplyEffectCtrl.getBuffers(ApplyEffectCtrl.this).emptyIntermediate, array, array2, this.width, this.height, 2, n4);
                    ApplyEffectCtrl.getFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(false, ApplyEffectCtrl.getBuffers(ApplyEffectCtrl.this).emptyIntermediate, array, array2, this.width, this.height, 2, n4);
                }
            }
            this.totalTimer.stop();
        }

        /**
         * Pyramids and intermediates are kept for the same reason, since configure reads them
         * after inputs are released.
         */
        @Override
        public void release(final int n) {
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
        public void prepare(final EffectBuilder builder, final int n) {
            this.totalTimer = ApplyEffectCtrl.newTimer("----- EYE_SHADOW prepare spend time:: ").start();
            final EyeShadowSetting setting = (EyeShadowSetting) builder.getEntry(n).payload;
            final List<YMKPrimitiveData.MakeupColor> d = builder.getEntry(n).colors;
            final int size = d.size();
            // The color count is taken before normalize runs, so the size checks below use the
            // original list length.
            TemplateConsts.ColorUtils.normalize(d, 0);
            this.stepTimer = ApplyEffectCtrl.newTimer("applyEffect EYE_SHADOW getEyeShadowModel time:: ").start();
            final EyeShadowData f = ApplyEffectCtrl.buildEyeShadow(setting);
            this.stepTimer.stop();
            final byte[][] a = f.leftPatterns;
            final int length = a.length;
            // Missing colors are only logged. The arrays keep pattern length, so any pattern
            // beyond the color count gets color, intensity and shine 0.
            if (size < length) {
                final StringBuilder sb = new StringBuilder();
                sb.append("[Eye Shadow left] Color count is less than pattern count. color=");
                sb.append(size);
                sb.append(", pattern=");
                sb.append(length);
                Log.w("ApplyEffectCtrl", sb.toString());
            }
            final int[] array = new int[length];
            final int[] array2 = new int[length];
            for (int i = 0; i < Math.min(size, length); ++i) {
                array[i] = d.get(i).getColor();
                array2[i] = d.get(i).getIntensity();
            }
            final int[] array3 = new int[length];
            for (int j = 0; j < Math.min(size, length); ++j) {
                array3[j] = d.get(j).getShine();
            }
            // hasRight is a single field shared by all slots, so the last prepared slot decides
            // whether configure and preprocess handle a right eye for every face.
            final boolean q = f.hasRight;
            this.hasRight = q;
            this.leftPyramids[n] = new byte[this.pyramidSize];
            this.leftAuxPyramids[n] = new byte[this.pyramidSize];
            this.leftIntermediates[n] = new int[135000];
            this.leftPatterns[n] = a;
            this.leftColors[n] = array;
            this.leftIntensities[n] = array2;
            this.leftPatternCounts[n] = length;
            this.leftShines[n] = array3;
            if (q) {
                final byte[][] b = f.rightPatterns;
                final int length2 = b.length;
                if (size < length2) {
                    final StringBuilder sb2 = new StringBuilder();
                    sb2.append("[Eye Shadow right] Color count is less than pattern count. color=");
                    sb2.append(size);
                    sb2.append(", pattern=");
                    sb2.append(length2);
                    Log.w("ApplyEffectCtrl", sb2.toString());
                }
                this.rightPyramids[n] = new byte[this.pyramidSize];
                this.rightAuxPyramids[n] = new byte[this.pyramidSize];
                this.rightIntermediates[n] = new int[135000];
                this.rightPatterns[n] = b;
                // The right eye shares the left-eye color, intensity and shine arrays, which are
                // sized to the left pattern count. The right pattern count can differ from that
                // length.
                this.rightColors[n] = array;
                this.rightIntensities[n] = array2;
                this.rightPatternCounts[n] = length2;
                this.rightShines[n] = array3;
            }
            this.totalTimer.stop();
        }

        @Override
        public void preprocess(final int n) {
            this.totalTimer = ApplyEffectCtrl.newTimer("----- EYE_SHADOW preprocess spend time:: ").start();
            ApplyEffectCtrl.getHost(ApplyEffectCtrl.this).sync();
            this.stepTimer = ApplyEffectCtrl.newTimer("applyEffect EYE_SHADOW kernel.PreprocessEyeshadowModel time:: ").start();
            ApplyEffectCtrl.getFeatureLock(ApplyEffectCtrl.this).lock();
            try {
                ApplyEffectCtrl.getCore(ApplyEffectCtrl.this).preprocessEyeshadowModel(this.leftIntermediates[n], this.leftPatterns[n], this.leftColors[n], this.leftIntensities[n], this.leftPatternCounts[n], 450, 300, this.width, this.height, this.leftShines[n], 2, this.leftPyramids[n], this.leftAuxPyramids[n]);
            }
            finally {
                ApplyEffectCtrl.getFeatureLock(ApplyEffectCtrl.this).unlock();
            }
            this.stepTimer.stop();
            // The right eye is preprocessed under its own lock acquisition, so other native work
            // may run between the two sides.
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

    public abstract static class CompositeApplier implements Applier
    {
        public final List<Applier> appliers;

        /**
         * The list is copied immutably, so later changes to the source collection do not affect
         * which appliers run.
         */
        public CompositeApplier(final Collection<Applier> collection) {
            this.appliers = ImmutableList.copyOf(collection);
        }

        @Override
        public void apply() {
            final Iterator<Applier> iterator = this.appliers.iterator();
            while (iterator.hasNext()) {
                iterator.next().apply();
            }
        }
    }

    public final class LookApplier extends CompositeApplier {
        public final YMKPrimitiveData.Look look;
        public final int primaryLevel;
        public final int secondaryLevel;

        public LookApplier(final EffectBuilder builder) {
            super(ApplyEffectCtrl.collectConfigurations(ApplyEffectCtrl.this, builder));
            // Only the first look parsed from the look data is used, and this throws if the parse
            // yields none.
            this.look = (YMKPrimitiveData.Look) LookParser.parse(EffectBuilder.getLookData(builder)).get(0);
            this.primaryLevel = EffectBuilder.getPrimaryLevel(builder);
            this.secondaryLevel = EffectBuilder.getSecondaryLevel(builder);
        }

        @Override
        public boolean isApplicable() {
            final Iterator<Applier> iterator = this.appliers.iterator();
            while (iterator.hasNext()) {
                if (!iterator.next().isApplicable()) {
                    return false;
                }
            }
            // An empty composite is never applicable. Otherwise every child must be applicable.
            return this.appliers.isEmpty() ^ true;
        }

        @Nullable
        @Override
        public YMKPrimitiveData.Look getLook() {
            return this.look;
        }

        @Override
        public void apply() {
            // Look metadata is replaced, and lip and face art are cleared, only when the look id
            // changes. Reapplying the same look keeps them.
            if (!TextUtils.equals(MakeupState.getInstance().getLookId(), this.look.getId())) {
                MakeupState.getInstance().setLookName(this.look.getName());
                MakeupState.getInstance().setLookId(this.look.getId());
                MakeupState.getInstance().setPelneVel(this.look.getCategory());
                MakeupState.getInstance().clearMode(BeautyMode.LIP_ART);
                MakeupState.getInstance().clearMode(BeautyMode.FACE_ART);
            }
            // The child appliers run before the look and levels are stored. setModified(false)
            // comes last so the state reads as unmodified after applying.
            super.apply();
            MakeupState.getInstance().setLook(this.look);
            MakeupState.getInstance().setPrimaryLevel(this.primaryLevel);
            MakeupState.getInstance().setSecondaryLevel(this.secondaryLevel);
            MakeupState.getInstance().setModified(false);
        }
    }

    public static final class ShadingHandler extends ModeHandler {
        public ShadingHandler(final BeautyMode beautyMode) {
            super(beautyMode);
        }

        /**
         * After base validation, any highlight or contour whose pattern is not 3D clears the whole
         * setting for this entry, not just that part.
         */
        @Override
        public void validate(final EffectBuilder builder, final int n) {
            super.validate(builder, n);
            final ShadingSetting highlightShading = (ShadingSetting) builder.getEntry(n).payload;
            if (highlightShading == null) {
                return;
            }
            // getPattern and getInfo are dereferenced directly, so an unknown pattern id throws
            // here.
            if (highlightShading.getHighlight() != null && !MakeupState.getInstance().getPattern(highlightShading.getHighlight().getPatternId()).getInfo().is3d()) {
                Log.d("ApplyEffectCtrl", "HighlightSetting is not 3D");
                FeatureConfiguration.setSetting(builder, n, null);
            }
            if (highlightShading.getContour() != null && !MakeupState.getInstance().getPattern(highlightShading.getContour().getPatternId()).getInfo().is3d()) {
                Log.d("ApplyEffectCtrl", "ContourSetting is not 3D");
                FeatureConfiguration.setSetting(builder, n, null);
            }
        }
    }

    /**
     * Applies only the first color of the entry. An empty color list posts a null color.
     */
    public static final class FirstColorHandler extends ModeHandler {
        public FirstColorHandler(final BeautyMode beautyMode) {
            super(beautyMode);
        }

        @Override
        public void apply(final EffectBuilder builder, final int n) {
            final List<YMKPrimitiveData.MakeupColor> d = builder.getEntry(n).colors;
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
}
