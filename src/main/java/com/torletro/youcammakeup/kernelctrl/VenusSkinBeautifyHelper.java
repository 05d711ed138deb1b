/*
 * Drives a shared skin-beautify core, running each core call on the BeautifierManager scheduler.
 * initBeautify chooses between face-based and no-face initialization. Afterwards, tasks for warp,
 * skin smoothing and face alignment read srcBuffer, write into a lazily copied dstBuffer, and push
 * the result into the ViewEngine under the current image id. The initialized flag gates these
 * calls through checkInitialized, so an init must finish before any of them; uninit clears the
 * flag, the warp counter and dstBuffer. processEditedImage is a separate export path that
 * reapplies the current beautify setting to a fresh copy of the image and saves it for
 * high-quality images.
 */
package com.torletro.youcammakeup.kernelctrl;

import android.annotation.SuppressLint;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.state.BeautifierCommitHelper;
import app.imageutil.CollectionUtils;
import com.torletro.youcammakeup.core.VenusSkinBeautifier;
import com.torletro.youcammakeup.core.VenusSkinBeautifyHolder;
import com.torletro.youcammakeup.debug.Tracer;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentDataAll;
import com.torletro.youcammakeup.jniproxy.UIFaceModifiedROI;
import com.torletro.youcammakeup.jniproxy.UIWarpParameter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.setting.PhotoQuality;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.torletro.youperfect.kernelctrl.panzoomviewer.ImageViewer;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;

