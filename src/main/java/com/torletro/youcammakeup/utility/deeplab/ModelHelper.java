/*
 * Produces segmentation masks for photos and gates model-dependent features behind model
 * downloads. Static path fields and getters name the model files. A mask request through
 * getMaskBitmapFull first reads the deepLabCache file; otherwise it runs either the Clair native
 * segmenter or the SOD loader, chosen by the DETECT_MODEL_SETTING preference, then flips the mask,
 * fits it to the input size and converts it. Clair produces a mask only after loadClair or
 * initClair has set the shared static clair field. The download methods wrap a model check in an
 * RxJava Single whose mapping shows a ModelDownloadDialog when the model is missing, then run a
 * caller's onNext and a finishing Runnable.
 */
package com.torletro.youcammakeup.utility.deeplab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.imageutil.DialogManager;

import com.torletro.youcammakeup.core.ImageBufferBridge;
import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.jniproxy.CUIClair;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.setting.PhotoQuality;
import com.torletro.youcammakeup.utility.CacheImageStore;
import com.torletro.youcammakeup.utility.LowMemoryRestriction;
import com.torletro.youcammakeup.widgetpool.dialogs.ModelDownloadDialog;
import com.google.common.collect.Lists;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.ImageUtils2;
import com.pf.common.utility.Log;

import app.ui.AdLogger;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import model.loader.BodyTunerModelLoader;
import model.loader.ModelLoader;
import model.loader.PhotoRepairModelLoader;
import model.loader.SodModelLoader;

