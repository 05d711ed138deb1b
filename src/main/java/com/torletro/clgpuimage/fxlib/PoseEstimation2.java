/*
 * Runs a two-stage pose pipeline on a bitmap through native inference: a detector finds boxes in
 * the whole image, then a pose model reads keypoints inside one box. initModel maps both model
 * files and stores the native handle in modelWrapper, which detectBBox, detectPose and destroy all
 * pass back, so initModel must run first and destroy last. detectBBox letterboxes the whole source
 * into a 320x320 canvas and returns boxes as fractions of the source. detectPose takes one such
 * box, crops and letterboxes it into 192x256, and fills a Landmarks set of 19 points. Both read
 * the shared sourceImage, which must be set beforehand.
 */
package com.torletro.clgpuimage.fxlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Size;
import android.util.SizeF;

import java.nio.ByteBuffer;
import java.util.List;

public class PoseEstimation2 {
    private static final String TAG = "PoseEstimation2";
    /**
     * Read by detectBBox and detectPose; destroy recycles whatever bitmap was passed to
     * setSourceImage, so the caller must not use that bitmap after destroy.
     */
    public Bitmap sourceImage;
    private final static Size detectionInputSize = new Size(320, 320);
    /**
     * Width 192 by height 256 gives the pose input an aspect ratio of 0.75, which detectPose
     * compares against each box to decide how to letterbox it.
     */
    private final static Size poseInputSize = new Size(192, 256);

    /**
     * Both mapped buffers are held in fields, which keeps them reachable for as long as this
     * object lives.
     */
    private ByteBuffer detectionModelBuffer;
    private ByteBuffer poseModelBuffer;
    /**
     * Zero until initModel stores the handle returned by the native side; every native call except
     * postProcessPose takes it.
     */
    private long modelWrapper;

    /**
     * Model file names are appended to this prefix directly, so a path given to setModelPath needs
     * its own trailing separator.
     */
    private String modelPath = "assets://models/";
    private final Context context;

    private final PoseEstimationInference inference = new PoseEstimationInference();

    public PoseEstimation2(Context context) {
        this.context = context;
    }

    // Clamps each box (x, y, w, h) to the image and normalizes it to [0, 1].
    private void alignBox(float[][] boxes, final Size imageSize) {
        for (float[] x:boxes) {
            x[0] = Math.max(0.f, Math.min((float)imageSize.getWidth(), x[0]));
            x[1] = Math.max(0.f, Math.min((float)imageSize.getHeight(), x[1]));
            // Width is clipped to what remains right of the clamped x, so no box runs past the
            // edge: on a 320x240 image, (300, 10, 50, 20) keeps w = 20.
            x[2] = Math.max(0.f, Math.min((float)imageSize.getWidth() - x[0], x[2]));
            x[3] = Math.max(0.f, Math.min((float)imageSize.getHeight() - x[1], x[3]));
            // Dividing after clamping keeps every value in [0, 1]; the example above becomes about
            // (0.94, 0.04, 0.06, 0.08), and the arrays are changed in place.
            x[0] = x[0] / (float)imageSize.getWidth();
            x[1] = x[1] / (float)imageSize.getHeight();
            x[2] = x[2] / (float)imageSize.getWidth();
            x[3] = x[3] / (float)imageSize.getHeight();
        }
    }

    public void destroy() {
        // Releases the native models behind modelWrapper, then recycles the source bitmap, which
        // is the caller's own object from setSourceImage.
        inference.deallocModel(modelWrapper);
        if (sourceImage != null && !sourceImage.isRecycled()) {
            sourceImage.recycle();
            sourceImage = null;
        }
    }

    public float[][] detectBBox() {
        // An explicit AssertionError fires even when JVM assertions are disabled, unlike an assert
        // statement.
        if (sourceImage == null) throw new AssertionError("sourceImage must not be null");
        Bitmap resizedImage = Bitmap.createBitmap(
                detectionInputSize.getWidth(), detectionInputSize.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resizedImage);
        canvas.drawColor(Color.argb(255, 114, 114, 114));
        // Taking the smaller ratio makes the whole image fit: a 640x480 source gives min(0.5,
        // 0.667) = 0.5.
        float scale = Float.min(
                detectionInputSize.getWidth() / (float) sourceImage.getWidth(),
                detectionInputSize.getHeight() / (float) sourceImage.getHeight());
        // Truncated to whole pixels; the 640x480 example yields 320x240, leaving the bottom 80
        // rows as padding.
        Size resizeSize = new Size((int) (sourceImage.getWidth() * scale), (int) (sourceImage.getHeight() * scale));
        // The source is drawn scaled to resizeSize at the origin, and the gray fill only shows where the
        // bitmap does not cover the canvas.
        canvas.drawBitmap(sourceImage, null,
                new android.graphics.Rect(0, 0, resizeSize.getWidth(), resizeSize.getHeight()), null);
        // The detector sees the full 320x320 canvas, padding included.
        float[][] boxes = inference.detectBBox(modelWrapper, resizedImage);
        // alignBox treats the boxes as pixels on the canvas and divides by the image region rather
        // than 320x320, so results are fractions of the source: x = 160 in the 320x240 region
        // becomes 0.5.
        alignBox(boxes, resizeSize);
        return boxes;
    }

