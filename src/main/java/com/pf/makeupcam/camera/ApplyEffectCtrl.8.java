package com.pf.makeupcam.camera;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import androidx.annotation.Nullable;
import app.context.PfCommon;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.core.BaseVenusLive;
import com.torletro.youcammakeup.core.VenusLiveHolder;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;
import com.google.common.base.Predicate;
import com.google.common.collect.Range;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import imaging.BitmapUtils;
import profiling.TimeProfiler;

public final class ApplyEffectCtrl {

    public static final Set<BeautyMode> beautyModes;
    public static final Set<BeautyMode> extraBeautyModes;
    public static final Predicate<YMKPrimitiveData.Effect> effectPredicate;
    public static final List<BeautyMode> beautyModeOrder;
    public static final Object staticLock;
    public static final TimeUnit timeUnit;
    public static final Range<Float> intensityRange;
    public static final Range<Float> intensityRange2;
    public final Buffers buffers = new Buffers();
    public final Object monitor = new Object();
    public final BaseVenusLive coreInstance = VenusLiveHolder.getInstance();
    public final ReentrantLock lock = coreInstance.getLock();
    public final CLMakeupLiveFilter liveFilter;
    public VN_EyebrowMode eyebrowMode;
    public final int faceCount;
    public String cacheKey;
    public PointF[] facePoints;
    public final LiveMakeupRenderer owner;
    public final executor.ExecutorAdapter previewManager;

    public static final class Buffers {
        public final int[] argbPixels = new int[135000];
        public final byte[] mask = new byte[135000];

        public Buffers() {}
    }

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

    public static class BaseFeatureHandler {
        public final StepHolder handler;

        public BaseFeatureHandler(BeautyMode beautyMode) {
            handler = new StepHolder(beautyMode);
        }

        public final void enqueue(final EffectBuilder complete, final int index) {
            handler.addStep(new Runnable() {
                @Override
                public void run() {
                    // Runs the holder's steps later, when the queued Runnable executes, not at
                    // enqueue time; builder and index are captured as they were passed in.
                    handler.runSteps(complete, index);
                }
            });
        }

        public final void enqueueWithColor(final EffectBuilder complete, final int index, final YMKPrimitiveData.MakeupColor color) {
            handler.addStep(new Runnable() {
                @Override
                public void run() {
                    // The color is captured when the step is queued, so a later change to the
                    // builder's setting does not reach this step.
                    handler.runStepsWithColor(complete, index, color);
                }
            });
        }

        public void prepare(EffectBuilder builder, int pos) {
            enqueue(builder, pos);
        }

        public void validate(EffectBuilder builder, int pos) {
            FeatureConfiguration.safeApply(builder, pos);
        }

        public final void release() {
            handler.clearSteps();
        }
    }

    public static class PaletteOnlyValidator extends BaseFeatureHandler {
        public PaletteOnlyValidator(BeautyMode beautyMode) {
            super(beautyMode);
        }

        @Override
        public void prepare(EffectBuilder builder, int pos) {
            // Always takes the first color of setting 0, whatever pos is. Nothing is checked here:
            // a null or empty color list throws before the step is queued, so validate should run
            // first.
            enqueueWithColor(builder, pos, builder.getSetting(0).colors.get(0));
        }

        @Override
        public void validate(EffectBuilder builder, int pos) {
            // Only setting 0 is checked, matching prepare, which reads only setting 0. A missing
            // palette id or an empty color list both reject the whole configuration.
            if (builder.getSetting(0).paletteId == null
                    || builder.getSetting(0).colors == null
                    || builder.getSetting(0).colors.isEmpty()) {
                throw new IllegalArgumentException("PaletteOnlySetting");
            }
        }
    }

    public static final class Highlight3dValidator extends BaseFeatureHandler {
        public Highlight3dValidator(BeautyMode beautyMode) {
            super(beautyMode);
        }

