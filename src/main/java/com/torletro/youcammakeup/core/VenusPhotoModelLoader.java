/*
 * Turns the version strings reported by the native photo engine into model file paths, then hands
 * those paths back to the engine in three groups: the internal face models, the emulation skin
 * models and the ValsaVel set. Each group runs the same way. A version query fills a
 * UIFaceModelCacheVector, and each entry is resolved by its own decoder (or, for ValsaVel, joined
 * onto a given directory). The paths are packed into an immutable holder and passed to the
 * matching native setter. Native failures, whether a false flag or a nonzero code, become
 * RuntimeExceptions that carry the code and every path. loadInternalModels keeps its paths and
 * tracking flag in volatile fields, which waitModelLoaded reads when it builds its failure report.
 */
package com.torletro.youcammakeup.core;

import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.jniproxy.CUIVenusPhoto;
import com.torletro.youcammakeup.jniproxy.UIFaceModelCacheVector;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;
import threading.ThreadChecks;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

public class VenusPhotoModelLoader extends CUIVenusPhoto {
    /**
     * Fair lock: waiting threads acquire it in arrival order. VenusSkinBeautifier takes this same
     * instance as its own lock, so both classes serialize on one lock.
     */
    public final ReentrantLock modelLock = new ReentrantLock(true);
    /**
     * Written by loadInternalModels and read only by waitModelLoaded's failure report. Volatile,
     * so a thread other than the loading one sees the latest value.
     */
    public volatile boolean aiTracking;
    /**
     * Null until loadInternalModels has run on some thread.
     */
    public volatile InternalModelPaths internalModelPaths;
    /** The number of threads the engine may work with (the removal room sets the device's cores); 0 until set. */
    public volatile int threadCount;

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    /**
     * Fills a fresh vector with the emulation versions. This query reports success as true, while
     * the other two version queries return 0 on success. The message is built only on failure, so
     * its result always reads false.
     */
    public final UIFaceModelCacheVector getEmulationModelVersions() {
        UIFaceModelCacheVector versionCache = new UIFaceModelCacheVector();
        boolean result = getEmulationModelVersion(versionCache);
        if (!result) {
            throw new RuntimeException("GetEmulationModelVersion failed. result=" + result);
        }
        return versionCache;
    }

    /**
     * Zero means success. A nonzero code is printed in hex, so a result of 255 appears as "ff".
     */
    public final UIFaceModelCacheVector getValsaVelModelVersions() {
        UIFaceModelCacheVector versionCache = new UIFaceModelCacheVector();
        int result = getValsaVelInternalModelVersion(versionCache);
        if (result != 0) {
            throw new RuntimeException("GetValsaVelInternalModelVersion failed. result=" + Integer.toHexString(result));
        }
        return versionCache;
    }

    /**
     * Same contract as the ValsaVel query: 0 is success and any other code is thrown in hex.
     */
    public final UIFaceModelCacheVector getInternalModelVersions() {
        UIFaceModelCacheVector versionCache = new UIFaceModelCacheVector();
        int result = getInternalModelVersion(versionCache);
        if (result != 0) {
            throw new RuntimeException("GetInternalModelVersion failed. result=" + Integer.toHexString(result));
        }
        return versionCache;
    }

    @WorkerThread
    public final EmulationModelPaths getEmulationModelPaths() {
        // Throws when called on the main thread, before any native query runs.
        ThreadChecks.assertWorkerThread();

        // Entries are positional: 0 wrinkle, 1 redness, 2 pore detect, 3 age spot, 5 wrinkle
        // removal. Index 4 is never read, so texture removal is always null.
        UIFaceModelCacheVector versions = getEmulationModelVersions();
        String wrinkleModelPath = new ModelPathDecoders.WrinkleModelPathDecoder(versions.get(0)).getPath();
        String rednessModelPath = new ModelPathDecoders.RednessModelPathDecoder(versions.get(1)).getPath();
        String poreDetectModelPath = new ModelPathDecoders.PoreDetectModelPathDecoder(versions.get(2)).getPath();
        String ageSpotModelPath = new ModelPathDecoders.AgeSpotModelPathDecoder(versions.get(3)).getPath();
        // textureRemovalModelPath == null
        String wrinkleRemovalModelPath = new ModelPathDecoders.WrinkleRemovalModelPathDecoder(versions.get(5)).getPath();
        // Constructor order differs from the decoding order above: age spot comes before the null
        // texture-removal slot, and pore detect comes last.
        return new EmulationModelPaths(wrinkleModelPath, rednessModelPath, ageSpotModelPath, null, wrinkleRemovalModelPath, poreDetectModelPath);
    }