    public static class SizeScaler {
        /**
         * Caps the longer side at 500 while keeping the aspect ratio; if both sides are under 500,
         * the same object is returned. Example: 1000x600 becomes 500x300.
         */
        public static Size scaleDown(Size size) {
            float width = (float)size.getWidth();
            float height = (float)size.getHeight();
            float maxSize = 500.f;
            if (width < maxSize && height < maxSize) return size;
            // When width equals height, the else branch runs,
            // which sets height to 500.
            if (width > height) {
                height = height / width * maxSize;
                width = maxSize;
            } else {
                width = width / height * maxSize;
                height = maxSize;
            }
            // Casting truncates, so a derived side can come out one pixel short.
            return new Size((int)width, (int)height);
        }
    }

    public static class Landmark {
        /**
         * Public and mutable; detectPose writes these fields directly instead of building new
         * objects.
         */
        public float x, y, z, visibility, presence, inside_confidence;
        public Landmark() {
            x = 0.0F;
            y = 0.0F;
            z = 0.0F;
            visibility = 0.0F;
            presence = 0.0F;
            inside_confidence = 0.0F;
        }
        public Landmark(Landmark l) {
            this(l.x, l.y, l.z, l.visibility, l.presence, l.inside_confidence);
        }
        public Landmark(float x, float y, float z, float visibility, float presence, float inside_confidence) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.visibility = visibility;
            this.presence = presence;
            this.inside_confidence = inside_confidence;
        }
        /**
         * add and sub combine only x, y and z, keeping this landmark's visibility, presence and
         * inside_confidence.
         */
        public Landmark add(Landmark other) {
            return new Landmark(x + other.x, y + other.y, z + other.z, visibility, presence, inside_confidence);
        }
        public Landmark sub(Landmark other) {
            return new Landmark(x - other.x, y - other.y, z - other.z, visibility, presence, inside_confidence);
        }
        /**
         * Unlike add and sub, averages all six values.
         */
        public Landmark avg(Landmark other) {
            return new Landmark((x + other.x) / 2.0F, (y + other.y) / 2.0F, (z + other.z) / 2.0F,
                    (visibility + other.visibility) / 2.0F, (presence + other.presence) / 2.0F,
                    (inside_confidence + other.inside_confidence) / 2.0F);
        }
        /**
         * Planar distance from x and y only; z is ignored.
         */
        public float distance(Landmark o) {
            return (float) Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y));
        }
        /**
         * Scales x and y only and leaves z as is; the three-argument overload also scales z.
         */
        public Landmark mul(SizeF s) {
            return new Landmark(x * s.getWidth(), y * s.getHeight(), z, visibility, presence, inside_confidence);
        }
        public Landmark mul(float w, float h, float z) {
            return new Landmark(x * w, y * h, this.z * z, visibility, presence, inside_confidence);
        }
        public PointF toPointF() { return new PointF(x, y); }
    }

    /**
     * Exposes the same 19 points as public fields, since the fields of Landmarks are
     * package-private.
     */
    public static class LandmarksWrapper {
        public Landmark nose        = new Landmark();
        public Landmark eyeL        = new Landmark();
        public Landmark eyeR        = new Landmark();
        public Landmark earL        = new Landmark();
        public Landmark earR        = new Landmark();
        public Landmark shoulderL   = new Landmark();
        public Landmark shoulderR   = new Landmark();
        public Landmark elbowL      = new Landmark();
        public Landmark elbowR      = new Landmark();
        public Landmark wristL      = new Landmark();
        public Landmark wristR      = new Landmark();
        public Landmark hipL        = new Landmark();
        public Landmark hipR        = new Landmark();
        public Landmark kneeL       = new Landmark();
        public Landmark kneeR       = new Landmark();
        public Landmark ankleL      = new Landmark();
        public Landmark ankleR      = new Landmark();
        public Landmark torsoUp     = new Landmark();
        public Landmark torsoLow    = new Landmark();
        /**
         * Holds the field objects themselves, so makeAll must run again after any field is
         * reassigned, or the list keeps pointing at the old objects.
         */
        public List<Landmark>       all = com.google.common.collect.Lists.newArrayList();
        public final void makeAll() {
            all = com.google.common.collect.Lists.newArrayList(
                    nose, eyeL, eyeR, earL, earR, shoulderL, shoulderR, elbowL, elbowR, wristL, wristR, hipL, hipR,
                    kneeL, kneeR, ankleL, ankleR, torsoUp, torsoLow
            );
        }
        /**
         * Each landmark is copied, so later edits to either object do not reach the other.
         */
        public LandmarksWrapper(Landmarks landmarks) {
            nose        = new Landmark(landmarks.nose        );
            eyeL        = new Landmark(landmarks.eyeL        );
            eyeR        = new Landmark(landmarks.eyeR        );
            earL        = new Landmark(landmarks.earL        );
            earR        = new Landmark(landmarks.earR        );
            shoulderL   = new Landmark(landmarks.shoulderL   );
            shoulderR   = new Landmark(landmarks.shoulderR   );
            elbowL      = new Landmark(landmarks.elbowL      );
            elbowR      = new Landmark(landmarks.elbowR      );
            wristL      = new Landmark(landmarks.wristL      );
            wristR      = new Landmark(landmarks.wristR      );
            hipL        = new Landmark(landmarks.hipL        );
            hipR        = new Landmark(landmarks.hipR        );
            kneeL       = new Landmark(landmarks.kneeL       );
            kneeR       = new Landmark(landmarks.kneeR       );
            ankleL      = new Landmark(landmarks.ankleL      );
            ankleR      = new Landmark(landmarks.ankleR      );
            torsoUp     = new Landmark(landmarks.torsoUp     );
            torsoLow    = new Landmark(landmarks.torsoLow    );
            makeAll();
        }
    }

    public static class Landmarks {
        Landmark nose        = new Landmark();
        Landmark eyeL        = new Landmark();
        Landmark eyeR        = new Landmark();
        Landmark earL        = new Landmark();
        Landmark earR        = new Landmark();
        Landmark shoulderL   = new Landmark();
        Landmark shoulderR   = new Landmark();
        Landmark elbowL      = new Landmark();
        Landmark elbowR      = new Landmark();
        Landmark wristL      = new Landmark();
        Landmark wristR      = new Landmark();
        Landmark hipL        = new Landmark();
        Landmark hipR        = new Landmark();
        Landmark kneeL       = new Landmark();
        Landmark kneeR       = new Landmark();
        Landmark ankleL      = new Landmark();
        Landmark ankleR      = new Landmark();
        Landmark torsoUp     = new Landmark();
        Landmark torsoLow    = new Landmark();
        /**
         * Holds the same objects as the named fields, so writing through an entry updates that
         * named landmark; it stays empty until makeAll runs, which both constructors do.
         */
        List<Landmark> all = com.google.common.collect.Lists.newArrayList();
        // List order matches the model's keypoint indices (nose = 0 ... torsoLow = 18).
        private void makeAll() {
            all = com.google.common.collect.Lists.newArrayList(
                    nose, eyeL, eyeR, earL, earR, shoulderL, shoulderR, elbowL, elbowR, wristL, wristR, hipL, hipR,
                    kneeL, kneeR, ankleL, ankleR, torsoUp, torsoLow
            );
        }
        public Landmarks() { makeAll(); }
        /**
         * Each field is replaced with a copy before makeAll, so the list refers to the copies
         * rather than to the other object's landmarks.
         */
        public Landmarks(Landmarks other) {
            nose        = new Landmark(other.nose        );
            eyeL        = new Landmark(other.eyeL        );
            eyeR        = new Landmark(other.eyeR        );
            earL        = new Landmark(other.earL        );
            earR        = new Landmark(other.earR        );
            shoulderL   = new Landmark(other.shoulderL   );
            shoulderR   = new Landmark(other.shoulderR   );
            elbowL      = new Landmark(other.elbowL      );
            elbowR      = new Landmark(other.elbowR      );
            wristL      = new Landmark(other.wristL      );
            wristR      = new Landmark(other.wristR      );
            hipL        = new Landmark(other.hipL        );
            hipR        = new Landmark(other.hipR        );
            kneeL       = new Landmark(other.kneeL       );
            kneeR       = new Landmark(other.kneeR       );
            ankleL      = new Landmark(other.ankleL      );
            ankleR      = new Landmark(other.ankleR      );
            torsoUp     = new Landmark(other.torsoUp     );
            torsoLow    = new Landmark(other.torsoLow    );
            makeAll();
        }
        public LandmarksWrapper getLandmarksWrapper() {
            return new LandmarksWrapper(this);
        }
    }

    /**
     * bbox is (x, y, w, h) as fractions of the source, as detectBBox returns it; initModel and
     * setSourceImage must have run.
     */
    public Landmarks detectPose(float[] bbox) {
        if (sourceImage == null) throw new AssertionError("sourceImage must not be null");
        Bitmap resizedImage = Bitmap.createBitmap(
                poseInputSize.getWidth(), poseInputSize.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resizedImage);
        // The gray fill shows in the bars left around the box wherever its aspect ratio differs
        // from 0.75.
        canvas.drawColor(Color.argb(255, 128, 128, 128));
        // Box size in source pixels, truncated.
        Size targetBBox = new Size(
                (int)(bbox[2] * sourceImage.getWidth()),
                (int)(bbox[3] * sourceImage.getHeight())
        );
        // Fit the box into the model input keeping its aspect ratio, centered.
        float bboxAR = (float)targetBBox.getWidth() / targetBBox.getHeight();
        float dstAR = (float)poseInputSize.getWidth() / poseInputSize.getHeight();
        // A 400x300 box has AR 1.333 > 0.75, so it keeps full width and scaleY = 0.75 / 1.333 =
        // 0.5625, giving 192x144.
        float scaleX = bboxAR > dstAR ? 1.f : bboxAR / dstAR;
        float scaleY = bboxAR > dstAR ? dstAR / bboxAR : 1.f;
        Size resizedBBox = new Size(
                (int)(poseInputSize.getWidth() * scaleX),
                (int)(poseInputSize.getHeight() * scaleY)
        );
        // Source rectangle in pixels, taken from the normalized box with truncation.
        int srcLeft = (int)(bbox[0] * sourceImage.getWidth());
        int srcTop = (int)(bbox[1] * sourceImage.getHeight());
        int srcRight = srcLeft + targetBBox.getWidth();
        int srcBottom = srcTop + targetBBox.getHeight();
        android.graphics.Rect srcRect = new android.graphics.Rect(srcLeft, srcTop, srcRight, srcBottom);
        // Integer division centers the box: for 192x144, dstTop = (256 - 144) / 2 = 56.
        int dstLeft = (poseInputSize.getWidth() - resizedBBox.getWidth()) / 2;
        int dstTop = (poseInputSize.getHeight() - resizedBBox.getHeight()) / 2;
        int dstRight = dstLeft + resizedBBox.getWidth();
        int dstBottom = dstTop + resizedBBox.getHeight();
        android.graphics.Rect dstRect = new android.graphics.Rect(dstLeft, dstTop, dstRight, dstBottom);
        canvas.drawBitmap(sourceImage, srcRect, dstRect, null);
        float[] result = inference.detectPose(modelWrapper, resizedImage);

        // The box is passed as left, top, right and bottom in normalized units, together with the
        // source and model input sizes, and the loop below reads result after this call.
        inference.postProcessPose(
                new RectF(bbox[0], bbox[1], bbox[0] + bbox[2], bbox[1] + bbox[3]),
                new SizeF((float)sourceImage.getWidth(), (float)sourceImage.getHeight()),
                new SizeF((float)poseInputSize.getWidth(), (float)poseInputSize.getHeight()), result);
        // Starts with 19 zeroed landmarks, whose list entries are filled in place.
        Landmarks ret = new Landmarks();
        // Each keypoint is 5 floats: x, y, z, visibility, inside confidence.
        for (int i = 0; i < result.length; i += 5) {
            // i/5 picks the list entry for each group of five floats, so i = 10 fills entry 2,
            // eyeR.
            Landmark l = ret.all.get(i/5);
            l.x = result[i    ];
            l.y = result[i + 1];
            l.z = result[i + 2];
            l.visibility = result[i+3];
            // Presence is 1 only when x and y both lie strictly between 0 and 1, so points on or
            // beyond the edge count as absent.
            l.presence = (l.x > 0.f && l.x < 1.f && l.y > 0.f && l.y < 1.f) ? 1.f : 0.f;
            l.inside_confidence = result[i+4];

        }
        return ret;
    }

    public void initModel() {
        // Both file names are appended to modelPath, so setModelPath must be called before this to
        // take effect.
        String detectionFP = modelPath + "rtmdet_260213.tflite";
        String poseFP = modelPath + "dwpose_260413.tflite";
        detectionModelBuffer = com.torletro.clgpuimage.fxlib.MappedFileLoader.mapFile(detectionFP);
        poseModelBuffer = com.torletro.clgpuimage.fxlib.MappedFileLoader.mapFile(poseFP);
        // The handle returned here is what every later inference call passes back.
        modelWrapper = inference.initModel(detectionModelBuffer, poseModelBuffer);
    }

    public void setModelPath(final String modelPath) {
        this.modelPath = modelPath;
    }

    public void setSourceImage(final Bitmap source) {
        // The reference is stored as is, with no copy, and destroy later recycles it.
        sourceImage = source;
    }
}
