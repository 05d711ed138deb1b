/*
 * Finds five landmarks plus two extra points A and B in the held bitmap. It crops a 3:4 window,
 * scales it to 192×256, passes it to NeckTrackerUtils.getLandmarks, and maps the output back to
 * fractions of the bitmap's width and height. detectLandmarks runs two passes: first on a centred
 * window, then on one built around landmarks 1 and 3 of the first result. detectWithPoints and
 * detectRotated build the window from two caller points instead. Every compute step writes
 * cropRect, which the mapping step reads afterwards, and updatePoints then copies the result into
 * landmarkPoints and the A/B fields that the getters return.
 */
package com.torletro.clgpuimage.fxlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.SizeF;

import java.nio.ByteBuffer;

public class NeckLandmarkDetector {
    public String modelDir = "assets://models/";

    public Bitmap bitmap;

    /**
     * Static, so every instance shares this and the other static fields. Row 0 holds x,y pairs:
     * the five landmarks at indices 0–9, then A and B at 10–13.
     */
    public static float[][] landmarks;
    public static FloatPair[] landmarkPoints;
    /**
     * Crop window in bitmap pixels, laid out as width, height, left, top.
     */
    public static final float[] cropRect = new float[4];
    public ByteBuffer modelBuffer;
    public static float pointAX = 0, pointAY = 0, pointBX = 0, pointBY = 0;



    public NeckLandmarkDetector(Context context) {
        landmarkPoints = new FloatPair[5];
        pointAX = 0;
        pointAY = 0;
        pointBX = 0;
        pointBY = 0;
    }

