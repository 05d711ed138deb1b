/*
 * Supplies a fragment shader, loaded from the NeckShaperFragment.glsl asset, with five point
 * positions, the image size, two intensities, two flags, an optional mask texture and four 2×2
 * rotation matrices. Callers store values through the setters at any time. onDraw uploads every
 * value as a uniform on each draw, so a change takes effect on the next frame. onInit must run
 * first, because it looks up the uniform locations that onDraw writes to.
 */
package com.torletro.clgpuimage.fxlib;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.SizeF;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.clgpuimage.TextureLoader;

public class NeckShaperFilter extends BaseGpuFilter {
    /**
     * Positions are fractions of the image and default to its centre; onDraw scales them by
     * imgSize before taking angles.
     */
    public final float[] leftShoulder = new float[]{0.5f, 0.5f};
    public final float[] rightShoulder = new float[]{0.5f, 0.5f};
    public final float[] leftNeck = new float[]{0.5f, 0.5f};
    public final float[] rightNeck = new float[]{0.5f, 0.5f};
    public final float[] clavicle = new float[]{0.5f, 0.5f};
    /**
     * Holds the size in pixels. While it stays 0×0, both angles in onDraw are atan2(0, 0) = 0.
     */
    public final float[] imgSize = new float[]{0f, 0f};
    public float intensityLeft;
    public float intensityRight;
    public int leftShoulderLoc;
    public int rightShoulderLoc;
    public int leftNeckLoc;
    public int rightNeckLoc;
    public int clavicleLoc;
    public int imgSizeLoc;
    public int leftRotateMLoc;
    public int leftRotateMInvLoc;
    public int rightRotateMLoc;
    public int rightRotateMInvLoc;
    public int maskLoc;

    /**
     * A value of -1 means no mask, and onDraw then leaves texture unit 3 untouched.
     */
    public int maskTextureId = -1;

    public int intensityLeftLoc;
    public int intensityRightLoc;

    public int isDrawLoc;
    public boolean isDraw;
    /**
     * Only setMaskTexture sets this flag.
     */
    public boolean freeze;
    public int freezeLoc;



    public NeckShaperFilter(Context context) {
        // The vertex shader passes the position through and forwards the xy of the texture
        // coordinate.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                TextureLoader.loadAssetString(context, "GLSL/NeckShaperFragment.glsl"));
    }

    /**
     * setIntensity gives both sides the same value; the max only matters when the public fields
     * are set apart.
     */
    public float getIntensity() {
        return Math.max(intensityLeft, intensityRight);
    }


    public void setClavicle(PointF point) {
        clavicle[0] = point.x;
        clavicle[1] = point.y;
    }

    public void setImgSize(SizeF size) {
        imgSize[0] = size.getWidth();
        imgSize[1] = size.getHeight();
    }

    public void setIntensity(float intensity) {
        this.intensityLeft = intensity;
        this.intensityRight = intensity;
    }

    public void setDraw(boolean isDraw) {
        this.isDraw = isDraw;
    }

    public void setMaskTexture(int textureId) {
        freeze = true;
        maskTextureId = textureId;
    }

    public void setLeftNeck(PointF point) {
        this.leftNeck[0] = point.x;
        this.leftNeck[1] = point.y;
    }

    public void setRightNeck(PointF point) {
        this.rightNeck[0] = point.x;
        this.rightNeck[1] = point.y;
    }

    public void setLeftShoulder(PointF point) {
        this.leftShoulder[0] = point.x;
        this.leftShoulder[1] = point.y;
    }

    public void setRightShoulder(PointF point) {
        this.rightShoulder[0] = point.x;
        this.rightShoulder[1] = point.y;
    }

