package com.pf.makeupcam.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.CLMakeupLiveLipStickFilter;
import com.torletro.youcammakeup.core.BaseVenusLive;
import com.torletro.youcammakeup.core.VenusLiveHolder;
import com.torletro.youcammakeup.jniproxy.CUIVenusLive;
import com.torletro.youcammakeup.jniproxy.UIShimmer;
import com.torletro.youcammakeup.jniproxy.UIVenusJNI;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;
import com.google.common.base.Predicate;
import com.google.common.collect.Range;
import com.pf.common.utility.ImageUtils2;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import concurrent.ExecutorAdapter;
import app.context.PfCommon;
import imaging.BitmapUtils;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import validation.Preconditions2;

public final class ApplyEffectCtrl {
    public static final Set<BeautyMode> beautyModeSet;
    public static final Set<BeautyMode> accessoryModes;
    public static final Set<BeautyMode> secondaryModes;
    public static final Predicate<YMKPrimitiveData.Effect> effectPredicate;
    public static final List<BeautyMode> orderedModes;
    public static final Object syncLock;
    public static final TimeUnit timeUnit;
    public static final Range<Float> intensityRange;
    public static final Range<Float> intensityRange2;
    public String cacheKey;
    public VN_EyebrowMode eyebrowMode;
    public PointF[] facePoints;
    public final BaseVenusLive coreInstance = VenusLiveHolder.getInstance();
    public final ReentrantLock lock = coreInstance.getLock();
    public final Buffers pendingState = new Buffers(null);
    public final Object monitor = new Object();
    public final LiveMakeupRenderer owner;
    public final int faceCount;
    public final CLMakeupLiveFilter liveFilter;
    public final ExecutorAdapter previewManager;

    public static final class Highlight3dValidator extends BaseFeatureHandler {

        public Highlight3dValidator(BeautyMode bm) {
            super(bm);
        }

        @Override
        public void validate(EffectBuilder effect, int face) {
            super.validate(effect, face);
            // A null payload means there is no highlight or contour to check, so only the base
            // validation applies.
            final HighlightContourSettings settings = (HighlightContourSettings) effect.getSetting(face).payload;
            if (settings == null) {
                return;
            }

            // Highlight and contour patterns must both be 3D models; either one failing the check
            // reports an invalid configuration for this face.
            if (settings.getHighlight() != null && !LiveSettingCtrl.getCurrent().getStickerInfo(settings.getHighlight().getPatternId()).getModelInfo().is3D()) {
                Log.debug("ApplyEffectCtrl", "HighlightSetting is not 3D");
                FeatureConfiguration.throwInvalidConfig(effect, face, null);
            }
            if (settings.getContour() != null && !LiveSettingCtrl.getCurrent().getStickerInfo(settings.getContour().getPatternId()).getModelInfo().is3D()) {
                Log.debug("ApplyEffectCtrl", "ContourSetting is not 3D");
                FeatureConfiguration.throwInvalidConfig(effect, face, null);
            }
        }
    }

    public static final class SingleColorConfig extends BaseFeatureHandler {
        public SingleColorConfig(BeautyMode bm) {
            super(bm);
        }

        @Override
        public void prepare(EffectBuilder effect, int face) {
            final List<YMKPrimitiveData.MakeupColor> colors = effect.getSetting(face).colors;
            // Only the first colour is used; an empty list enqueues a null colour.
            enqueueWithColor(effect, face, colors.isEmpty() ? null : colors.get(0));
        }
    }

    public final class EyebrowFeature extends FeatureConfiguration {
        public volatile PointF[] eyebrowPoints;
        public volatile int eyebrowColor;
        public volatile String eyebrowPath;
        public volatile VN_EyebrowMode eyebrowModeValue;
        public final CLMakeupLiveFilter.LiveEyebrow3DTemplate eyebrow3dTemplate = new CLMakeupLiveFilter.LiveEyebrow3DTemplate();