        @Override
        public void validate(EffectBuilder builder, int pos) {
            // The base check runs first; the 3D checks below assume the setting at pos already
            // passed it.
            super.validate(builder, pos);
            HighlightContourSettings settings = (HighlightContourSettings) builder.getSetting(pos).payload;
            // A null payload is accepted here: there is nothing to compare against the 3D model.
            if (settings == null) {
                return;
            }
            // Highlight and contour are checked one after the other, and either one alone may be
            // present. A non-3D sticker on either side makes the configuration invalid.
            if (settings.getHighlight() != null && !LiveSettingCtrl.getCurrent().getStickerInfo(settings.getHighlight().getItemId()).getModel().is3d()) {
                Log.debug("ApplyEffectCtrl", "HighlightSetting is not 3D");
                FeatureConfiguration.throwInvalidConfig(builder, pos, null);
            }
            if (settings.getContour() != null && !LiveSettingCtrl.getCurrent().getStickerInfo(settings.getContour().getItemId()).getModel().is3d()) {
                Log.debug("ApplyEffectCtrl", "ContourSetting is not 3D");
                FeatureConfiguration.throwInvalidConfig(builder, pos, null);
            }
        }
    }

    public static final class ReshapeValidator extends BaseFeatureHandler {
        public final BeautyMode mode;

        public ReshapeValidator(BeautyMode beautyMode) {
            super(beautyMode);
            this.mode = beautyMode;
        }

        @Override
        public void validate(EffectBuilder builder, int pos) {
            // Like the palette check, this reads setting 0 and ignores pos.
            Object object = builder.getSetting(0).payload;
            if (object instanceof UnsetIntensity) {
                UnsetIntensity unset = (UnsetIntensity) object;
                // Rejects zero and anything at or below -1000. For example, -999 and 5 pass, while
                // 0 and -1000 throw.
                if (unset.getValue() <= -1000 || unset.getValue() == 0) {
                    throw new IllegalArgumentException("Reshape Configuration: " + mode);
                }
            }
        }
    }

    public final class TeethWhitenConfiguration extends FeatureConfiguration {
        public volatile int whitenLevel = -1;

        public TeethWhitenConfiguration(EffectBuilder complete) {
            super(ApplyEffectCtrl.this, BeautyMode.TEETH_WHITENER, new TeethWhitenHandler(), complete,
                    CLMakeupLiveFilter.MakeupLiveFeatures.TEETH_WHITEN);
        }

        @Override
        public void applyFaces(List<Integer> enableFaces, List<Integer> disableFaces) {
            // A level of -1 means no ZeroIntensity payload has been seen yet, so the filter is
            // sent 0 instead. The -1 argument is passed to the filter in the same slot where
            // per-face calls pass a face id.
            liveFilter.setTeethWhitenIntensity(whitenLevel > -1 ? whitenLevel : 0.0f, -1);
        }

        @Override
        public void onPrepareFace(EffectBuilder builder, int index) {
            final Object object = builder.getSetting(index).payload;
            // Any other payload type leaves the previous level in place. Because the field is
            // volatile, applyFaces on another thread sees the latest value.
            if (object instanceof ZeroIntensity) {
                whitenLevel = ((ZeroIntensity) object).getValue();
            }
        }
    }

    public abstract class FentaRixBaseConfiguration extends FeatureConfiguration {
        public CLMakeupLiveFilter.LiveFentaRixTemplate template;

        public FentaRixBaseConfiguration(EffectBuilder builder, BeautyMode beautyMode, CLMakeupLiveFilter.MakeupLiveFeatures feature) {
            super(ApplyEffectCtrl.this, beautyMode, new FentaRixHandler(beautyMode), builder, feature);
        }

        @Override
        public void onPrepareFace(EffectBuilder builder, int index) {
            // enableEffect times the whole prepare. disableEffect is reused below to time each
            // sub-step separately.
            enableEffect = loadFeature("----- FACE_ART prepare spend time:: ").start();
            disableEffect = loadFeature("----- FACE_ART setupFentaRixTattooProfile spend time:: ").start();
            List<String> relatedIds = builder.getSetting(index).extraValues;
            // With no extra ids, the single pattern id is used, so one pattern still yields its
            // masks.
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

            // All entries are created before the fill loop, so the array never holds nulls once
            // filled.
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
                // Four bytes per pixel. For example, a 300 px wide mask gets a stride of 1200.
                fentaRixProfiles[i].stride = fentaRixProfiles[i].width * 4;
                fentaRixProfiles[i].data = LiveMakeupCtrl.bitmapToBytes(bitmap);
                fentaRixProfiles[i].face_art_roi.x = masks.get(i).getPosition().x;
                fentaRixProfiles[i].face_art_roi.y = masks.get(i).getPosition().y;
            }

            return fentaRixProfiles;
        }

