/*
 * Runs a GPU shoulder-warp pass that takes both elbow points, a warp range and a draw flag in
 * addition to both shoulders. The constructor pairs a pass-through vertex shader with a fragment
 * shader loaded from assets. onInit caches the uniform locations after the base class sets up the
 * program, and onDraw uploads every value on each call. Public fields and setters hold the values
 * between frames, and onInit must run before onDraw, which writes through the cached locations.
 */
package com.torletro.clgpuimage.fxlib;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.SizeF;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.clgpuimage.TextureLoader;

public class SquareShoulderShaperFilter  extends BaseGpuFilter {
    
    public int intensityLeftLocation;
    public int intensityRightLocation;
    public int rightShoulderLocation;
    public int leftShoulderLocation;
    public int rightElbowLocation;
    public int leftElbowLocation;
    public int imgSizeLocation;
    public int inputImageTextureMaskLocation;
    public int freezeLocation;
    public int warpRangeLocation;
    public int drawEnabledLocation;
    public int rotateMLocation;

    public float intensityLeft;
    public float intensityRight;
    /**
     * The shoulder and elbow points are x,y pairs that start at 0.5,0.5. They are passed to the
     * shader unchanged, and only the shoulders feed the angle in onDraw.
     */
    public final float[] leftShoulder = new float[]{0.5f, 0.5f};
    public final float[] rightShoulder = new float[]{0.5f, 0.5f};
    public final float[] leftElbow = new float[]{0.5f, 0.5f};
    public final float[] rightElbow = new float[]{0.5f, 0.5f};
    /**
     * Stays 0,0 until setImgSize is called. Unlike in the angle computation, it is only forwarded
     * to the shader here and is not used in any math on the Java side.
     */
    public final float[] imgSize = new float[]{0.0f, 0.0f};
    /**
     * -1 marks the absence of a mask. onDraw binds a texture only when some other id has been set.
     */
    public int maskTexture = -1;
    public boolean freeze;
    public float warpRange;
    public boolean drawEnabled;

    public SquareShoulderShaperFilter(final Context context) {
        super("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                TextureLoader.loadAssetString(context, "GLSL/SquareShoulderShaperFragment.glsl"));
    }

    /**
     * Compares the signed values, so left -0.8 and right 0.2 return 0.2 rather than the stronger
     * negative value.
     */
    public float maxIntensity() {
        return Math.max(intensityLeft, intensityRight);
    }
    
    public void setImgSize(SizeF imgSize) {
        this.imgSize[0] = imgSize.getWidth();
        this.imgSize[1] = imgSize.getHeight();
    }
    
    public void setLeftElbow(PointF point) {
        this.leftElbow[0] = point.x;
        this.leftElbow[1] = point.y;
    }

    public void setRightElbow(PointF point) {
        this.rightElbow[0] = point.x;
        this.rightElbow[1] = point.y;
    }
    
    public void setIntensity(float intensity) {
        this.intensityLeft = intensity;
        this.intensityRight = intensity;
    }
    
    public void setDrawEnabled(boolean enabled) {
        this.drawEnabled = enabled;
    }
    
    /**
     * No setter here resets freeze, so it stays on for every later frame unless the public field
     * is written directly. Passing -1 still turns it on.
     */
    public void setMaskTexture(int maskTexture) {
        // Enable freeze mode when set mask texture
        this.freeze = true;
        this.maskTexture = maskTexture;
    }
    
    public void setLeftShoulder(PointF point) {
        this.leftShoulder[0] = point.x;
        this.leftShoulder[1] = point.y;
    }
    
    public void setRightShoulder(PointF point) {
        this.rightShoulder[0] = point.x;
        this.rightShoulder[1] = point.y;
    }

    public void setWarpRange(float warpRange) {
        this.warpRange = warpRange;
    }

    @Override
    public void onDraw() {
        if (maskTexture != -1) {
            // Texture unit 3 and the sampler index 3 must match so the shader samples the mask
            // from the unit it is bound to.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
            GLES20.glUniform1i(inputImageTextureMaskLocation, 3);   
        }
        
        // Here the intensities are only negated, with no halving: 0.4 becomes -0.4 and -0.4
        // becomes 0.4.
        GLES20.glUniform1f(intensityLeftLocation, -1.0f * intensityLeft);
        GLES20.glUniform1f(intensityRightLocation, -1.0f * intensityRight);
        GLES20.glUniform2f(rightShoulderLocation, rightShoulder[0], rightShoulder[1]);
        GLES20.glUniform2f(leftShoulderLocation, leftShoulder[0], leftShoulder[1]);
        GLES20.glUniform2f(rightElbowLocation, rightElbow[0], rightElbow[1]);
        GLES20.glUniform2f(leftElbowLocation, leftElbow[0], leftElbow[1]);
        GLES20.glUniform2f(imgSizeLocation, imgSize[0], imgSize[1]);
        // Booleans are sent as 1.0 or 0.0 floats. warpRange is passed through as is.
        GLES20.glUniform1f(freezeLocation, freeze ? 1.0f : 0.0f);
        GLES20.glUniform1f(warpRangeLocation, warpRange);
        // drawEnabled reaches the shader through the uniform named isDraw, which was looked up in
        // onInit.
        GLES20.glUniform1f(drawEnabledLocation, drawEnabled ? 1.0f : 0.0f);
        // The angle uses the raw normalized differences, not pixel-scaled ones, and adds pi/2.
        // With left 0.6,0.5 and right 0.4,0.5, atan2(0, 0.2) is 0, so theta is pi/2. Identical
        // shoulder points also give atan2(0,0) = 0 and therefore pi/2.
        float theta = (float)(1.5707963267948966 + Math.atan2((leftShoulder[1] - rightShoulder[1]), (leftShoulder[0] - rightShoulder[0])));
        // This filter uploads only the one rotation matrix and does not look up any inverse
        // uniform.
        GLES20.glUniformMatrix2fv(rotateMLocation, 1, false, PoseEstimation2Utils.rotationMatrix2x2(theta), 0);
    }

    @Override
    public void onInit() {
        // The base setup must run first so that getProgram returns the program the lookups below
        // query.
        super.onInit();
        intensityLeftLocation = GLES20.glGetUniformLocation(getProgram(), "intensityLeft");
        intensityRightLocation = GLES20.glGetUniformLocation(getProgram(), "intensityRight");
        leftShoulderLocation = GLES20.glGetUniformLocation(getProgram(), "leftShoulder");
        rightShoulderLocation = GLES20.glGetUniformLocation(getProgram(), "rightShoulder");
        leftElbowLocation = GLES20.glGetUniformLocation(getProgram(), "leftElbow");
        rightElbowLocation = GLES20.glGetUniformLocation(getProgram(), "rightElbow");
        imgSizeLocation = GLES20.glGetUniformLocation(getProgram(), "imgSize");
        // The GLSL sampler is named inputImageTextureMask. A name that does not exist in the
        // shader yields -1, and uploads to that location have no effect.
        inputImageTextureMaskLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTextureMask");
        freezeLocation = GLES20.glGetUniformLocation(getProgram(), "freeze");
        warpRangeLocation = GLES20.glGetUniformLocation(getProgram(), "warpRange");
        drawEnabledLocation = GLES20.glGetUniformLocation(getProgram(), "isDraw");
        rotateMLocation = GLES20.glGetUniformLocation(getProgram(), "rotateM");
    }
    
}
