package com.torletro.youcammakeup.kernelctrl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.core.VenusPhotoHolder;
import com.torletro.youcammakeup.core.VenusPhotoModelLoader;
import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.jniproxy.UIEyebrow3dEditPoints;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceBrow;
import com.torletro.youcammakeup.jniproxy.UIFacePoint;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIFaceRectVector;
import com.torletro.youcammakeup.jniproxy.UIColor;
import com.torletro.youcammakeup.jniproxy.UIColorVector;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.jniproxy.UIMakeupLiveFaceAlignData;
import com.torletro.youcammakeup.jniproxy.UIIntPoint;
import com.torletro.youcammakeup.jniproxy.UIIntVector;
import com.torletro.youcammakeup.jniproxy.UILookParameters;
import com.torletro.youcammakeup.jniproxy.UIPose;
import com.torletro.youcammakeup.jniproxy.UIRecommendFaceContour;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.core.util.Consumer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.launcher3.PhotoRecord;
import app.makeup.edit.EditSettings;
import face.data.FaceData;

/**
 * The app's gateway to the native photo engine (the venus photo proxy): face detection on an image
 * buffer, face poses and mask checks, the choice of the main face, and copies of the engine's face
 * structures. Engine calls are serialized on {@link #venusLock}.
 */
public final class VenusHelper {
    private static final String TAG = "VenusHelper";
    private static final VenusHelper INSTANCE = new VenusHelper();

    /** Held while the engine works on one image. */
    public final Object venusLock = new Object();
    /** The same lock, under the name the wig panel uses. */
    public final Object lock = venusLock;
    private final AtomicInteger runningCalls = new AtomicInteger();

    private VenusHelper() {
    }

    public static VenusHelper getInstance() {
        return INSTANCE;
    }

    /** The engine's photo proxy, shared with the other users of the photo engine. */
    public static VenusPhotoModelLoader getVenusProxy() {
        return VenusPhotoHolder.getInstance();
    }

    /** Blocks until the engine has loaded its models. */
    public void waitForModuleLoaded() {
        getVenusProxy().waitModelLoaded();
    }

    /** The engine's model reload: the engine stand-in holds no models to reload, so it answers false. */
    public Single<Boolean> reloadAsync(com.pf.common.utility.ConditionalGuards.Condition condition, boolean force) {
        return Single.just(false);
    }

    /**
     * Has the engine take the current session's face data again (the removal room after an undo or
     * redo, fromCamera when the photo came from the camera). The engine stand-in keeps no face data to
     * update, so it answers false, as reloadAsync does.
     */
    public Single<Boolean> updateFaceData(com.pf.common.utility.ConditionalGuards.Condition condition, boolean fromCamera) {
        return Single.just(false);
    }

    /** True while a detection runs on the engine. */
    public boolean isBusy() {
        return runningCalls.get() > 0;
    }

    // ---- face detection ----

    /**
     * Detects the faces of the buffer: the engine analyzes the image, then reports each face's
     * rectangle, from which its alignment and pose are read. An image the engine cannot analyze has
     * no faces. The orientation is the one the buffer is shown with; the engine reads the buffer
     * as stored.
     */
    @NonNull
    public List<FaceData> detectFaces(@Nullable ImageBufferWrapper imageBuffer, @Nullable UIImageOrientation orientation) {
        if (imageBuffer == null || imageBuffer.getImageBuffer() == null) {
            return Collections.emptyList();
        }
        runningCalls.incrementAndGet();
        try {
            synchronized (venusLock) {
                CImageBuffer image = imageBuffer.getImageBuffer();
                int imageId = getVenusProxy().analyzeImage(image);
                if (imageId < 0) {
                    Log.debug(TAG, "analyzeImage failed: " + imageId);
                    return Collections.emptyList();
                }
                UIFaceRectVector rects = new UIFaceRectVector();
                if (getVenusProxy().getFaceInfos(imageId, rects) < 0) {
                    return Collections.emptyList();
                }
                List<FaceData> faces = new ArrayList<>();
                for (int i = 0; i < rects.size(); i++) {
                    UIFaceRect rect = rects.get(i);
                    UIFaceAlignmentData alignment = new UIFaceAlignmentData();
                    getVenusProxy().getFaceAlignmentData(rect, alignment);
                    UIPose pose = new UIPose();
                    getVenusProxy().getFacePose(rect, pose);
                    FaceData face = new FaceData(i);
                    face.setAll(rect, rect, null, alignment, null, pose, null, null);
                    faces.add(face);
                }
                return faces;
            }
        } finally {
            runningCalls.decrementAndGet();
        }
    }

    /** The known faces of an image when it has some (as copies), else the faces detected anew. */
    @NonNull
    public List<FaceData> detectFaces(@Nullable ImageBufferWrapper imageBuffer, @Nullable List<FaceData> knownFaces) {
        if (knownFaces != null && !knownFaces.isEmpty()) {
            return copyFaceList(knownFaces);
        }
        return detectFaces(imageBuffer, UIImageOrientation.ImageRotate0);
    }

    /** Whether the engine sees a mask on the face. */
    public boolean getIsMaskDetected(@NonNull UIFaceRect faceRect) {
        synchronized (venusLock) {
            return getVenusProxy().getIsMaskDetected(faceRect);
        }
    }