import futures.FutureConverter;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import face.data.FaceData;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public class VenusSkinBeautifyHelper {
    /**
     * Set true only by runNoFaceInit and by a successful runFaceInit, and cleared by uninitCore;
     * checkInitialized throws while it is false.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Input of every effect, replaced on each init; no method in this class releases it.
     */
    public ImageBufferWrapper srcBuffer = null;
    /**
     * Lazily created by getDstBuffer as a copy of srcBuffer. Successive effects write into the
     * same buffer until it is released on init or uninit.
     */
    public ImageBufferWrapper dstBuffer = null;
    /**
     * WarpTask reads its display size from here; set by initBeautifyWithFaces and cleared by
     * uninitBeautify.
     */
    public ImageViewer viewer = null;

    public static class InstanceHolder {
        public static final VenusSkinBeautifyHelper instance = new VenusSkinBeautifyHelper();

        public static VenusSkinBeautifyHelper getInstance() {
            return instance;
        }
    }

    /**
     * Second holder, so the core is fetched from VenusSkinBeautifyHolder on first use rather than
     * when the helper is built.
     */
    public static class CoreHolder {
        public static final VenusSkinBeautifier core = VenusSkinBeautifyHolder.getInstance();

        public static VenusSkinBeautifier getCore() {
            return core;
        }
    }

    public static VenusSkinBeautifyHelper getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The trace scope times the holder lookup, which on the first call includes loading CoreHolder
     * and fetching the core.
     */
    public static VenusSkinBeautifier getCore() {
        Tracer.TraceScope scope = Tracer.begin("VenusSkinBeautifyHelper", " - BaseVenus - getInstance");
        VenusSkinBeautifier core = CoreHolder.getCore();
        scope.close();
        return core;
    }

    public static class NoFaceException extends RuntimeException {
        public NoFaceException(String msg) {
            super(msg);
        }
    }

    public interface Listener {
        void onSuccess();

        void onError();
    }

    /**
     * Takes the current face index and face list from FaceDataUnit at call time.
     */
    public Single<Boolean> initBeautify(final ImageBufferWrapper srcImage, @Nullable ImageViewer viewer, final boolean demo) {
        int curFaceIndex = FaceDataUnit.getCurrentFaceIndex();
        List<FaceData> faceDataList = FaceDataUnit.getFaceList();
        return initBeautifyWithFaces(srcImage, viewer, demo, curFaceIndex, faceDataList);
    }

    /**
     * Bad input throws synchronously rather than as a Single error. The face path runs only when
     * the index is neither -1 nor -2 and the list is non-empty. Otherwise demo mode fails with
     * NoFaceException and non-demo mode falls back to the no-face init. For example, index 0 with
     * one complete face initializes the core with that face; index -1 with demo false swaps in the
     * source without touching the core.
     */
    public Single<Boolean> initBeautifyWithFaces(final ImageBufferWrapper srcImage, @Nullable ImageViewer viewer, final boolean demo, final int curFaceIndex, final List<FaceData> faceDataList) {
        if (srcImage == null) {
            Log.error("VenusSkinBeautifyHelper", "[initBeautify] srcImage == null");
            throw new IllegalArgumentException("Invalid srcImage");
        }
        if (srcImage.getImageBuffer() == null) {
            Log.error("VenusSkinBeautifyHelper", "[initBeautify] srcImage.getImageBuffer() == null");
            throw new IllegalArgumentException("Invalid imageBuffer");
        }
        if (viewer == null && demo) {
            throw new IllegalArgumentException("Invalid viewer for face detection");
        }
        this.viewer = viewer;
        final boolean hasFaceData = !CollectionUtils.isNullOrEmpty(faceDataList);
        if (curFaceIndex != -1
                && curFaceIndex != -2
                && hasFaceData) {
            // A face missing its rect or its alignment data yields an error Single, not a thrown
            // exception.
            FaceData faceData = faceDataList.get(curFaceIndex);
            if (faceData == null || faceData.getFaceRect() == null || faceData.getAlignmentData() == null) {
                return Single.error(new NoFaceException("Invalid face data"));
            }
            // Pass a copy of the face data.
            return initWithFaceAsync(getCore(), srcImage, new FaceData(faceData)).map(initRet -> checkInitResult(initRet));
        } else {
            if (demo) {
                Log.error("VenusSkinBeautifyHelper", "[initBeautify] No face found, curFaceIndex=" + curFaceIndex + ", hasFaceData =" + hasFaceData);
                return Single.error(new NoFaceException("No face found"));
            }
            return initBeautifyNoFace(getCore(), srcImage);
        }
    }

    /**
     * Turns false or null into an error, so subscribers to the face path see either true or
     * onError, never false.
     */
    public static Boolean checkInitResult(Boolean initRet) {
        if (Boolean.TRUE.equals(initRet)) {
            return Boolean.TRUE;
        } else {
            throw new RuntimeException("UNEXPECTED ERROR: mVenusHelper.initBeautify fail");
        }
    }

    /**
     * runNoFaceInit is deferred until subscription and then runs on the beautifier scheduler.
     */
    public final Single<Boolean> initBeautifyNoFace(final VenusSkinBeautifier core, final ImageBufferWrapper srcImage) {
        return Single.fromCallable(() -> runNoFaceInit(core, srcImage)).subscribeOn(BeautifierManager.getInstance().getScheduler());
    }

    /**
     * Throws immediately, before any Single exists, if no init has completed; alignment uses
     * FaceDataUnit's current face.
     */
    public Single<Boolean> initFaceAlignment() {
        checkInitialized();
        return new InitFaceTask(getCore()).runAsync();
    }

    public Single<Boolean> initFaceAlignmentAt(int faceIndex, List<FaceData> faceDataList) {
        checkInitialized();
        return new InitFaceTask(getCore(), faceIndex, faceDataList).runAsync();
    }

    public boolean isInitialized() {
        return initialized.get();
    }

    @SuppressLint("StaticFieldLeak")
    public class WarpTask extends RoiEffectTask {
        public final VenusSkinBeautifier core;
        public final UIWarpParameter parameter;

        public WarpTask(VenusSkinBeautifier core, UIWarpParameter parameter) {
            this.core = core;
            this.parameter = parameter;
        }

        /**
         * The viewer's display size overrides the buffer size when available. For example, a
         * 4000x3000 buffer shown at 1000x750 warps with 1000 and 750. Any exception maps to -1, so
         * run logs a failure and emits false instead of an error.
         */
        @Override
        public int computeResult() {
            try {
                ImageBufferWrapper srcBuffer = VenusSkinBeautifyHelper.this.getSrcBuffer();
                ImageBufferWrapper dstBuffer = VenusSkinBeautifyHelper.this.getDstBuffer();
                if (srcBuffer == null || dstBuffer == null) {
                    return -1;
                }

                int displayImageWidth = (int) srcBuffer.getImageBuffer().getWidth();
                int displayImageHeight = (int) srcBuffer.getImageBuffer().getHeight();

                if (viewer != null
                        && viewer.viewState.imageInfo.displaySize != null) {
                    displayImageWidth = (int) viewer.viewState.imageInfo.displaySize.getWidth();
                    displayImageHeight = (int) viewer.viewState.imageInfo.displaySize.getHeight();
                }

                return core.warp(srcBuffer.getImageBuffer(), dstBuffer.getImageBuffer(), displayImageWidth, displayImageHeight, parameter, roi);
            } catch (Throwable e) {
                return -1;
            }
        }
    }

    public class InitFaceTask extends RoiEffectTask {
        public final VenusSkinBeautifier core;
        public final int faceIndex;
        public final List<FaceData> faces;

        public InitFaceTask(VenusSkinBeautifier core) {
            this.core = core;
            this.faceIndex = FaceDataUnit.getCurrentFaceIndex();
            this.faces = FaceDataUnit.getFaceList();
        }

        public InitFaceTask(VenusSkinBeautifier core, int faceIndex, List<FaceData> faces) {
            this.core = core;
            this.faceIndex = faceIndex;
            this.faces = faces;
        }

        @Override
        public int computeResult() {
            // -1 and -2 are the same no-current-face indexes that initBeautifyWithFaces rejects,
            // so no core call is made.
            if (faceIndex == -1 || faceIndex == -2) {
                return -1;
            }

            ImageBufferWrapper srcBuffer = VenusSkinBeautifyHelper.this.getSrcBuffer();
            if (srcBuffer == null) {
                return -1;
            }

            int faceCount = faces.size();
            int imageWidth = (int)srcBuffer.getImageBuffer().getWidth();
            int imageHeight = (int)srcBuffer.getImageBuffer().getHeight();

            // Each face's alignment data is copied into the container, and all faces are passed;
            // faceIndex selects which one the core aligns.
            UIFaceAlignmentDataAll allFaceData = new UIFaceAlignmentDataAll(faceCount);
            for (int i = 0; i < faceCount; ++i) {
                FaceData faceData = faces.get(i);
                UIFaceAlignmentData alignmentData = faceData.getAlignmentData();
                allFaceData.set(i, new UIFaceAlignmentData(alignmentData));
            }

            return core.initFaceAlignment(imageWidth,
                    imageHeight,
                    faceCount,
                    allFaceData,
                    faceIndex);
        }
    }

    /**
     * warpSteps grows only when the task reports success; failed warps leave the count unchanged.
     */
    public Single<Boolean> warp(final UIWarpParameter parameter) {
        checkInitialized();
        return new WarpTask(getCore(), parameter).runAsync()
                .doOnSuccess(done -> {
                    if (done) {
                        warpSteps.incrementAndGet();
                    }
                });
    }

    /** Warp steps applied since the core was initialised; the reshape panels apply only after one. */
    private final java.util.concurrent.atomic.AtomicInteger warpSteps = new java.util.concurrent.atomic.AtomicInteger();

    /**
     * The count is read when the Single is subscribed, not when this method is called.
     */
    public Single<Integer> getStepCount() {
        return Single.fromCallable(warpSteps::get);
    }

    /** The engine stand-in keeps no warp history to step back through. */
    public Single<Boolean> canUndo() {
        return Single.just(false);
    }

    /** The engine stand-in keeps no warp history to step forward through. */
    public Single<Boolean> canRedo() {
        return Single.just(false);
    }

    /** The engine's tag of the warp result to apply; unset (""). */
    public Single<String> getApplyTag() {
        return Single.just("");
    }

    public Single<Boolean> setSkinSmoothing(final boolean enable) {
        checkInitialized();
        return new SkinSmoothTask(enable).runAsync();
    }

    /**
     * checkNormalStatus runs on the scheduler; its boolean is dropped, so only a not-initialized
     * exception reaches the Completable as an error.
     */
    public Completable queryNormalStatus() {
        return Single.fromCallable(this::checkNormalStatus).subscribeOn(BeautifierManager.getInstance().getScheduler()).ignoreElement();
    }

    /**
     * With cleanupBuffers true, the core's uninit result decides the return value. With false, the
     * core is untouched and the result is true. Either way the flag, the warp count and dstBuffer
     * are reset.
     */
    @WorkerThread
    public final boolean uninitCore(VenusSkinBeautifier core, boolean cleanupBuffers) {
        int nRet = 0;
        if (cleanupBuffers) {
            nRet = core.uninitBeautify();
            if (nRet != 0) {
                Log.error("VenusSkinBeautifyHelper", "uiVenus.UninitBeautify fail. success=" + nRet);
            }
        }

        initialized.set(false);
        warpSteps.set(0);
        Log.info("VenusSkinBeautifyHelper", "[unInitBeautify] to clearBufferWrappers");
        clearDstBuffer();

        return (nRet == 0);
    }

    public class UninitTask extends BaseTask {
        public final VenusSkinBeautifier core;
        public final boolean cleanupBuffers;

        public UninitTask(VenusSkinBeautifier core, boolean cleanupBuffers) {
            this.core = core;
            this.cleanupBuffers = cleanupBuffers;
        }

        @Override
        public boolean run() {
            return uninitCore(this.core, cleanupBuffers);
        }
    }

    /**
     * Passes a null face alignment to the core on both paths; smoothing picks apply or remove, and
     * both write into the shared dstBuffer.
     */
    @SuppressLint("StaticFieldLeak")
    public class SkinSmoothTask extends RoiEffectTask {
        public final boolean smoothing;
        public final UIFaceAlignmentData faceData = null;

        public SkinSmoothTask(boolean smoothing) {
            this.smoothing = smoothing;
        }

        @Override
        public int computeResult() {
            ImageBufferWrapper srcBuffer = VenusSkinBeautifyHelper.this.getSrcBuffer();
            ImageBufferWrapper dstBuffer = getDstBuffer();
            if (smoothing) {
                return getCore().applySkinSmoothing(srcBuffer.getImageBuffer(), dstBuffer.getImageBuffer(), roi, faceData);
            } else {
                return getCore().removeSkinSmoothing(srcBuffer.getImageBuffer(), dstBuffer.getImageBuffer(), roi, faceData);
            }
        }
    }

    /**
     * run executes on the calling thread, while runAsync defers it to the beautifier scheduler at
     * subscription; subclasses call applyResultToView to show dstBuffer.
     */
    public abstract class BaseTask {
        /**
         * Execute underlay task in current thread.
         *
         * @return true if success.
         */
        public abstract boolean run();

        public void applyResultToView() {
            replaceViewEngineBufferOf(VenusSkinBeautifyHelper.this, getDstBuffer());
        }

        public Single<Boolean> runAsync() {
            return Single.fromCallable(this::run).subscribeOn(BeautifierManager.getInstance().getScheduler());
        }
    }

    public abstract class RoiEffectTask extends BaseTask {
        /**
         * Filled by the core with the rectangle it changed; run only logs it.
         */
        public final UIFaceModifiedROI roi = new UIFaceModifiedROI();
        public abstract int computeResult();

        /**
         * A zero result counts as success and pushes dstBuffer into the ViewEngine. Any other
         * value is logged and yields false, leaving the view unchanged.
         */
        @Override
        public boolean run() {
            int nRet = computeResult();

            if (nRet == 0) {
                Log.info("VenusSkinBeautifyHelper", "[" + RoiEffectTask.this.getClass().getSimpleName() + "] modified ROI rect: (" + roi.getLeft() + ", " + roi.getTop() + ", " + roi.getRight() + ", " + roi.getBottom() + ")");
                applyResultToView();
            } else {
                Log.info("VenusSkinBeautifyHelper", "[VenusSkinBeautifyHelper] fail to apply effect. nRet=" + nRet);
            }
            return (nRet == 0);
        }
    }

    public final void checkInitialized() {
        if (!initialized.get()) {
            throw new RuntimeException("Should call initBeautify first!");
        }
    }

    /**
     * Throws if not initialized; a zero core status means true.
     */
    public final Boolean checkNormalStatus() {
        checkInitialized();
        return (getCore().checkNormalStatus() == 0);
    }

    /**
     * Releases and nulls dstBuffer, so the next getDstBuffer copies the current srcBuffer afresh.
     */
    public final void releaseDstBuffer() {
        if (dstBuffer != null) {
            dstBuffer.release();
            dstBuffer = null;
        }
    }

    public void clearDstBuffer() {
        if (dstBuffer != null) {
            Log.info("VenusSkinBeautifyHelper", "[clearBufferWrappers] dstBufferWrapper clear");
            dstBuffer.release();
            dstBuffer = null;
        }
    }

    public final ImageBufferWrapper getSrcBuffer() {
        return srcBuffer;
    }

    public final void setSrcBuffer(ImageBufferWrapper buffer) {
        this.srcBuffer = buffer;
    }

    /**
     * The first call after a release copies srcBuffer; later calls return that same buffer, so
     * effects stack on earlier results.
     */
    public ImageBufferWrapper getDstBuffer() {
        if (dstBuffer == null) {
            dstBuffer = new ImageBufferWrapper();
            dstBuffer.copyFrom(srcBuffer);
        }
        return dstBuffer;
    }

    /**
     * Runs the core query on the beautifier scheduler; unlike checkAltStatus it does not require
     * init.
     */
    public Single<Boolean> queryBeautifyEnabled() {
        return Single.fromCallable(VenusSkinBeautifyHelper::isBeautifyEnabled).subscribeOn(BeautifierManager.getInstance().getScheduler());
    }

    public Single<Boolean> querySkinSmoothEnabled() {
        return Single.fromCallable(VenusSkinBeautifyHelper::isSkinSmoothEnabled).subscribeOn(BeautifierManager.getInstance().getScheduler());
    }

    public Single<Boolean> queryCheckStatus() {
        return Single.fromCallable(this::checkAltStatus).subscribeOn(BeautifierManager.getInstance().getScheduler());
    }

    /**
     * Throws if not initialized; a zero core status means true.
     */
    public final Boolean checkAltStatus() {
        checkInitialized();
        return (getCore().checkAltStatus() == 0);
    }

    public Single<Integer> queryDetectionStatus() {
        return Single.fromCallable(VenusSkinBeautifyHelper::getDetectionStatus).subscribeOn(BeautifierManager.getInstance().getScheduler());
    }

    public static Boolean isBeautifyEnabled() {
        return getCore().isBeautifyEnabled();
    }

    public static Boolean isSkinSmoothEnabled() {
        return getCore().isSkinSmoothEnabled();
    }

    public static Integer getDetectionStatus() {
        return getCore().getDetectionStatus();
    }

    /**
     * Fire-and-forget with cleanupBuffers false, so the core's own uninit is not called and errors
     * are only logged. viewer is nulled at once, before the queued task runs.
     */
    @SuppressLint("CheckResult")
    public void uninitBeautify() {
        new UninitTask(getCore(), false).runAsync().subscribe(Functions.emptyConsumer(), VenusSkinBeautifyHelper::logUnInitError);
        viewer = null;
    }

    public static void logUnInitError(Throwable logErr) {
        Log.error("VenusSkinBeautifyHelper", "[unInitBeautify] error:" + logErr);
    }

    /**
     * When already initialized, this does a full uninit (including the core) before swapping the
     * source. It then releases dstBuffer so the next effect copies the new source.
     */
    public final Boolean runNoFaceInit(VenusSkinBeautifier core, final ImageBufferWrapper srcImage) {
        if (initialized.get()) {
            uninitCore(core, true);
        }

        Log.info("VenusSkinBeautifyHelper", "[VenusHelper] initBeautifyNoFace to setSrcBufferWrapper");
        setSrcBuffer(srcImage);
        releaseDstBuffer();

        initialized.set(true);

        return Boolean.TRUE;
    }

    /**
     * Blocks until the core's model is loaded. On a nonzero result, initialized and srcBuffer keep
     * their previous values and only dstBuffer has been cleared.
     */
    public final Boolean runFaceInit(final VenusSkinBeautifier core, final ImageBufferWrapper srcImage, final FaceData faceData) {
        if (initialized.get()) {
            Log.info("VenusSkinBeautifyHelper", "[InitBeautifyTask] to clearBufferWrappers");
            clearDstBuffer();
        }

        core.waitModelLoaded();
        int nRet = core.initBeautify(srcImage.getImageBuffer(), faceData.getFaceRect(), faceData.getAlignmentData());
        if (nRet != 0) {
            Log.error("VenusSkinBeautifyHelper", "uiVenus.InitBeautify fail. success=" + nRet);
        } else {
            initialized.set(true);
            Log.info("VenusSkinBeautifyHelper", "[InitBeautifyTask] setSrcBufferWrapper with face change");
            setSrcBuffer(srcImage);
            releaseDstBuffer();
        }

        return (nRet == 0);
    }

    public final Single<Boolean> initWithFaceAsync(final VenusSkinBeautifier core, final ImageBufferWrapper srcImage, final FaceData faceData) {
        return Single.fromCallable(() -> runFaceInit(core, srcImage, faceData)).subscribeOn(BeautifierManager.getInstance().getScheduler());
    }

    /**
     * Non-high-quality images return an empty string at once. Otherwise the setting is submitted
     * on io, the buffer pair is built on io, applyBeautify runs on the beautifier scheduler, and
     * the result is saved on io. The high-quality preference is applied before submission.
     */
    public Single<String> processEditedImage() {
        if (!PhotoQuality.isHighQuality(BeautifierCommitHelper.statusManager.getImageId())) {
            return Single.just("");
        }
        PreferenceHelper.applyHighQualitySetting();

        BeautifySetting setting = BeautifierEditCenter.getInstance().getBeautifySetting();
        return FutureConverter
                .toSingle(BeautifierManager.getInstance().submitBeautifierSetting(setting, true), CallingThread.ANY)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).flatMap(VenusSkinBeautifyHelper::createBufferPair)
                .observeOn(BeautifierManager.getInstance().getScheduler()).flatMap(this::applyModifiedRoi)
                .observeOn(Schedulers.io()).map(VenusSkinBeautifyHelper::saveResult);
    }

    // Pairs the source buffer with a copy that receives the result.
    // The source buffer is released once the result has been computed.
    public static SingleSource<Pair<ImageBufferWrapper, ImageBufferWrapper>> createBufferPair(BeautifierTaskInfo taskInfo) {
        ImageBufferWrapper srcBufferWrapper = taskInfo.getSourceBuffer();

        // Copy of src buffer
        ImageBufferWrapper dstBufferWrapper = new ImageBufferWrapper();
        // The copy is the output target: applyBeautify reads the source and writes into this copy.
        dstBufferWrapper.copyFrom(srcBufferWrapper);

        Pair<ImageBufferWrapper, ImageBufferWrapper> wrapperPair = Pair.create(srcBufferWrapper, dstBufferWrapper);
        return Single.just(wrapperPair);
    }

    /**
     * The source is always released. The copy is released only on failure, so on success ownership
     * passes to saveResult, which releases it. A not-initialized exception still releases both.
     */
    public final SingleSource<ImageBufferWrapper> applyModifiedRoi(Pair<ImageBufferWrapper, ImageBufferWrapper> wrapperPair) {
        boolean applied = false;
        try {
            checkInitialized();
            // A fresh ROI is passed and its result is discarded.
            int nRet = getCore().applyBeautify(wrapperPair.first.getImageBuffer(), wrapperPair.second.getImageBuffer(), new UIFaceModifiedROI());
            if (nRet != 0) {
                throw new RuntimeException("applyBeautify fail. nRet=" + nRet);
            }
            applied = true;
        } finally {
            wrapperPair.first.release();
            if (!applied) {
                wrapperPair.second.release();
            }
        }
        return Single.just(wrapperPair.second);
    }

    /**
     * Non-high-quality sessions write nothing; mkdir creates only the last folder level.
     */
    public static String saveBufferIfHighQuality(Long sessionId, ImageBufferWrapper processedBuffer) {
        if (PhotoQuality.isHighQuality(sessionId)) {
            String outputParentDir = com.torletro.youcammakeup.masteraccess.Exporter.getOutputFolderPath();
            File outputParentDirFile = new File(outputParentDir);
            if (!outputParentDirFile.exists()) {
                outputParentDirFile.mkdir();
            }
            String uploadFilePath = ImageBufferHelper.saveToFolder(processedBuffer, outputParentDir);
            return uploadFilePath;
        }
        return "";
    }

    /**
     * Releases the buffer after saving whatever the outcome; the image id is read at call time.
     */
    public static String saveResult(ImageBufferWrapper result) {
        Long sessionId = StatusManager.getInstance().getImageId();
        String filePath = saveBufferIfHighQuality(sessionId, result);
        result.release();
        return filePath;
    }

    /**
     * Stores the buffer under whichever image id is current when this runs.
     */
    public final void replaceViewEngineSource(final ImageBufferWrapper buffer) {
        Log.info("VenusSkinBeautifyHelper", "[VenusHelper][replaceViewEngineSourceBuffer]");

        ViewEngine.getInstance().putImageBuffer(StatusManager.getInstance().getImageId(), buffer);
    }

    /**
     * Static delegates give callers holding a helper reference access to instance methods and
     * fields.
     */
    public static void replaceViewEngineBufferOf(VenusSkinBeautifyHelper helper, ImageBufferWrapper imageBufferWrapper) {
        helper.replaceViewEngineSource(imageBufferWrapper);
    }

    public static ImageBufferWrapper getSrcBufferOf(VenusSkinBeautifyHelper helper) {
        return helper.getSrcBuffer();
    }

    public static boolean uninitBeautifyWith(VenusSkinBeautifyHelper helper, VenusSkinBeautifier core, boolean cleanupBuffers) {
        return helper.uninitCore(core, cleanupBuffers);
    }

    public static ImageViewer getViewerOf(VenusSkinBeautifyHelper helper) {
        return helper.viewer;
    }

}