    @WorkerThread
    public ValsaVelModelPaths getValsaVelModelPaths(String internalModelRootDir) {
        ThreadChecks.assertWorkerThread();

        UIFaceModelCacheVector versions = getValsaVelModelVersions();
        String contourSecondStepModelPath;
        String makeupRegionModelPath;
        String eyeglassDetectModelPath;
        // A non-null, non-empty directory replaces the decoders with plain joins, taking each
        // version entry as a file name under it. For example, directory /data/models and entry
        // m.bin give /data/models/m.bin.
        if (internalModelRootDir != null && !internalModelRootDir.isEmpty()) {
            contourSecondStepModelPath = new File(internalModelRootDir, versions.get(0)).getAbsolutePath();
            makeupRegionModelPath = new File(internalModelRootDir, versions.get(1)).getAbsolutePath();
            eyeglassDetectModelPath = new File(internalModelRootDir, versions.get(2)).getAbsolutePath();
        } else {
            contourSecondStepModelPath = new ModelPathDecoders.ValsaVelContourPathDecoder(versions.get(0)).getPath();
            makeupRegionModelPath = new ModelPathDecoders.ValsaVelMakeupRegionPathDecoder(versions.get(1)).getPath();
            eyeglassDetectModelPath = new ModelPathDecoders.ValsaVelEyeglassPathDecoder(versions.get(2)).getPath();
        }
        return new ValsaVelModelPaths(contourSecondStepModelPath, makeupRegionModelPath, eyeglassDetectModelPath);
    }

    @WorkerThread
    public InternalModelPaths getInternalModelPaths() {
        ThreadChecks.assertWorkerThread();

        // Entries 0 to 5 map in order to detect, align, skin map, hair mask, eye second step and
        // mouth second step.
        UIFaceModelCacheVector versions = getInternalModelVersions();
        String detectModelPath = new ModelPathDecoders.DetectModelPathDecoder(versions.get(0)).getPath();
        String alignModelPath = new ModelPathDecoders.AlignModelPathDecoder(versions.get(1)).getPath();
        String skinMapModelPath = new ModelPathDecoders.SkinMapModelPathDecoder(versions.get(2)).getPath();
        String hairMaskModelPath = new ModelPathDecoders.HairMaskModelPathDecoder(versions.get(3)).getPath();
        String eyeSecondStepModelPath = new ModelPathDecoders.EyeSecondStepModelPathDecoder(versions.get(4)).getPath();
        String mouthSecondStepModelPath = new ModelPathDecoders.MouthSecondStepModelPathDecoder(versions.get(5)).getPath();
        return new InternalModelPaths(detectModelPath, alignModelPath, skinMapModelPath, hairMaskModelPath, eyeSecondStepModelPath, mouthSecondStepModelPath);
    }

    /** Resolves the model files (each copied out of the assets on first use) ahead of their first load. */
    @WorkerThread
    public void copyModels() {
        // Only resolves paths and passes nothing to the engine. Both resolvers assert a worker
        // thread, so this must also run off the main thread.
        getInternalModelPaths();
        getEmulationModelPaths();
    }

    @WorkerThread
    public void loadEmulationModels() {
        ThreadChecks.assertWorkerThread();
        // Path resolution sits outside the try, so a failure here propagates without the log line
        // and without ExceptionUtils.wrap.
        EmulationModelPaths emulationModelPaths = getEmulationModelPaths();
        try {
            Log.info("BaseVenusPhoto", "[Crash track] loadEmulationModels started");
            // The native argument order differs from the holder's: pore detect is third here.
            // Swapping arguments would hand each model to the wrong slot.
            boolean result = setEmulationModelPaths(
                    emulationModelPaths.wrinkleModelPath,
                    emulationModelPaths.rednessModelPath,
                    emulationModelPaths.poreDetectModelPath,
                    emulationModelPaths.ageSpotModelPath,
                    emulationModelPaths.textureRemovalModelPath,
                    emulationModelPaths.wrinkleRemovalModelPath);
            if (!result) {
                throw new RuntimeException("SetEmulationModelPaths failed. " +
                        "result=" + result +
                        ", wrinkle=" + emulationModelPaths.wrinkleModelPath +
                        ", redness=" + emulationModelPaths.rednessModelPath +
                        ", ageSpot=" + emulationModelPaths.ageSpotModelPath +
                        ", wrinkleRemoval=" + emulationModelPaths.wrinkleRemovalModelPath +
                        ", poreDetect=" + emulationModelPaths.poreDetectModelPath +
                        ", textureRemoval=" + emulationModelPaths.textureRemovalModelPath);
            }
            Log.info("BaseVenusPhoto", "[Crash track] loadEmulationModels finished");
        } catch (Throwable e) {
            Log.error("BaseVenusPhoto", "SetEmulationModelPaths failed", e);
            // Catches both the RuntimeException thrown just above and any native error, logs it,
            // then rethrows through ExceptionUtils.wrap.
            throw ExceptionUtils.wrap(e);
        }
    }

