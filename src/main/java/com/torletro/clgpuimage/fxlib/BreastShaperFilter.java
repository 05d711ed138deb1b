/*
 * Feeds a body-reshaping fragment shader with two breast centres, six edge landmarks, a radius,
 * per-side intensities, the image size and several flags, and can optionally bind a mask texture.
 * The vertex stage is an inline pass-through shader, and the fragment source is read from an
 * asset. Callers fill public fields through the setters. onInit resolves one uniform location per
 * parameter from the compiled program, and onDrawArraysPre uploads every value before each draw.
 * Until onInit runs, every location field holds 0, so onInit must run before any draw.
 */
package com.torletro.clgpuimage.fxlib;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.SizeF;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.clgpuimage.TextureLoader;

/**
 * Parameters for a fragment shader loaded from the asset GLSL/BreastShaperFragment.glsl. Every
 * field below is pushed to the shader on each onDrawArraysPre call, so a setter takes effect at the
 * next draw.
 */
public class BreastShaperFilter extends BaseGpuFilter {

    /**
     * Sent unchanged to the "radius" uniform, with no clamping.
     */
    public float radius;
    public boolean drawCircle;
    public boolean drawPoint;
    /**
     * Raw per-side strength; the value uploaded can differ from what is stored here (see
     * onDrawArraysPre).
     */
    public float intensityLeft;
    public float intensityRight;
    /**
     * Each point array holds x then y and starts at 0.5, 0.5. The arrays are final, so setters
     * overwrite their contents instead of replacing them.
     */
    public final float[] leftCenter = {0.5f, 0.5f};
    public final float[] rightCenter = {0.5f, 0.5f};
    /**
     * Uniform locations filled by onInit. Under OpenGL ES rules, a name the program lacks gives
     * -1, and uploads to -1 are silently ignored.
     */
    public int intensityLeftLocation;
    public int intensityRightLocation;
    public int radiusLocation;
    public int leftCenterLocation;
    public int rightCenterLocation;
    public int drawCircleLocation;
    public int drawPointLocation;
    public int aspectRatioLocation;

    /**
     * Uploaded as 1 or 0 to the uniform named "isSidePose", not "sidePose".
     */
    public boolean sidePose;
    public int sidePoseLocation;
    public final float [] breastCenterForSidePose = {0.5f, 0.5f};
    public int breastCenterForSidePoseLocation;

    /**
     * Width then height. It feeds both the "imgSize" vector and the aspectRatio quotient.
     */
    public final float [] imageSize = {0.0f, 0.0f};
    public int imageSizeLocation;

    /**
     * Defaults to 1 and is passed through unchanged.
     */
    public float circleRatio = 1.0f;
    public int circleRatioLocation;

    /**
     * Unlike the other flags, false is uploaded as -1, not 0.
     */
    public boolean rightShoulderFront;
    public int rightShoulderFrontLocation;

    public boolean onlyOneSide;
    public int onlyOneSideLocation;

    /**
     * Set to true only by setMaskTexture. Nothing in this class sets it back to false, and it
     * drives the "freeze" uniform.
     */
    public boolean hasMask;
    /**
     * Location of the sampler "inputImageTextureMask", which receives texture unit 3, not the
     * texture id.
     */
    public int maskTextureLocation;

    /**
     * -1 marks "no mask texture". onDrawArraysPre only binds a texture when the value differs from
     * -1.
     */
    public int maskTexture = -1;

    /**
     * The "freeze" uniform receives hasMask, so it reflects whether setMaskTexture was ever
     * called, not whether a mask is currently bound.
     */
    public int freezeLocation;

    /**
     * Six landmark pairs follow, each uploaded under a GLSL name identical to its field name.
     */
    public final float[] rightBreastLeft = {0.5f, 0.5f};
    public int rightBreastLeftLocation;

    public final float[] rightBreastTop = {0.5f, 0.5f};
    public int rightBreastTopLocation;

    public final float[] rightBreastBottom = {0.5f, 0.5f};
    public int rightBreastBottomLocation;

    public final float[] leftBreastRight = {0.5f, 0.5f};
    public int leftBreastRightLocation;

    public final float[] leftBreastTop = {0.5f, 0.5f};
    public int leftBreastTopLocation;

    public final float[] leftBreastBottom = {0.5f, 0.5f};
    public int leftBreastBottomLocation;

