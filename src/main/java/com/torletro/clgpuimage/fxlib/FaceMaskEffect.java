/*
 * Builds a face-shaped mask from facial landmarks and draws it through the GPU filter pipeline. On
 * each draw, FaceMaskEffect asks createMaskBitmap for a bitmap, scales it to the output size,
 * passes it to TextureLoader.loadTexture with the incoming texture id, then lets the base filter
 * draw. With no faces, nothing is drawn. FaceOutlineEffect overrides createMaskBitmap to pick one
 * face whose landmarks 64..81 lie inside region, and fills a smooth white contour through them.
 * FaceMaskBorderFilter is a separate shader filter that feeds the image size, border width, an
 * angle flag and a mask texture on unit 3 to its fragment shader.
 */
package com.torletro.clgpuimage.fxlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.SizeF;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.clgpuimage.TextureLoader;

import java.nio.FloatBuffer;
import java.util.Collections;
import java.util.List;

public class FaceMaskEffect extends BaseGpuFilter {
    /**
     * Normalized bounds, compared against landmark coordinates divided by size, so a face counts
     * only if every checked point falls within these fractions of the image.
     */
    public RectF region = new RectF();
    /**
     * Pixel size of the landmark coordinate space; FaceOutlineEffect also uses it as its mask
     * bitmap size, and a zero side makes it fall back to the base mask.
     */
    public SizeF size = new SizeF(0.0f, 0.0f);
    public PFFXEffect.FaceLandmarks landmarkData = new PFFXEffect.FaceLandmarks();

    public void setRegion(RectF rect) {
        this.region = rect;
    }

    public void setSize(SizeF value) {
        this.size = value;
    }

    public static class FaceMaskBorderFilter extends BaseGpuFilter {
        public int maskTextureId;
        public int aspectLocation;
        public int borderWidthLocation;
        public int isRightAndLeftLocation;
        public int imageWidthLocation;
        public int imageHeightLocation;
        public int maskValueLocation;
        public int maskTextureLocation;
        public float borderWidth = 0.03f;
        public float angle;
        public float maskValue = 1.f;
        public SizeF imageSize = new SizeF(0.0f, 0.0f);

        public FaceMaskBorderFilter(Context context) {
            // The vertex stage only passes position and texture coordinate through; all masking
            // and border work happens in the asset fragment shader.
            super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                    TextureLoader.loadAssetString(context, "GLSL/FaceMaskWithBorderFragment.glsl"));
        }