    /** The head pose of the face; a default pose when the engine gives none. */
    @NonNull
    public UIPose getFacePose(@NonNull UIFaceRect faceRect) {
        UIPose pose = new UIPose();
        synchronized (venusLock) {
            if (!getVenusProxy().getFacePose(faceRect, pose)) {
                return new UIPose();
            }
        }
        return pose;
    }

    /**
     * The face box {left, top, right, bottom} around the landmarks that are not flagged invalid;
     * null when every landmark is invalid.
     */
    @Nullable
    public float[] calculateFaceRect(@NonNull UIFacePoint[] points, @NonNull boolean[] invalids) {
        float[] rect = null;
        for (int i = 0; i < points.length; i++) {
            if (i < invalids.length && invalids[i]) {
                continue;
            }
            float x = points[i].getX();
            float y = points[i].getY();
            if (rect == null) {
                rect = new float[]{x, y, x, y};
            } else {
                rect[0] = Math.min(rect[0], x);
                rect[1] = Math.min(rect[1], y);
                rect[2] = Math.max(rect[2], x);
                rect[3] = Math.max(rect[3], y);
            }
        }
        return rect;
    }

    /**
     * The skin-care mask of a mode (where the engine found the wrinkles, dark circles, pores ...
     * of the current image), as the engine diffs it; an error when the engine gives none or the
     * mode has no mask.
     */
    @NonNull
    public Single<Bitmap> getMask(@NonNull BeautyMode mode) {
        return Single.fromCallable(() -> {
            CImageBuffer mask = new CImageBuffer();
            boolean made;
            synchronized (venusLock) {
                switch (mode) {
                    case WRINKLE_REMOVAL:
                    case EYE_WRINKLES:
                    case LIP_WRINKLE:
                        made = getVenusProxy().getWrinkleDiffMask(mask);
                        break;
                    case DARK_CIRCLE_REMOVAL:
                        made = getVenusProxy().getDarkCircleDiffMask(mask);
                        break;
                    case UNEVEN_SKINTONE:
                        made = getVenusProxy().getUnevennessDiffMask(mask);
                        break;
                    case EYE_BAG_REMOVAL:
                        made = getVenusProxy().getEyeBagDiffMask(mask);
                        break;
                    case PORE_REMOVAL:
                        made = getVenusProxy().getPoreDiffMask(mask);
                        break;
                    case REDNESS_REMOVAL:
                        made = getVenusProxy().getRednessDiffMask(mask);
                        break;
                    case CONCEALER:
                        made = getVenusProxy().getConcealerDiffMask(mask);
                        break;
                    default:
                        throw new IllegalArgumentException("No skin mask for " + mode);
                }
            }
            int width = (int) mask.getWidth();
            int height = (int) mask.getHeight();
            if (!made || width <= 0 || height <= 0) {
                throw new IllegalStateException("The engine made no mask for " + mode);
            }
            int[] pixels = new int[width * height];
            mask.copyToIntArray(pixels, false);
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Builds the hair-dye colour masks that the colour rows and the look detail draw
     * (PeltaRelCache.getMaskPath): the engine makes each missing one (generatePeltaRelThumbnail)
     * and it is stored in the cache; a colour whose mask is cached, or that the engine can't make,
     * is skipped.
     */
    public void preparePeltaRelColors(@Nullable List<YMKPrimitiveData.MakeupColor> colors) {
        if (colors == null) {
            return;
        }
        for (YMKPrimitiveData.MakeupColor color : colors) {
            if (!TextUtils.isEmpty(PeltaRelCache.getMaskPath(color.getColorCode(), color.getPeltaRelMode()))) {
                continue;
            }
            CImageBuffer mask = new CImageBuffer();
            int result;
            synchronized (venusLock) {
                result = getVenusProxy().generatePeltaRelThumbnail(mask, toUIColor(color), color.getPeltaRelMode());
            }
            int width = (int) mask.getWidth();
            int height = (int) mask.getHeight();
            if (result != 0 || width <= 0 || height <= 0) {
                continue;
            }
            int[] pixels = new int[width * height];
            mask.copyToIntArray(pixels, false);
            PeltaRelCache.saveMask(color.getColorCode(), color.getPeltaRelMode(),
                    Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), false);
        }
    }

    /**
     * The hair-dye palette's colours changed (the colour picker): the colour masks of its colours are
     * made again where missing (preparePeltaRelColors).
     */
    public void updateMakeupInfo(@Nullable YMKPrimitiveData.Palette palette) {
        if (palette != null) {
            preparePeltaRelColors(palette.getColors());
        }
    }

    /** preparePeltaRelColors off the main thread; true when every colour has its mask afterwards. */
    @NonNull
    public Single<Boolean> initPeltaRelColorThumbnails(@Nullable List<YMKPrimitiveData.MakeupColor> colors) {
        return Single.fromCallable(() -> {
            preparePeltaRelColors(colors);
            if (colors != null) {
                for (YMKPrimitiveData.MakeupColor color : colors) {
                    if (TextUtils.isEmpty(PeltaRelCache.getMaskPath(color.getColorCode(), color.getPeltaRelMode()))) {
                        return false;
                    }
                }
            }
            return true;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The engine's recommended intensities for one face contour (or highlight) mask over the
     * given palette colours; the intensities stay empty when the engine gives none.
     */
    @NonNull
    public UIRecommendFaceContour recommendFaceContour(@NonNull YMKPrimitiveData.Mask mask,
                                                       @NonNull List<YMKPrimitiveData.MakeupColor> colors) {
        UIRecommendFaceContour recommendation = new UIRecommendFaceContour();
        UIColorVector colorVector = new UIColorVector();
        for (YMKPrimitiveData.MakeupColor color : colors) {
            colorVector.add(toUIColor(color));
        }
        synchronized (venusLock) {
            int result = getVenusProxy().getRecommendFaceContour(mask.getImagePath(), new UIIntPoint(),
                    mask.getPosition().ordinal(), colorVector, recommendation);
            if (result < 0) {
                Log.debug(TAG, "recommendFaceContour: the engine gave no recommendation (" + result + ")");
            }
        }
        return recommendation;
    }

    /**
     * The engine's recommended palette among paletteCount palettes of layerCount colours each
     * (colours listed palette by palette, layerTypes giving each layer's type): the index of the
     * recommended palette first. Throws IllegalArgumentException when the input doesn't fit that
     * shape or the engine recommends none.
     */
    @NonNull
    public List<Integer> recommendPaletteIndices(int paletteCount, int layerCount,
                                                 @NonNull List<YMKPrimitiveData.MakeupColor> colors,
                                                 @NonNull List<Integer> layerTypes) {
        if (paletteCount <= 0 || layerCount <= 0 || layerTypes.size() != layerCount
                || colors.size() != paletteCount * layerCount) {
            throw new IllegalArgumentException("palettes " + paletteCount + " x layers " + layerCount
                    + " don't fit " + colors.size() + " colors / " + layerTypes.size() + " layer types");
        }
        UIColorVector colorVector = new UIColorVector();
        UIIntVector paletteIndices = new UIIntVector();
        UIIntVector layerTypeVector = new UIIntVector();
        for (int i = 0; i < colors.size(); i++) {
            colorVector.add(toUIColor(colors.get(i)));
            paletteIndices.add(i / layerCount);
            layerTypeVector.add(layerTypes.get(i % layerCount));
        }
        int index;
        synchronized (venusLock) {
            index = getVenusProxy().getRecommendFaceContourPalette(layerCount, colorVector, paletteIndices, layerTypeVector);
        }
        if (index < 0 || index >= paletteCount) {
            throw new IllegalArgumentException("no palette recommended: " + index);
        }
        return Collections.singletonList(index);
    }

    private static UIColor toUIColor(@NonNull YMKPrimitiveData.MakeupColor color) {
        int argb = color.getColor();
        return new UIColor(Color.red(argb), Color.green(argb), Color.blue(argb));
    }

    /** Loads the engine's face models when they are not loaded yet, and waits for them. */
    public void prepareFaceDetection() {
        VenusPhotoModelLoader venus = getVenusProxy();
        if (!venus.isModelLoaded()) {
            venus.loadInternalModels(false);
        }
        venus.waitModelLoaded();
    }

    /**
     * Detects the faces off the main thread and hands them to the callback on the main thread; a
     * failed detection hands an empty list.
     */
    public Disposable detectFacesAsync(@Nullable ImageBufferWrapper imageBuffer, @Nullable UIImageOrientation orientation,
                                       @NonNull Consumer<List<FaceData>> callback) {
        return Single.fromCallable(() -> detectFaces(imageBuffer, orientation))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::accept, error -> {
                    Log.debug(TAG, "detectFacesAsync failed: " + error);
                    callback.accept(Collections.<FaceData>emptyList());
                });
    }

    /**
     * detectFacesAsync for a FaceDetectionListener (the AI feature rooms' form): the faces found,
     * on the main thread; an empty list when the detection fails.
     */
    public Disposable detectFaces(@Nullable ImageBufferWrapper imageBuffer, @Nullable UIImageOrientation orientation,
                                  @NonNull FaceDetectionListener listener) {
        return detectFacesAsync(imageBuffer, orientation, listener::onFacesDetected);
    }

    public Single<Boolean> getIsMaskDetectedAsync(@NonNull UIFaceRect faceRect) {
        return Single.fromCallable(() -> getIsMaskDetected(faceRect)).subscribeOn(Schedulers.io());
    }

    /**
     * Lets the engine align the face in faceRect on the buffer (the beard room's landmarks): alignData
     * then holds the face's alignment, whose points getFacePointFromFaceAlignData reads. False when
     * there is no buffer or face rect, or the engine cannot analyze the image. Runs on an I/O thread.
     */
    public Single<Boolean> detectLandmarks(@Nullable ImageBufferWrapper imageBuffer, @Nullable UIFaceRect faceRect,
                                           @NonNull UIMakeupLiveFaceAlignData alignData) {
        return Single.fromCallable(() -> {
            if (imageBuffer == null || imageBuffer.getImageBuffer() == null || faceRect == null) {
                return false;
            }
            runningCalls.incrementAndGet();
            try {
                synchronized (venusLock) {
                    if (getVenusProxy().analyzeImage(imageBuffer.getImageBuffer()) < 0) {
                        return false;
                    }
                    return getVenusProxy().getFaceAlignmentDataForSticker(faceRect, alignData);
                }
            } finally {
                runningCalls.decrementAndGet();
            }
        }).subscribeOn(Schedulers.io());
    }

    // ---- hair (PeltaRel) mask ----
    /** Set by PeltaRelPanel when it is hidden: false while the session holds a hair-dye detail, true otherwise. */
    private volatile boolean peltaRelMaskReleasable = true;

    public void b(boolean releasable) {
        peltaRelMaskReleasable = releasable;
    }

    private static final HairDetector HAIR_DETECTOR = new HairDetector();

    /** The engine's hair (PeltaRel) detector switch (the module test turns it on before a case). */
    public static HairDetector getHairDetector() {
        return HAIR_DETECTOR;
    }

    /**
     * Engine stand-in: the hair detection (deepDetectPeltaRelMask) runs on every call, so
     * the switch is only kept.
     */
    public static final class HairDetector {
        private volatile boolean enabled;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }


    /**
     * Lets the engine detect the hair mask of the buffer for the faces it finds there: true when a
     * mask was detected, false for an image with no faces or one the engine cannot analyze. flip
     * mirrors the image for the engine.
     */
    public boolean deepDetectPeltaRelMask(@Nullable ImageBufferWrapper imageBuffer, boolean flip) {
        if (imageBuffer == null || imageBuffer.getImageBuffer() == null) {
            return false;
        }
        runningCalls.incrementAndGet();
        try {
            synchronized (venusLock) {
                CImageBuffer image = imageBuffer.getImageBuffer();
                int imageId = getVenusProxy().analyzeImage(image);
                if (imageId < 0) {
                    return false;
                }
                UIFaceRectVector rects = new UIFaceRectVector();
                if (getVenusProxy().getFaceInfos(imageId, rects) < 0 || rects.size() == 0) {
                    return false;
                }
                return getVenusProxy().deepDetectPeltaRelMaskWithRects(image, rects, 0, flip);
            }
        } finally {
            runningCalls.decrementAndGet();
        }
    }

    /** The hair mask detection as a Single, run on the thread that subscribes. */
    public Single<Boolean> deepDetectAndGetPeltaRelMaskSingle(@Nullable ImageBufferWrapper imageBuffer, boolean flip) {
        return Single.fromCallable(() -> deepDetectPeltaRelMask(imageBuffer, flip));
    }

    /** The engine's hair mask as it stood when the hair fine-tune began; null when none was kept. */
    @Nullable
    private CImageBuffer peltaRelMaskBeforeEdit;

    /** Keeps a copy of the engine's hair mask before the fine-tune brush edits it: true when one was kept. */
    public Single<Boolean> beginPeltaRelEdit() {
        return Single.fromCallable(() -> {
            synchronized (venusLock) {
                CImageBuffer mask = new CImageBuffer();
                boolean kept = getVenusProxy().getPeltaRelMask(mask);
                peltaRelMaskBeforeEdit = kept ? mask : null;
                return kept;
            }
        }).subscribeOn(Schedulers.io());
    }

    /** The edited hair mask stays: the kept copy is dropped. */
    public Single<Boolean> applyPeltaRelEdit() {
        return Single.fromCallable(() -> {
            synchronized (venusLock) {
                peltaRelMaskBeforeEdit = null;
                return true;
            }
        }).subscribeOn(Schedulers.io());
    }

    /** Puts the kept hair mask back into the engine: false when none was kept or the engine refused it. */
    public Single<Boolean> cancelPeltaRelEdit() {
        return Single.fromCallable(() -> {
            synchronized (venusLock) {
                CImageBuffer mask = peltaRelMaskBeforeEdit;
                peltaRelMaskBeforeEdit = null;
                return mask != null && getVenusProxy().setPeltaRelMask(mask);
            }
        }).subscribeOn(Schedulers.io());
    }

    /** Takes back the local moves of the wig. */
    public void resetWig() {
        synchronized (venusLock) {
            getVenusProxy().resetWarpWig();
        }
    }

    /** Frees the engine's wig offset data. */
    public void releaseWig() {
        synchronized (venusLock) {
            getVenusProxy().releaseWigOffsetData();
        }
    }

    // The wig placement of the last beautified image (BeautifierManager stores it; the wig panel
    // reads it while it is not moving the wig itself). Null when none is set.
    private volatile com.torletro.youcammakeup.jniproxy.UITransform wigTransform;

    public com.torletro.youcammakeup.jniproxy.UITransform getWigTransform() {
        return wigTransform;
    }

    public void setWigTransform(com.torletro.youcammakeup.jniproxy.UITransform transform) {
        wigTransform = transform;
    }

    // The placements of the other accessories, beside the wig's: nothing computes or
    // stores them, so each getter answers what its field holds (null).
    private volatile com.torletro.youcammakeup.jniproxy.UITransform eyewearTransform;
    private volatile com.torletro.youcammakeup.jniproxy.UITransform hairBandTransform;
    private volatile com.torletro.youcammakeup.jniproxy.UITransform necklaceTransform;
    private volatile com.torletro.youcammakeup.jniproxy.UITransform hatTransform;
    private volatile com.torletro.youcammakeup.jniproxy.UITransform leftEarringTransform;
    private volatile com.torletro.youcammakeup.jniproxy.UITransform rightEarringTransform;

    public com.torletro.youcammakeup.jniproxy.UITransform getEyewearTransform() {
        return eyewearTransform;
    }

    public com.torletro.youcammakeup.jniproxy.UITransform getHairBandTransform() {
        return hairBandTransform;
    }

    public com.torletro.youcammakeup.jniproxy.UITransform getNecklaceTransform() {
        return necklaceTransform;
    }

    public com.torletro.youcammakeup.jniproxy.UITransform getHatTransform() {
        return hatTransform;
    }

    /** The left or right earring's placement; null for any other accessory. */
    public com.torletro.youcammakeup.jniproxy.UITransform getEarringTransform(
            com.torletro.youcammakeup.widgetpool.accessorypreviewview.AccessoryDrawingCtrl.AccessoryType type) {
        switch (type) {
            case LEFT_EARRING:
                return leftEarringTransform;
            case RIGHT_EARRING:
                return rightEarringTransform;
            default:
                return null;
        }
    }

    /** The look's parameters at the given intensity, as the photo engine computes them (its GetLookParameters). */
    public com.torletro.youcammakeup.jniproxy.UILookParameters applyIntensity(
            com.torletro.youcammakeup.jniproxy.UILookParameters parameters, int intensity) {
        com.torletro.youcammakeup.jniproxy.UILookParameters output = new com.torletro.youcammakeup.jniproxy.UILookParameters();
        synchronized (venusLock) {
            getVenusProxy().getLookParameters(parameters, intensity, output);
        }
        return output;
    }

    // ---- the main face ----

    /** Index of the face with the largest rectangle, or -1 when there is none. */
    public static int getLargestFaceIndex(@Nullable List<FaceData> faces) {
        if (faces == null) {
            return -1;
        }
        int best = -1;
        long bestArea = -1;
        for (int i = 0; i < faces.size(); i++) {
            FaceData face = faces.get(i);
            if (face == null || face.getFaceRect() == null) {
                continue;
            }
            UIFaceRect rect = face.getFaceRect();
            long area = (long) Math.max(0, rect.getRight() - rect.getLeft()) * Math.max(0, rect.getBottom() - rect.getTop());
            if (area > bestArea) {
                bestArea = area;
                best = i;
            }
        }
        return best;
    }

    /**
     * The landmark points of each face's alignment data, one list per face in the given order (see
     * alignmentPoints). The Beauty Agent's face detection (FaceDataCallback) reports them.
     */
    @NonNull
    public List<List<android.graphics.PointF>> extractExtraPoints(@Nullable ImageBufferWrapper imageBuffer,
                                                                  @NonNull List<FaceData> faces) {
        List<List<android.graphics.PointF>> result = new ArrayList<>();
        for (FaceData face : faces) {
            result.add(alignmentPoints(face == null ? null : face.getAlignmentData(), 1, 1, 1, 1));
        }
        return result;
    }

    /**
     * A face's landmark points from its alignment data: brows (head, top, tail), eyes (left, top,
     * right, bottom, center), nose (left, top, right, bottom, bridge top, center), mouth (corners
     * and lips) and chin, parts the engine left unset skipped; scaled from a sourceWidth x
     * sourceHeight image to targetWidth x targetHeight. The AI rooms report them as a face's
     * landmarks.
     */
    @NonNull
    public static List<android.graphics.PointF> alignmentPoints(@Nullable UIFaceAlignmentData alignment,
                                                                int sourceWidth, int sourceHeight,
                                                                int targetWidth, int targetHeight) {
        List<android.graphics.PointF> points = new ArrayList<>();
        if (alignment == null) {
            return points;
        }
        for (UIFaceBrow brow : new UIFaceBrow[]{alignment.getLeftBrow(), alignment.getRightBrow()}) {
            if (brow != null) {
                addPoints(points, brow.getHead(), brow.getTop(), brow.getTail());
            }
        }
        for (com.torletro.youcammakeup.jniproxy.UIFaceEye eye
                : new com.torletro.youcammakeup.jniproxy.UIFaceEye[]{alignment.getLeftEye(), alignment.getRightEye()}) {
            if (eye != null) {
                addPoints(points, eye.getLeft(), eye.getTop(), eye.getRight(), eye.getBottom(), eye.getCenter());
            }
        }
        com.torletro.youcammakeup.jniproxy.UIFaceNose nose = alignment.getNose();
        if (nose != null) {
            addPoints(points, nose.getLeft(), nose.getTop(), nose.getRight(), nose.getBottom(), nose.getBridgeTop(), nose.getCenter());
        }
        com.torletro.youcammakeup.jniproxy.UIFaceMouth mouth = alignment.getMouth();
        if (mouth != null) {
            addPoints(points, mouth.getLeftCorner(), mouth.getRightCorner(), mouth.getTopLip1(), mouth.getTopLip2(),
                    mouth.getBottomLip1(), mouth.getBottomLip2());
        }
        com.torletro.youcammakeup.jniproxy.UIFaceChin chin = alignment.getChin();
        if (chin != null) {
            addPoints(points, chin.getChin());
        }
        float scaleX = sourceWidth > 0 ? (float) targetWidth / sourceWidth : 1f;
        float scaleY = sourceHeight > 0 ? (float) targetHeight / sourceHeight : 1f;
        for (android.graphics.PointF point : points) {
            point.set(point.x * scaleX, point.y * scaleY);
        }
        return points;
    }

    private static void addPoints(List<android.graphics.PointF> points, UIFacePoint... facePoints) {
        for (UIFacePoint point : facePoints) {
            if (point != null) {
                points.add(new android.graphics.PointF(point.getX(), point.getY()));
            }
        }
    }

    // ---- copies of the engine's face structures ----

    @NonNull
    public static List<FaceData> copyFaceList(@Nullable List<FaceData> faces) {
        List<FaceData> copies = new ArrayList<>();
        if (faces != null) {
            for (FaceData face : faces) {
                copies.add(copyFaceData(face));
            }
        }
        return copies;
    }

    @Nullable
    public static FaceData copyFaceData(@Nullable FaceData face) {
        return face == null ? null : new FaceData(face);
    }

    /**
     * Copies of the faces with their rects moved from image pixels to the view: the image fitted
     * and centred in the view, each rect given relative to the view's centre. The rects are taken
     * as the image is shown (orientation is not applied to them).
     */
    public static List<FaceData> convertFacesToView(android.util.Size image, android.util.Size view, List<FaceData> faces, @Nullable UIImageOrientation orientation) {
        final float scale = Math.min((float) view.getWidth() / image.getWidth(), (float) view.getHeight() / image.getHeight());
        final List<FaceData> result = new ArrayList<>();
        for (FaceData face : faces) {
            final FaceData copy = new FaceData(face);
            final UIFaceRect rect = new UIFaceRect(face.getFaceRect());
            rect.setLeft(Math.round((rect.getLeft() - image.getWidth() / 2f) * scale));
            rect.setTop(Math.round((rect.getTop() - image.getHeight() / 2f) * scale));
            rect.setRight(Math.round((rect.getRight() - image.getWidth() / 2f) * scale));
            rect.setBottom(Math.round((rect.getBottom() - image.getHeight() / 2f) * scale));
            copy.setFaceRect(rect);
            result.add(copy);
        }
        return result;
    }

    @Nullable
    public static UIEyebrow3dEditPoints copyEyebrowPoints(@Nullable UIEyebrow3dEditPoints points) {
        return points == null ? null : new UIEyebrow3dEditPoints(points);
    }

    @Nullable
    public static UIFaceBrow copyBrow(@Nullable UIFaceBrow brow) {
        if (brow == null) {
            return null;
        }
        UIFaceBrow copy = new UIFaceBrow();
        copy.setLeft(brow.getLeft());
        copy.setHead(brow.getHead());
        copy.setTop(brow.getTop());
        copy.setTail(brow.getTail());
        copy.setRight(brow.getRight());
        copy.setBottom(brow.getBottom());
        return copy;
    }

    // ---- the engine's per-edit state ----

    /**
     * Puts the engine's per-edit state back when an edit ends or its faces are read again: the
     * wig's local moves and the progress of the makeup image.
     */
    public static void reset() {
        synchronized (INSTANCE.venusLock) {
            getVenusProxy().resetWarpWig();
            getVenusProxy().resetGetMakeupImageProgress();
        }
    }

    // The accessory layers' masks the beautifier draws (left, right, neck, underlying, top, wig):
    // the engine stand-in renders no layer, so each getter answers what its field holds (null)
    // and a clear empties it.
    private volatile Bitmap leftMask;
    private volatile Bitmap rightMask;
    private volatile Bitmap neckMask;
    private volatile Bitmap underlyingMask;
    private volatile Bitmap topMask;
    private volatile Bitmap wigMask;

    public Bitmap getLeftMask() {
        return leftMask;
    }

    public Bitmap getRightMask() {
        return rightMask;
    }

    public Bitmap getNeckMask() {
        return neckMask;
    }

    public Bitmap getUnderlyingMask() {
        return underlyingMask;
    }

    public Bitmap getTopMask() {
        return topMask;
    }

    public Bitmap getWigMask() {
        return wigMask;
    }

    public void clearLeftLayer() {
        leftMask = null;
        leftLayer = null;
    }

    public void clearRightLayer() {
        rightMask = null;
        rightLayer = null;
    }

    public void clearNeckLayer() {
        neckMask = null;
        neckLayer = null;
    }

    public void clearUnderlyingLayer() {
        underlyingMask = null;
        underlyingLayer = null;
    }

    public void clearTopLayer() {
        topMask = null;
        topLayer = null;
    }

    public void clearWigLayer() {
        wigMask = null;
        wigLayer = null;
    }

    // The wig's warped image and model anchor of the last beautified image (BeautifierManager
    // stores them beside the wig transform); null when none is set.
    private volatile com.torletro.youcammakeup.jniproxy.UIWarpedWigImageInfo warpedWigImageInfo;
    private volatile com.torletro.youcammakeup.jniproxy.UIWigModelAnchor wigModelAnchor;

    public void setWarpedWigImageInfo(com.torletro.youcammakeup.jniproxy.UIWarpedWigImageInfo info) {
        warpedWigImageInfo = info;
    }

    public void setWigModelAnchor(com.torletro.youcammakeup.jniproxy.UIWigModelAnchor anchor) {
        wigModelAnchor = anchor;
    }

    /** The wig model placed on the last beautified image (its anchor); null while no wig is placed. */
    public com.torletro.youcammakeup.jniproxy.UIWigModelAnchor getWigModel() {
        return wigModelAnchor;
    }

    /** Hands the stored warped wig image back to the engine's wig model. */
    public void updateWigCache() {
        com.torletro.youcammakeup.jniproxy.UIWarpedWigImageInfo info = warpedWigImageInfo;
        if (info == null) {
            return;
        }
        synchronized (venusLock) {
            getVenusProxy().getWarpedWigModel(info, new CImageBuffer());
        }
    }

    // The hair dye pass of the beautifier: the size of the image its mask is made for (0 when no
    // pass is open). The dye itself is drawn by the engine's makeup pass from the pipeline's hair
    // dye setting, which the engine stand-in does not draw.
    private volatile int peltaRelWidth;
    private volatile int peltaRelHeight;

    public void setPeltaRelSize(int width, int height) {
        peltaRelWidth = width;
        peltaRelHeight = height;
    }

    /** The hair dye pass on the final image: the engine stand-in draws nothing. */
    public void applyPeltaRel(@Nullable ImageBufferWrapper imageBuffer, @Nullable FaceData faceData) {
    }

    /** Ends the hair dye pass: the kept size is dropped; true once done. */
    public Single<Boolean> releasePeltaRel() {
        return Single.fromCallable(() -> {
            peltaRelWidth = 0;
            peltaRelHeight = 0;
            return true;
        });
    }

    /** Frees what the engine keeps of the last edit: its makeup buffer and the wig offset data. */
    public static void clearCache() {
        synchronized (INSTANCE.venusLock) {
            getVenusProxy().releaseMakeupBuffer();
            getVenusProxy().releaseWigOffsetData();
        }
    }

    /** The listener of the room that asked for faces last; null when none listens. */
    @Nullable
    private volatile FaceDetectionListener listener;

    public void setListener(@Nullable FaceDetectionListener listener) {
        this.listener = listener;
    }

    /** Told the faces found in an image, or that the detection was cancelled. */
    public interface FaceDetectionListener {
        void onFacesDetected(List<FaceData> faceList);

        void onCancel();
    }

    /** The face listener under the name the editor and the colour picker use (faces "updated"). */
    public interface FaceListCallback extends FaceDetectionListener {
        default void onFacesUpdated(List<FaceData> faceList) {
        }

        @Override
        default void onFacesDetected(List<FaceData> faceList) {
            onFacesUpdated(faceList);
        }
    }

    /** The face listener under the name the camera redirect page uses (face list "loaded"). */
    public interface FaceSelectionCallback extends FaceDetectionListener {
        void onListLoaded(List<FaceData> faceList);

        @Override
        default void onFacesDetected(List<FaceData> faceList) {
            onListLoaded(faceList);
        }
    }

    private static final ImageHolder IMAGE_HOLDER = new ImageHolder();

    /** The photo the engine's manual face adjustment works on (set when a photo goes to manual adjust). */
    public static ImageHolder getImageHolder() {
        return IMAGE_HOLDER;
    }

    /** Keeps one image for the manual adjustment. */
    public static final class ImageHolder {
        @Nullable
        private volatile Bitmap image;

        public void setImage(@Nullable Bitmap image) {
            this.image = image;
        }

        @Nullable
        public Bitmap getImage() {
            return image;
        }
    }

    // ---- the edit session's calls (they take the editor's session, state and layer classes) ----

    /** The kind of face session the engine works in (global edit or fine-tune); null while none is started. */
    @Nullable
    private static volatile FaceDataUnit.SessionType faceSessionType;

    /** Starts the engine's face session of the given kind (the colour picker's global session, the removal room's panels). */
    public static void startFaceSession(FaceDataUnit.SessionType type) {
        faceSessionType = type;
    }

    /** Ends the face session: the engine's per-edit state is put back ({@link #reset()}) and no kind is kept. */
    public static void resetFaceSession() {
        faceSessionType = null;
        reset();
    }

    /**
     * Binds the engine to the session's current image after a result was saved to it (undo, redo, the
     * AI rooms): the engine analyzes that image again, so its face data follow the session. Nothing
     * without a session, a current image or a buffer for it.
     */
    public void updateSession(@Nullable SessionManager session) {
        ImageStateInfo state = session == null ? null : session.getCurrentImageState();
        ImageBufferWrapper buffer = state == null ? null : ViewEngine.getInstance().getImageBuffer(state.imageId);
        if (buffer == null || buffer.getImageBuffer() == null) {
            return;
        }
        runningCalls.incrementAndGet();
        try {
            synchronized (venusLock) {
                getVenusProxy().analyzeImage(buffer.getImageBuffer());
            }
        } finally {
            runningCalls.decrementAndGet();
        }
    }

    /** Tells the engine the size of the image it edits next: the engine stand-in keeps none. */
    public void updateImageInfo(android.util.Size imageInfo) {
    }

    /** The beautify setting the engine applies to the edit; null while none is applied. */
    @Nullable
    private volatile BeautifySetting appliedSetting;

    /**
     * Hands the editor's beautify setting to the engine (reloaded after the engine's models change),
     * on an I/O thread: false when the guard no longer holds. The engine stand-in draws nothing, so
     * it keeps the setting.
     */
    public Single<Boolean> applySetting(com.pf.common.utility.ConditionalGuards.Condition condition,
                                        @Nullable BeautifySetting setting) {
        return Single.fromCallable(() -> {
            if (!condition.isSatisfied()) {
                return false;
            }
            appliedSetting = setting;
            return true;
        }).subscribeOn(Schedulers.io());
    }

    /** The removal room's viewer the engine draws for; null while none is bound. */
    @Nullable
    private volatile GLPanZoomView panZoomView;

    /** Binds the removal room's viewer to the engine: the engine stand-in keeps it and draws nothing itself. */
    public void bindPanZoomView(@Nullable GLPanZoomView view) {
        panZoomView = view;
    }

    // The accessory layers the beautifier hands the engine (the eyebrow pair, neck, lip and blush,
    // wig): the engine stand-in renders none of them (their masks above stay null), so it keeps each
    // item until its clear*Layer drops it.
    private volatile EditSettings.EditItem leftLayer;
    private volatile EditSettings.EditItem rightLayer;
    private volatile EditSettings.EditItem neckLayer;
    private volatile EditSettings.EditItem underlyingLayer;
    private volatile EditSettings.EditItem topLayer;
    private volatile EditSettings.EditItem wigLayer;

    public void applyLeftLayer(EditSettings.EditItem item, UIFaceRect faceRect, UIFaceAlignmentData alignment) {
        leftLayer = item;
    }

    public void applyRightLayer(EditSettings.EditItem item, UIFaceRect faceRect, UIFaceAlignmentData alignment) {
        rightLayer = item;
    }

    public void applyNeckLayer(EditSettings.EditItem item, UIFaceRect faceRect, UIFaceAlignmentData alignment,
                               NeckTrackerResult neck) {
        neckLayer = item;
    }

    /** The lip colour (underlying) and blush (top) layers, applied together. */
    public void applyDualLayer(EditSettings.EditItem underlying, EditSettings.EditItem top, UIFaceRect faceRect,
                               UIFaceAlignmentData alignment) {
        underlyingLayer = underlying;
        topLayer = top;
    }

    public void applyWigLayer(EditSettings.EditItem item, UIFaceRect faceRect, UIFaceAlignmentData alignment) {
        wigLayer = item;
    }

    /** The neck's landmarks on the picture: the engine stand-in tracks no neck, so none. */
    @NonNull
    public NeckTrackerResult trackNeck(@Nullable Bitmap picture) {
        return new NeckTrackerResult(new float[0][]);
    }

    /** The current face's eyebrow points (the pair FaceDataUnit keeps), as copies; a pair of nulls when none is kept. */
    @NonNull
    public FaceDataUnit.EyebrowPair getEyebrowPair() {
        FaceDataUnit.EyebrowPair cached = FaceDataUnit.cachedEyebrowPoints;
        return cached == null ? new FaceDataUnit.EyebrowPair(null, null)
                : new FaceDataUnit.EyebrowPair(cached.getLeftEyebrow(), cached.getRightEyebrow());
    }

    /**
     * The look's parameters (colours and intensities) the photo engine reads from a makeup state: the
     * engine stand-in reads none, so the parameters stay unset.
     */
    @NonNull
    public static UILookParameters getLookParameters(@Nullable MakeupState state) {
        return new UILookParameters();
    }

    /**
     * A copy of the state for the look's parameters at another intensity (the caller then sets the
     * state's intensity); the engine stand-in hands back no colours of its own, so the copy keeps the
     * state's.
     */
    @NonNull
    public static MakeupState applyLookParameters(@NonNull MakeupState state, @Nullable UILookParameters parameters) {
        return new MakeupState(state);
    }

    /**
     * The hair mask detection on the editor's current image (the one StatusManager shows), for a
     * look applied on it: false once the guard no longer holds (the screen went away).
     */
    public Single<Boolean> deepDetectAndGetPeltaRelMaskSingle(com.pf.common.utility.ConditionalGuards.Condition condition,
                                                              boolean flip) {
        return Single.defer(() -> {
            if (!condition.isSatisfied()) {
                return Single.just(false);
            }
            long imageId = StatusManager.getInstance().getImageId();
            return deepDetectAndGetPeltaRelMaskSingle(ViewEngine.getInstance().getImageBuffer(imageId), flip);
        });
    }

    /**
     * The main face of a sample photo: the photo's file is decoded and its faces detected off the main
     * thread; no face, an unreadable file or detection switched off answer FaceDataUnit.DEFAULT_FACE,
     * the editor's "no face".
     */
    public Single<FaceData> analyzeSampleFaces(@NonNull PhotoRecord photo, boolean detectionEnabled) {
        return Single.fromCallable(() -> {
            if (!detectionEnabled) {
                return FaceDataUnit.DEFAULT_FACE;
            }
            Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(photo.getPath());
            if (bitmap == null) {
                return FaceDataUnit.DEFAULT_FACE;
            }
            ImageBufferWrapper buffer = new ImageBufferWrapper(bitmap);
            try {
                List<FaceData> faces = detectFaces(buffer, photo.getOrientation());
                int index = getLargestFaceIndex(faces);
                return index < 0 ? FaceDataUnit.DEFAULT_FACE : faces.get(index);
            } finally {
                buffer.release();
            }
        }).subscribeOn(Schedulers.io());
    }
}