import io.reactivex.Single;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import io.reactivex.internal.functions.Functions;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ModelHelper {
    /**
     * These static finals are evaluated once, when the class loads, from DownloadFolderHelper's
     * roots; later changes to those roots do not move them.
     */
    public static final String downloadDir = DownloadFolderHelper.getDownloadRoot() + File.separator + "download" + File.separator;
    public static final String clairDir = downloadDir + "clair" + File.separator;
    public static final String autoWaistDir = DownloadFolderHelper.getModelBaseDir() + File.separator + "auto_waist" + File.separator;
    /**
     * modelDir holds the body tuner, lighting and pose models, and repairDir holds the photo
     * repair models; the getters below append file names to one of them.
     */
    public static final String modelDir = DownloadFolderHelper.getModelBaseDir() + File.separator + getBodyTunerFolderName() + File.separator;
    public static final String repairDir = DownloadFolderHelper.getModelBaseDir() + File.separator + getPhotoRepairFolderName() + File.separator;
    /**
     * Null until loadClair constructs it, and this class never clears it. isClairLoaded,
     * segmentFromClair and retryClairInit all read this one shared instance.
     */
    public static CUIClair clair;

    public static boolean isClairLoaded() {
        return clair != null;
    }

    @NonNull
    public static String getClairModelPath() {
        // The file name follows the current photo quality, so the returned path changes if that
        // setting changes between calls.
        return clairDir + File.separator + getPersonSegClaliteName();
    }

    public static String getClairDir() {
        return clairDir;
    }

    // The person-segmentation (clair) model under the names ModelLoader uses.
    public static String getModelFileName() {
        return getPersonSegModelName();
    }

    public static String getModelFilePath() {
        return getClairModelPath();
    }

    public static String getModelInfo() {
        return getClairModelPath();
    }

    public static String getPersonSegClaliteName() {
        // Uses the same quality test as getPersonSegModelName, so the file name and the model name
        // passed to segment share the L or S prefix while the setting is unchanged.
        return isHighQuality() ? "LPersonSeg.clalite" : "SPersonSeg.clalite";
    }

    public static String getPersonSegModelKey() {
        return getPersonSegModelName();
    }

    public static String getPersonSegModelName() {
        return isHighQuality() ? "LPersonSeg" : "SPersonSeg";
    }

    public static String getMnnModelPath() {
        return modelDir + "v7.4.3_03_2.mnn";
    }

    public static String getRtmdetModelPath() {
        return modelDir + "rtmdet_260213.tflite";
    }

    public static String getDetectorModelPath() {
        return repairDir + "detector_180.tflite";
    }

    public static String getDefocusModelPath() {
        return repairDir + "defocus_deblur.tflite";
    }
    public static String getScratchModelPath() {
        return repairDir + "scratch.tflite";
    }
    public static String getNoiseModelPath() {
        return repairDir + "noise_lighting.tflite";
    }

    public static String getLightingModelPath() {
        return modelDir + "lighting_cls_v7.2.1r8_1024.tflite";
    }

    public static String getBodyPoseModelPath() {
        return modelDir + "body_pose_orient_20260210_fp16.tflite";
    }

    public static String getDwposeModelPath() {
        return modelDir + "dwpose_260413.tflite";
    }

    public static String getPhotoRepairFolderName() {
        return "ymk_photo_repair_and_color_detect_android";
    }

    public static String getBodyTunerFolderName() {
        return "body_tuner_pose3_20260427";
    }

    /**
     * Returns the same path as getMnnModelPath.
     */
    public static String getBodyTunerMnnPath() {
        return modelDir + "v7.4.3_03_2.mnn";
    }



    /** The large model goes with the high photo quality, as the model names do. */
    public static boolean isLargeModel() {
        return isHighQuality();
    }

    public static boolean isHighQuality() {
        return PhotoQuality.isHighQuality();
    }

    /**
     * Labels with unique numbers as defined in the PASCAL VOC dataset.
     */
    public enum LabelName {
        /**
         * Declaration order is the label number: ordinal() gives Background = 0 and Person = 15.
         * Those numbers are stored in the .iml cache files, so reordering or inserting entries
         * would change the meaning of masks that are already cached.
         */
        Background,
        Aeroplane,
        Bicycle,
        Bird,
        Boat,
        Bottle,
        Bus,
        Car,
        Cat,
        Chair,
        Cow,
        DiningTable,
        Dog,
        Horse,
        Motorbike,
        Person,
        PottedPlant,
        Sheep,
        Sofa,
        Train,
        TV;

        /**
         * Builds a new array on each call, in declaration order, so a caller may modify it without
         * affecting other callers.
         */
        public static LabelName[] allLabels() {
            return new LabelName[]{
                    Background,
                    Aeroplane,
                    Bicycle,
                    Bird,
                    Boat,
                    Bottle,
                    Bus,
                    Car,
                    Cat,
                    Chair,
                    Cow,
                    DiningTable,
                    Dog,
                    Horse,
                    Motorbike,
                    Person,
                    PottedPlant,
                    Sheep,
                    Sofa,
                    Train,
                    TV,
            };
        }
    }

    public static Bitmap getMaskBitmap(String cacheKey, Bitmap inputBitmap, boolean flipVerticallyForGL, boolean recycleInput, @Nullable Set<Integer> labelCollection) {
        return getMaskBitmapOpts(cacheKey, inputBitmap, flipVerticallyForGL, recycleInput, labelCollection, true);
    }

    public static Bitmap getMaskBitmapOpts(String cacheKey, Bitmap inputBitmap, boolean flipVerticallyForGL, boolean recycleInput, @Nullable Set<Integer> labelCollection, boolean disableByLR) {
        // Passes constants, so this path stores each newly computed mask and does not delete an
        // existing cached one.
        return getMaskBitmapFull(cacheKey, inputBitmap, flipVerticallyForGL, recycleInput, labelCollection, true /* cache result */, false /* delete cached */);
    }

    /**
     * This is a timed consuming work, please run this method inside an asynctask!!
     *
     * @param cacheKey                  the cache key for storing mask image
     * @param inputBitmap               the bitmap to be segmentation
     * @param flipVerticallyForGL       flips the mask vertically, for rendering it with GL.
     * @param labelCollection           [out if non-null]the labels contain in the current mask, they're start from Background = 0, Aeroplane = 1, etc
     *                                  see LabelName enum for details
     * @param useCachedFileIfAvailable  whether to store a newly computed mask in the deepLabCache
     * @param clearOldMaskCacheIfExists whether to delete the cached mask before loading
     */
    public static Bitmap getMaskBitmapFull(String cacheKey, Bitmap inputBitmap, boolean flipVerticallyForGL, boolean recycleInput, @Nullable Set<Integer> labelCollection, boolean useCachedFileIfAvailable, boolean clearOldMaskCacheIfExists) {
        // The key names the cache file, so an empty or null key cannot be looked up or stored and
        // yields null.
        if (TextUtils.isEmpty(cacheKey)) {
            Log.debug("ModelHelper", "Invalid file name");
            return null;
        }

        if (inputBitmap == null) {
            Log.debug("ModelHelper", "inputBitmap is null");
            return null;
        }

        Bitmap resultBitmap = null;
        Bitmap labelBitmap = null;
        Bitmap fitBitmap = null;

        try {
            // Deleting first makes loadCachedMask miss, which forces a fresh segmentation. Only
            // the mask file is removed (see deleteOldMask).
            if (clearOldMaskCacheIfExists) {
                deleteOldMask(cacheKey);
            }
            // On a cache hit, labelCollection is filled from the cached label file and no model
            // runs.
            Bitmap mask = loadCachedMask(cacheKey, labelCollection);
            if (mask == null) {
                AdLogger.log("Processing");
                // Any stored value other than the Clair name, including a missing one that falls
                // back to Default, selects the SOD path.
                final String modelSetting = PreferenceHelper.readStringChecked("DETECT_MODEL_SETTING", AiDetectModel.Default.toString());
                if (modelSetting.equals(AiDetectModel.Clair.toString())) {
                    mask = segmentWithClair(inputBitmap, recycleInput, labelCollection);
                } else {
                    // Default model
                    mask = segmentWithSod(inputBitmap, recycleInput);
                }

                // Both segmenters report failure as null, for example when they catch an
                // exception.
                if (mask == null) {
                    AdLogger.log("Mask is null");
                    Log.debug("ModelHelper", "Mask is null");
                    return null;
                }

                // Stores the mask under deepLabCache/cacheKey, which loadCachedMask reads back on
                // later calls with the same key.
                if (useCachedFileIfAvailable) {
                    CacheImageStore.instance.saveBitmap(mask, "deepLabCache", cacheKey, labelCollection);
                }
            }

            // Scaling y by -1 mirrors the rows, because GL textures start at the bottom.
            // createBitmap returns a new bitmap, and mask now refers to that copy.
            if (flipVerticallyForGL) {
                Matrix flip = new Matrix();
                flip.postScale(1f, -1f);
                mask = Bitmap.createBitmap(mask, 0, 0, mask.getWidth(), mask.getHeight(), flip, false);
            }
            labelBitmap = mask;
            // Matches the mask to the input's size. For example, a 513x385 Clair mask for a
            // 4000x3000 photo goes through fitBitmap's stretch branch and becomes 4000x3000.
            fitBitmap = fitBitmap(labelBitmap, inputBitmap.getWidth(), inputBitmap.getHeight());
            // The result may be fitBitmap itself or another bitmap; the finally block compares by
            // reference to decide what to recycle.
            resultBitmap = CacheImageStore.instance.toAlpha8IfNeeded(fitBitmap);
        } catch (Exception e) {
            Log.debug("ModelHelper", "getMaskBuffer exception :" + e);
            // Any exception, including one from the cache or a segmenter, becomes a null result
            // instead of reaching the caller.
            resultBitmap = null;
        } finally {
            // the fitted mask is only kept when it is the returned bitmap
            if (resultBitmap != fitBitmap) {
                ImageUtils2.recycleBitmap(fitBitmap);
            }
            // The mask, or its flipped copy, is recycled in every outcome; the caller receives
            // only resultBitmap.
            ImageUtils2.recycleBitmap(labelBitmap);
        }


        return resultBitmap;
    }

    @Nullable
    public static ByteBuffer getMaskBuffer(String cacheKey, ViewEngine viewEngine, ImageBufferWrapper srcImageBuffer,
                                           boolean flipVerticallyForGL, boolean recycleInput, boolean deleteOldMask) {
        // A null engine yields null before the cache or any model is touched.
        if (viewEngine == null) {
            Log.debug("ModelHelper", "ViewEngine is null");
            return null;
        }

        Bitmap segImg = null;
        ByteBuffer resultBuffer = null;
        try {
            // Deleting here means the getMaskBitmap call below, which does not delete, recomputes
            // the mask.
            if (deleteOldMask) {
                deleteOldMask(cacheKey);
            }
            // A fresh, unread set is passed, so the labels found for this mask are discarded.
            segImg = getMaskBitmap(cacheKey, srcImageBuffer.getBitmap(), flipVerticallyForGL, recycleInput, new HashSet<Integer>());
            if (segImg == null) {
                Log.debug("ModelHelper", "getMaskBitmap returns null");
                return null;
            }
            // The buffer is sized to the mask's own pixel format. For example, a 1000x800 mask is
            // 800000 bytes in ALPHA_8 or 3200000 bytes in ARGB_8888.
            resultBuffer = ByteBuffer.allocate(segImg.getByteCount());
            resultBuffer.rewind();
            segImg.copyPixelsToBuffer(resultBuffer);
            // copyPixelsToBuffer advances the position, so a second rewind lets the reader start
            // at byte 0.
            resultBuffer.rewind();
        } catch (Exception e) {
            Log.debug("ModelHelper", "getMaskBuffer exception :" + e);
            resultBuffer = null;
        } finally {
            // The pixels now live in the buffer, so the bitmap is recycled whether or not the copy
            // succeeded.
            ImageUtils2.recycleBitmap(segImg);
        }

        return resultBuffer;
    }

    /**
     * Runs under the class lock, which segmentFromClair also holds, so initialization and
     * segmentation do not overlap.
     */
    public static synchronized boolean initClair() {
        return loadClair();
    }

    public static boolean loadClair() {
        File soDir = ModelLoader.getSoDir();
        File libclair = new File(soDir, "libclair.so");
        try {
            // Constructs the engine only when none exists yet and libclair.so is present in
            // ModelLoader's library directory; the same directory path is passed as both
            // arguments.
            if (clair == null && libclair.exists()) {
                String path = soDir.getAbsolutePath();
                clair = new CUIClair(path, path);
            }
        } catch (Throwable e) {
            // Catching Throwable also covers Errors such as a failed native link, which leaves
            // clair null.
            Log.wtfWithThrowable("ModelHelper", "Initialize Clair failed", e);
        }
        // Returns true when an engine exists, including one built by an earlier call.
        return clair != null;
    }

    public static synchronized Bitmap segmentFromClair(Bitmap bitmap, boolean useAlphaChannel, @Nullable Set<Integer> labelCollection) {
        Log.debug("ModelHelper", "[segmentFromClair] Start");
        if (bitmap == null) {
            return null;
        }
        int widthFilter = bitmap.getWidth();
        int heightFilter = bitmap.getHeight();
        Log.warn("ModelHelper", "[segmentFromClair]bitmap: +" + widthFilter + " x " + heightFilter + ",");
        // Clair accepts at most 513 pixels per side; segmentWithClair meets this through
        // resizeTo513.
        if (widthFilter > 513 || heightFilter > 513) {
            Log.debug("ModelHelper", "[segmentFromClair]invalid bitmap , should be:513 x 513]");
            return null;
        }
        long startTime = System.currentTimeMillis();
        CImageBuffer inputImageBuffer = null;
        CImageBuffer resultImageBuffer = null;
        // The output has the input's size in ARGB_8888, and the native segment call writes into it
        // through resultImageBuffer.
        Bitmap segNative = Bitmaps.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        try {
            // Each attachRgbaAndSwap is paired with a swapAndRelease in finally; the null checks
            // there cover an attach that threw.
            inputImageBuffer = ImageBufferBridge.attachRgbaAndSwap(bitmap);
            resultImageBuffer = ImageBufferBridge.attachRgbaAndSwap(segNative);
            if (clair != null) {
                // segmentWithClair passes useAlphaChannel as true, so the last argument is false
                // on that path.
                boolean result = clair.segment(inputImageBuffer, resultImageBuffer, getClairDir(), getPersonSegModelName(), !useAlphaChannel);

                if (result) {
                    if (labelCollection != null) {
                        // Clair segments people only, so a successful call reports label 15
                        // (Person) and nothing else.
                        labelCollection.add(LabelName.Person.ordinal()); // report the Person label
                    }
                } else {
                    Log.debug("ModelHelper", "Get segmentation from Clair failed.");
                }
            } else {
                Log.error("ModelHelper", "Initialize Clair failed");
            }
        } catch (Throwable e) {
            Log.wtfFromThrowable("ModelHelper", e);
        } finally {
            if (inputImageBuffer != null) {
                ImageBufferBridge.swapAndRelease(inputImageBuffer);
            }
            if (resultImageBuffer != null) {
                ImageBufferBridge.swapAndRelease(resultImageBuffer);
            }
        }
        Log.debug("ModelHelper", String.format(Locale.US, "[segmentFromClair] %d millis per core segment call.", System.currentTimeMillis() - startTime));
        // segNative is returned on every path past the size check, including when clair is null or
        // segment fails, so a non-null result does not by itself show that segmentation succeeded.
        return segNative;
    }

    public static Bitmap segmentWithSod(Bitmap inputBitmap, boolean recycleInput) {
        SodModelLoader modelLoader = SodModelLoader.INSTANCE;
        AdLogger.log("Use SOD model, model = " + modelLoader.getInputSize(modelLoader.getSelectedModelName()));
        Bitmap bitmap = null;
        try {
            // recycleInput is passed through, so the loader decides whether the input is recycled.
            // Any Throwable results in null, which getMaskBitmapFull treats as no mask.
            bitmap = SodModelLoader.runSodDetection(inputBitmap, recycleInput);
        } catch (Throwable e) {
            Log.wtfFromThrowable("ModelHelper", e);
        }
        return bitmap;
    }

    public static Bitmap segmentWithClair(Bitmap inputBitmap, boolean recycleInput, @Nullable Set<Integer> labelCollection) {
        AdLogger.log("Use Clair model");
        Bitmap clairInput = null;
        Bitmap clairResult = null;
        try {
            // The resized copy is owned here and recycled in finally once Clair has written its
            // result. The original input is recycled only when asked, on success and on failure
            // alike.
            clairInput = resizeTo513(inputBitmap);
            clairResult = segmentFromClair(clairInput, true, labelCollection);
        } catch (Exception e) {
            Log.errorCallSite(e);
            clairResult = null;
        } finally {
            ImageUtils2.recycleBitmap(clairInput);
            if (recycleInput) {
                ImageUtils2.recycleBitmap(inputBitmap);
            }
        }
        return clairResult;
    }

    @NonNull
    public static Bitmap resizeTo513(Bitmap bitmap) {
        final int resizeTo = 513;
        // Scales so the longer side becomes 513, shrinking or enlarging. For example, 4000x3000
        // gives a scale of 0.12825 and a size of 513x385 (384.75 rounded), and 300x200 gives
        // 513x342. A null bitmap throws here, before resizeBitmap's null check.
        final float scale = resizeTo / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        final int width = Math.round(bitmap.getWidth() * scale);
        final int height = Math.round(bitmap.getHeight() * scale);
        return resizeBitmap(bitmap, width, height);
    }

    @Nullable
    public static Bitmap loadCachedMask(String fileName, @Nullable Set<Integer> labelCollection) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        CacheImageStore cacheImageStore = CacheImageStore.instance;
        final File bitmapFile = cacheImageStore.getCacheFile("deepLabCache", fileName);
        // A missing mask file returns null and leaves labelCollection unchanged; the label file is
        // read only when the mask exists.
        if (!bitmapFile.exists()) {
            return null;
        }
        if (labelCollection != null) {
            final File labelFile = cacheImageStore.getCacheFile("deepLabCache", fileName + ".iml");
            if (labelFile.exists()) {
                // Each line of the label file must be an integer; Integer.valueOf throws on any
                // other line, and getMaskBitmapFull's catch turns that into a null mask.
                labelCollection.addAll(Lists.transform(FileUtils.readLines(labelFile), str -> Integer.valueOf(str)));
            }
        }

        // Decoded with no options and no region: the whole file at full size.
        return BitmapFactory.decodeFile(bitmapFile.getAbsolutePath());
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // The output is always ARGB_8888 whatever the source format. The whole source is stretched
        // to fill the whole target, so a different aspect ratio distorts the image.
        Bitmap bitmap_new = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap_new);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, width, height), null);
        return bitmap_new;
    }

    @Nullable
    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        if (bitmap == null) {
            return null;
        }

        // The rectangle must lie inside the bitmap; otherwise Bitmap.createBitmap throws
        // IllegalArgumentException.
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    public static Bitmap fitBitmap(Bitmap bitmap, int dst_w, int dst_h) {
        if (bitmap == null) {
            return null;
        }
        // A width or height of zero or less returns the input bitmap itself, unchanged.
        if ((dst_w > 0 && dst_h > 0)) {
            float src_w = bitmap.getWidth();
            float src_h = bitmap.getHeight();
            Bitmap tmpBitmap;
            // When both sides are too large, the mask is scaled by the larger of the two ratios so
            // that both sides still cover the target, then the overflow is cropped from the
            // centre. For example, 1000x800 to 500x500 gives ratios 0.5 and 0.625, takes the else
            // branch, scales to 625x500 and crops from x = 62.
            if (src_w > dst_w && src_h > dst_h) {
                // Calculate the scale ratio of src to dst
                float src_dst_w_ratio = dst_w / src_w;
                float src_dst_h_ratio = dst_h / src_h;

                //Crop src bitmap to match dst_ratio
                if (src_dst_w_ratio > src_dst_h_ratio) {
                    tmpBitmap = scaleBitmap(bitmap, src_dst_w_ratio, (int) src_w, (int) src_h);
                    if (tmpBitmap != null) {
                        int start_pos = (tmpBitmap.getHeight() - dst_h) / 2;
                        bitmap = cropBitmap(tmpBitmap, 0, start_pos, dst_w, dst_h);
                    }
                } else {
                    tmpBitmap = scaleBitmap(bitmap, src_dst_h_ratio, (int) src_w, (int) src_h);
                    if (tmpBitmap != null) {
                        int start_pos = (tmpBitmap.getWidth() - dst_w) / 2;
                        bitmap = cropBitmap(tmpBitmap, start_pos, 0, dst_w, dst_h);
                    }
                }
            } else if (src_w > dst_w) {
                // Only the width is too large: the mask is cropped horizontally about the centre
                // without scaling. For example, 600x400 to 500x500 crops from x = 50 to 500x400;
                // the smaller height is kept and not padded.
                bitmap = cropBitmap(bitmap, (bitmap.getWidth() - dst_w) / 2, 0, dst_w, (int) src_h);
            } else if (src_h > dst_h) {
                // Only the height is too large: the mask is cropped vertically about the centre
                // without scaling, and its width is kept.
                bitmap = cropBitmap(bitmap, 0, (bitmap.getHeight() - dst_h) / 2, (int) src_w, dst_h);
            } else {
                // When neither side exceeds the target, including equal sizes, the mask is
                // stretched with anti-aliasing into a new ALPHA_8 bitmap of exactly dst_w by
                // dst_h. This is the only branch that produces ALPHA_8 here.
                tmpBitmap = Bitmap.createBitmap(dst_w, dst_h, Bitmap.Config.ALPHA_8);
                Canvas canvas = new Canvas(tmpBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Rect dstRect = new Rect(0, 0, dst_w, dst_h);
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                bitmap = tmpBitmap;
            }
        }
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scalar, int w, int h) {
        if (bitmap == null) {
            return null;
        }

        Matrix mtx = new Matrix();
        // Scale the width and height by the scaleFactor
        mtx.postScale(scalar, scalar);

        // Scales the region from (0,0) with size w by h. Callers pass the full size, so the whole
        // bitmap is scaled, and filtering is on to smooth the result.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }


    public static Single<Boolean> downloadModel(FragmentManager fragmentManager, Context context, ModelDownloadDialog.DownloadListener listener) {
        // Reads the same preference that selects the segmenter, so the check matches the model
        // that getMaskBitmapFull will run.
        final String modelSetting = PreferenceHelper.readStringChecked("DETECT_MODEL_SETTING", AiDetectModel.Default.toString());
        if (modelSetting.equals(AiDetectModel.Clair.toString())) {
            // Single.just evaluates isClairLoaded() when downloadModel is called, not at
            // subscription, so a late subscriber sees the state from call time.
            return Single.just(isClairLoaded())
                    .map(clairCallback(fragmentManager, context, listener));
        } else {
            Single<Boolean> isDownloadSetupSuccess = Single.just(SodModelLoader.INSTANCE.isModelFilePresent());

            return isDownloadSetupSuccess
                    .map(sodCallback(fragmentManager, context, listener));
        }
    }

    public static Function<Boolean, Boolean> clairCallback(FragmentManager fragmentManager, Context context, ModelDownloadDialog.DownloadListener listener) {
        // The Single's value becomes retryClairInit's result: the incoming flag, or the outcome of
        // a fresh initialization attempt.
        return isClairLoaded -> retryClairInit(listener, fragmentManager, isClairLoaded);
    }

    public static Function<Boolean, Boolean> sodCallback(FragmentManager fragmentManager, Context context, ModelDownloadDialog.DownloadListener listener) {
        return isModelSuccessfullyDownloaded -> showSodDialog(listener, fragmentManager, context, isModelSuccessfullyDownloaded);
    }

    public static Boolean showSodDialog(ModelDownloadDialog.DownloadListener listener, FragmentManager fm, Context context, Boolean isModelSuccessfullyDownloaded) {
        // A missing model shows the SOD download dialog and passes false downstream, so a
        // following onNext sees that the model is not ready.
        if (!isModelSuccessfullyDownloaded) {
            ModelDownloadDialog dialog = new ModelDownloadDialog(ModelDownloadDialog.ModelType.SOD, null);
            dialog.setDownloadListener(listener);
            DialogManager.showFragment(fm, dialog, ModelDownloadDialog.class.getName());
        } else if (Boolean.TRUE.equals(isModelSuccessfullyDownloaded)) {
            DialogManager.getInstance().showMessage(context, "", 300L);
        }
        return isModelSuccessfullyDownloaded;
    }

    public static Function<Boolean, Boolean> photoRepairCallback(
            FragmentManager fragmentManager, Context context, ModelDownloadDialog.DownloadListener listener) {
        return isModelSuccessfullyDownloaded -> showPhotoRepairDialog(listener, fragmentManager, isModelSuccessfullyDownloaded);
    }

    public static Boolean showPhotoRepairDialog(ModelDownloadDialog.DownloadListener listener, FragmentManager fm, Boolean isModelSuccessfullyDownloaded) {
        // A missing model shows a dialog that cannot be cancelled, so it closes only through its
        // own flow; the flag passes through unchanged.
        if (!isModelSuccessfullyDownloaded) {
            ModelDownloadDialog dialog = new ModelDownloadDialog(ModelDownloadDialog.ModelType.PhotoRepair);
            dialog.setDownloadListener(listener);
            dialog.setCancelable(false);
            DialogManager.showFragment(fm, dialog, ModelDownloadDialog.class.getName());
        }
        return isModelSuccessfullyDownloaded;
    }

    public static Function<Boolean, Boolean> bodyTunerCallback(
            FragmentManager fragmentManager, Context context, ModelDownloadDialog.DownloadListener listener) {
        return isModelSuccessfullyDownloaded -> showBodyTunerDialog(fragmentManager, listener, isModelSuccessfullyDownloaded);
    }

    public static Boolean showBodyTunerDialog(FragmentManager fm, ModelDownloadDialog.DownloadListener listener, Boolean isModelSuccessfullyDownloaded) {
        if (!isModelSuccessfullyDownloaded) {
            // The lookup uses the tag that showFragment is given below. If such a dialog is
            // already visible, a second one is not stacked, and FALSE is returned, which equals
            // the incoming flag on this branch.
            Fragment existingDialog = fm.findFragmentByTag(ModelDownloadDialog.class.getName());
            if (existingDialog instanceof ModelDownloadDialog && existingDialog.isVisible()) {
                Log.debug("ModelHelper", "ModelDownloadDialog for BodyTuner is already showing, skipping");
                return Boolean.FALSE;
            }
            ModelDownloadDialog dialog = new ModelDownloadDialog(ModelDownloadDialog.ModelType.BodyTuner);
            dialog.setDownloadListener(listener);
            dialog.setCancelable(false);
            DialogManager.showFragment(fm, dialog, ModelDownloadDialog.class.getName());
        }
        return isModelSuccessfullyDownloaded;
    }

    public static Boolean retryClairInit(ModelDownloadDialog.DownloadListener listener, FragmentManager fm, Boolean isClairLoaded) {
        // Works only when Clair is not loaded. If the model is downloaded and downloads are
        // enabled, the libraries are reloaded and initialization is tried again. Otherwise the
        // download dialog is shown and the result stays false.
        if (Boolean.FALSE.equals(isClairLoaded)) {
            if (ModelLoader.isModelDownloaded() && ModelLoader.isDownloadEnabled()) {
                //retry init
                ModelLoader.loadSoLibrary();
                isClairLoaded = initClair();
                Log.debug("ModelHelper", "Init again, Init result: " + isClairLoaded);
            } else {
                // otherwise show the download dialog
                ModelDownloadDialog dialog = new ModelDownloadDialog(ModelDownloadDialog.ModelType.Clair);
                dialog.setDownloadListener(listener);
                dialog.setCancelable(false);
                showDialogSafely(fm, dialog, ModelDownloadDialog.class.getName());
            }
        }
        return isClairLoaded;
    }

    public static Single<Boolean> downloadAndNotify(FragmentManager fragmentManager, Context context, ModelDownloadDialog.DownloadListener listener, Function<Boolean, Boolean> onNext) {
        // Returns a cold Single, so nothing runs until it is subscribed. Because subscribeOn(main)
        // covers the upstream, the check and the dialog mapping run on the main thread; onNext
        // then runs on io, and doFinally runs on main after success, error or dispose.
        return downloadModel(fragmentManager, context, listener)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(onNext)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> notifyDownloadDone(context));
    }

    @SuppressLint("CheckResult")
    public static Disposable downloadByType(ModelDownloadDialog.ModelType type, FragmentManager fragmentManager, Context context,
                                     ModelDownloadDialog.DownloadListener listener, Runnable runnable) {
        // For Clair and SOD the type only picks this path; the model that is checked comes from
        // DETECT_MODEL_SETTING inside downloadModel.
        switch (type) {
            case BodyTuner:
                // Whether the files are present is read once, at call time; the mapping then shows
                // the dialog on the main thread.
                Single<Boolean> isDownloadSetupSuccess = Single.just(BodyTunerModelLoader.hasAllModelFiles());
                return isDownloadSetupSuccess
                        .map(bodyTunerCallback(fragmentManager, context, listener))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(runnable::run)
                        .subscribe(Functions.emptyConsumer(), ModelHelper::logTypedDownloadError);
            case PhotoRepair:
                Single<Boolean> isPhotoRepairDownloadSetupSuccess = Single.just(PhotoRepairModelLoader.hasAllModelFiles());
                return isPhotoRepairDownloadSetupSuccess
                        .map(photoRepairCallback(fragmentManager, context, listener))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(runnable::run)
                        .subscribe(Functions.emptyConsumer(), ModelHelper::logTypedDownloadError);
            case Clair:
            case SOD:
                return downloadModel(fragmentManager, context, listener)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(runnable::run)
                        .subscribe(Functions.emptyConsumer(), ModelHelper::logSodError);
        }
        // Any other type runs the runnable at once and returns a null Disposable, so callers must
        // accept null.
        runnable.run();
        return null;
    }

    /** downloadByType under the Beauty Agent screen's name: the type's download dialog when its model is missing. */
    public static Disposable showDownloadDialog(ModelDownloadDialog.ModelType type, FragmentManager fragmentManager, Context context,
                                                ModelDownloadDialog.DownloadListener listener, Runnable runnable) {
        return downloadByType(type, fragmentManager, context, listener, runnable);
    }

    /** downloadByType for a ModelDownloadDialog.Callback (the history page's form). */
    public static Disposable downloadIfNeeded(ModelDownloadDialog.ModelType type, FragmentManager fragmentManager, Context context,
                                              ModelDownloadDialog.Callback callback, Runnable runnable) {
        // The method reference adapts the Callback to the DownloadListener type that
        // downloadByType expects.
        return downloadByType(type, fragmentManager, context, callback::onResult, runnable);
    }

    /** downloadModelsThenRun under the editor's name (the hair-dye mask's model check). */
    public static Disposable checkModelAndRun(FragmentManager fragmentManager, Context context, ModelDownloadDialog.DownloadListener listener,
                                              Function<Boolean, Boolean> onNext, Runnable runnable) {
        return downloadModelsThenRun(fragmentManager, context, listener, onNext, runnable);
    }

    @SuppressLint("CheckResult")
    public static Disposable downloadBodyTuner(FragmentManager fragmentManager, Context context, ModelDownloadDialog.DownloadListener listener,
                                        Function<Boolean, Boolean> onNext, Runnable runnable) {
        // Same check and dialog as the BodyTuner case of downloadByType, plus the caller's onNext
        // on the io scheduler. The runnable runs through doFinally on success, error or dispose.
        Single<Boolean> isDownloadSetupSuccess = Single.just(BodyTunerModelLoader.hasAllModelFiles());
        return isDownloadSetupSuccess
                .map(bodyTunerCallback(fragmentManager, context, listener))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(onNext)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(runnable::run)
                .subscribe(Functions.emptyConsumer(), ModelHelper::logBodyTunerError);
    }

    @SuppressLint("CheckResult")
    public static Disposable downloadPhotoRepair(FragmentManager fragmentManager, Context context, ModelDownloadDialog.DownloadListener listener,
                                          Function<Boolean, Boolean> onNext, Runnable runnable) {
        // Same as downloadBodyTuner, but with PhotoRepairModelLoader's file check and the photo
        // repair dialog.
        Single<Boolean> isDownloadSetupSuccess = Single.just(PhotoRepairModelLoader.hasAllModelFiles());
        return isDownloadSetupSuccess
                .map(photoRepairCallback(fragmentManager, context, listener))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(onNext)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(runnable::run)
                .subscribe(Functions.emptyConsumer(), ModelHelper::logPhotoRepairError);
    }

    @SuppressLint("CheckResult")
    public static Disposable downloadModelsThenRun(FragmentManager fragmentManager, Context context, ModelDownloadDialog.DownloadListener listener, Function<Boolean, Boolean> onNext, Runnable runnable) {
        // The runnable runs from doFinally in runAfterDownload, which runs it before hiding the
        // DialogManager dialog.
        return downloadModel(fragmentManager, context, listener)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(onNext)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> runAfterDownload(runnable, context))
                .subscribe(Functions.emptyConsumer(), ModelHelper::logDownloadError);
    }

    /**
     * The order matters: the caller's work starts before the dialog is hidden, and the hide
     * happens whether or not the runnable has finished anything asynchronous.
     */
    public static void runAfterDownload(Runnable runnable, Context context) {
        runnable.run();
        DialogManager.getInstance().hideUnlessLocked(context);
    }

    public static void notifyDownloadDone(Context context) {
        DialogManager.getInstance().hideUnlessLocked(context);
    }

    public static void logBodyTunerError(Object ex) {
        Log.infoCode(ex);
    }

    public static void logPhotoRepairError(Object ex) {
        Log.infoCode(ex);
    }

    public static void logTypedDownloadError(Object ex) {
        Log.infoCode(ex);
    }

    public static void logSodError(Object ex) {
        Log.infoCode(ex);
    }

    public static void logDownloadError(Object ex) {
        Log.infoCode(ex);
    }

    public static void resetToClairIfLowMemory() {
        // Writes the setting only on devices that LowMemoryRestriction counts as low on memory;
        // elsewhere the stored choice is left unchanged. The value affects both mask segmentation
        // and downloadModel.
        if (LowMemoryRestriction.isLowRam3Gb()) {
            PreferenceHelper.writeStringIfNotNull("DETECT_MODEL_SETTING", AiDetectModel.Clair.toString());
        }
    }

    public static void showDialogSafely(FragmentManager fm, DialogFragment dialog, String tag) {
        // Nothing is shown if there is no manager, if the fm.isDestroyed() check passes, or if the dialog
        // is already added.
        if (fm == null
                || fm.isDestroyed()
                || (dialog == null || dialog.isAdded())) {
            return;
        }
        // An older fragment with the same tag is removed in the same transaction that adds the new
        // dialog, so two fragments never share the tag.
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }

        // The transaction is put on the back stack, so Back undoes it and removes the dialog.
        ft.addToBackStack(null);
        try {
            dialog.show(ft, tag);
            // dialog.show commits the transaction, and executing it at once makes isAdded() true
            // for a later call, so repeated calls skip it through the check above.
            fm.executePendingTransactions();
        } catch (Exception ex) {
            // An exception from show or from executing the transaction, such as
            // IllegalStateException, is logged and no dialog appears.
            Log.error("ModelHelper", ex.getMessage());
        }
    }

    public static void deleteOldMask(String cacheKey) {
        final File oldMask = CacheImageStore.instance.getCacheFile("deepLabCache", cacheKey);
        // Only the mask file is deleted, and the .iml label file beside it is left in place. A
        // missing file is not an error, and a failed delete is only logged.
        if (oldMask.exists() && !oldMask.delete()) {
            Log.warn("ModelHelper", "delete oldMask failed, path " + oldMask.getAbsolutePath());
        }
    }
}