        /**
         * Only records the id; the bind to unit 3 happens in onDrawArraysPre.
         */
        private void bindMaskTexture(final int textureID) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            maskTextureId = textureID;
        }

        public void setImageSize(SizeF size) {
            imageSize = size;
        }

        public void queueMaskTexture(final int maskTextureID) {
            // Passes the id update to runOnDraw instead of assigning maskTextureId directly.
            runOnDraw(() -> bindMaskTexture(maskTextureID));
        }

        @Override
        public void onDestroy() {
            // Deleting id 0, the field's default, is ignored by GL, so destroying before any mask
            // was queued is harmless.
            GLES20.glDeleteTextures(1, new int[]{maskTextureId}, 0);
            // -1 marks the released state so onDrawArraysPre skips binding the deleted id.
            maskTextureId = -1;
            super.onDestroy();
        }

        @Override
        public void onDrawArraysPre() {
            // With the default 0x0 imageSize this is 0/0, which gives NaN, so setImageSize is
            // expected before drawing.
            GLES20.glUniform1f(aspectLocation, imageSize.getWidth() / imageSize.getHeight());
            GLES20.glUniform1f(borderWidthLocation, borderWidth);
            // Flag is 0 only for angles strictly between 45 and 90; for example 60 gives 0, while
            // exactly 45 or 90 gives 1.
            GLES20.glUniform1f(isRightAndLeftLocation, (angle > 45.f && angle < 90.f) ? 0.0f : 1.0f);
            GLES20.glUniform1f(imageWidthLocation, imageSize.getWidth());
            GLES20.glUniform1f(imageHeightLocation, imageSize.getHeight());
            GLES20.glUniform1f(maskValueLocation, maskValue);
            if (maskTextureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId);
                GLES20.glUniform1i(maskTextureLocation, 3);
            }
        }

        @Override
        public void onInit() {
            super.onInit();

            // Locations are read after super.onInit so the program exists; a name the shader lacks
            // yields -1, and GL ignores glUniform calls on -1.
            aspectLocation = GLES20.glGetUniformLocation(this.getProgram(), "aspect");
            borderWidthLocation = GLES20.glGetUniformLocation(this.getProgram(), "borderWidth");
            isRightAndLeftLocation = GLES20.glGetUniformLocation(this.getProgram(), "isRightAndLeft");
            maskTextureLocation = GLES20.glGetUniformLocation(this.getProgram(), "userMaskTexture");
            imageWidthLocation = GLES20.glGetUniformLocation(this.getProgram(), "imageWidth");
            imageHeightLocation = GLES20.glGetUniformLocation(this.getProgram(), "imageHeight");
            maskValueLocation = GLES20.glGetUniformLocation(this.getProgram(), "maskValue");
        }
    }

    public Bitmap createMaskBitmap() {
        // A 1x1 placeholder that onDraw stretches to the full output size.
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onDraw(int textureID, FloatBuffer shapeBuffer, FloatBuffer textureBuffer) {
        // Returning before super.onDraw means a frame with no detected faces renders nothing from
        // this filter.
        if (landmarkData.faces.isEmpty()) {
            return;
        }

        Bitmap bitmap = createMaskBitmap();
        // Filtering is off, so the mask is scaled with nearest-neighbour sampling and its edges
        // stay hard.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, outputWidth, outputHeight, false);
        TextureLoader.loadTexture(scaledBitmap, textureID, false);

        super.onDraw(textureID, shapeBuffer, textureBuffer);
    }

    public static class FaceOutlineEffect extends FaceMaskEffect {
        @Override
        public Bitmap createMaskBitmap() {
            if (size.getWidth() == 0.0f || size.getHeight() == 0.0f) {
                return super.createMaskBitmap();
            }

            List<PointF> finalFace = Collections.emptyList();
            // Starting at 1.0 admits only faces whose average normalized y is below 1; the strict
            // comparison keeps the earlier face on ties.
            float minDistance = 1.0f;
            for (int f = 0; f < landmarkData.faces.size(); f++) {
                List<PointF> facePoints = landmarkData.faces.get(f);
                boolean isFaceInside = true;

                float distance = 0.0f;
                final int LEFT_CHEECK = 64, RIGHT_CHEEK = 81;
                for (int i = LEFT_CHEECK; i <= RIGHT_CHEEK; i++) {
                    // Example: with size 1000x800, a landmark at (500, 400) becomes (0.5, 0.5)
                    // before the region test.
                    float x = facePoints.get(i).x / size.getWidth(), y = facePoints.get(i).y / size.getHeight();
                    distance += y;
                    if ((region.left > x || x > region.right) || (region.top > y || y > region.bottom)) {
                        isFaceInside = false;
                        // On break the partial sum is left behind, because the face is rejected
                        // anyway.
                        break;
                    }
                }

                if (isFaceInside) {
                    // Dividing by 18 works because the loop covers exactly points 64..81 when it
                    // does not break. The smallest average marks the face highest in the image.
                    distance /= 18.0f; // Average normalized y-position of points 64..81.
                    if (distance < minDistance) {
                        minDistance = distance;
                        finalFace = facePoints;
                    }
                }
            }

            if (finalFace.isEmpty()) {
                // No face passed the region test, so a small all-white bitmap is returned instead.
                Bitmap blackBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(blackBitmap);
                canvas.drawColor(Color.WHITE);
                return blackBitmap;
            }

            final int LEFT_CHEECK = 65, RIGHT_CHEEK = 80;
            // The bitmap uses pixel coordinates, so landmarks are drawn unscaled and size must
            // match their space.
            Bitmap bitmap = Bitmap.createBitmap((int) size.getWidth(), (int) size.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Path path = new Path();
            PointF lastPoint = new PointF();
            path.moveTo(finalFace.get(LEFT_CHEECK).x, finalFace.get(LEFT_CHEECK).y);
            // Each pass adds one cubic segment from point i to i+1, so the contour runs from 65
            // through 81 and the face list needs at least 82 points.
            for (int i = LEFT_CHEECK; i <= RIGHT_CHEEK; i++) {
                PointF cpoint = finalFace.get(i), npoint = finalFace.get(i + 1);
                float tension1 = 0.0f, tension2 = 0.0f;
                if (i > LEFT_CHEECK) {
                    // Tension is 0.2 only when the vertical step changes between neighbouring
                    // segments; on the first pass lastPoint equals cpoint, so the term vanishes.
                    tension1 = ((npoint.y - cpoint.y) != (cpoint.y - lastPoint.y) ? 0.2f : 0.0f);
                } else {
                    lastPoint = cpoint;
                }
                PointF nnpoint;
                if (i < RIGHT_CHEEK) {
                    nnpoint = finalFace.get(i + 2);
                    tension2 = ((nnpoint.y - npoint.y) != (npoint.y - cpoint.y) ? 0.2f : 0.0f);
                } else {
                    // On the last segment there is no point after 81, so the second control point
                    // gets no bend.
                    nnpoint = npoint;
                    tension2 = 0.0f;
                }
                // Control points sit one and two thirds along the chord. Example: cpoint (0,0) and
                // npoint (3,6) with zero tension give (1,2) and (2,4).
                PointF cpoint1 = new PointF(cpoint.x + (npoint.x - cpoint.x) / 3.0f, cpoint.y - (cpoint.y - npoint.y) / 3.0f - (lastPoint.y - cpoint.y) * tension1);
                PointF cpoint2 = new PointF(cpoint.x + (npoint.x - cpoint.x) * 2.0f / 3.0f, cpoint.y - (cpoint.y - npoint.y) * 2.0f / 3.0f + (npoint.y - nnpoint.y) * tension2);
                path.cubicTo(cpoint1.x, cpoint1.y, cpoint2.x, cpoint2.y, finalFace.get(i + 1).x, finalFace.get(i + 1).y);
                lastPoint = cpoint;
            }
            // Closing joins point 81 back to 65. The default Paint style fills the enclosed face
            // area in white.
            path.close();
            Paint resetPaint = new Paint();
            resetPaint.setColor(Color.WHITE);
            canvas.drawPath(path, resetPaint);
            return bitmap;
        }
    }
}