        public final CLMakeupLiveFilter.LiveFentaRixTemplate createLiveFentaRixTemplate(FentaRixParams[] fentaRixProfile) {
            CLMakeupLiveFilter.LiveFentaRixTemplate fentaRixTemplate = new CLMakeupLiveFilter.LiveFentaRixTemplate();

            // Null and empty are rejected before the shared lock is taken.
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

            TimeProfiler.SpendTimer t = loadFeature("applyEffect FACE_ART kernel.UpdateFentaRixAndTattooTexture time:: ").start();
            // The core instance is shared and guarded by its own lock. Every native call in this
            // class holds it, and unlock sits in finally so a throwing call cannot leave it held.
            ApplyEffectCtrl.this.lock.lock();
            try {
                // The mouth and model outputs are passed in the reverse order of their
                // declarations. Keep this argument order as it is, since it is positional.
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
                fentaRixTemplate.fentarix_template = Bitmap.createBitmap(bgDataMeta.width, bgDataMeta.height, Bitmap.Config.ARGB_8888);
                // The buffer must hold at least width * height * 4 bytes for ARGB_8888, or the
                // copy throws.
                fentaRixTemplate.fentarix_template.copyPixelsFromBuffer(byteBuffer);
                fentaRixTemplate.texture_width = bgDataMeta.width;
                fentaRixTemplate.texture_height = bgDataMeta.height;
            }

            return fentaRixTemplate;
        }
    }

    public final class FentaRixConfiguration extends FentaRixBaseConfiguration {
        public FentaRixConfiguration(EffectBuilder builder) {
            super(builder, EffectBuilder.getBeautyMode(builder), CLMakeupLiveFilter.MakeupLiveFeatures.FENTARIX);
        }

        @Override
        public void applyFaces(List<Integer> enableFaces, List<Integer> disableFaces) {
            enableEffect = loadFeature("----- FACE_ART configure spend time:: ").start();
            liveFilter.setFentaRixTemplate(template);
            enableEffect.finish();
        }
    }

    public final class FentaRixLayer2Configuration extends FentaRixBaseConfiguration {
        public FentaRixLayer2Configuration(EffectBuilder builder) {
            super(builder, BeautyMode.FACE_ART_LAYER_2, CLMakeupLiveFilter.MakeupLiveFeatures.FENTARIX_LAYER2);
        }

        @Override
        public void applyFaces(List<Integer> enableFaces, List<Integer> disableFaces) {
            enableEffect = loadFeature("----- FACE_ART_LAYER_2 configure spend time:: ").start();
            liveFilter.setFentaRixLayer2Template(template);
            enableEffect.finish();
        }
    }

    public final class FoundationConfiguration extends FeatureConfiguration {
        public int colorIntensity;
        /**
         * Red, green and blue channels, in that order, as filled by onPrepareFace.
         */
        public final int[] colorChannels = new int[3];

        public FoundationConfiguration(EffectBuilder complete) {
            super(ApplyEffectCtrl.this, BeautyMode.SKIN_TONER, new PaletteOnlyValidator(BeautyMode.SKIN_TONER), complete, CLMakeupLiveFilter.MakeupLiveFeatures.FOUNDATION);
        }

        @Override
        public void applyFaces(List<Integer> enableFaces, List<Integer> disableFaces) {
            enableEffect = loadFeature("----- FOUNDATION configure spend time:: ").start();
            liveFilter.setFoundationColor(colorChannels);
            liveFilter.setFoundationIntensity(colorIntensity);
            // Gloss is always sent as 0 for foundation.
            liveFilter.setFoundationGloss(0.0f);
            enableEffect.finish();
        }

        @Override
        public void onPrepareFace(EffectBuilder builder, int index) {
            enableEffect = loadFeature("----- FOUNDATION prepare spend time:: ").start();
            // Reads setting 0 regardless of index, the same setting the palette check validated.
            YMKPrimitiveData.MakeupColor color = builder.getSetting(0).colors.get(0);
            colorChannels[0] = color.getRed();
            colorChannels[1] = color.getGreen();
            colorChannels[2] = color.getBlue();
            colorIntensity = color.getIntensity();
            enableEffect.finish();
        }
    }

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
            // primaryRoiStart and secondaryRoiStart are set only in onPrepareFace, so calling this
            // before a prepare throws on the null Point.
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
            // The base check runs again before the payload is read. The payload is cast without a
            // null test, so a null bundle or a null highlight or contour would fail below.
            FeatureConfiguration.safeApply(builder, index);
            enableEffect = loadFeature("----- FACE CONTOUR prepare spend time:: ").start();
            final HighlightContourSettings bundle = (HighlightContourSettings) builder.getSetting(index).payload;
            final HighlightContourSettings.MakeupItemSetting highlight = bundle.getHighlight();
            final HighlightContourSettings.MakeupItemSetting contour = bundle.getContour();
            contourIntensity = bundle.getIntensity();
            // These fields hold the highlight's color level, hue and lightness even though they
            // are named width, height and stride. They are passed to the filter in those
            // positions.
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
                // The bitmap is sized from the stride rather than the width. With ALPHA_8 at one
                // byte per pixel, the row length in bytes equals the stride.
                resultBitmap = Bitmap.createBitmap(outputProfile.m_stride, outputProfile.m_height, Bitmap.Config.ALPHA_8);
                resultBitmap.copyPixelsFromBuffer(byteBuffer);
            }
            // Unlike the output profile, the tmp buffer data is not null-checked before it is
            // wrapped.
            ByteBuffer byteBuffer = ByteBuffer.wrap(tmpBuffer.m_data);
            secondaryBitmap = Bitmap.createBitmap(tmpBuffer.m_width, tmpBuffer.m_height, Bitmap.Config.ALPHA_8);
            secondaryBitmap.copyPixelsFromBuffer(byteBuffer);
            // The core's adjusted origin is written into the existing Point, which getMaskOrigin
            // returned for the contour.
            secondaryRoiStart.x = tmpBuffer.m_roi_start.x;
            secondaryRoiStart.y = tmpBuffer.m_roi_start.y;
            enableEffect.finish();
        }
    }

    public final class AlmeZaConfiguration extends FeatureConfiguration {
        public int almeZaWidth;
        public int almeZaHeight;
        /**
         * Every per-face array is sized by faceCount, which is read when this inner object is
         * built. Face ids used below must stay within 0 to faceCount - 1.
         */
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
            // In single-face mode only slot 0 is sent, with face id -1. Otherwise each enabled
            // face sends its own slot.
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

        @Override
        public void onFaceEnabled(int faceId) {
            // Drops the loaded model data for the face, while the buffer, intensity and sizes stay
            // as they were.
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
            byte[] layerModelBytes = loadMaskBytes(patternId);
            byte[][] layerModelByteSets = loadMaskAlphas(patternId);
            disableEffect.finish();
            int[] layerMaskData = colorIndicesFor(patternId, levels);
            final int layerSize = countMasksOf(patternId);
            // The owner's release runs after the masks are loaded and before the shared sizes are
            // read.
            owner.release();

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
            // Without any colors, the intensity falls back to the mode's default, truncated to an
            // int.
            this.layerIntensities[index] = (levels != null && !levels.isEmpty()) ? levels.get(0).getIntensity() : (int) LiveSettingCtrl.defaultIntensity(beautyMode);
            // sizeIntensity is stored as the layer priority, and onFacePrepared passes it to
            // setAlmeZaSize.
            this.layerPriorities[index] = builder.getSetting(index).sizeIntensity;
            enableEffect.finish();
        }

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

    public final class ModeEffect extends StatelessConfiguration {

        public ModeEffect(BeautyMode beautyMode, EffectBuilder builder) {
            super(beautyMode, builder, new ReshapeValidator(beautyMode));
        }
    }

    public static final class AlmeZaApplier extends BaseFeatureHandler {
        public AlmeZaApplier(BeautyMode beautyMode) {
            super(beautyMode);
        }

        @Override
        public void prepare(final EffectBuilder builder, final int pos) {
            handler.addStep(new Runnable() {
                @Override
                public void run() {
                    handler.runSteps(builder, pos);
                    // Unlike the base enqueue, this also records the setting's sizeIntensity as
                    // the sequence, and only after the steps have run.
                    LiveSettingCtrl.getCurrent().setSequence(builder.getSetting(pos).sizeIntensity);
                }
            });
        }
    }

    public final class NecklaceFeature extends Object3dFeature {
        public NecklaceFeature(EffectBuilder builder) {
            super(BeautyMode.NECKLACE, builder);
        }
    }
}
