/*
 * Wraps the native live engine with checks: each model preprocessing override and
 * setInternalModelPaths turn a native failure result into an exception, and setBlurSize clamps its
 * input. loadInternalModels reads model versions from the engine, resolves them to file paths kept
 * in volatile fields and hands the paths back to the engine; getDebugInfo reports those paths,
 * with file hashes in debug builds, and waitForModelLoaded attaches that report when polling
 * fails. A reference count changed under the model loader's lock decides when the model is
 * released, and a lock-free bit mask hands out up to 14 slots.
 */
package com.torletro.youcammakeup.core;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.jniproxy.CUIVenusLive;
import com.torletro.youcammakeup.jniproxy.UIColor;
import com.torletro.youcammakeup.jniproxy.UIColorVector;
import com.torletro.youcammakeup.jniproxy.UIFaceModelCacheVector;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIIntVector;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.ExceptionUtils;

import config.CommonConfig;
import threading.ThreadChecks;
import validation.Preconditions2;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/** Live Venus engine with checked model loading, slot allocation and reference counting. */
public class BaseVenusLive extends CUIVenusLive {
    // -------------- LOG TAG --------------
    private static final String TAG = "BaseVenusLive";
    // -------------------------------------
    public final AtomicInteger slotMask = new AtomicInteger(0);

    /**
     * Written by loadInternalModels and read by getDebugInfo; volatile so a reader on another
     * thread sees the latest paths.
     */
    public volatile String detectModelPath;
    public volatile String alignModelPath;
    public volatile String skinMapPath;
    public volatile String hairMaskPath;
    public volatile String backgroundPath;
    public volatile String eyeSecondStepPath;
    public volatile String mouthSecondStepPath;
    public volatile boolean isAiTracking;

    /**
     * Taken from the loader passed to the constructor, so every engine built on the same loader
     * shares this one lock with it.
     */
    public final ReentrantLock lock;
    /**
     * acquireReference and releaseReference change this count while holding lock.
     */
    public int refCount;

    public BaseVenusLive(@NonNull VenusPhotoModelLoader modelLoader) {
        super(modelLoader);
        lock = modelLoader.modelLock;
    }

    //region Models loading
    @Override
    public final boolean preprocessAlmeZaModel(int[] eyeLayer, byte[] baseLayer, Object[] colorLayerSet, int[] fixIndex, int layerCount, int imageWidth, int imageHeight, int centerEyesX, int centerEyesY, int segmentationOfRadius) {
        // Before the native call, the three plain arrays must be non-null and colorLayerSet must
        // hold exactly layerCount non-null entries; a false native result becomes
        // IllegalArgumentException, so the method only returns true.
        if (!super.preprocessAlmeZaModel(Preconditions2.checkNotNull(eyeLayer, "intermediate_model == null"), Preconditions2.checkNotNull(baseLayer, "static_model == null"), ArgsChecker.checkArrayLength(colorLayerSet, "colorable_layers", layerCount), Preconditions2.checkNotNull(fixIndex, "colors == null"), layerCount, imageWidth, imageHeight, centerEyesX, centerEyesY, segmentationOfRadius)) {
            throw new IllegalArgumentException("PreprocessAlmeZaModel failed.");
        }
        return true;
    }

    @Override
    public final boolean preprocessEyelashModel(byte[] layer, Object[] colorableLayers, int colorSize, int bias, int width, int height) {
        // As in the other preprocess overrides, a false native result is turned into
        // IllegalArgumentException; these arguments reach the engine without Java-side checks.
        if (!super.preprocessEyelashModel(layer, colorableLayers, colorSize, bias, width, height)) {
            throw new IllegalArgumentException("PreprocessEyelashModel failed.");
        }
        return true;
    }

    @Override
    public final boolean preprocessEyelinerModel(int[] eyelinerLayer, Object[] colorableLayers, int[] pixelMap, int[] idx_base_layer, int base_layer_size, int width, int height) {
        if (!super.preprocessEyelinerModel(eyelinerLayer, colorableLayers, pixelMap, idx_base_layer, base_layer_size, width, height)) {
            throw new IllegalArgumentException("PreprocessEyelinerModel failed.");
        }
        return true;
    }