    /**
     * Translating by (-x, -y) puts the window's top-left corner at the output origin, and any part
     * of the window outside the source stays black. Width and height are truncated to int, so a
     * size under 1 makes createBitmap throw.
     */
    public static Bitmap cropBitmap(final Bitmap bmp, float x, float y, float w, float h) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix matWarp = new Matrix();
        matWarp.postTranslate(-x, -y);
        Bitmap bmpDest = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
        Canvas canvasDest = new Canvas(bmpDest);
        canvasDest.drawColor(Color.BLACK);
        canvasDest.drawBitmap(bmp, matWarp, paint);
        return bmpDest;
    }

    /**
     * Rotates around the centre of the window. The angle is given in radians and converted to
     * degrees, and the window is turned by the negative of that angle.
     */
    public static Bitmap cropRotatedBitmap(final Bitmap bmp, float x, float y, float w, float h, float radian) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix matWarp = new Matrix();
        // Moves the window centre to the origin so the rotation turns about it; the second
        // translate puts that centre in the middle of the output.
        matWarp.postTranslate(-x - w * 0.5f, -y - h * 0.5f);
        matWarp.postRotate((float) (-radian / Math.PI * 180.0));
        matWarp.postTranslate(w * 0.5f, h * 0.5f);
        Bitmap bmpDest = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
        Canvas canvasDest = new Canvas(bmpDest);
        canvasDest.drawColor(Color.BLACK);
        canvasDest.drawBitmap(bmp, matWarp, paint);
        return bmpDest;
    }

    public void normalizeLandmarks() {
        // Each model value is read as a fraction of the crop: scaled by the crop size, offset by
        // the crop corner, then divided by the bitmap size. Example: x = 0.5, crop width 300, left
        // 100 and bitmap width 1000 give (150 + 100) / 1000 = 0.25. Values 10–13 are left as
        // returned.
        for (int i = 0; i < 5; i++) {
            landmarks[0][i * 2 + 0] = (landmarks[0][i * 2 + 0] * cropRect[0] + cropRect[2]) / bitmap.getWidth();
            landmarks[0][i * 2 + 1] = (landmarks[0][i * 2 + 1] * cropRect[1] + cropRect[3]) / bitmap.getHeight();
        }

    }

    /**
     * Moves each point so the crop centre (0.5, 0.5) is the origin, turns it by +radian against
     * the -radian turn of cropRotatedBitmap, then moves it back. It then maps the point like
     * normalizeLandmarks. The turn works in crop fractions, not pixels.
     */
    public void rotateLandmarks(float radian) {
        for (int i = 0; i < 5; i++) {
            PointF point = new PointF(landmarks[0][i * 2 + 0], landmarks[0][i * 2 + 1]);
            point.x -= 0.5f;
            point.y -= 0.5f;
            point = rotatePoint(point, radian);
            point.x += 0.5f;
            point.y += 0.5f;
            landmarks[0][i * 2 + 0] = (point.x * cropRect[0] + cropRect[2]) / bitmap.getWidth();
            landmarks[0][i * 2 + 1] = (point.y * cropRect[1] + cropRect[3]) / bitmap.getHeight();
        }
    }

    public void computeCropRect(boolean small) {
        // Takes the largest 3:4 window, centred horizontally and pushed down by h/6. Example: a
        // 1000×800 bitmap gives w = 600, h = 800, left = 200 and top = 400 + 133.3 - 400 ≈ 133.
        if (small) {
            int imgW = bitmap.getWidth();
            int imgH = bitmap.getHeight();
            float w = imgW;
            float h = imgH;
            // keep a 3:4 aspect ratio
            if (imgW >= imgH) {
                w = 3.0f * h / 4.0f;
            } else {
                h = 4.0f * w / 3.0f;
            }
            float y = imgH / 2.0f + 0.16666667f * h - h / 2.0f;
            int x = (int) (0.5f * imgW - w * 0.5f);
            // Only left and top are clamped, so the window can still run past the bottom or right
            // edge; cropBitmap fills that area with black.
            x = Math.min(Math.max(x, 0), imgW);
            y = Math.min(Math.max((int) y, 0), imgH);
            cropRect[0] = w;
            cropRect[1] = h;
            cropRect[2] = x;
            cropRect[3] = (int) y;
        } else {
            // Uses landmarks 1 and 3 of the first pass. The width is three times their pixel
            // spread, and the window is centred on their midpoint moved down by h/6. Example: x =
            // 0.4 and 0.6 on width 1000 give w = 600, h = 800 and a shift of 133.3. There is no
            // clamping here.
            float scaleW = 3.f;
            float w = Math.abs(landmarks[0][2] - landmarks[0][6]) * bitmap.getWidth() * scaleW;
            float x = (landmarks[0][2] + landmarks[0][6]) / 2.0f * bitmap.getWidth();
            float y = (landmarks[0][3] + landmarks[0][7]) / 2.0f * bitmap.getHeight() + 0.16666667f * w * 4.0f / 3.0f;
            float h = 4.0f * w / 3.0f;
            cropRect[0] = w;
            cropRect[1] = h;
            cropRect[2] = x - w / 2.0f;
            cropRect[3] = y - h / 2.0f;
        }
    }

    /**
     * Takes the points as bitmap fractions. Example: x = 0.45 and 0.55 on width 1000 give w = 180
     * and h = 240, with the centre 80 pixels (h/3) below the midpoint. Equal x values give a
     * zero-size window.
     */
    public void computeCropFromPoints(SizeF imgSize, PointF ptA, PointF ptB) {
        float scaleW = 1.8f;
        float w = Math.abs(ptA.x - ptB.x) * imgSize.getWidth() * scaleW;
        float h = w * 4.0f / 3.0f;
        PointF pt = new PointF((ptA.x + ptB.x) * 0.5f * imgSize.getWidth(), (ptA.y + ptB.y) * 0.5f * imgSize.getHeight());
        pt.y += 2.0f / 3.0f * 0.5f * w * 4.0f / 3.0f;
        cropRect[0] = w;
        cropRect[1] = h;
        cropRect[2] = pt.x - 0.5f * w;
        cropRect[3] = pt.y - 0.5f * h;
    }

    public void computeCropRotated(SizeF imgSize, PointF pointA, PointF pointB, float pitchintensity) {
        // The width comes from the points turned about (0, 0) in fraction space, while the centre
        // comes from the unturned points, moved up by h/6.
        PointF pointA_ = rotatePoint(pointA, pitchintensity);
        PointF pointB_ = rotatePoint(pointB, pitchintensity);
        float rect_w = Math.abs(pointA_.x - pointB_.x) * imgSize.getWidth() * 1.25f;

        float rect_h = rect_w * 4.0f / 3.0f;

        PointF pt = new PointF((pointA.x + pointB.x) * 0.5f * imgSize.getWidth(), (pointA.y + pointB.y) * 0.5f * imgSize.getHeight());
        pt.y -= 0.16666667f * rect_w * 4.0f / 3.0f;
        cropRect[0] = rect_w;
        cropRect[1] = rect_h;
        cropRect[2] = pt.x - rect_w * 0.5f;
        cropRect[3] = pt.y - rect_h * 0.5f;
    }


    public PointF getLandmarkPoint4() {
        return new PointF(landmarkPoints[4].offsetX, landmarkPoints[4].offsetY);
    }

    public float getPointBY() {
        return pointBY;
    }
    /**
     * Every slot must have been filled by updatePoints, because the constructor leaves them null.
     */
    public float[] getPointsArray(){
        float[] points = new float[landmarkPoints.length*2];
        for (int i =0; i< landmarkPoints.length; i++){
            points[i * 2] = landmarkPoints[i].offsetX;
            points[i * 2 + 1] = landmarkPoints[i].offsetY;
        }
        return points;
    }

    public PointF getLandmarkPoint1() {
        return new PointF(landmarkPoints[1].offsetX, landmarkPoints[1].offsetY);
    }


    public float getPointBX() {
        return pointBX;

    }



    public PointF getLandmarkPoint3() {
        return new PointF(landmarkPoints[3].offsetX, landmarkPoints[3].offsetY);
    }

    public float getPointAY() {
        return pointAY;
    }

    public float getPointAX() {
        return pointAX;
    }

    public void detectLandmarks() {
        // Keeps the longer side at or under 2048 and replaces the field with the scaled copy. A
        // tall-enough height with an even wider width reaches the second branch, because the width
        // then also exceeds 2048.
        if (bitmap.getHeight() > 2048 && bitmap.getHeight() >= bitmap.getWidth()) {
            float scale = (float) 2048 / bitmap.getHeight();
            int maxImageWidth = 2048;
            float image_width = bitmap.getWidth() * scale;
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) image_width, maxImageWidth, false);
        } else if (bitmap.getWidth() > 2048) {
            float scale = (float) 2048 / bitmap.getWidth();
            int maxImageWidth = 2048;
            float image_height = bitmap.getHeight() * scale;
            bitmap = Bitmap.createScaledBitmap(bitmap, maxImageWidth, (int) image_height, false);
        }
        computeCropRect(true);
        Bitmap inputBitmap = cropBitmap(bitmap, cropRect[2], cropRect[3], cropRect[0], cropRect[1]);
        inputBitmap = Bitmap.createScaledBitmap(inputBitmap, 192, 256, false);

        landmarks = NeckTrackerUtils.getLandmarks(inputBitmap, 192.0f, 256.0f);
        normalizeLandmarks();

        // Builds on landmarks 1 and 3, so the first pass must already be normalized to bitmap
        // fractions.
        computeCropRect(false);
        inputBitmap = cropBitmap(bitmap, cropRect[2], cropRect[3], cropRect[0], cropRect[1]);
        inputBitmap = Bitmap.createScaledBitmap(inputBitmap, 192, 256, false);
        landmarks = NeckTrackerUtils.getLandmarks(inputBitmap, 192.0f, 256.0f);
        normalizeLandmarks();
        updatePoints();
    }

    public void detectWithPoints(PointF pointA, PointF pointB) {
        SizeF imgSize = new SizeF(bitmap.getWidth(), bitmap.getHeight());
        computeCropFromPoints(imgSize, pointA, pointB);
        Bitmap inputBitmap = bitmap;
        // A crop size that truncates to zero would make createBitmap throw, so in that case the
        // whole bitmap is used, and the crop rect is set to cover it for the normalization.
        if ((int) cropRect[0] > 0 && (int) cropRect[1] > 0) {
            inputBitmap = cropBitmap(inputBitmap, cropRect[2], cropRect[3], cropRect[0], cropRect[1]);
        } else {
            cropWholeBitmap();
        }
        inputBitmap = Bitmap.createScaledBitmap(inputBitmap, 192, 256, false);
        landmarks = NeckTrackerUtils.getLandmarks(inputBitmap, 192.0f, 256.0f);
        normalizeLandmarks();
        updatePoints();
    }

    /** Sets the crop rect (width, height, left, top) to the whole bitmap. */
    private void cropWholeBitmap() {
        cropRect[0] = bitmap.getWidth();
        cropRect[1] = bitmap.getHeight();
        cropRect[2] = 0;
        cropRect[3] = 0;
    }

    public void detectRotated(PointF ptA, PointF ptB, float pitchintensity) {

        SizeF imgSize = new SizeF(bitmap.getWidth(), bitmap.getHeight());
        // pitchintensity is in radians; it changes both the window width and the turn of the crop.
        computeCropRotated(imgSize, ptA, ptB, pitchintensity);
        // A crop size that truncates to zero turns the whole bitmap instead.
        if ((int) cropRect[0] <= 0 || (int) cropRect[1] <= 0) {
            cropWholeBitmap();
        }
        Bitmap inputBitmap = cropRotatedBitmap(bitmap, cropRect[2], cropRect[3], cropRect[0], cropRect[1], pitchintensity);
        inputBitmap = Bitmap.createScaledBitmap(inputBitmap, 192, 256, false);
        landmarks = NeckTrackerUtils.getLandmarks(inputBitmap, 192.0f, 256.0f);
        // rotateLandmarks also maps to bitmap fractions, so normalizeLandmarks is not called here.
        rotateLandmarks(pitchintensity);
        updatePoints();
    }

    public void loadModel() {
        modelBuffer = MappedFileLoader.mapFile(modelDir + "v7.4.3_03_2.mnn");
        NeckTrackerUtils.initModel(modelBuffer);
    }

    public void release() {
        NeckTrackerUtils.deallocModel();
        // Clears the field after recycling, so setBitmap must be called again before the next
        // detection.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * landmarks[0] needs at least 14 values; each call creates new FloatPair objects.
     */
    public void updatePoints() {
        for (int i = 0; i < 5; i++) {
            landmarkPoints[i] = new FloatPair();
            landmarkPoints[i].offsetX = landmarks[0][i * 2];
            landmarkPoints[i].offsetY = landmarks[0][i * 2 + 1];
        }
            pointAX = landmarks[0][10];
            pointAY = landmarks[0][11];
            pointBX = landmarks[0][12];
            pointBY = landmarks[0][13];
    }

    /**
     * Rotates about (0, 0); for example, (1, 0) with r = π/2 becomes (0, 1).
     */
    public PointF rotatePoint(PointF p, float r) {
        double curCos = Math.cos((double) r);
        double curSin = Math.sin((double) r);
        return new PointF((float) (p.x * curCos - p.y * curSin), (float) (p.y * curCos + p.x * curSin));
    }

    public void setModelDir(String modelDir){
        this.modelDir = modelDir;
    }
    public void setBitmap(Bitmap bitmap){
        // A recycled bitmap is ignored and the current one is kept, while null is accepted.
        if (bitmap != null && bitmap.isRecycled()) return;
        this.bitmap = bitmap;

    }
}