        public EyebrowFeature(EffectBuilder effect) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_BROW, new ImageFilterConfig(BeautyMode.EYE_BROW), effect, CLMakeupLiveFilter.MakeupLiveFeatures.EYEBROW, CLMakeupLiveFilter.MakeupLiveFeatures.EYEBROW_WARP);
        }

        @Override
        public void applyFaces(List<Integer> enabled, List<Integer> disabled) {
            totalTimer = loadFeature("----- EYE BROW configure spend time:: ").start();
            {
                if (eyebrow3dTemplate.eyebrow3d_template != null) {
                    liveFilter.setEyebrow3DTemplate(eyebrow3dTemplate);
                }
                liveFilter.setEyebrowColor(eyebrowColor);

                // The cache key, mode and points are published together under monitor so
                // isEyebrowCacheValid never sees a key from one eyebrow paired with points from
                // another.
                synchronized (monitor) {
                    ApplyEffectCtrl.this.cacheKey = eyebrowPath;
                    ApplyEffectCtrl.this.eyebrowMode = eyebrowModeValue;
                    ApplyEffectCtrl.this.facePoints = eyebrowPoints;
                }
            }
            totalTimer.stop();
        }

        @Override
        public void onPrepareFace(EffectBuilder effect, int face) {
            FeatureConfiguration.safeApply(effect, face);
            totalTimer = loadFeature("----- EYE BROW prepare spend time:: ").start();
            final String pattern = effect.getSetting(face).patternId;
            final List<YMKPrimitiveData.MakeupColor> colorList = effect.getSetting(face).colors;

            eyebrowColor = (colorList.isEmpty() ? new YMKPrimitiveData.MakeupColor(Color.BLACK) : new YMKPrimitiveData.MakeupColor(colorList.get(0))).getColor();
            eyebrowPath = getEyebrowMaskPath(pattern);
            eyebrowModeValue = CUIVenusLive.toEyebrowMode(LiveSettingCtrl.getCurrent().getStickerInfo(effect.getSetting(face).patternId).getEyebrowInfo().getModeValue());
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
            // The original bitmap has already been recycled here; width and height are read after
            // recycling, and stride equals width because each alpha row holds one byte per pixel.
            out_eyebrow.width = eyebrow.getWidth();
            out_eyebrow.height = eyebrow.getHeight();
            out_eyebrow.stride = eyebrow.getWidth();
            out_eyebrow.data = eyebrow_data;
            // The nine model points are copied in the fixed order produced by
            // getEyebrowModelPoints: head, top, tail, three upper and three lower points.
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
            if (null != featherBitmap){
                final Bitmap featherBitmap_a = featherBitmap.extractAlpha();
                ImageUtils2.recycleBitmap(featherBitmap);
                out_eyebrow.feather_data = EyeModel.bitmapToAlphaBytes(featherBitmap_a);
                ImageUtils2.recycleBitmap(featherBitmap_a);
            }

            final EyebrowRenderState eyebrowState = new EyebrowRenderState();
            // The native core is shared, so every call into coreInstance is made under the core's
            // own lock.
            lock.lock();
            try {
                coreInstance.createEyebrow3DTemplate(out_eyebrow, eyebrowState);
            } finally {
                lock.unlock();
            }

            eyebrow3dTemplate.eyebrow3d_template = ByteBuffer.wrap(eyebrowState.data);
            eyebrow3dTemplate.texture_width = eyebrowState.width;
            eyebrow3dTemplate.texture_height = eyebrowState.height;
            totalTimer.stop();
        }

        public final Bitmap getEyebrowFeatherBitmap(String pattern){
            final String path = getEyebrowFeatherPath(pattern);
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            return BitmapUtils.loadBitmap(PfCommon.getContext(), path);
        }

        public final String getEyebrowFeatherPath(String pattern){
            final List<YMKPrimitiveData.Mask> itemList = LiveSettingCtrl.getCurrent().getMasks(pattern);
            return itemList.isEmpty() ? null : itemList.get(0).getFeatherPath();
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
            return itemList.isEmpty() ? null : itemList.get(0).getMaskPath();
        }

        /**
         * Always returns nine points; with no mask for the pattern they all stay at (0,0), which
         * still forms a valid cache key.
         */
        public final PointF[] getEyebrowModelPoints(String pattern) {
            final PointF[] models = new PointF[9];
            for (int i = 0; i < models.length; ++i) {
                models[i] = new PointF();
            }
            final List<YMKPrimitiveData.Mask> itemList = LiveSettingCtrl.getCurrent().getMasks(pattern);
            if (!itemList.isEmpty()) {
                final YMKPrimitiveData.Mask item = itemList.get(0);
                models[0].x = item.getEyebrowHead().x;
                models[0].y = item.getEyebrowHead().y;
                models[1].x = item.getEyebrowTop().x;
                models[1].y = item.getEyebrowTop().y;
                models[2].x = item.getEyebrowTail().x;
                models[2].y = item.getEyebrowTail().y;
                models[3].x = item.getEyebrowUpper1().x;
                models[3].y = item.getEyebrowUpper1().y;
                models[4].x = item.getEyebrowUpper2().x;
                models[4].y = item.getEyebrowUpper2().y;
                models[5].x = item.getEyebrowUpper3().x;
                models[5].y = item.getEyebrowUpper3().y;
                models[6].x = item.getEyebrowLower1().x;
                models[6].y = item.getEyebrowLower1().y;
                models[7].x = item.getEyebrowLower2().x;
                models[7].y = item.getEyebrowLower2().y;
                models[8].x = item.getEyebrowLower3().x;
                models[8].y = item.getEyebrowLower3().y;
            }
            return models;
        }

        /**
         * Matches only when mask path, eyebrow mode and all nine points equal the values last
         * applied in applyFaces; a null path matches a null cached key.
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

    public final class BlushFeature extends FeatureConfiguration {
        public final int sampleWidth;
        public final int sampleHeight;
        public final Bitmap[][] blushBitmaps;
        public final float[] blushIntensity;
        public final int[] blushColor;

        public BlushFeature(EffectBuilder effect) {
            super(ApplyEffectCtrl.this, BeautyMode.BLUSH, new SingleColorConfig(BeautyMode.BLUSH), effect, CLMakeupLiveFilter.MakeupLiveFeatures.BLUSH);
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
                // With a single face the values prepared for face 0 are applied with face index -1
                // rather than per face.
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
                    // Disabled faces keep their last blush model and colour; a zero intensity
                    // hides the blush without clearing them.
                    for (int i : disabled) {
                        liveFilter.setBlushIntensity(0f, i);
                    }
                }
                stepTimer.stop();
            }
            totalTimer.stop();
        }

        @Override
        public void onPrepareFace(EffectBuilder effect, int face) {
            totalTimer = loadFeature("----- BLUSH prepare spend time:: ").start();
            final String pattern = effect.getSetting(face).patternId;
            final List<YMKPrimitiveData.MakeupColor> colorList = effect.getSetting(face).colors;

            stepTimer = loadFeature("applyEffect BLUSH getBlushModelImages time:: ").start();
            final Bitmap[] images = loadBitmapPair(pattern);
            stepTimer.stop();
            for (Bitmap image : images) {
                Preconditions2.checkNotNull(image, "bitmap == null");
            }
            // With no colour given, the blush is prepared with intensity 0 and colour 0, so it is
            // effectively invisible.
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
         * Both model images are reduced to alpha bytes and merged by the core into one
         * sample-sized buffer; the width and height of the first image are passed for both.
         */
        public final void applyBlushModel(Bitmap[] modelImages, int face) {
            final byte[] leftBuf = EyeModel.bitmapToAlphaBytes(modelImages[0].extractAlpha());
            final byte[] rightBuf = EyeModel.bitmapToAlphaBytes(modelImages[1].extractAlpha());
            // One byte per pixel of the sample model image, sized from the native sample constants
            // read in the constructor.
            final byte[] outBuf = new byte[sampleWidth * sampleHeight];
            coreInstance.mergeBlushModels(modelImages[0].getWidth(), modelImages[0].getHeight(), leftBuf, rightBuf, outBuf);

            liveFilter.setBlushModel(outBuf, face);
        }
    }

    public final class LipstickFeature extends FeatureConfiguration {
        public CLMakeupLiveLipStickFilter.BlendMode lipBlendMode;
        public int lipLayerCount;
        public boolean lipGlossEnabled;
        public final CLMakeupLiveLipStickFilter.LipStickProfile[][] lipProfiles;
        public final int[] lipIntensity;
        public final int[] lipColor;
        public final UIShimmer[] lipShimmer;

        public LipstickFeature(EffectBuilder effect) {
            super(ApplyEffectCtrl.this, EffectBuilder.getBeautyMode(effect), new LipstickConfig(EffectBuilder.getBeautyMode(effect)), effect, CLMakeupLiveFilter.MakeupLiveFeatures.LIPSTICK);
            lipProfiles = new CLMakeupLiveLipStickFilter.LipStickProfile[faceCount][];
            lipIntensity = new int[faceCount];
            lipColor = new int[faceCount];
            lipShimmer = new UIShimmer[faceCount];
        }

        @Override
        public void applyFaces(List<Integer> enabled, List<Integer> disabled) {
            totalTimer = loadFeature("----- LIP_STICK configure spend time:: ").start();
            lock.lock();
            try {
                for (int i : enabled) {
                    // In single-face mode every enabled face reuses the parameters prepared for
                    // face 0, but the lipstick is still set per real face index.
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

        @Override
        public void onDisableEffect() {
            // set empty profile
            final CLMakeupLiveLipStickFilter.LipStickProfile[] profiles = createEmptyProfiles();

            lock.lock();
            try {
                // Clears every face slot the live camera can track, not just the faces known to
                // this controller.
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
            if (!(payload instanceof LipstickConfig2)) {
                throw new IllegalArgumentException("LipStick's payload is not valid!");
            }
            final LipstickConfig2 lipstickConfig2 = (LipstickConfig2) payload;

            totalTimer = loadFeature("----- LIP_STICK prepare spend time:: ").start();
            final String labelName = lipstickConfig2.getLabel();
            final List<YMKPrimitiveData.MakeupColor> colorList = effect.getSetting(face).colors;
            // The layer count follows the number of colours, so an empty colour list yields zero
            // profiles.
            lipLayerCount = colorList.size();
            lipBlendMode = YMKPrimitiveData.LipstickType.fromName(labelName).getBlendMode();

            final CLMakeupLiveLipStickFilter.LipStickProfile[] profiles = new CLMakeupLiveLipStickFilter.LipStickProfile[lipLayerCount];
            final YMKPrimitiveData.LipstickStyle lipstickStyle = lipstickConfig2.getStyle();
            lipGlossEnabled = lipstickStyle.getFinish().isGloss();
            for (int layerIdx = 0; layerIdx < lipLayerCount; layerIdx++) {
                // The TRANSPARENT fallback only applies if the list is shorter than the layer
                // count, which cannot happen while the count equals the list size.
                final YMKPrimitiveData.MakeupColor color = colorList.isEmpty() || colorList.size() <= layerIdx ? new YMKPrimitiveData.MakeupColor(Color.TRANSPARENT) : colorList.get(layerIdx);
                profiles[layerIdx] = new CLMakeupLiveLipStickFilter.LipStickProfile(Color.red(color.getColor()), Color.green(color.getColor()), Color.blue(color.getColor()), color.getGlossLevel(), color.getTextureLevel(), lipstickStyle.getPrimaryLevel(), lipstickStyle.getSecondaryLevel());
            }
            lipProfiles[face] = profiles;
            // Without a first colour the default intensity of this beauty mode is used, truncated
            // to int.
            lipIntensity[face] = (!colorList.isEmpty() && colorList.get(0) != null) ? colorList.get(0).getIntensity() : (int) LiveSettingCtrl.defaultIntensity(beautyMode);
            lipColor[face] = lipstickConfig2.getIndex();
            lipShimmer[face] = lipstickConfig2.getShimmer();
            totalTimer.stop();
        }

        /**
         * A new one-layer profile array is built on each call rather than shared between calls.
         */
        public final CLMakeupLiveLipStickFilter.LipStickProfile[] createEmptyProfiles() {
            return new CLMakeupLiveLipStickFilter.LipStickProfile[]{new CLMakeupLiveLipStickFilter.LipStickProfile(0, 0, 0, 0, 0, 0, 0)};
        }

        public final void applyLipstickDefault(CLMakeupLiveLipStickFilter.LipStickProfile[] profiles, int i) {
            coreInstance.setClassicLipstick(CLMakeupLiveLipStickFilter.BlendMode.BRIGHT, 0, 1, profiles, false, i, 50, YMKPrimitiveData.EMPTY_SHIMMER);
        }
    }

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
                // The eyelash model is sent twice, first with true and then with false; each pass
                // covers every face the same way.
                if (singleFace) {
                    liveFilter.setEyelashModelIntermediateAndColor(true, lashModels[0], lashColors[0], -1);
                }
                else {
                    for (int i : enabled) {
                        liveFilter.setEyelashModelIntermediateAndColor(true, lashModels[i], lashColors[i], i);
                    }
                    for (int i : disabled) {
                        // Disabled faces receive the shared pendingState mask with colour 0 in
                        // place of a prepared lash model.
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
         * Dropping the intermediates frees the per-face masks once that face is cleared; the
         * preprocessed lash model is kept.
         */
        @Override
        public void onFaceCleared(int face) {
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
            // A fixed 135000-byte output buffer that preprocessEyelashModel fills later in
            // onFacePrepared; it stays zero until then.
            final byte[] lashModel = new byte[135000];
            int intensity = 0;
            final int lashColor;
            // Without a colour both lash colour and intensity fall back to 0.
            final YMKPrimitiveData.MakeupColor firstColor = colorList.isEmpty() ? null : colorList.get(0);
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

        @Override
        public void onFacePrepared(int i) {
            totalTimer = loadFeature("----- EYE_LASHES preprocess spend time:: ").start();
            // The owner is released before the long native preprocessing so the renderer is not
            // held while it runs.
            owner.release();
            stepTimer = loadFeature("applyEffect EYE_LASHES kernel.PreprocessEyelashModel time:: ").start();
            lock.lock();
            try {
                // Preprocessing fills lashModels[i] from the intermediates; 450 and 300 are fixed
                // size arguments passed to the core.
                coreInstance.preprocessEyelashModel(lashModels[i], lashIntermediates[i], lashIntensity[i], lashCount[i], 450, 300);
            } finally {
                lock.unlock();
            }
            stepTimer.stop();
            totalTimer.stop();
        }
    }
}