    @Override
    public final boolean preprocessEyeshadowModel(int[] eyeshadowLayer, Object[] meshLayer, int[] meshID, int[] meshZOrder, int meshCount, int base_layer_size, int width, int height, int stride, int[] eyeContour, int numEyes, byte[] emptyEye, byte[] smoothEmptyEye) {
        if (!super.preprocessEyeshadowModel(eyeshadowLayer, meshLayer, meshID, meshZOrder, meshCount, base_layer_size, width, height, stride, eyeContour, numEyes, emptyEye, smoothEmptyEye)) {
            throw new IllegalArgumentException("PreprocessEyeshadowModel failed.");
        }
        return true;
    }

    @Override
    public final int setInternalModelPaths(String detectModelPath, String alignModelPath, String skinMapPath, String hairMaskPath, String backgroundPath, String eyeSecondStepPath, String mouthSecondStepPath, boolean isAITracking) {
        // A nonzero result counts as failure; the message gives the code in hex (for example -1
        // prints as ffffffff) together with every path, so the model file involved can be told
        // apart.
        final int result = super.setInternalModelPaths(detectModelPath, alignModelPath, skinMapPath, hairMaskPath, backgroundPath, eyeSecondStepPath, mouthSecondStepPath, isAITracking);
        if (result != 0) {
            final String method = "SetInternalModelPaths";
            throw new RuntimeException(method + " failed. result=" + Integer.toHexString(result)
                    + ", detect=" + detectModelPath
                    + ", align=" + alignModelPath
                    + ", skinMap=" + skinMapPath
                    + ", hairMask=" + hairMaskPath
                    + ", background=" + backgroundPath
                    + ", eyeSecondStep=" + eyeSecondStepPath
                    + ", mouthSecondStep=" + mouthSecondStepPath);
        }
        return result;
    }

    /** Values outside [0, 4) fall back to 1. */
    @Override
    public final boolean setBlurSize(int blurSize) {
        int tmp = blurSize < 0 ? 1 : blurSize;
        blurSize = tmp >= 4 ? 1 : tmp;
        return super.setBlurSize(blurSize);
    }
    //endregion

    //region Palette
    public boolean createPalette(boolean notInDefault) {
        // Eight fixed colors, taken from one of two sets chosen by notInDefault, go to setPalette,
        // whose result is returned.
        final UIColorVector colors = new UIColorVector();
        if (notInDefault) {
            colors.add(new UIColor(167, 237, 153));
            colors.add(new UIColor(112, 220, 91));
            colors.add(new UIColor(255, 191, 225));
            colors.add(new UIColor(240, 59, 122));
            colors.add(new UIColor(218, 189, 243));
            colors.add(new UIColor(205, 134, 242));
            colors.add(new UIColor(157, 103, 186));
            colors.add(new UIColor(253, 145, 131));
        } else {
            colors.add(new UIColor(173, 202, 14));
            colors.add(new UIColor(27, 165, 56));
            colors.add(new UIColor(51, 204, 204));
            colors.add(new UIColor(0, 102, 255));
            colors.add(new UIColor(186, 135, 231));
            colors.add(new UIColor(255, 233, 81));
            colors.add(new UIColor(180, 106, 243));
            colors.add(new UIColor(255, 170, 165));
        }
        return setPalette(colors);
    }
    //endregion

    //region Face Rect Computes
    /** Claims the lowest free slot below 14, spinning until one is available. */
    public int allocateSlot() {
        int mask;
        int slot;

        // ~mask turns free slots into set bits, so its trailing-zero count is the lowest free
        // slot: mask 0b1011 gives slot 2. When slots 0 to 13 are all taken the count is 14 or more
        // and the loop spins until one is released; a failed compareAndSet means another thread
        // changed the mask, so it is read again.
        do {
            mask = slotMask.get();
            slot = Integer.numberOfTrailingZeros(~mask);
        } while (slot >= 14 || !slotMask.compareAndSet(mask, mask | (1 << slot)));
        return slot;
    }

    @NonNull
    public UIIntVector computeFaceRects(UIFaceRect faceRect) {
        // A new vector for each call, filled by fillFaceRects from the given rect.
        final UIIntVector result = new UIIntVector();
        fillFaceRects(faceRect, result);
        return result;
    }
    //endregion

