package com.pf.makeupcam.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.torletro.clgpuimage.CLMakeupLive3DFilter;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.core.BaseVenusLive;
import com.torletro.youcammakeup.core.Object3dModelHelper;
import com.torletro.youcammakeup.core.VenusLiveHolder;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;
import com.google.common.base.Predicate;
import com.google.common.collect.Range;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import executor.ExecutorAdapter;
import face.data.FloatHolder;
import face.data.IntHolder;
import profile.Profiler;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class ApplyEffectCtrl {
    public static final Object syncLock;
    public static final TimeUnit timeUnit;
    public final BaseVenusLive coreInstance = VenusLiveHolder.getInstance();

    public final ReentrantLock lock = coreInstance.getLock();

    public final LiveMakeupRenderer owner;
    public final int faceCount;

    public final CLMakeupLiveFilter liveFilter;
    public final ExecutorAdapter previewManager;

    public final FentaRixParams pendingState = new FentaRixParams(null);

    public VN_EyebrowMode eyebrowMode;
    public PointF[] facePoints;

    public final Object monitor = new Object();

    public static final class HighlightConfigValidation extends BaseFeatureHandler {
        public HighlightConfigValidation(BeautyMode beautyMode) {
            super(beautyMode);
        }

        @Override
        public void validate(EffectBuilder builder, int faceIndex) {
            super.validate(builder, faceIndex);
            ShadingPayload payload = (ShadingPayload) builder.getFaceSetting(faceIndex).payload;
            if (payload == null) {
                return;
            }
            if (payload.getHighlightSetting() != null
                    && !LiveSettingCtrl.getInstance().getPattern(payload.getHighlightSetting().getPatternId()).getType().is3d()) {
                Log.debug("ApplyEffectCtrl", "HighlightSetting is not 3D");
                FeatureConfiguration.setPayload(builder, faceIndex, null);
            }
            if (payload.getContourSetting() != null
                    && !LiveSettingCtrl.getInstance().getPattern(payload.getContourSetting().getPatternId()).getType().is3d()) {
                Log.debug("ApplyEffectCtrl", "ContourSetting is not 3D");
                FeatureConfiguration.setPayload(builder, faceIndex, null);
            }
        }
    }

    public static final class Object3dMaskValidation extends BaseFeatureHandler {
        public Object3dMaskValidation(BeautyMode beautyMode) {
            super(beautyMode);
        }

        @Override
        public void validate(EffectBuilder builder, int faceIndex) {
            final String patternId = builder.getFaceSetting(faceIndex).patternId;
            if (TextUtils.isEmpty(patternId)) {
                throw new IllegalArgumentException("Object3dConfiguration pattern is empty");
            }
            List<YMKPrimitiveData.Mask> maskList = LiveSettingCtrl.getInstance().getMasks(patternId);
            if (CollectionUtils.isCollectionEmpty(maskList) || TextUtils.isEmpty(maskList.get(0).getObject3dPath())) {
                throw new IllegalArgumentException("Object3dConfiguration mask is empty");
            }
        }
    }

    public static final class EarringValidation extends BaseFeatureHandler {
        public EarringValidation(BeautyMode beautyMode) {
            super(beautyMode);
        }

        @Override
        public void validate(EffectBuilder builder, int faceIndex) {
            final String patternId = builder.getFaceSetting(faceIndex).patternId;
            if (TextUtils.isEmpty(patternId)) {
                throw new IllegalArgumentException("Object3dConfiguration pattern is empty");
            }
            List<YMKPrimitiveData.Mask> maskList = LiveSettingCtrl.getInstance().getMasks(patternId);
            if (CollectionUtils.isCollectionEmpty(maskList) || TextUtils.isEmpty(maskList.get(0).getLeftEarringPath()) || TextUtils.isEmpty(maskList.get(0).getRightEarringPath())) {
                throw new IllegalArgumentException("Object3dConfiguration mask is empty");
            }
        }
    }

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
            super(BeautyMode.EARRINGS, new EarringValidation(BeautyMode.EARRINGS), builder);
        }

        @Override
        public void applyFaces(List<Integer> faceArray, List<Integer> graphArray) {
            spendTimer = loadFeature("----- EARRINGS configure spend time:: ").start();
            // The model sets are handed to the filter only inside the callback given to the
            // renderer, not directly in this method.
            owner.renderWithEarrings(leftModels, rightModels, leftTextureIds, rightTextureIds, leftScales, objectSettings, chainIds, chainSettings, jointSettings, chainStiffness, chainDamping, colliderSettings, new Runnable() {
                @Override
                public void run() {
                    liveFilter.setEarringModelSets(modelSets);
                }
            });
            spendTimer.finish();
        }

        @Override
        public void onPrepareFace(EffectBuilder builder, int faceIndex) {
            final Object payload = builder.getFaceSetting(faceIndex).payload;
            if (!(payload instanceof EnableSides)) {
                throw new IllegalArgumentException("Earring's payload is not valid!");
            }

            YMKPrimitiveData.Mask mask = LiveSettingCtrl.getInstance().getMasks(builder.getFaceSetting(faceIndex).patternId).get(0);
            EnableSides enableSides = (EnableSides)payload;

            spendTimer = loadFeature("----- EARRINGS prepare spend time:: ").start();
            File leftFile = new File(mask.getLeftEarringPath());
            if (leftFile.exists() && enableSides.getEnableLeft()) {
                loadEarringFile(leftFile);
            }
            File rightFile = new File(mask.getRightEarringPath());
            if (rightFile.exists() && enableSides.getEnableRight()) {
                loadEarringFile(rightFile);
            }

            spendTimer.close();
        }

        /**
         * The first flag is true for "obb" and "obc", and the second is true only for "obc". Any
         * other or empty extension gives (false, false).
         */
        public final Pair<Boolean, Boolean> parseLoadFlags(String ext) {
            Boolean f1 = false, f2 = false;
            if (TextUtils.isEmpty(ext)) {
                return Pair.create(f1, f2);
            } else if (ext.equalsIgnoreCase("obb")) {
                f1 = true;
            } else if (ext.equalsIgnoreCase("obc")) {
                f1 = true;
                f2 = true;
            }
            return Pair.create(f1, f2);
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

            // Loading holds both the class-wide sync object and the core instance's lock, so it is
            // serialized with all other users of the shared core.
            synchronized (syncLock) {
                lock.lock();
                try {
                    // The loader fills every holder and list passed to it. Nothing is recorded
                    // unless it reports success, so the parallel per-earring lists below stay the
                    // same length.
                    result = coreInstance.loadEarringModel(path, fileName, modelList, objectSettings, leftDetectResult, rightDetectResult,
                            leftTextureID, rightTextureID, chainEnd, scale, chainSettings, jointSettings, stiffness, damping, colliderSettings, loadFlag, orm);
                } finally {
                    lock.unlock();
                }
            }

            if (!result) {
                throw new IllegalStateException("Load earrings model failed.");
            }
            // Each successful load appends one entry to every list, so index i refers to the same
            // earring in all of them. A call with one side disabled adds one entry instead of two.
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

        public final void loadEarringFile(File file) {
            // The name is split on dots. A name without a dot makes nameSplit[1] throw, and a name
            // with extra dots uses only the first two parts.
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

            CLMakeupLiveFilter.Object3DModelSet modelSet = new CLMakeupLiveFilter.Object3DModelSet();
            modelSet.models = modelList;
            modelSet.textureBitmaps = textureBitmaps;
            modelSet.hdrTextures = hdrTextures;
            modelSets.add(modelSet);
        }
    }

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
            super(beautyMode, new Object3dMaskValidation(beautyMode), builder);
        }

        @Override
        public void applyFaces(@NonNull List<Integer> faceArray, @NonNull List<Integer> graphArray) {
            spendTimer = loadFeature("----- " + beautyMode + " OBJECT_3D configure spend time:: ").start();
            // When the pattern differs from the one the settings controller currently reports for
            // this mode, the previous models are removed before the new ones are set.
            if (needsReload) {
                liveFilter.removeObject3dModels(beautyMode.name());
            }

            liveFilter.setObject3dModels(beautyMode.name(), models, textureBitmaps, occluderModels, maskValue.value, getAlpha(), hdrTextures);
            spendTimer.finish();
        }

        @Override
        public void onDisableEffect() {
            liveFilter.removeObject3dModels(beautyMode.name());
        }

        @Override
        public void onPrepareFace(@NonNull EffectBuilder builder, int faceIndex) {
            final List<YMKPrimitiveData.Mask> maskList = LiveSettingCtrl.getInstance().getMasks(builder.getFaceSetting(faceIndex).patternId);
            mask = maskList.get(0);
            needsReload = !TextUtils.equals(builder.getFaceSetting(faceIndex).patternId, LiveSettingCtrl.getInstance().getModeName(beautyMode));

            spendTimer = loadFeature("----- " + beautyMode + " OBJECT_3D prepare spend time:: ").start();
            Log.debug("ApplyEffectCtrl", "object 3d prepare pattern id: " + builder.getFaceSetting(faceIndex).patternId);
            File file = new File(mask.getObject3dPath());

            if (file.exists()) {
                String[] nameSplit = file.getName().split("\\.");
                String fileName = nameSplit[0];
                loadObjectModel(file.getParent(), fileName, models, false, true, maskValue);
                // Textures, HDR data and the occluder are loaded only if the core produced at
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

        public final int getAlpha() {
            // Alpha applies only when the loaded model type is 2. The mask's own value is used
            // unless the mask is null or its value is negative, in which case 70 is used; every
            // other model type gets 0.
            if (maskValue.value == 2) {
                return mask == null ? defaultAlpha : mask.getAlphaValue() < 0 ? defaultAlpha : mask.getAlphaValue();
            }
            return 0;
        }

        public final void loadMeanFaceOccluder() {
            loadObjectModel(Object3dModelHelper.ensureOccluderFile(), "mean_face_occluder", occluderModels, true, true, new IntHolder());
        }

        public final void loadObjectModel(@NonNull String path, @NonNull String fileName, @NonNull List<CLMakeupLiveFilter.LiveObject3DModel> modelList, boolean isOccluder,
                             boolean loadORM, @NonNull IntHolder modelType) {
            // The core instance's lock serializes model loading with other users of the shared
            // core.
            Profiler.Section section = loadFeature("----- " + beautyMode + " OBJECT_3D kernel.LoadObject3DModel spend time:: ").start();
            lock.lock();
            try {
                coreInstance.loadObject3DModel(path, fileName, modelList, isOccluder, loadORM, modelType);
            } finally {
                lock.unlock();
            }
            section.close();
        }

        public final void loadOccluder(@NonNull List<YMKPrimitiveData.Mask> maskList) {
            // When the mask has no occluder path, or the file does not exist, the bundled mean
            // face occluder is loaded instead.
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

    public final class EyeWearEffect extends Object3dFeature {
        public EyeWearEffect(@NonNull EffectBuilder builder) {
            super(BeautyMode.EYE_WEAR, builder);
        }
    }

    public final class HairBandEffect extends Object3dFeature {
        public HairBandEffect(@NonNull EffectBuilder builder) {
            super(BeautyMode.HAIR_BAND, builder);
        }
    }

    public final class NecklaceFeature extends Object3dFeature {
        public NecklaceFeature(@NonNull EffectBuilder builder) {
            super(BeautyMode.NECKLACE, builder);
        }
    }

    public static final class Object3dLoader {
        public enum DataType {
            AMBIENT, DIFFUSE, SPECULAR, NORMAL_MAP, ENVIRONMENT, ORM, TRANS
        }

        public static void loadTextureBitmap(DataType dataType, String path, CLMakeupLiveFilter.LiveObject3DMaterialData map_data,
                                              Map<String, Bitmap> texture_bitmaps, boolean is_opaque,
                                              boolean is_premult, Map<String, Integer> gyphImageLine) {
            // The ORM call passes is_opaque true and is_premult false. That yields a mutable,
            // non-premultiplied bitmap, so its channels are kept exactly as stored and
            // loadTransTexture can later rewrite them.
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 1;
            opt.inJustDecodeBounds = false;
            opt.inPremultiplied = is_premult;
            if (is_opaque) {
                opt.inMutable = true;
            }

            // HDR environment maps are skipped here; loadHdrTextures loads them through the core
            // instance instead of BitmapFactory.
            if (!map_data.texture_image.isEmpty() && !map_data.texture_image.endsWith(".hdr")) {
                String imagePath = resolveTexturePath(path, map_data);
                // Bitmaps are cached by texture name, so a texture shared by several models or
                // material slots is decoded only once.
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
                        // A failed decode clears the name, so later steps treat the slot as having
                        // no texture and do not look up a missing bitmap.
                        map_data.texture_image = "";
                    }
                }
            }
        }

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
                                        // The new alpha is the transmission map's red channel,
                                        // while the ORM red, green and blue are kept. For example,
                                        // a transmission pixel with red 200 over an ORM pixel (10,
                                        // 20, 30) becomes argb(200, 10, 20, 30). The alpha read
                                        // just above is not used.
                                        int new_pixel = Color.argb(Color.red(pixel_trans_bitmap), Color.red(pixel_orm_bitmap), Color.green(pixel_orm_bitmap), Color.blue(pixel_orm_bitmap));
                                        // setPixel needs a mutable bitmap, which is why the ORM
                                        // texture is decoded with inMutable set in
                                        // loadTextureBitmap.
                                        orm_texture_bitmap.setPixel(x, y, new_pixel);
                                    }
                                }
                            } else {
                                Log.error("LoadTextureBitmaps", "error: ORM and transmission maps have different resolutions!");
                            }
                        } else {
                            Log.debug("ApplyEffectCtrl", "loadMaterialDataForTrans, trans.texture_image is null, texture_image: " + trans_data.texture_image);
                            // Clearing the name makes later passes treat this material as having
                            // no transmission map, so they take the branch that zeroes the ORM
                            // alpha instead of retrying the decode.
                            trans_data.texture_image = "";
                            Bitmap orm_texture_bitmap = texture_bitmaps.get(orm_data.texture_image);
                            if (orm_data.texture_image.isEmpty() || orm_texture_bitmap == null) {
                                Log.error("LoadTextureBitmaps", "No Orm texture, texture_image: " + orm_data.texture_image);
                            } else {
                                // With no usable transmission map, the ORM alpha is forced to 0 so
                                // no leftover alpha is read as transmission.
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
                // Having no transmission map is the normal case. The ORM alpha still has to be
                // cleared, but only once per texture name, because several models can share one
                // ORM bitmap.
                Bitmap orm_texture_bitmap = texture_bitmaps.get(orm_data.texture_image);
                if (orm_data.texture_image.isEmpty() || orm_texture_bitmap == null) {
                } else {
                    Integer whichLine = gyphImageLine.get(orm_data.texture_image);
                    // A value of 0 means this ORM texture was decoded in the current
                    // loadTextureBitmaps call and has not been cleared yet. Setting it to 1
                    // afterwards stops a second model that shares the texture from repeating the
                    // full pixel loop.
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
         * The line map is local to each call, so the once-only ORM alpha reset is tracked per
         * model set and never across model sets. The ORM texture must be loaded before
         * loadTransTexture for each model, because that step reads the ORM bitmap from the cache.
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

        public static void loadHdrTextures(BaseVenusLive core, String path, List<CLMakeupLiveFilter.LiveObject3DModel> modelList, Map<String, CLMakeupLive3DFilter.Live3DHDRTextureData> hdrTextures) {
            for (int i = 0; i < modelList.size(); ++i) {
                CLMakeupLiveFilter.LiveObject3DModel model = modelList.get(i);
                CLMakeupLiveFilter.LiveObject3DMaterialData env_data = model.environment_data;
                // The cache is read with the full path but written with the bare texture name.
                // Because of that, the lookup does not match entries this loop has stored.
                if (env_data.texture_image.endsWith("hdr")) {
                    String hdrPath = path + "/" + env_data.texture_image;
                    CLMakeupLive3DFilter.Live3DHDRTextureData hdr_texture_data = hdrTextures.get(hdrPath);
                    if (hdr_texture_data == null) {
                        hdr_texture_data = new CLMakeupLive3DFilter.Live3DHDRTextureData();
                        core.loadHdrTexture(hdrPath, hdr_texture_data);
                        hdrTextures.put(env_data.texture_image, hdr_texture_data);
                    }
                }
            }
        }

        // Falls back to a case-insensitive file name match when the exact path does not exist
        @NonNull
        public static String resolveTexturePath(String path, final CLMakeupLiveFilter.LiveObject3DMaterialData map_data) {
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

    public static final Range<Float> intensityRange;
    public static final Range<Float> intensityRange2;
    public static final List<BeautyMode> orderedModes;

    public static final Set<BeautyMode> supportedModes;

    public static final Set<BeautyMode> basicModes;

    public static final Set<BeautyMode> accessoryModes;

    public static final Predicate<YMKPrimitiveData.Effect> effectFilter;

}