    /**
     * The inline vertex shader copies position to gl_Position and passes the xy of
     * inputTextureCoordinate on as textureCoordinate.
     */
    public BreastShaperFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                TextureLoader.loadAssetString(context, "GLSL/BreastShaperFragment.glsl"));
    }

    /**
     * Uses the raw intensities, not the halved values that onDrawArraysPre sends for non-positive
     * input.
     */
    public float getMaxIntensity() {
        return Math.max(intensityLeft, intensityRight);
    }

    /**
     * Copies the coordinates rather than keeping the PointF, so later changes to the caller's
     * point have no effect. A null argument throws NullPointerException.
     */
    public void setBreastCenterForSidePose(PointF point) {
        breastCenterForSidePose[0] = point.x;
        breastCenterForSidePose[1] = point.y;
    }

    public void setCircleRatio(float circleRatio) {
        this.circleRatio = circleRatio;
    }

    /**
     * The aspect ratio in onDrawArraysPre divides width by height. Both start at 0, so before this is
     * called the ratio is 0/0, which is NaN.
     */
    public void setImageSize(SizeF size) {
        imageSize[0] = size.getWidth();
        imageSize[1] = size.getHeight();
    }

    /**
     * Sets both sides to the same value. For example, setIntensity(-0.4f) stores -0.4 on each
     * side, and each side is uploaded as -0.2.
     */
    public void setIntensity(float value) {
        intensityLeft = value;
        intensityRight = value;
    }

    public void setDrawCircle(boolean drawCircle) {
        this.drawCircle = drawCircle;
    }

    public void setDrawPoint(boolean drawPoint) {
        this.drawPoint = drawPoint;
    }

    public void setLeftBreastBottom(PointF p) {
        leftBreastBottom[0] = p.x;
        leftBreastBottom[1] = p.y;
    }

    public void setLeftBreastRight(PointF p) {
        leftBreastRight[0] = p.x;
        leftBreastRight[1] = p.y;
    }

    public void setLeftBreastTop(PointF p) {
        leftBreastTop[0] = p.x;
        leftBreastTop[1] = p.y;
    }

    public void setLeftCenter(PointF p) {
        leftCenter[0] = p.x;
        leftCenter[1] = p.y;
    }

    /**
     * Always sets hasMask, even for -1. Passing -1 therefore enables "freeze" while
     * onDrawArraysPre skips binding any texture.
     */
    public void setMaskTexture(int maskTexture) {
        this.hasMask = true;
        this.maskTexture = maskTexture;
    }

    public void setOnlyOneSide(boolean onlyOneSide) {
        this.onlyOneSide = onlyOneSide;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setRightBreastBottom(PointF p) {
        rightBreastBottom[0] = p.x;
        rightBreastBottom[1] = p.y;
    }

    public void setRightBreastLeft(PointF p) {
        rightBreastLeft[0] = p.x;
        rightBreastLeft[1] = p.y;
    }

    public void setRightBreastTop(PointF p) {
        rightBreastTop[0] = p.x;
        rightBreastTop[1] = p.y;
    }

    public void setRightCenter(PointF p) {
        rightCenter[0] = p.x;
        rightCenter[1] = p.y;
    }

    public void setRightShoulderFront(boolean rightShoulderFront) {
        this.rightShoulderFront = rightShoulderFront;
    }

    public void setSidePose(boolean sidePose) {
        this.sidePose = sidePose;
    }

    @Override
    public void onDrawArraysPre() {
        // The mask is bound on unit 3, and the sampler is told to read unit 3. After this step,
        // GL_TEXTURE3 remains the active unit.
        if (maskTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.maskTexture);
            GLES20.glUniform1i(maskTextureLocation, 3);
        }
        // Recomputed on every draw. For example, a 1080 x 1920 image gives 1080 / 1920 = 0.5625.
        GLES20.glUniform1f(aspectRatioLocation, imageSize[0] / imageSize[1]);
        GLES20.glUniform1f(circleRatioLocation, circleRatio);
        // Non-positive intensities are applied at half strength.
        final float li = (intensityLeft > 0.0f) ? intensityLeft : (intensityLeft * 0.5f);
        // Worked values: 0.6 stays 0.6, -0.4 becomes -0.2, and 0 stays 0.
        GLES20.glUniform1f(intensityLeftLocation, li);
        final float ri = (intensityRight > 0.0f) ? intensityRight : (intensityRight * 0.5f);
        GLES20.glUniform1f(intensityRightLocation, ri);
        GLES20.glUniform1f(radiusLocation, radius);
        GLES20.glUniform2f(rightCenterLocation, rightCenter[0], rightCenter[1]);
        GLES20.glUniform2f(leftCenterLocation, leftCenter[0], leftCenter[1]);
        // The booleans are sent as floats through glUniform1f, with 1 for true and 0 for false.
        GLES20.glUniform1f(drawCircleLocation, drawCircle ? 1.0f : 0.0f);
        GLES20.glUniform1f(drawPointLocation, drawPoint ? 1.0f : 0.0f);
        GLES20.glUniform1f(sidePoseLocation, sidePose ? 1.0f : 0.0f);
        GLES20.glUniform2f(breastCenterForSidePoseLocation, breastCenterForSidePose[0], breastCenterForSidePose[1]);
        GLES20.glUniform2f(imageSizeLocation, imageSize[0], imageSize[1]);
        // Sends 1 for true and -1 for false.
        GLES20.glUniform1f(rightShoulderFrontLocation, rightShoulderFront ? 1.0f : -1.0f);
        GLES20.glUniform1f(onlyOneSideLocation, onlyOneSide ? 1.0f : 0.0f);
        GLES20.glUniform1f(freezeLocation, hasMask ? 1.0f : 0.0f);

        // The landmark pairs are uploaded last, each from its two-element array.
        GLES20.glUniform2f(rightBreastLeftLocation, rightBreastLeft[0], rightBreastLeft[1]);

        GLES20.glUniform2f(rightBreastTopLocation, rightBreastTop[0], rightBreastTop[1]);

        GLES20.glUniform2f(rightBreastBottomLocation, rightBreastBottom[0], rightBreastBottom[1]);

        GLES20.glUniform2f(leftBreastRightLocation, leftBreastRight[0], leftBreastRight[1]);

        GLES20.glUniform2f(leftBreastTopLocation, leftBreastTop[0], leftBreastTop[1]);

        GLES20.glUniform2f(leftBreastBottomLocation, leftBreastBottom[0], leftBreastBottom[1]);
    }

    @Override
    public void onInit() {
        // Every uniform lookup below follows super.onInit() and queries the program returned by
        // getProgram().
        super.onInit();
        aspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
        intensityLeftLocation = GLES20.glGetUniformLocation(getProgram(), "intensityLeft");
        intensityRightLocation = GLES20.glGetUniformLocation(getProgram(), "intensityRight");
        radiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius");
        rightCenterLocation = GLES20.glGetUniformLocation(getProgram(), "rightCenter");
        leftCenterLocation = GLES20.glGetUniformLocation(getProgram(), "leftCenter");
        drawCircleLocation = GLES20.glGetUniformLocation(getProgram(), "drawCircle");
        drawPointLocation = GLES20.glGetUniformLocation(getProgram(), "drawPoint");
        // Several GLSL names differ from the Java fields: sidePose maps to "isSidePose", imageSize
        // to "imgSize", the mask to "inputImageTextureMask", and hasMask to "freeze".
        sidePoseLocation = GLES20.glGetUniformLocation(getProgram(), "isSidePose");
        breastCenterForSidePoseLocation = GLES20.glGetUniformLocation(getProgram(), "breastCenterForSidePose");
        imageSizeLocation = GLES20.glGetUniformLocation(getProgram(), "imgSize");
        circleRatioLocation = GLES20.glGetUniformLocation(getProgram(), "circleRatio");
        rightShoulderFrontLocation = GLES20.glGetUniformLocation(getProgram(), "isRightShoulderFront");
        onlyOneSideLocation = GLES20.glGetUniformLocation(getProgram(), "onlyOneSide");
        maskTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTextureMask");
        // Renaming a uniform in the asset shader without changing it here leaves that location at
        // -1, and its value then silently stops reaching the shader.
        freezeLocation = GLES20.glGetUniformLocation(getProgram(), "freeze");
        rightBreastLeftLocation = GLES20.glGetUniformLocation(getProgram(), "rightBreastLeft");
        rightBreastTopLocation = GLES20.glGetUniformLocation(getProgram(), "rightBreastTop");
        rightBreastBottomLocation = GLES20.glGetUniformLocation(getProgram(), "rightBreastBottom");
        leftBreastRightLocation = GLES20.glGetUniformLocation(getProgram(), "leftBreastRight");
        leftBreastTopLocation = GLES20.glGetUniformLocation(getProgram(), "leftBreastTop");
        leftBreastBottomLocation = GLES20.glGetUniformLocation(getProgram(), "leftBreastBottom");
    }

}