    public static FileInfo2 computeFileInfo(String modelPath) {
        // An empty path, as StringUtils.isEmpty judges it, gives a record with exists false and
        // length 0 without touching the file system.
        if (StringUtils.isEmpty(modelPath))
            return new FileInfo2("", false, "", 0);

        final File file = new File(modelPath);
        boolean isExist = file.exists();
        String sha256 = "n/a";
        long length = -987654321;

        // A missing file keeps the n/a hash and the initial negative length; for an existing file
        // a read error leaves the hash as n/a, but the length is still filled in.
        if (isExist) {
            try {
                // Reads the whole file to hash it, so the cost grows with file size; Guava renders
                // the digest as lowercase hex.
                sha256 = Files.asByteSource(file).hash(Hashing.sha256()).toString();
            } catch (IOException ignore) {
            }
            length = file.length();
        }

        return new FileInfo2(modelPath, isExist, sha256, length);
    }

    /** For Log only. */
    public static class FileInfo2 {
        public String path;
        public boolean exists;
        public String sha256;
        public long length;

        public FileInfo2(String path, boolean exists, String sha256, long length) {
            this.path = path;
            this.exists = exists;
            this.sha256 = sha256;
            this.length = length;
        }

        @Override
        public String toString() {
            return "{" +
                    "path='" + path + '\'' +
                    ", isExist=" + exists +
                    ", SHA-256='" + sha256 + '\'' +
                    ", length=" + length +
                    '}';
        }
    }