    @WorkerThread
    public void loadValsaVelInternalModels(String internalModelRootDir) {
        ThreadChecks.assertWorkerThread();

        ValsaVelModelPaths valsaVelModelPaths = getValsaVelModelPaths(internalModelRootDir);
        try {
            Log.info("BaseVenusPhoto", "[Crash track] loadValsavelInternalModels started");
            // The return value is ignored here because the override below throws on a nonzero
            // code, and the catch logs and wraps that exception.
            setValsaVelInternalModelPaths(
                    valsaVelModelPaths.contourSecondStepModelPath,
                    valsaVelModelPaths.makeupRegionModelPath,
                    valsaVelModelPaths.eyeglassDetectModelPath);
            Log.info("BaseVenusPhoto", "[Crash track] loadValsavelInternalModels finished");
        } catch (Throwable e) {
            Log.error("BaseVenusPhoto", "SetValsaVelInternalModelPaths failed", e);
            throw ExceptionUtils.wrap(e);
        }
    }

    @WorkerThread
    public void loadInternalModels(boolean isAiTracking) {
        ThreadChecks.assertWorkerThread();

        // Stored before the native call, so waitModelLoaded's failure report has the paths even if
        // this load fails.
        this.internalModelPaths = getInternalModelPaths();
        this.aiTracking = isAiTracking;
        try {
            Log.info("BaseVenusPhoto", "[Crash track] loadInternalModels started");
            // The override throws on any nonzero code, so the success log is reached only when the
            // engine returns 0.
            setInternalModelPaths(
                    internalModelPaths.detectModelPath,
                    internalModelPaths.alignModelPath,
                    internalModelPaths.skinMapModelPath,
                    internalModelPaths.hairMaskModelPath,
                    internalModelPaths.eyeSecondStepModelPath,
                    internalModelPaths.mouthSecondStepModelPath,
                    isAiTracking);
            Log.info("BaseVenusPhoto", "[Crash track] loadInternalModels finished");
        } catch (Throwable e) {
            Log.error("BaseVenusPhoto", "SetInternalModelPaths failed", e);
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * The AI rooms' and the editor's setup step, run off the main thread: loads the face models with
     * the device's AI-tracking setting (DeviceInfo.isOverrideEnabled()) when they are not loaded yet,
     * and waits for them.
     */
    @WorkerThread
    public void initialize(boolean isAiTracking) {
        // The load is skipped if the engine already reports loaded. The wait runs in both cases.
        if (!isModelLoaded()) {
            loadInternalModels(isAiTracking);
        }
        waitModelLoaded();
    }

    @Override
    public final int setInternalModelPaths(String detectModelPath, String alignModelPath, String skinMapModelPath, String hairMaskModelPath, String eyeSecondStepModelPath, String mouthSecondStepModelPath, boolean aiTracking) {
        int result = super.setInternalModelPaths(detectModelPath, alignModelPath, skinMapModelPath, hairMaskModelPath, eyeSecondStepModelPath, mouthSecondStepModelPath, aiTracking);
        if (result != 0) {
            // contourSecondStep is always printed as an empty string, because this setter takes no
            // such path.
            throw new RuntimeException("SetInternalModelPaths failed. " +
                    "result=" + Integer.toHexString(result) +
                    ", detect=" + detectModelPath +
                    ", align=" + alignModelPath +
                    ", skinMap=" + skinMapModelPath +
                    ", hairMask=" + hairMaskModelPath +
                    ", contourSecondStep=" + "" +
                    ", eyeSecondStep=" + eyeSecondStepModelPath +
                    ", mouthSecondStep=" + mouthSecondStepModelPath);
        }
        return result;
    }


    @Override
    public final int setValsaVelInternalModelPaths(String contourSecondStepModelPath, String makeupRegionModelPath, String eyeglassDetectModelPath) {
        // Zero is success. Any other code throws with all three paths, printed as given, including
        // directory-joined ones.
        int result = super.setValsaVelInternalModelPaths(contourSecondStepModelPath, makeupRegionModelPath, eyeglassDetectModelPath);
        if (result != 0) {
            throw new RuntimeException("SetValsaVelInternalModelPaths failed. " +
                    "result=" + Integer.toHexString(result) +
                    ", contourSecondStep=" + contourSecondStepModelPath +
                    ", makeupRegion=" + makeupRegionModelPath +
                    ", eyeglassDetect=" + eyeglassDetectModelPath);
        }
        return result;
    }

    /**
     * Polls every 10 ms with no timeout, so it blocks until the native side reports the models
     * loaded or the thread is interrupted. An interrupt is logged, the thread's interrupt flag is
     * restored and the wait ends with an exception.
     */
    public final void waitModelLoaded() {
        try {
            while (!isModelLoaded()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Log.warn("BaseVenusPhoto", "waitModelLoaded", e);
                    Thread.currentThread().interrupt();
                    // This is thrown inside the outer try, so an interrupt also passes through the
                    // file report below before leaving the method.
                    throw new IllegalStateException("waitModelLoaded interrupted", e);
                }
            }
            Log.info("BaseVenusPhoto", "[Crash track] waitModelLoaded finished");
        } catch (Throwable e) {
            // Collects each model file's path, existence, hash and length. Reads
            // internalModelPaths as loadInternalModels left it; the eye and mouth files are not
            // included.
            BaseVenusLive.FileInfo2 detect = BaseVenusLive.computeFileInfo(internalModelPaths.detectModelPath);
            BaseVenusLive.FileInfo2 align = BaseVenusLive.computeFileInfo(internalModelPaths.alignModelPath);
            BaseVenusLive.FileInfo2 skinMap = BaseVenusLive.computeFileInfo(internalModelPaths.skinMapModelPath);
            BaseVenusLive.FileInfo2 hairMask = BaseVenusLive.computeFileInfo(internalModelPaths.hairMaskModelPath);
            String msg = "isAiTracking:" + aiTracking + " " +  detect + align + skinMap + hairMask;
            // The wrapping RuntimeException exists only for the log. The caught throwable itself
            // is rethrown unchanged.
            Log.error("BaseVenusPhoto", "isModelLoaded failed.", new RuntimeException(msg, e));
            throw e;
        }
    }

    /**
     * Immutable holder whose field order matches the entry order read in getInternalModelPaths.
     */
    public static final class InternalModelPaths {
        public final String detectModelPath;
        public final String alignModelPath;
        public final String skinMapModelPath;
        public final String hairMaskModelPath;
        public final String eyeSecondStepModelPath;
        public final String mouthSecondStepModelPath;

        public InternalModelPaths(String detectModelPath, String alignModelPath, String skinMapModelPath, String hairMaskModelPath, String eyeSecondStepModelPath, String mouthSecondStepModelPath) {
            this.detectModelPath = detectModelPath;
            this.alignModelPath = alignModelPath;
            this.skinMapModelPath = skinMapModelPath;
            this.hairMaskModelPath = hairMaskModelPath;
            this.eyeSecondStepModelPath = eyeSecondStepModelPath;
            this.mouthSecondStepModelPath = mouthSecondStepModelPath;
        }
    }

    public static final class ValsaVelModelPaths {
        public final String contourSecondStepModelPath;
        public final String makeupRegionModelPath;
        public final String eyeglassDetectModelPath;

        public ValsaVelModelPaths(String contourSecondStepModelPath, String makeupRegionModelPath, String eyeglassDetectModelPath) {
            this.contourSecondStepModelPath = contourSecondStepModelPath;
            this.makeupRegionModelPath = makeupRegionModelPath;
            this.eyeglassDetectModelPath = eyeglassDetectModelPath;
        }
    }

    /**
     * When built by getEmulationModelPaths, textureRemovalModelPath is null.
     */
    public static final class EmulationModelPaths {
        public final String wrinkleModelPath;
        public final String rednessModelPath;
        public final String ageSpotModelPath;
        public final String textureRemovalModelPath;
        public final String wrinkleRemovalModelPath;
        public final String poreDetectModelPath;

        public EmulationModelPaths(String wrinkleModelPath, String rednessModelPath, String ageSpotModelPath, String textureRemovalModelPath, String wrinkleRemovalModelPath, String poreDetectModelPath) {
            this.wrinkleModelPath = wrinkleModelPath;
            this.rednessModelPath = rednessModelPath;
            this.ageSpotModelPath = ageSpotModelPath;
            this.textureRemovalModelPath = textureRemovalModelPath;
            this.wrinkleRemovalModelPath = wrinkleRemovalModelPath;
            this.poreDetectModelPath = poreDetectModelPath;
        }
    }
}