    @Override
    public void onDraw() {
        if (maskTextureId != -1) {
            // The sampler is given 3 to match GL_TEXTURE3.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId);
            GLES20.glUniform1i(this.maskLoc, 3);
        }

        GLES20.glUniform1f(intensityLeftLoc, intensityLeft);
        GLES20.glUniform1f(intensityRightLoc, intensityRight);

        // shoulder positions
        GLES20.glUniform2f(rightShoulderLoc, rightShoulder[0], rightShoulder[1]);
        GLES20.glUniform2f(leftShoulderLoc, leftShoulder[0], leftShoulder[1]);

        // neck positions
        GLES20.glUniform2f(rightNeckLoc, rightNeck[0], rightNeck[1]);
        GLES20.glUniform2f(leftNeckLoc, leftNeck[0], leftNeck[1]);

        // clavicle position
        GLES20.glUniform2f(clavicleLoc, clavicle[0], clavicle[1]);

        // image dimensions
        GLES20.glUniform2f(imgSizeLoc, imgSize[0], imgSize[1]);

        // mask freeze flag and draw flag
        GLES20.glUniform1f(freezeLoc, freeze ? 1.0f : 0.0f);
        // Boolean flags are sent as floats, 1.0 for true and 0.0 for false.
        GLES20.glUniform1f(isDrawLoc, isDraw ? 1.0f : 0.0f);

        // rotation angle from each neck point to the clavicle, in pixel space
        double radian = Math.atan2(
                clavicle[1] * imgSize[1] - leftNeck[1] * imgSize[1],
                clavicle[0] * imgSize[0] - leftNeck[0] * imgSize[0]);
        // Example: leftNeck (0.4, 0.3) and clavicle (0.5, 0.5) on 2000×1000 give atan2(200, 200) =
        // π/4, while unscaled fractions would give atan2(0.2, 0.1) ≈ 1.11. The Inv uniform
        // receives the matrix for the negated angle.
        GLES20.glUniformMatrix2fv(leftRotateMLoc, 1, false, PoseEstimation2Utils.rotationMatrix2x2((float) radian), 0);
        GLES20.glUniformMatrix2fv(leftRotateMInvLoc, 1, false, PoseEstimation2Utils.rotationMatrix2x2((float) -radian), 0);

        radian = Math.atan2(
                clavicle[1] * imgSize[1] - rightNeck[1] * imgSize[1],
                clavicle[0] * imgSize[0] - rightNeck[0] * imgSize[0]);
        GLES20.glUniformMatrix2fv(rightRotateMLoc, 1, false, PoseEstimation2Utils.rotationMatrix2x2((float) radian), 0);
        GLES20.glUniformMatrix2fv(rightRotateMInvLoc, 1, false, PoseEstimation2Utils.rotationMatrix2x2((float) -radian), 0);

    }


    @Override
    public void onInit() {
        // The program handle is read only after super.onInit. A name the shader does not use
        // returns location -1, and OpenGL ES ignores glUniform calls on -1.
        super.onInit();


        int programHandle = getProgram();
        intensityLeftLoc = GLES20.glGetUniformLocation(programHandle, "intensityLeft");
        intensityRightLoc = GLES20.glGetUniformLocation(programHandle, "intensityRight");

        leftShoulderLoc = GLES20.glGetUniformLocation(programHandle, "leftShoulder");
        rightShoulderLoc = GLES20.glGetUniformLocation(programHandle, "rightShoulder");
        leftNeckLoc = GLES20.glGetUniformLocation(programHandle, "leftNeck");
        rightNeckLoc = GLES20.glGetUniformLocation(programHandle, "rightNeck");
        clavicleLoc = GLES20.glGetUniformLocation(programHandle, "clavicle");
        imgSizeLoc = GLES20.glGetUniformLocation(programHandle, "imgSize");
        maskLoc = GLES20.glGetUniformLocation(programHandle, "inputImageTextureMask");
        freezeLoc = GLES20.glGetUniformLocation(programHandle, "freeze");
        isDrawLoc = GLES20.glGetUniformLocation(programHandle, "isDraw");
        leftRotateMLoc = GLES20.glGetUniformLocation(programHandle, "leftRotateM");
        leftRotateMInvLoc = GLES20.glGetUniformLocation(programHandle, "leftRotateMInv");
        rightRotateMLoc = GLES20.glGetUniformLocation(programHandle, "rightRotateM");
        rightRotateMInvLoc = GLES20.glGetUniformLocation(programHandle, "rightRotateMInv");
    }

}