    public final void waitForModelLoaded() {
        // A Throwable from isModelLoaded is logged with getDebugInfo attached and the method
        // returns normally, so callers cannot tell that failure apart from a loaded model.
        try {
            // Polls every 10 ms. An interrupt is logged, the interrupt flag is restored and the
            // wait ends.
            while(!isModelLoaded()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Log.warn(TAG, "waitModelLoaded", e);
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        } catch (Throwable e) {
            Log.error(TAG, "isModelLoaded failed.", new RuntimeException(getDebugInfo(), e));
        }
    }

    public final ReentrantLock getLock() {
        return lock;
    }

    /** The live brow's switches (NonUiLiveMakeupCtrl, under the lock): engine stand-in, nothing is handed on. */
    public void setEyebrowFlags(boolean[] flags) {
    }

    /** The live brow's shape values (NonUiLiveMakeupCtrl, under the lock): engine stand-in, nothing is handed on. */
    public void setEyebrowValues(int[] values) {
    }

    /**
     * One frame's makeup for the live engine, in the engine's argument order (NonUiLiveMakeupCtrl
     * .applyEffects): the feature presets, the per-face flags, counts and states, the feature
     * switches and the earring slots. Engine stand-in: nothing is drawn.
     */
    public void updateMakeup(boolean browActive, int eyeShadowPreset, int lipPreset, int blushPreset,
            int foundationPreset, int eyelinerPreset, int mascaraPreset, int browPreset, int contourPreset,
            int highlightPreset, int bronzerPreset, boolean eyeContactActive, boolean eyeBrowSkin,
            boolean[] featureFlags, int[] featureCounts, boolean[] faceFlags,
            com.torletro.youcammakeup.camera.CameraConstants.FaceState[] faceStates, boolean hasActiveMode,
            boolean faceArtActive, boolean faceArtLayer2Active, boolean hairDyeActive, boolean peltaRelActive,
            boolean faceContourActive, boolean flag1, boolean flag2, boolean teethWhitenActive,
            boolean backgroundActive, boolean flag3, boolean flag4, boolean flag5, boolean earringsActive,
            com.torletro.youcammakeup.camera.CameraConstants.FaceDetectionResult[] earringAnchorBases,
            com.torletro.youcammakeup.camera.CameraConstants.FaceDetectionResult[] earringInnerAnchors,
            int[] earboneIndices, int[] earboneAlignIndices, int[] occludeIndices, float[] earringVersions,
            com.pf.makeupcam.camera.EarringObjectSettings[][] objectSettings,
            com.pf.makeupcam.camera.EarringChainSettings[][] chainSettings,
            com.pf.makeupcam.camera.EarringJointSettings[][] jointSettings, float[] chainMasses,
            float[] chainDampings, com.pf.makeupcam.camera.EarringConvexColliders[][] convexColliders,
            int earringCount) {
    }

    public final String getDebugInfo() {
        // Only when CommonConfig.isDebug() is true is file info computed, which hashes up to five
        // model files; the eye and mouth second-step paths are left out either way.
        if(CommonConfig.isDebug()) {
            FileInfo2 detectInfo = computeFileInfo(detectModelPath);
            FileInfo2 alignInfo = computeFileInfo(alignModelPath);
            FileInfo2 skinMapInfo = computeFileInfo(skinMapPath);
            FileInfo2 hairMaskInfo = computeFileInfo(hairMaskPath);
            FileInfo2 backgroundInfo = computeFileInfo(backgroundPath);

            return     "isAiTracking: " + isAiTracking + ", refCount = " + refCount + " " +
                    detectInfo +
                    alignInfo +
                    skinMapInfo +
                    hairMaskInfo +
                    backgroundInfo;
        } else {
            return "isAiTracking: " + isAiTracking + ", refCount = " + refCount;
        }
    }

    @WorkerThread
    public void loadInternalModels(boolean isAiTracking) {
        // Must run on a worker thread, which ThreadChecks enforces before any engine call.
        ThreadChecks.assertWorkerThread();
        final UIFaceModelCacheVector versions = new UIFaceModelCacheVector();
        // The engine fills versions; a nonzero result throws before any path field is changed.
        final int versionResult = getInternalModelVersion(versions);
        if (versionResult != 0) {
            throw new RuntimeException("GetInternalModelVersion failed. result=" + Integer.toHexString(versionResult));
        }
        // Entries 0 to 6 map, in this fixed order, to the detect, align, skin map, hair mask,
        // background, eye second-step and mouth second-step paths; the fields are set before the
        // engine call, so getDebugInfo shows them even if that call fails.
        detectModelPath = new ModelPathDecoders.DetectModelPathDecoder(versions.get(0)).getModelPath();
        alignModelPath = new ModelPathDecoders.AlignModelPathDecoder(versions.get(1)).getModelPath();
        skinMapPath = new ModelPathDecoders.SkinMapModelPathDecoder(versions.get(2)).getModelPath();
        hairMaskPath = new ModelPathDecoders.HairMaskModelPathDecoder(versions.get(3)).getModelPath();
        backgroundPath = new ModelPathDecoders.SinetModelFile(versions.get(4)).getModelPath();
        eyeSecondStepPath = new ModelPathDecoders.EyeSecondStepModelPathDecoder(versions.get(5)).getModelPath();
        mouthSecondStepPath = new ModelPathDecoders.MouthSecondStepModelPathDecoder(versions.get(6)).getModelPath();
        this.isAiTracking = isAiTracking;

        // setInternalModelPaths already throws on a nonzero result; here the failure is logged and
        // rethrown through ExceptionUtils.wrap.
        try {
            setInternalModelPaths(detectModelPath, alignModelPath, skinMapPath, hairMaskPath, backgroundPath, eyeSecondStepPath, mouthSecondStepPath, isAiTracking);
        } catch (Throwable e) {
            Log.error(TAG, "SetInternalModelPaths failed", e);
            throw ExceptionUtils.wrap(e);
        }
    }

    public final void acquireReference() {
        // Each acquire is meant to be matched by one releaseReference, which frees the model when
        // the last reference goes.
        lock.lock();
        try {
            refCount++;
        } finally {
            lock.unlock();
        }
    }

    public final void releaseReference() {
        lock.lock();
        try {
            Log.debug(TAG, "onDestroy start, refCount = " + refCount);
            // The model is released on the last reference, while refCount is still 1 and the lock
            // is held, and then the count drops to 0. Example: starting at 2, the first release
            // leaves 1, the second frees the model and leaves 0, and a third logs an
            // IllegalStateException and leaves the count at 0.
            if (refCount == 1) {
                Log.debug(TAG, "onDestroy refCount == 1, release start");
                VenusLiveHolder.releaseModel(this);
                Log.debug(TAG, "releaseLiveVenus done");
            }

            if (refCount > 0) {
                Log.debug(TAG, "onDestroy refCount > 0, count--");
                refCount--;

            } else {
                Log.error(TAG, "onDestroy", new IllegalStateException("Didn't call onCreate first."));
            }

        } finally {
            Log.debug(TAG, "onDestroy end");
            lock.unlock();
        }
    }

    /** Toggles the bit of {@code slot} in the slot mask. */
    public void releaseSlot(int slot) {
        // Retries until compareAndSet succeeds, so concurrent allocateSlot and releaseSlot calls
        // don't lose each other's bits; slot is expected to be one returned by allocateSlot.
        int mask;

        do {
            mask = slotMask.get();
        } while (!slotMask.compareAndSet(mask, mask ^ (1 << slot)));
    }
}
